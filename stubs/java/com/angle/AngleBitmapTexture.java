// Stand-in for the Angle engine's AngleBitmapTexture: a texture of one whole bitmap, given or read from a file.
package com.angle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class AngleBitmapTexture extends AngleTexture {
	/** Crop of the whole image for G.draw: {0, height, width, -height}. */
	public int[] crop;
	private final Bitmap mSource;
	private final String mFilePath;

	/** A texture of the bitmap (it is used as it is, not copied). */
	public AngleBitmapTexture(AngleTextureEngine engine, Bitmap bitmap) {
		super(engine);
		mSource = bitmap;
		mFilePath = null;
		mBitmap = bitmap;
		isPreloaded = true;
		if (bitmap != null) {
			mWidth = bitmap.getWidth();
			mHeight = bitmap.getHeight();
		}
		crop = new int[]{0, mHeight, mWidth, -mHeight};
	}

	/** A texture of the image file; the file is decoded when the texture is preloaded or linked. */
	public AngleBitmapTexture(AngleTextureEngine engine, String filePath) {
		super(engine);
		mSource = null;
		mFilePath = filePath;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, bounds);
		mWidth = Math.max(0, bounds.outWidth);
		mHeight = Math.max(0, bounds.outHeight);
		crop = new int[]{0, mHeight, mWidth, -mHeight};
	}

	@Override
	public Bitmap create() {
		if (mFilePath == null)
			return mSource;
		Bitmap bitmap = BitmapFactory.decodeFile(mFilePath);
		if (bitmap != null)
			crop = new int[]{0, bitmap.getHeight(), bitmap.getWidth(), -bitmap.getHeight()};
		return bitmap;
	}
}
