/*
 * Draws and runs an on-screen keyboard for puzzle pages. The layout comes from the keyboard type,
 * from the game language for text keyboards, and from the colour palette for the japan type.
 * initControls picks the row tables and clears the buttons and the bitmap cache. onDraw then sizes
 * the view, builds KeyButtons through relayout and paints them into the cache when flagged; each
 * frame it copies the cache and paints the pressed key and tooltip on top. Touch release sends the
 * key code and current mask to the PageScreen parent. show slides the view with an animation while
 * a worker thread reports visible_height to the parent.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.angle.AngleActivity;
import com.angle.AngleSurfaceView;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.model.ElementColor;

import java.util.ArrayList;

public class KeyboardView_old extends View {
	
	/**
	 * Chooses the row tables in initControls; none is the starting value and matches no branch
	 * there, so it leaves the current tables in place.
	 */
	public enum KeyboardType { none, text, ru, en, sudoku, japan, numbers, briges, battleship};
	
	/**
	 * One key: its code, its rectangle in view coordinates, an icon picked from the code, and
	 * gradient colours. Codes 1 to 16 are the BTN_ constants; codes 5001 to 5019 are palette
	 * swatches that pick their colour as code minus 5000.
	 */
	private class KeyButton {
		/**
		 * Filled by relayout as 60% of the key's shorter side, keeping the icon's aspect ratio.
		 */
		public float iconWidth, iconHeight;
		RectF bounds;
		boolean enabled;
		String label;		
		public int row;
		/**
		 * Integer pixel width of one width unit; the real key width is this times its dims entry.
		 */
		public int keyWidth;
		char code;
		Bitmap icon, altIcon;
		float textWidth;
		boolean selected;
		int upColorTop, upColorBottom;
		int borderColorTop, borderColorBottom;
		int fillColorTop, fillColorBottom;
		int pressedBorderColorTop, pressedBorderColorBottom;
		int selectColor;
		
		public void setEnabled(boolean value) {
			enabled = value;
		}
		
		public KeyButton(char code) {
			bounds = new RectF();
			enabled = true;
			upColorTop = Color.rgb(220, 220, 230);
			upColorBottom = Color.rgb(190, 190, 210);
			borderColorTop = Color.argb(255, 255, 255, 255);
			borderColorBottom = Color.argb(30, 255, 255, 255);
			fillColorTop = Color.rgb(127, 133, 145);
			fillColorBottom = Color.rgb(84, 91, 110);
			pressedBorderColorTop = Color.argb(128, 255, 255, 255);
			pressedBorderColorBottom = Color.argb(30, 255, 255, 255);			
			selectColor = Color.argb(180, 100, 255, 0);
			this.code = code;	
			label = "" + code;
			// Maps each command code to its icon; swatch codes 5001 to 5019 share the fill icon
			// and are tinted at draw time.
			if (code == BTN_BACKSPACE)
				icon = DBUtil.initResourceBitmap(R.drawable.icn_back);
			else if (code == BTN_HIDE)
				icon = DBUtil.initResourceBitmap(R.drawable.icn_close);
			else if (code == BTN_UNDO)
				icon = DBUtil.initResourceBitmap(R.drawable.icn_undo);
			else if (code == BTN_REDO)
				icon = DBUtil.initResourceBitmap(R.drawable.icn_redo);
			else if (code == BTN_SUDOKU_INVERT)
				icon = DBUtil.initResourceBitmap(R.drawable.icn_invert);
			else if (code == BTN_SUDOKU_MODE) {
				// Only the sudoku mode key has a second icon; onDraw picks between the two with
				// enterKeyboardFirst.
				icon = DBUtil.initResourceBitmap(R.drawable.icn_type_1);
				altIcon = DBUtil.initResourceBitmap(R.drawable.icn_type_2);
			} else if (code == BTN_HELP)
				icon = DBUtil.initResourceBitmap(R.drawable.icn_bulb);
			else if (code == BTN_RESET)
				icon = DBUtil.initResourceBitmap(R.drawable.icn_reset);
			else if (code == BTN_JAPAN_SWITCH)
				icon = DBUtil.initResourceBitmap(R.drawable.icn_jap_switch);
			else if (code == BTN_JAPAN_FILL || (code > 5000 && code < 5020))
				icon = DBUtil.initResourceBitmap(R.drawable.icn_jap_fill);
			else if (code == BTN_JAPAN_CROSS)
				icon = DBUtil.initResourceBitmap(R.drawable.icn_jap_cross);
			else if (code == BTN_JAPAN_ERASE)
				icon = DBUtil.initResourceBitmap(R.drawable.icn_jap_empty);
			else if (code == BTN_BATTLESHIPS_SHIP)
				icon = DBUtil.initResourceBitmap(R.drawable.icn_ship);
			else if (code == BTN_BATTLESHIPS_WATER)
				icon = DBUtil.initResourceBitmap(R.drawable.icn_wave);
			else if (code == BTN_BATTLESHIPS_SWITCH)
				icon = DBUtil.initResourceBitmap(R.drawable.icn_ship_auto);
			else if (code == BTN_BATTLESHIPS_ERASE)
				icon = DBUtil.initResourceBitmap(R.drawable.icn_jap_empty);			
		}

		/**
		 * Loads gradients for this key into the shared pButton and pButtonBrd paints, so it must
		 * run right before each key is drawn. The gradient spans from bounds.top + b_space down by
		 * btn_height. The pressed look is chosen when this key is mPressedButton.
		 */
		public void updateShaders() {
			// character keys get the light style, icon keys and color keys (5001..5019) the dark one
			if ((code > 20 && code < 5000) || code > 5020) {
				if (mPressedButton != this) {
					pButton.setShader(new LinearGradient(0, bounds.top + b_space, 0, bounds.top + btn_height + b_space, upColorTop, upColorBottom, Shader.TileMode.CLAMP));
					pButtonBrd.setShader(new LinearGradient(0, bounds.top + b_space, 0, bounds.top + btn_height + b_space, borderColorTop, borderColorBottom, Shader.TileMode.CLAMP));
				} else {					
					pButton.setShader(new LinearGradient(0, bounds.top + b_space, 0, bounds.top + btn_height + b_space, Color.rgb(60, 60, 90), Color.rgb(30, 30, 50), Shader.TileMode.CLAMP));
					pButtonBrd.setShader(new LinearGradient(0, bounds.top + b_space, 0, bounds.top + btn_height + b_space, pressedBorderColorTop, pressedBorderColorBottom, Shader.TileMode.CLAMP));					
				}				
			} else {
				if (mPressedButton != this) {
					pButton.setShader(new LinearGradient(0, bounds.top + b_space, 0, bounds.top + btn_height + b_space, fillColorTop, fillColorBottom, Shader.TileMode.CLAMP));
					pButtonBrd.setShader(new LinearGradient(0, bounds.top + b_space, 0, bounds.top + btn_height + b_space, pressedBorderColorTop, pressedBorderColorBottom, Shader.TileMode.CLAMP));
				} else {					
					pButton.setShader(new LinearGradient(0, bounds.top + b_space, 0, bounds.top + btn_height + b_space, Color.rgb(60, 60, 90), Color.rgb(30, 30, 50), Shader.TileMode.CLAMP));
					pButtonBrd.setShader(new LinearGradient(0, bounds.top + b_space, 0, bounds.top + btn_height + b_space, pressedBorderColorTop, pressedBorderColorBottom, Shader.TileMode.CLAMP));					
				}
			}
			// The selection stroke colour is the same for every key, but it is set here with the
			// rest of the paint state.
			pButtonSelect.setColor(selectColor);
		}		
	}
	
	/**
	 * pSimple draws rectangles, labels and icons; its colour, alpha, text size and colour filter
	 * change between steps and must be set again before each use.
	 */
	Paint pSimple = new Paint();
	Paint pBackground = new Paint();
	Paint pText = new Paint();	
	Paint pButton = new Paint();
	Paint pButtonBrd = new Paint();
	Paint pButtonSelect = new Paint();
	RectF rb = new RectF();
	RectF rbSel = new RectF();	
	/**
	 * The SOLID blur keeps the shape opaque and adds a soft edge, used for the key shadows.
	 */
	static BlurMaskFilter blurFilter = new BlurMaskFilter(4.0f, BlurMaskFilter.Blur.SOLID);
	Rect rbnds = new Rect();
	
	/**
	 * Pixel height of the keyboard now on screen. It is written by step, by the slide thread and
	 * by the animation end, and passed to the parent as the keyboard's size.
	 */
	int visible_height;
	PageScreen _parent;
	private Canvas canvas;	
	/**
	 * Off-screen bitmap holding the painted keys. It is recycled and set to null whenever the
	 * layout changes, which makes onDraw rebuild it.
	 */
	Bitmap mCache;
	/**
	 * Codes 1 to 9 are below '\n', so allChars puts a "." for them. Codes 10 to 16 stay as their
	 * raw characters.
	 */
	public static final int BTN_BACKSPACE                 = 1;
	public static final int BTN_HIDE                      = 2;
	public static final int BTN_UNDO                      = 3;
	public static final int BTN_REDO                      = 4;
	public static final int BTN_SUDOKU_INVERT             = 5;
	public static final int BTN_SUDOKU_MODE               = 6;
	public static final int BTN_HELP                      = 7;
	public static final int BTN_RESET                     = 8;
	public static final int BTN_JAPAN_FILL                = 9;
	public static final int BTN_JAPAN_CROSS               = 10;
	public static final int BTN_JAPAN_ERASE               = 11;
	public static final int BTN_JAPAN_SWITCH              = 12;	
	public static final int BTN_BATTLESHIPS_SHIP          = 13;
	public static final int BTN_BATTLESHIPS_WATER         = 14;
	public static final int BTN_BATTLESHIPS_ERASE         = 15;
	public static final int BTN_BATTLESHIPS_SWITCH        = 16;
	    	
	Object mSync = new Object();
	/**
	 * rows[i][j] is a key code, dims[i][j] its width in key units, and shifts[i] shifts a whole
	 * row right by that many key widths.
	 */
	char[][] rows;
	float[][] dims;
	float[] shifts;
	/**
	 * One width for each character of allChars, in row-major order, so the index matches the
	 * button order in relayout.
	 */
	float[] textWidths;
	String allChars;
	private float radius;
	/**
	 * Inset between a key's rectangle and its drawn body; onDraw resets it to 10% of the key's
	 * shorter side.
	 */
	float b_space = 8.0f;	
	
	Paint pShadow = new Paint();	
	
	/**
	 * tooltip_height is a strip at the top reserved for tooltip_text; btn_height is the row height
	 * worked out in onDraw.
	 */
	float tooltip_height = 0.0f, btn_height;
	String tooltip_text = "";
	
	/**
	 * Chooses which of the two sudoku mode icons is shown. It flips on each sudoku mode release
	 * and is set by setFlags and removeFlags.
	 */
	boolean enterKeyboardFirst = true; 
	
	char[][] rows_bts = { };
	float[][] dim_bts = { {1, 1, 1, 1, 1, 1, 1, 1, 1}};
	float[] shift_bts = { 0};
	
	int clrToooltipBg = Color.rgb(60, 60, 80);
	int clrTopLine0 = Color.rgb(103, 107, 111);
	int clrTopLine1 = Color.rgb(184, 188, 195);	
	private float y_offset;
	/**
	 * show_up_time is the slide length in milliseconds. slide_time is the time left in seconds,
	 * counted down by step.
	 */
	private int show_up_time;
	private float slide_time;
	/**
	 * Volatile because the slide worker thread polls it while the UI thread clears it at the end
	 * of the animation.
	 */
	private volatile boolean animation_process;
	private boolean shouldShow; 
	
	ArrayList<KeyButton> mButtons = new ArrayList<KeyButton>();	
	/**
	 * Disabled and selected codes recorded while no buttons exist; relayout applies them when it
	 * creates the buttons, then empties the lists.
	 */
	ArrayList<Character> mDisabledButtons = new ArrayList<Character>();
	ArrayList<Character> mSelectedButtons = new ArrayList<Character>();
	
	private ArrayList<ElementColor> _colors;	
	private boolean redraw;

	/**
	 * Full keyboard height in pixels. Zero means onDraw must work it out again and set new layout
	 * params before drawing.
	 */
	public int height = 0;
	KeyboardView_old.KeyboardType mCurrentType = KeyboardView_old.KeyboardType.none;
	
	static char[][] rows_ru = { };

	/**
	 * Three rows: the second row's last key is 1.5 units wide and the third row's last key is 3
	 * units. shift_ru moves the second row half a key to the right.
	 */
	static float[][] dim_ru = { {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
								{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1.5f},
								{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3f }};	

	static float[] shift_ru = { 0.0f, 0.5f, 0 };
	
	static char[][] rows_en = { };

	static float[][] dim_en = { {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
								{1, 1, 1, 1, 1, 1, 1, 1, 1, 1.5f},
								{1, 1, 1, 1, 1, 1, 1, 1, 3f }};	

	static float[] shift_en = { 0.0f, 0.5f, 0 };
	
	static char[][] rows_es = { };

	static float[][] dim_es = { {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
								{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
								{1, 1, 1, 1, 1, 1, 1, 1, 3f }};	

	/**
	 * Unlike the en tables, no row is shifted.
	 */
	static float[] shift_es = { 0.0f, 0, 0 };
	
	static char[][] rows_num = { };
	static float[][] dim_num = { {1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
								 {1, 1, 1, 1, 1, 1, 1, 3f }};
	static float[] shift_num = { 0, 0 };
	
	static char[][] rows_sudoku = { };
	
	static float[][] dim_sudoku = { {1, 1, 1, 1, 1, 1},
								 	{1, 1, 1, 1, 1, 1},
								 	{1, 1, 1, 1, 2f }};
	static float[] shift_sudoku = { 0, 0, 0 };
	
	static char[][] rows_jap = { 
	};
	static float[][] dim_jap = { {1, 1, 1, 1, 1, 1, 1, 1, 1}};
	
	static float[] shift_jap = { 0};
	
	static char[][] rows_briges = { 
	};
	static float[][] dim_briges = { {1, 1, 1, 1, 1}};
	
	static float[] shift_briges = { 0};
	
	/**
	 * Sets up the paints, then loads the text layout so rows and dims are never null before the
	 * first show.
	 */
	public KeyboardView_old(Context _context, AttributeSet _as) {
		super(_context, _as);
		
		pBackground.setStyle(Paint.Style.FILL);
		pShadow.setStyle(Paint.Style.FILL);
		pShadow.setMaskFilter(blurFilter);
		pShadow.setAntiAlias(true);
		pButton.setColor(Color.rgb(233, 234, 236));
		pButton.setStyle(Paint.Style.FILL);
		pButton.setAntiAlias(true);
		pButtonBrd.setAntiAlias(true);
		pButtonBrd.setStyle(Paint.Style.STROKE);
		pButtonBrd.setStrokeWidth(2);
		pButtonSelect.setAntiAlias(true);
		pButtonSelect.setStyle(Paint.Style.STROKE);
		pButtonSelect.setStrokeWidth(8);
		pSimple.setAntiAlias(true);
		pSimple.setDither(true);
		pSimple.setSubpixelText(true);
		pSimple.setLinearText(true);
		pSimple.setFilterBitmap(true);
		pSimple.setStyle(Paint.Style.FILL);
		pSimple.setTypeface(Typeface.DEFAULT_BOLD);
		initControls(KeyboardType.text, null);
	}

	/**
	 * Returns the smallest integer rectangle holding both rectangles; a null first argument falls
	 * back to the second. onTouchEvent uses it to invalidate the old and new pressed keys
	 * together.
	 */
	private Rect bounds(RectF bounds, RectF bounds2) {
		if (bounds == null)
			bounds = bounds2;
		return new Rect((int)Math.min(bounds.left, bounds2.left),
				(int) Math.min(bounds.top, bounds2.top),
				(int) Math.max(bounds.right, bounds2.right),
				(int) Math.max(bounds.bottom, bounds2.bottom));
	}

	/**
	 * Loads the row tables for the type, rebuilds allChars and textWidths, and drops the buttons
	 * and cache so the next onDraw lays out again. Help and reset are set before the early return
	 * so an unchanged keyboard still updates them. They are set again after the clear, when
	 * mButtons is empty, so a disabled state goes into mDisabledButtons for relayout.
	 */
	private void initControls(KeyboardType type, PageObject _object) {
		if (_object != null) {
			setEnabledButton((char) KeyboardView_old.BTN_HELP, _object.hasHelp() && !Game.isOnlineMode());
			setEnabledButton((char) KeyboardView_old.BTN_RESET, _object.hasReset());
		}
		// Skips the rebuild when the type is unchanged, unless setColors supplied a new palette.
		if (mCurrentType == type && !_reInit)
			return;	
		mCurrentType = type;
		if (type == KeyboardType.text) {
			// pt shares the en tables. A language not listed here keeps whatever tables were
			// loaded before.
			switch (Game.lang) {
				case "ru":
					rows = rows_ru; dims = dim_ru; shifts = shift_ru;
					break;
				case "en":
					rows = rows_en; dims = dim_en; shifts = shift_en;
					break;
				case "pt":
					rows = rows_en; dims = dim_en; shifts = shift_en;
					break;
				case "es":
					rows = rows_es; dims = dim_es; shifts = shift_es;
					break;
			}				
		} else if (type == KeyboardType.en) {
			rows = rows_en; dims = dim_en; shifts = shift_en;
		} else if (type == KeyboardType.ru) {
			rows = rows_ru; dims = dim_ru; shifts = shift_ru;
		} else if (type == KeyboardType.numbers) {
			tooltip_height = 0.0f;
			tooltip_text = "";
			rows = rows_num; dims = dim_num; shifts = shift_num;
		} else if (type == KeyboardType.sudoku) {
			tooltip_height = 0.0f;
			tooltip_text = "";
			rows = rows_sudoku; dims = dim_sudoku; shifts = shift_sudoku;
		} else if (type == KeyboardType.japan) {
			tooltip_height = 0.0f;
			tooltip_text = "";
			rows = rows_jap; dims = dim_jap; shifts = shift_jap;
			
			// Palette entry 0 gets no swatch, since the loops start at 1. Swatch rows hold at most
			// nine entries; a second swatch row takes the rest and goes first. Example: 12 colours
			// give dim0 with nine entries and dim1 with two, ordered dim1, dim0, then the
			// eight-unit tool row.
			if (_colors != null && _colors.size() > 1) {
				 if (_colors.size() == 2) {
					 rows = new char[][]{};
				 } else if (_colors.size() > 2 && _colors.size() < 10) {
					 char[] row0 = new char[_colors.size()-1];
					 float[] dim0 = new float[_colors.size()-1];
					 for (int i = 1; i < _colors.size(); i++) {
						 row0[i-1] = (char)(5000+i);
						 dim0[i-1] = 1.0f;
					 }
					 rows = new char[][]{};
					 dims = new float[][]{dim0, {1, 1, 1, 1, 1, 1, 1, 1}};
					 shifts = new float[]{ 0,0 };
				 } else if (_colors.size() >= 10) {
					 char[] row0 = new char[9];
					 float[] dim0 = new float[9];
					 for (int i = 1; i < 10; i++) {
						 row0[i-1] = (char)(5000+i);
						 dim0[i-1] = 1.0f;
					 }
					 // Swatch codes continue at 5010 and up, so swatch code minus 5000 always
					 // matches its palette index.
					 char[] row1 = new char[_colors.size()-10];
					 float[] dim1 = new float[_colors.size()-10];
					 for (int i = 0; i < row1.length; i++) {
						 row1[i] = (char)(5000+i+10);
						 dim1[i] = 1.0f;
					 }
					 rows = new char[][]{};
					 dims = new float[][]{dim1, dim0, {1, 1, 1, 1, 1, 1, 1, 1}};
					 shifts = new float[]{ 0,0,0 }; 
				 }
			} 
		} else if (type == KeyboardType.briges) {
			tooltip_height = 0.0f;
			tooltip_text = "";
			rows = rows_briges; dims = dim_briges; shifts = shift_briges;
		} else if (type == KeyboardType.battleship) {
			tooltip_height = 0.0f;
			tooltip_text = "";
			rows = rows_bts; dims = dim_bts; shifts = shift_bts;
		}
		// textWidths gets one slot per key so getTextWidths on allChars can fill it in the same
		// order.
		int count = 0;
		for (int i = 0; i < rows.length; i++)
			count += rows[i].length;
		textWidths = new float[count];
		allChars = "";
		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < rows[i].length; j++) {
				if (rows[i][j] < '\n')
					allChars += ".";
				else
					allChars += rows[i][j];
			}
		}
		// An empty button list is what tells relayout to create the buttons again.
		if (mButtons != null) {
			mButtons.clear();
		}
		if (mCache != null) {
			mCache.recycle();
			mCache = null;
		}
		
		if (_object != null) {
			setEnabledButton((char) KeyboardView_old.BTN_HELP, _object.hasHelp() && !Game.isOnlineMode());
			setEnabledButton((char) KeyboardView_old.BTN_RESET, _object.hasReset());
		}
		
		// Resetting height makes the next onDraw work out the size again and return before
		// painting.
		height = 0;
		redraw = true;
		invalidate();
	}

	public int getVisibleHeight() { 
		return visible_height;
	}
	
	public void hide() {
		show(false, null);
	}

	/**
	 * Pins the view to the bottom using the top margin: its height above the display bottom when
	 * visible, or just below the display when hidden. Failures are reported through
	 * DBUtil.postError and not thrown.
	 */
	private void initPosition() {
		if (Game.Instance == null)
			return;
		try {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.NO_GRAVITY);
			Display display = Game.Instance.getWindowManager().getDefaultDisplay(); 
			Point size = new Point();
			size.x = display.getWidth();
			size.y = display.getHeight();												
			if (getVisibility() == View.VISIBLE)
				params.setMargins(0, size.y - height - AngleActivity._contentViewTop, 0, 0);
			else
				params.setMargins(0, size.y - AngleActivity._contentViewTop, 0, 0);
			setLayoutParams(params);
			requestLayout();
		} catch (Exception e) {
			DBUtil.postError(e);
		}
	}

	// creates the buttons on first use and lays them out row by row
	private void relayout() {
		// Pending disabled and selected codes apply only at creation time. Japan keys share their
		// row's width, while other types divide the width by the key count of row 0.
		if (mButtons.size() == 0) {
			for (int i = 0; i < rows.length; i++) {
				for (int j = 0; j < rows[i].length; j++) {
					KeyButton b = new KeyButton(rows[i][j]);
					b.row = i;
					if (mCurrentType == KeyboardType.japan)
						b.keyWidth = getWidth() / rows[i].length;
					else
						b.keyWidth = getWidth() / rows[0].length;
					mButtons.add(b);
					if (mDisabledButtons.contains(b.code))
						b.enabled = false;
					if (mSelectedButtons.contains(b.code))
						b.selected = true;
				}
			}
			mDisabledButtons.clear();
			mSelectedButtons.clear();
		}
		// Assumes mButtons was built from the same rows in row-major order, since it walks them
		// with one running index.
		int index = 0;
		for (int i = 0; i < rows.length; i++) {
			float x = 0;
			for (int j = 0; j < rows[i].length; j++) {
				KeyButton b = mButtons.get(index);
				float shift = shifts[i];
				// x moves on by each key's scaled width, then the row shift and y_offset move the
				// rectangle. Example: keyWidth 100 and shift 0.5 put row 1's first key at x 50 to
				// 150.
				b.bounds.set(x, i * btn_height, b.keyWidth * dims[i][j] + x, i * btn_height + btn_height);
				x += b.keyWidth * dims[i][j];
				b.bounds.offset(shift * b.keyWidth, y_offset);
				if (b.icon != null) {
					// Scales the icon to 60% of the shorter side. Example: a 100 by 150 key gives
					// iconWidth 60 and a height scaled by 60 over the icon's width.
					if (b.bounds.width() < b.bounds.height()) {
						b.iconWidth = b.bounds.width() * 0.6f;
						b.iconHeight = b.icon.getHeight() * (b.iconWidth / b.icon.getWidth());
					} else {
						b.iconHeight = b.bounds.height() * 0.6f;
						b.iconWidth = b.icon.getWidth() * (b.iconHeight / b.icon.getHeight());
					}
				}
				b.textWidth = textWidths[index];
				index++;
			}
		}
	}

	/**
	 * Before buttons exist it only consults the pending disabled list. Codes with no button count
	 * as enabled.
	 */
	public boolean isKeyEnabled(char key) {
		if (mButtons.size() == 0) {
			for (Character b : mDisabledButtons) {
				if (key == b)					
					return false;
			}
		}
		for (KeyButton b : mButtons) {
			if (b.code == key)
				return b.enabled;
		}
		return true;
	}
	
	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Places the view again for the new display size before the framework handles the change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		initPosition();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The last view size the cache was built for; a difference means resizing and a full layout.
	 */
	public float prev_height;
	float prev_width;
	
	@Override
	protected void onDraw(Canvas screenCanvas) {
		System.currentTimeMillis();
		if (prev_height != getHeight() || prev_width != getWidth() || mCache == null) {
			Display display = Game.Instance.getWindowManager().getDefaultDisplay(); 
			Point size = new Point();
			size.x = display.getWidth();
			size.y = display.getHeight();			
			// Screen short side divided by 1080, used to scale the corner radius: 8 pixels on a
			// 1080-pixel short side.
			float mDensity = size.x > size.y ? size.y : size.x;			
			mDensity = mDensity / 1080.0f; 
			
			if (height == 0) {
				// Each row takes 12% of the screen's short side times Settings.KEYBOARD_SIZE.
				// Example: short side 1080, three rows and size 1 give 388 pixels before the
				// tooltip.
				height = (int)(Math.min(size.x, size.y) * (rows.length * (0.12f) * Settings.KEYBOARD_SIZE) + tooltip_height);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.NO_GRAVITY);
				if (getVisibility() == View.VISIBLE)
					params.setMargins(0, AngleSurfaceView.roHeight - height, 0, 0);
				else
					params.setMargins(0, AngleSurfaceView.roHeight, 0, 0);
				setLayoutParams(params);
				// Zeroing prev_height makes the next pass come back into this block with the
				// height now known.
				prev_height = 0;
				return;
			}					
			
			pBackground.setShader(new LinearGradient(0, tooltip_height, 0, getHeight(), Color.rgb(141, 150, 162), Color.rgb(73, 81, 93), Shader.TileMode.MIRROR));
			
			// A 10% vertical margin is split top and bottom. Example: height 388 gives a padding
			// of 38.8 and a btn_height of about 116.4 for three rows.
			float padding = (getHeight() * 0.1f);
			y_offset = tooltip_height + padding / 2.0f;
			btn_height = (height - padding - tooltip_height) / (float)rows.length;
			// For non-japan keyboards the text is half the key's shorter side and the inset is a
			// tenth. Example: keyWidth 98 and btn_height 116 give text size 49 and b_space 9.8.
			if (mCurrentType != KeyboardType.japan) {
				int keyWidth = getWidth() / rows[0].length;
				b_space = Math.min(keyWidth, btn_height) * 0.1f;
				pSimple.setTextSize(Math.min(keyWidth, btn_height) / 2.0f);
				pSimple.getTextWidths(allChars, 0, allChars.length(), textWidths);
				for (KeyButton b : mButtons) {
					b.keyWidth = getWidth() / rows[0].length;
				}
			} else {
				for (KeyButton b : mButtons) {
					b.keyWidth = getWidth() / rows[b.row].length;
				}				
			}
			prev_height = getHeight();
			prev_width = getWidth();
			radius = 8.0f * mDensity;			
			if (getWidth() > 0 && getHeight() > 0) {
				// The cache matches the view size; a zero size leaves no cache, and no drawing
				// happens.
				mCache = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				canvas = new Canvas(mCache);
			} else {
				mCache = null;			
				canvas = null;
			}
			relayout();
			redraw = true;
		}
		

		if (canvas != null && mCache != null) {
			if (redraw) {
				canvas.drawRect(0, tooltip_height, getWidth(), getHeight(), pBackground);

				pSimple.setColor(clrToooltipBg);
				canvas.drawRect(0, 0, getWidth(), tooltip_height, pSimple);
				
				pSimple.setColor(Color.BLACK);
				canvas.drawRect(0, 0, getWidth(), 1, pSimple);
				
				pSimple.setColor(clrTopLine0);
				canvas.drawRect(0, tooltip_height, getWidth(), tooltip_height + 2, pSimple);
				
				pSimple.setColor(clrTopLine1);
				canvas.drawRect(0, tooltip_height + 2, getWidth(), tooltip_height + 4, pSimple);				
				// Each key draws a shadow shifted 3 pixels, then the body and border over it, so
				// only the lower right edge of the shadow shows.
				for (KeyButton b : mButtons) {
					if (mCurrentType != KeyboardType.japan) {
						b_space = Math.min(b.keyWidth, btn_height) * 0.1f;
						pSimple.setTextSize(Math.min(b.keyWidth, btn_height) / 2.0f);
						pSimple.getTextWidths(allChars, 0, allChars.length(), textWidths);
					}
					b.updateShaders();
					rb.set(b.bounds.left + b_space, b.bounds.top + b_space, b.bounds.right - b_space, b.bounds.bottom - b_space);
					
					rb.offset(3, 3);
					canvas.drawRoundRect(rb, radius, radius, pShadow);					
					rb.offset(-3, -3);
					
					
					canvas.drawRoundRect(rb, radius, radius, pButton);
					canvas.drawRoundRect(rb, radius, radius, pButtonBrd);
					// The selection ring sits inside the border by the border's stroke width.
					if (b.selected) {
						float strokeW = pButtonBrd.getStrokeWidth();
						rbSel.set(b.bounds.left + b_space + strokeW, b.bounds.top + b_space + strokeW, b.bounds.right - b_space - strokeW, b.bounds.bottom - b_space - strokeW);
						canvas.drawRoundRect(rbSel, radius, radius, pButtonSelect);
					}
					// Disabled keys are drawn faded at alpha 50 of 255.
					pSimple.setAlpha(b.enabled ? 255 : 50);
					if (b.icon != null) {
						Rect r1 = new Rect(0, 0, b.icon.getWidth(), b.icon.getHeight());
						Rect r2 = new Rect(0, 0, (int)b.iconWidth, (int)b.iconHeight); 
						// rb.left already includes b_space, so taking b_space off again centres
						// the icon on the full key rectangle.
						r2.offset((int)(rb.left + b.bounds.width() / 2.0f - b.iconWidth / 2.0f - b_space), (int)(rb.top + b.bounds.height() / 2.0f - b.iconHeight / 2.0f - b_space));
						if (b.code == BTN_SUDOKU_MODE) {
							Bitmap bmp = enterKeyboardFirst ? b.icon : b.altIcon;
							canvas.drawBitmap(bmp, r1, r2, pSimple);
						} else {
							// SRC_ATOP paints the palette colour only over the icon's opaque
							// pixels. The filter is removed afterwards so later icons are not
							// tinted.
							if (_colors != null && b.code > 5000 && b.code < 5020) {
								int colorIndex = b.code - 5000;
								PorterDuffColorFilter pdcf = new PorterDuffColorFilter(_colors.get(colorIndex).getColor(), PorterDuff.Mode.SRC_ATOP);
								pSimple.setColorFilter(pdcf);								
							}
							canvas.drawBitmap(b.icon, r1, r2, pSimple);	
							if (_colors != null && b.code > 5000 && b.code < 5020) {
								pSimple.setColorFilter(null);								
							}
						}
						if (b.code == BTN_HELP) {
							pText.setTextSize(b.iconWidth / 4.0f);
							pText.setAntiAlias(true);
							pText.setColor(b.enabled ? Color.WHITE : Color.argb(255, 180, 180, 180));
							pText.setTextAlign(Paint.Align.CENTER);
							int hintsCount = Game.getHintsCount();
							// Shows the number of hints left, or "$" when there are none.
							canvas.drawText(hintsCount > 0 ? "" + hintsCount : "$", r2.left + b.iconWidth / 2.0f, r2.top + b.iconHeight * 0.54f, pText);
						}
					} else {
						pSimple.setColor(Color.WHITE);
						pSimple.setAlpha(b.enabled ? 255 : 50);
						// The label is drawn white, then black one pixel left and two up, for a
						// raised look. It is centred on keyWidth, not on the key's full scaled
						// width.
						canvas.drawText(b.label, rb.left + (float)b.keyWidth / 2.0f - b.textWidth / 2.0f - b_space, rb.top + btn_height / 1.8f, pSimple);					
						rb.offset(-1, -2);

						pSimple.setColor(Color.BLACK);
						pSimple.setAlpha(b.enabled ? 255 : 50);
						canvas.drawText(b.label, rb.left + (float)b.keyWidth / 2.0f - b.textWidth / 2.0f - b_space, rb.top + btn_height / 1.8f, pSimple);					
					}
				}					
				redraw = false;
			}
			// With a null canvas the call only refreshes the size and cache.
			if (screenCanvas == null)
				return;
			screenCanvas.drawBitmap(mCache, 0, 0, null);
			// The pressed key is painted straight on the screen over the cache, so pressing never
			// needs the cache painted again. Its label colours are swapped.
			if (mPressedButton != null) {			
				pSimple.setAlpha(mPressedButton.enabled ? 255 : 50);
				mPressedButton.updateShaders();
				rb.set(mPressedButton.bounds.left + b_space, mPressedButton.bounds.top + b_space, mPressedButton.bounds.right - b_space, mPressedButton.bounds.bottom - b_space);
				screenCanvas.drawRoundRect(rb, radius, radius, pButton);
				screenCanvas.drawRoundRect(rb, radius, radius, pButtonBrd);
				if (mPressedButton.icon != null) {
					Rect r1 = new Rect(0, 0, mPressedButton.icon.getWidth(), mPressedButton.icon.getHeight());
					Rect r2 = new Rect(0, 0, (int)mPressedButton.iconWidth, (int)mPressedButton.iconHeight); 
					r2.offset((int)(rb.left + mPressedButton.bounds.width() / 2.0f - mPressedButton.iconWidth / 2.0f - b_space), 
							(int)(rb.top + mPressedButton.bounds.height() / 2.0f - mPressedButton.iconHeight / 2.0f - b_space));
					screenCanvas.drawBitmap(mPressedButton.icon, r1, r2, pSimple);
				} else {
					pSimple.setColor(Color.BLACK);
					screenCanvas.drawText(mPressedButton.label, rb.left + (float)mPressedButton.keyWidth / 2.0f - mPressedButton.textWidth / 2.0f - b_space, rb.top + btn_height / 1.8f, pSimple);					
					rb.offset(-1, -2);
					
					pSimple.setColor(Color.WHITE);
					screenCanvas.drawText(mPressedButton.label, rb.left + (float)mPressedButton.keyWidth / 2.0f - mPressedButton.textWidth / 2.0f - b_space, rb.top + btn_height / 1.8f, pSimple);
				}
			}			
			
			if (tooltip_text != null && tooltip_text.length() > 0) {
				float oldTextSize = pSimple.getTextSize();
				// Text is 70% of the strip height and shrinks to fit the width less 10 pixels.
				// Example: width 1000 and a text width of 1200 give k = 990/1200 = 0.825.
				pSimple.setTextSize(tooltip_height * 0.7f);
				pSimple.setColor(Color.WHITE);
				pSimple.getTextBounds(tooltip_text, 0, tooltip_text.length(), rbnds);
				if (rbnds.width() > getWidth() - 10) {
					float k = (float)(getWidth() - 10) / (float)rbnds.width();
					pSimple.setTextSize(pSimple.getTextSize() * k);
				}
				screenCanvas.drawText(tooltip_text, 10, tooltip_height / 2.0f + pSimple.getTextSize() / 2.5f, pSimple);
				pSimple.setTextSize(oldTextSize);
			}
		} 
		
		super.onDraw(screenCanvas);
	}

	/**
	 * The key under the finger. updateShaders and onDraw read it to draw the pressed look.
	 */
	KeyButton mPressedButton;

	/**
	 * Returns the first key whose rectangle holds the point, or null.
	 */
	private KeyButton findButton(float x, float y) {
		for (KeyButton b : mButtons) {
			if (b.bounds.contains(x, y)) {
				return b;
			}
		}
		return null;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		if (getVisibility() == View.GONE)
			return super.onTouchEvent(me);
		if (me.getAction() == MotionEvent.ACTION_DOWN || me.getAction() == MotionEvent.ACTION_MOVE) {			
			KeyButton b = findButton(me.getX(), me.getY());
			if (b != null && b.enabled) {
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					MagazineUI.playPool(MagazineUI.sound_click);
				}
				if (mPressedButton == null || mPressedButton != b) {
					// Invalidates only the area covering the old and new keys.
					Rect rect = bounds(mPressedButton != null ? mPressedButton.bounds : b.bounds, b.bounds);
					mPressedButton = b;
					invalidate(rect);
				}
			}	
			
		} else if (me.getAction() == MotionEvent.ACTION_UP) {
			if (mPressedButton != null && _parent != null) {
				if (mPressedButton.code == BTN_HIDE) {
					hide();
				} else if (mPressedButton.code == BTN_SUDOKU_MODE) {
					// The sudoku mode key stays in this view: it flips bit 1 of the mask and the
					// icon instead of going to the parent.
					_mask = _mask ^ 1;
				} else {
					_parent.keyEnter(_mask, mPressedButton.code);
				}
				if (mPressedButton.code == BTN_SUDOKU_MODE) {
					enterKeyboardFirst = !enterKeyboardFirst;		
					redraw = true;
				}
			}
			mPressedButton = null;
			invalidate();
		}
		return true;
	}
	
	/**
	 * Makes onDraw work out the size and repaint everything again.
	 */
	public void redraw() {
		height = 0; redraw = true; invalidate();
	}	
	
	/**
	 * Drops the row tables and the cache bitmap.
	 */
	public void release() {
		rows = null;
		dims = null;
		shifts = null;
		canvas = null;
		if (mCache != null && !mCache.isRecycled()) {
			mCache.recycle();
			mCache = null;
		}		
	}

	/**
	 * Bit flags sent with every keyEnter; bit 1 is tied to the sudoku mode key and its icon.
	 */
	private int _mask;
	private boolean _reInit;

	/**
	 * Holds the latest array for the copy of setCharsSelected that runs on the UI thread.
	 */
	private char[] selectedChars;
	
	/**
	 * Clears the given bits; clearing bit 1 brings back the first sudoku mode icon.
	 */
	public void removeFlags(int type) {
		_mask = _mask & ~type;
		if ((type & 1) != 0) {
			enterKeyboardFirst = true; 
		}
	}
	
	/**
	 * Runs on the UI thread, posting itself there when needed. It clears every selection first.
	 * Before buttons exist it only queues the codes. Keys are selected only if the array holds at
	 * least one non-zero code, so an all-zero array just clears the selection.
	 */
	public void setCharsSelected(char[] chars) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			selectedChars = chars;
			Game.Instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setCharsSelected(selectedChars);					
				}				
			});
			return;
		}		
		for (KeyButton b : mButtons) {
			b.selected = false;
		}
		if (mButtons.size() == 0 && chars != null) {
			for (char c : chars)
				mSelectedButtons.add(c);
			return;
		}
		if (chars != null) {			
			int count = 0;
			for (char ch : chars)
				if (ch > 0)
					count++;
			if (count > 0) {
				for (KeyButton b : mButtons) {
					for (char ch : chars) {
						if (b.code == ch) {
							b.selected = true;
							break;
						}
					}
				}
			}			
		}
		redraw = true;
		invalidate();	
	}
	
	/**
	 * Compares by reference. A new list sets _reInit so the next initControls rebuilds even for
	 * the same type.
	 */
	public void setColors(ArrayList<ElementColor> _Colors) {
		if (_colors != _Colors) { _reInit = true; _colors = _Colors; };
	}
	
	/**
	 * Runs on the UI thread, posting itself there when needed. Before buttons exist only disabling
	 * is recorded; enabling then changes nothing. Every button with the code is updated.
	 */
	public void setEnabledButton(final char key, final boolean enabled) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Game.Instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setEnabledButton(key, enabled);					
				}				
			});
			return;
		}
		if (mButtons.size() == 0) {
			if (!enabled)
				mDisabledButtons.add(key);
			return;
		}
		for (KeyButton b : mButtons) {
			if (b.code == key) {
				b.setEnabled(enabled);
			}
		}
		redraw = true;
		invalidate();
	}

	/**
	 * Sets the given bits; setting bit 1 shows the second sudoku mode icon.
	 */
	public void setFlags(int mask) {
		_mask = _mask | mask;
		if ((mask & 1) != 0) {
			enterKeyboardFirst = false; 
		}
	}	
	
	public void setParent(PageScreen _parent) {
		this._parent = _parent;
	}

	/**
	 * Shows or hides the text keyboard.
	 */
	public void show(boolean show, PageObject _object) {
		show(show, KeyboardType.text, _object);
	}
	
	/**
	 * Gives visible_height for the slide as a share of the full height. Example: a 0.2 s slide
	 * with 0.15 s left while showing gives p = 0.25, a quarter of the height. Needs _parent to be
	 * set.
	 */
	public void step(float deltaTime) {
		if (slide_time > 0) {
			_parent.redraw();
			float time = (show_up_time / 1000.0f); 
			float p = (shouldShow ? time - slide_time : slide_time) / time;  
			visible_height = (int)(height * p);
			if (visible_height < 0)
				visible_height = 0;
			if (visible_height > height) {
				visible_height = height;
			}
			slide_time -= deltaTime;
		}
	}
	
	public void show(final boolean show, final KeyboardType type, final PageObject _object) {
		// Stored before posting so the posted call uses the latest request.
		shouldShow = show;
		if (Looper.myLooper() != Looper.getMainLooper()) {			
			Game.Instance.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					show(shouldShow, type, _object);
				}
			});			
			return;
		}
		// Hiding a view that is already gone does nothing.
		if (!show && getVisibility() == View.GONE)
			return;

		boolean visible = getVisibility() == View.VISIBLE;

		// Already shown with the same type: it only brings the help and reset keys in line with
		// the page object.
		if (show && visible && getHeight() > 0 && type == mCurrentType) {
			if (_object != null && _object.hasHelp() != isKeyEnabled((char) KeyboardView_old.BTN_HELP)) {
				setEnabledButton((char) KeyboardView_old.BTN_HELP, _object.hasHelp() && !Game.isOnlineMode());
			}
			if (_object != null && _object.hasReset() != isKeyEnabled((char) KeyboardView_old.BTN_RESET)) {
				setEnabledButton((char) KeyboardView_old.BTN_RESET, _object.hasReset());
			}
			return;
		}		
		// Loads the layout, makes the view visible and resets the height so the next drawing pass
		// works out the size.
		if (show) {
			if (type == KeyboardType.japan)
				Game.Instance.showHowToDialog(R.string.how_nonogramm_keybard);
			initControls(type, _object);
			setVisibility(View.VISIBLE);
			height = 0;
			prev_height = 0;
			draw(null);
		}
		animation_process = true;

		// The top margin equal to the surface height less the keyboard height pins the view to the
		// bottom.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.NO_GRAVITY);
		params.setMargins(0, AngleSurfaceView.roHeight - height, 0, 0);
		setLayoutParams(params);
		requestLayout();
		// Slides from one keyboard height below to the resting place, or the other way when
		// hiding.
		TranslateAnimation animation = shouldShow ? new TranslateAnimation(0, 0, height, 0) : new TranslateAnimation(0, 0, 0, height);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// At the end a hide sets the view GONE, and the final visible_height is set under
				// the same lock the worker thread uses.
				if (!shouldShow) {
					setVisibility(GONE);
				}
				synchronized (KeyboardView_old.this) {
					animation_process = false;
					visible_height = shouldShow ? height : 0;
				}
				_parent.keyboardSizeChanged(visible_height);
				_parent.redraw();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		show_up_time = 200;
		// step counts this down in seconds, starting from the same 200 ms as the animation.
		slide_time = show_up_time / 1000.0f;
		animation.setDuration(show_up_time);
		animation.setFillBefore(true);
		startAnimation(animation);

		// Worker thread: it starts visible_height at 0 or at the full height, then moves it by a
		// twentieth of the height every 10 ms and reports each value to the parent. It stops when
		// the animation ends or the game is paused. Calls to the parent come from this thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (KeyboardView_old.this) {
						if (animation_process)
							visible_height = shouldShow ? 0 : height;
					}

					// Example: a height of 400 moves 20 pixels each step, about 20 steps.
					float dt = shouldShow ? height / 20.0f : -height / 20.0f;
					while (animation_process && !Game.paused) {
						// The end of the animation sets the final height under the same lock, so a
						// step never lands after it; the steps stay between 0 and the full height.
						synchronized (KeyboardView_old.this) {
							if (animation_process)
								visible_height = Math.max(0, Math.min(height, (int) (visible_height + dt)));
						}
						_parent.keyboardSizeChanged(visible_height);
						Thread.sleep(10);
					}
					// When paused, it reports the full height, or its negative when hiding.
					if (Game.paused) {
						_parent.keyboardSizeChanged(shouldShow ? height : -height);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
