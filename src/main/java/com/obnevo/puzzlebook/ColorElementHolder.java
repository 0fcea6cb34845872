package com.obnevo.puzzlebook;

import com.obnevo.puzzlebook.model.ElementColor;

import java.util.ArrayList;

/**
 * Group of elements of some {@link com.obnevo.puzzlebook.model.ElementColor}
 */
class ColorElementHolder {
    public ElementColor color;
    /**
     * Raw list with no fixed element type; null until assigned.
     */
    public ArrayList elements;
}
