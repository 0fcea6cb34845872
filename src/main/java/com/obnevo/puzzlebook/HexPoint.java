package com.obnevo.puzzlebook;

/**
 * A hexword cell's place in grid pixels (x, y), the size of its box and the radius of its hex.
 */
public class HexPoint {
	public float x;
	public float y;
	public float width;
	public float height;
	public float radius;

	public HexPoint(float x, float y, float width, float height, float radius) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.radius = radius;
	}
}
