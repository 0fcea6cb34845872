/*
 * Shows a modal overlay for one magazine on the shop shelf. Its cover grows from its shelf spot
 * into a large view, with info tabs for name, score and solved count, and buttons to buy, get it
 * free, subscribe, open, archive or follow a link. show() fills a single static instance, step()
 * counts down the entry and exit timers, and draw() turns those timers into fades, positions and
 * sizes each frame. hide() only arms the exit timer; doHide() then detaches the dialog, clears the
 * static instance and deletes the larger cover texture, so the next show() builds a fresh dialog.
 * The book field is shared under the static mSync lock, and button presses come back through
 * itemPressed.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.MotionEvent;

import com.angle.AngleBitmapTexture;
import com.angle.AngleObject;
import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.model.Magazine;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

public class BuyOpenDialog extends ScreenObject implements IPressButton{

	/**
	 * The magazine shown; step and draw skip all dialog animation and cover drawing while it is
	 * null.
	 */
	ShopView.Book book;

	/**
	 * Shelf position of the cover: index 0 and 1 are the x and y the cover animates from and back
	 * to, index 2 its width, which sets the scale at the shelf end.
	 */
	private int[] book_pos;

	InfoTab mTabName;
	InfoTab mTabScore;
	InfoTab mTabSolved;

	/**
	 * Counts down from ANIMATE_TIME by the step time; while above zero the dialog is entering, and
	 * its share of ANIMATE_TIME drives the entry fade, slide and scale.
	 */
	private float animate_start = ANIMATE_TIME;
	/**
	 * Zero while idle; hide() sets it to ANIMATE_TIME, step counts it down and runs doHide at
	 * zero, and the tab and button classes read it for their fade.
	 */
	private float animate_end;
	private final static float ANIMATE_TIME = .3f;
	/**
	 * The dialog instance the static methods act on; doHide sets it back to null.
	 */
	static BuyOpenDialog mInstance=null;

	/**
	 * Optional larger cover texture loaded by show() when memory allows; static, so doHide deletes
	 * and clears it.
	 */
	static AngleBitmapTexture aBitmapTexture;

	AngleSurfaceView mGLSurfaceView;

	/**
	 * Passed to G.draw with the game texture bound for the strip drawn under the cover, each tab
	 * and each button.
	 */
	protected int[] _shadow_v = new int[] {216, 196, 2, -8};
	/**
	 * Passed to G.draw with the game texture bound for the backdrop, fills and borders; glColor4f
	 * sets their color.
	 */
	protected int[] _paint = new int[] {688, 23,16,-16};

	Context mContext;

	 ActionButton mBtnSubscribe;
	 ActionButton mBtnBuy;
	 ActionButton mBtnFree;
	 ActionButton mBtnOpenLink;
	 ActionButton mBtnCancel;
	 ActionButton mBtnOpen;
	 ActionButton mBtnArchive;
	 AngleObject m_parent;

	/**
	 * Creates all seven buttons with this dialog as parent and listener, adds them as children,
	 * hides the link, cancel, open and archive ones, starts invisible and attaches itself to root.
	 */
	public BuyOpenDialog(AngleSurfaceView mGLSurfaceView, Context context, AngleObject root){
		this.mContext = context;
		this.mGLSurfaceView = mGLSurfaceView;
		m_parent = root;
		setVisible(false);

		mBtnSubscribe = new ActionButton(ActionButton.SUBSCRIBE, Game.r.getString(R.string.subscribe), this, this);
		mBtnBuy = new ActionButton(ActionButton.BUY, Game.r.getString(R.string.purchase), this, this);
		mBtnFree = new ActionButton(ActionButton.FREE, Game.r.getString(R.string.free_ad), this, this);
		mBtnOpenLink = new ActionButton(ActionButton.OPEN_LINK, Game.r.getString(R.string.join), this, this);
		mBtnCancel = new ActionButton(ActionButton.CANCEL, Game.r.getString(R.string.join_back), this, this);
		mBtnOpen = new ActionButton(ActionButton.OPEN, Game.r.getString(R.string.open), this, this);
		mBtnArchive = new ActionButton(ActionButton.TO_ARCHIVE, Game.r.getString(R.string.to_archive), this, this);

		// Under the build flag tested here the subscribe button is never added as a child,
		// although show() and draw still set its visibility and bounds.
		if(!Game.IsAmazonBuild) addObject(mBtnSubscribe);
		addObject(mBtnBuy);
		addObject(mBtnFree);
		addObject(mBtnOpen);
		addObject(mBtnArchive);
		addObject(mBtnOpenLink);
		addObject(mBtnCancel);
		mBtnOpenLink.setVisible(false);
		mBtnCancel.setVisible(false);
		mBtnOpen.setVisible(false);
		mBtnArchive.setVisible(false);
		m_parent.addObject(this);
	}
	/**
	 * Starts the exit animation rather than removing the dialog at once.
	 */
	public static void pause(){
		if(mInstance != null) hide();
	}
	public static void resume(){

	}
	/**
	 * Only arms the exit timer; removal happens later in step through doHide, and nothing happens
	 * when no dialog exists.
	 */
	public static void hide() {
		if(mInstance != null) mInstance.animate_end = ANIMATE_TIME;
	}

	/**
	 * Tears the dialog down at once: clears book under mSync so draw's locked block never sees it
	 * change mid-frame, detaches from the parent and frees the larger cover texture.
	 */
	private void doHide(){
		setVisible(false);
		synchronized (mSync) {
			book = null;
		}

		m_parent.removeObject(mInstance);
		// With the static instance null, the next show() constructs a new dialog, whose
		// animate_start begins again at ANIMATE_TIME for a fresh entry animation.
		mInstance = null;
		if(aBitmapTexture != null) {
			Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(aBitmapTexture);
			aBitmapTexture = null;
		}
	}

	/**
	 * Formats the issue date as two-digit day, two-digit month and four-digit year separated by
	 * dots.
	 */
	private static DateFormat df = new SimpleDateFormat("dd.MM.yyyy");

	/**
	 * Builds the three info tabs from stored progress and picks which buttons show; show() calls
	 * it while holding mSync, and it returns early without a book.
	 */
	private void initControls() {
		if(book == null) return;
		// Progress lives in a preferences file named by the magazine id; missing keys read as 0,
		// so a magazine with no saved progress reports 0 puzzles and hides its score and solved
		// tabs.
		SharedPreferences sp = Game.Instance.getSharedPreferences(book._mi.id + "", Context.MODE_PRIVATE);
		int puzzles = sp.getInt("puzzles", 0);
		int solved = sp.getInt("puzzle_solved", 0);
		int score = sp.getInt("score_earn", 0);

		Date d = book._mi.date;
		if(d != null){
			mTabName = new InfoTab(book._mi.name, df.format(d), this);
			mTabScore = new InfoTab(Game.r.getString(R.string.score_earned), score + "", this);
			// The solved tab reads solved over total, e.g. 3 solved of 12 puzzles gives 3/12.
			mTabSolved = new InfoTab(Game.r.getString(R.string.puzzle_solved), solved + "/"+puzzles, this);

			mTabScore.setVisible(puzzles>0);
			mTabSolved.setVisible(puzzles>0);
		}
		else{
			// Without a date the tabs get no values and the score and solved tabs stay hidden.
			mTabName = new InfoTab(book._mi.name, "", this);
			mTabScore = new InfoTab(null, null, this);
			mTabSolved = new InfoTab(null, null, this);

			mTabName = new InfoTab(book._mi.name, "", this);
			mTabScore.setVisible(false);
			mTabSolved.setVisible(false);
		}

		addObject(mTabName);
		addObject(mTabScore);
		addObject(mTabSolved);

		// A web link shows only link and cancel; a crowd magazine shows subscribe plus open when
		// free or buy when not; any other free magazine shows open and archive. Other cases keep
		// the visibility the buttons already had, and show() then overrides subscribe.
		if(book._mi.http_link != null){
			mBtnOpenLink.setVisible(true);
			mBtnCancel.setVisible(true);

			mBtnOpen.setVisible(false);
			mBtnArchive.setVisible(false);
			mBtnSubscribe.setVisible(false);
			mBtnBuy.setVisible(false);
			mBtnFree.setVisible(false);
		} else if(book._mi.isCrowdMagazine()){
			mBtnOpen.setVisible(book.isFreeToOpen());
			mBtnArchive.setVisible(false);

			mBtnSubscribe.setVisible(true);
			mBtnBuy.setVisible(!book.isFreeToOpen());
			mBtnFree.setVisible(false);
			mBtnOpenLink.setVisible(false);
			mBtnCancel.setVisible(false);
		} else if(book.isFreeToOpen()){

			mBtnOpen.setVisible(true);
			mBtnArchive.setVisible(true);

			mBtnSubscribe.setVisible(false);
			mBtnBuy.setVisible(false);
			mBtnFree.setVisible(false);
			mBtnOpenLink.setVisible(false);
			mBtnCancel.setVisible(false);
		}

	}

	/**
	 * Stacks subscribe, buy and free centered above the bottom edge, each 650 by 150 scaled units;
	 * draw replaces these bounds on every frame that has a book with a texture.
	 */
	private void relayout() {
		float w = 650 * AngleSurfaceView.rScaleX;
		float h = 150 * AngleSurfaceView.rScaleX;

		mBtnSubscribe.setBounds(AngleSurfaceView.roWidth / 2f - w / 2, AngleSurfaceView.roHeight - h * 3 - h * 0.7f, w, h);
		mBtnBuy.setBounds(AngleSurfaceView.roWidth / 2f - w / 2, AngleSurfaceView.roHeight - h * 2 - h * 0.7f, w, h);
		mBtnFree.setBounds(AngleSurfaceView.roWidth / 2f - w / 2, AngleSurfaceView.roHeight - h - h * 0.5f, w, h);
	}

	 int[] _crop;
	/**
	 * Creates the dialog eagerly; show() also creates one on demand when none exists.
	 */
	public static void init(AngleSurfaceView mGLSurfaceView, Context context, AngleObject root){
		mInstance = new BuyOpenDialog(mGLSurfaceView, context, root);
	}
	public static void show(ShopView.Book book, int[] pos_orig) {
		// Needs a book with magazine info and a crop rectangle, otherwise returns without showing;
		// pos_orig becomes the animation's shelf end point.
		if(book == null || book._mi == null || book._crop_img == null) return;
		if(mInstance == null) {
			mInstance = new BuyOpenDialog(Game.Instance.mGLSurfaceView, Game.Instance, Game.mMagazineUI);
		}
		mInstance.book_pos = pos_orig;
		// book and its controls are set under mSync so draw, which reads book under the same lock,
		// never sees a new book before its tabs exist.
		synchronized (mSync) {
			mInstance.book = book;
			mInstance.initControls();
		}
		// Subscribe shows only without the HAS_SUBSCRIBE_80 flag and while the link button is
		// hidden, overriding what initControls chose.
		boolean subscribe = !Game.HAS_SUBSCRIBE_80 && !mInstance.mBtnOpenLink.isVisible();
		mInstance.mBtnSubscribe.setVisible(subscribe);
		// With that flag the free button is relabeled as open; otherwise it keeps the free label,
		// and payment-only magazines hide it and get an info dialog.
		if(Game.HAS_SUBSCRIBE_80) mInstance.mBtnFree.label.set(Game.r.getString(R.string.open));
		else {
			mInstance.mBtnFree.label.set(Game.r.getString(R.string.free_ad));
			if(book._mi.isPaymentOnly()) {
				Game.Instance.showHowToDialog(R.string.old_magazine_info);
				mInstance.mBtnFree.setVisible(false);
			}
		}

		float w0 = 650 * AngleSurfaceView.rScaleX;
		float h0 = AngleSurfaceView.rScaleX * 150;
		// Loads the larger cover only if available memory exceeds w0 x h0 x 24; at rScaleX 1 that
		// is 650 x 150 x 24 = 2,340,000. With no larger texture, draw falls back to book.mTexture
		// and _crop.
		if(DBUtil.getAvailableMemory() > (w0 * h0 * 12 * 2)) {
			// enough memory
			if(book.path == null && book.resource_id > 0){
				aBitmapTexture = new AngleBitmapTexture(Game.Instance.mGLSurfaceView.getTextureEngine(), DBUtil.initResourceBitmap(book.resource_id));
			}
			else {
				aBitmapTexture = new AngleBitmapTexture(Game.Instance.mGLSurfaceView.getTextureEngine(), book.path);
			}
		}

		if(mInstance != null && book._crop_img != null) {
			// Copies the four crop values so later changes to the book's array do not move the
			// fallback cover region.
			mInstance._crop = new int[]{book._crop_img[0], book._crop_img[1], book._crop_img[2], book._crop_img[3]};
			mInstance.setVisible(true);
		}
	}

	@Override
	public void added() {
		relayout();
		super.added();
	}

	@Override
	public void draw(GL10 gl) {
		// Each frame derives fade, cover rectangle and button and tab bounds from the two timers,
		// then calls super.draw.
		doDraw = false;
		if(!isVisible()) return;

		G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);

		// a falls from 1 to 0 during entry, so the backdrop fades in: at animate_start 0.15, a is
		// 0.5 and the backdrop alpha is 0.5 x 0.6 = 0.3. During exit the alpha follows animate_end
		// / ANIMATE_TIME down to 0.
		float a = animate_start / ANIMATE_TIME;
		float alpha0 = 1;
		if(animate_start > 0 || animate_end > 0)
			alpha0 = animate_start > 0 ? (1 - a) : (animate_end / ANIMATE_TIME);

		gl.glColor4f(0, 0, 0, alpha0 * .6f);
		G.draw(gl, _paint, 0, 0, AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);
		synchronized (mSync) {
			if (book != null && book.mTexture != null) {
				gl.glColor4f(1, 1, 1, 1);
				// The larger loaded cover is bound instead of the shelf texture when it exists.
				if(aBitmapTexture != null) {
					G.bindTexture(aBitmapTexture,gl, GL10.GL_LINEAR);
				}else {
					G.bindTexture(book.mTexture, gl, GL10.GL_LINEAR);
				}

				if(AngleSurfaceView.portrait) {
					// Entry pushes buttons down by up to 300 inch-scaled units and slides tabs in
					// from up to 600 to the right; exit pushes buttons left and tabs right by up
					// to 600. Multiplying by 1, 2 and 3 per row staggers them.
					float animate_offset_y = 0;
					float animate_offset_x = 0;
					float animate_offset_O = 0;

					if (animate_start > 0) {
						animate_offset_y = AngleSurfaceView.rScaleInch * 300 * a;
					}
					if (animate_end > 0) {
						animate_offset_O = AngleSurfaceView.rScaleInch * 600 * (1 - animate_end / ANIMATE_TIME);
					}

					if (animate_start > 0) {
						animate_offset_x = AngleSurfaceView.rScaleInch * 600 * (animate_start / ANIMATE_TIME);
					}

					float _w = 650 * AngleSurfaceView.rScaleX;
					float _h = 120 * AngleSurfaceView.rScaleX;

					mBtnSubscribe.setBounds(AngleSurfaceView.roWidth / 2f - _w / 2 - animate_offset_O, AngleSurfaceView.roHeight - _h * 4 + animate_offset_y, _w, _h);
					mBtnBuy.setBounds(AngleSurfaceView.roWidth / 2f - _w / 2 - animate_offset_O * 2, AngleSurfaceView.roHeight - _h * 3 + _h * .4f + animate_offset_y * 2, _w, _h);
					mBtnFree.setBounds(AngleSurfaceView.roWidth / 2f - _w / 2 - animate_offset_O * 3, AngleSurfaceView.roHeight - _h * 2 + _h * .8f + animate_offset_y * 3, _w, _h);

					// Without subscribe, buy and free move up into its slot so no gap remains.
					if (!mBtnSubscribe.isVisible()) {
						mBtnBuy.setBounds(AngleSurfaceView.roWidth / 2f - _w / 2 - animate_offset_O, AngleSurfaceView.roHeight - _h * 4 + _h * 0.4f + animate_offset_y, _w, _h);
						mBtnFree.setBounds(AngleSurfaceView.roWidth / 2f - _w / 2 - animate_offset_O * 2, AngleSurfaceView.roHeight - _h * 2.5f + _h * 0.8f + animate_offset_y * 2, _w, _h);
					}
					// The cover is 1200 scaled units tall and 0.7 of that wide, centered
					// horizontally and vertically centered in the area above the button stack.
					float _H = 1200 * AngleSurfaceView.rScaleY;
					float _W = _H * .7f;

					float _W0 = (AngleSurfaceView.roWidth - _W) / 2;
					float _H0 = ((AngleSurfaceView.roHeight - _h * 4) / 2) - _H / 2;

					_w = 800 * AngleSurfaceView.rScaleX;
					_h = 100 * AngleSurfaceView.rScaleX;

					// Shelf width over full cover width, the scale factor at the shelf end of the
					// animation.
					float delta_w = book_pos[2] / _W;
					float a1 = animate_end > 0 ? (animate_end / ANIMATE_TIME) : 1;
					mTabName.setBounds(AngleSurfaceView.roWidth - _w + animate_offset_x + animate_offset_O + 4, (_H0) + _H - _h * 4.2f, _w, _h);
					mTabScore.setBounds(AngleSurfaceView.roWidth - _w + animate_offset_x * 2 + animate_offset_O * 2 + 4, (_H0) + _H - _h * 3f, _w, _h);
					mTabSolved.setBounds(AngleSurfaceView.roWidth - _w + animate_offset_x * 3 + animate_offset_O * 3 + 4, (_H0) + _H - _h * 1.8f, _w, _h);

					// Exit moves the cover from the center toward book_pos as a1 goes from 1 to 0
					// and shrinks it to the shelf width; entry does the reverse with a. E.g. _W
					// 700 and shelf width 140 give delta_w 0.2; halfway the ratio is 0.2 + 0.8 x
					// 0.5 = 0.6, a width of 420.
					if (animate_end > 0) {
						_W0 = _W0 + (book_pos[0] - _W0) * (1 - a1);
						_H0 = _H0 + (book_pos[1] - _H0) * (1 - a1);

						float ratio = delta_w + (1 - delta_w) * (a1);
						_W *= ratio;
						_H *= ratio;
					} else if (animate_start > 0) {
						_W0 = _W0 + (book_pos[0] - _W0) * (a);
						_H0 = _H0 + (book_pos[1] - _H0) * (a);

						float ratio = delta_w + (1 - delta_w) * (1 - a);
						_W *= ratio;
						_H *= ratio;
					}

					float alpha = animate_end > 0 ? (animate_end / ANIMATE_TIME) : 1;
					gl.glColor4f(1, 1, 1, alpha);
					// Draws the cover with the crop that matches the bound texture, then rebinds
					// the game texture for the strip under it.
					if (aBitmapTexture != null) G.draw(gl, aBitmapTexture.crop, _W0, _H0, _W, _H);
					else G.draw(gl, _crop, _W0, _H0, _W, _H);
					G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
					gl.glColor4f(1, 1, 1, alpha * .6f);
					G.draw(gl, _shadow_v, _W0, _H0 + _H, _W, AngleSurfaceView.rScaleInch * 12);
				}else {
					float animate_offset_y = 0;
					float animate_offset_x = 0;
					float animate_offset_O = 0;

					if (animate_start > 0) {
						animate_offset_y = AngleSurfaceView.rScaleInch * 300 * a;
					}
					if (animate_end > 0) {
						animate_offset_O = AngleSurfaceView.rScaleInch * 600 * (1 - animate_end / ANIMATE_TIME);
					}

					if (animate_start > 0) {
						animate_offset_x = AngleSurfaceView.rScaleInch * 600 * (animate_start / ANIMATE_TIME);
					}

					float W0 = 800 * AngleSurfaceView.rScaleX;
					float H0 = 100 * AngleSurfaceView.rScaleX;

					// The landscape cover fills 85% of the screen height with width height/1.45,
					// inset from the left and top by half the leftover height, which is reused as
					// margin.
					float _H = AngleSurfaceView.roHeight * 0.85f;
					float _W = _H / 1.45f;

					float _W0 = (AngleSurfaceView.roHeight - _H) / 2;
					float _H0 = (AngleSurfaceView.roHeight - _H) / 2;
					// margin around the cover before it is animated
					float margin = _W0;

					float w = 650 * AngleSurfaceView.rScaleX;
					float h = 150 * AngleSurfaceView.rScaleX;

					float delta_w = book_pos[2] / _W;
					float a1 = animate_end > 0 ? (animate_end / ANIMATE_TIME) : 1;

					if (animate_end > 0) {
						_W0 = _W0 + (book_pos[0] - _W0) * (1 - a1);
						_H0 = _H0 + (book_pos[1] - _H0) * (1 - a1);

						float ratio = delta_w + (1 - delta_w) * (a1);
						_W *= ratio;
						_H *= ratio;
					} else if (animate_start > 0) {
						_W0 = _W0 + (book_pos[0] - _W0) * (a);
						_H0 = _H0 + (book_pos[1] - _H0) * (a);

						float ratio = delta_w + (1 - delta_w) * (1 - a);
						_W *= ratio;
						_H *= ratio;
					}

					// Buttons are centered in the space right of the cover and two margins; since
					// _W is already scaled, they follow the cover as it grows or shrinks, and exit
					// slides them right.
					mBtnSubscribe.setBounds((AngleSurfaceView.roWidth - _W - margin * 2) / 2 - w / 2 + _W + margin * 2 + animate_offset_O, AngleSurfaceView.roHeight / 2f - h * 0.4f - h * 1.5f + animate_offset_y, w, h);
					mBtnBuy.setBounds((AngleSurfaceView.roWidth - _W - margin * 2) / 2 - w / 2 + _W + margin * 2 + animate_offset_O * 2, AngleSurfaceView.roHeight / 2f - h / 2 + animate_offset_y * 2, w, h);
					mBtnFree.setBounds((AngleSurfaceView.roWidth - _W - margin * 2) / 2 - w / 2 + _W + margin * 2 + animate_offset_O * 3, AngleSurfaceView.roHeight / 2f + h / 2 + h * 0.4f + h * 0.5f + animate_offset_y * 3, w, h);

					// Tabs sit at the left edge, sliding in from the left during entry and out to
					// the left during exit.
					mTabName.setBounds(-animate_offset_x - animate_offset_O - 4, (_H0) + _H - H0 * 4.2f, W0, H0);
					mTabScore.setBounds(-animate_offset_x * 2 - animate_offset_O * 2 - 4, (_H0) + _H - H0 * 3f, W0, H0);
					mTabSolved.setBounds(-animate_offset_x * 3 - animate_offset_O * 3 - 4, (_H0) + _H - H0 * 1.8f, W0, H0);

					float alpha = animate_end > 0 ? (animate_end / ANIMATE_TIME) : 1;
					gl.glColor4f(1, 1, 1, alpha);
					if (aBitmapTexture != null) G.draw(gl, aBitmapTexture.crop, _W0, _H0, _W, _H);
					else G.draw(gl, _crop, _W0, _H0, _W, _H);
					G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
					gl.glColor4f(1, 1, 1, alpha * .6f);
					G.draw(gl, _shadow_v, _W0, _H0 + _H, _W, AngleSurfaceView.rScaleInch * 12);
				}
				// Open, archive, link and cancel reuse the buy and free slots, copied after those
				// are placed so they move with them.
				mBtnOpen.setBounds(mBtnBuy.x, mBtnBuy.y, mBtnBuy.width, mBtnBuy.height);
				mBtnArchive.setBounds(mBtnFree.x, mBtnFree.y, mBtnFree.width, mBtnFree.height);
				mBtnOpenLink.setBounds(mBtnBuy.x, mBtnBuy.y, mBtnBuy.width, mBtnBuy.height);
				mBtnCancel.setBounds(mBtnFree.x, mBtnFree.y, mBtnFree.width, mBtnFree.height);

				G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
			}
		}

		super.draw(gl);
	}

	@Override
	public void step(float v) {
		if(book != null) {
			if (animate_start > 0) {
				animate_start -= v;
				if (animate_start <= 0)
				{
					// When entry ends, old magazines try the archived tip and fall back to the
					// first-open tip if that call returns false; others get the first-open tip.
					if (!book._mi.isOld() || !Game.Instance.showHowToDialog(R.string.how_archived_open))
						Game.Instance.showHowToDialog(R.string.how_first_open);
				}
				// Clamping to 0 stops the > 0 checks here and in draw, so the tip fires only on
				// the step that crosses zero.
				animate_start = animate_start < 0 ? 0 : animate_start;
				doDraw = true;
			}
			if (animate_end > 0) {
				animate_end -= v;
				relayout();
				// doHide() runs once the counter reaches zero.
				if (animate_end <= 0) {
					animate_end = 0;
					doHide();
				}
				doDraw = true;
			}
		}
		super.step(v);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Touches that super.onTouchEvent leaves unhandled close the dialog on finger-up; the
		// method always reports the event as handled.
		if(!super.onTouchEvent(motionEvent)){
			if(motionEvent.getAction() == MotionEvent.ACTION_UP){
				hide();
			}
		}
		return true;
	}

	/**
	 * Static lock guarding book across show, doHide and draw.
	 */
	private static final Object mSync = new Object();

	@Override
	public void itemPressed(int action, SButton button) {
		switch(action){
			case ActionButton.BUY:
				if(book != null) Game.bill.buyMagazine(book._mi);
				break;
			case ActionButton.FREE:
				if(book != null) Game.mMagazineUI.loadMagazine(book._mi, true);
				break;
			case ActionButton.SUBSCRIBE:
				if(book != null) {
					// The subscribe info dialog is built on the UI thread, with the subscription
					// price from billing formatted into its text.
					Game.Instance.runOnUiThread(() -> {
						String SUB_PRICE = Game.bill.GetPrice("purchase_subscribe_200");
						Game.Instance.showOldDialog(112, Game.r.getString(R.string.info), String.format(Game.r.getString(R.string.subscribe_info), SUB_PRICE), null);
					});
				}
				break;
			case ActionButton.OPEN:
				if(book != null) Game.mMagazineUI.mShopView.loadMagazine(book);
				break;
			case ActionButton.TO_ARCHIVE:
				if(book != null) {
					// Archiving marks the magazine to be loaded again and refreshes the shelf
					// books.
					Magazine.doArchiveMagazine(book._mi.id + "", Game.Instance.getSharedPreferences(book._mi.id + "", Context.MODE_PRIVATE), book._mi.cover);
					book._mi.should_load = true;
					Game.mMagazineUI.mShopView.updateBooks(false);
				}
				break;
			case ActionButton.OPEN_LINK:
				if(book != null) {
					// Opens the magazine's web link with an ACTION_VIEW intent.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(book._mi.http_link));
					Game.Instance.startActivity(intent);
				}
				break;
		}
		doHide();
	}

	/**
	 * A bordered tab with a title at the left and a value placed from the right edge; it fades
	 * with the dialog's exit timer.
	 */
	class InfoTab extends ScreenObject{
		String text;
		AngleString label;
		AngleString valueLabel;
		ScreenObject parent;
		public InfoTab(String text, String value, ScreenObject parent){
			this.text = text;
			label = new AngleString(Game.mainFont, text, 0,0, 0);
			valueLabel = new AngleString(Game.mainFont, value, 0, 0, 2);
			this.parent = parent;
		}

		@Override
		public void draw(GL10 gl) {
			if(!isVisible()) return;

			float alpha = animate_end > 0 ? (animate_end / ANIMATE_TIME) : 1;

			G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
			label.color(.83f, .83f, .83f, alpha);
			valueLabel.color(1, .73f, 0, alpha);
			gl.glColor4f(0, 0, 0, .9f * alpha);
			// Dark fill inset by 2 units, then four 2-unit white borders and a strip below.
			G.draw(gl, _paint, rx() + 2, ry() + 2, getWidth() - 4, getHeight() - 4);
			gl.glColor4f(1, 1, 1, alpha);
			//left bound
			G.draw(gl, _paint, rx() , ry(), 2, getHeight());
			//top
			G.draw(gl, _paint, rx() , ry(), getWidth(), 2);
			//right
			G.draw(gl, _paint, rx() + getWidth() , ry(), 2, getHeight());
			//bottom
			G.draw(gl, _paint, rx() , ry() + getHeight() - 2, getWidth(), 2);
			gl.glColor4f(1, 1, 1, alpha * .6f);
			G.draw(gl, _shadow_v, rx(), ry() + getHeight() - 1, getWidth(), AngleSurfaceView.rScaleInch * 12);

			// shorten the title with an ellipsis when it would overlap the value
			if(label.getWidth() + AngleSurfaceView.rScaleX * 30 > getWidth() - AngleSurfaceView.rScaleX * 30 - valueLabel.getWidth()){
				// Keeps as many characters as fit in the width left after padding and the value,
				// divided by the average character width. E.g. at scale 1, a tab 800 wide, a value
				// 100 wide and a 700-wide, 35-character title: 730 > 670, so p =
				// (800-70-100-30)/20 = 30 and the title becomes 30 characters plus an ellipsis.
				int p = (int) ((getWidth() - AngleSurfaceView.rScaleX * 70 - valueLabel.getWidth() - AngleSurfaceView.rScaleX * 30)/(label.getWidth()/(float) text.length()));
				// Cuts only when p lies strictly between 0 and the full length; text keeps the
				// full title, so each cut starts from it.
				if(p > 0 && p < text.length()) label.set(text.substring(0, p) + "...");
			}
			label.mPosition.set(rx() + AngleSurfaceView.rScaleX * 30, ry() + getHeight() / 2f - label.getHeight() / 2f);
			label.draw(gl);

			valueLabel.mPosition.set(rx() + getWidth() - AngleSurfaceView.rScaleX * 30, ry() + getHeight() / 2f - valueLabel.getHeight() / 2f);
			valueLabel.draw(gl);

			doDraw = false;

			super.draw(gl);
		}

	}

	/**
	 * A flat button whose colored left strip depends on its action code; it reports finger-up to
	 * its listener with that code.
	 */
	class ActionButton extends ScreenObject{
		boolean pressed;

		 AngleString label;
		 ScreenObject parent;
		 IPressButton listener;
		 int action;
		final static int BUY = 1;
		final static int FREE = 2;
		final static int SUBSCRIBE = 3;
		final static int OPEN = 4;
		final static int TO_ARCHIVE = 5;
		final static int OPEN_SUB = 6;
		final static int OPEN_LINK = 8;
		final static int CANCEL = 7;

		public ActionButton(int action, String text,  ScreenObject parent, IPressButton listener){
			label = new AngleString(Game.mainFont, text, 0, 0, 0);
			this.parent = parent;
			this.listener = listener;
			this.action = action;
		}

		@Override
		public void draw(GL10 gl) {
			if(!isVisible()) return;
			float alpha = animate_end > 0 ? (animate_end / ANIMATE_TIME) : 1;

			G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
			label.color(.3f, .3f, .3f, alpha);
			gl.glColor4f(.97f, .97f, .97f, alpha);
			G.draw(gl, _paint, rx(), ry(), getWidth(), getHeight());
			// The pressed state overlays a slightly darker fill.
			if(pressed){
				gl.glColor4f(.9f, .9f, .9f, alpha);
				G.draw(gl, _paint, rx(), ry(), getWidth(), getHeight());
			}

			gl.glColor4f(.78f, .78f, .78f, alpha);
			G.draw(gl, _paint, rx() , ry() + getHeight() - 2, getWidth(), 2);

			// Left strip color by action; FREE, CANCEL and any other code share the last color.
			if(action == BUY)
				gl.glColor4f(0, .584f, .53f, alpha);
			else if(action == SUBSCRIBE)
				gl.glColor4f(.2f, .44f, .78f, alpha);
			else if(action == OPEN)
				gl.glColor4f(.36f, .96f, .0f, alpha);
			else if(action == TO_ARCHIVE)
				gl.glColor4f(.96f, .2f, .2f, alpha);
			else if(action == OPEN_SUB)
				gl.glColor4f(.56f, .96f, .2f, alpha);
			else if(action == OPEN_LINK)
				gl.glColor4f(.56f, .96f, .2f, alpha);
			else
				gl.glColor4f(.96f, .76f, .22f, alpha);
			G.draw(gl, _paint, rx(), ry(), 20 * AngleSurfaceView.rScaleX, getHeight());
			gl.glColor4f(1, 1, 1, alpha * .6f);
			G.draw(gl, _shadow_v, rx(), ry() + getHeight() - 1, getWidth(), AngleSurfaceView.rScaleInch * 12);
			label.mPosition.set(rx() + 40 * AngleSurfaceView.rScaleX, ry() + getHeight() / 2f - label.getHeight() / 2f);
			label.draw(gl);
			doDraw = false;
			super.draw(gl);
		}

		@Override
		public boolean onTouchEvent(MotionEvent motionEvent) {
			// Hidden buttons return false, leaving the touch unhandled here.
			if(!isVisible()) return false;
			doDraw = true;
			if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
				pressed = true;
			}
			// Finger-up clears the pressed look and reports the action; the listener receives null
			// for the button.
			if(motionEvent.getAction() == MotionEvent.ACTION_UP){
				pressed = false;
				listener.itemPressed(action, null);
			}
			return true;
		}
	}
}
