/*
 * Draws a single shared bar across the top of the magazine UI that fills from empty to full width
 * over Settings.AD_WARN_TIME and then removes itself. show() creates the instance lazily, adds it
 * to Game.mMagazineUI and refuses to re-show it within 10 seconds of the last show. step() counts
 * the remaining time down, draw() turns that time into bar width, and hide() runs once the count
 * reaches zero.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class AdPreviewLine extends ScreenObject {

	protected int[] _paint = new int[] { 672 + 16, 32 + -9, 16, -16 };

    private static long last_shown = 0;
    /**
     * Remaining seconds; the setting is divided by 1000, so it is read as milliseconds.
     */
    private float animate_start = Settings.AD_WARN_TIME/1000.0F;

    static AdPreviewLine mInstance;

    public AdPreviewLine(AngleSurfaceView view, Context c){
        width = AngleSurfaceView.roWidth;
        height = AngleSurfaceView.rScaleY*4;
        setVisible(false);
    }

    public static void hide(){
        if(mInstance!=null && mInstance.isVisible()) {
            mInstance.setVisible(false);
            try {
                // Any failure here is ignored, including when Game.mMagazineUI is null.
                Game.mMagazineUI.mPageView.reloadTexture();
            } catch(Exception e){}
        }
    }

    public static boolean show(){
        try {
            if (mInstance == null) {
                mInstance = new AdPreviewLine(Game.Instance.mGLSurfaceView, Game.Instance);
                mInstance.redraw();
            }
        } catch (Exception err){
            Log.w(Game.TAG, err.getLocalizedMessage(), err);
        }
        if(mInstance == null)
            return false;
        // An already visible, attached bar is only redrawn, and its timer is not restarted.
        if(mInstance.isVisible() && mInstance.getParent()!=null){
            mInstance.redraw();
        } else {
            // Throttle: a second show() within 10000 ms of the last one returns false and adds
            // nothing.
            if(System.currentTimeMillis()-last_shown > 10000) {
                last_shown = System.currentTimeMillis();
                mInstance.animate_start = Settings.AD_WARN_TIME / 1000.0F;
                mInstance.setVisible(true);
                if(Game.mMagazineUI!=null)
                    Game.mMagazineUI.addObject(mInstance);
            } else
                return false;
        }
        return true;
    }

	@Override
	public void draw(GL10 gl) {
		doDraw = false;
		if(!isVisible()) return;
        G.bindTexture(Game.mGameTexture, gl, 9729);
        float width = 1f;
        if(animate_start>0){
            // Example: with AD_WARN_TIME 3000 and 1.5 s left, width = 1 - 1.5/3 = 0.5, so half of
            // roWidth is drawn; at zero it stays full.
            width = 1-animate_start/(Settings.AD_WARN_TIME/1000.0F);
        }
		gl.glColor4f(0.266F, 0.541F, 1.0F, 1.0F);
        G.draw(gl, this._paint, 0, 0, AngleSurfaceView.roWidth*width, 10f);
		super.draw(gl);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

    @Override
    public void step(float timePassed){
        if(animate_start>0) {
            animate_start -= timePassed;
            // The clamp keeps width at most 1; the next step with zero left calls hide().
            if (animate_start<0) animate_start = 0;
            redraw();
        } else {
            // hide() only acts while the bar is visible, so later steps do nothing more.
            hide();
        }
        super.step(timePassed);
    }
}
