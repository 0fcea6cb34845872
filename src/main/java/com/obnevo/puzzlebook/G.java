/*
 * Provides static helpers for OpenGL ES 1.x drawing in screen pixels with a top-left origin.
 * bindTexture binds a texture and sets its filtering, specTexture sets the crop rectangle, and
 * draw renders it with glDrawTexfOES after flipping y through roHeight - y - height. rect, rectf
 * and specTexture's int array reuse static objects, so each call overwrites the previous result.
 */
package com.obnevo.puzzlebook;

import android.graphics.Rect;
import android.graphics.RectF;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class G {
    /**
     * Read by cpl2; the shown code never assigns it.
     */
    public static  boolean isNPOTSupported;
    private static int[] mTextureIV  = new int[4];
    static RectF rectf = new RectF();
    static Rect rect = new Rect();

    /**
     * Spins until the texture gets a hardware id. It never returns if linkToGL never sets one. The
     * GL_LINEAR argument is used for the filters; both wrap modes clamp to edge.
     */
    public static void bindTexture(AngleTexture mTexture, GL10 gl, int GL_LINEAR) {
        if(mTexture == null) return;
        while(mTexture.mHWTextureID <= 0){
            mTexture.linkToGL(gl);
        }

        // The texture parameters below apply to the bound texture, so binding has to happen first.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture.mHWTextureID);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MAG_FILTER, GL_LINEAR);

        /*
         * Different possible texture parameters, e.g. GL10.GL_CLAMP_TO_EDGE
         */
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
    }

    /**
     * Rounds up to the next power of two unless NPOT textures are supported. For example, 300
     * becomes 299, the shifts fill its bits to 511, and the result is 512. Inputs 512 and 1 are
     * returned as they are, 0 returns 0, and inputs above 2^30 overflow to Integer.MIN_VALUE.
     */
    public static int  cpl2(int num){
        if(isNPOTSupported){
            return  num;
        }
        num--;
        num |= (num >> 1);
        num |= (num >> 2);
        num |= (num >> 4);
        num |= (num >> 8);
        num |= (num >> 16);
        return num + 1;
    }

    public static void  draw(GL10 gl, int[] crop, float x , float y, float width, float height){


        // Skips quads lying entirely off screen.
        if(x + width < 0 || y + height < 0 ||
           x > AngleSurfaceView.roWidth || y > AngleSurfaceView.roHeight)

            return;

        specTexture(crop, gl);
        ((GL11Ext)gl).glDrawTexfOES(x, AngleSurfaceView.roHeight - y - height, 0, width, height);
    }

    /**
     * Draws with whatever crop rectangle was set last.
     */
    public static void draw(GL10 gl, float x, float y, float width, float height) {

        if(x + width < 0 || y + height < 0 ||
           x > AngleSurfaceView.roWidth || y > AngleSurfaceView.roHeight)
            return;


        ((GL11Ext)gl).glDrawTexfOES(x, AngleSurfaceView.roHeight - y - height, 0, width, height);
    }

    public static void drawString(GL10 gl, AngleString string, float x, float y) {
        string.mPosition.set(x,y);
        string.draw(gl);
    }

    public static boolean isNPOTSupported(GL10 gl){
        String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        // Case-sensitive substring match on the GL extension string.
        if(extensions.indexOf("npot") != -1)
            return true;
        return false;
    }

    public static void specTexture(int crop[], GL10 gl) {
        if(crop != null)
           ((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
    }

    public static void specTexture(int x, int y, int width, int height, GL10 gl) {
        mTextureIV[0] = x;
        mTextureIV[1] = y;
        mTextureIV[2] = width;
        mTextureIV[3] = height;

        ((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mTextureIV, 0);
    }

    public static Rect rect(int x, int y, int width, int height){
        // Converts width and height into right and bottom edges of the shared Rect.
        rect.set(x,y,x + width,y + height);
        return rect;
    }

    public static RectF rectf(float x, float y, float r, float b){
        rectf.set(x, y, r, b);
        return rectf;
    }
}
