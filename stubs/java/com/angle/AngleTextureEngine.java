// Stand-in for the Angle engine's AngleTextureEngine: keeps track of the GL textures and deletes them on the GL thread.
package com.angle;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.microedition.khronos.opengles.GL10;

public class AngleTextureEngine {
	/** Textures that hold a GL texture name in the current GL context. */
	private final Set<AngleTexture> mLinked = Collections.newSetFromMap(new WeakHashMap<AngleTexture, Boolean>());
	private final ArrayList<AngleTexture> mToDelete = new ArrayList<>();
	private volatile boolean mHasGL;
	private volatile boolean mNPOT = true;

	/**
	 * Frees the texture's GL texture. It may be called from any thread; the GL delete runs at
	 * the start of the next frame on the GL thread.
	 */
	public void deleteTexture(AngleTexture texture) {
		if (texture == null || !mHasGL)
			return;
		synchronized (mToDelete) {
			mToDelete.add(texture);
		}
	}

	/** GL thread, start of a frame: runs the deletes asked for since the last frame. */
	void runDeletes(GL10 gl) {
		AngleTexture[] textures;
		synchronized (mToDelete) {
			textures = mToDelete.toArray(new AngleTexture[0]);
			mToDelete.clear();
		}
		for (AngleTexture texture : textures) {
			int id = texture.unlink();
			synchronized (mLinked) {
				mLinked.remove(texture);
			}
			if (id > 0)
				gl.glDeleteTextures(1, new int[]{id}, 0);
		}
	}

	/**
	 * GL thread, new GL context: the old texture names are gone with the old context, so every
	 * texture links again when it is next bound.
	 */
	void surfaceCreated(GL10 gl) {
		mHasGL = true;
		String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
		mNPOT = extensions != null && extensions.contains("npot");
		synchronized (mToDelete) {
			mToDelete.clear();
		}
		AngleTexture[] textures;
		synchronized (mLinked) {
			textures = mLinked.toArray(new AngleTexture[0]);
			mLinked.clear();
		}
		for (AngleTexture texture : textures)
			texture.unlink();
	}

	void linked(AngleTexture texture) {
		synchronized (mLinked) {
			mLinked.add(texture);
		}
	}

	/**
	 * Without NPOT support, a bitmap whose sides are not powers of two is copied into the top
	 * left corner of one that is; crops count pixels from there, so they stay the same.
	 */
	Bitmap forUpload(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int pw = w <= 1 ? 1 : Integer.highestOneBit(w - 1) << 1;
		int ph = h <= 1 ? 1 : Integer.highestOneBit(h - 1) << 1;
		if (mNPOT || (pw == w && ph == h))
			return bitmap;
		Bitmap padded = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888);
		new Canvas(padded).drawBitmap(bitmap, 0, 0, null);
		return padded;
	}
}
