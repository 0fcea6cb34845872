/*
 * A word-search puzzle placed on a page. The constructor reads the letter grid with FormatReader,
 * restores saved progress through CloudSaver into the shared Grid, and checks whether the puzzle
 * is already finished. Touch events track a drag from a start cell to a cursor cell. The drag is
 * held to a row, column or 45-degree diagonal, and on release it becomes a SolvedLine that is
 * added to Grid when it matches a word in either direction. draw paints the live drag and the
 * newest found word with GL, renderTex bakes the border, highlights, letters and word list into
 * the page texture, and updatePageState supplies the offset and scale that both touch handling and
 * drawing read.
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

import com.angle.AngleFont;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.PageObjectFillwordElement;
import com.obnevo.puzzlebook.model.TextElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Wordsearch 
		extends PageObject
{
	/**
	 * Set when a word is accepted. While it is set, draw also paints the latest stored line with
	 * GL, and step clears it once the parent reports its texture is done, so the new word stays
	 * visible until the rebuilt page texture contains it.
	 */
	private boolean drawLastWord;
	/**
	 * Cell indices of the drag end; onTouchEvent writes them and draw reads them, both inside
	 * mSync.
	 */
	public int CursorY = 0;
	public int CursorX = 0;
	public int prevCursorY = 0;
	public int prevCursorX = 0;
	long _startTouchTime;
	/**
	 * Cell where the drag began; -1 means no drag is active, and draw skips the live stroke in
	 * that case.
	 */
	public int startCursorX = -1;
	public int startCursorY = -1;
	
	/**
	 * True while the current gesture started inside the grid and has not been handed to the
	 * parent; my_handle_tries counts its MOVE events for swipe detection.
	 */
	private boolean my_handle;
	private int my_handle_tries;

	/**
	 * Filled by charTextureInt for each glyph before it is passed to G.draw.
	 */
	protected int[] mTextureIV = new int[4];
	/**
	 * Int quadruples passed to G.draw while Game.mGameTexture is bound: the cell marker, then the
	 * caps and bodies of horizontal, vertical and both diagonal strokes.
	 */
	protected int[] _cursor = new int[]{688, 23, 16, -16};
	
	protected int[] _chor_l = new int[]{205, 790, 50, -100};
	protected int[] _chor_r = new int[]{255, 790, -50, -100};
	protected int[] _horline = new int[]{205, 890, 10, -100};
	
	protected int[] _verline = new int[]{230, 810, 100, -10};
	protected int[] _chor_t = new int[]{265, 740, 100, -50};
	protected int[] _chor_b = new int[]{265, 690, 100, 50};
	protected int[] _chor_d1t = new int[]{365, 790, 100, -100};
	protected int[] _chor_d1b = new int[]{465, 690, -100, 100};
	protected int[] _chor_d2t = new int[]{465, 790, -100, -100};
	protected int[] _chor_d2b = new int[]{365, 690, 100, 100};
	
	protected int[] _chor_d1 = new int[]{0, 890, 200, -200};
	protected int[] _chor_d2 = new int[]{0, 690, 200, 200};
	
	/**
	 * Logical cell size; _w and _h are the grid size in these units, and touch coordinates divided
	 * by _scale are in the same units.
	 */
	protected final float _tileSize = 64;
	protected float _width = 0;
	protected float _height = 0;
	protected float _dx;
	protected float _dy;
	protected float _dw;
	protected float _dh;
	protected float _scale;
	private float _mscale;
	private AngleVector mClickPosition = new AngleVector();
	private Object mSync = new Object();
	public int Colls;
	public int Rows;
	protected final float _w;
	protected final float _h;
	PageObjectFillwordElement mSett;
	
	protected final AngleSurfaceView _view; 
	protected final Context _context;
	/**
	 * Indexed [x][y]; 6 marks a '.' cell and 1 a letter cell, and renderText draws only the cells
	 * holding 1.
	 */
	byte [][] TileMatrix;
	byte[][] CorrectMatrix;
	FillWordGrid Grid;
	
	public Wordsearch(AngleSurfaceView view, Context context,  PageScreen parent, PageObjectElement element)
	{
		super(parent, element, true);
		mSett = (PageObjectFillwordElement)element;
		_view = view;
		_context = context;
		// Grid must exist before Load, because Load restores saved lines into it.
		Grid = FormatReader.readTFIL(_parent.Magazine.id, mSett.id, element.src);
		Load();
		
		TileMatrix = new byte[Grid.mGrid.length][Grid.mGrid[0].length];
		CorrectMatrix = new byte[Grid.mGrid.length][Grid.mGrid[0].length];
		Colls = Grid.mCols;
		Rows = Grid.mRows;
		_w = Colls * _tileSize;
		_h = Rows * _tileSize;
		_width = _w;
		_height = _h;
		
		for(int y = 0; y < Rows; y++)
			for(int x = 0; x < Colls; x++)
				TileMatrix[x][y] = ('.' == Grid.mGrid[x][y])? (byte)6 : (byte)1;
		
		// Seeding from three grid letters gives the same word colours each time this puzzle is
		// opened; it needs a grid of at least 2x2. rnd must be set here, before the WordColor
		// initialisers below read it.
		rnd = new Random(Grid.mGrid[0][0] + Grid.mGrid[1][0] + Grid.mGrid[0][1]);
		// One colour per word, indexed by solved-line position; indices past the end fall back to
		// the settings colours.
		mColors = new WordColor[Grid.mWords.size()];
		for(int i = 0; i < Grid.mWords.size(); i++)
			mColors[i] = new WordColor();
		// Marks a restored puzzle with every word found as done; it returns at once if Load
		// already set done.
		checkSolved();
	}

	/**
	 * Snaps the cursor to the cell closest to it that lies on a legal line from the start cell,
	 * with ties going to the first cell in row order. Example: start (2,2), cursor (5,3) gives
	 * candidates (5,2) at distance 1 and (4,4) at about 1.41, so (5,2) wins.
	 */
	private void findNearestCursor()
	{
		// Rows*Colls is larger than any distance between two cells of the grid, and the start cell
		// always matches, so a candidate is found whenever the start lies inside the grid.
		float min = Rows * Colls;
		int minX = -1;
		int minY = -1;
		for(int y = 0; y < Rows; y++)
		{
			for(int x = 0; x < Colls; x++)
				if(matchRule(startCursorX, startCursorY, x, y))
				{
					// решение не единственное. подстраиваемся под наиболее ближайшее
					float d = AngleVector.distance(CursorX, CursorY, x, y);
					if(d < min)
					{
						min = d;
						minX = x;
						minY = y;
					}
				}
		} 
		if(minX != -1 && minY != -1)
		{
			CursorX = minX;
			CursorY = minY;
		}
	}
	
	/**
	 * True for the same row, the same column or an exact 45-degree diagonal, including the start
	 * cell itself. Example: (1,1) to (4,4) is true, while (1,1) to (4,3) is false.
	 */
	private boolean matchRule(int startCursorX, int startCursorY, int x, int y)
	{
		return Math.abs(x - startCursorX) == Math.abs(y - startCursorY) || startCursorX == x || startCursorY == y;
	}


	/**
	 * Draws only the outer border. The stroke is scaled, rounded up and kept at 1 px or more.
	 */
	private void renderCells(Paint p,  Canvas c, float dx, float  dy, float tile, float  scale)
	{
		Paint mP = new Paint();
		mP.setStyle(Paint.Style.STROKE);
		int color = mSett.border_color.getColor();
		mP.setColor(color);
		float r = mSett.border_stroke_size * scale;
		r = (float)Math.ceil(r);
		if(r < 1) r = 1;
		mP.setStrokeWidth(r);
		RectF dest = new RectF(dx, dy, dx + Colls * tile, dy + Rows * tile);
		c.drawRect(dest, mP);
	}
	
	private  void renderQuest( Paint paint, Canvas c,  float tile, float dx, float  dy)
	{
		TextElement q = mSett.quest;
		// The quest box is optional; any unset field skips the word list.
		if(q.x == -1 || q.y == -1 || q.width == -1 || q.height == -1 || q.cols_count < 1)
			return;
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextScaleX(1);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setLinearText(true);
		float x = mSett.quest.x * tile - dx;
		float y = mSett.quest.y * tile - dy;
		float h = mSett.quest.height * tile;
		float w = mSett.quest.width * tile / mSett.quest.cols_count;
		// Rows per column. Example: 10 words in 3 columns gives ceil(3.33) = 4 rows, each h/4
		// tall, with the text size reduced by the line spacing.
		int hcc = (int) Math.ceil(Grid.mWords.size() / (float)mSett.quest.cols_count);
		float hc = h / (float)hcc;
		paint.setTextSize(hc - mSett.text_line_space * tile);
		Rect b = new Rect();
		paint.getTextBounds("1", 0, 1, b);
		if(mSett.quest_text_type == 0)
		{
			// Type 0 lays the sorted prepared words out column by column: cursix runs from 1 to
			// hcc, then moves to the next column.
			int cursix = 1, cursc = 0;
			List<String>words = new ArrayList<String>();
			words.addAll(Grid.mWordsPrepared);
			Collections.sort(words);
			for(int i = 0; i < words.size(); i++)
			{
				String one = words.get(i);
				if(Grid.isWordComplete(one))
				{
					paint.setColor(mSett.quest_color_complete.getColor());
					paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}else
				{
					paint.setFlags(paint.getFlags() &~ Paint.STRIKE_THRU_TEXT_FLAG);
					paint.setColor(mSett.quest.color.getColor());
				}
				c.drawText(one, cursc * w  + x, cursix * hc + y - mSett.text_line_space * tile, paint);
				cursix++;
				if(cursix > hcc)
				{
					cursc++;
					cursix = 1;
				}
			}
		}else if(mSett.quest_text_type == 1)
		{
			paint.setTypeface(Typeface.DEFAULT);
			float size = mSett.quest.size * tile;
			paint.setTextSize(size);
			float splitlen = paint.measureText(mSett.char_delim);
			  
			float cursix = 0;
			float cursiy = 1;
			List<String>words = new ArrayList<String>();
			words.addAll(Grid.mWords);
			Collections.sort(words);
			for(int i = 0; i < words.size(); i++)
			{
				String one = words.get(i);
				
				if(Grid.isWordComplete(one))
				{
					paint.setColor(mSett.quest_color_complete.getColor());
					paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}else
				{
					paint.setFlags(paint.getFlags() &~ Paint.STRIKE_THRU_TEXT_FLAG);
					paint.setColor(mSett.quest.color.getColor());
				}
				float len = paint.measureText(one);
				if(cursix + len + splitlen >= mSett.quest.width * tile)
				{
					cursiy++;
					cursix = 0;
				}
				c.drawText(one, cursix + x, cursiy * (size + mSett.text_line_space* tile) + y, paint);
				paint.setColor(mSett.delimiter_color.getColor());
				c.drawText(mSett.char_delim, cursix + x + len, cursiy * (size + mSett.text_line_space* tile) + y, paint);
				cursix += len + splitlen;
			}
		}
		// The paint is shared by later drawing, so strike-through must not leak out.
		paint.setFlags(paint.getFlags() &~ Paint.STRIKE_THRU_TEXT_FLAG);
	}
	
	private void renderText(Paint paint, Canvas canvas, float page_dx, float page_dy, float tile_size, float  scale)
	{
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Game.mDefaultCrossFontTypeFace);
		paint.setTextSize(tile_size * 0.7f);
		Rect dst = new Rect();
		paint.setColor(mSett.fixed_color.getColor());
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth((tile_size * 0.7f));
		// Type 0 draws one thick round-capped line per found word from its first to its last cell,
		// coloured per word when color_type is 0. Other types fill each found cell with
		// fixed_color.
		if(mSett.render_type == 0)
		{
			for(int i = 0; i < Grid.mSolved.size(); i++)
			{
				FillWordGrid.SolvedLine l = Grid.mSolved.get(i);
				if(mSett.color_type == 0 && i < mColors.length)
				{
					WordColor wc = mColors[i];
					int color = Color.argb(wc.alpha, wc.red, wc.green, wc.blue);
					paint.setColor(color);
				}
				canvas.drawLine(
						l.solved.get(0).x * tile_size + tile_size / 2f + page_dx,
						l.solved.get(0).y * tile_size + tile_size / 2f + page_dy, 
						l.solved.get(l.solved.size() - 1).x * tile_size + tile_size / 2f + page_dx,
						l.solved.get(l.solved.size() - 1).y * tile_size + tile_size / 2f + page_dy, 
						paint);
			}
		}else{
			paint.setStrokeCap(Paint.Cap.SQUARE);
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			for(int i = 0; i < Grid.mSolved.size(); i++)
			{
				FillWordGrid.SolvedLine l = Grid.mSolved.get(i);
				for(Point p : l.solved)
				{
					float x = p.x * tile_size + page_dx;
					float y = p.y * tile_size + page_dy;
					canvas.drawRect(x, y, x + tile_size, y + tile_size, paint);
				}
			}
		}
		// Letters go on top of the highlights, using select_color for cells that belong to a found
		// line.
		for(int y = 0; y < Rows; y++)
			for(int x = 0; x < Colls; x++)
			{
				if(TileMatrix[x][y] == 1)
				{
					char ch = (char)0;
					if(null != (Grid.findSolver(x, y)))
					{
						ch = Grid.mGrid[x][y];
						paint.setColor(mSett.select_color.getColor());
					}else{
						ch = Grid.mGrid[x][y];
						paint.setColor(mSett.text_color.getColor());
					}
					
					// Adding a third of the text size to the baseline roughly centres the glyph
					// vertically in the cell.
					canvas.drawText("" + ch, x * tile_size + tile_size/2 + page_dx, y * tile_size + tile_size/2 + paint.getTextSize()/3 + page_dy, paint);
				}
			}
	}



	/**
	 * Converts grid units to cell indices and clamps them, so dragging past an edge keeps the
	 * cursor on the edge cell. Example: 130 / 64 gives column 2.
	 */
	private void setCursor(int x, int y)
	{
		CursorX = (int) (x / _tileSize);
		CursorY = (int) (y / _tileSize);
		if(CursorX < 0) CursorX = 0;
		if(CursorY < 0) CursorY = 0;
		if(CursorX >= Colls) CursorX = Colls-1;
		if(CursorY >= Rows) CursorY = Rows-1;
	}
	
	/**
	 * Applied once the puzzle is done, so every colour in the shared settings object is set to
	 * alpha 0.3.
	 */
	private void setTransparent()
	{
		mSett.fixed_color.setA(0.3f);
		mSett.hole_color.setA(0.3f);
		mSett.select_color.setA(0.3f);
		mSett.text_color.setA(0.3f);
		mSett.border_color.setA(0.3f);
		mSett.cell_border_color.setA(0.3f);
		mSett.header_color.setA(0.3f);
		mSett.header_text_color.setA(0.3f);
		mSett.cell_color.setA(0.3f);
		mSett.quest_color_complete.setA(0.3f);
		if(mSett.quest != null)
			mSett.quest.color.setA(0.3f);
		mSett.delimiter_color.setA(0.3f);
	}
	
	static Random rnd;
	/**
	 * Each instance draws three channels in [0.4, 0.9) from the shared seeded rnd, so creation
	 * order decides which word gets which colour.
	 */
	class WordColor
	{
		float redFloat = rnd.nextFloat() * 0.5f + 0.4f;
		float greenFloat =  rnd.nextFloat() * 0.5f + 0.4f;
		float blueFloat = rnd.nextFloat() * 0.5f + 0.4f;
		float alphaFloat = 0.8f;
		int alpha ;
		int red;
		int green; 
		int blue;
		
		public WordColor()
		{
			// Canvas drawing uses the 0-255 values (alpha 200), while GL uses the float fields
			// (alpha 0.8). Example: redFloat 0.65 gives red 165.
			alpha = 200;
			red = (int) (redFloat * 255);
			green = (int) (greenFloat * 255);
			blue = (int) (blueFloat * 255);
		}
	}
	WordColor [] mColors;

	@Override
	public ArrayList<String[]> GetSaveData()
	{
		// Correct lines are joined with a U+FFFF terminator under key "s". Once the puzzle is
		// done, s is stored as null and isDone as "1".
		ArrayList<String[]> props = new ArrayList<String[]>();
		String s = "";
		for(FillWordGrid.SolvedLine  l: Grid.mSolved)
		{
			if(l.isCorrect())
			 s += l.toStringWSearch() + "\uffff";
		}
		if(isDone()) s = null;
		props.add(new String[]{"s", s});
		props.add(new String[]{"isDone", isDone() ? "1" : "0"});
		return props;
	}

	@Override
	public void Load()
	{
		HashMap<String, String> props = CloudSaver.load(_parent.Magazine, this);
		// Returns without change when nothing has been saved.
		if(props == null || props.size() == 0)
			return;
		String s = props.get("s");
		if(s != null)
			Grid.readSolvedWordChar(s);
		setDone("1".equals(props.get("isDone")), false);
		if(isDone())
		{
			// A done puzzle also gets faded colours; changed runs only when saved lines were
			// restored.
			if(s != null && s.length() > 0) changed();
			setTransparent();
		}
	}

	/**
	 * Completes at most once: after refreshing word state, every prepared word must be complete.
	 * An empty prepared list therefore completes at once.
	 */
	public void checkSolved()
	{
		if(isDone())
			return;
		Grid.updateSolvedWords();
		for (String s : Grid.mWordsPrepared)
		{
			if (!Grid.isWordComplete(s))
				return;
		}
		setDone(true);
		setTransparent();
		changed();
		// Rebuilds the page texture so the faded look appears, then posts the score.
		_parent.reloadTexture();
		DBUtil.postScoreResult(_parent.Magazine, this);
	}

	@Override
	public void draw(GL10 gl)
	{
		// A finished puzzle shows only the baked texture.
		if(isDone())
		{
			super.draw(gl);
			return;
		}
		synchronized (mSync)
		{
			// Size of one cell in screen pixels.
			float mgx = _scale * _tileSize;
			// The loop covers at most two passes. Index size-1 is the newest stored line, drawn
			// only while drawLastWord is set, and index size is the live drag. With no stored
			// lines both start at 0, so only the drag is drawn.
			int index = Grid.mSolved.size()-1;
			if(index < 0) index = 0;
			for(int solverIndex = index; solverIndex < Grid.mSolved.size() + 1; solverIndex++)
			{
				G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
				{
					ElementColor ec = mSett.select_line_color;
					gl.glColor4f(ec.fr, ec.fg, ec.fb, ec.fa);
				}
				// Defaults to the live drag; a stored line overwrites these with its first and
				// last cells.
				int startX = startCursorX, startY = startCursorY, CrsX = CursorX, CrsY = CursorY;
				if(solverIndex < Grid.mSolved.size())
				{
					if(!drawLastWord) continue;
					if(mSett.render_type == 0)
					{
						if(solverIndex < mColors.length)
						{
							WordColor wc = mColors[solverIndex];
							gl.glColor4f(wc.redFloat,
									wc.greenFloat,
									wc.blueFloat,
									wc.alphaFloat);
						}else{
							ElementColor ec = mSett.fixed_color;
							gl.glColor4f(ec.fr, ec.fg, ec.fb, ec.fa);
						}
					}else
					{
						ElementColor ec = mSett.fixed_color;
						gl.glColor4f(ec.fr, ec.fg, ec.fb, ec.fa);
					}
					FillWordGrid.SolvedLine line = Grid.mSolved.get(solverIndex);
					startX = line.solved.get(0).x;
					startY = line.solved.get(0).y;
					CrsX = line.solved.get(line.solved.size()-1).x;
					CrsY = line.solved.get(line.solved.size()-1).y;
				}
				// No active drag.
				if(startX == -1) continue;
				if(matchRule(startX, startY, CrsX, CrsY))
				{
					int minx = Math.min(CrsX, startX); 
					int maxx = Math.max(CrsX, startX);
					int miny = Math.min(CrsY, startY);
					int maxy = Math.max(CrsY, startY);
					int rw = maxx - minx;
					float y = _dy + miny * mgx;
					float width = (int)(mgx + 0.5);
					float x = _dx + minx * mgx;
					int renderType = -1;
					if(mSett.render_type == 0)
					{
						// Horizontal: left cap, body stretched over rw cells, right cap. The
						// vertical branch below does the same along y.
						if(miny == maxy)
						{
							renderType = 0;
							G.draw(gl, _chor_l, x, y, mgx / 2f + 1, width);
							G.draw(gl, _horline, x + width / 2f - 1, y, mgx * rw + 2, width);
							G.draw(gl, _chor_r, x + mgx * rw + mgx / 2f, y, width/2f, width);
						}else if(minx == maxx)
						{
							renderType = 1;
							G.draw(gl, _chor_t, x, y, width, mgx / 2f + 1);
							G.draw(gl, _verline, x, y + width / 2f - 1, width, mgx * (maxy - miny) + 2);
							G.draw(gl, _chor_b, x, y + mgx * (maxy - miny) + mgx / 2f, width, width/2f);
						}else
						{
							// Down-right diagonal (both coordinates rise or both fall): caps at
							// the top-left and bottom-right cells, with one diagonal segment per
							// step where i equals j.
							int sdx = Math.abs(startX-CrsX);
							if((CrsY > startY && CrsX > startX) || (CrsY < startY && CrsX < startX))
							{
								renderType = 2;
								G.draw(gl, _chor_d1t, x, y, width, width);
								G.draw(gl, _chor_d1b, x + mgx * sdx, y + mgx * sdx, width, width);
								for(int i = 0; i < maxy - miny; i++)
									for(int j = 0; j < rw; j++)
									{
										if(j == i)
										{
											G.draw(gl, _chor_d1, x +  j * mgx, y + i * mgx, width * 2, width * 2);
										}
									}
							}else 
							{
								renderType = 3;
								// Anti-diagonal: the endpoints are swapped so the start is the
								// upper cell, which lies to the right. Segments then step one cell
								// left per row. Example: start (5,1), end (2,4) draws three
								// segments.
								if(CrsY < startY)	
								{
									int c = startX;
									startX = CrsX;
									CrsX = c;
									c = startY;
									startY = CrsY;
									CrsY =c;
								}
								y = _dy + startY * mgx;
								x = _dx + startX * mgx;
								G.draw(gl, _chor_d2t, x, y, width, width);
								G.draw(gl, _chor_d2b, _dx + CrsX * mgx, _dy + CrsY * mgx, width, width);
								for(int i = 0; i < rw; i++)
									G.draw(gl, _chor_d2, x - (i + 1) * mgx,  y + i * mgx, width * 2, width * 2);
							}
						}
					}else if(mSett.render_type == 1)
					{
						if(miny == maxy)
						{
							renderType = 0;
						}else if(minx == maxx)
						{
							renderType = 1;
						}else
						{
							if((CrsY > startY && CrsX > startX) || (CrsY < startY && CrsX < startX))
							{
								renderType = 2;
							}else renderType = 3;
						}
						if(solverIndex < Grid.mSolved.size())
						{
							FillWordGrid.SolvedLine line = Grid.mSolved.get(solverIndex);
							for(Point p : line.solved)
							{
								float cx = p.y * mgx + _dy;
								float cy = p.x * mgx + _dx;
								G.draw(gl, _cursor, cy, cx, mgx, mgx);
							}
						}else{
							for(int i = miny; i <=maxy; i++)
								for(int j = minx; j <= maxx; j++)
								{
									// Keeps only cells on the diagonal. Example: minx 2, miny 1,
									// rw 3 keeps column 5 in row 1 for type 3, and column 2 in row
									// 1 for type 2.
									if(renderType == 2 && j - minx != i-miny) continue;
									if(renderType == 3 && j - minx != rw-(i-miny)) continue;
									float x1 = (j * mgx + _dx); 
									float y1 = (i * mgx + _dy);
									G.draw(gl, _cursor, x1, y1, mgx, mgx);
								}
						}
					}
					// Uses the small font when a cell is under 64 px on screen.
					AngleFont c_font = (_scale * 64 < 64) ? 
							Game.crossFontSmall : Game.crossFont;
					G.bindTexture(c_font.mTexture, gl, GL10.GL_LINEAR);
					{
						ElementColor ec = mSett.select_color;
						gl.glColor4f(ec.fr, ec.fg, ec.fb, ec.fa);
					}
					// Letters are redrawn over the highlight in select_color, with the same cell
					// filter; indices outside the grid are skipped.
					for(int i = miny; i <=maxy; i++)
						for(int j = minx; j <= maxx; j++)
						{
							if(renderType == 2 && j - minx != i-miny) continue;
							if(renderType == 3 && j - minx != rw-(i-miny)) continue;
							if(j >= Colls || i >= Rows) continue;
							char c = Grid.mGrid[j][i];
							float scale = 0.9f;
							float texWidth =  c_font.charWidth(c); 
							// Glyph width is scaled to keep its aspect ratio at a height of 0.9 of
							// a cell.
							float vx = texWidth / c_font.mHeight * (mgx * scale);
							float vy = mgx * scale;
							float x1 = (j * mgx + _dx); 
							float y1 = (i * mgx + _dy);
							y1 = y1 + mgx / 2f -  vy / 2f;
							y1 += _scale * 2;
							c_font.charTextureInt(c, mTextureIV);
							G.draw(gl, mTextureIV, x1 + mgx/2 - vx/2, y1, vx, vy);
						}
				}
			}
			// Restores the usual alpha blend after the additive-style blend used above.
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		super.draw(gl);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(isDone())
		{
			return super.onTouchEvent(event);
		}
		// Screen to grid units using the offset and scale from updatePageState. Example: _dx 100,
		// _scale 0.5, x 228 gives X 256, which is column 4.
		int X = (int) ((event.getX() - _dx) / _scale);
		int Y = (int) ((event.getY() - _dy) / _scale);
		float mr = X;
		float ms = Y;
		synchronized (mSync)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					_mscale = _scale;
					mClickPosition.mX = event.getX();
					mClickPosition.mY = event.getY();
					_startTouchTime = System.currentTimeMillis();
					setCursor(X, Y);
					// Only touches strictly inside the grid take the gesture; otherwise it is left
					// to the parent.
					my_handle = (X > 0) && (mr < _w) && (Y > 0) && (ms < _h);
					if(my_handle)
					{
						my_handle_tries = 0;
						startCursorX = CursorX;
						startCursorY = CursorY;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// A second finger hands the gesture to the parent and cancels the selection.
					if(my_handle && event.getPointerCount() > 1)
					{
						my_handle = false;
						_parent.touchDown(event);
						_parent.touchPointer2Down(event);
						startCursorX = -1;
						startCursorY = -1;
						_parent.redraw();
					}
					if(my_handle)
					{
						// Horizontal speed in px/ms since touch down. Within the first 10 moves,
						// faster than 2 px/ms counts as a page swipe: the event is shifted back to
						// the starting x, passed to the parent, and the selection is dropped.
						float xs = Math.abs(mClickPosition.mX - event.getX()) / (float)(System.currentTimeMillis() - _startTouchTime);
						if(my_handle_tries < 10 && xs > 2)
						{
							my_handle = false;
							event.offsetLocation(mClickPosition.mX - event.getX(), 0);
							_parent.touchDown(event);
							startCursorX = -1;
							startCursorY = -1;
							return false;
						}
						my_handle_tries++;
						setCursor(X, Y);
						// Keeps the cursor on a legal line from the start cell.
						if(!matchRule(startCursorX, startCursorY, CursorX, CursorY))
							findNearestCursor();
						prevCursorX = CursorX;
						prevCursorY = CursorY;
					}
					break;
				case MotionEvent.ACTION_UP:
					if(my_handle)
					{
						_parent.focus(this);
						my_handle = false;
						// A tap on a single cell only takes focus.
						if(startCursorX == CursorX && startCursorY == CursorY)
						{
							return true;
						}
						// Length in steps of the larger axis. Because the cursor is held to a
						// legal line, each axis moves by mrg or stays fixed. Example: (1,5) to
						// (4,2) gives mrg 3 and points (1,5), (2,4), (3,3), (4,2).
						int mrg = Math.max(Math.max(startCursorX, CursorX)-Math.min(startCursorX, CursorX), Math.max(startCursorY, CursorY)-Math.min(startCursorY, CursorY));
						FillWordGrid.SolvedLine line = Grid.createEmptySolver();
						int[]xarr = new int[mrg + 1];
						int[]yarr = new int[mrg + 1];
						if(startCursorX < CursorX)
						{
							for(int i = 0, v = startCursorX; v <= CursorX; v++, i++)
							{
								xarr[i] = v;
							}
						}else if(startCursorX > CursorX)
						{
							for(int i = 0, v = startCursorX; v >= CursorX; v--, i++)
							{
								xarr[i] = v;
							}
						}else for(int i = 0; i <= mrg; i++)
						{
							xarr[i] = startCursorX;
						}
						if(startCursorY < CursorY)
						{
							for(int i = 0, v = startCursorY; v <= CursorY; v++, i++)
							{
								yarr[i] = v;
							}
						}else if(startCursorY > CursorY)
						{
							for(int i = 0, v = startCursorY; v >= CursorY; v--, i++)
							{
								yarr[i] = v;
							}
						}else for(int i = 0; i <= mrg; i++)
						{
							yarr[i] = startCursorY;
						}
						for(int i = 0; i <= mrg; i++)
						{
							Point p = new Point(xarr[i], yarr[i]);
							line.solved.add(p);
						}
						line.update();
						// If the forward order is not a word, the reversed order is tried, so
						// words written backwards are accepted.
						if(!line.isCorrect())
						{
							line.solved.clear();
							for(int i = mrg; i >= 0; i--)
							{
								Point p = new Point(xarr[i], yarr[i]);
								line.solved.add(p);
							}
							line.update();
						}
						// An accepted line is stored, saved, checked for completion and baked into
						// the texture; drawLastWord keeps it drawn by GL until then.
						if(line.isCorrect())
						{
							Grid.addSolver(line);
							changed();
							checkSolved();
							_parent.reloadTexture();
							drawLastWord = true;
						}
						startCursorX = -1;
						startCursorY = -1;
						Grid.updateSolvedWords();
						return true; 
					}else
					{
						startCursorX = -1;
						startCursorY = -1;
						this.focused = false;
						_parent.hideKeyboard();
					}
					break;
			}
		}
		return my_handle;
	}

	@Override
	public void renderTex(Paint paint, Canvas c, float  dx, float  dy, float  w, float  h, float sx, float sy, float  scale)
	{
		// Fits the grid into w by h while keeping its aspect. Example: w 320, h 480, _w 640, _h
		// 512 gives min(0.9375, 0.5) = 0.5, so cells are 32 px.
		float koef = Math.min(h / _h, w / _w);
		float tile_size = (_tileSize * koef);
		renderCells(paint, c, dx, dy, tile_size, koef);
		renderText(paint, c, dx, dy, tile_size, koef);
		renderQuest(paint, c, sx, sy, scale);
	}

	@Override 
	public void step(float pt)
	{
		// Redraws every step while the newest word is shown by GL, and stops once the parent
		// texture is ready.
		if(drawLastWord)
		{
			if(_parent.textureDone())
				drawLastWord = false;
			_parent.redraw();
		}
		super.step(pt);
	}

	@Override
	public void updatePageState(float sx, float sy, float scale)
	{
		// Both touch mapping and draw read the values set here, so it must run before them. _scale
		// fits the grid into the element box.
		PageElement elem = Settings_2;
		_dx = sx + elem.x * scale;
		_dy = sy + elem.y * scale;
		_dw = _w * scale;
		_dh = _h * scale;
		_scale = Math.min(elem.height*scale/_h, elem.width*scale/_w);
	}
}
