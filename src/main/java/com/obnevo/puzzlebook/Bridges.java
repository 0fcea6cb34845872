package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.BridgesElement;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

public class Bridges extends PageObject {
	private final float _hintShowTime = 300;
    private final BridgesElement _settings;
    private final AngleSurfaceView _view;
    private final Context _context;
    protected int[] _cursor = new int[] {593, 999, 128, -128};
    protected int[] _line = new int[] {688,23,16,-16};

    private final BridgesItem[][] _matrix;
    private final int _colls;
    private final int _rows;
    private final float _w;
    private final float _h;
    private Object  _sync = new Object();
	private float _scale, _dw, _dh, _dx, _dy;
    private BridgesItem _selected;
    private float _selectedDuration = 400;
    private float _selectedTime = -1;
    private float _selectedTimeDir = 1;
    private float _tileSize = 64;
    private int _helpCursorX, _helpCursorY;
    private int _lastX = -1, _lastY = -1;
    private Stack<HistoryItem<ArrayList<BridgesItem>>> _history = new Stack();
    private int _historySeek = -1;
    private float _hintTime;
    private PointF finger = new PointF();
    private boolean _isWin;
    private int _selectedKey = -1;
    private long _clickTime;
    private boolean _skipClick;
    private AngleVector mClickPosition = new AngleVector();
    
