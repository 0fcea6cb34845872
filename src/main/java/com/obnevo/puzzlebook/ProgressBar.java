/*
 * Draws a timed progress bar above a point on screen and runs a callback when it fills. show
 * stores the point and callback and starts the timer at 0. step adds time, makes the bar visible
 * once Lag seconds have passed, and after Duration more seconds hides it and runs the callback
 * once. hide stops it without running the callback.
 */
package com.obnevo.puzzlebook;

import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class ProgressBar extends ScreenObject {
    private float _fingerX, _fingerY;
    protected int[] _cursor = {688, 23, 16, -16};
    private Runnable _listener;
    /**
     * -1 means idle, and step then only advances the base class; show sets it to 0.
     */
    private float _elapsed = -1;

    public float Scale = 1.f;
    public float Duration = 1;
    public float Lag = 0.3f;

    public ProgressBar() {
        super();
        setVisible(false);
    }

    @Override
    public void draw(GL10 gl) {
        doDraw = false;
        if(!isVisible())
            return;
        G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
        final float scale = Scale * AngleSurfaceView.rScaleX;
        float w = 110 * scale, h = 10 * scale;
        // The bar is centred horizontally on the point and placed 13 bar heights above it.
        float x = _fingerX - w*0.5f, y = _fingerY - h*13f;
        float off = 2f * scale;
        float off2 = 1f * scale;

        gl.glColor4f(0, 0, 0, 1);
        G.draw(gl, _cursor, x, y, w, h);
        gl.glColor4f(1, 1, 1, 1);

        G.draw(gl, _cursor, x + off2, y + off2, w - off, h - off);
        // Filled width grows with time after the lag; with Lag 0.3, Duration 1 and _elapsed 0.8 it
        // is half the inner width.
        float W = (w - off)*((_elapsed - Lag) / Duration);
        gl.glColor4f(0, 0, 0, 1);
        G.draw(gl, _cursor, x + off2, y + off2, W, h - off);

        super.draw(gl);
    }

    public void hide() {
        setVisible(false);
        // Resetting to -1 and dropping the listener cancels a pending callback.
        _elapsed = -1;
        _listener = null;
    }

    public void show(float x, float y, Runnable listener) {
        _fingerX = x;
        _fingerY = y;
        _listener = listener;
        _elapsed = 0;
    }

    public void step(float time) {
        if(_elapsed == -1) {
            super.step(time);
            return;
        }
        _elapsed += time;
        if(_elapsed > Lag) {
            setVisible(true);
        }

        if(_elapsed - Lag > Duration) {
            setVisible(false);
            _elapsed = -1;
            if(_listener != null) {
                Runnable listener = _listener;
                // Cleared before running, so the listener fires only once.
                _listener = null;
                listener.run();
            }
        }

        super.step(time);
    }
}
