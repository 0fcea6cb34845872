/*
 * Shows a modal coins screen over a parent UI object: a dimmed backdrop and a column of buttons
 * for taking a timed free coin, buying coins or the full version, trading coins for hints,
 * watching a rewarded video, or sending profile info. show() creates one shared static instance,
 * runs the daily loyalty check once for each new instance, and then calls initMenu() to rebuild
 * the buttons; added() and setButtonBounds() lay them out. step() drives a slide-in while
 * animate_start counts down and a slide-out and fade while animate_end counts down. When
 * animate_end reaches zero the instance detaches from its parent and clears mInstance. Presses
 * reach itemPressed() keyed by each MenuButton's type, and coin spending and server requests run
 * on new threads that end by calling hide().
 */
package com.obnevo.puzzlebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Toast;

import com.angle.AngleObject;
import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.crosswordshop2.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class CoinsDialog extends ScreenObject implements IPressButton {

    /**
     * The single live dialog; it becomes null after forceHide() or when the closing animation ends
     * in step(), so static callers check it before use.
     */
    public static CoinsDialog mInstance;
    /**
     * Region passed as is to G.draw for the thin strip drawn beneath each button.
     */
    protected int[] _shadow_v = new int[]{
            216, 196, 2, -8
    };
    Context mContext;
    AngleSurfaceView mGLSurfaceView;
    AngleObject m_parent;
    /**
     * Seconds until the timer label is next rewritten; it is reset to 1 after each rewrite, so the
     * text changes about once per second. It starts at 0, so the first step writes the label at
     * once.
     */
    private float sec_step;
    /**
     * Milliseconds until a free coin may be taken, computed in initMenu and counted down by the
     * type-0 button's step; zero or less means the coin is ready.
     */
    private int time_left;
    /**
     * Seconds left in the opening animation; it starts equal to ANIMATE_TIME, so every new
     * instance slides in.
     */
    private float animate_start = 0.3F;
    /**
     * Seconds left in the closing animation; zero means the dialog is not closing, and hide()
     * starts it.
     */
    private float  animate_end;
    private static final float ANIMATE_TIME = 0.3f;
    private boolean isPortrait;
    public static final int REQUEST_INVITE = 7171;

    private void onInviteClicked() {
    }

    /**
     * Wall-clock milliseconds of the last press on the type-6 button.
     */
    public static long last_coins_ad;

    /**
     * Creates the shared instance directly, without the loyalty check that show() runs.
     */
    public static void init(AngleSurfaceView GLSurfaceView, Context c, AngleObject parent)
    {
        mInstance = new CoinsDialog(GLSurfaceView, c, parent);
    }

    MenuButton mInfoButton;

    /**
     * The dialog starts hidden but is attached to the parent right away, so the parent steps and
     * draws it from then on; show() makes it visible.
     */
    public CoinsDialog(AngleSurfaceView GLSurfaceView, Context c, AngleObject parent)
    {
        mContext = c;
        mGLSurfaceView = GLSurfaceView;
        m_parent = parent;
        setVisible(false);
        m_parent.addObject(this);
    }

    /**
     * Grants a daily streak bonus from two encrypted prefs holding "count,millis" and
     * "dayOfYear,millis". A visit on the day after the last one increments the count and pays
     * min(count, 3) coins. A gap of more than one day resets the count to 0 with no bonus, and a
     * repeat visit on the same day changes nothing. Both prefs are rewritten on every call, and
     * any exception is posted through DBUtil.postError and swallowed.
     */
    private static void checkLoyality()
    {
        try
        {
            SharedPreferences.Editor edt = Game.pref.edit();
            String last_enter = DBUtil.decrypt(Game.pref.getString("loyal_cont",null));
            String last_day = DBUtil.decrypt(Game.pref.getString("loyal_last",null));

            Calendar today = Calendar.getInstance();
            int bonus_sum = 0;
            int count = 0;
            int days = today.get(Calendar.DAY_OF_YEAR);
            // On a first run there is no stored value with a comma, so no bonus is paid and only
            // count 0 with today's day is stored.
            if (last_enter != null && last_enter.contains(","))
            {
                count = Integer.parseInt(last_enter.split(",")[0]);
                int last_day_int = Integer.parseInt(last_day.split(",")[0]);
                Calendar last = Calendar.getInstance();
                last.setTimeInMillis(Long.parseLong(last_day.split(",")[1]));
                // Subtracts the length of every full year from the last visit's year up to the
                // current one, so day numbers compare across New Year. For example, a last visit
                // on day 365 of a 365-day year becomes 0, and today's day 1 gives a difference of
                // 1, which counts as consecutive.
                for (int y = last.get(Calendar.YEAR); y < today.get(Calendar.YEAR); y++)
                {
                    Calendar year = Calendar.getInstance();
                    year.clear();
                    year.set(Calendar.YEAR, y);
                    last_day_int -= year.getActualMaximum(Calendar.DAY_OF_YEAR);
                }
                // Example: a count of 2 stored yesterday becomes 3 and pays 3 coins; a count of 5
                // becomes 6 but the bonus is capped at 3.
                if (days - last_day_int == 1)
                {
                    count++;
                    bonus_sum = count;
                    if (bonus_sum > 3)
                        bonus_sum = 3;
                }
                else if (days - last_day_int > 1)
                {
                    count = 0;
                }

                if (bonus_sum > 0)
                {
                    // The coins are added on the calling thread; only the toast and the follow-up
                    // dialogs are posted to the UI thread.
                    Game.addCoin(Game.pref, bonus_sum, false, 2, ""+count);

                    // The lambda needs an effectively final copy of the bonus.
                    int finalBonus_sum = bonus_sum;
                    Game.Instance.runOnUiThread(() -> {
                        String str = String.format(Game.r.getString(R.string.loyal_bonus), "" + finalBonus_sum);
                        Toast.makeText(Game.Instance, str, Toast.LENGTH_LONG).show();
                        Game.Instance.addLoyality(5, true);
                        try {
                            // This pause runs on the UI thread, blocking it for 100 ms between
                            // addLoyality and the how-to dialog.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        Game.Instance.showHowToDialog(R.string.how_loyality);
                    });
                }
            }
            // Stored even when the count did not change, so the saved day always moves to today
            // and the next visit is measured from now.
            last_enter = count + "," + System.currentTimeMillis();
            edt.putString("loyal_cont", DBUtil.encrypt(last_enter));
            last_day = ""+days+","+System.currentTimeMillis();
            edt.putString("loyal_last", DBUtil.encrypt(last_day));
            edt.commit();
        }
        catch (Exception ex)
        {
            DBUtil.postError(ex);
        }
    }

    /**
     * Removes the dialog immediately, skipping the closing animation and the calls that hide()
     * makes.
     */
    public static void forceHide()
    {
        if (mInstance != null) {
            mInstance.setVisible(false);
            mInstance.m_parent.removeObject(mInstance);
            mInstance = null;
        }
    }

    /**
     * Only starts the closing animation; the actual removal happens in step() once animate_end
     * runs out. A second call during closing does not restart the timer, because animate_end is
     * set only while it is zero, but the calls below still run. Exceptions from woobiGetPoints are
     * ignored.
     */
    public static void hide(boolean show_interstitial)
    {
        if (mInstance != null) {
            if (mInstance.animate_end == 0)
                mInstance.animate_end = ANIMATE_TIME;
            try {
                Game.a.woobiGetPoints();
            }catch (Exception e) {}
            if (show_interstitial) {
                Game.a.showAdSingleFull();
                Game.a.delayFullscreen();
            }
        }
    }

    /**
     * Region passed to G.draw for the backdrop and the button fills.
     */
    protected int[] _paint = new int[]{
        688, 23, 16, -16
    };

    /**
     * The backdrop alpha follows the animation. While opening it is 0.6 × (1 − animate_start/0.3),
     * so animate_start 0.15 gives 0.3. While closing it is 0.6 × animate_end/0.3, and otherwise it
     * is 0.6.
     */
    @Override
    public void draw(GL10 gl)
    {
        // Dim the background
        doDraw = false;
        if (!isVisible())
            return;
        G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
        float coinsPosition = animate_start;
        if (animate_start > 0)
            coinsPosition = 1.0f - animate_start / ANIMATE_TIME;
        else if (animate_end > 0)
            coinsPosition = animate_end / ANIMATE_TIME;
        else
            coinsPosition = 1.0f;
        gl.glColor4f(0, 0, 0, coinsPosition * 0.6F);
        G.draw(gl, _paint, 0, 0, AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);

        // draw all nested objects
        super.draw(gl);
    }

    /**
     * Rebuilds every button from scratch; it is called from show() and after an orientation flip.
     * The order of mButtons is also the top-to-bottom layout order: the timer button first, then
     * the optional buttons, the two hint trades and the purchase options.
     */
    @SuppressLint("StringFormatMatches")
    private synchronized void initMenu()
    {
        isPortrait = AngleSurfaceView.portrait;
        if (mButtons.size() > 0)
        {
            // Old buttons are detached before the list is cleared so that no stale children stay
            // drawn.
            for(MenuButton mb : mButtons)
                removeObject(mb);
            mButtons.clear();
        }

        time_left = Game.getCoinsTimeLeft(Game.pref);
        long mills = SystemClock.elapsedRealtime();
        // Elapsed-realtime milliseconds since the stored "zc1" value; the default equals now, so a
        // missing key counts as 0. A negative result is clamped to 0; elapsedRealtime restarts at
        // boot, so the stored value can exceed the current one.
        long life_time = mills - DBUtil.getCodedLong(Game.pref,"zc1",mills);
        if (life_time < 0)
            life_time = 0;
        time_left -= life_time;
        String str;

        // While the timer is running the label starts empty, and the type-0 button's first step
        // fills it with the countdown.
        if (time_left <= 0) {
            str = Game.r.getString(R.string.take_coin);
        } else {
            str = "";
        }
        // The timer button is attached here; the closing loop stops before index 0 so it is not
        // attached twice.
        MenuButton  mb = new MenuButton(0, str, this, this, true);
        mButtons.add(mb);
        addObject(mb);

        // The coin balance decides whether each hint trade is enabled: at least 10 coins for type
        // 1 and at least 30 for type 3.
        int cn = Game.getCoins(Game.pref);

        if (!Game.IsAmazonBuild){
            mb = new MenuButton(9,  Game.r.getString(R.string.purchase_coins), this, this, true);
            mButtons.add(mb);
        }

        // Kept in mInfoButton so that addCoinsForInfo can remove this exact button after a
        // successful reply.
        if(!Game.hasKnowInfo) {
            mInfoButton = new MenuButton(7, Game.r.getString(R.string.coin_to_info), this, this, true);
            mButtons.add(mInfoButton);
        }

        if (Game.a.ad_tapjoy_available && Game.a.tapjoy_content_ready && DBUtil.isOnline(Game.Instance))
        {
            mb = new MenuButton(6,  Game.r.getString(R.string.coin_for_ad), this, this, true);
            mButtons.add(mb);
        }

        // The remote-config value video_type picks the preferred video source. With 33,
        // isRewardedVideoAvailable() is preferred; if it is false, the next rewarded video is
        // loaded and the other pair of video-ready flags is used instead. With 38 it is the other
        // way round. For example, type 33 with no rewarded video but both other flags set still
        // shows the button. Any other value shows no video button.
        if (Settings.VIDEO_AD && DBUtil.isOnline(Game.Instance)) {
            int video_type = (int) Game.mRemoteConfig.getLong("video_ad");
            boolean reward_flag = false;
            boolean vreward_flag = false;

            if (video_type == 38 && Game.a.ad_tapjoy_available && Game.a.tapjoy_video_content_ready) {
                vreward_flag = true;
            }
            if (video_type == 33 && Game.a.isRewardedVideoAvailable())
                reward_flag = true;

            if (video_type == 33 && !Game.a.isRewardedVideoAvailable())
            {
                Game.a.loadNextRewarded();
                if (Game.a.ad_tapjoy_available && Game.a.tapjoy_video_content_ready)
                    vreward_flag = true;
            }
            else
            if (video_type == 38)
            {
                if (!Game.a.ad_tapjoy_available || !Game.a.tapjoy_video_content_ready)
                {
                    if (Game.a.isRewardedVideoAvailable())
                        reward_flag = true;
                }
            }

            if (vreward_flag || reward_flag) {
                str = Game.r.getString(R.string.free_ad_video);
                mb = new MenuButton(10, str, this, this, true);
                mButtons.add(mb);
            }
        }
        // The return value is discarded.
        Game.getHintsCount();
        String str10_hint = String.format(Game.r.getString(R.string.coin_to_hints), 10, 10);

        mb = new MenuButton(1, str10_hint, this, this, cn >= 10);
        mButtons.add(mb);

        String str_hint = String.format(Game.r.getString(R.string.coin_to_hints), 50, 30);

        mb = new MenuButton(3, str_hint, this, this, cn >= 30);
        mButtons.add(mb);
        if (!Game.IsAmazonBuild) {

            // The full-version and subscription buttons are left out when HAS_SUBSCRIBE_80 is set,
            // unless a debugger is attached.
            if (!Game.HAS_SUBSCRIBE_80 || Debug.isDebuggerConnected()) {
                String str_full = String.format(Game.r.getString(R.string.purchase_full),
                        Game.bill.GetPrice("purchase_full"));

                mb = new MenuButton(12, str_full, this, this, true);
                mButtons.add(mb);

                String str_promo = Game.r.getString(R.string.paywall_tittle);

                mb = new MenuButton(13, str_promo, this, this, true);
                mButtons.add(mb);
            }
        }

        // The remaining buttons are attached in reverse list order.
        for (int i = mButtons.size() - 1; i > 0; i--)
            addObject(mButtons.get(i));

        // added() computes the bounds of all buttons before the superclass's added().
        added();
    }

    /**
     * Lays out the column. Each button is 70% of the screen width and horizontally centered. The
     * first button is vh = 150 × rScaleX tall; the others share the screen height minus 3vh,
     * divided by the count minus one and capped at vh. Example: with roHeight 1920, vh 150 and 6
     * buttons, (1920 − 450) / 5 = 294 is capped to 150; with 12 buttons each gets about 133.6. The
     * step below the first button is 1.5vh and below each later one 1.2 × height.
     */
    private synchronized void setButtonBounds()
    {
        float vw = AngleSurfaceView.roWidth * 0.7F;
        float vh = AngleSurfaceView.rScaleX * 150;
        float y = vh * 0.5F;
        float x = AngleSurfaceView.roWidth / 2 - vw / 2;
        float height = (AngleSurfaceView.roHeight  - vh * 3) / (mButtons.size() - 1);
            if (height > vh)
                height = vh;

        if (animate_start > 0) {
            // While opening, the column starts higher by up to 2vh; at animate_start 0.3, y is
            // 0.5vh − 2vh = −1.5vh.
            y -= animate_start / ANIMATE_TIME * vh * 2;
        }

        float orig_x = x;
        for (int i = 0; i < mButtons.size(); i++)
        {
            if (animate_end > 0) {
                // While closing, each button slides left in proportion to the elapsed share of
                // ANIMATE_TIME, scaled by (size − i + 1), so upper buttons move faster. With 6
                // buttons, button 0 uses a factor of 7 × 0.3 = 2.1, so at half time it has moved
                // 1.05 × (vw + x), past the left edge.
                x = orig_x - (vw + orig_x) * (mButtons.size() - i + 1) * ANIMATE_TIME * (1.0f  - (animate_end / ANIMATE_TIME));
            }

            if (animate_start > 0) {
                // While opening, each row's y is pulled toward 0.5vh in proportion to the
                // remaining time, so the column starts bunched near the top and spreads out as
                // animate_start reaches 0.
                y -= (y - vh * 0.5f) * (animate_start / ANIMATE_TIME);
            }

            mButtons.get(i).setBounds(x, y, vw, i == 0 ? vh : height);

            if (i == 0)
                y += vh * 1.5f;
            else
                y += height * 1.2f;
        }
    }

    @Override
    public void added() {
        setButtonBounds();
        super.added();
    }

    /**
     * Does nothing until Game.getHash() returns a value. An existing instance is reused, so the
     * loyalty check runs only when a new instance is created; the menu is rebuilt on every call.
     */
    public static void show()
    {
        if (Game.getHash() == null)
            return;
        if (mInstance == null)
        {
            mInstance = new CoinsDialog(Game.Instance.mGLSurfaceView, Game.Instance, Game.mMagazineUI);
            checkLoyality();
        }
        Game.Instance.showHowToDialog(R.string.how_coins);
        mInstance.setVisible(true);
        Game.sendTrackEvent("Монетки", "Открыт Экран Монеток", 0, "Монетки");
        mInstance.initMenu();
    }
    /**
     * Layout-ordered button list; initMenu, setButtonBounds and the info thread all touch it while
     * locked on this dialog.
     */
    ArrayList<MenuButton> mButtons = new ArrayList<MenuButton>();

    /**
     * Touches that no child handles close the dialog on release and show an interstitial;
     * returning true keeps touches from reaching anything underneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!super.onTouchEvent(event))
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
                hide(true);
        }
        return true;
    }

    /**
     * Dispatches on the pressed button's type, which initMenu assigns.
     */
    @Override
    public void itemPressed(int index, SButton button) {
        if (index == 0) {
            // The corrected time left is checked again here, so a coin cannot be taken early even
            // if the local label already says it is ready.
            if (Game.getCoinsCorrectedTimeLeft(Game.pref) > 0)
                return;
            Game.addCoin(Game.pref, 1, true, 1, "");
            Game.mMagazineUI.mShopView.mTopPane._btnCoins.setCoinsText();
            // Refreshing time_left lets the type-0 button's step restart the countdown label.
            time_left = Game.getCoinsTimeLeft(Game.pref);
            Game.sendTrackEvent("Монетки", "Взял Монетку", 1, "Монетки");
            hide(true);
        }
        else
        if (index == 2 || index == 1 || index == 3)
        {
            int points = 0;
            int cost = 0;
            if (index == 1) {
                points = 10;
                cost = 10;
            } else if (index == 2)
            {
                points = 30;
                cost = 20;
            }
            else
            {
                points = 50;
                cost = 30;
            }

            // Checked before any coins are spent; for example, with 95 hints and a maximum of 100,
            // the 10-hint trade is refused with a toast.
            if (Game.getHintsCount() + points > Game.getMaxHintsCount()) {
                Game.toastShort(Game.r.getString(R.string.max_hints_reached));
                return;
            }
            ToolWait.show();
            int final_cost = cost;
            int final_points = points;
            // Coins are spent on a new thread while the wait indicator shows. hide(true) below
            // runs immediately on the pressing thread, so the dialog closes while the trade is
            // still in progress.
            new Thread(() -> {
                if (Game.consumeCoins(final_cost, Game.pref, 3, "")) {
                    Game.bill.purchaseHintsProcess(final_points, true);
                    Game.sendTrackEvent("Монетки", "Обмен на подсказки", -final_cost, "Монетки");
                } else {
                    Game.toastShort(Game.r.getString(R.string.no_coins));
                }
                ToolWait.hide();
            }).start();
            hide(true);
        }
        else if (index == 6) {
            // Only records the time; type 6 does nothing else here.
            last_coins_ad = System.currentTimeMillis();
        }
        else if (index == 8) {
            onInviteClicked();
        }
        else if (index == 7) {
            // Type 7 needs a signed-in player; otherwise the sign-in flow is started instead of
            // the age dialog.
            if (Game.Instance.isSignedIn()) {
                Game.Instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AgeSelectDialog.show();
                    }
                });
            } else {
                Game.Instance.startSignInIntent();
            }
        }
        else if (index == 12) {
            Game.bill.purchase("purchase_full");
        }
        else if (index == 13) {
            final String price = Game.bill.GetPrice("purchase_subscribe_200");
            Game.Instance.showOldDialog(112,
                    Game.r.getString(R.string.info),
                    String.format(Game.r.getString(R.string.subscribe_info), price), null);
        }
        else if (index == 9) {
            Game.bill.purchase("fifty_coins");
        }
        else if (index == 10) {
            AdModule a = Game.a;
            boolean vreward_flag = false;
            boolean reward_flag = false;
            // The flags are read fresh at press time rather than taken from initMenu.
            if (a.ad_tapjoy_available && a.tapjoy_video_content_ready) {
                vreward_flag = true;
            }
            if (a.isRewardedVideoAvailable()) {
                reward_flag = true;
            }

            int video_type = (int) Game.mRemoteConfig.getLong("video_ad");

            // && binds tighter than ||, so both branches need reward_flag: either type 33, or type
            // 38 with the other pair of flags not ready. The reward callback adds 1 coin, shows a
            // toast and closes without an interstitial.
            if (video_type == 33 && reward_flag || video_type == 38 && !vreward_flag && reward_flag) {
                Game.a.showRewardedVideo((reward, network) -> {
                    Game.addCoin(Game.pref, 1, false, 6, "appodeal");
                    Game.toastLong(String.format(Game.r.getString(R.string.gift_receive), "Appodeal", "1"));
                    hide(false);
                });
            }
        }
        else if (index == 4) {   // Отключение рекламы за монетки
            // Type 4 fetches a server time on a worker thread. A null or empty reply shows a
            // connection error on the UI thread. Otherwise the decrypted time plus NO_AD_COOLDOWN
            // is stored encrypted under "atime", but only if 50 coins could be consumed. The
            // dialog closes without an interstitial after either branch.
            new Thread(() -> {
                String result = DBUtil.serverRequest(new String[]{"e"}, new String[]{"tm"}, Game.Instance);
                if (result == null || result.length() <= 0) {
                    Game.Instance.runOnUiThread(() -> {
                        Game.Instance.showOldDialog(101, Game.r.getString(R.string.info),
                                Game.r.getString(R.string.cant_connect), null);
                    });
                } else {
                    long time = Long.parseLong(DBUtil.decrypt(result));
                    if (Game.consumeCoins(50, Game.pref, 5, "")) {
                        SharedPreferences.Editor e = Game.pref.edit();
                        String str = "" + (time + Game.NO_AD_COOLDOWN);
                        e.putString("atime", DBUtil.encrypt(str));
                        e.commit();
                        Game.sendTrackEvent("Монетки", "Отключение Рекламы", -50, "Монетки");
                    }
                }
                hide(false);
            }, "Disable Ad By Coins Thread").start();
        }else if (index == 5) {
            // Type 5 shows the disclaimer to signed-in players and starts sign-in for everyone
            // else.
            if (Game.Instance.isSignedIn()) {
                Game.Instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Game.Instance.showOldDialog(113,
                                Game.r.getString(R.string.info),
                                Game.r.getString(R.string.burda_disclaimer), null);
                    }
                });
            } else {
                Game.Instance.startSignInIntent();
            }
        }
    }

    /**
     * Does nothing unless the player is signed in. The request runs on its own thread; on success
     * it grants 30 coins and sets the "hasmail" pref and flag. The dialog closes with an
     * interstitial whatever the reply.
     */
    public void addCoinsForEmail() {
        if (Game.Instance.isSignedIn()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = DBUtil.serverRequest(
                            new String[]{"e", "d"},
                            new String[]{"uin2", DBUtil.encrypt(Game.getHash() + "," + Game.getAccountName()
                                    + "," + Game.Instance.mCurrentPlayer.getDisplayName() + ",,")},
                            Game.Instance);
                    // Success requires a reply under 20 characters whose first field is "1".
                    if (result != null && result.length() < 20 && "1".equals(result.split(",")[0])) {
                        Game.addCoin(Game.pref, 30, false, 5, "");
                        Game.hasKnowEmail = true;
                        SharedPreferences.Editor e = Game.pref.edit();
                        e.putBoolean("hasmail", true);
                        e.commit();
                        Game.sendTrackEvent("Монетки", "Взял монетку за e-mail", 30, "Монетки");
                    }
                    hide(true);
                }
            }, "Add Coins For Email Thread").start();
        }
    }

    /**
     * Like addCoinsForEmail, but it sends age and sex, and success is read from the second reply
     * field: "0,1" succeeds, while "1" alone has only one field and fails. Success grants 10
     * coins, saves age, sex and "hasinfo", and removes the info button.
     */
    public void addCoinsForInfo() {
        if (Game.Instance.isSignedIn()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int age = AgeSelectDialog.age();
                    int sex = AgeSelectDialog.sex();
                    String result = DBUtil.serverRequest(
                            new String[]{"e", "d"},
                            new String[]{"uin2", DBUtil.encrypt(Game.getHash() + "," + Game.getAccountName()
                                    + "," + AuthUtil.mUserName + "," + age + "," + sex)},
                            Game.Instance);
                    if (result != null && result.length() < 20) {
                        String[] str_parts = result.split(",");
                        if (str_parts.length > 1 && "1".equals(str_parts[1])) {
                            Game.addCoin(Game.pref, 10, false, 3, "");
                            Game.hasKnowInfo = true;
                            // The removal holds the same lock as initMenu and setButtonBounds, so
                            // neither sees the list mid-update.
                            synchronized (CoinsDialog.this) {
                                removeObject(mInfoButton);
                                mButtons.remove(mInfoButton);
                            }
                            SharedPreferences.Editor e = Game.pref.edit();
                            e.putInt("age", age);
                            e.putInt("sex", sex);
                            e.putBoolean("hasinfo", true);
                            e.commit();
                            Game.sendTrackEvent("Монетки", "Взял монетку за возраст и пол", 10, "Монетки");
                        }
                    }
                    // Runs whatever the reply, closing the dialog with an interstitial.
                    hide(true);
                }
            }, "Add Coins For Info Thread").start();
        }
    }

    /**
     * Advances the opening timer, clamping it at zero, and the closing timer, laying the buttons
     * out again every frame either is active. When closing ends it hides, detaches mInstance from
     * the parent and clears the static reference.
     */
    @Override
    public void step(float fTimeSinceLastCall) {
        if (animate_start > 0)
        {
            animate_start -= fTimeSinceLastCall;
            if (animate_start < 0)
                animate_start = 0;
            setButtonBounds();
        }
        if (animate_end > 0)
        {
            animate_end -= fTimeSinceLastCall;
            setButtonBounds();
            if (animate_end <= 0)
            {
                animate_end = 0;
                setVisible(false);
                m_parent.removeObject(mInstance);
                mInstance = null;
            }
        }
        super.step(fTimeSinceLastCall);
    }

    /**
     * Rebuilds the menu only when the orientation differs from the one initMenu last used.
     */
    @Override
    public void surfaceChanged() {
        if (isPortrait != AngleSurfaceView.portrait)
            initMenu();
    }

    /**
     * One row of the menu; its type is the key that itemPressed dispatches on. The random
     * generator is seeded with type + 10, so each type always gets the same accent color.
     */
    class MenuButton extends ScreenObject
    {
        IPressButton listener;
        boolean pressed;
        AngleString label;
        ScreenObject parent;
        int buttonType;
        boolean enabled = true;

        public MenuButton(int type, String label, ScreenObject parent, IPressButton listener, boolean enabled)
        {
            this.label = new AngleString(Game.mainFont, label, 0, 0, 0);
            this.parent = parent;
            this.listener = listener;
            this.buttonType = type;
            Random rnd = new Random(type + 10);
            colorR = rnd.nextFloat();
            colorG = rnd.nextFloat();
            colorB = rnd.nextFloat();
            this.enabled = enabled;
        }

        @Override
        public void draw(GL10 gl)
        {
            G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);

            // Alpha follows only the closing animation; the label of a disabled button is drawn at
            // half that alpha.
            float coinsPosition = animate_end > 0 ? animate_end / ANIMATE_TIME : 1.0f;
            label.color(0.3f, 0.3f, 0.3f, enabled ? 1.0f * coinsPosition : 0.5f * coinsPosition);


            // Both branches give the same value, so the fill does not depend on enabled.
            gl.glColor4f((enabled ? 0.97F : 0.97F) * 1.0F, (enabled ? 0.97F : 0.97F),
                    (enabled ? 0.97F : 0.97F), coinsPosition);

            G.draw(gl, CoinsDialog.this._paint, rx(), ry(), getWidth(), getHeight());

            // A second, darker fill is drawn over the first while the finger is down.
            if (pressed)
            {
                gl.glColor4f((enabled ? 0.9F : 0.9F) * 1.0F, (enabled ? 0.9F : 0.9F),
                        (enabled ? 0.9F : 0.9F), coinsPosition);

                G.draw(gl, CoinsDialog.this._paint, rx(), ry(), getWidth(), getHeight());
            }


            gl.glColor4f(0.78f, 0.78f, 0.78f, coinsPosition);
            // A 2-pixel line along the bottom edge, then an accent strip 2% of the width wide at
            // the left edge.
            G.draw(gl, CoinsDialog.this._paint, rx(), ry() + getHeight() - 2.0F, getWidth(), 2.0f);

            gl.glColor4f(colorR, colorG, colorB, coinsPosition);
            G.draw(gl, CoinsDialog.this._paint, rx(), ry(), 0.02F * getWidth(), getHeight());

            // The timer button's icon is a square 80% of the row height near the right edge. While
            // the timer runs it is drawn at ANIMATE_TIME, that is 0.3, times the normal alpha.
            if (buttonType == 0)
            {
                float vw = getHeight() * 0.8F;
                // The timer icon is dimmed until a coin can be taken
                if (time_left <= 0)
                {
                    gl.glColor4f(1, 1, 1, coinsPosition);
                }
                else
                {
                    gl.glColor4f(1, 1, 1, ANIMATE_TIME * coinsPosition);
                }
                G.draw(gl, iconPaint, rx() + getWidth() - 1.1F * vw,
                        ry() + getHeight() / 2 - vw / 2, vw, vw);
            }

            gl.glColor4f(1, 1, 1, coinsPosition * 0.6F);

            G.draw(gl, CoinsDialog.this._shadow_v, rx(), ry() + getHeight() - 1F, getWidth(),
                    AngleSurfaceView.rScaleInch * 12);

            // The label is re-positioned every frame so that it follows the animated bounds.
            label.mPosition.set(rx() + AngleSurfaceView.rScaleX * 35,
                    ry() + getHeight() / 2 -  label.getHeight() / 2);

            label.draw(gl);
            // Cleared after drawing; onTouchEvent and the timer update in step set it back to
            // true.
            doDraw = false;
            super.draw(gl);
        }
        float colorR, colorG, colorB;
        int iconPaint[] = new int[]{
                849, 743, 128, -128
        };

        /**
         * Disabled buttons swallow touches without acting. ACTION_UP triggers the listener even
         * without an earlier ACTION_DOWN, and the listener receives a null button.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            doDraw = true;
            if (!enabled)
                return true;
            if (event.getAction() == android.view.MotionEvent.ACTION_DOWN)
            {
                pressed = true;
            }

            if (event.getAction() == android.view.MotionEvent.ACTION_UP)
            {
                pressed = false;
                listener.itemPressed(buttonType, null);
            }
            return true;
        }

        /**
         * Only the type-0 button counts down, and it does so on the dialog's shared time_left. The
         * cast truncates each frame's milliseconds; for example, 0.0166 s subtracts 16 ms. The
         * label shows the remaining time once a second and switches to the take-coin text when the
         * count reaches zero.
         */
        @Override
        public void step(float fTimeSinceLastCall) {
            if (buttonType == 0 && time_left > 0) {
                sec_step -= fTimeSinceLastCall;
                time_left -= (int) (fTimeSinceLastCall * 1000);
                if (sec_step <= 0) {
                    sec_step = 1;
                    label.set(Game.r.getString(R.string.time_left) + "  " + DBUtil.getTimeString(time_left));
                    doDraw = true;
                }
                if (time_left <= 0) {
                    label.set(Game.r.getString(R.string.take_coin));
                    doDraw = true;
                }
            }
            super.step(fTimeSinceLastCall);
        }
    }
}
