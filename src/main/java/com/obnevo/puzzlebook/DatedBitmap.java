/*
 * Pairs a bitmap with a date, as plain package-private fields.
 */
package com.obnevo.puzzlebook;

import android.graphics.Bitmap;

import java.util.Date;

class DatedBitmap {
    Date date;
    Bitmap bitmap;
}
