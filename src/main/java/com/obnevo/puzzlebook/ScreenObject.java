/*
 * Extends an AngleObject with a rectangle (x, y, width and height relative to its parent),
 * visibility, and touch dispatch to child ScreenObjects. Before a child sees a touch, its
 * coordinates are shifted into that child's space, so each level works in its own coordinates; rx
 * and ry give the position summed up the parent chain. The setters raise doDraw so each change
 * gets redrawn. Errors thrown while drawing are logged instead of passed on.
 */
package com.obnevo.puzzlebook;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleObject;

import javax.microedition.khronos.opengles.GL10;

public class ScreenObject extends AngleObject {
	protected float width;
	protected float height;
	public float x;
	public float y;
	public boolean isVisible = true;
	ScreenObject eReceiver;

	/**
	 * Edges count as inside, and tx, ty use the parent's coordinates, the same as x and y.
	 */
	public boolean in(float tx, float ty) {
		if (tx >= x && tx <= x + getWidth()) {
			if (ty >= y && ty <= y + getHeight())
				return true;
		}
		return false;
	}

	@Override
	public void draw(GL10 gl) {
		try
		{
			super.draw(gl);
		} catch (Exception e) {
			Log.e(Game.TAG, e.getMessage(), e);
		}
	}

	public float getHeight() {
		return height;
	}

	public float getWidth() {
		return width;
	}

	@Override
	public boolean hasDraw() {
		// Reports drawing as pending while a child holds the touch capture, whatever the
		// superclass says.
		return eReceiver != null || super.hasDraw();
	}

	public boolean isVisible() {
		return isVisible;
	}

	public boolean keyPressed(KeyEvent k) {
		return false;
	}

	/**
	 * The child hit on ACTION_DOWN captures every following event until ACTION_UP or ACTION_CANCEL,
	 * which releases it. Children are tested last to first, so the last one wins where they overlap.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (eReceiver != null) {
			// offsetLocation modifies the event object passed in, so the caller sees the shifted
			// coordinates afterwards.
			event.offsetLocation(-eReceiver.x(), -eReceiver.y());
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				boolean retValue;
				retValue = eReceiver.onTouchEvent(event);

				// Capture is released only after the child has handled the final event.
				eReceiver = null;
				return retValue;
			} else {
				return eReceiver.onTouchEvent(event);
			}
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ScreenObject object;
			for (int i = mChilds.length - 1; i >= 0; i--) {
				if (mChilds[i] instanceof ScreenObject) {
					object = ((ScreenObject) mChilds[i]);
					if (object.isVisible() && event.getX() >= object.x()
							&& event.getX() <= object.x() + object.getWidth()
							&& event.getY() >= object.y()
							&& event.getY() <= object.y() + object.getHeight()) {
						event.offsetLocation(-object.x(), -object.y());
						this.eReceiver = object;


						boolean retValue = object.onTouchEvent(event);
						return retValue;
					}
				}
			}
		}

		return false;
	}

	public float rx() {
		// E.g. a child at x 10 inside a parent at x 40, under a root at x 0, gives rx 50.
		return x
				+ ((mParent != null && mParent instanceof ScreenObject) ? ((ScreenObject) mParent)
						.rx() : 0);
	}

	public float ry() {
		return y
				+ ((mParent != null && mParent instanceof ScreenObject) ? ((ScreenObject) mParent)
						.ry() : 0);
	}

	public void setBounds(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		doDraw = true;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		doDraw = true;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
		doDraw = true;
	}

	public float x() {
		return x;
	}

	public float y() {
		return y;
	}
}
