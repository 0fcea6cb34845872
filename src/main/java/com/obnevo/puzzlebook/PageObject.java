/*
 * Builds puzzle-page objects from a PageObjectElement and gives them shared behavior: the static
 * Create picks the concrete subclass from the element type, and the base methods are mostly no-op
 * defaults that subclasses override. Save and modified flags live here, set through setChanged.
 * setDone records a solve and, when the element counts toward score, updates solve counters,
 * unlocks achievements and checks whether the parent page's whole magazine is finished.
 * renderFinalScore draws a stored score as a rotated, colored badge, and scoreCheck posts a solved
 * puzzle's score when none is stored yet.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.model.PageObjectElement;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class PageObject {
	/**
	 * Parent page screen; setDone, renderFinalScore and scoreCheck reach its Magazine and
	 * checkAllPuzzlesSolved through it.
	 */
	protected final PageScreen _parent;
	/**
	 * Latches true on the first setChanged call and is never cleared here, so hasModified stays
	 * true even after setChanged(false).
	 */
	private boolean mWasModified;
	/**
	 * Follows the last value passed to setChanged and is read back by hasChanged.
	 */
	private boolean mShouldSave;
	public PageObjectElement Settings_2;
	public boolean disposed;
	private boolean IsDone;
	
	/**
	 * Stays -1 until setScreenPageNumber is called.
	 */
	public int mScreenPageNumber = -1;
	
	private BitmapShader fillBMPshader;
	public boolean focused;
	
	public final static int DIGIT_ENTER_MODE = 1;
	
	/**
	 * Shared by every instance and created lazily on the first renderFinalScore call, so its
	 * stroke width and color carry over from the previous call.
	 */
	private static Paint fillPaint;
	private static PorterDuffColorFilter blueFilter;
	private static PorterDuffColorFilter yellFilter;
	
	/**
	 * Writes canExtends into the element itself, so the flag is visible to anyone holding the same
	 * PageObjectElement.
	 */
	public PageObject(PageScreen Parent, PageObjectElement Set, boolean canExtends){
		_parent = Parent;
		Settings_2 = Set;
		Set.canExtends = canExtends;
	}
	
	/**
	 * Dispatches on the element type to the matching subclass. Types with no case return null, so
	 * callers must handle a null result. The advertise type is the only one built without the
	 * surface view and context.
	 */
	public static PageObject Create(AngleSurfaceView mGLSurfaceView, Context ctx, PageScreen parent2, PageObjectElement it){
		PageObject ret = null;
		switch (it.type){
		case Scanword:
			ret = new Scanword(mGLSurfaceView, ctx, parent2, it);
			break;
		case KeywordScanword:
			ret = new KeywordScanword(mGLSurfaceView, ctx, parent2, it);
			break;
		case Scancross:
			ret = new Scancross(mGLSurfaceView, ctx, parent2, it);
			break;
		case Crossword:
			ret = new Crossword(mGLSurfaceView, ctx, parent2, it);
			break;
		case Fitword:
			ret = new Fitword(mGLSurfaceView, ctx, parent2, it);
			break;
		case FrenchCrossword:
			ret = new FrenchCrossword(mGLSurfaceView, ctx, parent2, it);
			break;
		case Fillword:
			ret = new Fillword(mGLSurfaceView, ctx, parent2, it);
			break;
		case Wordsearch:
			ret = new Wordsearch(mGLSurfaceView, ctx, parent2, it);
			break;

		case Letremove:
			ret = new CrossLetterRemove(mGLSurfaceView, ctx, parent2, it);
			break;
		case Advertise:
			ret = new AdvertiseObject(parent2, it);
			break;
		case AmericanScanword:
			ret = new AmericanScanword(mGLSurfaceView, ctx, parent2, it);
			break;
		case AntiScanword:
			ret = new AntiScanword(mGLSurfaceView, ctx, parent2, it);
			break;
		case Sudoku:
			ret = new Sudoku(mGLSurfaceView, ctx, parent2, it);
			break;
		case Answer:
			ret = new Answer(mGLSurfaceView, ctx, parent2, it);
			break;
		case SmsAnswer:
			ret = new SmsAnswer(mGLSurfaceView, ctx, parent2, it);
			break;
		case Checkbox:
			ret = new Checkbox(mGLSurfaceView, ctx, parent2, it);
			break;
		case Button:
			ret = new Button(mGLSurfaceView, ctx, parent2, it);
			break;
		case RankTable:
			ret = new ChampionatRankTable(mGLSurfaceView, ctx, parent2, it);
			break;
		case ChampRegister:
			ret = new ChampionatRegister(mGLSurfaceView, ctx, parent2, it);
			break;
		case ChampStatistic:
			ret = new ChampionatStatistic(mGLSurfaceView, ctx, parent2, it);
			break;
		case ChampGames:
			ret = new ChampionatGames(mGLSurfaceView, ctx, parent2, it);
			break;
		case PuzzleWrapper:
			ret = new PuzzleWrapper(mGLSurfaceView, ctx, parent2, it);
			break;
		case ChallengeQueue:
			ret = new ChallengeQueue(mGLSurfaceView, ctx, parent2, it);
			break;
		case ChallengeGames:
			ret = new ChallengeGames(mGLSurfaceView, ctx, parent2, it);
			break;
		case Keyword:
			ret = new Keyword(mGLSurfaceView, ctx, parent2, it);
			break;
		case Kakuro:
			ret = new Kakuro(mGLSurfaceView, ctx, parent2, it);
			break;
		case Nonogram:
			ret = new Nonogram(mGLSurfaceView, ctx, parent2, it);
			break;
		case Puzzleword:
			ret = new Puzzleword(mGLSurfaceView, ctx, parent2, it);
			break;
		case Hexword:
			ret = new Hexword(mGLSurfaceView, ctx, parent2, it);
			break;
		case Dual:
			ret = new Dual(mGLSurfaceView, ctx, parent2, it);
			break;
		case SpotDifferences:
			ret = new SpotDifferences(mGLSurfaceView, ctx, parent2, it);
			break;
		case SudokuChain:
			ret = new SudokuChain(mGLSurfaceView, ctx, parent2, it);
			break;
		case SudokuBlocks:
			ret = new SudokuBlocks(mGLSurfaceView, ctx, parent2, it);
			break;
		case Filipino:
			ret = new Filipino(mGLSurfaceView, ctx, parent2, it);
			break;
		case Unequal:
			ret = new Unequal(mGLSurfaceView, ctx, parent2, it);
			break;
		case Battleships:
			ret = new Battleships(mGLSurfaceView, ctx, parent2, it);
			break;
		case NoFour:
			ret = new NoFour(mGLSurfaceView, ctx, parent2, it);
			break;
		case Bridges:
			ret = new Bridges(mGLSurfaceView, ctx, parent2, it);
			break;
		case Hitori:
			ret = new Hitori(mGLSurfaceView, ctx, parent2, it);
			break;
		case FillAPix:
			ret = new FillAPix(mGLSurfaceView, ctx, parent2, it);
			break;
		case Crowdfunding:
			ret = new Crowdfunding(mGLSurfaceView, ctx, parent2, it);
			break;
		case Pool:
			ret = new Pools(mGLSurfaceView, ctx, parent2, it);
			break;
		default:
			break;			
		}
	    return ret;
	}

	/**
	 * Default no-op hooks; subclasses override the ones they need, and the defaults report nothing
	 * to save, no key handled and no help or reset.
	 */
	public void updatePageState(float TopBound, float LeftBound, float scale) {}
	public void draw(GL10 gl){}
	public void lostFocus(){}
	public void Load(){}
	/**
	 * Marks the object both as needing a save and as modified.
	 */
	public void changed(){ setChanged(true);}
	public void release() {disposed = true;}
	public ArrayList<String[]> GetSaveData() {return null;}
	public void step(float step_coeff) {}
	public boolean keyPress(KeyEvent event, ArrayList<String> choosen_words, int index,int direction) {return false;}
	/**
	 * Delegates with updateMinutesCount true, so a plain setDone(true) can update counters and
	 * achievements.
	 */
	public void setDone(boolean b){ setDone(b, true);}
	public boolean isDone(){return IsDone;}

	public void keyboardSizeChanged(int height){}

	public boolean hasHelp(){return false;}
	public String helpPreviewText(){return null;}
	public boolean applyHint(){return false;}
	public boolean hasReset(){return false;}
	public void resetPuzzle(){}
	
	public boolean onTouchEvent(MotionEvent me) {return false;}

	public boolean hasChanged() {
		return mShouldSave;
	}
	
	public boolean hasModified() {
		return mWasModified;
	}

	public void setChanged(boolean var) {
		mShouldSave = var;
		mWasModified = true;
	}



	// Maps hardware keyboard keys to Russian letters
	public char[] keyCodeCorrect(int kC, char[] buf) {
        switch (kC) {
        case KeyEvent.KEYCODE_STAR: buf = new char[] {'Ж'}; break;
        case KeyEvent.KEYCODE_AT: buf= new char[] {'Ё'}; break;
        case KeyEvent.KEYCODE_BUTTON_B: buf= new char[] {'Э'}; break;
        case KeyEvent.KEYCODE_BUTTON_R2: buf= new char[] {'Б'}; break;
        case KeyEvent.KEYCODE_LEFT_BRACKET: buf = new char[] {'Х'}; break;
        case KeyEvent.KEYCODE_RIGHT_BRACKET: buf = new char[] {'Ъ'}; break;
        case KeyEvent.KEYCODE_SEMICOLON: buf=new char[] {'Ж'}; break;
        case KeyEvent.KEYCODE_APOSTROPHE: buf=new char[] {'Э'}; break;
        case KeyEvent.KEYCODE_A: buf= new char[] {'Ф'}; break;
        case KeyEvent.KEYCODE_B: buf= new char[] {'И'}; break;
        case KeyEvent.KEYCODE_C: buf= new char[] {'С'}; break;
        case KeyEvent.KEYCODE_D: buf= new char[] {'В'}; break;
        case KeyEvent.KEYCODE_E: buf= new char[] {'У'}; break;
        case KeyEvent.KEYCODE_F: buf=new char[] {'А'}; break;
        case KeyEvent.KEYCODE_G: buf=new char[] {'П'}; break;
        case KeyEvent.KEYCODE_H: buf= new char[] {'Р'}; break;
        case KeyEvent.KEYCODE_I: buf= new char[] {'Ш'}; break;
        case KeyEvent.KEYCODE_J: buf= new char[] {'О'}; break;
        case KeyEvent.KEYCODE_K: buf=new char[] {'Л'}; break;
        case KeyEvent.KEYCODE_L: buf=new char[] {'Д'}; break;
        case KeyEvent.KEYCODE_M: buf=new char[] {'Ь'}; break;
        case KeyEvent.KEYCODE_N: buf= new char[] {'Т'}; break;
        case KeyEvent.KEYCODE_O: buf= new char[] {'Щ'}; break;
        case KeyEvent.KEYCODE_P:buf=new char[]{'З'}; break;
        case KeyEvent.KEYCODE_Q: buf=new char[] {'Й'}; break;
        case KeyEvent.KEYCODE_R:buf=new char[]{'К'}; break;
        case KeyEvent.KEYCODE_S: buf=new char[] {'Ы'}; break;
        case KeyEvent.KEYCODE_T:buf=new char[]{'Е'}; break;
        case KeyEvent.KEYCODE_U: buf=new char[] {'Г'}; break;
        case KeyEvent.KEYCODE_V: buf=new char[] {'М'}; break;
        case KeyEvent.KEYCODE_W:buf=new char[]{'Ц'}; break;
        case KeyEvent.KEYCODE_X: buf=new char[] {'Ч'}; break;
        case KeyEvent.KEYCODE_Y: buf=new char[] {'Н'}; break;
        case KeyEvent.KEYCODE_Z:buf=new char[]{'Я'}; break;
        case KeyEvent.KEYCODE_COMMA:buf=new char[]{'Б'}; break;
        case KeyEvent.KEYCODE_PERIOD: buf=new char[] {'Ю'}; break;

		}
		return buf;
	}

	/**
	 * Ignores every parameter and returns the element's own rectangle, for example x 10, y 20,
	 * width 100, height 50 gives left 10, top 20, right 110, bottom 70.
	 */
	public RectF realBounds(float TopBound, float LeftBound, float pageWidth,
			float pageHeight, float currentScreenScale, float scrolledByBookCurX,
			float scrolledByBookCurY) {
		return new RectF(Settings_2.x, Settings_2.y, Settings_2.x + Settings_2.width, Settings_2.y + Settings_2.height);
	}

	/**
	 * Badge colors for renderFinalScore: a half-transparent black under-stroke and the gold,
	 * silver and bronze tiers.
	 */
	private static int
	cBlackShadow = Color.argb(128, 0, 0, 0),
	cGold = Color.argb(255, 254, 223, 97),
	cSilver = Color.argb(255, 189, 189, 189),
	cBronze = Color.argb(255, 157, 99, 31);

	public void renderTex(Paint textPaint, Canvas texCanvas,
			float siz, float ygap, float pageHeight, float pageHeight2,
			float karman, float textSize, float shiftY) {}

	public void renderFinalScore(Paint textPaint, Canvas texCanvas,
			float xpos, float ypos, float width, float height,
			float karman, float textSize, float shiftY) {
		// Both values are read from preferences keyed by the element id; a missing score reads as
		// 0, which suppresses the badge.
		int score = _parent.Magazine.pref.getInt(Settings_2.id + "_score", 0);
		String sz_scr = _parent.Magazine.pref.getString(Settings_2.id + "_sz_scr", "");
        if (score == 0)
        	 return;

        if (fillPaint == null) {
	         fillPaint = new Paint();
	         fillPaint.setStyle(Paint.Style.STROKE);
	         fillPaint.setAntiAlias(true);
        }

        // Badge scale comes from the element's smaller side: 250 halves to 125, giving finalSiz
        // about 1.39, while any side of 300 or more is capped at 150, giving finalSiz about 1.67.
        float preFSiz = Math.min(Settings_2.width, Settings_2.height);
        if (preFSiz < 300)
		{
        	preFSiz *= 0.5f;
		}
        else
		{
        	preFSiz = 150;
		}
        float finalSiz = preFSiz / 90.0f;
        float limEr = 16.0f * karman * finalSiz;
        float limEr2 = 12.0f * karman * finalSiz;
		// The badge tilts by a quarter degree per point, so a score of 80 is drawn rotated 20
		// degrees about the area's center.
		float degrees = score / 4.0F;
		String resultScore = (score == -1) ? "???" : (score + "");
        // A non-empty stored display string overrides the numeric text, and -1 shows as question
        // marks.
        if (sz_scr.length() <= 0)
			sz_scr = resultScore;

		fillPaint.setStrokeWidth(limEr);
		textPaint.setTextSize(karman * preFSiz);
	    textPaint.setTextAlign(Paint.Align.CENTER);
	    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
	    textPaint.setFakeBoldText(true );
	    textPaint.setColor(Color.WHITE);

	    float wid = textPaint.measureText(sz_scr) + 40.0f * karman * finalSiz;
	    float hei = textPaint.getTextSize() + 20.0f * karman * finalSiz;
        // fillPaint is a stroke, so the badge is two outlines of the same rounded rectangle: a
        // wide translucent black one first, then a narrower colored one on top.
        fillPaint.setColor(cBlackShadow);
        float mxx = xpos + width/ 2, myy = ypos + height/2 ;

        texCanvas.rotate(degrees, mxx, myy);
        RectF rect = new RectF(mxx - wid / 2, myy - hei / 2, mxx + wid / 2, myy + hei / 2);
        texCanvas.drawRoundRect(rect, 10.0f * karman * finalSiz, 10.0f * karman * finalSiz, fillPaint);
        // Tier thresholds are strict, so 76 and up is gold, 51 to 75 silver and anything lower
        // bronze.
        if (score > 75)
        	fillPaint.setColor(cGold);
        else
        if (score > 50)
        	fillPaint.setColor(cSilver);
        else
        	fillPaint.setColor(cBronze);
        fillPaint.setStrokeWidth(limEr2);
        texCanvas.drawRoundRect(rect, 10.0f * karman * finalSiz, 10.0f * karman * finalSiz, fillPaint);
    	if (score > 75)
			textPaint.setColor(cGold);
        else
        if (score > 50)
	    	textPaint.setColor(cSilver);
    	else
	    	textPaint.setColor(cBronze);
        // The colored copy offset by two karman units is drawn first, and the black text over it
        // leaves the colored copy showing as a drop shadow.
        texCanvas.drawText(sz_scr, mxx + karman * 2, myy + textPaint.getTextSize()/2.8F +karman * 2, textPaint);
        // Resets bold and color, but the caller's textPaint keeps the center alignment, bold
        // typeface and badge text size.
        textPaint.setFakeBoldText(false );
        textPaint.setColor(Color.BLACK);
        texCanvas.drawText(sz_scr, mxx, myy + textPaint.getTextSize()/2.8F, textPaint);


        // Undoes the earlier rotation so later drawing on the shared canvas is not tilted.
        texCanvas.rotate(-degrees, mxx, myy);
	}

	/**
	 * Posts this puzzle's score only if it is solved, no score is stored (the -1 default), the
	 * sc_req preference is unset and the player is signed in.
	 */
	public void scoreCheck() {
		if (_parent.Magazine != null && _parent.Magazine.pref != null) {
	        if (isDone()) {
	        	int score = _parent.Magazine.pref.getInt(Settings_2.id + "_score", -1);
		        if (score == -1 && Game.pref.getString("sc_req", null) == null && Game.Instance.isSignedIn())
		        {
					DBUtil.postScoreResult(_parent.Magazine, this);
				}
	        }
		}
	}

	/**
	 * IsDone is always updated; the counter and achievement work runs only when b,
	 * updateMinutesCount and the element's isScoreCount are all true. Each such call adds one to
	 * n_puz, so callers decide when a solve counts.
	 */
	public void setDone(boolean b, boolean updateMinutesCount) {
		IsDone = b;
		if (b && updateMinutesCount && Settings_2.isScoreCount ) {
			{
				Game.sendTrackEvent("solved", Settings_2.string_type, 1, Settings_2.string_type);
				Game.incrementEvent(Game.r.getString(R.string.event_solve_puzzle), 1);
				// Every threshold the new count reaches is unlocked again on each call, so going
				// from 4 to 5 solves re-requests the first-puzzle achievement as well as the
				// five-puzzle one.
				int score = Game.getIntCrypt("n_puz", 0)+1;
				if (score >= 1)
					Game.unlockAchivement(Game.r.getString(R.string.achievement_first_puzzle_solved));
				if (score >= 5)
					Game.unlockAchivement(Game.r.getString(R.string.achievement_5_puzzles_solved));
				if (score >= 10)
					Game.unlockAchivement(Game.r.getString(R.string.achievement_10_puzzles_solved));
				if (score >= 50)
					Game.unlockAchivement(Game.r.getString(R.string.achievement_50_puzzles_solved));
				if (score >= 100)
					Game.unlockAchivement(Game.r.getString(R.string.achievement_100_puzzles_solved));
				Game.setIntCrypt("n_puz", score);
		   // When this solve completes every puzzle on the parent, the magazine counter and its
		   // achievements are updated, the magazine is flagged for archiving and a magazine-level
		   // score is posted with no single puzzle.
		   if (_parent.checkAllPuzzlesSolved()) {
			   score = Game.getIntCrypt("n_mag", 0)+1;
			   if (score >= 1)
				   Game.unlockAchivement(Game.r.getString(R.string.achievement_first_magazine_completed));
				if (score >= 5)
					Game.unlockAchivement(Game.r.getString(R.string.achievement_first_5_magazines_finished));
				if (score >= 10)
					Game.unlockAchivement(Game.r.getString(R.string.achievement_first_10_magazines_finished));
				Game.setIntCrypt("n_mag", score);
				_parent.Magazine.shouldArchive = true;
	        	DBUtil.postScoreResult(_parent.Magazine, null);
	        	Game.incrementEvent(Game.r.getString(R.string.event_solve_magazine), 1);

		   }
			}
		}
		
		
	}

	public void pause() {		
	}

	/**
	 * Stored as given; nothing in this class reads it.
	 */
	public void setScreenPageNumber(int i) {
		mScreenPageNumber = i;
	}

}
