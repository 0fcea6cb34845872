/*
 * Implements GLSurfaceView.Renderer with a perspective setup and no drawing. onSurfaceCreated
 * enables texturing, smooth shading and depth testing. onSurfaceChanged sets the viewport and a
 * 45-degree projection. onDrawFrame only resets the modelview matrix and translates it.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {

 
    private Context context;
 
    public GLRenderer(Context context) {
        this.context = context;
    }
 
    
    @Override
    public void onDrawFrame(GL10 gl) {       
 
        // Neither buffer is cleared, and the two translations add up to (1, 1, -6) with nothing
        // drawn after them.
        gl.glLoadIdentity();
 
        gl.glTranslatef(0.0f, 0.0f, -5.0f); 
        gl.glTranslatef(1f, 1f, -1f);
 
    }
 
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.v("Tutorial", "onSurfaceChanged Triggered");       
        // A zero height would divide by zero in the aspect ratio below.
        if (height == 0) {
            height = 1;
        }
        gl.glViewport(0, 0, width, height);
             
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // 45-degree vertical field of view, with depth clipped between 0.1 and 100.
        GLU.gluPerspective(gl, 45.0f, (float) width / (float) height, 0.1f, 100.0f);
             
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }
 
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.v("Tutorial", "onSurfaceCreated Triggered"); 
        
        gl.glEnable(GL10.GL_TEXTURE_2D);                   // Enable Texture Mapping
        gl.glShadeModel(GL10.GL_SMOOTH);                   // Enable Smooth Shading
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);     // Black Background
        gl.glClearDepthf(1.0f);                            // Depth Buffer Setup
        gl.glEnable(GL10.GL_DEPTH_TEST);                   // Enables Depth Testing
        gl.glDepthFunc(GL10.GL_LEQUAL);                    // The Type Of Depth Testing To Do
                                                           // Really Nice Perspective Calculations
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);  

         
    }
}
