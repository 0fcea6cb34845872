/*
 * Shows a two-level filter menu over a dimmed screen. The first level lists "all vendors" plus
 * each vendor in Game.mMagazineUI._vendors, and the second lists "all sets" plus the chosen
 * vendor's sets; a final pick calls setFilter and closes the dialog. show() reuses or creates the
 * single static instance and starts at level 0, and itemPressed moves between levels. step counts
 * down three timers and calls relayout on each tick: animate_start for the slide-in, animate_end
 * for the fade-out and removal, and animate_change for the outgoing list. A vertical drag scrolls
 * the list through shift when it is taller than the screen.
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

public class FilterDialog extends ScreenObject implements IPressButton{
    private static final float ANIMATE_TIME = 0.3f;
    private float saved_y;
    private float saved_shift;
    /**
     * Set by init() and show(), and cleared by step() when the close animation ends, so the next
     * show() builds a fresh dialog.
     */
    static FilterDialog mInstance;
    private float shift;
    private int menu_level;
    private int filter_vendor;
    AngleSurfaceView mGLSurfaceView;
    AngleObject  m_parent;

    public static void init(AngleSurfaceView glSurfaceView, Context context, AngleObject uiParent) {
        mInstance = new FilterDialog(glSurfaceView, context, uiParent);
    }

    public FilterDialog(AngleSurfaceView glSurfaceView, Context context, AngleObject uiParent) {
        mContext = context;
        mGLSurfaceView = glSurfaceView;
        m_parent = uiParent;
        setVisible(false);
        m_parent.addObject(this);
    }

    ArrayList<MenuButton> mButtons = new ArrayList<MenuButton>();
    ArrayList<MenuButton>  mButtonsRemove = new ArrayList<>();
    Context mContext;
    /**
     * Crop rectangle passed to G.draw, which sets it as the texture crop before each quad; it is
     * shared by the overlay and the button backgrounds.
     */
    protected int _paint[] = new int[]{ 688, 23, 16, -16};
    private float animate_start = ANIMATE_TIME;
    private float animate_end;
    private float animate_change;
    private float max_height;
    protected int _shadow_v[]  = new int[]{ 216, 196, 2, -8};

    /**
     * Rebuilds the buttons for a level. Any old buttons are flagged as removing and kept in
     * mButtonsRemove so they can fade while the new list slides in; animate_change starts only
     * when there were old buttons to fade.
     */
    private void initMenu(int level) {
        if(mButtons.size() > 0){
            for (MenuButton button : mButtons) {
                button.removing = true;
                mButtonsRemove.add(button);
            }
            mButtons.clear();
            animate_change = ANIMATE_TIME;
        }
        MenuButton button;
        if (level == 0) {
            // Level 0 means no vendor is chosen yet, so a later id 0 press applies vendor 0 with
            // set 0.
            filter_vendor = 0;
            // Id 0 marks the "all" entry; itemPressed treats any id 0 as "all".
            button = new MenuButton(0, Game.r.getString(R.string.all_vendors),this, this);
            mButtons.add(button);
            for (Vendor vendor : Game.mMagazineUI._vendors.values()) {
                button = new MenuButton(vendor.id, vendor.name, this, this);
                mButtons.add(button);
            }
        } else if (level == 1) {
            button = new MenuButton(0, Game.r.getString(R.string.all_sets),this, this);
            mButtons.add(button);

            Vendor current = null;
            for (Vendor vendor : Game.mMagazineUI._vendors.values()) {
                if(vendor.id == filter_vendor){
                    current = vendor;
                    break;
                }
            }

            // If no vendor matches filter_vendor, the level shows only the "all sets" button.
            if(current != null){
                for (BookSet book : current.sets.values()) {
                    button = new MenuButton(book.id, book.name, this, this);
                    mButtons.add(button);
                }
            }
        }

        for(int i = mButtons.size() - 1; i >= 0; i--){
            addObject(mButtons.get(i));
        }
        this.menu_level = level;
        // Scrolling resets to the top and the slide-in timer restarts; added() then runs the first
        // relayout.
        shift = 0;
        animate_start = ANIMATE_TIME;
        added();
    }

    /**
     * Buttons are 70% of the screen wide, 150*rScaleX tall and centred horizontally, spaced 1.2
     * heights apart from half a height below shift. With all timers at 0, button i sits at y =
     * shift + 0.5h + 1.2h*i.
     */
    private void relayout() {
        float width = AngleSurfaceView.roWidth * 0.7f;
        float height = 150 * AngleSurfaceView.rScaleX;
        float ox = AngleSurfaceView.roWidth / 2f - width / 2f;
        float start_oy = shift + height * 0.5f;

        float oy = start_oy;
        // The slide-in lifts the list by up to two button heights; at animate_start = 0.15 (half
        // of 0.3) the lift is one height.
        if(animate_start > 0){
            oy -= animate_start/ANIMATE_TIME*height*2;
        }
        // x keeps its last value between buttons and between both lists
        float x = ox;
        for (int i = 0; i < mButtons.size(); i++) {
            if(animate_end > 0){
                // The slide-out moves each button left in proportion to the time elapsed. Earlier
                // buttons get a larger multiplier (n-i+1), so they leave first; with 3 buttons,
                // button 0 uses 4*0.3 = 1.2 screen-plus-width units at the end.
                x = ox - (ox + width)*(mButtons.size() - i + 1)*ANIMATE_TIME* (1 - animate_end/ANIMATE_TIME);
            }
            if(animate_start > 0){
                // Each button is also pulled toward the first by the same fraction, so the list
                // unfolds as the timer reaches 0.
                oy -= animate_start/ANIMATE_TIME*(oy - start_oy);
            }
            mButtons.get(i).setBounds(x,oy,width,height);
            oy += height * 1.2f;
        }
        // buttons being removed are laid out from the top without the start animation
        float remove_oy = start_oy;
        for (int i = 0; i < mButtonsRemove.size(); i++) {
            if(animate_change > 0){
                x = ox - (ox + width)*(mButtonsRemove.size() - i + 1)*ANIMATE_TIME* (1 - animate_change/ANIMATE_TIME);
            }
            mButtonsRemove.get(i).setBounds(x,remove_oy,width,height);
            remove_oy += height * 1.2f;
        }

        // Content height from the first button's top offset to below the last one, independent of
        // shift; onTouchEvent and MenuButton use it to decide between closing and scrolling.
        max_height = oy - shift;
    }

    /**
     * Same geometry as relayout with no animation offsets, and it ignores mButtonsRemove.
     */
    private void relayout2() {
        float width = AngleSurfaceView.roWidth * 0.7f;
        float height = 150 * AngleSurfaceView.rScaleX;
        float ox = AngleSurfaceView.roWidth / 2f - width / 2f;
        float oy = shift + height * 0.5f;
        for (MenuButton button : mButtons) {
            button.setBounds(ox,oy,width,height);
            oy += height * 1.2f;
        }
        max_height = oy - shift;
    }


    /**
     * The indented lines below run whether or not an instance already existed, so each call
     * restarts at level 0.
     */
    public static void show() {
        if (mInstance == null)
            mInstance = new FilterDialog(Game.Instance.mGLSurfaceView, Game.Instance, Game.mMagazineUI);
            mInstance.setVisible(true);
            mInstance.initMenu(0);
    }


    @Override
    public void added() {
        relayout();
        super.added();
    }

    @Override
    public void draw(GL10 gl) {
        doDraw = false;
        if(!isVisible()) return;
        G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
        float alpha = 1.0f;
        if(animate_start > 0){
            alpha = 1 - animate_start/ANIMATE_TIME;
        }else if(animate_end > 0){
            alpha = animate_end/ANIMATE_TIME;
        }
        gl.glColor4f(0,0,0,0.6f * alpha);
        G.draw(gl, _paint, 0, 0, AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);
        super.draw(gl);
    }

    @Override
    public void itemPressed(int id, SButton button) {
        if(id == 0){
            Game.mMagazineUI.setFilter(filter_vendor, 0, true);
            hide();
            return;
        }
        if(menu_level == 0) {
            filter_vendor = id;
            initMenu(1);
        } else if(menu_level == 1){
            Game.mMagazineUI.setFilter(filter_vendor, id, true);
            hide();
        }
    }

    /**
     * Only starts the fade; step() does the actual removal once the timer runs out.
     */
    public static void hide() {
        if(mInstance != null)
            mInstance.animate_end = ANIMATE_TIME;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if( !super.onTouchEvent(event) && animate_end <= 0 && animate_start <= 0){
            if(max_height < AngleSurfaceView.roHeight){
                //hide all
                if(event.getAction() == MotionEvent.ACTION_UP){
                    FilterDialog.hide();
                }
            }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN){
                // saved_y = 0 means no drag anchor, so the next MOVE records a new starting point.
                saved_y = 0;
            }else if(event.getAction() == MotionEvent.ACTION_MOVE){
                if(saved_y == 0){
                    saved_y = event.getY();
                    saved_shift = shift;
                }
                shift = saved_shift + (event.getY() - saved_y);
                if(shift > 0) shift = 0;
                // Clamps shift to [roHeight - max_height, 0]; for example, max_height 2000 and
                // roHeight 1280 allow shift from -720 to 0.
                if(shift < -max_height + AngleSurfaceView.roHeight) shift = -max_height + AngleSurfaceView.roHeight;
                relayout();
            }
        }
        return true;
    }

    @Override
    public void step(float dt) {
        if(animate_start > 0){
            animate_start -= dt;
            animate_start = animate_start < 0 ? 0 : animate_start;
            relayout();
        }
        if(animate_end > 0){
            animate_end -= dt;
            relayout();
            if(animate_end <= 0){
                animate_end = 0;
                setVisible(false);
                // Detaches the dialog and drops the static reference so show() creates a new one.
                m_parent.removeObject(mInstance);
                mInstance = null;
            }
        }
        if(animate_change > 0){
            animate_change -= dt;
            relayout();
            // Outgoing buttons are removed only once the timer goes below 0, after their fade has
            // finished.
            if(animate_change < 0){
                for (MenuButton button : mButtonsRemove) {
                    removeObject(button);
                }
                mButtonsRemove.clear();
            }
        }
        super.step(dt);
    }

    /**
     * One menu row that draws its own background, shadow, divider, colour stripe and label, and
     * reports taps to the listener by id.
     */
    class MenuButton extends ScreenObject {
        AngleString text;
        int id;
        ScreenObject parent;
        boolean pressed;
        IPressButton listener;
        float touchStartY;
        float red, green, blue;
        public boolean removing;

        public MenuButton(int id, String name, ScreenObject parent, IPressButton listener) {
            text = new AngleString(Game.mainFont, name, 0,0,0);
            this.parent = parent;
            this.listener = listener;
            this.id = id;
            // Seeding with the id gives each vendor or set the same stripe colour every time it is
            // shown.
            Random rnd = new Random(id);
            red = rnd.nextFloat();
            green = rnd.nextFloat();
            blue = rnd.nextFloat();
        }

        @Override
        public void draw(GL10 gl) {
            // Alpha follows the dialog's close fade, but rows being removed follow animate_change
            // instead.
            float alpha = 1;
            if(animate_end > 0) {
                alpha = animate_end / ANIMATE_TIME;
            }
            if(removing){
                float k = animate_change/ ANIMATE_TIME;
                alpha = k;
            }
            G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
            text.color(0.3f,0.3f,0.3f, alpha);
            gl.glColor4f(0.97f, 0.97f, 0.97f, alpha);
            G.draw(gl,_paint, rx(), ry(), getWidth(), getHeight());

            if(pressed) {
                gl.glColor4f(0.9f, 0.9f, 0.9f, alpha);
                G.draw(gl, _paint, rx(), ry(), getWidth(), getHeight());
            }
            gl.glColor4f(1f,1f,1f,0.6f*alpha);
            // Draw order: background, optional pressed tint, shadow under the row, a 2-pixel
            // divider, then a stripe 2% of the width on the left.
            G.draw(gl, _shadow_v, rx(), ry() + getHeight() - 1, getWidth(), 12*AngleSurfaceView.rScaleInch);
            gl.glColor4f(0.78f, 0.78f, 0.78f, alpha);
            G.draw(gl, _paint, rx(), ry() + getHeight() - 2, getWidth(), 2);

            gl.glColor4f(red, green, blue, alpha);
            G.draw(gl, _paint, rx(), ry(), getWidth()*0.02f, getHeight());

            // The label starts 35*rScaleX from the left edge and is centred vertically.
            text.mPosition.set(rx() + 35* AngleSurfaceView.rScaleX, ry() + getHeight()/2f - text.getHeight()/2f);
            text.draw(gl);

            doDraw = false;
            super.draw(gl);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            doDraw = true;
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                pressed = true;
                touchStartY = event.getY();
            }
            if(event.getAction() == MotionEvent.ACTION_UP) {
                pressed = false;
                // Finger movement of under 20 * rScaleX counts as a tap. A bigger movement on a
                // scrollable list returns false so the dialog can treat it as a scroll.
                if (Math.abs(event.getY() - touchStartY) < 20 * AngleSurfaceView.rScaleX) {
                    listener.itemPressed(id, null);
                } else if (max_height >= AngleSurfaceView.roHeight) {
                    return false;
                }
            }

            // MOVE returns false so the dialog receives drags and can scroll; every other action
            // is consumed.
            return event.getAction() != MotionEvent.ACTION_MOVE;
        }
    }
}
