/*
 * Draws a championship statistics panel into a canvas texture and fetches its data from the
 * championship server on a background thread. renderTex lays the panel out through renderCells
 * using whichever snapshot exists, with final results (mInfoFinal) taking precedence over running
 * stats (mInfo). When no usable data exists and no request is in flight, renderTex shows a loading
 * animation and starts a fetch thread. Holding _sync, that thread loads running stats, then final
 * stats once the running stats report the championship ended. The refresh button, whose position
 * renderCells records, clears mInfo so the next render fetches again; updatePageState supplies the
 * screen offsets that touch hit-testing relies on.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.model.PageObjectChampionElement;
import com.obnevo.puzzlebook.model.PageObjectChampionStatsElement;
import com.obnevo.puzzlebook.model.PageObjectElement;

import javax.microedition.khronos.opengles.GL10;

public class ChampionatStatistic extends PageObject {

	public PageObjectChampionStatsElement mSett;
	private boolean on_area_click;
	private ChampStatistics mInfo;
	private FinalStatistics mInfoFinal;
	/**
	 * Lock held by the fetch thread for its whole run and by the reset thread while it clears
	 * mInfo; being static, it is shared by every instance.
	 */
	static final Object _sync = new Object(); 
	private float _w, _h;
	private TextObject to;
	private AngleVector mClickPosition = new AngleVector();
	/**
	 * Set on the render thread before a fetch thread starts and cleared when that thread finishes,
	 * so renders in between do not start a second fetch.
	 */
	private boolean request_process;
	/**
	 * Refresh button rectangle relative to the component origin; it is written only when
	 * renderCells draws the running-stats layout, and onTouchEvent hit-tests against it.
	 */
	private float btn_x,btn_y,btn_width,btn_height;
	/**
	 * Scale captured at ACTION_DOWN; a release only counts as a click if _scale still equals it,
	 * so a zoom between press and release cancels the click.
	 */
	private float _mscale;
	/**
	 * Screen offset, scaled size and scale of the component, all set by updatePageState.
	 */
	protected float _dx, _dy, _dw, _dh, _scale;
	protected int[] _cursor = new int[] {688, 23, 16, -16};
	private int mCursor;
	protected int[] mTextureIV = new int[4];
	private float _alpha_blink;
	private float _blink_speed = 0.002f;
	private float _cover_box = 0.0f;
	/**
	 * onTouchEvent processes a release as a click only while this is 0.
	 */
	private int _reg_step = 0;
	/**
	 * Loading indicator drawn by draw and centred on the component by updatePageState.
	 */
	private ChampRegisterAnimation mRegAnim = new ChampRegisterAnimation();  
	
	public ChampionatStatistic(AngleSurfaceView pSurfaceView, Context pContext, PageScreen pPageScreen, PageObjectElement pSettings) {
		super(pPageScreen, pSettings, false);
		mSett = (PageObjectChampionStatsElement) pSettings;
		_w = mSett.width;
		_h = mSett.height;
		
		// Starts hidden; renderTex and step decide when it shows.
		mRegAnim.setVisible(false);
		mRegAnim.start();
	}
	
	/**
	 * Clearing mInfo makes the next renderTex start a fresh fetch. The clearing runs on its own
	 * thread and waits there on _sync if a fetch is already running. mInfoFinal is left as is.
	 */
	private void doClick(int x, int y){
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (_sync) {
					mInfo = null;
				}
				// With mInfo null, the reload makes renderTex find no data and start a fresh fetch
				// unless one is already running.
				_parent.reloadTexture();
			}
		}, "Champ Statistic Reset").start();
	}
	
	/**
	 * Labels are left-aligned at px and values right-aligned at px + _w*pscale, with rows
	 * 80*pscale apart starting 40*pscale below py. For example, pscale 0.5 gives the first
	 * baseline at py+20 and rows 40 px apart. Nothing is drawn when both snapshots are null.
	 */
	private void renderCells(Paint pain, Canvas can,
			float px, float py, float pscale) {
		
		int marginWidth = mSett.width;
		
		Paint paint = ChampionatRankTable.getRoboBold();
		Paint paint_light = ChampionatRankTable.getRoboLight();
		Paint textError = ChampionatRankTable.getBaloonPaint();
		float cellHeight = 80.0f * pscale;
		float calculatedLeft;
		float topLeft = py + 40.0f * pscale;
		
		paint.setTextSize(65.0f * pscale);
		paint.setTextAlign(Align.LEFT);
		paint.setColor(PageObjectChampionElement.dark_deep_blue.getColor());

		// Final-results layout. Six label rows sit at offsets 0 to 5, and the prize label is
		// centred two rows below the last of them.
		if (mInfoFinal != null){
			
			can.drawText(Game.r.getString(R.string.members), px , topLeft , paint);

			topLeft+=cellHeight;
			can.drawText(Game.r.getString(R.string.rank_games_played), px , topLeft , paint);

			topLeft+=cellHeight;
			can.drawText(Game.r.getString(R.string.champ_first_places), px , topLeft , paint);

			topLeft+=cellHeight;
			can.drawText(Game.r.getString(R.string.champ_second_places), px , topLeft , paint);

			topLeft+=cellHeight;
			can.drawText(Game.r.getString(R.string.champ_third_places), px , topLeft , paint);

			topLeft+=cellHeight;
			can.drawText(Game.r.getString(R.string.best_time), px , topLeft , paint);

			paint.setTextAlign(Align.CENTER);
			can.drawText(Game.r.getString(R.string.prize_amount), px + _w * pscale / 2, topLeft + cellHeight * 2, paint);
			
			paint.setTextAlign(Align.RIGHT);
			// Restart at the first row so each value shares a baseline with its label.
			topLeft = py + 40.0f * pscale;
			calculatedLeft = px + _w * pscale;
			
			paint.setColor(PageObjectChampionElement.dark_blue.getColor());
			can.drawText("" + mInfoFinal.place, calculatedLeft , topLeft , paint);

			topLeft+=cellHeight;
			paint.setColor(PageObjectChampionElement.light_gray_green.getColor());
			can.drawText("" + mInfoFinal.gamesPlayed, calculatedLeft , topLeft , paint);
			
			topLeft+=cellHeight;
			paint.setColor(PageObjectChampionElement.dark_yellow.getColor());
			can.drawText("" + mInfoFinal.firstPlaces, calculatedLeft , topLeft , paint);
			
			topLeft+=cellHeight;
			paint.setColor(PageObjectChampionElement.dark_deep_gray.getColor());
			can.drawText("" + mInfoFinal.secondPlaces, calculatedLeft , topLeft , paint);
			
			topLeft+=cellHeight;
			paint.setColor(PageObjectChampionElement.dark_orange.getColor());
			can.drawText("" + mInfoFinal.thirdPlaces, calculatedLeft , topLeft , paint);
			
			topLeft+=cellHeight;
			paint.setColor(PageObjectChampionElement.light_green.getColor());
			can.drawText(mInfoFinal.getBestResult(), calculatedLeft, topLeft , paint);

			// Rankings begin three rows below the best-time row, with smaller 45*pscale text and
			// 55*pscale spacing, one row per ranking.
			topLeft+=cellHeight * 3;
			paint.setTextSize(45.0f * pscale);
			cellHeight = 55.0f * pscale;
			
			for (int i = 0; i < mInfoFinal.rankings.length; i++){
				paint.setTextAlign(Align.LEFT);
				paint.setColor(PageObjectChampionElement.dark_blue.getColor());
				can.drawText("" + mInfoFinal.rankings[i].name, px, topLeft, paint);
				paint.setTextAlign(Align.RIGHT);
				paint.setColor(PageObjectChampionElement.light_orange.getColor());
				can.drawText("" + mInfoFinal.rankings[i].time, px + _w * pscale, topLeft, paint);
				topLeft+=cellHeight;
			}
			if (mRegAnim.isVisible())
				mRegAnim.setVisible(false);
			
		} else if (mInfo != null){
			
			// Running-stats layout. Labels sit at row offsets 0, 1, 2, 4, 5, a centred header at
			// 7, then 8.5, 9.5, 10.5 and 12.5, 13.5, 14.5; the value column below steps through
			// the same offsets.
			can.drawText(Game.r.getString(R.string.members), px , topLeft , paint);

			topLeft+=cellHeight;
			can.drawText(Game.r.getString(R.string.prize_amount), px , topLeft , paint);

			topLeft+=cellHeight;
			can.drawText(Game.r.getString(R.string.champ_end_date), px , topLeft , paint);

			topLeft+=cellHeight * 2;
			can.drawText(Game.r.getString(R.string.rank_games_played), px , topLeft , paint);

			topLeft+=cellHeight;
			can.drawText(Game.r.getString(R.string.rank_games_played_today), px , topLeft , paint);

			topLeft+=cellHeight * 2;
			paint.setTextAlign(Align.CENTER);
			can.drawText(Game.r.getString(R.string.best_time), px + _w * pscale / 2, topLeft , paint);

			topLeft+=cellHeight * 1.5f;
			paint.setTextAlign(Align.LEFT);
			can.drawText(Game.r.getString(R.string.champ_total), px , topLeft , paint);

			topLeft+=cellHeight;
			can.drawText(Game.r.getString(R.string.champ_today), px , topLeft , paint);

			topLeft+=cellHeight;
			can.drawText(Game.r.getString(R.string.champ_yesterday), px , topLeft , paint);

			topLeft+=cellHeight * 2;
			can.drawText(Game.r.getString(R.string.champ_first_places), px , topLeft , paint);

			topLeft+=cellHeight;
			can.drawText(Game.r.getString(R.string.champ_second_places), px , topLeft , paint);

			topLeft+=cellHeight;
			can.drawText(Game.r.getString(R.string.champ_third_places), px , topLeft , paint);
			
			if (mRegAnim.isVisible()){
				mRegAnim.setVisible(false);
			}
			
			topLeft = py + 40.0f * pscale;
			calculatedLeft = px + _w * pscale;
			paint.setTextAlign(Align.RIGHT);

			paint.setColor(PageObjectChampionElement.dark_blue.getColor());
			can.drawText("" + mInfo.place, calculatedLeft, topLeft , paint);

			topLeft+=cellHeight;
			paint.setColor(PageObjectChampionElement.light_orange.getColor());
			can.drawText("" + mInfo.prizeAmount, calculatedLeft , topLeft , paint);
			
			topLeft+=cellHeight;
			paint.setColor(PageObjectChampionElement.dark_blue.getColor());
			// A negative end time means the championship has finished, so a fixed text replaces
			// the number.
			if (mInfo.endTime >= 0){
				can.drawText("" + mInfo.endTime, calculatedLeft, topLeft , paint);
			} else {
				can.drawText(Game.r.getString(R.string.champ_finished), calculatedLeft , topLeft , paint);
			}
				

			topLeft+=cellHeight * 2;
			paint.setColor(PageObjectChampionElement.light_gray_green.getColor());
			can.drawText("" + mInfo.gamesPlayed, calculatedLeft , topLeft , paint);
			
			topLeft+=cellHeight;
			paint.setColor(PageObjectChampionElement.dark_gray_green.getColor());
			can.drawText("" + mInfo.gamesPlayedToday, calculatedLeft , topLeft , paint);

			// The 3.5-row jump moves the value column from offset 5 to 8.5, matching the label
			// rows after the centred header.
			topLeft+=cellHeight * 3.5f;
			paint.setColor(PageObjectChampionElement.light_green.getColor());
			can.drawText(mInfo.getFirstResult(), calculatedLeft, topLeft , paint);

			topLeft+=cellHeight;
			paint.setColor(PageObjectChampionElement.dark_green.getColor());
			can.drawText(mInfo.getSecondResult(), calculatedLeft, topLeft , paint);

			topLeft+=cellHeight;
			can.drawText(mInfo.getThirdResult(), calculatedLeft, topLeft , paint);

			topLeft+=cellHeight * 2;
			paint.setColor(PageObjectChampionElement.dark_yellow.getColor());
			can.drawText("" + mInfo.totalGames, calculatedLeft , topLeft , paint);
			
			topLeft+=cellHeight;
			paint.setColor(PageObjectChampionElement.dark_deep_gray.getColor());
			can.drawText("" + mInfo.todayGames, calculatedLeft , topLeft , paint);
			
			topLeft+=cellHeight;
			paint.setColor(PageObjectChampionElement.dark_orange.getColor());
			can.drawText("" + mInfo.yesterdayGames, calculatedLeft , topLeft , paint);

			topLeft+=cellHeight;
			// The button top ends up 18.5 rows below the first baseline, four rows under the last
			// value.
			topLeft+=cellHeight * 3;

			// button position is kept relative to the component origin
			btn_x = _w * pscale - 135.0f * pscale;
			
			// Subtracting py keeps btn_y component-relative, matching the cx/cy that onTouchEvent
			// derives by subtracting _dy.
			btn_y = topLeft - py;
			
			// Square button of 128*pscale, e.g. 64 px at scale 0.5.
			btn_width = btn_height = 128.0f * pscale;
			
			ChampionatRankTable.drawButton(Game.r.getString(R.string.refresh), can, textError, paint, btn_x + px, topLeft, btn_width, btn_height, pscale, bmpRefresh);
		}
	}
	
	@Override
	public void draw(GL10 pGl) {
		// The animation is drawn before the page texture.
		mRegAnim.draw(pGl);
		super.draw(pGl);
	}
	
	/**
	 * ACTION_DOWN inside the button records the position and scale and returns true to claim the
	 * gesture. ACTION_MOVE stays claimed only if that press hit the button. ACTION_UP counts as a
	 * click only when the scale is unchanged, the finger moved under 20 px and the release lies
	 * inside the button. A release outside it clears focus.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent pEvent) {
		switch (pEvent.getAction()) {
		case MotionEvent.ACTION_UP:
			if (_reg_step == 0){
				// Example: press at (100,100) and release at (110,112) gives a distance of about
				// 15.6, under 20, so it is a click.
				if (_mscale == _scale && mClickPosition.distance(pEvent.getX(), pEvent.getY()) < 20.0f){
					// Converts screen coordinates to component-relative ones using the offsets set
					// by updatePageState.
					int cx = (int) (pEvent.getX() - _dx);
					int cy = (int) (pEvent.getY() - _dy);
					if (cx > btn_x && cx < btn_x + btn_width){
						if (cy > btn_y && cy < btn_y + btn_height){
							_parent.focus(this);
							doClick(cx, cy);
						}else{
							focused = false;
						}		
					}else{
						focused = false;
					}
				}
			}
			// ACTION_UP always reports unhandled and resets the press flag.
			on_area_click = false;
			return false;
		case MotionEvent.ACTION_DOWN:
			on_area_click = false;
			int cx = (int) (pEvent.getX() - _dx);
			int cy = (int) (pEvent.getY() - _dy);
			if (cx > btn_x && cx < btn_x + btn_width){
				if (cy > btn_y && cy < btn_y + btn_height){
					on_area_click = true;
					_mscale = _scale;
					mClickPosition.mX = pEvent.getX();
					mClickPosition.mY = pEvent.getY();
					return true;
				}
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			return on_area_click;
		}
		return false;
	}
	
	@Override
	public void	release(){
		// The three bitmaps are static, so releasing any instance recycles them for all instances.
		// bmpRefresh is not touched here; the fetch thread reloads it whenever it is null or
		// recycled.
		if (bmpCalendarIcon != null)
			bmpCalendarIcon.recycle();
		bmpCalendarIcon = null;

		if (bmpUsersIcon != null)
			bmpUsersIcon.recycle();
		bmpUsersIcon = null;
		
		if (bmpCoins != null)
			bmpCoins.recycle();
		bmpCoins = null;

		super.release();
	}
	
	private static Bitmap bmpCalendarIcon;
	private static Bitmap bmpUsersIcon;
	private static Bitmap bmpCoins;
	private static Bitmap bmpRefresh;

	@Override
	public void renderTex(final Paint pain, final Canvas can, final float pcx,
			float pcy, float pwidth, final float pheight, float poff_x,
			final float poff_y, final float scale) {
		
		// Example: pwidth 540 with _w 1080 gives 0.5; if pheight is 0.4, the scale becomes 0.4.
		float fscale = Math.min(pheight, pwidth/_w);
		
		renderCells(pain, can, pcx, pcy, fscale);
		
		// A fetch is skipped while one is in flight, or when running stats exist and either the
		// championship is still running or final stats are already loaded. An ended championship
		// without final stats therefore fetches again on each render once the previous request
		// finishes.
		if (((mInfo != null) && ((mInfo.endTime >= 0) || (mInfoFinal != null))) || (request_process)){
			mRegAnim.setVisible(false);
		} else {
			mRegAnim.setVisible(true);
			// Set before the thread starts so that a render before the thread runs does not spawn
			// another.
			request_process = true;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String result;
					
					// The icon is loaded here, off the render thread and before the lock is taken.
					if (bmpRefresh == null || bmpRefresh.isRecycled())
						bmpRefresh = DBUtil.readMemoryFriendlyBitmapFromAssets(R.drawable.icn_refresh);

					synchronized (_sync) {
						
						Log.v(Game.TAG, "Get Champ Statistics");
						
						// The request payload is the comma-joined hash and magazine id, encrypted.
						String encrypted = DBUtil.encrypt(Game.getHash() + "," +_parent.Magazine.id);
	
						if (mInfo == null){
							result = Championship.requestUrl(new String[]{"e","d"}, new String[] {"champstat", encrypted});
							// A reply is used only if it is non-empty and contains no '<';
							// otherwise mInfo stays null.
							if ((result != null) && (result.length() > 0) && (!result.contains("<"))){
								
								String data = DBUtil.decrypt(result);
	
								// The limit -1 keeps trailing empty fields. Fields 0 to 13 are
								// read in order: place, prize, end time, games, games today, three
								// name/time pairs, then total, today and yesterday counts; a short
								// or non-numeric reply lands in the catch.
								String[] results = data.split(",", -1);
	
								try {
									
									int place = Integer.parseInt(results[0]);
									int prize_amount = Integer.parseInt(results[1]);
									int end_time = Integer.parseInt(results[2]);
									
									int games_played = Integer.parseInt(results[3]);
									int games_played_today = Integer.parseInt(results[4]);
									
									String first_name = results[5];
									int game_first_time = Integer.parseInt(results[6]);
									String second_name = results[7];
									int game_second_time = Integer.parseInt(results[8]);
									String third_name = results[9];
									int game_third_time = Integer.parseInt(results[10]);
									
									int total_games = Integer.parseInt(results[11]);
									int today_games = Integer.parseInt(results[12]);
									int yesterday_games = Integer.parseInt(results[13]);
									
									mInfo = new ChampStatistics(place, prize_amount, end_time, games_played, games_played_today, first_name,
											game_first_time, second_name, game_second_time, third_name, game_third_time, total_games, today_games, yesterday_games);
									
								} catch (Exception e) {
									e.printStackTrace();
									// The 10 s pause runs while _sync and request_process are
									// still held, so a pending reset and any new fetch wait behind
									// it.
									try { Thread.sleep(10000); } catch (InterruptedException e1) { e1.printStackTrace(); }
								}
								
								_parent.reloadTexture();
								
							}
							
						}
						
						if (mInfoFinal == null){
							// Final stats are requested only after running stats report a negative
							// end time.
							if ((mInfo != null) && (mInfo.endTime < 0)){
								result = Championship.requestUrl(new String[]{"e","d"}, new String[] {"champstatfinal", encrypted});
								if ((result != null) && (result.length() > 0) && (!result.contains("<"))){
									
									String data = DBUtil.decrypt(result);
									
									String[] results = data.split(",", -1);
									
									try {
										
										int place = Integer.parseInt(results[0]);
										int score = Integer.parseInt(results[1]);
										int games_played = Integer.parseInt(results[2]);
										String winner_name = results[3];
										int best_time = Integer.parseInt(results[4]);
										
										int first_places = Integer.parseInt(results[5]);
										int second_places = Integer.parseInt(results[6]);
										int third_places = Integer.parseInt(results[7]);
										
										String rank_string = results[8];
										
										// Field 8 lists rankings separated by '~', each as
										// "name;time"; for example "A;95~B;120" yields two
										// PlayerRank entries.
										String[] player_rankings = rank_string.split("\\~");
										
										PlayerRank[] rankings = new PlayerRank[player_rankings.length];
										
										for (int i = 0; i < player_rankings.length; i++){
											String[] one_rank = player_rankings[i].split(";");
											
											rankings[i] = new PlayerRank(one_rank[0], Integer.parseInt(one_rank[1]));
										}
										
										mInfoFinal = new FinalStatistics(place, score, games_played, winner_name, best_time, first_places, second_places, third_places, rankings);
										
									} catch (Exception e) {
										e.printStackTrace();
										try { Thread.sleep(10000); } catch (InterruptedException e1) { e1.printStackTrace(); }
									}
									
									_parent.reloadTexture();
									
								}
							}
						}
						
						// Cleared in every case that reaches this line, so the next render can
						// fetch again if its conditions allow.
						request_process = false;
					}
				}
				
			}, "Champ Statistic Thread").start();
		}
	}

	@Override
	public void step(float time) {
		// While the loading animation shows, each step advances it and requests a redraw; as soon
		// as mInfo appears, it hides the animation and reloads the texture.
		if (mRegAnim.isVisible()){
			
			if (mInfo != null){
				mRegAnim.setVisible(false);
				_parent.reloadTexture();
			}
			mRegAnim.step(time);
			_parent.redraw();
		}
		super.step(time);
	}

	@Override
	public void updatePageState(float pwidth, float theight, float pscale) {
		
		// Offsets combine the page position with this element's scaled position from its settings.
		_dx = pwidth + Settings_2.x*pscale;
		_dy = theight + Settings_2.y*pscale;
		_dw = _w*pscale;
		_dh = _h*pscale;
		_scale = pscale;
		
        // Centres a 200*pscale square on the component. For example, pscale 0.5 with _dw 540 and
        // _dh 400 gives a size of 100 at (_dx+220, _dy+150).
        float animation_size = 200.0f * pscale;
        
        mRegAnim.setBounds(_dx + (_dw/2 - animation_size/2), _dy + (_dh/2 - animation_size/2), animation_size, animation_size);
	}
	
	/**
	 * Snapshot of the running championship parsed from one "champstat" reply.
	 */
	private class ChampStatistics {
				
		int place;
		int prizeAmount;
		
		int endTime;//negative once the championship has finished
								
		int gamesPlayed;
		int gamesPlayedToday;
		
		int firstTime;
		String firstName;
		int secondTime;
		String secondName;
		int thirdTime;
		String thirdName;
		
		int totalGames;
		int todayGames;
		int yesterdayGames;

		public ChampStatistics(int place, int prizeAmount, int endTime,
				int gamesPlayed, int gamesPlayedToday,
				String firstName, int firstTime,
				String secondName, int secondTime,
				String thirdName, int thirdTime,
				int totalGames, int todayGames, int yesterdayGames) {
			super();
			this.place = place;
			this.prizeAmount = prizeAmount;
			this.endTime = endTime;
			this.gamesPlayed = gamesPlayed;
			this.gamesPlayedToday = gamesPlayedToday;
			this.firstName = firstName;
			this.firstTime = firstTime;
			this.secondName = secondName;
			this.secondTime = secondTime;
			this.thirdName = thirdName;
			this.thirdTime = thirdTime;
			
			this.totalGames = totalGames;
			this.todayGames = todayGames;
			this.yesterdayGames = yesterdayGames;
		}
		
		/**
		 * Joins the name, five spaces and the time formatted as h:mm:ss.
		 */
		public String getFirstResult() {
			StringBuilder sb = new StringBuilder();
			
			sb.append(firstName);
			sb.append("     ");
			sb.append(Championship.getTimeResult(firstTime));
			
			return sb.toString();
		}		public String getSecondResult() {
			StringBuilder sb = new StringBuilder();
			
			sb.append(secondName);
			sb.append("     ");
			sb.append(Championship.getTimeResult(secondTime));
			
			return sb.toString();
		}		public String getThirdResult() {
			// The third line is blank when the third time is zero or negative; the first and
			// second lines are always built.
			if (thirdTime > 0){
				StringBuilder sb = new StringBuilder();
				
				sb.append(thirdName);
				sb.append("     ");
				sb.append(Championship.getTimeResult(thirdTime));
				
				return sb.toString();
			}
			return ""; 
		}
	}
	
	/**
	 * Snapshot of a finished championship parsed from one "champstatfinal" reply; getBestResult
	 * pairs the winner name with the best time.
	 */
	private class FinalStatistics {
		
		int place;
		int score;
		int gamesPlayed;
		String winnerName;
		int bestTime;
		
		int firstPlaces;
		int secondPlaces;
		int thirdPlaces;
		
		PlayerRank[] rankings;
		
		public FinalStatistics(int place, int score, int gamesPlayed,
				String winnerName, int bestTime, int firstPlaces,
				int secondPlaces, int thirdPlaces, PlayerRank[] rankings) {
			super();
			this.place = place;
			this.score = score;
			this.gamesPlayed = gamesPlayed;
			this.winnerName = winnerName;
			this.bestTime = bestTime;
			this.firstPlaces = firstPlaces;
			this.secondPlaces = secondPlaces;
			this.thirdPlaces = thirdPlaces;
			this.rankings = rankings;
		}
		
		public String getBestResult() {
			StringBuilder sb = new StringBuilder();
			
			sb.append(winnerName);
			sb.append("     ");
			sb.append(Championship.getTimeResult(bestTime));
			
			return sb.toString();
		}
	}
	
	/**
	 * One ranking row: a name and a time in seconds, drawn as a raw number.
	 */
	private class PlayerRank {
		public PlayerRank(String name, int time) {
			super();
			this.name = name;
			this.time = time;
		}
		String name;
		int time;
	}
}
