/*
 * Horizontal alignment choices; TextElement uses left by default.
 */
package com.obnevo.puzzlebook.model;

public enum TextAlign {
    left,
    right,
    center,
    justify
}
