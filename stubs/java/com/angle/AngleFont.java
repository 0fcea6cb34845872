// Stand-in for the Angle engine's AngleFont: a typeface rasterised once into a glyph atlas texture.
package com.angle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Arrays;

public class AngleFont {
	/** The glyphs: ASCII, Latin-1, Cyrillic and some typographic marks; any other char is drawn as '?'. */
	private static final char[] CHARS = charSet();
	/** Side of the opaque white patch in the bottom right corner of the atlas, for plain quads. */
	private static final int PATCH = 8;
	private static final int GAP = 2;

	/** The atlas. */
	public AngleTexture mTexture;
	/** Line height in pixels. */
	public int mHeight;
	private final int[] mWidths = new int[CHARS.length];
	/** Glyph crops {x, yBottom, width, -height} for G.draw, one per char of CHARS. */
	private final int[][] mCrops = new int[CHARS.length][];

	/**
	 * Rasterises the glyphs of the typeface (in the style, a Typeface.NORMAL/BOLD/... constant)
	 * at size pixels, in the colour r, g, b, a (0..255; white lets glColor4f tint the text).
	 */
	public AngleFont(AngleTextureEngine engine, Typeface typeface, float size, int style, int red, int green, int blue, int alpha) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.create(typeface, style));
		paint.setTextSize(size);
		paint.setColor(Color.argb(alpha, red, green, blue));
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		int ascent = metrics.ascent;
		mHeight = metrics.descent - metrics.ascent;
		if (mHeight <= 0) {
			mHeight = Math.max(1, (int) Math.ceil(size));
			ascent = -mHeight * 4 / 5;
		}
		long area = 0;
		for (int i = 0; i < CHARS.length; i++) {
			mWidths[i] = Math.max(1, (int) Math.ceil(paint.measureText(String.valueOf(CHARS[i]))));
			area += (long) (mWidths[i] + GAP) * (mHeight + GAP);
		}
		int width = powerOfTwo((int) Math.ceil(Math.sqrt(area)));
		for (int w : mWidths)
			width = Math.max(width, powerOfTwo(w + GAP));
		int x = 0, y = 0;
		for (int i = 0; i < CHARS.length; i++) {
			if (x + mWidths[i] > width) {
				x = 0;
				y += mHeight + GAP;
			}
			mCrops[i] = new int[]{x, y + mHeight, mWidths[i], -mHeight};
			x += mWidths[i] + GAP;
		}
		int height = powerOfTwo(y + mHeight + GAP + PATCH);
		Bitmap atlas = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(atlas);
		for (int i = 0; i < CHARS.length; i++)
			canvas.drawText(String.valueOf(CHARS[i]), mCrops[i][0], mCrops[i][1] - mHeight - ascent, paint);
		Paint white = new Paint();
		white.setColor(Color.WHITE);
		canvas.drawRect(width - PATCH, height - PATCH, width, height, white);
		mTexture = new AngleBitmapTexture(engine, atlas);
	}

	/** Advance width of the char in pixels. */
	public int charWidth(char c) {
		return mWidths[index(c)];
	}

	/** Fills iv with the char's crop {x, yBottom, width, -height} in mTexture. */
	public void charTextureInt(char c, int[] iv) {
		System.arraycopy(mCrops[index(c)], 0, iv, 0, 4);
	}

	private static int index(char c) {
		int i = Arrays.binarySearch(CHARS, c);
		return i >= 0 ? i : Arrays.binarySearch(CHARS, '?');
	}

	private static int powerOfTwo(int n) {
		int p = 64;
		while (p < n)
			p <<= 1;
		return p;
	}

	private static char[] charSet() {
		StringBuilder s = new StringBuilder();
		for (char c = 0x20; c <= 0x7E; c++)
			s.append(c);
		for (char c = 0xA0; c <= 0xFF; c++)
			s.append(c);
		for (char c = 0x400; c <= 0x45F; c++)
			s.append(c);
		s.append("\u2013\u2014\u2018\u2019\u201C\u201D\u201E\u2022\u2026\u20BD\u2116");
		return s.toString().toCharArray();
	}
}
