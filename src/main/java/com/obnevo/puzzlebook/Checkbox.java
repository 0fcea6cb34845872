/*
 * Implements a tappable toggle on a puzzle page. renderTex draws the bordered square and its label
 * into a canvas texture. draw uses GL to add a translucent focus highlight and a coloured fill
 * when checked. onTouchEvent flips the state on a short tap. updatePageState must run before touch
 * handling and GL drawing, because it sets the screen offset _dx/_dy and the factor _scale they
 * use. The checked flag lives in the shared mSett element: GetSaveData writes it under key "sve",
 * and Load reads it back through CloudSaver the first time renderTex runs.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectCheckboxElement;
import com.obnevo.puzzlebook.model.PageObjectElement;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class Checkbox extends PageObject {
    /**
     * Same object as the element handed to the superclass, cast to the checkbox type; it carries
     * both the styling and the persisted isChecked flag.
     */
    public PageObjectCheckboxElement mSett;
    private boolean on_area_click;
    private TextObject textObject;
    private AngleVector mClickPosition = new AngleVector();
    private float _mscale;
    protected float _dx;
    protected float _dy;
    protected float _dw;
    protected float _dh;
    protected float _scale;
    /**
     * Side of the square in page units; the constructor replaces the default with mSett.height.
     */
    private float _tileSize = 64;
    /**
     * Label width in page units, set by renderCells; while it is zero, only the square itself
     * accepts taps.
     */
    private float _textWidth = 0;
    private boolean should_load = true;

    protected int[] _cursor = new int[] {688, 23, 16, -16};


    protected int[] mTextureIV;

    {
        mTextureIV = new int[4];
    }

    /**
     * Toggles the flag, lets the parent screen react, then calls changed().
     */
    private void doClick(int x, int y)
    {
        mSett.isChecked = !mSett.isChecked;
        _parent.checkboxAction(this);
        changed();
    }

    private void renderCells(Paint mPaint, Canvas canvas, float x, float y, float dim, float scale) {
        Paint pen = new Paint();
        pen.setColor(mSett.cell_border_color.getColor());
        // Stroke is floored to whole pixels and clamped to at least 1, e.g. grid_stroke_size 1.5
        // at scale 0.5 gives floor(0.75)=0, raised to 1.
        float stroke_size = (float) Math.floor(mSett.grid_stroke_size * scale);
        if (stroke_size < 1)
            stroke_size = 1;
        pen.setStrokeWidth(stroke_size);
        pen.setStyle(Paint.Style.STROKE);

        Paint brush = new Paint();
        brush.setColor(mSett.cell_color.getColor());
        brush.setStyle(Paint.Style.FILL);

        // The fill is inset by half a stroke so it stays inside the border, which is centred on
        // the rectangle's edge.
        canvas.drawRect(new RectF(x + stroke_size/2, y + stroke_size/2, x + dim - stroke_size/2, y + dim - stroke_size/2), brush);
        canvas.drawRect(new RectF(x, y, x + dim, y + dim), pen);

        Paint text_pen = new Paint();
        text_pen.setColor(mSett.text_color.getColor());
        text_pen.setStyle(Paint.Style.FILL);
        text_pen.setLinearText(true);
        text_pen.setAntiAlias(true);
        text_pen.setTextAlign(Paint.Align.LEFT);
        text_pen.setTypeface(Typeface.DEFAULT_BOLD);
        text_pen.setTextSize(_tileSize * scale * 0.8F);
        // Dividing by scale stores the width in page units, the same units onTouchEvent uses for
        // its hit test.
        _textWidth = text_pen.measureText(mSett.text) / scale;

        // The label starts half a tile to the right of the square, with its baseline one text size
        // below the top.
        canvas.drawText(mSett.text, x + _tileSize * 1.5F * scale, y + text_pen.getTextSize(), text_pen);
    }

    public Checkbox(AngleSurfaceView mView, Context mContext, PageScreen parent, PageObjectElement element)
    {
        super(parent, element, false);
        mSett = (PageObjectCheckboxElement) element;
        _tileSize = mSett.height;
        // A text starting with "#" names a string resource; the rest of the text is the name
        // looked up in this package.
        if(mSett.text.startsWith("#")) {
            mSett.text = Game.r.getString(Game.Instance.getResources().getIdentifier(mSett.text.substring(1), "string", Game.Instance.getPackageName()));
        }
    }

    @Override
    public ArrayList<String[]> GetSaveData() {
        ArrayList<String[]> data = new ArrayList<String[]>();
        data.add(new String[]{"sve", mSett.isChecked ? "1" : "0"});
        return data;
    }

    @Override
    public void Load() {
        // The flag is cleared first, so a missing or empty save does not trigger another cloud
        // lookup on every renderTex.
        should_load = false;
        HashMap<String, String> data = CloudSaver.load(_parent.Magazine, this);
        if (data == null || data.size() == 0) return;
        String value = data.get("sve");
        if(value == null) return;
        mSett.isChecked = "1".equals(value);
    }

    @Override
    public void draw(GL10 gl) {
        // Hidden or finished checkboxes skip the highlight and fill and draw only what the
        // superclass draws.
        if(isDone() || !mSett.visible) {
            super.draw(gl);
            return;
        }
        G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
        if(focused){
            gl.glColor4f(1, 1, 1, 0.2f);
            G.draw(gl, _cursor, _dx, _dy, _tileSize* _scale, _tileSize* _scale);
        }
        if(mSett.isChecked) {
            gl.glColor4f(mSett.select_color.fr, mSett.select_color.fg, mSett.select_color.fb, mSett.select_color.fa);
            // The fill is inset by one stroke on each side, e.g. tile 64, _scale 1, stroke 2 gives
            // a 60x60 square at offset 2.
            float stroke = mSett.grid_stroke_size * _scale;
            G.draw(gl, _cursor, _dx + stroke, _dy + stroke, _tileSize* _scale - 2* stroke, _tileSize* _scale - 2* stroke);
        }
        super.draw(gl);
    }

    public String getParameter1() {
        return mSett._param1;
    }

    public int getParameter1Int() {
        return mSett.getParam1Int();
    }

    public String getParameter2() {
        return mSett._param2;
    }

    public boolean isChecked() {
        return mSett.isChecked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSett.visible) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                on_area_click = false;
                // Converts the touch to page units relative to the checkbox, e.g. _dx 100, _scale
                // 2, touch x 164 gives x 32.
                int x = (int) ((event.getX() - _dx) / _scale);
                int y = (int) ((event.getY() - _dy) / _scale);
                if (x > 0 && x < _tileSize + _textWidth && y > 0 && y < _tileSize) {
                    on_area_click = true;
                    // Remembers the scale and the start point so ACTION_UP can reject gestures
                    // that zoomed or dragged.
                    _mscale = _scale;
                    mClickPosition.mX = event.getX();
                    mClickPosition.mY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // A tap counts only when the scale did not change and the finger moved less than
                // 20 pixels.
                if (_mscale == _scale && mClickPosition.distance(event.getX(), event.getY()) < 20) {
                    x = (int) ((event.getX() - _dx) / _scale);
                    y = (int) ((event.getY() - _dy) / _scale);
                    if (x > 0 && x < _tileSize + _textWidth && y > 0 && y < _tileSize) {
                        _parent.focus(this);
                        doClick(x, y);
                        return false;
                    }
                    // Releasing outside the square and label drops the focus.
                    focused = false;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // Keeps consuming moves for a gesture that began inside the hit area.
                if (on_area_click)
                {
                    return true;
                }
        }
        return false;
    }

    @Override
    public void renderTex(Paint mainPen, Canvas renderer, float x, float y, float size, float max_size, float mMaxX, float mMaxY, float dScaleCoeff) {
        if(should_load) Load();
        // Scales the square to fill max_size, e.g. max_size 128 with a tile of 64 gives scale 2.
        float scale = max_size /_tileSize;
        renderCells(mainPen, renderer, x, y, _tileSize * scale, scale);
    }

    @Override
    public void step(float fps) {
        super.step(fps);
    }

    @Override
    public void updatePageState(float dx, float dy, float scale) {
        PageElement s = Settings_2;
        this._dx = dx + s.x * scale;
        this._dy = dy + s.y * scale;
        this._dw = _tileSize * scale;
        this._dh = _tileSize * scale;
        // Page scale converted to tile scale, e.g. height 64, _tileSize 64, scale 1.5 gives 1.5.
        this._scale = s.height * scale / _tileSize;
    }
}
