package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleFont;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.NonogramElement;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.PageObjectSubType;
import com.obnevo.puzzlebook.util.Quartet;
import com.obnevo.puzzlebook.util.Triplet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

public class Nonogram extends PageObject {
	private final int X_MARK = 0xFF;
	private final int FILL_MARK = 2;
	private final int EMPTY_MARK = 0;
	protected float _scale;
	protected float _dx;
	protected float _dy;
	protected float _dw;
	protected float _dh;
	private float _mscale;

	private boolean _capture;

	private final float _tileSize = 20;
	private final int[] _crossMark = { 338, 622, 113, -113 };
	private final int[] _strikeMark = { 465, 510, 113, -113 };
	private int _selectedKey = 9;
	private int _lastSelectedKey = 9;
	protected int[] _cursor = { 688, 23, 16, -16 };
	private static enum Direction {
		None, Horizontal, Vertical
	}

	private AngleVector mClickPosition = new AngleVector();
	private AngleVector _currPos = new AngleVector();
	private Point _firstPos = new Point();
	private long _downTime = -1;
	private int _dragMark;
	private boolean _drag = false;
	private Direction _dragDirection = Direction.None;

	private Object _sync = new Object();
	private Point _lastCursor = new Point(-1, -1);
	private long _helpAnimStart = -1;
	private Point _helpPoint = new Point();
	private int lastHelpMark = X_MARK;
	private boolean _isWin;

	PointF finger = new PointF();
	private Stack<HistoryItem<ArrayList<NonogramItem>>> _history = new Stack<HistoryItem<ArrayList<NonogramItem>>>();
	private int _historySeek = -1;
	private void UpdateHistoryButton() {
		Game.mKeyboard.setEnabledButton('\u0003', _history.size() != 0 && _historySeek > 0);
		Game.mKeyboard.setEnabledButton('\u0004',
				_historySeek >= 0 && _historySeek < _history.size());
	}	
	
	private void addHist(ArrayList<NonogramItem> last, ArrayList<NonogramItem> current) {
		if (last == null || current == null) {
			return;
		}
		boolean needAdd = false;
		for (int i = 0; i < current.size(); i++) {
			NonogramItem cm = current.get(i);
			NonogramItem lm = null;
			for (int j = 0; j < last.size(); j++) {
				if (last.get(j).x == cm.x && last.get(j).y == cm.y) {
					lm = last.get(j);
					break;
				}
			}
			if (lm != null && cm.mark != lm.mark) {
				needAdd = true;
				break;
			}
		}
		if (!needAdd) {
			return;
		}
		if (_historySeek != -1) {
			while (_historySeek < _history.size()) {
				_history.pop();
			}
		}		
		_history.push(new HistoryItem<ArrayList<NonogramItem>>(last, current));
		_historySeek = _history.size();
		Game.mKeyboard.setEnabledButton('\u0003', true);
		Game.mKeyboard.setEnabledButton('\u0004', false);
	}	
	
	private ArrayList<NonogramItem> _currentLine = new ArrayList<NonogramItem>();
	private boolean isFixedTask = true;

	protected int[] mTextureIV = new int[4];
	private boolean isFillMark(int mark) {
		return mark > 0 && mark < 20;
	}

	private boolean isFillKey(int key) {
		return key > 5000 && key < 5020;
	}

	private int _lastFill = 1;
	// returns the key code that toggles the given cell mark
	private int getOppositeKeyCode(int mark) {
		if (mark == EMPTY_MARK) {
			if (_settings.sub_type == PageObjectSubType.colored) {
				return _lastFill;
			}
			return 9;
		} else if (isFillMark(mark)) {
			if (_settings.sub_type == PageObjectSubType.colored) {
				if (_selectedKey == 5000 + mark) {
					return 10;
				}
				return _selectedKey;
			}
			return 10;
		} else {
			return 11;
		}
	}

	private final NonogramElement _settings;
	private final AngleSurfaceView _view;
	private final Context _context;

	private final boolean _autoHelp;
	private final NonogramItem[][] _matrix;
	private final int _xQuest;
	private final int _yQuest;
	private ArrayList<ElementColor> _colors;

	private final int Colls;
	private final int Rows;
	private final float _w;
	private final float _h;

	private final int[][] _bufferMatrix;

	private int GetMark() {
		switch (_selectedKey) {
			case 9:
				return FILL_MARK;
			case 10:
				return X_MARK;
			case 11:
				return EMPTY_MARK;
			default:
				if (isFillKey(_selectedKey)) {
					return _selectedKey - 5000;
				}
				break;
		}
		return EMPTY_MARK;
	}

	private final SelectionCounter _selectionCounter;

	public Nonogram(AngleSurfaceView view, Context context, PageScreen parrent, PageObjectElement element) {
		super(parrent, element, false);
		_settings = (NonogramElement) element;
		_view = view;
		_context = context;
		_autoHelp = Settings.JAPAN_AUTO_HELP;
		isFixedTask = Settings.JAPAN_DOCK_TASK;
		if (_settings.sub_type == PageObjectSubType.colored) {
			Quartet t = FormatReader.readColoredNonogram(_parent.Magazine.id, element.src);
			_matrix = (NonogramItem[][]) t.A;
			_xQuest = (Integer) t.B;
			_yQuest = (Integer) t.C;
			_colors = (ArrayList) t.D;
			_selectedKey = 5001;//default first color
		} else {
			Triplet t = FormatReader.readNonogram(_parent.Magazine.id, element.src);
			_matrix = (NonogramItem[][]) t.A;
			_xQuest = (Integer) t.B;
			_yQuest = (Integer) t.C;
		}

		Colls = _matrix.length;
		Rows = _matrix[0].length;
		_w = Colls * _tileSize;
		_h = Rows * _tileSize;

		_bufferMatrix = new int[Colls][Rows];

		for (int row = _yQuest; row < Rows; row++) {
			for (int col = _xQuest; col < Colls; col++) {
				_matrix[col][row].type = NonogramItemType.Input;
			}
		}
		_selectionCounter = new SelectionCounter(_settings.select_num_color, _settings.select_num_text_color);
		Load();
		checkWin();
		crossoutTasks();

	}

	private void checkWin() {
		if (_settings.sub_type == PageObjectSubType.colored) {
			for (int y = _yQuest; y < Rows; y++) {
				ArrayList<LineRun> question = new ArrayList<LineRun>();
				for (int x = 0; x < _xQuest; x++) {
					NonogramItem i = _matrix[x][y];
					if (i.type == NonogramItemType.Task && i.value > 0) {
						question.add(new LineRun(i));
					}
				}
				ArrayList<LineRun> result = new ArrayList<LineRun>();
				int count = 0;
				int lastColor = -1;
				for (int x = _xQuest; x < Colls; x++) {
					int tmp = _matrix[x][y].mark;
					if (isFillMark(tmp) && (lastColor == -1 || lastColor == tmp)) {
						count++;
						lastColor = tmp;
					} else if ((!isFillMark(tmp) || lastColor != -1 && lastColor != tmp) && count != 0) {
						result.add((new LineRun(x - count, -1, count, lastColor)));
						if (!isFillMark(tmp)) {
							count = 0;
							lastColor = -1;
						} else {
							count = 1;
							lastColor = tmp;
						}
					} 
					if (x == Colls - 1) {
						if (count != 0) {
							result.add((new LineRun(x - count + 1, -1, count, lastColor)));
							count = 0;
						}
					}
				}
				if (question.size() != result.size()) {
					return;
				}
				for (int k = 0; k < question.size(); k++) {
					if (question.get(k).length != result.get(k).length || question.get(k).color != result.get(k).color)
						return;
				}

			}
			for (int x = _xQuest; x < Colls; x++) {
				ArrayList<LineRun> question = new ArrayList<LineRun>();
				for (int y = 0; y < _yQuest; y++) {
					NonogramItem i = _matrix[x][y];
					if (i.type == NonogramItemType.Task && i.value > 0) {
						question.add(new LineRun(i));
					}
				}
				ArrayList<LineRun> result = new ArrayList<LineRun>();
				int count = 0;
				int lastColor = -1;
				for (int y = _yQuest; y < Rows; y++) {
					int tmp = _matrix[x][y].mark;
					if (isFillMark(tmp) && (lastColor == -1 || lastColor == tmp)) {
						count++;
						lastColor = tmp;
					} else if ((!isFillMark(tmp) || lastColor != -1 && lastColor != tmp) && count != 0) {
						result.add((new LineRun(-1, y - count, count, lastColor)));
						if (!isFillMark(tmp)) {
							count = 0;
							lastColor = -1;
						} else {
							count = 1;
							lastColor = tmp;
						}
					} 
					if (y == Rows - 1) {
						if (count != 0) {
							result.add((new LineRun(-1, y - count + 1, count, lastColor)));
							count = 0;
						}
					}
				}
				if (question.size() != result.size()) {
					return;
				}
				for (int k = 0; k < question.size(); k++) {
					if (question.get(k).length != result.get(k).length || question.get(k).color != result.get(k).color)
						return;
				}
			}
			_isWin = true;
		} else {
			for (int y = _yQuest; y < Rows; y++) {
				ArrayList<Integer> question = new ArrayList<Integer>();
				for (int x = 0; x < _xQuest; x++) {
					NonogramItem i = _matrix[x][y];
					if (i.type == NonogramItemType.Task && i.value > 0) {
						question.add(i.value);
					}
				}
				ArrayList<Integer> result = new ArrayList<Integer>();
				int count = 0;
				for (int x = _xQuest; x < Colls; x++) {
					int tmp = _matrix[x][y].mark;
					if (tmp == FILL_MARK) {
						count++;
					}
					if (tmp != FILL_MARK && count != 0) {
						result.add(count);
						count = 0;
					} else if (x == Colls - 1 && count != 0) {
						result.add(count);
						count = 0;
					}
				}
				if (question.size() != result.size()) {
					return;
				}
				for (int k = 0; k < question.size(); k++) {
					if (!question.get(k).equals(result.get(k)))
						return;
				}
			}
			for (int x = _xQuest; x < Colls; x++) {
				ArrayList<Integer> question = new ArrayList<Integer>();
				for (int y = 0; y < _yQuest; y++) {
					NonogramItem i = _matrix[x][y];
					if (i.type == NonogramItemType.Task && i.value > 0) {
						question.add(i.value);
					}
				}
				ArrayList<Integer> result = new ArrayList<Integer>();
				int count = 0;
				for (int y = _yQuest; y < Rows; y++) {
					int tmp = _matrix[x][y].mark;
					if (tmp == FILL_MARK) {
						count++;
					}
					if (tmp != FILL_MARK && count != 0) {
						result.add(count);
						count = 0;
					} else if (y == Rows - 1 && count != 0) {
						result.add(count);
						count = 0;
					}
				}
				if (question.size() != result.size()) {
					return;
				}
				for (int k = 0; k < question.size(); k++) {
					if (!question.get(k).equals(result.get(k)))
						return;
				}
			}
			_isWin = true;
		}
		if (!isDone()) {
			setDone(true);
			setTransparent();
			DBUtil.postScoreResult(_parent.Magazine, Nonogram.this);
		}
	}

