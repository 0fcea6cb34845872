/*
 * An answer field's expected answer, group and action, input format, and drawing colors and
 * strokes.
 */
package com.obnevo.puzzlebook.model;

public class PageObjectAnswerElement extends PageObjectElement {
    public String action;
    public String group_id;
    public String _answer;
    public String[] keyword_chars;
    /**
     * The input kind. _format defaults to text, has_hints starts false and keyword_chars stays
     * null until it is assigned.
     */
    public enum AnswerFormat {
        number,
        text
    }
    public AnswerFormat _format = AnswerFormat.text;

    public ElementColor select_color = new ElementColor("170,200,230,128");
    public ElementColor cell_color = new ElementColor("255,255,255");
    public ElementColor cell_border_color = new ElementColor("0,0,0");
    public ElementColor border_color = new ElementColor("0,0,0");

    public ElementColor text_color = new ElementColor("90,90,100");
    public ElementColor fixed_color = new ElementColor("50,100,200,30");

    public float grid_stroke_size = 1;
    public float border_stroke_size = 2;

    public boolean has_hints = false;
}
