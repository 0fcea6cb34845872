/*
 * Crossword page-object settings: a clue text style, about twenty colors, stroke widths, clue-list
 * headers and answer-key layout values, all public fields holding their defaults until assigned.
 * The constructor adjusts the inherited-from-field quest style, and setTransparent fades most of
 * the colors in one pass. Colors are built from comma-separated strings of three or four numbers.
 * The subclass PageObjectFillwordElement inherits all of this unchanged.
 */
package com.obnevo.puzzlebook.model;

public class PageObjectCrosswordElement extends PageObjectElement {
    /**
     * Field initializers run before this constructor body, so quest already holds a new
     * TextElement here and these lines only override its defaults. The results are -1 for position
     * and size, Helvetica for the font and 20 for the size.
     */
    public PageObjectCrosswordElement() {
        quest.x = -1;
        quest.y = -1;
        quest.width = -1;
        quest.height = -1;
        quest.font = "Helvetica";
        quest.size = 20f;
    }
    public int quest_text_type;
    public boolean one_clue_per_row;

    public ElementColor header_color = new ElementColor("170,170,170,255");
    public ElementColor select_color = new ElementColor("170,200,230,128");
    public ElementColor cell_color = new ElementColor("255,255,255");
    public ElementColor cell_border_color = new ElementColor("0,0,0");
    public ElementColor border_color = new ElementColor("0,0,0");
    public ElementColor text_color = new ElementColor("90,90,100");
    public ElementColor fixed_color = new ElementColor("50,100,200,30");
    public ElementColor cursor_color = new ElementColor("200,255,255,200");
    public ElementColor header_text_color = new ElementColor("0,0,0");
    public ElementColor hole_color = new ElementColor("0,0,0");

    public ElementColor delimiter_color = new ElementColor("0,0,0");
    /**
     * Unlike the other colors this one has no default and stays null until assigned, which is why
     * setTransparent checks it before use.
     */
    public ElementColor divider_color;

    public boolean no_arrows;
    public boolean no_hints;
    public boolean hide_horizontal_numbers;
    public boolean hide_vertical_numbers;
    public boolean estonian_dividers;


    public ElementColor spec_header_color = new ElementColor("237,28,36");
    public ElementColor spec_text_color = new ElementColor("255,255,255");
    public ElementColor spec_cell_color = new ElementColor("255,247,153");
    public ElementColor spec_digit_color = new ElementColor("237,28,36");
    public ElementColor spec_digit_background_color = new ElementColor("255,255,255,255");

    public float keyword_stroke_size = 2f;
    public float grid_stroke_size = 1f;
    public float border_stroke_size = 2f;

    public int border_type;
    public int fill_holes_type = 4;

    public String header_image;
    public TextElement quest = new TextElement();

    /**
     * Default headings for the horizontal, vertical and word-length clue groups; the word-length
     * one carries an s% marker inside its text.
     */
    public String quest_hor_header = "По горизонтали:";
    public String quest_ver_header = "По вертикали:";
    public String quest_wordlength_header = "Из s% букв:";

    public ElementColor quest_color_complete = new ElementColor("160,160,160");
    public boolean key_landscape;
    public String char_delim = "";
    public float text_line_space = 10f;
    public float text_scale = 1f;

    public float scan_autoscale = 0;

    /**
     * key_x, key_y and key_height start at -1, while the column count, margins and scale have
     * ordinary numeric defaults.
     */
    public int key_x = -1;
    public int key_y = -1;
    public int key_cols = 2;
    public int key_margin_bottom = 20;
    public float key_margin_right = 10;
    public float key_scale = 1;
    public boolean key_auto_scale = false;
    public int key_height = -1;

    /**
     * Sets alpha to 0.1 on the listed colors, skipping cell_color and cursor_color. divider_color
     * and quest are null-checked because either public field can be null at call time.
     */
    public void setTransparent() {
        fixed_color.setA(0.1f);
        hole_color.setA(0.1f);
        select_color.setA(0.1f);
        text_color.setA(0.1f);
        border_color.setA(0.1f);
        cell_border_color.setA(0.1f);
        header_color.setA(0.1f);
        header_text_color.setA(0.1f);
        if (divider_color != null) {
            divider_color.setA(0.1f);
        }
        delimiter_color.setA(0.1f);
        quest_color_complete.setA(0.1f);
        if (quest != null) {
            quest.color.setA(0.1f);
        }
        spec_header_color.setA(0.1f);
        spec_text_color.setA(0.1f);
        spec_cell_color.setA(0.1f);
        spec_digit_color.setA(0.1f);
        spec_digit_background_color.setA(0.1f);
    }
}
