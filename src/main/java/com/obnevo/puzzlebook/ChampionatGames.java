/*
 * Draws a championship panel into a page texture: the upcoming duel with name balloons, avatars,
 * state icons or time texts for each side, a play button and the result, above a table of up to 20
 * past games. renderTex paints whatever data is present. While the game list or next game is
 * missing and no "-1" answer has arrived, it starts a thread that fetches both, fills _games under
 * syncObj, sets mNextGame, then asks the parent to reload its texture. updatePageState supplies
 * the offset and scale used for painting and touch handling. renderCells records the play button
 * rectangle, which draw overlays with a blink and onTouchEvent turns into a tap handled by
 * doClick.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectChampionElement;
import com.obnevo.puzzlebook.model.PageObjectChampionGamesElement;
import com.obnevo.puzzlebook.model.PageObjectElement;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

public class ChampionatGames extends PageObject {


	/**
	 * Touch-down position; on release a tap counts only if the finger ends within 20 pixels of it.
	 */
	private AngleVector mClickPosition = new AngleVector();
	private float _tileSize = 64;
	/**
	 * Screen placement set by updatePageState: _dx and _dy are the object's top-left corner, _dw
	 * its width in pixels, _scale the ratio of screen pixels to page units.
	 */
	protected float _dx;
	protected float _dy;
	protected float _dw;
	protected float _dh;
	protected float _scale;

	/**
	 * Four values handed to G.draw together with the play button rectangle whenever draw paints
	 * the button overlay.
	 */
	protected int[] _cursor = new int[] {
			688, 23, 16, -16
			};
	protected int[] mTextureIV = new int[4];

	/**
	 * Day and month only, used for the table's date column; the 5th of March prints as "05.03".
	 */
	private static final DateFormat df = new SimpleDateFormat("dd.MM");
	/**
	 * Shared by formatDate and parseDate. SimpleDateFormat keeps mutable state, and the loader
	 * thread parses while the render path formats, so both lock on this instance for every use.
	 */
	private static final DateFormat dparseFormat = new SimpleDateFormat("dd/MM/yy");
	/**
	 * Prints at most one decimal and drops a trailing zero: 2.0 gives "2", 1.46 gives "1.5".
	 */
	private static final NumberFormat nfFloat = new DecimalFormat("0.#");

	private static String formatDate(Date d) {
		synchronized (dparseFormat) {
			return dparseFormat.format(d);
		}
	}

	private static Date parseDate(String s) throws ParseException {
		synchronized (dparseFormat) {
			return dparseFormat.parse(s);
		}
	}

	/**
	 * Upcoming duel, written by the loader thread, read by renderCells and doClick, and cleared by
	 * reloadGame; null while not loaded.
	 */
	private DuelSession mNextGame;


	/**
	 * Set on every renderCells call and true only when the user's state is 0. The rectangle is
	 * stored relative to _dx/_dy, the same frame as the touch coordinates computed in
	 * onTouchEvent.
	 */
	private boolean btn_active = false;
	private float btn_x;
	private float btn_y;
	private float btn_width;
	private float btn_height;
	/**
	 * Set on ACTION_MOVE and cleared on ACTION_UP; while true, draw skips the button overlay.
	 */
	private boolean in_move = false;
	/**
	 * Value of _scale at touch-down; a release at a different scale is not a tap.
	 */
	private float _mscale;
	/**
	 * True from a touch-down inside the button until release; draw then uses a fixed alpha of 0.5
	 * instead of the blink.
	 */
	private boolean on_area_click;


	/**
	 * step adds _blink_speed each frame and flips its sign at 0 and 0.2, so _alpha_blink swings
	 * between those bounds.
	 */
	private float _blink_speed = 0.02f;
	private float _alpha_blink;

	/**
	 * Past games, replaced as a whole by the loader thread under syncObj; null until loaded, and a
	 * slot stays null when its record failed to parse.
	 */
	private GameResult[] _games;

	/**
	 * Guards _games between the loader thread filling it and renderCells drawing the table.
	 */
	private final Object syncObj = new Object();
	/**
	 * Set when the server answers "-1"; stops renderTex from starting further requests and hides
	 * the loading text. Cleared by reloadGame.
	 */
	private boolean no_games;


	ChampionatGames(AngleSurfaceView view, Context context, PageScreen _parentU, PageObjectElement element){
		super(_parentU, element,false);
		mSett = (PageObjectChampionGamesElement)element;
		// Width in page units; renderTex and updatePageState divide by it to derive the scale.
		_w = mSett.width;
	}

	private float _w;

	public PageObjectChampionGamesElement mSett;


	/**
	 * Runs on a new thread: moves the parent to the following page, then opens the game screen for
	 * mNextGame when a magazine is loaded and a next game exists.
	 */
	private void doClick(final int x, final int y) {
		new Thread(new Runnable() {
			public void run() {
				_parent.setPageIndex((int)(_parent._index + 1));

				if (_parent.Magazine!=null) {
					if (mNextGame!=null) {
						PuzzleWrapper.loadGameScreen(mNextGame);
					}
				}
			}
		},"Start Champ Game  Request Thread").start();

	}


	/**
	 * Draws a player balloon: a half-brightness box, then the full-color box shrunk by 3 units at
	 * right and bottom so the darker edge shows there. The extra drawRect calls square off the
	 * bottom-right corner while the other three stay rounded. At scale 1 and height 120 the name
	 * baseline is at _dy+97.5 (half a text height above the bottom) and the rank and rating line
	 * at _dy+45.5. Text starts _center_shift plus half the name size from the left edge.
	 */
	public static void drawBaloon(Canvas c, float _scale, String name, int rating,
			int rank, float _dx, float _dy, float btn_width, float btn_height, ElementColor baloon_color, Paint mLinePaint, Paint mBaloonPaint, float _center_shift) {

		float layers = 3 * _scale;
		float txt = 45 * _scale;
		float stext = 35 * _scale;
		float pd = 25 * _scale;
		// darker shadow first, then the balloon shifted by the layer width
		mBaloonPaint.setColor(baloon_color.getMultiplied(0.5f));
		c.drawRoundRect(new RectF(_dx, _dy, _dx + btn_width, _dy + btn_height), pd, pd, mBaloonPaint);
		c.drawRect(new RectF(_dx+btn_width/2, _dy+btn_height/2, _dx + btn_width, _dy + btn_height), mBaloonPaint);
		mBaloonPaint.setColor(baloon_color.getColor());
		c.drawRoundRect(new RectF(_dx, _dy, _dx + btn_width - layers, _dy + btn_height - layers), pd, pd, mBaloonPaint);
		c.drawRect(new RectF(_dx+btn_width/2, _dy+btn_height/2, _dx + btn_width - layers, _dy + btn_height - layers), mBaloonPaint);
		mLinePaint.setTextSize(txt);
		mLinePaint.setColor(Color.WHITE);
		float text_x = _dx+_center_shift+mLinePaint.getTextSize()/2;
		if (name != null) {
			c.drawText(name, text_x, _dy + btn_height - mLinePaint.getTextSize()/2, mLinePaint);
		}
		mLinePaint.setTextSize(stext);
		c.drawText("#: "+rank+"      R:  "+rating, text_x, _dy+mLinePaint.getTextSize() * 1.3f, mLinePaint);

	}



	/**
	 * The column's left edge is the sum of the preceding width fractions times _dw plus one 4-unit
	 * gap per column, the same gap drawTableCells leaves. With _dw 1000 at scale 1, column 2
	 * starts 0.245*1000+8 = 253 pixels in and is 80 wide, so centered text lands at 293 and
	 * right-aligned text at 333 minus mLayer.
	 */
	private void drawCellText(Canvas canvas, String string, float _dx,
			float _dy, Paint mLinePaint, float[] cs, float mLayer, int i) {

		float dx = 0;
		float mcell = 4 * _scale;
		for (int j = 0; j < i; j++) {
			dx+=cs[j];
		}
		dx = _dx+dx *_dw + mcell * i;
		float cw = cs[i]*_dw/2;

		if (mLinePaint.getTextAlign() ==Align.CENTER) {
			canvas.drawText(string, dx + cw, _dy, mLinePaint);
		} else if (mLinePaint.getTextAlign() == Align.LEFT) {
			canvas.drawText(string, dx + mLayer, _dy, mLinePaint);
		} else if (mLinePaint.getTextAlign() == Align.RIGHT) {
			canvas.drawText(string, dx + cw*2 - mLayer, _dy, mLinePaint);
		}

	}

	/**
	 * Each column is its fraction of _dw wide, filled with the matching color from cc and followed
	 * by an mcell gap. A color of 0 is fully transparent, so that column shows nothing.
	 */
	private void drawTableCells(Canvas canvas, float _dx, float _dy, float _dh, float mcell, float[] cs, int[] cc, Paint mLinePaint) {
		float dx = _dx;
		for (int i = 0; i < cs.length; i++) {
			float cw = cs[i]*_dw;
			mLinePaint.setColor(cc[i]);
			canvas.drawRect(new RectF(dx,_dy,dx+cw,_dy+_dh), mLinePaint);
			dx+=cw+mcell;
		}
	}

	/**
	 * Draws a light background over the whole rectangle and a dark square of side btn_height at
	 * the left. The label goes 160 units in, and the icon is inset by 20 units inside a 128-unit
	 * square.
	 */
	private void drawButton(String text, Canvas c, Paint mLinePaint, Paint mBaloonPaint, float _dx, float _dy, float btn_width, float btn_height, float _scale, Bitmap bmpPlay) {
		float layers = 20 * _scale;
		mLinePaint.setColor(PageObjectChampionElement.light_magenta.getColor());
		c.drawRect(new RectF(_dx, _dy, _dx + btn_width, _dy + btn_height), mLinePaint);
		mLinePaint.setColor(PageObjectChampionElement.dark_magenta.getColor());
		c.drawRect(new RectF(_dx, _dy, _dx + btn_height, _dy + btn_height), mLinePaint);
		mBaloonPaint.setTextSize(60 * _scale);
		mBaloonPaint.setColor(Color.WHITE);
		c.drawText(text, _dx + 160 * _scale, _dy + 88 * _scale, mBaloonPaint);
		c.drawBitmap(bmpPlay,new Rect(0, 0, bmpPlay.getWidth(), bmpPlay.getHeight()), new RectF(_dx+layers, _dy+layers, _dx + 128 * _scale-layers, _dy + 128 * _scale-layers), mLinePaint);
	}

	/**
	 * Draws a 128-unit icon at the given corner, with the optional text to its right, 150 units in
	 * and 78 units down; an empty or null text draws only the icon.
	 */
	private void drawBitmap(String text, Canvas c, Paint bmp_layer, Paint mLinePaint, float _dx,
			float _dy, float btn_width, float btn_height, float _scale, Bitmap bmpImage) {
		mLinePaint.setTextSize(40 * _scale);
		mLinePaint.setColor(ElementColor.dark_deep_gray.getColor());
		mLinePaint.setTextAlign(Align.LEFT);
		if (text!=null && text.length()>0) {
			c.drawText(text, _dx + 50*3 * _scale, _dy + 26*3 * _scale, mLinePaint);
		}
		c.drawBitmap(bmpImage, new Rect(0,0,bmpImage.getWidth(),bmpImage.getHeight()), new RectF(_dx, _dy, _dx + 128 * _scale, _dy + 128 * _scale), bmp_layer);
	}


	/**
	 * Icons shared by all instances, loaded in renderTex when null or recycled and recycled again
	 * in release.
	 */
	private static Bitmap bmpPlay, bmpThinking, bmpWait, bmpFinish;

	/**
	 * Lays out the panel from the top: header at _dy, balloons 50 units lower, the state row 180
	 * units below the balloons, the result 160 below that and the table 220 below the state row.
	 * Without a next game the table starts 50 units under the "no games" text. xx, 90 units, is
	 * the margin around both halves and the avatar radius.
	 */
	private void renderCells(Paint mLinePaint, Canvas canvas, float _dx, float _dy, float _tile, float _scale) {
		if (canvas == null)
			return;

		Paint mBaloonPaint = new Paint();
		mBaloonPaint.setStyle(Paint.Style.FILL);
		mBaloonPaint.setLinearText(true);
		mBaloonPaint.setAntiAlias(true);
		mBaloonPaint.setTypeface(Typeface.DEFAULT);
		Paint mLinePaintWhite = ChampionatRankTable.getRoboLight();
		Paint bmp_layer = ChampionatRankTable.getBaloonPaint();
		Paint energy_line_paint = ChampionatRankTable.getDashLinePaint();
		float yy;

		if (mNextGame!=null) {

			float txt = 40 * _scale;
			mLinePaintWhite.setTextSize(txt);
			mLinePaintWhite.setTextAlign(Align.CENTER);
			mLinePaintWhite.setColor(PageObjectChampionElement.dark_deep_blue.getColor());
			// The date header appears only while the user has not started the game.
			if (mNextGame.myState==0) {
				canvas.drawText(Game.r.getString(R.string.next_game)+" "+formatDate(mNextGame.createdAt), _dx + _w*_scale / 2, _dy, mLinePaintWhite);
			}

			float yy0 = _dy+50*_scale;

			mBaloonPaint.setTextAlign(Align.LEFT);
			float xx = 30 * 3 * _scale;
			drawBaloon(canvas, _scale, Game.mUserName, mNextGame.level, mNextGame.matchId, _dx + xx, yy0, _dw/2 - xx*2,
					120 * _scale, PageObjectChampionElement.dark_gray_green, mBaloonPaint, bmp_layer, xx);

			drawBaloon(canvas, _scale, mNextGame.enemyName, mNextGame.enemyRating, mNextGame.timeLimit, _dx + _dw/2 + xx, yy0, _dw/2 - xx*2,
					120 * _scale, PageObjectChampionElement.dark_gray_green, mBaloonPaint, bmp_layer, 0);


			{
				float layers = 10 * _scale;

				// Avatars sit on the outer edges of the two balloons, 60 units below their top.
				Avatar.drawCircleAvatar(Game.mCurrentPlayerID, canvas, _dx+xx, yy0+60*_scale, xx, layers, PageObjectChampionElement.dark_gray_green.getColor());
				Avatar.drawCircleAvatar(mNextGame.enemyId, canvas, _dx+_dw-xx, yy0+60*_scale, xx, layers, PageObjectChampionElement.dark_gray_green.getColor());

			}



			// btn_active is cleared first so that any state other than 0 leaves the button neither
			// highlighted nor clickable; btn_y is kept relative to _dy to match the touch
			// coordinates.
			float btn_y = yy0+180*_scale;
			// Player controll
			btn_active = false;
			if (mNextGame.myState==0) {
				btn_active = true;
				btn_x = xx * 2;
				this.btn_y = btn_y - _dy;
				btn_width = _dw/2 - btn_x - xx;
				btn_height = 128*_scale;
				drawButton(Game.r.getString(R.string.play_game), canvas, bmp_layer, mBaloonPaint, _dx + btn_x, btn_y, btn_width, btn_height, _scale, bmpPlay);
			} else if (mNextGame.myState==1) {
				drawBitmap("", canvas, bmp_layer, mBaloonPaint, _dx + _dw/2-xx-128 * _scale, btn_y, _dw/2 - xx*2 - xx, 128 * _scale, _scale, bmpThinking);
			} else if (mNextGame.myState==2) {
				// With both sides at state 2 the time is orange when isFinished(), green when
				// isMyTurn() and red otherwise; the opponent's time uses the reverse green and red
				// choice. In the other cases it stays dark deep blue.
				mBaloonPaint.setTextSize(txt*3);
				mBaloonPaint.setColor(ElementColor.dark_deep_blue.getColor());
				if (mNextGame.enemyState==2) {
					if (mNextGame.isFinished()) {
						mBaloonPaint.setColor(ElementColor.dark_orange.getColor());
					} else {
						if (mNextGame.isMyTurn()) {
							mBaloonPaint.setColor(ElementColor.dark_green.getColor());
						} else {
							mBaloonPaint.setColor(ElementColor.dark_red.getColor());
						}
					}
				}
				mBaloonPaint.setTextAlign(Align.RIGHT);
				canvas.drawText(mNextGame.myTimeText(),_dx+_dw/2-xx, btn_y+95*_scale, mBaloonPaint);
			}



			// Enemy controll
			if (mNextGame.enemyState==0) {
				String pname = Game.r.getString(R.string.wait_for_player);
				drawBitmap(pname, canvas, bmp_layer, mLinePaintWhite, _dx + _dw/2+xx, btn_y, _dw/2 - xx*2 - xx, 128 * _scale, _scale, bmpWait);
			} else if (mNextGame.enemyState==1) {
				String pname = Game.r.getString(R.string.player_thinking);
				drawBitmap(pname, canvas, bmp_layer, mLinePaintWhite, _dx + _dw/2+xx, btn_y, _dw/2 - xx*2 - xx, 128 * _scale, _scale, bmpThinking);
			} else if (mNextGame.enemyState==2) {
				// When only the opponent is at state 2, the finish icon shows; when both are at 2,
				// the opponent's time text replaces it.
				if (mNextGame.myState!=2) {
					String pname = Game.r.getString(R.string.player_finish);
					drawBitmap(pname, canvas, bmp_layer, mLinePaintWhite, _dx + _dw/2+xx, btn_y, _dw/2 - xx*2 - xx, 128 * _scale, _scale, bmpFinish);
				} else {
					mBaloonPaint.setTextSize(txt*3);
					if (mNextGame.isFinished()) {
						mBaloonPaint.setColor(ElementColor.dark_orange.getColor());
					} else {
						if (!mNextGame.isMyTurn()) {
							mBaloonPaint.setColor(ElementColor.dark_green.getColor());
						} else {
							mBaloonPaint.setColor(ElementColor.dark_red.getColor());
						}
					}
					mBaloonPaint.setTextAlign(Align.LEFT);
					canvas.drawText(mNextGame.enemyTimeText(),_dx+_dw/2+xx, btn_y+95*_scale, mBaloonPaint);
				}
			}

			// Result
			if (mNextGame.enemyState==2 && mNextGame.myState==2) {
				// Same choice as the time colors: isFinished() gives the draw text, otherwise
				// isMyTurn() decides between win and lose.
				String res_text = null;
				if (mNextGame.isFinished()) {
					res_text = Game.r.getString(R.string.has_draw);
				} else {
					if (mNextGame.isMyTurn()) {
						res_text = Game.r.getString(R.string.you_win);
					} else {
						res_text = Game.r.getString(R.string.you_lose);
					}
				}
				mLinePaintWhite.setTextSize(txt);
				mLinePaintWhite.setTextAlign(Align.CENTER);
				mLinePaintWhite.setColor(ElementColor.dark_deep_blue.getColor());
				canvas.drawText(res_text, _dx + _dw / 2, btn_y+160*_scale, mLinePaintWhite);
			}

			yy = btn_y+220*_scale;

		} else {

			mLinePaintWhite.setTextSize(40 * _scale);
			mLinePaintWhite.setTextAlign(Align.CENTER);
			mLinePaintWhite.setColor(PageObjectChampionElement.dark_deep_blue.getColor());
			canvas.drawText(Game.r.getString(R.string.no_games), _dx + _w*_scale / 2, _dy, mLinePaintWhite);
			yy = _dy+50*_scale;

		}

		// Held for the whole table so the loader thread cannot swap or fill _games mid-draw.
		synchronized (syncObj) {
			if (_games!=null) {
				float cellh=60*_scale;
				float cspace = 4*_scale;
				float txt = 40 * _scale;
				mLinePaintWhite.setTextSize(txt);
				mLinePaintWhite.setColor(PageObjectChampionElement.dark_deep_blue.getColor());
				mLinePaintWhite.setTextAlign(Align.CENTER);
				// Dashes and gaps of 10 units each, as thick as the gap between cells.
				energy_line_paint.setPathEffect(new DashPathEffect(new float[] { 10*_scale, 10*_scale }, 0));
				energy_line_paint.setStrokeWidth(cspace);
				energy_line_paint.setColor(PageObjectChampionElement.dark_deep_blue.getColor());

				// column widths: date, my time, my delta, vs, opponent, opponent delta, opponent time
				float[] cs = new float[]{
						0.10f, 0.145f,
						0.08f, 0.05f, 0.370f,
						0.08f, 0.145f
				};

				// In the header row, columns 3 and 6 get no heading.
				canvas.drawLine(_dx, yy, _dx+_dw, yy, energy_line_paint);

				yy+=txt;
				drawCellText(canvas, Game.r.getString(R.string.date), _dx, yy, mLinePaintWhite, cs, 0, 0);
				drawCellText(canvas, Game.r.getString(R.string.you), _dx, yy, mLinePaintWhite, cs, 0, 1);
				drawCellText(canvas, "#R", _dx, yy, mLinePaintWhite, cs, 0, 2);
				drawCellText(canvas, Game.r.getString(R.string.opponent), _dx, yy, mLinePaintWhite, cs, 0, 4);
				drawCellText(canvas, "#R", _dx, yy, mLinePaintWhite, cs, 0, 5);
				yy+=20*_scale;
				canvas.drawLine(_dx, yy, _dx+_dw, yy, energy_line_paint);
				yy+=30*_scale;
				mBaloonPaint.setTextSize(txt);
				mLinePaintWhite.setTextSize(cellh*5/6);
				mLinePaintWhite.setColor(Color.WHITE);

				// At most 20 rows are drawn. Null slots are skipped but keep their row's space,
				// since yi is computed from i.
				int cnt = _games.length<=20?_games.length:20;
				for (int i = 0; i<cnt; i++) {
					if (_games[i]==null) continue;

					float yi = yy+i*cellh;
					try {
						// The column 1 cell is yellow when highlighted, else light green when
						// isDraw() and light red otherwise. The column 6 cell is yellow when
						// highlighted, else dark green when isDraw() is false and dark red when
						// true. Column 3 gets 0, leaving the "vs" cell unfilled.
						drawTableCells(canvas, _dx, yi, cellh-cspace, cspace, cs,
							new int[]{
								PageObjectChampionElement.light_gray.getColor(),
								(_games[i].isHighlighted()?
										PageObjectChampionElement.dark_yellow :
										(_games[i].isDraw()?
											PageObjectChampionElement.light_green:
											PageObjectChampionElement.light_red)
								).getColor(),
								PageObjectChampionElement.light_blue.getColor(),
								0,
								PageObjectChampionElement.dark_gray.getColor(),
								PageObjectChampionElement.dark_blue.getColor(),
								(_games[i].isHighlighted()?
										PageObjectChampionElement.dark_yellow :
										(!_games[i].isDraw()?
											PageObjectChampionElement.dark_green:
											PageObjectChampionElement.dark_red)
								).getColor(),
							},
							bmp_layer);
					} catch (Exception e) {
						System.out.println();
					}
					// Baseline 20 units above the row's bottom: at scale 1 a row starts at yi and
					// its text sits at yi+40.
					yi = yi + cellh - 10*_scale*2;
					mBaloonPaint.setColor(Color.WHITE);
					mBaloonPaint.setTextAlign(Align.RIGHT);

					drawCellText(canvas, _games[i].getDateText(), _dx, yi, mBaloonPaint, cs, 10*_scale, 0);

					drawCellText(canvas, _games[i].getMyDeltaText(), _dx, yi, mBaloonPaint, cs, 10*_scale, 2);
					drawCellText(canvas, _games[i].getOpponentDeltaText(), _dx, yi, mBaloonPaint, cs, 10*_scale, 5);

					drawCellText(canvas, _games[i].getMyTimeText()+"", _dx, yi, mBaloonPaint, cs, 10*_scale, 1);
					drawCellText(canvas, _games[i].getOpponentTimeText()+"", _dx, yi, mBaloonPaint, cs, 10*_scale, 6);

					mBaloonPaint.setTextAlign(Align.LEFT);

					drawCellText(canvas, _games[i].getDisplayName()+"", _dx, yi, mBaloonPaint, cs, 30*_scale, 4);

					mBaloonPaint.setTextAlign(Align.CENTER);
					mBaloonPaint.setColor(PageObjectChampionElement.dark_deep_blue.getColor());
					drawCellText(canvas, "vs", _dx, yi, mBaloonPaint, cs, 30*_scale, 3);

				}

			} else {
				mLinePaintWhite.setTextSize(64*_scale);
				mLinePaintWhite.setTextAlign(Align.CENTER);
				// The loading text stays hidden once the server has said there are no games.
				if (!no_games) {
					canvas.drawText(Game.r.getString(R.string.loading), _dx + _w*_scale / 2, yy + 300*_scale, mLinePaintWhite);
				}
			}
		}
	}


	/**
	 * Returns null when the magazine UI, its page view or the magazine is not ready, or when no
	 * page holds a matching object.
	 */
	private static ChampionatGames findGameObject() {
		if (Game.mMagazineUI==null || Game.mMagazineUI.mPageView == null || Game.mMagazineUI.mPageView.Magazine == null) return null;
		ChampionatGames found = null;
		// only the first games element of each page is checked; the last match wins
		for (int j = 0; j < Game.mMagazineUI.mPageView.Magazine.pages.size(); j++) {
			for (int i = 0; i < Game.mMagazineUI.mPageView.Magazine.pages
					.get(j).elements.size(); i++) {
				PageElement el = Game.mMagazineUI.mPageView.Magazine.pages.get(j).elements.get(i);
				if (el instanceof PageObjectChampionGamesElement) {
					PageObject pobj = Game.mMagazineUI.mPageView.getPageObject((PageObjectChampionGamesElement)el);
					if (pobj instanceof ChampionatGames) {
						found = (ChampionatGames)pobj;
					}
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Only the current opponent's id marks this object changed and reloads the parent's texture.
	 */
	static void reloadAvatar(String playerID) {
		ChampionatGames obj = ChampionatGames.findGameObject();
		if (obj!=null) {
			if (obj.mNextGame!=null && playerID.equals(obj.mNextGame.enemyId)) {
				obj.setChanged(true);
				obj._parent.reloadTexture();
			}
		}
	}
	/**
	 * Forgets the next game and the "no games" flag and disables the button, then reloads the
	 * parent; with mNextGame null, the next renderTex call starts the server requests again.
	 */
	public static void reloadGame() {
		ChampionatGames obj = ChampionatGames.findGameObject();
		if (obj!=null) {
			obj.mNextGame = null;
			obj.no_games = false;
			obj.btn_active = false;
			obj.setChanged(true);
			obj._parent.reload();
		}
	}


	/**
	 * The scale is the smaller of the _w parameter and the available width over the page width;
	 * _width 500 against a page width of 1000 with _w 1 gives 0.5. The fetch below starts on every
	 * call while either the game list or the next game is missing and no "-1" answer has arrived.
	 */
	@Override
	public void renderTex(Paint mLinePaint, Canvas canvas, float _dx, float _dy,
			float _width, float _w, float _h, float _vx, float _scale_view) {
		float scale = Math.min(_w, _width/this._w);
		float _tile = this._tileSize*scale;
		renderCells(mLinePaint, canvas, _dx, _dy, _tile, scale);

		boolean ok = _games!=null && mNextGame!=null;
		if (!no_games && !ok) {

			// Icons are loaded before the fetch thread starts, so a render after the data arrives
			// has them ready.
			if (bmpPlay==null || bmpPlay.isRecycled()) {
				bmpPlay = DBUtil.readMemoryFriendlyBitmapFromAssets(R.drawable.play_game);
			}
			if (bmpThinking==null || bmpThinking.isRecycled()) {
				bmpThinking = DBUtil.readMemoryFriendlyBitmapFromAssets(R.drawable.player_thinking);
			}
			if (bmpWait==null || bmpWait.isRecycled()) {
				bmpWait = DBUtil.readMemoryFriendlyBitmapFromAssets(R.drawable.wait_player);
			}
			if (bmpFinish==null || bmpFinish.isRecycled()) {
				bmpFinish = DBUtil.readMemoryFriendlyBitmapFromAssets(R.drawable.finish_game);
			}



			// loads the played games and the next game from the server
			new Thread(() -> {
				boolean reload = false;
				// Both requests send the encrypted hash and magazine id; a reply that is null,
				// empty or contains "<" is ignored and leaves the current data untouched.
				String[] vars = new String[] {"champgames", DBUtil.encrypt(Game.getHash()+","+_parent.Magazine.id)};
				String data = Championship.requestUrl(new String[] {"e","d"}, vars);
				if (data!=null && data.length()>0 && !data.contains("<")) {
					String text = DBUtil.decrypt(data);
					if ("-1".equals(text)) {
						no_games = true;
					} else {
						synchronized (syncObj) {
							// The -1 split limit keeps trailing empty fields, so dd[8] exists even
							// when blank. Field 0 is the opponent name, 1 and 2 the times, 3
							// myWin, 4 the highlight value, 5 the date, 6 and 7 the deltas, 8 the
							// display name.
							String[] d = text.split("~");
							_games = new GameResult[d.length];
							for (int i = 0; i < d.length; i++) {
								String[] dd = d[i].split(",", -1);
								try {
									int myWin = Integer.parseInt(dd[3]);
									int vict = Integer.parseInt(dd[4]);
									// Times are truncated toward zero, so "95.7" becomes 95.
									int time1 = (int) Float.parseFloat(dd[1]);
									int time2 = (int) Float.parseFloat(dd[2]);
									float delta1 = Float.parseFloat(dd[6]);
									float delta2 = Float.parseFloat(dd[7]);
									// With myWin 1, times 120 and 95 and deltas -3 and 5 give
									// myTime 95, opponentTime 120, myDelta 5, enemyDelta -3. With
									// myWin 0 the same values give myTime 120, opponentTime 95,
									// myDelta -3, enemyDelta 5.
									int myTime = myWin == 1 ? Math.min(time1, time2) : Math.max(time1, time2);
									int opponentTime = myWin == 0 ? Math.min(time1, time2) : Math.max(time1, time2);
									float myDelta = myWin == 1 ? Math.max(delta1, delta2) : Math.min(delta1, delta2);
									float enemyDelta = myWin == 0 ? Math.max(delta1, delta2) : Math.min(delta1, delta2);
									// The last two flags become isDraw() and isHighlighted().
									_games[i] = new GameResult(parseDate(dd[5]), 0,
											myTime,
											opponentTime,
											myDelta,
											enemyDelta,
											dd[0], dd[8], myWin == 1, vict == 1
									);
								} catch (Exception e) {
									// A record that fails to parse leaves its slot in _games
									// null.
									DBUtil.postError(e);
								}
							}
						}
					}


					// Any accepted reply, including "-1", leads to a texture reload at the end.
					reload = true;
				}

				// The next-game reply is 15 comma-separated fields in the order read below, with
				// the creation date in dd/MM/yy form.
				vars = new String[] {"nextgame", DBUtil.encrypt(Game.getHash()+","+_parent.Magazine.id)};
				data = Championship.requestUrl(new String[] {"e","d"}, vars);
				if (data!=null && data.length()>0 && !data.contains("<")) {

					String text = DBUtil.decrypt(data);
					if ("-1".equals(text)) {
						no_games = true;
						System.out.println();
					} else {
						try {
							String[] tt = text.split(",");
							int matchid = Integer.parseInt(tt[0]);
							int pl1level = Integer.parseInt(tt[1]);
							String pl2id = tt[2];
							String pl2name = tt[3];
							int my_total_time = Integer.parseInt(tt[4]);
							int time_limit = Integer.parseInt(tt[5]);
							Date date_created = parseDate(tt[6]);
							int game_current_player = Integer.parseInt(tt[7]);
							int my_result = Integer.parseInt(tt[8]);
							int pl2result = Integer.parseInt(tt[9]);

							int points_losab = Integer.parseInt(tt[10]);
							int points_discab = Integer.parseInt(tt[11]);
							int pl2rating = Integer.parseInt(tt[12]);
							int pl1rating = Integer.parseInt(tt[13]);
							int status = Integer.parseInt(tt[14]);

							mNextGame = new DuelSession(matchid,pl1level,pl2id,pl2name,my_total_time,time_limit,
									date_created,game_current_player,my_result,pl2result,points_losab,points_discab,
									pl2rating,pl1rating,status,0,0);

							// A nonzero current player opens the game screen straight from this
							// thread.
							if (game_current_player!=0) {
								PuzzleWrapper.loadGameScreen(mNextGame);
							}
						} catch (Exception e) {
							// On a parse failure mNextGame keeps its previous value; if that is
							// null, the next renderTex call requests again.
							DBUtil.postError(e);
						}

					}
					reload = true;
				}

				if (reload) {
					_parent.reloadTexture();
				}
			},"Champgames Request Thread").start();
		}

	}



	@Override
	public void draw(GL10 gl) {
		// Once isDone() is true only the base drawing runs, without the overlay.
		if (isDone()) {
			super.draw(gl);
			return;
		}
		G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);

		// The overlay covers the button rectangle at 0.5 alpha while pressed and at the blink
		// alpha otherwise; redraw is requested each frame so the blink keeps animating.
		if (btn_active && !in_move) {
			gl.glColor4f(1, 1, 1, on_area_click?0.5f:_alpha_blink);
			G.draw(gl, _cursor, _dx+btn_x, _dy+btn_y, btn_width, btn_height);
			_parent.redraw();
		}

		super.draw(gl);
	}



	@Override
	public boolean onTouchEvent(MotionEvent e) {
		{

			switch (e.getAction()) {

			case MotionEvent.ACTION_DOWN:

					on_area_click = false;
				// Offsets from the object's corner, the same frame as btn_x and btn_y.
				int x = (int)(e.getX()-_dx);
				int y = (int)(e.getY()-_dy);

				// A press inside the active button records the scale and position and returns
				// true; presses elsewhere fall through to return false.
				if (btn_active && x>btn_x && x<btn_x+btn_width &&
						y>btn_y && y<btn_y+btn_height) {
					on_area_click = true;
					_mscale = _scale;
					mClickPosition.mX = e.getX();
					mClickPosition.mY = e.getY();
					return true;
				}





				break;

			case MotionEvent.ACTION_UP:

				on_area_click = false;
				in_move = false;

				x = (int)(e.getX()-_dx);
				y = (int)(e.getY()-_dy);
				// a click counts only if the zoom did not change and the finger barely moved
				if (_mscale==_scale && mClickPosition.distance(e.getX(), e.getY())<20) {
					// Only a tap that also lands inside the active button focuses this object and
					// starts doClick; any other tap clears focused.
					if (btn_active && x>btn_x && x<btn_x+btn_width &&
							y>btn_y && y<btn_y+btn_height) {
						_parent.focus(this);
						doClick(x,y);
						return false;
					}
					this.focused = false;
				}

				break;

			case MotionEvent.ACTION_MOVE: {
				// Returns true only for a drag that began on the button, and marks the move so
				// draw hides the overlay.
				in_move = true;
				return on_area_click;
			}


			default:
				return false;

			}
		}
		return false;
	}

	@Override
	public void release() {
		// The icons are static, so recycling them here affects every instance; renderTex reloads
		// any it finds null or recycled.
		super.release();
		if (bmpPlay!=null) bmpPlay.recycle();
		if (bmpThinking!=null) bmpThinking.recycle();
		if (bmpWait!=null) bmpWait.recycle();
		if (bmpFinish!=null) bmpFinish.recycle();
		bmpWait = bmpThinking = bmpPlay = bmpFinish = null;
	}

	@Override
	public void updatePageState(float dx, float dy, float s) {
		// Position is the page offset plus the element's coordinates scaled by s: dx 10, x 100 and
		// s 0.5 give _dx 60.
		PageElement pe = Settings_2;
		dx = dx +  pe.x *s;
		dy = dy +  pe.y *s;
		_dx = dx;
		_dy = dy;
		_dw = _w*s;
		_dh = _tileSize*s;
		_scale = pe.width*s/_w;
	}

	@Override
	public void step(float dt) {
		// Steps of 0.02 reach the 0.2 bound after about ten frames, then the sign flips and the
		// alpha falls back toward 0.
		_alpha_blink+=_blink_speed;
		if (_alpha_blink>=0.2 || _alpha_blink<=0) {
			_blink_speed=-_blink_speed;
		}
		super.step(dt);
	}


	/**
	 * One row of the games table, with times and deltas already assigned to the user's side.
	 */
	private class GameResult {

		String displayName;
		Date date;
		int game;
		int myTime, opponentTime;
		float myDelta, opponentDelta;
		String opponentName;
		private boolean draw;
		private boolean highlighted;
		/**
		 * number is stored in game; from becomes the draw flag and to the highlight flag.
		 */
		GameResult(Date date, int number, int myTime, int opponentTime, float myDelta, float opponentDelta, String opponentName, String displayName, boolean from, boolean to) {
			this.displayName = displayName;
			this.date = date;
			this.game = number;
			this.myTime = myTime;
			this.opponentTime = opponentTime;
			this.myDelta = myDelta;
			this.opponentDelta = opponentDelta;
			this.opponentName = opponentName;
			this.draw = from;
			this.highlighted = to;
		}

		public boolean isHighlighted() {
			return highlighted;
		}

		public String getDateText() {
			return df.format(date);
		}

		/**
		 * A "+" prefix is added only above zero, so 2.0 prints "+2", 0 prints "0" and -1.5 prints
		 * "-1.5".
		 */
		String getOpponentDeltaText() {
			return (opponentDelta>0?"+":"")+nfFloat.format(opponentDelta);
		}

		/**
		 * Falls back to the opponent name when the display name is null or empty.
		 */
		String getDisplayName() {
			return displayName!=null && displayName.length()>0?displayName:opponentName;
		}

		String getOpponentTimeText() {
			return Championship.getTimeResult(opponentTime);
		}

		String getMyDeltaText() {
			return (myDelta>0?"+":"")+nfFloat.format(myDelta);
		}

		String getMyTimeText() {
			return Championship.getTimeResult(myTime);
		}

		boolean isDraw() {
			return draw;
		}

	}

}
