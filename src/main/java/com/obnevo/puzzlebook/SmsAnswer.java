/*
 * An answer box of square letter cells, one per character of the configured answer: a tap picks a
 * cell, key presses or dictation fill it, and once every cell holds a character the entry is sent
 * to a server on a worker thread, whose numeric reply credits coins and marks the box done. The
 * `_enter_answer` array is the shared state; it is written by `keyPress` and `Load`, and read by
 * `draw`, `checkFinished`, `GetSaveData` and the worker. `updatePageState` sets the screen offsets
 * and scale that `draw` and `onTouchEvent` rely on. The first `renderTex` call restores saved
 * input, and `doAction` toggles linked page elements for the pending, success and failure states.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.angle.AngleFont;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectAnswerElement;
import com.obnevo.puzzlebook.model.PageObjectElement;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws typed letters live with GL over a page texture that `renderCells` paints with Canvas; that
 * texture shows the answer letters only after the box is done.
 */
public class SmsAnswer extends PageObject {

    private TextObject to;
    /**
     * Screen point of the last `ACTION_DOWN`, so `ACTION_UP` can tell a tap from a drag.
     */
    private AngleVector mClickPosition = new AngleVector();
    private boolean on_area_click;
    /**
     * Scale at touch-down; a release only counts as a tap if the scale has not changed since then.
     */
    private float _mscale;

    int _prevCursor = 0;
    /**
     * Index of the cell that takes the next character, kept within 0 to `_alength` - 1.
     */
    private int mCursor;
    /**
     * Size in unscaled units: a 5-letter answer gives 320 by 64.
     */
    private float _w;
    private float _h;
    private float _tileSize = 64;
    private int _alength;
    /**
     * Screen offset and scale, written by `updatePageState`.
     */
    protected float _scale, _dw, _dh, _dx, _dy;

    /**
     * Sprite region passed to `G.draw` for the highlight on the current cell.
     */
    protected int[] _cursor = new int[]{688, 23, 16, -16};
    /**
     * Reused buffer that `charTextureInt` fills for each glyph drawn.
     */
    protected int[] mTextureIV = new int[4];
    /**
     * One char per cell; 0 marks an empty cell.
     */
    char[] _enter_answer;
    boolean should_load = true;
    /**
     * Set before the worker starts and cleared by the worker, so a second full entry cannot start
     * another request meanwhile.
     */
    private boolean request_sms;

    public PageObjectAnswerElement mSett;

    public SmsAnswer(AngleSurfaceView gle, Context contex, PageScreen parent, PageObjectElement element) {
        super(parent, element, false);
        mSett = (PageObjectAnswerElement) element;
        // Width grows with answer length while height stays one tile.
        _w = mSett._answer.length() * _tileSize;
        _h = _tileSize;
        _alength = mSett._answer.length();
        _enter_answer = new char[_alength];
        mSett.isScoreCount = false;
    }


