/*
 * Plain data holder for one shape: its bounds and positions, crop arrays, a 30×30 character grid,
 * a grid id starting at -1, and a captured-shape link.
 */
package com.obnevo.puzzlebook;

import android.graphics.Rect;
import android.graphics.RectF;

public class PuzzlewordShape {
    public Rect rect = new Rect();
    public int[] crop;
    public int[] glCrop;
    public int w,h;
    public char[][] chars = new char[30][30];
    public RectF pos = new RectF();
    public RectF resPos = new RectF();
    public int gridId = -1;
    public PuzzlewordShape captured;
    public float drawX, drawY;
    public float drawW, drawH;
    public int taskX, taskY;
    public int shapeId;
}
