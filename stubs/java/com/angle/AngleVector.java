// Stand-in for the Angle engine's AngleVector: a 2D point.
package com.angle;

public class AngleVector {
	public float mX;
	public float mY;

	public AngleVector() {
	}

	public void set(float x, float y) {
		mX = x;
		mY = y;
	}

	/** Distance from this point to (x, y). */
	public float distance(float x, float y) {
		return distance(mX, mY, x, y);
	}

	public static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}

	/** Turns the vector about the origin by the angle in degrees. */
	public void rotate(float degrees) {
		double a = Math.toRadians(degrees);
		float cos = (float) Math.cos(a);
		float sin = (float) Math.sin(a);
		float x = mX * cos - mY * sin;
		mY = mX * sin + mY * cos;
		mX = x;
	}
}
