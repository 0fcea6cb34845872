/*
 * Pans and zooms a page-sized screen object from touch input and animates it each frame.
 * onTouchEvent turns a one-finger drag into a position change, turns a two-finger pinch into a
 * scale around a pivot point, and records a fling speed on release. step() then applies, frame by
 * frame, the decaying fling, an animated target scale, a snap back into the preferred zoom range,
 * or a fixed-step move. Shared fields such as isScrolling, isEvent, pivot and mStartPosition carry
 * state from the touch handler to step(). Mutators set doDraw so that hasDraw asks for a redraw.
 */
package com.obnevo.puzzlebook;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleActivity;
import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;
import com.angle.AngleVector;

import javax.microedition.khronos.opengles.GL10;

public class PageLayout extends ScreenObject implements IPressButton
{
	public final Object sync=new Object();
	
	AngleTexture bgTexture;
	public float dx=0;
	public float dy=0;
	public float scale=1.13333f;
	public AngleVector pivot=new AngleVector();
	/**
	 * -1 means there is no target scale; step() sets it back to -1 once the scale is within 0.01
	 * of the target.
	 */
	private float goToScale=-1;
	private float scaleSpeed=0;
	private float goToX=-1;
	private float goToY=-1;
	private float speedX=0;
	private float speedY=0;
	/**
	 * Remaining per-axis step counts for a scripted move; step() subtracts 1 per frame while the
	 * count is above 0.
	 */
	private float m_step_x=0;
	private float m_step_y=0;
	/**
	 * True while a finger drags or pinches; it blocks scripted scale and move animation and keeps
	 * hasDraw true.
	 */
	private boolean isEvent=false;
	private long mLastClick=0;
	private long mLastLongClick=0;
	private AngleVector mClickPosition=new AngleVector();
	private AngleVector mStartPosition=new AngleVector();
	private int mClickCounts=0;
	private boolean isScrolling;
	private boolean isScaling;
	int mPrevAction = -1;
	private float mBaseScale;
	private float mDiffX;
	private float mDiffY;
	int[] bg=new int[]{680,256,256,-256};
	private float mScrollSpeedX;
	private float mScrollSpeedY;
	private long mSavedTime;
	private float minScale=1;
	private float maxScale=4;
	private double mStartDistance;
	private float minPreferedScale=1;
	private float maxPreferedScale=3;
	/**
	 * Per-frame scale change used to ease back into [minPreferedScale, maxPreferedScale]; a pinch
	 * that hits a hard limit resets it.
	 */
	private float scaleToPref=0.1f;
	private ScaleMode mScaleMode=ScaleMode.Default;
	private float mscale=1;
	private boolean isInertScroll;

	public PageLayout(AngleSurfaceView view, AngleActivity activity)
	{
	}
	@Override
	public void itemPressed(int item, SButton button)
	{
	}
	
	@Override
	public void added()
	{
		doDraw=true;
		super.added();
	}
	@Override
	public void draw(GL10 gl)
	{
		doDraw=false;
		if (mDie)
		{
			return;
		}
		gl.glColor4f(1, 1, 1, 1);

		int b2=bg[2];
		int b3=bg[3];
		
		super.draw(gl);
	}
	public void destroy()
	{
	}

