/*
 * A GL screen button that draws either a sprite rectangle or a text string. It zooms between 1 and
 * 1.1 while pressed and can fade in, fade out and remove itself, remove itself after a delay, or
 * blink. A touch down inside its bounds captures the gesture, and a release inside calls the
 * listener's itemPressed with the id. step drives opacity and zoom each frame and sets doDraw on
 * every change; init derives the base size from the sprite or the text.
 */
package com.obnevo.puzzlebook;

import android.view.MotionEvent;

import com.angle.AngleFont;
import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;

import javax.microedition.khronos.opengles.GL10;

public class SButton extends ScreenObject {
    /**
     * added() resets these to 1 and 0.
     */
    float scale = 0.8f;
    float scaleStep = 0.2f;
    int[] btn;
    /**
     * Four-value sprite descriptors for G.draw. init takes the absolute third and fourth values as
     * width and height, so EXIT gives 100×100.
     */
    public static int[] EXIT = new int[]{100,350,100,-100};
    public static int[] BROWSE = new int[]{0,109,358, -53};
    public static int[] ABOUT = new int[]{0,164,482, -53};
    public static int[] SETTINGS = new int[]{0,350,100, -100};
    int[] bbb = new int[] {1, 1, 1, -1};
    int id;
    public boolean drawLight;
    IPressButton pressListener;
    private long mPressDelay;
    AngleString aText;
    float mBaseScale = 1;
    float mTextScale = 1;
    /**
     * Opacity change per step: positive fades in, negative fades out and then removes the button,
     * and 0 means no fade.
     */
    float mSlowRemoveSpeed;
    /**
     * Time left before removal, counted down by step's timeStep.
     */
    float mSlowRemoveTime = 0;
    /**
     * Current opacity from 0 to 1; it is multiplied by alphaMod when drawing.
     */
    float alphaBlink = 1;
    float alphaBlinkStep = 0.05f;
    float alphaMod = 1;
    private boolean mBlinking;
    AngleTexture mTexture = null;
    public boolean noTextScale = false;
    public int vAlign = 1;
	/**
	 * True from a DOWN inside the bounds until the UP, so MOVE and UP are handled only for
	 * gestures that started on the button.
	 */
	boolean hookEvent = false;

    public SButton(int[] b, int id, IPressButton listener) {
        pressListener = listener;
        drawLight = true;
        this.id = id;
        btn = b;
        this.init();
    }

	public SButton(int button_id, int id, String text, IPressButton listener, boolean light, int fade,
		float tsc, AngleFont font, boolean noscale) {
		pressListener = listener;
        drawLight = light;
        this.id = id;
        noTextScale = noscale;
		mTextScale = tsc;
		if (text != null)
			aText = new AngleString(font, text, 0, 0, 1);
        // A non-zero fade starts the button invisible and fades it in over fade steps. For
        // example, fade=4 adds 0.25 per step and reaches 1 on the fourth.
        if (fade != 0) {
			alphaBlink = 0;
			this.mSlowRemoveSpeed = 1.0f/fade;
		}
        this.init();
	}
	
	@Override
	public void added() {
		// Adding resets to full size and cancels any pending fade-out or timed removal; a pending
		// fade-in is kept, otherwise opacity is reset to full.
		scale = 1;
		scaleStep = 0;
		if (mSlowRemoveSpeed <= 0) {
	        alphaBlink = 1;
            mSlowRemoveSpeed = 0;
		}
        mSlowRemoveTime = 0;
		super.added();
	}

    /**
     * Fades out from full opacity over fadeCount steps, after which step removes the button; for
     * example, 10 gives -0.1 per step. It does nothing when the button is detached.
     */
    public void remove(int fadeCount) {
        if (getParent() == null) return;
	    mSlowRemoveSpeed = -1.0f/fadeCount;
	    alphaBlink = 1;
    }
	
	public void removeAfter(float time) {
        if (getParent() == null) return;
	    mSlowRemoveTime = time;
	    alphaBlink = 1;
    }
	
	public void setBlink(boolean blink) {
		mBlinking = blink;
	}

	@Override
    public void draw(GL10 gl) {
        if (!isVisible()) {
            super.draw(gl);
            return;
        }
		if (mTexture != null)
			G.bindTexture(mTexture, gl, GL10.GL_LINEAR);
		// Scaling around the centre: a 100-wide sprite at scale 1.1 draws 110 wide with dx=-5.
		float width = getWidth()*scale, height = getHeight()*scale;
		float dx = getWidth()/2-width/2, dy = getHeight()/2-height/2;
        gl.glColor4f(1, 1, 1, alphaBlink*alphaMod);
		if (drawLight && alphaBlink == 1)
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        if (btn != null)
            G.draw(gl, btn, rx()+dx, ry()+dy, width, height);
        if (aText != null) {
			aText.mAlpha = alphaBlink*alphaMod;
			aText.mScale = mBaseScale*scale*mTextScale*(noTextScale? 1 :AngleSurfaceView.rScaleX);
			// shrink the text to fit the unscaled button height
			if (aText.getHeight() > this.height*mBaseScale*(noTextScale? 1 :AngleSurfaceView.rScaleX) && scale == 1) {
				// The shrink factor replaces mTextScale, so later frames keep it. For example, an
				// allowed height of 40 and a text height of 50 make mTextScale 0.8.
				aText.mScale *= mTextScale = (this.height*mBaseScale*(noTextScale? 1 :AngleSurfaceView.rScaleX))/aText.getHeight();
			}
            aText.mPosition.mX = (rx()+getWidth()/2);
			// 0 aligns to the top, 1 centres vertically and 2 places the text at the bottom edge;
			// any other value leaves Y unchanged.
			switch (vAlign) {
				case 0: aText.mPosition.mY = (ry()); break;
				case 1: aText.mPosition.mY = ry()+(getHeight()/2-aText.getHeight()/2); break;
				case 2: aText.mPosition.mY = ry()+(getHeight()); break;
			}
            aText.draw(gl);
        }
        if (drawLight & alphaBlink == 1)
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Cleared after each draw; step and setText set it again when something changes.
        doDraw = false;
		super.draw(gl);
	}

