/*
 * Style defaults for a Hitori page element: cell fill and border, an outer border of width 0, a
 * text color, and a selection color at alpha 126.
 */
package com.obnevo.puzzlebook.model;

public class HitoriElement extends PageObjectElement
{
    public HitoriElement()
    {
        super();
    }

    public ElementColor cell_color = new ElementColor("255,255,255");
    public ElementColor cell_border_color = new ElementColor("0,0,0");
    public float cell_border_width=1;

    public ElementColor outer_border_color = new ElementColor("0,0,0");
    public float outer_border_width=0;

    public ElementColor text_color = new ElementColor("0,0,0");
    public ElementColor select_color = new ElementColor("0,0,0,126");

}
