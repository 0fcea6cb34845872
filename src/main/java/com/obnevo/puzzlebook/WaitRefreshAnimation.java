/*
 * Draws a wait spinner over the game texture: a shaded backdrop, a circle and eight segments that
 * fill in one by one, then empty out one by one. step advances a shared counter on a timer while
 * visible and animating, and draw turns that counter into the set of segments to show. start and
 * stop only reset the counter and the animate flag; visibility is separate and starts off.
 */
package com.obnevo.puzzlebook;

import com.angle.AngleSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class WaitRefreshAnimation extends ScreenObject {
	private int[][] _parts=
		  { {220, 80, 80, -80},
			{300, 80, 80, -80},
			{380, 80, 80, -80},
			{460, 80, 80, -80},
			{220,160, 80, -80},
			{300,160, 80, -80},
			{380,160, 80, -80},
			{460,160, 80, -80}};
		int _step;
		int _speed=100;
		boolean animate=false;
		long _lastTick;
		protected int[] _circle=new int[] {140, 80, 80, -80};
		protected int[] _cursor=new int[] {724, 867, 118, -118};
		protected int[] _paint=new int[] {688, 23, 16, -16};

	public WaitRefreshAnimation(float ax, float ay){
		x=ax;
		y=ay;
		this.setVisible(false);
	}
	
	@Override
	public void draw(GL10 gl) {
		doDraw=false;
		if (!isVisible()) return;
		G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		float w=width*AngleSurfaceView.rScaleX;
		float h=height*AngleSurfaceView.rScaleX;
		// The shadow extends by a fifth of the width on each side, so a 100-wide spinner gets a
		// 140-wide backdrop.
		float sh=w/5;
		gl.glColor4f(0f,0f,0f,0.3f);
		G.draw(gl, _cursor, x-sh, y-sh, w+2*sh, h+2*sh);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(1f,1f,1f,1f);
		G.draw(gl, _circle, x, y, w, h);
		// Steps 9 to 15 drop leading segments: step 9 draws segments 1 to 7, step 15 only segment
		// 7; steps 0 to 7 draw segments 0 up to the step.
		if (_step>=_parts.length) {
			for (int i=_step-_parts.length; i<_parts.length;i++ )G.draw(gl, _parts[i], x, y, w, h);
		} else for (int i=0; i<=_step; i++ )G.draw(gl, _parts[i], x, y, w, h);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		super.draw(gl);
	}
	
	public boolean isPlay() {
		return animate;
	}
	
	@Override
	public void setPosition(float ax, float ay) {
		super.setPosition(ax, ay);
	}
	
	public void start(){
		_step=0;
		animate=true;
	}
	
	@Override
	public void step(float delta){
		if (isVisible()){
			doDraw=true;
			if (animate) {
				// _lastTick starts at 0, so the first tick after start advances at once; later
				// ticks need more than _speed milliseconds.
				if (System.currentTimeMillis()-_lastTick>_speed){
					// Step 8 is skipped because it would draw the full ring again, repeating step
					// 7; after step 15 the cycle wraps to 0.
					if (++_step>=_parts.length*2) _step=0;
					else if (_step==_parts.length) _step++;
					_lastTick=System.currentTimeMillis();
				}
			}
		}
		super.step(delta);
	}

	public void stop(){
		_step=0;
		animate=false;
	}


}
