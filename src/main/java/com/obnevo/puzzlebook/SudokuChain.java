package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleFont;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.SudokuElement;
import com.obnevo.puzzlebook.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

public class SudokuChain extends PageObject {
    private final AngleSurfaceView _view;
    private final SudokuItem[][] _matrix;
    private final int Rows;
    private final int Colls;

    private final float _w;
    private final float _h;

    protected float _dx;
    protected float _dy;
    protected float _dw;

    protected float _scale;
    private float _mscale;
    protected float _dh;
    private char[] _chars = new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9'};

    private final Context _context;

    private SudokuItem _selected = null;
    private int CursorX;
    private int CursorY;
    private final float _tileSize = 64;
    protected int[] _cursor = new int[]{593, 999, 128, -128};
    protected int[] mTextureIV = new int[4];
    private AngleVector mClickPosition = new AngleVector();
    private final SudokuElement _settings;
    private boolean _isWin = false;
    private char _highlightedChar = 0;

    private Stack<HistoryItem<SudokuItem>> _history = new Stack<>();
    private int _historySeek = -1;
    private ArrayList<ColorElementHolder> _chains;

    public SudokuChain(AngleSurfaceView view, Context context, PageScreen parent, PageObjectElement settings) {
        super(parent, settings, false);
        _settings = (SudokuElement) settings;
        _view = view;
        _context = context;

        Pair pair = FormatReader.readSudokuChain(_parent.Magazine.id, settings.src, _settings);
        _matrix = (SudokuItem[][]) pair.A;
        ArrayList<ArrayList<Point>> chainCells = (ArrayList<ArrayList<Point>>) pair.B;

        _chains = new ArrayList<>();
        for(int i = 0; i < chainCells.size(); i++) {
            ColorElementHolder holder = new ColorElementHolder();
            holder.elements = chainCells.get(i);

            if(_settings.mosaic_colors.length == 0) {
                holder.color = _settings.border_color;
            } else {
                ElementColor c = _settings.mosaic_colors[i % _settings.mosaic_colors.length];
                holder.color = c;
            }

            _chains.add(holder);
        }

        Colls = _matrix.length;
        Rows = _matrix[0].length;
        _w = Colls * _tileSize;
        _h = Rows * _tileSize;

        Load();
        checkWin();
    }

    private void addHist(SudokuItem last, SudokuItem current) {
        if(_historySeek != -1) {
            while (_historySeek < _history.size()) {
                _history.pop();
            }
        }
        _history.push(new HistoryItem<>(last, current.clone()));
        _historySeek = _history.size();
        // keyboard button 3 is undo, button 4 is redo
        Game.mKeyboard.setEnabledButton('\u0003', true);
        Game.mKeyboard.setEnabledButton('\u0004', false);
    }

    private boolean contains(char[] s, char c) {
        if(s == null || c == 0) {
            return false;
        }
        for(char ch : s) {
            if(ch == c) {
                return true;
            }
        }
        return false;
    }

    private void doClick(int x, int y) {
        CursorX = (int) (x / _tileSize);
        CursorY = (int) (y / _tileSize);
        CursorX = CursorX < 0 ? 0 : CursorX;
        CursorY = CursorY < 0 ? 0 : CursorY;
        CursorX = CursorX >= Colls ? Colls - 1 : CursorX;
        CursorY = CursorY >= Rows ? Rows - 1 : CursorY;

        _selected = null;
        SudokuItem item = _matrix[CursorX][CursorY];
        if(!item.isTask) {
            _selected = item;
            if (item != null) {
                if (Game.mKeyboard != null) {
                    Game.mKeyboard.setCharsSelected(item.chars);
                }
            }
        } else {
            if (Game.mKeyboard != null) {
                Game.mKeyboard.setCharsSelected(null);
            }
        }
        _highlightedChar = _matrix[CursorX][CursorY].c;
    }