	@Override
	public boolean keyPressed(KeyEvent e)
	{
		return super.keyPressed(e);
	}
	public void load()
	{
		SharedPreferences settings = Game.Instance.getPreferences(0);
		doDraw=true;
	}
	/**
	 * Five-slot ring of recent pointer-0 positions, used to smooth pinch input; a slot whose x is
	 * 0 counts as empty.
	 */
	float[] mNormBufferX = new float[5];
	float[] mNormBufferY = new float[5];
	int normIdx;
	boolean eventProcess = false;
	
	
	public void move(float dx, float dy, float step)
	{
		// The scripted motion comes from speed and step count: move(30, 0, 10) gives speedX 3 for
		// 10 frames, which is 30 px.
		goToX=this.dx+dx;
		goToY=this.dy+dy;
		
		speedX=dx!=0 ? dx/step : 0;
		speedY=dy!=0 ? dy/step : 0;
		m_step_x=dx != 0 ? step : 0;
		m_step_y=dy != 0 ? step : 0;
		doDraw = true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (super.onTouchEvent(event))
		{
			return true;
		}
		int action = event.getAction();
		switch(action)
		{
		// The tap counter only advances when the scale is unchanged since the down event and the
		// finger lifts within 20 px of where it went down; it wraps back to 0 on the second quick
		// tap.
		case MotionEvent.ACTION_UP:
			{	
				for (int i=0;i<mNormBufferX.length;i++)
				{
					mNormBufferX[i]=0;
					mNormBufferY[i]=0;
				}
				// Check click
				int dt=(int)(System.currentTimeMillis()-mLastClick);
				if (mscale==scale && mClickPosition.distance(event.getX(), event.getY())<20)
				{
					if (dt<1000)
					{
						mClickCounts++;
						if (mClickCounts==2)
						{
							mClickCounts=0;
						}
					}else
					{
						mClickCounts=0;
					}
				}
				mLastClick=System.currentTimeMillis();
				mLastLongClick=0;
				isScrolling=false;
				if (!isScaling)
				{
					int dX=(int)(SystemClock.uptimeMillis()-mSavedTime);
					if (dX<500)
					{
						float dx=event.getX()-mClickPosition.mX;
						float dy=event.getY()-mClickPosition.mY;
						// Fling speed is pixels per millisecond times 20, meaning pixels per 50
						// ms: a 100 px flick in 250 ms gives 8, which step() then reduces by 0.94
						// each frame.
						mScrollSpeedX=(dx/(float)dX)*(1000f/50f);
						mScrollSpeedY=(dy/(float)dX)*(1000f/50f);
					}
				}
				
				isEvent=false;
			
				break;
			}
		case MotionEvent.ACTION_MOVE:
			{
				if (!isScrolling)
				{
					break;
				}
				// The position is averaged over the filled ring slots, so the pinch focus does not
				// jitter from sample to sample.
				synchronized (Game.mSync)
				{

					mNormBufferX[normIdx]=event.getX(0);
					mNormBufferY[normIdx]=event.getY(0);
					normIdx++;
					if (normIdx==mNormBufferY.length)
					{
						normIdx=0;
					}
					float tm_x=0,tm_y=0;

					// Average over the recent non-empty touch samples
					int count=0;
					for (int i=0;i<mNormBufferX.length;i++)
					{
						if (mNormBufferX[i]!=0)
						{
							tm_x+=mNormBufferX[i];
							tm_y+=mNormBufferY[i];
							count++;
						}
					}
					tm_x=tm_x/(float)count;
					tm_y=tm_y/(float)count;
					
					
					try
					{
						// Moving more than 50 px from the down point cancels the long-press timer.
						if (Math.sqrt(Math.pow(mClickPosition.mX-tm_x, 2)+
								Math.pow(mClickPosition.mY-tm_y, 2))>50)
						{	
							mLastLongClick=0;
						}
					} catch (Exception e)
					{
						mLastLongClick=0;
					}
					if (event.getPointerCount()==2)
					{
						isScaling=true;
						isEvent=true;
						double dx=tm_x-event.getX(1);
						double dy=tm_y-event.getY(1);
						double distance=Math.sqrt(dx*dx+dy*dy);
						
						double ratio=distance/mStartDistance;
						setScale((float)(mBaseScale*ratio));
						// Clamping to [minScale, maxScale] also sets the snap-back rate: at 4 the
						// rate is (4-3)/10=0.1 per frame, and at 1 it is (3-1)/40=0.05.
						if (scale>maxScale)
						{
							scale=maxScale;
							scaleToPref=(maxScale-maxPreferedScale)/10f;
						}else
						{
							if (scale<minScale)
							{
								scale=minScale;
								scaleToPref=(maxPreferedScale-minScale)/40f;
							}
						}
						// The screen position is recomputed so that the pivot's page point stays
						// under the pinch start point as the scale changes.
						x=mStartPosition.mX-(pivot.mX*scale);
						y=mStartPosition.mY-(pivot.mY*scale);
					}else
					if (event.getPointerCount()==1)
					{
						isEvent=true;
						setPosition(event.getX(0)-mDiffX, event.getY(0)-mDiffY);
					}
				}
	
				break;
			}
		case MotionEvent.ACTION_DOWN:	
		// The same setup also runs when the second finger lifts, so the remaining finger keeps
		// dragging without a jump; only a true first down resets the gesture origin, time and
		// scale.
		case MotionEvent.ACTION_POINTER_2_UP:
		{
			m_step_x=0;
			m_step_y=0;	
			isScrolling=true;
			mScrollSpeedX=0;
			mScrollSpeedY=0;
			mLastLongClick=System.currentTimeMillis();
			for (int i=0;i<mNormBufferX.length;i++)
			{
				mNormBufferX[i]=0;
				mNormBufferY[i]=0;
			}
			if (event.getAction()==MotionEvent.ACTION_DOWN)
			{
				isScaling=false;
				mSavedTime=SystemClock.uptimeMillis();
                mscale=scale;
				mClickPosition.set(event.getX(),event.getY());
			}
			mDiffX=event.getX()-getScreenX();
			mDiffY=event.getY()-getScreenY();
			
        	if (System.currentTimeMillis()-mLastClick>1000)
        	{
        		mLastClick=System.currentTimeMillis();
        		mClickCounts=0;
        	}
		} break;
		// getAction() is not masked, so this case is reached only when pointer index 0 lifts; the
		// finger that remains is index 1 in this event, which is why its offset is taken.
		case MotionEvent.ACTION_POINTER_UP:
			for (int i=0;i<mNormBufferX.length;i++)
			{
				mNormBufferX[i]=0;
				mNormBufferY[i]=0;
			}
			mDiffX=event.getX(1)-getScreenX();
			mDiffY=event.getY(1)-getScreenY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
		{
			isScaling=true;
			mStartDistance=Math.sqrt(Math.pow(event.getX(0)-event.getX(1),2)+
									 Math.pow(event.getY(0)-event.getY(1),2));
			mBaseScale=getScale();
			

			// The pivot is the pinch midpoint in page coordinates, so mStartPosition works out to
			// that midpoint on screen.
			float tm_x=(int)((event.getX(0)+event.getX(1))/2);
			float tm_y=(int)((event.getY(0)+event.getY(1))/2);
			
			
			pivot.set((tm_x-x)/scale,(tm_y-y)/scale);
			mStartPosition.set(x+(pivot.mX*scale),y+(pivot.mY*scale));
			mLastLongClick=0;
		}break;
		}
        mPrevAction = action;
		return true;
	}
	
