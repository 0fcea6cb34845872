/*
 * Draws a full-screen waiting overlay: a dark backdrop, a ring of ten fading, orbiting dots, an
 * optional percentage and an optional message, plus a skip button that can be attached on demand.
 * init creates one instance that is held statically, and the static methods change its state from
 * outside; show needs init to have run first. step advances the dots and requests redraws while
 * visible, and draw reads the shared message under syncText. Releasing the skip button raises
 * DBUtil.interrupt_request and hides the overlay through ShopView.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.view.MotionEvent;

import com.angle.AngleObject;
import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.crosswordshop2.R;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class ToolWait extends ScreenObject implements IPressButton 
{
	/**
	 * -1 means no percentage is drawn; show and hide reset it so a value from an earlier wait is
	 * not shown on the next display.
	 */
	public static int _percent = -1;
	private int[] _circle = {150, 343, 29, -29};
	static ToolWait mInstance;
	Context mContext;
	AngleSurfaceView mGLSurfaceView;
	AngleObject m_parent;
	TextButton btnSkip;
	protected int[] _paint = 	{688, 23, 16, -16};
	AngleString mPercentString;
	public static AngleString mText = null;
	/**
	 * Guards mText, which setText and hide replace while draw reads and positions it.
	 */
	public final static Object syncText = new Object();
	
	public static void init(AngleSurfaceView view, Context context, AngleObject parent )
	{
		mInstance = new ToolWait(view, context, parent);
	}
	
	public static int getPercent()
	{
		return _percent;
	}
	
	public static void setPercent(int percent)
	{
		_percent = percent;
		// _percent is stored even before init, but the string update and redraw request need the
		// instance.
		if (mInstance != null)
		{
			mInstance.doDraw = true;
			mInstance.mPercentString.set(_percent+"%");
		}
	}
	
	public static void setText(String msg)
	{
		if (mInstance != null)
			mInstance.doDraw = true;
		
		synchronized(syncText)
		{
			// A null message removes the text so draw skips it.
			if ( msg != null ) 
			{
				mText = new AngleString(Game.mainFont, msg, 0, 0, 1, 1.0f, 1.0f, 1.0f, 0.5f);
			}
			else 
				mText = null;
		}
	}
	
	public static String getText()
	{
		return mText != null ? mText.mOrigString : null;
	}
	
	public static void show()
	{
		_percent = -1;
		mInstance.setVisible(true);
	}
	
	public static void hide()
	{
		_percent = -1;
		synchronized(syncText)
		{
			mText = null;
			if ( mInstance!= null ) 
				mInstance.setVisible(false);
		}
	}
	
	public static void showSkipButton()
	{
		if ( mInstance != null ) 
		{
			mInstance.addObject(mInstance.btnSkip);
			
			// h_px is passed as the width and w_px as the height: at scale 1 on an 800-wide
			// surface the button is 450 by 150, with its left edge at 400 - 225 = 175 and its top
			// at half the height plus 240.
			float h_px = AngleSurfaceView.rScaleX * 450;
			float w_px = AngleSurfaceView.rScaleY * 150;
	    	float pos散_px = AngleSurfaceView.roHeight / 2.0f + AngleSurfaceView.rScaleY * 240.0f ;
	    	mInstance.btnSkip.setBounds( AngleSurfaceView.roWidth / 2.0f - h_px / 2.0f , pos散_px, h_px, w_px);
		}
	}

	public static void hideSkipButton()
	{
		if ( mInstance != null ) 
		{
			mInstance.removeObject(mInstance.btnSkip);
		}
	}
	
	
	/**
	 * Filled lazily on the first visible draw; until then step has no dots to advance.
	 */
	ArrayList<OrbitDot> mCircles = new ArrayList<OrbitDot>();
	
	public ToolWait(AngleSurfaceView surfaceView, Context context, AngleObject parent ) 
	{
		mContext = context;
		mGLSurfaceView = surfaceView;
		m_parent = parent;
		
		mPercentString = new AngleString(Game.mainFont, "", 0, 0, 1, 1.0f, 1.0f, 1.0f, 0.5f);
		
		setVisible(false);
		
		// Id 0 is the value itemPressed matches to run the cancel path.
		btnSkip = new TextButton(0, Game.r.getString(R.string.skip), this, this);
	}
	
	@Override
	public void draw(GL10 gl)
	{
		// Cleared on every draw; step sets it again each frame while visible, so redraws continue
		// only while shown.
		doDraw = false;
		if (!isVisible()) return;
		
		if ( mCircles.size() == 0 ) 
		{
			for (int i = 0; i < 10; i++)
			{
				// Every dot shares base (0,0), the screen centre once offset in draw; size
				// 100*rScaleX gives an offset of 50*rScaleX on each axis, a radius of about
				// 70.7*rScaleX.
				mCircles.add(new OrbitDot(0, 0, 100 * AngleSurfaceView.rScaleX));
			}
			// Spreads the dots evenly: k = 2π/10 ≈ 0.628 rad, so dot i starts 36·i degrees round.
			// The rotation also sets each dot's starting angle, so their alphas differ.
			float k = (float)(2*Math.PI)/mCircles.size();
			float a = 0;
			for(OrbitDot o: mCircles) 
			{
				o.rotate(a);
				a += k;
			}
		}
		
		G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
		gl.glColor4f(0.0f, 0.0f, 0.0f, 0.8f);
		G.draw(gl, _paint, 0, 0, AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);
		
		for(OrbitDot o: mCircles) 
		{
			gl.glColor4f(1.0f, 1.0f, 1.0f, o.alpha   );
			// Scale runs from 0.5 at alpha 0 toward 1 as alpha nears 1, so fading dots also
			// shrink.
			float a = (o.alpha+1)/2;
			G.draw(gl, _circle, 
					o.posX+AngleSurfaceView.roWidth/2, o.posY+AngleSurfaceView.roHeight/2, 
					_circle[2]*AngleSurfaceView.rScaleX*a, -_circle[3]*AngleSurfaceView.rScaleX*a);
		}
		
		// Drawn only after setPercent has stored 0 or more.
		if ( _percent > -1 ) 
		{			
			mPercentString.mPosition.mX = AngleSurfaceView.roWidth / 2 + AngleSurfaceView.rScaleX * 10 ; 
			mPercentString.mPosition.mY = AngleSurfaceView.roHeight / 2 - mPercentString.getHeight() / 4 ;
			mPercentString.draw(gl);
		}
		
		synchronized(syncText)
		{
			if ( mText != null ) 
			{
				mText.mPosition.mX = AngleSurfaceView.roWidth / 2 + AngleSurfaceView.rScaleX * 10 ; 
				// The vertical offset is scaled with rScaleX, the same factor as the horizontal
				// one.
				mText.mPosition.mY = AngleSurfaceView.roHeight/ 2 + AngleSurfaceView.rScaleX * 120; 		
				mText.draw(gl);
			}
		}
		
		super.draw(gl);
	}

	@Override
	public void step(float timeFactor) 
	{
		// Dots move one fixed step per call, independent of timeFactor.
		if ( isVisible() ) 
		{
			doDraw = true;
			for(OrbitDot o: mCircles) 
			{
				o.advance();
			}
		}
		super.step(timeFactor);
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) 
	{
		super.onTouchEvent(event);
		// Reports the event as handled exactly while the overlay is visible, after the base class
		// has seen it.
		return isVisible();
	}

	@Override
	public void itemPressed(int id, SButton sender) 
	{
		switch(id) 
		{
		case 0:
		{
			// Sets both flags first, then hides through ShopView.toolwaitHide rather than calling
			// hide directly.
			DBUtil.interrupt_request = true;
			Game.mMagazineUI.mShopView.syncIAPDone = true;
			Log.v(Game.TAG,"ToolWait cancel");
			ShopView.toolwaitHide();
			break;
		}
		}
	}

	/**
	 * Orbits its base by rotating a fixed offset vector; the accumulated angle drives both alpha
	 * and speed.
	 */
	class OrbitDot 
	{
		float posX, posY;
		float baseX, baseY;
		float alpha;
		float size;
		private double angle;
		float speed = (float)(Math.PI/60);
		AngleVector offset = new AngleVector();
		public OrbitDot(float baseX, float baseY, float size) 
		{
			alpha = 1;
			this.size = size;
			this.posX = this.baseX = baseX;
			this.posY = this.baseY = baseY;
			offset.set(size/2, size/2);
		}
		
		public void advance()
		{
			// Total angle in degrees, wrapped into [0,360); angle only grows, so the modulo does
			// the wrapping. Example: 3.5 rad ≈ 200.5°, k = 1.2, step π/60·1.2 = 3.6°, alpha ≈
			// 0.557.
			float a = (float)(angle * 180/Math.PI % 360);
			float k = 1f;
			if ( a < 90 ) k = 0.8f;
			else if ( a < 180 ) k = 1f;
			else if ( a < 270 ) k = 1.2f;
			else if ( a < 360 ) k = 1.4f;
			// Alpha climbs from 0 to just under 1 over each turn, then drops back to 0.
			alpha = a/360;
			rotate(speed * k);
		}
		
		public void rotate(float angle)
		{
			// Angle and offset are kept in step, and the position is rebuilt from the base after
			// every rotation.
			this.angle += angle;
			offset.rotate(angle);
			posX = baseX+offset.mX;
			posY = baseY+offset.mY;
		}
	}

	/**
	 * Flat button that draws its own background, pressed tint, bottom line and centred label, and
	 * reports a release to listener with its id.
	 */
	class TextButton extends ScreenObject 
	{
		boolean pressed;
		int buttonId;
		ScreenObject owner;
		AngleString label;
		IPressButton listener;
		
		public TextButton(int buttonId, String text, ScreenObject owner, IPressButton listener) 
		{
			label = new AngleString(Game.mainFont, text, 0, 0, 1);
			this.owner = owner;
			this.listener = listener;
			this.buttonId=buttonId;
		}
		

		@Override
		public void draw(GL10 gl) 
		{
			G.bindTexture(Game.mGameTexture, gl,  GL10.GL_LINEAR);
			
			label.color(0.3f, 0.3f, 0.3f, 1);
			
			gl.glColor4f(0.97f, 0.97f, 0.97f, 1);
			// All three fills use the outer ToolWait's _paint region.
			G.draw(gl, ToolWait.this._paint, rx(), ry(), getWidth(), getHeight());

			if ( pressed ) 
			{
				gl.glColor4f(0.7f, 0.9f, 0.7f, 1);
				G.draw(gl, ToolWait.this._paint, rx(), ry(), getWidth(), getHeight());
			}
			
			float inset = 2f;

			gl.glColor4f(0.78f, 0.78f, 0.78f, 1);
			// A 2-pixel strip along the bottom edge, starting at ry()+height-2.
			G.draw(gl, ToolWait.this._paint, rx(), ry()+getHeight()-inset, getWidth(), inset);
			
			// x is the horizontal midpoint; y is the vertical midpoint less half the label's
			// height.
			label.mPosition.set( rx()+getWidth()/2, ry()+getHeight()/2  - label.getHeight()/2); 			

			label.draw(gl);

			doDraw = false;
			super.draw(gl);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) 
		{
			doDraw = true;
			if(event.getAction() == MotionEvent.ACTION_DOWN) 
			{
				pressed = true;	
			}
			// Any ACTION_UP fires the listener, wherever it lands, with a null sender; itemPressed
			// does not read the sender.
			if(event.getAction() == MotionEvent.ACTION_UP) 
			{
				pressed = false;
				listener.itemPressed( buttonId, null);
			}
			return true;
		}


	}


	@Override
	public void added() {
	}
}
