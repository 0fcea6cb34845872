/*
 * Crossword settings plus colors for valid, invalid, selection-line and help text, a selection
 * stroke width and two integer modes. The inherited setTransparent leaves these added colors
 * unchanged.
 */
package com.obnevo.puzzlebook.model;

public class PageObjectFillwordElement extends PageObjectCrosswordElement {
    public ElementColor valid_text_color = new ElementColor("0,150,0");
    public ElementColor invalid_text_color = new ElementColor("200,0,200");
    public ElementColor select_line_color = new ElementColor("0,0,90");
    public ElementColor help_text_color = new ElementColor("0,0,0");
    public float select_stroke_size = 10f;
    public int color_type;
    public int render_type;
}
