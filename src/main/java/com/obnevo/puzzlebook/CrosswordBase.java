/*
 * Base page object for a crossword or scanword grid. The constructor loads the grid through
 * loadGrid, sizes every per-cell matrix as [column][row], seeds letters through readInitData and,
 * when dividers are on, marks which cell sides get a divider line. Player progress goes to and
 * from CloudSaver as one encoded string of opened words. setCheckFixed and recalcFinishedWords
 * recompute solved words and, once all are solved, mark the page done, make it transparent and
 * post the score. The render helpers draw borders, dividers, arrow sprites, clue text and linker
 * letters onto a Canvas, using a cell size and an origin supplied by the caller.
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

import com.angle.AngleSurfaceView;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.PageObjectCrosswordElement;
import com.obnevo.puzzlebook.model.PageObjectElement;

import java.util.ArrayList;
import java.util.HashMap;

public class CrosswordBase extends PageObject{

	/**
	 * Bit flags for one cell side each, combined in DivisionMatrix; all four together give 15.
	 */
	public static final int D_LEFT = 1;
	public static final int D_TOP = 2;
	public static final int D_RIGHT = 4;
	public static final int D_BOTTOM = 8;	

	/**
	 * Unscaled cell size; the grid's unscaled size is this times the cell count, so 10 columns
	 * give _w = 640.
	 */
	protected final float _tileSize = 64;
	protected final Context _context;
	protected final AngleSurfaceView _view;
	
	protected final boolean _isHor;

	protected final float _w;
	protected final float _h;
	protected float _width = 0, _height = 0;
	
	protected float _dw;
	protected float _dh;
	protected int brd_l;
	protected int brd_t;

	public ScanWordGrid Grid = null;
	public int CursorY = 0;
	public int CursorX = 0;
	public int ImageNum = 1;
	public int Rows;
	public int Colls;
    public int[][] DivisionMatrix;
	/**
	 * Holds the _scanWords index of the horizontal word covering each cell, or -1 when none does;
	 * FindWordMatrixVer does the same for vertical words. findWords reads both.
	 */
	public int[][] FindWordMatrixHor;
	public int[][] FindWordMatrixVer;
    public int[][] TileMatrix;
    public int[][] TileMatrixFixed;
	public char[][] CharMatrix;
	public ArrayList<Arrow>[][] ArrowsMatrix;
	
	/**
	 * Shared two-slot result of findWords: slot 0 is the horizontal word, slot 1 the vertical
	 * word. Every findWords call overwrites it, so callers read it before the next call.
	 */
	public ScanItem[] mFindRet;
	protected ArrayList<ScanItem> _scanWords = new ArrayList<ScanItem>();
	protected float _scale;
	protected float _dx;
	protected float _dy;
	protected int[] _cursor = new int[]{688, 23, 16, -16};
	protected ScanItem _selectedWord;
	protected ScanItem _selectedWordOpposite;

	
	PageObjectCrosswordElement mSett;
	

	protected int [] mTextureIV = new int[4];
	protected boolean _isTransparent;
	
	/**
	 * loadGrid runs before _view and _context are assigned, so an override of loadGrid must not
	 * use them.
	 */
	public CrosswordBase(AngleSurfaceView view, Context context, PageScreen parent, PageObjectElement sett, boolean isPortable) {
		super(parent, sett, isPortable);
		this.mFindRet = new ScanItem[2];
		mSett = (PageObjectCrosswordElement)sett;
		loadGrid();
		// Dividers are drawn if either the grid format asks for them or the page setting enables
		// them.
		Grid.drawDividers = Grid.drawDividers || mSett.estonian_dividers;
		
		_view = view;
		_context = context;
		
		Colls = Grid.mCols;
		Rows = Grid.mRows;

		_w = Colls * _tileSize;
		_h = Rows * _tileSize;
		_width = _w;
		_height = _h;
		_isHor = _h > _w;

		FindWordMatrixHor = new int[Colls][Rows];
		FindWordMatrixVer = new int[Colls][Rows];
		DivisionMatrix = new int[Colls][Rows];
		
		for (int x = 0; x < Colls; x++)
			for (int y = 0; y < Rows; y++) {
				FindWordMatrixHor[x][y] = -1;
				FindWordMatrixVer[x][y] = -1;
				// Each cell starts with all four sides set, then loses the sides on the grid edge;
				// in a 3x2 grid, cell (0,0) ends as 15 minus LEFT and TOP, which is 12
				// (RIGHT|BOTTOM).
				DivisionMatrix[x][y] = (D_LEFT | D_TOP | D_RIGHT | D_BOTTOM);
				if (x == 0) DivisionMatrix[x][y] &= ~D_LEFT;
				if (x == Colls - 1) DivisionMatrix[x][y] &= ~D_RIGHT;
				if (y == 0) DivisionMatrix[x][y] &= ~D_TOP;
				if (y == Rows - 1) DivisionMatrix[x][y] &= ~D_BOTTOM;
			}

		TileMatrix = new int[Colls][Rows];
		CharMatrix = new char[Colls][Rows];
		TileMatrixFixed = new int[Colls][Rows];
		// CharMatrix must be allocated before this call, because readInitData writes into it.
		readInitData();

		if(Grid.drawDividers)
			createDivMatrix();

	}

	/**
	 * Clears the sides inside each word, using the literals 4, 1, 8 and 2 for D_RIGHT, D_LEFT,
	 * D_BOTTOM and D_TOP. Every letter loses its left side (except in column 0), and every letter
	 * but the last loses its right side. A horizontal word at x = 2..4 keeps only the right side
	 * of cell 4, so the divider after a word is drawn by its last letter.
	 */
	private void createDivMatrix() {
		for(ScanWordContainer c: Grid.mScanData) {
			int len = c.word.length();
			if(c.horizontal) {
				for (int x = c.x; x < c.x + len; x++) {
					if(x < c.x + len - 1) DivisionMatrix[x][c.y] &= ~4;
					if(x > 0) DivisionMatrix[x][c.y] &= ~1;
				}
			} else {
				for (int y = c.y; y < c.y + len; y++) {
					if(y < c.y + len - 1) DivisionMatrix[c.x][y] &= ~8;
					if(y > 0) DivisionMatrix[c.x][y] &= ~2;
				}
			}
		}
	}

	@Override public boolean hasReset() {
		return true;
	}
	protected void setCheckFixed(int i, int j) {
		setCheckFixed(i, j, false);
	}
	@Override
	public ArrayList<String[]> GetSaveData() {
		ArrayList<String[]> data = new ArrayList<>();
		String ar = "";
		if(!isDone()) {
			for (ScanItem i : _scanWords) {
				if (i != null && i.Data != null) {
					i.Data.word_open = i.getWord();
					if (i.Data.word_open.trim().length() != 0) {
						if (DBUtil.wordNormalize(i.Data.word_open).equalsIgnoreCase(i.Data.word)) {
							ar += (char) (i.Data.id + 1000) + "\uFFFF";
						} else {
							ar += (char) (i.Data.id + 1000) + i.Data.word_open + "\uFFFF";
						}
					}
				}
			}
			data.add(new String[] { "s", ar });
		} else {
			data.add(new String[] { "s", null });
		}
		data.add(new String[]{"isDone",isDone() ? "1" : "0"});
		return data;
	}

	/**
	 * Completion is checked over every word, not just the two crossing this cell. checkFinished
	 * runs on both crossing words even when refresh is false, and only the texture reload is
	 * skipped.
	 */
	protected void setCheckFixed(int x, int y, boolean refresh) {
		findWords(x, y);

		for (ScanItem p : mFindRet)
			if (p != null) {
				boolean ret = p.checkFinished();
				if (!refresh) continue;
				if(ret) _parent.reloadTexture();
			}
		
		boolean complete = true;
		for(ScanItem s: _scanWords) {
			if(!s.IsFixed) complete = false;
		}
		if(complete && !isDone()) {
			setDone(true);
			focused = false;
			mSett.setTransparent();
			_isTransparent = true;
			_parent.hideKeyboard();
			changed();
			_parent.reloadTexture();
			DBUtil.postScoreResult(_parent.Magazine, this);
		}
	}

	/**
	 * A missing or empty save leaves the current state untouched. Any exception is logged, and
	 * words restored before the failure keep their values.
	 */
	@Override
	public void Load() {
		try {
			HashMap<String, String> data = CloudSaver.load(_parent.Magazine, this);
			if(data == null || data.size() == 0)
				return;

			boolean isDone = "1".equals(data.get("isDone"));
			setDone(isDone, false);
			if (isDone()) {
				// A finished puzzle is restored by showing every answer, so no per-word data is
				// needed.
				for (ScanWordContainer swc : Grid.mScanData) {
					swc.word_open = "" + swc.word;
				}
				mSett.setTransparent();
				_isTransparent = true;
				if(data.get("s") != null)
					changed();
			} else {
				String w = data.get("s");
				if (w != null && w.length() > 0) {
					String[] words = w.split("\uffff");
					for (int i = 0; i < words.length; i++) {
						String sw = words[i];
						// Decodes the id written by GetSaveData; a marker below 1000 is taken as
						// the raw id.
						int id = sw.charAt(0);
						if (id >= 1000)
							id -= 1000;
						// A record holding only the marker char means the word was saved as
						// solved, so the answer itself is restored in upper case.
						boolean cap = (sw.length() == 1);
						
						for (ScanWordContainer swc : Grid.mScanData) {
							if(id != swc.id)
								continue;
							
							if (cap) {
								swc.word_open = "" + swc.word.toUpperCase();
							} else {
								swc.word_open = sw.substring(1, sw.length());
							}
							break;
						}
						
						
					}
				}
			}
		} catch (Exception ex) {
			Log.e(Game.TAG, ex.getMessage(), ex);
		}	
	}

	/**
	 * Fills the selected word with its answer and rechecks all words; it returns false and changes
	 * nothing when no word is selected.
	 */
	@Override
	public boolean applyHint() {
		if (_selectedWord != null) {
			_selectedWord.setChars(_selectedWord.Data.word.toCharArray());
			recalcFinishedWords();
			_parent.reloadTexture();
			
			return true;
		}
		return false;
	}

	@Override
	public void keyboardSizeChanged(int kb) {
		ensureCursorVisible();
	}
	
	@Override
	public void release() {
		disposed = true;
	}

	/**
	 * Does nothing on a finished puzzle. Otherwise it wipes typed letters and fixed flags, then
	 * reapplies the letters given at start through readInitData.
	 */
	@Override
	public void resetPuzzle() {
		if(isDone())
			return;
		for(int i = 0; i < Colls; i++)
			for(int j = 0; j < Rows; j++) {
				CharMatrix[i][j] = 0;
				TileMatrixFixed[i][j] = 0;
			}
		this.readInitData();
		this.recalcFinishedWords();
		_parent.reloadTexture();
		changed();		
	}
	
	protected void renderDividers(float cell_size, float ox, float oy, float bs, Canvas canvas, Paint p) {
		if(disposed) return;

		if(mSett.divider_color != null){
			p.setColor(mSett.divider_color.getColor());
		} else {
			p.setColor(mSett.cell_border_color.getColor());
		}

		// The stroke is the border size scaled by bs, rounded up and at least 1. For dividers it
		// is raised to at least 4, so size 1.5 at bs 2 gives 3 and is drawn at 4.
		float ts = (float) Math.ceil(mSett.border_stroke_size * bs);
		ts = (ts < 1) ? 1 : ts;
		if(Grid.drawDividers){
			p.setStrokeWidth((ts < 4) ? 4 : ts);
			p.setStyle(Paint.Style.STROKE);
			for (int y = 0; y < Rows; y++) {
				float dy = y * cell_size + oy;
				for (int x = 0; x < Colls; x++) {
					float dx = x * cell_size + ox;
					if ((DivisionMatrix[x][y] & D_LEFT) == D_LEFT)
						canvas.drawLine(dx, dy, dx, dy + cell_size, p);
					if ((DivisionMatrix[x][y] & D_RIGHT) == D_RIGHT)
						canvas.drawLine(dx + cell_size, dy, dx + cell_size,
								dy + cell_size, p);
					if ((DivisionMatrix[x][y] & D_TOP) == D_TOP)
						canvas.drawLine(dx, dy, dx + cell_size, dy, p);
					if ((DivisionMatrix[x][y] & D_BOTTOM) == D_BOTTOM)
						canvas.drawLine(dx, dy + cell_size, dx + cell_size,
								dy + cell_size, p);
				}
			}
		}
	}

	/**
	 * With border_type 0, each non-hole cell (tile value 6 counts as a hole) outlines the sides
	 * facing a hole or the grid edge. The zero-width rectangles draw as lines in STROKE style.
	 * border_type 1 draws a single rectangle, starting brd_l cells in from the origin.
	 */
	protected void renderBorders(float cell_size, float ox, float oy, float bs, Canvas canvas) {
		if(disposed) return;

		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.argb(mSett.border_color.a, mSett.border_color.r, mSett.border_color.g, mSett.border_color.b));
		float ts = (float) Math.ceil(mSett.border_stroke_size * bs);
		ts = (ts < 1) ? 1 : ts;
		p.setStrokeWidth(ts);

		if (mSett.border_type == 0) {
			for (int y = 0; y < Rows; y++) {
				float dy = y * cell_size + oy;
				for (int x = 0; x < Colls; x++) {
					float dx = x * cell_size + ox;
					if (TileMatrix[x][y] == 6)
						continue;

					if (x == 0 || TileMatrix[x - 1][y] == 6)
						canvas.drawLine(dx, dy, dx, dy + cell_size, p);
					if (x == Colls - 1 || TileMatrix[x + 1][y] == 6)
						canvas.drawRect(dx + cell_size, dy, dx + cell_size,
								dy + cell_size, p);
					if (y == 0 || TileMatrix[x][y - 1] == 6)
						canvas.drawRect(dx, dy, dx + cell_size, dy, p);
					if (y == Rows - 1 || TileMatrix[x][y+1] == 6)
						canvas.drawRect(dx, dy + cell_size, dx + cell_size,
								dy + cell_size, p);
					
				}
			}			
		} else if (mSett.border_type == 1) {
			canvas.drawRect(ox + brd_l * cell_size, oy + brd_l * cell_size, ox
					+ Colls * cell_size, oy + Rows * cell_size, p);
		}

	}

	protected void renderArrows(Paint p, Canvas canvas, float ox, float oy, float cell_size, float bs) {
		if(mSett.no_arrows || disposed) return;
		
		// The arrow bitmap is a sprite sheet; each Arrow names the top-left corner of a 256x256
		// tile in it, and the tile is stretched over the cell.
		Bitmap arrows_bmp = Game.getArrowBitmap(_parent.Magazine);
		if(arrows_bmp.isRecycled())
			return;
		for (int y = 0; y < Rows; y++) {
			float dy = y * cell_size + oy;
			for (int x = 0; x < Colls; x++) {
				float dx = x * cell_size + ox;
				{
					ArrayList al = ArrowsMatrix[x][y];
					if(al == null)
						continue;
					for(Object ao: al) {
						if(arrows_bmp.isRecycled()) 
							continue;
						
						Arrow a = (Arrow) ao;
						// aligned arrows are shifted up (1) or down (2) within the cell
						if(a.align != 0 && (a.id == 12 || a.id == 5 || a.id == 4)) {
							// align 1 moves the sprite up a quarter cell. align 2 starts it 0.35
							// cell lower and ends it 0.25 cell lower, making it 0.9 cell tall.
							// These three ids draw nothing for any other nonzero align.
							if(a.align == 1) {
								canvas.drawBitmap(
										arrows_bmp, 
										new Rect(a.x, a.y, a.x + 256, a.y + 256),
										new RectF(dx, dy - 0.25f * cell_size, dx + cell_size, dy + cell_size - 0.25f * cell_size),
										p);	
							} else if(a.align == 2) {
								canvas.drawBitmap(
										arrows_bmp, 
										new Rect(a.x, a.y, a.x + 256, a.y + 256),
										new RectF(dx, dy + 0.35f * cell_size, dx + cell_size, dy + cell_size + 0.25f * cell_size),
										p);	
							}
							continue;
						}
						
						canvas.drawBitmap(
								arrows_bmp, 
								new Rect(a.x, a.y, a.x + 256, a.y + 256),
								new RectF(dx, dy, dx + cell_size, dy + cell_size),
								p);
						
					}
				}
			}
		}
	}

	/**
	 * Header text is laid out in unscaled tile units. The canvas is then scaled by bs about (ox,
	 * oy), so a point HX * 64 + ox lands at HX * 64 * bs + ox on screen.
	 */
	protected void renderText(Paint p, Canvas canvas, float ox, float oy, float cell_size, float bs) {
		if(disposed) return;
		
		p.setColor(mSett.header_text_color.getColor());
		p.setLinearText(true);
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextScaleX(0.7f);
		p.setTypeface(Typeface.MONOSPACE);
		p.setFakeBoldText(true);
		int[][] justify = new int[Colls][Rows];
		canvas.save();
		canvas.scale(bs, bs, ox, oy);
		for (ScanItem sci : _scanWords) {
			if (sci != null && sci.Lines != null && sci.HX != -1 && sci.HY != -1) {

				if (sci.Data.specType == 1)
					p.setColor(mSett.spec_text_color.getColor());
				else
					p.setColor(mSett.header_text_color.getColor());

				// Clues with more than five lines shrink to fit the tile: 8 lines at text_scale 1
				// give size 64 / 8 = 8. Shorter clues use a fixed base size.
				if (sci.Lines.length > 5)
					p.setTextSize((int) (_tileSize / sci.Lines.length * mSett.text_scale));
				else
					p.setTextSize((int) (14.222222f * mSett.text_scale));
				int imgn = TileMatrix[sci.HX][sci.HY];
				// cells holding two headers: first one goes on top, second on bottom
				if (imgn == 10 || imgn == 30) {
					sci.setTextAlign((justify[sci.HX][sci.HY] == 0) ? 1 : 2);
					justify[sci.HX][sci.HY]++;
				}

				// Line height equals the text size for a centred clue of up to five lines, and is
				// 5 less otherwise.
				float h = p.getTextSize() - 2;
				if(sci.Lines.length < 6 && sci.textAlign == 0)
					h += 2;
				else
					h -= 3;
				// Centres the text block on the tile middle (32) plus 4. With 3 lines at size 14,
				// h = 14 and off = 32 - 21 + 4 = 15, so the baselines fall at 22, 36 and 50 below
				// the tile top. Aligned clues centre on 17.28 or 49.28 instead.
				float off = (2 * 16) - (h * sci.Lines.length) / 2 + 4;
				if (sci.textAlign == 1)
					off = 2 * 8.64f - (h * sci.Lines.length) / 2;
				else if (sci.textAlign == 2)
					off = 2 * 24.64f - (h * sci.Lines.length) / 2;

				// Autoscale fits the widest line and the summed line heights into a 64-unit box,
				// times scan_autoscale. A block 128 wide and 32 tall gets a factor of min(0.5, 2)
				// = 0.5. off is not recomputed after this.
				if(mSett.scan_autoscale != 0) {
					float height = 0;
					float width = 0;
					
					int count = 0;
					for (int i = 0; i < sci.Lines.length && i < 6; i++) 
						if(sci.Lines[i] != null && !"".equals(sci.Lines[i]))
							count++;
					
					// A single line of up to three characters keeps full width; anything else is
					// narrowed to 70%.
					if(count == 1 && sci.Lines[0].length() <= 3)
						p.setTextScaleX(1f);
					else
						p.setTextScaleX(0.7f);
					
					for (int i = 0; i < sci.Lines.length && i < 6; i++) {
						if(sci.Lines[i] != null && !"".equals(sci.Lines[i])) {
							 height += p.getTextSize();
							 float w = p.measureText(sci.Lines[i]);
							 if(w > width)
								 width = w;
						}
					}

					p.setTextSize(p.getTextSize() * (mSett.scan_autoscale * Math.min(64 / width, 64 / height)));
					h = p.getTextSize();
				}

				for (int i = 0; i < sci.Lines.length && i < 6; i++) {
					if(sci.Lines[i] == null || "".equals(sci.Lines[i]))
						continue;
					float ty = sci.HY * _tileSize + (h * i + off + h / 2) + oy;
					float tx = sci.HX * _tileSize + sci.HW * _tileSize / 2 + ox;

					p.setColor(sci.Data.specType == 1 ? mSett.spec_text_color.getAlphaReplaced(70)
							: mSett.header_text_color.getAlphaReplaced(70));
					// Draws a 70-alpha copy offset by 0.7 as a shadow, then the solid text on top.
					canvas.drawText(sci.Lines[i].trim(), tx + 0.7f, ty + 0.7f, p);
					p.setColor(sci.Data.specType == 1 ? mSett.spec_text_color.getColor()
							: mSett.header_text_color.getColor());
					canvas.drawText(sci.Lines[i].trim(), tx, ty, p);
				}
			}
		}
		canvas.restore();		
		// Linker letters are drawn after restore, in screen units from cell_size, centred in each
		// header cell that has a Char.
		for (ScanItem sci : _scanWords) {
			if (sci != null && sci.Char > 0) {
				if(sci.HX < 0) continue;
				float dx = sci.HX * cell_size;
				float dy = sci.HY * cell_size;
				float sz = cell_size / 2;
				renderLinker(sci, p, canvas, dx + sz + ox, dy + sz + oy, bs, 0.8f);
			}
		}
	}

	/**
	 * sz is the page scale, so the circle radius is 0.4 of a scaled tile and the letter is half a
	 * tile tall. When buttonScale is not 1, a CharPos of 1 or 3 puts the letter at a fixed offset
	 * from the centre, and any other nonzero CharPos draws nothing.
	 */
	protected void renderLinker(ScanItem sci, Paint p, Canvas canvas, float px, float py, float sz,
			float buttonScale) {
		if(disposed) return;

		float scaled = sz * buttonScale;
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setAntiAlias(true);
		p.setTextScaleX(1.0f);
		p.setTextAlign(Paint.Align.CENTER);
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.FILL);
		p.setStrokeWidth(sz * 2);
		if (buttonScale == 1 || sci.CharPos == 0) {
			canvas.drawCircle(px, py, sz * _tileSize * 0.4f, p);
			p.setColor(Color.BLACK);
			p.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(px, py, sz * _tileSize * 0.4f, p);
		} else {
			switch (sci.CharPos) {
			case 1:
				canvas.drawCircle(px + 30, py + 30, 30, p);
				break;
			case 3:
				canvas.drawCircle(px + 30, py + 30, 30, p);
				break;
			}
		}
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.FILL);
		p.setTextSize(_tileSize * sz * 0.5f);
		String s = Character.toString(sci.Char);
		float tw = p.measureText(s);
		if (buttonScale != 1 && sci.CharPos != 0) {
			switch (sci.CharPos) {
			case 1:
				canvas.drawText(s, px - 21 * scaled + tw / 2, py + scaled * 50, p);
				break;
			case 3:
				canvas.drawText(s, 53 * scaled + px + tw / 2, py + scaled * 80, p);
				break;
			}
		} else {
			canvas.drawText(s, px, py + tw / 1.8f, p);
		}
	}
	
	/**
	 * mInitData's first index matches CharMatrix's column index, despite the loop variable names.
	 * Characters of code 10 or less count as empty and are not copied. Afterwards every word's
	 * word_open is synced to the grid letters.
	 */
	protected void readInitData() {
		if (Grid.mInitData == null)
			return;
		for (int x = 0; x < Grid.mInitData[0].length; x++)
			for (int y = 0; y < Grid.mInitData.length; y++) {
				char c = Grid.mInitData[y][x];
				if (c > 10)
					CharMatrix[y][x] = c;
			}

		for (ScanItem sci : _scanWords)
			sci.Data.word_open = sci.getWord();
	}

	protected boolean isCheckFixed(int x, int y) {
		findWords(x, y);
		boolean r = false;
		for (ScanItem p : mFindRet)
			if (p != null && p.IsFixed)
				r = true;
		return r;
	}

	/**
	 * Coordinates outside the grid leave both slots null instead of indexing the matrices.
	 */
	protected ScanItem[] findWords(int hx, int hy) {
		mFindRet[0] = null;
		mFindRet[1] = null;
		if(hx > -1 && hx < Colls && hy > -1 && hy < Rows) {
			int h = FindWordMatrixHor[hx][hy];
			mFindRet[0] = (h != -1) ? _scanWords.get(h) : null;
			int v = FindWordMatrixVer[hx][hy];
			mFindRet[1] = (v != -1) ? _scanWords.get(v) : null;
		} else 
			System.out.println();
		return mFindRet;
	}

	/**
	 * Tile codes 1, 3, 10 and 30 mark header cells; renderText places two clues in cells of code
	 * 10 and 30.
	 */
	protected boolean isHeader() {
		int n =  TileMatrix[this.CursorX][this.CursorY];
		return n == 1 || n == 3 || n == 10 || n == 30;
	}

	public boolean isHeaderCell(int x, int y) {
		int n = TileMatrix[x][y];
		return n == 1 || n == 3 || n == 10 || n == 30;
	}

	/**
	 * cs is the on-screen cell size. A cursor cell left of or above the screen is shifted fully
	 * into view; otherwise one past the right edge, or below the part the keyboard leaves visible,
	 * is shifted back just enough. The change in this object's offset is applied to the parent's
	 * offset, so x = -20 moves the parent 20 to the right.
	 */
	public void ensureCursorVisible() {
		float cs = _scale * 64;

		float x = cs * CursorX + _dx;
		float y = cs * CursorY + _dy;
		float dx = _dx;
		float dy = _dy;
		float pheight = _parent.ScreenHeight;
		int kb = 0;
		if(Game.mKeyboard != null && Game.mKeyboard.isVisible())
			kb = Game.mKeyboard.getVisibleHeight();
		pheight -= kb;
		
		if(x < 0){
			dx = _dx - x;
		} else if(x + cs > _parent.ScreenWidth){
			dx = _dx - (x + cs - _parent.ScreenWidth);
		}
		
		if(y < 0){
			dy = _dy - y;
		} else if(y + cs > pheight) {
			dy = _dy - (y + cs - pheight);
		}

		_parent.moveTo(dx - (_dx - _parent.Dx), dy - (_dy - _parent.Dy));
	}
	
	/**
	 * _scale fits the unscaled grid into the settings box while keeping its aspect: a 320x640 box
	 * at scale 1 with a 640x640 grid gives min(1, 0.5) = 0.5.
	 */
	@Override
	public void updatePageState(float dx, float dy, float scale){
		_dx = dx + (scale * Settings_2.x);
		_dy = dy + (scale * Settings_2.y);
		_dw = _w * scale;
		_dh = _h * scale;

		_scale = Math.min((scale * Settings_2.height) / _h, (scale * Settings_2.width) / _w);
	}
	
	/**
	 * Walks the letters of the selected word and picks the first crossing word whose text differs
	 * from its answer, checking horizontal before vertical in each cell. The cursor goes to that
	 * word's first blank, or to its start when it has none. mFindRet still holds the words of the
	 * cell where the match was found when the tooltip is chosen.
	 */
	protected void goToNextEmptyWord() {
		if(Settings.JUMP_NEXT_WORD == false)
			return;

		try {
			ScanItem sci2 = null;
			// look for an unsolved crossing word along the selected one
			for (int ii = 0; ii < _selectedWord.WordLength; ii++) {
				int x = !_selectedWord.Horizontal ? _selectedWord.X
						: _selectedWord.X + ii;
				int y = _selectedWord.Horizontal ? _selectedWord.Y : _selectedWord.Y + ii;
				findWords(x, y);
				ScanItem sc = mFindRet[0];
				if (sc != _selectedWord && sc != null
						&& !sc.getWord().equalsIgnoreCase(mFindRet[0].Data.word)) {
					sci2 = mFindRet[0];
					break;
				}
				sc = mFindRet[1];
				if (sc != _selectedWord && sc != null
						&& !sc.getWord().equalsIgnoreCase(mFindRet[1].Data.word)) {
					sci2 = mFindRet[1];
					break;
				}
			}
			if (sci2 != null) {
				this._selectedWord = sci2;
				sci2.setSelected(true);
				int mp = 0;
				for (int ii = 0; ii < _selectedWord.WordLength; ii++) {
					if (_selectedWord.getWord().charAt(ii) == ' ') {
						mp = ii;
						break;
					}
				}
				CursorX = _selectedWord.Horizontal ? _selectedWord.X + mp
						: _selectedWord.X;
				CursorY = _selectedWord.Horizontal ? _selectedWord.Y : _selectedWord.Y + mp;
				if(mSett.no_arrows != false) {
					if(this.isHeader() == false)
						_parent.showKeyboardTooltip(null);
					else {
						String descr = mFindRet[0] != null ? mFindRet[0].getDescription()
								: mFindRet[1] != null ? mFindRet[1].getDescription() : "";
					_parent.showKeyboardTooltip(descr.replace("- ", ""));
					}
				} else if (_selectedWord != null) {
					_parent.showKeyboardTooltip(_selectedWord.getDescription().replace("- ", ""));
				}
			}
		} catch (Exception ex) {
			Log.e(Game.TAG, ex.getMessage(), ex);
		}
	}

	/**
	 * Both sides are normalized before comparing. Fix matrices are updated in a second pass, so
	 * each update sees every word's new IsFixed flag.
	 */
	protected void recalcFinishedWords() {
		boolean done = true;
		for (ScanItem sci : _scanWords) {
			sci.IsFixed = (DBUtil.wordNormalize(sci.Data.word)
					.equalsIgnoreCase(DBUtil.wordNormalize(sci.getWord())));
			if (!sci.IsFixed)
				done = false;
		}
		for (ScanItem sci : _scanWords)
			sci.updateFixMatrix();
		if(done && !isDone())
		{
			setDone(true);
			focused = false;
			mSett.setTransparent();
			_isTransparent = true;
			_parent.reloadTexture();
			changed();
			DBUtil.postScoreResult(_parent.Magazine, this);
		}
	}

	protected void loadGrid() {
		this.Grid = FormatReader.readTSCN(_parent.Magazine.id, Settings_2.id, Settings_2.src);
	}

	/**
	 * Solves all but the last two words, but always at least one: 5 words fill 3, while 2 words or
	 * 1 word fill one.
	 */
	protected void autoSolve() {
		int min = _scanWords.size() - 2;
		for(ScanItem s: _scanWords) {
			s.setWordData(s.Data.word, s.Data.description);
			min--;
			if(min <= 0)
				return;
		}
	}

	/**
	 * Numbers start cells in row-major order; an across clue and a down clue sharing a start cell
	 * get the same number. A start cell with an empty description still uses up a number, and
	 * hidden directions are left out of the count.
	 */
	protected void setClueNumbers() {
		ScanWordContainer[][] horizMatrix = new ScanWordContainer[Colls][Rows];
		ScanWordContainer[][] vertMatrix = new ScanWordContainer[Colls][Rows];
		
		for(ScanWordContainer swc: Grid.mScanData) {
			if(swc == null)
				continue;
			
			if(swc.horizontal) {
				if(mSett.hide_horizontal_numbers == false)
					horizMatrix[swc.x][swc.y] = swc;
			} else {
				if(mSett.hide_vertical_numbers == false)
					vertMatrix[swc.x][swc.y] = swc;
			}
		}
		
		int number = 1;
		for(int y = 0; y < Rows; y++) {
			for(int x = 0; x < Colls; x++) {
				if(horizMatrix[x][y] != null && horizMatrix[x][y].description.length() > 0) {
					horizMatrix[x][y].description = "\\b" + number + ".\\b\\s" + horizMatrix[x][y].description;
				}
				if(vertMatrix[x][y] != null && vertMatrix[x][y].description.length() > 0) {
					vertMatrix[x][y].description = "\\b" + number + ".\\b\\s" + vertMatrix[x][y].description;
				}
				
				if(horizMatrix[x][y] != null || vertMatrix[x][y] != null)
					number++;
			}
		}
	}

	/**
	 * Every cell with a nonzero tile loses all its dividers, and each neighbour loses the side
	 * facing it. A hole at (2,1) clears the LEFT side of (3,1) and the TOP side of (2,2).
	 */
	protected void clearDivMatrixByHoles() {
		for(int y = 0; y < Rows; y++) {
			for(int x = 0; x < Colls; x++) {
				if(TileMatrix[x][y] == 0)
					continue;

				DivisionMatrix[x][y] = 0;
				if(x < Colls - 1) 
					DivisionMatrix[x+1][y] &= ~1;
				if(y < Rows - 1) 
					DivisionMatrix[x][y+1] &= ~2;
				if(x > 0) 
					DivisionMatrix[x-1][y] &= ~4;
				if(y > 0) 
					DivisionMatrix[x][y-1] &= ~8;
			}
		}
	}
	
}
