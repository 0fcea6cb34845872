/*
 * Runs a fill-in word puzzle on top of CrosswordBase. Each scan record in Grid.mScanData becomes a
 * ScanItem. A tap picks a cell and a word, and key input writes upper-cased letters into
 * CharMatrix along the selected word. The puzzle becomes done when every slot holds one of the
 * listed answers (checkAllDone) or every word reports IsFixed (setCheckFixed). renderTex paints
 * the static page texture on a Canvas, and draw paints the live selection, cursor and typed
 * letters with OpenGL until the puzzle is done. mSync guards the completed-word cache and the
 * parsed word-list items; keyPress and applyHint clear both so the next texture render rebuilds
 * them.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleFont;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.model.ImposeItem;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.TextItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class Fitword extends CrosswordBase {
	/**
	 * Touch-down position, kept so ACTION_UP can tell a tap from a drag by the distance moved.
	 */
	private AngleVector mClickPosition = new AngleVector();
	/**
	 * doClick copies the cursor here before moving it, so a second tap on the same cell can be
	 * detected and switch the word direction.
	 */
	int _prevCursorY = 0;
	int _prevCursorX = 0;
	/**
	 * Word list for quest text types 0 and 1, sorted by length and then alphabetically, with " "
	 * entries between length groups; built on the first render while empty and reused afterwards.
	 */
	protected ArrayList<String> _sortedWords = new ArrayList<String>();
	/**
	 * Answers currently present in some slot, keyed by Data.word; filled by buildWordsCache only
	 * while empty and cleared on each key press or hint.
	 */
	HashMap<String, Boolean> mCompleteWords = new HashMap<String, Boolean>();
	private final Object mSync = new Object();
	/**
	 * Value of _scale at the last touch-down; an ACTION_UP seen under a different scale counts as
	 * a zoom gesture, not a click.
	 */
	private float _mscale;

	/**
	 * True when the first answer consists only of digits, e.g. "1234" but not "12a"; onTouchEvent
	 * then shows the numeric keyboard.
	 */
	boolean numbers;

	public Fitword(AngleSurfaceView glView, Context context, PageScreen _parent, PageObjectElement obj_settings) {
		super(glView, context, _parent, obj_settings, true);

		// Every cell starts as type 1, or as type 6 when fill_holes_type is positive, before the
		// ScanItems are created; renderCells treats type 6 as a hole candidate.
		for (int i = 0; i < Colls; i++)
			for (int j = 0; j < Rows; j++)
				TileMatrix[i][j] = mSett.fill_holes_type <= 0 ? 1 : 6;

		int t = 0;
		for (ScanWordContainer swc : Grid.mScanData) {
			// A null record stops construction after logging, so the number check and checkAllDone
			// are skipped for this grid.
			if (swc == null) {
				Log.e(Game.TAG, "Invalid container record. ");
				return;
			}

			swc.hx = -1;
			swc.hy = -1;

			ScanItem si = new ScanItem(swc, this, t);
			_scanWords.add(si);

			t++;
		}

		try {
			// String.matches needs the whole answer to be digits; any exception here leaves
			// numbers false.
			numbers = _scanWords.size() > 0 ? _scanWords.get(0).Data.word.matches("\\d+") : false;
		} catch (Exception e) {
		}
		// Marks the puzzle done right away if the letters already in the grid complete every word.
		checkAllDone();
	}

	/**
	 * The cache is rebuilt only when empty, so it keeps its contents until keyPress or applyHint
	 * clears it. For each answer, isWordComplete checks whether any slot currently holds that
	 * text.
	 */
	private void buildWordsCache() {
		synchronized (mSync) {
			if (mCompleteWords.size() == 0) {
				for (ScanItem si : _scanWords) {
					if (isWordComplete(si.Data.word)) {
						mCompleteWords.put(si.Data.word, true);
					}
				}
			}
		}
	}

	/**
	 * Put correct letters in cell, according keyboard changes
	 */
	@Override
	public boolean keyPress(KeyEvent event, ArrayList<String> hints, int keyId, int customKey) {
		// Letters are about to change, so the completion cache and parsed list items are dropped
		// under the lock that the renderers also take.
		synchronized (mSync) {
			mCompleteWords.clear();
			questItems = null;
		}
		String textChar = null;
		// For keyboard suggestions, the first choice is a hint equal to the answer ignoring case,
		// then the first hint of the same length, then hints.get(0). With answer "CAT" and hints
		// ["dog", "cat"], "cat" is chosen.
		if (hints != null) {
			if (_selectedWord != null) {
				for (String hint : hints) {
					if (hint.equalsIgnoreCase(_selectedWord.Data.word)) {
						textChar = hint;
						break;
					}
				}
				if (textChar == null) {
					for (String hint : hints) {
						if (hint.length() == _selectedWord.Data.word.length()) {
							textChar = hint;
							break;
						}
					}
				}
			}
			if (textChar == null)
				textChar = hints.get(0);

			// A hint that fails the word_regexp resource is consumed (true is returned) without
			// changing the grid.
			if (textChar != null && !textChar.matches(Game.r.getString(R.string.word_regexp)))
				return true;
		}

		// Without a KeyEvent the input is treated as a key release with no key code, so custom
		// keys and hints reach the letter handling.
		int action = KeyEvent.ACTION_UP;
		int keyCode = 0;
		int unicodeChar = 0;
		if (event != null) {
			action = event.getAction();
			textChar = event.getCharacters();
			keyCode = event.getKeyCode();
			event.getScanCode();
			unicodeChar = event.getUnicodeChar();
			event.getFlags();
		}

		// -1 means no custom key. 0 is swallowed, 1 acts as backspace, 2 as space, and any other
		// value is taken as a character code.
		if (customKey != -1) {
			switch (customKey) {
			case 0:
				return true;
			case 1:// backspace
				keyCode = KeyEvent.KEYCODE_DEL;
				break;
			case 2:// space
				keyCode = KeyEvent.KEYCODE_SPACE;
				unicodeChar = ' ';
				break;
			default:// keys
				textChar = new String(new char[] { (char) customKey });
				break;
			}

		}

		// Only releases are processed; a press returns false so each key is applied once.
		if (action == KeyEvent.ACTION_DOWN)
			return false;
		ScanItem last_word = _selectedWord;
		if (last_word == null)
			return false;
		// cur_word_office_y holds the cursor's column offset from the word start and
		// cur_word_office_x its row offset; each is compared against the matching direction below.
		int cur_word_office_y = CursorX - last_word.X;
		int cur_word_office_x = CursorY - last_word.Y;
		// Remembered so the texture is reloaded only when the word's completion state actually
		// changes.
		boolean was_complete_word = isValidWord(last_word.getWord());
		// Backspace clears the cell under the cursor and then steps back one cell, unless the
		// cursor is already on the word's first cell.
		if (keyCode == KeyEvent.KEYCODE_DEL) {

			CharMatrix[CursorX][CursorY] = 0;

			if (_selectedWord.Horizontal) {
				if (cur_word_office_y > 0)
					CursorX--;
			} else {
				if (cur_word_office_x > 0)
					CursorY--;
			}
			ensureCursorVisible();
			_selectedWord.checkFinished();
			changed();
			if (was_complete_word)
				_parent.reloadTexture();
			return true;
		}

		char[] need_chars = null;

		// A space yields a single char 0; writing it into CharMatrix empties the cell, because 0
		// marks an empty cell.
		if (keyCode == KeyEvent.KEYCODE_SPACE) {
			need_chars = new char[1];
		}

		// Only in the Russian locale, and only without text, keyCodeCorrect receives the key code
		// and its result replaces need_chars.
		if (textChar == null && Game.isRu())
			need_chars = keyCodeCorrect(keyCode, need_chars);

		// With no text and no mapped characters, the Unicode character of the event is used;
		// without one the key is left unhandled.
		if ((textChar == null || textChar.length() == 0) && need_chars == null) {
			if (unicodeChar > 0) {
				need_chars = new char[] { (char) unicodeChar };
			} else
				return false;
		}

		if (need_chars == null) {
			need_chars = textChar.toCharArray();
		}
		// All input is upper-cased, so the grid only ever receives upper-case letters from this
		// path.
		need_chars = new String(need_chars).toUpperCase().toCharArray();

		// When match accepts the input as the whole word, the characters are written along the
		// word. need_chars is then emptied so the per-letter step below writes nothing.
		if (_selectedWord.match(need_chars)) {
			for (int i = 0; i < _selectedWord.WordLength; i++) {
				if (_selectedWord.Horizontal) {
					CharMatrix[_selectedWord.X + i][_selectedWord.Y] = need_chars[i];
				} else {
					CharMatrix[_selectedWord.X][_selectedWord.Y + i] = need_chars[i];
				}

			}

			_selectedWord.pointCursor(100);

			need_chars = new char[] {};
		}

		// The per-letter step writes at most the cells left from the cursor to the word end. After
		// each write, setCheckFixed tests the crossing words. The cursor then jumps to the first
		// empty cell at or after it. For a word at X=3 of length 5, cursor at 4 and cell 5 empty,
		// typing "A" fills 4 and moves the cursor to 5. If no cell is empty, the cursor stays, and
		// further characters land on the same cell.
		if (_selectedWord.Horizontal && cur_word_office_y < _selectedWord.WordLength) {
			int available_cursor_x = _selectedWord.WordLength - (CursorX - _selectedWord.X);
			for (int i = 0; i < available_cursor_x; i++)
				if (i < need_chars.length) {
					CharMatrix[CursorX][CursorY] = need_chars[i];

					setCheckFixed(CursorX, CursorY);

					for (int t = CursorX; t < _selectedWord.X + _selectedWord.WordLength; t++){
						if(CharMatrix[t][CursorY] == 0){
							CursorX = t;
							break;
						}
					}
					
					// Keeps the cursor inside the grid before the next character is written.
					if (CursorX < 0)
						CursorX = 0;
					if (CursorX >= Colls)
						CursorX = Colls - 1;
				}
		} else if (!_selectedWord.Horizontal && cur_word_office_x < _selectedWord.WordLength) {
			int available_cursor_y = _selectedWord.WordLength - (CursorY - _selectedWord.Y);
			for (int i = 0; i < available_cursor_y; i++)
				if (i < need_chars.length) {
					CharMatrix[CursorX][CursorY] = need_chars[i];

					setCheckFixed(CursorX, CursorY);

					for (int t = CursorY; t < _selectedWord.Y + _selectedWord.WordLength; t++){
						if(CharMatrix[CursorX][t] == 0){
							CursorY = t;
							break;
						}
					}
					
					if (CursorY < 0)
						CursorY = 0;
					if (CursorY >= Rows)
						CursorY = Rows - 1;
				}

		}
		
		// Pulls the cursor back inside the selected word's span on both axes, after a backspace, a
		// whole-word fill or a jump past the end.
		if(CursorX < _selectedWord.X)
		CursorX = _selectedWord.X;
		else if(CursorX >= _selectedWord.X + _selectedWord.WordLength)
		CursorX = _selectedWord.X + _selectedWord.WordLength-1;
		
		if(CursorY < _selectedWord.Y)
		CursorY = _selectedWord.Y;
		else if(CursorY >= _selectedWord.Y + _selectedWord.WordLength)
		CursorY = _selectedWord.Y + _selectedWord.WordLength-1;

		
		
		// A word that has just become complete may finish the puzzle; checkAllDone also reloads
		// the texture. A word that has just lost completion only needs the list redrawn.
		if (!was_complete_word && isValidWord(_selectedWord.getWord()))
			checkAllDone();

		if (was_complete_word && !isValidWord(_selectedWord.getWord()))
			_parent.reloadTexture();

		ensureCursorVisible();

		changed();
		return true;
	}

	/**
	 * Does nothing once done. With all slots valid, it marks done, makes the settings transparent
	 * and posts the score. An empty word list also counts as all done. Otherwise it still reloads
	 * the texture so the strike-through list stays current.
	 */
	private void checkAllDone() {
		if (isDone())
			return;
		boolean all_done = true;
		for (ScanItem si : _scanWords) {
			if (!isValidWord(si.getWord()))
				all_done = false;
		}

		if (all_done && !isDone()) {
			setDone(true);
			changed();
			mSett.setTransparent();
			_isTransparent = true;
			DBUtil.postScoreResult(_parent.Magazine, this);
		}
		_parent.reloadTexture();
	}

	/**
	 * sx and sy are unscaled grid pixels at 64 per cell, so sx=150 gives column 2, clamped into
	 * the grid. Only cell types 0 and 2 can hold the cursor here.
	 */
	private void doClick(int sx, int sy) {
		int x = (int) ((float) sx / (64f));
		int y = (int) ((float) sy / (64f));
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		if (x >= Colls)
			x = Colls - 1;
		if (y >= Rows)
			y = Rows - 1;

		// Nothing selected yet: jump to the first editable cell
		if (TileMatrix!=null && !(TileMatrix[x][y] == 0 || TileMatrix[x][y] == 2)) {
			if (CursorX == 0 && CursorY == 0) {
				// If no cell is selectable, x and y keep the tapped cell and the check below
				// returns.
				boolean cont = false;
				for (int ty = 0; ty < Rows; ty++) {
					for (int tx = 0; tx < Colls; tx++)
						if(!(TileMatrix[tx][ty] == 0 || TileMatrix[tx][ty] == 2))
							continue;
						else{
							x = tx;
							y = ty;
							cont = true;
							break;
						}
					if(cont)
						break;
				}
			}
		}

		// Taps on other cell types leave cursor and selection unchanged.
		if (!(TileMatrix!=null && (TileMatrix[x][y] == 0 || TileMatrix[x][y] == 2)))
			return;

		_prevCursorX = CursorX;
		_prevCursorY = CursorY;

		CursorX = x;
		CursorY = y;

		// findWords fills mFindRet; index 0 is read as the horizontal candidate and index 1 as the
		// vertical one.
		findWords(x, y);
		ScanItem si_h = mFindRet[0];
		ScanItem si_v = mFindRet[1];

		if (_selectedWord != null)
			_selectedWord.setSelected(false);

		// A repeat tap on the same cell toggles direction. A horizontal word switches to the
		// vertical one if it exists. A vertical word switches to the horizontal one when present.
		// Otherwise the current word stays.
		if (_selectedWord != null && _prevCursorY == CursorY && _prevCursorX == CursorX) {
			if (_selectedWord.Horizontal && si_v != null)
				si_h = si_v;
			else if (_selectedWord.Horizontal || si_h == null)
				si_h = _selectedWord;

			_selectedWord = si_h;
			_selectedWord.setSelected(true);
		} else if (_selectedWord != null && (_selectedWord == si_h || _selectedWord == si_v)) {
			_selectedWord.setSelected(true);
		} else {
			// For a new word the horizontal candidate is preferred.
			if (si_h != null && si_v != null)
				_selectedWord = mFindRet[0] != null ? mFindRet[0] : mFindRet[1];
			else
				_selectedWord = si_h != null ? si_h : si_v;

			// Fallback by container rectangle; the last match wins and the cursor moves to the
			// word start.
			if (_selectedWord == null)
				for (ScanItem si : _scanWords) {
					ScanWordContainer swc = si.Data;
					if (swc.iC > 0 && CursorX >= swc.iX && CursorX < swc.iX + swc.iC && CursorY >= swc.iY
							&& CursorY < swc.iY + swc.iR) {
						_selectedWord = si;
						CursorX = _selectedWord.X;
						CursorY = _selectedWord.Y;
					}
				}

			// Nothing matched, so the cursor stays on the tapped cell with no word selected.
			if (_selectedWord == null)
				return;

			_selectedWord.setSelected(true);
		}

		if (_selectedWord != null)
			if (CursorX == _selectedWord.HX && CursorY == _selectedWord.HY) {
				CursorX = _selectedWord.X;
				CursorY = _selectedWord.Y;
				return;
			}
	}

	/**
	 * Tests whether the text in a slot equals any non-blank answer after upper-casing and
	 * DBUtil.wordNormalize. Blank answers never match. A slot holding "cat" is valid when some
	 * answer is "CAT".
	 */
	private boolean isValidWord(String word) {
		word = DBUtil.wordNormalize(word.toUpperCase());
		for (ScanItem fs : _scanWords) {
			if (fs != null && fs.Data.word.trim().length() > 0 && fs.Data.word.equalsIgnoreCase(word)) {

				return true;
			}
		}
		return false;
	}

	/**
	 * The reverse of isValidWord: true when any slot's current text, normalized, equals the given
	 * answer. The word list uses it to strike out found words.
	 */
	private boolean isWordComplete(String word) {
		for (ScanItem fs : _scanWords) {
			if (fs == null)
				continue;
			if (DBUtil.wordNormalize(fs.getWord()).equalsIgnoreCase(DBUtil.wordNormalize(word)))
				return true;
		}
		return false;
	}

	private void renderCells(Paint p, Canvas c, float dx, float dy, float scale_factor, float scale) {
		Paint cell_border_paint = new Paint();
		cell_border_paint.setColor(Color.argb(mSett.cell_border_color.a, mSett.cell_border_color.r,
				mSett.cell_border_color.g, mSett.cell_border_color.b));

		// Grid stroke in device pixels, at least 1; stroke 1.5 at scale 2 gives floor(3) = 3.
		float gss = (float) Math.floor(mSett.grid_stroke_size * scale);

		if (gss < 1)
			gss = 1;

		cell_border_paint.setStyle(Paint.Style.FILL);

		// Backrund for holes
		Paint paint_hole = new Paint();
		paint_hole.setStyle(Paint.Style.FILL);
		paint_hole.setColor(Color.argb(mSett.hole_color.a, mSett.hole_color.r, mSett.hole_color.g, mSett.hole_color.b));

		Paint paint_cell = new Paint();
		paint_cell.setColor(Color.argb(mSett.cell_color.a, mSett.cell_color.r, mSett.cell_color.g, mSett.cell_color.b));
		paint_cell.setStyle(Paint.Style.FILL);

		Paint paint_border = new Paint();
		paint_border.setStyle(Paint.Style.FILL);
		paint_border.setColor(Color.argb(mSett.border_color.a, mSett.border_color.r, mSett.border_color.g,
				mSett.border_color.b));
		// Border growth beyond the grid stroke. Stroke 1 at scale 1 with gss 1 gives 0, so no
		// border. Any other value below 1, including negatives, becomes 1.
		float bss = (float) Math.ceil(mSett.border_stroke_size * scale - gss);

		if (bss < 1 && bss != 0)
			bss = 1;

		Paint key_paint = new Paint();
		key_paint.setColor(mSett.spec_digit_color.getColor());

		float key_stroke = (float) Math.ceil(mSett.keyword_stroke_size * scale);
		// Half stroke, used to inset keyword outlines; it is taken from the stroke before the
		// minimum of 1 is applied.
		float key_stroke_calc = key_stroke / 2f;

		if (key_stroke < 1 && key_stroke != 0)
			key_stroke = 1;
		key_paint.setStrokeWidth(key_stroke);
		key_paint.setStyle(Paint.Style.STROKE);

		Paint p_spec_letters = new Paint();
		p_spec_letters.setColor(mSett.spec_digit_color.getColor());
		p_spec_letters.setStyle(Paint.Style.FILL);
		p_spec_letters.setLinearText(true);
		p_spec_letters.setAntiAlias(true);
		p_spec_letters.setTextAlign(Paint.Align.RIGHT);
		p_spec_letters.setTypeface(Typeface.DEFAULT_BOLD);
		p_spec_letters.setTextSize(18 * scale);

		Bitmap logo_texture = null;
		if (mSett.header_image != null) {
			// The header image is read from the magazine's data folder on every texture render.
			logo_texture = DBUtil
					.readMemoryFriendlyBitmap(DBUtil.DataPath + _parent.Magazine.id + "/" + mSett.header_image, true);
		}

		// ОТРИСОВКА ЯЧЕЕК
		for (int y = 0; y < Rows; y++) {
			float cyt = y * scale_factor + dy;
			for (int x = 0; x < Colls; x++) {
				float cxl = x * scale_factor + dx;

				// Отрисовка рамок
				if (TileMatrix[x][y] == 6) {
					int adcel_hints_count = 0;
					if (x != 0 && TileMatrix[x - 1][y] != 6)
						adcel_hints_count++;
					if (x != Colls - 1 && TileMatrix[x + 1][y] != 6)
						adcel_hints_count++;

					if (y != 0 && TileMatrix[x][y - 1] != 6)
						adcel_hints_count++;
					if (y != Rows - 1 && TileMatrix[x][y + 1] != 6)
						adcel_hints_count++;

					if (adcel_hints_count >= mSett.fill_holes_type)
						c.drawRect(new RectF(cxl - bss, cyt - bss, cxl + scale_factor + bss, cyt + scale_factor + bss),
								paint_hole);

				} else {
					c.drawRect(new RectF(cxl - bss, cyt - bss, cxl + scale_factor + bss, cyt + scale_factor + bss),
							paint_border);
				}

			}
		}

		for (int y = 0; y < Rows; y++) {
			float cyt = y * scale_factor + dy;
			for (int x = 0; x < Colls; x++) {
				float cxl = x * scale_factor + dx;

				// The second pass handles types 0, 1 and 2. It fills the whole cell with the
				// grid-line colour, then draws the inner fill inset by gss, which leaves the grid
				// lines.
				if (!(TileMatrix[x][y] == 0 || TileMatrix[x][y] == 1 || TileMatrix[x][y] == 2))
					continue;

				c.drawRect(new RectF(cxl, cyt, cxl + scale_factor, cyt + scale_factor), cell_border_paint);

				if (TileMatrix[x][y] != 1 && TileMatrix[x][y] != 3) {

					// Fill colour priority: keyword marker cell, then cells with bit 0x02 in
					// mSpecData, then the regular cell colour.
					if (Grid.mKeywordChars != null && Grid.mKeywordChars[x] != null && Grid.mKeywordChars[x][y] != null)
						paint_cell.setColor(mSett.spec_digit_background_color.getColor());
					else if ((Grid.mSpecData[x][y] & 0x02) != 0)
						paint_cell.setColor(mSett.spec_cell_color.getColor());
					else
						paint_cell.setColor(mSett.cell_color.getColor());

					c.drawRect(new RectF(cxl + gss, cyt + gss, cxl + scale_factor - gss, cyt + scale_factor - gss),
							paint_cell);
				}

				// On type-1 cells the header image is stretched into the cell, inset by half the
				// grid stroke.
				if (logo_texture != null && !logo_texture.isRecycled() && (TileMatrix[x][y] == 1 || TileMatrix[x][y] == 3
						|| TileMatrix[x][y] == 10 || TileMatrix[x][y] == 30)) {
					c.drawBitmap(logo_texture, new Rect(0, 0, logo_texture.getWidth(), logo_texture.getHeight()),
							new RectF(cxl + gss / 2f, cyt + gss / 2f, cxl + scale_factor - gss / 2f, cyt + scale_factor
									- gss / 2f), p);
				}

			}
		}

		// ОТРИСОВКА РАЗДЕЛИТЕЛЕЙ
		// РЕНДЕРИМ ПОПЕРЕЧНЫЕ РАЗДЕЛИТЕЛИ
		renderDividers(scale_factor, dx, dy, scale, c, cell_border_paint);

		// ПОДПИСИ К ЯЧЕЙКАМ
		for (int y = 0; y < Rows; y++) {
			float cyt = y * scale_factor + dy;
			for (int x = 0; x < Colls; x++) {
				float cxl = x * scale_factor + dx;
				// Keyword cells get an outline inset by half its stroke. Their label is
				// right-aligned 5*scale in from the bottom-right corner.
				if (Grid.mKeywordChars != null && Grid.mKeywordChars[x][y] != null) {

					if (key_stroke != 0)
						c.drawRect(cxl + key_stroke_calc, cyt + key_stroke_calc,
								cxl + scale_factor - key_stroke_calc, cyt + scale_factor - key_stroke_calc, key_paint);

					c.drawText(Grid.mKeywordChars[x][y], (cxl + scale_factor) - key_stroke_calc - 5 * scale, cyt
							+ scale_factor - key_stroke_calc - 5 * scale, p_spec_letters);
				}
			}
		}

	}

	private void renderLetters(Paint p, Canvas c, float dx, float dy, float scale_factor, float scale) {
		p.setColor(mSett.text_color.getColor());
		p.setLinearText(true);
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextScaleX(1);
		p.setTypeface(Game.mDefaultCrossFontTypeFace);
		// Text is 60% of the cell size. The baseline sits half a text size below the cell centre,
		// less 4*scale. At 64 px cells: y*64 + 19.2 + 32 - 4.
		float ts = .6f * scale_factor;
		p.setTextSize(ts);
		for (int y = 0; y < Rows; y++) {
			for (int x = 0; x < Colls; x++) {

				if (CharMatrix[x][y] != 0) {
					c.drawText("" + CharMatrix[x][y], x * scale_factor + (scale_factor / 2f) + dx, y * scale_factor
							+ (ts / 2f) + (scale_factor / 2f) + dy - 4f * scale, p);
				}

			}
		}

	}

	/**
	 * Parsed word-list items for quest text types 2 and 3; null means they must be rebuilt on the
	 * next render.
	 */
	private ArrayList<TextItem> questItems;

	/**
	 * Returns when the list region is unset (-1 in any field) or has no columns. Types 2 and 3
	 * have their own renderers; types 0 and 1 are drawn here.
	 */
	private void renderQuest(Paint p, Canvas c, float scale_factor, float dx, float dy) {
		if (mSett.quest.x == -1 || mSett.quest.y == -1 || mSett.quest.width == -1 || mSett.quest.height == -1
				|| mSett.quest.cols_count < 1)
			return;

		if (mSett.quest_text_type == 2) {
			renderQuest2(p, c, scale_factor, dx, dy);
			return;
		}

		if (mSett.quest_text_type == 3) {
			renderQuest3(p, c, scale_factor, dx, dy);
			return;
		}

		// Вывод списка побуквенно
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);
		p.setTextAlign(Paint.Align.LEFT);
		p.setTextScaleX(1);
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setLinearText(true);
		float x = (mSett.quest.x * scale_factor) - dx;
		float y = (mSett.quest.y * scale_factor) - dy;

		if (_sortedWords.size() == 0) {
			ArrayList<String> words = new ArrayList<String>();
			for (ScanItem si : _scanWords) {
				if (si == null) {
					continue;
				}
				words.add(si.Data.word);
			}

			// Sorted by length, then alphabetically, and upper-cased, with " " between groups, so
			// ["dog", "ax", "cat"] becomes ["AX", " ", "CAT", "DOG"].
			Collections.sort(words, new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					if (lhs == null || rhs == null)
						return 0;
					if (lhs.length() != rhs.length())
						return lhs.length() - rhs.length();
					return lhs.compareTo(rhs);
				}
			});
			String prev = null;
			for (String ws : words) {
				if (prev != null && prev.length() != ws.length()) {
					_sortedWords.add(" ");
				}

				_sortedWords.add(ws.toUpperCase());
				prev = ws;
			}
		}

		// Row height is the region height over the rows per column. A height of 5 cells at 64 px
		// with 12 entries in 3 columns gives 320 / 4 = 80, and text size 80 - key_height*64.
		float qh = mSett.quest.height * scale_factor;
		float qw = mSett.quest.width * scale_factor;
		float cw = qw / mSett.quest.cols_count;
		float kr = qh
				/ (float) Math.ceil(((float) _sortedWords.size() / (float) mSett.quest.cols_count));
		p.setTextSize(kr - mSett.key_height * scale_factor);
		int col = 0;
		Rect r = new Rect();
		p.getTextBounds("1", 0, 1, r);

		buildWordsCache();

		// Type 0 fills columns top to bottom and starts the next column after ceil(entries /
		// columns) rows. Found words get the complete colour and strike-through.
		if (mSett.quest_text_type == 0) {
			int row = 1;
			for (String word : _sortedWords) {
				if (mCompleteWords.containsKey(word)) {
					p.setColor(mSett.quest_color_complete.getColor());
					p.setFlags(p.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					p.setFlags(p.getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					p.setColor(mSett.quest.color.getColor());
				}
				c.drawText(word, (col * cw) + x, (row * kr) + y - mSett.key_height * scale_factor, p);
				row++;
				if (row > (int) Math.ceil((float) _sortedWords.size() / mSett.quest.cols_count)) {
					col++;
					row = 1;
				}
			}

		} else if (mSett.quest_text_type == 1) {
			p.setTypeface(Typeface.DEFAULT);
			int row = 1;
			p.setTextSize(mSett.quest.size * scale_factor);

			float dsize = p.measureText(mSett.char_delim);
			float ddx = 0;

			for (String key : _sortedWords) {
				if (isWordComplete(key)) {
					p.setColor(mSett.quest_color_complete.getColor());
					p.setFlags(p.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					p.setFlags(p.getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					p.setColor(mSett.quest.color.getColor());
				}

				float sizes = p.measureText(key);
				sizes += dsize;

				if (ddx + sizes >= mSett.quest.width * scale_factor) {
					row++;
					ddx = 0;
				}

				c.drawText(key, ddx + x, row * (p.getTextSize() + (mSett.text_line_space * scale_factor)) + y, p);
				p.setColor(mSett.delimiter_color.getColor());
				c.drawText(mSett.char_delim, ddx + x + sizes - dsize, row
						* (p.getTextSize() + (mSett.text_line_space * scale_factor)) + y, p);
				ddx += sizes;
			}

		}
		// The Paint is shared with later drawing, so the strike-through flag must not leak out.
		p.setFlags(p.getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	}

	/**
	 * Builds markup text once per cache reset. Answers are sorted alphabetically, and each shows
	 * word_initial between \c markers carrying its hex colour, regular or complete, then the
	 * delimiter in the delimiter colour. Horizontal and vertical words form two lists under their
	 * headers, with a \n after each word when one_clue_per_row is set. Items whose Lines are
	 * missing are skipped.
	 */
	private void renderQuest2(Paint p, Canvas c, float scale_factor, float dx, float dy) {

		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);
		p.setTextAlign(Paint.Align.LEFT);
		p.setTextScaleX(1);
		p.setFakeBoldText(false);
		p.setTypeface(Typeface.create(mSett.quest.font, Typeface.NORMAL));
		p.setColor(mSett.quest.color.getColor());
		p.setSubpixelText(true);
		p.setLinearText(true);
		p.setFlags(p.getFlags() | Paint.LINEAR_TEXT_FLAG);
		// The text size is unscaled; the canvas scale about (x, y) below enlarges the whole list.
		p.setTextSize(mSett.quest.size);

		float x = (mSett.quest.x * scale_factor) - dx;
		float y = (mSett.quest.y * scale_factor) - dy;

		ArrayList<TextItem> items = questItems;
		if (items == null) {
			String text_h_correct = "";
			String text_v_correct = "";

			String color_delim = Integer.toHexString(mSett.delimiter_color.getColor());
			String color_regular = Integer.toHexString(mSett.quest.color.getColor());
			String color_complete = Integer.toHexString(mSett.quest_color_complete.getColor());

			ArrayList<ScanItem> words = new ArrayList<ScanItem>();
			for (ScanItem si : _scanWords)
				words.add(si);

			Collections.sort(words, new Comparator<ScanItem>() {
				@Override
				public int compare(ScanItem lhs, ScanItem rhs) {
					if (lhs == null || rhs == null)
						return 0;
					return lhs.Data.word.compareTo(rhs.Data.word);
				}
			});

			for (ScanItem si : words) {
				if (si == null || si.Lines == null || si.Lines[0] == null)
					continue;

				if (si.Horizontal) {
					text_h_correct += (!text_h_correct.equals("") ? " " : "") + "\\c"
							+ (!isWordComplete(si.Data.word) ? color_regular : color_complete) + si.Data.word_initial + "\\c\\c" + color_delim
							+ mSett.char_delim+ "\\c" + (mSett.one_clue_per_row ? "\\n" : "");
				} else {
					text_v_correct += (!text_v_correct.equals("") ? " " : "") + "\\c"
							+ (!isWordComplete(si.Data.word) ? color_regular : color_complete) + si.Data.word_initial + "\\c\\c" + color_delim
							+ mSett.char_delim + "\\c" + (mSett.one_clue_per_row ? "\\n" : "");
				}
			}

			synchronized (mSync) {
				questItems = new ArrayList<TextItem>();
				questItems.addAll(TextHelper.parse(mSett.quest_hor_header));
				questItems.addAll(TextHelper.parse(text_h_correct));
				questItems.addAll(TextHelper.parse(mSett.quest_ver_header));
				questItems.addAll(TextHelper.parse(text_v_correct));
				items = questItems;
			}
		}

		c.save();

		c.scale(scale_factor, scale_factor, x, y);

		// Layout and drawing run under the lock because keyPress and applyHint reset questItems
		// under the same lock.
		synchronized (mSync) {
			ArrayList<ImposeItem> lines = TextHelper.impose(mSett.quest, items, p);
			TextHelper.render(mSett.quest, lines, p, c, x, y);
		}

		c.restore();

	}

	/**
	 * Groups answers by length and emits, for each length from 0 to 29 that occurs, a header from
	 * quest_wordlength_header followed by that group's word_initial texts sorted alphabetically,
	 * each coloured by completion. Once the puzzle is transparent, every laid-out item gets alpha
	 * 26 of 255 so the list fades.
	 */
	private void renderQuest3(Paint p, Canvas c, float scale_factor, float dx, float dy) {

		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);
		p.setTextAlign(Paint.Align.LEFT);
		p.setTextScaleX(1);
		p.setFakeBoldText(false);
		p.setTypeface(Typeface.create(mSett.quest.font, Typeface.NORMAL));
		p.setColor(mSett.quest.color.getColor());
		p.setSubpixelText(true);
		p.setLinearText(true);
		p.setFlags(p.getFlags() | Paint.LINEAR_TEXT_FLAG);
		p.setTextSize(mSett.quest.size);

		float x = (mSett.quest.x * scale_factor) - dx;
		float y = (mSett.quest.y * scale_factor) - dy;

		ArrayList<TextItem> items = questItems;
		if (items == null) {
			String color_delim = Integer.toHexString(mSett.delimiter_color.getColor());
			String color_regular = Integer.toHexString(mSett.quest.color.getColor());
			String color_complete = Integer.toHexString(mSett.quest_color_complete.getColor());

			HashMap<Integer, ArrayList<String>> words_groupped_by_charcount = new HashMap<Integer, ArrayList<String>>();

			for (ScanItem si : _scanWords) {
				if (si == null || si.Lines == null || si.Lines[0] == null)
					continue;
				ArrayList<String> words;
				if (words_groupped_by_charcount.containsKey(si.Data.word.length()))
					words = words_groupped_by_charcount.get(si.Data.word.length());
				else {
					words = new ArrayList<String>();
					words_groupped_by_charcount.put(si.Data.word.length(), words);
				}
				words.add(si.Data.word_initial);
			}

			synchronized (mSync) {
				questItems = new ArrayList<TextItem>();

				for (int i = 0; i < 30; i++) {
					if (!words_groupped_by_charcount.containsKey(i))
						continue;

					ArrayList<String> words = words_groupped_by_charcount.get(i);
					Collections.sort(words);
					questItems.addAll(TextHelper.parse(String.format(mSett.quest_wordlength_header, i + "")
							+ " "));
					String line = "";
					for (String word : words) {
						line += "\\c" + (!isWordComplete(word) ? color_regular : color_complete) + word + "\\c\\c"
								+ color_delim + mSett.char_delim + "\\c";
					}
					questItems.addAll(TextHelper.parse(line));

				}
				items = questItems;
			}
		}

		c.save();
		c.scale(scale_factor, scale_factor, x, y);

		synchronized (mSync) {
			ArrayList<ImposeItem> lines = TextHelper.impose(mSett.quest, items, p);
			if (_isTransparent) {
				for (ImposeItem ii : lines) {
					ii.color = setAlpha(ii.color, 26);
				}
			}
			TextHelper.render(mSett.quest, lines, p, c, x, y);
		}

		c.restore();

	}

	/**
	 * Replaces only the alpha byte: 0xFF336699 with a=26 gives 0x1A336699.
	 */
	public int setAlpha(int c, int a) {
		return Color.argb(a, Color.red(c), Color.green(c), Color.blue(c));
	}

	@Override
	public void renderTex(Paint p, Canvas c, float sx, float sy, float w, float h, float sfw, float sfh, float math_ceil) {

		// Fits the grid into the target. With _w=_h=640, w=320 and h=400, scale = min(0.5, 0.625)
		// = 0.5, so cells are 32 px.
		float scale = Math.min(h / _h, w / _w);

		float scale_factor = 64f * scale;

		renderCells(p, c, sx, sy, scale_factor, scale);

		// The list receives sfw as its scale factor and sfh and math_ceil as its offsets.
		renderQuest(p, c, sfw, sfh, math_ceil);

		// Letters go into the texture only once done; until then draw renders them live.
		if (isDone())
			renderLetters(p, c, sx, sy, scale_factor, scale);

	}

	@Override
	public void draw(GL10 gl) {
		// After completion the texture already holds everything, so nothing is drawn live.
		if (isDone())
			return;
		float gross = mSett.grid_stroke_size * _scale;
		if (gross < 1)
			gross = 1;

		G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);

		for (int y = 0; y < Rows; y++) {
			float cyt = y * 64f * _scale + _dy;
			for (int x = 0; x < Colls; x++) {
				float cxl = x * 64f * _scale + _dx;
				
				// Type-0 cells with a positive TileMatrixFixed entry are skipped.
				if (TileMatrix[x][y] == 0 && TileMatrixFixed[x][y] > 0)
					continue;
				
				// When focused, type-2 cells get the selection colour, inset by the grid stroke.
				switch (TileMatrix[x][y]) {
					case 2: {
						if (focused) {
							gl.glColor4f(mSett.select_color.fr, mSett.select_color.fg, mSett.select_color.fb,
									mSett.select_color.fa);
							G.draw(gl, _cursor, cxl + gross, cyt + gross, _scale * 64f - 2f * gross + 0.5f, _scale
									* 64f - 2f * gross + 0.5f);
						}
						break;
					}
					default:
						break;
				}
			}
		}

		
		// The cursor cell is drawn over it in the selection colour at half RGB intensity.
		if (focused) {
			gl.glColor4f(mSett.select_color.fr / 2f, mSett.select_color.fg / 2f, mSett.select_color.fb / 2f, mSett.select_color.fa);
			float cxl = CursorX * 64f * _scale + _dx;
			float cyt = CursorY * 64f * _scale + _dy;
			G.draw(gl, _cursor, cxl + gross, cyt + gross, _scale * 64f - 2f * gross + 0.5f, _scale * 64f - 2f
					* gross + 0.5f);
		}

		// The small font is used when cells are under 64 px, that is when _scale is below 1.
		AngleFont scaledFont = (64f * _scale < 64) ? Game.crossFontSmall : Game.crossFont;

		G.bindTexture(scaledFont.mTexture, gl, GL10.GL_LINEAR);

		gl.glColor4f(mSett.text_color.fr, mSett.text_color.fg, mSett.text_color.fb, mSett.text_color.fa);

		// Glyphs are blended with ONE / ONE_MINUS_SRC_ALPHA. The usual SRC_ALPHA blend is restored
		// before the base class draws.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		for (int y = 0; y < Rows; y++) {
			float cyt = y * 64f * _scale + _dy + 9f * _scale;
			for (int x = 0; x < Colls; x++) {
				if (CharMatrix[x][y] == 0)
					continue;
				char ch = CharMatrix[x][y];

				// Glyph width is the font advance scaled to 80% of the cell height. Subtracting
				// half of it and adding 32*_scale centres the glyph in the cell.
				float cwo = scaledFont.charWidth(ch) * 64f / (float) scaledFont.mHeight * _scale * 0.8f;
				float cxl = x * 64f * _scale + _dx - cwo / 2f + 32f * _scale;

				scaledFont.charTextureInt(ch, mTextureIV);
				G.draw(gl, mTextureIV, cxl, cyt, cwo, (64f * _scale) * 0.8f);
			}

		}

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		super.draw(gl);
	}

	@Override
	protected void setCheckFixed(int CursorX2, int CursorY2) {
		findWords(CursorX2, CursorY2);
		for (ScanItem fut : mFindRet) {
			if (fut != null && fut.checkFinished())
				_parent.reloadTexture();
		}

		boolean is_all_fixed = true;
		for (ScanItem si : _scanWords) {
			is_all_fixed = is_all_fixed && si.IsFixed;
		}
		if (is_all_fixed && !isDone()) {
			setDone(true);
			changed();
			mSett.setTransparent();
			_isTransparent = true;
			_parent.reloadTexture();
			DBUtil.postScoreResult(_parent.Magazine, this);
		}
	}

	@Override
	public boolean hasHelp() {
		return _selectedWord != null && !mSett.no_hints;
	}

	@Override
	public String helpPreviewText() {
		if (_selectedWord == null)
			return null;
		String res = "";
		for (char c : _selectedWord.getWord().toCharArray()) {
			res += ' ' != c ? c : "*";
		}
		return res;
	}

	@Override
	public boolean applyHint() {
		synchronized (mSync) {
			mCompleteWords.clear();
			questItems = null;
			changed();
		}
		return super.applyHint();
	}

	@Override
	public void step(float delta) {
		super.step(delta);
	}

	@Override
	protected void loadGrid() {
		Grid = FormatReader.readTCRS(_parent.Magazine.id, Settings_2.id, (Settings_2.src));
		Load();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isDone())
			return false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if(_mscale != _scale){
				_mscale = _scale;
				
			}
			mClickPosition.mX = event.getX();
			mClickPosition.mY = event.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			// Only a tap without zoom or drag counts as a click
			if (_mscale != _scale || !(mClickPosition.distance(event.getX(), event.getY()) < 20))
				break;
			
			// Converts screen to unscaled grid pixels; x=200 with _dx=40 and _scale=2.5 gives 64,
			// which is column 1 in doClick.
			int mXx = (int) ((event.getX() - _dx) / _scale);
			int mYy = (int) ((event.getY() - _dy) / _scale);

			// Bounds are strict, so a tap on pixel 0 or beyond the size counts as outside, which
			// deselects the word and drops focus.
			if (mXx > 0 && mXx < _w && mYy > 0 && mYy < _h) {
				_parent.focus(this);
				
				doClick(mXx, mYy);

				// The tooltip shows the selected answer's letter count.
				if(Game.mKeyboard != null)
				if(_selectedWord != null)
				_parent.showKeyboardTooltip(String.format(Game.r.getString(R.string.label_num_words), _selectedWord.Data.word.length()));
				
				// Numeric answers get the numeric keyboard with the listed symbol keys disabled.
				if (numbers) {
					_parent.showKeyboard(KeyboardView.KeyboardType.numbers, this);
					
					Game.mKeyboard.setEnabledButton('?', false);
					Game.mKeyboard.setEnabledButton('+', false);
					Game.mKeyboard.setEnabledButton('-', false);
					Game.mKeyboard.setEnabledButton('.', false);
					Game.mKeyboard.setEnabledButton('*', false);
					Game.mKeyboard.setEnabledButton('/', false);

				} else
					_parent.showKeyboard(KeyboardView.KeyboardType.text, this);

				ensureCursorVisible();
			} else {
				if (_selectedWord != null) _selectedWord.setSelected(false);
				focused = false;
			}
			break;
		}
		}
		return false;
	}

}
