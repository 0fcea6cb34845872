/*
 * Shows a round button that slides down from above the top edge near the right side, stays for
 * seven seconds and slides back out, or leaves early when tapped. One static instance is shared,
 * and show() attaches it and restarts the slide-in. step() runs three phases in turn: slide-in on
 * animate_start, a wait on animate_delay, then slide-out on animate_end, after which the dialog
 * detaches itself.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.view.MotionEvent;

import com.angle.AngleObject;
import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class VideoAdDialog extends ScreenObject
{
    private AngleObject        m_parent;
    AngleSurfaceView           mGLSurfaceView;
    Context                    mContext;
    /**
     * Slide time and wait time, in seconds.
     */
    private static final float ANIMATE_TIME   = 1.f;
    private static final float DELAY_TIME     = 7.f;
    private float              animate_start  = ANIMATE_TIME;
    private float              animate_end;
    private float              animate_delay  = .0f;
    VideoAdButton              mVideoAdButton;

    static VideoAdDialog        mInstance;

    /**
     * Skips the wait and starts the slide-out, but only after any slide-in has finished, because
     * each slide-in frame resets animate_delay.
     */
    public static void hide()
    {
        if (mInstance == null)
            return;

        if (mInstance.isVisible())
        {
            mInstance.animate_end = ANIMATE_TIME;
            mInstance.animate_delay = 0;
        }
    }

    /**
     * Each call restarts the slide-in from the top, even while the dialog is already visible.
     */
    public static void show()
    {
        if (mInstance == null)
        {
            mInstance = new VideoAdDialog(Game.Instance.mGLSurfaceView, Game.Instance, Game.mMagazineUI);
        }
        if (!mInstance.isVisible())
        {
            mInstance.m_parent.addObject(mInstance);
            mInstance.setVisible(true);
        }
        mInstance.animate_start = ANIMATE_TIME;
    }

    /**
     * The constructor already attaches the dialog to its parent while it is still invisible.
     */
    public VideoAdDialog(AngleSurfaceView glSurfaceView, Context context, AngleObject parent)
    {
        mContext = context;
        mGLSurfaceView = glSurfaceView;
        m_parent = parent;
        setVisible(false);
        m_parent.addObject(this);
        addObject(mVideoAdButton = new VideoAdButton(this, ""));
        added();
    }

    protected int _paint[] = new int[]
                           { 688, 23, 16, -16 };


    private class VideoAdButton extends ScreenObject
    {
        boolean       pressed;
        long          pressTime;

        boolean       active = true;

        int           circleShape[];
        int           iconShape[];
        ScreenObject  owner;

        VideoAdButton(ScreenObject parent, String buttonTitle)
        {
            super();
            owner = parent;
            circleShape = new int[]
            { 849, 615, 128, -128 };
            iconShape = new int[]
            { 360, 314, 70, -62 };
        }

        @Override
        public void draw(GL10 gl)
        {
            if (!isVisible())
                return;
            G.bindTexture(Game.mGameTexture, gl, 4354);

            if (circleShape != null)
            {
                // The circle is 60% of the button height and centred; the icon is half the circle
                // size and shifted slightly left of centre. The blend mode is restored to
                // source-alpha blending afterwards so later draws are not affected.
                gl.glBlendFunc(1, 771);
                float ss = getHeight() * 0.6f;
                float pre = ss / 2.f;
                if (pressed)
                    gl.glColor4f(0.5f, 0.5f, 0.5f, 0.5f);
                else
                    gl.glColor4f(0.44f, 0.74f, 0.94f, 1.f);
                G.draw(gl, circleShape, rx() + getWidth() / 2.f - pre, ry() + getHeight() / 2.f - pre, ss, ss);
                gl.glColor4f(0.1f, 0.1f, 0.12f, 1.f);
                G.draw(gl, iconShape, rx() + getWidth() / 2.f - pre / 1.6f, ry() + getHeight() / 2.f - pre / 2.f, pre,
                        pre);
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            }

            doDraw = false;
            super.draw(gl);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            // Releasing the button starts the slide-out through the outer hide().
            doDraw = true;
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                pressTime = System.currentTimeMillis();
                pressed = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                pressTime = 0;
                pressed = false;
                hide();
            }
            return true;
        }

        @Override
        public void step(float v)
        {
            super.step(v);
        }
    }

    @Override
    public void added()
    {
        relayout();
        super.added();
    }

    @Override
    public void draw(GL10 gl)
    {
        doDraw = false;
        if (!isVisible())
            return;
        super.draw(gl);
    }


    /**
     * The position follows the timers: y = (1 - animate_start) * size - size, so with size 256 the
     * button moves from -256 to 0 during the slide-in (-128 halfway). The slide-out uses
     * animate_end the same way to go back up, and x keeps a tenth of size between the button and
     * the right edge.
     */
    private void relayout()
    {
        if(mVideoAdButton != null)
        {
            float size = (int) (256 * AngleSurfaceView.rScaleInch);
            float y = 1 - animate_start;
            y *= size;
            y-=size;
            if(animate_end>0)
            {
                y = animate_end;
                y*=size;
                y-=size;
            }
            mVideoAdButton.setBounds(AngleSurfaceView.roWidth - size*1.1f, y, size, size);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

    @Override
    public void step(float v)
    {
        // During the slide-in, the dialog is moved up in its parent and the wait is reset to seven
        // seconds on every frame.
        if(animate_start > 0)
        {
            animate_start -= v;
            if(animate_start<0)animate_start = 0;
            relayout();
            m_parent.moveUp(this);
            animate_delay = DELAY_TIME;
        } else
        if(animate_delay>0)
        {
            animate_delay -=v;
            if(animate_delay < 0)
                animate_delay = 0;
            animate_end = ANIMATE_TIME;
        } else
        if (animate_end > 0)
        {
            animate_end -= v;
            if (animate_end <= 0)
            {
                animate_end = 0;
                if (mInstance != null)
                {
                    mInstance.setVisible(false);
                    mInstance.m_parent.removeObject(mInstance);
                }
            }
            relayout();
        }
        super.step(v);
    }
}
