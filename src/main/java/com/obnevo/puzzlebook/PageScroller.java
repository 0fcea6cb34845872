/*
 * Provides a page slider that slides up from the bottom edge of the screen: a track with one
 * evenly spaced stop per page, a cursor that snaps to the nearest stop while dragged, a popup mark
 * showing the page number, and an optional lock toggle at the right. setPage stores the index and
 * count and calls relayout, which computes every position from the screen size; show only works
 * once that layout matches the current height. show and hide set a target y that step animates
 * toward, and reaching the bottom edge makes the slider invisible.
 */
package com.obnevo.puzzlebook;

import android.view.MotionEvent;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.crosswordshop2.R;

import javax.microedition.khronos.opengles.GL10;

public class PageScroller extends ScreenObject {
	
	private int[]
         _cursor =  { 0,614,105,-105}         ,
         _line   =  { 53,567,1,-1}            ,
         _cursorPressed= { 105,614,105,-105}  ,
         _paint= 	   { 688, 23, 16, -16}    ,
         _mark= 	   { 220,642, 109,-133}   ,
 
         _lockOpened= { 535,614, 80,-105}     ,
         _lockClosed= { 455,614, 80,-105}
	;

	private int _index, _count;
	private float _halfCur, _minCurX,  _maxCurX, _minX, _maxX;
	private float _showUp;
	private float _goToY;
	private long _moveStart;
	private boolean _doMove;
	private boolean _pressed;
	private float _curX, _curW;
	private float _markW, _markH;
	private float _lockX;

	private final PageScreen _parent;
	/**
	 * Left edge of the cursor for each page, rebuilt by relayout; setCoord and relayout both index
	 * into it.
	 */
	private float[] _pageCoords = new float[0];
	private float _maxY;
	private float _mScale;
	AngleString _pagesLabel;

	public PageScroller(PageScreen parent, int index, int pages) {
		_parent = parent;
		_mScale = AngleSurfaceView.rScaleInch;
		_pagesLabel = new AngleString(Game.mainBiggerFont, "", 0, 0, 1);
		_pagesLabel.color(0, 0, 0, 1);
		setVisible(false);
		setPage(index, pages);
	}

	@Override
	public void draw(GL10 gl) {
		// Cleared on every draw; step, moveTo and touch handling set it again whenever something
		// changes.
		doDraw = false;
		if (!isVisible())
			return;
		G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
		gl.glColor4f(1, 1, 1, 1);
		if (_pressed||_showUp>0) {
			// The mark is centered over the cursor but clamped to stay fully on screen.
			float _markX = _curX + _halfCur -_markW/2;
			if (_markX < 0)
				_markX = 0;
			if (_markX + _markW > _parent.ScreenWidth)
				_markX = _parent.ScreenWidth - _markW;
			// As _showUp goes from 0 to 1 the offset shrinks from _markH to 0, so the mark rises
			// into view while pressed and sinks back on release.
			float _markY = _markH*(1-_showUp);
			G.draw(gl, _mark, _markX, ry()-_markH+_markY, _markW, _markH);
			// Shows the page number counting from 1.
			_pagesLabel.set((_index+1)+"");
			AngleVector vec = _pagesLabel.mPosition;
			vec.mX = _markX + _markW/2;
			vec.mY = ry() - _markH + _pagesLabel.getHeight()/2 + _markY;
			_pagesLabel.draw(gl);
		}
		
		// FRAME DRAWING 
		G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);

		gl.glColor4f(0.95f, 0.95f, 0.95f, 1);

		G.draw(gl, _paint, 
				            rx(), 		ry(), 
				            getWidth(), 	getHeight());

		gl.glColor4f(0.6f, 0.6f, 0.6f, 1);

		G.draw(gl, _paint, 
							rx(), 		ry(), 
				          getWidth(), 	getHeight()/40f);
		
		gl.glColor4f(1, 1, 1, 1);
		
