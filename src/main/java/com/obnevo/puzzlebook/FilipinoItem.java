/*
 * Plain mutable holder for a position, a value, colours and two flags, with no behaviour.
 */
package com.obnevo.puzzlebook;

import com.obnevo.puzzlebook.model.ElementColor;

public class FilipinoItem {
    public int x, y;
    public int value ;
    public int color;
    public ElementColor inputColor;
    public boolean used ;
    public boolean isTask;
}
