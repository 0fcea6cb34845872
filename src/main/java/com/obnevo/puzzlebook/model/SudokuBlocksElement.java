/*
 * Block-sudoku settings: cell, border and text colors, answer and task shape line colors with
 * their stroke widths, a blink color, grid and border strokes, and a task position defaulting to
 * -1.
 */
package com.obnevo.puzzlebook.model;

public class SudokuBlocksElement extends PageObjectElement {

    public ElementColor cell_color = new ElementColor("255,255,255");
    public ElementColor cell_border_color = new ElementColor("0,0,0");
    public ElementColor border_color = new ElementColor("0,0,0");
    public ElementColor text_color = new ElementColor("0,0,0");
    public ElementColor shape_answer_line_color = new ElementColor("252,155,223");
    public ElementColor shape_task_line_color = new ElementColor("255,16,0");
    public ElementColor shape_task_color = new ElementColor("255,255,255");
    public ElementColor blink_color = new ElementColor("0,0,0");

    public float shape_answer_stroke_size = 1f;
    public float shape_task_stroke_size = 1f;
    public float grid_stroke_size = 1f;
    public float border_stroke_size = 2f;
    public float task_x = -1;
    public float task_y = -1;

    public SudokuBlocksElement() {
    }

    /**
     * Sets alpha to 0.2 on cell, border, text and shape colors; blink_color is left unchanged.
     * cell_border_color appears twice, and the second call writes the same value again.
     */
    public void setTransparent() {
        cell_color.setA(0.2f);
        cell_border_color.setA(0.2f);
        border_color.setA(0.2f);
        cell_border_color.setA(0.2f);
        text_color.setA(0.2f);
        shape_answer_line_color.setA(0.2f);
        shape_task_line_color.setA(0.2f);
        shape_task_color.setA(0.2f);
    }
}
