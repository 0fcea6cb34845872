/*
 * Shows a modal panel over the magazine view with ways to open locked pages: spend coins on one
 * page or on all of them, watch a rewarded ad, or buy the magazine. A single static instance is
 * built on the first show() and attached to Game.mMagazineUI. step() fades it in and out by
 * counting animate_start and animate_end down, and removes it from its parent when the fade-out
 * ends. relayout() stacks the buttons, decides which ad buttons show and sets the unlock-all
 * price, while each DialogButton reports a short tap to itemPressed() with its id.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.view.MotionEvent;

import com.angle.AngleObject;
import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.googleplay.CloudSaver;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class UnlockDialog extends ScreenObject implements IPressButton
{
    /**
     * Upper bound on the unlock-all price: relayout caps the locked page count at this value, so
     * 45 locked pages still cost 30 while 12 cost 12.
     */
    private static final int MAX_UNLOCK_PRICE = 30;
    AngleSurfaceView mGLSurfaceView;
    Context mContext;
    /**
     * Fade length in seconds; animate_start and animate_end hold the seconds left of the fade-in
     * and fade-out, and 0 means that phase is idle.
     */
    private static final float ANIMATE_TIME      = .2f;
    private float              animate_start     = ANIMATE_TIME;
    private float              animate_end;
    private float              animate_change;
    private float              max_height;
    DialogButton               mBuyButton;
    DialogButton               mUnlockButton;
    DialogButton               mUnlockVideo;
    DialogButton               mUnlockBanner;
    DialogButton               mUnlockAll;
    /**
     * shift is added to the vertical anchor in relayout, so changing it moves the whole button
     * stack together.
     */
    private float              shift,
                               saved_shift,
                               saved_y;

    /**
     * Single shared dialog, created lazily by show() and kept after hiding, so later shows reuse
     * the same buttons.
     */
    static UnlockDialog        mInstance;

    /**
     * Re-runs the layout from outside; it does nothing unless the dialog exists and is attached to
     * a parent.
     */
    public static void doRelayout()
    {
        if (mInstance == null)
            return;
        if (mInstance.getParent() == null)
            return;
        mInstance.relayout();
    }

    /**
     * Creates the five buttons; the video and banner buttons start hidden and relayout decides
     * later whether to show them. The last constructor argument is the price mode: -2 shows $, -1
     * shows R, 0 the free icon and a positive value the number itself. Unlock-all starts at 30
     * until relayout replaces it with the locked count.
     */
    private void init()
    {
        addObject(mBuyButton = new DialogButton(4, Game.r.getString(R.string.purchase_1), this, this, -2));
        addObject(mUnlockButton = new DialogButton(0, Game.r.getString(R.string.unlock), this, this, 1));
        addObject(mUnlockAll = new DialogButton(1, Game.r.getString(R.string.unlock_all), this, this, 30));
        mUnlockVideo = new DialogButton(2, Game.r.getString(R.string.unlock_for_video), this, this, 0);
        mUnlockVideo.setVisible(false);
        addObject(mUnlockVideo);
        mUnlockBanner = new DialogButton(3, Game.r.getString(R.string.unlock_for_banner), this, this, -1);
        mUnlockBanner.setVisible(false);
        addObject(mUnlockBanner);
        animate_start = ANIMATE_TIME;
        added();
    }

    /**
     * Stacks the buttons around an anchor four button heights above the bottom edge. With rScaleX
     * 1 and roHeight 1920, height is 150, margin 30 and anchor 1320, so buy sits at 840, video at
     * 1140, unlock at 1320 and unlock-all at 1500. It does nothing before init has made the
     * buttons, and step calls it on every fade frame, so ad availability and the unlock-all price
     * are rechecked while the dialog animates.
     */
    private void relayout()
    {
        if (mUnlockAll != null && mUnlockButton != null)
        {
            float height = 150 * AngleSurfaceView.rScaleX;
            float width  = AngleSurfaceView.roWidth * .7f;
            float margin = 0.2f * height;
            float y      = AngleSurfaceView.roHeight - height * 4 + shift;
            float x      = AngleSurfaceView.roWidth / 2 - width / 2;
            mBuyButton.setBounds(x, y - height * 3 - margin, width, height);
            mUnlockVideo.setBounds(x, y - height - margin, width, height);
            // The video button shows only when Settings.VIDEO_AD, isRewardedVideoAvailable() and
            // the remote flag video_unlock all hold.
            mUnlockVideo.setVisible(Settings.VIDEO_AD && Game.a != null && Game.a.isRewardedVideoAvailable()
                    && Game.mRemoteConfig.getBoolean("video_unlock"));
            // With the video button shown, the banner moves to 2.4 heights above the anchor (960
            // in the example) so the two do not overlap; otherwise it takes the video slot.
            if (mUnlockVideo.isVisible())
            {
                mUnlockBanner.setBounds(x, y - 2 * height - 0.4f * height, width, height);
            } else
            {
                mUnlockBanner.setBounds(x, y - height - margin, width, height);
            }
            mUnlockBanner.setVisible(
                    Game.a == null || !Game.a.isRewardedInterstitialAvailable() ||
                    !Game.mRemoteConfig.getBoolean("click_unlock") ?
                            false : true);
            mUnlockBanner.setVisible(false);
            mUnlockButton.setBounds(x, y, width, height);
            mUnlockAll.setBounds(x, y + height + margin, width, height);
            // The price is updated only when a magazine is open on the page view; otherwise
            // unlock-all keeps its previous price, 30 at first.
            if (Game.mMagazineUI != null)
            {
                if (Game.mMagazineUI.mPageView != null)
                {
                    if (Game.mMagazineUI.mPageView.Magazine != null)
                    {
                        int lc = Game.mMagazineUI.mPageView.Magazine.getLockedCount();
                        if (lc > MAX_UNLOCK_PRICE)
                        {
                            lc = MAX_UNLOCK_PRICE;
                        }
                        mUnlockAll.setPrice(lc);
                    }
                }
            }
        }
    }

    /**
     * Creating the instance and running init happen only once. Each call clears animate_end, which
     * cancels a fade-out in progress. A hidden or detached dialog is reattached to the magazine UI
     * and its fade-in restarts, while an already attached visible one is only relaid out.
     */
    public static void show()
    {
        if (mInstance == null)
        {
            mInstance = new UnlockDialog(Game.Instance.mGLSurfaceView, Game.Instance, Game.mMagazineUI);
            mInstance.init();
        }
        mInstance.animate_end = 0;
        if (!mInstance.isVisible() || mInstance.getParent() == null)
        {
            mInstance.setVisible(true);
            Game.mMagazineUI.addObject(mInstance);
            mInstance.animate_start = ANIMATE_TIME;
        } else
        {
            mInstance.relayout();
        }
    }

    /**
     * Starts the fade-out only; step() detaches and hides the dialog once animate_end reaches
     * zero. The page texture is reloaded right away, and any exception from that reload, such as
     * when no page view is open, is ignored.
     */
    public static void hide()
    {
        if (mInstance == null)
            return;

        if (mInstance.isVisible())
        {
            mInstance.animate_end = ANIMATE_TIME;
            try
            {
                Game.mMagazineUI.mPageView.reloadTexture();
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * The parent argument is not stored; show() attaches the instance to Game.mMagazineUI itself.
     * The dialog starts invisible until show().
     */
    public UnlockDialog(AngleSurfaceView glSurfaceView, Context context, AngleObject parent)
    {
        mContext = context;
        mGLSurfaceView = glSurfaceView;
        setVisible(false);
    }

    protected int _paint[] = new int[]
    { 688, 23, 16, -16 };


    @Override
    public void added()
    {
        relayout();
        super.added();
    }

    @Override
    public void draw(GL10 gl)
    {
        doDraw = false;
        if (!isVisible())
        {
            return;
        }
        G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
        // darkened backdrop fading in on show and out on hide
        float fade = 1;
        // Fade rises from 0 to 1 as animate_start drops to zero and falls with animate_end. The
        // backdrop alpha is 60% of it, so halfway through the fade-in (animate_start 0.1) the
        // alpha is 0.3.
        if (animate_start > 0)
            fade = 1 - animate_start / ANIMATE_TIME;
        else if (animate_end > 0)
            fade = animate_end / ANIMATE_TIME;
        gl.glColor4f(0, 0, 0, fade * 0.6f);
        G.draw(gl, _paint, 0, 0, AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);
        super.draw(gl);
    }

    /**
     * Full-width row button with a coloured left stripe, an icon holding the price mark and a text
     * label; a short tap calls the listener with its buttonId.
     */
    class DialogButton extends ScreenObject
    {
        public boolean highlighted;
        boolean        pressed;
        float          pressY;

        AngleString    label;
        AngleString    countText;
        ScreenObject   owner;
        float          tintR, tintG, tintB;
        /**
         * Price mode: 0 or more is kept as a number, -1 shows R and -2 shows $. A price of 0 draws
         * the free icon and no count text.
         */
        int            price;
        int[]          priceIcon = new int[]
                                 { 849, 615, 128, -128 };
        int[]          freeIcon  = new int[]
                                 { 360, 314, 70, -62 };
        IPressButton   listener;
        int            buttonId;

        /**
         * Replaces the shown number and marks the button for redraw; in this dialog only relayout
         * calls it, for unlock-all.
         */
        public void setPrice(int price2)
        {
            price = price2;
            countText.set("" + price);
            doDraw = true;
        }

        public DialogButton(int buttonId, String text, ScreenObject owner, IPressButton pressButtonListener, int price)
        {
            super();
            this.price = price;
            label = new AngleString(Game.mainFont, text, 0, 0, 0);
            if(this.price >=0)
            countText = new AngleString(Game.mainFont, this.price + "", 0, 0, 0);
            else if(this.price == -1)
            {
                countText = 
                        new AngleString(Game.mainFont,"R",0,0,0);
            }
            else if(this.price == -2)
            {
                countText = 
                        new AngleString(Game.mainFont,"$",0,0,0);
            }
            this.owner = owner;
            this.listener = pressButtonListener;
            this.buttonId = buttonId;
            // Seeding Random with the button id gives each button the same stripe colour on every
            // run, and different ids usually get different colours.
            Random r = new Random(buttonId);
            tintR = r.nextFloat();
            tintG = r.nextFloat();
            tintB = r.nextFloat();
        }

        @Override
        public void draw(GL10 gl)
        {
            doDraw = false;
            if (!isVisible())
            {
                return;
            }

            // Buttons fade out with the dialog through animate_end but are drawn at full alpha
            // during the fade-in.
            float alpha = 1;
            if (animate_end > 0)
                alpha = animate_end / ANIMATE_TIME;

            // The left stripe is 2% of the width, and the icon is the height minus three stripe
            // widths. With width 756 and height 150 that gives a 15.12 stripe and a 104.64 icon,
            // centred vertically.
            float border = getWidth() * 0.02f;
            if (highlighted)
                alpha = UnlockDialog.this.animate_change / ANIMATE_TIME;
            G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
            label.color(.3f, 0.3f, 0.3f, alpha);
            countText.color(1,1,1,1);
            gl.glColor4f(0.97f, 0.97f, 0.97f, alpha);
            // Layers are drawn back to front: the panel, a darker overlay while pressed, a shadow
            // below the bottom edge, a 2-pixel divider, then the coloured stripe.
            G.draw(gl, _paint, this.rx(), this.ry(), getWidth(), getHeight());
            if (this.pressed)
            {
                gl.glColor4f(0.9f, 0.9f, 0.9f, alpha);
                G.draw(gl, _paint, this.rx(), this.ry(), getWidth(), getHeight());
            }
            gl.glColor4f(1.0f, 1.0f, 1.0f, alpha * 0.6f);
            G.draw(gl, _shadow_v, this.rx(), this.ry() + getHeight() - 1, getWidth(), 12 * AngleSurfaceView.rScaleInch);
            gl.glColor4f(0.78f, 0.78f, 0.78f, alpha);
            G.draw(gl, _paint, this.rx(), this.ry() + getHeight() - 2, getWidth(), 2);
            gl.glColor4f(tintR, tintG, tintB, alpha);
            G.draw(gl, _paint, this.rx(), this.ry(), border, getHeight());
            gl.glColor4f(0.6f, 0.6f, 0.6f, alpha);
            float icon = border * 3;
            icon = getHeight() - icon;
            // Price 0 gets the free icon instead. The count text is drawn only for the other price
            // modes and is centred about 40% across the icon.
            if(price>0 || price == -1 || price == -2)
            G.draw(gl, priceIcon, this.rx() + border * 2, this.ry() + getHeight() / 2 - icon / 2, icon, icon);
            else if(price == 0)
                G.draw(gl, freeIcon, this.rx() + border * 2, this.ry() + getHeight() / 2 - icon / 2, icon, icon);
            gl.glColor4f(1, 1, 1, alpha);
            if(price>0 || price == -1|| price == -2)
            {
                countText.mPosition.set(rx() + border * 2+icon / 2.5f - countText.getWidth() / 2, ry() + getHeight()
                        / 2 - label.getHeight() / 2);
                countText.draw(gl);
            }
            // The label starts after the icon plus a gap scaled by rScaleInch, and both texts are
            // centred vertically using the label height.
            label.mPosition.set(rx() + border * 2 + icon + 45 * AngleSurfaceView.rScaleInch, ry() + getHeight() / 2
                    - label.getHeight() / 2);
            label.draw(gl);
            super.draw(gl);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            doDraw = true;
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                pressed = true;
                pressY = event.getY();
            }
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                pressed = false;
                // a press that moved too far counts as a swipe, not a click
                if (Math.abs(event.getY() - pressY) < 20 * AngleSurfaceView.rScaleX)
                {
                    listener.itemPressed(buttonId, null);
                } else
                {
                    return false;
                }
            }
            switch (event.getAction())
            {
                default:
            }
            return true;
        }
    }

    /**
     * Ids follow init: 0 unlocks one page, 1 unlocks all, 2 is the video, 3 the rewarded
     * interstitial and 4 buys the magazine. Ids 0 and 1 do nothing unless a page view is open.
     */
    @Override
    public void itemPressed(int buttonId, SButton button)
    {
        if(buttonId == 0 || buttonId == 1)
        {
        if (Game.mMagazineUI != null && Game.mMagazineUI.mPageView != null)
        {
            ToolWait.show();
            // The coin charge runs on a new thread while ToolWait shows, and both outcomes hide
            // ToolWait again. The button's current price is charged, with a third argument of 2
            // when the price exceeds 1 and 1 otherwise.
            new Thread(() -> 
            {
            DialogButton bttn = buttonId == 0 ? mUnlockButton : mUnlockAll;
            int price = bttn.price;
            boolean coins = Game.consumeCoins(price, Game.pref,
                    price > 1 ? 2:1, Game.mMagazineUI.mPageView.Magazine.id);
            if (coins)
            {
                ToolWait.hide();
                PageScreen g = Game.mMagazineUI.mPageView;
                // A single unlock opens the page at the current index plus one and lowers the
                // locked count by one; unlock-all opens every page and sets the count to zero.
                // Either way the page texture is reloaded, the magazine is saved through
                // CloudSaver and the dialog fades out.
                if (buttonId == 0)
                {
                    g.Magazine._mi.unlockPage((int) (g._index + 1));
                    g.Magazine.setLockedCount(g.Magazine.getLockedCount() - 1);
                } else
                {
                    g.Magazine._mi.unlockAllPages();
                    g.Magazine.setLockedCount(0);
                }
                g.reloadTexture();
                CloudSaver.saveMagazine(g.Magazine);
                UnlockDialog.hide();
            } else
            {
                ToolWait.hide();
                Game.toastShort(Game.r.getString(R.string.no_coins));
            }
            
            }).start();
            
        }
        
    }
    
    
        // If showRewardedVideo reports false, the video button is hidden and the stack is relaid
        // out; when the callback finishes, it unlocks the page after the current index and saves
        // the magazine.
        if (buttonId == 2)
        {
            Game.a.adDelay(0);
                if (!Game.a.showRewardedVideo(new RewardedVCallback()
                { 
                    @Override
                    public void finished(int i, String s)
                    {
                        UnlockDialog.hide();
                        Game.a.delayFullscreen();
                        PageScreen g = Game.mMagazineUI.mPageView;
                        g.Magazine._mi.unlockPage((int) (g._index + 1));
                        g.reloadTexture();
                        CloudSaver.saveMagazine(g.Magazine);
                    }
                }))
                {
                    mUnlockVideo.setVisible(false);
                    relayout();
                }
        }
        // Same flow through showRewardedInterstitial, hiding the banner button when it reports
        // false.
        if(buttonId == 3)
        {
            Game.a.adDelay(0);
            if(!Game.a.showRewardedInterstitial((i, s)->{
                hide();
                Game.a.delayFullscreen();
                PageScreen g = Game.mMagazineUI.mPageView;
                g.Magazine._mi.unlockPage((int) (g._index + 1));
                g.reloadTexture();
                CloudSaver.saveMagazine(g.Magazine);
            })
            )
            {
                mUnlockBanner.setVisible(false);
                relayout();
            }
        }
        // Passes the open magazine's id straight to billing; the dialog stays up.
        if(buttonId == 4)
        {
            Game.bill.purchaseMagazine(Game.mMagazineUI.mPageView.Magazine.id);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

    /**
     * Advances the fade timers by v seconds and clamps them at zero. When the fade-out ends, the
     * instance is removed from its parent and hidden, so the next show() reattaches it.
     */
    @Override
    public void step(float v)
    {
        if (animate_start > 0)
        {
            animate_start -= v;
            if (animate_start < 0)
                animate_start = 0;
            relayout();
        }

        if (animate_end > 0)
        {
            animate_end -= v;
            if (animate_end <= 0)
            {
                animate_end = 0;
                if (mInstance != null)
                {
                    mInstance.getParent().removeObject(mInstance);
                    mInstance.setVisible(false);
                }
            }
            relayout();
        }

        super.step(v);
    }

    protected int _shadow_v[] = new int[]
                              { 216, 196, 2, -8 };
}
