/*
 * Vertical placement choices; TextElement defaults to top.
 */
package com.obnevo.puzzlebook.model;

public enum VerticalAlign {
    top,
    middle
}
