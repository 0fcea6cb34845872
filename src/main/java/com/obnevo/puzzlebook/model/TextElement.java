/*
 * Styled text block: size, color, typeface index or font name, alignment, column count and gap,
 * and line height. It also holds optional horizontal-rule image settings with their own margin,
 * and a vertical alignment that defaults to top.
 */
package com.obnevo.puzzlebook.model;

import android.graphics.Typeface;

public class TextElement extends PageElement {

    public float size = 13f;
    public ElementColor color = new ElementColor("0,0,0,255");
    public int typeface = 0;
    public String font;
    /**
     * Runtime Android Typeface handle, null until assigned.
     */
    public Typeface mTypefaceAsset;

    public TextAlign align = TextAlign.left;
    public int cols_count = 1;
    public int cols_margin = 0;
    public String text;

    public String hr_img;
    public int hr_width;
    public int hr_height;
    public ElementMargin hr_margin = new ElementMargin(null);
    public float line_height = 1.15f;
    public VerticalAlign vertical_align = VerticalAlign.top;

    public TextElement() {
        super();
    }
}
