/*
 * Runs a block-placement Sudoku puzzle on a page: pieces made of lettered cells are dragged or
 * tapped from a task area into outlined slots on a region-divided grid. The constructor reads
 * pieces, prefilled placements, the grid and the slots through FormatReader, locks the prefilled
 * pieces, restores saved placements with Load and then runs checkWin. updatePageState turns grid
 * coordinates into screen rectangles; renderTex paints the grid into the page texture and creates
 * a texture atlas holding one picture per piece, which draw then blits at each piece's position.
 * onTouchEvent moves a piece between slots and the task area, and onChange marks the change,
 * rechecks the win and redraws. GetSaveData and Load store and restore which piece sits in which
 * slot.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;
import com.angle.AngleTextureEngine;
import com.angle.AngleVector;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.SudokuBlocksElement;
import com.obnevo.puzzlebook.util.Quartet;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class SudokuBlocks extends PageObject {


    /**
     * Unscaled size of one grid cell; every on-screen cell size is _scale * _tileSize, and _w/_h
     * are the grid's unscaled width and height.
     */
    private final float _tileSize = 64;

    /**
     * _shapes are the movable pieces, _answerShapes the fixed slots they snap into; a slot points
     * at its piece through captured and a piece at its slot through gridId (-1 when in the task
     * area).
     */
    private final SudokuBlocksShape[] _shapes;
    private final SudokuBlocksShape[] _answerShapes;
    /**
     * Rows of [piece id, slot x, slot y] that the constructor uses to place and lock pieces before
     * play starts.
     */
    private final int[][] _openShapes;
    /**
     * Grid cells holding a region id and a character; the loops here index it as [x][y].
     */
    private final SudokuBlocksItem[][] _matrix;
    private final int _colls;
    private final int _rows;
    private final float _w;
    private final float _h;
    private final SudokuBlocksElement _settings;
    private final AngleSurfaceView _view;
    private final Context _context;

    /**
     * Piece atlas, created lazily in renderTex and deleted in cleanTextures, so it is rebuilt
     * after pause.
     */
    private SudokuBlocksTexture _tex;

    /**
     * Set once a fast swipe has been forwarded to the page as a touch-down, so the forward happens
     * only once per gesture.
     */
    private boolean _hasDown;

    private float _scale;
    /**
     * Scale captured at touch-down; a release counts as a tap only if the scale has not changed
     * since then.
     */
    private float _mscale;

    /**
     * Screen origin and size of the grid, recomputed in updatePageState.
     */
    private float _dx;
    private float _dy;
    private float _dw;
    private float _dh;

    /**
     * Screen origin of the task area where unplaced pieces rest.
     */
    private float _taskDx;
    private float _taskDy;

    /**
     * _movedShape is the piece under the finger; _selectedShape is a piece chosen by a tap that
     * blinks until the next tap places or drops it.
     */
    private SudokuBlocksShape _movedShape;
    private SudokuBlocksShape _selectedShape;
    /**
     * Finger offset from the piece's top-left at touch-down, kept during the drag so the piece
     * does not jump to the finger.
     */
    private PointF _taskOffset = new PointF();

    /**
     * Largest piece width and height in cells; every atlas cell and every piece draw size uses
     * these, so all pieces share one cell size.
     */
    private int _maxW;
    private int _maxH;
    /**
     * Number of move events handled as a drag in this gesture; once it reaches 3, fast swipes are
     * no longer handed to the page.
     */
    private int my_handle_tries;
    private AngleVector mClickPosition = new AngleVector();
    private long _startTouchTime;

    /**
     * Time the current selection started, used as the phase origin of the blink.
     */
    private long _selectedShapeStart = -1;
    private boolean _selectedShapeIsBlack;

    public SudokuBlocks(AngleSurfaceView view, Context context, PageScreen parent, PageObjectElement e) {
        super(parent, e, true);
        _settings = (SudokuBlocksElement)e;
        _view = view;
        _context = context;
        Quartet res = FormatReader.readSudokuBlocks(_parent.Magazine.id, e.src);
        _shapes = (SudokuBlocksShape[]) res.A;
        _openShapes = (int[][]) res.B;
        _matrix = (SudokuBlocksItem[][]) res.C;
        _answerShapes = (SudokuBlocksShape[]) res.D;
        _colls = _matrix[0].length;
        _rows = _matrix.length;
        _w = _colls * _tileSize;
        _h = _rows * _tileSize;

        _maxW = 0;
        _maxH = 0;
        // For every piece, an open entry with its id finds the slot at the entry's x and y and
        // links both ways; isLocked makes ACTION_DOWN skip the piece. E.g. entry [4, 2, 0] binds
        // piece 4 to the slot at (2,0).
        for(SudokuBlocksShape tsh : _shapes) {
            _maxW = Math.max(_maxW, tsh.w);
            _maxH = Math.max(_maxH, tsh.h);
            for(int[] rep : _openShapes) {
                if(rep[0] == tsh.shapeId) {
                    for(SudokuBlocksShape sh : _answerShapes) {
                        if(sh.x == rep[1] && sh.y == rep[2]) {
                            tsh.gridId = sh.shapeId;
                            tsh.isLocked = true;
                            sh.captured = tsh;
                        }
                    }
                }
            }
        }
        // Load runs before checkWin so that saved placements take part in the first win check.
        Load();
        checkWin();

    }

    /**
     * Sums the overlap area, in screen pixels, between the cell squares of a slot and of a piece.
     * Each item becomes a ts-sized square placed from its shape's pos top-left plus its offset
     * from the shape's smallest x and y, and every pair of squares adds its overlap. ACTION_UP
     * uses the sum to choose the slot that covers the released piece most.
     */
    private float GetIntesectSq(SudokuBlocksShape answerShape, SudokuBlocksShape movedShape) {

        int minX1 = 9999;
        int minY1 = 9999;
        for(SudokuBlocksShapeItem it: answerShape.items) {
            minX1 = Math.min(minX1, it.x);
            minY1 = Math.min(minY1, it.y);
        }

        int minX2 = 9999;
        int minY2 = 9999;
        for(SudokuBlocksShapeItem it: movedShape.items) {
            minX2 = Math.min(minX2, it.x);
            minY2 = Math.min(minY2, it.y);
        }
        float ts = _scale * _tileSize;

        RectF[] rectsSh1 = new RectF[answerShape.items.size()];

        for(int i=0;i<answerShape.items.size();i++) {
            SudokuBlocksShapeItem it = answerShape.items.get(i);
            int cX = it.x - minX1;
            int cY = it.y - minY1;
            float x = answerShape.pos.left + cX * ts;
            float y = answerShape.pos.top + cY * ts;
            rectsSh1[i] = new RectF(x, y, x + ts, y + ts);
        }

        RectF[] rectsSh2 = new RectF[movedShape.items.size()];

        for(int i=0;i<movedShape.items.size();i++) {
            SudokuBlocksShapeItem it = movedShape.items.get(i);
            int cX = it.x - minX2;
            int cY = it.y - minY2;
            float x = movedShape.pos.left + cX * ts;
            float y = movedShape.pos.top + cY * ts;
            rectsSh2[i] = new RectF(x, y, x + ts, y + ts);
        }

        // A piece aligned exactly on a matching three-cell slot gives 3 * ts * ts: each square
        // fully covers its counterpart, and neighbouring squares share only an edge, which yields
        // 0 and is not added.
        float sq = 0;
        for(int i=0;i<rectsSh1.length;i++) {
            for(int j=0;j<rectsSh2.length;j++) {
                // Per axis this gives the negated overlap when the two spans overlap: 0..10 and
                // 5..15 give lo 10, hi 5, so -5. The product is added only when both axes are
                // negative, so two overlapping axes of 5 add 25.
                float lo = Math.max(Math.min(rectsSh1[i].left, rectsSh2[j].left), Math.min(rectsSh1[i].right, rectsSh2[j].right));
                float hi = Math.min(Math.max(rectsSh1[i].left, rectsSh2[j].left), Math.max(rectsSh1[i].right, rectsSh2[j].right));
                float l = hi - lo;
                lo = Math.max(Math.min(rectsSh1[i].top, rectsSh2[j].top), Math.min(rectsSh1[i].bottom, rectsSh2[j].bottom));
                hi = Math.min(Math.max(rectsSh1[i].top, rectsSh2[j].top), Math.max(rectsSh1[i].bottom, rectsSh2[j].bottom));
                float h = hi - lo;
                if(l < 0 && h < 0) {
                    sq += l * h;
                }
            }
        }

        return sq;
    }

    @Override
    public void step(float offset) {

        // While a piece is selected the blink flag flips every 500 ms: 1300 ms after selection the
        // remainder 300 is under 500, so it is set; at 1700 ms the remainder 700 clears it. Redraw
        // is requested every step.
        if(_selectedShape != null) {
            long current = System.currentTimeMillis();
            _selectedShapeIsBlack = ((current - _selectedShapeStart) % 1000) < 500;
            _parent.redraw();
        }
        super.step(offset);
    }

    /**
     * Builds a char grid from the pieces sitting in slots and checks it against Sudoku rules:
     * every cell filled, no repeat in a row or column, no repeat within a _matrix region. Any
     * failed check returns without changing state; only a full pass marks the puzzle done.
     */
    private void checkWin() {
        char[][] matrix = new char[_rows][_colls];
        for(SudokuBlocksShape sh: _answerShapes) {
            // An empty slot means the grid cannot be full, so the check stops right away.
            if(sh.captured == null) {
                return;
            }
            SudokuBlocksShape cap = sh.captured;
            int minX = 9999;
            int minY = 9999;
            for(SudokuBlocksShapeItem it: cap.items) {
                minX = Math.min(minX, it.x);
                minY = Math.min(minY, it.y);
            }
            for (int i = 0; i < sh.captured.items.size(); i++) {
                SudokuBlocksShapeItem item = sh.captured.items.get(i);
                int cX = item.x - minX;
                int cY = item.y - minY;

                // A cell lands at the slot's grid position plus its offset inside the piece: slot
                // at (3,1) with an item one cell right of the piece's minimum gives (4,1).
                matrix[sh.x + cX][sh.y + cY] = item.c;
            }
        }
        for(int i=0;i<_rows;i++) {
            for(int j=0;j<_colls;j++) {
                // '\0' is the default char, so this cell is covered by no piece.
                if(matrix[j][i] == '\0') {
                    return;
                }
                //rows and cols check
                for(int p=0;p<_colls;p++) {
                    if(matrix[p][i] == matrix[j][i] && p != j ) {
                        return;
                    }
                }
                for(int p=0;p<_rows;p++) {
                    if(matrix[j][p] == matrix[j][i] && p != i ) {
                        return;
                    }
                }
                // regions check
                for(int p=0;p<_rows;p++) {
                    for(int pp=0;pp<_colls;pp++) {
                        // Only cells of the same region as cell (j,i) are compared in this pass.
                        if(_matrix[pp][p].region != _matrix[j][i].region) {
                            continue;
                        }
                        if(matrix[pp][p] == matrix[j][i] && (j != pp || i != p)) {
                            return;
                        }
                    }
                }
            }
        }

        // The isDone guard keeps the score from being posted more than once when checkWin runs
        // again after completion.
        if(!isDone()) {
            setDone(true);
            _settings.setTransparent();
            DBUtil.postScoreResult(_parent.Magazine, this);
            _parent.reloadTexture();
        }
    }

    /**
     * Deletes the atlas from the texture engine and clears the field so renderTex will create a
     * new one.
     */
    private void cleanTextures() {
        if(_tex != null) {
            _view.getTextureEngine().deleteTexture(_tex);
            _tex = null;
        }
    }

    /**
     * Called with false and then true: false draws every piece except the one being dragged, true
     * draws only the dragged one, so it lies above the rest.
     */
    private void drawShapes(GL10 gl, boolean selected) {
        for(SudokuBlocksShape sh: _shapes) {
            if(_tex == null || !(_movedShape == sh || !selected) || !(_movedShape != sh || selected)){
                continue;
            }
            G.draw(gl, sh.glCrop, sh.drawX, sh.drawY, sh.drawW, sh.drawH);
        }
    }

    @Override
    public void draw(GL10 gl) {
        // Once done, pieces are no longer drawn; the finished grid with its characters is rendered
        // by renderTex into the page texture instead.
        if(isDone() || _tex == null) {
            return;
        }

        // Color is reset to white so the pieces draw with their atlas colors; only the selected
        // piece's extra draw below may be tinted.
        gl.glColor4f(1, 1, 1, 1);
        G.bindTexture(_tex, gl, GL10.GL_LINEAR);
        // Pieces are drawn only when the settings give a task position on at least one axis.
        if(_settings.task_y != -1 || _settings.task_x != -1) {
            drawShapes(gl, false);
            drawShapes(gl, true);
        }

        // The selected piece is drawn a second time on top, with the blink color during the on
        // half of each second.
        if(_selectedShape != null) {
            if(_selectedShapeIsBlack) {
                ElementColor blink_color = _settings.blink_color;
                gl.glColor4f(blink_color.fr, blink_color.fg, blink_color.fb, blink_color.fa);
            }
            G.draw(gl, _selectedShape.glCrop, _selectedShape.drawX,
                    _selectedShape.drawY, _selectedShape.drawW, _selectedShape.drawH);
        }

        super.draw(gl);
    }

    /**
     * Hit test against the piece's actual cell squares at pos, not its bounding box, so a touch in
     * the empty corner of an L-shaped piece misses it.
     */
    private boolean inShape(SudokuBlocksShape answerShape, float x, float y) {
        int minX1 = 9999;
        int minY1 = 9999;
        for(SudokuBlocksShapeItem it: answerShape.items) {
            minX1 = Math.min(minX1, it.x);
            minY1 = Math.min(minY1, it.y);
        }
        float ts = _scale * _tileSize;
        for(SudokuBlocksShapeItem it: answerShape.items) {
            int cX = it.x - minX1;
            int cY = it.y - minY1;
            float minX = answerShape.pos.left + cX * ts;
            float minY = answerShape.pos.top + cY * ts;
            RectF r = new RectF(minX, minY, minX + ts, minY + ts);
            if(r.contains(x, y)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Quick yes/no check that any cell square of the slot overlaps any cell square of the piece;
     * RectF.intersect is true only for a non-empty overlap, so squares that merely share an edge
     * do not count.
     */
    private boolean spIntersect(SudokuBlocksShape answerShape, SudokuBlocksShape movedShape) {
        int minX1 = 9999;
        int minY1 = 9999;
        for(SudokuBlocksShapeItem it: answerShape.items) {
            minX1 = Math.min(minX1, it.x);
            minY1 = Math.min(minY1, it.y);
        }

        int minX2 = 9999;
        int minY2 = 9999;
        for(SudokuBlocksShapeItem it: movedShape.items) {
            minX2 = Math.min(minX2, it.x);
            minY2 = Math.min(minY2, it.y);
        }

        float ts = _scale * _tileSize;
        for(SudokuBlocksShapeItem it: answerShape.items) {
            int cX = it.x - minX1;
            int cY = it.y - minY1;
            float minX = answerShape.pos.left + cX * ts;
            float minY = answerShape.pos.top + cY * ts;
            RectF r = new RectF(minX, minY, minX + ts, minY + ts);
            for(SudokuBlocksShapeItem it2: movedShape.items) {
                int cX2 = it2.x - minX2;
                int cY2 = it2.y - minY2;
                float minX3 = movedShape.pos.left + cX2 * ts;
                float minY3 = movedShape.pos.top + cY2 * ts;
                RectF r2 = new RectF(minX3, minY3, minX3 + ts, minY3 + ts);
                if(r.intersect(r2)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Paints the grid into the page canvas in layers: cell fills, thin grid lines, thick region
     * and outer borders, then an inset outline for each slot. Later layers are drawn over earlier
     * ones, so the order decides which lines stay visible.
     */
    private void renderCells(Paint paint, Canvas canvas, float offX, float offY, float ts, float scale) {

        Paint gridPaint = new Paint();
        gridPaint.setColor(_settings.cell_border_color.getColor());
        // The grid stroke is floored and the border stroke ceiled, both clamped to at least 1 px;
        // e.g. 1.5 * 0.6 = 0.9 floors to 0 and becomes 1.
        float gridWidth = (float)Math.floor(_settings.grid_stroke_size * scale);
        if(gridWidth < 1) {
            gridWidth = 1;
        }
        float thicknessOffset = gridWidth / 2;
        gridPaint.setStrokeWidth(gridWidth);
        gridPaint.setStyle(Paint.Style.STROKE);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(_settings.border_color.getColor());
        float borderWidth = (float)Math.ceil(_settings.border_stroke_size * scale);
        if(borderWidth < 1) {
            borderWidth = 1;
        }
        float borderThicknessOffset = borderWidth / 2;
        borderPaint.setStrokeWidth(borderWidth);


        //draw cells rect
        for(int i=0;i<_rows;i++) {
            float py = offY + i * ts;
            for (int j = 0; j < _colls; j++) {
                float px = offX + j * ts;
                fillPaint.setColor(_settings.cell_color.getColor());
                // The fill is inset by half the grid stroke because a stroked rectangle is
                // centered on the cell edge, so the fill stops where the grid line begins.
                canvas.drawRect(new RectF(px + thicknessOffset, py + thicknessOffset,
                        px + ts - thicknessOffset, py + ts - thicknessOffset), fillPaint);
            }
        }


        //draw grid
        for(int i=0;i<_rows;i++) {
            float py = offY + i * ts;
            for (int j = 0; j < _colls; j++) {
                float px = offX + j * ts;
                canvas.drawRect(new RectF(px, py, px + ts, py + ts), gridPaint);
            }
        }



        //draw painted borders
        for(int i=0;i<_rows;i++) {
            float py = offY + i * ts;
            for (int j = 0; j < _colls; j++) {
                float px = offX + j * ts;
                RectF r = new RectF(px, py, px + ts, py + ts);
                // Inner borders are drawn only on the bottom and right edges where the
                // neighbouring cell belongs to another region, so each shared border is drawn
                // once.
                if(i + 1 < _rows && _matrix[j][i].region != _matrix[j][i + 1].region) {
                    // Lines run half a border width past the cell on both ends so that crossing
                    // borders join at the corners without gaps.
                    canvas.drawLine(r.left - borderThicknessOffset, r.bottom,
                            r.right + borderThicknessOffset, r.bottom, borderPaint);
                }
                if(j + 1< _colls && _matrix[j][i].region != _matrix[j+ 1][i].region) {
                    canvas.drawLine(r.right, r.top - borderThicknessOffset,
                            r.right, r.bottom + borderThicknessOffset, borderPaint);
                }
                // The outer frame comes from the first and last rows and columns, drawn regardless
                // of region.
                if(i == 0) {
                    canvas.drawLine(r.left - borderThicknessOffset, r.top,
                            r.right + borderThicknessOffset, r.top, borderPaint);
                }
                if(i == _rows - 1) {
                    canvas.drawLine(r.left - borderThicknessOffset, r.bottom,
                            r.right + borderThicknessOffset, r.bottom, borderPaint);
                }
                if(j == 0) {
                    canvas.drawLine(r.left, r.top - borderThicknessOffset,
                            r.left, r.bottom + borderThicknessOffset, borderPaint);
                }
                if(j == _colls - 1) {
                    canvas.drawLine(r.right, r.top - borderThicknessOffset,
                            r.right, r.bottom + borderThicknessOffset, borderPaint);
                }
            }
        }

        //borders of shapes
        Paint paintLine = new Paint();
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setColor(_settings.shape_answer_line_color.getColor());
        borderWidth = (float)Math.ceil(_settings.shape_answer_stroke_size * scale);
        if(borderWidth < 1) {
            borderWidth = 1;
        }
        paintLine.setStrokeWidth(borderWidth);
        for(SudokuBlocksShape sh: _answerShapes) {
            for(SudokuBlocksShapeItem it: sh.items) {
                // For each slot cell a side is outlined only when the slot has no cell next to it
                // on that side, which yields one outline around the whole slot.
                Boolean up = true;
                Boolean down = true;
                Boolean left = true;
                Boolean right = true;
                for(SudokuBlocksShapeItem jt: sh.items) {
                    if(it == jt) {
                        continue;
                    }
                    int dx = Math.abs(it.x - jt.x);
                    int dy = Math.abs(it.y - jt.y);
                    if(dx == 0 && dy == 1 && it.y > jt.y) {
                        up = false;
                    }
                    if(dx == 0 && dy == 1 && it.y < jt.y) {
                        down = false;
                    }
                    if(it.x < jt.x && dx == 1 && dy == 0) {
                        right = false;
                    }
                    if(it.x > jt.x && dx == 1 && dy == 0) {
                        left = false;
                    }
                }
                float py = offY + it.y * ts;
                float px = offX + it.x * ts;
                float offs = 0.10f * ts;
                float shap = 0.20f * ts;
                float bf = 0.9f * ts;
                // Lines sit 10% inside the cell, from 0.1 to 0.9 of ts; when a neighbour exists
                // the line runs 0.2 ts further. With ts 64 and a left neighbour, it starts at px -
                // 6.4, which is the neighbour's own 57.6 line position, so the two outlines meet.
                if(up) {
                    canvas.drawLine(px + offs - (left ? 0 : shap), py + offs, px + bf + (right ? 0 : shap), py + offs, paintLine);
                }
                if(down) {
                    canvas.drawLine(px + offs - (left ? 0 : shap), py + bf, px + bf + (right ? 0 : shap), py + bf, paintLine);
                }
                if(right) {
                    canvas.drawLine(px + bf, py + offs - (up? 0 : shap), px + bf, py + bf + (down ? 0 : shap), paintLine);
                }
                if(left) {
                    canvas.drawLine(px + offs, py + offs - (up? 0 : shap), px + offs, py + bf + (down ? 0 : shap), paintLine);
                }
            }
        }
    }

    /**
     * Draws the grid's characters only once the puzzle is done; until then, and for '.' cells
     * always, nothing is drawn.
     */
    private void renderText(Paint paint, Canvas canvas, float offX, float offY, float ts, float scale) {
        paint.setLinearText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setFakeBoldText(false);
        paint.setColor(_settings.text_color.getColor());
        paint.setTextSize((int)(ts / 1.3f));


        for(int i=0;i<_rows;i++) {
            float py = offY + i * ts;
            for (int j = 0; j < _colls; j++) {
                if(!isDone() || _matrix[j][i].c == '.') {
                    continue;
                }
                float size = paint.getTextSize();
                // Half the glyph width is taken off the cell centre so the text is centred
                // horizontally.
                float len = paint.measureText("" + _matrix[j][i].c) / 2;
                float x = ts / 2 - len;
                // With ts 64 the size is (int)49.2 = 49, so y = 32 - 32.7 - 49 = -49.7 and the
                // baseline lands at py + 49.7, near the lower part of the cell.
                float y = ts / 2 - size / 1.5f - size;

                canvas.drawText("" + _matrix[j][i].c, offX + x + j * ts, py - y, paint);

            }
        }
    }

    @Override
    public void renderTex(Paint paint, Canvas canvas, float offX, float offY, float w, float h, float W, float H, float S) {

        // The grid is fitted to the smaller of the two ratios so it fits inside w by h without
        // distortion.
        float scale = Math.min(h / _h, w / _w);
        float ts = scale * _tileSize;

        renderCells(paint, canvas, offX, offY, ts, scale);
        renderText(paint, canvas, offX, offY, ts, scale);
        // The atlas is created once with this scale and reused; cleanTextures clears it so the
        // next call builds it again.
        if(_tex == null) {
            _tex = new SudokuBlocksTexture(Game.Instance.mGLSurfaceView.getTextureEngine(), scale, this, _shapes);
        }

    }

    @Override
    public void updatePageState(float x, float y, float scale) {
        // Grid origin and fit scale come from Settings_2 scaled by the page scale, and the task
        // origin from task_x/task_y. E.g. with _scale 0.5, ts is 32 and a slot at (2,1) gets its
        // top-left at (_dx + 64, _dy + 32).
        _dx = x + Settings_2.x * scale;
        _dy = y + Settings_2.y * scale;

        _taskDx = x + _settings.task_x * scale;
        _taskDy = y + _settings.task_y * scale;

        _dw = _w * scale;
        _dh = _h * scale;
        _scale = Math.min(Settings_2.height * scale / _h, Settings_2.width * scale / _w);
        float ts = _scale * _tileSize;

        for(SudokuBlocksShape sh: _shapes) {
            float tx = _dx + sh.x * ts;
            float ty = _dy + sh.y * ts;
            sh.resPos.set(tx, ty, tx + sh.w * ts, ty + sh.h * ts);
        }
        // Slots are placed before the pieces because pieces sitting in a slot copy that slot's
        // resPos in the next loop.
        for(SudokuBlocksShape sh: _answerShapes) {
            float tx = _dx + sh.x * ts;
            float ty = _dy + sh.y * ts;
            sh.resPos.set(tx, ty, tx + sh.w * ts, ty + sh.h * ts);
            sh.pos.set(sh.resPos);
        }

        for(SudokuBlocksShape sh: _shapes) {
            // The dragged piece keeps the pos that setMove gave it; every other piece goes to its
            // slot if it has one, or else to its home spot in the task area.
            if(sh != _movedShape) {
                float w = sh.w * ts;
                float h = sh.h * ts;
                float resX = sh.x * ts + _taskDx;
                float resY = sh.y * ts + _taskDy;
                if(sh.gridId != -1) {
                    for(SudokuBlocksShape ash : _answerShapes) {
                        if(ash.shapeId == sh.gridId) {
                            sh.pos.set(ash.resPos);
                            break;
                        }
                    }
                }
                else {
                    sh.pos.set(resX, resY, resX + w, resY + h);
                }
            }
            // Draw size is the largest piece extent, since every atlas cell has that size and the
            // piece picture sits at the cell's top-left.
            sh.drawX = sh.pos.left;
            sh.drawY = sh.pos.top;
            sh.drawW = _maxW * ts;
            sh.drawH = _maxH * ts;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        if(isDone()) {
            return super.onTouchEvent(e);
        }

        int pointerCount = e.getPointerCount();
        // Any multi-touch cancels a drag and leaves the event to the page.
        if(pointerCount != 1) {
            _movedShape = null;
            _hasDown = false;
            return false;
        }

        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                _hasDown = false;
                _mscale = _scale;
                mClickPosition.mX = e.getX();
                mClickPosition.mY = e.getY();
                _startTouchTime = System.currentTimeMillis();
                // The first unlocked piece under the finger starts a drag and clears any
                // selection; if no piece is hit, false leaves the touch to the page.
                for (SudokuBlocksShape answerShape : _shapes) {
                    if (!answerShape.isLocked && this.inShape(answerShape, e.getX(), e.getY())) {
                        my_handle_tries = 0;
                        _taskOffset.set(e.getX() - answerShape.pos.left, e.getY() - answerShape.pos.top);
                        _movedShape = answerShape;
                        _selectedShape = null;
                        return true;
                    }
                }
                return false;

                case MotionEvent.ACTION_UP:
                _hasDown = false;
                // A release counts as a tap when the scale is unchanged and the finger moved less
                // than 20 px from the touch-down point.
                if (_mscale == _scale && mClickPosition.distance(e.getX(), e.getY()) < 20.0f) {
                    if (_selectedShape != null) {
                        for (SudokuBlocksShape answerShape : _answerShapes) {
                            // A tap on a free slot whose hash equals the selected piece's hash
                            // moves the piece there, after freeing its old slot.
                            if (answerShape.captured == null && inShape(answerShape, e.getX(), e.getY()) && answerShape.hash == _selectedShape.hash) {
                                resetCapt(_selectedShape);
                                _selectedShape.gridId = answerShape.shapeId;
                                answerShape.captured = _selectedShape;
                                _selectedShape = null;
                                onChange();
                                return true;
                            }
                        }
                        // A tap anywhere else sends the selected piece back to the task area.
                        resetCapt(_selectedShape);
                        _selectedShape.gridId = -1;
                        _selectedShape = null;
                        onChange();
                        return true;
                    } else if (_movedShape != null) {
                        // A tap on a piece, without an earlier selection, selects it and starts
                        // its blink.
                        _selectedShape = _movedShape;
                        _selectedShapeStart = System.currentTimeMillis();
                        _movedShape = null;
                        return true;
                    }
                }
                // Drag release: the piece's old slot is freed first, so it can drop back into the
                // same slot. Among free slots that overlap it and share its hash, the one with the
                // largest overlap area wins; since the comparison is strict, the first slot wins a
                // tie. With no match the piece returns to the task area.
                if (_movedShape != null) {
                    resetCapt(_movedShape);
                    float maxS = 0;
                    SudokuBlocksShape bestAnswerShape = null;
                    for (SudokuBlocksShape answerShape : _answerShapes) {
                        if (answerShape.captured != null || !spIntersect(answerShape, _movedShape)) {
                            continue;
                        }
                        if (answerShape.hash != _movedShape.hash) {
                            continue;
                        }
                        float sq = GetIntesectSq(answerShape, _movedShape);
                        if(sq > maxS) {
                            bestAnswerShape = answerShape;
                            maxS = sq;
                        }
                    }
                    if (bestAnswerShape != null) {
                        _movedShape.gridId = bestAnswerShape.shapeId;
                        bestAnswerShape.captured = _movedShape;
                    } else {
                        _movedShape.gridId = -1;
                    }
                    onChange();
                    _movedShape = null;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float speed;
                float abs = Math.abs(mClickPosition.mX - e.getX());
                long currentTimeMillis = System.currentTimeMillis();
                // Speed is horizontal pixels per millisecond since touch-down: 300 px in 100 ms
                // gives 3, above the 2.0 limit.
                speed = abs / (float) (currentTimeMillis - _startTouchTime);
                // a fast swipe is handed over to the page
                if (my_handle_tries < 3 && speed > 2.0f) {
                    // On the first hand-off, the event is replayed to the page as a touch-down at
                    // the original point and then restored, so the page sees the swipe from its
                    // start.
                    if (!_hasDown) {
                        float a = e.getX();
                        float b = e.getY();
                        _hasDown = true;
                        e.setLocation(mClickPosition.mX, mClickPosition.mY);
                        _parent.touchDown(e);
                        e.setLocation(a, b);
                    }
                    _movedShape = null;
                    return false;
                }
                // Otherwise a piece under the finger follows it, and each such move counts toward
                // the three that end the swipe hand-off.
                if (_movedShape != null) {
                    my_handle_tries++;
                    setMove(e);
                    return true;
                }
                break;

        }
        return false;
    }

    /**
     * Runs after every placement change: marks the change, rechecks the win, and once done deletes
     * the atlas and reloads the page texture so the solved grid with its characters is shown.
     */
    public void onChange() {
        changed();
        checkWin();
        if(isDone()) {
            cleanTextures();
            _parent.reloadTexture();
        }
        _parent.redraw();
    }

    /**
     * Unlinks every slot that points at this piece; the piece's own gridId is left for the caller
     * to set.
     */
    private void resetCapt(SudokuBlocksShape selectedShape) {
        for(SudokuBlocksShape sh: _answerShapes) {
            if(sh.captured == selectedShape) {
                sh.captured = null;
            }
        }
    }

    /**
     * The piece's top-left follows the finger minus the touch-down offset; width and height
     * include the scaled task stroke, and updatePageState reads drawX/drawY from this pos.
     */
    private void setMove(MotionEvent e) {
        if(_movedShape == null) {
            return;
        }
        float w = _movedShape.w * _scale * _tileSize;
        float h = _movedShape.h * _scale * _tileSize + _settings.shape_task_stroke_size * _scale;
        float resX = e.getX() - _taskOffset.x;
        float resY = e.getY() - _taskOffset.y;
        _movedShape.pos.set(resX, resY, resX + w + _settings.shape_task_stroke_size * _scale, resY + h);
    }

    @Override
    public void pause() {
        // The atlas is dropped on pause and rebuilt by the next renderTex.
        cleanTextures();
    }

    @Override
    public void release() {
        disposed = true;
        cleanTextures();
    }

    /**
     * Atlas holding one picture per piece, laid out in a square grid of cells, each _maxW by _maxH
     * tiles at the render scale. Its _w and _h are the atlas size and hide the outer grid size;
     * the rendering helpers read the outer _settings and _matrix.
     */
    public class SudokuBlocksTexture extends AngleTexture {
        private final int _countInRow;
        private final float _w;
        private final float _h;
        private float _ts;
        private float _scale;
        SudokuBlocksShape[] _shapes;
        private SudokuBlocks _parent;

        public SudokuBlocksTexture(AngleTextureEngine engine,float scale, SudokuBlocks parent, SudokuBlocksShape[] shapes) {
            super(engine);
            _shapes = shapes;
            _scale = scale;
            _ts = scale * _tileSize;
            isAsync = false;
            _parent = parent;
            float ts_w = _ts * _maxW;
            float ts_h = _ts * _maxH;
            // Cells per row is the ceiling of the square root of the piece count: 7 pieces give 3,
            // so a 3 by 3 layout with the last two cells empty.
            _countInRow =(int) Math.ceil(Math.sqrt(shapes.length));
            _w = _countInRow * ts_w;
            _h = _countInRow * ts_h;

            for(int i=0; i < _countInRow; i++) {
                for(int j=0; j < _countInRow; j++) {
                    int ibs = i * _countInRow + j;
                    if(_shapes.length <= ibs) {
                        continue;
                    }
                    SudokuBlocksShape sh = _shapes[ibs];
                    // crop is the piece's cell in bitmap pixels as x, y, width, height; glCrop
                    // starts at the bottom of the cell with a negative height, flipping it
                    // vertically. E.g. {64,128,64,64} gives {64,192,64,-64}.
                    sh.crop = new int[]{(int) (j * ts_w), (int) (i * ts_h), (int) ts_w, (int) ts_h};
                    int[] glCrop = new int[4];
                    glCrop[0] = sh.crop[0];
                    glCrop[1] = sh.crop[1] + sh.crop[3];
                    glCrop[2] = sh.crop[2];
                    glCrop[3] = -sh.crop[3];
                    sh.glCrop = glCrop;
                }
            }
        }

        /**
         * Draws one piece at its atlas cell: a fill per item cell that reaches the cell edge on
         * sides joined to another item and stops 10% inside on free sides, plus the same inset
         * outline as the slots in renderCells.
         */
        private void renderBg(Paint paint, Canvas canvas, SudokuBlocksShape shape) {

            Paint backPaint = new Paint();
            backPaint.setStyle(Paint.Style.FILL);
            backPaint.setColor(_settings.shape_task_color.getColor());

            Paint linePaint = new Paint();
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(_settings.shape_answer_line_color.getColor());
            float borderWidth = (float)Math.ceil(_settings.shape_task_stroke_size * _scale);
            if(borderWidth < 1) {
                borderWidth = 1;
            }
            linePaint.setStrokeWidth(borderWidth);


            int minX = 9999;
            int minY = 9999;
            for(SudokuBlocksShapeItem it: shape.items) {
                minX = Math.min(minX, it.x);
                minY = Math.min(minY, it.y);
            }

            ArrayList<RectF> rectList = new ArrayList<RectF>();
            ArrayList<float[][]> linesList = new ArrayList<float[][]>();
            for(SudokuBlocksShapeItem it: shape.items) {
                Boolean up = true;
                Boolean down = true;
                Boolean left = true;
                Boolean right = true;
                int _xi = it.x;
                int _yi = it.y;
                int cx = _xi - minX;
                int cy = _yi - minY;
                for(SudokuBlocksShapeItem jt: shape.items) {
                    if(it == jt) {
                        continue;
                    }
                    int __xi = jt.x;
                    int __yi = jt.y;
                    int ccx = __xi - minX;
                    int ccy = __yi - minY;

                    int dx = Math.abs(cx - ccx);
                    int dy = Math.abs(cy - ccy);
                    if(dx == 0 && dy == 1 && cy > ccy) {
                        up = false;
                    }
                    if(dx == 0 && dy == 1 && cy < ccy) {
                        down = false;
                    }
                    if(cx < ccx && dx == 1 && dy == 0) {
                        right = false;
                    }
                    if(cx > ccx && dx == 1 && dy == 0) {
                        left = false;
                    }
                }
                float py = cy * _ts;
                float px = cx * _ts;
                float offs = 0.10f * _ts;
                float shap = 0.20f * _ts;
                float bf = 0.9f * _ts;
                float[][] lines = new float[4][4];
                RectF rect = new RectF();
                // Counts down once for each free side, so a value of 2 means exactly two sides are
                // free and two join neighbours.
                int tryToFill = 4;
                if(up) {
                    tryToFill--;
                    lines[0] = new float[]{px + offs - (left ? 0 : shap), py + offs, px + bf + (right ? 0 : shap), py + offs};
                    rect.top = py + offs;
                }
                else {
                    rect.top = py;
                }
                if(down) {
                    tryToFill--;
                    lines[1] = new float[]{px + offs - (left ? 0 : shap), py + bf, px + bf + (right ? 0 : shap), py + bf};
                    rect.bottom = py + bf;
                } else {
                    rect.bottom = py + _ts;
                }
                if(right) {
                    tryToFill--;
                    lines[2] = new float[]{px + bf, py + offs - (up? 0 : shap), px + bf, py + bf + (down ? 0 : shap)};
                    rect.right = px + bf;
                } else {
                    rect.right = px + _ts;
                }
                if(left) {
                    tryToFill--;
                    lines[3] = new float[]{px + offs, py + offs - (up? 0 : shap), px + offs, py + bf + (down ? 0 : shap)};
                    rect.left = px + offs;
                } else {
                    rect.left = px;
                }
                // With neighbours on two adjacent sides the cell is covered by two overlapping
                // rectangles, each pulled back 10% on one joined side, leaving the corner square
                // between the two neighbours unfilled. E.g. with neighbours below and right and ts
                // 64, rect ends at x 57.6 and fillRect ends at y 57.6, leaving a 6.4 px square
                // empty.
                if(tryToFill == 2) {
                    RectF fillRect = new RectF(rect);
                    if(!down && !right) {
                        rect.right -= offs;
                        fillRect.bottom -= offs;
                    }
                    if(!up && !left) {
                        rect.left += offs;
                        fillRect.top += offs;
                    }
                    if(!up && !right) {
                        rect.right -= offs;
                        fillRect.top += offs;
                    }
                    if(!down && !left) {
                        rect.left += offs;
                        fillRect.bottom -= offs;
                    }
                    rectList.add(fillRect);
                }
                rectList.add(rect);
                linesList.add(lines);
            }
            // Shapes are computed in piece-local coordinates and shifted by the cell's crop
            // origin; all fills are drawn before any outline so no fill covers a line.
            for(RectF rect: rectList) {
                rect.set(rect.left + shape.crop[0], rect.top + shape.crop[1], rect.right + shape.crop[0], rect.bottom + shape.crop[1]);
                canvas.drawRect(rect, backPaint);
            }
            for(float[][] lines: linesList) {
                for (float[] line : lines) {
                    if(line == null) {
                        continue;
                    }
                    canvas.drawLine(line[0] + shape.crop[0], line[1] + shape.crop[1], line[2] + shape.crop[0], line[3] + shape.crop[1], linePaint);
                }
            }

        }

        /**
         * Writes into each item cell the _matrix character at the item's grid position (it.x,
         * it.y), using the same centring and baseline as the outer renderText; '\0' cells are
         * skipped.
         */
        private void renderText(Paint paint, Canvas canvas, SudokuBlocksShape shape) {
            paint.setLinearText(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setFakeBoldText(false);
            paint.setColor(_settings.text_color.getColor());
            paint.setTextSize((int)(_ts / 1.3f));
            int minX = 9999;
            int minY = 9999;
            for(SudokuBlocksShapeItem it: shape.items) {
                minX = Math.min(minX, it.x);
                minY = Math.min(minY, it.y);
            }
            for(SudokuBlocksShapeItem it: shape.items) {
                int _xi = it.x;
                int _yi = it.y;

                int cx = _xi - minX ;
                int cy = _yi - minY ;
                float py = cy * _ts;
                if(_matrix[it.x][it.y].c == '\0') {
                    continue;
                }
                float px = cx * _ts;
                float size = paint.getTextSize();
                float len = paint.measureText("" + _matrix[it.x][it.y].c) / 2;
                float x = _ts / 2 - len;
                float y = _ts / 2 - size / 1.5f - size;

                canvas.drawText("" + _matrix[it.x][it.y].c, px + x + shape.crop[0], py - y + shape.crop[1], paint);
            }
        }

        @Override
        public Bitmap create() {

            // The atlas size is passed through G.cpl2 before the bitmap is requested; a zero size
            // or a missing bitmap makes create return null.
            int w = G.cpl2((int)_w);
            int h = G.cpl2((int)_h);
            if(w == 0 || h == 0) {
                return null;
            }
            Bitmap texImage = BitmapManager.get(w, h);
            if(texImage == null) {
                return null;
            }
            try{
                Canvas canvas = new Canvas(texImage);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);
                paint.setFakeBoldText(false);
                // Each piece is rendered into the cell the constructor assigned it, in the same
                // index order.
                for(int i=0; i < _countInRow; i++) {
                    for(int j=0; j < _countInRow; j++) {
                        int ibs = i * _countInRow + j;
                        if(_shapes.length <= ibs) {
                            continue;
                        }
                        SudokuBlocksShape sh = _shapes[ibs];
                        renderBg(paint, canvas, sh);
                        renderText(paint, canvas, sh);
                    }
                }

                return BitmapManager.flush(texImage);
            }
            catch (Exception e) {
                DBUtil.postError(e);
            }
            return null;
        }
    }

    @Override
    public ArrayList<String[]> GetSaveData() {
        // While unsolved, "s" lists each slot in order with its piece id, or 0 when empty, each
        // followed by "_": pieces 5, none, 2 give "5_0_2_". Once solved "s" is null and only
        // isDone matters.
        ArrayList<String[]> res = new ArrayList<String[]>();
        if(!isDone()) {
            StringBuilder builder = new StringBuilder();
            for (SudokuBlocksShape answerShape : _answerShapes) {
                if(answerShape.captured != null) {
                    builder.append(answerShape.captured.shapeId);
                }
                else {
                    builder.append(0);
                }
                builder.append("_");
            }
            res.add(new String[]{"s", builder.toString()});
        }
        else {
            res.add(new String[]{"s", null});
        }
        res.add(new String[]{"isDone", (isDone() ? "1" : "0")});
        return res;
    }

    @Override
    public void Load() {
        // Nothing is restored when no saved data exists, so the layout set by the constructor
        // stays.
        HashMap<String, String> data = CloudSaver.load(_parent.Magazine, this);
        if(data == null || data.size() == 0) {
            return;
        }
        // The done flag is restored first so a solved puzzle gets its transparent setting even
        // without placement data.
        setDone(data.get("isDone").equals("1"), false);
        if(isDone()){
            _settings.setTransparent();
        }
        String sr = data.get("s");
        if(sr == null) {
            return;
        }
        try {
            // String.split drops the trailing empty entry, so "5_0_2_" yields three ids; entry i
            // binds the piece with that id to slot i, and 0 skips the slot.
            String[] arr = sr.split("_");
            for(int i=0;i<_shapes.length;i++) {
                int shapeId = Integer.parseInt(arr[i]);
                if(shapeId == 0) {
                    continue;
                }
                for(SudokuBlocksShape sh: _shapes) {
                    if(sh.shapeId != shapeId) {
                        continue;
                    }
                    SudokuBlocksShape res = _answerShapes[i];
                    res.captured = sh;
                    sh.gridId = res.shapeId;
                }
            }
        }
        catch (Exception e) {
            // A bad or short entry is logged, and bindings made before it stay in place.
            Log.e(Game.TAG, e.getMessage(), e);
        }
    }
}
