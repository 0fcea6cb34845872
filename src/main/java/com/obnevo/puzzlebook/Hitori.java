/*
 * Runs one Hitori puzzle on a magazine page: it reads a grid of numbered cells, toggles a cell's
 * mark on each tap, records every change for undo and redo, and sets the puzzle done once every
 * cell's mark equals its stored answer. The grid and its numbers are painted onto a Canvas texture
 * by renderTex, while draw overlays the marks and a fading hint highlight with GL. updatePageState
 * turns the page position into _dx, _dy and _scale, which touch mapping, drawing and cursor
 * scrolling all share. Marks are saved through GetSaveData and restored in Load, which the
 * constructor calls.
 */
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
import com.obnevo.puzzlebook.model.HitoriElement;
import com.obnevo.puzzlebook.model.PageObjectElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

public class Hitori extends PageObject {

	/**
	 * Indexed [column][row], so _matrix.length is the column count and _matrix[x][y] is the cell
	 * at column x, row y.
	 */
	private final HitoriItem[][] _matrix;
	private final int _rows, _colls;
	private final AngleSurfaceView _view;
	private final Context _context;
	/**
	 * Unscaled cell edge in task units; tap positions, finger and the sizes _w and _h are all
	 * measured in this unit.
	 */
	private float _tileSize = 64f;
	private final float _w, _h;
	/**
	 * _dx and _dy are the screen position of the grid's top-left corner, and _scale is screen
	 * pixels per task unit; updatePageState sets all three.
	 */
	private float
			_pageX, _pageY, _pageScale, _scale, _dx, _dy, _dw, _dh; // page position data
	private final HitoriElement _settings;

	private AngleVector mClickPosition = new AngleVector();
	private float _mscale; // scale on touch down


	/**
	 * Texture region handed to G.draw for both the mark overlay and the hint highlight.
	 */
	protected int[] 			_cursor = new int[]{688, 23, 16, -16};
	/**
	 * Lock held while Load applies saved state.
	 */
	private Object _sync = new Object();

	// modes
	private int _selectedKey = -1;
	PointF finger = new PointF(); // current finger possition in taskfield coordinates
	private boolean _isWin;

	/**
	 * Each entry holds a cell snapshot from before and after one change; undo and redo replay
	 * these snapshots.
	 */
	private Stack<HistoryItem<HitoriItem>> _history = new Stack<>();
	/**
	 * Entries below the seek are applied and entries from the seek up to size can be redone; -1
	 * appears only before the first change or after a reset.
	 */
	private int _historySeek = -1; // -1 == head, 0 == empty
	private int _helpCursorX, _helpCursorY;

	/**
	 * Length of the hint highlight fade, in milliseconds.
	 */
	private final float _hintShowTime = 300;
	/**
	 * Milliseconds left in the hint fade; -1 when idle, and 100000000 means the fade should
	 * restart on the next step.
	 */
	private float _hintTime;

	public Hitori(AngleSurfaceView view, Context context, PageScreen parent, PageObjectElement objectElement) {
		super(parent, objectElement, true);

		_settings = (HitoriElement) objectElement;
		_view = view;
		_context = context;
		// _colls comes from the first array dimension, matching the [column][row] layout.
		_matrix = FormatReader.readHitori(parent.Magazine.id, objectElement.src);
		_colls = _matrix.length;
		_rows = _matrix[0].length;
		_w = _colls * _tileSize;
		_h = _rows * _tileSize;

		// позаботимся если уже загружено
		Load();
	}

	/**
	 * Undo is enabled only when there is an applied entry (seek > 0); redo only when the seek
	 * points at an existing entry. A seek of -1 disables both.
	 */
	private void UpdateHistoryButton() {
		Game.mKeyboard.setEnabledButton('\003', _history.size() != 0 && _historySeek > 0);
		Game.mKeyboard.setEnabledButton('\004', _historySeek >= 0 && _historySeek < _history.size());
	}

	private void addHist(HitoriItem item, HitoriItem hitoriItem) {
		// Discards redoable entries first, e.g. size 5 and seek 3 pops two entries, then the push
		// gives size 4 and seek 4.
		if (_historySeek != -1) {
			// drop the undone entries before recording a new one
			while (_historySeek < _history.size()) {
				_history.pop();
			}
		}
		_history.push(new HistoryItem<>(item, hitoriItem));
		_historySeek = _history.size();
		Game.mKeyboard.setEnabledButton('\003', true);
		Game.mKeyboard.setEnabledButton('\004', false);
	}

