/*
 * Draws a page widget for challenge duels and keeps its data current. If a next duel exists it
 * draws both players' balloons, avatars and state. Otherwise it draws the user's rank totals. In
 * both cases a table of recent games follows. renderTex paints into a Canvas through renderCells
 * and then calls updateGames, which fetches game history, the next duel and, when there are no
 * games, the user's rank on a background thread, then asks the parent to reload the texture. The
 * request thread replaces _games under syncObj, which renderCells also holds while drawing the
 * table. updatePageState sets the offsets and scale that draw and onTouchEvent use for the play
 * button's hit area. A press then release on that button starts doClick.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.model.ActiveComponentListener;
import com.obnevo.puzzlebook.model.ElementColor;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectChampionGamesElement;
import com.obnevo.puzzlebook.model.PageObjectElement;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

public class ChallengeGames extends PageObject implements ActiveComponentListener {
	/**
	 * df formats table dates as day.month; dparseFormat reads the server's dd/MM/yy dates in both
	 * history rows and the next duel record.
	 */
	private static final DateFormat df = new SimpleDateFormat("dd.MM");
	private static final DateFormat dparseFormat = new SimpleDateFormat("dd/MM/yy");
	/**
	 * nfFloat2 prints the Elo rank with at most two decimals (1503.456 gives "1503.46", 1500.0
	 * gives "1500"); nfFloat gives rating changes one decimal (12.34 gives "12.3").
	 */
	private static final NumberFormat nfFloat2 = new DecimalFormat("0.##");
	private static final NumberFormat nfFloat = new DecimalFormat("0.#");

	
	/**
	 * Rank record with two constructor forms: place and score, or game totals with an Elo rank.
	 * Only the totals form is built in this class, for myRank.
	 */
	public class UserRank{
		String google_id;
		String gname;
		String rname;
		String name;
		int score;
		int place;
		int games;
		int wins;
		int loses;
		int draws;
		float EloRank;
		public UserRank(String google_id, int score, int place){
			name = "";
			this.google_id = google_id;
			this.score = score;
			this.place = place;
		}
		/**
		 * Prefers gname when it is non-empty, otherwise falls back to name, which both
		 * constructors set to "".
		 */
		public String getName() {
			if (gname.length()>0)
				return gname;
			return name;
		}
		/**
		 * Used for myRank; the request thread passes a null id and all zeros when the server
		 * answers "0" or "-1".
		 */
		public UserRank(String google_id, int games, int wins, int loses, int draws, float eloRank) {
			name = "";
			this.google_id = google_id;
			this.games = games;
			this.wins = wins;
			this.loses = loses;
			this.draws = draws;
			EloRank = eloRank;
		}
	}

	/**
	 * History rows, rebuilt as a whole by the request thread inside syncObj; a row that fails to
	 * parse stays null in the array.
	 */
	private ChallengeEntry[] _games;
	final private Object syncObj;

	/**
	 * Filled only by the request thread, and only after the next-game request has set no_games.
	 */
	private UserRank myRank;

	/**
	 * Draws a two-tone box: first the full rounded rect in the colour at half strength, then the
	 * same shape shrunk by the stroke on the right and bottom in the full colour, so a dark edge
	 * shows there. Each extra drawRect squares off the bottom-right corner. With density 2 the
	 * stroke is 6 and the corner radius 50. Nick goes near the bottom at 45*density, "#: place R:
	 * score" near the top at 35*density.
	 */
	public static void drawBaloon(Canvas c, float density, String Nick, int score, int place, float _x, float _y, float _w, float _h, ElementColor el, Paint g, Paint bmpPaint, float xInset) {
		float stroke = density * 3.f;
		bmpPaint.setColor(el.getMultiplied(0.5f));
		float y = _y, x1 = _x+_w, y1 = _y+_h;
		float ovalr = density * 25;
		c.drawRoundRect(new RectF(_x,y,x1,y1), ovalr, ovalr, bmpPaint);
		c.drawRect(new RectF(_x + _w / 2, _y + _h / 2, _x + _w, _y + _h), bmpPaint);
		bmpPaint.setColor(el.getColor());

		// inner balloon, shifted by the stroke to leave a shadow edge
		c.drawRoundRect(new RectF(_x,_y,x1-stroke,y1-stroke),ovalr,ovalr, bmpPaint);
		c.drawRect(new RectF(_x + _w / 2, _y + _h / 2, x1-stroke, y1-stroke), bmpPaint);

		g.setTextSize(45 * density);
		g.setColor(Color.WHITE);
		// Computed after the text size is set to 45*density, so the text starts xInset plus
		// 22.5*density from the left edge.
		float baseX = _x + xInset + g.getTextSize() / 2;
		if (Nick != null)
			c.drawText(Nick, baseX, y1-g.getTextSize()/2, g);
		g.setTextSize(35 * density);
		c.drawText("#: "+place+"      R:  "+score,baseX, y+g.getTextSize()*1.3f,g);
	}
	private static Bitmap bmpPlay;
	private static Bitmap bmpThinking;
	private static Bitmap bmpWait;
	private static Bitmap bmpFinish;
	/**
	 * Scales the bitmap into a 128*scale square at (x, y) and writes msg to its right at
	 * x+150*scale, baseline y+78*scale; an empty or null msg draws the icon only.
	 */
	private void drawBitmap(String msg, Canvas c, Paint bmpPaint, Paint c1,
			float x, float y, float w, float h, float scale, Bitmap bmp) {
		c1.setTextSize(scale * 40);
		c1.setColor(ElementColor.dark_deep_gray.getColor());
		c1.setTextAlign(Paint.Align.LEFT);
		if (msg!=null &&msg.length()>0)c.drawText(msg, x + scale * 150, 
				y+ scale * 78, c1);
		
		c.drawBitmap(bmp, new Rect(0,0,bmp.getWidth(), bmp.getHeight()), 
				new RectF(x, y, x + scale * 128, y + scale * 128), 
				bmpPaint);
		
	}
	/**
	 * Draws a light magenta bar of size w by h with a dark magenta h-by-h square at its left, a
	 * white label starting at 160*scale, and the icon inset 20*scale on each side of a 128*scale
	 * square.
	 */
	private void drawButton(String msg, Canvas c, Paint bmpPaint, Paint c1, float x, float y, float w, float h, float scale, Bitmap bmp) {
		bmpPaint.setColor(ElementColor.light_magenta.getColor());
		
		c.drawRect(new RectF(x, y, x + w, y +h ), 
				bmpPaint);
		bmpPaint.setColor(ElementColor.dark_magenta.getColor());
		c.drawRect(new RectF(x, y, x + h, y +h ), 
				bmpPaint);
		c1.setTextSize(scale * 60);
		c1.setColor(Color.WHITE);
		c.drawText(msg, x + scale * 160, 
				y+ scale * 88, c1);
		
		c.drawBitmap(bmp, new Rect(0,0,bmp.getWidth(), bmp.getHeight()), 
				new RectF(x + scale * 20, 
						y + scale * 20, 
						x + scale * 128-scale * 20, 
						y + scale * 128-scale * 20), 
				bmpPaint);
		
	}
	/**
	 * Finds the column's left edge as x plus a 4*_scale gap per earlier column plus the sum of
	 * earlier width fractions times _dw. With _dw 1000, _scale 1 and index 2 of wp1 that is
	 * x+8+245 = x+253, width 80, so centred text sits at x+293. The Paint's alignment selects
	 * centre, left edge plus xoffset, or right edge minus xoffset.
	 */
	private void drawCellText(Canvas c, String text, float x, float y, Paint g, float wp[], float xoffset, int index){
		float _x=x + _scale * 4 * index;
		float xoff = 0.f;
		for (int i=0; i<index; i++){
			xoff+=wp[i];
		}
		xoff*=_dw;
		_x+=xoff;
		float wd = wp[index] * _dw/2;
		if (g.getTextAlign() == Paint.Align.CENTER) {
			c.drawText(text, _x + wd, y, g);
		}else if (g.getTextAlign() == Paint.Align.LEFT) {
			c.drawText(text, _x + xoffset, y, g);
		}else if (g.getTextAlign() == Paint.Align.RIGHT) {
			c.drawText(text, _x + 2*wd - xoffset, y, g);
		}
	}
	/**
	 * One filled rect per column of width fraction*_dw, each followed by a pad gap; colors is read
	 * at the same indices as wp, so it must be at least as long.
	 */
	private void drawTableCells(Canvas c, float x, float y, float h, float pad, float[] wp, int[] colors, Paint g){
		for (int i = 0; i<wp.length; i++){
			float w = wp[i]*_dw;
			g.setColor(colors[i]);
			c.drawRect(new RectF(x, y, x+ w,  y+h), g);
			x+=w+pad;
		}
	}
	/**
	 * sett must be a PageObjectChampionGamesElement or the cast throws; _w keeps its width as the
	 * unscaled layout width. The listener added here is removed in release.
	 */
	ChallengeGames(AngleSurfaceView parentV, Context context,
			PageScreen page, PageObjectElement sett) {
		super(page,sett, false);
        mSett = (PageObjectChampionGamesElement) sett;
        
		_w = mSett.width;
        syncObj = new Object();
		_parent.addActiveComponentListener(this);
	}

	private boolean on_area_click;
	private AngleVector mClickPosition = new AngleVector();
	private float _mscale;

    private boolean btn_active = false;
	private DuelSession mNextGame;
	private boolean no_games;
	private boolean process_request;
	private float btn_width;
	private float btn_height;
	private float btn_x;
	private float btn_y;
	/**
	 * Only the current opponent's avatar triggers a redraw; other ids are ignored.
	 */
	static void reloadAvatar(final String d) {
		ChallengeGames mel = findGameObject();
		if (mel != null && mel.mNextGame != null && d.equals(mel.mNextGame.enemyId)){
			mel.setChanged(true);
			mel._parent.reloadTexture();
		}
	}
	/**
	 * Clears the next duel and the no_games flag so updateGames passes its guard again; _games is
	 * kept and replaced when the new history arrives.
	 */
	public static void reloadGame() {
		ChallengeGames mel = findGameObject();
		if (mel != null){
			mel.mNextGame = null;
			mel.no_games = false;
			mel.btn_active = false;
			mel.setChanged(true);
			mel.updateGames();
			mel._parent.reload();
		}
	}
	/**
	 * Walks every page; on each page the inner loop stops at the first champion-games element. mel
	 * ends up as the match from the last page that had one. Returns null while the UI, page view
	 * or magazine is not ready.
	 */
	private static ChallengeGames findGameObject(){
		ChallengeGames mel = null;
		if (Game.mMagazineUI != null && Game.mMagazineUI.mPageView != null
				&& Game.mMagazineUI.mPageView.Magazine != null)
			for (int j = 0; j<Game.mMagazineUI.mPageView.Magazine.pages.size(); j++){
				for (int i = 0; i<Game.mMagazineUI.mPageView.Magazine.pages.get(j).elements.size(); i++){
					PageElement element = Game.mMagazineUI.mPageView.Magazine.pages.get(j).elements.get(i);
					if (!(element instanceof PageObjectChampionGamesElement))continue;
					PageObject obj = Game.mMagazineUI.mPageView.getPageObject((PageObjectChampionGamesElement) element);
					if (obj instanceof ChallengeGames) mel = (ChallengeGames) obj;
                    break;
				}
			}
		return mel;
	}
	/**
	 * While the play button is active and no drag is under way, the button rect is tinted at half
	 * alpha during a press, otherwise at the pulsing _alpha_blink. The redraw request keeps the
	 * pulse animating frame after frame.
	 */
	@Override
	public void draw(GL10 gl) {
		if (isDone()) {
			super.draw(gl);
			return;
		}
		G.bindTexture(Game.mGameTexture,gl,GL10.GL_LINEAR);
		if (btn_active && !in_move
				){
			gl.glColor4f(1.f, 1.f,1.f, on_area_click ? 0.5f : _alpha_blink);
			G.draw(gl,_cursor, _dx + btn_x, _dy + btn_y, btn_width, btn_height);
			_parent.redraw();
		}
        super.draw(gl);
	}
	protected int[] _cursor = {
			688,
			23,
			16,
			-16
	};
	protected int mTextureIV[] = new int[4];
    /**
     * Sign flips in step so _alpha_blink swings between 0 and about 0.2.
     */
    private float _blink_speed=0.02f;
    private float _alpha_blink;
    private float _w;

	private boolean in_move=false;

	protected float _scale;

	protected float _dh;

	protected float _dy;

	protected float _dw;

	protected float _dx;

	/**
	 * Base row height in unscaled units; updatePageState scales it into _dh.
	 */
	private float _tileSize=64;

	public PageObjectChampionGamesElement mSett;

	/**
	 * Runs off the calling thread: moves the parent to the next page, then opens the game screen
	 * if a magazine and a next duel are present.
	 */
	private void doClick(final int _x, final int _y) {
		new Thread (new Runnable() {
			
			@Override
			public void run() {
				_parent.setPageIndex((int) (_parent._index + 1));
				if (_parent.Magazine != null && mNextGame != null){
					PuzzleWrapper.loadGameScreen(mNextGame);
				}
					
			}
		},"Start Challenge Game  Request Thread").start();
	}
	/**
	 * Lays content out top-down, advancing y; s is the render scale. Three parts: the duel or rank
	 * block, then the table or a loading text.
	 */
	private void renderCells(Paint paint, Canvas c, float x, float y, float tileSize, float s){
		if (c == null) return;
		Paint gx = new Paint();
		gx.setStyle(Paint.Style.FILL);
       	gx.setLinearText(true);
       	gx.setAntiAlias(true);
		gx.setTypeface(Typeface.DEFAULT);
		Paint g = ChampionatRankTable.getRoboLight();
		Paint game = ChampionatRankTable.getBaloonPaint();
		Paint mPaint = ChampionatRankTable.getDashLinePaint();
		
		float start_y = y;
		if (mNextGame != null){
			gx.setTextSize(s * 60);
	    	gx.setTextAlign(Paint.Align.CENTER);
	    	gx.setColor(ElementColor.dark_blue.getColor());
	    	// Title: puzzle name plus the paid-bet label when bet is positive, else the interest
	    	// label.
	    	String txt = Challenge.getPuzzleName(mNextGame.matchType)+", "+(mNextGame.bet > 0 ? 
	    			Game.r.getString(R.string.coins10pay)
	    			:Game.r.getString(R.string.interest));
	    	c.drawText(txt, x + _w*s/2, y, gx);
			y+=s*50;
	    	gx.setTextAlign(Paint.Align.LEFT);
	    	float h_ = 120*s;
	    	// Each balloon takes half the width less a px margin on both sides. Mine shows level
	    	// after "R:" and matchId after "#:"; the opponent's shows enemyRating and timeLimit.
	    	float w2 = _dw/2;
			float px = 90*s;
			drawBaloon(c, s, Game.mUserName, mNextGame.level, mNextGame.matchId, x + px, y, w2-px*2, h_, ElementColor.dark_gray_green,gx,game, px);
			drawBaloon(c, s, mNextGame.enemyName, mNextGame.enemyRating, mNextGame.timeLimit, x +_dw/2+ px, y, _dw/2-px*2, h_,ElementColor.dark_gray_green,gx,game, 0);
			// w2 is reused as the 128*s size of icons and the play button.
			w2 = 128*s; 
			String id = Game.mCurrentPlayerID;
			Avatar.drawCircleAvatar(id, c, x + px, y + s*60, px, 10*s, ElementColor.dark_gray_green.getColor());
			Avatar.drawCircleAvatar(mNextGame.enemyId, c, x +_dw-px, y + s*60, px, 10*s, ElementColor.dark_gray_green.getColor());
			y+=180*s;

			// Reset on every render so the button only responds while myState is 0. btn_x and
			// btn_y are stored relative to the widget's top-left (y minus start_y), matching the
			// touch tests that subtract _dx and _dy.
			btn_active = false;
			switch(mNextGame.myState){
			case 0:
				btn_active = true;
				btn_x = px*2;
				btn_y = y-start_y;
				btn_width = (_dw/2)-px*2 - px;
				btn_height = w2;
				drawButton (Game.r.getString(R.string.play_game),c,game,gx,x + btn_x,
						y, btn_width,
						btn_height,s, bmpPlay);
				break;
			case 1:
				drawBitmap ("", c, game,gx,x + _dw/2-px-w2,
						y, _dw/2-px*2-px,
						w2,s, bmpThinking);
				break;
			// When both sides are done, the colour follows the same isFinished and isMyTurn tests
			// that pick the result text below: orange for a draw, green for a win, red for a loss.
			case 2:
				gx.setTextSize(h_);
				gx.setColor(ElementColor.dark_deep_blue.getColor());
				if (mNextGame.enemyState==2) {
					if (mNextGame.isFinished())
						gx.setColor(ElementColor.dark_orange.getColor());
					else 
						if (mNextGame.isMyTurn())
							gx.setColor(ElementColor.dark_green.getColor());
						else
							gx.setColor(ElementColor.dark_red.getColor());
				}
				
				gx.setTextAlign(Paint.Align.RIGHT);
				c.drawText(mNextGame.myTimeText(), x +_dw/2-px, y+95*s,gx);
				break;
			}
			switch(mNextGame.enemyState){
			case 0:
				
				drawBitmap (Game.r.getString(R.string.wait_for_player), c, game,g,x + _dw/2+px,
						y, _dw/2-px*2-px,
						w2,s, bmpWait);
				break;
			case 1:
				
				drawBitmap (Game.r.getString(R.string.player_thinking), c, game,g,x + _dw/2+px,
						y, _dw/2-px*2-px,
						w2,s, bmpThinking);
				break;
			case 2:
				if(mNextGame.myState==2){
					gx.setTextSize(h_);
					if (mNextGame.isFinished())
						gx.setColor(ElementColor.dark_orange.getColor());
					else 
						if (!mNextGame.isMyTurn())
							gx.setColor(ElementColor.dark_green.getColor());
						else
							gx.setColor(ElementColor.dark_red.getColor());
					gx.setTextAlign(Paint.Align.LEFT);
					c.drawText(mNextGame.enemyTimeText(), x +_dw/2+px, y+95*s,gx);
				}
				else 
				drawBitmap (Game.r.getString(R.string.player_finish), c, game,g,x + _dw/2+px,
							y, _dw/2-px*2-px,
							w2,s, bmpFinish);
				
				break;
			}
			// Result line appears only once both players are in state 2.
			if (mNextGame.enemyState==2 && mNextGame.myState==2){
				String text= mNextGame.isFinished() ? 
						Game.r.getString(R.string.has_draw)
						: (mNextGame.isMyTurn() ?
						Game.r.getString(R.string.you_win)
						:
			    		Game.r.getString(R.string.you_lose));
				g.setTextSize(s * 40);
				g.setTextAlign(Paint.Align.CENTER);
				g.setColor(ElementColor.dark_deep_blue.getColor());
				c.drawText(text, x + _dw/2, y+160*s, g);
			}
			y+=220*s;
		}
		else 
		{
			
			g.setTextSize(s * 40);
	    	g.setTextAlign(Paint.Align.CENTER);
	    	g.setColor(ElementColor.dark_deep_blue.getColor());
			// Rank rows put labels at 200*s from the left and values right-aligned 200*s from the
			// right edge, 60*s apart.
			float sizeW = s*_w;
			c.drawText(Game.r.getString(R.string.no_games), x + sizeW/2, y, g);
			if (myRank != null){// show your rank
				y+=s*80;
				gx.setTextSize(s * 50);
		    	gx.setTextAlign(Paint.Align.LEFT);
		    	gx.setColor(ElementColor.dark_deep_blue.getColor());
				c.drawText(Game.r.getString(R.string.your_rank), x + s*200, y, gx);
				gx.setTextAlign(Paint.Align.RIGHT);
		    	gx.setColor(ElementColor.dark_blue.getColor());
				c.drawText(nfFloat2.format(myRank.EloRank), x + sizeW-s*200, y, gx);
				y+=s*60;
				gx.setTextAlign(Paint.Align.LEFT);
		    	gx.setColor(ElementColor.dark_deep_blue.getColor());
				c.drawText(Game.r.getString(R.string.total_games), x + s*200, y, gx);
				gx.setTextAlign(Paint.Align.RIGHT);
		    	gx.setColor(ElementColor.dark_yellow.getColor());
				c.drawText(myRank.games+"", x + sizeW-s*200, y, gx);
				y+=s*60;
				gx.setTextAlign(Paint.Align.LEFT);
		    	gx.setColor(ElementColor.dark_deep_blue.getColor());
				c.drawText(Game.r.getString(R.string.total_wins), x + s*200, y, gx);
				gx.setTextAlign(Paint.Align.RIGHT);
		    	gx.setColor(ElementColor.dark_gray_green.getColor());
				c.drawText(myRank.wins+"", x + sizeW-s*200, y, gx);
				y+=s*60;
				gx.setTextAlign(Paint.Align.LEFT);
		    	gx.setColor(ElementColor.dark_deep_blue.getColor());
				c.drawText(Game.r.getString(R.string.total_loses), x + s*200, y, gx);
				gx.setTextAlign(Paint.Align.RIGHT);
		    	gx.setColor(ElementColor.dark_red.getColor());
				c.drawText(myRank.loses+"", x + sizeW-s*200, y, gx);
				
			}
			y+=s*60;
		}
		// Holding syncObj keeps the request thread from swapping _games while rows are drawn.
		synchronized (syncObj) {
			if (_games != null){

				float strokeWidth = 4*s;
				g.setTextSize(40 * s);
				g.setColor(ElementColor.dark_deep_blue.getColor());
				g.setTextAlign(Paint.Align.CENTER);
				mPaint.setPathEffect(new DashPathEffect(new float[]{s*10,s*10}, 0));
				mPaint.setStrokeWidth(strokeWidth);
				mPaint.setColor(ElementColor.dark_deep_blue.getColor());
				// Column fractions: date, my time, my rating, vs, opponent, opponent rating,
				// opponent time; they sum to 0.97 of _dw, and the 4*s gaps fill part of the rest.
				// The header leaves columns 3 and 6 blank.
				float wp1[] = {0.1f,0.145f,0.08f,0.05f,0.37f,0.08f,0.145f};
				c.drawLine(x, y, x+ _dw, y, mPaint);// first border
				y+=s*40;
				drawCellText (c, Game.r.getString(R.string.date), x, y, g,wp1,0,0);
				drawCellText (c, Game.r.getString(R.string.you), x, y, g,wp1,0, 1);	
				drawCellText (c, "#R", x, y, g,wp1,0, 2);
				drawCellText (c, Game.r.getString(R.string.opponent), x, y, g,wp1,0, 4);
				drawCellText (c, "#R", x, y, g,wp1,0, 5);	
				
				y+=s*20;
				c.drawLine(x, y, x+ _dw, y, mPaint);// header bottom border
				y+=s*30;

				gx.setTextSize(40 * s);
				g.setTextSize(50 * s);
				g.setColor(Color.WHITE);
				// At most 20 rows, or 16 when the rank block is shown (no next duel and a rank
				// present) to leave room for it.
				int wlen = ChallengeGames.this._games.length;
				if (wlen>20) wlen=20;
				final int EXT_BOX=16;
				if (wlen>EXT_BOX&&mNextGame==null&&myRank!=null) {
					wlen=EXT_BOX;
				}
				float cell_bias = 10*s;
				
				for(int i=0; i<wlen; i++){
					try{
					// My cell is yellow while it is my turn, else green or red by the won flag;
					// the opponent cell uses the mirrored choice.
					int cv = _games[i].isMyTurn() ? ElementColor.dark_yellow.getColor() :
							(_games[i].isWon()?ElementColor.light_green.getColor():ElementColor.light_red.getColor());
					int opponentCv = _games[i].isMyTurn() ? ElementColor.dark_yellow.getColor() :
							(!_games[i].isWon()?ElementColor.dark_green.getColor():ElementColor.dark_red.getColor());
					// Colour 0 is fully transparent, so the narrow "vs" column draws no fill.
					int[] wm={
							ElementColor.light_gray.getColor(),
							cv,
							ElementColor.light_blue.getColor(),
							0,
							ElementColor.dark_gray.getColor(),
							ElementColor.dark_blue.getColor(),
							opponentCv
					};
					drawTableCells (c, x, y, 60*s-strokeWidth, strokeWidth, wp1, 
							wm,game);
					}catch (Exception e){
						DBUtil.postError(e);
						continue;
					}
					// Text baseline sits 2*cell_bias above the row bottom; with s 1 that is 40
					// below the row top.
					float y1 = y+(60*s-cell_bias*2);
					gx.setColor(Color.WHITE);
					gx.setTextAlign(Paint.Align.RIGHT);
					drawCellText (c, _games[i].getDateText(), x, y1, gx, wp1, cell_bias, 0);	
					drawCellText (c, _games[i].getMyRatingText(), x, y1, gx, wp1, cell_bias, 2);
					drawCellText (c, _games[i].getOpponentRatingText(), x, y1, gx, wp1, cell_bias, 5);	
					drawCellText (c, _games[i].getMyTimeResult(), x, y1, gx, wp1, cell_bias, 1);	
					drawCellText (c, _games[i].getOpponentTimeResult(), x, y1, gx, wp1, cell_bias, 6);
					gx.setTextAlign(Paint.Align.LEFT);
					drawCellText (c, _games[i].getOpponentName(), x, y1, gx, wp1, cell_bias*3, 4);	
					gx.setTextAlign(Paint.Align.CENTER);
					gx.setColor(ElementColor.dark_deep_blue.getColor());
					drawCellText (c, "vs", x, y1, gx, wp1, cell_bias*3, 3)
					;
					y+=60*s;
				}
			}
			else {
				g.setTextSize(64 * s);
		    	g.setTextAlign(Paint.Align.CENTER);
		    	// Loading text shows until data arrives; it is hidden once the server reported no
		    	// games.
		    	if (!no_games)
					c.drawText(Game.r.getString(R.string.loading), 
						x + _w*s/2, y + s*300, g);
			}
		}
	}
	/**
	 * Returns early when both history and next duel are loaded, when no games exist, or while a
	 * request is running; process_request stops repeated renderTex calls from starting duplicate
	 * threads. The bitmaps load on the calling thread before the request starts.
	 */
	private void updateGames() {
		if ((_games != null && mNextGame != null)
				|| no_games || process_request) return;
		process_request = true;
		if (bmpPlay == null || bmpPlay.isRecycled())
			bmpPlay=DBUtil.readMemoryFriendlyBitmapFromAssets(R.drawable.play_game);
		if (bmpThinking == null || bmpThinking.isRecycled())
			bmpThinking=DBUtil.readMemoryFriendlyBitmapFromAssets(R.drawable.player_thinking);
		if (bmpWait == null || bmpWait.isRecycled())
			bmpWait=DBUtil.readMemoryFriendlyBitmapFromAssets(R.drawable.wait_player);
		if (bmpFinish == null || bmpFinish.isRecycled())
			bmpFinish=DBUtil.readMemoryFriendlyBitmapFromAssets(R.drawable.finish_game);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean changed = false;
				String req="challengegames";
				String vals[] = {
					req,
					DBUtil.encrypt(Game.getHash()+","+_parent.Magazine.id),					
				};
				String args[] = {"e","d"};
				String res = Challenge.requestUrl (args, vals);
				// Responses containing "<" are rejected as non-data; a decrypted "-1" sets
				// no_games.
				if (res!=null &&res.length()>0 && !res.contains("<")){
					res = DBUtil.decrypt(res);
					if ("-1".equals(res))
						no_games = true;
					else {
						synchronized (syncObj) {
							// Records are separated by "~", fields by ","; limit -1 keeps trailing
							// empty fields. Order: 0 gname, 1 my time, 2 opponent time, 3 won
							// flag, 4 my-turn flag, 5 date, 6 my rating change, 7 opponent rating
							// change, 8 nickname. Times are parsed as float and truncated, so
							// "12.7" becomes 12.
							String fields[] = res.split("~");
							_games = new ChallengeEntry[fields.length];
							for (int i = 0; i<fields.length; i++){
								String frep[] = fields[i].split(",",-1);
								try {
									int won = Integer.parseInt(frep[3]);
									int my_turn = Integer.parseInt(frep[4]);
									int my_time = (int) Float.parseFloat(frep[1]);
									int op_time = (int) Float.parseFloat(frep[2]);
									float my_r = Float.parseFloat(frep[6]);
									float op_r = Float.parseFloat(frep[7]);
									_games[i] = new ChallengeEntry(dparseFormat.parse(frep[5]), 0, my_time, op_time, my_r, op_r, frep[0], frep[8], won == 1, my_turn == 1);
								} catch (Exception e) {
									DBUtil.postError(e);
								}
							}
						}
					}
					changed = true;
				}
				req="nextgame";
				String vals2[] = {
						req,
						DBUtil.encrypt(Game.getHash()+","+_parent.Magazine.id),					
					};
				String args2[] = {"e","d"};
				String res2 = Challenge.requestUrl (args2, vals2);
				// "-1" sets no_games and stops the game; otherwise 17 comma fields build the
				// DuelSession in the order read. A nonzero start field opens the game screen at
				// once.
				if (res2!=null &&res2.length()>0 && !res2.contains("<")){
					res2 = DBUtil.decrypt(res2);
					if ("-1".equals(res2)){
						no_games=true;
						PuzzleWrapper.stopGame();
						System.out.println();
					}
					else {
						try{
							String frep[] = res2.split(",");
							int duel_id = Integer.parseInt(frep[0]);
							int puzzleid = Integer.parseInt(frep[1]);
							String eid = frep[2];
							String enick = frep[3];
							int elo = Integer.parseInt(frep[4]);
							int mins_per = Integer.parseInt(frep[5]);
							Date scheduled = dparseFormat.parse(frep[6]);
							int start = Integer.parseInt(frep[7]);
							int status = Integer.parseInt(frep[8]);
							int estatus = Integer.parseInt(frep[9]);
							int mt = Integer.parseInt(frep[10]);
							int emt = Integer.parseInt(frep[11]);
							int mt2 = Integer.parseInt(frep[12]);
							int f = Integer.parseInt(frep[13]);
							int d0 = Integer.parseInt(frep[14]);
							int d1 = Integer.parseInt(frep[15]);
							int n_extra = Integer.parseInt(frep[16]);
							mNextGame = new DuelSession(	duel_id,
											puzzleid, 
											eid, 
											enick, 
											elo, 
											mins_per, 
											scheduled, 
											start, 
											status, 
											estatus, 
											mt, 
											emt, 
											mt2, 
											f, 
											d0,
											d1,
											n_extra);
							if (start!=0){
								PuzzleWrapper.loadGameScreen(mNextGame);
							}
						}catch(Exception e){
							process_request = false;
							DBUtil.postError(e);
						}
					}
					changed = true;
				}

				// Rank is asked for only when there are no games. "0" or "-1" are compared on the
				// raw reply and give an all-zero rank; otherwise the decrypted reply holds games,
				// wins, loses, draws and Elo.
				if (no_games){
					req="userrank";
					String vrals3[] = {
							req,
							DBUtil.encrypt(Game.getHash()+","+_parent.Magazine.id),					
					};
					args = new String[]{"e","d"};
					String res3 = Challenge.requestUrl (args, vrals3);
					if ("0".equals(res3) || "-1".equals(res3)) {
						myRank = new UserRank(null, 0,0,0,0,0);
						changed = true;
					}
					else if (res3!=null &&res3.length()>0 && !res3.contains("<")){
						String rankFields[] = DBUtil.decrypt(res3).split(",");
						myRank = new UserRank(Game.mCurrentPlayerID, 
								Integer.parseInt(rankFields[0]), 
								Integer.parseInt(rankFields[1]),
								Integer.parseInt(rankFields[2]),
								Integer.parseInt(rankFields[3]),
								Float.parseFloat(rankFields[4]));
						changed = true;
					}
				}
				// reloadTexture leads to another renderTex and so another updateGames, which
				// returns early once its guard holds.
				if (changed) _parent.reloadTexture();
				process_request = false;
			}
		},"Challenge Request Thread").start();
	}

	/**
	 * One history row as parsed from the challengegames reply.
	 */
	private class ChallengeEntry {
		String nickname;
		Date date;
		int status;
		int myTime;
		int opponentTime;
		float myRatingChange;
		float opponentRatingChange;
		String googleName;
		boolean won;
		private boolean myTurn;

		ChallengeEntry(Date date, int status, int myTime, int opponentTime, float myRatingChange, float opponentRatingChange, String gname, String nickname, boolean b, boolean mt){
			this.nickname = nickname;
			this.date = date;
			this.status = status;
			this.myTime = myTime;
			this.opponentTime = opponentTime;
			this.myRatingChange = myRatingChange;
			this.opponentRatingChange = opponentRatingChange;
			this.googleName = gname;
			this.won = b;
			this.myTurn = mt;
		}
		public boolean isMyTurn() {
			return myTurn;
		}
		public String getDateText(){
			return df.format(date);
		}
		
		
		/**
		 * Adds "+" only for positive changes; negatives keep the formatter's "-" and zero prints
		 * "0". So 2.5 gives "+2.5" and -1.25 gives "-1.2".
		 */
		String getMyRatingText() {
			return String.format("%s%s", (myRatingChange>0 ? '+' : "") ,nfFloat.format(myRatingChange));
		}

		String getOpponentRatingText() {
			return String.format("%s%s", (opponentRatingChange>0 ? '+' : "") ,nfFloat.format(opponentRatingChange));
		}
		
		
		String getMyTimeResult(){
			return Championship.getTimeResult(myTime);
		}
		String getOpponentTimeResult() {
			return Championship.getTimeResult(opponentTime);
		}
		/**
		 * Falls back to googleName when nickname is null or empty.
		 */
		String getOpponentName(){
			return nickname!=null&&nickname.length()>0 ? nickname : googleName;
		}
		boolean isWon() {
			return won;
		}
	}
	/**
	 * The "refresh" button reloads this widget and the challenge queue together.
	 */
	@Override
	public void buttonPressed(Button button) {
		if ("refresh".equals(button.mSett.id)) {
			ChallengeGames.reloadGame();
			ChallengeQueue.reloadQueue();
		}
	}
	@Override
	public void checkboxPressed(Checkbox button) {
		
	}

	/**
	 * Down inside the active button records position and scale and consumes the event. Move is
	 * consumed only during such a press. Up cancels if the scale changed or the finger moved 20
	 * pixels or more. Otherwise it clicks when still inside the button, else it clears focus.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			on_area_click = false;
			int x = (int) (ev.getX() - _dx);
			int y = (int) (ev.getY() - _dy);
			if (btn_active && x>btn_x && x<btn_x+btn_width && y>btn_y && y<btn_y+btn_height){
				on_area_click = true;
				_mscale=_scale;
				mClickPosition.mX = ev.getX();
				mClickPosition.mY = ev.getY();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			in_move = true;
			return on_area_click;
		case MotionEvent.ACTION_UP:
			on_area_click = false;
			in_move = false;
			if (_mscale!=_scale || (mClickPosition.distance(ev.getX(), ev.getY())>=20))
				break;
			x = (int) (ev.getX() - _dx);
			y = (int) (ev.getY() - _dy);
			if (btn_active && x>btn_x && x<btn_x+btn_width && y>btn_y && y<btn_y+btn_height){
				_parent.focus(this);
				doClick(x, y);
			}else  focused=false;
			break;
		}
		return false;
	}
	/**
	 * The bitmaps are static and shared, so recycling them here affects all instances; nulling
	 * them makes updateGames load them again.
	 */
	@Override
	public void release() {
		super.release();

		if (bmpPlay != null)bmpPlay.recycle();
		if (bmpThinking != null)bmpThinking.recycle();
		if (bmpWait != null)bmpWait.recycle();
		if (bmpFinish != null)bmpFinish.recycle();
		bmpWait=bmpThinking=bmpPlay=bmpFinish = null;
		_parent.remopveActiveComponentListener(this);
	}
	@Override
		public void renderTex(Paint paint, Canvas c, float x, float y, float w, float h,
				float n, float m, float n_s) {
			// Fits the layout width into w: with w 900 and _w 1200 the scale is 0.75 unless h is
			// smaller.
			float scale = Math.min(h, w/_w);
			renderCells (paint, c, x, y, scale * _tileSize, scale);
			updateGames();
		}
	@Override
	public void updatePageState(float x, float y, float scale) {
		PageElement g = Settings_2;
		_dx=x+g.x*scale;
		_dy=y+g.y*scale;
		_dw = _w*scale;
		_dh = _tileSize*scale;
		_scale = g.width*scale/_w;
	}
	@Override
	public void step(float ds) {
		_alpha_blink += _blink_speed;
		if (_alpha_blink>=0.2 || _alpha_blink<=0.f){
			_blink_speed=-_blink_speed;
		}
		super.step(ds);
	}

}
