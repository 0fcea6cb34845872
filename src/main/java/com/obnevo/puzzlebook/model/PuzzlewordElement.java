/*
 * Grid puzzle settings: cell, border, text, hole and outer-border colors, border widths, and a
 * task position with a margin. It also holds an optional array of Android Point task coordinates.
 * setTransparent fades the drawn colors together.
 */
package com.obnevo.puzzlebook.model;

import android.graphics.Point;

public class PuzzlewordElement extends PageObjectElement {

    public ElementColor cell_color = new ElementColor("255,255,255");
    public ElementColor cell_border_color = new ElementColor("0,0,0");
    public ElementColor text_color = new ElementColor("90,90,100");
    public ElementColor hole_color = new ElementColor("255,0,0");
    public ElementColor outer_border_color = new ElementColor("255,128,0");

    /**
     * Null until assigned; there is no default array.
     */
    public Point[] task_coords;

    public float cell_border_width = 1f;
    public float outer_border_width = 2f;
    public float task_x = 0;
    public float task_y = 0;
    public float task_margin = 20;

    public PuzzlewordElement() {
        super();
    }

    public ElementColor delimiter_border_color = new ElementColor("0,0,0");
    public float delimiter_border_width = 2f;

    /**
     * Sets alpha to 0.2 on all six colors declared here, including cell_color, which the crossword
     * version leaves opaque.
     */
    public void setTransparent() {
        hole_color.setA(0.2f);
        cell_color.setA(0.2f);
        cell_border_color.setA(0.2f);
        text_color.setA(0.2f);
        outer_border_color.setA(0.2f);
        delimiter_border_color.setA(0.2f);
    }
}
