package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.FillAPixElement;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

public class FillAPix extends PageObject {
	
	private final int X_MARK = 2;
	private final int FILL_MARK = 1;
	private final int EMPTY_MARK = 0;
	
	private final FillAPixElement _settings;

	private final int _colls;
	private final int _rows;
	private final FillAPixItem _matrix[][];
	private int _helpCursorX, _helpCursorY;
	private float _tileSize = 64;
	private float _pageX;
	private float _pageY;
	private float _dx;
	private float _dy;
	private final float _w;
	private final float _h;
	private float _scale;
	private boolean _isWin;
	private float _pageScale;
	private float _dw;
	private float _dh;
	private AngleVector mClickPosition = new AngleVector();
	private float _hintTime;
	private final int[] _xMark = {338, 622, 113, -113};
	protected int[] _cursor = {688, 23, 16, -16};
	private boolean _skipClick;
	private float _mscale;
	final private float _hintShowTime = 300;
	private final AngleSurfaceView _view;
	private final Context _context;
	private Object _sync = new Object();
	
	// keyboard keys: 9 = fill, 10 = cross, 11 = clear, 7 = hint, 12 = keyboard mode
	private int _selectedKey = 9;
	private int _lastSelectedKey = 9;

	PointF finger= new PointF();
	
	private java.util.Stack<HistoryItem<FillAPixItem>> _history = new Stack<HistoryItem<FillAPixItem>>();
	private int _historySeek = -1;
	
	public FillAPix(AngleSurfaceView view, Context context, PageScreen screen, PageObjectElement element) {
		super(screen, element, true);
		_settings = (FillAPixElement)element;
		_view = view;
		_context = context;
		_matrix = FormatReader.readFillAPix(_parent.Magazine.id, element.src);
		_colls = _matrix.length;
		_rows = _matrix[0].length;
		_w = _colls * _tileSize;
		_h = _rows * _tileSize;
		Load();
	}

	private void UpdateHistoryButton() {
		// '\u0003' is the undo button, '\u0004' the redo button
		Game.mKeyboard.setEnabledButton('\u0003', _historySeek > 0);
		Game.mKeyboard.setEnabledButton('\u0004', _historySeek >= 0 &&
				_historySeek < _history.size());
	}
	private void addHist(FillAPixItem last, FillAPixItem current) {
		if (_historySeek != -1) {
			while (_historySeek < _history.size())
				_history.pop();
		}
		
		_history.push(new HistoryItem<FillAPixItem>(last, current));
		_historySeek = _history.size();
		
		Game.mKeyboard.setEnabledButton('\u0003', true);
		Game.mKeyboard.setEnabledButton('\u0004', false);
	}
	private void checkWin() {
		if (isDone())
			return;
		for (int x = 0; x < _colls; x++)
			for (int y = 0; y < _rows; y++) {
				FillAPixItem current = _matrix[x][y];
				if (current.task == -1)
					continue;
				int count = 0;
				for (int col = current.x - 1; col < current.x + 2; col++ )
					for (int row = current.y - 1; row < current.y + 2; row++)
						if (col >= 0 && col < _colls && row >= 0 && row < _rows)
							if (_matrix[col][row].mark == FILL_MARK)
								count++;
				if (count != current.task )
					return;
			}
		_isWin = true;
		if (!isDone()) {
			setDone(true);
			setTransparent();
			DBUtil.postScoreResult(_parent.Magazine, this);
		}
	}
	
