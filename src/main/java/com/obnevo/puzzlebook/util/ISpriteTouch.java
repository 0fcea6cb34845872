/*
 * Callback contract for touch input: takes event type, coordinates, pressure, size and pointer id,
 * and returns a boolean.
 */
package com.obnevo.puzzlebook.util;

public interface ISpriteTouch {
    boolean onTouchEvent(int eventType, float x, float y, float pressure, float size, int PointerID);
}
