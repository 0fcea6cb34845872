/*
 * Checks under Robolectric that ElementColor turns both colour forms into ARGB ints: "#RRGGBB"
 * gets full alpha, while "r,g,b,a" puts its fourth number into the alpha byte.
 */
package com.obnevo.puzzlebook;

import static org.junit.Assert.assertEquals;

import com.obnevo.puzzlebook.model.ElementColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The build's Android side: magazine colours go through android.graphics.Color under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest
{
    @Test
    public void magazineColoursParseBothForms()
    {
        assertEquals(0xFF102030, new ElementColor("#102030").getColor());
        assertEquals(0x80FF0000, new ElementColor("255,0,0,128").getColor());
    }
}