	private void doClick(int x, int y) {
		int col = (int)(x / _tileSize);
		int row = (int)(y / _tileSize);
		if (col < 0 || row < 0 || col >= _colls || row >= _rows)
			return;
		finger.set(col * _tileSize, row * _tileSize);
		showKeyboard();
		ensureCursorVisible();
		FillAPixItem item = _matrix[col][row];
		if (_selectedKey == 7) {
			_helpCursorX = col;
			_helpCursorY = row;
			_parent.applyHint();
			selectKey(_lastSelectedKey);
			return;
		}
		
		if (!useKeyboard()) {
			int mark = _matrix[col][row].mark;
			selectKey(mark == FILL_MARK ? 10 : 
				mark == X_MARK ? 11 : 9);
		}

		if (_selectedKey == 11) {
			if (item.mark != EMPTY_MARK) {
				FillAPixItem previous = item.clone();
				item.mark = EMPTY_MARK;
				addHist(previous, item.clone());
				onChange();
			}
			return;
		}

		if (_selectedKey == 10) {
			if (item.mark != X_MARK) {
				FillAPixItem previous = item.clone();
				item.mark = X_MARK;
				addHist(previous, item.clone());
				onChange();
			}
			return;
		}
		if (_selectedKey == 9) {
			if (item.mark != FILL_MARK) {
				FillAPixItem previous = item.clone();
				item.mark = FILL_MARK;
				addHist(previous, item.clone());
				onChange();
			}
			return;
		}

		
		if (_selectedKey == 7) {
			_helpCursorX = col;
			_helpCursorY = row;
			_parent.applyHint();
			
			selectKey(-1);
			return;
		}
	}
	
	private void renderCells(Paint paint, Canvas canvas, float x, float y, float cellSize, float scale) {
		Paint paint2 = new Paint();
		paint2.setStyle(Paint.Style.FILL);
		paint2.setColor(_settings.cell_color.getColor());
		
		RectF rect = new RectF();
		for (int j = 0; j < _rows; j++) {
			float cellY = y + j * cellSize; 
			for (int i = 0; i < _colls; i++) {
				float cellX = x + i * cellSize;
				rect.set(cellX, cellY, cellX + cellSize, cellY + cellSize);
				canvas.drawRect(rect, paint2);
			}
		}
		
		paint2 = new Paint();
		paint2.setColor(_settings.cell_border_color.getColor());
		float rounded = (float)Math.floor(_settings.cell_border_width * scale);
		paint2.setStrokeWidth(rounded < 1 ? 1 : rounded);
		paint2.setStyle(Paint.Style.STROKE);
		
		for (int j = 0; j < _rows; j++) {
			float cellY = y + j * cellSize; 
			for (int i = 0; i < _colls; i++) {
				float cellX = x + i * cellSize;
				rect.set(cellX, cellY, cellX + cellSize, cellY + cellSize);
				canvas.drawRect(rect, paint2);
			}
		}
		
		if (_settings.outer_border_width != 0) {
			paint2 = new Paint();
			paint2.setColor(_settings.outer_border_color.getColor());
			rounded = (float)Math.floor(_settings.outer_border_width * scale);
			paint2.setStrokeWidth(rounded < 1 ? 1 : rounded);
			paint2.setStyle(Paint.Style.STROKE);
			canvas.drawLine(x, y, x + _w * scale, y, paint2);
			canvas.drawLine(x, y + _h * scale, x + _w * scale, y + _h * scale, paint2);
			canvas.drawLine(x, y, x, y + _h * scale, paint2);
			canvas.drawLine(x + _w * scale, y, x + _w * scale, y + _h * scale, paint2);
		}

		if (isDone()) {
			Paint paint3 = new Paint();
			paint3.setStyle(Paint.Style.FILL);
			paint3.setColor(_settings.mark_color.getColor());
			
			for (int j = 0; j < _rows; j++) {
				float cellY = y + j * cellSize; 
				for (int i = 0; i < _colls; i++) {
					FillAPixItem current = _matrix[i][j];
					float cellX = x + i * cellSize;
					if (!current.answer)
						continue;
					rect.set(cellX, cellY, cellX + cellSize, cellY + cellSize);
					canvas.drawRect(rect, paint3);
				}
			}
		}

	}
	