		// The cursor and lock are drawn with a different blend mode, and the default is restored
		// right after each.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		G.draw(gl, _pressed ? _cursorPressed : _cursor, 
				_curX, ry() + getHeight()/2-_halfCur+getHeight()/20/2, _curW, _curW			
		);
		
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		G.draw(gl, _line, 
				_minX, ry()+getHeight()/2, _maxX-_minX, getHeight()/20
		);		

		if (_pagesLabel.mFont.mTexture.mHWTextureID < 0)
			_pagesLabel.mFont.mTexture.linkToGL(gl);
		gl.glColor4f(0.2f, 0.2f, 0.2f, 1);
		if (Settings.DRAW_PAGE_LOCKER) {
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

			G.draw(gl, Settings.IS_PAGE_LOCKED ? _lockClosed : _lockOpened,
					_lockX, ry()+getHeight()/2-_halfCur+getHeight()/20/2, _curW, _curW
			);

			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		super.draw(gl);
	}

	public void hide() {
		moveTo(_parent.ScreenHeight);
	}

	public void moveTo(float y) {
		_goToY = y;
		_moveStart = System.currentTimeMillis();
		_doMove = true;
		doDraw = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		doDraw = true;
		// Only a press left of the lock area starts a drag; a press on the lock is handled on
		// release.
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			if (me.getX() < _lockX) {
				_pressed = true;
				_showUp = 0;
			}
		} else if (me.getAction() == MotionEvent.ACTION_UP) {
			if (_pressed) {
				_pressed = false;
				// The page change is committed only on release, so dragging just moves the cursor
				// and the mark.
				_parent.setPageIndex(_index);
			} else if (me.getX() >= _lockX && Settings.DRAW_PAGE_LOCKER) {
				// The help dialog appears only when the page is about to become locked.
				if (! Settings.IS_PAGE_LOCKED)
					Game.Instance.showHowToDialog(R.string.how_page_scroll_lock);
				Settings.setLockPage(_parent.Context, ! Settings.IS_PAGE_LOCKED);
			}
		} else if (me.getAction() == MotionEvent.ACTION_MOVE && _pressed) {
			setCoord(me.getX());
		}
		
		// Every event is consumed, including ones outside the cursor and lock areas.
		return (true);
	}
	
	public void relayout(){	
	    // With no pages nothing is laid out, which also keeps show from opening the slider.
	    if (_count==0) return;
	    _maxY = _parent.ScreenHeight - 100*_mScale;
		setBounds(0, _parent.ScreenHeight, _parent.ScreenWidth, _parent.ScreenHeight - _maxY);
		_markW = _mark[2]*_mScale;
		_markH = -_mark[3]*_mScale;
		_curW = getHeight()/1.6f;
		_halfCur= _curW/2f;
		_minX = _halfCur;
		// With a bar height of 100, _curW is 62.5 and the cursor half-width is 31.25; on a
		// 1000-wide screen with no lock, the track spans 31.25 to 968.75.
		_maxX = _parent.ScreenWidth-_minX - 		(Settings.DRAW_PAGE_LOCKER ? 100*_mScale : 0);
		_minCurX= _minX-_halfCur;
		_maxCurX= _maxX+_halfCur;		
		_lockX = _maxX+  40*_mScale;			
		if (_curX <= 0)
			_curX = _minCurX;
		_pageCoords = new float[_count];				
		float scrolLen= _maxX - _minX;
		float step = _count > 1 ? scrolLen/(_count-1) : 0;		
		for (int i = 0; i < _count; i++) 
			_pageCoords[i] = _minX + (float)Math.ceil(i*step)-_halfCur;
		// An index past the new page count falls back to the first page.
		if (_index>=_pageCoords.length)
			_index = 0;
		_curX = _pageCoords[_index];
	}
	
	public void setCoord(float x) {	
		// Shifted by the cursor half-width so the touch point is compared with cursor left edges;
		// with the edges above, x 400 becomes 368.75, nearest 469, giving index 2.
		x-=_halfCur;
		int nearIndex = 0;
		float distance = 999999, iDistance;		
		for (int i = 0; i < _count; i++) {
			iDistance = Math.abs(_pageCoords[i]-x);
			// The comparison is strict, so a touch exactly between two stops picks the lower page.
			if (iDistance < distance) {
				distance = iDistance;
				nearIndex = i;
			}
		}
		_index = nearIndex;
		_curX = _pageCoords[_index];
	}
	
	public void setPage(int index, int pages) {
		_index = index;
		_count = pages;
		if (pages==0)return;
		relayout();
	}


	public void show() {
		// Refuses to open when _maxY was computed for a different screen height, meaning relayout
		// has not run since the size changed.
		if (_count==0 || _maxY!=_parent.ScreenHeight-100*_mScale)return;
		setVisible(true);
		moveTo(_maxY);
	}

	@Override
	public void step(float tscale) {
		if (_doMove) {
			// The step is the time elapsed since moveTo, so movement speeds up: 16 ms in it moves
			// 16 pixels, and 100 ms in it moves 100 pixels per step, always clamped at the target.
			float t = System.currentTimeMillis() - _moveStart;
			if (_goToY - y >=0)
				if (y + t > _goToY)
					y = _goToY;
				else 
					y += t;
			if (_goToY-y < 0)
				if (y - t < _goToY)
					y = _goToY;
				else 
					y -= t;
			if (y == _goToY) {
				_doMove = false;
				// Arriving at or below the bottom edge means a hide finished, so the slider stops
				// drawing.
				if (y >= _parent.ScreenHeight)
					setVisible(false);
			}
			doDraw = true;
		}
		if (_pressed && _showUp < 1) {
			// The mark's popup animation moves 0.2 per step, so a full rise or fall takes about
			// five steps.
			_showUp += 0.2f;
			doDraw = true;
		}
		else if (!_pressed && _showUp > 0) {
			_showUp -= 0.2f;
			doDraw = true;
		}
		super.step(tscale);
	}

	@Override
	public void surfaceChanged() {
		// Relayout runs only while the slider is visible and attached; show will not open it again
		// until relayout matches the new height.
		if (isVisible() && getParent()!=null)
			relayout();
		super.surfaceChanged();
	}
}
