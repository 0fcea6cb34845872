/*
 * Style defaults for a Kakuro page element: cell, header and border colors, grid and border stroke
 * sizes, and translucent select, highlight and fixed colors.
 */
package com.obnevo.puzzlebook.model;

public class KakuroElement extends PageObjectElement
{
    public KakuroElement()
    {
        super();
    }

    public ElementColor cell_color= new ElementColor("255,255,255");
    public ElementColor cell_border_color = new ElementColor("0,0,0");
    public ElementColor header_cell_color = new ElementColor("0,0,0");
    public ElementColor border_color = new ElementColor("0,0,0");
    public ElementColor header_border_color = new ElementColor("255,255,255");
    public ElementColor text_color = new ElementColor("0,0,0");
    public ElementColor header_text_color = new ElementColor("255,255,255");
    public float grid_stroke_size=1f;
    public float border_stroke_size = 2f;
    /**
     * The alphas here are select 128, highlight 60 and fixed 30, out of 255.
     */
    public ElementColor select_color= new ElementColor("170,200,230,128");

    public ElementColor highlight_color=new ElementColor("255,0,0,60");
    public ElementColor fixed_color = new ElementColor("50,100,200,30");

}
