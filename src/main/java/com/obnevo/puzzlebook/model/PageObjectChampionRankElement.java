/*
 * Colors for a ranking table: border, text, owner, and one tab color for each shown value.
 */
package com.obnevo.puzzlebook.model;

public class PageObjectChampionRankElement extends PageObjectChampionElement {

    public ElementColor border_color = new ElementColor("0,0,0");

    public ElementColor text_color = new ElementColor("90,90,100");
    public ElementColor owner_color = new ElementColor("50,100,200,30");

    /**
     * Hides the inherited dark_gray and uses the same packed value as dark_deep_gray instead.
     */
    public static ElementColor dark_gray = new ElementColor(-8418163L);

    /**
     * Per-element instances that reuse palette values: pos matches dark_deep_gray, name_top and
     * wins match light_green, name dark_green, rank light_blue, achiv dark_deep_blue, games
     * light_magenta, loses light_red and draws light_gray.
     */
    public ElementColor pos_tab_color = new ElementColor(-8418163L);
    public ElementColor name_top_tab_color = new ElementColor(-13710223L);
    public ElementColor name_tab_color = new ElementColor(-14176672L);
    public ElementColor rank_tab_color = new ElementColor(-13330213L);
    public ElementColor achiv_tab_color = new ElementColor(-13877680L);
    public ElementColor games_tab_color = new ElementColor(-6596170L);
    public ElementColor wins_tab_color = new ElementColor(-13710223L);
    public ElementColor loses_tab_color = new ElementColor(-1618884L);
    public ElementColor draws_tab_color = new ElementColor(-4340793L);
}