	private int cursorX(int x) {
		if (x < _xQuest) {
			x = -1;
		}
		if (x >= Colls) {
			x = -1;
		}
		return x;
	}

	private int cursorY(int y) {
		if (y < _yQuest) {
			y = -1;
		}
		if (y >= Rows) {
			y = -1;
		}
		return y;
	}

	private void drawChar(GL10 g, NonogramItem elem, char curChar, float w, float h, float x, float y) {
		Game.mainDigitFont.charTextureInt(curChar, mTextureIV);
		if (_settings.sub_type == PageObjectSubType.colored) {
			ElementColor contrast = _colors.get(elem.colorId).getContrast();
			g.glColor4f(contrast.fr, contrast.fg, contrast.fb, contrast.fa);
		}

		G.draw(g, mTextureIV, x, y, w, h);
		if (_settings.sub_type == PageObjectSubType.colored) {
			g.glColor4f(_settings.text_color.fr, _settings.text_color.fg, _settings.text_color.fb, _settings.text_color.fa);
		}
		
	}

	private void drawDelimNum(GL10 g, float size) {
		if (!focused) {
			return;
		}
		AngleFont font = Game.mainDigitFont;
		G.bindTexture(font.mTexture, g, GL10.GL_LINEAR);

		g.glColor4f(_settings.text_color.fr, _settings.text_color.fg, _settings.text_color.fb, _settings.text_color.fa);

		float factor = Math.min(_settings.height / _h, _settings.width / _w);
		double bS = factor * _parent.BScale * 0.8f * 20;
		float w = Math.round(bS * 0.4);
		float h = w * 1.5f;
		float y = Math.round(_dy + _dh - h * 0.9 - _settings.outer_border_width * _scale);
		if (_dy + _dh > _parent.ScreenHeight
				- (Game.mKeyboard != null && Game.mKeyboard.isVisible() ? Game.mKeyboard.getVisibleHeight() : 0)) {
			y = Math.round(_parent.ScreenHeight
					- (Game.mKeyboard != null && Game.mKeyboard.isVisible() ? Game.mKeyboard.getVisibleHeight() : 0) - h
					* 0.9 - _settings.outer_border_width * _scale);
		}
		if (y < _yQuest * size + _settings.inner_border_width * _scale + _dy) {
			y = Math.round(_yQuest * size + _dy + _settings.inner_border_width * _scale);
		}
		
		for (int i = _xQuest + 1; i < Colls + 1; i++) {
			if ((i - _xQuest) % 5 != 0)
				continue;
			String num = "" + (i - _xQuest);
			if (num.length() == 1) {
				char curChar0 = num.charAt(0);
				if (curChar0 == 0)
					continue;
				float xc = Math.round(i * size - w * 0.9 - _settings.delimiter_border_width * _scale + _dx);
				if (curChar0 == '1') {
					w = Math.round(bS * 0.3);
				}
				
				font.charTextureInt(curChar0, mTextureIV);
				G.draw(g, mTextureIV, xc, y, w, h);
			} else if (num.length() == 2) {
				char curChar0 = num.charAt(0);
				char curChar1 = num.charAt(1);
				if (curChar0 != 0) {
					float xc = Math.round(i * size - w * 0.9 - _settings.delimiter_border_width * _scale + _dx - w);
					if (curChar0 == '1') {
						w = Math.round(bS * 0.3);
					}
					font.charTextureInt(curChar0, mTextureIV);
					G.draw(g, mTextureIV, xc, y, w, h);
				}

				if (curChar1 != 0) {
					w = Math.round(bS * 0.4);
					float xc = Math.round(i * size - w * 0.9 - _settings.delimiter_border_width * _scale + _dx);
					if (curChar1 == '1') {
						w = Math.round(bS * 0.3);
					}
					
					font.charTextureInt(curChar1, mTextureIV);
					G.draw(g, mTextureIV, xc, y, w, h);

				}

			}

		}
		
		float x = Math.round(_dx + _dw - w * 0.9 - _settings.outer_border_width * _scale);
		if (_dx + _dw > _parent.ScreenWidth) {
			x = Math.round(_parent.ScreenWidth - w * 0.9 - _settings.outer_border_width * _scale);
		}
		if (x < _xQuest * size + _settings.inner_border_width * _scale + _dx) {
			x = Math.round(_xQuest * size + _dx + _settings.inner_border_width * _scale);
		}
		for (int i = _yQuest + 1; i < Rows + 1; i++) {
			if ((i - _yQuest) % 5 != 0)
				continue;
			String num = "" + (i - _yQuest);
			if (num.length() == 1) {
				char curChar0 = num.charAt(0);
				if (curChar0 == 0)
					continue;
				float yc = Math.round(i * size - h * 0.9 - _settings.delimiter_border_width * _scale + _dy);
				if (curChar0 == '1') {
					w = Math.round(bS * 0.3);
				}
				font.charTextureInt(curChar0, mTextureIV);
				G.draw(g, mTextureIV, x, yc, w, h);
			} else if (num.length() == 2) {
				char curChar0 = num.charAt(0);
				char curChar1 = num.charAt(1);
				if (curChar0 != 0) {
					float yc = Math.round(i * size - h * 0.9 - _settings.delimiter_border_width * _scale
							+ _dy);
					float xc = x - w;
					if (curChar0 == '1') {
						w = Math.round(bS * 0.3);
					}
					font.charTextureInt(curChar0, mTextureIV);
					G.draw(g, mTextureIV, xc, yc, w, h);

				}

				if (curChar1 != 0) {
					w = Math.round(bS * 0.4);
					float yc = Math.round(i * size - h * 0.9 - _settings.delimiter_border_width * _scale
							+ _dy);
					if (curChar1 == '1') {
						w = Math.round(bS * 0.3);
					}
					font.charTextureInt(curChar1, mTextureIV);
					G.draw(g, mTextureIV, x, yc, w, h);
				}

			}

		}
	}

