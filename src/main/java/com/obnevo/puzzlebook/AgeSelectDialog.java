/*
 * Shows a full-screen form that asks for sex and age. One instance is created and reused through
 * the static show() and hide(). The first show() builds it, adds it to the magazine UI and lays
 * out two sex buttons, an age slider and Done/Cancel buttons from the current screen size. Child
 * buttons report taps through itemPressed, which stores the sex on the slider and enables Done
 * once a sex is chosen and an age is set. Done then closes the form and calls
 * CoinsDialog.mInstance.addCoinsForInfo(), and the chosen values are read afterwards through age()
 * and sex().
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

public class AgeSelectDialog extends ScreenObject implements IPressButton {
    Context mContext;
    AngleSurfaceView mGLSurfaceView;
    /**
     * Null until the first show(), and kept after hide(), so later calls reuse the same controls
     * and the slider's age and sex.
     */
    static AgeSelectDialog mInstance = null;
    AngleObject m_parent;

    ArrayList<ChoiceButton> mButtons = new ArrayList<ChoiceButton>();
    private AgeSlider mSliderAge;

    private ChoiceButton mBtnOk;
    private ChoiceButton mBtnCancel;
    private ChoiceButton mBtnFemale;
    private ChoiceButton mBtnMale;

    /**
     * Static accessors read the shared instance, so show() must have run first. Age stays 0 until
     * the slider is first released or dragged, and sex stays 0 until a sex button is pressed.
     */
    public static int age() {
        return mInstance.mSliderAge.getAge();
    }

    public static int sex() {
        return mInstance.mSliderAge.getSex();
    }

    public AgeSelectDialog(AngleSurfaceView gLSurfaceView, Context context, AngleObject parent) {
        mContext = context;
        mGLSurfaceView = gLSurfaceView;
        m_parent = parent;
        // Starts hidden. The child controls are built in init(), not here, and relayout() needs
        // them to exist.
        setVisible(false);
    }

    @Override
    public void added() {
        // Layout runs before super.added() so the children have bounds as soon as the dialog joins
        // its parent; this works because show() calls init() before addObject.
        relayout();
        super.added();
    }

    public static void show() {
        if (mInstance == null) {
            mInstance = new AgeSelectDialog(Game.Instance.mGLSurfaceView, Game.Instance, Game.mMagazineUI);
            mInstance.init();
        }
        // Added again on every call because hide() removes it from the parent; the relayout picks
        // up any screen size change since the last show.
        mInstance.m_parent.addObject(mInstance);
        mInstance.setVisible(true);
        mInstance.relayout();
    }

    private void init() {
        // Ids 1 to 4 are the values itemPressed switches on; the default colour seeded from each
        // id is replaced at once by setColor.
        mBtnMale = new ChoiceButton(1, Game.r.getString(R.string.info_male), this, this);
        mBtnMale.setColor(0.4f, 0.6f, 1.0f);
        addObject(mBtnMale);

        mBtnFemale = new ChoiceButton(2, Game.r.getString(R.string.info_female), this, this);
        mBtnFemale.setColor(1.0f, 0.57f, 0.47f);
        addObject(mBtnFemale);

        mBtnOk = new ChoiceButton(3, Game.r.getString(R.string.done), this, this);
        mBtnOk.setColor(0.8f, 0.8f, 0.2f);
        addObject(mBtnOk);

        mBtnCancel = new ChoiceButton(4, Game.r.getString(R.string.cancel), this, this);
        mBtnCancel.setColor(1.0f, 0.3f, 0.2f);
        addObject(mBtnCancel);

        // The slider's id only seeds its default colour and never reaches itemPressed, so sharing
        // 3 with Done causes no clash.
        mSliderAge = new AgeSlider(3, Game.r.getString(R.string.info_age), this);
        mSliderAge.setColor(0.47f, 1.0f, 0.47f);
        addObject(mSliderAge);
    }

    private void relayout() {
        // Content is 70% of the screen width and centred; for roWidth 1000 it is 700 wide from x
        // 150, so each half-width button is 315 wide and the second starts at 535, leaving a 70
        // gap.
        float fixed_width = AngleSurfaceView.roWidth*0.7f;
        float button_height = AngleSurfaceView.rScaleX*150f;
        float x = (AngleSurfaceView.roWidth/2-fixed_width/2);
        mBtnMale.setBounds(x, button_height, fixed_width * 0.45f, button_height);
        mBtnFemale.setBounds(x + fixed_width * 0.55f, button_height, fixed_width * 0.45f, button_height);
        // The sex buttons span one to two button heights from the top; the slider sits at four,
        // leaving two empty rows between them.
        mSliderAge.setBounds(x, button_height*3 + button_height, fixed_width, button_height);

        // The bottom row ends 0.4 button heights above the screen's bottom edge.
        mBtnCancel.setBounds(x, AngleSurfaceView.roHeight - button_height * 1.4f, fixed_width * 0.45f, button_height);
        mBtnOk.setBounds(x+fixed_width * 0.55f, AngleSurfaceView.roHeight - button_height * 1.4f, fixed_width * 0.45f, button_height);
        // Cancel always draws at full alpha, while Done stays at half alpha until checkOkEnabled
        // selects it.
        mBtnCancel.selected = true;
    }

    /**
     * _paint is passed with every solid rectangle drawn here; _shadow_v is used only for the
     * button shadow strip.
     */
    protected int[] _paint = {0xAC * 4, 23, 0x10, -16};
    protected int[] _shadow_v = {216, 196, 2, -8};
    private float max_height;

    @Override
    public void draw(GL10 gl) {
        doDraw = false;
        if (!isVisible())
            return;
        G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
        gl.glColor4f(0, 0, 0, 0.95f);
        // The translucent backdrop covers the whole screen and is drawn before super.draw, so the
        // children appear on top of it.
        G.draw(gl, _paint, 0, 0, AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);

        super.draw(gl);
    }

    class AgeSlider extends ScreenObject {
        ScreenObject owner;
        AngleString label;
        int sliderId;
        float colorR;
        float colorG;
        float colorB;
        boolean dragging;
        float touchStartY;
        float touchStartX;
        float dragStartPos;
        /**
         * -1 marks a slider that has not been touched; draw() and the first release replace it
         * with the track centre.
         */
        float sliderPos = -1.0f;
        int age;
        /**
         * True after the first release or drag. It brightens the value text and is one of the two
         * conditions for enabling Done.
         */
        boolean valueSet;
        AngleString valueText;
        int sex;
        public AgeSlider(int sliderId, String text, ScreenObject owner) {
            label = new AngleString(Game.mainFont, text, 0, 0, 0);
            // The placeholder "40" is drawn at 20% alpha until a real age replaces it.
            valueText = new AngleString(Game.mainDigitFont, "40", 0, 0, 0);
            this.owner = owner;
            this.sliderId = sliderId;
            Random random = new Random(sliderId);
            colorR = random.nextFloat();
            colorG = random.nextFloat();
            colorB = random.nextFloat();
        }

        public void setColor(float r, float g, float b) {
            colorR = r;
            colorG = g;
            colorB = b;
        }

        public int getAge() {
            return age;
        }

        public int getSex() {
            return sex;
        }

        @Override
        public void draw(GL10 gl) {
            G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
            // The thumb is 20% of the width, and its left edge moves over the remaining 80%, so a
            // sliderPos within 0..slideLineWidth keeps it inside the control.
            float sliderWidth = getWidth()*0.2f;
            float sliderHeight = getHeight();
            float slideLineWidth = getWidth()-sliderWidth;

            valueText.color(1.0f, 1.0f, 1.0f, valueSet ? 1.0f : 0.2f);

            label.color(0.3f, 0.3f, 0.3f, 1.0f);

            gl.glColor4f(0.2f, 0.2f, 0.2f, 1.0f);
            G.draw(gl, AgeSelectDialog.this._paint, rx(), ry(), getWidth(), getHeight());

            // Until the first drag the slider sits in the middle of its track
            if(sliderPos==-1)
                sliderPos = slideLineWidth/2;
            gl.glColor4f(0.97f, 0.97f, 0.97f, 1.0f);
            // slideLineWidth*(sliderPos/slideLineWidth) equals sliderPos, so the thumb's left edge
            // is simply rx()+sliderPos.
            G.draw(gl, AgeSelectDialog.this._paint, rx()+slideLineWidth*(sliderPos/slideLineWidth), ry(),
                    sliderWidth, sliderHeight);

            if(dragging) {
                gl.glColor4f(0.9f, 0.9f, 0.9f, 1.0f);
                G.draw(gl, AgeSelectDialog.this._paint, rx()+slideLineWidth*(sliderPos/slideLineWidth), ry(),
                        sliderWidth, sliderHeight);
            }

            gl.glColor4f(colorR, colorG, colorB, 1.0f);
            // Two coloured strips, each 1% of the width, mark the thumb's left and right edges.
            G.draw(gl, AgeSelectDialog.this._paint, rx()+slideLineWidth*(sliderPos/slideLineWidth), ry(),
                    getWidth()*0.01f, sliderHeight);
            G.draw(gl, AgeSelectDialog.this._paint, rx()+slideLineWidth*(sliderPos/slideLineWidth)+sliderWidth-getWidth()*0.01f, ry(),
                    getWidth()*0.01f, sliderHeight);

            label.mPosition.set(rx()+slideLineWidth*(sliderPos/slideLineWidth)+
                    sliderWidth/2 - label.getWidth()/2,
                    ry() + sliderHeight / 2 - label.getHeight() / 2);
            label.draw(gl);

            // The age text is centred over the whole control and raised about one control height
            // above it.
            valueText.mPosition.set(rx() + getWidth() / 2 - valueText.getWidth() / 2,
                    ry() - getHeight() + getHeight() / 2 - valueText.getHeight() / 1.8f);
            valueText.draw(gl);
            doDraw = false;
            super.draw(gl);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            doDraw = true;
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                dragging = true;
                touchStartY = event.getY();
                touchStartX = event.getX();
                // Moves are measured from this touch-down snapshot, so the thumb follows the
                // finger's horizontal offset, not its absolute position.
                dragStartPos = sliderPos;
            }
            if(event.getAction() == MotionEvent.ACTION_UP) {
                dragging = false;
                float slideLineWidth = getWidth()-getWidth()*0.2f;
                if(sliderPos==-1)
                    sliderPos = slideLineWidth/2;
                // Example: width 500 gives a track of 400; a centred thumb at 200 gives 0.5*95+5 =
                // 52.5, truncated to 52, so a plain tap with no drag sets age 52.
                age = (int)((sliderPos/slideLineWidth)*95+5);
                valueText.set(""+age);
                valueSet = true;
                // Only the release checks whether Done can be enabled; dragging alone updates the
                // age but leaves Done unchanged until the finger lifts.
                checkOkEnabled();
            }
            if(event.getAction() == MotionEvent.ACTION_MOVE) {
                // Vertical motion is ignored. The result is clamped so that, for a track of 400,
                // ages stay between 5 at 0 and 100 at 400.
                sliderPos = dragStartPos+(event.getX()-touchStartX);
                sliderPos = sliderPos<0?0:sliderPos;
                float sliderWidth = getWidth()*0.2f;
                float slideLineWidth = getWidth()-sliderWidth;
                sliderPos = sliderPos>slideLineWidth?slideLineWidth:sliderPos;
                // Map the slider position onto ages 5..100
                age = (int)((sliderPos/slideLineWidth)*95+5);
                valueText.set(""+age);
                valueSet = true;
            }
            return true;
        }
    }

    class ChoiceButton extends ScreenObject {
        ScreenObject owner;
        AngleString label;
        int buttonId;
        float colorR;
        float colorG;
        float colorB;
        boolean pressed;
        float touchStartY;
        boolean selected;
        IPressButton listener;
        public ChoiceButton(int buttonId, String text, ScreenObject owner, IPressButton listener) {
            label = new AngleString(Game.mainFont, text, 0, 0, 0);
            this.owner = owner;
            this.listener = listener;
            this.buttonId = buttonId;
            Random random = new Random(buttonId);
            colorR = random.nextFloat();
            colorG = random.nextFloat();
            colorB = random.nextFloat();
        }

        public void setColor(float r, float g, float b) {
            colorR = r;
            colorG = g;
            colorB = b;
        }

        @Override
        public void draw(GL10 gl) {
            G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
            // Unselected buttons draw every layer at half alpha, including the label.
            float sel = selected?1.0f:0.5f;
            label.color(0.3f, 0.3f, 0.3f, sel);
            gl.glColor4f(0.97f, 0.97f, 0.97f, sel);
            G.draw(gl, AgeSelectDialog.this._paint, rx(), ry(), getWidth(), getHeight());
            if(pressed) {
                gl.glColor4f(0.9f, 0.9f, 0.9f, sel);
                G.draw(gl, AgeSelectDialog.this._paint, rx(), ry(), getWidth(), getHeight());
            }
            gl.glColor4f(1.0f, 1.0f, 1.0f, 0.6f*sel);
            // A shadow strip of rScaleInch*12 hangs below the button's bottom edge.
            G.draw(gl, _shadow_v, rx(), ry()+getHeight()-1, getWidth(), AngleSurfaceView.rScaleInch*12F);
            gl.glColor4f(0.78f, 0.78f, 0.78f, sel);
            G.draw(gl, AgeSelectDialog.this._paint, rx(), ry()+getHeight()-2f, getWidth(), 2f);
            gl.glColor4f(colorR, colorG, colorB, sel);
            // The button's own colour shows as a strip 2% wide at its left edge.
            G.draw(gl, AgeSelectDialog.this._paint, rx(), ry(), getWidth()*0.02f, getHeight());

            label.mPosition.set(rx()+AngleSurfaceView.rScaleX*35f, ry() + getHeight()/2f - label.getHeight()/2f);
            label.draw(gl);
            doDraw = false;
            super.draw(gl);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            doDraw = true;
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                pressed = true;
                touchStartY = event.getY();
            }
            if(event.getAction() == MotionEvent.ACTION_UP) {
                pressed = false;
                // Only a tap without vertical scrolling counts as a press
                if(Math.abs(event.getY()-touchStartY)<(AngleSurfaceView.rScaleX*20f)){
                    listener.itemPressed(buttonId, null);
                    return true;
                }
                return false;
            }
            if(event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moves are always reported unhandled, even though pressed stays set until the
                // release.
                return false;
            }
            return true;
        }
    }

    public static void hide() {
        if (mInstance != null) {
            mInstance.setVisible(false);
            // Does nothing if show() has never run.
            mInstance.m_parent.removeObject(mInstance);
        }
    }

    @Override
    public void itemPressed(int buttonId, SButton button) {
        // Ids 1 and 2 pick a sex, 3 is Done and 4 is Cancel; no button created here uses 0, but it
        // also closes the dialog.
        if(buttonId==0) {
            hide();
        }
        else if(buttonId==1) {
            mBtnMale.selected = true;
            mBtnFemale.selected = false;
            checkOkEnabled();
            mSliderAge.sex = 1;
        }
        else if(buttonId==2) {
            mSliderAge.sex = 2;
            mBtnMale.selected = false;
            mBtnFemale.selected = true;
            checkOkEnabled();
        }
        else if(buttonId==3 && mBtnOk.selected) {
            hide();
            CoinsDialog.mInstance.addCoinsForInfo();
        }
        else if(buttonId==4) {
            hide();
        }
        doDraw = true;
    }

    private void checkOkEnabled() {
        // Done is only ever switched on here. Because the instance persists, it stays enabled
        // across later hide() and show() calls.
        if((mBtnFemale.selected|| mBtnMale.selected) && mSliderAge.valueSet)
            mBtnOk.selected = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child handles reach this branch, and the dialog always reports the event
        // as consumed.
        if (!super.onTouchEvent(event)) {
            // While max_height is below the screen height, an unhandled release closes the dialog;
            // otherwise an unhandled move only lays it out again.
            if (max_height < AngleSurfaceView.roHeight){
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hide();
                }
            } else {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    relayout();
                }
            }
        }
        return true;
    }

    @Override
    public void surfaceChanged() {
        // Layout depends on the screen size, so it is redone after a surface change, but only
        // while the dialog is visible and attached.
        if(isVisible()) {
            if(getParent()!=null)
                relayout();
        }
        super.surfaceChanged();
    }
}
