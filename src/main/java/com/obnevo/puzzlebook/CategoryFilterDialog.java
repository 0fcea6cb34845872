/*
 * Shows a full-screen overlay that lists puzzle category buttons over a dimmed background; tapping
 * one sets the magazine UI's category filter and closes the overlay. A single static instance is
 * kept. show creates it on demand and rebuilds its buttons; hide starts a close animation, and
 * step ends it by removing the dialog from its parent and clearing the instance. Three timers
 * count down in step: animate_start slides the buttons into place and fades them in, animate_end
 * slides them left and fades them out, and animate_change fades out and then removes the buttons
 * of a previous menu. relayout recomputes every button's bounds from these timers and the scroll
 * shift. When the list is taller than the screen, drags outside the buttons scroll it; otherwise a
 * release outside them closes the dialog.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.view.MotionEvent;

import com.angle.AngleObject;
import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.crosswordshop2.R;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class CategoryFilterDialog extends ScreenObject implements IPressButton
{
    /**
     * The constructor adds the dialog to this object, and the end of the close animation removes
     * it.
     */
    AngleObject m_parent;
    Context mContext;
    AngleSurfaceView mGLSurfaceView;
    /**
     * Null from the end of a close until the next show or init.
     */
    static CategoryFilterDialog mInstance;

    
    public static void init(AngleSurfaceView glSurfaceView, Context context, AngleObject parent)
    {
        // The constructor adds the new instance to parent, and it stays hidden until show.
        mInstance = new CategoryFilterDialog(glSurfaceView, context, parent);
    }
    
    public static void show()
    {
        if(mInstance == null)
        {
            mInstance = new CategoryFilterDialog(Game.Instance.mGLSurfaceView, Game.Instance, Game.mMagazineUI);
        }
        mInstance.setVisible(true);
        // Each show rebuilds the button list, even when the instance already existed.
        mInstance.initMenu();
    }
    
    public static void hide()
    {
        // Only starts the timer; the dialog is removed in step once it has run out. Does nothing
        // if no instance exists.
        if(mInstance != null)
            mInstance.animate_end = ANIMATE_TIME;
    }
    
    /**
     * Vertical scroll offset, clamped in onTouchEvent to be zero or negative.
     */
    private float shift;
    /**
     * Height of the list from the top of the screen, not counting the scroll; it decides between
     * scrolling and tap-to-close.
     */
    private float max_height;
    /**
     * Touch Y where the current drag began; 0 means no drag is in progress.
     */
    private float saved_y;
    private float saved_shift;
    private float animate_end;
    private float animate_change;
    private int filter_category;
    
    ArrayList<CategoryButton> mButtons = new ArrayList<CategoryButton>();
    ArrayList<CategoryButton> mButtonsRemove = new ArrayList<CategoryButton>();
    
    public CategoryFilterDialog(AngleSurfaceView glSurfaceView, Context context, AngleObject parent) 
    {        
        mContext = context;
        mGLSurfaceView = glSurfaceView;        
        m_parent = parent;
        setVisible(false);
                        
        // Index 0 is left empty because initMenu builds the all-sets button itself; indexes 1 to 7
        // become both category ids and button labels.
        if(category_names == null)
                category_names = new String[]
                        {
                                "", Game.r.getString(R.string.cat_crosswords), Game.r.getString(R.string.cat_keywords), 
                                Game.r.getString(R.string.cat_numbers), Game.r.getString(R.string.cat_nonograms), Game.r.getString(R.string.cat_linkapix), 
                                Game.r.getString(R.string.cat_words), Game.r.getString(R.string.cat_logic)
                        };
        
        m_parent.addObject(this);
    }
    
    protected int[] _paint = {688, 23, 16, -16};
    /**
     * Four values handed to G.draw to paint the shadow strip under each button.
     */
    protected int[] _shadow_v = {216, 196, 2, -8};
    private float animate_start = ANIMATE_TIME;
    private static final float ANIMATE_TIME = 0.3f;
    String[] category_names;
    
    private void initMenu()
    {
        // Buttons from the previous menu are marked removing and moved to mButtonsRemove; they
        // fade and slide out under animate_change and are detached from the dialog when it
        // expires.
        if(mButtons.size() > 0)
        {
            for(CategoryButton ob : mButtons)
            {
                ob.removing = true;
                mButtonsRemove.add(ob);
            }
            mButtons.clear();
            animate_change = ANIMATE_TIME;
        }
        
        filter_category = 0;
        CategoryButton b0 = new CategoryButton(0, Game.r.getString(R.string.all_sets), this, this);
        mButtons.add(b0);
        
        // The extra 9999 item exists only when lang_ru is set, and it is placed second.
        if (Game.lang_ru)
        {
            CategoryButton b_magic = new CategoryButton(9999, Game.r.getString(R.string.words_magic), this, this);
            mButtons.add(b_magic);
        }
            
        for(int i = 1; i < category_names.length; ++i)
        {
            CategoryButton b = new CategoryButton(i, category_names[i], this, this);
            mButtons.add(b);
        }
        for(int i =  mButtons.size() - 1; i >= 0; --i)
        {
            addObject(mButtons.get(i));
        }
        
        // Restarts the slide-in; added runs relayout at once, so the first frame already uses the
        // start positions.
        animate_start = ANIMATE_TIME;
        this.added();
    }
    
    @Override
    public void added() 
    {
        relayout();
        super.added();
    }

    private void relayout()
    {
        final float width = AngleSurfaceView.roWidth * 0.7f;
        final float height = 135f * AngleSurfaceView.rScaleX;

        float top = height * 0.5f + shift;
        final float left = AngleSurfaceView.roWidth / 2 - width / 2;
        float y = top;
        float x = left;
        // During slide-in the list is lifted by up to two button heights; with height 100 it
        // starts at top - 200 and is at top - 100 when half the time remains.
        if(animate_start > 0)
            y -= (animate_start / ANIMATE_TIME) * height * 2;
        
        // While closing, x = left - (left + width)(n - i + 1)(0.3)(1 - animate_end/0.3). With 8
        // buttons halfway through, button 0 gets a factor of 9 × 0.3 × 0.5 = 1.35 and is already
        // off the left edge, while button 7 gets 0.3, so earlier buttons leave first.
        for(int i = 0; i < mButtons.size(); ++i)
        {            
            // Buttons slide out to the left while the dialog closes
            if(animate_end > 0)
                x = left - (left + width) * (mButtons.size() - i + 1) * ANIMATE_TIME * (1 - (animate_end  / ANIMATE_TIME));
            
            // Pulls each y toward top by the remaining fraction of its distance, so the buttons
            // start bunched together and spread to 1.2-height spacing as the timer reaches 0.
            if(animate_start > 0)
                y -= ((animate_start / ANIMATE_TIME) * (y - top));
                
            mButtons.get(i).setBounds(x, y, width, height);
            y += height * 1.2f;            
        }
        
        // Outgoing buttons are stacked from top and slide left with the same formula, driven by
        // animate_change.
        for(int i = 0; i < mButtonsRemove.size(); ++i)
        {            
            if(animate_change > 0)
                x = left - (left + width) * (mButtonsRemove.size() - i + 1) * ANIMATE_TIME * (1 - (animate_change  / ANIMATE_TIME));            
            mButtonsRemove.get(i).setBounds(x, top, width, height);
            top += height * 1.2f;
        }
        // Subtracting shift makes the value independent of the current scroll.
        max_height = y - shift;
    }
    
    private void relayout2()
    {
        // Lays out with height 150, no animation and no outgoing buttons.
        final float width = AngleSurfaceView.roWidth * 0.7f;
        final float height = 150f * AngleSurfaceView.rScaleX;

        float y = height * 0.5f + shift;
        
        for(CategoryButton ob : mButtons)
        {
            ob.setBounds(AngleSurfaceView.roWidth / 2 - width / 2, y, width, height);
            y += height * 1.2f;
        }
        max_height = y - shift;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        // Child buttons see the event first; the dialog handles it only if none claimed it.
        boolean processed =  super.onTouchEvent(event);
        
        if(!processed)
        {
            // Touches are swallowed while the dialog is opening or closing.
            if((animate_end > 0) || (animate_start > 0))
            {
                return true;
            }
             
            if(max_height < AngleSurfaceView.roHeight)
            {
                if(event.getAction() == MotionEvent.ACTION_UP)
                    hide();
            }
            else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN)
            {
                saved_y = 0f;
            }
            else if(event.getAction() == MotionEvent.ACTION_MOVE)
            {
                if(saved_y == 0)
                {
                    saved_y = event.getY();
                    saved_shift = shift;
                }
                
                shift = (event.getY() - saved_y + saved_shift);                 
                
                // Keeps shift between roHeight - max_height and 0; for example, max_height 2400
                // with roHeight 1920 allows -480 to 0.
                if(shift > 0)
                    shift = 0;
                else
                {
                    if(shift < - max_height + AngleSurfaceView.roHeight)
                    	shift = - max_height + AngleSurfaceView.roHeight;
                }
                
                relayout();
            }
        }
        // Always claims the event, so touches never reach anything under the overlay.
        return true;
    }

    @Override
    public void step(float dt)
    {
        if(animate_start > 0)
        {
            animate_start -= dt;
            if(animate_start < 0)
                animate_start = 0;
            relayout();
        }
        
        if(animate_end > 0)
        {
            animate_end -= dt;
            relayout();
            // At the end of the close, the dialog is hidden, removed from its parent and the
            // static instance is cleared, so the next show builds a fresh one.
            if(animate_end <= 0)
            {
                animate_end = 0;
                setVisible(false);
                m_parent.removeObject(mInstance);
                mInstance = null;
            }
        }
        
        if(animate_change > 0)
        {
            animate_change -= dt;
            relayout();
            // The old buttons are detached once the timer drops below zero.
            if(animate_change < 0)
            {
                for(CategoryButton ob : mButtonsRemove)
                {
                    removeObject(ob);
                }
                mButtonsRemove.clear();
            }
        }
        super.step(dt);
    }

    @Override
    public void draw(GL10 gl) 
    {   
        doDraw = false;
        
        if(!isVisible())
            return;
        
        G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
        
        float opacity = 1f;
        // Fades from 0 to 1 while opening and from 1 to 0 while closing; the black backdrop uses
        // 60% of that.
        if((animate_end > 0) || (animate_start > 0))
        {
            opacity = (animate_start > 0) ? 1f - (animate_start / ANIMATE_TIME) : (animate_end  / ANIMATE_TIME);
        }
        
        gl.glColor4f(0, 0, 0, opacity * 0.6f);
        G.draw(gl, _paint, 0,
                        0,
                        AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);
        super.draw(gl);
    }
    
    @Override public void itemPressed(int id, SButton butt)
    {
        filter_category = id;
        
        // 9999 is the extra words item and 0 is all sets; any other id indexes category_names for
        // the tracking label.
        if(filter_category == 9999)
        {
            Game.sendTrackAdEvent("Фильтр", Game.r.getString(R.string.words_magic), "Фильтр: " + filter_category, filter_category);
        }
        else if(filter_category == 0)
        {
            Game.sendTrackAdEvent("Фильтр", "Все Издания", "Фильтр: " + filter_category, filter_category);
        }
        else
        {
            Game.sendTrackAdEvent("Фильтр", category_names[filter_category], "Фильтр: " + filter_category, filter_category);
        }
        
        // Applies the filter, then starts the close animation.
        Game.mMagazineUI.setCategoryFilter(filter_category, true);
        hide();
    }
    
    /**
     * A row made of a white fill, a grey overlay while pressed, a shadow strip and a 2-pixel
     * divider at its bottom, a tinted stripe on its left 2%, and a label.
     */
    class CategoryButton extends ScreenObject 
    {
        AngleString label;
        public boolean removing;
        ScreenObject owner;
        IPressButton listener;
        float tintR;
        float tintG;
        float tintB;
        int category;
        
        boolean pressed;
        float pressY;
        
        public CategoryButton(int category, String text, ScreenObject owner, IPressButton listener)
        {
            label = new AngleString(Game.mainFont, text, 0, 0,
                    0);
            this.owner = owner;
            this.listener = listener;
            this.category = category;
            
            // Stripe color is seeded by the category so it stays the same between runs
            Random random = new Random(category);
            tintR = random.nextFloat();
            tintG = random.nextFloat();
            tintB = random.nextFloat();
        }

        @Override
        public void draw(GL10 gl) 
        {   
            float opacity = 1f;            
            // Follows the close timer; an outgoing button uses animate_change instead.
            if(CategoryFilterDialog.this.animate_end > 0)
            {
                opacity = CategoryFilterDialog.this.animate_end / ANIMATE_TIME;
            }
            if(removing)
            {
                opacity = animate_change / ANIMATE_TIME;
            }
            
            G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
            label.color(0.3f, 0.3f, 0.3f, opacity);
            
            gl.glColor4f(0.97f, 0.97f, 0.97f, opacity);
             
            G.draw(gl, _paint, rx(),
                            ry(),
                            getWidth(), getHeight());
            
            if(pressed)
            {
                gl.glColor4f(0.9f, 0.9f, 0.9f, opacity);             
                G.draw(gl, _paint, rx(),
                                ry(),
                                getWidth(), getHeight());
            }
            
            gl.glColor4f(1.0f, 1.0f, 1.0f, opacity * 0.6f);             
            G.draw(gl, _shadow_v, rx(),
                            ry() + getHeight() - 1, 
                            getWidth(), 12 * AngleSurfaceView.rScaleInch);
            
            gl.glColor4f(0.78f, 0.78f, 0.78f, opacity);
            G.draw(gl, _paint, rx(),
                            ry() + getHeight() - 2, 
                            getWidth(), 2);
            
            gl.glColor4f(tintR, tintG, tintB, opacity);           
            G.draw(gl, _paint, rx(),
                            ry(), 
                            getWidth() * 0.02f, getHeight());
            
            // The label sits 35 scaled pixels from the left edge and is centred vertically.
            label.mPosition.set(rx() + (AngleSurfaceView.rScaleX * 35), 
                                ry() + getHeight() / 2 - label.getHeight() / 2);
            label.draw(gl);
            doDraw = false;
            super.draw(gl);
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent event) 
        {
            doDraw = true;
            
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // pressY is kept for the tap-distance test on release.
                pressed = true;
                pressY = event.getY();
            }
            
            if(event.getAction() == MotionEvent.ACTION_UP)
            {
                pressed = false;
                // Counts as a tap only if the finger moved vertically less than 20 scaled pixels.
                // A longer drag on a scrollable list returns false so the dialog can handle it as
                // scrolling.
                if(Math.abs(event.getY() - pressY) < AngleSurfaceView.rScaleX * 20)
                {
                    listener.itemPressed(category, null);
                }
                else if(max_height >= AngleSurfaceView.roHeight)
                    return false;
            }
            
            // Down and up are claimed and moves are not. On a list that fits the screen, a long
            // drag still returns true without selecting anything.
            return event.getAction() != MotionEvent.ACTION_MOVE;
        }

    }

}