	public Bridges(AngleSurfaceView view, Context context, PageScreen parent, PageObjectElement settings) {
		super(parent, settings, false);
        _settings = (BridgesElement) settings;
		_view = view;
		_context = context;
		_matrix = FormatReader.readBridges(_parent.Magazine.id, settings.src);
        _colls = _matrix.length;
        _rows = _matrix[0].length;
        _w = _colls * _tileSize;
        _h = _rows * _tileSize;

        // link each cell to the nearest islands in all four directions
        for (int y = 0; y < _rows; y++) {
            for (int x = 0; x < _colls; x++) {
                BridgesItem item = _matrix[x][y];
                for (int xx = x - 1; xx >= 0; xx--) {
                    BridgesItem neighbor = _matrix[xx][y];
                    if (neighbor.task != 0) {
                        item.toLeft = neighbor;
                        break;
                    }
                }
                for (int xx = x + 1; xx < _colls; xx++) {
                    BridgesItem neighbor = _matrix[xx][y];
                    if (neighbor.task != 0) {
                        item.toRight = neighbor;
                        break;
                    }
                }
                for (int yy = y - 1; yy >= 0; yy--) {
                    BridgesItem neighbor = _matrix[x][yy];
                    if (neighbor.task != 0) {
                        item.toTop = neighbor;
                        break;
                    }
                }
                for (int yy = y + 1; yy < _rows; yy++) {
                    BridgesItem neighbor = _matrix[x][yy];
                    if (neighbor.task != 0) {
                        item.toBottom = neighbor;
                        break;
                    }
                }
            }
        }
        Load();
	}

	
	private void renderCells(Paint paint, Canvas canvas,float padd_x, float padd_y, float tileXSize, float scale) {
		Paint cp = new Paint();
        cp.setStyle(Paint.Style.FILL);

        Paint bp = new Paint();
        bp.setStyle(Paint.Style.STROKE);
        bp.setColor(_settings.island_border_color.getColor());
        float sw = (float) Math.ceil(_settings.island_border_width * scale);
        if (sw < 1) sw = 1;
        bp.setStrokeWidth(sw);
        bp.setAntiAlias(true);
        // render islands, then their borders
        cp.setColor(_settings.island_color.getColor());
        
        for (int y = 0; y < _rows; y++) {
            float py = padd_y + tileXSize * y;
            for (int x = 0; x < _colls; x++) {
                float px = padd_x + tileXSize * x;
                if (_matrix[x][y].task != 0) {
                    canvas.drawCircle(px + tileXSize / 2, py + tileXSize / 2, tileXSize / 2.5f, cp);
                }
            }
        }
        for (int y = 0; y < _rows; y++) {
            float py = padd_y + (tileXSize) * y;
            for (int x = 0; x < _colls; x++) {
                float px = padd_x + tileXSize * x;
                if (_matrix[x][y].task != 0) {
                    canvas.drawCircle(px + tileXSize / 2, py + tileXSize / 2, tileXSize / 2.5f, bp);
                }
            }
        }

        // render bridges
        if (isDone()) {
            cp.setColor(_settings.bridge_color.getColor());
            float bridge_width = (float) Math.floor(_settings.bridge_width * scale);
            if (bridge_width < 1) bridge_width = 1;
            cp.setAntiAlias(true);
            cp.setStrokeWidth(bridge_width);
            cp.setStyle(Paint.Style.STROKE);
            float stepXpadd = (tileXSize - (tileXSize / 2.5f * 2)) / 2;
            for (int y = 0; y < _rows; y++) {
                float py = padd_y + tileXSize * y;
                for (int x = 0; x < _colls; x++) {
                    float px = padd_x + tileXSize * x;
                    BridgesItem item = _matrix[x][y];
                    if (item.task != 0 && item.answerLeft != 0) {
                        if (item.toLeft != null) {
                            BridgesItem neighbor = item.toLeft;
                            float lx = padd_x + tileXSize * neighbor.x + tileXSize;
                            if (item.answerLeft == 1) {
                                canvas.drawLine(lx - stepXpadd, py + tileXSize / 2, lx - stepXpadd + px - lx + stepXpadd * 2, py + tileXSize / 2, cp);
                            } else if (item.answerLeft == 2) {
                                canvas.drawLine(lx - stepXpadd, py + tileXSize / 2 - bridge_width, lx - stepXpadd + px - lx + stepXpadd * 2, py + tileXSize / 2 - bridge_width, cp);
                                canvas.drawLine(lx - stepXpadd, py + tileXSize / 2 + bridge_width, lx - stepXpadd + px - lx + stepXpadd * 2, py + tileXSize / 2 + bridge_width, cp);
                            }
                        }
                    }
                    if (item.task != 0 && item.answerTop != 0) {
                        if (item.toTop != null) {
                            BridgesItem neighbor = item.toTop;
                            float ty = padd_y + tileXSize * neighbor.y + tileXSize;
                            if (item.answerTop == 1) {
                                canvas.drawLine(px + tileXSize / 2, ty - stepXpadd, px + tileXSize / 2, ty - stepXpadd + py - ty + stepXpadd * 2, cp);
                            }
                            if (item.answerTop == 2) {
                                float x_rate = px + tileXSize / 2 - bridge_width / 2;
                                canvas.drawLine(x_rate - bridge_width, ty - stepXpadd, x_rate - bridge_width, ty - stepXpadd + py - ty + stepXpadd * 2, cp);
                                canvas.drawLine(x_rate + bridge_width, ty - stepXpadd, x_rate + bridge_width, ty - stepXpadd + py - ty + stepXpadd * 2, cp);
                            }
                        }
                    }
                }
            }
        }

    }

    private void renderText(Paint paint, Canvas canvas,float padd_x, float padd_y, float tileXSize, float scale) {
        paint.setColor(_settings.text_color.getColor());
        paint.setLinearText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Game.mDefaultCrossFontTypeFace);
        paint.setFakeBoldText(true);
        paint.setTextSize((int) ((tileXSize) / 1.7f));

