/*
 * Renders a player card into a bitmap for an OpenGL texture: the player's avatar, a background
 * image, and up to three text lines for name, email and rank. create() sizes the card from the
 * screen scale, pads it to a power-of-two square when needed, and records the padded size and the
 * crop of the drawn area.
 */
package com.obnevo.puzzlebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;
import com.crosswordshop2.R;

import java.io.FileOutputStream;
import java.io.IOException;

public class ShopLoginTexture extends AngleTexture {
 	int CGREEN = Color.argb(255, 132, 206, 126);
 	/**
 	 * Set by create() to the drawn width by height area, with the top at height and a negative
 	 * height; null until then.
 	 */
 	int[] _crop;
 	private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
 	private final Paint paint = new Paint();
 	String _name;
 	String _email;
 	String _rank;

 	public ShopLoginTexture(String name, String email, String rank) {
 		super(Game.Instance.mGLSurfaceView.getTextureEngine());
 		paint.setAntiAlias(true);
 		paint.setFilterBitmap(true);
 		paint.setDither(true);
 		paint.setTypeface(Typeface.DEFAULT_BOLD);
 		paint.setColor(Color.WHITE);
 		_name = name;
 		_email = email;
 		_rank = rank;
 	}

 	/**
 	 * Writes to the app folder as name.png; the quality of 100 has no effect on PNG, which is
 	 * lossless, and an IOException is only printed.
 	 */
 	public static void saveBitmap(Bitmap bm, String name) {
 		try {
 			FileOutputStream out = new FileOutputStream(DBUtil.appFolder(Game.Instance) + "//" + name + ".png");
 			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
 			out.flush();
 			out.close();
 				
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
 	}

 	@Override
 	public Bitmap create() {
 		sBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
 		Bitmap bitmap = null;
 		Bitmap iconBitmap = null;
 		try {
 			// decodeFile returns null when the avatar file is missing or cannot be decoded; the
 			// card is then drawn without it.
 			iconBitmap = BitmapFactory.decodeFile(DBUtil.getAppPath("user/" + Game.mCurrentPlayerID + ".jpg"));
 			int width = (int)(600 * AngleSurfaceView.rScaleInch);
 			int height = (int)(128 * AngleSurfaceView.rScaleInch);
 			int texWidth = width;
 			int texHeight = height;
 			// With rScaleInch 1.5 the card is 900 by 192; 900 is not a power of two, so the loop
 			// doubles npsize up to 1024 and the texture becomes 1024 by 1024 while the drawing
 			// stays 900 by 192.
 			if (!G.isNPOTSupported) {
 				if (((width - 1) & width) != 0 || ((height - 1) & height) != 0) {
 					// round up to a square power-of-two texture
 					int nsize = Math.max(width, height);
 					int npsize = 1;
 					int it = 0;
					while (npsize < nsize) {
						it++;
						npsize = 1 << it;
					}
 					texWidth = npsize;
 					texHeight = npsize;
 				}
 			}
 			// ARGB_8888 takes 4 bytes per pixel; gc is requested when free memory is below three
 			// times that, e.g. 1024 × 1024 × 12, about 12.6 MB.
 			if (DBUtil.getAvailableMemory() < texWidth * texHeight * 12) {
 				System.gc();
 			}
 			bitmap = Bitmap.createBitmap(texWidth, texHeight, Bitmap.Config.ARGB_8888);
 			Canvas c = new Canvas(bitmap);

 			if (iconBitmap != null) {
 				final Rect srcRectFull = new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
 				final Rect dstRectFull = new Rect((int)(25 * AngleSurfaceView.rScaleInch), (int)(18 * AngleSurfaceView.rScaleInch), (int)(123 * AngleSurfaceView.rScaleInch), (int)(116 * AngleSurfaceView.rScaleInch));
 				c.drawBitmap(iconBitmap, srcRectFull, dstRectFull, paint);
 			}

 			// Drawn after the avatar and stretched to the card size, not the padded size, so it
 			// covers the avatar square wherever it is opaque.
 			Bitmap bg = DBUtil.initResourceBitmap(R.drawable.login_bg);
 			if (bg != null) {
 				Rect srcRectFull = new Rect(0, 0, bg.getWidth(), bg.getHeight());
 				Rect dstRectFull = new Rect(0, 0, width, height);
 				c.drawBitmap(bg, srcRectFull, dstRectFull, paint);
 			}

 			// x 147 with baselines 45, 77 and 109 (all scaled) stacks the three lines right of the
 			// avatar; a null field skips its line.
 			if (_name != null) {
 				paint.setTextSize(35 * AngleSurfaceView.rScaleInch);
 				paint.setColor(Color.WHITE);
 				float wTextPos = 147 * AngleSurfaceView.rScaleInch;
 				float hTextPos = 45 * AngleSurfaceView.rScaleInch;
 				c.drawText(_name, wTextPos, hTextPos , paint);
 			}

 			if (_email != null) {
 				paint.setTextSize(28 * AngleSurfaceView.rScaleInch);
 				paint.setColor(Color.LTGRAY);
 				float wTextPos = 147 * AngleSurfaceView.rScaleInch;
 				float hTextPos = 77 * AngleSurfaceView.rScaleInch;
 				c.drawText(_email, wTextPos, hTextPos , paint);
 			}

 			if (_rank != null) {
 				paint.setTextSize(28 * AngleSurfaceView.rScaleInch);
 				paint.setColor(CGREEN);
 				float wTextPos = 147 * AngleSurfaceView.rScaleInch;
 				float hTextPos = 109 * AngleSurfaceView.rScaleInch;
 				c.drawText(_rank, wTextPos, hTextPos , paint);
 			}

 			if (iconBitmap != null) {
 				iconBitmap.recycle();
 			}

 			if (bg != null) {
 				bg.recycle();
 			}
 	        // mWidth and mHeight take the padded texture size, while _crop keeps the unpadded card
 	        // size.
 	        mWidth = texWidth;
 	        mHeight = texHeight;
 	        _crop = new int[] {0, height, width, -height};
 		} catch (Exception e) {
 			DBUtil.postError(e);
 			return iconBitmap;
 		}
 		return bitmap;
 	}

}
