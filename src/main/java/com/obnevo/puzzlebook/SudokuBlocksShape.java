/*
 * Mutable record for a block shape: grid position and size, cell items, crop arrays, capture and
 * lock state, and screen rectangles and draw coordinates.
 */
package com.obnevo.puzzlebook;

import android.graphics.RectF;

import java.util.ArrayList;

public class SudokuBlocksShape {
    public int x;
    public int y;
    public int w;
    public int h;

    public int hash;
    public ArrayList<SudokuBlocksShapeItem> items;
    public int[] crop;
    public SudokuBlocksShape captured;
    public boolean isLocked;
    public int shapeId;

    public int gridId;
    public RectF pos;
    public RectF resPos;
    public int[] glCrop;
    public float drawH;
    public float drawX;
    public float drawY;
    public float drawW;

    /**
     * Starts with an empty item list, gridId -1 and zeroed rectangles, so callers can fill them in
     * place.
     */
    public SudokuBlocksShape() {
        items = new ArrayList<>();
        gridId = -1;
        pos = new RectF();
        resPos = new RectF();
    }
}