	// draws the task headers pinned to the screen edge while the board is scrolled
	private void drawFixedTask(GL10 g, float size) {
		if (!focused) {
			return;
		}
		boolean vertical = _dy < 0;
		boolean horizontal = _dx < 0;
		float bS = Math.min(_settings.height / _h, _settings.width / _w) * _parent.BScale;
		if (horizontal) {
			float tmpX = _xQuest * size;
			float sY = _dy + _yQuest * size;
			float cellSize = bS * 20;
			float w = _xQuest * cellSize;
			float h = (Rows - _yQuest) * size;
			float sX = 0;
			if (sX + w < _dx + tmpX) {
				w = _dx + tmpX;
			}
			sX += w;
			if (sX > _dx + _dw) {
				sX = _dx + _dw - w;
			} else {
				sX = 0;
			}
			G.bindTexture(Game.mGameTexture, g, GL10.GL_LINEAR);
			g.glColor4f(_settings.header_cell_color.fr, _settings.header_cell_color.fg, _settings.header_cell_color.fb,
					_settings.header_cell_color.fa);
			G.draw(g, _cursor, sX, sY, w, h);
			if (_settings.sub_type == PageObjectSubType.colored) {
				for (float y = _yQuest; y < Rows; y++) {
					for (float x = 0; x < _xQuest; x++) {
						NonogramItem elem = _matrix[(int) x][(int) y];
						if (elem.type == NonogramItemType.Task && elem.value != 0) {
							float xc = x * cellSize;
							float yc = y * size + _dy;
							float wc = cellSize;

							if (_xQuest * cellSize < _dx + tmpX) {
								wc = (_dx + tmpX) / _xQuest;
								xc = x * wc;
							}

							if (_xQuest * cellSize > _dx + _dw) {
								xc += _dx + _dw - _xQuest * cellSize;
							}
							
							ElementColor color = _colors.get(elem.colorId);
							g.glColor4f(color.fr, color.fg, color.fb, color.fa);
							G.draw(g, _cursor, xc, yc, wc, size);
							g.glColor4f(_settings.header_cell_color.fr, _settings.header_cell_color.fg,
									_settings.header_cell_color.fb, _settings.header_cell_color.fa);
						}
					}

				}
			}
			for (float i = _yQuest; i < Rows + 1; i++) {
				float wid;
				if ((i - _yQuest) % 5 == 0) {
					wid = Math.round(_settings.delimiter_border_width * _scale);
					g.glColor4f(_settings.delimiter_border_color.fr, _settings.delimiter_border_color.fg,
							_settings.delimiter_border_color.fb, _settings.delimiter_border_color.fa);
				} else {
					wid = Math.round(_settings.cell_border_width * _scale);
					g.glColor4f(_settings.cell_border_color.fr, _settings.cell_border_color.fg,
							_settings.cell_border_color.fb, _settings.cell_border_color.fa);
				
				}
				if (i == Rows) {
					wid = Math.round(_settings.outer_border_width * _scale);
					g.glColor4f(_settings.outer_border_color.fr, _settings.outer_border_color.fg,
							_settings.outer_border_color.fb, _settings.outer_border_color.fa);
				}

				float xc = 0;
				float wc = _xQuest * cellSize;
				if (xc + wc < _dx + tmpX) {
					wc = _dx + tmpX;
				}
				xc += wc;
				if (xc > _dx + _dw) {
					xc = _dx + _dw - wc;
				} else {
					xc = 0;
				}
				float yc = i * size + _dy - wid / 2;

				G.draw(g, _cursor, xc, yc, wc, wid);
			}
			for (float i = 1; i < _xQuest + 1; i++) {
				float wc;
				if (i == _xQuest) {
					wc = Math.round(_settings.delimiter_border_width * bS);
					g.glColor4f(_settings.delimiter_border_color.fr, _settings.delimiter_border_color.fg,
							_settings.delimiter_border_color.fb, _settings.delimiter_border_color.fa);
				} else {
					wc = Math.round(_settings.cell_border_width * bS);
					g.glColor4f(_settings.cell_border_color.fr, _settings.cell_border_color.fg,
							_settings.cell_border_color.fb, _settings.cell_border_color.fa);
				}
				float hc = (Rows - _yQuest) * size;
				float xc = i * cellSize;

				if (_xQuest * cellSize < _dx + tmpX) {
					xc = (_dx + tmpX) / _xQuest * i;
				}

				if (_xQuest * cellSize > _dx + _dw) {
					xc += _dx + _dw - _xQuest * cellSize;
				}
				float yc = _yQuest * size + _dy - wc / 2;
				
				G.draw(g, _cursor, xc, yc, wc, hc);
			}

			G.bindTexture(Game.mainDigitFont.mTexture, g, GL10.GL_LINEAR);
			g.glColor4f(_settings.text_color.fr, _settings.text_color.fg, _settings.text_color.fb, _settings.text_color.fa);

			for (float y = _yQuest; y < Rows; y++) {
				for (float x = 0; x < _xQuest; x++) {
					NonogramItem elem = _matrix[(int) x][(int) y];
					if (elem.type == NonogramItemType.Task && elem.value != 0) {
						String num = "" + elem.value;
						if (num.length() == 1) {
							char curChar0 = num.charAt(0);
							if (curChar0 == 0)
								continue;
							w = Math.round(cellSize * 0.4);
							h = w * 1.5f;
							float xc = Math.round(x * cellSize + cellSize / 2 - w / 2);
							float cy = y * size + size / 2;
							float yc = Math.round(cy - h / 2 + _dy);
							if (curChar0 == '1') {
								w = Math.round(cellSize * 0.3);
							}

							if (_xQuest * cellSize < _dx + tmpX) {
								float wc = (_dx + tmpX) / _xQuest;
								w = Math.round(wc * 0.4);
								xc = Math.round(x * wc + wc / 2 - w / 2);
								h = w * 1.5f;
								yc = Math.round(cy - h / 2 + _dy);
								if (curChar0 == '1') {
									w = Math.round(wc * 0.3);
								}
							}

							if (_xQuest * cellSize > _dx + _dw) {
								xc += _dx + _dw - _xQuest * cellSize;
							}
							drawChar(g, elem, curChar0, w, h, xc, yc);

						} else if (num.length() == 2) {
							char curChar0 = num.charAt(0);
							char curChar1 = num.charAt(1);
							if (curChar0 != 0) {
								w = Math.round(cellSize * 0.4);
								h = w * 1.5f;
								float xc = Math.round(x * cellSize + cellSize / 2 - w / 2 - w * 0.5f);
								float cy = y * size + size / 2;
								float yc = Math.round(cy - h / 2 + _dy);
								if (curChar0 == '1') {
									w = Math.round(cellSize * 0.3);
								}

								if (_xQuest * cellSize < _dx + tmpX) {
									float wc = (_dx + tmpX) / _xQuest;
									w = Math.round(wc * 0.4);
									xc = Math.round(x * wc + wc / 2 - w / 2 - w * 0.5f);
									h = w * 1.5f;
									yc = Math.round(cy - h / 2 + _dy);
									if (curChar0 == '1') {
										w = Math.round(wc * 0.3);
									}
								}

								if (_xQuest * cellSize > _dx + _dw) {
									xc += _dx + _dw - _xQuest * cellSize;
								}
								drawChar(g, elem, curChar0, w, h, xc, yc);
							}

							if (curChar1 != 0) {
								w = Math.round(cellSize * 0.4);
								h = w * 1.5f;
								float xc = Math.round(x * cellSize + cellSize / 2 - w / 2) + w * 0.5f;
								float cy = y * size + size / 2;
								float yc = Math.round(cy - h / 2 + _dy);
								if (curChar1 == '1') {
									w = Math.round(cellSize * 0.3);
								}
								if (_xQuest * cellSize < _dx + tmpX) {
									float wc = (_dx + tmpX) / _xQuest;
									w = Math.round(wc * 0.4);
									xc = w * 0.5f + Math.round(x * wc + wc / 2 - w / 2);
									h = w * 1.5f;
									yc = Math.round(cy - h / 2 + _dy);
									if (curChar1 == '1') {
										w = Math.round(wc * 0.3);
									}
								}

								if (_xQuest * cellSize > _dx + _dw) {
									xc += _dx + _dw - _xQuest * cellSize;
								}
								drawChar(g, elem, curChar1, w, h, xc, yc);
							}

						}

					}
				}

			}
			G.bindTexture(Game.mGameTexture, g, GL10.GL_LINEAR);
			g.glColor4f(_settings.mark_color.fr, _settings.mark_color.fg, _settings.mark_color.fb, _settings.mark_color.fa);

			for (float y = _yQuest; y < Rows; y++) {
				for (float x = 0; x < _xQuest; x++) {
					NonogramItem elem = _matrix[(int) x][(int) y];
					if (elem.type == NonogramItemType.Task && elem.mark == FILL_MARK) {
						float xc = Math.round(x * cellSize);
						float cy = y * size + size / 2;
						float yc = Math.round(cy - cellSize / 2 + _dy);
						float wc = cellSize;
						if (_xQuest * cellSize < _dx + tmpX) {
							wc = (_dx + tmpX) / _xQuest;
							xc = Math.round(x * wc);
							yc = Math.round(cy - wc / 2 + _dy);
						}

						if (_xQuest * cellSize > _dx + _dw) {
							xc += _dx + _dw - _xQuest * cellSize;
						}
						drawStrike(g, elem, xc, yc, wc, wc);
					}

				}

			}

		}

		if (vertical) {
			float tmpY = _yQuest * size;
			float sX = _xQuest * size + _dx;
			float cellSize = bS * 20;
			float h = _yQuest * cellSize;
			float w = (Colls - _xQuest) * size;
			float sY = 0;
			if (sY + h < _dy + tmpY) {
				h = _dy + tmpY;
			}
			sY += h;
			if (sY > _dy + _dh) {
				sY = _dy + _dh - h;
			} else {
				sY = 0;
			}
			G.bindTexture(Game.mGameTexture, g, GL10.GL_LINEAR);
			g.glColor4f(_settings.header_cell_color.fr, _settings.header_cell_color.fg, _settings.header_cell_color.fb,
					_settings.header_cell_color.fa);
			G.draw(g, _cursor, sX, sY, w, h);
			if (_settings.sub_type == PageObjectSubType.colored) {
				for (float x = _xQuest; x < Colls; x++) {
					for (float y = 0; y < _yQuest; y++) {
						NonogramItem elem = _matrix[(int) x][(int) y];
						if (elem.type == NonogramItemType.Task && elem.value != 0) {
							float yc = y * cellSize;
							float xc = x * size + _dx;
							float hc = cellSize;
							if (_yQuest * cellSize < _dy + tmpY) {
								hc = (_dy + tmpY) / _yQuest;
								yc = y * hc;
							}

							if (_yQuest * cellSize > _dy + _dh) {
								yc += _dy + _dh - _yQuest * cellSize;
							}
							ElementColor color = _colors.get(elem.colorId);
							g.glColor4f(color.fr, color.fg, color.fb, color.fa);
							G.draw(g, _cursor, xc, yc, size, hc);
							g.glColor4f(_settings.header_cell_color.fr, _settings.header_cell_color.fg,
									_settings.header_cell_color.fb, _settings.header_cell_color.fa);
						}
					}

				}
			}

			for (float i = _xQuest; i < Colls + 1; i++) {
				float wid;
				if ((i - _xQuest) % 5 == 0) {
					wid = Math.round(_settings.delimiter_border_width * _scale);
					g.glColor4f(_settings.delimiter_border_color.fr, _settings.delimiter_border_color.fg,
							_settings.delimiter_border_color.fb, _settings.delimiter_border_color.fa);
				} else {
					wid = Math.round(_settings.cell_border_width * _scale);
					g.glColor4f(_settings.cell_border_color.fr, _settings.cell_border_color.fg,
							_settings.cell_border_color.fb, _settings.cell_border_color.fa);
				}
				if (i == Colls) {
					wid = Math.round(_settings.outer_border_width * _scale);
					g.glColor4f(_settings.outer_border_color.fr, _settings.outer_border_color.fg,
							_settings.outer_border_color.fb, _settings.outer_border_color.fa);
				}
				float yc = 0;
				float hc = _yQuest * cellSize;
				if (yc + hc < _dy + tmpY) {
					hc = _dy + tmpY;
				}
				yc += hc;
				if (yc > _dy + _dh) {
					yc = _dy + _dh - hc;
				} else {
					yc = 0;
				}
				float xc = i * size + _dx - wid / 2;
				
				G.draw(g, _cursor, xc, yc, wid, hc);
			}
			

			for (float i = 1; i < _yQuest + 1; i++) {
				float hc;
				if (i == _yQuest) {
					hc = Math.round(_settings.delimiter_border_width * bS);
					g.glColor4f(_settings.delimiter_border_color.fr, _settings.delimiter_border_color.fg,
							_settings.delimiter_border_color.fb, _settings.delimiter_border_color.fa);
				} else {
					hc = Math.round(_settings.cell_border_width * bS);
					g.glColor4f(_settings.cell_border_color.fr, _settings.cell_border_color.fg,
							_settings.cell_border_color.fb, _settings.cell_border_color.fa);
				}

				float wc = (Colls - _xQuest) * size;
				float yc = i * cellSize;

				if (_yQuest * cellSize < _dy + tmpY) {
					yc = (_dy + tmpY) / _yQuest * i;
				}

				if (_yQuest * cellSize > _dy + _dh) {
					yc += _dy + _dh - _yQuest * cellSize;
				}

				float xc = _xQuest * size + _dx - hc / 2;
				G.draw(g, _cursor, xc, yc, wc, hc);
			}

			G.bindTexture(Game.mainDigitFont.mTexture, g, GL10.GL_LINEAR);
			g.glColor4f(_settings.text_color.fr, _settings.text_color.fg, _settings.text_color.fb, _settings.text_color.fa);

			for (float x = _xQuest; x < Colls; x++) {
				for (float y = 0; y < _yQuest; y++) {
					NonogramItem elem = _matrix[(int) x][(int) y];
					if (elem.type == NonogramItemType.Task && elem.value != 0) {
						String num = "" + elem.value;
						if (num.length() == 1) {
							char curChar0 = num.charAt(0);
							if (curChar0 == 0)
								continue;
							w = Math.round(cellSize * 0.4);
							h = w * 1.5f;
							float yc = Math.round(y * cellSize + cellSize / 2 - h / 2);
							float cx = x * size + size / 2;
							float xc = Math.round(cx - w / 2 + _dx);
							if (curChar0 == '1') {
								w = Math.round(cellSize * 0.3);
							}
							if (_yQuest * cellSize < _dy + tmpY) {
								float hc = (_dy + tmpY) / _yQuest;
								w = Math.round(hc * 0.4);
								h = w * 1.5f;
								yc = Math.round(y * hc + hc / 2 - h / 2);
								xc = Math.round(cx - w / 2 + _dx);
								if (curChar0 == '1') {
									w = Math.round(hc * 0.3);
								}
							}
							if (_yQuest * cellSize > _dy + _dh) {
								yc += _dy + _dh - _yQuest * cellSize;
							}

							drawChar(g, elem, curChar0, w, h, xc, yc);

						} else if (num.length() == 2) {
							char curChar0 = num.charAt(0);
							char curChar1 = num.charAt(1);
							if (curChar0 != 0) {
								w = Math.round(cellSize * 0.4);
								h = w * 1.5f;
								float yc = Math.round(y * cellSize + cellSize / 2 - h / 2);
								float cx = x * size + size / 2;
								float xc = Math.round(cx - w / 2 + _dx - w * 0.5f);
								if (curChar0 == '1') {
									w = Math.round(cellSize * 0.3);
								}
								if (_yQuest * cellSize < _dy + tmpY) {
									float hc = (_dy + tmpY) / _yQuest;
									w = Math.round(hc * 0.4);
									h = w * 1.5f;
									yc = Math.round(y * hc + hc / 2 - h / 2);
									xc = Math.round(cx - w / 2 + _dx - w * 0.5f);
									if (curChar0 == '1') {
										w = Math.round(hc * 0.3);
									}
								}
								if (_yQuest * cellSize > _dy + _dh) {
									yc += _dy + _dh - _yQuest * cellSize;
								}

								drawChar(g, elem, curChar0, w, h, xc, yc);
							}

							if (curChar1 != 0) {
								w = Math.round(cellSize * 0.4);
								h = w * 1.5f;
								float yc = Math.round(y * cellSize + cellSize / 2 - h / 2);
								float cx = x * size + size / 2;
								float xc = Math.round(cx - w / 2 + _dx + w * 0.5f);
								if (curChar1 == '1') {
									w = Math.round(cellSize * 0.3);
								}
								if (_yQuest * cellSize < _dy + tmpY) {
									float hc = (_dy + tmpY) / _yQuest;
									w = Math.round(hc * 0.4);
									h = w * 1.5f;
									yc = Math.round(y * hc + hc / 2 - h / 2);
									xc = Math.round(cx - w / 2 + _dx + w * 0.5f);
									if (curChar1 == '1') {
										w = Math.round(hc * 0.3);
									}
								}
								if (_yQuest * cellSize > _dy + _dh) {
									yc += _dy + _dh - _yQuest * cellSize;
								}

								drawChar(g, elem, curChar1, w, h, xc, yc);

							}

						}

					}
				}

			}
			G.bindTexture(Game.mGameTexture, g, GL10.GL_LINEAR);
			g.glColor4f(_settings.mark_color.fr, _settings.mark_color.fg, _settings.mark_color.fb, _settings.mark_color.fa);

			for (float x = _xQuest; x < Colls; x++) {
				for (float y = 0; y < _yQuest; y++) {
					NonogramItem elem = _matrix[(int) x][(int) y];
					if (elem.type == NonogramItemType.Task && elem.mark == FILL_MARK) {
						float yc = Math.round(y * cellSize);
						float cx = x * size + size / 2;
						float xc = Math.round(cx - cellSize / 2 + _dx);
						float hc = cellSize;
						if (_yQuest * cellSize < _dy + tmpY) {
							hc = (_dy + tmpY) / _yQuest;
							yc = Math.round(y * hc);
							xc = Math.round(cx - hc / 2 + _dx);
						}
						if (_yQuest * cellSize > _dy + _dh) {
							yc += _dy + _dh - _yQuest * cellSize;
						}
						drawStrike(g, elem, xc, yc, hc, hc);
					}

				}

			}

		}

	}

