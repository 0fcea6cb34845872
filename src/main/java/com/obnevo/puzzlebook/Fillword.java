/*
 * A fill-word puzzle page object: the letter grid is read from the element's source and saved
 * progress is restored through CloudSaver. The player then draws paths through adjacent letter
 * cells by tapping or dragging, and each path is a solver line kept in the FillWordGrid model. Two
 * byte matrices indexed [column][row] cache hole cells and line membership. They are refreshed
 * after every path change and read by both renderers. renderTex paints a static Canvas texture
 * (cells, letters, word list), while draw overlays live OpenGL highlights, path strokes and the
 * cursor until checkSolved marks the puzzle done, reloads the texture and posts the score.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.PageObjectFillwordElement;
import com.obnevo.puzzlebook.model.TextElement;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class Fillword extends PageObject {
    /**
     * Screen pixels per grid unit, set in updatePageState as the smaller of the height and width
     * ratios, so the whole grid fits inside the element box.
     */
    protected float _scale;
    /**
     * Grid units per cell, fixed at 64; cursor placement and hit testing divide grid-unit
     * positions by it.
     */
    protected final float _tileSize;
    protected float _width = 0;
    protected float _height = 0;

    /**
     * Screen position of the grid's top-left corner, set in updatePageState; touch coordinates are
     * made relative to it before scaling.
     */
    protected float _dx;
    protected float _dy;
    protected float _dw;
    protected float _dh;


    PageObjectFillwordElement mSett;

    protected final AngleSurfaceView _view;
    protected final Context _context;
	

	/**
	 * Finds the cursor cell's screen rectangle and, if it leaves the screen width or the screen
	 * height above a visible keyboard, computes a grid origin that brings the cell just inside.
	 * Example: sqSize 50, ax -20 gives ox = _dx + 20, so the parent is moved 20 pixels right and
	 * the cell's left edge lands at 0.
	 */
	public void ensureCursorVisible() {
		float sqSize = _scale * _tileSize;
		float ax = CursorX * sqSize + _dx;
		float ay = CursorY * sqSize + _dy;
		float kh = 0;
		if (Game.mKeyboard != null && Game.mKeyboard.isVisible())
			kh = Game.mKeyboard.getVisibleHeight();
		float H = _parent.ScreenHeight - kh;
		float W = _parent.ScreenWidth;
		float ox = _dx, oy = _dy;
		if (ax < 0) {
			ox = _dx - ax;
		} else if (ax + sqSize > W) {
			ox = _dx - (ax + sqSize - W);
		}
		if (ay < 0) {
			oy = _dy - ay;
		} else if (ay + sqSize > H) {
			oy = _dy - (ay + sqSize - H);
		}
		// _dx - _parent.Dx is the grid's fixed offset inside the parent, so subtracting it turns
		// the desired grid origin into the parent origin that moveTo expects.
		_parent.moveTo(ox - (_dx - _parent.Dx), oy - (_dy - _parent.Dy));
	}

	FillWordGrid Grid;
	
    // 6 marks a hole ('.' in the grid), 1 a letter cell
    byte[][] TileMatrix;
    // 0 = not in any line, 1 = part of a correct line, 2 = part of an unfinished line
    byte[][] CorrectMatrix;
    /**
     * Cursor in cell coordinates. The prev pair is the last cell accepted into a line; it filters
     * repeated events on the same cell and is where a rejected move snaps back to.
     */
    public int CursorY = 0;
    public int CursorX = 0;
    public int prevCursorY = 0;
    public int prevCursorX = 0;
	
    /**
     * Taken from the grid; every matrix here is indexed [x][y], column first.
     */
    public int Colls;
    public int Rows;
    
    /**
     * Grid size in grid units, e.g. 10 columns give _w = 640.
     */
    protected final float _w;
    protected final float _h;

    /**
     * The same int array is passed with every highlight, stroke and cursor quad in draw.
     */
    protected int[] _cursor = new int[]{688, 23, 16, -16};
	
	/**
	 * Sets alpha 0.2 on each colour listed. Load calls it when the saved state is done, so a
	 * finished puzzle is painted faded.
	 */
	private void setTransparent() {
        mSett.fixed_color.setA(.2f);
        mSett.hole_color.setA(.2f);
        mSett.select_color.setA(.2f);
        mSett.text_color.setA(.2f);
        mSett.border_color.setA(.2f);
        mSett.cell_border_color.setA(.2f);
        mSett.header_color.setA(.2f);
        mSett.header_text_color.setA(.2f);
        mSett.cell_color.setA(.2f);
        mSett.quest_color_complete.setA(.2f);
        mSett.valid_text_color.setA(.2f);
        mSett.invalid_text_color.setA(.2f);
        mSett.select_line_color.setA(.2f);
	}

	/**
	 * For every cell, asks the grid which solver line covers it: 0 for none, 1 for a correct line,
	 * 2 for an unfinished one. This costs Rows*Colls findSolver calls per refresh and ends with
	 * checkSolved.
	 */
	private void updateCorrectnessMatrix() {
		for (int y = 0; y < Rows; y++)
			for (int x = 0; x < Colls; x++) {
				FillWordGrid.SolvedLine solving = Grid.findSolver(x, y);
				CorrectMatrix[x][y] = (byte)(solving == null ? 0 : solving.isCorrect() ? 1 : 2);
			}
		checkSolved();
	}

	/**
	 * Order matters: Grid must exist before Load, because Load replays saved lines into it. The
	 * matrices are built after Load, so their first fill already reflects restored progress.
	 */
	public Fillword(AngleSurfaceView view, Context context, PageScreen screen, PageObjectElement settings) {
		super(screen, settings, true);
		_tileSize = 64.0f;
		mSett = (PageObjectFillwordElement) settings;

		_view = view;
        _context = context;

		
		Grid = FormatReader.readTFIL(_parent.Magazine.id, mSett.id, settings.src);
        Load();
        // Sized from mGrid itself, whose first dimension is the column count, matching the [x][y]
        // indexing used throughout.
        TileMatrix = new byte[Grid.mGrid.length][Grid.mGrid[0].length];
        CorrectMatrix = new byte[Grid.mGrid.length][Grid.mGrid[0].length];
        Colls = Grid.mCols;
		Rows = Grid.mRows;

		_w = Colls * _tileSize;
		_h = Rows * _tileSize;

		_width = _w;
		_height = _h;

		for (int y = 0; y < Rows; y++)
            for (int x = 0; x < Colls; x++)
                TileMatrix[x][y] = (byte) (Grid.mGrid[x][y] == '.' ? 6 : 1);
		
		updateCorrectnessMatrix();

        checkSolved();
	}

	/**
	 * Paints in two passes. The first fills each non-hole cell, using fixed_color when it is in a
	 * correct line, then strokes its grid outline. The second adds the thicker border only on
	 * sides facing the grid edge or a hole, so holes cut visible notches in the outline.
	 */
	private void renderCells(Paint paint, Canvas c, float x, float y, float sq, float mscale) {
        {
            Paint textPaint = new Paint();
            textPaint.setColor(mSett.cell_border_color.getColor());

            // Floored and clamped to at least 1 so a small texture scale never makes the grid
            // lines vanish; the border below uses ceil instead.
            float linewidth = (float) Math.floor(mSett.grid_stroke_size * mscale);
            linewidth = linewidth < 1 ? 1 : linewidth;
            textPaint.setStrokeWidth(linewidth);
            textPaint.setStyle(Paint.Style.STROKE);

            Paint cell_paint = new Paint();
            cell_paint.setColor(mSett.cell_color.getColor());
            cell_paint.setStyle(Paint.Style.FILL);

            Paint head_paint = new Paint();
            head_paint.setColor(Color.argb(mSett.header_color.a, mSett.header_color.r, mSett.header_color.g,
                    mSett.header_color.b));

            Paint border_paint = new Paint();
            border_paint.setStyle(Paint.Style.STROKE);
            border_paint.setColor(mSett.border_color.getColor());
            float border = (float) Math.ceil(mSett.border_stroke_size * mscale);
            border = border < 1 ? 1 : border;
            border_paint.setStrokeWidth(border);


            for (int i = 0; i < Rows; i++) {
                float yy = y + i * sq;
                for (int j = 0; j < Colls; j++) {
                    float xx = x + j * sq;
                    // Holes are skipped entirely and keep whatever the texture background already
                    // holds.
                    if (TileMatrix[j][i] != 6) {
                        if (CorrectMatrix[j][i] == 1) {
                            cell_paint.setColor(mSett.fixed_color.getColor());
                        } else
                            cell_paint.setColor(mSett.cell_color.getColor());
                        if (TileMatrix[j][i] == 1) {
                            // The fill is inset by half the grid stroke so it does not paint over
                            // the outline drawn next.
                            c.drawRect(new RectF(xx + linewidth / 2, yy + linewidth / 2, xx + sq - linewidth / 2,
                                            yy + sq - linewidth / 2),
                                    cell_paint);
                        }
                        c.drawRect(new RectF(xx, yy, xx + sq, yy + sq), textPaint);
                    }
                }
            }

            // outer border only where a cell touches the edge or a hole
            for (int i = 0; i < Rows; i++) {
                float yy = y + i * sq;
                for (int j = 0; j < Colls; j++) {
                    float xx = x + j * sq;
                    if (TileMatrix[j][i] != 6) {
                        if (j == 0 || TileMatrix[j - 1][i] == 6)
                            c.drawRect(new RectF(xx, yy, xx, yy + sq), border_paint);

                        if (j == Colls - 1 || TileMatrix[j + 1][i] == 6)
                            c.drawRect(new RectF(xx + sq, yy, xx + sq, yy + sq), border_paint);

                        if (i == 0 || TileMatrix[j][i - 1] == 6)
                            c.drawRect(new RectF(xx, yy, xx + sq, yy), border_paint);

                        if (i == Rows - 1 || TileMatrix[j][i + 1] == 6)
                            c.drawRect(new RectF(xx, yy + sq, xx + sq, yy + sq), border_paint);
                    }
                }
            }
        }
	}

	/**
	 * Converts a grid-unit position to a cell index clamped into [0, Colls-1] and [0, Rows-1].
	 * Example: x 130 gives 130/64 = 2.03, so column 2.
	 */
	private void setCursor(int x, int y) {
		CursorX = (int) (x / _tileSize);
		CursorY = (int) (y / _tileSize);
		CursorX = CursorX < 0 ? 0 : CursorX;
		CursorY = CursorY < 0 ? 0 : CursorY;
		CursorX = CursorX >= Colls ? Colls - 1 : CursorX;
		CursorY = CursorY >= Rows ? Rows - 1 : CursorY;
	}

    /**
     * The line being built; null when none, and cleared once a line becomes correct.
     */
    FillWordGrid.SolvedLine mCurrentLine;
    /**
     * Whether the current gesture started on or beside the cursor; ACTION_MOVE ignores gestures
     * without it, and it is the default return value.
     */
    private boolean my_handle;
    /**
     * Starts a line at the cursor, or, if the cursor cell already belongs to a line, cuts that
     * line at this cell and continues it. A line that was correct before the cut forces a texture
     * reload, because the static texture shows correct cells in fixed_color.
     */
    private void newSolver() {
		mCurrentLine = Grid.findSolver(CursorX, CursorY);
		if (mCurrentLine == null) {
			mCurrentLine = Grid.createSolver(CursorX, CursorY);
		} else {
			boolean changed = mCurrentLine.isCorrect();
			mCurrentLine.cut(CursorX, CursorY);
			if (changed)
				_parent.reloadTexture();
		}
	}
	
	/**
	 * Lays out the word list in columns, skipped unless the quest rectangle is fully set (no -1)
	 * and has at least one column. Words per column are ceil(words / columns), and row height is
	 * the rectangle height divided by that. Example: 7 words in 2 columns give 4 rows, so the
	 * fifth word starts the second column.
	 */
	private void renderQuest(Paint paint, Canvas c, float mscale, float qx, float qy) {
		TextElement qel = mSett.quest;
		if (qel.x != -1 &&
				qel.y != -1 &&
				qel.width != -1 &&
				qel.height != -1 && qel.cols_count >= 1) {

			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextScaleX(1);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setLinearText(true);
			
			// qx and qy shift page coordinates into the texture's own origin.
			float totsz_x = mSett.quest.x * mscale - qx;
			float totsz_y = mSett.quest.y * mscale - qy;
			float stackw = mSett.quest.width * mscale;
			stackw = stackw / mSett.quest.cols_count;
			
			float word_step;
			int words_stack_cnt = (int) Math.ceil((float)Grid.mWords.size() / (float)mSett.quest.cols_count);
			float stackh = mSett.quest.height * mscale;
			word_step = stackh / (float)(words_stack_cnt);
			
			paint.setTextSize(word_step - mSett.text_line_space * mscale);
			
			Rect rc = new Rect();
			paint.getTextBounds("1", 0, 1, rc);
			
			int stackid = 0;
			int row = 1;
			// Completed words are struck through in the completion colour. The flag is cleared for
			// the others and again after the loop, so the shared Paint is returned without it.
			for (String w : Grid.mWords) {
				if (Grid.isWordComplete(w)) {
					paint.setColor(mSett.quest_color_complete.getColor());
					paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					paint.setFlags(paint.getFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
					paint.setColor(mSett.quest.color.getColor());
				}
				
				c.drawText(w, totsz_x + stackid * stackw, totsz_y + row * word_step - mSett.text_line_space * mscale, paint);
				row++;
				if (row > words_stack_cnt) {
					stackid++;
					row = 1;
				}
			}
			paint.setFlags(paint.getFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
		}
	}


	/**
	 * Centres each letter cell's character at 70% of the cell size, with a baseline offset of a
	 * third of the text size. Example: sq 40 gives text size 28 and a baseline 9.33 below the cell
	 * centre. Letters in correct lines use valid_text_color.
	 */
	private void renderText(Paint paint, Canvas c, float x, float y, float sq, float mscale) {
		paint.setColor(isDone() ? mSett.valid_text_color.getColor() : mSett.text_color.getColor());
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(sq * .7f);
		paint.setTextScaleX(1);
		
		Rect rc = new Rect();

		for (int i = 0; i < Rows; i++) {
            for (int j = 0; j < Colls; j++) {
                if (TileMatrix[j][i] == 1) {
                    if (CorrectMatrix[j][i] == 1)
                        paint.setColor(mSett.valid_text_color.getColor());
                    else
                        paint.setColor(mSett.text_color.getColor());
                    float xx = (float) j * sq + sq / 2 + x;
                    float yy = (float) i * sq + sq / 2 + paint.getTextSize() / 3 + y;
                    c.drawText("" + Grid.mGrid[j][i], xx, yy, paint);
                }
            }
        }

		
		// Path strokes are baked into the texture only once the puzzle is done; before that draw
		// renders them live each frame.
		if (isDone()) {
			float w = (float) Math.floor(mSett.select_stroke_size * mscale);
			paint.setStrokeWidth(w);
			paint.setColor(mSett.select_line_color.getColor());
			
			for (FillWordGrid.SolvedLine _sl : Grid.mSolved) {

				for (int j = 0; j < _sl.solved.size(); j++) {
					Point a = _sl.solved.get(j);
					Point b = null;
					if (j < _sl.solved.size() - 1)
						b = _sl.solved.get(j + 1);

					if (b != null) {
						float ax = x + a.x * sq + sq / 2;
						float ay = y + a.y * sq + sq / 2;
						float bx = x + b.x * sq + sq / 2;
						float by = y + b.y * sq + sq / 2;
						
						// A horizontal step's rectangle reaches half a stroke past each centre, so
						// consecutive segments overlap at corners. Diagonal steps match neither
						// branch and draw nothing.
						if (b.y == a.y)
							c.drawRect(new RectF(Math.min(ax, bx) - w / 2, ay - w / 2,
										Math.min(ax, bx) - w / 2 + w + Math.abs(ax - bx), ay - w / 2 + w), paint);
						else if(b.x == a.x)
							c.drawRect(new RectF(ax - w / 2, Math.min(ay, by),
										ax - w / 2 + w, Math.min(ay , by) + Math.abs(ay - by)), paint);
					}
				}
			}
		}
	}

    /**
     * Fits the grid into the texture by the smaller of the two ratios. Example: a 640x320 texture
     * and a 640x640 grid give 0.5, so cells are 32 pixels.
     */
    @Override
    public void renderTex(Paint paint, Canvas c, float x, float y, float texw, float texh, float mscale, float qx, float qy) {
        float sqSize = Math.min(texh / _h, texw / _w);
        float square = sqSize * _tileSize;

        renderCells(paint, c, x, y, square, sqSize);
        renderText(paint, c, x, y, square, sqSize);
        renderQuest(paint, c, mscale, qx, qy);
    }

    /**
     * w and h are the page origin on screen; the element's position is scaled from page units, and
     * _dw/_dh are the grid size at page scale.
     */
    @Override
    public void updatePageState(float w, float h, float scale) {
        PageElement settings = Settings_2;
        _dx = w + settings.x * scale;
        _dy = h + settings.y * scale;

        _dw = _w * scale;
        _dh = _h * scale;

        _scale = Math.min(settings.height * scale / _h, settings.width * scale / _w);
    }

    /**
     * Returns at once when already done, so the score is posted only on the first completion. With
     * an empty word list the loop finds nothing incomplete and the puzzle counts as done.
     */
    public void checkSolved() {
        if (isDone())
            return;

        Grid.updateSolvedWords();
        for (String s : Grid.mWords)
            if (!Grid.isWordComplete(s))
                return;
        setDone(true);
        changed();
        _parent.reloadTexture();
        DBUtil.postScoreResult(_parent.Magazine, this);
    }

    /**
     * Guards the solved lines and cursor state shared by touch handling, saving and GL drawing.
     */
    private final Object mSync = new Object();

    /**
     * Scale captured at ACTION_DOWN. A release counts as a tap only if the scale is unchanged,
     * which excludes zoom gestures.
     */
    private float _mscale;
    private AngleVector mClickPosition = new AngleVector();

    /**
     * Once done, touches go straight to the base class. Otherwise the touch is converted to grid
     * units and to a cell; example: x 300, _dx 100, _scale 2 give mx 100 and column 1.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isDone())
			return super.onTouchEvent(event);

		int mx = (int)((event.getX() - _dx) / _scale);
		int my = (int)((event.getY() - _dy) / _scale);

        int touchedCellX = (int)(mx / _tileSize);
        int touchedCellY = (int)(my / _tileSize);

        synchronized (mSync) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    _mscale = _scale;
                    mClickPosition.mX = event.getX();
                    mClickPosition.mY = event.getY();

                    // dragging is only handled when it starts next to the cursor
                    int dx = Math.abs(touchedCellX - CursorX);
                    int dy = Math.abs(touchedCellY - CursorY);
                    my_handle = false;
                    // A start more than one orthogonal step from the cursor returns false and
                    // leaves the gesture unclaimed.
                    if (dx + dy > 1) {
                        return my_handle;
                    } else {
                        return my_handle = true;
                    }
                }
                case MotionEvent.ACTION_MOVE: {
                    if (!my_handle)
                        return false;
                    // Strict bounds exclude the grid's outer edge and anything beyond it.
                    if (mx > 0 && mx < _w && my > 0 && my < _h) {
                        if (mCurrentLine != null) {
                            setCursor(mx, my);
                            if (!mCurrentLine.isCorrect()) {
                                // Only letter cells not equal to the last accepted one are tried,
                                // so repeated move events inside one cell add nothing.
                                if (TileMatrix[CursorX][CursorY] == 1 && (prevCursorX != CursorX || prevCursorY != CursorY)) {
                                    // A rejected point snaps the cursor back. A point that
                                    // completes the line fixes it under the magazine id, drops it
                                    // and reloads the texture.
                                    if (mCurrentLine.isCorrect() || mCurrentLine.addPoint(CursorX, CursorY)) {
                                        if (mCurrentLine.isCorrect()) {
                                            changed();
                                            mCurrentLine.fix(_parent.Magazine.id);
                                            mCurrentLine = null;
                                            _parent.reloadTexture();
                                        }
                                    } else {
                                        CursorX = prevCursorX;
                                        CursorY = prevCursorY;
                                    }
                                    // Runs after every tried step, accepted or not, and through
                                    // checkSolved can finish the puzzle mid-drag.
                                    updateCorrectnessMatrix();
                                    prevCursorX = CursorX;
                                    prevCursorY = CursorY;
                                }
                            }
                            return true;
                        } else
                            return my_handle;
                    }
                    return my_handle;
                }
                // A release that ends with a completed line only clears it; otherwise it may be a
                // tap.
                case MotionEvent.ACTION_UP: {
                    Grid.updateSolvedWords();
                    if (mCurrentLine != null && mCurrentLine.isCorrect()) {
                        mCurrentLine = null;
                        return true;
                    }
                    // A tap needs an unchanged scale and a release within 20 pixels of the press.
                    if (_mscale == _scale && mClickPosition.distance(event.getX(), event.getY()) < 20) {
                        if (mx > 0 && mx < _w && my > 0 && my < _h) {
                            _parent.focus(this);
                            setCursor(mx, my);
                            my_handle = false;
                            // A tap on a different letter cell extends the current unfinished line
                            // when it is orthogonally adjacent to the previous cell. Otherwise it
                            // discards the line and starts a new one there; e.g. previous (2,3)
                            // and tap (3,4) are 2 apart, so a new line starts. A rejected
                            // extension vibrates for 50 ms and rolls back.
                            if (TileMatrix[CursorX][CursorY] == 1 && (prevCursorX != CursorX || prevCursorY != CursorY)) {
                                if (mCurrentLine != null) {
                                    if (!mCurrentLine.isCorrect() && Math.abs(prevCursorX - CursorX) + Math.abs(prevCursorY - CursorY) > 1) {
                                        Grid.removeSolver(mCurrentLine);
                                        newSolver();
                                    } else if (mCurrentLine.isCorrect() || mCurrentLine.addPoint(CursorX, CursorY)) {
                                        if (mCurrentLine.isCorrect()) {
                                            changed();
                                            mCurrentLine.fix(_parent.Magazine.id);
                                            _parent.reloadTexture();
                                            mCurrentLine = null;
                                        }
                                    } else {
                                        CursorX = prevCursorX;
                                        CursorY = prevCursorY;
                                        Game.mVibrator.vibrate(50);
                                    }
                                } else
                                    newSolver();

                                updateCorrectnessMatrix();
                                prevCursorX = CursorX;
                                prevCursorY = CursorY;
                            }
                            return true;
                        } else
                            focused = false;
                    }
                    break;
                }
            }
        }
        return my_handle;
	}
	
	/**
	 * Saves only correct lines, each followed by the char with code 65535 as a separator, under
	 * "s", plus a 1/0 "isDone" flag; unfinished lines are lost on reload.
	 */
	@Override public ArrayList<String[]> GetSaveData() {
		ArrayList<String[]> res = new ArrayList<String[]>();
		String str = "";
		synchronized (mSync) {
			for (FillWordGrid.SolvedLine sl : Grid.mSolved) {
				if (sl.isCorrect()) {
					str += sl.toStringFSearch() + (char)65535;
				} 
			}
			
			res.add(new String[]{"s", str});
			res.add(new String[]{"isDone", isDone() ? "1" : "0"});
		}
		return res;
	}

    /**
     * Does nothing when there is no saved data or no "s" entry. Otherwise it replays the lines
     * into the grid and restores the done flag, fading colours if done.
     */
    @Override public void Load() {
        HashMap<String, String> hashData = CloudSaver.load(_parent.Magazine, this);
        if(hashData == null || hashData.size() == 0)
            return;

        String str =hashData.get("s");
        if(str == null)
            return;
        Grid.readSolvedFillword(str);
        setDone("1".equals(hashData.get("isDone")), false);
        if (isDone())
            setTransparent();
    }
	
	/**
	 * A finished puzzle draws only the base texture. Otherwise, under the lock, it draws
	 * unfinished-line cells tinted with invalid_text_color, path strokes with normal alpha
	 * blending, and the cursor when focused, skipping rows and columns that lie off-screen.
	 */
	@Override public void draw(GL10 gl) {
		if (isDone()) {
			super.draw(gl);
			return;
		}


        synchronized (mSync) {
            G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);

            float square = _tileSize * _scale;

            float linewidth = (float) Math.floor(mSett.grid_stroke_size * _scale);

            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_SRC_ALPHA);
            ElementColor ec;
            for (int i = 0; i < Rows; i++) {
                float yy = i * square + _dy;
                if (yy + square < 0 || yy > AngleSurfaceView.roHeight)
                    continue;

                for (int j = 0; j < Colls; j++) {
                    float xx = j * square + _dx;
                    if (xx + square < 0 || xx > AngleSurfaceView.roWidth)
                        continue;

                    // Only state 2 gets a tint and a quad; states 0 and 1 are left to the static
                    // texture.
                    switch (CorrectMatrix[j][i]) {
                        case 0:
                        case 1:
                            break;
                        case 2:
                            ec = mSett.invalid_text_color;
                            gl.glColor4f(ec.fr, ec.fg, ec.fb, ec.fa);
                            break;
                    }

                    if (CorrectMatrix[j][i] == 0 || CorrectMatrix[j][i] == 1)
                        continue;

                    // Quads are inset by the grid stroke on each side so the grid lines stay
                    // visible around them.
                    G.draw(gl, _cursor,
                            xx + linewidth,
                            yy + linewidth,
                            square - linewidth * 2,
                            square - linewidth * 2);
                }
            }

            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            ec = mSett.select_line_color;
            gl.glColor4f(ec.fr, ec.fg, ec.fb, ec.fa);

            float w = (float) Math.floor(mSett.select_stroke_size * _scale);

            for (FillWordGrid.SolvedLine _sl : Grid.mSolved) {
                for (int j = 0; j < _sl.solved.size(); j++) {
                    Point a = _sl.solved.get(j);
                    Point b = null;
                    if (j < _sl.solved.size() - 1)
                        b = _sl.solved.get(j + 1);
                    if (b != null) {
                        float ax = _dx + a.x * square + square / 2;
                        float ay = _dy + a.y * square + square / 2;
                        float bx = _dx + b.x * square + square / 2;
                        float by = _dy + b.y * square + square / 2;

                        if (b.y == a.y) {
                            G.draw(gl, _cursor, Math.min(ax, bx) - w / 2, ay - w / 2,
                                    w + Math.abs(ax - bx), w);
                        } else if (b.x == a.x) {
                            G.draw(gl, _cursor, ax - w / 2, Math.min(ay, by),
                                    w, Math.abs(ay - by));
                        }
                    }
                }
            }

            if (focused) {
                ec = mSett.select_color;
                // Each component of the selection colour, alpha included, is divided by 1.5,
                // dimming the cursor highlight.
                gl.glColor4f(ec.fr / 1.5f, ec.fg / 1.5f, ec.fb / 1.5f, ec.fa / 1.5f);

                float xx = _dx + CursorX * square;
                float yy = _dy + CursorY * square;
                G.draw(gl, _cursor, xx + linewidth,
                        yy + linewidth, square - linewidth * 2,
                        square - linewidth * 2);
            }
        }
		super.draw(gl);
	}
}