    public void setText(String s) {
	    if (aText != null) {
	        aText.set(s);
	        // init uses the sprite size first, so a sprite button keeps its size when its text
	        // changes.
	        init();
	        doDraw = true;
        }
    }

    @Override
    public float getWidth() {
        // Stored width and height are unscaled; these getters apply the base scale and screen
        // scale.
        return width*mBaseScale* AngleSurfaceView.rScaleX;
    }

    @Override
    public float getHeight() {
        return height*mBaseScale* AngleSurfaceView.rScaleY;
    }

    public void init() {
        if (btn != null) {
            this.width = Math.abs(btn[2]);
            this.height = Math.abs(btn[3]);
        } else if (aText != null) {
            // Text sizes are divided by rScaleX for both axes unless noTextScale, because getWidth
            // and getHeight reapply screen scaling.
            this.width = aText.getWidth()/(noTextScale? 1 : AngleSurfaceView.rScaleX);
            this.height = aText.getHeight()/(noTextScale? 1 : AngleSurfaceView.rScaleX);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An invisible or fully transparent button ignores touches and lets others handle them.
        if (!isVisible() || alphaBlink == 0) return false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (pressListener != null &&
					event.getX() >= rx() && event.getX() <= rx()+getWidth() && event.getY() >= ry() && event.getY() <= ry()+getHeight()) {
            
				scaleStep = 0.02f;
				hookEvent = true;
            } else return false;
		} else if (hookEvent && event.getAction() == MotionEvent.ACTION_UP) {
            scaleStep = -0.02f;
			hookEvent = false;
            if (pressListener != null && in(event.getX(), event.getY())) {
                // A press fires only when more than 100 ms have passed since the last release
                // inside, no fade or timed removal is pending, and the button is still attached.
                // mPressDelay is updated on every release inside, even a suppressed one, so rapid
                // taps keep being ignored.
                if ((System.currentTimeMillis()-mPressDelay > 100 && mSlowRemoveSpeed == 0 && mSlowRemoveTime == 0 && getParent() != null)) {
                    DBUtil.mLastErrInfo = "SButton Press: "+((aText != null)? aText.mString :id);
                    pressListener.itemPressed(id, this);
                }
                mPressDelay = System.currentTimeMillis();
            }
			return true;
		} else
		if (hookEvent && event.getAction() == MotionEvent.ACTION_MOVE) {
            // While dragging, the button zooms back in on re-entry and shrinks on leaving, but
            // only after the previous zoom animation has stopped.
            if (in(event.getX(), event.getY()) && scale <= 1 && scaleStep == 0)
                scaleStep = 0.02f;
            else if (!in(event.getX(), event.getY()) && scale >= 1.1f && scaleStep == 0)
                scaleStep = -0.02f;
        }
		return hookEvent;
    }

	@Override
	public void step(float timeStep) {
	    if (!isVisible()) {
            super.step(timeStep);
            return;
        }
        // Size is computed lazily when nothing gave a width yet.
        if (width == 0) {
            this.init();
        }
		// Only one effect runs per step: a fade first, then a timed removal, then blinking.
		if (mSlowRemoveSpeed != 0) {
            alphaBlink += mSlowRemoveSpeed;
            if (alphaBlink <= 0 && mSlowRemoveSpeed < 0) {
                if (getParent() != null)
                    getParent().removeObject(this);
            } else if (alphaBlink >= 1 && alphaBlink > 0)
                mSlowRemoveSpeed = 0;
            doDraw = true;
        } else if (mSlowRemoveTime > 0) {
            mSlowRemoveTime -= timeStep;
            if (mSlowRemoveTime <= 0) {
                mSlowRemoveTime = 0;
                getParent().removeObject(this);
            }
        } else if (mBlinking) {
            // Blinking moves opacity by 0.05 per step and reverses at 0 and 1, taking 20 steps
            // each way.
            alphaBlink += alphaBlinkStep;
            if (alphaBlink > 1) {alphaBlink = 1; alphaBlinkStep = -alphaBlinkStep;}
            else if (alphaBlink < 0) {alphaBlink = 0; alphaBlinkStep = -alphaBlinkStep;}
            doDraw = true;
        }
		if (scaleStep == 0) {
            super.step(timeStep);
            return;
        }
		// The zoom is clamped to 1 to 1.1, and reaching either end stops the animation. A press at
		// 0.02 per step goes from 1 to 1.1 in 5 steps.
		scale += scaleStep;
		if (scale > 1.1) {
            scale = 1.1f; scaleStep = 0;
        }
		if (scale < 1f) {
            scale = 1; scaleStep = 0;
        }
		doDraw = true;
        super.step(timeStep);
	}
}
