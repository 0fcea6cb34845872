/*
 * Draws untextured geometry with OpenGL ES 1.x: a fixed rectangle whose vertex buffer is built
 * once in the constructor, plus static lines and filled rectangles whose buffers are built on each
 * call. Each path fills a direct float buffer in native byte order, points the vertex array at it
 * and calls glDrawArrays.
 */
package com.obnevo.puzzlebook;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Draw {	
	private FloatBuffer mFVertexBuffer;
	
	private float vertices[];
	public Draw(float x, float y, float w, float h) {

		// Corners are ordered (x, y+h), (x, y), (x+w, y+h), (x+w, y) so the triangle strip covers
		// the rectangle with two triangles.
		vertices = new float[]{
			x, 		y + h, 	0,
			x, 		y, 		0,
			x + w,	y + h, 	0,
			x + w, 	y,	 	0
		};
		
		// Four bytes per float, so the 12 coordinates take 48 bytes; GL reads the buffer directly,
		// so it must be direct and in native byte order.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		mFVertexBuffer = byteBuffer.asFloatBuffer();
		mFVertexBuffer.put(vertices);
		((Buffer) mFVertexBuffer).position(0);

	}

	/**
	 * Texturing and the texture-coordinate array are switched off for the line and switched on
	 * again afterwards, so both end enabled.
	 */
	public static void drawLine(GL10 gl, float startX, float startY, float endX, float endY, float r, float g, float b, float a) {

		float[] vertices = new float[]{
			startX,	startY, 
			endX, 	endY,
		};
		
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer mFVertexBuffer = byteBuffer.asFloatBuffer();
		mFVertexBuffer.put(vertices);
		((Buffer) mFVertexBuffer).position(0);
		
		gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        
        gl.glColor4f(r, g, b, a);
        // Two coordinates per vertex, so the 4 floats give one segment.
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mFVertexBuffer);
        gl.glDrawArrays(GL10.GL_LINES, 0, vertices.length / 2);

        // Disable the client state before leaving
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}


	/**
	 * Unlike drawLine, this leaves texture state as the caller set it.
	 */
	public static void square(GL10 gl, float startX, float startY, float endX, float endY, float r, float g, float b, float a) {

		float[] vertices = new float[]{
				startX,	endY, 	0.0f, 
				startX,	startY, 0.0f, 
				endX, 	endY,	0.0f,
				endX, 	startY, 0.0f,
			};
		
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer mFVertexBuffer = byteBuffer.asFloatBuffer();
		mFVertexBuffer.put(vertices);
		((Buffer) mFVertexBuffer).position(0);
		
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        
        gl.glColor4f(r, g, b, a);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mFVertexBuffer);

        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3); //Draw the vertices as a triangle strip
        // Disable the client state before leaving
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        ((Buffer) mFVertexBuffer).clear();
	}

	/**
	 * Fills the constructor's rectangle in half-transparent green, then turns texturing back on.
	 */
	public void draw(GL10 gl) {
		gl.glDisable(GL10.GL_TEXTURE_2D);
        // Disable texture's
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
        gl.glColor4f(0.0f, 1.0f, 0.0f, 0.5f);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mFVertexBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3); //Draw the vertices as a triangle strip
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        // Enable the texture state
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
	
}