	private void renderText(Paint paint2, Canvas canvas, float x, float y, float cellSize, float scale) {
		paint2.setLinearText(true); 
		paint2.setStyle(Paint.Style.FILL);
		paint2.setAntiAlias(true);
		paint2.setTextAlign(Paint.Align.LEFT);
		paint2.setTypeface(Typeface.DEFAULT_BOLD);
		paint2.setFakeBoldText(false);
		int defaultSize = (int)(cellSize / 1.5f);
		paint2.setTextSize(defaultSize);
		float height = paint2.getTextSize();
		paint2.setColor(_settings.text_color.getColor());

		for (int j = 0; j < _rows; j++) {
			float cellY = y + j * cellSize; 
			for (int i = 0; i < _colls; i++) {
				float cellX = x + i * cellSize;
				FillAPixItem current = _matrix[i][j];
				if (current.task == -1)
					continue;
				
				float shiftX = cellSize / 2;
				float shiftY = cellSize / 2;
				float actual = shiftX - paint2.measureText("" + current.task) / 2;
				float sx = cellX + actual ;
				float sy = cellY -(shiftY - height /1.2f - height);
				canvas.drawText("" + current.task, sx, sy, paint2);
			}}
	}

	private void selectKey(int selectedKey) {
		if (selectedKey == -1)
			selectedKey = _selectedKey;
		if (_selectedKey != selectedKey)
			_lastSelectedKey = _selectedKey;
		_selectedKey = selectedKey;
		char[] keys = (useKeyboard()) ? 
				new char[]{(char)selectedKey}:
				new char[]{(char)selectedKey, '\f'};
		Game.mKeyboard.setCharsSelected(keys);
	}
	
	private void setTransparent() {
		_settings.cell_color.setA(0.1f);
		_settings.cell_border_color.setA(0.1f);
		_settings.outer_border_color.setA(0.1f);
		_settings.text_color.setA(0.1f);
	}
	
	private boolean setUseKeyboard(boolean in) {
		Settings.setJapanKeyboard(_parent.Context, in);
		return Settings.JAPAN_KEYBOARD;
	}
	
	private boolean showKeyboard() {
		if ((Game.mKeyboard != null) &&
				(!Game.mKeyboard.isVisible() || Game.mKeyboard.mCurrentType != KeyboardView.KeyboardType.fillapix)) {
			_parent.showKeyboard(KeyboardView.KeyboardType.fillapix, this);
			UpdateHistoryButton();
			selectKey(-1);
			return true;
		}
		return false;
	}
	
	private boolean useKeyboard() {
		return Settings.JAPAN_KEYBOARD;
	}
	
	@Override
	public ArrayList<String[]> GetSaveData() {
		ArrayList<String[]> data = new ArrayList<String[]>();
		if (!isDone()) {
			StringBuilder sb = new StringBuilder();
			sb.append("v1");
			for (int i = 0; i < _colls; i++)
				for (int j = 0; j < _rows; j++) {
					FillAPixItem item = _matrix[i][j];
					if (item.mark == EMPTY_MARK)
						continue;
					sb.append(item.x + "," + item.y  + "," + item.mark + ";");
				}
			data.add(new String[]{"s", sb.toString()});
		}
		else data.add(new String[]{"s", null});
		data.add(new String[]{"isDone", isDone() ? "1" : "0"});
		return data;
	}
	
	@Override
	public void Load() {
		synchronized (_sync) {
			HashMap<String, String> items = CloudSaver.load(_parent.Magazine, this);
			if (items == null || items.size() == 0)
				return;
			setDone(items.get("isDone") != null && items.get("isDone").equals("1"), false);
			if (isDone())
				setTransparent();
			String t = items.get("s");
			
			if (t == null)
				return;

			try {
				if (t.length() > 2) {
					t = t.substring(2, t.length());
					String[] items2 = t.split(";");
					for (String item : items2) {
						String[] elements = item.split(",");
						int x = Integer.parseInt(elements[0]);
						int y = Integer.parseInt(elements[1]);
						_matrix[x][y].mark = Integer.parseInt(elements[2]);
					}
				}
			} catch (Exception e) {
				Log.e(Game.TAG, e.getMessage(), e);
			}
			checkWin();
			_parent.redraw();
		}
	}
	
