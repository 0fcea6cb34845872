/*
 * Draws a page button as a filled, optionally rounded box with an optional icon square and a text
 * label, and turns a touch that starts and ends inside it into a button action on the parent page.
 * renderTex paints it into an Android Canvas, while draw adds a translucent press highlight over
 * the GL view whenever a touch is held on it. updatePageState must run before touches arrive,
 * because it sets the screen offset and scale that both the hit tests and the highlight use. The
 * constructor also turns the icon name into a full path under the magazine's data folder.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.obnevo.puzzlebook.model.PageObjectButtonElement;
import com.obnevo.puzzlebook.model.PageObjectElement;

import javax.microedition.khronos.opengles.GL10;

public class Button extends PageObject
{
	private TextObject to;
	/**
	 * Four values handed to G.draw with the game texture to paint the press highlight.
	 */
	protected int[] _cursor = {688, 23, 16, -16};
	protected int[] mTextureIV = new int[4];	
	protected float _scale;
	/**
	 * Screen position of the button's top-left corner, set by updatePageState.
	 */
	protected float _dx, _dy, _dw, _dh;
	
	private boolean pressed;
	
	/**
	 * Set when ACTION_DOWN lands inside the button, so that the following ACTION_MOVE events are
	 * claimed.
	 */
	private boolean on_area_click;
	private AngleVector mClickPosition = new AngleVector();
	/**
	 * Scale at press time; a different scale on release means the page zoomed during the gesture,
	 * which cancels the click.
	 */
	private float _mscale;
	
	public PageObjectButtonElement mSett;
	private Bitmap _icon;	
	
	public Button(AngleSurfaceView glSurfaceView, Context context, PageScreen parent, PageObjectElement inst) 
	{
		super(parent, inst, false);
		mSett = (PageObjectButtonElement)inst;
		
		if(mSett.icon != null)
			mSett.icon = DBUtil.DataPath + parent.Magazine.id + "/" + mSett.icon;
		
		// Text starting with '#' refers to a string resource name
		if(mSett.text.startsWith("#"))
		{
			// getIdentifier returns 0 for an unknown name, and getString then throws
			// Resources.NotFoundException.
			int id = Game.Instance.getResources().getIdentifier(mSett.text.substring(1), "string", Game.Instance.getPackageName());
			mSett.text = Game.r.getString(id);
		}
	}
	
	private void doClick(int x, int y)
	{
		_parent.buttonAction(this);
	}
	
	/**
	 * Model sizes are multiplied by scale. With an icon, a square of side h sits at the left and
	 * the text starts 1.4h in. For example, height 40 at scale 2 gives h = 80, a text size of 58.4
	 * and text starting at x + 112.
	 */
	private void renderCells(Paint paint, Canvas canvas, float x, float y, float scale)
	{
		Paint paint2 = new Paint();
		paint2.setColor(mSett.background_color.getColor());
		paint2.setStyle(Paint.Style.FILL);
		paint2.setAntiAlias(true);
		paint2.setFilterBitmap(true);
		
		float h = mSett.height * scale;
		float w = mSett.width * scale;
		
		float r = mSett.round * scale;

		if (mSett.round <= 0)
			canvas.drawRect(new RectF(x, y, x + w, y + h), paint2);
		else
			canvas.drawRoundRect(new RectF(x, y, x + w, y + h), r, r, paint2);
			
		if(mSett.icon != null)
		{
			paint2.setColor(mSett.background_color.getMultiplied(1.2f));
			if (mSett.round <= 0)
				canvas.drawRect(new RectF(x, y, x + h, y + h), paint2);
			else
				canvas.drawRoundRect(new RectF(x, y, x + h, y + h), r, r, paint2);
			
			// The icon is loaded lazily and loaded again if the bitmap has been recycled.
			if(_icon == null || _icon.isRecycled())
				_icon = DBUtil.readMemoryFriendlyBitmap(mSett.icon);
			// border_percent insets the icon from each side of its square; 0.1 with h = 80 leaves
			// 8 pixels.
			float shift = mSett.border_percent * h;
			paint2.setColor(0xFFFFFFFF);
			canvas.drawBitmap(_icon, new Rect(0, 0, _icon.getWidth(), _icon.getHeight()), 
					new RectF(x + shift, y + shift, x + h - shift, y + h - shift), paint2);
		}
		
		Paint roboBold = ChampionatRankTable.getRoboBold();
		roboBold.setTextAlign(Paint.Align.LEFT);
		roboBold.setTextSize(0.73f * h);
		roboBold.setColor(mSett.text_color.getColor());
		if(mSett.icon != null)
			canvas.drawText(mSett.text, x + 1.4f * h, y + roboBold.getTextSize(), roboBold);
		else
		{
			roboBold.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(mSett.text, x + w / 2, y + roboBold.getTextSize(), roboBold);
		}
	}

	@Override
	public void renderTex(Paint paint, Canvas canvas, float tx, float ty, float tw, float ts, float box_x, float box_y, float scale) 
	{		
		// Scale chosen so the button's height fills ts; a height of 40 with ts = 20 gives 0.5.
		float mscale = ts / mSett.height;		
		renderCells(paint, canvas, tx, ty, mscale);
	}

	@Override
	public void step(float dt) 
	{
		super.step(dt);
	}

	@Override
	public void draw(GL10 gl) 
	{
		if (!this.isDone() && mSett.visible)
		{
			G.bindTexture(Game.mGameTexture, gl,  GL10.GL_LINEAR);
			if(pressed)
			{	
				gl.glColor4f(mSett.press_color.fr, mSett.press_color.fg, mSett.press_color.fb, 0.3f);							
				G.draw(gl, _cursor, _dx, _dy, mSett.width * _scale, mSett.height * _scale);
			}
			super.draw(gl);
		}
		else
			super.draw(gl);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if(!mSett.visible)
			return false;
		
		switch (event.getAction()) 
		{
			case MotionEvent.ACTION_DOWN: 
			{
				on_area_click = false;
				// Undoes offset and scale to get button-local model units. The strict comparisons
				// mean a touch exactly on an edge misses.
				int rec0x = (int)((event.getX() - _dx) / _scale);
				int rec0y = (int)((event.getY() - _dy) / _scale);
				if(rec0x > 0 && rec0x < mSett.width && rec0y > 0 && rec0y < mSett.height)
				{
					on_area_click = true;
					pressed = true;
					_mscale = _scale;
					mClickPosition.mX = event.getX();
					mClickPosition.mY = event.getY();
					return true;
				}
				return false;
			}
			case MotionEvent.ACTION_UP:
			{
				pressed = false;
				// Only a click if the page was not zoomed and the finger barely moved
				if((_mscale == _scale) && (mClickPosition.distance(event.getX(), event.getY()) < 20))
				{	
					// The release point must also fall inside the button; otherwise focus is
					// cleared.
					int rec0x = (int)((event.getX() - _dx) / _scale);
					int rec0y = (int)((event.getY() - _dy) / _scale);
					if(rec0x > 0 && rec0x < mSett.width && rec0y > 0 && rec0y < mSett.height)
					{
						this._parent.focus(this);
						doClick(rec0x, rec0y);
					}
					else
						focused = false;
				}
				// Up returns false even after a click fires.
				return false; 
			} 
			case MotionEvent.ACTION_MOVE: 
				if(on_area_click)
					return true;
				else 
					return false;
		}
		return false;	
	}

	@Override
	public void updatePageState(float ox, float oy, float scale) 
	{
		// For example, ox = 10, x = 50 and scale 2 give _dx = 110.
		_dx = ox + mSett.x * scale;
		_dy = oy + mSett.y * scale;		
		_scale = scale;
	}
}