        float paint_y = paint.getTextSize() * 2.05f;
        for (int y = 0; y < _rows; y++) {
            float py = padd_y + tileXSize * y;
            for (int x = 0; x < _colls; x++) {
                float px = padd_x + tileXSize * x;
                BridgesItem item = _matrix[x][y];
                if (item.task != 0) {
                    float paint_x = paint.measureText(item.task + "");
                    canvas.drawText(item.task + "", px + tileXSize / 2 - paint_x / 2, py - (tileXSize / 2 - paint_y), paint);
                }
            }

        }
	}

    private void addBindedBrige (ArrayList<BridgesItem> items, BridgesItem item){
        if (item == null){
            return;
        }
        if (item.toTop != null && item.bridgesTop > 0 && !items.contains(item.toTop)) {
            items.add(item.toTop);
            addBindedBrige(items, item.toTop);
        }
        if (item.toLeft != null && item.bridgesLeft > 0 && !items.contains(item.toLeft)) {
            items.add(item.toLeft);
            addBindedBrige(items, item.toLeft);
        }
        if (item.toBottom != null && item.toBottom.bridgesTop > 0 && !items.contains(item.toBottom)) {
            items.add(item.toBottom);
            addBindedBrige(items, item.toBottom);
        }
        if (item.toRight != null && item.toRight.bridgesLeft > 0 && !items.contains(item.toRight)) {
            items.add(item.toRight);
            addBindedBrige(items, item.toRight);
        }
    }

    private void checkWin (){
        if (isDone()) {
            return;
        }
        ArrayList<BridgesItem> items = new ArrayList<BridgesItem>();
        // check we have all of nums
        for (int y = 0; y < _rows; y++) {
            for (int x = 0; x < _colls; x++) {
                BridgesItem item = _matrix[x][y];
                if (item.task != 0) {
                    int count = item.bridgesLeft + item.bridgesTop;
                    if (item.toRight != null) {
                        count += item.toRight.bridgesLeft;
                    }
                    if (item.toBottom != null) {
                        count += item.toBottom.bridgesTop;
                    }
                    if (count != item.task) {
                        return;
                    }
                    items.add(item);
                }
            }
        }
        if (items.size() == 0){
            return;
        }
        // check that all of items are binded
        // this also make sure that we do not have any isolated regions
        ArrayList<BridgesItem> binded = new ArrayList<BridgesItem>();
        binded.add(items.get(0));
        addBindedBrige(binded, items.get(0));

        // check all of items are binded with others
        for (BridgesItem item : items) {
            if (!binded.contains(item)){
                return;
            }
        }
        _isWin = true;
        if (!isDone()) {
            setDone(true);
            setTransparent();
            DBUtil.postScoreResult(_parent.Magazine, this);
        }
    }

    private Boolean buildBridge (BridgesItem startItem, BridgesItem endItem){
        if (startItem.x != endItem.x && startItem.y != endItem.y) {
            return false;
        }
        boolean built = false;
        if (startItem.x == endItem.x) {
            int yStart = startItem.y < endItem.y ? startItem.y : endItem.y;
            int yEnd = startItem.y > endItem.y ? startItem.y : endItem.y;
            ArrayList<BridgesItem> last = new ArrayList<BridgesItem>();
            ArrayList<BridgesItem> current = new ArrayList<BridgesItem>();

            if (startItem.y < endItem.y) {
                if (endItem.bridgesTop < 2 && endItem == startItem.toBottom) {
                    last.add(endItem.clone());
                    endItem.bridgesTop++;
                    current.add(endItem.clone());
                    built = true;
                }
            } else {
                if (startItem.bridgesTop < 2 && startItem == endItem.toBottom) {
                    last.add(startItem.clone());
                    startItem.bridgesTop++;
                    current.add(startItem.clone());
                    built = true;
                }
            }
            if (built) {
                // remove horizontal bridges crossed by the new one
                for (int y = yStart + 1; y < yEnd; y++) {
                    for (int x = startItem.x + 1; x < _colls; x++) {
                        BridgesItem item = _matrix[x][y];
                        if (item.task != 0) {
                        	if (item.bridgesLeft != 0) {
                                last.add(item.clone());
                        		item.bridgesLeft = 0;
                                current.add(item.clone());
                        	}
                        	break;
                        }
                    }
                }
            }
            addHist(last, current);
        } else {
            int xStart = startItem.x < endItem.x ? startItem.x : endItem.x;
            int xEnd = startItem.x > endItem.x ? startItem.x : endItem.x;
            ArrayList<BridgesItem> last = new ArrayList<BridgesItem>();
            ArrayList<BridgesItem> current = new ArrayList<BridgesItem>();
            if (startItem.x < endItem.x) {
                if (endItem.bridgesLeft < 2 && endItem == startItem.toRight) {
                    last.add(endItem.clone());
                    endItem.bridgesLeft++;
                    current.add(endItem.clone());
                    built = true;
                }
            } else {
                if (startItem.bridgesLeft < 2 && startItem == endItem.toRight) {
                    last.add(startItem.clone());
                    startItem.bridgesLeft++;
                    current.add(startItem.clone());
                    built = true;
                }
            }
            if (built) {
                // remove vertical bridges crossed by the new one
                for (int x = xStart + 1; x < xEnd; x++) {
                    for (int y = startItem.y + 1; y < _rows; y++) {
                        BridgesItem item = _matrix[x][y];
                        if (item.task != 0) {
                            if (item.bridgesTop != 0) {
                                last.add(item.clone());
                                item.bridgesTop = 0;
                                current.add(item.clone());
                            }
                            break;
                        }
                    }
                }
            }
            addHist(last, current);
        }
        return built;
    }

	@Override
	public void draw(GL10 gl) {
        if (isDone()){
            return;
        }

        G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);

        float s = _scale;
        float tile_scale = _tileSize * s;
        float selsize = tile_scale / 2.5f * 2;
        float selPadd = (tile_scale - selsize) / 2;
        float b_w = (float) Math.floor(_settings.bridge_width*s);
        if (b_w < 1) b_w = 1;
        for (int y = 0; y < _rows; y++) {
            float py = _dy + tile_scale * y;
            for (int x = 0; x < _colls; x++) {
                float px = _dx + tile_scale * x;
                BridgesItem item = _matrix[x][y];
                ElementColor bc = _settings.bridge_color;
                gl.glColor4f(bc.fr, bc.fg, bc.fb, bc.fa);
                if (item.task != 0 && item.bridgesLeft != 0 && item.toLeft != null) {
                    BridgesItem neighbor = item.toLeft;
                    float lx = _dx + tile_scale * neighbor.x + tile_scale;
                    if (item.bridgesLeft == 1) {
                        G.draw(gl, _line,lx - selPadd, py + tile_scale / 2 - b_w / 2, px - lx + selPadd * 2, b_w);
                    }
                    if (item.bridgesLeft == 2) {
                        G.draw(gl, _line,lx - selPadd, py + tile_scale / 2 - b_w, px - lx + selPadd * 2, b_w);
                        G.draw(gl, _line,lx - selPadd, py + tile_scale / 2 + b_w, px - lx + selPadd * 2, b_w);
                    }
                }
                if (item.task != 0 && item.bridgesTop != 0 && item.toTop != null) {
                    BridgesItem neighbor = item.toTop;
                    float ty = _dy + tile_scale * neighbor.y + tile_scale;
                    if (item.bridgesTop == 1) {
                        G.draw(gl, _line,px + tile_scale / 2 - b_w / 2, ty - selPadd, b_w, py - ty + selPadd * 2);
                    }
                    if (item.bridgesTop == 2) {
                        G.draw(gl, _line,px + tile_scale / 2 - b_w / 2 - b_w, ty - selPadd, b_w, py - ty + selPadd * 2);
                        G.draw(gl, _line,px + tile_scale / 2 - b_w / 2 + b_w, ty - selPadd, b_w, py - ty + selPadd * 2);
                    }
                }
                if (item.task != 0) {
                    int sum = item.bridgesLeft + item.bridgesTop;
                    if (item.toRight != null) {
                        sum += item.toRight.bridgesLeft;
                    }
                    if (item.toBottom != null) {
                        sum += item.toBottom.bridgesTop;
                    }
                    if (sum == item.task) {
                        ElementColor cc = _settings.island_color_eq;
                        gl.glColor4f(cc.fr, cc.fg, cc.fb, cc.fa);
                        G.draw(gl, _cursor,px + selPadd, py + selPadd, selsize, selsize);
                    } else if (sum > item.task) {
                        ElementColor cc = _settings.island_color_more;
                        gl.glColor4f(cc.fr, cc.fg, cc.fb, cc.fa);
                        G.draw(gl, _cursor,px + selPadd, py + selPadd, selsize, selsize);
                    }
                }
            }
        }
        if (focused){
            if (_selectedTime != -1 && _selected != null) {
                ElementColor sc = _settings.select_color;
                float tcttt = sc.fa * (_selectedTime / _selectedDuration);
                gl.glColor4f(sc.fr, sc.fg, sc.fb, tcttt);
                float rx = _selected.x * tile_scale + _dx;
                float ry = _selected.y * tile_scale + _dy;
                G.draw(gl, _cursor,rx + selPadd, ry + selPadd, selsize, selsize);
            }
        }
        if (_hintTime > 0) {
            float rx = _helpCursorX * tile_scale + _dx;
            float ry = _helpCursorY * tile_scale + _dy;
            ElementColor sc = _settings.select_color;
            float tcttt = sc.fa * (_hintTime / _hintShowTime);
            gl.glColor4f(sc.fr, sc.fg, sc.fb, tcttt);
            G.draw(gl, _cursor,rx + selPadd, ry + selPadd, selsize, selsize);
        }
        super.draw(gl);
	}

	@Override
	public void renderTex(Paint paint, Canvas canvas, float padd_x, float padd_y, float w, float h, float render_x, float render_y, float page_scale) {
        float scale = Math.min(h / _h, w / _w);
        float tileXSize = _tileSize * scale;
        renderCells(paint, canvas, padd_x, padd_y, tileXSize, scale);
        renderText(paint, canvas, padd_x, padd_y, tileXSize, scale);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isDone()){
			return false;
		}
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _mscale = _scale;
                mClickPosition.mX = event.getX();
                mClickPosition.mY = event.getY();
            	break;
            	
            case MotionEvent.ACTION_UP:
        		if (!_skipClick && _mscale == _scale && mClickPosition.distance(event.getX(), event.getY()) < 20){
        			int x = (int) ((event.getX() - _dx) / _scale);
        			int y = (int) ((event.getY() - _dy) / _scale);
                    if (x > 0 && x < _w && y > 0 && y < _h) {
                        _parent.focus(this);
                    	this.doClick(x, y);
                    } else {
                        if (_selectedKey == 7) {
                            selectKey(-1);
                        }
                        focused = false;
                    }
				}
        		_skipClick = false;
            	break;
        }
        _parent.redraw();
		return false;
	}

    private void selectKey (int key){
        _selectedKey = key;
        char[] chars = key == -1 ? new char[0] : new char[]{(char) key};
        Game.mKeyboard.setCharsSelected(chars);
    }
    private float _mscale;
    private void doClick(int x, int y) {
        x = (int) (x / _tileSize);
        y = (int) (y / _tileSize);
        if (x < 0 || y < 0 || x >= _colls || y >= _rows) {
            return;
        }
        finger.set(x * _tileSize, y * _tileSize);
        showKeyboard();
        ensureCursorVisible();
        if (_selectedKey == 7) {
            if (_matrix[x][y].task != 0) {
                _helpCursorX = x;
                _helpCursorY = y;
                _parent.applyHint();
            }
            selectKey(-1);
        } else {
            BridgesItem item = _matrix[x][y];
            long currentTime = System.currentTimeMillis();
            // double tap on an empty cell removes the bridges passing through it
            if (item.task == 0 && currentTime - _clickTime < 500 && _lastX == x && _lastY == y) {
                _clickTime = 0;
                _lastX = _lastY = -1;
                ArrayList<BridgesItem> last = new ArrayList<BridgesItem>();
                ArrayList<BridgesItem> current = new ArrayList<BridgesItem>();

                for (int xx = item.x + 1; xx < _colls; xx++) {
                    BridgesItem bi = _matrix[xx][item.y];
                    if (bi.task != 0) {
                        if(bi.bridgesLeft != 0) {
                            last.add(bi.clone());
                            bi.bridgesLeft = 0;
                            current.add(bi.clone());
                        }
                        break;
                    }
                }
                for (int yy = item.y + 1; yy < _rows; yy++) {
                    BridgesItem bi = _matrix[item.x][yy];
                    if (bi.task != 0) {
                        if(bi.bridgesTop != 0) {
                            last.add(bi.clone());
                            bi.bridgesTop = 0;
                            current.add(bi.clone());
                        }
                        break;
                    }
                }

                addHist(last, current);
                onChange();
            }
            _clickTime = currentTime;
            _lastX = x; _lastY = y;

            if (_selected == null && item.task != 0) {
                _selected = item;
            } else {
                if (item.task != 0 && _selected != item) {
                    if (buildBridge(_selected, item)) {
                        _selected = null;
                        onChange();
                    } else {
                        _selected = item;
                    }
                } else {
                    _selected = null;
                }
            }
        } 
	}

	@Override
    public void step(float deltaTime) {
        if (_hintTime == -1 || _hintTime == 1e8) {
        } else {
            if (_hintTime > 0) {
                _hintTime = (_hintTime - deltaTime * 1000);
            } else {
                _hintTime = -1;
            }
            _parent.redraw();
        }
        if (_hintTime == 1e8) {
            _hintTime = _hintShowTime;
        }
        if (_selectedTime != -1) {
            _selectedTime += deltaTime * 1000 * _selectedTimeDir;
            if (_selectedTime > _selectedDuration) {
                _selectedTime = _selectedDuration;
                _selectedTimeDir = -1;
            } else if (_selectedTime <= 0) {
                _selectedTime = 0;
                _selectedTimeDir = 1;
            }
            _parent.redraw();
        }
        if (_selected != null && _selectedTime == -1) {
            _selectedTime = 0;
            _selectedTimeDir = 1;
        } else if (_selected == null) {
            _selectedTime = -1;
        }
        super.step(deltaTime);
    }

	@Override
	public void updatePageState(float pdx, float pdy, float ps) {
        PageElement s = Settings_2;
        _dx = (pdx + s.x * ps);
        _dy = (pdy + s.y * ps);
        float scale = Math.min((ps*s.height) / _h, (ps*s.width) / _w);
        _scale = scale;

        _dw = _w * _scale;
        _dh = _h * _scale;
	}
	

	@Override
	public void Load() {
		synchronized (_sync) {

			HashMap<String, String> data = CloudSaver.load(_parent.Magazine, this);
			if (data == null || data.size() == 0){
				return;
			}
			setDone(data.get("isDone") != null && data.get("isDone").equals("1"), false);
			if (isDone()){
	            setTransparent();
			}

	        // restoring user state if not done
	        String s = data.get("s");
            if (s != null) {
    	        try {
    	        	if (s.length() > 2) {
    	                String[] d = s.substring(2, s.length()).split(";");
    	                for (String aD : d) {
    	                    String[] l = aD.split(",");
    	                    int x= Integer.parseInt(l[0]);
    	                    int y= Integer.parseInt(l[1]);
    	                    _matrix[x][y].bridgesLeft = Integer.parseInt(l[2]);
    	                    _matrix[x][y].bridgesTop = Integer.parseInt(l[3]);
    	                }
    	        	}
    	        } catch (Exception e) {
    	        	Log.e(Game.TAG, e.getMessage(), e);
    	        }
                checkWin();
                _parent.redraw();
            }
		}
	}

    private void setTransparent() {
        _settings.island_color.setA(0.3f);
        _settings.island_border_color.setA(0.3f);
        _settings.bridge_color.setA(0.3f);
        _settings.text_color.setA(0.3f);
    }

    @Override
    public ArrayList<String[]> GetSaveData() {
        ArrayList<String[]> data = new ArrayList<String[]>();
        if (!isDone()) {

        	StringBuilder save = new StringBuilder();
        	save.append("v1");
        	for (int x = 0; x < _colls; x++) {
                for (int y = 0; y < _rows; y++) {
                    BridgesItem item = _matrix[x][y];
                    if (item.task != 0){
                    	save.append(item.x + "," + item.y + "," +
                                item.bridgesLeft + "," + item.bridgesTop + ";");
                    }
                }
			}
            data.add(new String[]{"s", save.toString()});
        } else {
            data.add(new String[]{"s", null});
        }
        data.add(new String[]{"isDone", isDone() ? "1" : "0"});
        return data;
    }

    @Override
    public boolean applyHint() {
        BridgesItem item = _matrix[_helpCursorX][_helpCursorY];
        int oldLeft = item.bridgesLeft;
        int oldTop = item.bridgesTop;
        ArrayList<BridgesItem> last = new ArrayList<BridgesItem>();
        ArrayList<BridgesItem> current = new ArrayList<BridgesItem>();
        if (item.bridgesLeft != item.answerLeft || item.bridgesTop != item.answerTop) {
            last.add(item.clone());
            item.bridgesLeft = item.answerLeft;
            item.bridgesTop = item.answerTop;
            current.add(item.clone());
        }
        // the bridge to the right island is stored in that island
        int rightBefore = -1;
        int rightAfter = -1;
        for (int xx = _helpCursorX + 1; xx < _colls; xx++) {
            BridgesItem bi = _matrix[xx][_helpCursorY];
            if (bi.task != 0) {
                rightBefore = bi.bridgesLeft;
                if (bi.bridgesLeft != bi.answerLeft) {
                    last.add(bi.clone());
                    bi.bridgesLeft = bi.answerLeft;
                    current.add(bi.clone());
                }
                rightAfter = bi.bridgesLeft;
                break;
            }
        }
        // the bridge to the bottom island is stored in that island
        int bottomBefore = -1;
        int bottomAfter = -1;
        for (int yy = _helpCursorY + 1; yy < _rows; yy++) {
            BridgesItem bi = _matrix[_helpCursorX][yy];
            if (bi.task != 0) {
                bottomBefore = bi.bridgesTop;
                if (bi.bridgesTop != bi.answerTop) {
                    last.add(bi.clone());
                    bi.bridgesTop = bi.answerTop;
                    current.add(bi.clone());
                }
                bottomAfter = bi.bridgesTop;
                break;
            }
        }
        addHist(last, current);
        onChange();
        if (oldLeft == item.bridgesLeft && oldTop == item.bridgesTop && rightBefore == rightAfter && bottomBefore == bottomAfter) {
            _hintTime = 1e8f;
        }
        return true;
    }

    @Override
    public boolean hasHelp() {
        return true;
    }

    private boolean showKeyboard() {
        if (Game.mKeyboard != null) {
            if (!Game.mKeyboard.isVisible() || Game.mKeyboard.mCurrentType != KeyboardView.KeyboardType.briges) {
                _parent.showKeyboard(KeyboardView.KeyboardType.briges, this);
                UpdateHistoryButton();
                selectKey(-1);
                return true;
            }
        }
        return false;
    }

	@Override
	public boolean hasReset() {
		return true;
	}

    @Override
    public void resetPuzzle() {
        for (int y = 0; y < _rows; y++) {
            for (int x = 0; x < _colls; x++) {
                BridgesItem item = _matrix[x][y];
                if (item.task != 0) {
                    item.bridgesLeft = 0;
                    item.bridgesTop = 0;
                }
            }
        }
        _history.clear();
        _historySeek = -1;
        UpdateHistoryButton();
        changed();
        _parent.redraw();
    }

    private void addHist(ArrayList<BridgesItem> last, ArrayList<BridgesItem> current) {
        if (last.size() == 0 || last.size() != current.size()){
            return;
        }
        if (_historySeek != -1){
            while (_historySeek < _history.size()) {
                _history.pop();
            }
        }
        _history.push(new HistoryItem<ArrayList<BridgesItem>>(last, current));
        _historySeek = _history.size();
        Game.mKeyboard.setEnabledButton('\u0003', true);
        Game.mKeyboard.setEnabledButton('\u0004', false);
    }

    private void UpdateHistoryButton() {
        Game.mKeyboard.setEnabledButton('\u0003', _historySeek > 0);
        Game.mKeyboard.setEnabledButton('\u0004', _historySeek < _history.size() && _historySeek >= 0);
    }

    public void onChange(){
		changed();
        checkWin();
        if (_isWin) {
            _parent.hideKeyboard();
            _parent.reloadTexture();
        }
        _parent.redraw();
    }

    public void ensureCursorVisible() {
        float scale = _tileSize * _scale;
        float x = finger.x * _scale + _dx;
        float y = finger.y * _scale + _dy;
        float height = _parent.ScreenHeight - (Game.mKeyboard != null && Game.mKeyboard.isVisible() ? Game.mKeyboard.getVisibleHeight() : 0);
        if (x < 0) {
            x = _dx - x;
        } else if (x + scale > _parent.ScreenWidth) {
            x = _dx - (x + scale - _parent.ScreenWidth);
        } else {
            x = _dx;
        }
        if (y < 0) {
            y = _dy - y;
        } else if (y + scale > height) {
            y = _dy - (y + scale - height);
        } else {
            y = _dy;
        }

        float scrollx = x - _dx + _parent.getPageX() + _parent.getPageWidth() - _parent.ScreenWidth >= 0 ? x : _dx;
        _parent.moveTo(scrollx - (_dx - _parent.Dx), y - (_dy - _parent.Dy));
    }

    @Override
    public void keyboardSizeChanged(int keyboardVisibleHeight) {
        ensureCursorVisible();
    }

    @Override
    public boolean keyPress(KeyEvent msg, ArrayList<String> keyboardView, int action, int rawAction) {
        if (isDone()) {
            return false;
        }

        switch (rawAction) {
            // undo
            case 3:
                if (_historySeek <= 0){
                    return true;
                }
                _historySeek --;
                HistoryItem<ArrayList<BridgesItem>> history = _history.get(_historySeek);
                BridgesItem last = null;
                if (history != null && history.last != null) {
                    for (BridgesItem item : history.last) {
                        last = item;
                        BridgesItem bi = _matrix[item.x][item.y];
                        bi.bridgesLeft = item.bridgesLeft;
                        bi.bridgesTop = item.bridgesTop;
                    }
                }
                if (last != null) {
                    finger.set(last.x * _tileSize, last.y * _tileSize);
                }
                ensureCursorVisible();
                onChange();
                if (_historySeek <= 0) {
                    Game.mKeyboard.setEnabledButton('\u0003', false);
                }
                Game.mKeyboard.setEnabledButton('\u0004', true);
                break;
            // redo
            case 4:
                if (_historySeek < 0 || _historySeek >= _history.size()) {
                    return true;
                }
                BridgesItem current = null;
                HistoryItem<ArrayList<BridgesItem>> historyItem = _history.get(_historySeek);
                if (historyItem != null && historyItem.last != null) {
                    for (BridgesItem item : historyItem.current) {
                        current = item;
                        BridgesItem bi = _matrix[item.x][item.y];
                        bi.bridgesLeft = item.bridgesLeft;
                        bi.bridgesTop = item.bridgesTop;
                    }
                }
                if (current != null) {
                    finger.set(current.x * _tileSize, current.y * _tileSize);
                }
                ensureCursorVisible();
                onChange();
                _historySeek++;
                if (_historySeek >= _history.size() || _historySeek < 0) {
                    Game.mKeyboard.setEnabledButton('\u0004', false);
                }
                Game.mKeyboard.setEnabledButton('\u0003', true);
                break;
        }
        return true;
    }

    @Override
    public void lostFocus() {
        if (_selectedKey == 7){
            selectKey(-1);
        }
    }

    @Override
    public String helpPreviewText() {
        selectKey(_selectedKey == 7 ? -1 : 7);
        return null;
    }

}
