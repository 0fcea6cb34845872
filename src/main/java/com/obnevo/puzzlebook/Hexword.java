/*
 * Runs an interactive hexagonal word puzzle on a page, using a grid of hex cells loaded by
 * DBUtil.readHexword in which task cells carry clue text and their child value cells hold the
 * answer letters. Touches are hit-tested against hexagon geometry to move a cursor and pick the
 * active word. Key presses write letters into that word's cells while the cursor cycles through
 * them, and each edit locks fully correct words and checks whether the whole grid is solved. Two
 * renderers share getHexPoint for layout: draw paints live highlights and typed letters with
 * OpenGL each frame, while renderTex paints the static cells, borders, arrows and clues onto a
 * Canvas. updatePageState must run before touches or drawing, since hit-testing and placement use
 * the _scale, _dx and _dy it sets, and GetSaveData and Load exchange progress as a compact
 * position/letter string.
 */
package com.obnevo.puzzlebook;

import static android.graphics.Paint.Style.FILL;
import static android.graphics.Paint.Style.STROKE;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleFont;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.HexwordElement;
import com.obnevo.puzzlebook.model.ImposeItem;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.TextAlign;
import com.obnevo.puzzlebook.model.TextElement;
import com.obnevo.puzzlebook.model.VerticalAlign;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class Hexword extends PageObject {

	private final HexwordElement _settings;

	private final Context _context;
	/**
	 * Indexed [column][row]; each cell is a task, value or empty item.
	 */
	private final HexwordItem[][] _matrix;

	private final int _colls;
	private final int _rows;

	/**
	 * Unscaled grid size for a 64-unit cell height; updatePageState and renderTex divide by these
	 * to fit the grid into its box.
	 */
	private final float _w;
	private final float _h;

	/**
	 * Screen position of the grid's top-left corner, set by updatePageState; touch coordinates are
	 * made relative to it.
	 */
	private float _dx;
	private float _dy;

	private float _dw;
	private float _dh;

	/**
	 * Screen pixels per unscaled unit, so a cell is _tileSize * _scale pixels tall on screen.
	 */
	private float _scale;

	private final AngleSurfaceView _view;
	/**
	 * Height of one pointy-top hex cell in unscaled units, twice its corner radius; its width is
	 * 64 * sqrt(3) / 2, about 55.4.
	 */
	private final int _tileSize = 64;
	private final float pi = 3.1415927f;
	private final float _offset = 4.0f;
	/**
	 * Task cell of the word being edited; key input and getNext/getPrev walk its children, so it
	 * must be non-null before they run.
	 */
	private HexwordItem _selectedWord;
	/**
	 * Column and row of the cell that receives the next letter.
	 */
	private int _cursorX;
	private int _cursorY;
	/**
	 * True when the current tap is the one that just focused this object, so doClick keeps the
	 * word containing the tapped cell instead of toggling.
	 */
	private boolean _setFocus;


	/**
	 * Texture region of the highlight sprite passed to G.draw for fixed, selected and cursor
	 * cells.
	 */
	protected int[] _cursor = new int[]{465, 869, 111, -125};

	/**
	 * Scratch buffer that charTextureInt fills with each glyph's texture region before G.draw.
	 */
	protected int[] mTextureIV = new int[4];


	/**
	 * Grid size comes from the matrix, so it needs at least one column. Example with 7 columns and
	 * 6 rows: _w = 7 * 55.43 ≈ 388 and _h = 6 * 48 + 16 = 304, because rows overlap by a quarter
	 * cell and only the last row adds its bottom quarter.
	 */
	public Hexword(AngleSurfaceView view, Context context, PageScreen parent, PageObjectElement settings) {
		super(parent, settings, false);

		_settings = (HexwordElement) settings;
		_view = view;

		_context = context;
		_matrix = DBUtil.readHexword(_parent.Magazine.id, settings.src);
		_colls = _matrix.length;
		_rows = _matrix[0].length;

		_w = _colls * ((float) (Math.sqrt(3) / 2) * (_tileSize / 2.0f) * 2);
		_h = _rows * (_tileSize * 3 / 4.0f) + _tileSize / 4.0f;

		// Restore saved progress
		Load();

		// Marks words already solved in the restored letters as fixed, without vibration or sound.
		for (int y = 0; y < _rows; ++y)
			for (int x = 0; x < _colls; ++x)
				if (_matrix[x][y].type == HexwordItemType.Task)
					setCheckFixed(x, y, false);

	}

	/**
	 * Runs after every edit. It first locks the selected word if it is now correct, with feedback.
	 * The puzzle counts as solved only when every value cell matches its answer after
	 * normalizeChar or is open. Solving hides the keyboard, reloads the page texture so renderTex
	 * draws the answers, and calls DBUtil.postScoreResult.
	 */
	private void change() {
		setCheckFixed(_selectedWord.x, _selectedWord.y, true);
		boolean isDone = true;
		for (float y = 0; y < _rows; y += 1)
			for (float x = 0; x < _colls; x += 1) {
				HexwordItem item = _matrix[(int)x][(int)y];
				if (item.type == HexwordItemType.Value) {
					isDone = isDone && ((normalizeChar(item.c) == normalizeChar(item.taskChar)) || item.isOpen);
					}
			}
		if (isDone) {
			setDone(true);
			_settings.setTransparent();
			_parent.hideKeyboard();
			_parent.reloadTexture();
			DBUtil.postScoreResult(_parent.Magazine, this);
		}
		ensureCursorVisible();
		changed();
	}

	/**
	 * Restores the solved flag and the typed letters. The save string is a run of pairs: a
	 * position char with the column in its high byte and the row in its low byte, then the letter.
	 * For example, column 2, row 5 is char 517. A solved puzzle needs only the transparency flag,
	 * not the letters.
	 */
	@Override
	public void Load() {
		HashMap<String, String> data = CloudSaver.load(_parent.Magazine, this);
		if (data != null && data.size() != 0) {
			setDone(data.get("isDone").equals("1"), false);
			String save = data.get("save");
			if (save == null && !isDone())
				return;
			if (isDone())
			{
				_settings.setTransparent();
			} else 			
				for (int index = 0; index < save.length(); index += 2) {
					short i = (short) save.charAt(index);
					// Without this remap, 1013 would decode as column 3, row 245.
					if (i == 1013)
						i=13;                               // position 13 is saved as 1013
					int i0 = (i>>8);
					int i1 = (i & 0xff);
					_matrix[i0][i1].c = save.charAt(index + 1);
				}
		}
	}


	/**
	 * Returns the task cells whose word contains (x, y). A task cell yields only itself, and a
	 * value cell yields every task listing it as a child, ordered by row then column. doClick
	 * relies on this order to choose between crossing words.
	 */
	private ArrayList<HexwordItem> findWord(int x, int y) {
		HexwordItem cur = _matrix[x][y];
		ArrayList<HexwordItem> results = new ArrayList<HexwordItem>();
		if (cur.type == HexwordItemType.Task) {
			results.add(cur);
			return results;
		}
		for (int ty = 0; ty < _rows; ty++)
			for (int tx = 0; tx < _colls; tx++) {
				HexwordItem task = _matrix[tx][ty];
				if (task.type == HexwordItemType.Task) {
					if (task.childs.contains(cur))
						results.add(task);
				}
			}
		return results;
	}

	/**
	 * True when (x, y) is the task's own cell or one of its children; a task with null children
	 * matches only its own cell.
	 */
	public boolean coursorIn(int x, int y, HexwordItem task) {
		if ((task.x == x) && (task.y == y))
			return true;
		if (task.childs != null)
			for (HexwordItem t : task.childs)
				if ((t.x == x) && (t.y == y))
					return true;
		return false;
	}


	/**
	 * Treats a press and release as a tap only when the zoom did not change in between and the
	 * finger moved less than 20 pixels, so pinches and drags are ignored. A tap outside the grid's
	 * scaled bounding box drops focus. A tap inside focuses this object, moves the cursor, updates
	 * the clue tooltip and opens the text keyboard. Returns false in every case.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (isDone())
			return false;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Remembers the scale so that a pinch zoom between down and up cancels the tap.
				_mscale = _scale;
				mClickPosition.mX = event.getX();
				mClickPosition.mY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				if ((_mscale == _scale) && (mClickPosition.distance(event.getX(), event.getY()) < 20.0f)) {
					float clickX = event.getX() - _dx;
					float clickY = event.getY() - _dy;
					if ((clickX <= 0) || (clickX >= _w * _scale) || (clickY <= 0) || (clickY >= _h * _scale)) {
						focused = false;
						return false;
					}
					if (!focused) {
						_parent.focus(this);
						_setFocus = true;
					} else
						_setFocus = false;
					doClick(clickX, clickY);
					if (Game.mKeyboard != null) {
						if (_selectedWord != null)
							_parent.showKeyboardTooltip(_selectedWord.task);
						else
							_parent.showKeyboardTooltip(null);
					}
				_parent.showKeyboard(KeyboardView.KeyboardType.text, this);
				}
				break;
		}
		return false;
	}

	private AngleVector mClickPosition = new AngleVector();
	private float _mscale;

	/**
	 * Maps a tap to a cell, then picks the active word when two words cross there. It keeps the
	 * current word if the cursor is inside it and this tap either just gave focus or moved the
	 * cursor. A repeat tap on the same cell while the first word is active toggles to the second
	 * word; otherwise the first word is taken.
	 */
	protected void doClick(float x, float y) {
		Point cursor = getCursor(x , y);
		if (cursor == null)
			return;

		int prevX = _cursorX;
		int prevY = _cursorY;
		_cursorX = cursor.x;
		_cursorY = cursor.y;

		// Clamps the cell; even rows are shifted right by half a cell, so their last allowed
		// column is colls - 2 instead of colls - 1.
		if (_cursorX < 0) _cursorX = 0;
		if (_cursorY < 0) _cursorY = 0;
		if (_cursorX >= (_cursorY % 2==0? _colls - 1 : _colls) - 1) _cursorX = (_cursorY % 2== 0 ? _colls - 1 : _colls) - 1;
		if (_cursorY >= _rows) _cursorY = _rows - 1;
		ArrayList<HexwordItem> words = findWord(_cursorX, _cursorY);
		if (words.size() == 1)
			_selectedWord = words.get(0);
		else if (words.size() > 1)
		{
			if (_selectedWord == null)
				_selectedWord = words.get(0);
			else if (_setFocus && coursorIn(_cursorX, _cursorY, _selectedWord)) {
				// Правильно установлен фокус поиска слова
			} 
			else if (((prevX != _cursorX) || (prevY != _cursorY)) && coursorIn(_cursorX, _cursorY, _selectedWord)) {
				// Остаёмся в текущем слове
			}				
			else if ((prevX == _cursorX) && (prevY == _cursorY) && (_selectedWord == words.get(0))) {
				// Повторное нажатие на ту же клетку переключает слово
				_selectedWord = words.get(1);				
			}
			else 
				_selectedWord = words.get(0);
		}
		// Tapping a task cell moves the cursor onto its word: to the first child if it is not
		// fixed, or else to the next unfixed child found within six getNext steps. If all are
		// fixed, the cursor ends on the cell reached after the last step.
		if ((_selectedWord != null) && (_selectedWord.x == _cursorX) && (_selectedWord.y == _cursorY)  && (_selectedWord.first != null))
		{
			HexwordItem i = _selectedWord.first;
			if (!i.isFixed) {
				_cursorX = i.x;
				_cursorY = i.y;
				return;
			}

			boolean find = false;
			for (int k = 0; k < 6; ++k)
			{
				i = getNext(i);
				if (!i.isFixed) {
					_cursorX = i.x;
					_cursorY = i.y;
					find = true;
					break;
				}
			}
			if (!find) {
				_cursorX = i.x;
				_cursorY = i.y;
			}
		}
	}


	/**
	 * Hit-tests every cell, first with a cheap bounding-box check and then with an exact hexagon
	 * test. Returns the first matching column and row, or null when the point lies in no cell.
	 */
	private Point getCursor(float clickX, float clickY) {
		float tileSize = 64;
		float tileSizeScaled = tileSize * _scale;

		for (int y = 0; y < _rows; ++y) {
			for (int x = 0; x < _colls; ++x) {
				HexPoint cursor = getHexPoint(x, y, tileSizeScaled);
				float cursorW = cursor.width;
				float cursorH = cursor.height;
				float cursorX = cursor.x;
				float cursorY = cursor.y;
				float radius = cursor.radius;
				// The hex spans radius - width/2 to radius + width/2 horizontally from the cell
				// origin; the vertical offset is zero because height equals twice the radius.
				cursorX += radius - cursorW / 2;
				cursorY += radius - cursorH / 2;
				if ((clickX > cursorX) && (clickY > cursorY) && (clickX <= cursorX + cursorW) && (clickY <= cursorY + cursorH)) {
					// Click is inside the hexagon if the triangles to its edges add up to its area
					float S = (float) Math.sqrt(3) * 3.0f * (float) Math.pow(cursor.radius, 2) / 2;
					float[] px = new float[6];
					float[] py = new float[6];
					// Corners use sin for x and cos for y, so corner 0 is straight below the
					// centre and the hexagon is pointy at top and bottom.
					for (float i = 0; i < 6.0f; i++) {
						px[(int) i] = cursor.x + radius + radius * (float) Math.sin(i * 2 * pi / 6.0f);
						py[(int) i] = cursor.y + radius + radius * (float) Math.cos(i * 2 * pi / 6.0f);
					}
					float Sclick = 0;
					// Heron's formula gives the area of the triangle formed by the click and edge
					// i-j; j wraps from 5 back to 0.
					for (int i = 0, j = 1; i < 6; i++, j = (j + 1) % 6) {
						float A = (float) Math.sqrt((float) Math.pow(px[i] - clickX, 2) + (float) Math.pow(py[i] - clickY, 2));
						float B = (float) Math.sqrt((float) Math.pow(px[i] - px[j], 2) + (float) Math.pow(py[i] - py[j], 2));
						float C = (float) Math.sqrt((float) Math.pow(px[j] - clickX, 2) + (float) Math.pow(py[j] - clickY, 2));
						float p = (A + B + C) / 2;
						float s = (float) Math.sqrt((p) * (p - A) * (p - B) * (p - C));
						Sclick += s;
					}
					// Comparing rounded sums absorbs float error; with radius 32, S ≈ 2660.5, and
					// a point outside the hexagon yields a larger sum of triangle areas.
					if (Math.round(Sclick) == Math.round(S))
						return new Point(x, y);
				}
			}
		}
		return null;
	}


	/**
	 * Paints the live layer over the page texture in this order: a tint for fixed cells, the
	 * active word's cells, a darker tint for the cursor cell, then each typed letter. Nothing is
	 * drawn once solved, because the texture then shows the answers.
	 */
	@Override
	public void draw(GL10 gl) {
		if (isDone())
			return;
		G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
		float tileSizeScaled = _scale * _tileSize;
		for (int y = 0; y < _rows; ++y) {
			for (int x = 0; x < _colls; ++x) {
				HexwordItem item = _matrix[x][y];
				if (!item.isFixed)
					continue;
				gl.glColor4f(_settings.fixed_color.fr, _settings.fixed_color.fg, _settings.fixed_color.fb, _settings.fixed_color.fa);
				HexPoint point = getHexPoint(x, y, tileSizeScaled);

				float startX = _dx + (point.x + point.radius - point.width / 2);

				float startY = _dy + point.y;

				G.draw(gl, _cursor, startX, startY, point.width, point.height);
			}
		}
		if (_selectedWord != null && focused) {
			for (HexwordItem item : _selectedWord.childs) {
				gl.glColor4f(_settings.select_color.fr, _settings.select_color.fg, _settings.select_color.fb, _settings.select_color.fa);
				HexPoint point = getHexPoint(item.x, item.y, tileSizeScaled);
				float startX = _dx + (point.x + point.radius - point.width / 2);
				float startY = _dy + point.y;
				G.draw(gl, _cursor, startX, startY, point.width, point.height);
			}

		}

		if (focused) {
			// Dividing every channel by 1.5, alpha included, makes the cursor darker and more
			// see-through than the word highlight.
			gl.glColor4f(_settings.select_color.fr / 1.5f, _settings.select_color.fg / 1.5f, _settings.select_color.fb / 1.5f, _settings.select_color.fa / 1.5f);
			HexPoint point = getHexPoint(_cursorX, _cursorY, tileSizeScaled);
			float startX = _dx + (point.x + point.radius - point.width / 2);
			float startY = _dy + point.y;
			G.draw(gl, _cursor, startX, startY, point.width, point.height);
		}

		// Switches to the smaller font once a cell is under 64 screen pixels tall.
		AngleFont font = _scale * _tileSize < 64 ? Game.crossFontSmall : Game.crossFont;
		G.bindTexture(font.mTexture, gl, GL10.GL_LINEAR);
		gl.glColor4f(1,1,1,1);
		// The font texture is blended as premultiplied alpha; the usual blend is restored after
		// the letters.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(_settings.text_color.fr, _settings.text_color.fg, _settings.text_color.fb, _settings.text_color.fa);
		for (int y = 0; y < _rows; y++)
			for (int x = 0; x < _colls; x++) {
				char c = _matrix[x][y].c;
				// Zero marks an empty cell.
				if (c == 0) continue;
				// Scales the glyph's width by the same factor that makes its height 0.6 of the
				// cell, and the next lines centre it horizontally in the cell.
				float cursorW = ((float) (font.charWidth(c)) * _tileSize) / font.mHeight * _scale * 0.6f;
				HexPoint cursor = getHexPoint(x, y, tileSizeScaled);
				float cursorX = _dx + (cursor.x + cursor.radius - cursor.width / 2);
				float cursorY = _dy + (cursor.y + cursor.height / 2 - 20 * _scale);
				cursorX += cursor.width / 2 - cursorW / 2;
				font.charTextureInt(c, mTextureIV);
				G.draw(gl, mTextureIV, cursorX, cursorY, cursorW, tileSizeScaled*0.6f);
			}
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		super.draw(gl);

	}

	/**
	 * Scrolls the page so the cursor cell lies on screen, excluding the height covered by a
	 * visible keyboard. moveTo takes a page offset, so the grid's offset within the page is
	 * removed. For example, if the cell starts 30 px left of the screen, newDX = _dx + 30 and the
	 * page moves to Dx + 30.
	 */
	public void ensureCursorVisible() {
		float tileSizeScaled = _tileSize * _scale;
		HexPoint cursor = getHexPoint(_cursorX, _cursorY, tileSizeScaled);
		float destX = _dx + cursor.x + cursor.radius - cursor.width / 2;
		float destY = _dy + cursor.y;
		float newDX = _dx;
		float newDY = _dy;
		float height = _parent.ScreenHeight - ((Game.mKeyboard != null && Game.mKeyboard.isVisible()) ? Game.mKeyboard.getVisibleHeight() : 0);

		if (destX < 0)
			newDX -= destX;
		else if (destX + cursor.width > _parent.ScreenWidth)
			newDX = newDX - ((destX + cursor.width) - _parent.ScreenWidth);
		if (destY < 0)
			newDY = newDY - destY;
		else if (destY + cursor.height > height) {
			newDY = newDY - ((destY + cursor.height) - height);
		}
		_parent.moveTo(newDX - (_dx - _parent.Dx), newDY - (_dy - _parent.Dy));
	}

	/**
	 * Fits the grid into its element box while keeping proportions. With a 400 x 300 box at page
	 * scale 1 and a 388 x 304 grid, _scale = min(300/304, 400/388) ≈ 0.987. The grid is nudged 4
	 * units left, matching renderTex.
	 */
	@Override
	public void updatePageState(float dx, float dy, float scale) {
		PageElement element = Settings_2;
		_scale = Math.min(element.height * scale / _h, element.width * scale / _w);
		_dx = dx + element.x * scale - 4 * _scale;
		_dy = dy + element.y * scale;
		_dw = _w * scale;
		_dh = _h * scale;
	}

	/**
	 * Draws the static page image; s is the same fit scale as in updatePageState, here computed
	 * from the target rectangle.
	 */
	@Override
	public void renderTex(Paint p, Canvas c, float fx, float fy, float fw, float fh, float ax, float ay, float aw) {

		float s = Math.min(fh / _h, fw / _w);
		fx -= 4 * s;
		float fts = s * _tileSize;
		renderCells(p, c, fx, fy, fts, s);
		renderText(p, c, fx, fy, s);
		if (isDone())
			renderLetters(p, c, fx, fy, fts, s);
	}

	/**
	 * Draws in four passes so that later layers overlap earlier ones: fills for every non-empty
	 * cell, outlines of value cells, outlines of task cells on top, then the clue arrows.
	 */
	private void renderCells(Paint p, Canvas c, float fx, float fy, float fts, float s) {

		Paint cell = new Paint();
		cell.setStyle(FILL);
		cell.setColor(_settings.cell_color.getColor());
		Paint cellWithTask = new Paint();
		cellWithTask.setStyle(FILL);
		cellWithTask.setColor(_settings.header_color.getColor());
		for (float y = 0; y < _rows; y += 1) {
			for (float x = 0; x < _colls; x += 1) {
				HexwordItem item = _matrix[(int)x][(int)y];
				if (item.type != HexwordItemType.Empty) {
					HexPoint cursor = getHexPoint(x, y, fts);
					float _y = fy + cursor.y;
					float _x = fx + cursor.x;
					Paint ipaint = item.type == HexwordItemType.Task ? cellWithTask : cell;

					Path path = new Path();
					float w = cursor.radius;
					float h = cursor.radius;
					float cx = _x + w;
					float cy = _y + h;
					float px;
					float py;
					px = cx + w * (float) Math.sin(0.0f);
					py = cy + h * (float) Math.cos(0.0f);
					path.moveTo(px, py);
					// A filled path closes implicitly, so six corners suffice.
					for (float i = 0.0f; i < 6.0f; i++) {

						px = cx + w * (float) Math.sin(i * 2 * pi / 6.0f);
						py = cy + h * (float) Math.cos(i * 2 * pi / 6.0f);
						path.lineTo(px, py);
					}
					c.drawPath(path, ipaint);
				}
			}
		}


		Paint border = new Paint();
		border.setAntiAlias(true);
		border.setColor(_settings.border_color.getColor());
		// Stroke widths scale with the page and are floored, but never drop below 1 pixel.
		float w0 = (float) Math.floor(_settings.border_width * s);
		border.setStrokeWidth(w0 < 1.0f ? 1.0f : w0);
		border.setStyle(STROKE);


		Paint borderWithTask = new Paint();
		borderWithTask.setAntiAlias(true);
		borderWithTask.setColor(_settings.header_border_color.getColor());
		w0 = (float) Math.floor(_settings.header_border_width * s);
		borderWithTask.setStrokeWidth(w0 < 1.0f ? 1.0f : w0);
		borderWithTask.setStyle(STROKE);
		for (int y = 0; y < _rows; y++) {
			for (int x = 0; x < _colls; x++) {
				HexwordItem item = _matrix[x][y];
				if (item.type == HexwordItemType.Value) {
					HexPoint cursor = getHexPoint(x, y, fts);
					float _y = fy + cursor.y;
					float _x = fx + cursor.x;
					Path path = new Path();
					float w = cursor.radius;
					float h = cursor.radius;
					float cx = _x + w;
					float cy = _y + h;
					float px;
					float py;
					px = cx + w * (float) Math.sin(0.0f);
					py = cy + h * (float) Math.cos(0.0f);
					path.moveTo(px, py);
					// The seventh step returns to corner 0 at angle 2 * pi, closing the stroked
					// outline.
					for (float i = 0.0f; i < 7.0f; i++) {

						px = cx + w * (float) Math.sin(i * 2 * pi / 6.0f);
						py = cy + h * (float) Math.cos(i * 2 * pi / 6.0f);
						path.lineTo(px, py);
					}
					c.drawPath(path, border);
				}
			}
		}
// ToDo умные бордюры
		for (int y = 0; y < _rows; y++)
			for (int x = 0; x < _colls; x++) {
				HexwordItem item = _matrix[x][y];
				if (item.type == HexwordItemType.Task) {
					HexPoint cursor = getHexPoint(x, y, fts);
					float _y = fy + cursor.y;
					float _x = fx + cursor.x;
					Path path = new Path();
					float w = cursor.radius;
					float h = cursor.radius;
					float cx = _x + w;
					float cy = _y + h;
					float px;
					float py;
					px = cx + w * (float) Math.sin(0.0f);
					py = cy + h * (float) Math.cos(0.0f);
					path.moveTo(px, py);
					for (float i = 0.0f; i < 7.0f; i++) {

						px = cx + w * (float) Math.sin(i * 2 * pi / 6.0f);
						py = cy + h * (float) Math.cos(i * 2 * pi / 6.0f);
						path.lineTo(px, py);
					}
					c.drawPath(path, borderWithTask);
				}
			}

		Paint arrowStyle = new Paint();
		arrowStyle.setAntiAlias(true);
		arrowStyle.setStyle(FILL);
		arrowStyle.setColor(_settings.arrow_color.getColor());
		for (int y = 0; y < _rows; y++) {
			for (int x = 0; x < _colls; x++) {
				HexwordItem item = _matrix[x][y];
				if (item.type == HexwordItemType.Task) {
					// The arrow base sits on the cell's flat edge, at the apothem radius * sin 60
					// plus the border width, and the tip reaches 10 * s further, opposite to the
					// direction arrow * 60 degrees. Example: fts 64, s 1, border 2 and arrow 0
					// give arrowH = 32 * 0.866 + 2 - 1 ≈ 28.7, so the tip lies 38.7 px left of the
					// centre.
					float cntrX = fts / 2;
					float cntrY = fts / 2;
					HexPoint cursor = getHexPoint(x, y, fts);
					float _y = fy + cursor.y;
					float _x = fx + cursor.x;
					cntrX += _x;
					cntrY += _y;
					float offset = fts / 2;
					float arrowH = offset * (float) Math.sin(toRad(60.0f)) + (
							_settings.header_border_width * s)
							- 1.0f;
					float minusX = arrowH * (float) Math.cos(toRad(item.arrow * 60));
					float minusY = arrowH * (float) Math.sin(toRad(item.arrow * 60));
					float minusXBack = (arrowH + 10 * s) * (float) Math.cos(toRad(item.arrow * 60));
					float minusYBack = (arrowH + 10 * s) * (float) Math.sin(toRad(item.arrow * 60));
					// Base corners sit 5 * s from the base point at +100 and +260 degrees, giving
					// a narrow triangle.
					float backV1X = (5 * s) * (float) Math.cos(toRad(item.arrow * 60 + 100));
					float baclV1Y = (5 * s) * (float) Math.sin(toRad(item.arrow * 60 + 100));
					float backV2X = (5 * s) * (float) Math.cos(toRad(item.arrow * 60 + 260));
					float backV2Y = (5 * s) * (float) Math.sin(toRad(item.arrow * 60 + 260));
					Path path = new Path();
					path.moveTo(cntrX - minusXBack, cntrY - minusYBack);
					path.lineTo(cntrX - minusX - backV1X, cntrY - minusY - baclV1Y);
					path.lineTo(cntrX - minusX - backV2X, cntrY - minusY - backV2Y);
					path.lineTo(cntrX - minusXBack, cntrY - minusYBack);

					c.drawPath(path, arrowStyle);
				}
			}
		}

	}

	/**
	 * Converts degrees to radians with a float pi.
	 */
	private float toRad(float angle) {
		return angle * 3.1415927f / 180.0f;
	}

	/**
	 * Lays out each clue in unscaled units, at text size 64 / 6 ≈ 10.7 in a box slightly narrower
	 * than the hex. The canvas is then scaled about (fx, fy) so the text grows with the page.
	 */
	private void renderText(Paint p, Canvas canvas, float fx, float fy, float scale) {


		p.setLinearText(true);
		p.setStyle(FILL);
		p.setAntiAlias(true);
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setTextSize(_tileSize / 6.0f);

		float w, h;
		w = (float) (Math.sqrt(3) / 2) * (_tileSize / 2.0f) * 2 - 4;

		h = (float) _tileSize;

		TextElement e = new TextElement();
		e.width = (int) w;
		e.height = (int) h;
		e.align = TextAlign.center;
		e.color = _settings.header_text_color;
		e.line_height = 1;
		e.vertical_align = VerticalAlign.middle;
		canvas.save();
		canvas.scale(scale, scale, fx, fy);
		for (int y = 0; y < _rows; y++)
			for (int x = 0; x < _colls; x++) {
				HexwordItem item = _matrix[x][y];
				if (item.type == HexwordItemType.Task) {
					ArrayList<ImposeItem> i = TextHelper.impose(e, TextHelper.parse(e.text = item.task), p);
					float px, py;
					HexPoint pt = getHexPoint(x, y, _tileSize);
					px = pt.x;
					py = pt.y;
					// Under the scaled canvas, fx and fy stay the fixed origin, while the cell
					// position and the 6 and -2 nudges are scaled.
					TextHelper.render(e, i, p, canvas, px + fx + 6, py + fy - 2);
				}
			}
		canvas.restore();
	}

	/**
	 * Returns a cell's layout at the given cell height: x = column * hexW plus half a hex in even
	 * rows, y = row * 3/4 height, plus width, height and radius height/2. The centre is at (x +
	 * radius, y + radius), so callers add radius - width/2 to reach the left edge. At 64, column 2
	 * row 0 gives x ≈ 138.6, y 0, and column 2 row 1 gives x ≈ 110.9, y 48.
	 */
	private HexPoint getHexPoint(float x, float y, float p_tileSizeScaled) {
		float hexW = (float) (Math.sqrt(3) / 2) * (p_tileSizeScaled / 2) * 2;
		float shift = 0;
		// even rows are shifted by half a cell
		if (y % 2 == 0)
			shift = hexW / 2;

		return new HexPoint(x * 2 * hexW / 2 + shift,
				y * (p_tileSizeScaled - (p_tileSizeScaled / 4.0f)),
				hexW,
				p_tileSizeScaled,
				p_tileSizeScaled / 2);
	}


	/**
	 * Used only for solved puzzles: prints each answer letter centred in its value cell at 0.6 of
	 * the cell height, with the baseline 13 * s below the middle.
	 */
	private void renderLetters(Paint p, Canvas c, float fx, float fy, float fts, float s) {

		p.setColor(_settings.text_color.getColor());
		p.setLinearText(true);
		p.setStyle(FILL);
		p.setAntiAlias(true);
		p.setTextAlign(Align.LEFT);
		p.setTextScaleX(1.0f);
		p.setTypeface(Game.mDefaultCrossFontTypeFace);
		p.setTextSize(0.6f * fts);

		for (float y = 0; y < _rows; y += 1) {
			for (float x = 0; x < _colls; x += 1) {
				HexwordItem item = _matrix[(int) x][(int) y];
				if (item.type == HexwordItemType.Value && item.taskChar != 0) {
					HexPoint cursor = getHexPoint(x, y, fts);
					float _y = fy + cursor.y;
					float _x = fx + cursor.x;
					_x += cursor.radius - cursor.width / 2;

					_y += cursor.height / 2 + 13 * s;
					float textSize = p.measureText("" + item.taskChar) / 2;
					_x += cursor.width / 2 - textSize;

					c.drawText("" + item.taskChar, _x, _y, p);

				}
			}
		}
	}


	@Override
	public ArrayList<String[]> GetSaveData() {
		ArrayList<String[]> data = new ArrayList<String[]>();
		if (!isDone()) {
			StringBuilder sb = new StringBuilder();
			for (int y = 0; y < _rows; y++)
				for (int x = 0; x < _colls; x++) {
					HexwordItem item = _matrix[x][y];
					if (item.type == HexwordItemType.Value && item.c != 0) {
						char pos = (char) ((x<<8) | y);
						// position 13 is saved as 1013, see Load
						if (pos == '\r')
							pos = '\u03f5';
						sb.append(pos).append(item.c);
					}
				}
			data.add(new String[]{"save", sb.toString()});
		} else
			data.add(new String[]{"save", null});
		data.add(new String[]{"isDone", this.isDone() ? "1" : "0"});
		return data;
	}

	/**
	 * c comes from the on-screen keyboard: -1 leaves only the hardware event, 1 and 2 are
	 * backspace and space, 0, 3 and 4 are consumed with no effect, and any other value is the
	 * typed char. Down actions are not handled. Letters go into the active word's cursor cell and
	 * the cursor moves to the next empty cell; a fixed cell is passed only when the typed letter
	 * equals its letter.
	 */
	@Override
	public boolean keyPress(KeyEvent event, ArrayList<String> keys, int keyCode, int c) {
		int action = -1;
		String characters = null;
		int key = 0;
		int unicodeChar = 0;
		boolean correctKeyboardInput = false;
		if (event != null) {
			action = event.getAction();
			characters = event.getCharacters();
			key = event.getKeyCode();
			unicodeChar = event.getUnicodeChar();
		}

		switch (c) {
			case -1:
				break;
			case 0:
				return true;
			case 1: //BACKSPACE
				key = KeyEvent.KEYCODE_DEL;
				break;
			case 2: // SPACE
				key = KeyEvent.KEYCODE_SPACE;
				unicodeChar = ' ';
				break;
			case 3:
			case 4:
				return true;
			default:
				characters = new String(new char[]{(char) c});
		}
		if (action == KeyEvent.ACTION_DOWN)
			return false;
		// With no character string while Game.isRu() holds, keyCodeCorrect turns the key code
		// itself into letters.
		if (characters == null && Game.isRu())
			correctKeyboardInput = true;

		if (_selectedWord == null)
			return false;
		char[] chars = null;
		switch (key) {
			case KeyEvent.KEYCODE_DEL:
				// Backspace on a fixed cell only steps back to the previous editable cell.
				// Otherwise it clears the cell, steps back and re-checks the puzzle.
				HexwordItem item = _matrix[_cursorX][_cursorY];
				if (item.isFixed) {
					for (int k = 0; k < 6; ++k) {
						item = getPrev(item);
						if (!item.isFixed) {
							_cursorX = item.x;
							_cursorY = item.y;
							break;
						}
					}
					return false;
				}
					
				item.c = 0;
				for (int k = 0; k < 6; ++k) {
					item = getPrev(item);
					if (!item.isFixed) {
						_cursorX = item.x;
						_cursorY = item.y;
						break;
					}
				}

				change();
				return true;
			case KeyEvent.KEYCODE_SPACE:
				// A single zero char, so space clears the cell.
				chars = new char[1];
				break;
		}

		if (correctKeyboardInput)
			chars = keyCodeCorrect(key, chars);

		if (((characters == null) || (characters.length() == 0)) && (chars == null)) {
			if (unicodeChar > 0)
				chars = new char[]{(char) unicodeChar};
			else
				return false;
		}

		if (chars == null)
			chars = characters.toCharArray();
		chars = new String(chars).toUpperCase().toCharArray();

		for (int k = 0; k < chars.length; ++k) { 
			char character = chars[k];
			HexwordItem letter = _matrix[_cursorX][_cursorY];
			if (!letter.isFixed) {
				letter.c = character;

				// Looks at most six cells ahead; if none is empty, the cursor stays put.
				for (int n = 0; n < 6; ++n) {
					letter = getNext(letter);
					if (letter.c == 0) {
						_cursorX = letter.x;
						_cursorY = letter.y;
						break;
					}
				}
			}
			else 
			{

				if (normalizeChar(letter.c) != normalizeChar(character))
					continue;
				letter = getNext(letter);
				_cursorX = letter.x;
				_cursorY = letter.y;			
			}
			
		}

		change();
		return true;
	}

	/**
	 * Compares letters case-insensitively and also treats й as и and ё as е, so either spelling
	 * counts as correct.
	 */
	private char normalizeChar(char ch) {
		ch = Character.toLowerCase(ch);
		if (ch == 'й')
			return 'и'; 
		if (ch == 'ё')
			return 'е'; 
		return ch;
	}

	/**
	 * Re-scrolls because the keyboard's height changes the usable screen area.
	 */
	@Override
	public void keyboardSizeChanged(int keyboardVisibleHeight) {
		ensureCursorVisible();
	}

	/**
	 * Locks every child of the task at (x, y) once all of them match their answers, returning at
	 * the first mismatch. Feedback (a 100 ms vibration and/or a sound, as Settings allow) fires
	 * only when requested and when at least one child was not locked before.
	 */
	protected void setCheckFixed(int x, int y, boolean feedback) {
		HexwordItem task = null;
		task = _matrix[x][y];

		for (HexwordItem item : task.childs) {
			if (normalizeChar(item.c) != normalizeChar(item.taskChar))
				return;
		}
		boolean wasFixed = true;
		for (HexwordItem item : task.childs) {
			wasFixed = wasFixed && item.isFixed;
			item.isFixed = true;
		}
		if (feedback && !wasFixed) {
			if (Settings.SCAN_VIBRO_ON_CORRECT)
				Game.mVibrator.vibrate(100);
			if (Settings.PLAY_SOUND_ON_CORRECT)
				MagazineUI.playPool(MagazineUI.sound_correct);
		}
	}

	/**
	 * Gives the previous child in the active word, wrapping from index 0 to 5, the last slot of a
	 * six-cell word.
	 */
	private HexwordItem getPrev(HexwordItem item) {
		int t = _selectedWord.childs.indexOf(item) - 1;
		if (t == -1)
			t = 5;
		return _selectedWord.childs.get(t);
	}


	/**
	 * Gives the next child in the active word, wrapping from the last index to 0.
	 */
	private HexwordItem getNext(HexwordItem item) {
		int t = _selectedWord.childs.indexOf(item) + 1;
		if (t == _selectedWord.childs.size())
			t = 0;
		return _selectedWord.childs.get(t);
	}
   
	@Override
	public void step(float dt) {
		super.step(dt);
	}


}
