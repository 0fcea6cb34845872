// Stand-in for the Angle engine's AngleObject: a scene-graph node whose children are stepped, drawn and told about surface changes.
package com.angle;

import javax.microedition.khronos.opengles.GL10;

public class AngleObject {
	/**
	 * Children in insertion order, the last one on top. The array is copy-on-write: a published
	 * array is never changed, and it never gets shorter, so loops over mChilds.length stay in
	 * bounds while other threads add and remove children. Free slots at the end are null.
	 */
	public volatile AngleObject[] mChilds = new AngleObject[0];
	public volatile int mChildsCount;
	public volatile AngleObject mParent;
	public volatile AngleObject modal;
	/** Dirty flag: true asks the engine for a frame; draw() implementations clear it. */
	public volatile boolean doDraw = true;
	/** True once the object has been removed from its parent. */
	public volatile boolean mDie;

	private final Object mChildsLock = new Object();

	public AngleObject() {
	}

	/** Appends the child (on top), makes this its parent, marks this dirty and calls the child's added(). */
	public AngleObject addObject(AngleObject child) {
		synchronized (mChildsLock) {
			AngleObject[] old = mChilds;
			int count = mChildsCount;
			for (int i = 0; i < count; i++) {
				if (old[i] == child)
					return child;
			}
			AngleObject[] next = new AngleObject[count < old.length ? old.length : Math.max(4, old.length * 2)];
			System.arraycopy(old, 0, next, 0, count);
			next[count] = child;
			child.mParent = this;
			child.mDie = false;
			mChilds = next;
			mChildsCount = count + 1;
		}
		doDraw = true;
		child.added();
		return child;
	}

	/** Takes the child out, marks it dead, calls its onDie() while it still knows its parent, then detaches it. */
	public void removeObject(AngleObject child) {
		synchronized (mChildsLock) {
			AngleObject[] old = mChilds;
			int count = mChildsCount;
			int at = indexOf(old, count, child);
			if (at < 0)
				return;
			AngleObject[] next = new AngleObject[old.length];
			System.arraycopy(old, 0, next, 0, at);
			System.arraycopy(old, at + 1, next, at, count - at - 1);
			mChilds = next;
			mChildsCount = count - 1;
		}
		doDraw = true;
		child.mDie = true;
		child.onDie();
		child.mParent = null;
	}

	private static int indexOf(AngleObject[] childs, int count, AngleObject child) {
		for (int i = 0; i < count; i++) {
			if (childs[i] == child)
				return i;
		}
		return -1;
	}

	/** Brings the child to the top (the end of mChilds). */
	public void moveUp(AngleObject child) {
		synchronized (mChildsLock) {
			AngleObject[] old = mChilds;
			int count = mChildsCount;
			int at = indexOf(old, count, child);
			if (at < 0 || at == count - 1)
				return;
			AngleObject[] next = old.clone();
			System.arraycopy(old, at + 1, next, at, count - at - 1);
			next[count - 1] = child;
			mChilds = next;
		}
		doDraw = true;
	}

	public AngleObject getParent() {
		return mParent;
	}

	public void redraw() {
		doDraw = true;
	}

	/** Draws the children in order. */
	public void draw(GL10 gl) {
		for (AngleObject child : mChilds) {
			if (child != null && !child.mDie)
				child.draw(gl);
		}
	}

	/** Steps the children; secondsElapsed is the time since the last frame in seconds. */
	public void step(float secondsElapsed) {
		for (AngleObject child : mChilds) {
			if (child != null && !child.mDie)
				child.step(secondsElapsed);
		}
	}

	/** True when this object or one of its children asks for a frame. */
	public boolean hasDraw() {
		if (doDraw)
			return true;
		for (AngleObject child : mChilds) {
			if (child != null && !child.mDie && child.hasDraw())
				return true;
		}
		return false;
	}

	/** Called after the surface size or orientation changed (the AngleSurfaceView statics are already updated). */
	public void surfaceChanged() {
		for (AngleObject child : mChilds) {
			if (child != null)
				child.surfaceChanged();
		}
	}

	/** Called by addObject once this object has a parent. */
	protected void added() {
	}

	/** Called by removeObject before the parent is cleared. */
	public void onDie() {
	}
}