	@Override
	public boolean hasHelp() {
		return true;
	}

	@Override
	public String helpPreviewText() {
		selectKey(7);
		return null;
	}

	@Override
	public boolean hasReset() {
		return true;
	}

	@Override
	public boolean applyHint() {
		FillAPixItem item = _matrix[_helpCursorX][_helpCursorY];
		FillAPixItem last = item.clone();
		int mark = item.mark;
		item.mark = item.answer ? FILL_MARK : X_MARK;
		onChange();
		if (mark == item.mark)
			_hintTime = 100000000;
		else
			addHist(last, item.clone());
		return true;
	}
	
	@Override
	public void draw(GL10 gl) {
		if (isDone())
			return;
		final float tileSize = _tileSize * _scale;
		G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
		
		for (int j=0; j< _rows; j++) {
			float y = _dy + j * tileSize;
			for (int i=0; i< _colls; i++) {
				float x = _dx + i * tileSize;
				int mark = _matrix[i][j].mark;
				
				if (mark == FILL_MARK) {
					ElementColor color = _settings.mark_color;
					gl.glColor4f(color.fr, color.fg, color.fb, color.fa);
					G.draw(gl, _cursor, x, y, tileSize, tileSize);
				} else if (mark == X_MARK) {
					ElementColor color = _settings.mark_color;
					gl.glColor4f(color.fr, color.fg, color.fb, color.fa);
					G.draw(gl, _xMark, x, y, tileSize, tileSize);
				}
			}
		}

		if (_hintTime > 0) {
			float x = _dx + _helpCursorX * tileSize;
			float y = _dy + _helpCursorY * tileSize;
			float alpha = _settings.mark_color.fa * (_hintTime/_hintShowTime);

			G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
			ElementColor color = _settings.mark_color;
			gl.glColor4f(color.fr, color.fg, color.fb, alpha);
			G.draw(gl, _cursor, x, y, tileSize, tileSize);
		}
	}
	
	public void ensureCursorVisible() {
		float tileSize = _tileSize * _scale;
		float cursor_x = finger.x  * _scale + _dx;
		float cursor_y = finger.y * _scale  + _dy;
		
		float screenWidth = _parent.ScreenWidth;
		float keyboardHeight = Game.mKeyboard!=null && Game.mKeyboard.isVisible() ? 
				Game.mKeyboard.getVisibleHeight() : 0;
		float screenHeight = _parent.ScreenHeight - keyboardHeight;
		
		// shift the page so that the cursor cell lies inside the visible area
		float newDX = _dx;
		float newDY = _dy;
		if (cursor_x < 0)
			newDX = _dx - cursor_x;
		else if (cursor_x + tileSize > screenWidth)
			newDX = _dx - (cursor_x + tileSize - screenWidth);
		if (cursor_y < 0)
			newDY = _dy - cursor_y;
		else if (cursor_y + tileSize > screenHeight)
			newDY = _dy - (cursor_y + tileSize - screenHeight);
		
		float pageMax = newDX - _dx + _parent.getPageX() + _parent.getPageWidth();
		float moveX = pageMax - _parent.ScreenWidth < 0 ? _dx : newDX;
		
		_parent.moveTo(moveX - (_dx - _parent.Dx), newDY - (_dy - _parent.Dy));
	}
	
	@Override
	public void keyboardSizeChanged(int height) {
		ensureCursorVisible();
	}
	
	public void onChange() {
		this.changed();
		checkWin();
		if (_isWin) {
			_parent.hideKeyboard();
			_parent.reloadTexture();
		}
		_parent.redraw();
	}
	