    @Override
    public ArrayList<String[]> GetSaveData() {
        StringBuilder sb = new StringBuilder();

        // each filled cell: x, y, value, 0, candidate bit mask
        for(int x = 0; x < Colls; x++) {
            for(int y = 0; y < Rows; y++) {
                SudokuItem item = _matrix[x][y];
                if(item.isTask || item.isEmpty()) {
                    continue;
                }
                sb.append((char)x);
                sb.append((char)y);
                sb.append(_matrix[x][y].c);
                short c = 0;
                for(int i = 0; i < _matrix[x][y].chars.length; i++) {
                    if(_matrix[x][y].chars[i] != 0) {
                        c = (short) (c | (1 << i));
                    }
                }
                sb.append((char)0);
                sb.append((char)c);
            }
        }

        ArrayList<String[]> map = new ArrayList<>();
        map.add(new String[]{"save", sb.toString()});
        map.add(new String[]{"isDone", isDone() ? "1" : "0"});
        return map;
    }

    @Override
    public void Load() {
        HashMap<String, String> map = CloudSaver.load(_parent.Magazine, this);
        if(map == null || map.size() == 0) {
            return;
        }
        String res = map.get("save");
        if(res == null) {
            return;
        }
        for(int i = 0; i < res.length(); i += 5) {
            int x = res.charAt(i);
            int y = res.charAt(i + 1);
            int depth = res.charAt(i + 2);
            int index = res.charAt(i + 3);
            int c = res.charAt(i + 4);
            _matrix[x][y].c = (char) depth;
            for(int j = 0; j < _matrix[x][y].chars.length; j++) {
                if((c & (1 << j)) != 0) {
                    _matrix[x][y].chars[j] = ("" + (j + 1)).charAt(0);
                }
            }
        }

        boolean isD = "1".equals(map.get("isDone"));
        setDone(isD, false);
        if(isDone()) {
            setTransparent();
        }
    }

    @Override
    public boolean applyHint() {
        if(_settings.hasAnswers) {
            for(int i = 0; i < _matrix[CursorX][CursorY].chars.length; i++) {
                _matrix[CursorX][CursorY].chars[i] = 0;
            }
            _matrix[CursorX][CursorY].c = _matrix[CursorX][CursorY].answer;
            for(int i = 0; i < _matrix[CursorX][CursorY].chars.length; i++) {
                if(_chars[i] == _matrix[CursorX][CursorY].answer) {
                    _matrix[CursorX][CursorY].chars[i] = _matrix[CursorX][CursorY].answer;
                }
            }
            onChange();
            return true;
        }
        return false;
    }

    public void checkWin() {
        for(int y = 0; y < Rows; y++) {
            for(int x = 0; x < Colls; x++) {
                if(_matrix[x][y].c == 0) {
                    return;
                }

                for(int xx = 0; xx < Colls; xx++) {
                    if(_matrix[xx][y].c == _matrix[x][y].c && xx != x) {
                        return;
                    }
                }

                for(int yy = 0; yy < Rows; yy++) {
                    if(_matrix[x][yy].c == _matrix[x][y].c && yy != y) {
                        return;
                    }
                }
            }
        }


        for(ColorElementHolder holder : _chains) {
            for (int i = 0; i < holder.elements.size() - 1; i++) {
                for (int j = 0; j < holder.elements.size() - 1; j++) {
                    Point p1 = (Point) holder.elements.get(i);
                    Point p2 = (Point) holder.elements.get(j);

                    char c1 = _matrix[p1.x][p1.y].c;
                    char c2 = _matrix[p2.x][p2.y].c;
                }
            }
        }

        //win

        if(!isDone()) {
            setDone(true);
            _parent.reloadTexture();
            focused = false;
            _parent.hideKeyboard();
            DBUtil.postScoreResult(_parent.Magazine, this);

            setTransparent();

            int count = Game.getIntCrypt("n_sud", 0) + 1;
            if(count == 5) Game.unlockAchivement(Game.r.getString(R.string.achievement_sudoku_novice));
            if(count == 25) Game.unlockAchivement(Game.r.getString(R.string.achievement_sudoku_amateur));
            if(count == 100) Game.unlockAchivement(Game.r.getString(R.string.achievement_sudoku_master));
            Game.setIntCrypt("n_sud", count);
        }
    }

    private void setTransparent() {
        _settings.fixed_color.setA(0.3f);
        _settings.cell_border_color.setA(0.3f);
        _settings.border_color.setA(0.3f);
        _settings.highlight_color.setA(0.3f);
        _settings.select_color.setA(0.3f);
        _settings.sub_task_color.setA(0.3f);
        _settings.sub_task_line_color.setA(0.3f);
        _settings.text_color.setA(0.3f);
        _settings.septa_stroke_color.setA(0.3f);
        if(_settings.mosaic_colors != null) {
            for (ElementColor color : _settings.mosaic_colors) {
                color.setA(0.3f);
            }
        }
    }

