/*
 * Runs an arrow-word grid where clue headers sit in cells and answers are typed into the remaining
 * letter cells. The constructor derives header and hole regions from Grid.mScanData, wraps each
 * container in a ScanItem, restores progress through Load and places the cursor. Taps go through
 * onTouchEvent, doClick, doSelect and correctCursor, while keyPress writes letters and moves the
 * cursor. The methods share the TileMatrix codes: 0 is a letter cell, 2 a letter cell on the
 * highlighted line, 1 a header, 3 a header of the selected word and 6 a hole. renderTex paints the
 * static grid and clue text onto a Canvas, and draw overlays highlights and typed letters with
 * OpenGL until the puzzle is done.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleFont;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.ImposeItem;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.TextAlign;
import com.obnevo.puzzlebook.model.TextElement;
import com.obnevo.puzzlebook.model.TextItem;
import com.obnevo.puzzlebook.model.VerticalAlign;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class AmericanScanword extends CrosswordBase {
    /**
     * Picked in the constructor from Grid.mName, ignoring case; only american turns the block
     * beyond the headers into holes.
     */
    enum ScanwordVariant {
        american, estonian, italian
    }

    /**
     * Cursor cell before the last tap; a second tap on the same cell flips selectHorizontal, and a
     * header tap in the same row or column returns the cursor here.
     */
    int _prevCursorY = 0;
    int _prevCursorX = 0;
    /**
     * Direction of the highlighted line and of cursor movement while typing; true means along a
     * row.
     */
    boolean selectHorizontal = true;
    /**
     * Scale at ACTION_DOWN; if it differs at ACTION_UP the gesture was a pinch, so no tap is
     * handled.
     */
    private float _mscale;
    private AngleVector mClickPosition = new AngleVector();
    ScanwordVariant mSubType = ScanwordVariant.american;
    /**
     * One past the furthest header column of horizontal words and header row of vertical words;
     * correctCursor clamps the cursor to at least these before searching.
     */
    int minHeadX;
    int minHeadY;

    public AmericanScanword(AngleSurfaceView parent, Context c, PageScreen mag, PageObjectElement elm) {
        super(parent, c, mag, elm, false);
        if ("estonian".equalsIgnoreCase(Grid.mName)) {
            mSubType = ScanwordVariant.estonian;
        } else if ("italian".equalsIgnoreCase(Grid.mName)) {
            mSubType = ScanwordVariant.italian;
        }
        // maxHeadX is the furthest right edge of any horizontal word's header box and maxHeadY the
        // lowest bottom edge of a vertical one; e.g. hx 2 with hw 1 gives 3.
        int maxHeadX = 0;
        int maxHeadY = 0;
        for (ScanWordContainer cont : Grid.mScanData) {
            // A null record ends construction here, leaving the words, saved state and cursor
            // unset.
            if (cont == null) {
                Log.e(Game.TAG, "Invalid container record. ");
                return;
            }
            if (cont.horizontal) {
                if (maxHeadX < cont.hx + cont.hw) maxHeadX = cont.hx + cont.hw;
            } else {
                if (maxHeadY < cont.hy + cont.hh) maxHeadY = cont.hy + cont.hh;
            }
        }
        // The top-left maxHeadX by maxHeadY block becomes header cells.
        for (int x = 0; x < maxHeadX; x++) {
            for (int y = 0; y < maxHeadY; y++) {
                TileMatrix[x][y] = 1;
            }
        }
        // For american the block right of and below the headers becomes holes, which renderCells
        // fills with hole_color and leaves without a border.
        if (mSubType == ScanwordVariant.american)
            for (int x = maxHeadX; x < Colls; x++) {
                for (int y = maxHeadY; y < Rows; y++) {
                    TileMatrix[x][y] = 6;
                }
            }
        // x serves as the running index handed to each ScanItem and is reused as a column counter
        // below.
        int x = 0;
        for (ScanWordContainer cont : Grid.mScanData) {
            _scanWords.add(new ScanItem(cont, this,x++));
        }
        // Load must run after _scanWords is filled, because a finished puzzle writes each answer
        // through those items.
        Load();

        for (ScanItem si : _scanWords) {
            si.Data.word_open = si.getWord();
        }
        recalcFinishedWords();
        CursorX = -1;
        CursorY = -1;

        // Takes the first letter cell (0 or 2) in row order; the break only leaves the column
        // loop, so a later row whose first column is a letter cell still moves the cursor there.
        for (int y = 0; y < Rows; y++) {
            for (x = 0; x < Colls; x++) {
                if (TileMatrix[x][y] == 0 || TileMatrix[x][y] == 2) {
                    CursorX = x;
                    CursorY = y;
                    break;
                }
                if (CursorX != -1 && CursorY != -1)
                    break;
            }
        }
        if (Grid.drawDividers) clearDivMatrixByHoles();
        SelectWord();
        // e.g. horizontal headers at HX 0 and 2 give minHeadX 3 after the increment below.
        minHeadX = 0;
        minHeadY = 0;
        for (ScanItem si : _scanWords) {
            if (si.Horizontal)
                if (si.HX > minHeadX) minHeadX = si.HX;
            if (!si.Horizontal)
                if (si.HY > minHeadY) minHeadY = si.HY;
        }
        minHeadX++;
        minHeadY++;
    }

    /**
     * Clamps the cursor inside the grid and no nearer the edge than minHeadX and minHeadY. Unless
     * it already sits on a plain letter cell (0), it then slides along the current direction to
     * the nearest letter cell, searching forward first and then backward, and stays put if there
     * is none.
     */
    private void correctCursor() {
        CursorX = CursorX < minHeadX ? minHeadX : CursorX;
        CursorY = CursorY < minHeadY ? minHeadY : CursorY;
        CursorX = CursorX >= Colls ? Colls - 1 : CursorX;
        CursorY = CursorY >= Rows ? Rows - 1 : CursorY;
        if (TileMatrix[CursorX][CursorY] == 0)
            return;

        if (selectHorizontal) {
            for (int x = CursorX; x < Colls; x++) {
                if (TileMatrix[x][CursorY] == 0 || TileMatrix[x][CursorY] == 2) {
                    CursorX = x;
                    return;
                }
            }
            for (int x = CursorX; x >= 0; x--) {
                if (TileMatrix[x][CursorY] == 0 || TileMatrix[x][CursorY] == 2) {
                    CursorX = x;
                    return;
                }
            }
        } else {
            for (int y = CursorY; y < Rows; y++) {
                if (TileMatrix[CursorX][y] == 0 || TileMatrix[CursorX][y] == 2) {
                    CursorY = y;
                    return;
                }
            }
            for (int y = CursorY; y >= 0; y--) {
                if (TileMatrix[CursorX][y] == 0 || TileMatrix[CursorX][y] == 2) {
                    CursorY = y;
                    return;
                }
            }
        }
    }

    private void renderCells(Paint p, Canvas c, float sx, float sy, float size, float scale) {
        Paint fp = new Paint();
        fp.setColor(mSett.cell_border_color.getColor());
        // Stroke width is the scaled grid_stroke_size, floored and at least 1 pixel; e.g. 2 at
        // scale 0.7 gives floor(1.4) = 1.
        float bs = (float) Math.floor(mSett.grid_stroke_size * scale);
        bs = bs < 1 ? 1 : bs;
        float bs2 = bs / 2;
        fp.setStrokeWidth(bs);
        fp.setStyle(Paint.Style.STROKE);
        Paint bp = new Paint();
        bp.setStyle(Paint.Style.FILL);
        Paint hp = new Paint();
        hp.setColor(Color.argb(mSett.header_color.a, mSett.header_color.r, mSett.header_color.g, mSett.header_color.b));
        for (int y = 0; y < Rows; y++) {
            float fy = sy + size * y;
            for (int x = 0; x < Colls; x++) {
                float fx = sx + size * x;
                bp.setColor(mSett.cell_color.getColor());
                if (TileMatrix[x][y] == 1 || TileMatrix[x][y] == 3) {
                    bp.setColor(mSett.header_color.getColor());
                } else if (TileMatrix[x][y] == 6) {
                    bp.setColor(mSett.hole_color.getColor());
                }
                c.drawRect(fx, fy, fx + size, fy + size, bp);

                if (TileMatrix[x][y] != 6)
                    c.drawRect(fx, fy, fx + size, fy + size, fp);
            }
        }
        // Header boxes spanning several cells are refilled, inset by half a stroke, to cover the
        // inner grid lines; cell_color goes down first so a translucent header_color lies over it
        // rather than over those lines.
        for (ScanItem si : _scanWords) {
            float hy = sy + size * si.HY;
            float hx = sx + size * si.HX;
            if (si.HW > 1 || si.HH > 1) {
                bp.setColor(mSett.cell_color.getColor());
                c.drawRect(hx + bs2, hy + bs2, hx - bs2 + size * si.HW, hy - bs2 + size * si.HH, bp);
                bp.setColor(mSett.header_color.getColor());
                c.drawRect(hx + bs2, hy + bs2, hx - bs2 + size * si.HW, hy - bs2 + size * si.HH, bp);
            }
        }
        renderBorders(size, sx, sy, scale, c);
        renderDividers(size, sx, sy, scale, c, fp);
    }

    /**
     * Picks the horizontal or the vertical word through the cursor according to selectHorizontal,
     * or null when findWords reports none.
     */
    protected void SelectWord() {
        ScanItem[] si = findWords(CursorX, CursorY);
        _selectedWord = (si != null) ? si[selectHorizontal ? 0 : 1] : null;
    }

    /**
     * Takes a point in unscaled grid units, 64 per cell; e.g. (150, 70) gives cell (2, 1).
     */
    protected void doClick(int x, int y) {
        if (TileMatrix == null)
            return;
        _prevCursorX = CursorX;
        _prevCursorY = CursorY;
        CursorX = (int) (x / 64f);
        CursorY = (int) (y / 64f);
        CursorX = CursorX < 0 ? 0 : CursorX;
        CursorY = CursorY < 0 ? 0 : CursorY;
        CursorX = CursorX >= Colls ? Colls - 1 : CursorX;
        CursorY = CursorY >= Rows ? Rows - 1 : CursorY;
        // A tap on a header selects its word, preferring the horizontal one when both kinds of
        // header box cover the cell.
        ScanItem[] words = findWordsAmerican(CursorX, CursorY);
        _selectedWord = (words != null) ? (words[0] == null ? words[1] : words[0]) : null;
        // Tapping the cell the cursor already holds flips direction; if the chosen direction
        // highlights no letter cell, the opposite one is used.
        boolean h = _prevCursorY == CursorY && _prevCursorX == CursorX ? !selectHorizontal : selectHorizontal;
        if (!doSelect(h))
            doSelect(!selectHorizontal);

        // A header tap sharing a row or column with the previous cursor puts the cursor back
        // before correctCursor moves it onto a letter cell.
        if (TileMatrix[CursorX][CursorY] == 1 || TileMatrix[CursorX][CursorY] == 3) {
            if (_prevCursorX == CursorX || _prevCursorY == CursorY) {
                CursorX = _prevCursorX;
                CursorY = _prevCursorY;
            }
        }
        correctCursor();
        // A tap on no header leaves _selectedWord null, so the word is found from the cursor cell
        // instead.
        if (_selectedWord == null)
            SelectWord();
    }

    /**
     * Clears earlier highlights (2 back to 0, 3 back to 1), marks the selected word's header box
     * as 3 and marks each letter cell in the cursor's row or column as 2; returns whether any
     * letter cell was marked.
     */
    protected boolean doSelect(boolean h) {
        selectHorizontal = h;
        boolean ret = false;
        for (int x = 0; x < Colls; x++) {
            for (int y = 0; y < Rows; y++) {
                if (TileMatrix[x][y] == 2)
                    TileMatrix[x][y] = 0;
                else if (TileMatrix[x][y] == 3)
                    TileMatrix[x][y] = 1;
            }
        }

        if (_selectedWord != null)
            for (int x = _selectedWord.HX; x < _selectedWord.HX + _selectedWord.HW; x++) {
                for (int y = _selectedWord.HY; y < _selectedWord.HY + _selectedWord.HH; y++) {
                    TileMatrix[x][y] = 3;
                }
            }
        if (selectHorizontal) {
            for (int x = 0; x < Colls; x++) {
                if (TileMatrix[x][CursorY] == 0) {
                    TileMatrix[x][CursorY] = 2;
                    ret = true;
                }
            }
        } else {
            for (int y = 0; y < Rows; y++) {
                if (TileMatrix[CursorX][y] == 0) {
                    TileMatrix[CursorX][y] = 2;
                    ret = true;
                }
            }
        }

        return ret;
    }

    @Override
    public void draw(GL10 gl) {
        // A finished puzzle draws nothing here, because renderTex then bakes its letters into the
        // page texture.
        if (isDone())
            return;
        G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
        for (int y = 0; y < Rows; y++) {
            float fy = y * 64f * _scale + _dy;
            for (int x = 0; x < Colls; x++) {
                float fx = x * 64f * _scale + _dx;
                // Fixed cells take fixed_color even without focus, while highlighted line cells
                // show only while focused.
                if (TileMatrixFixed[x][y] > 0) {
                    ElementColor fc = mSett.fixed_color;
                    gl.glColor4f(fc.fr, fc.fg, fc.fb, fc.fa);
                } else if (TileMatrix[x][y] == 2 && focused) {
                    ElementColor sc = mSett.select_color;
                    gl.glColor4f(sc.fr, sc.fg, sc.fb, sc.fa);
                } else
                    continue;
                G.draw(gl, _cursor, fx, fy, _scale * 64f, _scale * 64f);
            }
        }
        if (focused) {
            // the cursor cell is drawn darker than the rest of the selected line
            ElementColor sc = mSett.select_color;
            gl.glColor4f(sc.fr / 1.5f, sc.fg / 1.5f, sc.fb / 1.5f, sc.fa / 1.5f);
            G.draw(gl, _cursor, _dx + CursorX * 64f * _scale, _dy + CursorY * 64f * _scale, _scale * 64f, _scale * 64f);
        }
        // The small font is used once a cell is drawn smaller than 64 pixels.
        AngleFont font = _scale * 64f < 64f ? Game.crossFontSmall : Game.crossFont;
        G.bindTexture(font.mTexture, gl, GL10.GL_LINEAR);
        gl.glColor4f(1f, 1f, 1f, 1f);
        // Glyphs blend as premultiplied alpha; the usual blend is restored after the letters so
        // later drawing is unaffected.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        ElementColor tc = mSett.text_color;
        gl.glColor4f(tc.fr, tc.fg, tc.fb, tc.fa);
        float size = _scale * 64f;
        for (int y = 0; y < Rows; y++) {
            float fy = y * size + _dy + _scale * 14f;
            for (int x = 0; x < Colls; x++) {
                char ch = CharMatrix[x][y];
                if (ch != 0) {
                    // Glyph width is its font width relative to a 64-high cell, scaled and cut to
                    // 60%, then centred in the cell; e.g. width 32 in a 64-high font at scale 1
                    // gives 19.2.
                    float cw = font.charWidth(ch) * 64f / font.mHeight * _scale * 0.6f;
                    float fx = x * size + _dx + size / 2 - cw / 2;
                    font.charTextureInt(ch, mTextureIV);
                    G.draw(gl, mTextureIV, fx, fy, cw, size * 0.6f);
                }
            }
        }
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        super.draw(gl);
    }

    /**
     * Draws each letter centred in its cell at 60% of the cell size, with the baseline half the
     * text size below the centre, raised by 4 scaled pixels.
     */
    private void renderLetters(Paint p, Canvas c, float sx, float sy, float size, float scale) {
        p.setColor(mSett.text_color.getColor());
        p.setLinearText(true);
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextScaleX(1.0f);
        p.setTypeface(Game.mDefaultCrossFontTypeFace);
        float ts = 0.6f * size;
        p.setTextSize(ts);
        String s = "";
        for (int y = 0; y < Rows; y++) {
            for (int x = 0; x < Colls; x++) {
                if ((int) CharMatrix[x][y] > 0) {
                    s = "" + CharMatrix[x][y];
                    c.drawText(s, x * size + size / 2 + sx, y * size + size / 2 + ts / 2 + sy - 4 * scale, p);
                }
            }
        }
    }

    /**
     * Encodes each filled cell as two chars, column by column: the position x<<8|y, then the
     * letter; e.g. 'A' at (2, 5) becomes char 517 then 'A', so y must stay below 256. Position 13
     * (x 0, y 13) is written as 1013, which Load maps back. A finished puzzle saves null, since
     * Load rebuilds its letters from the answers.
     */
    @Override
    public ArrayList<String[]> GetSaveData() {
        ArrayList<String[]> ret = new ArrayList<String[]>();

        if (!isDone()) {
            StringBuilder s = new StringBuilder();
            for (int x = 0; x < Colls; x++) {
                for (int y = 0; y < Rows; y++) {
                    if ((int) CharMatrix[x][y] > 0) {
                        char c = (char) (x << 8 | y);
                        c = (c == 13) ? 1013 : c;
                        s.append(c);
                        s.append(CharMatrix[x][y]);
                    }
                }
            }

            String v = s.toString();
            ret.add(new String[]{"save", v});
        } else {
            ret.add(new String[]{"save", null});
        }
        ret.add(new String[]{"isDone", isDone() ? "1" : "0"});

        return ret;
    }

    @Override
    public void Load() {
        HashMap<String, String> h = CloudSaver.load(_parent.Magazine, this);

        // With no stored record the freshly built grid is left as it is.
        if (h == null || h.size() == 0)
            return;

        // A stored record is expected to hold an isDone entry.
        setDone(h.get("isDone").equals("1"), false);
        String s = h.get("save");
        if (s == null && !isDone())
            return;

        // A finished puzzle makes the settings transparent, opens every word and fills in each
        // answer.
        if (isDone()) {
            mSett.setTransparent();
            for (ScanWordContainer c : Grid.mScanData) {
                c.word_open = "" + c.word;
            }
            for (ScanItem i : _scanWords) {
                i.setChars(i.Data.word.toCharArray());
            }
        } else {
            // Reads the pairs written by GetSaveData: a position char, then the letter.
            for (int i = 0; i < s.length(); i = i + 2) {
                short c = (short) s.charAt(i);
                c = c == 1013 ? 13 : c;
                int x = c >> 8;
                int y = c & 0xFF;
                CharMatrix[x][y] = s.charAt(i + 1);
            }
        }
    }

    /**
     * Finds the words whose header box contains the cell, in slot 0 for horizontal and 1 for
     * vertical, a later word replacing an earlier one of the same direction. Returns the shared
     * mFindRet array, which the next call overwrites, or null when no header covers the cell.
     */
    protected ScanItem[] findWordsAmerican(int x, int y) {
        mFindRet[0] = mFindRet[1] = null;
        for (ScanItem i : _scanWords) {
            if (x >= i.HX && x < i.HX + i.HW && y >= i.HY && y < i.HY + i.HH) {
                mFindRet[i.Horizontal ? 0 : 1] = i;
            }
        }

        return ((mFindRet[0] == null) && (mFindRet[1] == null)) ? null : mFindRet;
    }

    @Override
    public boolean keyPress(KeyEvent kv, ArrayList<String> word, int virtualX, int virtualY) {
        String chars = null;
        // A supplied word is accepted only if its first entry matches the word_regexp resource;
        // otherwise the input is consumed and ignored.
        if (word != null) {
            chars = word.get(0);
            if (chars != null && !chars.matches(Game.r.getString(R.string.word_regexp))) {
                return true;
            }
        }
        int action = KeyEvent.ACTION_UP;
        int kc = 0;
        int kcp = 0;
        char[] letters = null;
        if (kv != null) {
            action = kv.getAction();
            chars = kv.getCharacters();
            kc = kv.getKeyCode();
            kcp = kv.getUnicodeChar();
        }

        // codes of the on-screen keyboard
        switch (virtualY) {
            // -1 means no virtual key, 1 is delete and 2 is space; 0, 3 and 4 are consumed without
            // effect, and any other value is the character code itself.
            case -1:
                break;
            case 0:
                return true;
            case 1:
                kc = KeyEvent.KEYCODE_DEL;
                break;
            case 2:
                kc = KeyEvent.KEYCODE_SPACE;
                kcp = 32;
                break;
            case 3:
            case 4:
                return true;
            default:
                chars = "" + (char) virtualY;
                break;
        }
        // Only key-up is handled, and virtual input counts as key-up; key-down is left unconsumed.
        if (action == KeyEvent.ACTION_DOWN)
            return false;

        boolean hasActionDown = chars == null;
        switch (kc) {
            case KeyEvent.KEYCODE_DEL:
                // Delete on a fixed cell erases nothing: the cursor backs up within the selected
                // word to the nearest non-fixed cell and the key is left unconsumed.
                if (_selectedWord != null && isCheckFixed(CursorX, CursorY)) {
                    int cx = CursorX;
                    int cy = CursorY;
                    if (_selectedWord.Horizontal) {
                        while (cx >= _selectedWord.X) {
                            if (!isCheckFixed(cx, CursorY)) {
                                CursorX = cx;
                                break;
                            }
                            cx--;
                        }
                    } else {
                        while (cy >= _selectedWord.Y) {
                            if (!isCheckFixed(CursorX, cy)) {
                                CursorY = cy;
                                break;
                            }
                            cy--;
                        }
                    }
                    return false;
                }
                // Otherwise the cell is cleared and the cursor steps back to the previous letter
                // cell along the direction.
                CharMatrix[CursorX][CursorY] = 0;
                if (selectHorizontal) {
                    for (int x = CursorX - 1; x >= 0; x--)
                        if (TileMatrix[x][CursorY] == 0 || TileMatrix[x][CursorY] == 2) {
                            CursorX = x;
                            break;
                        }
                } else {
                    for (int y = CursorY - 1; y >= 0; y--)
                        if (TileMatrix[CursorX][y] == 0 || TileMatrix[CursorX][y] == 2) {
                            CursorY = y;
                            break;
                        }
                }
                SelectWord();
                ensureCursorVisible();
                changed();
                return true;

            // Space types a zero char, which erases the cell and then advances as typing does.
            case KeyEvent.KEYCODE_SPACE:
                letters = new char[1];
                break;
            default:
                break;
        }

        // Key codes without text are remapped by keyCodeCorrect when Game.isRu holds.
        if (hasActionDown && Game.isRu()) {
            letters = keyCodeCorrect(kc, letters);
        }
        // With no text the key's unicode char is used; with neither, the key is left unconsumed.
        if (((chars == null) || (chars.length() == 0)) && (letters == null)) {
            if (kcp > 0) {
                letters = new char[]{(char) kcp};
            } else
                return false;
        }

        if (letters == null)
            letters = chars.toCharArray();
        // Letters are uppercased before they are stored or compared with fixed letters.
        chars = new String(letters).toUpperCase();
        letters = chars.toCharArray();

        int startCursorX = CursorX;
        int startCursorY = CursorY;
        // Recorded so that a cell which becomes fixed through this input triggers a texture
        // reload.
        boolean wasFixed = isCheckFixed(startCursorX, startCursorY);
        if (selectHorizontal) {
            for (int i = 0; i < letters.length; i++) {
                // For a writable cell the letter is stored, then the cursor jumps to the next
                // empty letter cell along the row; if that is the cell just written, as after a
                // space, it moves on to the following letter cell anyway.
                if (_selectedWord == null || !isCheckFixed(CursorX, CursorY)) {
                    int startX = CursorX;
                    CharMatrix[CursorX][CursorY] = letters[i];
                    boolean moved = false;
                    for (int x = startX; x < Colls; x++) {
                        if (CharMatrix[x][CursorY] == 0 && (TileMatrix[x][CursorY] == 0 || TileMatrix[x][CursorY] == 2))
                        {
                            CursorX = x;
                            moved = true;
                            break;
                        }
                    }
                    if (startX == CursorX) {
                        for (int x = CursorX + 1; x < Colls; x++) {
                            if (TileMatrix[x][CursorY] == 0 || TileMatrix[x][CursorY] == 2) {
                                CursorX = x;
                                moved = true;
                                break;
                            }
                        }
                    }
                    SelectWord();
                    // With nowhere to move and a fixed cell next, the cursor skips through the
                    // word to the first cell that is empty or not fixed.
                    if (!moved && _selectedWord != null) {
                        if (isCheckFixed(CursorX + 1, CursorY))
                            for (int x = CursorX + 1; x < _selectedWord.X + _selectedWord.WordLength; x++) {
                                if (CharMatrix[x][CursorY] == 0 || !isCheckFixed(x, CursorY)) {
                                    CursorX = x;
                                    SelectWord();
                                    break;
                                }
                            }
                    }

                } else {
                    // A fixed cell is stepped over only when the typed letter equals its letter,
                    // and never past the word's last cell.
                    if (CharMatrix[CursorX][CursorY] == letters[i]) {
                        CursorX = CursorX + (CursorX == (_selectedWord.X + _selectedWord.WordLength - 1) ? 0 : 1);
                        SelectWord();
                    }
                }
            }
        } else {
            // Same steps as the row branch, along the column.
            for (int i = 0; i < letters.length; i++) {
                if (_selectedWord == null || !isCheckFixed(CursorX, CursorY)) {
                    int startY = CursorY;
                    CharMatrix[CursorX][CursorY] = letters[i];
                    boolean moved = false;
                    for (int y = startY; y < Rows; y++) {
                        if (CharMatrix[CursorX][y] == 0 && (TileMatrix[CursorX][y] == 0 || TileMatrix[CursorX][y] == 2))
                        {
                            CursorY = y;
                            moved = true;
                            break;
                        }
                    }
                    if (startY == CursorY) {
                        for (int y = CursorY + 1; y < Rows; y++) {
                            if (TileMatrix[CursorX][y] == 0 || TileMatrix[CursorX][y] == 2) {
                                CursorY = y;
                                moved = true;
                                break;
                            }
                        }
                    }
                    SelectWord();
                    if (!moved && _selectedWord != null) {
                        if (isCheckFixed(CursorX, CursorY + 1))
                            for (int y = CursorY + 1; y < _selectedWord.Y + _selectedWord.WordLength; y++) {
                                if (CharMatrix[CursorX][y] == 0 || !isCheckFixed(CursorX, y)) {
                                    CursorY = y;
                                    SelectWord();
                                    break;
                                }
                            }
                    }

                } else {
                    if (CharMatrix[CursorX][CursorY] == letters[i]) {
                        CursorY = CursorY + (CursorY == (_selectedWord.Y + _selectedWord.WordLength - 1) ? 0 : 1);
                        SelectWord();
                    }
                }
            }
        }

        SelectWord();
        // setCheckFixed runs on the starting cell; if that makes it fixed, the page texture is
        // rebuilt and redrawn.
        setCheckFixed(startCursorX, startCursorY);
        ensureCursorVisible();
        changed();
        if (!wasFixed && isCheckFixed(startCursorX, startCursorY)) {
            _parent.reloadTexture();
            _parent.redraw();
        }
        return true;
    }


    /**
     * A press and release counts as a tap only if the scale did not change and the finger moved
     * less than 20 pixels; the point is converted to unscaled grid units before doClick. Taps
     * outside the grid drop focus. Each path returns false, so the event stays open to other
     * handlers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDone())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _mscale = _scale;
                mClickPosition.mX = event.getX();
                mClickPosition.mY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (_mscale == _scale && mClickPosition.distance(event.getX(), event.getY()) < 20) {
                    int x = (int) ((event.getX() - _dx) / _scale);
                    int y = (int) ((event.getY() - _dy) / _scale);
                    if (x > 0 && x < _w && y > 0 && y < _h) {
                        _parent.focus(this);
                        doClick(x, y);
                        if (Game.mKeyboard != null)
                            _parent.showKeyboardTooltip(null);
                        _parent.showKeyboard(KeyboardView.KeyboardType.text, this);
                    } else
                        focused = false;
                }
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public void renderTex(Paint p, Canvas c, float left, float top, float width, float height, float px, float py, float scale) {
        // size fits the _w by _h grid into the box and cwidth is one cell in pixels; e.g. a 640 by
        // 1000 box for a 320 by 320 grid gives min(3.125, 2) = 2, so cells are 128 pixels.
        float size = Math.min(height / _h, width / _w);
        float cwidth = 64 * size;
        renderCells(p, c, left, top, cwidth, size);

        renderText(p, c, left, top, size);
        // Letters go into the texture only when done, since draw renders them otherwise.
        if (isDone()) {
            renderLetters(p, c, left, top, cwidth, size);
        }
    }

    /**
     * Scales the canvas about (sx, sy) so that clue boxes are laid out in 64-unit cells; each
     * description is wrapped, centred, into its header box less one unit.
     */
    protected void renderText(Paint na, Canvas c, float sx, float sy, float scale) {
        na.setColor(mSett.header_text_color.getColor());
        na.setLinearText(true);
        na.setStyle(Paint.Style.FILL);
        na.setAntiAlias(true);
        na.setTextAlign(Paint.Align.LEFT);
        na.setTypeface(Typeface.DEFAULT_BOLD);
        c.save();
        c.scale(scale, scale, sx, sy);
        for (ScanItem si : _scanWords) {
            String desc = "";
            if (si != null && si.Data != null && si.Data.description != null) {
                desc = si.Data.description;
                na.setTextSize(14.222222f);
                TextElement te = new TextElement();
                te.width = si.Data.hw * 64 - 1;
                te.height = si.Data.hh * 64 - 1;
                te.align = TextAlign.center;
                te.text = desc;
                te.color = mSett.header_text_color;
                te.line_height = 1.0f;
                te.vertical_align = VerticalAlign.middle;
                ArrayList<TextItem> list = TextHelper.parse(te.text);
                ArrayList<ImposeItem> items = TextHelper.impose(te, list, na);
                float lc = TextHelper.lineCount(items);
                // If the wrapped text needs more than four lines per header cell, the size becomes
                // 64 divided by the line count with tighter lines, and the fit is not checked
                // again; e.g. 5 lines in a one-cell box give 12.8.
                if (lc > si.Data.hh * 4) {
                    na.setTextSize(64 / lc);
                    te.line_height = 0.9f;
                    items = TextHelper.impose(te, list, na);
                }
                TextHelper.render(te, items, na, c, si.HX * 64 + sx + 1, si.HY * 64 + sy - 2);

            }
        }
        c.restore();
    }

    @Override
    public void step(float time) {
        super.step(time);
    }
}
