package com.obnevo.puzzlebook;

/**
 * One cell of a SudokuBlocks shape: its character and its x/y in the grid it was read from.
 */
public class SudokuBlocksShapeItem {
    public char c;
    public int x;
    public int y;

    public SudokuBlocksShapeItem(char c, int x, int y) {
        this.c = c;
        this.x = x;
        this.y = y;
    }
}
