package com.obnevo.puzzlebook;

/**
 * A run of filled cells in one nonogram line: its start cell, length and colour. A run built from
 * a clue item keeps the clue's cell, so the clue can be crossed out. Equality stays identity, as
 * the matching in Nonogram keeps runs in lists and asks contains().
 */
public class LineRun {
	public int x;
	public int y;
	public int length;
	public int color;

	public LineRun(NonogramItem item) {
		this(item.x, item.y, item.value, item.colorId);
	}

	public LineRun(int x, int y, int length) {
		this(x, y, length, 0);
	}

	public LineRun(int x, int y, int length, int color) {
		this.x = x;
		this.y = y;
		this.length = length;
		this.color = color;
	}
}