	private void drawInput(GL10 g, float size, NonogramItem item) {
		if (isFillMark(item.mark)) {
			float xc = item.x * size + _dx;
			float yc = item.y * size + _dy;
			if (_settings.sub_type == PageObjectSubType.colored) {
				ElementColor color = _colors.get(item.mark);
				g.glColor4f(color.fr, color.fg, color.fb, color.fa * 0.8f);
				G.draw(g, _cursor, xc, yc, size, size);
				g.glColor4f(_settings.mark_color.fr, _settings.mark_color.fg, _settings.mark_color.fb, _settings.mark_color.fa);
			} else {
				G.draw(g, _cursor, xc, yc, size, size);
			}
		} else if (item.mark == X_MARK) {
			float xc = item.x * size + _dx;
			float yc = item.y * size + _dy;

			G.draw(g, _crossMark, xc, yc, size, size);
		}
	}

	private void drawSelectCount(GL10 gl) {
		if (_currentLine.size() < 2) {
			return;
		}
		_selectionCounter.draw(gl, _currPos, _currentLine.size());
	}

	private void drawStrike(GL10 g, NonogramItem elem, float xc, float yc, float hc, float wc) {
		if (_settings.sub_type == PageObjectSubType.colored) {
			ElementColor contrast = _colors.get(elem.colorId).getContrast();
			g.glColor4f(contrast.fr, contrast.fg, contrast.fb, contrast.fa);
		} else {
			g.glColor4f(_settings.mark_color.fr, _settings.mark_color.fg, _settings.mark_color.fb, _settings.mark_color.fa);
		}

		G.draw(g, _strikeMark, xc, yc, wc, hc);
	}

	private void markBatch(int tx, int ty) {
		_currentLine.clear();
		NonogramItem itm = new NonogramItem();
		itm.x = _firstPos.x;
		itm.y = _firstPos.y;
		itm.mark = _dragMark;
		_currentLine.add(itm);
		if (_dragDirection == Direction.Horizontal) {
			int min = Math.min(_firstPos.x, tx);
			int max = Math.max(_firstPos.x, tx);

			for (int i = _xQuest; i < Colls; i++) {
				if (i < min || i > max || i == _firstPos.x) {
					continue;
				}
				itm = new NonogramItem();
				itm.x = i;
				itm.y = _firstPos.y;
				itm.mark = _dragMark;
				_currentLine.add(itm);
			}
		} else if (_dragDirection == Direction.Vertical) {
			int min = Math.min(_firstPos.y, ty);
			int max = Math.max(_firstPos.y, ty);

			for (int i = _yQuest; i < Rows; i++) {
				if (i < min || i > max || i == _firstPos.y) {
					continue;
				}
				itm = new NonogramItem();
				itm.x = _firstPos.x;
				itm.y = i;
				itm.mark = _dragMark;
				_currentLine.add(itm);
			}
		}
		_parent.redraw();
	}

