/*
 * Holds one grid cell: its clue count, the player's mark, its coordinates and its solution flag;
 * clone takes snapshots of cells for the undo history.
 */
package com.obnevo.puzzlebook;

public class FillAPixItem implements Cloneable {
	/**
	 * -1 means the cell shows no clue number.
	 */
	public int task = -1;
	public int mark = 0;
	public int x;
	public int y;
	public boolean answer;
	@Override
	public FillAPixItem clone() {
		FillAPixItem item = null;
		try {
			item = (FillAPixItem)super.clone();
			item.task = task;
			item.mark = mark;
			item.x = x;
			item.y = y;
			item.answer = answer;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return item;
	}
}
