/*
 * Holds a palette of light and dark color pairs for champion views, each built from a packed long
 * value. The fields are static and non-final, so all subclasses and PageObjectButtonElement refer
 * to the same objects. Reassigning one field therefore changes it for every user.
 */
package com.obnevo.puzzlebook.model;

public class PageObjectChampionElement extends PageObjectElement {

    /**
     * Each color is one shared instance given as a packed long, not as a component string like the
     * per-element colors elsewhere.
     */
    public static ElementColor light_light_blue = new ElementColor(-6497546L);
    public static ElementColor light_blue = new ElementColor(-13330213L);
    public static ElementColor dark_blue = new ElementColor(-14057287L);
    public static ElementColor dark_deep_blue = new ElementColor(-13877680L);

    public static ElementColor light_gray_green = new ElementColor(-15024996L);
    public static ElementColor dark_gray_green = new ElementColor(-15294331L);

    public static ElementColor light_green = new ElementColor(-13710223L);
    public static ElementColor dark_green = new ElementColor(-14176672L);

    public static ElementColor light_yellow = new ElementColor(-932849L);
    public static ElementColor dark_yellow = new ElementColor(-812014L);

    public static ElementColor light_orange = new ElementColor(-1671646L);
    public static ElementColor dark_orange = new ElementColor(-2927616L);

    public static ElementColor light_red = new ElementColor(-1618884L);
    public static ElementColor dark_red = new ElementColor(-4179669L);

    public static ElementColor light_magenta = new ElementColor(-6596170L);
    public static ElementColor dark_magenta = new ElementColor(-7453523L);

    public static ElementColor dark_deep_magenta = new ElementColor(-10148224L);

    public static ElementColor light_gray = new ElementColor(-4340793L);
    public static ElementColor dark_gray = new ElementColor(-6969946L);

    public static ElementColor dark_deep_gray = new ElementColor(-8418163L);
}