    /**
     * Trailing empty cells are removed by `trim()` and shorten the length, while inner empty cells
     * survive as `\0`. With answer "ABC", {'A','B',0} trims to "AB" (length 2) and {'A',0,'C'}
     * contains `\0`, so neither sends a request.
     */
    private void checkFinished() {
        if (isDone()) return;
        String entr_ans = new String(_enter_answer).trim();
        if (!request_sms && entr_ans.length() == mSett._answer.length() && !(entr_ans.contains("\0"))) {
            // Shows the pending element and repaints before the slow request begins.
            doAction(2);
            changed();
            _parent.reloadTexture();
            request_sms = true;
            // The network calls run off the calling thread so input and drawing are not blocked.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean changeState = false;
                    boolean sendBonus = false;
                    try {
                        Thread.sleep(2000);
                        // The entry is read again after the pause, so edits made during it are
                        // what gets sent.
                        String ans = new String(_enter_answer).trim();

                        String response = DBUtil.serverRequestTimout(new String[]{"e", "b", "i", "v", "d"},
                                new String[]{"sbs", "4", _parent.Magazine.id + "_" + mSett.id, ans, Game.getHash()}, 5000, Game.Instance, null, 3);
                        // A "-1" reply shows the failure element, and `changeState` stays false,
                        // so nothing is credited.
                        if ("-1".equals(response)) {
                            doAction(1);
                        } else {
                            // A null or non-numeric reply throws here and lands in the catch,
                            // which shows the failure state. The finally block still refreshes
                            // the texture, and request_sms is still reset.
                            int coin = Integer.parseInt(response);
                            // Only a reward above 15 posts a score result below.
                            if (coin > 15) sendBonus = true;
                            changeState = true;
                            Game.addCoin(Game.pref, coin, false, 7, "");
                            // A Toast must be shown from the UI thread, hence the hand-off.
                            Game.Instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Game.Instance, String.format(Game.r.getString(R.string.gift_receive), "SMS", coin), Toast.LENGTH_LONG).show();
                                }
                            });
                            doAction(0);
                        }
                        if (changeState) {
                            // Guards against repeating the completion steps if the box is already
                            // done.
                            if (!isDone()) {
                                if (sendBonus) DBUtil.postScoreResult(_parent.Magazine, SmsAnswer.this);
                                setDone(true, false);
                                // Fades all cell colors to 0.2 alpha before the final `setDone`,
                                // so the finished box is redrawn faded.
                                SmsAnswer.this.setTransparent();
                                SmsAnswer.this.changed();
                                SmsAnswer.this.setDone(true, true);
                            }
                            if (Settings.SCAN_VIBRO_ON_CORRECT) {
                                Game.mVibrator.vibrate(100);
                            }
                            if (Settings.PLAY_SOUND_ON_CORRECT) {
                                MagazineUI.playPool(MagazineUI.sound_correct);
                            }
                            // A second request whose numeric reply unlocks achievements: "3"
                            // unlocks only the first, "6" both. A non-numeric reply throws into
                            // the catch.
                            String q = DBUtil.serverRequestTimout(new String[]{"e", "d"},
                                    new String[]{"smsc", Game.getHash()}, 5000, Game.Instance, null, 3);
                            if (q != null && q.length() > 0) {
                                int reward = Integer.parseInt(q.trim());
                                if (reward > 0) {
                                    Game.unlockAchivement(Game.r.getString(R.string.sms_one_bonus));
                                }
                                if (reward > 5) {
                                    Game.unlockAchivement(Game.r.getString(R.string.sms_five_bonus));
                                }
                            }

                        }
                    } catch (Exception e) {
                        // Once coins are credited, a later failure such as a bad achievement reply
                        // keeps the success state instead of showing failure.
                        if (!changeState) doAction(1);
                    } finally {
                        // Runs on every path, so the page reflects the final state.
                        changed();
                        _parent.reloadTexture();

                    }
                    // Reset after each attempt, so a rejected entry can be edited and sent again.
                    request_sms = false;
                }
            }).start();

        }

    }

    /**
     * x is in unscaled units; x = 150 gives cell 2 with 64-unit tiles, clamped to the last cell.
     */
    private void doClick(int x, int y) {
        _prevCursor = mCursor;
        mCursor = (int) (x / _tileSize);
        if (mCursor < 0) mCursor = 0;
        if (mCursor >= _alength) mCursor = _alength - 1;
    }

    /**
     * Paints the cell fills, grid, outer border and keyword labels onto a Canvas, plus the answer
     * letters only once done.
     */
    private void renderCells(Paint brush, Canvas canvas, float dx, float dy, float mTileSize, float scale) {
        Paint p = new Paint();
        float[] widths = new float[mSett._answer.length()];
        float h = 0;
        if (isDone()) {
            p.setTypeface(Game.mDefaultCrossFontTypeFace);
            // Letters are 0.6 of the tile height, with per-character widths used to center each
            // one.
            h = mTileSize * 0.6f;
            p.setTextSize(h);
            p.setStyle(Paint.Style.FILL);
            p.setColor(mSett.text_color.getColor());
            p.getTextWidths(mSett._answer, widths);
        }
        Paint cb = new Paint();
        cb.setColor(mSett.cell_border_color.getColor());
        // The grid stroke is floored and the outer border stroke rounded up, each at least 1
        // pixel.
        float gss = (float) Math.floor(mSett.grid_stroke_size * scale);
        if (gss < 1) gss = 1;
        cb.setStrokeWidth(gss);
        cb.setStyle(Paint.Style.STROKE);

        Paint cf = new Paint();
        cf.setColor(mSett.cell_color.getColor());
        cf.setStyle(Paint.Style.FILL);
        if (isDone())
            cf.setColor(mSett.fixed_color.getColor());

        Paint bb = new Paint();
        bb.setStyle(Paint.Style.STROKE);
        bb.setColor(mSett.border_color.getColor());
        float bss = (float) Math.ceil(mSett.border_stroke_size * scale);
        bb.setStrokeWidth(bss < 1 ? 1 : bss);

        Paint g = new Paint();
        g.setColor(mSett.border_color.getColor());
        g.setStyle(Paint.Style.FILL);
        g.setLinearText(true);
        g.setAntiAlias(true);
        g.setTextAlign(Paint.Align.RIGHT);
        g.setTypeface(Typeface.DEFAULT_BOLD);
        g.setTextSize(18 * scale);
        for (int ind = 0; ind < _alength; ind++) {
            float ddx = dx + mTileSize * ind;
            // The fill is inset by half the grid stroke so it does not cover the cell border drawn
            // next.
            canvas.drawRect(new RectF(ddx + gss / 2, dy + gss / 2, ddx + mTileSize - gss / 2, dy + mTileSize - gss / 2), cf);
            canvas.drawRect(new RectF(ddx, dy, ddx + mTileSize, dy + mTileSize), cb);
            if (isDone()) {
                // The baseline sits at 90% of a text box centered in the cell: with a 64 tile, h =
                // 38.4 and the baseline is dy + 47.36.
                canvas.drawText(mSett._answer, ind, ind + 1, ddx + mTileSize / 2 - widths[ind] / 2, dy + mTileSize / 2 - h / 2 + h * 0.9f, p);
            }
        }
        canvas.drawRect(new RectF(dx, dy, dx + _alength * mTileSize, dy + mTileSize), bb);
        // Each keyword label is drawn small and right-aligned in its cell's bottom-right corner;
        // cells past the end of the array get none.
        if (mSett.keyword_chars != null) {
            for (int ind = 0; ind < _alength; ind++) {
                float ddx = dx + mTileSize * ind;
                if (ind >= mSett.keyword_chars.length)
                    continue;
                String a = mSett.keyword_chars[ind];
                canvas.drawText(a, ddx + mTileSize - 5 * scale, dy + mTileSize - 5 * scale, g);
            }
        }
    }

    /**
     * Changes the alpha on the element's color objects themselves, so the fade lasts for later
     * draws.
     */
    private void setTransparent() {
        mSett.fixed_color.setA(0.2f);
        mSett.select_color.setA(0.2f);
        mSett.text_color.setA(0.2f);
        mSett.border_color.setA(0.2f);
        mSett.cell_border_color.setA(0.2f);
        mSett.cell_color.setA(0.2f);
    }

    @Override
    public ArrayList<String[]> GetSaveData() {
        ArrayList<String[]> saveDatas = new ArrayList<String[]>();
        String saveValue = "";
        // Empty cells are saved as their 0 chars, so positions survive the round trip through
        // `Load`.
        for (char c : _enter_answer) saveValue += c;
        saveDatas.add(new String[]{"sve", saveValue});
        saveDatas.add(new String[]{"isDone", (isDone() ? 1 : 0) + ""});
        return saveDatas;
    }


    @Override
    public void Load() {
        // Cleared first, so `renderTex` does not retry even when there is no saved data.
        should_load = false;
        HashMap<String, String> saveData = CloudSaver.load(_parent.Magazine, this);
        if (saveData == null || saveData.size() == 0) return;
        String pageState = saveData.get("sve");
        if (pageState == null) return;
        // Copies at most one char per cell; a shorter saved string leaves the remaining cells as
        // they are.
        for (int i = 0; i < pageState.length(); i++) {
            if (i < _enter_answer.length) {
                _enter_answer[i] = pageState.charAt(i);
            }
        }
        // Only an exact "1" restores the done state.
        boolean done = "1".equals(saveData.get("isDone"));
        setDone(done, false);
        if (isDone()) {
            // Restores the success element and faded colors that the worker would have set.
            doAction(0);
            setTransparent();
        }
    }

    public void doAction(int indx) {
        if (mSett.action != null) {
            // Action format is "type:id;type:id;…" and every entry needs a ':'. Every referenced
            // element of type h or s is hidden first, then the element of entry indx is shown.
            // This code uses 0 for success, 1 for a "-1" reply or a failed request and 2 while the
            // request runs, so the list needs at least three entries.
            String[] actions = mSett.action.split(";");
            for (String act : actions) {
                String[] act_set = act.split(":");
                PageElement el = _parent.getElementById(act_set[1].trim());
                if (el != null) {
                    switch (act_set[0]) {
                        case "h":
                        case "s":
                            el.visible = false;
                            break;

                    }
                }
            }
            String[] act_set = actions[indx].split(":");
            PageElement el = _parent.getElementById(act_set[1].trim());
            if (el != null) {
                el.visible = true;
            }
        }
    }

    @Override
    public void draw(GL10 gl) {
        // Once done, the page texture already holds the answer letters, so only the base drawing
        // remains.
        if (isDone()) {
            super.draw(gl);
            return;
        }
        G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
        if (focused) {
            // The highlight uses the select color with every channel, alpha included, divided by
            // 1.5.
            gl.glColor4f(
                    mSett.select_color.fr / 1.5f,
                    mSett.select_color.fg / 1.5f,
                    mSett.select_color.fb / 1.5f,
                    mSett.select_color.fa / 1.5f);
            G.draw(gl, _cursor,
                    _dx + mCursor * _tileSize * _scale,
                    _dy,
                    _tileSize * _scale,
                    _tileSize * _scale);
        }
        // The smaller font is used when a cell is under 64 pixels on screen.
        AngleFont af = (_tileSize * _scale < 64) ? Game.crossFontSmall : Game.crossFont;
        G.bindTexture(af.mTexture, gl, GL10.GL_LINEAR);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(
                mSett.text_color.fr,
                mSett.text_color.fg,
                mSett.text_color.fb,
                mSett.text_color.fa);
        float s = _scale;
        float cw = _tileSize * s;
        float dy = _dy + 14 * s;
        for (int i = 0; i < _alength; i++) {
            if (_enter_answer[i] == 0) continue;
            // A glyph's font width is scaled to 0.6 of the tile height: a 30-wide glyph in a
            // 60-high font at scale 1 gives 30·64/60·0.6 = 19.2.
            float w = af.charWidth(_enter_answer[i]) * _tileSize / (float) af.mHeight * _scale * 0.6f;
            float dx = _dx + i * cw + cw / 2 - w / 2;
            af.charTextureInt(_enter_answer[i], mTextureIV);
            G.draw(gl,
                    mTextureIV,
                    dx,
                    dy,
                    w,
                    cw * 0.6f);
        }
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        super.draw(gl);
    }

    @Override
    public boolean keyPress(KeyEvent event, ArrayList<String> mDictation, int ascii, int key) {
        _parent.redraw();
        changed();
        String m = null;
        // The dictation word picked is an exact match ignoring case, else the first of answer
        // length, else the first one. A pick that fails the word pattern is swallowed by returning
        // true.
        if (mDictation != null) {
            for (String s : mDictation) {
                if (s.equalsIgnoreCase(mSett._answer)) {
                    m = s;
                    break;
                }
            }
            if (m == null) {
                for (String s : mDictation) {
                    if (s.length() == _alength) {
                        m = s;
                        break;
                    }
                }
            }
            if (m == null) {
                m = mDictation.get(0);
            }
            if (m != null && !m.matches(Game.r.getString(R.string.word_regexp))) {
                return true;
            }
        }
        int action;
        int keyCode;
        String character;
        if (event != null) {
            action = event.getAction();
            character = event.getCharacters();
            // a key of a hardware keyboard carries its letter as a unicode char, not as characters
            if (character == null && event.getUnicodeChar() != 0)
                character = String.valueOf((char) event.getUnicodeChar());
            keyCode = event.getKeyCode();
        } else {
            // Dictation without a key event is handled as a key release carrying the chosen word.
            character = m;
            action = MotionEvent.ACTION_UP;
            keyCode = 0;
        }
        // special on-screen keys; any other value is the typed character itself
        if (key != -1) {
            switch (key) {
                case 0:
                case 3:
                case 4:
                    return true;
                case 1:
                    keyCode = KeyEvent.KEYCODE_DEL;
                    break;
                case 2:
                    keyCode = KeyEvent.KEYCODE_SPACE;
                    break;
                default:
                    character = new String(new char[]{(char) key});
                    break;
            }
        }
        // Presses are ignored so each key writes once, on release.
        if (action == MotionEvent.ACTION_DOWN) {
            return false;
        }
        // Delete clears the current cell, then steps left unless it is already at cell 0.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            _enter_answer[mCursor] = 0;
            if (mCursor > 0) {
                mCursor--;
            }
            return true;
        }
        if (character == null)
            return false;
        // Only the first character is stored, so a dictated word fills a single cell.
        char charAt = character.charAt(0);
        _enter_answer[mCursor] = charAt;
        // The cursor stops on the last cell, so further typing overwrites that cell.
        if (mCursor < _alength - 1) mCursor++;
        checkFinished();
        return true;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                on_area_click = false;

                // The touch point is converted back to unscaled units; points exactly on the left
                // or top edge fall outside.
                int x = (int) ((event.getX() - _dx) / _scale);
                int y = (int) ((event.getY() - _dy) / _scale);
                if (x > 0 && x < _w && y > 0 && y < _h) {
                    on_area_click = true;
                    _mscale = _scale;
                    mClickPosition.mX = event.getX();
                    mClickPosition.mY = event.getY();
                    return true;
                } else return false;
            case MotionEvent.ACTION_MOVE:
                // Moves are consumed while the press began inside the box.
                if (on_area_click) return true;
                break;
            case MotionEvent.ACTION_UP:
                // A tap needs the same scale as at touch-down and less than 20 pixels of travel.
                if (_mscale == _scale && mClickPosition.distance(event.getX(), event.getY()) < 20) {
                    x = (int) ((event.getX() - _dx) / _scale);
                    y = (int) ((event.getY() - _dy) / _scale);
                    if (x > 0 && x < _w && y > 0 && y < _h) {
                        _parent.focus(this);
                        doClick(x, y);
                        if (Game.mKeyboard != null) {
                            Game.mKeyboard.setTooltipText(null);
                            // The number keyboard has its symbol keys disabled so only digits can
                            // be entered.
                            if (mSett._format == PageObjectAnswerElement.AnswerFormat.text) {
                                _parent.showKeyboard(KeyboardView.KeyboardType.text, this);
                            } else {
                                _parent.showKeyboard(KeyboardView.KeyboardType.numbers, this);
                                Game.mKeyboard.setEnabledButton('?', false);
                                Game.mKeyboard.setEnabledButton('+', false);
                                Game.mKeyboard.setEnabledButton('-', false);
                                Game.mKeyboard.setEnabledButton('*', false);
                                Game.mKeyboard.setEnabledButton('/', false);
                                Game.mKeyboard.setEnabledButton('.', false);
                            }
                        }
                    } else {
                        focused = false;
                    }
                    // The release is not reported as consumed, even after focusing.
                    return false;
                }
                break;
        }
        return false;
    }

    @Override
    public void renderTex(Paint brush, Canvas canvas, float ddx, float ddy, float dw, float dth, float docDy, float tileSize, float baseTile) {
        // The first texture render restores saved input.
        if (should_load) Load();
        // Keeps the cells square while fitting the box: a 5-letter answer (320 by 64) in a 320 by
        // 100 area gives s = min(1.5625, 1) = 1.
        float s = Math.min(dth / _h, dw / _w);
        float ts = _tileSize * s;
        renderCells(brush, canvas, ddx, ddy, ts, s);
    }

    @Override
    public void step(float dt) {
        super.step(dt);
    }

    @Override
    public void updatePageState(float dx, float dy, float docs) {
        // The offset is the page position plus the `Settings_2` position scaled by `docs`.
        // `_scale` fits the `Settings_2` size the same way `renderTex` fits its box.
        _dx = dx + Settings_2.x * docs;
        _dy = dy + Settings_2.y * docs;
        _dw = _w * docs;
        _dh = _tileSize * docs;
        _scale = Math.min(Settings_2.width * docs / _w, Settings_2.height * docs / _h);
    }
}
