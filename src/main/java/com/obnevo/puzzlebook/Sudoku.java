package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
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
import com.obnevo.puzzlebook.util.SudokuSolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

@SuppressWarnings("unchecked")
public class Sudoku extends PageObject {

	private final Context _context;
	private final SudokuItem[][] _matrix;
	protected int mTextureIV[];
	protected float _dx;
	protected float _dy;
	protected float _dw;
	protected float _dh;
	protected float _scale;
	private final AngleSurfaceView _view;
	private char _highlightedChar;
	private SudokuItem _selected;
	private final float _tileSize = 64;
	private final SudokuElement _settings;
	private int CursorX;
	private int CursorY;
	private final int Colls;
	private final int Rows;
	private int _free_spaces;// Переменная для учета пустых клеток
	private boolean _isWin;
	private AngleVector mClickPosition = new AngleVector();
	private float _mscale;
	private char[] _chars = new char[] { '1', '2', '3', '4', '5', '6', '7',
			'8', '9' };
	private final boolean _alwaysSmall;

	private final int[][] _asterisk = new int[][] { { 2, 2 }, { 4, 1 },
			{ 6, 2 }, { 7, 4 }, { 6, 6 }, { 4, 7 }, { 2, 6 }, { 1, 4 },
			{ 4, 4 } };

	private final int[][] _girandola = new int[][] { { 0, 0 }, { 4, 1 },
			{ 8, 0 }, { 1, 4 }, { 4, 4 }, { 7, 4 }, { 0, 8 }, { 4, 7 },
			{ 8, 8 } };
	private final int[][] _centerDot = new int[][] { { 1, 1 }, { 4, 1 },
			{ 7, 1 }, { 1, 4 }, { 4, 4 }, { 7, 4 }, { 1, 7 }, { 4, 7 },
			{ 7, 7 } };

	private final int[][] _antiKnight = new int[][] { { -2, -1 }, { -2, 1 },
			{ -1, 2 }, { 1, 2 }, { 2, 1 }, { 2, -1 }, { 1, -2 }, { -1, -2 } };


	private Stack<HistoryItem<SudokuItem>> _history = new Stack<>();
	private int _historySeek = -1;

	public Sudoku(AngleSurfaceView view, Context context, PageScreen parent,
				  PageObjectElement e) {
		super(parent, e, false);
		_settings = (SudokuElement) e;
		mTextureIV = new int [4];
		_view = view;
		_context = context;
		_alwaysSmall = Settings.ALWAYS_SMALL_DIGIT;
		_matrix = FormatReader.readSudoku(_parent.Magazine.id, e.src, _settings);
		Colls = _matrix[0].length;
		Rows = _matrix.length;
		_w = Colls * 64;
		_h = Rows * 64;
		if (_settings.Diagonals)
			for (int i = 0; i < Rows; i++)
				for (int j = 0; j < Colls; j++)
					if (j == i)
						_matrix[j][i].isSubTask = true;
					else if (j + i == Colls - 1)
						_matrix[j][i].isSubTask = true;
		if (_settings.Asterisk)
			for (int[] cell : _asterisk)
				_matrix[cell[0]][cell[1]].isSubTask = true;
		if (_settings.Girandola)
			for (int[] cell : _girandola)
				_matrix[cell[0]][cell[1]].isSubTask = true;
		if (_settings.CenterDot)
			for (int[] cell : _centerDot)
				_matrix[cell[0]][cell[1]].isSubTask = true;
		if (_settings.Disjoint) {
			for (int x = 0; x < 3; x++)
				for (int y = 0; y < 3; y++)
					for (int k = 0; k < 9; k++)
						_matrix[y * 3 + k % 3][x * 3 + k / 3].subRegion = k;
		}

		if (Game.isOnlineMode()) {
			_free_spaces = 0;
			for (int i = 0; i < Rows; i++)
				for (int j = 0; j < Colls; j++)
					if (_matrix[j][i].c == '\0')
						_free_spaces++;
		}
		Load();
		checkWin();
	}
	
	private void UpdateHistoryButton()
	{
		// '\u0003' is the undo button, '\u0004' the redo button
		Game.mKeyboard.setEnabledButton('\u0003', _history.size() != 0 && _historySeek > 0);
		Game.mKeyboard.setEnabledButton('\u0004',
				_historySeek < _history.size() && _historySeek >= 0);
		
	}

	private void addHist(SudokuItem last, SudokuItem current)
    {
        if (_historySeek != -1)
            while (_historySeek < _history.size()) _history.pop();
        _history.push(new HistoryItem<SudokuItem>(last, current.clone()));
        _historySeek = _history.size();
        Game.mKeyboard.setEnabledButton('\u0003', true);
        Game.mKeyboard.setEnabledButton('\u0004', false);
    }

	private boolean contains(char[] array, final char n) {
		if (array == null)
			return false;
		if (n == '\0')
			return false;
		for (char c : array) {
			if (c == n)
				return true;
		}
		return false;
	}

	private void doClick(int x, int y) {
		CursorX = (int) (x / _tileSize);
		CursorY = (int) (y / _tileSize);
		if (CursorX < 0)
			CursorX = 0;
		if (CursorY < 0)
			CursorY = 0;
		if (CursorX >= Colls)
			CursorX = Colls - 1;
		if (CursorY >= Rows)
			CursorY = Rows - 1;
		synchronized (mSelectedSync) {
			_selected = null;
		}
		if (_matrix[CursorX][CursorY].isTask || _matrix[CursorX][CursorY].isHole) {
			if (Game.mKeyboard != null)
				Game.mKeyboard.setCharsSelected(null);
		} else {
			_selected = _matrix[CursorX][CursorY];
			if (_selected != null && Game.mKeyboard != null)
				Game.mKeyboard.setCharsSelected(_selected.chars);
		}
		_highlightedChar = _matrix[CursorX][CursorY].c;
	}

