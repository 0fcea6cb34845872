/*
 * Page element holding a fill color, which is null until set, and a corner radius.
 */
package com.obnevo.puzzlebook.model;

public class FillElement extends PageElement
{
    public ElementColor color;
    public float radius=0;
}
