/*
 * A drag-and-drop word puzzle on a magazine page: shapes read by FormatReader act both as fixed
 * slots on the answer grid and as pieces the user drags from a task area onto those slots. The
 * static grid is painted into the page canvas by renderTex, while every piece is packed into one
 * GL texture atlas (PuzzlewordShapeTexture) and drawn each frame by draw. updatePageState turns
 * page offset and scale into screen rectangles for slots (resPos) and pieces (pos); onTouchEvent
 * changes pos and the captured/gridId links, and onChange then checks for a win and redraws.
 * Placement progress is saved as one character per slot by GetSaveData and restored by Load.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;
import com.angle.AngleTextureEngine;
import com.angle.AngleVector;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.PuzzlewordElement;
import com.obnevo.puzzlebook.util.Triplet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class Puzzleword extends PageObject {
	private PuzzlewordShapeTexture _tex;
	/**
	 * Each entry is a slot (resPos, captured holds the piece currently in it) and also a piece
	 * (pos, gridId holds the id of the slot it sits in, or -1).
	 */
	private final PuzzlewordShape[] _shapes;
	/**
	 * Grid coordinates whose letters are shown before the puzzle is solved.
	 */
	private final Point[] _openWords;
	/**
	 * Indexed [row][column]; a '.' marks a hole cell.
	 */
	private final Character[][] _answerMatrix;
	private final AngleSurfaceView _view;
	private final Context _context;	
	private final PuzzlewordElement _settings;		
	private final int _colls;
	private final int _rows;
	/**
	 * Grid size in unscaled units of _tileSize per cell.
	 */
	private final float _w;
	private final float _h;
	private PuzzlewordShape _movedShape;
	private float _dx;
	private float _dy;
	private float _dw;
	private float _dh;
	/**
	 * Factor that fits the grid into the Settings_2 box; set in updatePageState and reused by
	 * setMove.
	 */
	private float _scale;
	private float _taskDx;
	private float _taskDy;	
	/**
	 * Largest shape width and height in cells; every atlas region and drawn quad uses this size so
	 * one crop fits any shape.
	 */
	private int _maxW = 0;
	private int _maxH = 0;
	/**
	 * Counts drag moves since the last touch down; after three, fast swipes are no longer handed
	 * to the page.
	 */
	private int my_handle_tries;
	private long _startTouchTime;
	private boolean _hasDown;
	/**
	 * Finger offset from the grabbed piece's top-left corner, so the piece does not jump under the
	 * finger while dragged.
	 */
	private PointF _taskOffset = new PointF();
	
	private AngleVector mClickPosition = new AngleVector();
		
	private final float _tileSize = 64.0f;
	
	public Puzzleword(AngleSurfaceView view, Context c, PageScreen parent, PageObjectElement obj) {
		super(parent, obj, true);
		_settings = (PuzzlewordElement)obj;
		_view = view;
		_context = c;

		Triplet data = FormatReader.readPuzzleword(_parent.Magazine.id, obj.src);
		
		_shapes      = (PuzzlewordShape[]) data.A;
		_openWords   = (Point[]) data.B;
		_answerMatrix= (Character[][]) data.C;	
		
		// Column count comes from the first row, so the matrix needs at least one row.
		_colls = _answerMatrix[0].length;
		_rows  = _answerMatrix.length;
		_w = _colls * _tileSize;
		_h = _rows * _tileSize;
		_maxW = 0;
		_maxH=0;
		for (PuzzlewordShape s : _shapes) {
			_maxW = Math.max(s.w, _maxW);
			_maxH = Math.max(s.h, _maxH);
		}
		
		// Sort key is taskX + taskY * _rows, e.g. taskX 2, taskY 1 with 5 rows gives 7. This order
		// is the slot index used by GetSaveData, Load, task_coords and the atlas layout, so it
		// must come out the same for the same data.
		Arrays.sort(_shapes, new Comparator<PuzzlewordShape>() {
			private int compareByTaskIndex(PuzzlewordShape o1, PuzzlewordShape o2)
			{
				return (o1.taskX + o1.taskY * _rows) - (o2.taskX + o2.taskY * _rows);
			}
			@Override
			public int compare(PuzzlewordShape o1, PuzzlewordShape o2) {
				return compareByTaskIndex(o1, o2);
			}});
		// Load runs before checkWin so restored placements can complete the puzzle at once; a
		// puzzle already saved as done is not scored again because checkWin tests isDone.
		Load();
		checkWin();
	}	
	
	/**
	 * The puzzle is won only when every slot holds the piece with its own shapeId; with no shapes
	 * the loop leaves win true. On first completion it marks done, sets the settings transparent,
	 * posts the score and reloads the page texture.
	 */
	private void checkWin() {
		boolean win = true;
		for (PuzzlewordShape s : _shapes) {
			if (s.captured == null || s.shapeId != s.captured.shapeId) {
				win = false;
				break;
			}
		}
		
		if (win && !isDone()) {
			setDone(true);
			_settings.setTransparent();
			DBUtil.postScoreResult(_parent.Magazine, this);
			_parent.reloadTexture();
		}
	}
	
	private void cleanTextures() {
		if (_tex != null) {
			_view.getTextureEngine().deleteTexture(_tex);
			_tex = null;
		}
	}	
	
	/**
	 * Called with false for every piece except the dragged one and then with true for the dragged
	 * one alone, so the dragged piece is drawn on top; nothing is drawn until the atlas exists.
	 */
	private void drawShapes(GL10 gl, boolean forMoved) {
		for (PuzzlewordShape shape : _shapes) {
			if (_tex == null || (_movedShape != shape && forMoved) || (_movedShape == shape && !forMoved)) {
				continue;
			}
			G.draw(gl, shape.glCrop, shape.drawX, shape.drawY, shape.drawW, shape.drawH);
		}
	}
	
	/**
	 * ts is one cell's size in canvas pixels and scale scales the configured border widths.
	 */
	private void renderCells(Paint paint, Canvas c, float offsetX, float offsetY, float ts, float scale) {
		Paint fillCells = new Paint();
		fillCells.setStyle(Paint.Style.FILL); 
		fillCells.setColor(this._settings.cell_color.getColor());
		
		Paint fillHoles = new Paint();
		fillHoles.setStyle(Paint.Style.FILL); 
		fillHoles.setColor(this._settings.hole_color.getColor());
   	
		for (int y = 0; y < _rows; y++) {
			float my = offsetY + y * ts;
			
			for (int x = 0; x < _colls; x++) {
		    	boolean hole = false;
		    	float mx = offsetX + x * ts;
		    	// Before completion only open cells that are '.' get the hole colour, so other
		    	// holes look like ordinary cells and do not give the answer away; after completion
		    	// every '.' cell shows as a hole.
		    	if (!isDone()) {
		    		for (int i = 0; i < _openWords.length; i++) {
		    			Point t = _openWords[i];
		    			if (t.x == x && t.y == y) {
		    				hole = _answerMatrix[y][x].equals('.');         				        				
		    				break;
		    			}
		    		}     			
		    	}
		    	else {
		    		hole = _answerMatrix[y][x].equals('.');
		    	}     	           	
		    	c.drawRect(new RectF(mx, my, mx + ts, my + ts ), hole ? fillHoles : fillCells);	
			}
		}			
  	    	    
		Paint borderCells = new Paint();
		borderCells.setColor(this._settings.cell_border_color.getColor());  
		// Widths are floored and then raised to at least 1 so borders never vanish at small
		// scales, e.g. width 1.5 at scale 0.5 floors to 0 and is drawn as 1.
		float border_width = (float) Math.floor(this._settings.cell_border_width * scale);
		borderCells.setStrokeWidth(border_width < 1.0f ? 1.0f : border_width);  
		borderCells.setStyle(Paint.Style.STROKE); 

		for (int my = 0; my < _rows; my++) {
			float y = offsetY + my * ts;
			for (int mx = 0; mx < _colls; mx++) {
				float x = offsetX + mx * ts;
				c.drawRect(new RectF(x, y, x + ts, y + ts ), borderCells);
			}
		}			
		
   	    	    
		Paint borderShaps = new Paint();
		borderShaps.setColor(this._settings.delimiter_border_color.getColor());  
		float delimiter_width = (float) Math.floor(this._settings.delimiter_border_width * scale);
		borderShaps.setStrokeWidth(delimiter_width < 1.0f ? 1.0f : delimiter_width);  		
		borderShaps.setStyle(Paint.Style.STROKE); 

		for (PuzzlewordShape shape : _shapes) {
			Rect r = shape.rect;
			// Shape rects hold inclusive cell indices, hence the +1 on right and bottom.
			c.drawRect(new RectF(offsetX + r.left * ts, offsetY + r.top * ts, offsetX + ts * (r.right + 1), offsetY + (r.bottom + 1) * ts ), borderShaps);
		}
		
		Paint borderField = new Paint();
		borderField.setColor(this._settings.outer_border_color.getColor());  
		float outer_width = (float) Math.floor(this._settings.outer_border_width * scale);
		borderField.setStrokeWidth( outer_width < 1.0f ? 1.0f : outer_width );  
		borderField.setStyle(Paint.Style.STROKE);	
        	
		// The four outer lines use _w * scale and _h * scale, which matches the cell grid only
		// because the caller passes ts = _tileSize * scale.
		c.drawLine(offsetX, offsetY, offsetX + _w * scale, offsetY, borderField);
		c.drawLine(offsetX, offsetY + _h * scale, offsetX + _w * scale, offsetY + _h * scale, borderField);
		c.drawLine(offsetX, offsetY, offsetX, offsetY + _h * scale, borderField);
		c.drawLine(offsetX + _w * scale, offsetY, offsetX + _w * scale, offsetY + _h * scale, borderField);
	}
	
	/**
	 * Draws letters only for open cells, or for all cells once solved, always skipping '.' holes.
	 */
	private void renderText(Paint paint, Canvas c, float offsetX, float offsetY, float ts, float scale) {
		paint.setLinearText(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setFakeBoldText(false);
		paint.setColor(_settings.text_color.getColor());
		paint.setTextSize((int)(ts / 1.3f));
		
		for (int y = 0; y < _rows; y++) {
			float my = offsetY + y * ts;
			
			for (int x = 0; x < _colls; x++) {
		    	boolean open = false;   
		    	
		    	for (int i = 0; i < _openWords.length; i++) {
		    		Point t = _openWords[i];
	    			if (t.x == x && t.y == y) {
	    				open = true; 
	    				break;
	    			}
	    		}

		    	if (!isDone() && !open) {
		    		continue;
		    	}
		    	if (_answerMatrix[y][x].equals('.')) {
		    		continue;
		    	}
		    	   
		    	float tsize     = paint.getTextSize();
		    	float xTextSize = paint.measureText("" + _answerMatrix[y][x]);
		    	float xdx = ts / 2 - xTextSize / 2;
		    	// The baseline lands at my - xdy; with ts 64 the text size is (int)(64 / 1.3) =
		    	// 49, so xdy = 32 - 32.67 - 49 = -49.67 and the baseline sits 49.67 pixels below
		    	// the cell top, inside the 64-pixel cell.
		    	float xdy = ts / 2 - tsize / 1.5f -tsize;	  		
		    	c.drawText("" + _answerMatrix[y][x], offsetX + x * ts + xdx, my - xdy, paint);
			}
		}						
	}	
	
	/**
	 * Packs every shape into a square atlas of _countInRow by _countInRow regions, each sized for
	 * the largest shape plus the delimiter border, with a 10-pixel gap per region; it is rendered
	 * at twice the given scale.
	 */
	public class PuzzlewordShapeTexture extends AngleTexture {
		private PuzzlewordShape[] _shapes;
		private float _scale;
		private float _ts;
		private int _countInRow;
		private final float _w;
		private final float _h;
		private Puzzleword _parent;
		
		public PuzzlewordShapeTexture(AngleTextureEngine engine, float scale, Puzzleword parent, PuzzlewordShape[] shapes) {
			super(engine);				
			this._shapes = shapes;
			this._scale = scale * 2;
			this._ts = 64.0f * _scale;
			this.isAsync = false;	
			this._parent = parent;			
			
			float w = _ts * Puzzleword.this._maxW + Puzzleword.this._settings.delimiter_border_width * _scale;
			float h = _ts * Puzzleword.this._maxH + Puzzleword.this._settings.delimiter_border_width * _scale; 
			// For example 7 shapes give ceil(sqrt(7)) = 3, a 3 by 3 layout with two regions left
			// empty.
			_countInRow = (int)Math.ceil(Math.sqrt(shapes.length));

			_w = _countInRow * w + _countInRow * 10;
			_h = _countInRow * h + _countInRow * 10;
			
			for (int j = 0; j < _countInRow; j++) {
				for (int i = 0; i < _countInRow; i++) {
					int k = j * _countInRow + i;
					if (_shapes.length > k) {
						PuzzlewordShape s = _shapes[k];
						// crop is x, y, width, height of the shape's region in bitmap pixels, in
						// _shapes order.
						s.crop = new int[] {(int)Math.ceil(i * w) + 10 * i, (int)Math.ceil(j * h) + 10 * j, (int)Math.ceil(w), (int)Math.ceil(h)};	
						// glCrop starts at the region's bottom edge with a negative height, so the
						// region is read flipped vertically.
						s.glCrop = new int[] {s.crop[0], s.crop[1] + s.crop[3], s.crop[2], -s.crop[3]};
					}
				}
			}	
		}  
		
		/**
		 * Shape chars are indexed [x][y], column first, unlike _answerMatrix; here '.' cells
		 * always get the hole colour.
		 */
		private void renderBg(Paint paint, Canvas c, PuzzlewordShape shape) {
			Paint fillCells = new Paint();
			fillCells.setStyle(Paint.Style.FILL); 
			fillCells.setColor(Puzzleword.this._settings.cell_color.getColor());
   	
			Paint fillHoles	= new Paint();
			fillHoles.setStyle(Paint.Style.FILL); 
			fillHoles.setColor(Puzzleword.this._settings.hole_color.getColor());

			for (int y = 0; y < shape.h; y++) {
				float my = y * _ts;	
			
				for (int x = 0; x < shape.w; x++) {
					float mx = x * _ts;
					c.drawRect(new RectF(mx + shape.crop[0], my + shape.crop[1], mx + _ts + shape.crop[0], my + _ts + shape.crop[1]), shape.chars[x][y] == '.' ? fillHoles : fillCells);
				}
			}
			Paint borderCells = new Paint();
			borderCells.setColor(Puzzleword.this._settings.cell_border_color.getColor());  
			float border_width = (float) Math.floor(Puzzleword.this._settings.cell_border_width * _scale);
			borderCells.setStrokeWidth(border_width < 1.0f ? 1.0f : border_width);  
			borderCells.setStyle(Paint.Style.STROKE); 

			for (int y = 0; y < shape.h; y++) {
				float my = y * _ts;	
			
				for (int x = 0; x < shape.w; x++) {
					float mx = x * _ts;
					c.drawRect(new RectF(mx + shape.crop[0], my + shape.crop[1], mx + _ts + shape.crop[0], my + _ts + shape.crop[1]), borderCells);
				}
			}
		}
		
		private void renderText(Paint paint, Canvas c, PuzzlewordShape shape) {
			paint.setLinearText(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setFakeBoldText(false);
			paint.setColor(Puzzleword.this._settings.text_color.getColor());
			paint.setTextSize((int)(_ts / 1.3f));
		
		
			for (int y = 0; y < shape.h; y++) {
				float my = y * _ts;			
				for (int x = 0; x < shape.w; x++) {
					char xx = shape.chars[x][y];
					// Character 0 marks an empty cell and, like '.', gets no text.
					if (xx == 0 || xx == '.') {
						continue;
					}
					float mx    = x * _ts;
					float tsize     = paint.getTextSize();
					float xTextSize = paint.measureText("" + shape.chars[x][y]);
					float xdx = _ts / 2 - xTextSize / 2;
					float xdy = _ts / 2 - tsize / 1.5f - tsize;	  		
					c.drawText("" + shape.chars[x][y], mx + xdx + shape.crop[0], my - xdy + shape.crop[1], paint);
				}
			}										
		}
		
		@Override
		public Bitmap create() {
			int width  = G.cpl2((int)this._w);
			int height = G.cpl2((int)this._h);			
			
			// A zero size or a failed bitmap allocation yields no bitmap.
			if (width == 0 || height == 0) {
				return null;
			}
			
			Bitmap bitmap = BitmapManager.get(width, height);
			
			if (bitmap == null) {
				return null;
			}
			
			try {
				Canvas c = new Canvas(bitmap);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setDither(true);
				paint.setFakeBoldText(false);
				
				for (int j = 0; j < _countInRow; j++) {
					for (int i = 0; i < _countInRow; i++) {
						int k = j * _countInRow + i;
						if (_shapes.length > k) {
							PuzzlewordShape shape = _shapes[k];
							renderBg(paint, c, shape);	
							renderText(paint, c, shape);
						}
					}
				}	
				return BitmapManager.flush(bitmap);
			}
			catch (Exception e) {
				DBUtil.postError(e);
				return null;
			}
		}	
	};	
	
	@Override	
    public ArrayList<String[]> GetSaveData() {    	
    	// While unsolved, "s" holds one character per slot in _shapes order: the captured piece's
    	// shapeId as a char, or char 0 for an empty slot. Once solved, "s" is null and only isDone
    	// matters.
    	ArrayList<String[]> res = new ArrayList<String[]> ();
    	
    	if (!isDone()) {
    		StringBuilder sb = new StringBuilder();
    		for (PuzzlewordShape shape : _shapes) {
    			sb.append(shape.captured != null ? (char)shape.captured.shapeId : (char)0);
    		}        
    		res.add(new String[] {"s", sb.toString() });
    	}
    	else {
    		res.add(new String[] {"s", null });	
    	}

       	res.add(new String[] {"isDone",  isDone() ? "1" : "0"          });    	
    	return res;
    }	
	
    @Override	
    public void  Load() {
    	HashMap<String, String> res = CloudSaver.load(_parent.Magazine, this);		
    	// With no saved data the puzzle keeps its freshly read state.
    	if (res == null || res.size() == 0) {
    		return;
    	}
    	
    	// Expects an "isDone" entry whenever any data is present.
    	setDone(res.get("isDone").equals("1"), false);
    	
    	if (isDone()) {
    		_settings.setTransparent();
    	}	
    	
    	String s = res.get("s");
    	if (s == null) {
    		return;
    	}
    	
		// Character i names the piece sitting in slot i; the matching piece is linked both ways. A
		// string shorter than _shapes throws inside the try, so the error is logged and placements
		// restored so far are kept.
		try {
			for (int i = 0; i < _shapes.length; i++) {
				char c = s.charAt(i);
				if (c == 0) {
					continue;
				}
				for (PuzzlewordShape shape : _shapes) {
					if (shape.shapeId == c) {
						_shapes[i].captured = shape;
						shape.gridId = _shapes[i].shapeId;
					}
				}
			}
		}
		catch (Exception e) {						
			Log.e(Game.TAG, e.getMessage(), e);		
		}				
    }
	
	@Override
	public void updatePageState(float x, float y, float scale) {
		
		// _dx/_dy is the grid's screen origin and _taskDx/_taskDy the origin of the area where
		// loose pieces wait.
		this._dx = x + Settings_2.x * scale;
		this._dy = y + Settings_2.y * scale;
		
		this._taskDx = x + _settings.task_x * scale; 
		this._taskDy = y + _settings.task_y * scale;
		
		this._dw = this._w * scale;
		this._dh = this._h * scale;
		
		// Fits the grid into the Settings_2 box by the tighter ratio, e.g. a 400 by 300 box at
		// scale 1 and a 10 by 5 grid (640 by 320) give min(300 / 320, 400 / 640) = 0.625, so ts is
		// 40.
		this._scale = Math.min((this.Settings_2.height * scale) / this._h, (this.Settings_2.width * scale) / this._w);		
		
		float ts = this._tileSize * _scale;

		float taskMargin = _settings.task_margin * _scale;
		
		// Each slot's screen rectangle, from its inclusive cell rect.
		for (PuzzlewordShape shape : this._shapes) {
			shape.resPos.set(
				this._dx + shape.rect.left * ts, this._dy + shape.rect.top    * ts,
				this._dx + ts * (shape.rect.right + 1), this._dy + ts * (shape.rect.bottom + 1));
		}
		
		for (int i = 0; i < _shapes.length; i++) {
			PuzzlewordShape s = _shapes[i];
			Point pos = null;
			if (_settings.task_coords != null && _settings.task_coords.length > i) {
				pos = _settings.task_coords[i];
			}
			// The dragged piece is skipped so the finger, through setMove, keeps control of it.
			if (s != this._movedShape) {
				float w = s.w * ts + _settings.cell_border_width * _scale;
				float h = s.h * ts + _settings.cell_border_width * _scale;
					
				float dx = _taskDx + (s.taskX * (w + taskMargin));
				float dy = _taskDy + (s.taskY * (h + taskMargin));
				
				// A task_coords entry for this index overrides the computed task position; it is
				// in page units and scaled by the page scale, not _scale.
				if (pos != null) {
					dx = _taskDx + pos.x * scale;
					dy = _taskDy + pos.y * scale;
				}

				// A placed piece snaps to its slot's screen rectangle; a loose one goes back to
				// its task position.
				if (s.gridId != -1) {
					for (PuzzlewordShape shape : _shapes) {
						if (shape.shapeId == s.gridId) {
							s.pos.set(shape.resPos);
							break;
						}
					}
				}
				else {
					s.pos.set(dx, dy, dx + w, dy + h);
				}
			}
			
			s.drawX = s.pos.left;
			s.drawY = s.pos.top;

			// The quad uses the largest shape size so it matches the atlas region and the texture
			// is not stretched.
			s.drawW = _maxW * ts + _settings.delimiter_border_width * _scale;
			s.drawH = _maxH * ts + _settings.delimiter_border_width * _scale;
		}
	}
	
	@Override
	public void step(float elapsedSeconds) {	
		super.step(elapsedSeconds);
	}	
	
	@Override
	public void renderTex(Paint paint, Canvas c, float offsetX, float offsetY, float dw, float dh, float screenW, float screenH, float scale) {
		// Same fit ratio as _scale, but in canvas pixels for the given draw size.
		float ratio = Math.min((dh) /_h, (dw) /_w);
		float ts = _tileSize * ratio;
		
		renderCells(paint, c, offsetX, offsetY, ts, ratio);
	    renderText(paint, c, offsetX, offsetY, ts, ratio);
	    
	    // The atlas is built only once, at the first render's ratio; it is rebuilt only after
	    // cleanTextures clears it.
	    if (_tex == null) {
			this._tex = new PuzzlewordShapeTexture(Game.Instance.mGLSurfaceView.getTextureEngine(), ratio, this, _shapes);
		}
	}
	
	@Override
	public void draw(GL10 gl) {
		
		// Once solved, the grid with all letters is already in the page texture, so no pieces are
		// drawn.
		if (this.isDone()) {
			return;
		}
		gl.glColor4f(1f, 1f, 1f, 1f);	
		
		G.bindTexture(_tex, gl, GL10.GL_LINEAR);		
		
		drawShapes(gl, false);	
		drawShapes(gl, true);
		
		super.draw(gl);
	}
	
	/**
	 * After a win the atlas is freed and the page texture reloaded so the solved grid shows.
	 */
	public void onChange() {
		changed();		
		checkWin();
		if (this.isDone()) {
			cleanTextures();
			_parent.reloadTexture();
		}
		_parent.redraw();
	}
	
	/**
	 * Moves the dragged piece to follow the finger minus the grab offset, with the same size
	 * including border as updatePageState uses.
	 */
	private void setMove(MotionEvent e) {
		if (_movedShape == null) {
			return;
		}
		float ts = _scale * _tileSize;
		
		float w = _movedShape.w * ts;
		float h = _movedShape.h * ts;
		
		float dx = e.getX() - _taskOffset.x;
		float dy = e.getY() - _taskOffset.y;
		
		_movedShape.pos.set(dx, dy, dx + w + _settings.cell_border_width * _scale, dy + h + _settings.cell_border_width * _scale);  
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (isDone()) {
			return super.onTouchEvent(e);
		}
		
		// A second finger cancels any drag and leaves the event to others.
		if (e.getPointerCount() != 1) {
			_movedShape = null;
			_hasDown = false;
			return false;
		}

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			_hasDown = false;				
			mClickPosition.mX = e.getX();	
			mClickPosition.mY = e.getY();
			_startTouchTime = System.currentTimeMillis();
			// Hit test runs in _shapes order and the first piece containing the touch is grabbed.
			for (PuzzlewordShape shape : _shapes) {
				if (shape.pos.contains(e.getX(),  e.getY())) {
					my_handle_tries = 0;
					_taskOffset.set(e.getX() - shape.pos.left, e.getY() - shape.pos.top);
					_movedShape = shape;
					return true;
				}
			}	
			break;
			
		case MotionEvent.ACTION_UP:
			_hasDown = false;
			if (_movedShape == null) {
				break;
			}

			// Detach the dropped piece from whatever slot held it before searching, so its old
			// slot counts as free.
			for (PuzzlewordShape shape : _shapes) {
				if (shape.captured == _movedShape) {
					shape.captured = null;
				}
			}
			
			// Starting at 0 means a drop with no positive overlap is never placed.
			float max_a = 0;
			PuzzlewordShape bestShape = null;
			
			// Pick the free grid slot with the largest overlap area
			for (PuzzlewordShape shape : _shapes) { 				
				if (shape.captured == null && shape.resPos.intersect(_movedShape.pos)) {
					float left  = Math.max(Math.min(shape.resPos.left,  _movedShape.pos.left), Math.min(shape.resPos.right , _movedShape.pos.right));
					float right = Math.min(Math.max(shape.resPos.left,  _movedShape.pos.left), Math.max(shape.resPos.right , _movedShape.pos.right));
					float top   = Math.max(Math.min(shape.resPos.top,  _movedShape.pos.top), Math.min(shape.resPos.bottom , _movedShape.pos.bottom));
					float bot   = Math.min(Math.max(shape.resPos.top,  _movedShape.pos.top), Math.max(shape.resPos.bottom , _movedShape.pos.bottom));	
					
					float s = (right - left) * (bot - top);
					if (s > max_a) {
						max_a = s;
						bestShape = shape;
					}
				}
			}
			
			// A chosen slot and the piece are linked both ways; with no slot, gridId -1 sends the
			// piece back to its task position at the next updatePageState.
			if (bestShape != null) {
				_movedShape.gridId = bestShape.shapeId;
				bestShape.captured = _movedShape;
			}
			else {
				_movedShape.gridId = -1;
			}
			onChange();
			_movedShape = null;
			break;
			
		case MotionEvent.ACTION_MOVE:
			// Horizontal speed in pixels per millisecond since touch down.
			float speed = Math.abs(mClickPosition.mX - e.getX());			
			speed = speed / (System.currentTimeMillis() - _startTouchTime);			
			// Within the first three drag moves, a move faster than 2 px/ms is taken as a page
			// swipe: once per gesture the parent gets a down event at the original touch point,
			// the event location is restored, and the piece is dropped from the drag.
			if (my_handle_tries < 3 && speed > 2.0f) {
				if (!_hasDown) {
					float x = e.getX();
					float y = e.getY();
					_hasDown = true;
					e.setLocation(mClickPosition.mX, mClickPosition.mY);
					this._parent.touchDown(e);
					e.setLocation(x, y);
				}
				_movedShape = null;
			}
			else 
			if (_movedShape != null) {
				// Each handled drag move counts toward the three-move limit for swipe detection.
				my_handle_tries++;
				setMove(e);
				return true;					
			}
			break;
		}
		
		return false;
	}
	

	@Override
	public void pause() {
		// Frees the atlas; renderTex rebuilds it the next time it runs.
		cleanTextures();
	}
	
	@Override
	public void release() {
		this.disposed = true;
		cleanTextures();
	}	
}
