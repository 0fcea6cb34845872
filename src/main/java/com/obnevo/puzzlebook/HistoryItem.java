package com.obnevo.puzzlebook;

/**
 * Holds a previous and a current value of one type, both set by the constructor.
 */
public class HistoryItem<T> {
    T last;
    T current;
    public HistoryItem(T last, T current){
        this.last = last;
        this.current = current;
    }
}
