/*
 * Runs a grid puzzle in which the player cycles each free cell through empty, X and O, aiming to
 * match a stored answer while runs of four equal marks are flagged. Touches are mapped from screen
 * to grid cells through the transform that updatePageState computes; a tap toggles a cell, while a
 * long press remembers a cell that applyHint later fills with its answer. Every mark change goes
 * through onChange, which recomputes highlighted runs, checks for a win and asks the page to
 * redraw. Drawing is split: renderTex paints cells, borders and given marks onto the page canvas,
 * and draw overlays player marks, run highlights and the fading hint cursor with OpenGL until the
 * puzzle is done. GetSaveData and Load round-trip the player marks as text.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.angle.AngleBitmapTexture;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.NoFourElement;
import com.obnevo.puzzlebook.model.PageObjectElement;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class NoFour extends PageObject {
    /**
     * Unscaled side of one cell in puzzle units; doClick and the touch bounds checks divide local
     * coordinates by it, and _w and _h are multiples of it.
     */
    private float _tileSize = 64;
    /**
     * Indexed [column][row]; _colls and _rows come from its two lengths, so the grid must have at
     * least one column.
     */
    private final NoFourItem[][] _matrix;
    private final ProgressBar _progressBar;
    private final int _colls;
    private final int _rows;
    private final AngleSurfaceView _view;
    private final Context _context;
    private Bitmap _bmp = null;
    /**
     * Unscaled puzzle width and height (cells times _tileSize), the size that _scale maps onto the
     * screen.
     */
    private final float _w;
    private final float _h;
    private float _dw;
    private float _dh;
    /**
     * Screen offset set in updatePageState; touch handling and draw use screen = local * _scale +
     * offset.
     */
    private float _dx;
    private float _dy;
    private float _scale;
    /**
     * Scale at ACTION_DOWN; a different _scale at ACTION_UP means the page zoomed during the
     * gesture, so it is not treated as a tap.
     */
    private float _mscale;
    private AngleVector mClickPosition = new AngleVector();
    private final NoFourElement _settings;
    /**
     * Source rectangles of the X and O marks in the loaded bitmap, used by the canvas pass in
     * renderImg.
     */
    protected Rect _xBmp = new Rect(64, 0, 128, 64);
    protected Rect _oBmp = new Rect(0, 0, 64, 64);
    /**
     * Region arrays handed to G.draw in the GL pass: X and O in the puzzle texture, _cursor in the
     * shared game texture.
     */
    protected int[] _xTex = new int[] {  64,  64,64,-64};
    protected int[] _oTex = new int[] {  0,  64,64,-64};
    protected int[] _cursor = new int[] {  688,  23,16,-16};
    private boolean _skipClick;
    private AngleBitmapTexture _tex;
    /**
     * Remaining hint-cursor fade in ms: positive while fading, -1 when idle, and 100000000 as a
     * request from applyHint to restart the fade at _hintShowTime on the next step.
     */
    private float _hintTime;
    private final float _hintShowTime = 300;
    private boolean _isWin;
    /**
     * Cell under the last accepted press; applyHint and the hint cursor read it.
     */
    private int _helpCursorX, _helpCursorY;
    /**
     * Lock held by Load while restoring saved state.
     */
    private final Object _sync = new Object();

    public NoFour(AngleSurfaceView view, final Context context,
                  final PageScreen parent, PageObjectElement settings) {
        super(parent, settings, false);
        _settings = (NoFourElement) settings;
        _view = view;
        _context = context;
        // Builds the grid from the magazine's data and this object's src.
        _matrix = FormatReader.readNoFour(
                parent.Magazine.id,
                settings.src);
        _colls = _matrix.length;
        _rows = _matrix[0].length;

        _w = _colls * _tileSize;
        _h = _rows * _tileSize;

        // The progress bar is owned by the page, so it is registered there and removed again in
        // release.
        _progressBar = new ProgressBar();
        parent.addObject(_progressBar);

        // Saved marks are restored before the first highlight pass so restored runs are flagged at
        // once.
        Load();
        HighlightErrors();
    }

    /**
     * Recomputes isHighlight from scratch: clears every flag, then walks rows, columns and both
     * diagonal directions. Within a line, l holds the current run; a cell that is Empty or differs
     * from prev starts a new run. For X X X X O the fourth X brings l to size 4, so all four are
     * flagged, and the O resets l to [O].
     */
    private void HighlightErrors() {
        for (int r = 0; r < _rows; r++) {
            for (int c = 0; c < _colls; c++) {
                _matrix[c][r].isHighlight = false; //reset
            }
        }
        for (int r = 0; r < _rows; r++) {
            ArrayList<NoFourItem> l = new ArrayList<NoFourItem>();
            NoFourMark prev = NoFourMark.Empty;
            for (int c = 0; c < _colls; c++) {
                NoFourItem item = _matrix[c][r];
                NoFourMark cur = item.mark;
                if (cur != NoFourMark.Empty && cur == prev) {
                    l.add(item);
                } else {
                    l.clear();
                    l.add(item);
                    prev = cur;
                }
                if (l.size() > 3) {
                    for(NoFourItem i : l)
                        i.isHighlight = true;
                }
            }
        }

        for (int c = 0; c < _colls; c++) {
            ArrayList<NoFourItem> l = new ArrayList<NoFourItem>();
            NoFourMark prev = NoFourMark.Empty;
            for (int r = 0; r < _rows; r++) {
                NoFourItem item = _matrix[c][r];
                NoFourMark cur = item.mark;
                if (cur != NoFourMark.Empty && cur == prev) {
                    l.add(item);
                } else {
                    l.clear();
                    l.add(item);
                    prev = cur;
                }
                if (l.size() > 3) {
                    for(NoFourItem i : l)
					i.isHighlight = true;
                }
            }
        }
        // Diagonals where x - y equals c; out-of-range positions are skipped without breaking the
        // run, which does no harm because they only fall before or after the on-grid part of the
        // line.
        for (int c = -_colls; c < _colls * 2; c++) {
            ArrayList<NoFourItem> l = new ArrayList<NoFourItem>();
            NoFourMark prev = NoFourMark.Empty;
            for (int r = -_colls; r < _colls * 2; r++) {
                int x = r;
                int y = r - c;
                if(x < 0 || y < 0 || x >= _colls || y >= _rows)
                    continue;
                NoFourItem item = _matrix[x][y];
                NoFourMark cur = item.mark;
                if (cur != NoFourMark.Empty && cur == prev) {
                    l.add(item);
                } else {
                    l.clear();
                    l.add(item);
                    prev = cur;
                }
                if (l.size() > 3) {
                    for(NoFourItem i : l)
                        i.isHighlight = true;
                }
            }
        }
        // The same x - y = c walk, with c bounded by the row count.
        for (int c = -_rows; c < _rows * 2; c++) {
            ArrayList<NoFourItem> l = new ArrayList<NoFourItem>();
            NoFourMark prev = NoFourMark.Empty;
            for (int r = -_colls; r < _colls * 2; r++) {
                int x = r;
                int y = r - c;
                if(x < 0 || y < 0 || x >= _colls || y >= _rows)
                    continue;
                NoFourItem item = _matrix[x][y];
                NoFourMark cur = item.mark;
                if (cur != NoFourMark.Empty && cur == prev) {
                    l.add(item);
                } else {
                    l.clear();
                    l.add(item);
                    prev = cur;
                }
                if (l.size() > 3) {
                    for(NoFourItem i : l)
                        i.isHighlight = true;
                }
            }
        }
        // Anti-diagonals: x = _rows - r falls as y = r - c rises, so x + y stays at _rows - c.
        // With _rows 5 and c 2, r = 3 gives (2, 1) and r = 4 gives (1, 2).
        for (int c = -_colls; c < _colls * 2; c++) {
            ArrayList<NoFourItem> l = new ArrayList<NoFourItem>();
            NoFourMark prev = NoFourMark.Empty;
            for (int r = -_rows; r < _rows * 2; r++) {
                int x = _rows - r;
                int y = r - c;
                if(x < 0 || y < 0 || x >= _colls || y >= _rows)
                    continue;
                NoFourItem item = _matrix[x][y];
                NoFourMark cur = item.mark;
                if (cur != NoFourMark.Empty && cur == prev) {
                    l.add(item);
                } else {
                    l.clear();
                    l.add(item);
                    prev = cur;
                }
                if (l.size() > 3) {
                    for(NoFourItem i : l)
                        i.isHighlight = true;
                }
            }
        }
    }

    /**
     * Wins only when every cell that is neither given nor a hole holds its answer; given cells are
     * skipped since doClick never edits them. A win marks the puzzle done, fades its colours and
     * posts the score, and _isWin tells onChange to reload the page texture.
     */
    private void checkWin() {
        if(isDone())
            return;
        for (int c = 0; c < _colls; c++) {
            for (int r = 0; r < _rows; r++) {
                NoFourItem item = _matrix[c][r];
                if(item.isTask || item.isHole)
                    continue;
                if (item.answer != item.mark)
                    return;
            }
        }
        _isWin = true;
        if(!isDone()) {
            setDone(true);
            setTransparent();
            DBUtil.postScoreResult(_parent.Magazine,
                    this);
        }
    }

    /**
     * renderImg recreates both the bitmap and the texture on the next canvas render, and draw
     * skips while _tex is null.
     */
    private void cleanTextures() {
        if (_tex != null) {
            _view.getTextureEngine().deleteTexture(_tex);
            _tex = null;
        }
        if (_bmp != null) {
            _bmp.recycle();
            _bmp = null;
        }
    }

    /**
     * tx and ty are unscaled puzzle coordinates; (130, 70) falls in cell (2, 1). Given and hole
     * cells ignore taps; the others cycle Empty, X, O, then back to Empty.
     */
    private void doClick(int tx, int ty) {
        int x = (int) (tx / _tileSize);
        int y = (int) (ty / _tileSize);
        if (x >= 0 && y >= 0 && x < _colls && y < _rows) {
            NoFourItem cur = _matrix[x][y];
            if (cur.isTask || cur.isHole) return;
            if (cur.mark == NoFourMark.Empty) cur.mark = NoFourMark.X;
            else if (cur.mark == NoFourMark.X)
                cur.mark = NoFourMark.O;
            else if (cur.mark == NoFourMark.O)
                cur.mark = NoFourMark.Empty;
            onChange();
        }
    }

    /**
     * Shared path after every tap or hint. A win also reloads the page texture, since renderTex
     * then paints the answers itself and draw stops.
     */
    public void onChange() {
        changed();
        HighlightErrors();
        checkWin();
        if(_isWin)
            _parent.reloadTexture();
        _parent.redraw();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A solved puzzle ignores touches; every path returns false.
        if(isDone())
            return false;
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                _mscale = _scale;
                mClickPosition.mX = e.getX();
                mClickPosition.mY = e.getY();
                // Screen to local puzzle coordinates, the inverse of the transform set in
                // updatePageState.
                final int x = (int) ((e.getX() - _dx) / _scale);
                final int y = (int) ((e.getY() - _dy) / _scale);
                // Only a single-finger press strictly inside the puzzle can start a hint; holes
                // are rejected, given cells are not.
                if (e.getPointerCount() == 1 && x > 0 && x < _w && y > 0
                        && y < _h) {
                    int ax = (int) (x / _tileSize);
                    int ay = (int) (y / _tileSize);
                    if(ax >= 0 && ay >= 0 && ax < _colls && ay < _rows) {
                        NoFourItem cur = _matrix[ax][ay];
                        if(cur.isHole)
                            break;
                        _helpCursorX = ax;
                        _helpCursorY = ay;
                        final NoFour self = this;
                        // If the press is held until the bar completes, the runnable focuses the
                        // puzzle, sets _skipClick so the release does not also toggle the cell,
                        // and asks the page for a hint on this object.
                        _progressBar.show(mClickPosition.mX, mClickPosition.mY, new Runnable() {
                            @Override
                            public void run() {
                                _parent.focus(self);
                                _skipClick = true;
                                _parent.useHint(self);
                            }
                        });
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A zoom while focused, or a drift of 20 px or more, cancels the pending hint.
                if ((focused && _mscale != _scale)|| mClickPosition.distance(e.getX(), e.getY()) >= 20) {
                    _progressBar.hide();
                }
                break;
            case MotionEvent.ACTION_UP:
                _progressBar.hide();
                // The release that follows a completed hint is consumed here.
                if(_skipClick){
                    _skipClick = false;
                    break;
                }
                // A tap counts only if the scale is unchanged since the press and the finger moved
                // less than 20 px; a tap outside the puzzle drops focus.
                if (_mscale == _scale
                        && mClickPosition.distance(e.getX(), e.getY()) < 20) {
                    int dx = (int) ((e.getX() - _dx) / _scale);
                    int dy = (int) ((e.getY() - _dy) / _scale);
                    if (dx > 0 && dx < _w && dy > 0 && dy < _h) {
                        _parent.focus(this);
                        doClick(dx, dy);
                    } else {
                        focused = false;
                    }
                }
        }
        _parent.redraw();
        return false;
    }

    @Override
    public void pause() {
        // Only bitmap and texture memory is dropped; the grid and marks stay.
        cleanTextures();
    }

    @Override
    public void release() {
        // Unlike pause, also marks the object disposed and unregisters the progress bar.
        disposed = true;
        cleanTextures();
        _parent.removeObject(_progressBar);
    }

    /**
     * Paints the static board in three passes: filled non-hole cells, thin cell outlines (scaled
     * width rounded down, at least 1 px), then the thick border. The border runs along the grid
     * edge for normal cells and along each hole side that touches a normal cell, so holes are
     * outlined like the outside.
     */
    private void renderCells(Paint pnt, Canvas c, float dx, float dy,
                             float tileSize, float scale) {
        Paint cp = new Paint();
        cp.setStyle(Paint.Style.FILL);
        cp.setColor(_settings.cell_color.getColor());
        for (int y = 0; y < _rows; y++) {
            float ay = dy + y * tileSize;
            for (int x = 0; x < _colls; x++) {
                if (_matrix[x][y].isHole)
                    continue;
                float ax = dx + x * tileSize;
                c.drawRect(new RectF(ax, ay, tileSize + ax, ay + tileSize), cp);
            }
        }

        cp = new Paint();
        cp.setColor(_settings.cell_border_color.getColor());
        float csw = (float) (Math.floor(_settings.cell_border_width * scale));
        cp.setStrokeWidth(csw < 1 ? 1 : csw);
        cp.setStyle(Paint.Style.STROKE);

        for (int y = 0; y < _rows; y++) {
            float ay = dy + y * tileSize;
            for (int x = 0; x < _colls; x++) {
                if (_matrix[x][y].isHole)
                    continue;
                float ax = dx + x * tileSize;
                c.drawRect(new RectF(ax, ay, tileSize + ax, ay + tileSize), cp);
            }
        }

        cp = new Paint();
        cp.setStyle(Paint.Style.STROKE);
        cp.setColor(_settings.border_color.getColor());
        // Border width rounds up, at least 1; each line extends by half the width (l2) at both
        // ends so meeting lines close the corners. With width 3, l2 is 1.5.
        float bw = (float) (Math.ceil(_settings.border_stroke_size * scale));
        float b = bw < 1 ? 1 : bw;
        float l2 = b / 2;
        cp.setStrokeWidth(b);

        for (int y = 0; y < _rows; y++) {
            float ay = dy + y * tileSize;
            for (int x = 0; x < _colls; x++) {
                float ax = dx + (x) * tileSize;
                RectF r = new RectF(ax, ay, tileSize + ax, ay + tileSize);
                NoFourItem i = _matrix[x][y];
                if(!i.isHole) {
                    if(y == 0)
                        c.drawLine(r.left - l2, r.top, r.right + l2, r.top, cp);
                    if(y + 1 == _rows)
                        c.drawLine(r.left - l2, r.bottom, r.right + l2, r.bottom, cp);

                    if(x == 0)
                        c.drawLine(r.left, r.top - l2, r.left, r.bottom + l2, cp);
                    if(x + 1 == _colls)
                        c.drawLine(r.right, r.top - l2, r.right, r.bottom + l2, cp);
                }else{
                    if(y - 1 >= 0 && !_matrix[x][y - 1].isHole)
                        c.drawLine(r.left - l2, r.top, r.right + l2, r.top, cp);

                    if(y + 1 < _rows && !_matrix[x][y + 1].isHole)
                        c.drawLine(r.left - l2, r.bottom, r.right + l2,
                                r.bottom, cp);

                    if(x - 1 >= 0 && !_matrix[x - 1][y].isHole)
                        c.drawLine(r.left, r.top - l2, r.left, r.bottom + l2,
                                cp);

                    if(x + 1  < _colls && !_matrix[x + 1][y].isHole)
                        c.drawLine(r.right, r.top - l2, r.right, r.bottom + l2,
                                cp);
                }
            }
        }
    }

    /**
     * Draws marks from the puzzle bitmap onto the canvas: every cell's answer once done, otherwise
     * only the given cells' marks, leaving player marks to draw. It also loads the bitmap lazily
     * from the magazine's data folder and creates the texture draw binds, so draw shows nothing
     * until this has run.
     */
    private void renderImg(Paint pnt, Canvas c, float dx, float dy,
                           float tileSize, float scale) {
        String texName = _settings.tex;
        // Without a texture name there is no bitmap, so neither pass draws marks.
        if (texName == null || texName.equals(""))
            return;
        if (_bmp == null || _bmp.isRecycled()) {
            try {
                _bmp = DBUtil.readMemoryFriendlyBitmap(DBUtil.DataPath
                        + _parent.Magazine.id + "/"
                        + _settings.tex, false);
            } catch (Exception ex) {
                // A failed load is reported and leaves _bmp null, so the method returns and tries
                // again on the next render.
                DBUtil.postError(ex, "Can't load image");
            }
        }
        if (_bmp == null)
            return;
        if (_tex == null) {
            _tex = new AngleBitmapTexture(Game.Instance.mGLSurfaceView.getTextureEngine(), _bmp);
        }
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setFilterBitmap(true);
        // Opaque white means no tint; any other mark colour multiplies the bitmap by mark_color
        // once done, or by task_mark_color while solving.
        if (_settings.mark_color.getColor() != 0xffffffff){
            if(isDone())
                p.setColorFilter(new PorterDuffColorFilter(_settings.mark_color.getColor(),
                        PorterDuff.Mode.MULTIPLY));
            else
                p.setColorFilter(new PorterDuffColorFilter(_settings.task_mark_color.getColor(),
                    PorterDuff.Mode.MULTIPLY));
        }
        for (int y = 0; y < _rows; y++) {
            float ay = dy + y * tileSize;
            for (int x = 0; x < _colls; x++) {
                float ax = dx + x * tileSize;
                Rect bmpR = null;
                NoFourItem item = _matrix[x][y];
                NoFourMark mark = NoFourMark.Empty;
                if(isDone()){
                    mark = item.answer;
                }else{
                    if(item.isTask)
                        mark = item.mark;
                }
                if(mark != NoFourMark.Empty) {
                    if (mark == NoFourMark.O) {
                        bmpR = _oBmp;
                    } else if (mark == NoFourMark.X) {
                        bmpR = _xBmp;
                    }
                    if (c != null && _bmp != null && !_bmp.isRecycled()) {
                        c.drawBitmap(_bmp, bmpR,
                                new RectF(ax, ay, tileSize + ax, ay + tileSize), p);
                    }
                }
            }
        }
    }

    /**
     * Fades the board to 30% alpha by changing the colour settings in place, so every later render
     * uses the faded values.
     */
    private void setTransparent() {
        _settings.cell_color.setA(0.3f);
        _settings.cell_border_color.setA(0.3f);
        _settings.mark_color.setA(0.3f);
        _settings.border_color.setA(0.3f);
    }

    @Override
    public void renderTex(Paint pnt, Canvas c, float dx, float dy, float w,
                          float h, float scale2, float trX, float trY) {
        // Fits the puzzle into w by h keeping its aspect: a 7x5 grid (448x320) in 224x224 gives
        // scale 0.5 and 32 px tiles.
        float scale = Math.min(h / _h, w / _w);
        float tileSize = _tileSize * scale;
        renderCells(pnt, c, dx, dy, tileSize, scale);
        renderImg(pnt, c, dx, dy, tileSize, scale);
    }

    @Override
    public void updatePageState(float pdx, float pdy, float scale) {
        // Places the object on screen from its page position and fits the puzzle into its scaled
        // box, keeping aspect; onTouchEvent and draw rely on _dx, _dy and _scale.
        _dx = pdx + _settings.x * scale;
        _dy = pdy + _settings.y * scale;
        _scale = Math.min(_settings.height * scale / _h, _settings.width * scale
                / _w);
        _dw = _w * _scale;
        _dh = _h * _scale;
    }

    @Override
    public void draw(GL10 gl) {
        // Once done, the canvas already shows the answers, so nothing is overlaid.
        if(isDone())
            return;
        if (_tex == null) {
            return;
        }
        float tileSize = _tileSize * _scale;
        G.bindTexture(_tex, gl, GL10.GL_LINEAR);
        // With an opaque mark colour the marks blend with a GL_ONE source factor; standard alpha
        // blending is restored after the loop.
        if(_settings.mark_color.fa == 1)
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(_settings.mark_color.fr, _settings.mark_color.fg, _settings.mark_color.fb, _settings.mark_color.fa);
        for(int dy = 0; dy < _rows; dy++){
            float y = dy * tileSize + _dy;
            for(int dx = 0; dx < _colls; dx++){
                float x = dx * tileSize + _dx;
                NoFourItem item = _matrix[dx][dy];
                // Given cells are painted by renderImg on the canvas, so only player marks are
                // overlaid here.
                if(item.isTask || item.isHole)
                    continue;
                NoFourMark mark = item.mark;
                if(mark != NoFourMark.Empty)
                    G.draw(gl, mark == NoFourMark.O ? _oTex : mark == NoFourMark.X ? _xTex : null, x, y, tileSize, tileSize);
            }
        }

        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
        // Run highlights use the _cursor region of the shared game texture, tinted with
        // error_color.
        if(Settings.NO_FOUR_HIGHLIGHT) {
            gl.glColor4f(_settings.error_color.fr, _settings.error_color.fg, _settings.error_color.fb, _settings.error_color.fa);
            for (int dy = 0; dy < _rows; dy++) {
                float y = dy * tileSize + _dy;
                for (int dx = 0; dx < _colls; dx++) {
                    float x = dx * tileSize + _dx;
                    if (_matrix[dx][dy].isHighlight) {
                        G.draw(gl, _cursor, x, y, tileSize, tileSize);
                    }
                }
            }
        }
        // fading hint cursor
        if(_hintTime > 0) {
            float x = _helpCursorX * tileSize + _dx;
            float y = _helpCursorY * tileSize + _dy;
            // Alpha falls linearly with remaining time: at _hintTime 150 of 300 the cursor draws
            // at half the mark colour's alpha.
            float alpha = _settings.mark_color.fa * (_hintTime / _hintShowTime);
            gl.glColor4f(_settings.mark_color.fr, _settings.mark_color.fg, _settings.mark_color.fb, alpha);
            G.draw(gl, _cursor, x, y, tileSize, tileSize);
        }
    }

    @Override
    public ArrayList<String[]> GetSaveData() {
        // Saves player marks as "v1" followed by "x,y,c;" per editable cell, so an X at (2, 3)
        // adds "2,3,X;" and O is written as '0'. Once done only the flag is kept and s is null.
        ArrayList<String[]> ret = new ArrayList<String[]>();
        if(!isDone()) {
            StringBuilder s = new StringBuilder();
            s.append("v1");
            for (int dx = 0; dx < _colls; dx++) {
                for (int dy = 0; dy < _rows; dy++) {
                    NoFourItem item = _matrix[dx][dy];
                    if(item.isTask || item.isHole)
                        continue;
                    // Load uses these stored x and y as matrix indices, so they must equal the
                    // cell's column and row.
                    s.append(item.x + "," + item.y + "," + item.mark.getValue() + ";");
                }
            }
            ret.add(new String[] { "s", s.toString() });
        }else{
            ret.add(new String[] { "s", null });
        }
        ret.add(new String[] { "isDone", isDone() ? "1" : "0" });
        return ret;
    }

    @Override
    public void Load() {
        // With no saved data the grid keeps the marks it was read with.
        synchronized (_sync){
            HashMap<String, String> data = CloudSaver
                    .load(_parent.Magazine, this);
            if (data == null || data.size() == 0)
                return;
            setDone(data.get("isDone") != null && data.get("isDone")
                    .equals("1"), false);
            if(isDone())
                setTransparent();
            String s = data.get("s");
            // Saves of a done puzzle carry no marks and stop here.
            if (s == null)
                return;
            try {
                if(s != null && s.length() > 2){
                    // Drops the two-character version prefix; split discards the trailing empty
                    // piece after the last ';', so each piece is one x,y,c entry.
                    s = s.substring(2, s.length());
                    String[] items = s.split(";");
                    for(String str : items){
                        String[] it = str.split(",");
                        int dx = Integer.parseInt(it[0]);
                        int dy = Integer.parseInt(it[1]);
                        _matrix[dx][dy].mark = NoFourMark.fromChar(it[2].charAt(0));
                    }
                }
            }catch (Exception ex){
                // A malformed entry stops parsing; marks restored before it are kept.
                Log.e(Game.TAG, ex.getMessage(), ex);
            }
            // Restored marks can complete the answer, so the win check runs here too.
            HighlightErrors();
            checkWin();
            _parent.redraw();
        }
    }

    @Override
    public String helpPreviewText() {
        return "";
    }

    @Override
    public boolean applyHint() {
        // Fills the cell chosen by the last press with its answer. If its mark was already the
        // answer, the cursor is flashed on that cell instead, through the 100000000 request that
        // step turns into a full fade.
        NoFourItem i = _matrix[_helpCursorX][_helpCursorY];
        NoFourMark old = i.mark;
        i.mark = i.answer;
        onChange();
        if(old == _matrix[_helpCursorX][_helpCursorY].mark) {
            _hintTime = 100000000;
        }
        return true;
    }

    @Override
    public void step(float timePassed) {
        // Subtracts timePassed * 1000 each step and redraws; at zero or below the value parks at
        // -1 so idle steps do nothing. With timePassed 0.016 a 300 fade loses 16 per step and ends
        // after 19 steps.
        if(_hintTime != -1 && _hintTime != 100000000){
            if(_hintTime > 0)
                _hintTime -= timePassed * 1000;
            else
                _hintTime = -1;
            _parent.redraw();
        }
        // Turns a request from applyHint into a full-length fade that counts down from the next
        // step.
        if(_hintTime == 100000000)
            _hintTime = _hintShowTime;
        super.step(timePassed);
    }



}
