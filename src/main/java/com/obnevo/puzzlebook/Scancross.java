/*
 * Runs an arrow-word (scanword) puzzle grid on top of CrosswordBase. The constructor loads the
 * grid, wraps each container record in a ScanItem and pairs up items that share a hint cell. A tap
 * goes through onTouchEvent to doClick, which picks the selected word and the cursor cell.
 * keyPress then writes letters into CharMatrix along that word, using mCharStream to spot a fully
 * typed answer. draw paints the live OpenGL overlay, and renderTex paints a Canvas page in a fixed
 * layer order. CursorX/CursorY, _selectedWord, TileMatrix and CharMatrix are shared by all of
 * these paths.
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
import com.obnevo.puzzlebook.model.TextElement;
import com.obnevo.puzzlebook.model.TextItem;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class Scancross extends CrosswordBase {
	/**
	 * Touch-down position; a touch-up within 20 px of it counts as a tap.
	 */
	private AngleVector mClickPosition = new AngleVector();
	/**
	 * Value of _scale at touch-down; a tap is accepted only if the scale has not changed since, so
	 * pinch zooms are not treated as taps.
	 */
	private float _mscale;
	/**
	 * Characters typed one at a time for the current word; doClick resets it to an empty string
	 * whenever the selection moves to another word.
	 */
	String mCharStream;

	public Scancross(AngleSurfaceView view, Context parent,
			PageScreen pageScreen,
			PageObjectElement pageObj) 
	{
		super(view, parent, pageScreen, pageObj, true);

		// Each cell gets its own empty arrow list, and its tile is set to 6 before Load so the
		// cells Load leaves untouched can be found afterwards.
		ArrowsMatrix = new ArrayList[Colls][Rows];
		for (int j = 0; j < Colls; j++) {
			for (int k = 0; k < Rows; k++) {
				ArrowsMatrix[j][k] = new ArrayList<Arrow>();
				TileMatrix[j][k] = 6;
			}
		}

		Load();

		// Cells still at 6 after Load become 7; renderCells draws the header image only on tiles
		// equal to 7.
		for (int j = 0; j < Colls; j++) {
			for (int k = 0; k < Rows; k++) {
				if (TileMatrix[j][k] == 6) {
					TileMatrix[j][k] = 7;
				}
			}
		}

		// Sequential index given to each ScanItem, in the order of Grid.mScanData.
		int ps = 0;
		for (ScanWordContainer w : Grid.mScanData) {
			// A null record ends the constructor early, so later items, the hint-cell pairing and
			// recalcFinishedWords are all skipped.
			if (w == null) {
				Log.e(Game.TAG, "Invalid container record. ");
				return;
			}

			_scanWords.add(new ScanItem(w, this, ps ++));
		}

		// Maps the key "HX,HY" to the first item with Char > 0 at that hint cell. The map is never
		// updated after the first put, so a third item at the same key is compared only with the
		// first one stored.
		HashMap<String, ScanItem> hardBinds = new HashMap<String, ScanItem>();
		for (ScanItem scanItem : _scanWords) {
			if (scanItem.Char > 0) {
				ScanItem previous = hardBinds.get(scanItem.HX + "," + scanItem.HY);
				if (previous != null) {
					// The item with the larger Y gets CharPos 1 and the other gets 3; for example,
					// a previous Y of 2 and a current Y of 5 give the current item 1 and the
					// previous item 3.
					if(scanItem.Y > previous.Y) {
						scanItem.CharPos = 1;
						previous.CharPos = 3;
					}
					else if (scanItem.Y < previous.Y) {
						scanItem.CharPos = 3;
						previous.CharPos = 1;						
					}
					else if (
							 (scanItem.X == scanItem.HX || (scanItem.X > scanItem.HX)) &&
							 (previous.X == previous.HX || (previous.X < previous.HX))
						)
					{
						scanItem.CharPos = 3;
						previous.CharPos = 1;						
					}
					else {
						scanItem.CharPos = 1;
						previous.CharPos = 3;
					}						
				}
				else {
					hardBinds.put(scanItem.HX + "," + scanItem.HY, scanItem);
				}
			}
		}
		// Runs only after every ScanItem exists and has its CharPos set.
		recalcFinishedWords();
	}

	/**
	 * Cursor before the latest tap, so doClick can tell when the same cell is tapped twice.
	 */
	int _prevCursorY = 0;
	int _prevCursorX = 0;

	/**Selects the word under the given point.
	 * @param X - X coordinate
	 * @param Y - Y coordinate
	 */
	private void doClick(int X, int Y)
	{
		// X and Y are in unscaled grid pixels, 64 per cell; for example, X = 130 gives column 2.
		// Out-of-grid values are then clamped to the edge cells.
		if (TileMatrix == null || ArrowsMatrix == null) {
			return;
		}
		
		_prevCursorX = CursorX;
		_prevCursorY = CursorY;
		CursorX = (int)(X / 64.0F);
		CursorY = (int)(Y / 64.0F);
		
		if (CursorX<0) {
			CursorX=0;
		}
		if (CursorY<0) {
			CursorY=0;
		}
		if (CursorX>=Colls) {
			CursorX=Colls-1;
		}
		if (CursorY>=Rows) {
			CursorY=Rows-1;
		}
		
		// An arrow with id 1, 2, 4, 6, 8, 10 or 14 sets nohor and any other id sets ver; both can
		// end up true. The two flags only matter when the cell has two candidate words.
		boolean nohor = false;
		boolean ver = false;
		for (Arrow a : ArrowsMatrix[CursorX][CursorY]) {
			if (a.id == 1 || a.id==2 || a.id==4 || a.id==6 || a.id==8 || a.id==10 || a.id==14) {
				nohor = true;
			}
			else {
				ver = true;
			}
		}
		
		// findWords fills mFindRet with up to two candidate words for the cell.
		findWords(CursorX, CursorY);
		ScanItem si1 = mFindRet[0];
		ScanItem si2 = mFindRet[1];

		ScanItem _prevWord = _selectedWord;
		if (_selectedWord != null) {
			// The old word is deselected first; every branch below either re-selects a word or
			// leaves none selected.
			_selectedWord.setSelected(false);
		}
		
		// If the first candidate's image area (iC > 0) covers the tapped cell, both candidates are
		// dropped, so the image-area search below decides instead.
		ScanItem item = (si1 != null) ? si1 : si2;
		if (item != null) {
			ScanWordContainer data = item.Data;
			if (data.iC > 0) {
				if (CursorX >= data.iX && CursorX < data.iX + data.iC && CursorY >= data.iY && CursorY < data.iY + data.iR) {
					si1 = si2 = null;
				}				
			}
		}		
		
		// A second tap on the same cell switches words: after a word that is not Horizontal take
		// si1, after a Horizontal one take si2, and if that candidate is missing keep the old
		// word.
		if (_prevWord != null && _prevCursorY == CursorY && _prevCursorX == CursorX) {
			if (!_prevWord.Horizontal && si1 != null) {
				_selectedWord = si1;
			} else if (_prevWord.Horizontal && si2 != null) {
				_selectedWord = si2;
			} else {
				_selectedWord = _prevWord;
			}
			_selectedWord.setSelected(true);
		}
		else if (_prevWord != null && (_prevWord == si1 || _prevWord == si2)) {
			_prevWord.setSelected(true);
		}
		else {
			if (si1 != null && si2 != null) {
				// With two candidates, the arrow flags choose between them only when exactly one
				// flag is set; otherwise si1 is used.
				if (nohor && !ver) {
					_selectedWord = si1;
				}
				else if (!nohor && ver) {
					_selectedWord = si2;
				}
				else {
					_selectedWord = (mFindRet[0] == null) ? mFindRet[1] : mFindRet[0];
				}
			}
			else {
				_selectedWord = (si1 != null) ? si1 : si2;
			}
			
			// With no arrow word found, any item whose image rectangle holds the cursor is chosen,
			// the last match winning, and the cursor jumps to that item's first cell.
			if (_selectedWord == null) {				
				for (ScanItem scanItem : _scanWords) {
					if (scanItem.Data.iC > 0) {
						if (CursorX >= scanItem.Data.iX && CursorX < scanItem.Data.iX + scanItem.Data.iC && CursorY >= scanItem.Data.iY && CursorY < scanItem.Data.iY + scanItem.Data.iR) {
							_selectedWord = scanItem;
							CursorX = scanItem.X;
							CursorY = scanItem.Y;
						}
					}
				}
			}
			
			// Nothing was found, so _selectedWord stays null and mCharStream is left as it was.
			if (_selectedWord == null) {
				return;
			}
			
			_selectedWord.setSelected(true);
		}
		
		if (_selectedWord != null) {
			if (_prevWord != _selectedWord) {
				mCharStream = "";
			}
			
			// A tap inside the word's hint rectangle (HX, HY, HW, HH) moves the cursor to the
			// word's first cell.
			if (CursorX >= _selectedWord.HX && CursorX < _selectedWord.HX + _selectedWord.HW && 
				CursorY >= _selectedWord.HY && CursorY < _selectedWord.HY + _selectedWord.HH) 
			{
				CursorX = _selectedWord.X;
				CursorY = _selectedWord.Y;
			}
		}		
	}

	private void renderCells(Paint paint, Canvas canvas, float xs, float ys, float cw, float sc)
	{
		Paint linePaint = new Paint();
		linePaint.setColor(mSett.cell_border_color.getColor());
		// Grid lines are floored to whole pixels, with a minimum of 1. lw is half the line width,
		// so fills are inset and do not cover the strokes.
		float line_width = (float)Math.floor(mSett.grid_stroke_size * sc); if (line_width < 1) line_width = 1; 
		linePaint.setStrokeWidth(line_width);
		linePaint.setStyle(Paint.Style.STROKE);
		float lw = linePaint.getStrokeWidth() / 2;
		
		Paint red = new Paint();
		red.setColor(mSett.spec_digit_color.getColor());
		float sw = (float)Math.ceil(mSett.keyword_stroke_size * sc);
		float sww = sw / 2;
		red.setStrokeWidth(sw < 1 ? 1 : sw);
		red.setStyle(Paint.Style.STROKE);
		
		Paint teref = new Paint();
		teref.setColor(mSett.spec_digit_color.getColor());
		teref.setStyle(Paint.Style.FILL);
		teref.setLinearText(true);
		teref.setAntiAlias(true);
		teref.setTextAlign(Paint.Align.RIGHT);
		teref.setTypeface(Typeface.DEFAULT_BOLD);
		teref.setTextSize(18 * sc);
		
		// The header image is read again on every call from the magazine's data folder; it is null
		// when no header image is set.
		Bitmap header_image = mSett.header_image ==null ? null: 
			DBUtil.readMemoryFriendlyBitmap(
					DBUtil.DataPath + _parent.Magazine.id + "/" + mSett.header_image,
					true);				
		
		Paint paintCell = new Paint();
		paintCell.setColor(mSett.cell_color.getColor());
		paintCell.setStyle(Paint.Style.FILL);
		
		Paint paintSpecial = new Paint();
		paintSpecial.setColor(Color.argb(mSett.header_color.a, mSett.header_color.r, mSett.header_color.g, mSett.header_color.b));
		
		for (int i1 = 0; i1 < Rows; i1++)
		{
			float f5 = ys + i1 * cw;
			for (int i2 = 0; i2 < Colls; i2++)
			{
				float f4 = xs + i2 * cw;
				switch (TileMatrix[i2][i1])					
				{
				// Tiles 1 and 3 get only the header fill; 10 and 30 also get a line across the
				// middle; 5 and 6 are skipped entirely, with no fill and no border.
				case 1: 
				case 3: 
					canvas.drawRect(new RectF(f4 + lw, f5 + lw, f4 + cw - lw, f5 + cw - lw), paintSpecial);
					break;
					
				case 10: 
				case 30: 
					canvas.drawRect(new RectF(f4 + lw, f5 + lw, f4 + cw - lw, f5 + cw - lw), paintSpecial);
					canvas.drawLine(f4 + lw, f5 + lw + cw / 2, f4 + cw - lw, f5 + lw + cw / 2, linePaint);
					break;
					
				case 5: // '\005'
				case 6: // '\006'
					continue;
				}

				switch (TileMatrix[i2][i1])
				{
				case 1: // '\001'
				case 3: // '\003'
				case 10: // '\n'
				case 30: // '\036'
					break;

				default:
					// Cell colour, in order of priority: bit 2 of the special-cell data, then a
					// keyword character in the cell, then the plain cell colour.
					if ((Grid.mSpecData[i2][i1] & 2) != 0)					
						paintCell.setColor(mSett.spec_cell_color.getColor());
					else 
						paintCell.setColor(Grid.mKeywordChars != null && Grid.mKeywordChars[i2] != null && Grid.mKeywordChars[i2][i1] != null ? 
								mSett.spec_digit_background_color.getColor() : 
								mSett.cell_color.getColor());
						
					canvas.drawRect(f4 + lw, f5 + lw, f4 + cw - lw, f5 + cw - lw, paintCell);
					break;
				}				
				
				float f = f4 + cw;
				float f1 = f5 + cw;
				canvas.drawRect(f4, f5, f, f1, linePaint);
				if (header_image != null && !header_image .isRecycled() && TileMatrix[i2][i1] == 7)
				{
					canvas.drawBitmap(header_image,
							new Rect(0, 0, header_image.getWidth(), header_image.getHeight()),
							new RectF(f4 + lw, f5 + lw, f - lw, f1 - lw), paint);
				}
				
			}
		}

		// Borders and dividers are drawn after all the cells so they sit on top of the fills.
		renderBorders(cw, xs, ys, sc, canvas);
		renderDividers(cw, xs, ys, sc, canvas, linePaint);
		
		// Second pass for keyword cells: a frame inset by half its stroke, and the keyword
		// character drawn right-aligned 5*sc in from the bottom-right corner.
		for (int i1 = 0; i1 < Rows; i1++) 
		{
			float f5 = ys + i1 * cw;
			for (int i2 = 0; i2 < Colls; i2++)
			{
				float f4 = xs + i2 * cw;
				if (Grid.mKeywordChars == null || Grid.mKeywordChars[i2][i1] == null ) 
					continue;
				
				float f = (f4 + cw) - sww;
				float f1 = (f5 + cw) - sww;
				canvas.drawRect(f4 + sww, f5 + sww, f, f1, red);
				canvas.drawText(Grid.mKeywordChars[i2][i1], f - 5 * sc, f1 - 5 * sc, teref);
			}
		}
	}

	/**
	 * Each item with an image is drawn over its iC by iR cell rectangle; for example, iC = 2 with
	 * cw = 32 gives a width of 64.
	 */
	private void renderImages(Paint paint, Canvas canvas, float xs, float ys, float cw, float sc)
	{
		for (ScanItem scanWord : _scanWords)
		{
			if (scanWord.ImagePath == null)
				continue;
			
			ScanWordContainer data = scanWord.Data;
			float width = data.iC * cw;
			float  height = data.iR * cw;

			float y = ys + (data.iY * cw);
			float x = xs + (data.iX * cw);
			
			// Images are faded to alpha 75 once the puzzle is done; the alpha is set back to 255
			// at the end of the loop because the paint is shared.
			paint.setAlpha(isDone() ? 75 : 0xff);
			try {
				// The bitmap is recycled right after drawing; a load failure is reported and that
				// image is skipped.
				Bitmap bitmap = DBUtil.readMemoryFriendlyBitmap(scanWord.ImagePath);
				canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(x, y, x + width, y + height), paint);
				bitmap.recycle();
			}
			catch (Exception e) {
				DBUtil.postError(e, "Can't load image");
			}
			
			// The linker is drawn at the centre of the image area's first cell, and only for items
			// that have a hint cell.
			if (scanWord.Char > 0 && scanWord.HX >= 0) {
				renderLinker(scanWord, paint, canvas, x + cw / 2, y + cw / 2, sc, 1.0f);
			}
			
			paint.setAlpha(0xff);
		}
	}	
	
	private void renderLetters(Paint paint, Canvas canvas, float xs, float ys, float cw, float sc)
	{
		paint.setColor(mSett.text_color.getColor());
		paint.setLinearText(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextScaleX(1.0F);
		paint.setTypeface(Game.mDefaultCrossFontTypeFace);
		// Text is 0.6 of the cell size. With cw = 64 and sc = 1 the baseline is 32 + 19.2 - 4 =
		// 47.2 px below the cell top.
		float f6 = cw * 0.6F;
		paint.setTextSize(f6);
				
		for (int i1 = 0; i1 < Rows; i1++)
		{
			for (int i2 = 0; i2 < Colls; i2++)
			{
				char c = CharMatrix[i2][i1];
				if (c != 0)
				{
					float f = cw / 2;
					canvas.drawText("" + c, xs + (i2 * cw) + f, ys + (i1 * cw) + f + f6 / 2 - 4 * sc, paint);					
				}
			}
		}
	}

	private void renderQuest3(Paint paint, Canvas canvas, float questScale, float xs, float ys) 
	{
		TextElement quest = mSett.quest;
		// Returns with nothing drawn when the clue area has no position, no size or fewer than one
		// column.
		if (quest.x == - 1 || quest.y == - 1 || quest.width <= 0 || quest.height <= 0 || quest.cols_count < 1)
			return;		
		
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextScaleX(1.0F);
		paint.setFakeBoldText(false);
		paint.setTypeface(Typeface.create(mSett.quest.font,Typeface.NORMAL));		
		paint.setColor(mSett.quest.color.getColor());

		paint.setSubpixelText(true);
		paint.setLinearText(true);					
		paint.setFlags(paint.getFlags() | Paint.LINEAR_TEXT_FLAG);
		paint.setTextSize(mSett.quest.size);
		
		// The clue origin is the scaled setting position minus the xq/yq offsets passed to
		// renderTex.
		float x =  mSett.quest.x * questScale - xs, y = mSett.quest.y * questScale - ys;
		ArrayList<TextItem> items = new ArrayList<TextItem>();
		
		// Colours are written as hex strings for the \c colour escapes that TextHelper.parse
		// reads.
		String delim = Integer.toHexString(mSett.delimiter_color.getColor());
		String c1 = Integer.toHexString(mSett.quest.color.getColor());
		String c2 = Integer.toHexString(mSett.quest_color_complete.getColor());
		
		String hor = "", ver = "";
		for (ScanItem scanItem : _scanWords)
		{
			// Only items with no hint cell inside the grid (HX < 0) and a first line are listed as
			// clues here.
			if (scanItem == null || 
				scanItem.Lines == null ||
				scanItem.Lines[0] == null || 
				scanItem.HX >= 0
				) 
			{
				continue;
			}

			if (scanItem.Horizontal) {
				// Each clue is its description followed by the answer length, for example "River
				// (4)", in the complete colour if IsFixed. It is followed by the delimiter in its
				// own colour and, if one_clue_per_row is set, a line break.
				hor += (hor.equals("") ? "" : " ") + 
					"\\c" + (scanItem.IsFixed ? c2 : c1) + scanItem.Data.description + " (" + scanItem.Data.word.length() + ")"
					+ "\\c\\c" + delim + mSett.char_delim + "\\c" + (mSett.one_clue_per_row ? "\\n" : "");
			}
			else {
				ver += (ver.equals("") ? "" : " ") + 
					"\\c" + (scanItem.IsFixed ? c2 : c1) + scanItem.Data.description + " (" + scanItem.Data.word.length() + ")"
					+ "\\c\\c" + delim + mSett.char_delim + "\\c" + (mSett.one_clue_per_row ? "\\n" : "");
			}
		}
		
		// Layout order is: horizontal header, horizontal clues, vertical header, vertical clues.
		items.addAll(TextHelper.parse(mSett.quest_hor_header));
		items.addAll(TextHelper.parse(hor));
		items.addAll(TextHelper.parse(mSett.quest_ver_header));
		items.addAll(TextHelper.parse(ver));
		
		// save/restore keeps the clue scaling around (x, y) from affecting later drawing.
		canvas.save();
		canvas.scale(questScale,questScale,x,y);
		ArrayList<ImposeItem> imp = TextHelper.impose(mSett.quest, items, paint);			
		TextHelper.render(mSett.quest, imp, paint, canvas, x, y);
		canvas.restore();
	}
	
	@Override
	public void draw(GL10 gl)
	{
		// Nothing is drawn live once the puzzle is done; renderTex then paints the letters
		// instead.
		if (isDone()) {
			return;
		}
		
		G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);		
		
		for (int i1 = 0; i1 < Rows; i1++)
		{
			float f5 = i1 * 64 * _scale + _dy;
			for (int i2 = 0; i2 < Colls; i2++)
			{
				float f4 = i2 * 64 * _scale + _dx;
				// Fixed cells take the fixed colour, and tiles equal to 2 take the select colour
				// only while focused; all other cells get no highlight.
				if (TileMatrixFixed[i2][i1] > 0) {
					gl.glColor4f(mSett.fixed_color.fr, mSett.fixed_color.fg, mSett.fixed_color.fb, mSett.fixed_color.fa);
				}
				else if (TileMatrix[i2][i1] == 2 && focused) {
					gl.glColor4f(mSett.select_color.fr, mSett.select_color.fg, mSett.select_color.fb, mSett.select_color.fa);
				}
				else {
					continue;
				}
				
				G.draw(gl, _cursor, f4, f5, 64 * _scale, 64 * _scale);
			}
		}
		
		if (focused) {			
			// The cursor cell uses the select colour with every component, alpha included, divided
			// by 1.5.
			gl.glColor4f(mSett.select_color.fr / 1.5f, mSett.select_color.fg / 1.5f, mSett.select_color.fb / 1.5f, mSett.select_color.fa / 1.5f);
			
			float f5 = _dx + CursorX * 64 * _scale;
			float f6 = _dy + CursorY * 64 * _scale;
			G.draw(gl, _cursor, f5, f6, 64 * _scale, 64 * _scale);
		}
		
		// The smaller font is used when a cell is under 64 px on screen, that is when _scale < 1.
		AngleFont font = 64 * _scale < 64 ? Game.crossFontSmall : Game.crossFont;
		G.bindTexture(font.mTexture, gl, GL10.GL_LINEAR);
		
		gl.glColor4f(1, 1, 1, 1);
		// Glyphs are blended with GL_ONE. The standard alpha blend is restored before super.draw
		// so the base class draws as usual.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(mSett.text_color.fr, mSett.text_color.fg, mSett.text_color.fb, mSett.text_color.fa);

		float f = 64 * _scale;
		
		for (int i1 = 0; i1 < Rows; i1++)
		{
			float f6 = i1 * f + _dy + (9 * _scale);
			for (int i2 = 0; i2 < Colls; i2++)
			{
				float f5 = i2 * f + _dx;
				char c = CharMatrix[i2][i1];
				if (c == 0) {
					continue;
				}

				// Glyph width is scaled so the font height fills 64 px, times _scale and 0.8; the
				// glyph is then centred in its cell.
				float f4 = (font.charWidth(c) * 64 / font.mHeight) * _scale * 0.8f;
				f5 = (f5 + f / 2) - f4 / 2;					
				font.charTextureInt(c, mTextureIV);
				G.draw(gl, mTextureIV, f5, f6, f4, f * 0.8f);
			}
		}
		
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		super.draw(gl);
	}
	
	@Override
	public boolean hasHelp() 
	{		
		return _selectedWord != null && !mSett.no_hints;
	}
	
	@Override
	public String helpPreviewText() 
	{
		if (_selectedWord == null) 
		{
			return null;
		}
		else if (_selectedWord.
				HX == -1 || _selectedWord.HY == -1) 
		{
			String text = "";

			// For a word with no hint cell, the preview is the word with each space shown as '*';
			// for example, "AB C" becomes "AB*C".
			char[] wa = _selectedWord.getWord().toCharArray();
			for (int i = 0; i < wa.length; i++) {
				text += ' ' == wa[i] ? "*" : "" + wa[i];				
			}
			return text;
		}
		else {
			return _selectedWord.Data.description != null ?
					_selectedWord.Data.description.trim() 
					: null;
		}
	}	
	
	@Override
	public boolean keyPress(KeyEvent event, ArrayList<String> words, int type_if,
			int spec_id) {
		String chars = null;
		
		// A suggestion is chosen by an exact case-insensitive match of the answer first, then the
		// first word of the same length, then the first word in the list.
		if (words!=null && _selectedWord!=null) {
			//looking for the same word, then for a word of the same length
			for (String word : words) 
			{
				if (word.equalsIgnoreCase(_selectedWord.Data.word)) 
				{
					chars = word;
					break;
				}
			}

			if (chars == null)
				for (String word : words) 
				{
					if (word.length() == _selectedWord.Data.word.length()) 
					{
						chars = word;
						break;
					}
				}				
		}
		
		if (chars == null && words !=null) chars = words.get(0);
		// A suggestion that fails the word pattern is consumed as handled and nothing changes.
		if (chars !=null && !chars.matches(Game.r.getString(R.string.word_regexp)))
			return true; 
			
		int keyCode = 0;
		int unicode = 0;
		boolean down = false;
		
		String t = chars;
		// When a key event is present, its characters take the place of the suggestion.
		if (event != null) {
			down = event.getAction() == KeyEvent.ACTION_DOWN;
			t = event.getCharacters();
			keyCode = event.getKeyCode();
			event.getScanCode();
			unicode = event.getUnicodeChar();
			event.getFlags();
		}
		

		// spec_id 0, 3 and 4 are consumed with no effect, 1 acts as delete, 2 as space, and any
		// other value is used as a character code.
		if (spec_id != -1) 
		{
			switch (spec_id)
			{
			case 0:
				return true;
				
			case 1:
				keyCode = 67;//KeyEvent.KEYCODE_DEL;
				break;
				
			case 2:
				keyCode = 62;//KeyEvent.KEYCODE_SPACE;
				unicode = 32;
				break;
				
			case 3:
			case 4:
				return true;
				
			default:
				t = new String(new char[] { (char)spec_id });
				break;
			}
		}	
		
		// input is handled when the key is released
		if (down) {
			return false;
		}		
		
		char[] chs;
		boolean empty = t == null;

		ScanItem selWrd = _selectedWord;
		if (selWrd == null) {
			return false;
		}

		// rl and cl are the cursor's offsets from the word's first cell.
		int rl = CursorX - selWrd.X;
		int cl = CursorY - selWrd.Y;
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			
			// Deleting on a check-fixed cell erases nothing; the cursor moves back to the nearest
			// earlier cell of the word that is not check-fixed.
			if (isCheckFixed(CursorX, CursorY)) {
				int rx = CursorX;
				int ry = CursorY;
				if (_selectedWord.Horizontal) {
					rx--;
					for (; rx >= _selectedWord.X; rx--) {
						if (!isCheckFixed(rx, CursorY)) {
							CursorX = rx;
							break;
						}
					}					
				} else {
					ry--;		
					for (; ry >= _selectedWord.Y; ry--) {
						if (!isCheckFixed(CursorX, ry)) {
							CursorY = ry;
							break;
						}
					}
				}
				return false;
			}			
			
			// Clears the cell and steps back one cell, except on the word's first cell.
			CharMatrix[CursorX][CursorY] = 0;
			if (_selectedWord.Horizontal)
				CursorX = (rl > 0) ? CursorX - 1 : CursorX;
			else
				CursorY = (cl > 0) ? CursorY - 1 : CursorY;			
			ensureCursorVisible();
			_selectedWord.checkFinished();	
			changed();
			return true;
		}		
		
		// Space becomes a single zero character, which leaves the cell empty.
		chs = keyCode == KeyEvent.KEYCODE_SPACE ? new char[1] : null;				
		if (empty && Game.isRu())
			chs = keyCodeCorrect(keyCode, chs);
		
		if ((t != null && t.length() != 0) || chs != null) 
			chs = chs == null ? t.toCharArray() : chs;
		else if (unicode > 0)
			chs = new char[] { (char)unicode };
		else		
			return false;
		
		boolean prevFinished;
		chs = new String(chs).toUpperCase().toCharArray();		

		String currWrd = null;
		// Only single characters go into mCharStream. If its last WordLength characters equal the
		// answer, for example "XXCAT" with answer "CAT", the whole word is filled at once.
		if (chs.length == 1) {
			mCharStream = mCharStream + "" + chs[0];
		}
		
		if (_selectedWord != null && mCharStream.length() >= _selectedWord.Data.word.length()) {
			currWrd = mCharStream.substring(mCharStream.length() - _selectedWord.Data.word.length(), mCharStream.length());
			if (currWrd.equalsIgnoreCase(_selectedWord.Data.word)) {
				_selectedWord.setChars(currWrd.toCharArray());
				_selectedWord.checkFinished();
				
				if (Settings.SCAN_VIBRO_ON_CORRECT) {
					Game.mVibrator.vibrate(100);				
				}
				
				if (Settings.PLAY_SOUND_ON_CORRECT) {
					MagazineUI.playPool(MagazineUI.sound_correct);
				}
				
				recalcFinishedWords();
				_parent.redraw();
				return true;
			}
		}
		
		// Finished state before writing, so the correct-answer feedback fires only on the change
		// to finished.
		prevFinished = _selectedWord.checkFinished();		
		// Input that matches the whole word is written in one go; chs is then emptied so the
		// per-cell loops below write nothing.
		if (_selectedWord.match(chs)) { //full word
			for (int i = 0; i < _selectedWord.WordLength; i++)
			{
				if (_selectedWord.Horizontal) {
					CharMatrix[_selectedWord.X + i][_selectedWord.Y] = chs[i];
				}
				else {
					CharMatrix[_selectedWord.X][_selectedWord.Y + i] = chs[i];
				}				
			}
			
			_selectedWord.pointCursor(100);	
			chs = new char[0];
		}
			
		if (_selectedWord.Horizontal && rl < _selectedWord.WordLength) 
		{
			// Cells left from the cursor to the end of the word; one input character is placed per
			// cell.
			rl = _selectedWord.WordLength - (CursorX - _selectedWord.X);
			for (int i = 0; i < rl; i++) 
			{
				if (i >= chs.length) {
					break;
				}
				
				// A cell that is not check-fixed takes the character and is marked. The cursor
				// then moves to the first empty cell from here on; if there is none and the next
				// cell is check-fixed, it moves to the next cell that is empty or not check-fixed.
				if (!isCheckFixed(CursorX, CursorY)) 
				{
					CharMatrix[CursorX][ CursorY]= chs[i];
					setCheckFixed(CursorX, CursorY, true);
					boolean emptyFound = false;
					for (int j = CursorX; j < _selectedWord.X + _selectedWord.WordLength; j++) {
						if (CharMatrix[j][CursorY] == 0) {
							CursorX = j;
							emptyFound = true;
							break;
						}
					}

					if (!emptyFound && isCheckFixed(CursorX + 1, CursorY))
					{
						for (int j = CursorX + 1; j < _selectedWord.X + _selectedWord.WordLength; j++) {
							if (CharMatrix[j][CursorY] == 0 || !isCheckFixed(j, CursorY)) {
								CursorX = j;
								break;
							}
						}
					}
					
					CursorX = CursorX < 0 ? 0 : CursorX;
					CursorX = CursorX >= Colls ? (Colls - 1) : CursorX;
				}
				else if (CharMatrix[CursorX][CursorY] == chs[i]) {
					CursorX += CursorX == (_selectedWord.X + _selectedWord.WordLength) ? 0 : 1;
				}
			}
		}
		
		else if (!_selectedWord.Horizontal && cl < _selectedWord.WordLength) {
			cl = _selectedWord.WordLength - (CursorY - _selectedWord.Y);
			for (int i = 0; i < cl; i++)  {
				if (i >= chs.length) {
					break;
				}
					
				if (!isCheckFixed(CursorX, CursorY)) 
				{
					CharMatrix[CursorX][CursorY] = chs[i];
					setCheckFixed(CursorX, CursorY, true);

					boolean emptyFound = false;
					for (int j = CursorY; j < _selectedWord.Y + _selectedWord.WordLength; j++) {
						if (CharMatrix[CursorX][j] == 0) {
							CursorY = j;
							emptyFound = true;
							break;
						}
					}

					if (!emptyFound && isCheckFixed(CursorX, CursorY + 1))
					{
						for (int j = CursorY + 1; j < _selectedWord.Y + _selectedWord.WordLength; j++) {
							if (CharMatrix[CursorX][j] == 0 || !isCheckFixed(CursorX, j)) {
								CursorY = j;
								break;
							}
						}
					}
					
					CursorY = CursorY < 0 ? 0 : CursorY;
					CursorY = CursorY >= Rows ? (Rows - 1) : CursorY;
				}
				else if (CharMatrix[CursorX][CursorY] == chs[i]) {
					CursorY += CursorY == (_selectedWord.Y + _selectedWord.WordLength) ? 0 : 1;
				}					
			}				
		}		
		
		// Keeps the cursor inside the selected word's span after any moves above.
		CursorX = CursorX < _selectedWord.X ? _selectedWord.X : 
				((CursorX >= _selectedWord.X + _selectedWord.WordLength) ? (_selectedWord.X + _selectedWord.WordLength - 1) : CursorX);		
		CursorY = CursorY < _selectedWord.Y ? _selectedWord.Y : 
				((CursorY >= _selectedWord.Y + _selectedWord.WordLength) ? (_selectedWord.Y + _selectedWord.WordLength - 1) : CursorY);			

		if (!prevFinished && _selectedWord.checkFinished()) {			
			if (Settings.SCAN_VIBRO_ON_CORRECT) {
				Game.mVibrator.vibrate(100);				
			}			
			
			if (Settings.PLAY_SOUND_ON_CORRECT) {
				MagazineUI.playPool(MagazineUI.sound_correct);
			}
			recalcFinishedWords();
		}
		
		ensureCursorVisible();
		
		changed();
		
		return true;
	} 	
	
	@Override
	public boolean onTouchEvent(MotionEvent e) 
	{
		if (isDone()) 
			return false;
		
		switch (e.getAction())
		{
		case MotionEvent.ACTION_DOWN: 
			_mscale = _scale;
			mClickPosition.mX = e.getX(); 
			mClickPosition.mY = e.getY(); 
			break;
		
		case MotionEvent.ACTION_UP:
			// A tap needs an unchanged scale and less than 20 px of movement.
			if (_mscale == _scale && mClickPosition.distance(e.getX(), e.getY()) < 20) 
			{
				// Converts screen coordinates to unscaled grid pixels; a point on or past any edge
				// (including 0) drops focus instead.
				int cx = (int)((e.getX() - _dx) / _scale);
				int cy = (int)((e.getY() - _dy) / _scale);
				if (cx <= 0 || cx >= _w || cy <= 0 || cy >= _h)
				{
					focused = false;
					return false;
				}
				
				_parent.focus(this);
				
				doClick(cx, cy);
				if (Game.mKeyboard != null && _selectedWord != null) 
				{
					// Words with no hint cell show no tooltip; others show their description with
					// "- " removed.
					if (_selectedWord.HX == -1) {
						_parent.showKeyboardTooltip(null);
					}
					else {
						_parent.showKeyboardTooltip(_selectedWord.getDescription().replace("- ", ""));
					}						
				}
				
				_parent.showKeyboard(KeyboardView.KeyboardType.text, this);				
			}
			break;
		}
		
		return false;
	}

	@Override
	public void renderTex(Paint paint, Canvas canvas, float xs, float ys, float w, float h, float questScale, float xq, float yq) 
	{
		// The grid is scaled to fit w by h. For example, _w = 640, _h = 960, w = 320 and h = 640
		// give sc = min(0.667, 0.5) = 0.5 and cw = 32.
		float sc = Math.min(h / _h, w / _w);
		float cw = 64.0F * sc;

		// Layer order: images, then cells, text, arrows, clues, and the letters last, only once
		// the puzzle is done.
		renderImages(paint, canvas, xs, ys, cw, sc);
		renderCells(paint, canvas, xs, ys, cw, sc);
		renderText(paint, canvas, xs, ys, cw, sc);
		renderArrows(paint, canvas, xs, ys, cw, sc);
		renderQuest3(paint, canvas, questScale, xq, yq);
		
		if (isDone()) {
			renderLetters(paint, canvas, xs, ys, cw, sc);
		}
	}
	
    @Override
	public void step(float dt)
	{
    	super.step(dt);
	}
}
