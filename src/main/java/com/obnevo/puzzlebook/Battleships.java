package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleBitmapTexture;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.BattleshipsElement;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.PageObjectSubType;
import com.obnevo.puzzlebook.util.Triplet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

public class Battleships extends PageObject {

    private static final float TILE_SIZE = 64;
    private Bitmap _bmp = null;

    private AngleBitmapTexture _tex;
    protected int[] _cursor = { 688, 23, 16, -16 };
    private float _hintTime;
    private int _selectedKey = 13;
    private int _lastSelectedKey = 13;
    private int _helpCursorX;
    private int _helpCursorY;
	private boolean _isWin;
	
	private final int _colls;
	private final int _rows;
	
	private final BattleshipsItem[][] _matrix;
    private final BattleshipsElement _settings;
    private int[] _xQuest;
    private int[] _yQuest;
	private final AngleSurfaceView _view;
	private final Context _context;
	
	private final ArrayList<int[]> _shipsMarked = new ArrayList<int[]>();
	private int getShipHash(int len, int x1, int y1, int x2, int y2) {
		 return x1 + y1 * 100 + x2 * 1000 + y2 * 10000 + len * 100000;
	}
	private void addShip(int len, int x1, int y1, int x2, int y2) {
		int hash = getShipHash(len, x1, y1, x2, y2);
		for (int[] ship : _shipsMarked)
			if (ship[1] == hash)
				return;
		_shipsMarked.add(new int[] {len, hash});
	}

	private void finShipX(ArrayList<Integer> xs, int y) {
		if (xs.size() == 1) {
			if (_matrix[xs.get(0)][y].task == BattleshipsItemType.Empty) {
				_matrix[xs.get(0)][y].input = BattleshipsItemType.Dot;
			}
		} else if (xs.size() > 1) {
			for (int i = 0; i < xs.size(); i++) {
				if (i == 0) {
					if (_matrix[xs.get(i)][y].task == BattleshipsItemType.Empty) {
						_matrix[xs.get(i)][y].input = BattleshipsItemType.Left;
					}
				} else if (i == xs.size() - 1){
					if (_matrix[xs.get(i)][y].task == BattleshipsItemType.Empty) {
						_matrix[xs.get(i)][y].input = BattleshipsItemType.Right;
					}
				} else {
					if (_matrix[xs.get(i)][y].task == BattleshipsItemType.Empty) {
						_matrix[xs.get(i)][y].input = BattleshipsItemType.Square;
					}
				}
			}
		}
		if (xs.size() > 0) {
			if (xs.size() == 1) {
				if (_matrix[xs.get(0)][y].input == BattleshipsItemType.Dot || _matrix[xs.get(0)][y].task == BattleshipsItemType.Dot) {
					addShip(xs.size(), xs.get(0), y, xs.get(0), y);
				}
			} else if (xs.size() > 1) {
				boolean lp, rp;
				lp = _matrix[xs.get(0)][y].input == BattleshipsItemType.Left || _matrix[xs.get(0)][y].task == BattleshipsItemType.Left ;
				rp = _matrix[xs.get(xs.size() - 1)][y].input == BattleshipsItemType.Right || _matrix[xs.get(xs.size() - 1)][y].task == BattleshipsItemType.Right ;
				if (lp && rp) {
					addShip(xs.size(), xs.get(0), y, xs.get(xs.size() - 1), y);
				}
			}	
		}		
		xs.clear();
	}
	private void finShipY(ArrayList<Integer> ys, int x) {
		if (ys.size() == 1) {
			if (_matrix[x][ys.get(0)].task == BattleshipsItemType.Empty) {
				_matrix[x][ys.get(0)].input = BattleshipsItemType.Dot;
			}
		} else if (ys.size() > 1) {
			for (int i = 0; i < ys.size(); i++) {
				if (i == 0) {
					if (_matrix[x][ys.get(i)].task == BattleshipsItemType.Empty) {
						_matrix[x][ys.get(i)].input = BattleshipsItemType.Top;
					}
				} else if (i == ys.size() - 1){
					if (_matrix[x][ys.get(i)].task == BattleshipsItemType.Empty) {
						_matrix[x][ys.get(i)].input = BattleshipsItemType.Bottom;
					}
				} else {
					if (_matrix[x][ys.get(i)].task == BattleshipsItemType.Empty) {
						_matrix[x][ys.get(i)].input = BattleshipsItemType.Square;
					} 
				}
			}
		}
		if (ys.size() > 0) {
			if (ys.size() == 1) {
				if (_matrix[x][ys.get(0)].input == BattleshipsItemType.Dot || _matrix[x][ys.get(0)].task == BattleshipsItemType.Dot) {
					addShip(ys.size(), x, ys.get(0), x, ys.get(0));
				}
			} else if (ys.size() > 1) {
				boolean tp, bp;
				tp = _matrix[x][ys.get(0)].input == BattleshipsItemType.Top || _matrix[x][ys.get(0)].task == BattleshipsItemType.Top ;
				bp = _matrix[x][ys.get(ys.size() - 1)].input == BattleshipsItemType.Bottom || _matrix[x][ys.get(ys.size() - 1)].task == BattleshipsItemType.Bottom ;
				if (tp && bp) {
					addShip(ys.size(), x, ys.get(0), x, ys.get(ys.size() - 1));
				}
			}	
		}		
		ys.clear();
	}
	private void fixShips() {
		_shipsMarked.clear();
		ArrayList<Integer> xs = new ArrayList<Integer>();
		for (int y = 0; y < _rows; y++) {
			finShipX(xs, y - 1);
			for (int x = 0; x < _colls; x++) {
				if ((_matrix[x][y].task == BattleshipsItemType.Empty && 
					(_matrix[x][y].input == BattleshipsItemType.Empty ||  _matrix[x][y].input == BattleshipsItemType.Water))) {
					finShipX(xs, y);
				} else {
					// a horizontal ship cell has no ship cells above or below it
					if ((y - 1 < 0 || y - 1 >= _rows || (_matrix[x][y - 1].task == BattleshipsItemType.Empty && 
							(_matrix[x][y - 1].input == BattleshipsItemType.Empty ||  _matrix[x][y - 1].input == BattleshipsItemType.Water))) &&
						(y + 1 < 0 || y + 1 >= _rows || (_matrix[x][y + 1].task == BattleshipsItemType.Empty && 
							(_matrix[x][y + 1].input == BattleshipsItemType.Empty ||  _matrix[x][y + 1].input == BattleshipsItemType.Water)))) {
							
						xs.add(x);
					}
				}
			}
		}
		finShipX(xs, _rows - 1);

		for (int x = 0; x < _colls; x++) {
			finShipY(xs, x - 1);
			for (int y = 0; y < _rows; y++) {
				if ((_matrix[x][y].task == BattleshipsItemType.Empty && 
					(_matrix[x][y].input == BattleshipsItemType.Empty ||  _matrix[x][y].input == BattleshipsItemType.Water))) {
					finShipY(xs, x);
				} else {
					// a vertical ship cell has no ship cells to its left or right
					if ((x - 1 < 0 || x - 1 >= _colls || (_matrix[x - 1][y].task == BattleshipsItemType.Empty && 
							(_matrix[x - 1][y].input == BattleshipsItemType.Empty ||  _matrix[x - 1][y].input == BattleshipsItemType.Water))) &&
						(x + 1 < 0 || x + 1 >= _colls || (_matrix[x + 1][y].task == BattleshipsItemType.Empty && 
							(_matrix[x + 1][y].input == BattleshipsItemType.Empty ||  _matrix[x + 1][y].input == BattleshipsItemType.Water)))) {
							
						xs.add(y);
					}
				}
			}
		}
		finShipY(xs, _colls - 1);
		
		
		_shipsMarkedCount.clear();
		for (int[] s : _shipsMarked) {
			if (_shipsMarkedCount.containsKey(s[0]))
				_shipsMarkedCount.put(s[0], _shipsMarkedCount.get(s[0]) + 1);
			else
				_shipsMarkedCount.put(s[0], 1);
		}
    }
    
