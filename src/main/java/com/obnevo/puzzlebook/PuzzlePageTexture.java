/*
 * Renders one magazine page into a bitmap texture, limited to the crop rectangle given as x, y,
 * width and height in pixels. Page coordinates are multiplied by _scale and shifted by the crop
 * origin. create draws visible elements in list order (text with placeholders filled in, images,
 * fills, page objects), then draws the final scores of finished page objects in a second pass.
 * Last, it lays a translucent white veil over pages the magazine info marks as unavailable.
 */
package com.obnevo.puzzlebook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;
import com.angle.AngleTextureEngine;
import com.obnevo.puzzlebook.model.FillElement;
import com.obnevo.puzzlebook.model.ImageElement;
import com.obnevo.puzzlebook.model.MagazineInfo;
import com.obnevo.puzzlebook.model.Page;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.TextElement;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class PuzzlePageTexture extends AngleTexture {
    private Page _page;
    private PageScreen _parent;
    private float _scale;
    /**
     * Month and year text that replaces the $nextmonth$ placeholder.
     */
    private static DateFormat dfyearmonth = new SimpleDateFormat("MMM yyyy");
    private int[] _crop;

    public PuzzlePageTexture(AngleTextureEngine engine, Page page, float scale, int[] crop, PageScreen parent) {
        super(engine);
        isAsync = true;
        _page = page;
        _parent = parent;
        // The page is laid out as 1450 by 2048 units; a 1080 x 1920 screen gives min(0.9375,
        // 0.745) = 0.745, which is then multiplied by the scale argument.
        float s = Math.min(AngleSurfaceView.roHeight / 2048f, AngleSurfaceView.roWidth / 1450f);
        calendarnext = Calendar.getInstance();
        // Computed once when the texture is built, so it means one month after that moment.
        calendarnext.add(Calendar.MONTH, 1);
        _scale = s * scale;
        _crop = crop;
    }

    Calendar calendarnext;
    int page_index;


    RectF rectf = new RectF();

    @Override
    public Bitmap create() {
        int w = G.cpl2(_crop[2]);
        int h = G.cpl2(_crop[3]);
        // A zero-sized side gives no texture.
        if(w == 0 || h == 0)
            return null;
        Bitmap bitmap = BitmapManager.get(w, h);
        if (bitmap == null) return null;
        try {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            paint.setFakeBoldText(false);

            // Iterates over a copy of the element list; clearing it later empties only the copy.
            Vector<PageElement> elements = new Vector<>(_page.elements);
            for(PageElement element : elements) {
                if (element.visible) {
                    paint.setAlpha(255);
                    // Page units to crop pixels; element.x 100 with _scale 0.5 and crop x 20 gives
                    // x = 30.
                    float x = element.x * _scale - _crop[0];
                    float y = element.y * _scale - _crop[1];
                    float w1 = element.width * _scale;
                    float h1 = element.height * _scale;
                    // right and bottom edges are tested on page coordinates, before the crop offset
                    if (!(element.x * _scale > _crop[0] + _crop[2] && !element.canExtends)
                            && !(element.y * _scale > _crop[1] + _crop[3] && !element.canExtends)
                            && !(x + w1 < 0 && !element.canExtends)
                            && !(y + h1 < 0 && !element.canExtends)) {
                        if (element instanceof TextElement) {
                            TextElement el = (TextElement) element;
                            // Text with no language is drawn for every language; otherwise only
                            // for the current one.
                            if ((el.language == null) || Game.lang.equals(el.language)) {
                                // The placeholders are replaced in the element itself, so the text
                                // keeps the filled values after the first render; the page number
                                // is 1-based.
                                el.text = el.text.replace("$page$", "" + (_parent.Magazine.pages.indexOf(_page) + 1));
                                el.text = el.text.replace("$nextmonth$", dfyearmonth.format(calendarnext.getTime()));
                                new TextObject(el).renderTex(paint, canvas, x, y, w1, h1, _scale);
                            }
                        } else if (element instanceof ImageElement) {
                            ImageElement el = (ImageElement) element;
                            try {
                                // The image is loaded at the target size and recycled right after
                                // drawing.
                                Bitmap scaledBitmap = DBUtil.readMemoryFriendlyBitmap(el.src, false, (int) w1, (int) h1);
                                if (scaledBitmap != null) {
                                    canvas.drawBitmap(scaledBitmap,
                                            new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight()),
                                            new RectF(x, y, x + w1, y + h1),
                                            paint);
                                    scaledBitmap.recycle();
                                } else {
                                    Log.e(Game.TAG, "Image not found: " + el.src.substring(DBUtil.DataPath.length(), el.src.length()));
                                }
                            } catch (Exception e) {
                                DBUtil.postError(e, "Can't load image");
                            }
                        } else if (element instanceof FillElement) {
                            FillElement el = (FillElement) element;
                            // The paint is shared, so a fill without a colour keeps whatever
                            // colour was set last.
                            if (el.color != null)
                                paint.setColor(Color.argb(el.color.a, el.color.r, el.color.g, el.color.b));

                            paint.setStyle(Paint.Style.FILL_AND_STROKE);
                            paint.setStrokeJoin(Paint.Join.BEVEL);
                            paint.setStrokeWidth(0);
                            if (el.radius > 0) {
                                rectf.set(x, y, x + w1, y + h1);
                                // The corner radius is scaled by rScaleX, not by _scale.
                                canvas.drawRoundRect(rectf, el.radius * AngleSurfaceView.rScaleX, el.radius * AngleSurfaceView.rScaleX, paint);
                            } else {
                                canvas.drawRect(x, y, x + w1, y + h1, paint);
                            }
                        } else if (element instanceof PageObjectElement) {
                            PageObjectElement el = (PageObjectElement) element;
                            // Disposed page objects are skipped in both passes.
                            PageObject obj = _parent.getPageObject(el);
                            if (!obj.disposed) {
                                obj.renderTex(paint, canvas, x, y, w1, h1, _scale, _crop[0], _crop[1]);
                            }
                        }
                    }
                }
            }
            // A separate pass draws final scores on top of every element drawn above.
            for(PageElement element : elements) {
                if (!element.visible) continue;
                if(element instanceof PageObjectElement) {
                    float x = element.x * _scale - _crop[0];
                    float y = element.y * _scale - _crop[1];
                    float w1 = element.width * _scale;
                    float h1 = element.height * _scale;
                    PageObjectElement el = (PageObjectElement) element;
                    PageObject obj = _parent.getPageObject(el);
                    if (!obj.disposed && obj.isDone()) {
                        obj.renderFinalScore(paint, canvas, x, y, w1, h1, _scale, _crop[0], _crop[1]);
                    }
                }
            }
            elements.clear();

            MagazineInfo mi = _parent.Magazine._mi;
            // Page numbers given to isPageAvailable are 1-based.
            if(mi != null && !mi.isPageAvailable(_parent.Magazine.pages.indexOf(_page) + 1)) {
                paint.setColor(Color.argb(210, 255, 255, 255));
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // The veil covers the whole 1450 by 2048 page, shifted by the crop origin.
                canvas.drawRect(-_crop[0], -_crop[1], -_crop[0] + 1450 * _scale, -_crop[1] + 2048 * _scale, paint);
            }

            return BitmapManager.flush(bitmap);
        } catch(Exception e) {
            DBUtil.postError(e);
            _parent.close();
            return null;
        }
    }

}
