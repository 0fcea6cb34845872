// Stand-in for the Angle engine's AngleResourceTexture: a texture of one whole drawable resource, read unscaled.
package com.angle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AngleResourceTexture extends AngleTexture {
	/** Options for reading resource bitmaps: ARGB_8888, no density scaling. */
	public static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

	static {
		sBitmapOptions.inScaled = false;
		sBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	private final int mResId;

	public AngleResourceTexture(AngleTextureEngine engine, int resId) {
		super(engine);
		mResId = resId;
	}

	@Override
	public Bitmap create() {
		InputStream is = AngleSurfaceView.mContext.getResources().openRawResource(mResId);
		try {
			return BitmapFactory.decodeStream(is, null, sBitmapOptions);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}
}
