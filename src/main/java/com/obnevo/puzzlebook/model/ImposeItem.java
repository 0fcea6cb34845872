/*
 * Positioned text item with a layout line and column, width, color, and bold and horizontal-rule
 * flags.
 */
package com.obnevo.puzzlebook.model;

public class ImposeItem
{
    public String content;
    public float x, y, width;
    public boolean isBold=false, isVisible=true, isHr=false;
    public int line, column, color=0;
    public ImposeItem(String _content, float _x, float _y, boolean _isBold, int _line, int _column, float _width, int _color)
    {
        content=_content;
        x=_x;
        y=_y;
        isBold=_isBold;
        line=_line;
        column=_column;
        width=_width;
        color=_color;
        // Content that is null, empty or only whitespace makes the item invisible.
        isVisible = _content!=null && _content.trim().length()>0;
    }
}