    @Override
    public void draw(GL10 gl) {
        if(isDone()) {
            return;
        }

        G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);

        float pw2 = _scale * _tileSize / 2.5f * 2;

        float pw = _scale *_tileSize;
        for (int y = 0; y < Rows; y++) {

            float drawY = y * _tileSize * _scale + _dy;
            for (int x = 0; x < Colls; x++) {

                float drawX = x * _tileSize * _scale + _dx;
                if(_highlightedChar != 0 && _matrix[x][y].c == _highlightedChar) {
                    if(_selected == null || _selected.x != x || _selected.y != y) {
                        gl.glColor4f(_settings.highlight_color.fr, _settings.highlight_color.fg, _settings.highlight_color.fb, _settings.highlight_color.fa);
                        G.draw(gl, _cursor, drawX + (pw - pw2) / 2, drawY + ((pw - pw2)) / 2, pw2, pw2);
                    }
                } else if(_highlightedChar != 0 && contains(_matrix[x][y].chars, _highlightedChar)) {
                    if(_selected == null || _selected.x != x || _selected.y != y) {
                        gl.glColor4f(_settings.highlight_many_numbers_color.fr, _settings.highlight_many_numbers_color.fg, _settings.highlight_many_numbers_color.fb, _settings.highlight_many_numbers_color.fa);
                        G.draw(gl, _cursor, drawX + (pw - pw2) / 2, drawY + ((pw - pw2)) / 2, pw2, pw2);
                    }
                }
            }
        }

        if(focused) {
            if(_selected != null) {
                gl.glColor4f(_settings.select_color.fr / 1.5f, _settings.select_color.fg / 1.5f, _settings.select_color.fb / 1.5f, _settings.select_color.fa / 1.5f);

                float drawX = _selected.x * _tileSize * _scale + _dx;
                float drawY = _selected.y * _tileSize * _scale + _dy;
                G.draw(gl, _cursor, drawX + (pw - pw2) / 2, drawY + ((pw - pw2)) / 2, pw2, pw2);
            }
        }

        AngleFont f = Game.crossFont;
        G.bindTexture(f.mTexture, gl, GL10.GL_LINEAR);
        gl.glColor4f(1, 1, 1, 1);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(_settings.text_color.fr, _settings.text_color.fg, _settings.text_color.fb, _settings.text_color.fa);


