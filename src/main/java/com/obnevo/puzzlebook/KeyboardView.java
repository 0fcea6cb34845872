/*
 * Draws and runs an on-screen keyboard that slides up from the bottom of a page screen and sends
 * key codes to that page. show chooses a layout through initControls, which points rows and dims
 * at one of the static tables (or builds colour rows for the japan type) and clears the button
 * list. relayout then builds KeyButton objects from rows, sizes them from dims and the screen
 * width, and sets the panel's top edge. step moves y toward its target and scrolls a tooltip line
 * that is too long for the screen; draw renders key faces, icons, glyphs, the hint count and the
 * tooltip. onTouchEvent tracks the pressed key and, on release, hides the keyboard, toggles bit 0
 * of the mask or calls keyEnter on the parent, while enable and select requests made before any
 * buttons exist are queued until relayout builds them.
 */
package com.obnevo.puzzlebook;

import android.view.MotionEvent;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.model.ElementColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The x, y, width, height and doDraw used below come from ScreenObject; doDraw is set here
 * whenever something changed that needs another frame.
 */
public class KeyboardView extends ScreenObject {
    /**
     * The layout chosen by show. text is resolved from Game.lang, and the other values map
     * straight to a table in initControls; none has no case there, so passing it leaves the
     * previous tables in place.
     */
    public enum KeyboardType {

        // клавиатуры
        none,text,ru,en,sudoku,japan,numbers,briges, battleship, fillapix

    }

    static char[][] rows_ru = {};