	public void save()
	{
		SharedPreferences settings = Game.Instance.getPreferences(0);
		SharedPreferences.Editor editor = settings.edit();
		editor.commit();
	}
	public void setGoToPosition(float x, float y, float step)
	{
		mScrollSpeedX=0;
		mScrollSpeedY=0;
		// The speed spreads the distance over step frames: moving from x 0 to 100 with step 20
		// gives 5 px per frame.
		speedX=-(this.x-x)/step;
		speedY=-(this.y-y)/step;
		m_step_x=step;
		m_step_y=step;
		doDraw=true;
	}
	public void setGoToScale(float goToScale, float step)
	{
		this.goToScale=goToScale;
		// step() reverses the sign of this speed whenever the scale overshoots, until it is within
		// 0.01 of the target.
		scaleSpeed=(goToScale-scale)/step;
		doDraw=true;
	}
	public void setPivot(float x, float y)
	{
		pivot.mX=tX(x);
		pivot.mY=tY(y);
		doDraw=true;
	}
	@Override
	public void setPosition(float x, float y)
	{
		this.x=x;
		this.y=y;
		doDraw=true;
	}
	public void setScale(float scale)
	{
		this.scale=scale;
		doDraw=true;
	}
	@Override
	public void step(float d)
	{
		// A fling runs only after the finger lifts; an axis stops when adding its speed no longer
		// changes the float position.
		if (!isScrolling &&
			(Math.abs(mScrollSpeedX)>0.2f ||
			Math.abs(mScrollSpeedY)>0.2f))
		{
			isInertScroll=true;
			float xx=x;
			float yy=y;
			mScrollSpeedX*=0.94f;
			mScrollSpeedY*=0.94f;
			x=xx+mScrollSpeedX;
			y=yy+mScrollSpeedY;
			
			if (xx==x)
			{
				mScrollSpeedX=0;
			}
			if (yy==y)
			{
				mScrollSpeedY=0;
			}
			if (Math.abs(mScrollSpeedX)>0.2f ||
					Math.abs(mScrollSpeedY)>0.2f)
			{
			 //ok :) 
			}else
			{
				isInertScroll=false;
			}
			doDraw=true;
		}else
		{
			isInertScroll=false;
		}
		// Only the first matching branch runs each frame: target scale first, then easing down
		// from above the preferred range, then easing up from below it, then the scripted move.
		if (goToScale!=-1 && !isEvent)
		{
			if ((goToScale<scale && scaleSpeed>0) || (goToScale>scale && scaleSpeed<0))
			{
				scaleSpeed=-scaleSpeed;
			}
			scale+=scaleSpeed;
			if (Math.abs(scale-goToScale)<=0.01f)
			{
				goToScale=-1;
			}
			doDraw=true;
		}else
		if (!isScrolling && scale>maxPreferedScale)
		{
			// Easing keeps the last pinch pivot fixed on screen at mStartPosition.
			scale=scale-scaleToPref;
			x=mStartPosition.mX-pivot.mX*scale;
			y=mStartPosition.mY-pivot.mY*scale;
			doDraw=true;
		}else
		if (!isScrolling && scale<minPreferedScale)
		{
			scale=scale+scaleToPref;
			x=mStartPosition.mX-pivot.mX*scale;
			y=mStartPosition.mY-pivot.mY*scale;
			doDraw=true;
		}else
		if ((m_step_x > 0 || m_step_y > 0) && !isEvent)
		{
			if (m_step_x > 0)
			{
				x+=speedX;
				m_step_x-=1;
			}
			if (m_step_y > 0)
			{
				y+=speedY;
				m_step_y-=1;
			}
			doDraw=true;
		}
		super.step(d);
	}
	public void stop()
	{
		System.gc();
	}
	@Override
	public void surfaceChanged()
	{
		super.surfaceChanged();
	}
	/**
	 * Turns a screen x into page units: with x 300, screen x 100 and scale 2, the result is 100.
	 */
	public float tX(float x)
	{
		return (x-getScreenX())/scale;
	}
	public float tY(float y)
	{
		return (y-getScreenY())/scale;
	}
	public boolean doClick(MotionEvent e)
	{	
	  return true;
	}
	public float getScreenX()
	{
		return x;
	}
	public float getScreenY()
	{
		return y;
	}
	public float getScale()
	{
		return scale;
	}
	public void start()
	{
		
	}
	@Override
	public boolean hasDraw()
	{
		// A redraw is also needed during any active touch, even when no setter has marked the page
		// dirty.
		return doDraw || isEvent || super.hasDraw();
	}
}
