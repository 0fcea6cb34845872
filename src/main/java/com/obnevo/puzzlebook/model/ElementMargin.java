/*
 * Parses a CSS-like comma list into four integer margins; a null string leaves all four at 0.
 */
package com.obnevo.puzzlebook.model;

public class ElementMargin
{
    public int top, right, buttom, left;
    public ElementMargin(String val)
    {
        if(val==null)
            return;
        String[] parts=val.split(",");
        // One value sets all sides; two set top/bottom, then left/right; three set top,
        // left/right, then bottom; four or more set top, right, bottom and left and ignore any
        // extras. Example "4,8" gives top = buttom = 4 and left = right = 8.
        if(parts.length==1)
        {
            top=right=buttom=left=Integer.parseInt(parts[0]);
        }
        else if(parts.length==2)
        {
            top=buttom=Integer.parseInt(parts[0]);
            left=right=Integer.parseInt(parts[1]);
        }
        else if(parts.length==3)
        {
            top=Integer.parseInt(parts[0]);
            left=right=Integer.parseInt(parts[1]);
            buttom=Integer.parseInt(parts[2]);
        }
        else if(parts.length>=4)
        {
            top=Integer.parseInt(parts[0]);
            right=Integer.parseInt(parts[1]);
            buttom=Integer.parseInt(parts[2]);
            left=Integer.parseInt(parts[3]);
        }
    }
}
