/*
 * Implements a crossword with numbered axes: row 0 and column 0 are header strips that carry the
 * row and column numbers, and the clues are listed by row and by column. Touches pass through
 * onTouchEvent to doClick, which turns a tap into a cursor cell and a selected ScanItem. keyPress
 * then writes letters into CharMatrix along that word and calls setCheckFixed, which checks the
 * crossing words and whether the whole puzzle is solved. The shared state is the inherited
 * TileMatrix, CharMatrix, the cursor and _selectedWord. draw paints the live grid with OpenGL,
 * while renderTex paints a Canvas image of the grid, its numbers and the clue text.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleFont;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.model.ImposeItem;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.TextItem;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class FrenchCrossword extends CrosswordBase {

    /**
     * Scale captured on ACTION_DOWN; if it differs on ACTION_UP, the gesture changed the zoom and
     * is not treated as a tap.
     */
    private float _mscale;
    /**
     * Screen position of the last ACTION_DOWN, used to tell a tap (under 20 pixels of travel) from
     * a drag.
     */
    private AngleVector mClickPosition = new AngleVector();
    /**
     * Cursor cell before the most recent tap; doClick compares it with the new cell to detect a
     * second tap on the same cell.
     */
    int _prevCursorY = 0;
    int _prevCursorX = 0;

    /**
     * Every tile starts as 6, with column 0 and row 0 set to 7 so they render as the number
     * headers rather than holes. Each scan container gets hx/hy reset to -1 and is wrapped in a
     * ScanItem that receives its running index. A null container logs an error and returns at
     * once, which leaves later words unwrapped and skips recalcFinishedWords.
     */
    public FrenchCrossword(AngleSurfaceView surf, Context context, PageScreen parent, PageObjectElement apr) {
        super(surf, context,parent, apr, true);
        for (int i = 0; i < Colls; i++) {
            for (int j = 0; j < Rows; j++) {
                TileMatrix[i][j] = ((i == 0 || j == 0) ? 7 : 6);
            }
        }
        brd_l = 1;
        brd_t = 1;

        int i = 0;
        for (ScanWordContainer swa : Grid.mScanData) {
            if (swa == null) {
                Log.e(Game.TAG, "Invalid container record. ");
                return;
            }
            swa.hx = -1;
            swa.hy = -1;
            this._scanWords.add(new ScanItem(swa, this, i++));
        }
        recalcFinishedWords();
    }

    /**
     * nX and nY are in grid units, 64 per cell, so nX = 200 gives column 3; out-of-range results
     * are clamped to the grid edges.
     */
    private void doClick(int nX, int nY) {
        int sCX = (int) (nX / 64.0f);
        int sCY = (int) (nY / 64.0f);
                              
        if (sCX < 0) {
            sCX = 0;
        }
        if (sCY < 0) {
            sCY = 0;
        }
        if (sCX >= Colls) {
            sCX = Colls - 1;
        }
        if (sCY >= Rows) {
            sCY = Rows - 1;
        }

        if (TileMatrix == null) {
            return;
        }
        // Only tiles 0 and 2 (letter cells) respond; taps on headers or holes leave the cursor and
        // selection unchanged.
        if (TileMatrix[sCX][sCY] == 0 || TileMatrix[sCX][sCY] == 2) {
            _prevCursorX = CursorX;
            _prevCursorY = CursorY;
            CursorX = sCX;
            CursorY = sCY;
            // findWords fills mFindRet with the horizontal word ([0]) and vertical word ([1])
            // through the cell; either may be null.
            findWords(this.CursorX, this.CursorY);

            ScanItem sWh = mFindRet[0];
            ScanItem sWv = mFindRet[1];

            
            if (_selectedWord != null) {
                _selectedWord.setSelected(false);
            }      
            // A second tap on the same cell switches to the crossing word when one exists;
            // otherwise the same word is reselected.
            if(_selectedWord != null && _prevCursorY == CursorY && _prevCursorX == CursorX ){
                if(_selectedWord.Horizontal && sWv != null) {
                    _selectedWord= sWv;
                }else if(!_selectedWord.Horizontal && sWh != null) {
                    _selectedWord=sWh;
                }
                _selectedWord.setSelected(true);
            }else if (_selectedWord == null || _selectedWord != sWh && _selectedWord != sWv) {
                if (sWh != null && sWv != null) {
                    _selectedWord = mFindRet[0] == null ? mFindRet[1] : mFindRet[0];
                } else {
                    _selectedWord = sWh == null ? sWv : sWh;
                }
                // Fallback when no word passes through the cell: the first container whose
                // iX/iY/iC/iR rectangle covers the cursor, with iC above zero, wins, and the
                // cursor jumps to that word's start.
                if (_selectedWord == null) {
                    for (ScanItem sw : _scanWords) {
                        ScanWordContainer swd = sw.Data;
                        if (swd.iC > 0 && CursorX >= swd.iX && CursorX < swd.iX + swd.iC && CursorY >= swd.iY && CursorY < swd.iY + swd.iR) {
                            _selectedWord = sw;
                            CursorX = sw.X;
                            CursorY = sw.Y;
                        }
                    }
                }
                if (_selectedWord == null) {
                    return;
                } else {
                    _selectedWord.setSelected(true);
                }
            } else {
                _selectedWord.setSelected(true);
            }
            // Landing on the word's HX/HY cell moves the cursor to the word's first letter cell at
            // X/Y.
            if (_selectedWord != null && CursorX == _selectedWord.HX && CursorY == _selectedWord.HY) {
                CursorX = _selectedWord.X;
                CursorY = _selectedWord.Y;
            }
        }
    }

    /**
     * Draws the static grid in two passes so letter cells and their outlines paint over any hole
     * fill, then adds the inherited borders and dividers.
     */
    private void renderCells(Paint brush, Canvas canvas, float offsetX, float offsetY, float cellSize, float _koef) {
        Paint cell_sketch = new Paint();
        cell_sketch.setColor(android.graphics.Color.argb(mSett.cell_border_color.a, mSett.cell_border_color.r, mSett.cell_border_color.g, mSett.cell_border_color.b));
        float line_width = mSett.grid_stroke_size * _koef;
        // Stroke width is floored and kept at least 1 pixel, and anti-aliasing is off, so grid
        // lines stay crisp at any scale; for example 1.7 becomes 1.
        float line_width_ = (float)Math.floor(line_width);
        if (line_width_ < 1.0f) {
            line_width_ = 1.0f;
        }
        cell_sketch.setStrokeWidth(line_width_);
        cell_sketch.setStyle(Paint.Style.STROKE);
        cell_sketch.setAntiAlias(false);
        cell_sketch.setStrokeJoin(Paint.Join.MITER);

        Paint hole_sketch = new Paint();
        hole_sketch.setStyle(Paint.Style.FILL);
        hole_sketch.setColor(Color.argb(mSett.hole_color.a, mSett.hole_color.r, mSett.hole_color.g, mSett.hole_color.b));

        Paint paint = new Paint();
        paint.setColor(Color.argb(mSett.cell_color.a, mSett.cell_color.r, mSett.cell_color.g, mSett.cell_color.b));
        paint.setStyle(Paint.Style.FILL);

        for (int j = 0; j < Rows; j++) {
            float top = j * cellSize + offsetY;
            for (int i = 0; i < Colls; i++) {
                float left = i * cellSize + offsetX;
                // A type-6 tile is filled as a hole when the number of its neighbours that are not
                // type 6 reaches fill_holes_type. Neighbours beyond the grid edge are not counted.
                // With fill_holes_type = 2, a tile with letter cells on its left and right is
                // filled, while a tile touching one letter cell is not.
                if (TileMatrix[i][j] == 6) {
                    int neighbors = 0;
                    if (i != 0 && TileMatrix[i - 1][j] != 6) {
                        neighbors++;
                    }
                    if (i != Colls - 1 && TileMatrix[i + 1][j] != 6) {
                        neighbors++;
                    }
                    if (j != 0 && TileMatrix[i][j - 1] != 6) {
                        neighbors++;
                    }
                    if (j != Rows - 1 && TileMatrix[i][j + 1] != 6) {
                        neighbors++;
                    }
                    if (neighbors >= mSett.fill_holes_type) {
                        canvas.drawRect(new RectF(left, top, left + cellSize, top + cellSize), hole_sketch);
                    }
                }
            }
        }
        for (int j = 0; j < Rows; j++) {
            float top = j * cellSize + offsetY;
            for (int i = 0; i < Colls; i++) {
                float left = i * cellSize + offsetX;
                if (TileMatrix[i][j] == 0 || TileMatrix[i][j] == 2) {
                    canvas.drawRect(new RectF(left, top, left + cellSize, top + cellSize), paint);
                    canvas.drawRect(new RectF(left, top, left + cellSize, top + cellSize), cell_sketch);
                }
            }
        }
        renderBorders(cellSize, offsetX, offsetY, _koef, canvas);
        renderDividers(cellSize, offsetX, offsetY,_koef, canvas, cell_sketch);
    }
    /**
     * Draws every non-empty CharMatrix letter centred in its cell at 60% of the cell height. The
     * baseline sits half a character below the cell centre, raised by 4 scaled units.
     */
    private void renderLetters(Paint brush, Canvas canvas, float offsetX, float offsetY, float cellSize, float _koef) {
        //Letters
        brush.setColor(mSett.text_color.getColor());
        brush.setLinearText(true);
        brush.setStyle(Paint.Style.FILL);
        brush.setAntiAlias(true);
        brush.setTextAlign(Paint.Align.CENTER);
        brush.setTextScaleX(1.f);
        brush.setTypeface(Game.mDefaultCrossFontTypeFace);
        float char_h = cellSize * 0.6f;
        brush.setTextSize(char_h);
        for (int j = 0; j < Rows; j++) {
            for (int i = 0; i < Colls; i++) {
                char c = CharMatrix[i][j];
                if (c != 0) {
                    String s = CharMatrix[i][j] + "";
                    canvas.drawText(s, cellSize / 2.0f + i * cellSize + offsetX, cellSize / 2.0f + j * cellSize + char_h / 2.0f + offsetY - 4 * _koef, brush);
                }
            }
        }        
    }
    /**
     * Returns without drawing when any coordinate of the clue box is -1 or when the box has no
     * columns.
     */
    private void renderQuest(Paint brush, Canvas canvas, float _koef, float offsetX, float offsetY) {
        if (mSett.quest.x == -1 || mSett.quest.y == -1 || mSett.quest.width == -1 || mSett.quest.height == -1) {
            return;
        }
        if (mSett.quest.cols_count < 1) {
            return;
        }
        
        brush.setStyle(Paint.Style.FILL);
        
        brush.setAntiAlias(true);
        brush.setTextAlign(Paint.Align.LEFT);
        
        brush.setTextScaleX(1.f);
        
        brush.setFakeBoldText(false);
        brush.setTypeface(Typeface.create(mSett.quest.font, Typeface.NORMAL));
        brush.setColor(mSett.quest.color.getColor());
        
        brush.setSubpixelText(true);
        
        brush.setLinearText(true);
        brush.setFlags(brush.getFlags() | android.graphics.Paint.LINEAR_TEXT_FLAG);
        brush.setTextSize(mSett.quest.size);
        
        String quest_text_h = "";
        // The box origin is scaled by _koef and shifted by the residual offsets passed from
        // renderTex.
        float qx = mSett.quest.x * _koef - offsetX;
        float qy = mSett.quest.y * _koef - offsetY;
        // Colours go into the markup as hex ARGB strings, so solved clues (IsFixed) can show in
        // quest_color_complete.
        String color = Integer.toHexString(mSett.quest.color.getColor());
        String color_complete = Integer.toHexString(mSett.quest_color_complete.getColor());
        //Horizontals
        for (int j = 0; j < Rows; j++) {
            String quest_text_ch = "";
            for (ScanItem sw : _scanWords) {
                if (sw != null && sw.Lines != null && sw.Lines[0] != null) {
                    if (sw.Horizontal && sw.Y == j) {                        
                        quest_text_ch += ("\\c" + (sw.IsFixed ? color_complete : color) + sw.Lines[0] + "\\c. ");
                    }
                }
            }
            if (quest_text_ch.length() > 0) {
                quest_text_h += ("\\b" + (j) + ".\\b\\s" + quest_text_ch);
            }
        }
        //Verticals
        String quest_text_v = "";
        // The same markup is built for the vertical words, keyed by the column where each word
        // starts.
        for (int i = 0; i < Colls; i++) {
            String quest_text_cv = "";
            for (ScanItem sw : _scanWords) {
                if (sw != null && sw.Lines != null && sw.Lines[0] != null) {
                    if (!sw.Horizontal && sw.X == i) {
                        quest_text_cv += ("\\c" + (sw.IsFixed ? color_complete : color) + sw.Lines[0] + "\\c. ");
                    }                    
                }
            }
            if (quest_text_cv.length() > 0) {
                quest_text_v += ("\\b" + (i) + ".\\b\\s" + quest_text_cv);
            }
        }
        
        // The order here (horizontal header, horizontal clues, vertical header, vertical clues) is
        // the reading order of the rendered text.
        ArrayList<TextItem> items = new ArrayList<TextItem>();
        items.addAll(TextHelper.parse(mSett.quest_hor_header));
        items.addAll(TextHelper.parse(quest_text_h));
        items.addAll(TextHelper.parse(mSett.quest_ver_header));
        items.addAll(TextHelper.parse(quest_text_v));
        // Scaling about (qx, qy) keeps the box origin fixed while its text grows with _koef;
        // restore undoes the scale so later drawing is unaffected.
        canvas.save(); 
        canvas.scale(_koef, _koef, qx, qy);
        ArrayList<ImposeItem> aItems = TextHelper.impose(mSett.quest, items, brush);
        TextHelper.render(mSett.quest, aItems, brush, canvas, qx, qy);
        canvas.restore();
    }
    @Override
    public void draw(GL10 gl) {
        if (isDone()) {
            return;
        }
        // Stroke width in screen pixels, at least 1, used to inset each highlight quad so the grid
        // lines drawn beneath stay visible.
        float sCellScaled = mSett.grid_stroke_size * _scale;
        if (sCellScaled < 1) {
            sCellScaled = 1;
        }
        G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
        for (int sI = 0; sI < Rows; sI++) {
            float sY = sI * 64.0f * _scale + this._dy;
            for (int sJ = 0; sJ < Colls; sJ++) {
                float sX = sJ * 64.0f * _scale + this._dx;
                int ct = 0;
                ct = TileMatrix[sJ][sI];
                // Tiles of type 2 are tinted with the selection colour only while this puzzle has
                // focus. Type-0 tiles flagged in TileMatrixFixed get the fixed colour, and all
                // others are skipped.
                if (ct == 2 && focused) {
                    gl.glColor4f(mSett.select_color.fr, mSett.select_color.fg, mSett.select_color.fb, mSett.select_color.fa);
                } else if (ct == 0 && TileMatrixFixed[sJ][sI] > 0) {
                    gl.glColor4f(mSett.fixed_color.fr, mSett.fixed_color.fg, mSett.fixed_color.fb, mSett.fixed_color.fa);
                } else {
                    continue;
                }
                // Each quad is the cell size minus two strokes, rounded; at _scale 0.5 with a
                // 1-pixel stroke it is (int)(32 - 2 + 0.5) = 30 pixels.
                G.draw(gl, _cursor, sX + sCellScaled, sY + sCellScaled, (int) (_scale * 64.0f - 2 * sCellScaled + .5f), (int) (_scale * 64.0f - 2 * sCellScaled + .5f));
            }
        }
        // The cursor cell is drawn on top in the selection colour at half intensity, which marks
        // it apart from the rest of the selected word.
        if (focused) {
            gl.glColor4f(mSett.select_color.fr / 2.0f, mSett.select_color.fg / 2.0f, mSett.select_color.fb / 2.0f, mSett.select_color.fa);
            float sX = CursorX * 64.0f * _scale + this._dx;
            float sY = CursorY * 64.0f * _scale + this._dy;
            G.draw(gl, _cursor, sX + sCellScaled, sY + sCellScaled, (float) Math.ceil(_scale * 64.0f - 2 * sCellScaled), (float) Math.ceil(_scale * 64.0f - 2 * sCellScaled));
        }
        // The small font atlas is used once a cell is under 64 pixels on screen.
        AngleFont font = (_scale * 64.0f < 64.0f ? Game.crossFontSmall : Game.crossFont);

        G.bindTexture(font.mTexture, gl, GL10.GL_LINEAR);
        gl.glColor4f(mSett.text_color.fr, mSett.text_color.fg, mSett.text_color.fb, mSett.text_color.fa);
        // Glyphs are blended with premultiplied alpha; the standard alpha blend is restored before
        // super.draw so later drawing is unaffected.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        //Letters
        float cs = 64.0f * _scale;
        for (int j = 0; j < Rows; j++) {
            float top = j * cs + _dy + 9 * _scale;
            for (int i = 0; i < Colls; i++) {
                char c = CharMatrix[i][j];
                if (c != 0) {
                    // Glyph width is converted from font units to pixels against a 64-unit cell
                    // and shrunk to 80%, then centred in the cell; the height is 80% of the cell.
                    float cw = font.charWidth(c) * 64.0f / font.mHeight * _scale * 0.8f;
                    float left = i * cs + _dx + cs / 2 - cw / 2;
                    font.charTextureInt(c, mTextureIV);
                    G.draw(gl, mTextureIV, left, top, cw, cs * 0.8f);
                }
            }
        }
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        super.draw(gl);
    }

    @Override
    public boolean keyPress(KeyEvent e, ArrayList<String> hyphens, int ID, int keySpellType) {
        String candidate = null;
        if (hyphens != null) {
            if (_selectedWord != null) {
                for (String chr : hyphens) {
                    if (chr.equalsIgnoreCase(_selectedWord.Data.word)) {
                        candidate = chr;
                        break;
                    }
                }
                if (candidate == null) {
                    for (String chr : hyphens) {
                        if (chr.length() == _selectedWord.Data.word.length()) {
                            candidate = chr;
                            break;
                        }
                    }
                }
            }
            if (candidate == null) {
                candidate = hyphens.get(0);
            }
            String _regex = Game.r.getString(R.string.word_regexp);
            if (candidate != null && !candidate.matches(_regex)) {
                return true;
            }
        }

        int mAction = KeyEvent.ACTION_UP;
        String text = candidate;
        int keyCode = 0;
        int unicodeKey = 0;
        int flags = 0;
        // When a KeyEvent is present its characters replace the candidate, so the candidate is
        // typed only when e is null.
        if (e != null) {
            mAction = e.getAction();
            text = e.getCharacters();
            keyCode = e.getKeyCode();
            int scanCode = e.getScanCode();
            unicodeKey = e.getUnicodeChar();
            flags = e.getFlags();
        }
        // keySpellType -1 means no override. 0 consumes the event and does nothing, 1 acts as
        // backspace and 2 as space; any other value is typed as a single character.
        if (keySpellType != -1) {
            switch (keySpellType) {
                case 0:
                    return true;
                case 1:
                    keyCode = KeyEvent.KEYCODE_DEL;
                    break;
                case 2:
                    keyCode = KeyEvent.KEYCODE_SPACE;
                    unicodeKey = 32;
                    break;
                default:
                    // any other value is the typed character itself
                    text = new String(new char[]{(char) keySpellType});
                    break;
            }
        }

        // Only the release acts, so each key changes the grid once; with no KeyEvent the action
        // defaults to ACTION_UP.
        if (mAction == KeyEvent.ACTION_DOWN) {
            return false;
        }
        boolean fixedOnly = text == null;
        if (_selectedWord == null) {
            return false;
        }
        // Cursor offset from the start of the selected word, used to stop backspace from moving
        // before the first cell.
        int xxx = (this.CursorX - _selectedWord.X);
        int yyy = (this.CursorY - _selectedWord.Y);
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            //**Backspace
            if (isCheckFixed(CursorX, CursorY)) {
                //Cursor on fixed position
                int nX = CursorX;
                int nY = CursorY;
                if (_selectedWord.Horizontal) {
                    nX--;
                    while (nX >= _selectedWord.X) {
                        if (!isCheckFixed(nX, CursorY)) {
                            CursorX = nX;
                            break;
                        }
                        nX--;
                    }
                } else {
                    nY--;
                    while (nY >= _selectedWord.Y) {
                        if (!isCheckFixed(CursorX, nY)) {
                            CursorY = nY;
                            break;
                        }
                        nY--;
                    }
                }
                return false;
            } else {
                //Cursor on free position
                int nX = CursorX;
                int nY = CursorY;
                // Backspace on a free cell clears it and steps back one cell unless the cursor is
                // already at the word's first cell.
                CharMatrix[nX][nY] = 0;
                if (_selectedWord.Horizontal) {
                    nX = xxx > 0 ? (nX - 1) : nX;
                } else {
                    nY = yyy > 0 ? (nY - 1) : nY;
                }
                CursorX = nX;
                CursorY = nY;
                ensureCursorVisible();
                _selectedWord.checkFinished();
                changed();
                return true;
            }
        }
        char[] rawinp_l = null;
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            // Space becomes a single NUL character, which clears the cell it is written to, since
            // 0 is the empty value in CharMatrix.
            rawinp_l = new char[1];
        }
        // Without typed text, for the Russian locale, the key code is mapped to a character by
        // keyCodeCorrect.
        if (fixedOnly && Game.isRu()) {
            rawinp_l = keyCodeCorrect(keyCode, rawinp_l);
        }            
       
        // The last fallback is the key's Unicode value; if there is none, the key is not handled.
        if ((text == null || text.length() == 0) && rawinp_l == null) {
            if (unicodeKey <= 0) {
                return false;
            }
            rawinp_l = new char[]{(char) unicodeKey};
        }
        if (rawinp_l == null) {
            rawinp_l = text.toCharArray();
        }

        // Input is upper-cased so it compares with stored letters and the solution the same way.
        rawinp_l = (new String(rawinp_l)).toUpperCase().toCharArray();

        // Completion is recorded before editing so the correct-word feedback fires only on the
        // transition to finished.
        boolean alreadyFinished = _selectedWord.checkFinished();
        // When the input matches the whole word, every cell is filled at once and the input is
        // emptied, so the per-character loop below does nothing.
        if (_selectedWord.match(rawinp_l)) {
            for (int k = 0; k < _selectedWord.WordLength; k++) {
                if (_selectedWord.Horizontal) {
                    CharMatrix[_selectedWord.X + k][_selectedWord.Y] = rawinp_l[k];
                } else {
                    CharMatrix[_selectedWord.X][_selectedWord.Y + k] = rawinp_l[k];
                }
            }
            _selectedWord.pointCursor(100);
            rawinp_l = new char[0];
        }
        int minX = 0, minY = 0;
        // Per-character typing runs only while the cursor is within the word's length, and at most
        // as many characters are taken as there are cells from the cursor to the word's end.
        if ((_selectedWord.Horizontal && xxx < _selectedWord.WordLength) || (!_selectedWord.Horizontal && yyy < _selectedWord.WordLength)) {
            if (_selectedWord.Horizontal) {
                minX = this.CursorX;
                int lastFX = (minX - _selectedWord.X);
                minY = this.CursorY;
                int count = _selectedWord.WordLength - lastFX;
                for (int k = 0; k < count && k < rawinp_l.length; k++) {
                    // A character is written only into an unchecked cell. The cursor then moves to
                    // the first empty cell from here to the word's end; if there is none and the
                    // next cell is checked, it moves to the next cell that is empty or unchecked.
                    if (!isCheckFixed(CursorX, CursorY)) {
                        CharMatrix[CursorX][CursorY] = rawinp_l[k];
                        setCheckFixed(CursorX, CursorY);
                        int l = CursorX;
                        int cursorX = -1;
                        while (l < _selectedWord.X + _selectedWord.WordLength) {
                            if (CharMatrix[l][CursorY] == 0) {
                                cursorX = l;
                                break;
                            }
                            l++;
                        }
                        if (cursorX == -1
                                && (isCheckFixed(CursorX + 1, CursorY))) {
                            int llx = CursorX + 1;
                            while (llx < _selectedWord.X + _selectedWord.WordLength) {
                                if (CharMatrix[llx][CursorY] == 0
                                        || !isCheckFixed(llx, CursorY)) {
                                    cursorX = llx;
                                    break;
                                }
                                llx++;
                            }
                        }
                        if (cursorX != -1) {
                            CursorX = cursorX;
                        }
                        if (CursorX < 0) {
                            CursorX = 0;
                        }
                        if (CursorX >= Colls) {
                            CursorX = Colls - 1;
                        }
                    } else {
                        // On a checked cell, typing its existing letter steps over it, except when
                        // the cursor sits at X + WordLength.
                        if (CharMatrix[CursorX][CursorY] == rawinp_l[k]) {
                            int nX = (CursorX == _selectedWord.WordLength + _selectedWord.X ? 0 : 1);
                            CursorX += nX;
                        }
                    }
                }
            } else {
                minY = this.CursorY;
                int lastFY = (minY - _selectedWord.Y);
                minX = this.CursorX;
                int count = _selectedWord.WordLength - lastFY;
                // Vertical counterpart of the loop above, walking rows in column CursorX.
                for (int k = 0; k < count && k < rawinp_l.length; k++) {
                    if (!isCheckFixed(CursorX, CursorY)) {
                        CharMatrix[CursorX][CursorY] = rawinp_l[k];
                        setCheckFixed(CursorX, CursorY);
                        int l = CursorY;

                        int cursorY = -1;
                        while (l < _selectedWord.Y + _selectedWord.WordLength) {
                            if (CharMatrix[CursorX][l] == 0) {
                                cursorY = l;
                                break;
                            }
                            l++;
                        }
                        if (cursorY == -1
                                && isCheckFixed(CursorX, CursorY + 1)) {
                            int yy = CursorY + 1;
                            while (yy < _selectedWord.Y + _selectedWord.WordLength) {
                                if (CharMatrix[minX][yy] == 0 || !isCheckFixed(minX, yy)) {
                                    cursorY = yy;
                                    break;
                                }
                                yy++;
                            }
                        }
                        if (cursorY != -1) {
                            CursorY = cursorY;
                        }
                        if (CursorY < 0) {
                            CursorY = 0;
                        }
                        if (CursorY >= Rows) {
                            CursorY = Rows - 1;
                        }
                    } else {
                        if (CharMatrix[CursorX][CursorY] == rawinp_l[k]) {
                            int nY = (CursorY == _selectedWord.WordLength + _selectedWord.Y ? 0 : 1);
                            CursorY += nY;
                        }
                    }
                }
            }
        }
        // The cursor is clamped to the word's span; for a word at X = 2 of length 4, a cursor at
        // column 6 becomes 5.
        minX = this.CursorX;
        if (minX < _selectedWord.X) {
            minX = _selectedWord.X;
        } else if (minX >= _selectedWord.X + _selectedWord.WordLength) {
            minX = _selectedWord.X + _selectedWord.WordLength - 1;
        }
        this.CursorX = minX;
        minY = this.CursorY;

        if (minY < _selectedWord.Y) {
            minY = _selectedWord.Y;
        } else if (minY >= _selectedWord.Y + _selectedWord.WordLength) {
            minY = _selectedWord.Y + _selectedWord.WordLength - 1;
        }
        this.CursorY = minY;
        // The vibration and sound, each behind its own setting, play only when this keypress
        // completes the word.
        if (!alreadyFinished && _selectedWord.checkFinished()) {//Correct message
            if (com.obnevo.puzzlebook.Settings.SCAN_VIBRO_ON_CORRECT) {
                Game.mVibrator.vibrate(100);
            }
            if (com.obnevo.puzzlebook.Settings.PLAY_SOUND_ON_CORRECT) {
                MagazineUI.playPool(MagazineUI.sound_correct);
            }
            recalcFinishedWords();
        }
        ensureCursorVisible();
        changed();
        return true;
    }

    @Override
    protected void loadGrid() {
        // The grid is parsed with the French TCRS reader for this magazine and settings id, then
        // Load builds the puzzle state from it.
        Grid = FormatReader.readTCRSFrench(_parent.Magazine.id, Settings_2.id, Settings_2.src);
        Load();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDone()) {
            return false;
        }
        int act = event.getAction();
        switch (act) {
            case MotionEvent.ACTION_DOWN:
                _mscale = _scale;

                mClickPosition.mX = event.getX();
                mClickPosition.mY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A release counts as a tap only if the zoom is unchanged and the finger moved
                // less than 20 pixels. The point is converted to grid units by removing the pan
                // offset and dividing by the scale.
                if (_mscale == _scale
                        && mClickPosition.distance(event.getX(), event.getY()) < 20) {
                    int sX = (int) ((event.getX() - _dx) / _scale);
                    int sY = (int) ((event.getY() - _dy) / _scale);
                    // Taps inside the grid focus this puzzle, move the cursor and open the text
                    // keyboard. Taps outside deselect the word and drop focus. The event is always
                    // returned as not consumed.
                    if (sX > 0 && sX < _w && sY > 0 && sY < _h) {
                        _parent.focus(this);
                        doClick(sX, sY);
                        if (Game.mKeyboard != null && _selectedWord != null) {
                            _parent.showKeyboardTooltip(null);
                        }
                        _parent.showKeyboard(KeyboardView.KeyboardType.text, this);
                        ensureCursorVisible();
                    } else {
                        if (_selectedWord != null) {
                            _selectedWord.setSelected(false);
                        }
                        focused = false;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void renderTex(Paint mTextPaint, Canvas canvas,
            float w2, float h2,
            float width, float height, float mScale,
            float mResidualX,
            float mResidualY) {
        
        // The scale fits the grid inside the target while keeping its aspect ratio; a 640×704 grid
        // in a 320×400 target gives min(0.568, 0.5) = 0.5, so cells are 32 pixels.
        float _koef = Math.min(height / _h, width / _w);
        float cs = 64.0f * _koef;
        float cellSize_ = 64.0f * _koef;
        renderCells(mTextPaint, canvas, w2, h2, cellSize_, _koef);
        renderText(mTextPaint, canvas, w2, h2, cellSize_, _koef);
        renderQuest(mTextPaint, canvas,  mScale, mResidualX, mResidualY);
        // Letters are painted into the Canvas image only once the puzzle is done; while it is in
        // play, draw paints them live.
        if (isDone()) {
            renderLetters(mTextPaint, canvas, w2, h2, cs,_koef);
        }
    }

    @Override
    protected void renderText(Paint brush, Canvas canvas, float offsetX, float offsetY, float cellSize, float _koef) {
        brush.setColor(isDone() ? Color.argb(70, 0, 0, 0) : Color.BLACK);
        brush.setLinearText(true);
        brush.setStyle(Paint.Style.FILL);
        brush.setAntiAlias(true);
        brush.setTextAlign(Paint.Align.LEFT);
        brush.setTextScaleX(0.75f);
        brush.setTypeface(Typeface.DEFAULT_BOLD);
        brush.setFakeBoldText(true);
        int char_h = (int) (cellSize / 2);
        brush.setTextSize(char_h);
        brush.setTextAlign(Paint.Align.CENTER);
        char_h = (int) brush.getTextSize();
        for (int i = 1; i < Colls; i++) {
            String s = "" + (i);
            canvas.drawText(s, cellSize / 2.0f + i * cellSize + offsetX, offsetY + cellSize - cellSize / 4, brush);
        }
        brush.setTextAlign(Paint.Align.RIGHT);        
        for (int j = 1; j < Rows; j++) {
            String s = "" + (j);
            canvas.drawText(s, cellSize - (cellSize / 4) + offsetX, j * cellSize + offsetY + cellSize - cellSize / 4.0f, brush);
        }        
    }

    @Override
    protected void setCheckFixed(int x, int y) {
       
        findWords(x, y);
        for (ScanItem sw : this.mFindRet) {
            if (sw != null && sw.checkFinished()) {
                _parent.reloadTexture();
            }
        }
        boolean finished = true;
        for (ScanItem sw : _scanWords) {
            if (!sw.IsFixed) {
                finished = false;
            }
        }
        if (finished && !isDone()) {
            setDone(true);
            changed();
            _parent.reloadTexture();
            DBUtil.postScoreResult(_parent.Magazine, this);
        }
    }

    @Override
    public void step(float dt) {
        super.step(dt);
    }
}
