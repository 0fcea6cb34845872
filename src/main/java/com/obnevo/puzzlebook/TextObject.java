/*
 * Draws one TextElement's text onto a Canvas. renderTex configures the Paint from the element's
 * font and size, scales the canvas around the offset point, then runs TextHelper's parse, impose
 * and render in that order before restoring the canvas.
 */
package com.obnevo.puzzlebook;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.obnevo.puzzlebook.model.ImposeItem;
import com.obnevo.puzzlebook.model.TextElement;

import java.util.ArrayList;

public class TextObject
{
    private final TextElement _settings;

    public TextObject(TextElement settings)
    {
        _settings = settings;
    }

    public void renderTex(Paint paint, Canvas canvas, float offset_x, float offset_y, float x, float y, float scale)
    {
        // Raises a column count below 1 to 1 on the shared settings object, because impose returns
        // nothing for fewer than one column.
        if (_settings.cols_count < 1)
            _settings.cols_count = 1;
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextScaleX(1.00f);
        paint.setFakeBoldText(false);
        paint.setTypeface(_settings.mTypefaceAsset == null ? Typeface.create(_settings.font, _settings.typeface) : _settings.mTypefaceAsset);
        paint.setSubpixelText(true);
        paint.setLinearText(true);
        paint.setTextSize(_settings.size);

        canvas.save();
        canvas.scale(scale, scale, offset_x, offset_y);

        ArrayList<ImposeItem> items = TextHelper.impose(_settings, TextHelper.parse(_settings.text), paint);
        TextHelper.render(_settings, items, paint, canvas, offset_x, offset_y);

        canvas.restore();
    }
}
