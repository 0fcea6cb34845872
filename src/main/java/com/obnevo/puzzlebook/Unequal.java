/*
 * Plays an inequality number-grid puzzle on a page, with digits entered from an on-screen keyboard
 * and greater/less signs drawn between neighbouring cells. The grid comes from FormatReader and is
 * indexed [column][row] in the drawing loops. Static parts (cell boxes, signs and fixed clue
 * digits) are painted by renderTex into a page texture. Player digits, pencil candidates and
 * highlight boxes are drawn each frame in draw. Every edit goes through keyPress or applyHint and
 * then onChange, which scrolls, checks for a win, syncs the keyboard and redraws. The undo/redo
 * history and the saved string both record per-cell value and candidate state.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleFont;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.UnequalElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

public class Unequal extends PageObject {

    private final float _h;
    private final float _w;

    protected float _scale;
    protected float _dx;
    protected float _dy;
    protected float _dw;
    protected float _dh;
    private final UnequalElement _settings;
    private final AngleSurfaceView _view;
    private final Context _context;

    /**
     * Cells indexed [column][row] in the loops below; each holds the entered value c, candidate
     * slots chars, the answer and the given/diagonal flags.
     */
    private final UnequalItem[][] _matrix;
    private final int Colls;
    private final int Rows;
    /**
     * Scale captured on ACTION_DOWN, so a pinch-zoom between down and up is not taken as a tap.
     */
    private float _mscale;

    private AngleVector mClickPosition = new AngleVector();
    private UnequalItem _selected = null;
    /**
     * Side of one cell in tile space; _w, _h and touch coordinates use this unscaled unit before
     * _scale maps it to the screen.
     */
    private final float _tileSize = 64f;
    /**
     * Candidate slot k always stands for digit _chars[k]; keyPress and applyHint map between slot
     * index and digit with this table.
     */
    private char[] _chars = new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9'};

    protected int[] _cursor = new int[]{0x02B0, 0x17, 0x10, -0x10};
    /**
     * Scratch buffer filled by charTextureInt for each glyph drawn, reused to avoid allocating per
     * character.
     */
    protected int[] mTextureIV = new int[4];

    private boolean _isWin = false;

    /**
     * Digit whose occurrences are highlighted in draw; 0 means nothing is highlighted.
     */
    private char _highlightedChar = 0;

    /**
     * Each entry pairs a cell snapshot before an edit (last) with one after it (current).
     */
    private Stack<HistoryItem<UnequalItem>> _history = new Stack<HistoryItem<UnequalItem>>();
    /**
     * Index one past the newest applied history entry; -1 when there is no history, as after
     * resetPuzzle.
     */
    private int _historySeek = -1;

    /**
     * Column and row of the cursor, clamped to the grid in doClick.
     */
    private int CursorX;
    private int CursorY;

    /**
     * Lock shared by doClick, which clears _selected, and the selection-box drawing in draw.
     */
    private final Object mSelectedSync = new Object();

    /**
     * Loads the grid, marks diagonal cells when enabled, restores saved progress and then runs
     * checkWin, so a save that already matches every answer finishes the puzzle at once.
     */
    public Unequal(AngleSurfaceView aView, Context aContext, PageScreen aParent, PageObjectElement aSettings) {
        super(aParent, aSettings, false);
        _settings = (UnequalElement) aSettings;
        _view = aView;
        _context = aContext;
        _matrix = FormatReader.readUnequal(_parent.Magazine.id, aSettings.src, _settings);

        Colls = _matrix[0].length;
        Rows = _matrix.length;
        _w = Colls * _tileSize;
        _h = Rows * _tileSize;

        // Diagonal mode marks both the main diagonal (j == i) and the anti-diagonal (j + i ==
        // Colls - 1); for a 9-wide grid, cell (2,6) qualifies because 2 + 6 = 8. Those cells are
        // filled with sub_task_color.
        if (_settings.Diagonals) {
            for (int i = 0; i < Rows; i++)
                for (int j = 0; j < Colls; j++)
                    if (j == i || j + i == Colls - 1)
                        _matrix[j][i].isSubTask = true;
        }
        Load();
        checkWin();
    }

    /**
     * Scrolls the page so the cursor cell lies inside the visible area, which excludes the part
     * covered by the keyboard.
     */
    public void ensureCursorVisible() {
        float sellsize = _scale * _tileSize;
        float x1 = CursorX * sellsize + _dx;
        float y1 = CursorY * sellsize + _dy;
        // Usable height is the screen height minus the keyboard's visible height, so a cell hidden
        // behind the keyboard counts as off-screen.
        float sh = _parent.ScreenHeight - (Game.mKeyboard != null && Game.mKeyboard.isVisible() ? Game.mKeyboard.getVisibleHeight() : 0);

        float ddx = _dx;
        float ddy = _dy;
        // A cell past the left or top edge is moved in by exactly its overflow; one past the right
        // or bottom edge is moved back by the amount it sticks out. Example: _dx=100 and x1=-30
        // give ddx=130.
        if (x1 < 0)
            ddx = _dx - x1;
        else {
            float dx2 = x1 + sellsize;
            if (dx2 > _parent.ScreenWidth) {
                ddx = dx2 - _parent.ScreenWidth;
                ddx = _dx - ddx;
            }
        }
        if (y1 < 0)
            ddy = _dy - y1;
        else {
            float dy2 = y1 + sellsize;
            if (dy2 > sh) {
                ddy = dy2 - sh;
                ddy = _dy - ddy;
            }
        }

        // Turns the wanted object origin into a page offset by removing the object's distance from
        // the page origin. With _dx=100, ddx=130 and _parent.Dx=40 the page moves to
        // 130-(100-40)=70, which is 30 pixels right.
        _parent.moveTo(ddx - (_dx - _parent.Dx), ddy - (_dy - _parent.Dy));
    }

    @Override
    public boolean keyPress(final KeyEvent event, ArrayList<String> aNameList, int aState, int aKeyCode) {
        if (isDone()) return false;
        int inputCode = 0;
        switch (aKeyCode) {
            case 1:
                inputCode = 67;//BACKSPACE
                break;
            // Space is only turned into inputCode 62, which nothing below tests. Code 2 is not in
            // _chars, so the method returns true without changing the cell.
            case 2:
                inputCode = 62;//space
                break;
            case 0:
                return true;
            case 3: // undo
                // Undo steps _historySeek back first, then restores that entry's before-snapshot
                // at the snapshot's own coordinates and moves the cursor there.
                if (_historySeek <= 0) return true;
                _historySeek--;
                HistoryItem<UnequalItem> item = _history.get(_historySeek);
                _matrix[item.last.x][item.last.y].c = item.last.c;
                // The candidates are cloned so the live cell never shares its array with the
                // stored snapshot.
                _matrix[item.last.x][item.last.y].chars = item.last.clone().chars;
                _selected = _matrix[item.last.x][item.last.y];
                CursorX = item.last.x;
                CursorY = item.last.y;

                ensureCursorVisible();
                onChange();
                if (_historySeek <= 0) Game.mKeyboard.setEnabledButton('\3', false);
                Game.mKeyboard.setEnabledButton('\4', true);
                return true;
            case 4: // redo
                // Redo applies the entry at _historySeek, then advances past it; redo is disabled
                // once the index reaches the end of the history.
                if (_historySeek < 0 || _historySeek >= _history.size()) return true;
                item = _history.get(_historySeek);
                _matrix[item.current.x][item.current.y].c = item.current.c;
                _matrix[item.current.x][item.current.y].chars = item.current.clone().chars;
                _selected = _matrix[item.current.x][item.current.y];
                CursorX = item.current.x;
                CursorY = item.current.y;

                ensureCursorVisible();
                onChange();

                _historySeek++;
                if (_historySeek < 0 || _historySeek >= _history.size())
                    Game.mKeyboard.setEnabledButton('\4', false);
                Game.mKeyboard.setEnabledButton('\3', true);
                return true;
            case 5: // fill or clear all candidates
                if (_selected == null) return false;
                // With a value set, the candidates become every digit except that value and the
                // value is cleared. For example c='4' leaves candidates 1,2,3,5,6,7,8,9.
                if (_selected.c != 0) {
                    UnequalItem sel = _selected.clone();
                    for (int i = 0; i < _selected.chars.length; i++)
                        _selected.chars[i] = _chars[i] == _selected.c ? 0 : _chars[i];

                    _selected.c = 0;
                    addHist(sel, _selected);
                    onChange();
                    return true;
                } else {
                    // With no value, the candidate marks are inverted. If exactly one mark remains
                    // it becomes the value: marks on every digit but 7 invert to just 7, so c='7';
                    // empty marks invert to all nine and c stays 0.
                    UnequalItem sel = _selected.clone();
                    char c = 0;
                    char a = 0;
                    for (int i = 0; i < _selected.chars.length; i++) {
                        if (_selected.chars[i] == 0) {
                            c = _chars[i];
                            _selected.chars[i] = c;
                            a++;
                        } else
                            _selected.chars[i] = 0;
                    }
                    _selected.c = (a == 1) ? c : 0;
                    addHist(sel, _selected);
                    onChange();
                    return true;
                }
            case 6:
                return true;
        }
        // The commands above that touch a cell check _selected themselves; from here every path
        // needs it.
        if (_selected == null) return false;

        // Backspace wipes both the value and all candidates as a single history step.
        if (inputCode == 67) {
            UnequalItem sel = _selected.clone();
            _selected.c = 0;
            for (int i = 0; i < _selected.chars.length; i++)
                _selected.chars[i] = 0;
            addHist(sel, _selected);
            onChange();
            return true;
        }


        // The snapshot is taken before any change so the history entry holds the old state.
        UnequalItem sel = _selected.clone();
        // The key code is treated as a character and upper-cased, then looked up in _chars to find
        // its slot index. An unknown character returns true without change.
        char aKey = new String(new char[]{(char) aKeyCode}).toUpperCase().toCharArray()[0];

        aKeyCode = -1;
        for (int i = 0; i < _chars.length; i++)
            if (_chars[i] == aKey) {
                aKeyCode = i;
                break;
            }
        if (aKeyCode == -1) return true;
        // When bit 0 of aState is set, the other candidates are cleared first, so the key sets the
        // value directly instead of adding a mark.
        if ((aState & 1) == 1)
            for (int i = 0; i < _selected.chars.length; i++)
                _selected.chars[i] = 0;

        // Pressing a digit that is already marked removes it; otherwise it adds it.
        _selected.chars[aKeyCode] = aKey == _selected.chars[aKeyCode] ? 0 : aKey;

        char c = 0;
        char a = 0;
        // Counts the remaining marks. For example marks {3} plus a press of 5 gives {3,5} and a=2,
        // so c=0; pressing 3 again leaves {5} and c='5'.
        for (int i = 0; i < _selected.chars.length; i++) {
            if (_selected.chars[i] != 0) {
                c = _selected.chars[i];
                a++;
            }
        }
        _selected.c = (a == 1) ? c : 0;
        _highlightedChar = aKey;
        addHist(sel, _selected);
        onChange();
        return true;
    }

    /**
     * Returns false for a null array or the 0 character, so an empty highlight never matches blank
     * slots.
     */
    private boolean contains(char[] chars, char s) {
        if (chars == null || s == 0) return false;
        for (char c : chars) {
            if (c == s) return true;
        }
        return false;
    }

    /**
     * Takes tile-space coordinates, turns them into a clamped cell and selects that cell unless it
     * is a given clue; the highlight follows the clicked cell's value in both cases.
     */
    private void doClick(int x, int y) {
        CursorX = (int) (x / _tileSize);
        CursorY = (int) (y / _tileSize);

        if (CursorX < 0) CursorX = 0;
        if (CursorY < 0) CursorY = 0;
        if (CursorX >= Colls) CursorX = Colls - 1;
        if (CursorY >= Rows) CursorY = Rows - 1;

        // Selection is cleared under the lock so draw never reads a half-updated selection box.
        synchronized (mSelectedSync) {
            _selected = null;
        }

        // Given clue cells cannot be selected; the keyboard gets null marks instead of the cell's
        // candidates.
        if (!_matrix[CursorX][CursorY].isTask) {
            _selected = _matrix[CursorX][CursorY];
            if (_selected != null && Game.mKeyboard != null)
                Game.mKeyboard.setCharsSelected(_selected.chars);
        } else if (Game.mKeyboard != null)
            Game.mKeyboard.setCharsSelected(null);

        _highlightedChar = _matrix[CursorX][CursorY].c;
    }

    /**
     * Draws into the page texture: cell fills, then cell borders and inequality signs. Boxes are
     * inset 15% on each side, which leaves gaps where the signs sit.
     */
    private void renderCells(Paint paint, Canvas canvas, float lx, float ly, float cellSize, float scale) {

        Paint gridPaint = new Paint();
        gridPaint.setColor(_settings.cell_border_color.getColor());
        // Stroke width is floored after scaling and never drops below one pixel, so the lines stay
        // visible at small scales.
        float size = (float) Math.floor(_settings.grid_stroke_size * scale);
        if (size < 1) size = 1;
        gridPaint.setStrokeWidth(size);
        gridPaint.setStyle(Paint.Style.STROKE);
        Paint rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < Rows; i++) {
            float y = i * cellSize;
            for (int j = 0; j < Colls; j++) {
                float x = j * cellSize;
                rectPaint.setColor(_settings.cell_color.getColor());
                UnequalItem item = _matrix[j][i];
                if (item.isSubTask)
                    rectPaint.setColor(_settings.sub_task_color.getColor());
                // The fill is pulled in by half the stroke width so it ends where the border
                // stroke begins rather than covering it.
                canvas.drawRect(new RectF(lx + x + cellSize * 0.15f + size / 2.0f, ly + y + cellSize * 0.15f + size / 2.0f, lx + x + cellSize * 0.85f - size / 2.0f, ly + y + cellSize * 0.85f - size / 2.0f), rectPaint);
            }
        }

        Paint signBorderPaint = new Paint();
        signBorderPaint.setColor(_settings.border_color.getColor());
        size = (float) Math.floor(_settings.border_stroke_size * scale);

        signBorderPaint.setStrokeWidth(size < 1 ? 1 : size);
        signBorderPaint.setStyle(Paint.Style.STROKE);
        signBorderPaint.setAntiAlias(true);
        for (int i = 0; i < Rows; i++) {
            float y = i * cellSize;
            for (int j = 0; j < Colls; j++) {
                float x = j * cellSize;
                canvas.drawRect(new RectF(lx + x + cellSize * 0.15f, ly + y + cellSize * 0.15f, lx + x + cellSize * 0.85f, ly + y + cellSize * 0.85f), gridPaint);
                UnequalItem item = _matrix[j][i];

                // The right-side sign spans x from 0.92 to 1.1 of a cell, inside the gap before
                // the next column. Greater is drawn as '>' and Less as '<'.
                if (item.rightCondition == UnequalConditionType.Greater) {
                    Path p = new Path();
                    p.moveTo(lx + x + cellSize * 0.92f, ly + y + cellSize * 0.2f);
                    p.lineTo(lx + x + cellSize * 1.1f, ly + y + cellSize / 2.0f);
                    p.lineTo(lx + x + cellSize * 0.92f, ly + y + cellSize * 0.8f);
                    canvas.drawPath(p, signBorderPaint);
                } else if (item.rightCondition == UnequalConditionType.Less) {
                    Path p = new Path();
                    p.moveTo(lx + x + cellSize * 1.1f, ly + y + cellSize * 0.2f);
                    p.lineTo(lx + x + cellSize * 0.92f, ly + y + cellSize / 2.0f);
                    p.lineTo(lx + x + cellSize * 1.1f, ly + y + cellSize * 0.8f);
                    canvas.drawPath(p, signBorderPaint);
                }

                // The bottom sign spans 0.92 to 1.1 of a cell down, inside the gap before the next
                // row. Greater is a downward 'v' and Less an upward '^'.
                if (item.bottomCondition == UnequalConditionType.Greater) {
                    Path p = new Path();
                    p.moveTo(lx + x + cellSize * 0.2f, ly + y + cellSize * 0.92f);
                    p.lineTo(lx + x + cellSize * 0.5f, ly + y + cellSize * 1.1f);
                    p.lineTo(lx + x + cellSize * 0.8f, ly + y + cellSize * 0.92f);
                    canvas.drawPath(p, signBorderPaint);
                } else if (item.bottomCondition == UnequalConditionType.Less) {
                    Path p = new Path();
                    p.moveTo(lx + x + cellSize * 0.2f, ly + y + cellSize * 1.1f);
                    p.lineTo(lx + x + cellSize * 0.5f, ly + y + cellSize * 0.92f);
                    p.lineTo(lx + x + cellSize * 0.8f, ly + y + cellSize * 1.1f);
                    canvas.drawPath(p, signBorderPaint);
                }
            }
        }
    }

    /**
     * Paints given clue digits into the page texture. Once the puzzle is done every cell's value
     * is painted, because draw stops rendering them in GL.
     */
    private void renderText(Paint paint, Canvas canvas, float lx, float ly, float cellSize, float scale) {
        paint.setColor(_settings.fixed_color.getColor());
        paint.setLinearText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Game.mDefaultCrossFontTypeFace);
        paint.setFakeBoldText(false);
        // The size is truncated to an integer and read back from Paint so the layout uses the size
        // actually set.
        float textSize = (int) (cellSize / 1.7f);
        paint.setTextSize(textSize);

        textSize = paint.getTextSize();
        // Baseline offset trace: cellSize 85 gives textSize 50 and dy = 42.5-33.3-50 = -40.8, so
        // the baseline lands at about y+18.7+40.8 ≈ y+59.5.
        float dy = cellSize / 2.0f - textSize / 1.5f - textSize;

        for (int i = 0; i < Rows; i++) {
            float y = i * cellSize;
            for (int j = 0; j < Colls; j++) {
                float x = j * cellSize;
                if (!_matrix[j][i].isTask && !isDone()) continue;
                // Centres the glyph horizontally by its measured width.
                float dx = cellSize / 2.0f - paint.measureText("" + _matrix[j][i].c) / 2;
                canvas.drawText("" + _matrix[j][i].c, lx + x + dx, ly + y + cellSize * 0.22f - dy, paint);
            }
        }
    }

    /**
     * Fades every configured colour to 0.3 alpha on the shared settings, so the finished puzzle is
     * drawn dimmed.
     */
    private void setTransparent() {
        _settings.fixed_color.setA(0.3f);
        _settings.cell_border_color.setA(0.3f);
        _settings.cell_color.setA(0.3f);
        _settings.border_color.setA(0.3f);
        _settings.highlight_color.setA(0.3f);
        _settings.select_color.setA(0.3f);
        _settings.sub_task_color.setA(0.3f);
        _settings.sub_task_line_color.setA(0.3f);
        _settings.text_color.setA(0.3f);
    }

    @Override
    public void renderTex(Paint paint, Canvas canvas, float dx, float dy, float parentWidth, float parentHeight, float screenWidth, float screenHeight, float scale) {
        // Fits the grid into the parent box with one uniform scale. A 9×9 grid (576 tile units) in
        // 600×500 gives fscale = min(500/576, 600/576) ≈ 0.868 and cells about 55.6 px.
        float px = parentWidth;
        float py = parentHeight;

        float fscale = Math.min(py / _h, px / _w);
        float cellSize = fscale * _tileSize;

        renderCells(paint, canvas, dx, dy, cellSize, fscale);
        renderText(paint, canvas, dx, dy, cellSize, fscale);
    }

    @Override
    public void draw(GL10 aSpriteBatch) {
        // A finished puzzle is shown entirely by the texture, so no per-frame drawing is needed.
        if (isDone()) return;
        G.bindTexture(Game.mGameTexture, aSpriteBatch, GL10.GL_LINEAR);

        float sellSize = _tileSize * _scale;

        // Local copy so the highlight loop compares against one stable selection.
        final UnequalItem selected = _selected;
        //draw selection box
        for (int i = 0; i < Rows; i++) {
            float y = i * sellSize;
            for (int j = 0; j < Colls; j++) {
                float x = j * sellSize;
                if (_highlightedChar == 0) continue;
                // Cells whose value equals the highlighted digit get highlight_color, and cells
                // holding it only as a candidate get highlight_many_numbers_color. The selected
                // cell is skipped in both cases and gets its own box below.
                if (_matrix[j][i].c == _highlightedChar) {
                    if (selected == null || selected.x != j || selected.y != i)
                        aSpriteBatch.glColor4f(_settings.highlight_color.fr, _settings.highlight_color.fg, _settings.highlight_color.fb, _settings.highlight_color.fa);
                    else
                        continue;
                } else if (contains(_matrix[j][i].chars, _highlightedChar)) {
                    if (selected == null || selected.x != j || selected.y != i)
                        aSpriteBatch.glColor4f(_settings.highlight_many_numbers_color.fr, _settings.highlight_many_numbers_color.fg, _settings.highlight_many_numbers_color.fb, _settings.highlight_many_numbers_color.fa);
                    else
                        continue;
                } else continue;
                // Every box covers the middle 70% of the cell, matching the 15% inset used in
                // renderCells.
                float delta = sellSize * 0.15f;
                G.draw(aSpriteBatch, _cursor, _dx + x + delta, _dy + y + delta, sellSize * 0.7f, sellSize * 0.7f);
            }
        }

        synchronized (mSelectedSync) {
            if (focused && _selected != null) {
                // Selection colour channels, alpha included, are divided by 1.5, which darkens and
                // fades the box.
                aSpriteBatch.glColor4f(_settings.select_color.fr / 1.5f, _settings.select_color.fg / 1.5f, _settings.select_color.fb / 1.5f, _settings.select_color.fa / 1.5f);
                float x = _selected.x * sellSize + _dx;
                float y = _selected.y * sellSize + _dy;
                float delta = sellSize * 0.15f;
                G.draw(aSpriteBatch, _cursor, x + delta, y + delta, sellSize * 0.7f, sellSize * 0.7f);
            }
        }

        //draw chars
        final AngleFont f = Game.crossFont;
        G.bindTexture(f.mTexture, aSpriteBatch, GL10.GL_LINEAR);
        aSpriteBatch.glColor4f(1, 1, 1, 1);
        // The font texture is drawn with GL_ONE source blending; the usual SRC_ALPHA blend is
        // restored before super.draw.
        aSpriteBatch.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        aSpriteBatch.glColor4f(_settings.text_color.fr, _settings.text_color.fg, _settings.text_color.fb, _settings.text_color.fa);
        for (int i = 0; i < Rows; i++) {
            float y = i * sellSize;
            for (int j = 0; j < Colls; j++) {
                float x = j * sellSize;
                UnequalItem m = _matrix[j][i];

                // Given clues are already in the page texture, so only player cells are drawn
                // here.
                if (m.isTask) continue;

                // Glyph scale and vertical offset depend on the chosen cross font: 1.3 with no
                // offset for font 2, 1.1 with offset 5.5 or 4 otherwise.
                float scale = Settings.CROSS_FONT == 2 ? 1.3f : 1.1f;
                float dy = Settings.CROSS_FONT == 2 ? 0 : Settings.CROSS_FONT == 1 ? 5.5f : 4;

                if (m.c == 0) {
                    // Candidates are laid out as a 3×3 mini-grid: slot k goes to column k%3 and
                    // row k/3, at 0.2 of the cell height. Slot 4 ('5') is the centre, with dy2 =
                    // 3+13 = 16 tile units.
                    for (int k = 0; k < _matrix[j][i].chars.length; k++) {
                        char c = _matrix[j][i].chars[k];
                        if (c == 0) continue;
                        float width = (f.charWidth(c) * _tileSize / f.mHeight) * _scale * 0.2f * 1f;
                        float dy2 = 3 + ((k / 3) * 13);
                        float tx = 0.13f * sellSize + (x + _dx + (sellSize - 26 * _scale) / 2.7f * (k % 3) + _scale * 10 - width / 2);
                        float ty = _dy + y + (dy2) * _scale - (_scale * 2) / 1f + 0.18f * sellSize;
                        f.charTextureInt(c, mTextureIV);
                        G.draw(aSpriteBatch, mTextureIV, tx, ty, width, 0.2f * sellSize * 1f);
                    }
                    continue;
                }
                // Width comes from the glyph's width-to-height ratio, so the glyph keeps its shape
                // at the chosen height of 0.6·cell·scale.
                float width = (f.charWidth(m.c) * _tileSize / f.mHeight) * _scale * 0.6f * scale;

                float ty = _dy + y + dy * _scale + 0.11f * sellSize;
                float tx = x + _dx + sellSize / 2.0f - width / 2;

                f.charTextureInt(m.c, mTextureIV);
                G.draw(aSpriteBatch, mTextureIV, tx, ty, width, 0.6f * sellSize * scale);
            }
        }
        aSpriteBatch.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        super.draw(aSpriteBatch);
    }

    @Override
    public void updatePageState(float dx, float dy, float sc) {
        _dx = dx + Settings_2.x * sc;
        _dy = dy + Settings_2.y * sc;
        _dw = _w * sc;
        _dh = _h * sc;
        _scale = Math.min(Settings_2.height * sc / _h, Settings_2.width * sc / _w);
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        if (isDone()) return false;
        switch (aEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _mscale = _scale;
                mClickPosition.mX = aEvent.getX();
                mClickPosition.mY = aEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (_mscale == _scale && mClickPosition.distance(aEvent.getX(), aEvent.getY()) < 20) {
                    // Converts screen coordinates to tile space; only points strictly inside (0,
                    // _w) × (0, _h) select a cell, and a tap outside removes focus.
                    int x = (int) ((aEvent.getX() - _dx) / _scale);
                    int y = (int) ((aEvent.getY() - _dy) / _scale);
                    if (x > 0 && x < _w && y > 0 && y < _h) {
                        _parent.focus(this);
                        // The sudoku keyboard is shown only when hidden or of another type, and
                        // its undo/redo buttons are then synced with this puzzle's history.
                        if (Game.mKeyboard != null && (!Game.mKeyboard.isVisible() || Game.mKeyboard.mCurrentType != KeyboardView.KeyboardType.sudoku)) {
                            _parent.showKeyboard(KeyboardView.KeyboardType.sudoku, this);
                            UpdateHistoryButton();
                        }
                        doClick(x, y);
                    } else {
                        focused = false;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void step(float aDelta) {
        super.step(aDelta);
    }

    @Override
    public String helpPreviewText() {
        return "";
    }

    @Override
    public boolean hasHelp() {
        return true;
    }

    @Override
    public boolean hasReset() {
        return true;
    }

    /**
     * Clears values and candidates of player cells only; given clues stay. The history is emptied,
     * with _historySeek back to -1.
     */
    @Override
    public void resetPuzzle() {
        for (int i = 0; i < Rows; i++)
            for (int j = 0; j < Colls; j++) {
                UnequalItem m = _matrix[j][i];
                if (m.isTask) continue;
                m.c = 0;
                for (int k = 0; k < m.chars.length; k++)
                    m.chars[k] = 0;
            }
        _history.clear();
        _historySeek = -1;
        UpdateHistoryButton();

        onChange();
    }

    /**
     * Undo is enabled only when history exists and _historySeek > 0; redo is enabled only when 0 ≤
     * _historySeek < size.
     */
    private void UpdateHistoryButton() {
        Game.mKeyboard.setEnabledButton('\3', _history.size() != 0 && _historySeek > 0);
        Game.mKeyboard.setEnabledButton('\4', !(_historySeek < 0 || _historySeek >= _history.size()));
    }

    @Override
    public void keyboardSizeChanged(int height) {
        ensureCursorVisible();
    }

    /**
     * Common follow-up to every edit. checkWin runs before the keyboard sync, so a winning move
     * hides the keyboard first.
     */
    public void onChange() {
        changed();
        ensureCursorVisible();
        checkWin();

        if (_selected != null) {
            this._highlightedChar = _selected.c;
            if (Game.mKeyboard != null)
                Game.mKeyboard.setCharsSelected(_selected.chars);
        }
        _parent.redraw();
    }

    @Override
    public ArrayList<String[]> GetSaveData() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < Colls; i++) {
            for (int j = 0; j < Rows; j++) {
                if (_matrix[i][j].isTask || _matrix[i][j].isEmpty()) continue;

                // Any of these chars equal to '\r' is replaced by this marker, so a carriage
                // return never appears in the saved string. Row 13 or mask 13 (slots 0, 2, 3)
                // would otherwise produce one.
                char term = '\u03f5';
                char x = (char) i;
                if (x == '\r') x = term;
                char y = (char) j;
                if (y == '\r') y = term;
                char c = _matrix[i][j].c;
                if (c == '\r') c = term;
                builder.append(x).append(y).append(c);
                short h = 0;
                for (int k = 0; k < _matrix[i][j].chars.length; k++) {
                    if (_matrix[i][j].chars[k] != 0)
                        h = (short) (h | (1 << k));
                }
                builder.append('\0');
                char hc = (char) h;
                if (hc == '\r') hc = term;
                builder.append(hc);
            }
        }
        ArrayList<String[]> l = new ArrayList<String[]>();
        l.add(new String[]{"save", builder.toString()});
        l.add(new String[]{"isDone", isDone() ? "1" : "0"});
        return l;
    }

    @Override
    public void Load() {
        try {
            HashMap<String, String> resp = CloudSaver.load(_parent.Magazine, this);

            if (resp == null || resp.size() == 0) return;
            String saveStr = resp.get("save");
            if (saveStr == null) return;

            // The done flag is restored before the cells; a finished puzzle is faded at once.
            setDone("1".equals(resp.get("isDone")), false);
            if (isDone())
                setTransparent();

            for (int i = 0; i < saveStr.length(); i += 5) {
                char fj = saveStr.charAt(i);
                char fi = saveStr.charAt(i + 1);
                if (fj == '\u03f5')
                    fj = '\r';
                try {
                    if (fi == '\u03f5')
                        fi = '\r';
                    _matrix[fj][fi].c = saveStr.charAt(i + 2);
                    _matrix[fj][fi].c = _matrix[fj][fi].c == '\u03f5' ? '\r' : _matrix[fj][fi].c;
                    short k = (short) saveStr.charAt(i + 4);
                    // 1013 is the numeric value of the escape marker, so it maps back to 13
                    // ('\r').
                    if (k == 1013)
                        k = 13;
                    // Candidates are only set, never cleared, here. Set bit y restores digit y+1,
                    // so bit 0 gives '1'.
                    for (int y = 0; y < _matrix[fj][fi].chars.length; y++)
                        if ((k & (1 << y)) != 0)
                            _matrix[fj][fi].chars[y] = ("" + (y + 1)).charAt(0);
                } catch (Exception ignored) {
                }
            }

        } catch (Exception e) {
            DBUtil.postError(e);
        }
    }

    /**
     * Returns at the first cell whose value differs from its answer. Only a full match finishes
     * the puzzle, and only once, thanks to the isDone guard.
     */
    public void checkWin() {
        for (int i = 0; i < Rows; i++)
            for (int j = 0; j < Colls; j++) {
                if (_matrix[j][i].c != _matrix[j][i].answer) return;
            }

        if (!isDone()) {
            // setDone comes before reloadTexture so renderText paints every cell into the new
            // texture, which draw then relies on.
            setDone(true);
            _parent.reloadTexture();
            focused = false;
            _parent.hideKeyboard();
            DBUtil.postScoreResult(_parent.Magazine, this);
            setTransparent();
        }
    }

    @Override
    public boolean applyHint() {
        for (int i = 0; i < _matrix[CursorX][CursorY].chars.length; i++) {
            _matrix[CursorX][CursorY].chars[i] = 0;
        }
        _matrix[CursorX][CursorY].c = _matrix[CursorX][CursorY].answer;
        for (int i = 0; i < _matrix[CursorX][CursorY].chars.length; i++) {
            if (_chars[i] == _matrix[CursorX][CursorY].answer)
                _matrix[CursorX][CursorY].chars[i] = _matrix[CursorX][CursorY].answer;
        }
        onChange();
        return true;
    }

    /**
     * Drops every entry from _historySeek on (the redo branch), then pushes the new pair. Example:
     * size 3 with _historySeek 1 pops to size 1, pushes, and leaves size 2 with _historySeek 2.
     */
    private void addHist(UnequalItem lastA, UnequalItem nextA) {
        if (_historySeek != -1) {
            while (_historySeek < _history.size())
                _history.pop();
        }
        // The after-state is cloned so later edits to the live cell don't change the stored entry;
        // callers already pass a clone as the before-state.
        _history.push(new HistoryItem<UnequalItem>(lastA, nextA.clone()));
        _historySeek = _history.size();

        Game.mKeyboard.setEnabledButton('\3', true);
        Game.mKeyboard.setEnabledButton('\4', false);
    }
}
