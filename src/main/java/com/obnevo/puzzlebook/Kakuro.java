package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleFont;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.KakuroElement;
import com.obnevo.puzzlebook.model.PageObjectElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Kakuro extends com.obnevo.puzzlebook.PageObject {
    protected float _scale, _dy, _dx, _dw, _dh;
    private int CursorX;
    private int CursorY;
    private float _mscale;
    private KakuroItem _selected = null;
    private Stack<HistoryItem<KakuroItem>> _history = new Stack<HistoryItem<KakuroItem>>();
    private int _historySeek = -1;
        private final float _tileSize = 64f;
        protected int[] _cursor = new int[]{688, 23, 16, -16};
        protected int[] mTextureIV = new int[4];
        private boolean _isWin = false;

    private AngleVector mClickPosition = new AngleVector();

    private void addHist(KakuroItem last, KakuroItem current){
        if(_historySeek != -1)
            while(_historySeek < _history.size())
                _history.pop();
        _history.push(new HistoryItem<KakuroItem>(last, current.clone()));
        _historySeek = _history.size();
        Game.mKeyboard.setEnabledButton('\u0003', true);
        Game.mKeyboard.setEnabledButton('\u0004', false);
    }
        private char[] _chars = new char[]{'1','2','3','4','5','6','7','8','9'};
        private KakuroItem[][] _matrix;
    private final CopyOnWriteArrayList<Point> _highlightedCeils = new CopyOnWriteArrayList<Point>();
    private final KakuroElement _settings;
    private final AngleSurfaceView _view;
    private final Context _context;
    private final boolean _alwaysSmall;

    public Kakuro(AngleSurfaceView view, Context context, PageScreen screen, PageObjectElement e){
        super(screen, e, false);
        _settings = (KakuroElement)e;
        _view = view;
        _context = context;
        _alwaysSmall = Settings.ALWAYS_SMALL_DIGIT;

        try {
            _matrix = DBUtil.readKakuro(_parent.Magazine.id, e.id, e.src);
            Colls =  _matrix.length;
            Rows = _matrix[0].length;
            _w = Colls*_tileSize;
            _h = Rows*_tileSize;
            Load();
            checkWin();
        } catch (Exception e1) {
            DBUtil.postError(e1, _parent.Magazine.id + ", " + e.src);
        }
    }

    private void addHlt(ArrayList<Point> points) {
        _highlightedCeils.addAllAbsent(points);
    }

        private int Colls;
    private int Rows;
        private float _w, _h;

    private void doClick(int x, int y) {
            CursorX = (int)(x/_tileSize);
            CursorY = (int)(y/_tileSize);
            if(CursorX<0) CursorX = 0;
            if(CursorY<0) CursorY = 0;
            if(CursorX>=Colls) CursorX = Colls -1;
            if(CursorY>=Rows) CursorY = Rows -1;
            _selected = null;
            KakuroItem item = _matrix[CursorX][CursorY];
            if(!item.isTask){
                _selected = item;
                if(_selected != null && Game.mKeyboard != null)
                    Game.mKeyboard.setCharsSelected(_selected.chars);
            } else {
                if(Game.mKeyboard != null) Game.mKeyboard.setCharsSelected(null);
            }
    }
    private void renderCells(android.graphics.Paint mPaint, Canvas canvas, float x, float y, float w, float scale) {
            android.graphics.Paint p;
            p = new Paint();
            p.setColor(_settings.cell_border_color.getColor());
            float strokeWidth = (float)Math.floor(_settings.grid_stroke_size * scale);
            if(strokeWidth<1f) strokeWidth = 1f;
            p.setStrokeWidth(strokeWidth);
            p.setStyle(Paint.Style.STROKE);
            p.setAntiAlias(true);

            Paint data = new Paint();
            data.setStyle(Paint.Style.FILL);

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(_settings.border_color.getColor());
            float borderWidth = (float)Math.ceil(_settings.border_stroke_size * scale);
            if(borderWidth<1f) borderWidth = 1f;
            float d = borderWidth/2;
            paint.setStrokeWidth(borderWidth);

            for(int i=0; i< Rows; i++){
                float j0 = y+i*w;
                for(int j=0; j< Colls; j++){
                    KakuroItem item = _matrix[j][i];
                    float i0 = x+j*w;
                    data.setColor(_settings.cell_color.getColor());
                    if(item.isTask){
                        if(item.colSum != 0 || item.rowSum != 0)
                            data.setColor(_settings.header_cell_color.getColor());
                        else
                            data.setColor(_settings.border_color.getColor());
                    } else if(isDone()){
                        data.setColor(_settings.fixed_color.getColor());
                    }

                    float sw = strokeWidth / 2;
                    canvas.drawRect(new RectF(i0+sw, j0+sw, i0+w-sw, j0+w-sw), data);

                }
            }
            for(int i=0; i< Rows; i++){
                float j0 = y+i*w;
                for(int j=0; j< Colls; j++){
                    KakuroItem item = _matrix[j][i];
                    float i0 = x+j*w;
                    RectF rect = new RectF(i0, j0, i0+w, j0+w);
                    if(item.isTask) {
                        p.setColor(_settings.header_border_color.getColor());
                        if(item.rowSum != 0 || item.colSum != 0) {
                            float sw = strokeWidth + strokeWidth;
                            p.setStrokeWidth(sw);
                            canvas.drawLine(rect.left + sw, rect.top + sw, rect.right, rect.bottom, p);
                            p.setStrokeWidth(strokeWidth);
                        }
                    } else {
                        p.setColor(_settings.cell_border_color.getColor());
                    }
                    canvas.drawRect(rect, p);

                }
            }

            for(int i=0; i< Rows; i++){
                float j0 = y+i*w;
                for(int j=0; j< Colls; j++){
                    float i0 = x+j*w;
                    RectF rect = new RectF(i0, j0,i0+w,j0+w);
                    if(i==0){
                        canvas.drawLine(rect.left-d, rect.top, rect.right+d, rect.top, paint);
                    }
                    if(i== Rows-1){
                        canvas.drawLine(rect.left-d, rect.bottom, rect.right+d, rect.bottom, paint);
                    }
                    if(j==0){
                        canvas.drawLine(rect.left, rect.top-d, rect.left, rect.bottom+d, paint);
                    }
                    if(j== Colls-1){
                        canvas.drawLine(rect.right, rect.top-d, rect.right, rect.bottom+d, paint);
                    }
                }
            }
    }
    private void renderText(android.graphics.Paint mPaint, Canvas mScratchCanvas, float x, float y, float w, float scale){

        mPaint.setLinearText(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setFakeBoldText(false);
        float padding = scale * 5;

        for(int i=0; i< Rows; i++){
            float j0 = y+i*w;
            for(int j=0; j< Colls; j++){
                KakuroItem item = _matrix[j][i];
                float i0 = x+j*w;
                RectF rect = new RectF(i0, j0,i0+w,j0+w);

                if(item.isTask){
                    mPaint.setColor(_settings.header_text_color.getColor());
                    float textSize = w / 3.0f;
                    mPaint.setTextSize(textSize);

                    if(item.rowSum != 0) {
                        mScratchCanvas.drawText(""+_matrix[j][i].rowSum,
                                rect.right - mPaint.measureText(""+_matrix[j][i].rowSum)-padding,
                                rect.top + textSize+padding/2, mPaint);
                    }
                    if(item.colSum != 0) {
                        mScratchCanvas.drawText(""+_matrix[j][i].colSum,
                                rect.left+padding,
                                rect.bottom - padding*1.5f, mPaint);
                    }
                }

                if(isDone() && item.c!='\0') {
                    mPaint.setColor(_settings.text_color.getColor());
                    mPaint.setTextSize((int) (w / 1.3f));

                    float textSize = mPaint.getTextSize();
                    mScratchCanvas.drawText(""+item.c,
                            rect.left +w / 2 - mPaint.measureText(""+item.c) / 2,
                            rect.top - w / 2 + textSize / 1.5f + textSize, mPaint);
                }
            }
        }
    }

    @Override
    public ArrayList<String[]> GetSaveData() {
        StringBuilder sb = new StringBuilder();
        for(int i=0; i< Colls; i++)
            for(int j=0; j< Rows; j++) {
                KakuroItem item = _matrix[i][j];
                if(item.isTask || item.isEmpty())
                    continue;
                char x = (char) i;
                if (x == '\r') x = 1013;
                char y = (char) j;
                if (y == '\r') y = 1013;
                char v = _matrix[i][j].c;
                if (v == '\r') v = 1013;
                sb.append(x).append(y).append(v);
                short b = 0;
                for(int k=0; k< _matrix[i][j].chars.length; k++)
                    if(_matrix[i][j].chars[k] != '\0')
                        b = (short) (b | (1<<k));
                char z = (char)b;
                if (z == '\r') z = 1013;
                sb.append(z);
            }
        ArrayList<String[]> ret = new ArrayList<String[]>();
        ret.add(new String[]{"save", sb.toString()});
        ret.add(new String[]{"isDone", isDone()? "1" : "0"});
        return ret;
    }

    @Override
    public void Load(){
        try {
            HashMap<String, String> data = CloudSaver.load(_parent.Magazine, this);
            if (data == null || data.size() == 0) {
                return;
            }
            String save = data.get("save");
            if(save == null){
                return;
            }
            for(int k = 0; k< save.length(); k+=4){
                char x = save.charAt(k);
                char y = save.charAt(k+1);
                if(x==1013) x = '\r';
                if(y==1013) y = '\r';
                _matrix[x][y].c = save.charAt(k+2);
                _matrix[x][y].c =
                        (_matrix[x][y].c==1013)? '\r' : _matrix[x][y].c;
                short b = (short) save.charAt(k+3);
                if(b==1013) b = '\r';
                for(int i=0;i<_matrix[x][y].chars.length;i++){
                    if((b & (1<<i)) != 0){
                        _matrix[x][y].chars[i] = (i+1+"").charAt(0);
                    }
                }
            }
            setDone("1".equals(data.get("isDone")), false);
        } catch (Exception e) {
            DBUtil.postError(e);
        }
    }

    @Override
    public boolean applyHint() {
        if(_matrix[CursorX][CursorY].answer>'0'){
            for(int i=0;i<_matrix[CursorX][CursorY].chars.length;i++)
                _matrix[CursorX][CursorY].chars[i] = '\0';

            for(int i=0;i<_matrix[CursorX][CursorY].chars.length;i++)
                if(_chars[i] == _matrix[CursorX][CursorY].answer)
                    _matrix[CursorX][CursorY].chars[i] = _matrix[CursorX][CursorY].answer;
            _matrix[CursorX][CursorY].c = _matrix[CursorX][CursorY].answer;

            onChange();
            return true;
        }
        return false;
    }

    public void checkWin() {
            _highlightedCeils.clear();
            boolean ok = true;
            for(int i=0;i< Rows;i++){
                for(int j=0;j< Colls;j++){
                    KakuroItem k = _matrix[j][i];
                    if(k.isTask){
                        ArrayList<KakuroItem> snippets = new ArrayList<>();
                        ArrayList<Point> _hlt = new ArrayList<>();
                        boolean hlt = true;
                        if(k.rowSum != 0) {
                            int sum = 0;
                            for (int a = j + 1; a < Colls; a++) {
                                KakuroItem ki = _matrix[a][i];
                                if (ki.isTask)
                                    break;
                                snippets.add(ki);
                                if (ki.c == '\0') {
                                    hlt = false;
                                } else {
                                    _hlt.add(new Point(a, i));
                                    sum += Integer.parseInt(ki.c + "");
                                }
                            }

                            if (k.rowSum != sum) {
                                if (hlt) {
                                    ok = false;
                                    addHlt(_hlt);
                                } else {
                                    ok = false;
                                }
                            }
                            for (int a = 0; a < snippets.size(); a++) {
                                for (int b = 0; b < snippets.size(); b++) {
                                    if (a != b && snippets.get(a).c != '\0' && snippets.get(b).c != '\0') {
                                        if (snippets.get(a).c == snippets.get(b).c) {
                                            _highlightedCeils.addIfAbsent(new Point(snippets.get(a).x, snippets.get(a).y));
                                            _highlightedCeils.addIfAbsent(new Point(snippets.get(b).x, snippets.get(b).y));
                                            ok = false;
                                        }
                                    }
                                }
                            }
                        }

                        snippets.clear();
                        _hlt = new ArrayList<>();
                        hlt = true;
                        if(k.colSum != 0) {
                            int sum = 0;
                            for (int a = i + 1; a < Rows; a++) {
                                KakuroItem ki = _matrix[j][a];
                                if (ki.isTask)
                                    break;
                                snippets.add(ki);
                                if (ki.c == '\0') {
                                    hlt = false;
                                } else {
                                    _hlt.add(new Point(j, a));
                                    sum += Integer.parseInt(ki.c + "");
                                }
                            }

                            if (k.colSum != sum) {
                                if (hlt) {
                                    ok = false;
                                    addHlt(_hlt);
                                } else {
                                    ok = false;
                                }
                            }
                            for (int a = 0; a < snippets.size(); a++) {
                                for (int b = 0; b < snippets.size(); b++) {
                                    if (a != b && snippets.get(a).c != '\0' && snippets.get(b).c != '\0') {
                                        if (snippets.get(a).c == snippets.get(b).c) {
                                            _highlightedCeils.addIfAbsent(new Point(snippets.get(a).x, snippets.get(a).y));
                                            _highlightedCeils.addIfAbsent(new Point(snippets.get(b).x, snippets.get(b).y));
                                            ok = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            _isWin = ok;
        if(ok && !isDone()){
            setDone(true);
            this.focused = false;
            _parent.hideKeyboard();
            DBUtil.postScoreResult(_parent.Magazine, this);
        }
    }

    @Override
    public void draw(GL10 gl) {
        if(isDone()) return;
		G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);

            try {
                for (Point s: _highlightedCeils) {
                    int y_ = s.y;
                    float y = (_dy + y_ * _tileSize * _scale);
                    int x_ = s.x;
                    float x = (_dx + x_ * _tileSize * _scale);
                    if(_selected != null && _selected.x == x_ && _selected.y == y_)
                        continue;
                    gl.glColor4f(_settings.highlight_color.fr, _settings.highlight_color.fg, _settings.highlight_color.fb, _settings.highlight_color.fa);
                    G.draw(gl, _cursor,
                            x,
                            y,
                            _tileSize * _scale,
                            _tileSize * _scale);
                }


        if(focused && _selected != null){
            gl.glColor4f(_settings.select_color.fr/1.5f, _settings.select_color.fg/1.5f, _settings.select_color.fb/1.5f, _settings.select_color.fa/1.5f);
            G.draw(gl, _cursor,
                    _dx + _selected.x*_tileSize*_scale,
                    _dy + _selected.y*_tileSize*_scale,
                    _tileSize * _scale,
                    _tileSize * _scale);
        }

		AngleFont crossFont = Game.crossFont;
		G.bindTexture(crossFont.mTexture, gl, GL10.GL_LINEAR);

		float w = 1.0f;
		float h = 1.0f;
        gl.glColor4f(w,h,w,h);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(_settings.text_color.fr, _settings.text_color.fg, _settings.text_color.fb, _settings.text_color.fa);
        float tileSize = _tileSize * _scale;
        for(int i=0;i< Rows;i++){
            for(int j=0;j< Colls;j++){
                if(_matrix[j][i].isTask) continue;
                char c = _matrix[j][i].c;
                if(c == '\0'){
                    // small candidate digits in a 3x3 layout
                    for (int k = 0; k<_matrix[j][i].chars.length; k++){
                        if (_matrix[j][i].chars[k] != '\0') {
                            char d = _matrix[j][i].chars[k];
                            float sw = _tileSize*crossFont.charWidth(d)/ crossFont.mHeight*_scale;
                            float _tl = tileSize;
                            float sx = 26 * _scale;
                            float x_ = (k % 3) * (_tl - sx) / 2 + 13 * _scale - sw*0.4f/2;
                            float y_ = (k / 3 * 18 + 3) * _scale;
                            float x = _dx + j * _tileSize * _scale + x_;
                            float y = _dy + i * _tileSize * _scale + y_;
                            crossFont.charTextureInt(d, mTextureIV);
                            G.draw(gl, mTextureIV, x, y, sw * 0.4f, tileSize / 2.6f);
                        }
                    }
                } else {
                    char d = _matrix[j][i].c;
                    float sw = _tileSize*crossFont.charWidth(d)/ crossFont.mHeight*_scale;
                    float _tl = tileSize;
                    float x_ = _tl / 2 - sw / 2f *0.8f;
                    float y_ = 8 * _scale;
                    float x = _dx + j * _tileSize * _scale + x_;
                    float y = _dy + i * _tileSize * _scale + y_;

                    crossFont.charTextureInt(d, mTextureIV);
                    G.draw(gl, mTextureIV, x, y, sw * 0.8f, tileSize * 0.8f);
                }
            }
        }
        } catch (Exception e){
            // errors while drawing are ignored
        }
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);


        super.draw(gl);
    }

    public void ensureCursorVisible() {
                float x = CursorX * _tileSize * _scale + _dx;
                float y = CursorY * _tileSize * _scale + _dy;

                float h = _parent.ScreenHeight - (Game.mKeyboard != null && Game.mKeyboard.isVisible()?Game.mKeyboard.getVisibleHeight():0);
                float dx = _dx;
                if(x < 0) dx = _dx - x;
                else if(x+_tileSize * _scale > _parent.ScreenWidth) dx = _dx - (x + _tileSize * _scale - _parent.ScreenWidth);

                float dy = _dy;
                if(y < 0) dy = _dy - y;
                else if(y+_tileSize * _scale > h) dy = _dy - (y + _tileSize * _scale - h);
                _parent.moveTo(dx - (_dx - _parent.Dx), dy - (_dy - _parent.Dy));
    }

    @Override
    public boolean hasHelp() {
        return _matrix[0][0].answer != '\0';
    }

    @Override
    public String helpPreviewText() {
        return "";
    }

    @Override
        public boolean keyPress(KeyEvent event,
                                   ArrayList<String> cbStrings,
                                   int special_flags,
                                   int keyNum) {
            if(isDone())
                    return false;
            if(_selected != null && _selected.ic > '\0')
                    return false;
            if(keyNum == 0){
                return true;
            } else if(keyNum == 3){
                    // undo
                    if(_historySeek <= 0){
                        return true;
                    } else {
                        _historySeek--;
                        HistoryItem<KakuroItem> cell = _history.get(_historySeek);
                        _matrix[cell.last.x][cell.last.y].c = cell.last.c;
                        _matrix[cell.last.x][cell.last.y].chars = cell.last.clone().chars;
                        _selected = _matrix[cell.last.x][cell.last.y];
                        CursorX = cell.last.x;
                        CursorY = cell.last.y;
                        ensureCursorVisible();
                        onChange();
                        if(_historySeek <= 0)
                            Game.mKeyboard.setEnabledButton('\u0003', false);
                        Game.mKeyboard.setEnabledButton('\u0004', true);
                    }
                    return true;
            } else if(keyNum == 4){
                // redo
                if(_historySeek >= 0 && _historySeek < _history.size()){
                    HistoryItem<KakuroItem> cell = _history.get(_historySeek);
                    _matrix[cell.current.x][cell.current.y].c = cell.current.c;
                    _matrix[cell.current.x][cell.current.y].chars = cell.current.clone().chars;
                    _selected = _matrix[cell.current.x][cell.current.y];
                    CursorX = cell.current.x;
                    CursorY = cell.current.y;
                    ensureCursorVisible();
                    onChange();
                    _historySeek++;
                    if(_historySeek < 0 || _historySeek >= _history.size())
                        Game.mKeyboard.setEnabledButton('\u0004', false);
                    Game.mKeyboard.setEnabledButton('\u0003', true);
                }
                return true;
            } else if(keyNum == 5){
                    // invert the candidate marks
                    if(_selected == null) return false;
                    if(_selected.c != '\0'){
                        KakuroItem save = _selected.clone();
                        for (int i = 0; i < _selected.chars.length; i++) {
                            _selected.chars[i] = (_chars[i]==_selected.c)? '\0' : _chars[i];
                        }
                        _selected.c = '\0';
                        addHist(save, _selected);
                        onChange();
                        return true;
                    }
                    KakuroItem save = _selected.clone();
                    int j = 0;
                    char c = '\0';
                    for (int i = 0; i < _selected.chars.length; i++) {
                        if(_selected.chars[i] == '\0') {
                            _selected.chars[i] = _chars[i];
                            c = _chars[i];
                            j++;
                        } else {
                            _selected.chars[i] = '\0';
                        }
                    }
                    _selected.c = (j==1)? c : '\0';
                    addHist(save, _selected);
                    onChange();
                    return true;
            } else if(keyNum == 6) {
                return true;
            }
            if(_selected == null || _selected.ic > '\0'){
                return false;
            }
            if(keyNum == 1){
                // delete
                KakuroItem save = _selected.clone();
                _selected.c = '\0';
                for (int i = 0; i < _selected.chars.length; i++)
                    _selected.chars[i] = '\0';
                addHist(save, _selected);
                onChange();
                return true;
            } else {
                KakuroItem save = _selected.clone();
                char d = (new String(new char[]{(char)keyNum}).toUpperCase().toCharArray()[0]);
                int index = -1;
                for(int i=0;i<_chars.length;i++)
                    if(_chars[i] == d){
                        index = i;
                        break;
                    }
                if(index == -1)
                    return true;

                boolean key = (special_flags & 1) == 1;
                if(key)
                    for(int i=0;i<_selected.chars.length;i++){
                        _selected.chars[i] = '\0';
                    }

                if(_alwaysSmall && !key && _selected.c == d) {
                    _selected.chars[index] = d;
                } else {
                    _selected.chars[index] = (d == _selected.chars[index]) ? '\0' : d;
                }
                int j = 0;
                char c = '\0';
                for (int i = 0; i < _selected.chars.length; i++) {
                    if(_selected.chars[i] != '\0') {
                        c = _selected.chars[i];
                        j++;
                    }
                }
                if(_alwaysSmall && !key){
                    _selected.c = '\0';
                } else {
                    _selected.c = (j == 1) ? c : '\0';
                }
                addHist(save, _selected);
                onChange();
                return true;
            }
        }

    @Override
    public void keyboardSizeChanged(int keyboardHeight) {
        ensureCursorVisible();
    }

    public void onChange(){
        changed();
        ensureCursorVisible();
        checkWin();
            if(_selected != null && Game.mKeyboard != null)
                    Game.mKeyboard.setCharsSelected(_selected.chars);
        _parent.redraw();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isDone())
            return false;
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                _mscale = _scale;
                mClickPosition.mX = event.getX();
                mClickPosition.mY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if(_mscale != _scale || mClickPosition.distance(event.getX(), event.getY()) >= 20)
                    break;
                int x = (int) ((event.getX() - _dx) / _scale);
                int y = (int) ((event.getY() - _dy)/ _scale);
                if(x> 0 && x< _w && y> 0 && y< _h) {
                    _parent.focus(this);
                    if(Game.mKeyboard != null && (!Game.mKeyboard.isVisible() || Game.mKeyboard.mCurrentType != KeyboardView.KeyboardType.sudoku)) {
                        _parent.showKeyboard(KeyboardView.KeyboardType.sudoku, this);
                        Game.mKeyboard.setEnabledButton('\u0003', !(_history.size() == 0) && _historySeek > 0);
                        Game.mKeyboard.setEnabledButton('\u0004', _historySeek >= 0 && _historySeek < _history.size());
                        Game.mKeyboard.setFlags(1);
                    }
                    doClick(x, y);
                } else {
                    focused = false;
                }
                break;
        }
        return false;
    }

    @Override
        public void renderTex(android.graphics.Paint paint,
                        android.graphics.Canvas canvas, float x, float y, float w, float h,
        float cx, float cy, float scale) {
            scale = Math.min(h / _h, w / _w);
            w = _tileSize * scale;

            renderCells(paint, canvas, x,y,w,scale);
            renderText(paint, canvas, x, y, w, scale);
    }


    @Override
    public void resetPuzzle() {
        for(int i=0;i< Rows;i++){
            for(int j=0;j< Colls;j++){
                KakuroItem k = _matrix[j][i];
                if(k.isTask) continue;
                k.c = k.ic;
                for(int s=0;s<k.chars.length;s++){
                    k.chars[s] = '\0';
                }
            }
        }
        onChange();
    }

    @Override
    public boolean hasReset() {
        return true;
    }

    @Override
    public void step(float elapsedTime) {
        super.step(elapsedTime);
    }

    @Override
    public void updatePageState(float pageDX, float pageDY, float scale) {
        _dx = pageDX + Settings_2.x * scale;
        _dy = pageDY + Settings_2.y * scale;
        _dw = _w * scale;
        _dh = _h * scale;
        _scale = Math.min(Settings_2.height * scale / _h, Settings_2.width * scale / _w);
    }
}
