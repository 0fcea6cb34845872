/*
 * Runs one spot-the-differences puzzle on a page. The constructor reads two image paths, a miss
 * limit and the difference rectangles through FormatReader, then restores progress with Load.
 * renderTex paints the images and their frames onto a canvas, plus every outline once the puzzle
 * is solved, and records the fitted image sizes that updatePageState turns into screen origins and
 * extents. onTouchEvent maps a tap on either image into image units for doClick, which marks a
 * slot or counts a miss and reports through change; step turns the flags doClick raises into
 * fading timers that draw uses for OpenGL overlays. GetSaveData and Load share a compact string
 * encoding of the misses and the found slots.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.angle.AngleFont;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.SpotDifferencesElement;
import com.obnevo.puzzlebook.util.Quartet;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class SpotDifferences extends PageObject {
    private final SpotDifferencesElement _settings;
    private final AngleSurfaceView _view;
    private final Context _context;
    private float _scale;
    private float _dx;
    private float _dy;
    /**
     * Difference areas in image units; left and top are the corner, while right and bottom hold
     * width and height, as the rectangle built in doClick shows.
     */
    private final ArrayList<TouchSlot> _items = new ArrayList<>();
    private float _dw;
    private float _dh;
    private final String _img1;
    private final String _img2;
    /**
     * Number of misses that triggers a reset of all found areas; _misCount counts misses so far
     * and is restored by Load.
     */
    private final int _wrongCount;
    private int _misCount;
    /**
     * Fitted size of the first image divided by the canvas scale, set in renderTex and multiplied
     * by the view scale in updatePageState.
     */
    private float _h;
    private float _w;
    private float _dx2;
    private float _dy2;
    private float _dw2;
    private float _dh2;
    private float _h2;
    private float _w2;
    /**
     * Tap point relative to the clicked image's origin, in screen pixels; _clickTargetOne says
     * which image origin to add back when drawing.
     */
    private float _clickX;
    private float _clickY;
    private boolean _clickTargetOne;
    private boolean _showMiss;
    private boolean _showClick;
    private int _showMissTime;
    /**
     * Frames left for the tap cursor fade; it is a long, so subtracting the float dt truncates
     * toward zero.
     */
    private long _clickTime;
    private float _clickA;
    /**
     * View scale captured on ACTION_DOWN, so that a zoom between down and up is not taken as a
     * tap.
     */
    private float _mscale;
    private AngleVector mClickPosition = new AngleVector();


    public SpotDifferences(AngleSurfaceView view, Context context, PageScreen parent, PageObjectElement settings) {
        super(parent, settings, true);
        this._settings = (SpotDifferencesElement) settings;
        this._view = view;
        this._context = context;

        Quartet<String, String, Integer, ArrayList<int[]>> params = FormatReader.readSpotDifferences(_parent.Magazine.id, settings.src);
        _img1 = params.A;
        _img2 = params.B;
        _wrongCount = params.C;
        ArrayList<int[]> items = params.D;
        for (int i = 0; i < items.size(); i++) {
            int[] is = items.get(i);
            TouchSlot ts = new TouchSlot();
            // The slot's index, stored as a byte, is the id written to and matched against saved
            // data.
            ts.kind = (byte) i;
            ts.left = is[0];
            ts.top = is[1];
            ts.right = is[2];
            ts.bottom = is[3];
            _items.add(ts);
        }

        // Runs after _items is filled, because restoring marks slots by their kind.
        Load();
    }

    /**
     * Marks the puzzle done when every slot is selected, which also holds at once for an empty
     * list; it then makes the page transparent, reloads the texture and posts the score, and calls
     * changed() on every call.
     */
    private void change() {
        boolean allSelected = true;
        for (TouchSlot it : _items)
            if (!it.selected)
                allSelected = false;
        if (allSelected) {
            setDone(true);
            _settings.setTransparent();
            _parent.reloadTexture();
            DBUtil.postScoreResult(_parent.Magazine, this);
        }
        changed();
    }

    @Override
    public ArrayList<String[]> GetSaveData() {
        ArrayList<String[]> result = new ArrayList<>();
        if (!isDone()) {
            // first char holds the miss count, the rest the ids of found differences
            StringBuilder sb = new StringBuilder();
            sb.append((char) _misCount);
            for (TouchSlot slot : _items) {
                if (slot.selected) {
                    sb.append((char) slot.kind);
                }
            }
            result.add(new String[]{"save", sb.toString()});
        } else {
            // A solved puzzle needs no found set; Load treats isDone alone as enough.
            result.add(new String[]{"save", null});
        }
        result.add(new String[]{"isDone", isDone() ? "1" : "0"});
        return result;
    }

    @Override
    public void Load() {
        HashMap<String, String> res = CloudSaver.load(_parent.Magazine, this);
        if (res != null && res.size() != 0) {
            // The isDone flag is read before "save", since a solved puzzle carries no save string.
            boolean isDone = res.get("isDone").equals("1");
            setDone(isDone, false);
            String s = res.get("save");
            if (s != null || isDone()) {
                if (isDone()) {
                    _settings.setTransparent();
                } else {
                    // Reverses GetSaveData: char 0 is the miss count, and each later char is a
                    // kind whose slots are reselected. Example: chars 2, 0, 3 restore two misses
                    // plus slots 0 and 3.
                    _misCount = (byte) s.charAt(0);
                    for (int i = 1; i < s.length(); i++) {
                        byte v = (byte) s.charAt(i);
                        for (TouchSlot slot : _items) {
                            if (slot.kind == v)
                                slot.selected = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Crop arrays passed to G.draw: _contur for found-difference outlines, _cursor for the tap
     * marker.
     */
    private int[] _contur = new int[]{593, 871, 128, -128};
    private int[] _cursor = new int[]{721, 871, 128, -128};

    protected void doClick(float x, float y, boolean targetOne) {
        _clickX = x;
        _clickY = y;
        _showClick = true;
        _clickTargetOne = targetOne;
        // x and y arrive in screen pixels relative to the image origin, so dividing by _scale
        // gives image units. With _scale 2, a tap at x 200 gives sx 100, which lies inside a slot
        // at left 90 with width 20.
        float sx = x / _scale;
        float sy = y / _scale;

        boolean t = false;
        RectF rect = new RectF();
        for (TouchSlot slot : _items) {
            rect.set(slot.left, slot.top, slot.left + slot.right, slot.top + slot.bottom);
            // Only the first slot containing the point is marked; tapping an already found area
            // still counts as a hit, not a miss.
            if (rect.contains(sx, sy)) {
                slot.selected = true;
                change();
                t = true;
                break;
            }
        }
        // A tap outside every area counts as a miss and raises _showMiss, so that step starts the
        // remaining-misses label.
        if (!t) {
            _showMiss = true;
            _misCount++;
            change();
        }
        // too many misses: reset all found differences
        if (_misCount == _wrongCount) {
            // With _wrongCount 3, the third miss clears every found area and the counter restarts
            // at zero.
            for (TouchSlot sl : _items)
                sl.selected = false;
            _misCount = 0;
            change();
        }
    }

    /**
     * Scratch buffer that charTextureInt fills for the glyph drawn over a miss; it is reused
     * across frames.
     */
    protected int mTextureIV[] = new int[4];

    @Override
    public void draw(GL10 gl) {
        if (isDone())
            return;

        // The second image exists only when both width2 and height2 are positive; renderTex gates
        // its drawing with the same check.
        boolean isDouble = _settings.width2 > 0 && _settings.height2 > 0;

        G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);

        float cursSize = _settings.cursor_size;

        // Centres the cursor on the tap by subtracting half the scaled cursor size, then adds the
        // origin of the image that was clicked.
        if (_clickTime > 0) {
            gl.glColor4f(_settings.select_color.fr, _settings.select_color.fg, _settings.select_color.fb, _settings.select_color.fa * _clickA);
            G.draw(gl, _cursor, _clickX - cursSize / 2f * _scale + (_clickTargetOne ? _dx : _dx2), _clickY - cursSize / 2f * _scale + (_clickTargetOne ? _dy : _dy2), cursSize * _scale, cursSize * _scale);
        }

        // Outlines use GL_ONE source blending; the src-alpha blend is restored afterwards, so
        // super.draw keeps the usual blending.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(_settings.ellipse_color.fr, _settings.ellipse_color.fg, _settings.ellipse_color.fb, _settings.ellipse_color.fa);

        for (TouchSlot it : _items) {
            if (it.selected) {
                G.draw(gl, _contur, _dx + it.left * _scale, _dy + it.top * _scale, it.right * _scale, it.bottom * _scale);
                if (isDouble)
                    G.draw(gl, _contur, _dx2 + it.left * _scale, _dy2 + it.top * _scale, it.right * _scale, it.bottom * _scale);
                if (_settings.ellipse2_draw) {
                    gl.glColor4f(_settings.ellipse2_color.fr, _settings.ellipse2_color.fg, _settings.ellipse2_color.fb, _settings.ellipse2_color.fa);
                    // The second outline grows by 2.5 image units on each side, 5 in total, around
                    // the same area; the main colour is then set back for the next slot.
                    G.draw(gl, _contur, _dx + (it.left * _scale - _scale * 2.5f), _dy + (it.top * _scale - _scale * 2.5f), it.right * _scale + _scale * 5, it.bottom * _scale + _scale * 5);
                    if (isDouble)
                        G.draw(gl, _contur, _dx2 + (it.left * _scale - _scale * 2.5f), _dy2 + (it.top * _scale - _scale * 2.5f), it.right * _scale + _scale * 5, it.bottom * _scale + _scale * 5);
                    gl.glColor4f(_settings.ellipse_color.fr, _settings.ellipse_color.fg, _settings.ellipse_color.fb, _settings.ellipse_color.fa);
                }
            }
        }
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);


        if (_showMissTime > 0) {
            AngleFont font = Game.mainFont;
            G.bindTexture(font.mTexture, gl, GL10.GL_LINEAR);
            gl.glColor4f(_settings.text_color.fr, _settings.text_color.fg, _settings.text_color.fb, _settings.text_color.fa * _clickA);
            // The label shows the misses left: with _wrongCount 5 and _misCount 2 it is "3". Only
            // its first character is drawn.
            String text = "" + (_wrongCount - _misCount);
            char c = text.charAt(0);
            // The glyph's height is 60% of the cursor size, and its width is scaled by the same
            // factor, which keeps the font's aspect ratio.
            float cw = font.charWidth(c) * cursSize / font.mHeight * _scale * 0.6f;
            float ch = cursSize * _scale * 0.6f;
            font.charTextureInt(c, mTextureIV);
            G.draw(gl, mTextureIV, _clickX + (_clickTargetOne ? _dx : _dx2) - cw / 2f, _clickY + (_clickTargetOne ? _dy : _dy2) - ch / 2f, cw, ch);
        }

        super.draw(gl);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDone()) return false;

        // Multi-touch events are ignored, so pinch gestures never count as taps.
        if (event.getPointerCount() != 1)
            return false;
        // Coordinates relative to each image's screen origin; both are computed because the hit
        // boxes decide which one applies.
        float x = event.getX() - _dx;
        float y = event.getY() - _dy;
        float x2 = event.getX() - _dx2;
        float y2 = event.getY() - _dy2;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _mscale = _scale;
                mClickPosition.mX = event.getX();
                mClickPosition.mY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A tap needs the same scale as at ACTION_DOWN and less than 20 pixels of travel.
                if (_mscale == _scale && mClickPosition.distance(event.getX(), event.getY()) < 20) {
                    // The first image is tested first, so it wins where the two boxes overlap.
                    if (x > 0 && x < _dw && y > 0 && y < _dh) {
                        _parent.hideKeyboard();
                        if (!focused)
                            _parent.focus(this);
                        doClick(x, y, true);
                        return true;
                    } else if (x2 > 0 && x2 < _dw2 && y2 > 0 && y2 < _dh2) {
                        _parent.hideKeyboard();
                        if (!focused)
                            _parent.focus(this);
                        doClick(x2, y2, false);
                        return true;
                    } else {
                        // Tapping outside both images drops focus without consuming the event.
                        focused = false;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void renderTex(Paint paint, Canvas canvas, float cx, float cy, float width, float height, float dscale, float dx, float dy) {
        // A solved puzzle renders at alpha 75 of 255, so it appears faded.
        paint.setAlpha(isDone() ? 75 : 255);

        try {
            Bitmap image = DBUtil.readMemoryFriendlyBitmap(_img1, false, (int)width, (int)height);
            int iw = image.getWidth();
            int ih = image.getHeight();
            // Fits the image into the width by height box while keeping its aspect ratio: an
            // 800x400 image in a 400x300 box gives scl 0.5 and draws at 400x200.
            float scl = Math.min(height / ih, width / iw);
            float w = (float) iw * scl;
            float h = (float) ih * scl;


            float cadr_width = _settings.border_width * scl;
            Paint contour = new Paint();
            contour.setAntiAlias(true);
            contour.setColor(_settings.border_color.getColor());
            // The border stroke is centred on the image edge, hence the half-width offsets, and is
            // never thinner than one pixel.
            contour.setStrokeWidth((float) Math.floor(cadr_width < 1 ? 1 : cadr_width));
            contour.setStyle(Paint.Style.STROKE);
            canvas.drawRect(cx - cadr_width / 2, cy - cadr_width / 2, cx + w + cadr_width / 2, cy + h + cadr_width / 2, contour);

            // Stored in page units, so updatePageState can multiply by the current view scale.
            _h = h / dscale;
            _w = w / dscale;

            canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()),
                    new RectF(cx, cy, cx + w, cy + h), paint);
            // The bitmap is read again on every call, so its pixels are freed right after drawing.
            image.recycle();
        } catch (Exception e) {
            DBUtil.postError(e, "Can't load image");
        }


        // Places the second image in canvas pixels by scaling x2 and y2, then subtracting the
        // canvas offsets dx and dy.
        float dx2 = _settings.x2 * dscale - dx;
        float dy2 = _settings.y2 * dscale - dy;
        int contourWidth = _settings.width2;
        int contourHeight = _settings.height2;
        float maxWidth2 = contourWidth * dscale;
        float maxHeight2 = contourHeight * dscale;
        boolean isDouble = _settings.width2 > 0 && _settings.height2 > 0;
        if (isDouble) {
            try {
                Bitmap image = DBUtil.readMemoryFriendlyBitmap(_img2, false, (int) maxWidth2, (int) maxHeight2);
                int iw = image.getWidth();
                int ih = image.getHeight();
                float scl = Math.min(maxHeight2 / ih, maxWidth2 / iw);
                float w = (float) iw * scl;
                float h = (float) ih * scl;

                _h2 = h / dscale;
                _w2 = w / dscale;

                float cadr_width = _settings.border_width * scl;
                Paint contour = new Paint();
                contour.setAntiAlias(true);
                contour.setColor(_settings.border_color.getColor());
                contour.setStrokeWidth((float) Math.floor(cadr_width < 1 ? 1 : cadr_width));
                contour.setStyle(Paint.Style.STROKE);
                canvas.drawRect(dx2 - cadr_width / 2, dy2 - cadr_width / 2, dx2 + w + cadr_width / 2, dy2 + h + cadr_width / 2, contour);

                canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()),
                        new RectF(dx2, dy2, dx2 + w, dy2 + h), paint);
                image.recycle();
            } catch (Exception e) {
                DBUtil.postError(e, "Can't load image");
            }
        }

        // A solved puzzle has all areas circled here, on both images, with a 3-unit stroke,
        // because draw returns early once the puzzle is done.
        if (isDone()) {
            Paint contour = new Paint();
            contour.setAntiAlias(true);
            contour.setColor(_settings.ellipse_color.getColor());
            contour.setStrokeWidth((float) Math.floor(3 * dscale < 1 ? 1 : 3 * dscale));
            contour.setStyle(Paint.Style.STROKE);
            for (TouchSlot it : _items) {
                canvas.drawOval(new RectF(cx + it.left * dscale, cy + it.top * dscale, cx + it.left * dscale + it.right * dscale, cy + it.top * dscale + it.bottom * dscale), contour);
                if (isDouble)
                    canvas.drawOval(new RectF(dx2 + it.left * dscale, dy2 + it.top * dscale, dx2 + it.left * dscale + it.right * dscale, dy2 + it.top * dscale + it.bottom * dscale), contour);

                if (_settings.ellipse2_draw) {
                    contour.setColor(_settings.ellipse2_color.getColor());
                    canvas.drawOval(new RectF(cx + it.left * dscale - dscale * 2.5f, cy + it.top * dscale - dscale * 2.5f, cx + it.left * dscale + it.right * dscale + dscale * 2.5f, cy + it.top * dscale + it.bottom * dscale + dscale * 2.5f), contour);
                    if (isDouble)
                        canvas.drawOval(new RectF(dx2 + it.left * dscale - dscale * 2.5f, dy2 + it.top * dscale - dscale * 2.5f, dx2 + it.left * dscale + it.right * dscale + dscale * 2.5f, dy2 + it.top * dscale + it.bottom * dscale + dscale * 2.5f), contour);
                    contour.setColor(_settings.ellipse_color.getColor());
                }
            }
        }
        // Restores full alpha, because the paint belongs to the caller.
        paint.setAlpha(255);
    }

    @Override
    public void step(float dt) {
        super.step(dt);

        if (isDone()) return;

        // doClick only raises flags; converting them here restarts the timers on each tap.
        if (_showClick) {
            _clickTime = 30l;
            _clickA = 0.5f;
            _showClick = false;
        }
        if (_showMiss) {
            _showMiss = false;
            _showMissTime = 30;
        }

        if (_clickTime > 0) {
            // The fade has two phases: while the timer is above 25, alpha rises by 20 per unit of
            // dt up to 1, then falls by 2 per unit down to 0.
            if (_clickTime > 25) {
                _clickA += 20 * dt;
                _clickA = _clickA > 1 ? 1 : _clickA;
            } else {
                _clickA -= 2 * dt;
                _clickA = _clickA < 0 ? 0 : _clickA;
            }
            // Compound assignment to a long truncates: 30 minus 0.016 becomes 29, so each step
            // with dt between 0 and 1 takes off one whole frame.
            _clickTime -= dt;
            _parent.redraw();
        }

        if (_showMissTime > 0) {
            // The same truncation applies to the int miss timer; redraw requests keep frames
            // coming while either timer runs.
            _showMissTime -= dt;
            _parent.redraw();
        }
    }


    @Override
    public void updatePageState(float dx, float dy, float scale) {
        // Converts the stored offsets and page-unit sizes into screen pixels; _dw and _dh stay
        // zero until renderTex has set _w and _h, so earlier taps fall outside the image.
        _scale = scale;
        _dx = dx + Settings_2.x * scale;
        _dy = dy + Settings_2.y * scale;
        _dw = _w * scale;
        _dh = _h * scale;

        _dx2 = dx + _settings.x2 * scale;
        _dy2 = dy + _settings.y2 * scale;
        _dw2 = _w2 * scale;
        _dh2 = _h2 * scale;
    }

}