    /**
     * Width of each key in relative units, one inner array per row. relayout sums each row and
     * shares the screen width among those units, so every row here totals 13 units and the 2- and
     * 3-unit keys fill out the rows that have fewer keys.
     */
    static float[][] dim_ru = {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3}};
    static float[] shift_ru = {0, 0.5f, 0};//смещения для строк
    static char[][] rows_en = {};

    /**
     * Each row totals 11 units (eleven ones, nine ones plus 2, eight ones plus 3). On a
     * 1080-pixel-wide screen with 10 pixels of padding, one unit is 1070/11, about 97 pixels, and
     * the 3-unit key is about 292.
     */
    static float[][] dim_en = {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 2},
            {1, 1, 1, 1, 1, 1, 1, 1, 3}};
    static float[] shift_en = {0, 0.5f, 0};//смещения для строк
    static char[][] rows_es = {};

    /**
     * All three rows total 11 units, so keys here get the same unit width as in the en table.
     */
    static float[][] dim_es = {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 3}};
    static float[] shift_es = {0, 0, 0};//смещения для строк


    /**
     * Control key codes share the char space with letters. KeyButton's constructor gives each of
     * these codes an icon instead of a glyph, and codes below 10 are written as '.' in allChars.
     */
    public static final int BTN_BACKSPACE = 1;
    public static final int BTN_HIDE = 2;
    public static final int BTN_UNDO = 3;
    public static final int BTN_REDO = 4;
    public static final int BTN_SUDOKU_INVERT = 5;
    public static final int BTN_SUDOKU_MODE = 6;
    static char[][] rows_num = {};

    /**
     * Rows total 10 and 7 + 3 = 10 units.
     */
    static float[][] dim_num = {{1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 3}};
    static float[] shift_num = {0, 0};//смещения для строк
    static char[][] rows_sudoku = {};

    /**
     * Rows total 6, 6 and 4 + 2 = 6 units.
     */
    static float[][] dim_sudoku = {{1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 2}};
    static float[] shift_sudoku = {0, 0, 0};//смещения для строк
    /**
     * Lock held by draw, onTouchEvent, step, relayout and initControls, so rebuilding the button
     * list or changing the layout does not interleave with drawing or hit-testing.
     */
    Object _sync = new Object();
    /**
     * Chooses which of the two sudoku mode icons is shown. It flips on each release of the mode
     * key, and setFlags and removeFlags force it whenever they touch bit 0.
     */
    boolean enterKeyboardFirst = true;
    public static final int BTN_HELP = 7;
    public static final int BTN_RESET = 8;
    public static final int BTN_JAPAN_FILL = 9;
    public static final int BTN_JAPAN_CROSS = 10;
    public static final int BTN_JAPAN_ERASE = 11;
    public static final int BTN_JAPAN_SWITCH = 12;
    public static final int BTN_BATTLESHIPS_SHIP = 13;
    public static final int BTN_BATTLESHIPS_WATER = 14;
    public static final int BTN_BATTLESHIPS_ERASE = 15;
    public static final int BTN_BATTLESHIPS_SWITCH = 16;
    static char[][] rows_jap = {};

    /**
     * One row of 9 units, used for the japan type until more than two colours are set.
     */
    static float[][] dim_jap = {{1, 1, 1, 1, 1, 1, 1, 1, 1}
    };
    static float[] shift_jap = {0};//смещения для строк
    static char[][] rows_fap = {};

    static float[][] dim_fap = {{1, 1, 1, 1, 1, 1, 1, 1, 1},
    };
    static float[] shift_fap = {0};//смещения для строк
    static char[][] rows_briges = {};

    static float[][] dim_briges = {{1, 1, 1, 1, 1},
    };
    static float[] shift_briges = {0};//смещения для строк
    float b_space = 8f;

    /**
     * Buttons in row-major order that matches rows. relayout walks them with one running index
     * across rows, so the list must be cleared whenever rows changes, and relayout then rebuilds
     * it.
     */
    List<KeyButton> _buttons = Collections.synchronizedList(new ArrayList<>());
    /**
     * Codes that were disabled or selected while _buttons was empty. relayout applies them to the
     * new buttons and then empties both lists.
     */
    List<Character> _disabledButtons = Collections.synchronizedList(new ArrayList<>());
    List<Character> _selectedButtons = Collections.synchronizedList(new ArrayList<>());
    /**
     * The current layout: rows holds key codes and dims the matching widths. relayout reads
     * dims[y][x] for every rows[y][x], so each dims row must be at least as long as its rows row.
     */
    char[][] rows;
    float[][] dims;
    float[] shifts;
    /**
     * All keyboard chars.
     */
    String allChars;
    /**
     * Compared in initControls so that choosing the same layout again keeps the existing buttons.
     */
    KeyboardType mCurrentType = KeyboardType.none;
    char[][] rows_bts = {};

    float[][] dim_bts = {{1, 1, 1, 1, 1, 1, 1, 1, 1},
    };
    float[] shift_bts = {0};//смещения для строк
    /**
     * Filled by charTextureInt with a glyph's texture region just before each letter is drawn; one
     * array is reused for every glyph.
     */
    protected int[] mTextureIV = new int[4];
    protected int[] _cursor = {};
    protected int[] _back = {};
    protected int[] _bulb = {};
    protected int[] _close = {};
    protected int[] _invert = {};
    protected int[] _jap_cross = {};
    protected int[] _jap_empty = {};
    protected int[] _jap_fill = {};
    protected int[] _jap_switch = {};
    protected int[] _redo = {};
    protected int[] _undo = {};
    protected int[] _reset = {};
    protected int[] _type_1 = {};
    protected int[] _type_2 = {};
    protected int[] _ship_auto = {};
    protected int[] _ship = {};
    protected int[] _wave = {};
    /**
     * Text of the info line above the keys. It is cleared whenever a type other than text is
     * chosen, and a blank value gives the line no height.
     */
    String _tipText = "";
    private final float _scale;
    /**
     * Modifier bits passed with every key to keyEnter; bit 0 is toggled by the sudoku mode key.
     */
    private int _mask;
    private boolean _doTipMove;
    private long _tipTime;
    private long _moveStart;
    /**
     * Target top edge for the slide animation that step performs.
     */
    private float _goToY;
    /**
     * Top edge when fully shown: screen height minus keyboard height, as computed in relayout.
     */
    private float _maxY;
    private boolean _doMove;
    private float _strokeH;
    private float _tipHeight;
    /**
     * Set when the tooltip is touched for dragging. It stops auto-scrolling until setTooltipText
     * gets new text.
     */
    private boolean _noTipMove;
    /**
     * Tooltip x after layout. Auto-scroll returns here, and dragging cannot push the text further
     * right than this.
     */
    private float _startTipPos;
    /**
     * Time when auto-scroll reached the end; -1 means no pause is pending.
     */
    private long _stopTipTime;
    private AngleString _tipStr;
    private AngleString _hintStr;
    /**
     * Finger x at the start of a tooltip drag; -100000000 means no drag is in progress.
     */
    private float _tipMX = -100000000;
    private float _tipOnClickX;
    /**
     * Set by setColors when the colour list changes, so that initControls rebuilds even for an
     * unchanged type.
     */
    private boolean _reInit;
    /**
     * Key under the finger between down and up. It is drawn highlighted and acted on at ACTION_UP.
     */
    KeyButton _pressedButton;

    PageScreen _parent;
    private ArrayList<ElementColor> _colors;

    /**
     * Starts hidden with the text tables chosen but no buttons built. The tip and hint strings get
     * colours that contrast with the dark or light theme chosen by KEYBOARD_VISIBLE_BUTTONS.
     */
    public KeyboardView(PageScreen p) {
        _parent = p;
        _scale = AngleSurfaceView.rScaleInch;
        setVisible(false);
        //Init Controll values
        initControls(KeyboardType.text, null);
        _tipStr = new AngleString(Game.mainFont, "", 0, 0, 0);
        if (Settings.KEYBOARD_VISIBLE_BUTTONS) {
            _tipStr.color(0.7f, 0.7f, 0.7f, 1f);
        } else {
            _tipStr.color(0f, 0f, 0f, 1f);
        }
        _hintStr = new AngleString(Game.keyboardFont, "", 0, 0, 0);
        if (Settings.KEYBOARD_VISIBLE_BUTTONS) {
            _hintStr.color(1f, 1f, 1f, 1f);
        } else {
            _hintStr.color(0f, 0f, 0f, 1f);
        }
    }

    /**
     * Hit test over each button's whole cell, padding included, with inclusive edges. Neighbours
     * share an edge, so on a boundary the button earlier in list order wins.
     */
    private KeyButton findButton(float x, float y) {
        for (KeyButton button : _buttons) {
            if (button.left <= x && button.left + button.width >= x &&
                button.top <= y && button.top + button.height >= y) {
                return button;
            }
        }
        return null;
    }

    /**
     * Points rows and dims at the tables for type and clears _buttons so that the next relayout
     * rebuilds them. It returns early, keeping the buttons, when the type is unchanged and no
     * recolour is pending.
     */
    private void initControls(KeyboardType type, PageObject po) {
        synchronized (_sync) {
            // Applied to the existing buttons before the early return, so a same-type call still
            // refreshes the help and reset states.
            if (po != null) {
                setEnabledButton((char)BTN_HELP, po.hasHelp() && !Game.isChampionatMode() && !Game.isChallengeMode());
                setEnabledButton((char)BTN_RESET, po.hasReset());
            }
            if (mCurrentType == type && !_reInit) {
                return;
            }
            mCurrentType = type;
            // Only the text layout keeps a tooltip.
            if (type != KeyboardType.text) {
                _tipText = "";
            }
            if (type != null) {
                switch (type) {
                    // Game.lang picks the letter tables; any value not matched falls back to the
                    // en tables.
                    case text:
                        // Language codes are matched by hash and name
                        String lang = Game.lang;
                        int hashCode = lang.hashCode();
                        if (hashCode == 3651 && lang.equals("")) {
                            rows = rows_ru;
                            dims = dim_ru;
                            shifts = shift_ru;
                        } else if (hashCode == 3241 && lang.equals("")) {
                            rows = rows_en;
                            dims = dim_en;
                            shifts = shift_en;
                        } else if (hashCode == 3246 && lang.equals("")) {
                            rows = rows_es;
                            dims = dim_es;
                            shifts = shift_es;
                        } else if (hashCode == 3588 && lang.equals("")) {
                            rows = rows_en;
                            dims = dim_en;
                            shifts = shift_en;
                        } else {
                            rows = rows_en;
                            dims = dim_en;
                            shifts = shift_en;
                        }
                        break;
                    case ru:
                        rows = rows_ru;
                        dims = dim_ru;
                        shifts = shift_ru;
                        break;
                    case en:
                        rows = rows_en;
                        dims = dim_en;
                        shifts = shift_en;
                        break;
                    case numbers:
                        rows = rows_num;
                        dims = dim_num;
                        shifts = shift_num;
                        break;
                    case sudoku:
                        rows = rows_sudoku;
                        dims = dim_sudoku;
                        shifts = shift_sudoku;
                        break;
                    case japan:
                        rows = rows_jap;
                        dims = dim_jap;
                        shifts = shift_jap;
                        //Japan keybord define by colors, color buttons use codes above 5000
                        if (_colors != null && _colors.size() > 1) {
                            if (_colors.size() == 2) {
                                rows = new char[][]{};
                            } else if (_colors.size() > 2 && _colors.size() < 10) {

                                // Colour keys use code 5000 + i for colour index i, starting at 1.
                                // With 5 colours that gives codes 5001 to 5004, each one unit
                                // wide.
                                char[] oneRow = new char[_colors.size() - 1];
                                float[] oneRowDim = new float[_colors.size() - 1];
                                for (int i = 1; i < _colors.size(); i++) {
                                    oneRow[i - 1] = (char) (i + 5000);
                                    oneRowDim[i - 1] = 1f;
                                }
                                rows = new char[][]{};
                                dims = new float[][]{
                                        oneRowDim,
                                        {1, 1, 1, 1, 1, 1, 1, 1}
                                };
                                shifts = new float[]{0, 0};

                            } else if (_colors.size() >= 10) {
                                // The first nine colours (indices 1 to 9) get codes 5001 to 5009.
                                // The remaining size - 10 entries get codes from 5010 upward, so
                                // 12 colours add 5010 and 5011 in the top row.
                                char[] oneRow = new char[9];
                                float[] oneRowDim = new float[9];
                                for (int i = 1; i < 10; i++) {
                                    oneRow[i - 1] = (char) (i + 5000);
                                    oneRowDim[i - 1] = 1f;
                                }
                                char[] twoRow = new char[_colors.size() - 10];
                                float[] twoRowDim = new float[_colors.size() - 10];
                                for (int i = 0; i < twoRow.length; i++) {
                                    twoRow[i] = (char) (i + 5010);
                                    twoRowDim[i] = 1f;
                                }
                                rows = new char[][]{};
                                dims = new float[][]{
                                        twoRowDim,
                                        oneRowDim,
                                        {1, 1, 1, 1, 1, 1, 1, 1}
                                };
                                shifts = new float[]{0, 0, 0};
                            }
                        }
                        break;
                    case briges:
                        rows = rows_briges;
                        dims = dim_briges;
                        shifts = shift_briges;
                        break;
                    case battleship:
                        rows = rows_bts;
                        dims = dim_bts;
                        shifts = shift_bts;
                        break;
                    case fillapix:
                        rows = rows_fap;
                        dims = dim_fap;
                        shifts = shift_fap;
                        break;

                }
            }

            //To get all chars.
            int all = 0;
            for (int x = 0; x < rows.length; x++) {
                all += rows[x].length;
            }
            allChars = "";
            for (int y = 0; y < rows.length; y++) {
                for (int x = 0; x < rows[y].length; x++) {
                    if (rows[y][x] < 10) {
                        allChars += ".";
                    } else {
                        allChars += "" + rows[y][x];
                    }
                }
            }
            // Forces relayout to create new buttons for the new rows, because its running index
            // assumes the list matches rows.
            if (_buttons != null) {
                _buttons.clear();
            }
            // _buttons is empty at this point, so these calls only queue disables, which relayout
            // applies when it builds the buttons.
            if (po!=null) {
                setEnabledButton((char)BTN_HELP, po.hasHelp() && !Game.isChampionatMode() && !Game.isChallengeMode());
                setEnabledButton((char)BTN_RESET, po.hasReset());
            }
        }
    }

    /**
     * Before any buttons exist, it answers from the queued disable list; afterwards it uses the
     * matching button's flag. A code that matches nothing counts as enabled.
     */
    private boolean isKeyEnabled(char c) {
        if (_buttons.size() == 0) {
            for (Character character: _disabledButtons) {
                if (c == character) {
                    return false;
                }
            }
        }
        for (KeyButton button: _buttons) {
            if (button.code == c) {
                return button.enabled;
            }
        }
        return true;
    }


    /**
     * Starts the slide animation from now; step measures elapsed time from _moveStart.
     */
    private void moveTo(float f) {
        _goToY = f;
        _moveStart = System.currentTimeMillis();
        _doMove = true;
        doDraw = true;
    }

    /**
     * Swaps the mode key's icon to match enterKeyboardFirst. It stops at the first mode key it
     * finds and does nothing if the layout has none.
     */
    private void setModeIcon() {
        for (KeyButton button : _buttons) {
            if (button.code == BTN_SUDOKU_MODE) {
                button.icon = (enterKeyboardFirst) ? _type_1 : _type_2;
                doDraw = true;
                return;
            }
        }

    }

    @Override
    public void draw(GL10 unused) {
        doDraw = false;
        if (!isVisible()) {
            return;
        }
        synchronized (_sync) {
            G.bindTexture(Game.keyboardTexture, unused, GL10.GL_LINEAR);
            // GL_ONE as source factor means the colour is not scaled by alpha, which is why
            // disabled keys switch to GL_SRC_ALPHA below so that their 0.2 alpha actually fades
            // them.
            unused.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

            if (Settings.KEYBOARD_VISIBLE_BUTTONS) {
                unused.glColor4f(0f, 0f, 0f, 1f);
            } else {
                unused.glColor4f(0.925f, 0.937f, 0.945f, 1f);
            }
            // Fills the whole panel with the _cursor region tinted by glColor, then draws the
            // strip of height _strokeH along its top edge.
            G.draw(unused, _cursor, x, y, width, height);
            //Line
            if (Settings.KEYBOARD_VISIBLE_BUTTONS) {
                unused.glColor4f(0.24f, 0.27f, 0.3f, 1f);
            } else {
                unused.glColor4f(0.88f, 0.88f, 0.88f, 1f);
            }
            G.draw(unused, _cursor, x, y, width, _strokeH);
            for (KeyButton button : _buttons) {
                float alpha;
                if (!button.enabled) {
                    unused.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    alpha = 0.2f;
                } else {
                    unused.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    alpha = 1f;
                }
                // The pressed key takes priority over the selected state; otherwise keys with an
                // icon get a slightly different face shade than letter keys.
                if (button == _pressedButton) {
                    if (Settings.KEYBOARD_VISIBLE_BUTTONS) {
                        unused.glColor4f(1f, 1f, 1f, 1f);
                    } else {
                        unused.glColor4f(0f, 0f, 0f, 1f);
                    }
                    G.draw(unused, _cursor, button.innerLeft, button.innerTop, button.innerWidth, button.innerHeight);
                } else if (button.selected) {
                    if (Settings.KEYBOARD_VISIBLE_BUTTONS) {
                        unused.glColor4f(0f, 0.5f, 0.53f, 1f);
                    } else {
                        unused.glColor4f(0f, 0.75f, 0.58f, 1f);
                    }
                    G.draw(unused, _cursor, button.innerLeft, button.innerTop, button.innerWidth, button.innerHeight);
                } else if (button != _pressedButton) {
                    if (Settings.KEYBOARD_VISIBLE_BUTTONS) {
                        if (button.icon != null) {
                            unused.glColor4f(0.14f, 0.14f, 0.17f, 1f);
                        } else {
                            unused.glColor4f(0.23f, 0.23f, 0.25f, 1f);
                        }
                    } else {
                        if (button.icon != null) {
                            unused.glColor4f(0.9f, 0.9f, 0.91f, 1f);
                        } else {
                            unused.glColor4f(0.87f, 0.87f, 0.89f, 1f);
                        }
                    }
                    G.draw(unused, _cursor, button.innerLeft, button.innerTop, button.innerWidth, button.innerHeight);
                }

                if (button.icon != null) {
                    if (Settings.KEYBOARD_VISIBLE_BUTTONS) {
                        if (button == _pressedButton) {
                            unused.glColor4f(0f, 0f, 0f, alpha);
                        } else {
                            unused.glColor4f(0.9f, 0.9f, 0.9f, alpha);
                        }
                    } else {
                        if (button == _pressedButton) {
                            unused.glColor4f(0.9f, 0.9f, 0.9f, alpha);
                        } else {
                            unused.glColor4f(0f,0f,0f, alpha);
                        }
                    }
                    // Colour keys (codes 5001 to 5019) are tinted with their palette entry instead
                    // of the icon colour; code 5003 uses _colors.get(3).
                    if (_colors != null && button.code > 5000 && button.code < 5020) {
                        int i = button.code - 5000;
                        ElementColor color = _colors.get(i);
                        unused.glColor4f(color.fr, color.fg, color.fb, alpha);
                    }
                    G.draw(unused, button.icon, button.iconX, button.iconY, button.iconWidth, button.iconHeight);
                }
            }
            //Draw letters
            G.bindTexture(Game.keyboardFont.mTexture, unused, GL10.GL_NICEST);
            for (KeyButton button : _buttons) {
                if (button.icon == null) {
                    float alpha;
                    if (!button.enabled) {
                        unused.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                        alpha = 0.2f;
                    } else {
                        unused.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
                        alpha = 1f;
                    }
                    if (Settings.KEYBOARD_VISIBLE_BUTTONS) {
                        if (button == _pressedButton) {
                            unused.glColor4f(0f, 0f, 0f, alpha);
                        } else {
                            unused.glColor4f(1f, 1f, 1f, alpha);
                        }
                    } else {
                        if (button == _pressedButton) {
                            unused.glColor4f(1f, 1f, 1f, alpha);
                        } else {
                            unused.glColor4f(0f, 0f, 0f, alpha);
                        }
                    }
                    Game.keyboardFont.charTextureInt(button.code, mTextureIV);
                    G.draw(unused, mTextureIV, button.textX, button.textY, button.charWidth, button.charHeight);
                }
            }
            // Only the first help key draws the hint string; its position and scale come from
            // relayout.
            for (KeyButton button : _buttons) {
                if (button.code != BTN_HELP) {
                    continue;
                }
                float alpha;
                if (!button.enabled) {
                    alpha = 0.2f;
                } else {
                    alpha = 1f;
                }
                if (Settings.KEYBOARD_VISIBLE_BUTTONS) {
                    if (button == _pressedButton) {
                        _hintStr.color(0f, 0f, 0f, alpha);
                    } else {
                        _hintStr.color(0.9f, 0.9f, 0.9f, alpha);
                    }
                } else {
                    if (button == _pressedButton) {
                        _hintStr.color(0.9f, 0.9f, 0.9f, alpha);
                    } else {
                        _hintStr.color(0f,0f,0f, alpha);
                    }
                }
                _hintStr.draw(unused);
                break;
            }
            //Information
            if (!Game.isNullOrWhitespace(_tipText)) {
                _tipStr.draw(unused);
            }

            // Leaves blending in plain SRC_ALPHA mode for whatever draws next.
            unused.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    public int getMask() {
        return _mask;
    }

    /**
     * Zero while the panel sits at or below the bottom of the screen; the value grows as it slides
     * up and is reported to the parent through keyboardSizeChanged.
     */
    public int getVisibleHeight() {
        return (int) (_parent.ScreenHeight - y);
    }

    public void hide() {
        show(false, null);
    }

    /**
     * Returns true for every event while the keyboard is visible, including misses, so touches on
     * the panel never reach what lies below it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isVisible()) {
            return false;
        }
        synchronized (_sync) {
            if (e.getAction() == MotionEvent.ACTION_DOWN ||
                    e.getAction() == MotionEvent.ACTION_MOVE) {
                float x = e.getX();
                // The event's y is offset by this.y to match button tops, which relayout stores
                // with this.y added.
                float y = e.getY() + this.y;
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    //drag-n-drop to view tooltip
                    if (!Game.isNullOrWhitespace(_tipText) &&
                            (_tipStr.mPosition.mX + _tipStr.getWidth() > _parent.ScreenWidth ||
                                    _tipStr.mPosition.mX < _startTipPos)) {
                        if (y > this.y && y < this.y + _tipHeight) {
                            _tipMX = x;
                            _tipOnClickX = _tipStr.mPosition.mX;
                            _noTipMove = true;
                            _doTipMove = false;
                            _stopTipTime = -1;
                            return true;
                        }
                    }
                }
                else if (_tipMX != -100000000) {
                    // Follows the finger from the x at touch-down. While the right edge is still
                    // past the limit 20 * _scale from the screen edge, only moving right of
                    // _startTipPos is blocked; once the text is pulled too far left, its right
                    // edge is pinned to that limit.
                    _tipStr.mPosition.mX = _tipOnClickX + x - _tipMX;
                    if (_tipStr.mPosition.mX + _tipStr.getWidth() > _parent.ScreenWidth - _scale * 20f) {
                        if (_tipStr.mPosition.mX >= _startTipPos) {
                            _tipStr.mPosition.mX = _startTipPos;
                        }
                    } else {
                        _tipStr.mPosition.mX = _parent.ScreenWidth - _tipStr.getWidth() - _scale * 20f;
                    }
                    return true;
                }
                // ACTION_MOVE reaches here too, so sliding a finger moves the highlight to the key
                // underneath, and release acts on the last key touched. The click sound plays only
                // on ACTION_DOWN.
                KeyButton button = findButton(x, y);
                if (button == null) {
                    return true;
                }
                if (!button.enabled) {
                    return true;
                }
                //Just button pressed
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    MagazineUI.playPool(MagazineUI.sound_click);
                }
                if (_pressedButton == null || _pressedButton != button) {
                    _pressedButton = button;
                }
                doDraw = true;
            } else if (e.getAction() == MotionEvent.ACTION_UP) {

                // Release ends any tooltip drag.
                _tipMX = -100000000;
                if (_pressedButton != null && _parent != null) {
                    //Just hide keayboard
                    if (_pressedButton.code == BTN_HIDE) {
                        hide();
                    }
                    //sudoku inverted numbers
                    else if (_pressedButton.code == BTN_SUDOKU_MODE) {
                        // The mode key never reaches keyEnter; it only toggles bit 0 of the mask,
                        // which then goes along with later keys.
                        _mask ^= 1;
                    } else {
                        _parent.keyEnter(_mask, _pressedButton.code);
                    }
                    //click on sudoku icon
                    if (_pressedButton.code == BTN_SUDOKU_MODE) {
                        enterKeyboardFirst = !enterKeyboardFirst;
                        setModeIcon();
                    }
                    doDraw = true;
                }
                // Cleared even when _parent is null, so a release without a parent does nothing.
                _pressedButton = null;
            }
        }
        return true;
    }

    @Override
    public void redraw() {
        // Recomputes sizes without moving the panel; a non-forced relayout leaves y where the
        // animation has it.
        relayout(false);
        doDraw = true;
    }

    public void relayout() {
        // A forced relayout snaps the panel to its fully shown position and reports the new height
        // to the parent.
        relayout(true);
    }

    /**
     * Clearing bit 0 goes back to the first mode icon, keeping icon and mask in step.
     */
    public void removeFlags(int f) {
        _mask = _mask & ~f;
        //Some special case
        if ((f & 1) != 0) {
            enterKeyboardFirst = true;
            setModeIcon();
        }
    }

    /**
     * Each call replaces the previous selection. Before any buttons exist the codes are only
     * queued; a null or all-zero array simply leaves nothing selected.
     */
    public void setCharsSelected(char[] chars) {
        for (KeyButton button: _buttons) {
            button.selected = false;
        }
        if (_buttons.size() == 0 && chars != null) {
            for (char c: chars) {
                _selectedButtons.add(c);
            }
            return;
        }
        if (chars == null) {
            doDraw = true;
            return;
        }
        int count = 0;
        for (char c: chars) {
            if (c > 0) {
                count++;
            }
        }
        if (count == 0) {
            doDraw = true;
            return;
        }
        for (KeyButton button: _buttons) {
            for (char c: chars) {
                if (button.code == c) {
                    button.selected = true;
                    break;
                }
            }
        }
        doDraw = true;
    }

    /**
     * Compared by reference, so passing the same list object again does not trigger a rebuild.
     */
    public void setColors(ArrayList<ElementColor> colors) {
        if (_colors != colors) {
            _reInit = true;
        }
        _colors = colors;
    }

    /**
     * With no buttons built, only disables are recorded, and an enable call in that state leaves
     * the queue unchanged. Otherwise every button with the code is updated.
     */
    public void setEnabledButton(char c, boolean enabled) {
        if (_buttons.size() == 0) {
            if (!enabled) {
                _disabledButtons.add(c);
            }
            return;
        }
        for (KeyButton button: _buttons) {
            if (button.code == c) {
                button.setEnabled(enabled);
            }
        }
    }

    /**
     * Setting bit 0 shows the second mode icon, keeping it consistent with the mode key's toggle.
     */
    public void setFlags(int f) {
        //Some special case
        _mask |= f;
        if ((f & 1) != 0) {
            enterKeyboardFirst = false;
            setModeIcon();
        }
    }

    public void setMask(int p) {
        _mask = p;
    }

    /**
     * Ignores calls that keep the text blank or repeat it, ignoring case. A real change re-lays
     * out, because the tooltip height changes the keyboard height.
     */
    public void setTooltipText(String p) {
        if (Game.isNullOrWhitespace(_tipText) && Game.isNullOrWhitespace(p)) {
            return;
        }
        if (_tipText != null) {
            if (_tipText.equalsIgnoreCase(p)) {
                return;
            }
        }
        if (p != null) {
            // The en dash is changed to a plain hyphen before the text is set on the font string.
            p = p.replace('–', '-');
        }
        _tipText = p;
        _tipStr.set(p);
        // Forced only when the panel is fully shown, so it snaps to the new top edge; during a
        // slide, the animation keeps control of y.
        relayout(y == _maxY);
        _noTipMove = false;
        doDraw = true;
    }

    public void show(boolean show, PageObject page) {
        show(show, KeyboardType.text, page);
    }

    @Override
    public void step(float step) {
        synchronized (_sync) {
            if (_doMove) {
                float tt = (System.currentTimeMillis() - _moveStart) / 2f;
                if (_goToY - y >= 0) {
                    if (y + tt > _goToY) {
                        y = _goToY;
                    } else {
                        y += tt;
                    }
                }

                if (_goToY - y < 0) {
                    if (y - tt < _goToY) {
                        y = _goToY;
                    } else {
                        y -= tt;
                    }
                }

                // On arrival, a panel at or below the screen bottom becomes invisible; otherwise a
                // forced relayout settles it at _maxY. Every animated step then re-lays out the
                // buttons at the new y and reports the visible height.
                if (y == _goToY) {
                    _doMove = false;
                    if (y >= _parent.ScreenHeight) {
                        setVisible(false);
                    } else {
                        relayout();
                    }
                }
                relayout(false);

                _parent.keyboardSizeChanged(getVisibleHeight());
                doDraw = true;
            }
            // Tooltip auto-scroll: 2 seconds after layout, text wider than the screen starts
            // moving left by elapsed time / 2000 per step. It stops with its right edge 20 *
            // _scale from the screen edge, pauses 2 seconds, then jumps back and starts over.
            if (!Game.isNullOrWhitespace(_tipText) && !_noTipMove) {
                float ttt = System.currentTimeMillis() - _tipTime;
                if (ttt > 2000 && !_doTipMove) {
                    {
                        if (_tipStr.mPosition.mX + _tipStr.getWidth() > _parent.ScreenWidth) {
                            _doTipMove = true;
                        }
                    }
                }
                if (_doTipMove) {
                    _tipStr.mPosition.mX -= ttt / 2000f;
                    if (_tipStr.mPosition.mX + _tipStr.getWidth() > _parent.ScreenWidth - _scale * 20f) {
                    } else {
                        _tipStr.mPosition.mX = _parent.ScreenWidth - _tipStr.getWidth() - _scale * 20f;
                        _doTipMove = false;
                        _stopTipTime = System.currentTimeMillis();
                    }
                    doDraw = true;
                }
                if (_stopTipTime != -1 && System.currentTimeMillis() - _stopTipTime > 2000) {
                    _tipStr.mPosition.mX = _startTipPos;
                    _stopTipTime = -1;
                    _tipTime = System.currentTimeMillis();
                    doDraw = true;
                }
            }
        }
        super.step(step);
    }

    @Override
    public void surfaceChanged() {
        if (isVisible() && getParent() != null) {
            relayout();
        }
        super.surfaceChanged();
    }

    /**
     * Computes keyboard height from row count, font and KEYBOARD_SIZE, and builds buttons if the
     * list is empty. It then places every button, its glyph and icon, and the tooltip and hint
     * strings. With force, y jumps to _maxY; without it, y is kept and only the bounds follow it.
     */
    private void relayout(boolean force) {
        synchronized (_sync) {
            //Layout for virtual keyboard
            float b_width = 60f * _scale * Settings.KEYBOARD_SIZE;
            float b_height = b_width + Game.keyboardFont.mHeight;//Профиль клавиши
            float b_height_padding = b_height * 0.07f;//Отступ между клавишами
            _strokeH = 3f * _scale;
            if (_strokeH < 1f) {
                _strokeH = 1f;
            }
            _tipHeight = 0;
            if (!Game.isNullOrWhitespace(_tipText)) {
                _tipHeight = Game.mainFont.mHeight;
            }
            float k_height = 0;
            // Height = rows * cell height + half a cell width of bottom margin + tooltip line +
            // top stroke. Three rows with the numbers above give 480 + 60 + tip + 6.
            k_height = rows.length * b_height;
            float k_height_padding = b_width / 2f;
            k_height += k_height_padding;
            k_height += _tipHeight;
            k_height += _strokeH;
            float k_width = _parent.ScreenWidth;
            _maxY = _parent.ScreenHeight - k_height;
            if (force) {
                _doMove = false;
                y = _maxY;
                _parent.keyboardSizeChanged(getVisibleHeight());
            }
            setBounds(0, y, k_width, k_height);
            //Basic buttons
            if (_buttons.size() == 0){
                KeyButton button;
                for (int y = 0; y < rows.length; y++) {
                    for (int x = 0; x < rows[y].length; x++) {
                        button = new KeyButton(rows[y][x]);
                        button.row = y;
                        _buttons.add(button);
                        if (_disabledButtons.contains(button.code)) {
                            button.enabled = false;
                        }
                        if (_selectedButtons.contains(button.code)) {
                            button.selected = true;
                        }
                    }
                }
                _disabledButtons.clear();
                _selectedButtons.clear();
            }
            KeyButton button;
            int i = 0;
            boolean first = true;
            for (int y = 0; y < rows.length; y++) {
                float pos = 0;
                float rwidth = 0;
                for (int x = 0; x < rows[y].length; x++) {
                    rwidth += dims[y][x];
                }
                // One width unit is the screen width less one padding, divided by the row's total
                // units. Each key's inner box is inset by the padding on its left and top only,
                // which leaves equal gaps between keys and one padding at each side.
                float bw = (k_width - b_height_padding) / rwidth;//один евро(одна единица ширина)
                pos = 0;
                for (int x = 0; x < rows[y].length; x++, i++) {
                    button = _buttons.get(i);
                    button.left = this.x + pos;
                    // Rows stack downward below the tooltip line and the top stroke, measured from
                    // the panel's current y.
                    button.top = this.y + y * b_height + _tipHeight + _strokeH;
                    button.width = dims[y][x] * bw;
                    button.height = b_height;
                    button.innerLeft = button.left + b_height_padding;
                    button.innerTop = button.top + b_height_padding;
                    button.innerWidth = button.width - b_height_padding;
                    button.innerHeight = button.height - b_height_padding;
                    pos += button.width;
                    button.charWidth = Game.keyboardFont.charWidth(button.code);
                    button.charHeight = Game.keyboardFont.mHeight;
                    button.textX = button.innerLeft + button.innerWidth / 2 - button.charWidth / 2;
                    button.textY = button.innerTop + button.innerHeight / 2 - button.charHeight / 2;
                    // The tooltip starts at the inner left of the first key and just below the
                    // stroke. It is placed only when there is tooltip text and at least one
                    // button.
                    if (_tipHeight != 0 && first) {
                        _tipStr.mPosition.mX = button.innerLeft;
                        _tipStr.mPosition.mY = this.y + _scale * 4f * Settings.KEYBOARD_SIZE + _strokeH;
                        first = false;
                    }
                    // Icons are scaled to the glyph height, keeping the width-to-height ratio of
                    // icon[2] and the negated icon[3], and capped at 80 % of the inner width. A
                    // 32x32 icon with a 40-pixel font in a 45-wide key becomes 36x36.
                    if (button.icon != null) {
                        float width = button.icon[2];
                        float height = -button.icon[3];
                        button.iconHeight = button.charHeight;
                        button.iconWidth = width * (button.iconHeight / height);
                        if (button.iconWidth > button.innerWidth * 0.8f) {
                            button.iconWidth = button.innerWidth * 0.8f;
                            button.iconHeight = height * (button.iconWidth / width);
                        }
                        button.iconX = button.innerLeft + button.innerWidth / 2 - button.iconWidth / 2;
                        button.iconY = button.innerTop + button.innerHeight / 2 - button.iconHeight / 2;
                        button.textY = button.innerTop + button.innerHeight / 2 - button.charHeight / 2;
                    }
                    // The help key shows the hint count beside the bulb, or "$" when the count is
                    // zero or less, and tries three fits. Text plus icon side by side within 90 %
                    // of the inner width: with inner width 100, text 30 and icon 40, the text
                    // starts at left + 15 and the icon at left + 45.
                    if (button.code == BTN_HELP) {
                        String result = "$";
                        int count = Game.getHintsCount();
                        if (count > 0) {
                            result = "" + count;
                        }
                        _hintStr.set(result);
                        _hintStr.setScale(1f);
                        float textWidth = _hintStr.getWidth();
                        if (textWidth + button.iconWidth < button.innerWidth * 0.9f) {
                            _hintStr.mAlignment = 0;
                            _hintStr.mPosition.mX = button.innerLeft + button.innerWidth / 2 - textWidth / 2 - button.iconWidth / 2;
                            _hintStr.mPosition.mY = button.textY;
                            button.iconX = _hintStr.mPosition.mX + _hintStr.getWidth();
                        } else if (textWidth < button.innerWidth * 0.9f) {
                            _hintStr.mAlignment = 1;
                            _hintStr.mPosition.mX = button.innerLeft + button.innerWidth / 2;
                            _hintStr.mPosition.mY = button.innerTop + button.innerHeight / 2;
                            button.iconX = button.innerLeft + button.innerWidth / 2 - button.iconWidth / 2;
                            button.iconY = button.innerTop + button.innerHeight / 2 - button.iconHeight;
                        } else {
                            _hintStr.mAlignment = 1;
                            _hintStr.setScale(button.innerWidth * 0.9f / textWidth);
                            _hintStr.mPosition.mX = button.innerLeft + button.innerWidth / 2;
                            _hintStr.mPosition.mY = button.innerTop + button.innerHeight / 2;
                            button.iconX = button.innerLeft + button.innerWidth / 2 - button.iconWidth / 2;
                            button.iconY = button.innerTop + button.innerHeight / 2 - button.iconHeight;
                        }
                        // An icon pushed above the key's top is moved off-screen to x = -200 and
                        // the text goes back to the glyph line.
                        if (button.iconY < button.innerTop) {
                            _hintStr.mPosition.mY = button.textY;
                            button.iconX = -200f;
                        }
                    }
                }
            }
            // Any layout restarts the tooltip cycle from the new start position, with no pause
            // pending.
            _doTipMove = false;
            _tipTime = System.currentTimeMillis();
            _stopTipTime = -1;
            _startTipPos = _tipStr.mPosition.mX;
        }
    }

    /**
     * Shows or hides with a slide. A show for a keyboard that is already visible and laid out with
     * the same type only refreshes the help and reset keys and returns.
     */
    public void show(boolean show, KeyboardType keyboardType, PageObject page) {
        doDraw = true;
        // Hiding a keyboard that is already hidden does nothing.
        if (!show && !isVisible()) {
            return;
        }

        //The layout is ready
        if (show && isVisible()) {

            if (getHeight() > 0 && keyboardType == mCurrentType) {
                if (page != null && page.hasHelp() != isKeyEnabled((char)BTN_HELP)) {
                    // Here help is enabled only outside online mode, while initControls checks
                    // championship and challenge modes instead.
                    setEnabledButton((char)BTN_HELP, page.hasHelp() && !Game.isOnlineMode());
                }
                if (page != null && page.hasReset() != isKeyEnabled((char)BTN_RESET)) {
                    setEnabledButton((char)BTN_RESET, page.hasReset());
                }
                return;
            }
        }

        if (show) {

            if (keyboardType == KeyboardType.japan) {
                Game.Instance.showHowToDialog(R.string.how_nonogramm_keybard);
            }
            initControls(keyboardType, page);

            //relayout создает кнопки
            y = _parent.ScreenHeight;
            setVisible(true);
            relayout(false);
            moveTo(_maxY);
        } else {
            moveTo(_parent.ScreenHeight);
        }
    }

    /**
     * One key's code, state and geometry. The outer rectangle is the hit area; the inner one is
     * the drawn face; the char and icon fields hold the glyph and icon boxes, all filled in by
     * relayout.
     */
    private class KeyButton {
        public float iconX;
        public float iconY;
        public float iconWidth;
        public float iconHeight;
        float left;
        float top;
        float width;
        float height;
        float innerLeft;
        float innerTop;
        float innerWidth;
        float innerHeight;
        float charWidth;
        float charHeight;
        float textX;
        float textY;
        public int row;
        boolean enabled = true;
        boolean selected;
        char code;
        String label;
        int[] icon;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Icons are chosen from the code when the key is built: control codes get their own icon,
         * and the erase codes share one. The icon reference is taken now, so only setModeIcon
         * changes it later.
         */
        public KeyButton(char c) {
            code = c;
            label = "" + code;

            if (code == BTN_BACKSPACE) {
                icon = _back;
            } else if (code == BTN_HIDE) {
                icon = _close;
            } else if (code == BTN_UNDO) {
                icon = _undo;
            } else if (code == BTN_REDO) {
                icon = _redo;
            } else if (code == BTN_SUDOKU_INVERT) {
                icon = _invert;
            } else if (code == BTN_SUDOKU_MODE) {
                icon = _type_1;
            } else if (code == BTN_HELP) {
                icon = _bulb;
            } else if (code == BTN_RESET) {
                icon = _reset;
            } else if (code == BTN_JAPAN_SWITCH) {
                icon = _jap_switch;
            } else if (code == BTN_JAPAN_FILL || (code > 0x1388 && code < 0x139c)) {
                icon = _jap_fill;
            } else if (code == BTN_JAPAN_CROSS) {
                icon = _jap_cross;
            } else if (code == BTN_JAPAN_ERASE) {
                icon = _jap_empty;
            } else if (code == BTN_BATTLESHIPS_SWITCH) {
                icon = _ship_auto;
            } else if (code == BTN_BATTLESHIPS_SHIP) {
                icon = _ship;
            } else if (code == BTN_BATTLESHIPS_WATER) {
                icon = _wave;
            } else if (code == BTN_BATTLESHIPS_ERASE) {
                icon = _jap_empty;
            }
        }

    }

}