	@Override
	public void lostFocus() {
		if (_selectedKey == 7) {
			selectKey(_lastSelectedKey);
		}
	}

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
			if (!_skipClick)
				if ((_mscale == _scale) &&
						(mClickPosition.distance(event.getX(), event.getY()) < 20)) {
					int x = (int)((event.getX() - _dx) / _scale);
					int y = (int)((event.getY() - _dy) / _scale);
					if (x > 0 && x < _w && y > 0 && y < _h) {
						_parent.focus(this);
						doClick(x, y);
					}
					else {
						if (_selectedKey == 7)
							selectKey(_lastSelectedKey);
						focused = false;
					}
				}
			_skipClick = false;
			break;
		}
		_parent.redraw();
		return false;
	}

	@Override
	public void step(float timeElapsed) {
		if (_hintTime != -1 && _hintTime != 100000000) {
			if (_hintTime > 0)
				_hintTime -= 1000 * timeElapsed; else _hintTime = -1;
			_parent.redraw();
		}
		if (_hintTime == 100000000) {
			_hintTime = _hintShowTime;
		}
		super.step(timeElapsed);
	}
	
	@Override
	public void updatePageState(float pageX, float pageY, float scale) {
		_pageX = pageX;
		_pageY = pageY;
		_pageScale = scale;
		PageElement rect = this.Settings_2;
		_dx = pageX + rect.x * scale;
		_dy = pageY + rect.y * scale;
		float curScale = Math.min(rect.height * scale / _h, rect.width * scale / _w);
		_scale = curScale;
		_dw = _w * _scale;
		_dh = _h * _scale;
	}

	@Override
	public void renderTex(Paint paint, Canvas canvas, float position_x,
			float position_y, float width, float height, float currentAngle,
			float scaleX, float scaleY) {
		final float scale = Math.min(
				height / _h,
				width / _w);
		final float cellSize = scale * _tileSize;
		renderCells(paint, canvas, position_x, position_y, cellSize, scale);
		renderText(paint, canvas, position_x, position_y, cellSize, scale);
	}

	@Override
	public boolean keyPress(KeyEvent event, ArrayList<String> params,
			int keyAction, int key) {
		if (isDone())
			return false;
		if (key == -1)
			return true;
		
		switch (key) {
		case 9 : 
		case 10 : 
		case 11 : 
			selectKey(key);
			break;
		case 12 : 			
			setUseKeyboard(!useKeyboard());
			selectKey(-1);
			break;
		case 3:
			// undo
			if (_historySeek <= 0)
				return true;
			_historySeek--;
			HistoryItem<FillAPixItem> item = _history.get(_historySeek);
			if (item != null && item.last != null) {
				_matrix[item.last.x][item.last.y].mark = item.last.mark; 
				finger.set(item.last.x * _tileSize, item.last.y * _tileSize);
				ensureCursorVisible();
			}
			onChange();
			if (_historySeek <= 0) {
				Game.mKeyboard.setEnabledButton('\u0003', false);
			}
			Game.mKeyboard.setEnabledButton('\u0004', true);
			break;
		case 4:
			// redo
			if (_historySeek < 0 || _historySeek >= _history.size())
				return true;
			item = _history.get(_historySeek);
			if (item != null && item.current != null) {
				_matrix[item.current.x][item.current.y].mark = item.current.mark; 
				finger.set(item.current.x * _tileSize, item.current.y * _tileSize);
				ensureCursorVisible();
			}
			onChange();
			_historySeek++;
			if (_historySeek < 0 || _historySeek >= _history.size()) {
				Game.mKeyboard.setEnabledButton('\u0004', false);
			}
			Game.mKeyboard.setEnabledButton('\u0003', true);
			break;
		}
		return true;
	}

	@Override
	public void resetPuzzle() {
		for (int j = 0; j < _rows; j++) {
			for (int i = 0; i < _colls; i++) {
				_matrix[i][j].mark = EMPTY_MARK;
			}
		}
		_history.clear();
		_historySeek = -1;
		UpdateHistoryButton();
		onChange();
		_parent.redraw();
	}
}