	private int[] _cursor = new int[] { 688, 23, 16, -16 };
	private float _w;
	private float _h;
	private void renderAntiDiagonal(Paint paint, Canvas c, float x, float y,
			float cellW, float scale) {
		Paint p = new Paint();
		p.setColor(_settings.sub_task_line_color.getColor());
		p.setStrokeWidth(
				(float) Math.floor(_settings.sub_task_lines_stroke_size * scale) < 1 ? 1
						: (float) Math
								.floor(_settings.sub_task_lines_stroke_size * scale));
		p.setStyle(Paint.Style.STROKE);
		p.setPathEffect(new DashPathEffect(new float[] { 85f * scale,
				5 * scale }, 40 * scale));

		c.drawLine(x, y, x + cellW + 8 * cellW, y + 8 * cellW + cellW, p);
		c.drawLine(x + cellW + 8 * cellW, y, x, y + 8 * cellW + cellW, p);
		
	}
	
	private void renderArgyle(Paint paint, Canvas c, float x, float y,
			float cellW, float scale) {
		Paint p = new Paint();
		p.setColor(_settings.sub_task_line_color.getColor());
		p.setStrokeWidth(
				(float) Math.floor(_settings.sub_task_lines_stroke_size * scale) < 1 ? 1
						: (float) Math
								.floor(_settings.sub_task_lines_stroke_size * scale));
		p.setStyle(Paint.Style.STROKE);
		float[][] args_lines = new float[][]{
				{x, y + 4*cellW, x + 4*cellW + cellW, y + 8*cellW + cellW},
				{x, y + 1*cellW, x + 7*cellW + cellW, y + 8*cellW + cellW},
				{x + 1*cellW, y, x + 8*cellW + cellW, y + 7*cellW + cellW},
				{x + 4*cellW, y, x + 8*cellW + cellW, y + 4*cellW + cellW},
				{x + 5*cellW, y, x, y + 4*cellW + cellW},
				{x + 8*cellW, y, x, y + 7*cellW + cellW},
				{x + 8*cellW + cellW, y + 1*cellW, x + 1*cellW, y + 8*cellW + cellW},
				{x + 8*cellW + cellW, y + 4*cellW, x + 4*cellW, y + 8*cellW + cellW},
        };
        for (float[] l: args_lines) {
				c.drawLine(l[0],l[1], l[2], l[3], p);
        }
    }
	
	