	/**
	 * The puzzle is won only when, for every cell, the mark matches the answer; on a win it fades
	 * the colours and posts the score once.
	 */
	private void checkWin() {
		if (isDone()) {
			return;
		}

		for (int i = 0;i < _colls; i++)
		{
			for (int j = 0;j < _rows; j++)
			{
				HitoriItem item = _matrix[i][j];
				if(item.answer != item.isMarked)
				{
					return;
				}
			}
		}

		_isWin = true;

		if (!isDone()) {
			setDone(true);
			setTransparent();
			DBUtil.postScoreResult(_parent.Magazine, this);
		}
	}

	/**
	 * Takes task coordinates; e.g. x 130 over a 64 tile gives column 2.
	 */
	private void doClick(int x, int y) {
		int cx = (int) (x / _tileSize);
		int cy = (int) (y / _tileSize);

		if( (cx >=0) && (cy >= 0) && (cx < _colls) && (cy < _rows) )
		{
			finger.set(cx * _tileSize, cy * _tileSize);
			showKeyboard();

			ensureCursorVisible();
			HitoriItem item = _matrix[cx][cy];
			// Key 7 is the hint-pick mode set by helpPreviewText: the tapped cell becomes the hint
			// target instead of being toggled.
			if (_selectedKey == 7) {
				// set help cursor and apply the hint to it
				_helpCursorX = cx;
				_helpCursorY = cy;
				_parent.applyHint();
				selectKey(-1);
			} else {
				// Snapshot before and after the toggle so both undo and redo can restore the exact
				// mark.
				HitoriItem hitoriItem = item.clone();
				item.isMarked = !item.isMarked;
				addHist(hitoriItem, item.clone());
				onChange();
			}
		}
	}

	/**
	 * Fills every cell, then strokes every cell border, then draws the outer frame, so borders sit
	 * above the fill.
	 */
	private void renderCells(Paint paint, Canvas canvas, float offX, float offY, float csize, float scale) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setColor(_settings.cell_color.getColor());

		for (int y = 0; y < _rows; y++) {
			float yy = y*csize + offY;
			for (int x = 0; x < _colls; x++) {
				float xx = x*csize + offX;
				canvas.drawRect(new RectF(xx, yy, xx+csize, yy+csize), p);
			}
		}

		p = new Paint();
		p.setColor(_settings.cell_border_color.getColor());
		// Widths are floored and kept at least 1 pixel, e.g. 0.5 at scale 1.5 gives 0.75, floors
		// to 0, and is drawn as 1.
		float f = (float) Math.floor(_settings.cell_border_width*scale);
		p.setStrokeWidth(f < 1 ? 1 : f);
		p.setStyle(Paint.Style.STROKE);

		for (int y = 0; y < _rows; y++) {
			float yy = y*csize + offY;
			for (int x = 0; x < _colls; x++) {
				float xx = x*csize + offX;

				canvas.drawRect(new RectF(xx, yy, xx+csize, yy+csize), p);
			}
		}

