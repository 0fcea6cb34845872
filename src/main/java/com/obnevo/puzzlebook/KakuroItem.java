/*
 * Holds one Kakuro cell: the entered char c, a second char ic, nine candidate slots in chars,
 * whether the cell is a clue together with its row and column sums, the expected answer, and the
 * grid position. isEmpty is true only when all nine slots are zero.
 */
package com.obnevo.puzzlebook;

public class KakuroItem implements Cloneable{
    public char c = 0;
	public char ic = 0;
    public char[] chars = new char[9];
	public boolean isTask;
	public int rowSum;
	public int colSum;
	public char answer;
	public int x;
	public int y;


	public boolean isEmpty() {
        for(char cc: chars) {
            if (cc != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public KakuroItem clone() {
        KakuroItem item = null;
        try {
            item = (KakuroItem) super.clone();
            item.c = c;
            // A fresh array keeps the clone's candidates separate from the original, which a
            // shallow super.clone would share.
            item.chars = new char[9];
            for(int i = 0; i < chars.length; i++)
            {
                item.chars[i] = chars[i];
            }
            item.isTask = isTask;
            item.rowSum = rowSum;
            item.colSum = colSum;
            item.x = x;
            item.y = y;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return item;
    }
}
