/*
 * A button's text, icon, rounding and colors. The press and background colors are the shared
 * static palette objects, unlike text_color, which is created per element.
 */
package com.obnevo.puzzlebook.model;

public class PageObjectButtonElement extends PageObjectElement {

    public ElementColor press_color = PageObjectChampionElement.light_magenta;
    public ElementColor background_color = PageObjectChampionElement.dark_magenta;
    public ElementColor text_color = new ElementColor("255,255,255");

    public String text = "";
    public String icon;
    public float round = 0;
    public float border_percent = 0.2f;
}
