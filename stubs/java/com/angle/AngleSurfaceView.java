// Stand-in for the Angle engine's AngleSurfaceView: the GL view that steps and draws the root AngleUI, passes it the touches and publishes the surface size and UI scales.
package com.angle;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AngleSurfaceView extends GLSurfaceView {
	/** Surface size in pixels; UI coordinates have their origin at the top left. */
	public static int roWidth;
	public static int roHeight;
	/** UI scales against a 1080 x 1920 screen: rScaleX = short side / 1080, rScaleY = long side / 1920. */
	public static float rScaleX = 1;
	public static float rScaleY = 1;
	/** Physical scale: density in dpi / 480. */
	public static float rScaleInch = 1;
	public static boolean portrait = true;
	/** GL_MAX_TEXTURE_SIZE; 2048 until the GL thread has read it. */
	public static int MAX_TEXTURE_SIZE;
	public static Context mContext;

	/** The frame (step and draw) and size changes run under this lock, one at a time. */
	private final Object mFrameLock = new Object();
	private final AngleTextureEngine mTextureEngine = new AngleTextureEngine();
	private volatile AngleUI mUI;
	/** Set on resume, so that the paused time is not passed to step() as one long frame. */
	private volatile boolean mRestartClock;

	public AngleSurfaceView(Context context) {
		this(context, null);
	}

	public AngleSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		if (MAX_TEXTURE_SIZE == 0)
			MAX_TEXTURE_SIZE = 2048;
		// The display size stands for the surface size until the view is laid out.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		setSize(metrics.widthPixels, metrics.heightPixels);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setRenderer(new Renderer());
	}

	public AngleTextureEngine getTextureEngine() {
		return mTextureEngine;
	}

	/** Makes ui the root: it is stepped every frame, drawn when hasDraw(), and gets the touches. */
	public void setUI(AngleUI ui) {
		mUI = ui;
	}

	/** Stops the GL thread; the Activity calls it from its onPause(). */
	@Override
	public void onPause() {
		super.onPause();
	}

	/** Restarts the GL thread; the Activity calls it from its onResume(). */
	@Override
	public void onResume() {
		mRestartClock = true;
		super.onResume();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setSize(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		AngleUI ui = mUI;
		if (ui != null)
			ui.onTouchEvent(event);
		return true;
	}

	/** Publishes a new surface size and the scales; the root UI hears of a change through surfaceChanged(). */
	private void setSize(int width, int height) {
		if (width <= 0 || height <= 0)
			return;
		synchronized (mFrameLock) {
			if (width == roWidth && height == roHeight)
				return;
			roWidth = width;
			roHeight = height;
			portrait = height >= width;
			rScaleX = Math.min(width, height) / 1080f;
			rScaleY = Math.max(width, height) / 1920f;
			rScaleInch = getResources().getDisplayMetrics().densityDpi / 480f;
			AngleUI ui = mUI;
			if (ui != null)
				ui.surfaceChanged();
		}
	}

	private class Renderer implements GLSurfaceView.Renderer {
		/** Frames still to draw after the last dirty one, so that every buffer of the swap chain holds the current picture. */
		private static final int SWAP_BUFFERS = 3;
		private int mFramesToDraw;
		private long mLastFrame;

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			int[] size = new int[1];
			gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, size, 0);
			if (size[0] > 0)
				MAX_TEXTURE_SIZE = size[0];
			mTextureEngine.surfaceCreated(gl);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glClearColor(0, 0, 0, 1);
			mLastFrame = 0;
			mFramesToDraw = SWAP_BUFFERS;
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			setSize(width, height);
			gl.glViewport(0, 0, roWidth, roHeight);
			mFramesToDraw = SWAP_BUFFERS;
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			mTextureEngine.runDeletes(gl);
			long now = System.nanoTime();
			if (mRestartClock) {
				mRestartClock = false;
				mLastFrame = 0;
			}
			float seconds = mLastFrame == 0 ? 0 : (now - mLastFrame) / 1e9f;
			mLastFrame = now;
			synchronized (mFrameLock) {
				AngleUI ui = mUI;
				if (ui == null) {
					gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
					return;
				}
				ui.step(seconds);
				if (ui.hasDraw())
					mFramesToDraw = SWAP_BUFFERS;
				if (mFramesToDraw > 0) {
					mFramesToDraw--;
					gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
					ui.draw(gl);
				}
			}
		}
	}
}