	private void renderCells(Paint p, Canvas c, float x, float y, float size, float factor) {
		Paint headerColor = new Paint();
		headerColor.setStyle(Paint.Style.FILL);
		headerColor.setColor(_settings.header_cell_color.getColor());

		Paint innerColor = new Paint();
		innerColor.setStyle(Paint.Style.FILL);
		innerColor.setColor(_settings.cell_color.getColor());

		Paint markColor = new Paint();
		markColor.setStyle(Paint.Style.FILL);
		markColor.setColor(_settings.mark_color.getColor());

		for (int j = 0; j < Rows; j++) {
			 float top = y + j * size;
			for (int i = 0; i < Colls; i++) {
				NonogramItem cell = _matrix[i][j];
				float left = x + i * size;

				if (_settings.sub_type == PageObjectSubType.colored) {
					if (cell.type == NonogramItemType.Task) {
						headerColor.setColor(_colors.get(cell.colorId).getColor());
						if (isDone()) {
							headerColor.setAlpha(5);
						}
						c.drawRect(new RectF(left, top, left + size, top + size), headerColor);
					} else if (cell.type == NonogramItemType.Input) {
						c.drawRect(new RectF(left, top, left + size, top + size), innerColor);
					}
				} else {
					if (cell.type == NonogramItemType.Task) {
						c.drawRect(new RectF(left, top, left + size, top + size), headerColor);
					} else if (cell.type == NonogramItemType.Input) {
						c.drawRect(new RectF(left, top, left + size, top + size), innerColor);
					}
				}
			}
		}

		// cell borders of the input area
		p = new Paint();
		p.setColor(_settings.cell_border_color.getColor());
		float width = (float) Math.floor(_settings.cell_border_width * factor);
		p.setStrokeWidth(width < 1 ? 1 : width);
		p.setStyle(Paint.Style.STROKE);
		for (int j = 0; j < Rows; j++) {
			float top = y + j * size;
			for (int i = 0; i < Colls; i++) {
				NonogramItem cell = _matrix[i][j];
				float left = x + i * size;
				if (cell.type == NonogramItemType.Input) {
					c.drawRect(new RectF(left, top, left + size, top + size), p);
				}
			}
		}

		p = new Paint();
		p.setColor(_settings.header_border_color.getColor());
		width = (float) Math.floor(_settings.header_border_width * factor);
		p.setStrokeWidth(width < 1 ? 1 : width);
		p.setStyle(Paint.Style.STROKE);
		for (int j = 0; j < Rows; j++) {
			float top = y + j * size;
			for (int i = 0; i < Colls; i++) {
				NonogramItem cell = _matrix[i][j];
				float left = x + i * size;
				if (cell.type == NonogramItemType.Task) {
					c.drawRect(new RectF(left, top, left + size, top + size), p);
				}
			}
		}

		// delimiter lines every fifth cell
		p = new Paint();
		p.setColor(_settings.delimiter_border_color.getColor());
		width = (float) Math.floor(_settings.delimiter_border_width * factor);
		p.setStrokeWidth(width < 2 ? 2 : width);
		p.setStyle(Paint.Style.STROKE);
		for (int i = _yQuest; i < Rows; i = i + 5) {
			c.drawLine(x, i * size + y, x + _w * factor, i * size + y, p);
		}
		for (int i = _xQuest; i < Colls; i = i + 5) {
			c.drawLine(i * size + x, y, i * size + x, y + _h * factor, p);
		}

		// border between task and input area
		p = new Paint();
		p.setColor(_settings.inner_border_color.getColor());
		width = (float) Math.floor(_settings.inner_border_width * factor);
		p.setStrokeWidth(width < 1 ? 1 : width);
		p.setStyle(Paint.Style.STROKE);
		c.drawLine(x, _yQuest * size + y, x + _w * factor, _yQuest * size + y, p);
		c.drawLine(_xQuest * size + x, y, _xQuest * size + x, y + _h * factor, p);

		// outer border
		p = new Paint();
		p.setColor(_settings.outer_border_color.getColor());
		width = (float) Math.floor(_settings.outer_border_width * factor);
		p.setStrokeWidth(width < 1 ? 1 : width);
		p.setStyle(Paint.Style.STROKE);

		c.drawLine(x, y, x + _w * factor, y, p);

		c.drawLine(x, y + _h * factor, x + _w * factor, y + _h * factor, p);

		c.drawLine(x, y, x, y + _h * factor, p);

		c.drawLine(x + _w * factor, y, x + _w * factor, y + _h * factor, p);

		if (isDone()) {
			for (int j = 0; j < Rows; j++) {
				float top = y + j * size;
				for (int i = 0; i < Colls; i++) {
					NonogramItem cell = _matrix[i][j];
					float left = x + i * size;
					if (_settings.sub_type == PageObjectSubType.colored) {
						if (cell.type == NonogramItemType.Input && cell.answer > 0) {
							markColor.setColor(_colors.get(cell.answer).getColor());
							c.drawRect(new RectF(left, top, left + size, top + size), markColor);
						}
					} else {
						if (cell.type == NonogramItemType.Input && cell.answer == FILL_MARK) {
							c.drawRect(new RectF(left, top, left + size, top + size), markColor);
						}
					}
				}
			}
		}
	}

	private void renderText(Paint p, Canvas c, float x, float y, float size, float factor) {
		p.setLinearText(true);
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);

