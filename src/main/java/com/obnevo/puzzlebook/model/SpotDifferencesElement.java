/*
 * Spot-the-differences settings: two ellipse colors (the second drawn only when ellipse2_draw is
 * set), a second rectangle, selection and border colors, border width, text color and cursor size.
 */
package com.obnevo.puzzlebook.model;

public class SpotDifferencesElement extends PageObjectElement {

    public ElementColor ellipse_color = new ElementColor("255,128,0");
    public ElementColor ellipse2_color = new ElementColor("255,255,255");
    public boolean ellipse2_draw = false;

    /**
     * Second rectangle's position and size, all 0 until assigned.
     */
    public int x2;
    public int y2;
    public int width2;
    public int height2;

    public ElementColor select_color = new ElementColor("170,200,230,128");
    public ElementColor border_color = new ElementColor("0,0,0");

    public float border_width = 1f;
    public ElementColor text_color = new ElementColor("255,0,0");
    public float cursor_size = 64f;

    public SpotDifferencesElement() {
    }

    /**
     * Fades only the border and the two ellipse colors, to alpha 0.4; select_color and text_color
     * keep their values.
     */
    public void setTransparent() {
        border_color.setA(0.4f);
        ellipse_color.setA(0.4f);
        ellipse2_color.setA(0.4f);
    }

}
