// Stand-in for the Angle engine's AngleString: a text drawn from an AngleFont's glyph atlas, aligned on mPosition, wrapped at mDisplayWidth.
package com.angle;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class AngleString {
	public AngleFont mFont;
	/** The text as shown (wrapped lines joined with '\n'). */
	public String mString = "";
	/** The text as set. */
	public String mOrigString = "";
	/** Anchor: x is the left edge, centre or right edge by mAlignment (0, 1, 2); y is the top. */
	public AngleVector mPosition = new AngleVector();
	public int mAlignment;
	/** Wrap width in pixels; 0 does not wrap. */
	public int mDisplayWidth;
	public float mScale = 1;
	public float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;
	private final int[] mCrop = new int[4];

	public AngleString(AngleFont font, String text, int x, int y, int alignment) {
		mFont = font;
		mPosition.set(x, y);
		mAlignment = alignment;
		set(text);
	}

	public AngleString(AngleFont font, String text, int x, int y, int alignment, float red, float green, float blue, float alpha) {
		this(font, text, x, y, alignment);
		color(red, green, blue, alpha);
	}

	public void set(String text) {
		mOrigString = text == null ? "" : text;
		mString = wrap(mOrigString);
	}

	public void color(float red, float green, float blue, float alpha) {
		mRed = red;
		mGreen = green;
		mBlue = blue;
		mAlpha = alpha;
	}

	public void setScale(float scale) {
		mScale = scale;
		mString = wrap(mOrigString);
	}

	/** Width of the widest line in pixels, scaled. */
	public float getWidth() {
		float max = 0;
		for (String line : mString.split("\n", -1))
			max = Math.max(max, lineWidth(line));
		return max * mScale;
	}

	/** Height of all lines in pixels, scaled. */
	public float getHeight() {
		return mString.split("\n", -1).length * mFont.mHeight * mScale;
	}

	/** Binds the font's texture and draws the text with its colour. */
	public void draw(GL10 gl) {
		AngleTexture texture = mFont.mTexture;
		while (texture.mHWTextureID <= 0)
			texture.linkToGL(gl);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.mHWTextureID);
		gl.glColor4f(mRed, mGreen, mBlue, mAlpha);
		float lineHeight = mFont.mHeight * mScale;
		float y = mPosition.mY;
		for (String line : mString.split("\n", -1)) {
			float width = lineWidth(line) * mScale;
			float x = mAlignment == 1 ? mPosition.mX - width / 2 : mAlignment == 2 ? mPosition.mX - width : mPosition.mX;
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				float w = mFont.charWidth(c) * mScale;
				if (c != ' ') {
					mFont.charTextureInt(c, mCrop);
					((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mCrop, 0);
					((GL11Ext) gl).glDrawTexfOES(x, AngleSurfaceView.roHeight - y - lineHeight, 0, w, lineHeight);
				}
				x += w;
			}
			y += lineHeight;
		}
	}

	private int lineWidth(String line) {
		int width = 0;
		for (int i = 0; i < line.length(); i++)
			width += mFont.charWidth(line.charAt(i));
		return width;
	}

	/** Breaks the text into lines of at most mDisplayWidth scaled pixels, at spaces where it can. */
	private String wrap(String text) {
		if (mDisplayWidth <= 0 || mScale <= 0)
			return text;
		float max = mDisplayWidth / mScale;
		StringBuilder out = new StringBuilder();
		String[] paragraphs = text.split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++) {
			if (p > 0)
				out.append('\n');
			StringBuilder line = new StringBuilder();
			int lineWidth = 0;
			for (String word : paragraphs[p].split(" ", -1)) {
				int wordWidth = lineWidth(word);
				int spaceWidth = line.length() > 0 ? mFont.charWidth(' ') : 0;
				if (line.length() > 0 && lineWidth + spaceWidth + wordWidth > max) {
					out.append(line).append('\n');
					line.setLength(0);
					lineWidth = 0;
					spaceWidth = 0;
				}
				if (line.length() > 0) {
					line.append(' ');
					lineWidth += spaceWidth;
				}
				for (int i = 0; i < word.length(); i++) {
					char c = word.charAt(i);
					int w = mFont.charWidth(c);
					if (line.length() > 0 && lineWidth + w > max) {
						out.append(line).append('\n');
						line.setLength(0);
						lineWidth = 0;
					}
					line.append(c);
					lineWidth += w;
				}
			}
			out.append(line);
		}
		return out.toString();
	}
}
