/*
 * Drawing settings for a nonogram grid: fill, border, text, selection and mark colors for body and
 * header cells. Cell, header, outer, inner and delimiter lines each have their own width.
 */
package com.obnevo.puzzlebook.model;

/**
 * Every color is a fresh instance per element, so per-element overrides stay local.
 * header_text_color starts with the same value as text_color.
 */
public class NonogramElement extends PageObjectElement {
    public ElementColor cell_color = new ElementColor("255,255,255");
    public ElementColor cell_border_color = new ElementColor("0,0,0");
    public float cell_border_width = 1;

    public ElementColor header_cell_color = new ElementColor("255,255,255");
    public ElementColor header_border_color = new ElementColor("0,0,0");
    public float header_border_width = 1;

    /**
     * Outer, inner and delimiter lines default to width 2, twice the cell and header widths.
     */
    public ElementColor outer_border_color = new ElementColor("0,0,0");
    public float outer_border_width = 2;
    public ElementColor inner_border_color = new ElementColor("0,0,0");
    public float inner_border_width = 2;
    public ElementColor delimiter_border_color = new ElementColor("0,0,0");
    public float delimiter_border_width = 2;

    public ElementColor text_color = new ElementColor("0,0,0");
    public ElementColor header_text_color = new ElementColor("0,0,0");

    /**
     * select_color and mark_color use four components, unlike the three-component plain colors
     * above.
     */
    public ElementColor select_color = new ElementColor("170,200,230,128");
    public ElementColor mark_color = new ElementColor("0,0,0,200");

    public ElementColor select_num_text_color = new ElementColor("0,0,0");
    public ElementColor select_num_color = new ElementColor("255,255,255,150");
}