	private final float boardWidth;
	private final float boardHeight;
	private float _mscale;
	
	
	private int _historySeek = -1;
    private final HashMap<Integer, Integer> _shipsMarkedCount = new HashMap<Integer, Integer>();
    private final ArrayList<int[]> _ships;

	private float offsetX;
	private float offsetY;
	private float _scale;
	
	private float _pageX;
	private float _pageY;
	private float _pageScale;
	private float displayWidth;
	private float displayHeight;
	
	public Battleships(AngleSurfaceView view, Context context, PageScreen parent, PageObjectElement element) {
		super(parent, element, true);
		
		_settings = (BattleshipsElement) element;
		_view = view;
		_context = context;
    	
        Triplet data = FormatReader.readBattleships(_parent.Magazine.id, element.src, _settings.sub_type);
		_matrix = (BattleshipsItem[][]) data.A;

		if (((ArrayList<int[]>) data.B).size() > 0) {
			_xQuest = ((ArrayList<int[]>) data.B).get(0);
			_yQuest = ((ArrayList<int[]>) data.B).get(1);
		}
		
		_ships = (ArrayList<int[]>) data.C;
		
		_colls = _matrix.length;
		_rows = _matrix[0].length;
		
		if (_settings.sub_type == PageObjectSubType.sapper) {
			boardWidth = TILE_SIZE * _colls; 
			boardHeight = TILE_SIZE * _rows;
		} else {
			boardWidth = TILE_SIZE * _colls + TILE_SIZE; 
			boardHeight = TILE_SIZE * _rows + TILE_SIZE;
		}
		
		Load();
		
		fixShips();
	}
	