		p.setTextAlign(Paint.Align.LEFT);

		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setFakeBoldText(false);
		Paint strokePaint = new Paint();
		strokePaint.setColor(_settings.mark_color.getColor());
		float width = (float) Math.floor(2 * factor);
		strokePaint.setStrokeWidth(width < 1 ? 1 : width);
		strokePaint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < Rows; i++) {
			float top = y + i * size;
			for (int j = 0; j < Colls; j++) {
				NonogramItem cell = _matrix[j][i];
				float left = x + j * size;
				if (cell.type == NonogramItemType.Task && cell.value != 0) {
					if (this._settings.sub_type == PageObjectSubType.colored) {
						p.setColor(_colors.get(cell.colorId).getContrast().getColor());
						if (isDone()) {
							p.setAlpha(5);
						}
					} else {
						p.setColor(_settings.text_color.getColor());
					}
					p.setTextSize((int) (size / 1.3f));
					float textSize = p.getTextSize();
					float offsetX = size / 2 - p.measureText("" + cell.value) / 2;
					float offsetY = size / 2 - textSize / 1.5f - textSize;
					c.drawText("" + cell.value, left + offsetX, top - offsetY, p);
				}
			}
		}

	}

	private void saveHist() {
		if (_dragDirection == Direction.Horizontal) {
			ArrayList<NonogramItem> last = new ArrayList<NonogramItem>();
			ArrayList<NonogramItem> current = new ArrayList<NonogramItem>();
			for (int x = _xQuest; x < Colls; x++) {
				NonogramItem item = new NonogramItem();
				item.x = x;
				item.y = _firstPos.y;
				item.mark = _matrix[x][item.y].mark;
				last.add(item);
			}
			for (NonogramItem ni : _currentLine) {
				NonogramItem item = new NonogramItem();
				item.x = ni.x;
				item.y = ni.y;
				item.mark = ni.mark;
				current.add(item);
			}
			addHist(last, current);
		} else if (_dragDirection == Direction.Vertical) {
			ArrayList<NonogramItem> last = new ArrayList<NonogramItem>();
			ArrayList<NonogramItem> current = new ArrayList<NonogramItem>();
			for (int y = _yQuest; y < Rows; y++) {
				NonogramItem item = new NonogramItem();
				item.x = _firstPos.x;
				item.y = y;
				item.mark = _matrix[item.x][y].mark;
				last.add(item);
			}
			for (NonogramItem ni : _currentLine) {
				NonogramItem item = new NonogramItem();
				item.x = ni.x;
				item.y = ni.y;
				item.mark = ni.mark;
				current.add(item);
			}
			addHist(last, current);
		} else if (_currentLine.size() == 1) {
			ArrayList<NonogramItem> last = new ArrayList<NonogramItem>();
			ArrayList<NonogramItem> current = new ArrayList<NonogramItem>();
			NonogramItem ni = _currentLine.get(0);
			NonogramItem lastItem = new NonogramItem();
			lastItem.x = ni.x;
			lastItem.y = ni.y;
			lastItem.mark = _matrix[ni.x][ni.y].mark;
			last.add(lastItem);
			NonogramItem currentItem = new NonogramItem();
			currentItem.x = ni.x;
			currentItem.y = ni.y;
			currentItem.mark = ni.mark;
			current.add(currentItem);
			addHist(last, current);
		}
	}

	@Override
	public ArrayList<String[]> GetSaveData() {
		ArrayList<String[]> saves = new ArrayList<String[]>();
		if (!isDone()) {
			// v2: "x,y,mark;" for every marked cell
			StringBuilder s = new StringBuilder();
			s.append("v2");
			for (int x = 0; x < Colls; x++)
				for (int y = 0; y < Rows; y++) {
					if (_matrix[x][y].mark != EMPTY_MARK
							&& _matrix[x][y].type == NonogramItemType.Input) {
						s.append(x + "," + y + "," + _matrix[x][y].mark);
						s.append(";");
					}
				}
			if (!_autoHelp) {
				for (int x = 0; x < Colls; x++)
					for (int y = 0; y < Rows; y++) {
						if (_matrix[x][y].mark != EMPTY_MARK &&
								_matrix[x][y].type == NonogramItemType.Task) {
							s.append(x + "," + y + "," + FILL_MARK);
							s.append(";");
						}
					}
			}
			saves.add(new String[] { "s", s.toString() });
		} else {
			saves.add(new String[] { "s", null });
		}
		saves.add(new String[] { "isDone", isDone() ? "1" : "0" });
		return saves;
	}

	@Override
	public boolean hasHelp() {
		return true;
	}

	@Override
	public boolean hasReset() {
		return true;
	}

	@Override
	public boolean applyHint() {
		return true;
	}

	@Override
	public void Load() {
		HashMap<String, String> data = CloudSaver.load(_parent.Magazine, this);
		if (data == null || data.size() == 0) {
			return;
		}
		setDone(data.get("isDone") != null && data.get("isDone").equals("1"), false);
		if (isDone()) {
			setTransparent();
		}
		String s = data.get("s");
		if (s == null) {
			return;
		}
		try {
			if (s.length() > 2 && s.charAt(0) == 'v') {
				if (s.charAt(1) == '1') {
					String[] temp = s.substring(2, s.length()).split(";");
					for (String i : temp) {
						String[] coords = i.split(",");
						int x = Integer.parseInt(coords[0]);
						int y = Integer.parseInt(coords[1]);
						boolean isSelected = coords[2].charAt(0) == 'x';
						_matrix[x][y].mark = isSelected ? X_MARK : FILL_MARK;
					}
				} else if (s.charAt(1) == '2') {
					String[] temp = s.substring(2, s.length()).split(";");
					for (String i : temp) {
						String[] coords = i.split(",");
						int x = Integer.parseInt(coords[0]);
						int y = Integer.parseInt(coords[1]);
						int mark = Integer.parseInt(coords[2]);
						_matrix[x][y].mark = mark;
					}
				}
			}
		} catch (Exception ex) {
			Log.e(Game.TAG, ex.getMessage(), ex);
		}
	}

	public void crossoutTasks() {
		if (!_autoHelp) {
			return;
		}
		if (_settings.sub_type == PageObjectSubType.colored) {
			crossoutTasksColored();
		} else {
			crossoutTasksBW();
		}
	}

	public void crossoutTasksBW() {
		for (int i = _yQuest; i < Rows; i++) {
			ArrayList<LineRun> question = new ArrayList<LineRun>();
			for (int j = 0; j < _xQuest; j++) {
				NonogramItem item = _matrix[j][i];
				if (item.type == NonogramItemType.Task && item.value > 0) {
					question.add(new LineRun(j, i, item.value));
				}
			}
			ArrayList<LineRun> result = new ArrayList<LineRun>();
			int count = 0;
			for (int j = _xQuest; j < Colls; j++) {
				int tmp = _matrix[j][i].mark;
				for (NonogramItem ni : _currentLine) {
					if (ni.x == j && ni.y == i) {
						tmp = ni.mark;
					}
				}
				if (tmp == FILL_MARK) {
					count++;
				}
				if (tmp != FILL_MARK && count != 0) {
					result.add((new LineRun(j - count + 1, -1, count)));
					count = 0;
				} else if (j == Colls - 1 && count != 0) {
					result.add((new LineRun(j - count + 1, -1, count)));
					count = 0;
				}
			}
			for (int i1 = 0; i1 < question.size(); i1++) {
				_bufferMatrix[question.get(i1).x][question.get(i1).y] = EMPTY_MARK;
			}

			if (question.size() > 0 && result.size() > 0) {
				if (question.size() == result.size() || question.size() > result.size()) {
					ArrayList<LineRun> cmpResult = new ArrayList<LineRun>();
					ArrayList<LineRun> cmpQuestion = new ArrayList<LineRun>();
					for (int i1 = 0; i1 < question.size(); i1++) {
						for (int j = 0; j < result.size(); j++) {
							LineRun q = question.get(i1);
							LineRun r = result.get(j);
							if (cmpResult.contains(r))
								continue;
							if (cmpQuestion.contains(q))
								continue;
							if (!(q.length == r.length))
								continue;
							int length = 0;
							for (int k = i1 + 1; k < question.size(); k++) {
								length += question.get(k).length;
								if (k != question.size() - 1) {
									length += 1;
								}
							}
							if (!(r.x + r.length + length <= Colls))
								continue;
							int length1 = 0;
							for (int k = i1 - 1; k >= 0; k--) {
								length1 += question.get(k).length;
								if (k != 0) {
									length1 += 1;
								}
							}
							if (!(r.x - _xQuest - length1 >= 0))
								continue;
							if (cmpResult.size() == cmpQuestion.size()) {
								cmpResult.add(r);
								_bufferMatrix[q.x][q.y] = FILL_MARK;
								cmpQuestion.add(q);
							}
						}
					}
				}
			}
			for (int i1 = 0; i1 < question.size(); i1++) {
				_matrix[question.get(i1).x][question.get(i1).y].mark = _bufferMatrix[question.get(i1).x][question.get(i1).y];
			}
		}
		for (int i = _xQuest; i < Colls; i++) {
			ArrayList<LineRun> question = new ArrayList<LineRun>();
			for (int j = 0; j < _yQuest; j++) {
				NonogramItem item = _matrix[i][j];
				if (item.type == NonogramItemType.Task && item.value > 0) {
					question.add(new LineRun(i, j, item.value));
				}
			}
			ArrayList<LineRun> result = new ArrayList<LineRun>();
			int count = 0;
			for (int j = _yQuest; j < Rows; j++) {
				int tmp = _matrix[i][j].mark;
				for (NonogramItem ni : _currentLine) {
					if (ni.x == i && ni.y == j) {
						tmp = ni.mark;
					}
				}
				if (tmp == FILL_MARK) {
					count++;
				}
				if (tmp != FILL_MARK && count != 0) {
					result.add((new LineRun(-1, j - count + 1, count)));
					count = 0;
				} else if (j == Rows - 1 && count != 0) {
					result.add((new LineRun(-1, j - count + 1, count)));
					count = 0;
				}
			}
			for (int i1 = 0; i1 < question.size(); i1++) {
				_bufferMatrix[question.get(i1).x][question.get(i1).y] = EMPTY_MARK;
			}

			if (question.size() > 0 && result.size() > 0) {
				if (question.size() == result.size() || question.size() > result.size()) {
					ArrayList<LineRun> cmpResult = new ArrayList<LineRun>();
					ArrayList<LineRun> cmpQuestion = new ArrayList<LineRun>();
					for (int i1 = 0; i1 < question.size(); i1++) {
						for (int j = 0; j < result.size(); j++) {
							LineRun q = question.get(i1);
							LineRun r = result.get(j);
							if (cmpResult.contains(r))
								continue;
							if (cmpQuestion.contains(q))
								continue;
							if (!(q.length == r.length))
								continue;
							int length = 0;
							for (int k = i1 + 1; k < question.size(); k++) {
								length += question.get(k).length;
								if (k != question.size() - 1) {
									length += 1;
								}
							}
							if (!(r.y + r.length + length <= Rows))
								continue;
							int length1 = 0;
							for (int k = i1 - 1; k >= 0; k--) {
								length1 += question.get(k).length;
								if (k != 0) {
									length1 += 1;
								}
							}
							if (!(r.y - _yQuest - length1 >= 0))
								continue;
							if (cmpResult.size() == cmpQuestion.size()) {
								cmpResult.add(r);
								_bufferMatrix[q.x][q.y] = FILL_MARK;
								cmpQuestion.add(q);
							}
						}

					}
				}
			}
			for (int i1 = 0; i1 < question.size(); i1++) {
				_matrix[question.get(i1).x][question.get(i1).y].mark = _bufferMatrix[question.get(i1).x][question.get(i1).y];
			}
		}
		_parent.redraw();
	}

	public void crossoutTasksColored() {
		for (int i = _yQuest; i < Rows; i++) {
			ArrayList<LineRun> question = new ArrayList<LineRun>();
			for (int j = 0; j < _xQuest; j++) {
				NonogramItem item = _matrix[j][i];
				if (item.type == NonogramItemType.Task && item.value > 0) {
					question.add(new LineRun(item));
				}
			}
			ArrayList<LineRun> result = new ArrayList<LineRun>();
			int count = 0;
			int lastColor = -1;
			for (int j = _xQuest; j < Colls; j++) {
				int tmp = _matrix[j][i].mark;
				for (NonogramItem ni : _currentLine) {
					if (ni.x == j && ni.y == i) {
						tmp = ni.mark;
					}
				}
				if (isFillMark(tmp) && (lastColor == -1 || lastColor == tmp)) {
					count++;
					lastColor = tmp;
				} else if ((!isFillMark(tmp) || lastColor != -1 && lastColor != tmp) && count != 0) {
					result.add((new LineRun(j - count, -1, count, lastColor)));
					if (!isFillMark(tmp)) {
						count = 0;
						lastColor = -1;
					} else {
						count = 1;
						lastColor = tmp;
					}
				} 
				if (j == Colls - 1) {
					if (count != 0) {
						result.add((new LineRun(j - count + 1, -1, count, lastColor)));
						count = 0;
					}
				}
			}
			for (int i1 = 0; i1 < question.size(); i1++) {
				_bufferMatrix[question.get(i1).x][question.get(i1).y] = EMPTY_MARK;
			}

			if (question.size() > 0 && result.size() > 0) {
				if (question.size() == result.size() || question.size() > result.size()) {
					ArrayList<LineRun> cmpResult = new ArrayList<LineRun>();
					ArrayList<LineRun> cmpQuestion = new ArrayList<LineRun>();
					for (int i1 = 0; i1 < question.size(); i1++) {
						for (int j = 0; j < result.size(); j++) {
							LineRun q = question.get(i1);
							LineRun r = result.get(j);
							if (cmpResult.contains(r))
								continue;
							if (cmpQuestion.contains(q))
								continue;
							if (!(q.length == r.length && q.color == r.color))
								continue;
							int length = 0;
							for (int k = i1 + 1; k < question.size(); k++) {
								length += question.get(k).length;
								if (k + 1 < question.size() && question.get(k + 1).color == question.get(k).color) {
									length += 1;
								}
							}
							if (!(r.x + r.length + length <= Colls))
								continue;
							int length1 = 0;
							for (int k = i1 - 1; k >= 0; k--) {
								length1 += question.get(k).length;
								if ((k - 1) >= 0 && question.get(k - 1).color == question.get(k).color) {
									length1 += 1;
								}
							}
							if (!(r.x - _xQuest - length1 >= 0))
								continue;
							if (cmpResult.size() == cmpQuestion.size()) {
								cmpResult.add(r);
								_bufferMatrix[q.x][q.y] = FILL_MARK;
								cmpQuestion.add(q);
							}
						}
					}
				}
			}
			for (int i1 = 0; i1 < question.size(); i1++) {
				_matrix[question.get(i1).x][question.get(i1).y].mark = _bufferMatrix[question.get(i1).x][question.get(i1).y];
			}
		}
		for (int i = _xQuest; i < Colls; i++) {
			ArrayList<LineRun> question = new ArrayList<LineRun>();
			for (int j = 0; j < _yQuest; j++) {
				NonogramItem item = _matrix[i][j];
				if (item.type == NonogramItemType.Task && item.value > 0) {
					question.add(new LineRun(item));
				}
			}
			ArrayList<LineRun> result = new ArrayList<LineRun>();
			int count = 0;
			int lastColor = -1;
			for (int j = _yQuest; j < Rows; j++) {
				int tmp = _matrix[i][j].mark;
				for (NonogramItem ni : _currentLine) {
					if (ni.x == i && ni.y == j) {
						tmp = ni.mark;
					}
				}
				if (isFillMark(tmp) && (lastColor == -1 || lastColor == tmp)) {
					count++;
					lastColor = tmp;
				} else if ((!isFillMark(tmp) || lastColor != -1 && lastColor != tmp) && count != 0) {
					result.add((new LineRun(-1, j - count, count, lastColor)));
					if (!isFillMark(tmp)) {
						count = 0;
						lastColor = -1;
					} else {
						count = 1;
						lastColor = tmp;
					}
				} 
				if (j == Rows - 1) {
					if (count != 0) {
						result.add((new LineRun(-1, j - count + 1, count, lastColor)));
						count = 0;
					}
				}
			}
			for (int i1 = 0; i1 < question.size(); i1++) {
				_bufferMatrix[question.get(i1).x][question.get(i1).y] = EMPTY_MARK;
			}

			if (question.size() > 0 && result.size() > 0) {
				if (question.size() == result.size() || question.size() > result.size()) {
					ArrayList<LineRun> cmpResult = new ArrayList<LineRun>();
					ArrayList<LineRun> cmpQuestion = new ArrayList<LineRun>();
					for (int i1 = 0; i1 < question.size(); i1++) {
						for (int j = 0; j < result.size(); j++) {
							LineRun q = question.get(i1);
							LineRun r = result.get(j);
							if (cmpResult.contains(r))
								continue;
							if (cmpQuestion.contains(q))
								continue;
							if (!(q.length == r.length && q.color == r.color))
								continue;
							int length = 0;
							for (int k = i1 + 1; k < question.size(); k++) {
								length += question.get(k).length;
								if (k + 1 < question.size() && question.get(k + 1).color == question.get(k).color) {
									length += 1;
								}
							}
							if (!(r.y + r.length + length <= Rows))
								continue;
							int length1 = 0;
							for (int k = i1 - 1; k >= 0; k--) {
								length1 += question.get(k).length;
								if ((k - 1) >= 0 && question.get(k - 1).color == question.get(k).color) {
									length1 += 1;
								}
							}
							if (!(r.y - _yQuest - length1 >= 0))
								continue;
							if (cmpResult.size() == cmpQuestion.size()) {
								cmpResult.add(r);
								_bufferMatrix[q.x][q.y] = FILL_MARK;
								cmpQuestion.add(q);
							}
						}
					}
				}
			}
			for (int i1 = 0; i1 < question.size(); i1++) {
				_matrix[question.get(i1).x][question.get(i1).y].mark = _bufferMatrix[question.get(i1).x][question.get(i1).y];
			}
		}
		_parent.redraw();
	}

	@Override
	public void draw(GL10 g) {
		if (isDone())
			return;
		synchronized (_sync) {
			G.bindTexture(Game.mGameTexture, g, GL10.GL_LINEAR);
			g.glColor4f(_settings.mark_color.fr, _settings.mark_color.fg, _settings.mark_color.fb, _settings.mark_color.fa);

			float sz = 20 * _scale;
			for (int y = 0; y < Rows; y++) {
				for (int x = 0; x < Colls; x++) {
					boolean hasCell = false;
					for (NonogramItem item : _currentLine) {
						if (item.x == x && item.y == y) {
							hasCell = true;
							break;
						}
					}
					if (hasCell) {
						continue;
					}
					NonogramItem item = _matrix[x][y];
					if (item.type == NonogramItemType.Input) {
						drawInput(g, sz, item);
					}
					if (item.type == NonogramItemType.Task && item.mark == FILL_MARK) {
						float xc = _dx + x * sz;
						float yc = _dy + y * sz;
						if (_settings.sub_type == PageObjectSubType.colored) {
							ElementColor contrast = _colors.get(item.colorId).getContrast();
							g.glColor4f(contrast.fr, contrast.fg, contrast.fb, contrast.fa);
							G.draw(g, _strikeMark, xc, yc, sz, sz);
							g.glColor4f(_settings.mark_color.fr, _settings.mark_color.fg, _settings.mark_color.fb, _settings.mark_color.fa);
						} else {
							G.draw(g, _strikeMark, xc, yc, sz, sz);
						}
					}

				}
			}
			for (NonogramItem item : _currentLine) {
				drawInput(g, sz, item);
			}
			drawDelimNum(g, sz);
			if (isFixedTask) {
				drawFixedTask(g, sz);
			}
			drawSelectCount(g);
		}
		super.draw(g);
	}

	public void ensureCursorVisible() {
		float sz = 20 * _scale;
		float x = finger.x * _scale + _dx;
		float y = finger.y * _scale + _dy;
		float screenHeight = _parent.ScreenHeight
				- (Game.mKeyboard != null && Game.mKeyboard.isVisible() ? Game.mKeyboard.getVisibleHeight() : 0);
		float newOffsetX = _dx;
		if (x - sz < 0) {
			newOffsetX = _dx - (x - sz);
		} else if (x + sz > _parent.ScreenWidth) {
			newOffsetX = _dx - (x + sz - _parent.ScreenWidth);
		}

		float newOffsetY = _dy;
		if (y - sz < 0) {
			newOffsetY = _dy - (y - sz);
		} else if (y + sz > screenHeight) {
			newOffsetY = _dy - (y + sz - screenHeight);
		}

		if (0 < newOffsetX || _dw + newOffsetX - _parent.ScreenWidth + sz < 0) {
			newOffsetX = _dx;
		}

		if (0 < newOffsetY || _dh + newOffsetY - screenHeight + sz < 0) {
			newOffsetY = _dy;
		}

		// do not scroll out of page
		float x2 = newOffsetX - _dx + _parent.getPageX() + _parent.getPageWidth();
		if (x2 - _parent.ScreenWidth < 0) {
			newOffsetX = _dx;
		}

		_parent.moveTo(newOffsetX - (_dx - _parent.Dx), newOffsetY - (_dy - _parent.Dy));
	}

	@Override
	public boolean keyPress(KeyEvent event, ArrayList<String> keys, int code, int customCode) {
		if (isDone())
			return false;
		if (customCode != -1) {
			switch (customCode) {
				case 12:
					setUseKeyboard(!useKeyboard());
					selectKey(-1);
					break;
				case 9:
				case 10:
				case 11:
					selectKey(customCode);
					break;
				case 3:
				{
					// undo
					if (_historySeek <= 0) {
						return true;
					}
					_historySeek--;
					HistoryItem arr = _history.get(_historySeek);
					if (arr != null && arr.last != null) {
						for (NonogramItem item : (ArrayList<NonogramItem>) arr.last) {
							_matrix[item.x][item.y].mark = item.mark;
						}
					}
					onChange();
					if (_historySeek <= 0) {
						Game.mKeyboard.setEnabledButton('\u0003', false);
					}
					Game.mKeyboard.setEnabledButton('\u0004', true);
				}
					return true;
				case 4:
				{
					// redo
					if (_historySeek >= 0 && _historySeek < _history.size()) {
						HistoryItem arr = _history.get(_historySeek);
						if (arr != null && arr.current != null) {
							for (NonogramItem item : (ArrayList<NonogramItem>) arr.current) {
								_matrix[item.x][item.y].mark = item.mark;
							}
						}
						ensureCursorVisible();
						onChange();
						_historySeek++;
						if (_historySeek < 0 || _historySeek >= _history.size()) {
							Game.mKeyboard.setEnabledButton('\u0004', false);
						}
						Game.mKeyboard.setEnabledButton('\u0003', true);
					}
				}
					return true;
				default:
					break;
			}
			if (isFillKey(customCode)) {
				selectKey(customCode);
			}
			
		}
		return true;
	}

	@Override
	public void keyboardSizeChanged(int size) {
		ensureCursorVisible();
	}

	@Override
	public void lostFocus() {
		if (_selectedKey == 7) {
			selectKey(_lastSelectedKey);
		}
	}


	public void onChange() {
		changed();
		crossoutTasks();
		checkWin();
		if (_isWin) {
			_parent.reloadTexture();
		}
		_parent.redraw();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (isDone())
			return false;
		synchronized (_sync) {
			switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					_mscale = _scale;
					mClickPosition.mX = e.getX();
					mClickPosition.mY = e.getY();
					boolean keyboardHidden = Game.mKeyboard == null || !Game.mKeyboard.isVisible()
							|| Game.mKeyboard.mCurrentType != KeyboardView.KeyboardType.japan;
					if (e.getPointerCount() > 1 || keyboardHidden) {
						_capture = keyboardHidden;
						return false;
					}
					_capture = true;
					_lastCursor.set(-1, -1);
					int x = (int) ((e.getX() - _dx) / _scale);
					int y = (int) ((e.getY() - _dy) / _scale);
					if (x <= 0 || x >= _w) {
						return false;
					}
					if (y <= 0 || y >= _h) {
						return false;
					}
					int tx = cursorX((int) (x / _tileSize));
					int ty = cursorY((int) (y / _tileSize));
					if (tx == -1 || ty == -1) {
						return false;
					}
					_downTime = System.currentTimeMillis();
					_currPos.mX = e.getX();
					_currPos.mY = e.getY();
					_parent.focus(this);
					showKeyboard();

					finger.set(x, y);

					float sz = _scale * 20;
					float bS = Math.min(_settings.height / _h, _settings.width / _w) * _parent.BScale;
					float cellSize = bS * 20;

					// left header
					float tmpX = _xQuest * sz;
					float hhh1 = _yQuest * sz + _dy;
					float wid1 = _xQuest * cellSize;
					float heig1 = (Rows - _yQuest) * sz;
					float sX = 0;
					if (sX + wid1 < _dx + tmpX) {
						wid1 = _dx + tmpX;
					}
					sX += wid1;
					if (sX > _dx + _dw) {
						sX = _dw + _dx - wid1;
					} else {
						sX = 0;
					}

					// touches on the docked header do not start drawing
					if (isFixedTask && _dx < 0 && e.getX() > sX && e.getX() < wid1 && e.getY() > hhh1
							&& e.getY() < hhh1 + heig1) {
						return false;
					}
					// top header
					float tmpY = _yQuest * sz;
					float hhh = _xQuest * sz + _dx;
					float heig = _yQuest * cellSize;
					float wid = (Colls - _xQuest) * sz;
					float sY = 0;
					if (sY + heig < _dy + tmpY) {
						heig = _dy + tmpY;
					}
					sY += heig;
					if (sY > _dy + _dh) {
						sY = _dh + _dy - heig;
					} else {
						sY = 0;
					}

					if (isFixedTask && _dy < 0 && e.getX() > hhh && e.getX() < hhh + wid && e.getY() > sY
							&& e.getY() < heig) {
						return false;
					}

					startDrag();
					if (_drag) {
						markBatch(tx, ty);
						crossoutTasks();
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					if (!_capture) {
						return false;
					}
					_currPos.mX = e.getX();
					_currPos.mY = e.getY();

					_downTime = -1;
					int x1 = (int) ((e.getX() - _dx) / _scale);
					int y1 = (int) ((e.getY() - _dy) / _scale);

					if (x1 > 0 && x1 < _w && y1 > 0 && y1 < _h) {
						if (_mscale == _scale && mClickPosition.distance(e.getX(), e.getY()) < 20) {
							_parent.focus(this);
							if (!showKeyboard()) {
								int xc1 = (int) (x1 / _tileSize);
								int yc1 = (int) (y1 / _tileSize);
								finger.set(x1, y1);
								showKeyboard();

								float sz = _scale * 20;
								float bS = Math.min(_settings.height / _h, _settings.width / _w) * _parent.BScale;
								float cellSize = bS * 20;

								// left header
								float tmpX = _xQuest * sz;
								float hhh1 = _yQuest * sz + _dy;
								float wid1 = _xQuest * cellSize;
								float heig1 = (Rows - _yQuest) * sz;
								float sX = 0;
								if (sX + wid1 < _dx + tmpX) {
									wid1 = _dx + tmpX;
								}
								sX += wid1;
								if (sX > _dx + _dw) {
									sX = _dw + _dx - wid1;
								} else {
									sX = 0;
								}

								// top header
								float tmpY = _yQuest * sz;
								float hhh = _xQuest * sz + _dx;
								float heig = _yQuest * cellSize;
								float wid = (Colls - _xQuest) * sz;
								float sY = 0;
								if (sY + heig < _dy + tmpY) {
									heig = _dy + tmpY;
								}
								sY += heig;
								if (sY > _dy + _dh) {
									sY = _dh + _dy - heig;
								} else {
									sY = 0;
								}
								if (isFixedTask && _dy < 0 && e.getX() > hhh && e.getX() < hhh + wid && e.getY() > sY
										&& e.getY() < heig) {
									int yc = (int) (e.getY() / cellSize);
									if (!_autoHelp) {
										NonogramItem item = _matrix[xc1][yc];
										if (item.type == NonogramItemType.Task) {
											if (item.value != 0) {
												item.mark = item.mark == FILL_MARK ? EMPTY_MARK : FILL_MARK;
												changed();
											}
										}
									}
								} else if (isFixedTask && _dx < 0 && e.getX() > sX && e.getX() < wid1 && e.getY() > hhh1
										&& e.getY() < hhh1 + heig1) {
									int xc = (int) (e.getX() / cellSize);
									if (!_autoHelp) {
										NonogramItem item = _matrix[xc][yc1];
										if (item.type == NonogramItemType.Task) {
											if (item.value != 0) {
												item.mark = item.mark == FILL_MARK ? EMPTY_MARK : FILL_MARK;
												changed();
											}
										}
									}
								} else if (!_autoHelp && _matrix[xc1][yc1].type == NonogramItemType.Task
										&& _matrix[xc1][yc1].value != 0) {
									NonogramItem item = _matrix[xc1][yc1];
									item.mark = item.mark == FILL_MARK ? EMPTY_MARK : FILL_MARK;
									changed();
								} else if (_selectedKey == 7 && _firstPos.equals(xc1, yc1)) {
									if (_matrix[xc1][yc1].type == NonogramItemType.Input) {
										_helpAnimStart = System.currentTimeMillis();
										_helpPoint.set(xc1, yc1);
										_parent.applyHint();
									}
									selectKey(_lastSelectedKey);
									finger.set(x1, y1);
									ensureCursorVisible();
									_drag = false;
									_dragDirection = Direction.None;
									return true;
								}
							}
						}
					} else {
						if (_mscale == _scale) {
							if (mClickPosition.distance(e.getX(), e.getY()) < 20) {
								if (_selectedKey == 7) {
									selectKey(_lastSelectedKey);
								}
								focused = false;
							}
						}
					}
					if (_drag) {
						saveHist();
						for (NonogramItem ni : _currentLine) {
							_matrix[ni.x][ni.y].mark = ni.mark;
						}
						_currentLine.clear();

						_drag = false;
						_dragDirection = Direction.None;
						onChange();
						return true;
					}

					break;
				}
				case MotionEvent.ACTION_MOVE: {
					if (!_capture) {
						return false;
					}
					_currPos.mX = e.getX();
					_currPos.mY = e.getY();

					int axc = (int) ((_currPos.mX - _dx) / _scale);
					int ayc = (int) ((_currPos.mY - _dy) / _scale);

					int xcc = (int) (axc / _tileSize);
					int ycc = (int) (ayc / _tileSize);
					xcc = cursorX(xcc);
					ycc = cursorY(ycc);
					if (xcc == -1 || ycc == -1) {
						xcc = _lastCursor.x;
						ycc = _lastCursor.y;
					}
					if (_drag) {
						if (!(ycc == _firstPos.y && xcc == _firstPos.x)) {
							_dragDirection = Math.abs(_firstPos.x - xcc) > Math.abs(_firstPos.y - ycc) ? Direction.Horizontal
									: Direction.Vertical;
						}
						if (!_lastCursor.equals(xcc, ycc)) {
							_lastCursor.set(xcc, ycc);
							markBatch(xcc, ycc);
							crossoutTasks();
						}
						finger.set(axc, ayc);
						ensureCursorVisible();
						return true;
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_2_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					if (e.getPointerCount() > 1) {
						_drag = false;
						_downTime = -1;
						_capture = false;
						_currentLine.clear();
						crossoutTasks();
						_parent.redraw();
					}
					break;
				default:
					break;
			}
			_parent.redraw();
			return false;
		}
	}

	private void startDrag() {
		float x = _currPos.mX - _dx;
		int y = (int) ((_currPos.mY - _dy) / _scale);
		int xc = cursorX((int) ((int) (x / _scale) / _tileSize));
		int yc = cursorY((int) (y / _tileSize));

		_firstPos.set(xc, yc);
		if (!(xc == -1 || yc == -1)) {
			if (_selectedKey != 7) {
				if (!useKeyboard()) {
					selectKey(getOppositeKeyCode(_matrix[xc][yc].mark));
				}
				_dragMark = GetMark();
				_drag = true;
			}
		}
	}

	
	@Override
	public RectF realBounds(float x, float y, float width, float height, float newLen, float mWidth, float mHeight) {
		float factor = Math.min(height / _h, width / _w);
		return new RectF(x, y, x + (_w * factor) / newLen, y + (_h * factor) / newLen);
	}

	@Override
	public void renderTex(Paint p, Canvas c, float x, float y, float width, float height, float newLen, float mWidth,
			float mHeight) {
		float factor = Math.min(height / _h, width / _w);
		float size = 20 * factor;
		renderCells(p, c, x, y, size, factor);
		renderText(p, c, x, y, size, factor);
	}

	@Override
	public void resetPuzzle() {
		for (int y = 0; y < Rows; y++) {
			for (int x = 0; x < Colls; x++) {
				_matrix[x][y].mark = EMPTY_MARK;
			}
		}
		_history.clear();
		_historySeek = -1;
		UpdateHistoryButton();
		changed();
		_parent.redraw();
	}

	protected void setTransparent() {
		_settings.cell_color.setA(0.02f);
		_settings.cell_border_color.setA(0.02f);
		_settings.header_cell_color.setA(0.02f);
		_settings.header_border_color.setA(0.02f);
		_settings.outer_border_color.setA(0.02f);
		_settings.inner_border_color.setA(0.02f);
		_settings.delimiter_border_color.setA(0.02f);
		_settings.text_color.setA(0.02f);
		_settings.header_text_color.setA(0.02f);
		_settings.select_color.setA(0.02f);
		_settings.mark_color.setA(0.8f);
	}

	@Override
	public void step(float dt) {
		synchronized (_sync) {
			if (_parent.IsScrolling) {
				_downTime = -1;
			}
			if (_helpAnimStart != -1) {
				// blink the 3x3 area around the hint cell, then reveal the answers
				float time = System.currentTimeMillis() - _helpAnimStart;
				int newMark = 0;
				if (_settings.sub_type == PageObjectSubType.colored) {
					newMark = time % 400 > 200 ? 0 : 1;
				} else {
					newMark = time % 400 > 200 ? 0 : FILL_MARK;
				}
				if (lastHelpMark != newMark) {
					lastHelpMark = newMark;
					for (int y = _helpPoint.y - 1; y < _helpPoint.y + 2; y++) {
						for (int x = _helpPoint.x - 1; x < _helpPoint.x + 2; x++) {
							if (y <= _yQuest - 1 || y >= Rows || x <= _xQuest - 1 || x >= Colls) {
								continue;
							}
							_matrix[x][y].mark = newMark;
						}
					}
				}
				_parent.redraw();
				if (time > 400) {
					_helpAnimStart = -1;
					lastHelpMark = X_MARK;
					for (int y = _helpPoint.y - 1; y < _helpPoint.y + 2; y++) {
						for (int x = _helpPoint.x - 1; x < _helpPoint.x + 2; x++) {
							if (y <= _yQuest - 1 || y >= Rows || x <= _xQuest - 1 || x >= Colls) {
								continue;
							}
							_matrix[x][y].mark = _matrix[x][y].answer == EMPTY_MARK ? X_MARK : _matrix[x][y].answer;
						}
					}
					onChange();
				}
			}
			super.step(dt);
		}
	}

	@Override
	public void updatePageState(float ScreenX, float ScreenY, float BScale) {
		PageElement sett = Settings_2;
		this._dx = ScreenX + sett.x * BScale;
		this._dy = ScreenY + sett.y * BScale;
		float factor = Math.min(sett.height * BScale / _h, sett.width * BScale / _w);
		this._scale = factor;
		this._dw = _w * factor;
		this._dh = _h * factor;
	}

	private boolean useKeyboard() {
		return Settings.JAPAN_KEYBOARD;
	}

	private void selectKey(int code) {
		if (code == -1) {
			code = _selectedKey;
		}
		if (_selectedKey != code) {
			_lastSelectedKey = _selectedKey;
		}
		if (isFillKey(code)) {
			_lastFill = code;
		}
		_selectedKey = code;

		char[] set;
		if (useKeyboard()) {
			set = new char[] { (char) code };
		} else {
			set = new char[] { (char) code, '\f' };
		}
		Game.mKeyboard.setCharsSelected(set);

	}

	private boolean showKeyboard() {
		if (Game.mKeyboard == null) {
			return false;
		}
		if (Game.mKeyboard.isVisible() && Game.mKeyboard.mCurrentType == KeyboardView.KeyboardType.japan) {
			return false;
		}
		Game.mKeyboard.setColors(_colors);
		_parent.showKeyboard(KeyboardView.KeyboardType.japan, this);
		UpdateHistoryButton();
		selectKey(-1);
		return true;
	}

	private boolean setUseKeyboard(boolean value) {
		Settings.setJapanKeyboard(_parent.Context, value);
		return Settings.JAPAN_KEYBOARD;
	}

	@Override
	public String helpPreviewText() {
		selectKey(7);
		return null;
	}
}
