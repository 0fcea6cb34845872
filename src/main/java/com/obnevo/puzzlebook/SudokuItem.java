/*
 * Sudoku cell record holding a value, task and region flags, nine candidate slots in chars, and
 * grid coordinates; clone yields a copy with its own candidate array.
 */
package com.obnevo.puzzlebook;

public class SudokuItem implements Cloneable {
    public char c = 0;
    public boolean isTask;
    public int region;
    public boolean isSubTask;
    public int subRegion;
    public String group;
    public char answer;
    public String special;
    public boolean isHole;
    public char[] chars;
    public int x;
    public int y;

    public SudokuItem() {
        chars = new char[9];
    }

    /**
     * True only when every candidate slot is zero; the value in c is not checked.
     */
    public boolean isEmpty() {
        for (char c : chars)
            if (c != 0)
                return false;
        return true;
    }

    @Override
    public SudokuItem clone() {
        try {
            SudokuItem result = (SudokuItem) super.clone();

            result.c = c;
            // super.clone copies only the chars reference, so a fresh array keeps candidate edits
            // on the copy from changing the original.
            result.chars = new char[9];
            for (int i = 0; i < chars.length; i++)
                result.chars[i] = chars[i];
            result.isTask = isTask;
            result.region  = region;
            result.isSubTask = isSubTask;
            result.subRegion = subRegion;
            result.group = group;
            result.answer = answer;
            result.special = special;
            result.isHole = isHole;
            result.x = x;
            result.y = y;
            return result;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