        float size = _tileSize * _scale;
        for (int y = 0; y < Rows; y++) {
            for (int x = 0; x < Colls; x++) {
                SudokuItem item = _matrix[x][y];
                if (item.isTask) {
                    continue;
                }

                float scale = 1.38f;
                if(Settings.CROSS_FONT == 2) {
                    scale = 1.3f;
                }

                if (item.c == 0) {
                    // candidates are drawn small in a 3x3 layout
                    for (int i = 0; i < _matrix[x][y].chars.length; i++) {
                        char c = _matrix[x][y].chars[i];
                        if (c == 0) {
                            continue;
                        }

                        float pad = 2 * _scale + (pw - pw2) / 2;
                        float w = (51.2f - 2 * _scale) * f.charWidth(c) / f.mHeight * _scale * 0.3f * scale * 0.7f;
                        float x1 = x * size + pad + _dx + (pw2 - 26 * _scale) / 2 * (i % 3) + 11 * _scale - w / 2;
                        float y1 = y * size + pad + _dy + _scale * (15 * (i / 3) + 3);

                        f.charTextureInt(c, mTextureIV);
                        G.draw(gl, mTextureIV, x1, y1, w, pw2 / 3.3f * scale * 0.7f);
                    }

                } else {
                    float h = f.mHeight * _scale * 0.3f * scale;
                    float w = f.charWidth(item.c) * _scale * 0.3f * scale;
                    float yShift = 0;
                    float xShift = 0;
                    if (item.c == '1') {
                        xShift = -6 * _scale * 0.3f * scale;
                    } else if (item.c == '2' || item.c == '4') {
                    } else if (item.c == '5' || item.c == '3') {
                        yShift = 4 * _scale * 0.3f * scale;
                    } else if (item.c == '7' || item.c == '8') {
                        yShift = 6 * _scale * 0.3f * scale;
                    }
                    float h_shift = 0.38f * h;
                    if(Settings.CROSS_FONT == 1) {
                        h_shift = 0.32f * h;
                    }
                    float x1 = x * size + _dx + size / 2 - w / 2 + xShift;
                    float y1 = (y * size + (_dy + h / 1.9f) + yShift) - h_shift;

                    f.charTextureInt(item.c, mTextureIV);
                    G.draw(gl, mTextureIV, x1, y1, w, h);
                }
            }
        }
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        super.draw(gl);
    }

    public void ensureCursorVisible() {
        float aw = _scale * _tileSize;
        float ax = CursorX * aw + _dx;
        float ay = CursorY * aw + _dy;
        float height = _parent.ScreenHeight - ((Game.mKeyboard != null && Game.mKeyboard.isVisible()) ? Game.mKeyboard.getVisibleHeight() : 0);

        float dx = _dx;
        float dy = _dy;
        if(ax < 0) {
            dx -= ax;
        } else if(ax + aw > _parent.ScreenWidth) {
            float ardx = ax + aw - _parent.ScreenWidth;
            dx -= ardx;
        }

        if(ay < 0) {
            dy -= ay;
        } else if(ay + aw > height) {
            float ardy = ay + aw - height;
            dy -= ardy;
        }

        _parent.moveTo(dx - (_dx - _parent.Dx), dy  - (_dy - _parent.Dy));
    }

    @Override
    public boolean hasHelp() {
        return _settings.hasAnswers;
    }

    @Override
    public String helpPreviewText() {
        return "";
    }

    @Override
    public boolean keyPress(KeyEvent event, ArrayList<String> stack, int extraModifier, int command) {
        if(isDone()) {
            return false;
        }

        int keyCode = 0;
        if(command == 0) {
            return true;
        } else if(command == 1) {
            keyCode = KeyEvent.KEYCODE_DEL;
        } else if(command == 2) {
            keyCode = KeyEvent.KEYCODE_SPACE;
        } else if(command == 3) {
            // undo
            if(_historySeek > 0) {
                _historySeek--;
                HistoryItem<SudokuItem> item = _history.get(_historySeek);
                _matrix[item.last.x][item.last.y].c = item.last.c;
                _matrix[item.last.x][item.last.y].chars = item.last.clone().chars;
                _selected = _matrix[item.last.x][item.last.y];
                CursorX = item.last.x;
                CursorY = item.last.y;
                ensureCursorVisible();
                onChange();
                if(_historySeek <= 0) {
                    Game.mKeyboard.setEnabledButton('\u0003', false);
                }
                Game.mKeyboard.setEnabledButton('\u0004', true);
            }
            return true;
        } else if(command == 4) {
            // redo
            if(_historySeek >= 0 && _historySeek < _history.size()) {
                HistoryItem<SudokuItem> item = _history.get(_historySeek);
                _matrix[item.current.x][item.current.y].c = item.current.c;
                _matrix[item.current.x][item.current.y].chars = item.current.clone().chars;
                _selected = _matrix[item.current.x][item.current.y];
                CursorX = item.current.x;
                CursorY = item.current.y;
                ensureCursorVisible();
                onChange();
                _historySeek++;
                if(_historySeek < 0 || _historySeek >= _history.size()) {
                    Game.mKeyboard.setEnabledButton('\u0004', false);
                }
                Game.mKeyboard.setEnabledButton('\u0003', true);
            }
            return true;
        } else if(command == 5) {
            // invert the candidates of the selected cell
            if(_selected == null) {
                return false;
            }
            if(_selected.c == 0) {
                SudokuItem c = _selected.clone();
                char nnn = 0;
                int count = 0;
                for (int j = 0; j < _selected.chars.length; j++) {
                    if (_selected.chars[j] == 0) {
                        count++;
                        nnn = _chars[j];
                        _selected.chars[j] = _chars[j];
                    } else {
                        _selected.chars[j] = 0;
                    }
                }
                _selected.c = count == 1 ? nnn : 0;
                addHist(c, _selected);
                onChange();
            } else {
                SudokuItem c = _selected.clone();
                for(int j = 0; j < _selected.chars.length; j++) {
                    _selected.chars[j] = _chars[j] == _selected.c ? 0 : _chars[j];
                }
                _selected.c = 0;
                addHist(c, _selected);
                onChange();
            }
            return true;
        } else if(command == 6) {
            return true;
        }

        if(_selected == null) {
            return false;
        }
        if(keyCode == KeyEvent.KEYCODE_DEL) {
            SudokuItem c = _selected.clone();
            _selected.c = 0;
            for (int j = 0; j < _selected.chars.length; j++) {
                _selected.chars[j] = 0;
            }
            addHist(c, _selected);
            onChange();
            return true;
        } else {
            SudokuItem c = _selected.clone();
            char ch = new String(new char[]{(char) command}).toUpperCase().toCharArray()[0];

            int a = -1;
            for(int z = 0; z < _chars.length; z++) {
                if(_chars[z] == ch){
                    a = z;
                    break;
                }
            }
            if(a == -1) {
                return true;
            }
            if((extraModifier & 1) == 1) {
                for(int j = 0; j < _selected.chars.length; j++) {
                     _selected.chars[j] = 0;
                }
            }
            _selected.chars[a] = (ch == _selected.chars[a]) ? 0 : ch;
            int count = 0;
            char nnn = 0;
            for (int j = 0; j < _selected.chars.length; j++) {
                if (_selected.chars[j] != 0) {
                    count++;
                    nnn = _selected.chars[j];
                }
            }
            _selected.c = count == 1 ? nnn : 0;
            _highlightedChar = ch;
            addHist(c, _selected);
            onChange();
        }
        return true;
    }

    @Override
    public void keyboardSizeChanged(int v) {
        ensureCursorVisible();
    }

    public void onChange() {
        changed();
        ensureCursorVisible();
        checkWin();

        if(_selected != null) {
            _highlightedChar = _selected.c;
            if(Game.mKeyboard != null) {
                Game.mKeyboard.setCharsSelected(_selected.chars);
            }
        }

        _parent.redraw();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isDone()) {
            return false;
        }

        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                _mscale = _scale;
                mClickPosition.mX = event.getX();
                mClickPosition.mY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if(_mscale != _scale){
                    break;
                }

                if(mClickPosition.distance(event.getX(), event.getY()) < 20) {
                    int x = (int) ((event.getX() - _dx) / _scale);
                    int y = (int) ((event.getY() - _dy) / _scale);

                    if (x > 0 && x < _w && y > 0 && y < _h) {
                        _parent.focus(this);

                        if(Game.mKeyboard != null && (!Game.mKeyboard.isVisible() || Game.mKeyboard.mCurrentType != KeyboardView.KeyboardType.sudoku)) {
                            _parent.showKeyboard(KeyboardView.KeyboardType.sudoku, this);
                            Game.mKeyboard.setEnabledButton('\u0003', _history.size() != 0 && _historySeek > 0);
                            Game.mKeyboard.setEnabledButton('\u0004', (_historySeek < 0 || _historySeek >= _history.size()) ? false : true);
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
    public void renderTex(Paint p, Canvas c, float dx, float dy, float w, float h, float dw, float dh, float lw) {
        float scale = Math.min(h / _h, w / _w);
        float scaledSize = scale * _tileSize;
        renderCells(p, c, dx, dy, scaledSize, scale);
        renderText(p, c, dx, dy, scaledSize, scale);
    }

    private void renderCells(Paint p, Canvas c, float dx, float dy, float scaledSize, float scale) {
        Paint gray = new Paint();
        gray.setColor(_settings.cell_border_color.getColor());
        float ssize = (float) Math.floor(_settings.grid_stroke_size * scale);
        ssize = ssize < 1 ? 1 : ssize;
        gray.setAntiAlias(true);
        gray.setStrokeWidth(ssize);
        gray.setStyle(Paint.Style.STROKE);
        Paint col = new Paint();
        col.setStyle(Paint.Style.FILL);

        Paint b = new Paint();
        b.setStyle(Paint.Style.STROKE);
        b.setColor(_settings.border_color.getColor());
        float bssize = (float) Math.ceil(_settings.border_stroke_size * scale);
        bssize = bssize < 1 ? 1 : bssize;
        b.setStrokeWidth(bssize);
        col.setColor(_settings.cell_color.getColor());

        Paint sepPen = new Paint();
        sepPen.setStyle(Paint.Style.STROKE);
        sepPen.setColor(_settings.septa_stroke_color.getColor());
        float septaStroke = (float) Math.ceil(_settings.septa_stroke_size * scale);
        septaStroke = septaStroke < 1 ? 1 : septaStroke;
        sepPen.setStrokeWidth(septaStroke);

        try {
            for (ColorElementHolder holder : _chains) {
                for (int i = 0; i < holder.elements.size() - 1; i++) {
                    Point cell = (Point) holder.elements.get(i);
                    Point n_cell = (Point) holder.elements.get(i + 1);
                    float y = cell.y * scaledSize + dy;
                    float x = cell.x * scaledSize + dx;
                    float ny = n_cell.y * scaledSize + dy;
                    float nx = n_cell.x * scaledSize + dx;

                    sepPen.setColor(holder.color.getColor());
                    c.drawLine(x + scaledSize / 2, y + scaledSize / 2, nx + scaledSize / 2, ny + scaledSize / 2, sepPen);
                }
            }
        } catch (Exception e) {
            Log.e(Game.TAG, e.getMessage() + ",  " + _settings.src, e);
        }

        Paint dPaint = null;
        if (isDone()) {
            dPaint = new Paint();
            dPaint.setStyle(Paint.Style.FILL);
            dPaint.setColor(Color.argb(220, 255, 255, 255));
        }

        for (int y = 0; y < Rows; y++) {
            float fy = y * scaledSize + dy;
            for (int x = 0; x < Colls; x++) {
                float xx = x * scaledSize + dx;

                float cx = scaledSize / 2 + xx;
                float cy = scaledSize / 2 + fy;
                c.drawCircle(cx, cy, scaledSize / 2.5f, col);

                if (isDone()) {
                    c.drawCircle(cx, cy, scaledSize / 2.5f, dPaint);
                }
            }
        }

        for (ColorElementHolder holder : _chains) {
            for (Point cell : (ArrayList<Point>) holder.elements) {
                float y = cell.y * scaledSize + dy;
                float x = cell.x * scaledSize + dx;

                gray.setColor(holder.color.getColor());
                c.drawCircle(x + scaledSize / 2, y + scaledSize / 2, scaledSize / 2.5f, gray);
            }
        }
    }

    private void renderText(Paint p, Canvas c, float dx, float dy, float scaledSize, float scale) {
        p.setColor(_settings.fixed_color.getColor());
        p.setLinearText(true);
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.LEFT);
        p.setTypeface(Game.mDefaultCrossFontTypeFace);
        p.setFakeBoldText(true);
        p.setTextSize((int) (scaledSize / 1.7f));
        float h = p.getTextSize();

        for (int y = 0; y < Rows; y++) {
            float fy = y * scaledSize + dy;
            for (int x = 0; x < Colls; x++) {
                if (!_matrix[x][y].isTask && !isDone()) {
                    continue;
                }

                float xx = x * scaledSize + dx;

                float cx = scaledSize / 2 + xx ;
                float cy = fy - scaledSize / 2 + h*2.05f;

                float posX = cx + (-p.measureText("" + _matrix[x][y].c) / 2);
                float posY = cy;
                c.drawText("" + _matrix[x][y].c, posX, posY, p);
            }
        }
    }


    @Override
    public void resetPuzzle() {
        for (int y = 0; y < Rows; y++) {
            for (int x = 0; x < Colls; x++) {
                if(_matrix[x][y].isTask) {
                    continue;
                }
                SudokuItem item = _matrix[x][y];
                item.c = 0;
                for(int j = 0; j < item.chars.length; j++) {
                    item.chars[j] = 0;
                }
            }
        }
        onChange();
    }


    @Override
    public void step(float t) {
        super.step(t);
    }

    @Override
    public void updatePageState(float dx, float dy, float scale) {
        _dx = dx + Settings_2.x * scale;
        _dy = dy + Settings_2.y * scale;
        _dw = _w * scale;
        _dh = _h * scale;
        _scale = Math.min(Settings_2.height * scale / _h,  Settings_2.width * scale / _w);
    }

    @Override
    public boolean hasReset() {
        return true;
    }
}