	@Override
	public void renderTex(Paint paint, Canvas canvas, float x, float y, float width, float height, float text_scale,
			float baseFontScale, float pageScale) {
		
		float scale = Math.min(height / boardHeight, width / boardWidth);
		float tileSize = scale * TILE_SIZE;
		
		renderCells(paint, canvas, x, y, tileSize, scale);
		renderText(paint, canvas, x, y, tileSize, scale);
		renderImg(paint, canvas, x, y, tileSize, scale);
	}
    
	
	private void renderCells(Paint paint, Canvas canvas, float x, float y, float tileSize, float scale) {
		Paint p = new Paint();

		p.setStyle(Paint.Style.FILL);
		p.setColor(_settings.cell_color.getColor());
		for (int ty = 0; ty < _rows; ty++) {
			float offsetY = ty * tileSize + y;
			for (int tx = 0; tx < _colls; tx++) {
				float offsetX = tx * tileSize + x;
				canvas.drawRect(new RectF(offsetX, offsetY, offsetX + tileSize, offsetY + tileSize), p);
			}
		}
		
		if (_settings.sub_type != PageObjectSubType.sapper) {
			p = new Paint();
			
			p.setStyle(Paint.Style.FILL);
			p.setColor(_settings.header_cell_color.getColor());
			for (int ty = 0; ty < _yQuest.length; ty++) {
				float offsetY = ty * tileSize + y;
				float offsetX = _colls * tileSize + x;
				canvas.drawRect(new RectF(offsetX, offsetY, offsetX + tileSize, offsetY + tileSize), p);
			}
			
			for (int tx = 0; tx < _xQuest.length; tx++) {
				float offsetY = _rows * tileSize + y;
				float offsetX = tx * tileSize + x;
				canvas.drawRect(new RectF(offsetX, offsetY, offsetX + tileSize, offsetY + tileSize), p);
			}
		}

		p = new Paint();
		
		p.setColor(_settings.cell_border_color.getColor());
		float strokeWidth = (float)Math.floor(_settings.cell_border_width * scale);
		p.setStrokeWidth(strokeWidth < 1 ? 1 : strokeWidth);	
		p.setStyle(Paint.Style.STROKE);
		
		for (int ty = 0; ty < _rows; ty++) {
			float offsetY = ty * tileSize + y;
			for (int tx = 0; tx < _colls; tx++) {
				float offsetX = tx * tileSize + x;
				canvas.drawRect(new RectF(offsetX, offsetY, offsetX + tileSize, offsetY + tileSize), p);
			}
		}
		
		if (_settings.header_border_width != 0) {
			p = new Paint();
			p.setColor(_settings.header_border_color.getColor());
			float strokeWidth2 = (float)Math.floor(_settings.header_border_width * scale);
			p.setStrokeWidth(strokeWidth2 < 1 ? 1 : strokeWidth2);
			p.setStyle(Paint.Style.STROKE);
			
			for (int ty = 0; ty < _yQuest.length; ty++) {
				float offsetY = ty * tileSize + y;
				float offsetX = _colls * tileSize + x;
				canvas.drawRect(new RectF(offsetX, offsetY, offsetX + tileSize, offsetY + tileSize), p);
			}
			
			for (int tx = 0; tx < _xQuest.length; tx++) {
				float offsetY = _rows * tileSize + y;
				float offsetX = tx * tileSize + x;
				canvas.drawRect(new RectF(offsetX, offsetY, offsetX + tileSize, offsetY + tileSize), p);
			}
		}
		
		if (_settings.outer_border_width != 0) {
			p = new Paint();
			p.setColor(_settings.outer_border_color.getColor());
			float strokeWidth2 = (float)Math.floor(_settings.outer_border_width * scale);
			p.setStrokeWidth(strokeWidth2 < 1 ? 1 : strokeWidth2);
			p.setStyle(Paint.Style.STROKE);
			canvas.drawLine(x, y, x + boardWidth * scale, y, p);
			canvas.drawLine(x, y + boardHeight * scale, x + boardWidth * scale, y + boardHeight * scale, p);
			
			canvas.drawLine(x, y, x, y + boardHeight * scale, p);
			canvas.drawLine(x + boardWidth * scale, y, x + boardWidth * scale, y + boardHeight * scale, p);
		}
	}
	
