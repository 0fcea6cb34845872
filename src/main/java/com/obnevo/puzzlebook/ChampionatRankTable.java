/*
 * Shows a championship leaderboard and the current player's own result as a page object that
 * paints onto a Canvas. renderTex calls renderCells to draw whatever data is loaded. When data is
 * missing and no fetch is running, renderTex starts a background thread that downloads and parses
 * both data sets under the shared _sync lock, then asks the parent page to re-render. renderCells
 * lazily builds cached Table/Row/Cell layouts from _ranks and mMyOwnRank and paints each cell as a
 * shaded balloon, followed by refresh, previous and next buttons. Button taps pass through
 * onTouchEvent to doClick, which clears the data so the next render fetches again and shows the
 * chosen page.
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
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.crosswordshop2.R;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectChampionElement;
import com.obnevo.puzzlebook.model.PageObjectChampionRankElement;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.util.Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class ChampionatRankTable extends PageObject {
	/**
	 * Static lock shared by every instance. It guards _ranks, mMyOwnRank, empty_users and the
	 * cached tables against the loader thread, renderCells, doClick, reload and rebuildRankTable.
	 */
	static final Object _sync = new Object();

	/**
	 * One table cell whose widthRatio is its share of the table width. Header cells (centered
	 * true) are drawn as plain text with paintRoboLight. Other cells are balloons using their own
	 * paint, alignment and color, and a non-null rank adds achievement icons.
	 */
	class Cell {
		float widthRatio;
		String text;
		ElementColor color;
		public Paint paint;
		public Paint.Align align = Paint.Align.LEFT;
		UserRank rank;
		boolean centered;
		public Cell(String str, Paint p, Paint.Align a, ElementColor col, float wr) {
			text = str;
			color = col;
			widthRatio = wr;
			align = a;
			paint = p;
		}
		/**
		 * Achievement cell; align keeps its default LEFT.
		 */
		public Cell(String str, Paint p, ElementColor col, float wr, UserRank r) {
			text = str;
			color = col;
			widthRatio = wr;
			paint = p;
			rank = r;
		}
		/**
		 * Header cell: no paint is set, so draw2 must take its centered branch for this cell.
		 */
		public Cell(String str, float wr, boolean c) {
			text = str;
			color = color;
			widthRatio = wr;
			centered = c;
		}
	}
		
	/**
	 * Height and padding are in unscaled units that draw2 and getHeight multiply by scale. Padding
	 * is both the gap below the row and the amount trimmed from each cell's right edge.
	 */
	class Row {
		float height;
		float padding;
		ArrayList cells = new ArrayList();
		public Row(float h, float p) {
			height = h;
			padding = p;
		}
		public void addCell(Cell c) {
			cells.add(c);
		}
	}
	
	
	/**
	 * Table of rows with a fixed unscaled width; each cell is scale * width * widthRatio wide. Row
	 * 0 is always drawn as the header.
	 */
	class Table {
		public Table(float w) {
			width = w;
		}
		float width;
		ArrayList rows = new ArrayList();
		public void addRow(Row r) {
			rows.add(r);
		}
		/**
		 * Walks the rows top-down, advancing x by each cell's scaled width and y by scale *
		 * (height + padding). Example: width 1000, scale 0.5 and ratio 0.22 give a 110-pixel cell.
		 */
		public void draw2( Canvas c, float scale, float dX, float dY, Paint p) {
			Row r;
			float yPos = dY;
			for (int i = 0; i < rows.size(); i++) {
				r = (Row) rows.get(i);
				if (i == 0) {
					// The header setup also resets paintRoboLight to LEFT, so a CENTER alignment
					// left by the loading text in renderCells does not carry into header labels.
					paintRoboLight.setTextSize(scale * 20);
					paintRoboLight.setColor(mSett.pos_tab_color.getColor());
					paintRoboLight.setTextAlign(Paint.Align.LEFT);
					// pDashLine is static, so this dash pattern is also what renderCells uses for
					// its separator above the own-rank table.
					pDashLine.setPathEffect(new DashPathEffect(new float[]{scale*10, scale*10}, 0));
					pDashLine.setStrokeWidth(4*scale);
				}
				float x = dX;
				float w = 0;
				for (int j = 0; j < r.cells.size(); j++) {
					Cell cell = (Cell)r.cells.get(j);
					w = scale * width * cell.widthRatio;
					float h = scale * r.height; 
					if (cell.centered) {
						c.drawText(cell.text, x, yPos + 20*scale, paintRoboLight);
					}
					else {
						cell.paint.setTextAlign(cell.align);
						// Text is 72% of the row height and always white; the cell color only
						// tints the balloon.
						cell.paint.setTextSize(r.height * 0.72f * scale );
						cell.paint.setColor(Color.WHITE);
					
						// The right edge is pulled in by the row padding so neighbouring balloons
						// leave a gap.
						drawBaloon(c, scale, cell.text, x, yPos, x + w - scale * r.padding, yPos + h, cell.color, cell.paint, p);
						if (cell.rank != null) {
							// Only the own-rank achievement row has widthRatio 1, so only it
							// passes drawCount true (one icon per unit of each count). Icons are
							// 80% of the row height.
							drawAchives(c, scale, x, yPos, x + w - scale * r.padding, yPos + h, cell.rank, p, cell.widthRatio == 1, scale * r.height*0.8f);
						}
					}
					x += w;
				}
				if (i == 0) {
					// Drawn at a fixed 40*scale below the table top, from dY rather than yPos.
					c.drawLine(dX, dY + 40*scale, dX + width*scale, dY + 40*scale, pDashLine);
				}
				yPos += scale * ( r.height + r.padding);
			}
		}
		
		/**
		 * Sum of scale * (height + padding) over all rows. Example: a 70+10 header plus 20 rows of
		 * 50+5 gives 1180 units, times scale.
		 */
		public float getHeight(float scale) {
			float he = 0;
			for (int i = 0; i < rows.size(); i++) {
				Row r = (Row) rows.get(i);
				he += scale * ( r.height + r.padding);
			}
			return he;
		}
		
		/**
		 * Detaches every cell from its UserRank before emptying the lists, so a discarded table
		 * keeps no rank objects.
		 */
		public void clear() {
			for (int i = 0; i < rows.size(); i++) {
				Row r = (Row) rows.get(i);
				for (int j = 0; j < r.cells.size(); j++) {
					Cell cell = (Cell)r.cells.get(j);
					cell.rank = null;
				}
				r.cells.clear();
			}
			rows.clear();
		}
	}
	
    /**
     * Ratio set in updatePageState; touch handling cancels a tap if it changes between down and
     * up.
     */
    protected float _scale;
    /**
     * Zero-based page index; start_index is always page * items_per_page.
     */
    int page;
    /**
     * Whole leaderboard in server order. It is null until loaded and after any reset, which is
     * what triggers a new fetch.
     */
    UserRank[] _ranks;
    UserRank mMyOwnRank;
    /**
     * Screen origin of the object; touch coordinates are made relative by subtracting these.
     */
    protected float _dx;
    protected float _dy;
    protected float _dw;
    protected float _dh;
    private float _w;
    private float _h;
    /**
     * Position of the ACTION_DOWN that hit a button, compared against the ACTION_UP position.
     */
    private AngleVector mClickPosition = new AngleVector();
    private float _tileSize = 64;
    private TextObject to;
    protected int[] _cursor = new int[]{688,23,16,-16};

    protected int[] mTextureIV = new int[4];
    /**
     * Load copies stored characters only up to this array's length; GetSaveData writes it back as
     * the "sve" entry.
     */
    char[] _enter_answer = new char[0];
    /**
     * Cleared by Load, so renderTex loads the saved state only once.
     */
    boolean should_load = true;
    /**
     * Set when ACTION_DOWN lands on a button, so the following moves are consumed.
     */
    private boolean on_area_click;
    private float _mscale;
    /**
     * True while the loader thread runs; it stops renderTex from starting a second one.
     */
    private boolean request_process;
    /**
     * Set when the server returns no leaderboard. It stops refetching and switches the message to
     * the no-players text.
     */
    boolean empty_users;
	/**
	 * An icon resource, its lazily loaded bitmap, and a hit rectangle relative to _dx/_dy that
	 * renderCells refreshes on every draw.
	 */
	class Button2 {
		int iconResId;
		Bitmap bitmap;
		float x;
		float y;
		float buttonWidth;
		float buttonHeight;
		public Button2(int icon) {
			iconResId = icon;
		}
		
	}
	
	/**
	 * Index 0 refreshes, 1 goes to the previous page, 2 to the next; doClick switches on this
	 * index.
	 */
	private Button2[] mButtons = new Button2[3];
	int start_index;
	/**
	 * Static icon strip shared by all instances. Achievement slot i is the 64-pixel-wide column
	 * starting at 64*i.
	 */
	private static Bitmap bmpAchiv;
	int items_per_page = 20;
	/**
	 * Cached layout, rebuilt by renderCells whenever it is null.
	 */
	Table mRankTable;
	Table mMyRankTable;
	
	/**
	 * One player's statistics. Leaderboard rows are created with place -1 because renderCells
	 * computes the position. The own rank gets its place from the server.
	 */
	public class UserRank {
		String google_id;
		String name;
		String rname;
		String gname;
		int score;
		int place;
        int games = 0;
        int wins = 0;
        int loses = 0;
        int draws = 0;
        int EloRank;
        public int overallTime;
        
        public UserRank(String gid, int s, int p) {
        	name = "";
        	
        	achievements = new int[11];
        	google_id = gid;
        	score = s;
        	place = p;
        }
        
        public UserRank(String gid, int s, int p, int g, int w, int l, int d, String rn, String gn, int elo, int otime) {
        	name = "";
        	
        	achievements = new int[11];
        	google_id = gid;
        	score = s;
        	place = p;
        	games = g;
        	wins = w;
        	loses = l;
        	draws = d;
        	rname = rn;
        	gname = gn;
        	EloRank = elo;
        	overallTime = otime;
        }
        
        /**
         * If gname is empty and a player id exists, asks Play Games for the display name
         * asynchronously. Otherwise it uses rname at once and requests a re-render. Leaderboard
         * rows never have a null gname, because split with limit -1 keeps empty trailing columns.
         */
        private void resolveName() {
        	if ((gname.length() == 0 && (google_id != null && google_id.length() != 0))) {
        		Games.getPlayersClient(Game.Instance, Game.Instance.googleAccount).loadPlayer(google_id)
        			    .addOnSuccessListener(new OnSuccessListener<AnnotatedData<Player>>() {
        			            @Override
        			            public void onSuccess(AnnotatedData<Player> players) {
        			                try {
        			                	Log.i(Game.TAG, "PlayGames: getPlayerImage  load players on result ");
        			                	Player player = players.get();
        			                	// On success, the display name is stored and the player
        			                	// icon is downloaded into the app's user folder unless a
        			                	// file for this id already exists.
        			                	name = player.getDisplayName();
        			                	String imgPath = DBUtil.appFolder(Game.Instance) + File.separator + "user" + File.separator + google_id + ".jpg";
        								File imgFile = new File(imgPath);
        								if (! imgFile.exists()) {
        									DBUtil.downloadPlayerIcon(player.getIconImageUri(), Game.Instance, google_id);
        								}
        			                } catch (Exception e) {
        			                	Log.e(Game.TAG, e.getLocalizedMessage(), e);
        			                	name = rname;
        			                } finally {
        			                	// Runs after success and after a caught exception alike,
        			                	// so the cached table is rebuilt with whichever name was
        			                	// set.
        			                	rebuildRankTable();
        			                }
        			            }
        			        }).addOnFailureListener(new OnFailureListener() {
        			            @Override
        			            public void onFailure(Exception e) {
        			            	name = rname;
        			            	rebuildRankTable();
        			            }
        			        });
        		return;
        	}
    		name = rname;
            _parent.reloadTexture();
        }
        
        /**
         * With all true, sums the counts; otherwise counts non-zero slots. Example {2,0,1}: 3 with
         * all, 2 without.
         */
        public int countAchives(boolean all) {
			int c = 0;
			for (int i = 0; i < achievements.length; i++) {
				if (achievements[i] > 0 && all) {
					c +=achievements[i];
				}
				else if (achievements[i] > 0) c++;
			}
			return c;
		}

		/**
		 * A Play Games name from the server wins over the resolved or fallback name.
		 */
		public String getName() {
			if (gname.length() > 0) return gname;
			return name;
		}
		
		private String getOverallTime() {
			return Championship.getTimeResult(overallTime);
		}
		/**
		 * Eleven slots in setAchievements' parameter order; the index also selects the icon column
		 * in bmpAchiv.
		 */
		int[] achievements;
		/**
		 * Stores every count. With local true (only the own-rank parse), it also unlocks Play
		 * Games achievements for non-zero counts. Slots 3, 4 and 5 are stored but unlock nothing.
		 */
		public void setAchievements(
				int place1,
				int place2,
				int place3,
				int win_in_series,
				int wins_in_series,
				int wins_in_2_series,
				int win5_in_series,
				int win10_in_series,
				int best_daily_time,
				int best_time,
				int _100_wins, boolean local ) {
			achievements[0] = place1;
			achievements[1] = place2;
			achievements[2] = place3;
			achievements[3] = win_in_series;
			achievements[4] = wins_in_series;
			achievements[5] = wins_in_2_series;
			achievements[6] = win5_in_series;
			achievements[7] = win10_in_series;
			achievements[8] = best_daily_time;
			achievements[9] = best_time;
			achievements[10] = _100_wins;
			if (!local)
				return;
			if (place1 > 0) Game.unlockAchivement(Game.r.getString(R.string.achievement_1_place_championship));
			if (place2 > 0) Game.unlockAchivement(Game.r.getString(R.string.achievement_2_place));
			if (place3 > 0) Game.unlockAchivement(Game.r.getString(R.string.achievement_3_place));
			if (win5_in_series > 0) Game.unlockAchivement(Game.r.getString(R.string.achievement_5_wins_in_series));
			if (win10_in_series > 0) Game.unlockAchivement(Game.r.getString(R.string.achievement_10_wins_in_series));
			if (best_daily_time > 0) Game.unlockAchivement(Game.r.getString(R.string.achievement_best_daily_time));
			if (best_time > 0) Game.unlockAchivement(Game.r.getString(R.string.achievement_best_time));
			if (_100_wins > 0) Game.unlockAchivement(Game.r.getString(R.string.achievement_100_wins));
		}
	}
	
	public PageObjectChampionRankElement mSett;

	private static Typeface mTypefaceRoboLight;
	private static Typeface mTypefaceRoboBold;

	private static Paint paintBaloon;
	private static Paint pDashLine;
	private static Paint paintRoboBold;
	private static Paint paintRoboLight;


	/**
	 * Button bitmaps are not loaded here; renderTex loads them before the first fetch.
	 */
	public ChampionatRankTable(AngleSurfaceView view, Context c, PageScreen page, PageObjectElement pageObjectElement) {
		super(page, pageObjectElement, false);
		mSett = (PageObjectChampionRankElement) pageObjectElement;
		_w = mSett.width;
		mButtons[0] = new Button2(R.drawable.icn_refresh); 
		mButtons[1] = new Button2(R.drawable.icn_left);
		mButtons[2] = new Button2(R.drawable.icn_right);
	}
	
	/**
	 * Takes the rank count before clearing _ranks, because the next-page clamp still needs it
	 * afterwards. Clearing the data makes the next renderTex fetch again.
	 */
	private void doClick(int x, int y, int i) {
		int ranksLength = _ranks!=null?_ranks.length:0;
		synchronized (_sync) {
			_ranks = null;
			mMyOwnRank = null;
			empty_users = false;
		}
		if (i==0) {
			start_index = 0;
			page = 0;
			ChampionatGames.reloadGame();
		}
		else if (i==1) {
			page--;
			page = page<0?0:page;
		}
		else if (i==2) {
			// With no ranks loaded, (0 - 1) / 20 truncates to 0 in Java, so next stays on page 0.
			page++;
			// The last page index is (ranksLength - 1) / items_per_page. For example, 45 ranks give a
			// last page of 2, covering entries 40..44.
			page = page>(ranksLength-1)/items_per_page?(ranksLength-1)/items_per_page:page;
		}
		start_index = page*items_per_page;
		_parent.reloadTexture();
	}

	/**
	 * Drops only the leaderboard layout, keeping the own-rank table. It is called from the
	 * name-lookup callbacks so new names appear.
	 */
	private void rebuildRankTable() {
		synchronized (_sync) {
			if (mRankTable != null) {
				mRankTable.clear();
				mRankTable = null;
			}
		}
		if (_parent != null)
			_parent.reloadTexture();
	}

	/**
	 * Each getter calls initPaints on first use, which recreates all four paints and both
	 * typefaces.
	 */
	public static Paint getRoboLight() {
		if (paintRoboLight == null) {
			initPaints();
		}
		return paintRoboLight;
	}

	public static Paint getRoboBold() {
		if (paintRoboBold == null) {
			initPaints();
		}
		return paintRoboBold;
	}
	public static Paint getBaloonPaint() {
		if (paintBaloon == null) {
				initPaints();
		}
		return paintBaloon;
	}
	
	public static Paint getDashLinePaint() {
		if (pDashLine == null) {
				initPaints();
		}
		return pDashLine;
	}
	/**
	 * Loads both fonts from assets and builds the white text paints and the dark gray balloon and
	 * dash paints.
	 */
	public static void initPaints() {
		mTypefaceRoboLight = Typeface.createFromAsset(Game.Instance.getAssets(), "robotocl.ttf");
		mTypefaceRoboBold = Typeface.createFromAsset(Game.Instance.getAssets(), "robotocb.ttf");
		paintRoboLight = new TextPaint();
		paintRoboLight.setColor(Color.WHITE);
		paintRoboLight.setStyle(Paint.Style.FILL);
		paintRoboLight.setLinearText(true);
		paintRoboLight.setAntiAlias(true);
		paintRoboLight.setTextAlign(Paint.Align.LEFT);
		paintRoboLight.setTypeface(mTypefaceRoboLight);
		
		paintRoboBold = new TextPaint();
		paintRoboBold.setColor(Color.WHITE);
		paintRoboBold.setStyle(Paint.Style.FILL);
		paintRoboBold.setLinearText(true);
		paintRoboBold.setAntiAlias(true);
		paintRoboBold.setTextAlign(Paint.Align.LEFT);
		paintRoboBold.setTypeface(mTypefaceRoboBold);
		
		paintBaloon = new Paint();
		paintBaloon.setColor(PageObjectChampionRankElement.dark_gray.getColor());
		paintBaloon.setStyle(Paint.Style.FILL);
		paintBaloon.setAntiAlias(true);
		paintBaloon.setFilterBitmap(true);
		paintBaloon.setTypeface(mTypefaceRoboBold);
		
		pDashLine = new Paint();
		pDashLine.setStyle(Paint.Style.STROKE);
		pDashLine.setColor(PageObjectChampionRankElement.dark_gray.getColor());
	}

	/**
	 * For every magazine page, finds the first rank element, clears its data and requests a
	 * re-render. The next renderTex then fetches fresh data.
	 */
	public static void reload() {
		for (int i = 0; i < Game.mMagazineUI.mPageView.Magazine.pages.size(); i++) {
			for (int e = 0; e < Game.mMagazineUI.mPageView.Magazine.pages.get(i).elements.size(); e++) {
				PageElement pageObjectElement = Game.mMagazineUI.mPageView.Magazine.pages.get(i).elements.get(e);
				if (!(pageObjectElement instanceof PageObjectChampionRankElement)) continue;
				ChampionatRankTable cr = (ChampionatRankTable) Game.mMagazineUI.mPageView.getPageObject((PageObjectChampionRankElement) pageObjectElement);
				synchronized (_sync) {
					cr.mMyOwnRank = null;
					cr._ranks = null;
					cr.empty_users = false;
				}
				cr._parent.reloadTexture();
				break;
			}
		}
	}

	/**
	 * Paints an h-by-h square in dark magenta. The icon is inset by 20*scale inside a 128*scale
	 * box. A null or recycled bitmap leaves only the square.
	 */
	static public void drawButton(String text, Canvas c, Paint p, Paint paintText,float x, float y, float w, float h, float scale, Bitmap bitm) {
		p.setColor(PageObjectChampionElement.dark_magenta.getColor());
		c.drawRect(new RectF(x, y, x + h, y + h), p);
		float pad = 20 * scale;
		if (bitm != null && ! bitm.isRecycled()) {
			float hu = 128*scale;
			c.drawBitmap(bitm, new Rect(0, 0, bitm.getWidth(), bitm.getHeight()), new RectF(x+pad, y+pad, x + hu - pad, y + hu - pad), p);
		}
	}
	
	/**
	 * Draws the shadow at half brightness over the full rectangle, then the face in full color,
	 * 3*scale smaller toward the bottom-right. Each extra drawRect squares off the bottom-right
	 * corner, so only three corners are rounded. The corner radius is 20% of the height, e.g. 5
	 * for a height of 25.
	 */
	public static void drawBaloon(Canvas c, float scale, String text, float x, float y, float x2,
			float y2, ElementColor color, Paint paintText, Paint p) {
		float w = x2 - x;
		float h = y2 - y;
		float cs = h *0.2f;
		float cx = x + w/2;
		float cy = y + h/2;
		float depth = 3*scale;
		p.setColor(color.getMultiplied(0.5f));
		c.drawRoundRect(new RectF(x, y, x2, y2), cs, cs, p);
		c.drawRect(new RectF(cx, cy, x2, y2), p);
		p.setColor(color.getColor());
		c.drawRoundRect(new RectF(x, y, x2 - depth, y2 - depth), cs, cs, p);
		c.drawRect(new RectF(cx, cy, x2 - depth, y2 - depth), p);
		// Right-aligned text ends a quarter of the text size before x2. The baseline sits text
		// size / 2.8 above the bottom. Left text wider than 85% of the balloon is cut with an
		// ellipsis.
		if (paintText.getTextAlign() == Paint.Align.RIGHT) {
			c.drawText(text, x2 - paintText.getTextSize()/4, y2 - paintText.getTextSize()/2.8f , paintText);
		}
		else {
			if (paintText.measureText(text) > w*0.85f) {
				String ellipsized = TextUtils.ellipsize(text, (TextPaint) paintText, w*0.85f, TruncateAt.END).toString();
				c.drawText(ellipsized, x + paintText.getTextSize()/2, y2 - paintText.getTextSize()/2.8f , paintText);
			}
			else {
				c.drawText(text, x + paintText.getTextSize()/2, y2 - paintText.getTextSize()/2.8f , paintText);
			}
		}
	}

	/**
	 * Reloads the icon strip and paints when missing. Both data fields are checked again inside
	 * the lock, because the loader, doClick or reload may null them in between.
	 */
	private void renderCells(Paint paint, Canvas c, float x, float y, float getHeight, float scale) {
		Paint p = new Paint(); 
		if (bmpAchiv == null || bmpAchiv.isRecycled()) {
			bmpAchiv = DBUtil.readMemoryFriendlyBitmapFromAssets(R.drawable.achievements_small_icons);
		}
		if (mTypefaceRoboLight == null) {
			initPaints();
		}
		paintBaloon.setTextSize(9.f*scale);
		float w = mSett.width * scale;
		float pad = scale*10;
		if (_ranks != null && mMyOwnRank != null) {
			synchronized (_sync) {
				if (_ranks == null || mMyOwnRank == null) return;
				paintRoboBold.setTextSize(60*scale);
				paintRoboBold.setColor(Color.WHITE);
				paintRoboLight.setTextSize(60*scale);
				paintRoboLight.setColor(Color.WHITE);
				if (mRankTable == null) {
					
					// Header ratios add up to 0.99 of the width; each data row below uses the same
					// ratios so columns line up.
					mRankTable = new Table(mSett.width);
					Row head = new Row(70, 10);
					head.addCell(new Cell(Game.r.getString(R.string.rank_head_pos), 0.05f, true));
					head.addCell(new Cell(Game.r.getString(R.string.rank_head_name), 0.22f, true));
					head.addCell(new Cell(Game.r.getString(R.string.rank_head_score), 0.05f, true));
					head.addCell(new Cell(Game.r.getString(R.string.rank_head_overalltime), 0.11f, true));
					head.addCell(new Cell(Game.r.getString(R.string.rank_head_games), 0.06f, true));
					head.addCell(new Cell(Game.r.getString(R.string.rank_head_wins), 0.06f, true));
					head.addCell(new Cell(Game.r.getString(R.string.rank_head_loses), 0.06f, true));
					head.addCell(new Cell(Game.r.getString(R.string.rank_head_draws), 0.05f, true));
					head.addCell(new Cell("  " + Game.r.getString(R.string.rank_head_elo), 0.08f, true));
					head.addCell(new Cell(Game.r.getString(R.string.rank_head_achiv), 0.25f, true));
					mRankTable.addRow(head);
					// Equal scores share a place, and place rises only when a score differs from
					// the previous non-zero score. Example scores 50, 50, 40 give places 1, 1, 2.
					// The first loop replays the ranks before start_index so later pages continue
					// the numbering.
					int place = 1;
					int prev_score = 0;
					int i = start_index;
					if (start_index > 0) {
						for (i = 0; i < start_index; i++) { 
							if (prev_score > 0 && prev_score != _ranks[i].score) {
								place++;
							}
							prev_score = _ranks[i].score;
						}
					}
					for (i = start_index; i < start_index + items_per_page; i++) {
						if (i >= _ranks.length) break;
						if (prev_score > 0 && prev_score != _ranks[i].score) {
							place++;
						}
						Row row = new Row(50, 5);
						paintRoboBold.setTextAlign(Align.RIGHT);
						String text = ""+place;
						// A zero score gets no place number.
						if (_ranks[i].score == 0) text = "";
						row.addCell(new Cell(text, paintRoboBold, Align.RIGHT, PageObjectChampionElement.dark_deep_gray, 0.05f));
						text = _ranks[i].getName();
						// Names in places 1 to 3 get the lighter green.
						row.addCell(new Cell(text, paintRoboBold, Align.LEFT, place <= 3 ? PageObjectChampionElement.light_green : PageObjectChampionElement.dark_green, 0.22f));
						text = ""+_ranks[i].score;
						row.addCell(new Cell(text, paintRoboBold, Align.RIGHT, PageObjectChampionElement.light_blue, 0.05f));
						text = ""+_ranks[i].getOverallTime();
						row.addCell(new Cell(text, paintRoboBold, Align.RIGHT, PageObjectChampionElement.dark_gray_green, 0.11f));
						text = ""+_ranks[i].games;
						row.addCell(new Cell(text, paintRoboBold, Align.RIGHT, PageObjectChampionElement.dark_yellow, 0.06f));
						text = ""+_ranks[i].wins;
						row.addCell(new Cell(text, paintRoboBold, Align.RIGHT, PageObjectChampionElement.light_green, 0.06f));
						text = ""+_ranks[i].loses;
						row.addCell(new Cell(text, paintRoboBold, Align.RIGHT, PageObjectChampionElement.light_red, 0.06f));
						text = ""+_ranks[i].draws;
						row.addCell(new Cell(text, paintRoboBold, Align.RIGHT, PageObjectChampionElement.dark_gray, 0.05f));
						row.addCell(new Cell(""+_ranks[i].EloRank, paintRoboBold, Align.RIGHT, PageObjectChampionElement.dark_magenta, 0.08f));
						// Only 0.25 wide, so drawAchives gets drawCount false and shows one icon
						// per achievement with an "xN" count.
						row.addCell(new Cell("", paintRoboBold, PageObjectChampionElement.dark_deep_blue, 0.25f, _ranks[i]));
						mRankTable.addRow(row);
						prev_score = _ranks[i].score;
					}
				}
				mRankTable.draw2(c, scale, x, y, paintBaloon);
				// Button rows start 2*pad below the table. Their y is stored relative to the
				// object top, because onTouchEvent hit-tests after subtracting _dy.
				float height = mRankTable.getHeight(scale) + y + 2*pad;
				float rem = _w*scale;
				// Refresh sits 135*scale from the right edge, previous at the left edge, and next
				// 155*scale from the left.
				mButtons[0].x = rem-(135)*scale;
				mButtons[0].y = height - y;
				mButtons[0].buttonWidth = 128*scale;
				mButtons[0].buttonHeight = 128*scale;
				mButtons[1].x = 0;
				mButtons[1].y = height - y;
				mButtons[1].buttonWidth = 128*scale;
				mButtons[1].buttonHeight = 128*scale;
				mButtons[2].x = (155)*scale;
				mButtons[2].y = height - y;
				mButtons[2].buttonWidth = 128*scale;
				mButtons[2].buttonHeight = 128*scale;
				drawButton(Game.r.getString(R.string.refresh), c, paintBaloon, paintRoboBold, x+mButtons[0].x, height, mButtons[0].buttonWidth, mButtons[0].buttonHeight, scale, mButtons[0].bitmap);
				drawButton(Game.r.getString(R.string.refresh), c, paintBaloon, paintRoboBold, x+mButtons[1].x, height, mButtons[1].buttonWidth, mButtons[1].buttonHeight, scale, mButtons[1].bitmap);
				drawButton(Game.r.getString(R.string.refresh), c, paintBaloon, paintRoboBold, x+mButtons[2].x, height, mButtons[2].buttonWidth, mButtons[2].buttonHeight, scale, mButtons[2].bitmap);
				// The placeholder own rank made for a "0" or "-1" reply has a null google_id, so
				// rendering stops before the own-rank section.
				if (mMyOwnRank.name == null || mMyOwnRank.google_id == null) return;
				
				if (mMyRankTable == null) {
					
					// Eight header columns whose ratios add up to exactly 1.0. They are followed
					// by a full-width achievement row that expands every count into icons.
					mMyRankTable = new Table(mSett.width);
					Row head = new Row(70, 10);
					head.addCell(new Cell(Game.r.getString(R.string.rank_head_pos), 0.1f, true));
					head.addCell(new Cell(Game.r.getString(R.string.rank_head_games), 0.1f, true));
					head.addCell(new Cell(Game.r.getString(R.string.rank_head_wins), 0.1f, true));
					head.addCell(new Cell(Game.r.getString(R.string.rank_head_loses), 0.1f, true));
					head.addCell(new Cell(Game.r.getString(R.string.rank_head_draws), 0.1f, true));
					head.addCell(new Cell(Game.r.getString(R.string.rank_head_elo), 0.15f, true));
					head.addCell(new Cell(Game.r.getString(R.string.rank_head_score), 0.1f, true));
					head.addCell(new Cell(Game.r.getString(R.string.rank_head_overalltime), 0.25f, true));
					mMyRankTable.addRow(head);
					Row row = new Row(100, 20);
					row.addCell(new Cell(""+mMyOwnRank.place, paintRoboBold, Align.RIGHT, PageObjectChampionElement.dark_deep_gray, 0.1f));
					row.addCell(new Cell(""+mMyOwnRank.games, paintRoboBold, Align.RIGHT, PageObjectChampionElement.dark_yellow, 0.1f));
					row.addCell(new Cell(""+mMyOwnRank.wins, paintRoboBold, Align.RIGHT, PageObjectChampionElement.light_green, 0.1f));
					row.addCell(new Cell(""+mMyOwnRank.loses, paintRoboBold, Align.RIGHT, PageObjectChampionElement.light_red, 0.1f));
					row.addCell(new Cell(""+mMyOwnRank.draws, paintRoboBold, Align.RIGHT, PageObjectChampionElement.dark_gray, 0.1f));
					row.addCell(new Cell(""+mMyOwnRank.EloRank, paintRoboBold, Align.RIGHT, PageObjectChampionElement.dark_magenta, 0.15f));
					row.addCell(new Cell(""+mMyOwnRank.score, paintRoboBold, Align.RIGHT, PageObjectChampionElement.dark_blue, 0.1f));
					row.addCell(new Cell(mMyOwnRank.getOverallTime(), paintRoboBold, Align.RIGHT, PageObjectChampionElement.dark_gray_green, 0.25f));
					
					mMyRankTable.addRow(row);
					Row row1 = new Row(100, 10);
					row1.addCell(new Cell("", paintRoboBold, PageObjectChampionElement.dark_deep_blue, 1.0f, mMyOwnRank));
					mMyRankTable.addRow(row1);
				}
				
				paintRoboLight.setTextSize(48*scale);
				paintRoboLight.setColor(mSett.pos_tab_color.getColor());
				// The caption sits 200*scale below the leaderboard table. The dashed line goes
				// 50*scale under the caption and the own table 20*scale under the line.
				float y_text = mRankTable.getHeight(scale) + y + 200*scale;
				c.drawText(Game.r.getString(R.string.rank_your_result), x + pad, y_text, paintRoboLight);
				paintRoboLight.setTextSize(24*scale);
				paintRoboLight.setColor(mSett.pos_tab_color.getColor());
				height = y_text + 50*scale;
				c.drawLine(x, height, x + w, height, pDashLine);
				mMyRankTable.draw2(c, scale, x, height + 20*scale, paintBaloon);
			}
		}
		else {
			// While either data set is missing, shows the no-players or loading text centered
			// 300*scale down.
			paintRoboLight.setTextSize(64*scale);
			paintRoboLight.setTextAlign(Align.CENTER);
			c.drawText(empty_users ? Game.r.getString(R.string.no_players) : Game.r.getString(R.string.loading), x+_w*scale/2, y + 300*scale, paintRoboLight);
		}
	}

	@Override
	public ArrayList<String[]> GetSaveData() {
		String str = "";
		for (char ch : _enter_answer) {
			str+=ch;
		}
		ArrayList<String[]> list = new ArrayList<String[]>();
		list.add(new String[]{"sve", str});
		return list;
	}

	@Override
	public void Load() {
		should_load = false;
		HashMap<String, String> data = CloudSaver.load(_parent.Magazine, this);
		if (data == null) return;
		if (data.size() == 0) return;
		String old_string = data.get("sve");
		if (old_string == null) return;
		for (int i = 0; i < old_string.length(); i++) {
			if (i < _enter_answer.length) {
				_enter_answer[i] = old_string.charAt(i);
			}
		}
	}
	
	@Override
	public void draw(GL10 gl) {
		if (!isDone()) {
			G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
		}
		super.draw(gl);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			on_area_click = false;
			int x = (int) (e.getX() - _dx);
			int y = (int) (e.getY() - _dy);
			for (int i = 0; i < mButtons.length; i++) {
				if (x > mButtons[i].x && x < mButtons[i].x + mButtons[i].buttonWidth) {
					if (y > mButtons[i].y && y < mButtons[i].y + mButtons[i].buttonHeight) {
						on_area_click = true;
						_mscale = _scale;
						mClickPosition.mX = e.getX();
						mClickPosition.mY = e.getY();
						return true;
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			return on_area_click;
		}
		case MotionEvent.ACTION_UP:
			if (_mscale != _scale) return false;
			if (mClickPosition.distance(e.getX(), e.getY()) < 20) {
				x = (int) (e.getX() - _dx);
				y = (int) (e.getY() - _dy);
				for (int i = 0; i < mButtons.length; i++) {
					if (x > mButtons[i].x && x < mButtons[i].x + mButtons[i].buttonWidth) {
						if (y > mButtons[i].y && y < mButtons[i].y + mButtons[i].buttonHeight) {
							_parent.focus(this);
							doClick(x, y, i);
						}
						else focused = false;
					}
					else focused = false;
				}
			}
			break;
		}
		return false;
		
	}

	@Override
	public void release() {
		if (bmpAchiv != null)
			bmpAchiv.recycle();
		bmpAchiv = null;
		super.release();
	}
	@Override
	public void renderTex(Paint paint, Canvas c, float x, float y, float getHeight, float getWidth, float rem, float padding, float minStep) {
		if (should_load) Load();
		float tilesize =  _tileSize;
		float scale = Math.min(getWidth, getHeight / _w);
		tilesize *= scale;
		renderCells(paint, c, x, y, tilesize, scale);
		if ((_ranks == null || mMyOwnRank == null) && !request_process && ! empty_users) {
			request_process = true;
			for (int i = 0; i < mButtons.length; i++) {
				if (mButtons[i].bitmap == null || mButtons[i].bitmap.isRecycled())
					mButtons[i].bitmap = DBUtil.readMemoryFriendlyBitmapFromAssets(mButtons[i].iconResId);
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Both downloads run first, and the parse runs while holding _sync. renderCells draws
					// under the same lock, so it waits instead of reading a half-filled _ranks or
					// a table that is being cleared.
					String data = DBUtil.encrypt(Game.getHash()+","+_parent.Magazine.id);
					String params[] = new String[] {"rankz", data};
					String idName[] = new String[] {"e", "d"};
					String dc_data = Championship.requestUrl(idName, params);
					String parameters_master[] = new String[] {"userrank", DBUtil.encrypt(Game.getHash()+","+_parent.Magazine.id)};
					String master_data = Championship.requestUrl(idName, parameters_master);
					synchronized(_sync) {
						boolean refresh = false;
						// A null, empty or '<'-containing reply is ignored and leaves refresh
						// false for that part.
						if (dc_data != null && dc_data.length() > 0 && ! dc_data.contains("<")) {
							refresh = true;
							String dec_data = "0";
							try {
								// Base64 then zip decode. Failure leaves "0", which is handled
								// like an empty leaderboard: empty_users is set and the thread
								// returns without reading master_data or re-rendering.
								dec_data = DBUtil.decompressZip(Base64.decode(dc_data));
							} catch (Exception e) {
								
							}
							if ("0".equals(dec_data)) {
								empty_users = true;
								request_process = false;
								return;
							}
							// Records split on "~" and fields on ",". Column 0 is the id, 1 the
							// score, 2 to 5 games/wins/loses/draws, 7 to 17 achievements, 18 and
							// 19 the names, 20 Elo and 21 overall time; column 6 is not read.
							String lines[] = dec_data.split("~");
							_ranks = new UserRank[lines.length];
							for (int i = 0; i < lines.length; i++) {
								String columns[] = lines[i].split(",", -1);
								_ranks[i] = new UserRank(
										columns[0], Integer.parseInt(columns[1]), -1, 
										Integer.parseInt(columns[2]),
										Integer.parseInt(columns[3]),
										Integer.parseInt(columns[4]),
										Integer.parseInt(columns[5]),
										columns[18],
										columns[19],
										Integer.parseInt(columns[20]),
										Integer.parseInt(columns[21])
										
								);
								_ranks[i].setAchievements(
										Integer.parseInt(columns[7]),
										Integer.parseInt(columns[8]),
										Integer.parseInt(columns[9]),
										Integer.parseInt(columns[10]),
										Integer.parseInt(columns[11]),
										Integer.parseInt(columns[12]),
										Integer.parseInt(columns[13]),
										Integer.parseInt(columns[14]),
										Integer.parseInt(columns[15]),
										Integer.parseInt(columns[16]),
										Integer.parseInt(columns[17]),
										false
										);
							}
							// Lookups may finish later and call rebuildRankTable to show the
							// names.
							for (UserRank rank : _ranks) {
								if (rank != null)
									rank.resolveName();
							}
							// Both cached layouts are dropped so the next renderCells rebuilds
							// them from the new data.
							if (mRankTable != null) {
								mRankTable.clear();
								mRankTable = null;
							}
							if (mMyRankTable != null) {
								mMyRankTable.clear();
								mMyRankTable = null;
							}
						}
						// "0" or "-1" means no own record; the placeholder it creates lets the
						// leaderboard render without the own-rank section.
						if ("0".equals(master_data) || "-1".equals(master_data)) {
							refresh = true;
							mMyOwnRank = new UserRank(null, 0,0,0,0,0,0,null,null, 0, 0);
						}
						else if (master_data != null && master_data.length() > 0 && ! master_data.contains("<")) {
							refresh = true;
							// Decrypted fields: 0 place, 1 to 4 games/wins/loses/draws, 5 score, 7
							// Elo, 8 to 18 achievements, 19 overall time; column 6 is not read.
							// local true unlocks achievements for the signed-in player.
							String dec_master = DBUtil.decrypt(master_data);
							String cols[] = (dec_master).split(",");
							mMyOwnRank = new UserRank(Game.mCurrentPlayerID, Integer.parseInt(cols[5]), Integer.parseInt(cols[0]), Integer.parseInt(cols[1]), Integer.parseInt(cols[2]), Integer.parseInt(cols[3]), Integer.parseInt(cols[4]),
									"", "", Integer.parseInt(cols[7]), Integer.parseInt(cols[19]));
							mMyOwnRank.setAchievements(
									Integer.parseInt(cols[8]),
									Integer.parseInt(cols[9]),
									Integer.parseInt(cols[10]),
									Integer.parseInt(cols[11]),
									Integer.parseInt(cols[12]),
									Integer.parseInt(cols[13]),
									Integer.parseInt(cols[14]),
									Integer.parseInt(cols[15]),
									Integer.parseInt(cols[16]),
									Integer.parseInt(cols[17]),
									Integer.parseInt(cols[18]),
									true
									);
						}
						if (refresh) {
							_parent.reloadTexture();
							
						}
						request_process = false;
					}
					
				}
			
			}, "Champ Rank Thread").start();
		}
		return;
	}
	
	@Override
	public void step(float stepSize) {
		super.step(stepSize);
	}

	@Override
	public void updatePageState(float base_x, float base_y, float scale) {
		_dx = base_x + Settings_2.x*scale;
		_dy = base_y + Settings_2.y*scale;
		_dw = _w*scale;
		_dh = _tileSize*scale;
		_scale = Settings_2.width*scale / _w;
	}

	/**
	 * Icons are right-aligned, ending a third of an icon before x2. Example: count 3 and a
	 * 40-pixel icon start at x2 - 133.3. Slots with a count of zero or less are skipped, and
	 * nothing is drawn while bmpAchiv is missing or recycled.
	 */
	private void drawAchives(Canvas c, float scale, float x, float y, float x2,
			float y2, UserRank user, Paint p, boolean drawCount, float getHeight) {
		int count = user.countAchives(drawCount);
		p.setColor(Color.WHITE);
		float h = y2 - y;
		float wImg = getHeight;
		float padim = 0.1f*wImg;
		float x1im = x2 - count*wImg - wImg/3;
		float y1im = y + h/2 - wImg/2.5f;
		int num = 0;
		for (int i = 0; i < user.achievements.length; i++) {
			if (user.achievements[i] <= 0) continue;
			if (bmpAchiv == null || bmpAchiv.isRecycled()) continue;
			// Summary mode: one icon per achievement, raised by 10% of its size, with "xN" when
			// the count is over 1.
			if (!drawCount) {
				c.drawBitmap(bmpAchiv, new Rect(64*i, 0, 64*(i+1), 64), new RectF(x1im + num*wImg, y1im-padim, x1im + num*wImg + wImg, y1im + wImg - padim), p);
				if (user.achievements[i] > 1) {
					c.drawText("x"+user.achievements[i], x1im + num*wImg + 2*scale, y1im, p);
				}
				num++;
			}
			else {
				// Expanded mode: N copies of the icon, consistent with countAchives(true) used for
				// the start offset.
				for (int k = 0; k < user.achievements[i]; k++) {
					c.drawBitmap(bmpAchiv, new Rect(64*i, 0, 64*(i+1), 64), new RectF(x1im + num*wImg, y1im, x1im + num*wImg + wImg, y1im + wImg), p);
					num++;
				}
			}
			
		}
	}
}
