/*
 * Draws a number in a square badge offset up and left of a screen point: the square is filled with
 * the background color, then the value is centered on it in the text color with the bigger font.
 */
package com.obnevo.puzzlebook;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.puzzlebook.model.ElementColor;

import javax.microedition.khronos.opengles.GL10;

public class SelectionCounter {
	private final ElementColor _bgColor;
    private final AngleString _cntString;
    private int []_round = new int[] {593,999,128,-128};
	
	SelectionCounter(ElementColor bg, ElementColor cl) {
		_bgColor = bg;
		_cntString = new AngleString(Game.mainBiggerFont, "", 0,0, 1);
		_cntString.color(cl.fr, cl.fg, cl.fb, cl.fa);
	}

	public void draw(GL10 gl, AngleVector pos, int val) {
		// With rScaleInch 1 and pos.mY 150, y becomes -50 and is then lifted to the ad height; x
		// is clamped at 0 the same way.
		float x = pos.mX - 200 * AngleSurfaceView.rScaleInch;
		float y = pos.mY - 200 * AngleSurfaceView.rScaleInch;
		float adHeight = AdModule.adHeight();
		if (y < adHeight) {
			y = adHeight;
		}
		if (x < 0) {
			x = 0;
		}
		float size = _cntString.getHeight() * 1.4f;
		G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
    	gl.glColor4f(_bgColor.fr, _bgColor.fg, _bgColor.fb, _bgColor.fa);
    	gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    	G.draw(gl, _round, x, y, size, size);
    	gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    	if (_cntString.mFont.mTexture.mHWTextureID < 0) {
    		_cntString.mFont.mTexture.linkToGL(gl);
    	}
    	_cntString.mDisplayWidth = (int)size;
    	_cntString.set("" + val);
    	_cntString.mPosition.mX = x + size / 2;
    	// Centers the text vertically: with text height 40 the square is 56, so the string starts
    	// at y + 28 - 20 = y + 8.
    	_cntString.mPosition.mY = y + size / 2 - (_cntString.getHeight() ) / 2;

    	_cntString.draw(gl);
	}
}
