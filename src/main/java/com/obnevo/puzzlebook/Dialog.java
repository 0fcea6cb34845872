/*
 * Shows a modal message box drawn with OpenGL: a framed panel with a title, a wrapped message and
 * one or two buttons beneath it. setData stores the texts and listeners and decides whether the
 * second button is attached. Adding the dialog to a parent claims the parent's modal slot, and
 * onDie releases it. Each draw recenters the box horizontally and sizes it from its text, but
 * centers it vertically only when y holds the -9999 sentinel, which setData and surfaceChanged
 * set. Touches that no button handles drag the box vertically, and step fades in the full-screen
 * backdrop.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;

import com.angle.AngleObject;
import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;
import com.angle.AngleVector;

import javax.microedition.khronos.opengles.GL10;

public class Dialog extends ScreenObject implements IPressButton {

	public boolean isVisible = false;
	private String mMessage;
	/**
	 * positiveButton reports number 0 and negativeButton number 1 to itemPressed; draw sets where
	 * each one sits on screen.
	 */
	protected SButton positiveButton, negativeButton;

	int percent = 50;
	
    /**
     * Four-int rectangles for each piece of the frame, each handed to G.draw together with an
     * on-screen position and size.
     */
    int[] left_top_c =	{256, 	0+18, 		18, -18};

    int[] right_top_c =	{456, 		0+18, 		18, -18};
    
    int[] left_bot_c =	{256, 		218, 	18, -18};

    int[] right_bot_c =	{456, 		218, 	18, -18};

    int[] top_line =	{274, 0+18, 			182, -18};
    int[] bot_line =	{274, 218, 			182, -18};

    int[] bg_line =		{274, 0+18+12, 			10, 10};
    int[] left_line =	{256,		374-174, 	18, -182};
    int[] right_line =	{456,	374-174, 	18, -182};
    
    int[] bg = {354, 257, 1, -1};
    int[] bgs = {256, 355, 100, -100};
    
    /**
     * Thickness in pixels of the frame's corners and edges; the message wraps at width minus four
     * of these, two per side.
     */
    int cornerWidth = 18;
    
    Context mContext;
    AngleSurfaceView mGLSurfaceView;

    AngleString aTitle, aMessage;
    DialogInterface.OnClickListener clickListener;
    DialogInterface.OnClickListener negativeListener;
    AngleObject m_parent;
    
    public Dialog(AngleSurfaceView view, Context context, AngleObject parent) {
    	mContext = context;
    	mGLSurfaceView = view;
    	m_parent = parent;
    	
        aMessage = new AngleString(Game.mainFont, "", 0, 0, 0);
        aMessage.color(0.0f, 0.2f, 0.5f, 1.0f);

        aTitle = new AngleString(Game.mainFont, "", 0, 0, 0);
        aTitle.color(1.0f, 1.0f, 1.0f, 1.0f);
        aTitle.mScale = 1.5f;
        
        width = AngleSurfaceView.roWidth * 0.8f;
        height = 300;
        
        positiveButton = new SButton(new int[]{ 0, 	0+333, 174, -76}, 0,
        		this);
        negativeButton = new SButton(new int[]{ 0, 	0+417, 174, -76}, 1,
        		this);
        
        addObject(positiveButton);
        addObject(negativeButton);
        
    }

    public Dialog() {
    }

    /**
     * Shared instance created by init and used by setPercent.
     */
    static Dialog mInstance = null;
    public static void init(AngleSurfaceView view, Context context, AngleObject parent) {
    	mInstance = new Dialog(view, context, parent);
    }

    /**
     * Does nothing until init has run; otherwise replaces the shared instance's message and flags
     * it for redraw.
     */
    public static void setPercent(int percent, String str) {
    	if (mInstance != null) {
			mInstance.aMessage.set(str);
			mInstance.percent = percent;
			mInstance.doDraw = true;
		}
    }
	
	/**
	 * Only texts and listeners are stored here; the dialog shows once it is added to a parent. A
	 * null negative label removes the second button, and a non-null one re-adds it only when it
	 * has no parent, so repeated calls do not add it again.
	 */
	public void setData(String title, String message, String positive, String negative, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
		clickListener = positiveClickListener;
		negativeListener = negativeClickListener;
		mMessage = message;
		if (negative != null) {
			if (negativeButton.mParent == null) addObject(negativeButton);
		}
		else removeObject(negativeButton);
        
        // Example: a 480-wide screen gives width 384 and a message wrap width of 384 - 72 = 312; a
        // 320-wide screen gets 310 instead of 256.
        width = AngleSurfaceView.roWidth * 0.8f;
        if(AngleSurfaceView.roWidth == 320) width = 310;
        
        y = -9999;
		
        aMessage.mDisplayWidth = (int)(width - cornerWidth * 4);
		aMessage.set(message);
        aTitle.set(title);
	}
	
    @Override
    public float getWidth() {
    	return AngleSurfaceView.roWidth;
    }

    @Override
    public float getHeight() {
    	return AngleSurfaceView.roHeight;
    }

    /**
     * Claims the parent's modal slot and restarts the fade-in from a fully transparent backdrop.
     */
    @Override
    public void added() {
    	getParent().modal = this;
    	isVisible = true;
    	alpha = 0;
    	super.added();
    }
    
	@Override
	public void onDie() {
    	isVisible = false;
    	AngleObject p = getParent();
    	p.modal = null;
		super.onDie();
	}


	/**
	 * Dismisses without a button press; only clickListener is told, with 1 when the second button
	 * is attached and 0 otherwise, so negativeListener is not called here.
	 */
	public void cancel() {
        isVisible = false;
		m_parent.removeObject(this);
		if (clickListener == null) return;
		if(negativeButton != null && negativeButton.getParent() != null) clickListener.onClick(null, 1);
		else clickListener.onClick(null, 0);
	}
	
	/**
	 * Backdrop opacity, reset to 0 in added and raised by step.
	 */
	float alpha = 0;
    @Override
	public void draw(GL10 gl) {
		if(!isVisible || width == 0) return;
    	
		// Layout runs under Game.mSync, the same lock the touch handler holds while it moves y.
		synchronized (Game.mSync) {
	    	// Example: roWidth 480 and width 384 give x = 240 - 192 + 0.5 = 48.5, truncated to 48.
	    	this.x = (int)(AngleSurfaceView.roWidth/2.0f - width/2.0f + 0.5f);
	    	if(aMessage != null) {
	    		AngleTexture font = aMessage.mFont.mTexture;
	            // The font texture is linked to GL here if it has no hardware id yet.
	            if (font.mHWTextureID < 0) {
	            	font.linkToGL(gl);
	            }
	    		// Height is the message plus twice the title height plus 10 pixels, then half a
	    		// button's height.
	    		height = aMessage.getHeight() +  aTitle.getHeight() * 2 + 10;
	    		height += positiveButton.height/2.0f;
	    	}
	    	if(y == -9999) {
	    		// Example: roHeight 480 and height 200 give y = 140; a box taller than the screen
	    		// is pinned to the top.
	    		y = (int)((AngleSurfaceView.roHeight/2.0f - height/2.0f) + 0.5f);
	    		y = y < 0 ? 0 : y;
	    	}
	    	
	        // The full-screen backdrop uses linear filtering, the frame pieces switch to nearest,
	        // and the inner panel goes back to linear.
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
	                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
	                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	        
	        gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);
	        G.draw(gl, bg, 0, 0, AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);
	        
	        //restore texture parameters
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
	                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
	                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
	        gl.glColor4f(1.0f, 1.0f, 1.0f,1.0f);

	        G.draw(gl, left_top_c, this.x, this.y, cornerWidth, cornerWidth);
	        G.draw(gl, right_top_c, this.x + width - cornerWidth, this.y, cornerWidth, cornerWidth);
	        G.draw(gl, left_bot_c, this.x, this.y + height - cornerWidth, cornerWidth, cornerWidth);
	        G.draw(gl, right_bot_c, this.x + width - cornerWidth, this.y + height - cornerWidth, cornerWidth, cornerWidth);

	        G.draw(gl, top_line, this.x + cornerWidth, this.y, width - cornerWidth * 2, cornerWidth);
	        G.draw(gl, bot_line, this.x + cornerWidth, this.y + height - cornerWidth, width - cornerWidth * 2, cornerWidth);
	        
	        G.draw(gl, left_line, this.x, this.y + cornerWidth - 1, left_line[2], height - cornerWidth * 2 + 2);
	        G.draw(gl, right_line, this.x + width - right_line[2], this.y + cornerWidth, right_line[2], height - cornerWidth * 2 + 2);
	        
	        G.draw(gl, bg_line, this.x + cornerWidth, this.y + cornerWidth, width - right_line[2] - left_line[2], height - cornerWidth * 2 + 1);

	        
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
	                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
	                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	        
	        // Inner panel inset by half a corner, 9 pixels, on every side.
	        G.draw(gl, bgs,
	        		this.x + 18/2, this.y + 18/2, width - 18, height - 18);
	        
	        if(aTitle != null) {	        
	                // Title is drawn twice: a 60% black shadow, then white text 2 pixels up and
	                // left of it.
	                AngleVector pos = aTitle.mPosition;
	                pos.mX = this.x + cornerWidth * 2;
	            	pos.mY = this.y + 20;
	                aTitle.color(0, 0, 0, 0.6f);
	                aTitle.draw(gl);

	                pos.mX -= 2;
	                pos.mY -= 2;
	                aTitle.color(1, 1, 1, 1);
	                aTitle.draw(gl);
	        	}
	        if(aMessage != null) {
	                AngleVector pos = aMessage.mPosition;
	                pos.mX = this.x + cornerWidth * 2;
	                // The message sits below the title by one font line plus 10 pixels.
	                pos.mY = this.y + aTitle.getHeight() + aMessage.mFont.mHeight + 10;
	                aMessage.color(0.43f, 0.82f, 0.90f, 1.0f);
	                aMessage.draw(gl);
                }

	        doDraw = false;
			// With two buttons, positive goes to the left edge and negative to the right; alone,
			// positive is right-aligned. Either way they hang 2 pixels below the box.
			if(negativeButton.mParent != null) {
				positiveButton.x = this.x;
				positiveButton.y = this.y + height + 2;
				negativeButton.x = this.x + width - negativeButton.getWidth();
				negativeButton.y = this.y + height + 2;
			}
			else {
				positiveButton.x = this.x + width - positiveButton.getWidth();
				positiveButton.y = this.y + height + 2;
			}
	        super.draw(gl);        
		}
    }
    protected float mSavedY, mSavedPos;

    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While visible, every touch is consumed, so objects behind the dialog do not receive it;
        // only touches the buttons leave unhandled drag the box.
        doDraw = true;
    	if (!isVisible) return false;
		
		if(!super.onTouchEvent(event))
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
                mSavedY = event.getY();
                mSavedPos = y;
            } else
                if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    synchronized (Game.mSync) {
                        // The drag keeps the offset from the press: pressed at 300 with y 140, a
                        // move to 350 gives y 190. y is then clamped between -height and roHeight.
                        y = mSavedPos + event.getY() - mSavedY;
                        if (y < -height) y = -height;
                        if (y > AngleSurfaceView.roHeight) y = AngleSurfaceView.roHeight; 
                    }
                }
        return true;
    }

	@Override
	public void itemPressed(int number, SButton button) {
        // Hides and detaches first, then reports the button; for number 1 a missing
        // negativeListener falls back to clickListener with 1.
        isVisible = false;
        if (m_parent != null)
            m_parent.removeObject(this);
		switch (number) {
		case 0:
			if (clickListener != null)
				clickListener.onClick(null, 0);
			break;
		case 1:
			if (negativeListener != null)
				negativeListener.onClick(null, 1);
			else if (clickListener != null)
				clickListener.onClick(null, 1);
			break;
		}
	}

	@Override
	public void surfaceChanged() {
		// After a size change, width is recomputed as in setData, y recenters on the next draw,
		// and the message is set again at the new wrap width.
		width = AngleSurfaceView.roWidth * 0.8f;
        if(AngleSurfaceView.roWidth == 320) width = 310;

        y = -9999;
        if (aMessage != null) {
            aMessage.mDisplayWidth = (int)(width - cornerWidth * 4);
            aMessage.set("");
            aMessage.set(mMessage);
        }
        doDraw = true;
		super.surfaceChanged();
	}
	
	@Override
	public void step(float time){
		// Adds 0.1 per step, so the backdrop reaches full opacity after about ten steps.
		if(alpha < 1) {
			alpha += 0.1f;
			doDraw = true;
		}
		super.step(time);
	}

}
