/*
 * Style defaults for a Hexword page element: selection, cell, border, header, text, fixed-cell and
 * arrow colors, plus two border widths.
 */
package com.obnevo.puzzlebook.model;

public class HexwordElement extends PageObjectElement
{
    public ElementColor select_color= new ElementColor("170,200,230,128");
    public ElementColor cell_color= new ElementColor("255,255,255");
    public ElementColor border_color = new ElementColor("0,0,0");
    public float border_width = 1.0f;
    public ElementColor header_color = new ElementColor("255,255,0");
    public ElementColor header_border_color = new ElementColor("255,128,0");
    public float header_border_width = 2.0f;
    public ElementColor text_color = new ElementColor("90,90,100");
    public ElementColor fixed_color = new ElementColor("50,100,200,30");
    public ElementColor header_text_color = new ElementColor("0,0,0");
    public ElementColor arrow_color = new ElementColor("0,0,0");

    /**
     * Sets alpha to 0.1 (a = 25) on eight of the colors, changing those ElementColor objects in
     * place; cell_color keeps its alpha. Repeated calls give the same result.
     */
    public void setTransparent()
    {
        fixed_color.setA(0.1f);
        select_color.setA(0.1f);
        text_color.setA(0.1f);
        header_border_color.setA(0.1f);
        border_color.setA(0.1f);
        header_color.setA(0.1f);
        header_text_color.setA(0.1f);
        arrow_color.setA(0.1f);

    }
}
