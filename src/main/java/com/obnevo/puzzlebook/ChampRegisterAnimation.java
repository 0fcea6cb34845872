/*
 * Animates a 3 by 3 grid of coloured tiles that shrink to nothing, change colour and grow back.
 * Each tile's height is its value in matrix, from 0 to 1, multiplied by the cell height. A tile
 * whose value is exactly 0 or 1 stays still. step moves tiles that are between those values by
 * their speed. When a tile finishes growing, it sets another random tile moving. draw clears
 * doDraw and step sets it again after each update.
 */
package com.obnevo.puzzlebook;

import android.graphics.Color;

import javax.microedition.khronos.opengles.GL10;

public class ChampRegisterAnimation extends ScreenObject {
	private static final int TILE = 3;
	long _lastTick;
	int[] flat_colors = new int[] {0xFF1ABC9C, 0xFF16A085, 0xFF2ECC71, 0xFF27AE60, 0xFF27AE60, 0xFF2980B9,
					0xFF9b59b6, 0xFF8E44AD, 0xFF34495E, 0xFF2C3E50, 0xFFF1C40F, 0xFFF39C12, 
					0xFFE67E22, 0xFFD35400, 0xFFE74C3C, 0xFFC0392B, 0xFFECF0F1, 0xFFBDC3C7,
					0xFF95A5A6, 0xFF7F8C8D, 0xFFFFFFFF};
	protected int[] _paint = new int[]{688,23,16,-16};
	private float[][] matrix = new float[TILE][TILE];
	private float[][] speed = new float[TILE][TILE];
	private int[][] colors = new int[TILE][TILE];
	int _speed = 1;
	boolean animate = false;
	
	public ChampRegisterAnimation() {
		setVisible(false);
		for (int i = 0; i < TILE; i++) {
			for (int j = 0; j < TILE; j++) {
				// A negative speed means the tile shrinks first. Each step changes its value by
				// 0.1.
				speed[j][i] = -0.1f;
				matrix[j][i] = 1;
				colors[j][i] = flat_colors[(int) (Math.random() * flat_colors.length)];
			}
		}
		playRandomTile();
	}
	
	private void playRandomTile() {
		int x = (int) (Math.random()*TILE);
		int y = (int) (Math.random()*TILE);
		// Moves a resting tile off exactly 1, for example to 0.9, so that step starts animating
		// it. If the chosen tile is already moving, it jumps by one extra speed.
		matrix[x][y] = 1 + speed[x][y];
	}

	@Override
	public void draw(GL10 gl) {
		doDraw = false;
		if(!isVisible()) return;

		G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
		gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
		float wph = width / (float) TILE;
		float hph = height / (float) TILE;
		for (int i = 0; i < TILE; i++) {
			for (int j = 0; j < TILE; j++) {
				gl.glColor4f(Color.red(colors[j][i]) / 255f,  Color.green(colors[j][i]) / 255f,  Color.blue(colors[j][i]) / 255f, 1);
				// The height scales with the tile's value, and the y offset keeps the tile centred
				// in its cell.
				float h = hph*matrix[j][i];
				G.draw(gl, _paint, wph * j + x, y + hph * i + hph / 2 - h / 2, wph, h);
			}
		}

		//restore alpha
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		super.draw(gl);
	}
	
	public boolean isPlay() {
		return animate;
	}
	
	public void start() {
		animate = true;
	}
	
	
	@Override
	public void step(float addTime) {
		// Updates at most once every _speed milliseconds of wall-clock time, whatever addTime
		// says.
		if(isVisible() && animate && System.currentTimeMillis() - _lastTick > _speed) {
			for (int i = 0; i < TILE; i++) {
				for (int j = 0; j < TILE; j++) {
					if(matrix[j][i] != 0 && matrix[j][i] != 1) {
						matrix[j][i] += speed[j][i];
						if(speed[j][i] > 0 && matrix[j][i] >= 1) {
							matrix[j][i] = 1;
							speed[j][i] = -speed[j][i];
							playRandomTile();
						} else if(speed[j][i] < 0 && matrix[j][i] <= 0) {
							// After shrinking, for example from 0.1 to about 0, both values become
							// 0.1. The nonzero value keeps the tile moving while it grows.
							matrix[j][i] = speed[j][i] = -speed[j][i];
							colors[j][i] = flat_colors[(int) (Math.random()*flat_colors.length)];
						}
					}
				}
			}
			_lastTick = System.currentTimeMillis();
			doDraw = true;
		}
		super.step(addTime);
	}

	public void stop() {
		animate = false;
	}
	
	
}
