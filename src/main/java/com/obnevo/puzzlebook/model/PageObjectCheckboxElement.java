/*
 * A labeled checkbox with its check state, colors, stroke width and two string parameters.
 */
package com.obnevo.puzzlebook.model;

public class PageObjectCheckboxElement extends PageObjectElement {
    public String text = "";

    public ElementColor select_color = new ElementColor("46,204,113");
    public ElementColor cell_color = new ElementColor("255,255,255,127");
    public ElementColor cell_border_color = new ElementColor("0,0,0");
    public ElementColor text_color = new ElementColor("0,0,0");

    public float grid_stroke_size = 8;

    public String _param1;
    public String _param2;

    public boolean isChecked = false;

    public String getParam1() {
        return _param1;
    }

    /**
     * Returns 0 for a non-integer _param1 such as "abc". It also returns 0 for null, because
     * Integer.parseInt throws NumberFormatException on null.
     */
    public int getParam1Int() {
        try {
            return Integer.parseInt(_param1);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    public String getParam2() {
        return _param2;
    }
}
