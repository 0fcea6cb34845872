/*
 * Full-screen overlay that shows the online player's statistics as a stack of coloured rows.
 * show() creates or reuses the single instance and starts a background thread that asks the server
 * for the stats, decrypts the comma-separated answer and turns it into eight StatRow children.
 * draw dims the screen and lays those rows out, while step runs the fade-in and fade-out timers.
 * When the fade-out ends, the dialog detaches itself from its parent and clears the instance.
 * mSync guards the row list, which both the loader thread and draw use.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.view.MotionEvent;

import com.angle.AngleObject;
import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.model.ElementColor;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class OnlineStatDialog extends ScreenObject 
{
	Context mContext;
	AngleSurfaceView mGLSurfaceView;
	
	/**
	 * Single shared dialog; doHide sets it back to null, so the next show builds a fresh one with
	 * no loaded stats.
	 */
	static OnlineStatDialog mInstance = null;
	private static final Object mSync = new Object();
	AngleObject m_parent;
	/**
	 * Set while a loader thread runs, so repeated show calls start no second request.
	 */
	private boolean request_process;
	private ArrayList<StatRow> mInfoTabs = new ArrayList<StatRow>();
	
	private static final float ANIMATE_TIME = 0.3f;
	/**
	 * Starts at ANIMATE_TIME, so a new dialog fades and slides in over 0.3 seconds; animate_end
	 * stays 0 until hide sets it.
	 */
	private float animate_start = ANIMATE_TIME;
	private float animate_end;
	public static void init(AngleSurfaceView glSurfaceView, Context context, AngleObject parent)
	{
		mInstance = new OnlineStatDialog(glSurfaceView, context, parent);
	}
	
	public static void show()
	{
		// With no prior init, the dialog is built on the game's own surface, context and magazine
		// UI.
		if (mInstance == null)
			mInstance = new OnlineStatDialog(Game.Instance.mGLSurfaceView, Game.Instance, Game.mMagazineUI);
			
		synchronized(mSync)
		{
			mInstance.initControls();
			mInstance.setVisible(true);
		}
	}
	
	/**
	 * Only starts the fade-out; step calls doHide once animate_end has run down to zero.
	 */
	public static void hide()
	{
		if (mInstance != null)
			mInstance.animate_end = ANIMATE_TIME;
	}
	
	private void doHide()
	{
		setVisible(false);
		m_parent.removeObject(mInstance);		
		mInstance = null;		
	}

	public OnlineStatDialog(AngleSurfaceView glSurfaceView, Context context, AngleObject parent) 
	{
		mContext = context;
		mGLSurfaceView = glSurfaceView;
		m_parent = parent;
		setVisible(false);
		// The dialog adds itself to the parent at once but stays hidden until show makes it
		// visible.
		m_parent.addObject(this);
	}
	
	/**
	 * Elo shown with at most two decimals, e.g. 1523.456 becomes "1523.46" and 1500.0 becomes
	 * "1500".
	 */
	private static final NumberFormat nfFloat2 = new DecimalFormat("0.##");
	
	private UserStats mInfo;
	
	private StatRow mTElo;
	private StatRow mTPlace;
	private StatRow mTGames;
	private StatRow mTWins;
	private StatRow mTLosses;
	private StatRow mTDraws;
	private StatRow mTWinRows;
	private StatRow mLoyality;

	/**
	 * Loads the stats only once per instance; after mInfo is set, later calls just make the dialog
	 * visible again.
	 */
	private void initControls()
	{
		if (mInfo == null && !request_process)
		{
			request_process = true;
			new Thread(new Runnable(){
				@Override
				public void run()
				{
					Log.v(Game.TAG, "Get User Stats");
					
					String[] ss = new String[]{"userstats", DBUtil.encrypt(Game.getHash())};
					String encrypted = Championship.requestUrl(new String[]{"e", "d"}, ss);
						
					// An empty answer or one containing '<' is rejected; the thread then sleeps 10
					// seconds before clearing request_process, so another show during that time
					// starts no new request.
					if  ((encrypted != null) && (encrypted.length() > 0) && !encrypted.contains("<"))
					{
						// decrypted answer is a comma separated list of the user's stats
						String orm = DBUtil.decrypt(encrypted);
						if (orm == null)
						{
							Game.toastShort(Game.r.getString(R.string.cant_connect));
							DBUtil.postError(new Throwable("Invalid server answer: " + encrypted + ", hash: " + Game.getHash()));
							doHide();
							return;
						}
						
						// The server signals a missing user with "-1" and a non-online player with
						// "-2"; each case shows a coloured toast and removes the dialog.
						if ("-1".equals(orm))
						{ // no user found
							Game.toastShortColor(Game.r.getString(R.string.no_user_found), ElementColor.dark_red.getColor());
							doHide();
							return;
						}
						else
						if ("-2".equals(orm))
						{ // not an online player
							Game.toastShortColor(Game.r.getString(R.string.not_online_player), ElementColor.dark_blue.getColor());
							doHide();
							return;
						}
						else
						{
							orm = DBUtil.decrypt(encrypted);
							// Expects seven fields in this order: elo, place, games, wins, losses,
							// draws, win streak, e.g. "1523.5,12,40,25,10,5,3"; a missing field
							// throws ArrayIndexOutOfBoundsException and a non-number throws
							// NumberFormatException.
							String[] ss_orm = orm.split(",");
							mInfo = new UserStats(Float.parseFloat(ss_orm[0]), Integer.parseInt(ss_orm[1]), Integer.parseInt(ss_orm[2]), 
									Integer.parseInt(ss_orm[3]), Integer.parseInt(ss_orm[4]), Integer.parseInt(ss_orm[5]), Integer.parseInt(ss_orm[6]));
						}
					}
					else
					{
						try 
						{
							Thread.sleep(10000);
						} 
						catch (InterruptedException e) {
						}
					}
										
					if (mInfo != null)
					{
						// Rows are built outside the lock; only adding them to mInfoTabs and as
						// children happens under mSync, the lock draw also holds while it places
						// them.
						mTElo = new StatRow(Game.r.getString(R.string.elo_rank), nfFloat2.format(mInfo.elo), OnlineStatDialog.this, ElementColor.light_light_blue);
						mTPlace = new StatRow(Game.r.getString(R.string.overall_place), ""+mInfo.place, OnlineStatDialog.this, ElementColor.light_yellow);

						mTGames = new StatRow(Game.r.getString(R.string.total_games), ""+mInfo.games, OnlineStatDialog.this, ElementColor.light_gray);
						mTWins = new StatRow(Game.r.getString(R.string.total_wins), ""+mInfo.wins, OnlineStatDialog.this, ElementColor.dark_green);
						mTLosses = new StatRow(Game.r.getString(R.string.total_loses), ""+mInfo.losses, OnlineStatDialog.this, ElementColor.dark_red);
						mTDraws = new StatRow(Game.r.getString(R.string.total_draws), ""+mInfo.draws, OnlineStatDialog.this, ElementColor.dark_orange);
						
						mTWinRows = new StatRow(Game.r.getString(R.string.wins_in_row), ""+mInfo.winRows, OnlineStatDialog.this, ElementColor.dark_gray_green);
						// Unlike the other rows, loyalty comes from the local game and not from
						// the server answer.
						mLoyality = new StatRow(Game.r.getString(R.string.loyality), ""+Game.Instance.getLoyality(), OnlineStatDialog.this, ElementColor.dark_deep_blue);
						
						synchronized(mSync)
						{
							mInfoTabs.add(mTElo);
							mInfoTabs.add(mTPlace);
							mInfoTabs.add(mTGames);
							mInfoTabs.add(mTWins);
							mInfoTabs.add(mTLosses);
							mInfoTabs.add(mTDraws);
							mInfoTabs.add(mTWinRows);
							mInfoTabs.add(mLoyality);
							for (StatRow r : mInfoTabs)
								addObject(r);
						}
					}
					request_process = false;
				}
			}, "Challenge Get Queue Thread").start();			
		}
	}
	
	private class UserStats
	{
		float elo;
		int place;
		
		int games;
		int wins;
		int losses;
		int draws;
		int winRows;

		public UserStats(float elo, int place, int games, int wins, int losses, int draws, int winRows)
		{
			this.elo = elo;
			this.place = place;
			this.games = games;
			this.wins = wins;
			this.losses = losses;
			this.draws = draws;
			this.winRows = winRows;
		}
	}
	/**
	 * Region arrays passed to the G.draw calls: _paint for the row fills and borders and the
	 * screen dimming, _shadow_v for the strip under each row.
	 */
	private int[] _shadow_v = new int[]{216, 196, 2, -8};
	protected int[] _paint = new int[]{688, 23, 16, -16};

	/**
	 * One title/value line of the dialog; its alpha follows the outer dialog's fade-out timer.
	 */
	class StatRow extends ScreenObject
	{
		AngleString titleText;
		AngleString valueText;
		ScreenObject owner;
		
		String title;
		
		public StatRow(String title, String value, ScreenObject owner, ElementColor color)
		{
			this.title = title;
			titleText = new AngleString(Game.mainFont, title, 0,0, 0);
			valueText = new AngleString(Game.mainFont, value, 0,0, 2);
			valueText.color(color.fr, color.fg, color.fb, 1);
			
			this.owner = owner;
		}
		
		@Override
		public void draw(GL10 gl)
		{
			if (!isVisible())
				return;
			
			// Rows only fade out: they are added after loading, so the fade-in timer does not
			// affect them.
			float vivible = 1;
			if (animate_end > 0)
				vivible = animate_end/ANIMATE_TIME;
			
			G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
			
			titleText.color(0.83f, 0.83f, 0.83f, vivible);
			valueText.mAlpha = vivible;

			gl.glColor4f(0.0f, 0.0f, 0.0f, 0.9f * vivible);
			// Dark fill inset by 2 px on each side, then four 2-px white strips draw the border.
			G.draw(gl, _paint, rx() + 2, ry() + 2, getWidth() - 4, getHeight() - 4);

			gl.glColor4f(1.0f, 1.0f, 1.0f, vivible);
			G.draw(gl, _paint, rx(), ry(), 2, getHeight());
			G.draw(gl, _paint, rx(), ry(), getWidth(), 2);
			G.draw(gl, _paint, rx() + getWidth() - 2, ry(), 2, getHeight());
			G.draw(gl, _paint, rx(), ry() + getHeight() - 2, getWidth(), 2);

			gl.glColor4f(1.0f, 1.0f, 1.0f, 0.6f * vivible);
			G.draw(gl, _shadow_v, rx(), ry() + getHeight() - 1, getWidth(), AngleSurfaceView.rScaleInch * 12);

			// shorten the title with an ellipsis when it would overlap the value
			if (titleText.getWidth() + AngleSurfaceView.rScaleX * 30 > getWidth() - AngleSurfaceView.rScaleX * 30 - valueText.getWidth())
			{
				// Keeps as many characters as fit, using the title's average character width; e.g.
				// at scale 1 with row width 800, value width 100 and a 35-character title 700 px
				// wide, 730 > 670, so n = (800-70-100-30)/20 = 30 and the first 30 characters plus
				// "..." are shown.
				int n = (int) ((getWidth() - AngleSurfaceView.rScaleX * 70 - valueText.getWidth() - AngleSurfaceView.rScaleX * 30) / (titleText.getWidth() / this.title.length()));
				if (n > 0 && n < this.title.length())
					titleText.set(this.title.substring(0, n) + "...");
			}

			titleText.mPosition.set(rx() + AngleSurfaceView.rScaleX * 30, ry() + getHeight()/2 - titleText.getHeight()/2);
			titleText.draw(gl);
			valueText.mPosition.set(rx() + getWidth() - AngleSurfaceView.rScaleX * 30, ry() + getHeight()/2 - valueText.getHeight()/2);
			valueText.draw(gl);
			
			doDraw = false;
			super.draw(gl);
		}
	}

	@Override
	public void added() 
	{
		super.added();
	}
	
	@Override
	public void draw(GL10 gl)
	{
		// doDraw is cleared first, so a redraw request is dropped even when the dialog is hidden.
		doDraw = false;
		if (!isVisible())
			return;
		G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
		float vivible = 1;
		// Fade-in takes priority: with animate_start at 0.15, alpha is 1 - 0.15/0.3 = 0.5; during
		// fade-out alpha is animate_end/0.3.
		if (animate_start > 0 || animate_end > 0)
		{
			if (animate_start > 0)
				vivible = 1 - animate_start/ANIMATE_TIME;
			else if (animate_end > 0)
				vivible = animate_end/ANIMATE_TIME;
		}
		gl.glColor4f(0, 0, 0, 0.6f * vivible);
		G.draw(gl, _paint, 0, 0, AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);

		synchronized(mSync)
		{
			if (AngleSurfaceView.portrait)
			{
				float dx_hide = 0;
				if (animate_end > 0)
					dx_hide = AngleSurfaceView.rScaleInch * 600 * (1 - animate_end/ANIMATE_TIME);
				float dx_show = 0;
				if (animate_start > 0)
					dx_show = AngleSurfaceView.rScaleInch * 600 * (animate_start/ANIMATE_TIME);
				
				float w = AngleSurfaceView.rScaleX * 800;
				float h = AngleSurfaceView.rScaleX * 100;
				float y_pos = AngleSurfaceView.rScaleX * 200;
				for (int ix = 0; ix < mInfoTabs.size(); ix++)
				{
					// Portrait puts one right-aligned column, each row 1.5 heights below the last;
					// at scale 1 row 3 sits at y = 200 + 3*150 = 650.
					float x_pos = AngleSurfaceView.roWidth - w + dx_show + dx_hide + 4;
					mInfoTabs.get(ix).setBounds(
							x_pos, 
							y_pos + ix * 1.5f * h, 
							w, 
							h);
				}				
			}
			else
			{
				float dx_hide = 0;
				if (animate_start > 0)
				{
					int roWidth = AngleSurfaceView.roWidth;
				}
				if (animate_end > 0)
					dx_hide = AngleSurfaceView.rScaleInch * 600 * (1 - animate_end/ANIMATE_TIME);
				float dx_show = 0;
				if (animate_start > 0)
					dx_show = AngleSurfaceView.rScaleInch * 600 * (animate_start/ANIMATE_TIME);
				
				float w = AngleSurfaceView.rScaleX * 800;
				float h = AngleSurfaceView.rScaleX * 100;
				// Landscape starts the rows at 10% of the screen height.
				float y_pos = AngleSurfaceView.roHeight * 0.1f;
				
				// even rows go to the left side, odd rows to the right side
				int _row = 0;
				for (int ix = 0; ix < mInfoTabs.size(); ix++)
				{
					// Each left/right pair shares a line: ix 5 gives _row 2 on the right, so eight
					// rows fill four lines.
					_row = ix / 2;
					if (ix % 2 == 0)
					{
						mInfoTabs.get(ix).setBounds(
								-dx_show - dx_hide - 4, 
								y_pos + _row * 1.5f * h, 
								w, 
								h);
					}
					else
						mInfoTabs.get(ix).setBounds(
								AngleSurfaceView.roWidth - w + dx_show + dx_hide + 4, 
								y_pos + _row * 1.5f * h, 
								w, 
								h);
				}
			}
			G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
		}
		
		super.draw(gl);
	}
	
	@Override
	public void step(float dt)
	{
		// Both timers are clamped at zero and ask for a redraw every frame while they run;
		// reaching zero on animate_end removes the dialog.
		if (animate_start > 0)
		{
			animate_start = animate_start - dt;
			animate_start = animate_start < 0 ? 0 : animate_start;
			
			doDraw = true;
		}
		
		if (animate_end > 0)
		{
			animate_end = animate_end - dt;
			if (animate_end <= 0)
			{
				animate_end = 0;
				
				doHide();
			}
			doDraw = true;
		}
			
		super.step(dt);		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Touches are always consumed; an ACTION_UP that no child row handled starts the fade-out.
		boolean retVal = super.onTouchEvent(event);
		
		if (!retVal && event.getAction() == MotionEvent.ACTION_UP)
			hide();
		
		return true;
	}
}
