/*
 * One grid cell: player mark and answer, both starting Empty, its coordinates, and given, hole and
 * highlight flags.
 */
package com.obnevo.puzzlebook;

public class NoFourItem {
    public NoFourMark mark;
    public boolean isTask;
    public int x;
    public int y;
    public NoFourMark answer;
    public boolean isHole;
    public boolean isHighlight;

    public NoFourItem(){
        mark = NoFourMark.Empty;
        answer = NoFourMark.Empty;
    }
}
