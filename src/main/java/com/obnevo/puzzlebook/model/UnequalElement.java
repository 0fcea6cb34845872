/*
 * Settings for the Unequal puzzle, using SudokuElement's color and stroke fields. Of the variant
 * flags it keeps only Diagonals, and it has no septa, groups or setTransparent.
 */
package com.obnevo.puzzlebook.model;

public class UnequalElement extends PageObjectElement {

    public ElementColor cell_color = new ElementColor("255,255,255");
    public ElementColor cell_border_color = new ElementColor("0,0,0");
    public ElementColor border_color = new ElementColor("0,0,0");
    public ElementColor text_color = new ElementColor("0,0,0");
    public ElementColor select_color = new ElementColor("170,200,230,128");
    public ElementColor highlight_color = new ElementColor("255,255,0,60");
    public ElementColor highlight_many_numbers_color = new ElementColor("255,255,0,30");
    public ElementColor fixed_color = new ElementColor("0,0,0,160");
    public ElementColor sub_task_color = new ElementColor("252,155,223");
    public ElementColor sub_task_line_color = new ElementColor("255,16,0");
    public float sub_task_lines_stroke_size = 1f;
    public boolean sub_task_lines_dashed = false;
    public float grid_stroke_size = 1f;
    public float border_stroke_size = 2f;
    public boolean Diagonals = false;

    public UnequalElement() {
    }

}