	private void renderText(Paint paint, Canvas canvas, float x, float y, float tileSize, float scale) {
		paint.setLinearText(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setFakeBoldText(false);
		paint.setTextSize((int)(tileSize / 1.3f));	
		final float textSize = paint.getTextSize();
		
		if (_settings.sub_type == PageObjectSubType.sapper) {
			paint.setColor(_settings.text_color.getColor());
			for (int ty = 0; ty < _rows; ty++) {
				float offsetY = ty * tileSize + y;
				float offsetX;
				for (int tx = 0; tx < _colls; tx++) {
					offsetX = tx * tileSize + x;
					
					BattleshipsItem item = _matrix[tx][ty];
					if (item.taskInt != -1) {
						canvas.drawText(item.taskInt + "", offsetX + tileSize / 2 - paint.measureText(item.taskInt + "") / 2, offsetY - ((tileSize / 2) - (textSize / 1.5f) - textSize), paint);
					}
				}
			}	
		} else {
			paint.setColor(_settings.header_text_color.getColor());
			for (int ty = 0; ty < _yQuest.length; ty++) {
				float offsetY = ty * tileSize + y;
				float offsetX = _colls * tileSize + x;
				
				
				canvas.drawText(_yQuest[ty] + "", offsetX + tileSize / 2 - paint.measureText(_yQuest[ty] + "") / 2, offsetY - ((tileSize / 2) - (textSize / 1.5f) - textSize), paint);
			}
			
			for (int tx = 0; tx < _xQuest.length; tx++) {
				float offsetY = _rows * tileSize + y;
				float offsetX = tx * tileSize + x;
				
				
				canvas.drawText(_xQuest[tx] + "", offsetX + tileSize / 2 - paint.measureText(_xQuest[tx] + "") / 2, offsetY - ((tileSize / 2) - (textSize / 1.5f) - textSize), paint);
			}
		}
	}
	
	private void renderImg(Paint paint, Canvas canvas, float x, float y, float tileSize, float scale) {
		if (_settings.ship_tex == null || _settings.ship_tex.equals(""))
			return;
		if (_bmp == null || _bmp.isRecycled())
			try {
				_bmp = DBUtil.readMemoryFriendlyBitmap(DBUtil.DataPath + _parent.Magazine.id + "/" + _settings.ship_tex, false);
			} catch (Exception e) {
				DBUtil.postError(e, "Can't load image");
			}
		if (_bmp == null)
			return;

		if (_tex == null)
			_tex = new AngleBitmapTexture(Game.Instance.mGLSurfaceView.getTextureEngine(),_bmp);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setDither(true);
		p.setFilterBitmap(true);
		if (_settings.ship_color.getColor() != Color.WHITE) {
			if (isDone()) {
				p.setColorFilter(new PorterDuffColorFilter(
					_settings.ship_color.getColor(), PorterDuff.Mode.MULTIPLY));
			} else {
				p.setColorFilter(new PorterDuffColorFilter(
					_settings.task_ship_color.getColor(), PorterDuff.Mode.MULTIPLY));
			}
		}
		for (int ty = 0; ty < _rows; ty++) {
			float offsetY = ty * tileSize + y;
			for (int tx = 0; tx < _colls; tx++) {
				float offsetX = tx * tileSize + x;
				BattleshipsItem item = _matrix[tx][ty];
				BattleshipsItemType task = item.task;
				if (isDone() && (task == BattleshipsItemType.Empty)) 
					task = item.answer;
				if (task != BattleshipsItemType.Empty) {
					canvas.save();
					// horizontal bounds of the piece in the ship image
					int srcLeft = 0;
					int srcRight = 0;
					if (task == BattleshipsItemType.Left) {
						srcRight = 64;
					} 
					if (task == BattleshipsItemType.Right) {
						canvas.rotate(180, offsetX + tileSize / 2, offsetY + tileSize / 2);
						srcRight = 64;
					}
					if (task == BattleshipsItemType.Bottom) {
						canvas.rotate(180, offsetX + tileSize / 2, offsetY + tileSize / 2);
						srcLeft = 66;
						srcRight = 130;
					}
					if (task == BattleshipsItemType.Top) {
						srcLeft = 66;
						srcRight = 130;
					}
					if (task == BattleshipsItemType.Square) {
						srcLeft = 132;
						srcRight = 196;
					}
					if (task == BattleshipsItemType.Dot) {
						srcLeft = 198;
						srcRight = 262;
					}
					if (task == BattleshipsItemType.Island) {
						srcLeft = 330;
						srcRight = 394;
					}
					if (_bmp != null && !_bmp.isRecycled()) {
						canvas.drawBitmap(_bmp, new Rect(srcLeft, 0, srcRight, 64),
								new RectF(offsetX, offsetY, offsetX + tileSize, offsetY + tileSize), p);
					}
					canvas.restore();
				}	
			}
		}	
	}
	
	
	private void UpdateHistoryButton() {
		Game.mKeyboard.setEnabledButton('\u0003', _historySeek > 0);
		Game.mKeyboard.setEnabledButton('\u0004', _historySeek  < _history.size() && _historySeek >= 0);
	}
	
	private Stack<HistoryItem<BattleshipsItem>> _history = new Stack<HistoryItem<BattleshipsItem>>();
	private void addHist(BattleshipsItem last, BattleshipsItem current) {
		if (_historySeek != -1) {
			while (_historySeek < _history.size()) _history.pop();
		}
		_history.push(new HistoryItem<BattleshipsItem>(last, current));
		_historySeek = _history.size();
		Game.mKeyboard.setEnabledButton('\u0003', true);
		Game.mKeyboard.setEnabledButton('\u0004', false);
	}

	private void doClick(int x, int y) {
		x = (int)(x / TILE_SIZE);
		y = (int)(y / TILE_SIZE);
		if ((x < 0 || y < 0) || (x >= _colls || y >= _rows)) return;

		finger.set(x * TILE_SIZE, y * TILE_SIZE);
		showKeyboard();
		ensureCursorVisible();
		
		BattleshipsItem item = _matrix[x][y];
		if (item.task == BattleshipsItemType.Empty && item.taskInt == -1) {
			// key 7 is the hint tool
			if (_selectedKey == 7) {
				_helpCursorX = x;
				_helpCursorY = y;
				_parent.applyHint();
				selectKey(_lastSelectedKey);
				return;
			} else {
				if (!useKeyboard())
					selectKey(_matrix[x][y].input.isShip() ? 14 : _matrix[x][y].input == BattleshipsItemType.Water ? 15 : 13);
			}
			if (_selectedKey == 15) {
				if (item.input != BattleshipsItemType.Empty) {
					BattleshipsItem last = item.clone();
					item.input = BattleshipsItemType.Empty;
					addHist(last, item.clone());
					onChange();
				}
				return;
			}
			if (_selectedKey == 14) {
				if (item.input != BattleshipsItemType.Water) {
					BattleshipsItem last = item.clone();
					item.input = BattleshipsItemType.Water;
					addHist(last, item.clone());
					onChange();
				}
				return;
			}
			// a ship cell is refused next to pieces it cannot join, at a ship's corner,
			// or where ships would meet both horizontally and vertically
			boolean deny = false;
			boolean sx0, sx1, sy0, sy1;
			sx0 = sx1 = sy0 = sy1 = false;
			for (int tx = item.x - 1; tx <= item.x + 1; tx++) {
				if (deny) break;
				for (int ty = item.y - 1; ty <= item.y + 1; ty++) {
					if (deny) break;
					if (tx < 0 || tx >= _colls || ty < 0 || ty >= _rows) continue;
					if (_matrix[tx][ty].task == BattleshipsItemType.Dot || _matrix[tx][ty].task == BattleshipsItemType.Island) {
						deny = true;
						break;
					}
					if ((_matrix[tx][ty].task == BattleshipsItemType.Bottom &&
						(tx - item.x != 0 || ty - item.y != 1)) ||
						(_matrix[tx][ty].task == BattleshipsItemType.Top &&
							(tx - item.x != 0 || ty - item.y != -1)) ||
						(_matrix[tx][ty].task == BattleshipsItemType.Left &&
							(tx - item.x != -1 || ty - item.y != 0)) ||
						(_matrix[tx][ty].task == BattleshipsItemType.Right &&
							(tx - item.x != 1 || ty - item.y != 0))) {
						deny = true;
						break;
					}
					if (_matrix[tx][ty].task == BattleshipsItemType.Bottom ||
							_matrix[tx][ty].task == BattleshipsItemType.Top ||
							_matrix[tx][ty].task == BattleshipsItemType.Left ||
							_matrix[tx][ty].task == BattleshipsItemType.Right ||
							_matrix[tx][ty].task == BattleshipsItemType.Square ||
							(_matrix[tx][ty].input != BattleshipsItemType.Empty &&
							_matrix[tx][ty].input != BattleshipsItemType.Water)) {
						if (Math.abs(tx - item.x) == 1 && Math.abs(ty - item.y) == 1) {
							deny = true;
							break;
						}
						if (tx < item.x) sx0 = true;
						if (tx > item.x) sx1 = true;
						if (ty < item.y) sy0 = true;
						if (ty > item.y) sy1 = true;
					}
				}	
			}
			if ((sx0 || sx1) && (sy0 || sy1))	
				deny = true;

			BattleshipsItem last = item.clone();
			
			if (deny) {
				if (item.input != BattleshipsItemType.Water) {
					item.input = BattleshipsItemType.Water;
					addHist(last, item.clone());
					onChange();
				}
			} else {
				if (!item.input.isShip()) {
					item.input = BattleshipsItemType.Square;
					addHist(last, item.clone());
					onChange();
				}
			}
		}
	}

	public void onChange() {
		changed();
		fixShips();
		checkWin();
		if (_isWin) {
			_parent.hideKeyboard();
			_parent.reloadTexture();
		}
		_parent.redraw();
	}
	
	private void selectKey(int code) {
		if (code == -1) code = _selectedKey;
		if (_selectedKey != code) _lastSelectedKey = _selectedKey;
		_selectedKey = code;
		char[] codes;
		if (!useKeyboard())
			codes = new char[] {(char)code, '\u0010'};
		else 
			codes = new char[] {(char)code};
		Game.mKeyboard.setCharsSelected(codes);
	}
	
	private boolean setUseKeyboard(boolean val) {
		Settings.setJapanKeyboard(_parent.Context, val);
		return Settings.JAPAN_KEYBOARD;
	} 
	private boolean useKeyboard() {
		return Settings.JAPAN_KEYBOARD;
	}
	
	private boolean showKeyboard() {
		if (Game.mKeyboard != null && (!Game.mKeyboard.isVisible() || (Game.mKeyboard.mCurrentType != KeyboardView.KeyboardType.battleship) )) {
			_parent.showKeyboard(KeyboardView.KeyboardType.battleship, this);
			UpdateHistoryButton();
			selectKey(-1);
			return true;
		} else {
			return false;
		}	
	}

	@Override
	public boolean applyHint() {
		BattleshipsItem item = _matrix[_helpCursorX][_helpCursorY];
		BattleshipsItem last = item.clone();
		BattleshipsItemType lastShape = item.input;
		item.input = item.answer.isShip() ? BattleshipsItemType.Square : BattleshipsItemType.Water;
		onChange();
		if (lastShape == item.input) {
			_hintTime = 100000000;
		} else {
			addHist(last, item.clone());
		}
		return true;
	}

	private void setTransparent() {
		_settings.cell_color.setA(0.1f);
		_settings.cell_border_color.setA(0.1f);
		_settings.header_cell_color.setA(0.1f);
		_settings.header_border_color.setA(0.1f);
		_settings.outer_border_color.setA(0.1f);
		_settings.text_color.setA(0.1f);
		_settings.header_text_color.setA(0.1f);
		_settings.ship_color.setA(0.1f);
		
	}
	private void checkWin() {
		if (isDone()) return;
		
		for (int tx = 0; tx < _colls; tx++) 
			for (int ty = 0; ty < _rows; ty++) {
				BattleshipsItem item = _matrix[tx][ty];
				if ((item.answer.isShip() && !item.input.isShip() && !item.task.isShip()) ||
					(!item.answer.isShip() && item.input.isShip())) return;
			}
		_isWin = true;
		if (!isDone()) {
			setDone(true);
			setTransparent();
			DBUtil.postScoreResult(_parent.Magazine, this);
		}
	}

	@Override
	public void Load() {
		synchronized(_sync) {
			HashMap<String, String> data = CloudSaver.load(_parent.Magazine, this);
			if (data == null || data.size() == 0)
				return;
			
			setDone(data.get("isDone") != null && data.get("isDone").equals("1"), false);
			if (isDone())
				setTransparent();
			
			String s = data.get("s");
			if (s != null) {
				try {
					if (s.length() > 2) {
						s = s.substring(2, s.length());
						String[] ba = s.split(";");
						for (String ss : ba) {
							String[] item = ss.split(",");
							int x = Integer.parseInt(item[0]);
							int y = Integer.parseInt(item[1]);
							_matrix[x][y].input  = BattleshipsItemType.fromInt(Integer.parseInt(item[2]));
						}
					}
				}
				catch (Exception ex) {
					Log.e(Game.TAG, ex.getMessage(), ex);
				}

				fixShips();
				checkWin();
				_parent.redraw();
			}
		}
	}	
	
	@Override
	public ArrayList<String[]> GetSaveData() {
		ArrayList<String[]> saveData = new ArrayList<String[]>();
		
		if (!isDone()) {
			StringBuilder sb = new StringBuilder();
			sb.append("v1");
			for (int x = 0; x < _colls; x++) {
				for (int y = 0; y < _rows; y++) {
					BattleshipsItem item = _matrix[x][y];
					if (item.input != BattleshipsItemType.Empty) {
						sb.append(item.x + "," + item.y + "," + item.input.getValue() + ";");
					}
				}
			}
			saveData.add(new String[] { "s", sb.toString() });
		}	
		else 
			saveData.add(new String[] { "s", null });
		
		saveData.add(new String[] { "isDone", isDone() ? "1" : "0"});
		return saveData;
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
	public void resetPuzzle() {
		for (int y = 0; y < _rows; y++) {
			for (int x = 0; x < _colls; x++) {
				_matrix[x][y].input = BattleshipsItemType.Empty;
			}
		}
		_history.clear();
		_historySeek = -1;
		UpdateHistoryButton();
		onChange();
	}

    @Override
	public String helpPreviewText() {
		selectKey(7);
		return null;
	}


	@Override
	public void draw(GL10 gl) {
		if (isDone()) return;
		final AngleBitmapTexture tex = _tex;
		if (tex == null)
			return;

		float itemSize = TILE_SIZE * _scale;
		G.bindTexture(tex, gl, GL10.GL_LINEAR);

		if (_settings.ship_color.fa == 1.0f)
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(_settings.ship_color.fr, _settings.ship_color.fg, _settings.ship_color.fb, _settings.ship_color.fa);
		for (int y = 0; y < _rows; y++) {
			float offsetY = y * itemSize + this.offsetY;
			for (int x = 0; x < _colls; x++) {
				float offsetX = x * itemSize + this.offsetX;
				drawItem(gl, itemSize, offsetX, offsetY, _matrix[x][y].input);				
			}
		}
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		
		float ships_y = _settings.ships_y * _pageScale + _settings.ships_h * _pageScale + _pageY;
		float ships_x = _settings.ships_x * _pageScale + _settings.ships_w * _pageScale + _pageX;
		

		if ( _settings.ships_y >=0 && _settings.ships_x >=0 && _ships != null) {
			float scale = _scale * _settings.task_ship_scale;
			float itemSize2 = TILE_SIZE * scale;
			float ox = 0, oy = 0;
			
			float x_pos;
			float y_pos;
			
			for (int i = _ships.size() - 1; i >= 0; i--) {
				int[] ship = _ships.get(i);
				int count = ship[0];
				int total = ship[1];
				if (total > 0) {
					if (!_settings.task_ship_inline) ox = 0;
					for (int c = 0; c < total; c++) {
						x_pos = ox + _settings.ships_x * _pageScale + _pageX;
						ox += itemSize2 * count + 10 * scale;
						if (x_pos + itemSize2 * count + 10 * scale > ships_x) {
							oy += 1;
							x_pos = scale + _settings.ships_x * _pageScale + _pageX;
							ox = 0;
						}
						y_pos = oy * itemSize2 + oy * 10 * scale + _settings.ships_y * _pageScale + _pageY;
						if (y_pos > ships_y) {
							break;
						}
						if (_shipsMarkedCount.get(count) != null && c < _shipsMarkedCount.get(count)) {
							if (_settings.ship_marked_color.fa == 1.0f)
								gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
							gl.glColor4f(_settings.ship_marked_color.fr, _settings.ship_marked_color.fg, _settings.ship_marked_color.fb, _settings.ship_marked_color.fa);
						} else {
							if (_settings.ship_color.fa == 1.0f)
								gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
							gl.glColor4f(_settings.ship_color.fr, _settings.ship_color.fg, _settings.ship_color.fb, _settings.ship_color.fa);
						}
						for (int j = 0; j < count; j++) {
							float offsetX = x_pos + j * itemSize2;
							drawItem(gl, itemSize2, offsetX, y_pos, count == 1 ? BattleshipsItemType.Dot : j == 0 ? BattleshipsItemType.Left :
								j == count - 1 ? BattleshipsItemType.Right : BattleshipsItemType.Square);	
							}
						gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
						ox += 1;
					}
					if (!_settings.task_ship_inline) oy += 1;
				}
			}
			
			
		}
			
		
		// Draw errorLines
		if (_errorTime > 0) {
			float offsetX = _errorPoint.x * itemSize + this.offsetX;
			float offsetY = _errorPoint.y * itemSize + this.offsetY;
			
			float a = (_errorTime / _errorShowTime) * _settings.error_color.fa;
			
			G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
			gl.glColor4f(_settings.error_color.fr, _settings.error_color.fg, _settings.error_color.fb, a);
			G.draw(gl, _cursor, offsetX, offsetY, itemSize, itemSize);
		}
		
		// Draw hintCursor
		if (_hintTime > 0) {
			float offsetX = _helpCursorX * itemSize + this.offsetX;
			float offsetY = _helpCursorY * itemSize + this.offsetY;
			
			float a = (_hintTime / _hintShowTime) * _settings.ship_color.fa;
			
			G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
			gl.glColor4f(_settings.ship_color.fr, _settings.ship_color.fg, _settings.ship_color.fb, a);
			G.draw(gl, _cursor, offsetX, offsetY, itemSize, itemSize);
		}
	}



	private void drawItem(GL10 gl, float itemSize, float offsetX, float offsetY, BattleshipsItemType item) {
		if (item == BattleshipsItemType.Empty) return;

		// texture region as x, y, width, height
		int srcX = 0, srcY = 64, srcW = 64, srcH = -64;
		if (item == BattleshipsItemType.Right) {
			srcX = 64; srcW = -64;
		} else if (item == BattleshipsItemType.Bottom) {
			srcX = 66; srcY = 0; srcH = 64;
		} else if (item == BattleshipsItemType.Top) {
			srcX = 66;
		} else if (item == BattleshipsItemType.Square) {
			srcX = 132;
		} else if (item == BattleshipsItemType.Dot) {
			srcX = 198;
		} else if (item == BattleshipsItemType.Water) {
			srcX = 264;
		} else if (item == BattleshipsItemType.Island) {
			srcX = 330;
		}
		float size = itemSize;
		G.draw(gl, new int[] {srcX, srcY, srcW, srcH}, offsetX, offsetY, size, size);
	}
	
	@Override
	public void release() {
		disposed = true;
		cleanTextures();
	}
	
	private void cleanTextures() {
		if (_tex != null) {
			_view.getTextureEngine().deleteTexture(_tex);
			_tex = null;
		}
		if (_bmp != null) {
			_bmp.recycle();
			_bmp = null;
		}
	}

	private final float _hintShowTime = 300;
	private final float _errorShowTime = 300;
	private float _errorTime = -1;
	private Point _errorPoint = new Point();
	
	@Override
	public void step(float interpolatedTime) {
		if (_errorTime != -1) {
			if (_errorTime > 0) {
				_errorTime -= interpolatedTime * 1000;
			} else {
				_errorTime = -1;
			}
			_parent.redraw();
		}
		if (_hintTime != -1 && _hintTime != 100000000) {
			if (_hintTime > 0) {
				_hintTime -= interpolatedTime * 1000;
			} else {
				_hintTime = -1;
			}
			_parent.redraw();
		}
		if (_hintTime == 100000000) _hintTime = _hintShowTime;
		super.step(interpolatedTime);
	}

	@Override
	public void updatePageState(float pageX, float pageY, float pageScale) {
		_pageX = pageX;
		_pageY = pageY;
		_pageScale = pageScale;
		
		final PageElement pageElement = this.Settings_2;
		offsetX = pageX + pageElement.x * pageScale; 
		offsetY = pageY + pageElement.y * pageScale;

		_scale = Math.min(pageElement.height * pageScale / boardHeight,
				pageElement.width * pageScale / boardWidth);
		
		displayWidth = boardWidth * _scale;
		displayHeight = boardHeight * _scale;
	}

	private Object _sync = new Object();

	@Override
	public void pause() {
		cleanTextures();
	}
	
	@Override
	public void keyboardSizeChanged(int height) {
		ensureCursorVisible();
	}

	public void ensureCursorVisible() {
		float cursorSize = TILE_SIZE*_scale;
		float cursorX = finger.x*_scale + offsetX;
		float cursorY = finger.y*_scale + offsetY;
		final float screenHeight = _parent.ScreenHeight - ((Game.mKeyboard != null && Game.mKeyboard.isVisible()) ? Game.mKeyboard.getVisibleHeight() : 0);
		float newX = offsetX;
		float newY = offsetY;
		
		if (cursorX < 0) {
			newX = offsetX - cursorX;
		} else {
			if (cursorX+cursorSize > _parent.ScreenWidth) {
				newX = offsetX - (cursorX+cursorSize - _parent.ScreenWidth);
			}
		}


		if (cursorY < 0){
			newY = offsetY - cursorY;
		} else {
			if (cursorY + cursorSize > screenHeight) {
				newY = offsetY - (cursorY+cursorSize - screenHeight);
			}	
		}	


		float move = newX - offsetX + _parent.getPageX() + _parent.getPageWidth();
		if (move - _parent.ScreenWidth < 0)
			newX = offsetX;
		move = newX - (offsetX - _parent.Dx);
		float moveY = newY - (offsetY - _parent.Dy);
		_parent.moveTo(move, moveY);
	}
	
	PointF finger = new PointF();
	@Override
	public boolean keyPress(KeyEvent event, ArrayList<String> chars, int mod, int keyCode) {
		if (isDone()) return false;

		switch(keyCode) {
			case 13:
			case 14:
			case 15:
				selectKey(keyCode);
				break;
			// toggles the keyboard mode
			case 16:
				setUseKeyboard(!useKeyboard());
				selectKey(-1);
				break;
			// undo
			case 3:
				if (_historySeek <= 0) return true;
				_historySeek -= 1;
				HistoryItem<BattleshipsItem> last = _history.get(_historySeek);
				if (last != null && last.last != null) {
					_matrix[last.last.x][last.last.y].input = last.last.input;
					finger.set(last.last.x * TILE_SIZE, last.last.y * TILE_SIZE);
					ensureCursorVisible();
				}
				onChange();
				if (_historySeek <= 0) {
					Game.mKeyboard.setEnabledButton('\u0003', false);
				}
				Game.mKeyboard.setEnabledButton('\u0004', true);
				break;
			// redo
			case 4:
				if (_historySeek >= 0 && _historySeek < _history.size()) {
					HistoryItem<BattleshipsItem> item = _history.get(_historySeek);
					if (item != null && item.current != null) {
						_matrix[item.current.x][item.current.y].input = item.current.input;
						finger.set(item.current.x * TILE_SIZE, item.current.y * TILE_SIZE);
						ensureCursorVisible();
					}
					onChange();
					_historySeek += 1;
					if (_historySeek < 0 || _historySeek >= _history.size()) {
						Game.mKeyboard.setEnabledButton('\u0004', false);
					}
					Game.mKeyboard.setEnabledButton('\u0003', true);
				}
				break;
		}
		return true;
	}
	
	@Override
	public void lostFocus() {
		if (_selectedKey == 7)
			selectKey(_lastSelectedKey);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isDone()) return false;
    	switch (event.getAction()) {
	    	case MotionEvent.ACTION_DOWN:
	    		_mscale = _scale;
				mClickPosition.mX = event.getX();
				mClickPosition.mY = event.getY();
	    		break;
	    	case MotionEvent.ACTION_UP:
				if (!_skipClick && _mscale == _scale && mClickPosition.distance(event.getX(), event.getY()) < 20) {
					int x = (int)((event.getX() - offsetX) / _scale);
					int y = (int)((event.getY() - offsetY) / _scale);
					if (x > 0 && x < boardWidth && y > 0 && y < boardHeight) {
						_parent.focus(this);
						doClick(x, y);
					} else {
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

	private boolean _skipClick;
	private AngleVector mClickPosition = new AngleVector();

}