	private void renderCells(Paint p, Canvas c, float x, float y, float cell,
			float scale) {
		Paint tp = new Paint();
		tp.setColor(_settings.cell_border_color.getColor());
		float strokeWidth = (float) Math.floor(_settings.grid_stroke_size * scale);
		if (strokeWidth < 1)
			strokeWidth = 1;
		tp.setStrokeWidth(strokeWidth);
		tp.setStyle(Paint.Style.STROKE);
		Paint tp2 = new Paint();
		tp2.setStyle(Paint.Style.FILL);
		Paint main = new Paint();
		main.setStyle(Paint.Style.STROKE);
		main.setColor(_settings.border_color.getColor());
		float bsw = (float) Math.ceil(_settings.border_stroke_size * scale);
		if (bsw < 1)
			bsw = 1;
		float bsh = bsw / 2f;
		main.setStrokeWidth(bsw);
		for (int i = 0; i < Rows; i++) {
			float dy = y + i * cell;
			for (int j = 0; j < Colls; j++) {
				if (_matrix[j][i].isHole)
					continue;
				float dx = x + j * cell;
				tp2.setColor(_settings.cell_color.getColor());
				if (_matrix[j][i].isSubTask) {
					tp2.setColor(_settings.sub_task_color.getColor());
				} else if (_settings.Disjoint) {
					if (_settings.mosaic_colors.length > _matrix[j][i].subRegion)
						tp2.setColor(_settings.mosaic_colors[_matrix[j][i].subRegion].getColor());
				}
				c.drawRect(new RectF(dx + strokeWidth / 2f,
						dy + strokeWidth / 2f, dx + cell - strokeWidth / 2f,
						dy + cell - strokeWidth / 2f), tp2);
			}
		}
		if (_settings.Groups)	{
			for (int i = 0; i < Rows; i++) {
				float dy = y + i * cell;
				for (int j = 0; j < Colls; j++) {
					float dx = x + j * cell;
					Pair pair = _settings.GroupDefines.get(_matrix[j][i].group);
					if (pair != null && !((String) pair.B).equals(""))    {
						Bitmap bmp = DBUtil.readMemoryFriendlyBitmap((String) pair.B, true, (int)cell, (int)cell);
						if (bmp != null)
							c.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), 
								new RectF(
							dx + strokeWidth / 2f,
							dy + strokeWidth / 2f, dx + cell - strokeWidth / 2f,
								dy + cell - strokeWidth / 2f),p);
					}
				}
			}
			DBUtil.clearBitmapCache();
		}
		if (_settings.hasSpecial)	{
			for (int i = 0; i < Rows; i++) {
				float dy = y + i * cell;
				for (int j = 0; j < Colls; j++) {
					float dx = x + j * cell;
					Pair pair = _settings.GroupDefines.get(_matrix[j][i].special);
					if (pair != null && !((String) pair.B).equals(""))    {
						Bitmap bmp = DBUtil.readMemoryFriendlyBitmap((String) pair.B, true, (int)cell, (int)cell);
						if (bmp != null)
							c.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), 
								new RectF(
							dx + strokeWidth / 2f,
							dy + strokeWidth / 2f, dx + cell - strokeWidth / 2f,
								dy + cell - strokeWidth / 2f),p);
					}
				}
			}
			DBUtil.clearBitmapCache();
		}
		if (_settings.Argyle) renderArgyle(p, c, x, y, cell, scale);
		for (int i = 0; i < Rows; i++) {
			float dy = y + i * cell;
			for (int j = 0; j < Colls; j++) {
				if (_matrix[j][i].isHole)
					continue;
				float dx = x + j * cell;
				c.drawRect(new RectF(dx, dy, dx + cell, dy + cell), tp);
			}
		}

		for (int i = 0; i < Rows; i++) {
			float dy = y + i * cell;
			for (int j = 0; j < Colls; j++) {
				float dx = x + j * cell;
				RectF rect = new RectF(dx, dy, dx + cell, dy + cell);
				if (i + 1 < Rows
						&& _matrix[j][i].region != _matrix[j][i + 1].region)
					c.drawLine(rect.left - bsh, rect.bottom, rect.right + bsh,
							rect.bottom, main);
				if (j + 1 < Colls
						&& _matrix[j][i].region != _matrix[j + 1][i].region)
					c.drawLine(rect.right, rect.top - bsh, rect.right, rect.bottom + bsh, main);
				if (!_matrix[j][i].isHole) {
					if (i == 0)
						c.drawLine(rect.left - bsh, rect.top, rect.right + bsh, rect.top,
								main);
					if (i == Rows - 1)
						c.drawLine(rect.left - bsh, rect.bottom, rect.right + bsh,
								rect.bottom, main);
					if (j == 0)
						c.drawLine(rect.left, rect.top - bsh, rect.left, rect.bottom + bsh, main);
					if (j == Colls - 1)
						c.drawLine(rect.right, rect.top - bsh, rect.right, rect.bottom + bsh, main);
				}
			}
		}
		if (_settings.Septa.size() > 0) {
			Paint septa = new Paint();
			septa.setStyle(Paint.Style.STROKE);
			septa.setColor(_settings.septa_stroke_color.getColor());
			float ssw = (float) Math.ceil(_settings.septa_stroke_size * scale);
			if (ssw < 1)
				ssw = 1;
			septa.setStrokeWidth(ssw);
			for (int[] sept : _settings.Septa) {
				int dx = sept[0] + (sept[0] - sept[2]);
				int dy = sept[1] + (sept[1] - sept[3]);
				float dy2 = y + dy * cell;
				float dx2 = x + dx * cell;
				RectF rect = new RectF(dx2, dy2, dx2 + cell, dy2 + cell);
				if (sept[0] != dx)
					c.drawLine(rect.right, rect.top - cell, rect.right,
							rect.bottom - cell, septa);
				if (sept[1] != dy)
					c.drawLine(rect.left - cell, rect.bottom, rect.right
							- cell, rect.bottom, septa);

			}
		}
	}

	private void renderText(Paint p, Canvas c, float x, float y, float cell,
			float density) {

		p.setColor(_settings.fixed_color.getColor());
		p.setLinearText(true);
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);
		p.setTextAlign(Paint.Align.LEFT);
		p.setTypeface(Game.mDefaultCrossFontTypeFace);
		p.setFakeBoldText(false);
		p.setTextSize((int) (cell / 1.3f));
		float ts = p.getTextSize();
		float shiftX = cell / 2;
		float shiftY = cell / 2 - ts / 1.5f - ts;
		for (int i = 0; i < Rows; i++) {
			float dy = y + i * cell;
			for (int j = 0; j < Colls; j++) {
				float dx = x + j * cell;
				if (!_matrix[j][i].isTask && !isDone())
					continue;
				String s = "" + _matrix[j][i].c;
				c.drawText(s, dx + shiftX - p.measureText(s) / 2, dy
						- shiftY, p);
			}
		}
	}

	private void renderWindoku(Paint p, Canvas c, float x, float y, float cell,
			float scale) {
		Paint tp = new Paint();
		tp.setColor(_settings.sub_task_line_color.getColor());
		tp.setStrokeWidth(
				(float) Math.floor(_settings.sub_task_lines_stroke_size * scale) < 1 ? 1
						: (float) Math
								.floor(_settings.sub_task_lines_stroke_size * scale));
		tp.setStyle(Paint.Style.STROKE);
		float[][] corners = new float[][]{
				{ x + cell , y + cell },
				{ x + cell + 4*cell , y + cell },
				{ x + cell , y + 1*cell + 4*cell },
				{ x + cell + 4*cell , y + 1*cell + 4*cell }
		};
		for (float[] cc: corners)
			c.drawRect(cc[0],cc[1],cc[0]+3*cell, cc[1] + 3*cell, tp);
	}
	

	private void setTransparent() {
		_settings.fixed_color.setA(0.3f);
		_settings.cell_border_color.setA(0.3f);
		_settings.cell_color.setA(0.3f);
		_settings.border_color.setA(0.3f);
		_settings.highlight_color.setA(0.3f);
		_settings.select_color.setA(0.3f);
		_settings.sub_task_color.setA(0.3f);
		_settings.sub_task_line_color.setA(0.3f);
		_settings.text_color.setA(0.3f);
		_settings.septa_stroke_color.setA(0.3f);
		if (_settings.mosaic_colors != null)
			for (ElementColor ec : _settings.mosaic_colors)
				ec.setA(0.3f);
	}

	@Override
	public ArrayList<String[]> GetSaveData() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < Colls; i++)
			for (int j = 0; j < Rows; j++) {
				if (_matrix[i][j].isTask || _matrix[i][j].isEmpty())
					continue;
				// a value of 13 ('\r') is stored as 1013
				sb.append((char) (i == 13 ? 1013 : i));
				sb.append((char) (j == 13 ? 1013 : j));
				sb.append((_matrix[i][j].c == 13 ? 1013
						: _matrix[i][j].c));
				short bc = 0;
				for (int k = 0; k < _matrix[i][j].chars.length; k++)
					if (_matrix[i][j].chars[k] != '\0')
						bc += (short) (1 << k);
				sb.append('\0');
				sb.append((char) (bc == 13 ? 1013 : bc));
			}
		ArrayList<String[]> res = new ArrayList<>();
		res.add(new String[] { "save", sb.toString() });
		res.add(new String[] { "isDone", isDone() ? "1" : "0" });
		if (_free_spaces > 0)
			res.add(new String[] { "hst", mPlayLog });
		return res;
	}

	@Override
	public void Load() {
		try {
			HashMap<String, String> data = CloudSaver.load(_parent.Magazine, this);
			if (data == null || data.size() == 0)
				return;
			if (_free_spaces > 0) {
				mPlayLog = data.get("hst");
				mPlayLog = mPlayLog == null ? (SystemClock.elapsedRealtime() + ";") : mPlayLog;
			}
			String s = data.get("save");
			if (s == null)
				return;
			for (int i = 0; i < s.length(); i += 5) {
				char x = s.charAt(i);
				char y = s.charAt(i + 1);

				x = x == 1013 ? 13 : x;
				y = y == 1013 ? 13 : y;
				_matrix[x][y].c = s.charAt(i + 2);
				_matrix[x][y].c = _matrix[x][y].c == 1013 ? 13
						: _matrix[x][y].c;
				s.charAt(i + 3);
				int cc = s.charAt(i + 4);
				cc = cc == 1013 ? 13 : cc;
				for (int j = 0; j < _matrix[x][y].chars.length; j++)
					if (((1 << j) & cc) != 0)
						_matrix[x][y].chars[j] = ("" + (j + 1)).charAt(0);
			}
			setDone("1".equals(data.get("isDone")), false);
			if (isDone())
				setTransparent();

		} catch (Exception e) {
			DBUtil.postError(e);
		}
	}

    @Override
    public boolean applyHint() {
        if (_settings.hasAnswers) {
            for (int i = 0; i < _matrix[CursorX][CursorY].chars.length; i++) _matrix[CursorX][CursorY].chars[i] = '\0';
            _matrix[CursorX][CursorY].c = _matrix[CursorX][CursorY].answer;
            for (int i = 0; i < _matrix[CursorX][CursorY].chars.length; i++) if (_chars[i] == _matrix[CursorX][CursorY].c) _matrix[CursorX][CursorY].chars[i] = _matrix[CursorX][CursorY].c;
            onChange();
            return true;
        }
        else {
            int[][] matrix = new int[Colls][Rows];
            for (int j = 0; j < Rows; j++)
                for (int i = 0; i < Colls; i++){
                    matrix[i][j] = !_matrix[i][j].isTask ? 0 : _matrix[i][j].c - '0';
                }

            if (SudokuSolver.solve(matrix)) {
                _matrix[CursorX][CursorY].c = (char)(matrix[CursorX][CursorY] + '0');
                for (int i = 0; i < _matrix[CursorX][CursorY].chars.length; i++) _matrix[CursorX][CursorY].chars[i] = '\0';
                for (int i = 0; i < _matrix[CursorX][CursorY].chars.length; i++) if (_chars[i] == _matrix[CursorX][CursorY].c) _matrix[CursorX][CursorY].chars[i] = _matrix[CursorX][CursorY].c;
                onChange();
                return true;
            }
        }
        return false;
    }

    public void checkWin() {
        if (_settings.hasAnswers) {
            for (int i = 0; i < Rows; i++)
                for (int j = 0; j < Colls; j++) {
                if (_matrix[j][i].c != _matrix[j][i].answer && !_matrix[j][i].isHole) {
                    return;
                }
            }
        }
        else {
            for (int i = 0; i < Rows; i++)
                for (int j = 0; j < Colls; j++) {
                    if (_matrix[j][i].c == '\0')
                        return;
                    for (int k = 0; k < Colls; k++)
                        if (_matrix[k][i].c == _matrix[j][i].c && k != j)
                            return;
                    for (int k = 0; k < Rows; k++)
                        if (_matrix[j][k].c == _matrix[j][i].c && k != i)
                            return;
                    for (int y = 0; y < Rows; y++)
                        for (int x = 0; x < Colls; x++) {
                            if (_matrix[x][y].region == _matrix[j][i].region
                                    && _matrix[x][y].c == _matrix[j][i].c
                                    && (j != x || y != i))
                                return;
                        }
                    if (_settings.Disjoint)
                        for (int y = 0; y < Rows; y++)
                            for (int x = 0; x < Colls; x++) {
                                if (_matrix[x][y].subRegion == _matrix[j][i].subRegion
                                        && _matrix[x][y].c == _matrix[j][i].c
                                        && (j != x || y != i))
                                    return;
                            }
                    if (_settings.AntiKnight) {
                        for (int[] kn : _antiKnight) {
                            int dx = j + kn[0];
                            int dy = i + kn[1];
                            if (dx < 0 || dy < 0 || dx >= Colls || dy >= Rows)
                                continue;
                            if (_matrix[dx][dy].c == _matrix[j][i].c
                                    && (j != dx || dy != i))
                                return;
                        }
                    }
                    if (_settings.AntiKing) {
                        for (int y = i - 1; y <= i + 1; y++)
                            for (int x = j - 1; x <= j + 1; x++) {
                                if (x < 0 || y < 0 || x >= Colls || y >= Rows)
                                    continue;
                                if (_matrix[x][y].c == _matrix[j][i].c
                                        && (j != x || y != i))
                                    return;
                            }
                    }
                }
            if (_settings.Diagonals) {
                for (int d1 = 0; d1 < Colls; d1++)
                    for (int d2 = 0; d2 < Rows; d2++) {
                        if (d1 == d2 && d2 == d1)
                            continue;
                        if (_matrix[d2][d2].c == _matrix[d1][d1].c)
                            return;
                    }
                for (int d1 = 0; d1 < Colls; d1++)
                    for (int d2 = 0; d2 < Rows; d2++) {
                        int dx1 = 8 - d1;
                        int dx2 = 8 - d2;
                        if (dx1 == dx2 && d2 == d1)
                            continue;
                        if (_matrix[dx2][d2].c == _matrix[dx1][d1].c)
                            return;
                    }
            }
            if (_settings.Argyle) {
                for (int d1 = 0; d1 < 5; d1++) {
                    int d11 = d1 + 4;
                    for (int d2 = 0; d2 < 5; d2++) {
                        int d21 = d2 + 4;
                        if (d1 == d2 && d21 == d11)
                            continue;
                        if (_matrix[d2][d21].c == _matrix[d1][d11].c)
                            return;
                    }
                }
                for (int d1 = 0; d1 < 8; d1 = d1 + 1) {
                    int d11 = d1 + 1;
                    for (int d2 = 0; d2 < 8; d2 = d2 + 1) {
                        int d21 = d2 + 1;
                        if (d1 == d2 && d21 == d11)
                            continue;
                        if (_matrix[d2][d21].c == _matrix[d1][d11].c)
                            return;
                    }
                }
                for (int d1 = 0; d1 < 8; d1 = d1 + 1) {
                    int d11 = d1 + 1;
                    for (int d2 = 0; d2 < 8; d2 = d2 + 1) {
                        int d21 = d2 + 1;
                        if (d11 == d21 && d2 == d1)
                            continue;
                        if (_matrix[d21][d2].c == _matrix[d11][d1].c)
                            return;
                    }
                }
                for (int d1 = 0; d1 < 5; d1 = d1 + 1) {
                    int d11 = d1 + 4;
                    for (int d2 = 0; d2 < 5; d2 = d2 + 1) {
                        int d21 = d2 + 4;
                        if (d11 == d21 && d2 == d1)
                            continue;
                        if (_matrix[d21][d2].c == _matrix[d11][d1].c)
                            return;
                    }
                }
                for (int d1 = 0; d1 < 5; d1 = d1 + 1) {
                    int d11 = 4 - d1;
                    for (int d2 = 0; d2 < 5; d2 = d2 + 1) {
                        int d21 = 4 - d2;
                        if (d11 == d21 && d2 == d1)
                            continue;
                        if (_matrix[d21][d2].c == _matrix[d11][d1].c)
                            return;
                    }
                }
                for (int d1 = 0; d1 < 8; d1 = d1 + 1) {
                    int d11 = 7 - d1;
                    for (int d2 = 0; d2 < 8; d2 = d2 + 1) {
                        int d21 = 7 - d2;
                        if (d11 == d21 && d2 == d1)
                            continue;
                        if (_matrix[d21][d2].c == _matrix[d11][d1].c)
                            return;
                    }
                }
                for (int d1 = 0; d1 < 8; d1 = d1 + 1) {
                    int d11 = 8 - d1;
                    for (int d2 = 0; d2 < 8; d2 = d2 + 1) {
                        int d21 = 8 - d2;
                        if (d11 == d21 && d2 == d1)
                            continue;
                        if (_matrix[d21][d2 + 1].c == _matrix[d11][d1 + 1].c)
                            return;
                    }
                }
                for (int d1 = 0; d1 < 5; d1 = d1 + 1) {
                    int d11 = d1 + 4;
                    int dx1 = 8 - d1;
                    for (int d2 = 0; d2 < 5; d2 = d2 + 1) {
                        int d21 = d2 + 4;
                        int dx2 = 8 - d2;
                        if (dx1 == dx2 && d21 == d11)
                            continue;
                        if (_matrix[dx2][d21].c == _matrix[dx1][d11].c)
                            return;
                    }
                }
            }
            if (_settings.Asterisk) {
                for (int[] c1 : _asterisk)
                    for (int[] c2: _asterisk)
                        if (c1[0] == c2[0] && c1[1] == c2[1])
                            continue;
                        else if (_matrix[c1[0]][c1[1]].c == _matrix[c2[0]][c2[1]].c)
                            return;
            }
            if (_settings.Girandola) {
                for (int[] c1 : _girandola)
                    for (int[] c2: _girandola)
                        if (c1[0] != c2[0] || c1[1] != c2[1])
                        if (_matrix[c1[0]][c1[1]].c == _matrix[c2[0]][c2[1]].c)
                            return;
            }

            if (_settings.CenterDot) {
                for (int[] c1 : _centerDot)
                    for (int[] c2: _centerDot)
                        if (c1[0] != c2[0] || c1[1] != c2[1])
                        if (_matrix[c1[0]][c1[1]].c == _matrix[c2[0]][c2[1]].c)
                            return;
            }

            if (_settings.Windoku) {
                for (int j = 1; j < 4; j++) {
                    for (int k = 1; k < 4; k++) {
						for (int _j = 1; _j < 4; _j++)
							for (int _k = 1; _k < 4; _k++) {
								if (_k == k && _j == j)
									continue;
								if (_matrix[_k][_j].c == _matrix[k][j].c)
									return;
							}
					}
                }
                for (int j = 1; j < 4; j++) {
                    for (int k = 5; k < 8; k++) {
                        for (int _j = 1; _j < 4; _j++)
                            for (int _k = 5; _k < 8; _k++) {
                                if (_k == k && _j == j)
                                    continue;
                                if (_matrix[_k][_j].c == _matrix[k][j].c)
                                    return;
                            }
                    }
                }
                for (int j = 5; j < 8; j++) {
                    for (int k = 1; k < 4; k++) {
                        for (int _j = 5; _j < 8; _j++)
                            for (int _k = 1; _k < 4; _k++) {
                                if (_k == k && _j == j)
                                    continue;
                                if (_matrix[_k][_j].c == _matrix[k][j].c)
                                    return;
                            }
                    }
                }
				for (int j = 5; j < 8; j++) {
					for (int k = 5; k < 8; k++) {
						for (int _j = 5; _j < 8; _j++)
							for (int _k = 5; _k < 8; _k++) {
								if (_k == k && _j == j)
									continue;
								if (_matrix[_k][_j].c == _matrix[k][j].c)
									return;
							}
					}
				}
            }

            if (_settings.AntiDiagonal) {
					String cs = "";
                for (int d1 = 0; d1 < Colls; d1++)
                    for (int d2 = 0; d2 < Rows; d2++) {
                        if (d1 == d2 && d2 == d1)
                            continue;
                        if (_matrix[d2][d2].c != _matrix[d1][d1].c) {
							if (cs.indexOf(_matrix[d1][d1].c) == -1)
								cs += _matrix[d1][d1].c;
							if (cs.indexOf(_matrix[d2][d2].c) == -1)
								cs += _matrix[d2][d2].c;
							if (cs.length() > 3)
								return;
						}
                    }
					cs = "";
                for (int d1 = 0; d1 < Colls; d1++)
                    for (int d2 = 0; d2 < Rows; d2++) {
                        int dx1 = 8 - d1;
                        int dx2 = 8 - d2;
                        if (dx1 == dx2 && d2 == d1)
                            continue;
                        if (_matrix[dx2][d2].c != _matrix[dx1][d1].c) {
							if (cs.indexOf(_matrix[dx1][d1].c) == -1)
								cs += _matrix[dx1][d1].c;
							if (cs.indexOf(_matrix[dx2][d2].c) == -1)
								cs += _matrix[dx2][d2].c;
							if (cs.length() > 3)
								return;
						}
                    }
            }

            if (_settings.Groups) {
                for (int y = 0; y < Rows; y++)
                    for (int x = 0; x < Colls; x++) {
                        Pair pair = _settings.GroupDefines.get(_matrix[x][y].group);
                        if (pair != null && !((String) pair.B).equals("") && _matrix[x][y].c != '\0') {
                            int[] a = (int[]) pair.A;
                            boolean f = false;
                            for (int el: a)
                                if (el == Integer.parseInt("" + _matrix[x][y].c)) {
                                    f = true;
                                    break;
                                }
                            if (!f) return;
                        }
                    }
            }
        }
		if (isDone()) return;
		setDone(true);
		_parent.reloadTexture();
		focused = false;
		_parent.hideKeyboard();
		DBUtil.postScoreResult(_parent.Magazine, this);
		setTransparent();
		int n_a = Game.getIntCrypt("n_sud", 0);
		n_a++;
		if (n_a == 5)
			Game.unlockAchivement(Game.r.getString(R.string.achievement_sudoku_novice));
		if (n_a == 25)
			Game.unlockAchivement(Game.r.getString(R.string.achievement_sudoku_amateur));
		if (n_a == 100)
			Game.unlockAchivement(Game.r.getString(R.string.achievement_sudoku_master));
		Game.setIntCrypt("n_sud", n_a);
		if (_free_spaces > 0
				&& mPlayLog.split(";").length - 1 < _free_spaces * 2) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					String[] res = new String[2];
					res[0] = "plog";
					res[1] = DBUtil.encrypt(Game.getHash() + "~" + Settings_2.id
							+ "~" + Settings_2.src + "~" + mPlayLog + ";" + (SystemClock.elapsedRealtime() - start_mess));
					Championship.requestUrl(new String[]{"e", "d"}, res);
				}
			}, "Post sudoku online log");
			t.start();
		}
	}
	
	
	@Override
    public boolean hasHelp() {
        return _settings.hasAnswers;
    }

    @Override
	public void draw(GL10 gl) {
		if (isDone())
			return;
		G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
		float dx;
		float dy;
		for (int y = 0; y < Rows; y++) {
			dy = y * _tileSize * _scale + _dy;
			for (int x = 0; x < Colls; x++) {
				dx = x * _tileSize * _scale + _dx;
				if (_highlightedChar != '\0'
						&& _matrix[x][y].c == _highlightedChar) {
					
					if (_selected != null && _selected.x == x && _selected.y == y)
						continue;
					gl.glColor4f(_settings.highlight_color.fr,
								_settings.highlight_color.fg,
								_settings.highlight_color.fb,
								_settings.highlight_color.fa);

				} else if (_highlightedChar != '\0'
						&& contains(_matrix[x][y].chars, _highlightedChar)) {
					
					if (_selected != null && _selected.x == x && _selected.y == y)
						continue;
					gl.glColor4f(
							_settings.highlight_many_numbers_color.fr,
							_settings.highlight_many_numbers_color.fg,
							_settings.highlight_many_numbers_color.fb,
							_settings.highlight_many_numbers_color.fa);
				}else 
					continue;
				G.draw(gl, _cursor, dx, dy, _tileSize * _scale,
						_tileSize * _scale);
			}
		}
		synchronized (mSelectedSync) {
		if (focused && _selected != null) {

			gl.glColor4f(_settings.select_color.fr / 1.5f, _settings.select_color.fg / 1.5f, _settings.select_color.fb
					/ 1.5f, _settings.select_color.fa / 1.5f);
			dx = _dx + _selected.x * _tileSize * _scale;
			dy = _dy + _selected.y * _tileSize * _scale;
			G.draw(gl, _cursor, dx, dy, _tileSize * _scale,
					_tileSize * _scale);

		}
		}
		AngleFont f = Game.crossFont;
		G.bindTexture(f.mTexture, gl, GL10.GL_LINEAR);
		gl.glColor4f(1f, 1f, 1f, 1f);	
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glColor4f(_settings.text_color.fr, _settings.text_color.fg, _settings.text_color.fb, _settings.text_color.fa);
		float cs = _tileSize * _scale;
		for (int i = 0; i < Rows; i++)
			for (int j = 0; j < Colls; j++) {
				if (_matrix[j][i].isTask)
					continue;
				float scale = Settings.CROSS_FONT == 2 ? 1.3f : 1.1f;
				float shiftY = Settings.CROSS_FONT == 2 ? 0 : Settings.CROSS_FONT == 1 ? 5.5f : 4f;
				if (_matrix[j][i].c == '\0') {
					for (int k = 0; k < _matrix[j][i].chars.length; k++) {
						if (_matrix[j][i].chars[k] == '\0')
							continue;
						float width = (f.charWidth(_matrix[j][i].chars[k]) * 64f / f.mHeight) * _scale * 0.4f * 1f;
						dx = j * cs + _dx + (cs - 26 * _scale) / 2 * (k % 3)	- width / 2 + 13 * _scale;
						dy = i * cs + _dy + (3 + k / 3 * 20) * _scale	- (2 * _scale) / 1f;
						f.charTextureInt(_matrix[j][i].chars[k],mTextureIV);
						G.draw(gl, mTextureIV, dx, dy, width, (cs / 2.6f * 1f));
					}
					continue;
				}
				float width = (f.charWidth(_matrix[j][i].c) * 64f / f.mHeight) * _scale * 0.8f * scale;
				dx = j * cs + _dx + cs / 2 - width / 2;
				dy = i * cs + _dy + (shiftY * _scale);
				f.charTextureInt(_matrix[j][i].c, mTextureIV);
				G.draw(gl, mTextureIV, dx, dy, width, (cs * 0.8f * scale));
			}
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		super.draw(gl);
	}

	public void ensureCursorVisible() {
		float cs = _tileSize * _scale;
		float left = CursorX * cs + _dx;
		float top = CursorY * cs + _dy;
		float bottom = _parent.ScreenHeight - ( Game.mKeyboard == null || !Game.mKeyboard.isVisible() ? 0 : Game.mKeyboard.getVisibleHeight() );
		if (left < 0)
			left = _dx - left;
		else if (left + cs > _parent.ScreenWidth)
			left = _dx - (left + cs - _parent.ScreenWidth);
		else
			left = _dx;
		if (top < 0)
			top = _dy - top;
		else if (top + cs > bottom)
			top = _dy - (top + cs - bottom);
		else
			top = _dy;
		_parent.moveTo(left - (_dx - _parent.Dx), top - (_dy - _parent.Dy));
	}

	@Override
	public boolean keyPress(KeyEvent e, ArrayList<String> localization, final int control, int action) {
		if (isDone())
			return false;
		int code = 0;
		switch (action) {
        case 0:
            return true;
        case 1:
            code = 67;
            break;
        case 2:
            code = 62;
            break;
        case 3:
            // undo
            if (_historySeek <= 0)
                return true;
            _historySeek--;
            HistoryItem<SudokuItem> last = _history
                    .get(_historySeek);
            _matrix[last.last.x][last.last.y].c = last.last.c;
            _matrix[last.last.x][last.last.y].chars = last.last
                    .clone().chars;
            _selected = _matrix[last.last.x][last.last.y];
            ensureCursorVisible();
            onChange();
            if (_historySeek <= 0)
                Game.mKeyboard.setEnabledButton('\u0003', false);
            Game.mKeyboard.setEnabledButton('\u0004', true);
            return true;
        case 4:
            // redo
            if (_historySeek >= 0 && _historySeek < _history.size()) {
                HistoryItem<SudokuItem> current = _history
                        .get(_historySeek);
                _matrix[current.current.x][current.current.y].c = current.current.c;
                _matrix[current.current.x][current.current.y].chars = current.current
                        .clone().chars;
                _selected = _matrix[current.current.x][current.current.y];
                ensureCursorVisible();
                onChange();
                _historySeek++;
                if (_historySeek < 0 || _historySeek >= _history.size())
                    Game.mKeyboard.setEnabledButton('\u0004', false);
                Game.mKeyboard.setEnabledButton('\u0003', true);
            }
            return true;
        case 5:
            // toggle all candidates of the selected cell
            if (_selected == null)
                return false;
            if (_selected.c != 0) {
                SudokuItem last_s = _selected.clone();
                for (int i = 0; i < _selected.chars.length; i++)
                    _selected.chars[i] = _chars[i] == _selected.c ? '\0'
                            : _chars[i];
                _selected.c = 0;
                addHist(last_s, _selected);
                onChange();
                return true;
            }
            SudokuItem last_s = _selected.clone();
            char one = 0;
            char cou = 0;
            for (int i = 0; i < _selected.chars.length; i++)
                if (_selected.chars[i] == 0) {
                    _selected.chars[i] = _chars[i];
                    one = _selected.chars[i];
                    cou++;
                } else
                    _selected.chars[i] = 0;
            _selected.c = cou == 1 ? one : '\0';
            addHist(last_s, _selected);
            onChange();
            return true;
        case 6:
            return true;
		}
		if (_selected == null)
			return false;
		if (_free_spaces > 0 && action >= '0' && action <= '9'+1) {
			long now = SystemClock.elapsedRealtime();
			mPlayLog += _selected.x + "," + _selected.y + "," + (action - '0') + "," + (now - last_mess) + ";";
			last_mess = SystemClock.elapsedRealtime();
		}
		if (code == 67) {
			SudokuItem last = _selected.clone();
			_selected.c = '\0';
			for (int i = 0; i < _selected.chars.length; i++)
				_selected.chars[i] = '\0';
			addHist(last, _selected);
			onChange();
			return true;
		}
        SudokuItem last_s = _selected.clone();
		int i;
		char c = new String(new char[] { (char) action }).toUpperCase().toCharArray()[0];
		int pos = -1;
		for (int j = 0; j < _chars.length; j++)
			if (_chars[j] == c) {
				pos = j;
				break;
			}
		if (pos == -1)
			return true;
		boolean shift = (control & KeyEvent.META_SHIFT_ON) == KeyEvent.META_SHIFT_ON;
		if (shift) {
			for (i = 0; i < _selected.chars.length; i++)
				_selected.chars[i] = '\0';
		}
		if (_alwaysSmall && !shift && _selected.c == c)
			_selected.chars[pos] = c;
		else	
			_selected.chars[pos] = c == _selected.chars[pos] ? '\0' : c;
		char one = 0;
		int cou = 0;
		for (char current : _selected.chars)
			if (current != '\0') {
				one = current;
				cou++;
			}
		if (_alwaysSmall && !shift)
			_selected.c = '\0';
		else	
			_selected.c = cou == 1 ? one : '\0';
		_highlightedChar = c;
		addHist(last_s, _selected);
		onChange();
		return true;
	}

	@Override
	public void keyboardSizeChanged(int visibleHeight) {
		ensureCursorVisible();
	}

	public void onChange() {
		changed();
		ensureCursorVisible();
		checkWin();
		if (_selected != null) {
			_highlightedChar = _selected.c;
			if (Game.mKeyboard != null)
				Game.mKeyboard.setCharsSelected(_selected.chars);
		}
		_parent.redraw();
	}

	private final Object mSelectedSync = new Object();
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
			if (_mscale == _scale
					&& mClickPosition.distance(event.getX(), event.getY()) < 20) {
				int x = (int) ((event.getX() - _dx) / _scale);
				int y = (int) ((event.getY() - _dy) / _scale);
				if (x > 0 && x < _w && y > 0&& y < _h) {
					_parent.focus(this);
					if (Game.mKeyboard != null
							&& !(Game.mKeyboard.isVisible() && Game.mKeyboard.mCurrentType == KeyboardView.KeyboardType.sudoku)) {
						_parent.showKeyboard(KeyboardView.KeyboardType.sudoku, this);
					UpdateHistoryButton();}
					doClick(x, y);
				} else
					focused = false;
			}
			break;
		}
		return false;
	}

	@Override
	public void renderTex(android.graphics.Paint p, Canvas c, float x,
			float y, float width, float height, float dw, float dh, float density) {
		float scale = Math.min(height / _h, width / _w);
		float cell = 64 * scale;
		renderCells(p, c, x, y, cell,	scale);
		if (_settings.Windoku) renderWindoku(p, c, x, y, cell,	scale);
		if (_settings.AntiDiagonal) renderAntiDiagonal(p, c, x, y, cell,	scale);
		renderText(p, c, x, y, cell, scale);
	}

	@Override
	public void resetPuzzle() {
		for (int i = 0; i < Rows; i++)
			for (int j = 0; j < Colls; j++) {
				if (_matrix[j][i].isTask)
					continue;
				_matrix[j][i].c = '\0';
				for (int k = 0; k < _matrix[j][i].chars.length; k++)
					_matrix[j][i].chars[k] = '\0';
			}
		_history.clear();
		_historySeek = -1;
		UpdateHistoryButton();
		onChange();
	}

	private String mPlayLog = SystemClock.elapsedRealtime() + ";";
	private long start_mess = SystemClock.elapsedRealtime();
	private long last_mess = start_mess;

    @Override
	public void step(float deltaTime) {
		super.step(deltaTime);
	}

    @Override
	public void updatePageState(float dx, float dy, float scale) {
		_dx = dx + Settings_2.x * scale;
		_dy = dy + Settings_2.y * scale;
		_dw = _w * scale;
		_dh = _h * scale;
		_scale = Math.min(Settings_2.height * scale / _h,
				Settings_2.width * scale / _w);

	}

    @Override
	public boolean hasReset() {
		return true;
	}

    @Override
	public String helpPreviewText() {
		return "";
	}
}
