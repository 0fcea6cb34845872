/*
 * Style settings for a Battleships page element: colors and stroke widths for cells, header cells,
 * the outer border, text, ships and errors, each with a default that holds until changed. Colors
 * are built from "r,g,b[,a]" strings through ElementColor.
 */
package com.obnevo.puzzlebook.model;

public class BattleshipsElement extends PageObjectElement
{
    public ElementColor cell_color= new ElementColor("255,255,255");
    public ElementColor cell_border_color = new ElementColor("0,0,0");
    public float cell_border_width = 1.0f;
    public ElementColor header_cell_color = new ElementColor("255,255,255");
    public ElementColor header_border_color = new ElementColor("0,0,0");
    public float header_border_width = 0.0f;
    public ElementColor outer_border_color = new ElementColor("0,0,0");
    public float outer_border_width = 0.0f;

    public ElementColor text_color = new ElementColor("0,0,0");
    public ElementColor header_text_color = new ElementColor("0,0,0");

    public ElementColor ship_color = new ElementColor("0,0,0");
    public ElementColor ship_marked_color = new ElementColor("90,90,90");
    public ElementColor task_ship_color = new ElementColor("60,60,60");
    public float task_ship_scale = 1f;
    /**
     * error_color is the only default here with an explicit alpha, 180 of 255.
     */
    public ElementColor error_color = new ElementColor("255,0,0,180");
    public String ship_tex;
    public Boolean task_ship_inline=false;

    public float ships_x=-1;
    public float ships_y=-1;
    public float ships_w=-1;
    public float ships_h=-1;
}
