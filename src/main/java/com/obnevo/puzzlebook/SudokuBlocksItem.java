/*
 * Plain holder of a cell character, zero by default, and a region number.
 */
package com.obnevo.puzzlebook;

public class SudokuBlocksItem {
    public char c;
    public int region;

    public SudokuBlocksItem() {
        c = 0;
    }
}
