/*
 * An answer box on a puzzle page: a row of square cells, one per character of the expected answer,
 * that the player fills by tapping a cell and typing on an on-screen or hardware keyboard. Touch
 * picks the cell and opens a text or number keyboard, keyPress writes characters into
 * _enter_answer at the cursor, and checkFinished then compares every answer in the same group with
 * its expected value. When all match, each member is marked done, runs its show/hide action and
 * fades its colours. renderTex paints the cell grid onto a Canvas and loads saved progress on its
 * first call, while draw overlays the cursor and typed glyphs through OpenGL until the answer is
 * done.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleFont;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.PageElement;
import com.obnevo.puzzlebook.model.PageObjectAnswerElement;
import com.obnevo.puzzlebook.model.PageObjectElement;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class Answer extends PageObject {
	private boolean on_area_click;
	private AngleVector mClickPosition = new AngleVector();
	int _prevCursor=0;
	private int mCursor;
	private float _w;
	private float _h;
	private int _alength;
	private float _tileSize = 64.f;
	protected float _dw, _dh;
	protected float _dx, _dy;
	private float _mscale;
	protected float _scale;
	private TextObject to;
	protected int[] _cursor = new int[] { 688, 23, 16, -16 };
	protected int[] mTextureIV = new int[4];
	public PageObjectAnswerElement mSett;
	/**
	 * One char per cell; 0 marks an empty cell, which draw skips and the number check leaves out.
	 */
	char[] _enter_answer;
	/**
	 * Stays true until Load has run once; renderTex triggers that first load.
	 */
	boolean should_load = true;
	
	public Answer(AngleSurfaceView view, Context context, PageScreen parent,
			PageObjectElement o) {
		super(parent, o, false);
		mSett = (PageObjectAnswerElement) o;
		// Unscaled size: a 5-character answer gives _w = 5 * 64 = 320 and _h = 64.
		_w = mSett._answer.length() * _tileSize;
		_h = _tileSize;
		_alength = mSett._answer.length();
		_enter_answer=new char[_alength];
	}
	
	/**
	 * Does nothing once this answer is done; otherwise every answer sharing group_id must be
	 * correct at the same time, and an ungrouped answer forms a group of one.
	 */
	private void checkFinished() {
		if (isDone())
			return;
		ArrayList<Answer> grp;
		if (mSett.group_id != null) {
			grp=_parent.getAnswersByGroup(mSett.group_id);
		} else {
			grp= new ArrayList<>();
			grp.add(this);
		}
		
		// Each member's result overwrites check, and the loop stops at the first member that
		// fails.
		boolean check=true;
		for (Answer a: grp) {
			if (a.mSett._format == PageObjectAnswerElement.AnswerFormat.text) {
				check = true;
				for (int i = 0; i < a._alength; i++) {
					if (a._enter_answer[i] != a.mSett._answer.charAt(i)) {
						check = false;
						break;
					}
				}
				// When the exact comparison fails, the entry gets a second chance against the
				// normalized form of the expected answer.
				if (!check) {
					String a_normalize;
					check = true;
					for (int i = 0; i < a._alength; i++) {
						a_normalize = DBUtil.wordNormalize(a.mSett._answer);
						if (a._enter_answer[i] != a_normalize.charAt(i)) {
							check = false;
							break;
						}
					}
				}
			} else if (a.mSett._format == PageObjectAnswerElement.AnswerFormat.number) {
				// Blank cells are skipped, so cells "1", empty, "5" give "15"; an all-empty entry
				// counts as "0". Comparing as floats lets entry "2.5" match expected "2.50".
				String st = "";
				for (int i = 0; i < a._alength; i++) {
					if (a._enter_answer[i] != 0) {
						st += a._enter_answer[i];
					}
				}
				try {
					if (st.length() == 0) {
						st = "0";
					}
					if (Float.parseFloat(st) != Float
							.parseFloat(a.mSett._answer)) {
						check = false;
					} else {
						check = true;
					}
				} catch (NumberFormatException e) {
					check = false;
				}
			}
			if (!check) {
				break;
			}
		}
		if (check) {
			boolean post_result_done=false;
			PageObject appliedObj=null;
			// post_result_done allows one score post per completion, and appliedObj remembers the
			// first member that was not yet done; only it gets setDone(true, true) after the loop,
			// while every member gets setDone(true, false) inside it.
			for (Answer a: grp) {
				if (!post_result_done && !a.isDone()) {
					if(mSett.isScoreCount)  DBUtil.postScoreResult(_parent.Magazine, this);
					post_result_done=true;
					appliedObj=a;
				}
				a.setDone(true, false);
				a.doAction();
				a.setTransparent();
				a.changed();
			}
			if(appliedObj !=null) appliedObj.setDone(true, true);
			
			// the inherited Settings field hides the Settings class, so it is qualified here
			if (com.obnevo.puzzlebook.Settings.SCAN_VIBRO_ON_CORRECT)
				Game.mVibrator.vibrate(100);
			if (com.obnevo.puzzlebook.Settings.PLAY_SOUND_ON_CORRECT)
				MagazineUI.playPool(MagazineUI.sound_correct);
			// Done cells are painted differently on the Canvas, with the answer text and
			// fixed_color, so the parent's texture is reloaded.
			_parent.reloadTexture();
		}
	}

	/**
	 * Maps an unscaled x to a cell index, clamped to 0.._alength-1; x = 150 gives 150 / 64 = cell
	 * 2.
	 */
	private void doClick(int x, int y) {
		_prevCursor=mCursor;
		
		mCursor = (int) (x / _tileSize);

		mCursor = mCursor < 0 ? 0 : mCursor;
		mCursor = mCursor >= _alength ? (_alength - 1) : mCursor;
	}
	
	Paint pText = new Paint();
	
	/**
	 * z is the on-canvas side of one cell. The expected answer's letters are drawn only for a done
	 * answer, at text size 0.6 * z.
	 */
	private void renderCells(Paint paint, Canvas c, float sx, float sy,
			float z, float scale) {
		
		float[] twidth = new float[mSett._answer.length()];
		float theight = 0;
		if (isDone()) {
			pText.setTypeface(Game.mDefaultCrossFontTypeFace);
			theight = z * 0.6f;
			pText.setTextSize(theight);
			pText.setAntiAlias(true);
			pText.setStyle(Paint.Style.FILL);
	
			pText.setColor(mSett.text_color.getColor());
			pText.getTextWidths(mSett._answer, twidth);
		}
		Paint tileLine = new Paint();
		tileLine.setColor(mSett.cell_border_color.getColor());
		// Cell strokes are floored and the outer frame is ceiled, both at least 1 px;
		// border_stroke_size 1.5 at scale 1 gives a 2 px frame.
		float strokeW = (float) Math.floor(mSett.grid_stroke_size * scale);
		if (strokeW < 1)
			strokeW = 1;
		tileLine.setStrokeWidth(strokeW);
		tileLine.setStyle(Paint.Style.STROKE);

		Paint paintFill = new Paint();
		paintFill.setColor(mSett.cell_color.getColor());
		paintFill.setStyle(Paint.Style.FILL);
		
		
		if (isDone()) {
			paintFill.setColor(mSett.fixed_color.getColor());
		}

		Paint tileLineFrame = new Paint();
		tileLineFrame.setStyle(Paint.Style.STROKE);
		tileLineFrame.setColor(mSett.border_color.getColor());

		float frameStrokeW = (float) Math.ceil(mSett.border_stroke_size * scale);
		if (frameStrokeW < 1)
			frameStrokeW = 1;
		tileLineFrame.setStrokeWidth(frameStrokeW);
		
		
		
		Paint pTint = new Paint();
		pTint.setColor( mSett.border_color.getColor());
		pTint.setStyle(Paint.Style.FILL);
		pTint.setLinearText(true);
		pTint.setAntiAlias(true);
		pTint.setTextAlign(Paint.Align.RIGHT);
		pTint.setTypeface(Typeface.DEFAULT_BOLD);
		pTint.setTextSize(18 * scale);

		for (int i = 0; i < _alength; i++) {
			RectF r = new RectF(0, 0, 0, 0);
			// The fill is inset by half the stroke so it stays inside the border drawn next on the
			// full square.
			r.left = sx + z * i+strokeW / 2f;
			r.top = sy+strokeW/2f;
			r.right = sx + z * i + z - strokeW / 2f;
			r.bottom = sy + z - strokeW / 2f;
			c.drawRect(r, paintFill);
			r.top = sy;
			r.left = sx + z * i;
			r.right = r.left + z;
			r.bottom = r.top + z;
			c.drawRect(r, tileLine);
			
		
			if (isDone()) {
				// Each letter is centred by its own width; the baseline sits at sy + z/2 + 0.4 *
				// theight, so for z = 64 it is about 47.4 below sy.
				c.drawText(mSett._answer, i, i + 1,
						sx + z * i + (z / 2f - twidth[i] / 2f),
						sy + z / 2f - theight / 2f + theight * 0.9f,
						pText);
			}
		}

		RectF r1 = new RectF(0, 0, 0, 0);
		r1.left = sx;
		r1.top = sy;
		r1.right = r1.left + z * _alength;
		r1.bottom = r1.top + z;
		c.drawRect(r1, tileLineFrame);
		// Keyword marks are drawn right-aligned in each cell's bottom-right corner, only for
		// indices that keyword_chars covers.
		if (mSett.keyword_chars != null)
			for (int i = 0; i < _alength; i++) {
				float textKlueX = sx + z * i;
				if (i < mSett.keyword_chars.length)
					c.drawText(mSett.keyword_chars[i], textKlueX +  z - 5 * scale, sy + z - 5 * scale,
						pTint);
			}
		

	}
	
	/**
	 * Sets alpha 0.2 on all six colours of mSett in place, so every later render of this answer
	 * uses the faded colours.
	 */
	private void setTransparent(){
		mSett.fixed_color.setA(0.2f);
		mSett.select_color.setA(0.2f);
		mSett.text_color.setA(0.2f);
		mSett.border_color.setA(0.2f);
		mSett.cell_border_color.setA(0.2f);
		mSett.cell_color.setA(0.2f);
	}

	@Override
	public ArrayList<String[]> GetSaveData() {
		ArrayList<String[]> res=new ArrayList<String[]>();
		String enteredAnswer="";
		// Empty cells are appended as '\0', so the saved string keeps one character per cell and
		// each position survives the round trip.
		for(char a: _enter_answer)
			enteredAnswer+=a;
		res.add(new String[]{"sve", enteredAnswer});
		res.add(new String[]{"isDone", "" + (isDone()?1:0)});
		return res;
	}
	
	@Override
	public void Load() {
		// Cleared first so renderTex does not call Load again, even when nothing was saved.
		should_load=false;
		
		HashMap<String, String> savedHash = CloudSaver.load( _parent.Magazine, this);
		if(savedHash == null || savedHash.size() ==0) return;
		String sve=savedHash.get("sve");
		 if (sve == null) return;
		for(int i=0; i < sve.length(); i++){
			// Saved characters beyond the current answer length are dropped.
			if(i < _enter_answer.length) _enter_answer[i]=sve.charAt(i);
		}
		String isDoneStr=savedHash.get("isDone");
		
		
		// A missing "isDone" value counts as not done; a done answer gets its action and fade
		// re-applied, without calling checkFinished.
		setDone("1".equals(isDoneStr), false);
		if(this.isDone()){
			this.doAction();
			this.setTransparent();
		}
		
	}

	@Override
	public boolean applyHint() {
		// Reveals the expected character under the cursor; this can complete the answer or its
		// group.
		this._enter_answer[mCursor]=mSett._answer.charAt(mCursor);
		this.checkFinished();
		_parent.redraw();
		return true;
	}
	
	/**
	 * action holds entries such as "h:id;s:id" separated by ';', each read as code:id; h hides the
	 * element, s shows it, and other codes or unknown ids are ignored.
	 */
	public void doAction() {
		if(mSett.action!=null){
			String[] prestts=mSett.action.split(";");
			for(String s:prestts){
					String[] iprest=s.split(":");
					PageElement prElement=_parent.getElementById(iprest[1].trim());
					if(prElement != null){
						switch(iprest[0] )
						{
						case "h":
							prElement.visible=false;
							break;
						case "s":
							prElement.visible=true;
							break;	
						}
					}
				
			}
			
		}
	}
	

	@Override
	public void draw(GL10 gl) {
		// A done answer draws only the base object; its letters already appear through the Canvas
		// texture.
		if (this.isDone()) {
			super.draw(gl);
			return;
		}
		G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
		if(focused)
		{
			// The selection highlight uses select_color with every channel divided by 1.5.
			gl.glColor4f(mSett.select_color.fr / 1.5f, mSett.select_color.fg / 1.5f,
					mSett.select_color.fb / 1.5f, mSett.select_color.fa/1.5f);
			
			G.draw(gl, _cursor, _dx + mCursor * _tileSize * _scale, _dy,
					_tileSize * _scale, _tileSize * _scale);
		}
		
		
		AngleFont font=Game.crossFont;
		// The smaller font is chosen once a cell is under 64 px on screen, that is when _scale is
		// below 1.
		if((_tileSize * _scale) < 64) font=Game.crossFontSmall;
		G.bindTexture(font.mTexture, gl, GL10.GL_LINEAR);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// Glyphs are blended as premultiplied alpha; the normal blend function is restored before
		// super.draw.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(mSett.text_color.fr, mSett.text_color.fg,
				mSett.text_color.fb, mSett.text_color.fa);
		float tileTextDx, tileTextDy, d;
		tileTextDy = _dy + _scale * 14;
		d = _tileSize * _scale;
		
		for (int i = 0; i < _alength; i++) {
			char a = _enter_answer[i];
			if (a != 0) {
				
				float w = font.charWidth(a);
				
				// The glyph width is converted from font units to cell size, then shrunk to 60
				// percent like the height, and centred in its cell.
				w = w * _tileSize / font.mHeight * _scale;
				w*=0.6f;
				float h=_tileSize * 0.6f * _scale;
				
				tileTextDx = _dx+i*d + d/2-w/2;
				font.charTextureInt(a, mTextureIV);
				G.draw(gl, mTextureIV, tileTextDx, tileTextDy, w, h);
			}
		}
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		super.draw(gl);
	}

	@Override
	public boolean hasHelp() {
		return mSett.has_hints;
	}

	@Override
	public String helpPreviewText() {
		return "";
	}

	@Override
	public boolean keyPress(KeyEvent event, ArrayList<String> c,
			int tx, int ty) {
		_parent.redraw();
		this.changed();
		// From the candidate strings in c, the one equal to the answer (ignoring case) is
		// preferred, then the first with the answer's length, else the first; a candidate failing
		// word_regexp is consumed without input.
		String symbols = null;
		if (c != null) {
			String char_action = null;
			for (String t : c) {
				if (t.equalsIgnoreCase(mSett._answer))
				{
					char_action = t;
					break;
				}
			}
			if (char_action == null) {
				for (String t : c) {
					if (t.length() == this._alength)
					{
						char_action = t;
						break;
					}
				}
			}
			if(char_action==null){
				char_action=c.get(0);
			}
			if (char_action != null) {
				if (!char_action.matches(Game.r.getString(R.string.word_regexp)))
				{
					return true;
				}
			}
			symbols = char_action;
		}

		int keyCode = 0;
		int action = KeyEvent.ACTION_UP;
		// An event's characters replace any candidate, and a special key type replaces both.
		if (event != null) {
			action = event.getAction();
			symbols = event.getCharacters();
			// a key of a hardware keyboard carries its letter as a unicode char, not as characters
			if (symbols == null && event.getUnicodeChar() != 0)
				symbols = String.valueOf((char) event.getUnicodeChar());
			keyCode = event.getKeyCode();
		}
		
		// special keyboard keys: 0, 3 and 4 are ignored, 1 deletes, 2 is a space,
		// any other value is the typed character itself; -1 means no key type
		if (ty != -1) {
			switch (ty) {
				case 0:
					return true;
				case 1:
					keyCode = KeyEvent.KEYCODE_DEL;
					break;
				case 2:
					keyCode = KeyEvent.KEYCODE_SPACE;
					break;
				case 3:
				case 4:
					return true;
				default:
					symbols = new String(new char[] { (char) ty });
					break;
			}
		}
		
		// Only the release or a call without an event enters input, so a key press is not applied
		// twice.
		if(action == KeyEvent.ACTION_DOWN)
			return false;
		
	
		// Delete clears the cell under the cursor and then moves left: from cursor 3, cell 3 is
		// cleared and the cursor goes to 2.
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			_enter_answer[mCursor] = 0;
			if (mCursor > 0) {
				mCursor--;
			}
			return true;
		}
		if (symbols == null)
			return false;
		// Only the first character is entered; on the last cell the cursor stays, so further
		// typing overwrites it.
		_enter_answer[mCursor] =  symbols.charAt(0);
		if (mCursor < _alength - 1) {
			mCursor++;
		}
		checkFinished();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int m = e.getAction();
		switch (m) {
		case MotionEvent.ACTION_DOWN:
			on_area_click=false;
			// Screen coordinates are converted to unscaled units, and a hit must lie strictly
			// inside 0.._w and 0.._h.
			int x = (int) ((e.getX() - _dx) / _scale);
			int y = (int) ((e.getY() - _dy) / _scale);
			if(x>0 && x<_w &&
				y>0 && y<_h){
				on_area_click=true;	
				_mscale=_scale;
				mClickPosition.mX = e.getX();
				mClickPosition.mY = e.getY();
				return true;
			}
			return false;
			
		case MotionEvent.ACTION_MOVE:
			return on_area_click;
		case MotionEvent.ACTION_UP:
			// A tap counts only when the scale did not change since the press, ruling out a pinch
			// zoom, and the finger moved less than 20 px.
			if (_mscale == _scale
					&& mClickPosition.distance(e.getX(), e.getY()) < 20.0f) {
				int xt = (int) ((e.getX() - _dx) / _scale);
				int yt = (int) ((e.getY() - _dy) / _scale);
				if(xt>0 && xt<_w &&
					yt>0 && yt<_h){
					_parent.focus(this);
					doClick(xt, yt);
					
					KeyboardView keyboard = Game.mKeyboard;
					if (keyboard != null) {
						keyboard.setTooltipText(null);
						
						if (mSett._format == PageObjectAnswerElement.AnswerFormat.text) {
							_parent.showKeyboard(KeyboardView.KeyboardType.text, this);
						} else {
							_parent.showKeyboard(KeyboardView.KeyboardType.numbers, this);
							// The number keyboard disables the unknown and operator buttons,
							// leaving digits for numeric answers.
							Game.mKeyboard.setEnabledButton('?', false); // Unknown
							Game.mKeyboard.setEnabledButton('+', false); // Plus
							Game.mKeyboard.setEnabledButton('-', false); // Minus
							Game.mKeyboard.setEnabledButton('*', false); // Mult
							Game.mKeyboard.setEnabledButton('/', false); // Div
						}
					}
					return false;
				}
				else
				{
					this.focused=false;
				}
			} 
			break;
		}
		return false;
	}

	@Override
	public void renderTex(Paint paint, Canvas c, float posx, float posy,
			float targetWidth, float fullMagazineScale, float scale_cx,
			float scale_cy, float scale_r) {
		if(should_load)	Load(); 
		// The answer fits the target width but never grows past the magazine scale: targetWidth
		// 256 with _w 320 gives scale 0.8 and z = 51.2.
		float scale = Math.min(fullMagazineScale, targetWidth / _w);
		float z = scale * _tileSize;
		
		renderCells(paint, c, posx, posy, z, scale);
	}

	@Override
	public void step(float dt) {
		super.step(dt);
	}

	@Override
	public void updatePageState(float parentX, float parentY, float fs) {
		PageElement el = Settings_2;
		_dx = parentX + el.x * fs;
		_dy = parentY + el.y * fs;
		_dw = _w * fs;
		_dh = _tileSize * fs;
		// The scale maps the unscaled _w onto the element's width: el.width 160 at fs 2 with _w
		// 320 gives _scale 1.
		_scale = el.width * fs / _w;
		
	}
	
}
