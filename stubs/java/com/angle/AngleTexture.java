// Stand-in for the Angle engine's AngleTexture: a bitmap made by create() and uploaded to a GL texture on the GL thread.
package com.angle;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public class AngleTexture {
	protected final AngleTextureEngine mEngine;
	/** GL texture name; -1 until linkToGL has run on the GL thread. */
	public volatile int mHWTextureID = -1;
	/** The bitmap has been made by preLoad (it may be null if create() gave none). */
	public volatile boolean isPreloaded;
	public volatile boolean isPreloading;
	/** The pixels are on the GL texture. */
	public volatile boolean isCreated;
	/** The project builds this texture's bitmap on a worker thread (preLoad); linkToGL builds it itself when it is missing. */
	protected boolean isAsync;
	/** Size of the bitmap in pixels. */
	public int mWidth;
	public int mHeight;
	protected volatile Bitmap mBitmap;

	public AngleTexture(AngleTextureEngine engine) {
		mEngine = engine;
	}

	/** Makes the texture's pixels; the subclasses override it. May return null. */
	public Bitmap create() {
		return null;
	}

	/** The CPU bitmap (null before preLoad and after releasePreload). */
	public Bitmap getBitmap() {
		return mBitmap;
	}

	/** Builds the bitmap through create() on the calling thread, unless it is already built or being built. */
	public void preLoad() {
		synchronized (this) {
			if (isPreloading || isPreloaded)
				return;
			isPreloading = true;
		}
		Bitmap bitmap = null;
		try {
			bitmap = create();
		} finally {
			synchronized (this) {
				mBitmap = bitmap;
				if (bitmap != null) {
					mWidth = bitmap.getWidth();
					mHeight = bitmap.getHeight();
				}
				isPreloaded = true;
				isPreloading = false;
				notifyAll();
			}
		}
	}

	/**
	 * Drops the CPU bitmap. A texture already on GL stays drawable; one that is not has to be
	 * preloaded again.
	 */
	public synchronized void releasePreload() {
		mBitmap = null;
		if (!isCreated)
			isPreloaded = false;
	}

	/**
	 * On the GL thread: uploads the bitmap (building it first if needed) and sets mHWTextureID
	 * and isCreated. When there are no pixels the texture still gets a name, with isCreated
	 * false.
	 */
	public void linkToGL(GL10 gl) {
		synchronized (this) {
			if (mHWTextureID > 0)
				return;
			while (isPreloading) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
			if (mBitmap == null || mBitmap.isRecycled()) {
				mBitmap = null;
				isPreloaded = false;
			}
		}
		preLoad();
		synchronized (this) {
			if (mHWTextureID > 0)
				return;
			int[] ids = new int[1];
			gl.glGenTextures(1, ids, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			Bitmap bitmap = mBitmap;
			if (bitmap != null && !bitmap.isRecycled()) {
				Bitmap upload = mEngine.forUpload(bitmap);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, upload, 0);
				if (upload != bitmap)
					upload.recycle();
				isCreated = true;
			} else {
				isCreated = false;
			}
			mHWTextureID = ids[0];
			mEngine.linked(this);
		}
	}

	/** Called by AngleTextureEngine on the GL thread once the GL texture is gone. */
	synchronized int unlink() {
		int id = mHWTextureID;
		mHWTextureID = -1;
		isCreated = false;
		return id;
	}
}