		// Frame lines follow the scaled task size, i.e. _w times scale by _h times scale.
		if (_settings.outer_border_width != 0) {
			p = new Paint();
			p.setColor(_settings.outer_border_color.getColor());
			f = (float) Math.floor(_settings.outer_border_width*scale);
			p.setStrokeWidth(f < 1 ? 1 : f);
			p.setStyle(Paint.Style.STROKE);

			canvas.drawLine(offX, offY, offX + _w *scale, offY, p);
			canvas.drawLine(offX, offY + _h *scale, offX + _w *scale, offY + _h *scale, p);
			canvas.drawLine(offX, offY, offX, offY + _h *scale, p);
			canvas.drawLine(offX + _w *scale, offY, offX + _w *scale, offY + _h *scale, p);
		}
	}

	private void renderText(Paint paint, Canvas canvas, float offX, float offY, float csize, float scale) {
		paint.setLinearText(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setFakeBoldText(false);

		// Font is two thirds of the cell, e.g. a 96 cell gives size 64.
		int sz = (int) (csize / 1.5f);
		paint.setTextSize(sz);
		float fontSize = paint.getTextSize();

		paint.setColor(_settings.text_color.getColor());

		for (int y = 0; y < _rows; y++) {
			float yy = y*csize + offY;
			for (int x = 0; x < _colls; x++) {
				HitoriItem item = _matrix[x][y];
				float s = csize/2 - paint.measureText("" + item.task) / 2;
				// Negative for usual sizes, so yy - v moves the baseline down into the cell; with
				// csize 96 and font 64, v is about -69 and the baseline is about 69 below the cell
				// top.
				float v = csize/2 - fontSize/1.2f - fontSize;

				canvas.drawText("" + item.task,  x*csize + offX + s, yy - v, paint);
			}
		}
	}

	private void selectKey(int key)
	{
		_selectedKey = key;
		// Highlights the selected key on the keyboard; -1 clears the highlight.
		Game.mKeyboard.setCharsSelected(_selectedKey == -1?new char[]{}: new char[]{(char) key});
	}

	private void setTransparent()
	{
		// Alpha 0.1 on all four colours draws a finished puzzle faded.
		_settings.cell_color.setA(0.1f);
		_settings.cell_border_color.setA(0.1f);
		_settings.outer_border_color.setA(0.1f);
		_settings.text_color.setA(0.1f);
	}

	private boolean showKeyboard()
	{
		// Opens the briges keyboard only when it is hidden or shows another type, then refreshes
		// the undo and redo buttons and clears any selected key.
		if((Game.mKeyboard != null) && (!Game.mKeyboard.isVisible() || (Game.mKeyboard.mCurrentType != KeyboardView.KeyboardType.briges)))
		{
			_parent.showKeyboard(KeyboardView.KeyboardType.briges, this);
			UpdateHistoryButton();
			selectKey(-1);
			return true;
		}
		return false;
	}

	@Override
	public ArrayList<String[]> GetSaveData() {
		// Saved text is "v1" followed by "x,y;" for each marked cell, e.g. "v12,3;0,1;".
		ArrayList<String[]> sd = new ArrayList<>();
		if(!isDone())
		{
			StringBuilder sb = new StringBuilder();
			sb.append("v1");

			for(int i = 0; i < _colls; i++)
			{
				for(int j = 0; j < _rows; j++)
				{
					HitoriItem item = _matrix[i][j];
					if(item.isMarked)
					{
						sb.append(item.x + "," + item.y + ";");
					}
				}
			}
			sd.add(new String[]{"s", sb.toString()});
		}
		else{
			// A finished puzzle keeps no marks, only the done flag.
			sd.add(new String[]{"s", null});
		}
		sd.add(new String[]{"isDone", isDone() ? "1" : "0"});
		return sd;
	}

	/**
	 * Restores the saved done flag and marks; it returns without changes when no save exists.
	 */
	@Override
	public void Load() {
		synchronized (_sync)
		{
			HashMap<String, String> values = CloudSaver.load(_parent.Magazine, this);
			if (values == null || values.size() == 0) {
				return;
			}

			setDone(values.get("isDone") != null && values.get("isDone").equals("1"), false);
			if (isDone()) {
				setTransparent();
			}

			String st = values.get("s");
			if(st != null)
			{
				try {
					// Skips the two-character prefix, e.g. "v12,3;0,1;" marks cells (2,3) and
					// (0,1).
					if (st.length() > 2) {
						String[] si = st.substring(2, st.length()).split(";");
						for (String val : si) {
							String[] answers = val.split(",");
							int x = Integer.parseInt(answers[0]);
							int y = Integer.parseInt(answers[1]);
							HitoriItem item = _matrix[x][y];
							item.isMarked = true;
						}
					}
				} catch (Exception e) {
					// A malformed entry stops parsing, but marks applied before it remain.
					Log.e(Game.TAG, e.getMessage(), e);
				}
				// Runs only when mark data was present, so a restored full solution is detected as
				// a win.
				checkWin();
				_parent.redraw();
			}
		}
	}

	/**
	 * Sets the hint cell's mark to its answer and records the change only if the mark actually
	 * changed.
	 */
	@Override
	public boolean applyHint() {

		HitoriItem item = _matrix[_helpCursorX][_helpCursorY];
		HitoriItem oldItem = item.clone();
		boolean prev = item.isMarked;
		item.isMarked = item.answer;
		onChange();
		// When the mark was already correct, the sentinel makes step restart the highlight fade on
		// its next call.
		if(prev == item.isMarked) {
			_hintTime = 100000000;
		}
		else {
			addHist(oldItem, item.clone());
		}
		return true;
	}

	/**
	 * Draws nothing once done; the faded texture alone shows the solved grid.
	 */
	@Override
	public void draw(GL10 gl) {
		if (isDone())
			return;

		// нарисуем сами состояния
		float rw = _tileSize*_scale;
		float rh = rw;

		for (int y = 0; y < _rows; y++) {
			float yy = y*rh + _dy;
			for (int x = 0; x < _colls; x++) {
				float xx = x*rw + _dx;
				HitoriItem item = _matrix[x][y];
				if( item.isMarked)
				{
					gl.glColor4f(_settings.select_color.fr, _settings.select_color.fg, _settings.select_color.fb, _settings.select_color.fa);
					G.draw(gl, _cursor, xx, yy, rw, rh);
				}
			}
		}

		if (_hintTime > 0) {
			float xx = _helpCursorX * rw + _dx;
			float yy = _helpCursorY * rh + _dy;
			// Fades linearly, e.g. 150 ms left of 300 gives half of the select colour's alpha.
			float alpha = (_hintTime / _hintShowTime) * _settings.select_color.fa;
			G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
			gl.glColor4f(_settings.select_color.fr, _settings.select_color.fg, _settings.select_color.fb, alpha);
			G.draw(gl, _cursor, xx, yy, rw, rh);
		}
	}

	/**
	 * Finds a new grid origin that keeps the finger cell inside the screen width and inside the
	 * screen height minus the visible keyboard, then moves the parent page by the same shift.
	 */
	public void ensureCursorVisible() {
		float xx = _tileSize*_scale, yy = _tileSize*_scale;
		float px = finger.x*_scale + _dx;
		float py = finger.y*_scale + _dy;

		int keySize = Game.mKeyboard != null && Game.mKeyboard.isVisible()? Game.mKeyboard.getVisibleHeight() : 0;

		float sh = _parent.ScreenHeight - keySize;
		// A cell 30 pixels off the left edge gives px = _dx + 30, shifting the grid right by 30.
		if (px < 0) {
			px = _dx - px;
		}
		else if (px + xx > _parent.ScreenWidth) {
			px = _dx - (px + xx - _parent.ScreenWidth);
		}
		else {
			px = _dx;
		}

		if (py < 0) {
			py = _dy - py;
		}
		else if (py + yy > sh) {
			py = _dy - (py + yy - sh);
		}
		else {
			py = _dy;
		}
		// If the horizontal shift would leave the page's right edge left of the screen's right
		// edge, the horizontal move is dropped.
		float finalWidth = (px - _dx) + _parent.getPageX() + _parent.getPageWidth();
		if(finalWidth - _parent.ScreenWidth < 0)
		{
			px = _dx;
		}
		// Subtracting the grid's offset within the parent converts the grid origin into the
		// parent's position.
		_parent.moveTo(px - (_dx - _parent.Dx), py - (_dy - _parent.Dy));
	}

	@Override
	public String helpPreviewText() {
		selectKey(7);
		return null;
	}

	@Override
	public boolean keyPress(KeyEvent event, ArrayList<String> unicodeChars, int special, int buttonCode) {

		if (isDone())
			return false;

		// Button 3 undoes and button 4 redoes; each applies one snapshot, moves the finger to that
		// cell and updates both button states.
		switch (buttonCode) {
			case 3: {
				if (_historySeek <= 0)
					break;
				// The seek is decremented before reading, so undo reads the most recent applied
				// entry.
				_historySeek --;
				HistoryItem<HitoriItem> historyItem = _history.get(_historySeek);
				if (historyItem != null && historyItem.last != null) {
					HitoriItem item = historyItem.last;
					_matrix[item.x][item.y].isMarked = item.isMarked;
					finger.set(item.x*_tileSize, item.y*_tileSize);
					ensureCursorVisible();
				}
				onChange();
				if (_historySeek <= 0) {
					Game.mKeyboard.setEnabledButton('\003', false);
				}
				Game.mKeyboard.setEnabledButton('\004', true);
				break;
			}
			case 4: {
				if (_historySeek < 0 || _historySeek >= _history.size())
					break;

				// Redo reads the entry at the seek and then advances past it.
				HistoryItem<HitoriItem> historyItem = _history.get(_historySeek);
				if (historyItem != null && historyItem.current != null) {
					HitoriItem item = historyItem.current;
					_matrix[item.x][item.y].isMarked = item.isMarked;
					finger.set(item.x*_tileSize, item.y*_tileSize);
					ensureCursorVisible();
				}
				onChange();

				_historySeek ++;
				if (_historySeek < 0 || _historySeek >= _history.size()) {
					Game.mKeyboard.setEnabledButton('\004', false);
				}
				Game.mKeyboard.setEnabledButton('\003', true);
				break;
			}
			default:
				break;
		}
		// Any other button is still reported as handled while the puzzle is unfinished.
		return true;
	}

	@Override
	public void keyboardSizeChanged(int visibleHeight) {
		ensureCursorVisible();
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
	public void lostFocus() {
		if (_selectedKey == 7) {
			selectKey(-1);
		}
	}

	/**
	 * Marks state changed, checks for a win and, after a win, hides the keyboard and reloads the
	 * texture before redrawing.
	 */
	public void onChange() {
		changed();
		checkWin();
		if (_isWin) {
			_parent.hideKeyboard();
			_parent.reloadTexture();
		}
		_parent.redraw();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isDone())
			return false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// we can move on page
				_mscale = _scale;
				mClickPosition.mX = event.getX();
				mClickPosition.mY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// A tap counts only if the zoom did not change since touch down and the finger
				// moved under 20 pixels.
				if(_mscale == _scale && mClickPosition.distance(event.getX(), event.getY()) < 20)
				{
					// Converts screen pixels into task units by removing the grid origin and
					// dividing by the scale.
					int x = (int) ((event.getX() - _dx) / _scale);
					int y = (int) ((event.getY() - _dy) / _scale);
					// A tap outside the grid cancels hint-pick mode and drops focus.
					if (x > 0 && x < _w && y > 0 && y < _h) {
						_parent.focus(this);
						doClick(x, y);
					}
					else
					{
						if (_selectedKey == 7) {
							selectKey(-1);
						}
						this.focused = false;
					}
				}
				break;
		}

		_parent.redraw();
		return false;
	}

	@Override
	public void renderTex(Paint paint, Canvas canvas, float offX, float offY, float widthScale, float heightScale, float zoom, float scaleX, float scaleY) {

		// Fits the grid into the target area keeping square cells, e.g. a 320 by 320 grid in 640
		// by 480 gives 1.5 and 96-pixel cells.
		float scaleK = Math.min(heightScale/_h, widthScale/_w);
		float csize = scaleK*_tileSize;

		renderCells(paint, canvas, offX, offY, csize, scaleK);
		renderText(paint, canvas, offX, offY, csize, scaleK);
	}

	@Override
	public void resetPuzzle() {
		for (int y = 0; y < _rows; y++) {
			for (int x = 0; x < _colls; x++) {
				HitoriItem item = _matrix[x][y];
				item.isMarked = false;
			}
		}
		_history.clear();
		// Seek -1 with empty history disables both undo and redo.
		_historySeek = -1;
		UpdateHistoryButton();
		onChange();
		_parent.redraw();
	}

	@Override
	public void step(float dt)
	{
		// Counts the fade down by frame time, then parks at -1; each tick triggers a redraw.
		if (_hintTime != -1 && _hintTime != 100000000) {
			if (_hintTime > 0) {
				_hintTime -= dt*1000;
			}
			else {
				_hintTime = -1;
			}
			_parent.redraw();
		}

		// Restarts a full fade after a hint on an already correct cell.
		if (_hintTime == 100000000) {
			_hintTime = _hintShowTime;
		}

		super.step(dt);
	}

	@Override
	public void updatePageState(float pageX, float pageY, float pageScale) {

		_pageX = pageX;
		_pageY = pageY;
		_pageScale = pageScale;

		// Settings_2 gives the puzzle's rectangle on the page; its origin is scaled and offset by
		// the page position.
		_dx = pageX + Settings_2.x * pageScale;
		_dy = pageY + Settings_2.y * pageScale;
		// Picks the smaller fit so the whole grid fits its rectangle, e.g. 640 by 480 page units
		// at pageScale 1 for a 320 grid gives 1.5.
		_scale = Math.min(Settings_2.height * pageScale / _h, Settings_2.width * pageScale / _w);
		_dw = _w * _scale;
		_dh = _h * _scale;
	}

	
}
