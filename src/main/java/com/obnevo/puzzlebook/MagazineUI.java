/*
 * Runs the top-level screen of the puzzle-magazine app. It owns the shelf view and, while a
 * magazine is open, the page view, and it routes drawing, per-frame steps, touches and keys to
 * whichever of them is attached. A thread started by the constructor fills the shared catalog
 * lists from DBUtil, and the shelf view reads them. Opening starts in loadMagazine, which applies
 * the version, crowdfunding and sign-in checks and downloads content when needed, and ends in
 * loadMagazineFinal, which swaps the shelf for a PageScreen; closeMag or Back swaps it back and
 * saves puzzle statistics. Filter and sort choices persist in preferences keyed by the current
 * language, and queued GameAction values are applied in step under the sync lock.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.angle.AngleActivity;
import com.angle.AngleObject;
import com.angle.AngleSound;
import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;
import com.angle.AngleUI;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.Magazine;
import com.obnevo.puzzlebook.model.MagazineInfo;
import com.obnevo.puzzlebook.service.DownloadService;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

public class MagazineUI extends AngleUI implements IPressButton {
    public static final Object mSyncCatalog = new Object();
    /**
     * Sample ids returned by SoundPool.load in the constructor; playPool takes one of them.
     */
    public static int sound_click;
    public static int sound_correct;
    /**
     * Static flag that keeps two updateCatalog runs from clearing and refilling the lists at the
     * same time; it is set and cleared inside updateCatalog.
     */
    public static boolean updatingCatalogInProcess = false;
    /**
     * One SoundPool shared through a static field; each constructor replaces it and destroy
     * releases it.
     */
    static SoundPool sp;
    /**
     * Lock for mSingleAction, taken by setAction and by step.
     */
    public final Object sync;
    /**
     * Values of sort_mode; toggleSorting turns SORT_MODE_ALPHABET into SORT_MODE_LAST_OPEN and any
     * other stored value into SORT_MODE_ALPHABET.
     */
    public static final int SORT_MODE_LAST_OPEN = 1;
    public static final int SORT_MODE_ALPHABET = 0;
    /**
     * Shelf view, created in the constructor, detached while a magazine is open and set to null by
     * destroy.
     */
    public ShopView mShopView;
    /**
     * Becomes true once draw has linked the main font texture to GL on the first frame.
     */
    boolean loadFonts;
    CompositeDisposable disposables;
    /**
     * Page view of the open magazine, or null while the shelf is shown; the key, touch and pause
     * handlers check it before use.
     */
    public PageScreen mPageView;
    /**
     * Current filters, read from and written to preferences under keys prefixed with Game.lang.
     */
    public int filter_vendor, filter_set, filter_category;
    public int sort_mode;
    /**
     * Set by loadLevel; step consumes it on the next frame to show the wait overlay, and handles
     * the queued action one frame later.
     */
    public boolean showWait;
    /**
     * Every magazine from the last catalog load; it is a synchronized list, so iteration must hold
     * its lock, as getMagazineInfoById does.
     */
    public List<MagazineInfo> _allMagazines = Collections.synchronizedList(new ArrayList<MagazineInfo>());
    /**
     * Copy-on-write lists let the shelf iterate a snapshot while the catalog thread clears and
     * refills them; _catalog is handed to ShopView by reference, so refills show up there without
     * a new list.
     */
    public CopyOnWriteArrayList<MagazineInfo> _catalog = new CopyOnWriteArrayList<MagazineInfo>();
    public CopyOnWriteArrayList<MagazineInfo> _archive = new CopyOnWriteArrayList<MagazineInfo>();
    public CopyOnWriteArrayList<MagazineInfo> _downloaded = new CopyOnWriteArrayList<MagazineInfo>();
    /**
     * One list per year slot, created in the constructor and cleared, not replaced, on each
     * catalog update.
     */
    public CopyOnWriteArrayList<ArrayList<MagazineInfo>> _setYears = new CopyOnWriteArrayList<>();
    public ArrayList<MagazineInfo> _setChampionships = new ArrayList<>();
    public TreeMap<Integer, Vendor> _vendors = new TreeMap<Integer, Vendor>();
    protected int[] _paint = new int[]{0x2B0, 0x17, 0x10, ~15};
    public AngleSurfaceView mGLSurfaceView;
    private long _last_magazine_update;
    private AudioManager audio;
    /**
     * Pending action written by setAction and reset to None by step after it is handled.
     */
    private GameAction mSingleAction = GameAction.None;
    private int mNextLoadLevel;
    /**
     * Back presses on the shelf with nothing left to close; any touch resets it, so the exit
     * warning shows again after the screen is touched.
     */
    private int exit_tries;
    /**
     * Set by loadMagazine and read by loadMagazineFinal to decide whether to start the ad cycle.
     */
    private boolean isShowAd;

    public MagazineUI(AngleSurfaceView mGLSurfaceView, AngleActivity activity) {
        super(activity);
        this.sync = new Object();
        this.loadFonts = false;
        this.disposables = new CompositeDisposable();
        this.mGLSurfaceView = mGLSurfaceView;
        // The wait overlay is set up first because draw, step, hasDraw and onTouchEvent all use
        // ToolWait.mInstance.
        ToolWait.init(mGLSurfaceView, activity, this);
        this.doDraw = false;
        // Filters and sort mode are stored per language, so a different Game.lang reads that
        // language's saved choices; each defaults to 0.
        this.filter_vendor = Game.pref.getInt(Game.lang + "_filter_vendor", 0);
        this.filter_set = Game.pref.getInt(Game.lang + "_filter_set", 0);
        this.filter_category = Game.pref.getInt(Game.lang + "_filter_category", 0);
        this.sort_mode = Game.pref.getInt(Game.lang + "_sort_mode", 0);
        // The shop view gets the live _catalog list, which the background update fills in place.
        this.mShopView = new ShopView(this, this._catalog);
        this.addObject(this.mShopView);
        this.audio = (AudioManager) this.mActivity.getSystemService(Context.AUDIO_SERVICE);
        // At most one stream, on stream type 3, which is STREAM_MUSIC, so only one pooled sample
        // plays at a time.
        sp = new SoundPool(1, 3, 0);
        sp.setOnLoadCompleteListener((pool, sampleId, status) -> Log.d(Game.TAG, "SoundPool: onLoadComplete, sampleId = " + sampleId + ", status = " + status));
        sound_click = MagazineUI.sp.load(activity, R.raw.click, 1);
        sound_correct = MagazineUI.sp.load(activity, R.raw.correct, 1);
        // Adds YEARS_IN_BOOK_SET empty year lists; updateCatalog clears each of them before
        // reloading.
        int v4 = 0;
        while (v4 < ShopView.YEARS_IN_BOOK_SET) {
            this._setYears.add(new ArrayList<MagazineInfo>());
            ++v4;
        }

        // The catalog loads off the UI thread, so the lists can still be empty when the first
        // frame draws.
        new Thread(this::updateCatalog, "Update Catalog Thread").start();
    }

    private void checkSubscribeBonus(final MagazineInfo info) {
        // Only non-old magazines in offline mode qualify; a null info is ignored.
        if (info == null || info.isOld() || Game.isOnlineMode()) {
            return;
        }

        // The window is 7 days, 604,800,000 ms, after the magazine date; a magazine dated 8 days
        // ago gets nothing.
        if (Calendar.getInstance().getTimeInMillis() - info.date.getTime() > 7L * 24 * 3600 * 1000) {
            return;
        }

        // Once a bonus has been stored for this magazine id, later opens skip the request.
        if (Game.pref.getBoolean(info.id + "_bonus", false)) {
            return;
        }

        // The request runs on its own thread with a 15-second timeout, so opening the magazine
        // does not wait for it.
        new Thread(() -> {
            String ret = DBUtil.serverRequestTimout(new String[]{"e", "b", "i", "v", "d"}, new String[]{"bs", "1", info.id + "", "0", Game.getHash()}, 15000, Game.Instance, null, 4);
            try {
                Log.v(Game.TAG, "Request bonus ret: " + ret);
                // The reply must parse as an integer; a reply that fails to parse throws and is
                // only logged, and a reply of 0 or less also stores no flag, so the next open asks
                // again.
                int bonus = Integer.parseInt(ret.trim());
                if (bonus > 0) {
                    Game.bill.purchaseHintsProcess(bonus, false);
                    SharedPreferences.Editor editor = Game.pref.edit();
                    editor.putBoolean(info.id + "_bonus", true);
                    editor.commit();
                    // The toast is posted to the UI thread; 1 is Toast.LENGTH_LONG.
                    Game.Instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Game.Instance, String.format(Game.r.getString(R.string.subscribe_bonus), bonus), 1).show();
                        }
                    });
                }
            } catch (Exception e) {
                Log.e(Game.TAG, e.getMessage(), e);
            }
        }).start();
    }

    /**
     * Maps id ranges to language codes: below 200000 is ru, then each further 100000 step is en,
     * es and pt; 250123 gives en, and 500000 or more gives null.
     */
    public static String getLangByMagazineId(int id) {
        if (id < 200000) {
            return "ru";
        }
        if (id < 300000) {
            return "en";
        }
        if (id < 400000) {
            return "es";
        }
        if (id < 500000) {
            return "pt";
        }
        return null;
    }

    /**
     * Does nothing when Game.fire_db is null, and then this open attempt goes no further.
     */
    private void loadCrowdInfoFirst(MagazineInfo info, boolean withAd) {
        if (!(Game.fire_db != null)) {
            return;
        }

        Game.Instance.loadCrowdInformation(info, withAd);
    }

    public static void play(AngleSound sound) {
        if (!Settings.USE_SOUND) {
            return;
        }

        sound.play(1f);
    }

    /**
     * Plays only when sound is on and the ringer is in normal mode, so silent or vibrate mode
     * mutes it; the play call runs on a short-lived thread so the caller returns at once, and
     * Game.mMagazineUI must already be set.
     */
    public static void playPool(final int soundId) {
        if (!Settings.USE_SOUND) {
            return;
        }

        if (Game.mMagazineUI.audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                MagazineUI.sp.play(soundId, 1f, 1f, 0, 0, 1f);
            }
        }, "play pool service").start();
    }

    /**
     * Recomputes the magazine's summary counters from its own preferences; mPageView must be set,
     * since the total comes from its puzzle count.
     */
    private void updatePuzzleStatistic(Magazine magazine) {
        if ((magazine == null) || (magazine.pref == null)) {
            return;
        }
        int solved = 0;
        int score = 0;
        int total = this.mPageView.countPuzzles();
        SharedPreferences pref = magazine.pref;
        Object all = pref.getAll();
        // Every entry whose key ends in _score and holds an Integer counts as one solved puzzle
        // and adds its value; with 3_score=120, 5_score=80 and 7_time=40 the result is 2 solved
        // and 200 points.
        Set<?> entries = ((Map<?,?>)all).entrySet();

        Iterator<?> iter = entries.iterator();
        while (iter.hasNext()) {
            Map.Entry<?,?> entry = (Map.Entry<?, ?>)iter.next();
            String key = (String)entry.getKey();
            if (key == null) continue;
            if (!key.endsWith("_score")) continue;
            if (!(entry.getValue() instanceof Integer)) continue;

            solved++;
            score += ((Integer)entry.getValue()).intValue();
        }
        // The three totals are written back into the same preferences, replacing the previous
        // values.
        SharedPreferences.Editor edit = magazine.pref.edit();
        edit.putInt("puzzles", total);
        edit.putInt("puzzle_solved", solved);
        edit.putInt("score_earn", score);
        edit.commit();
    }

    public GameAction GetAction() {
        return this.mSingleAction;
    }

    /**
     * Every attached object is marked for redraw so it shows on the next frame.
     */
    public AngleObject addObject(AngleObject angleObject) {
        angleObject.redraw();
        return super.addObject(angleObject);
    }

    public void closeMag() {
        // Statistics are saved before the page view is released, because updatePuzzleStatistic
        // reads it.
        this.updatePuzzleStatistic(this.mPageView.Magazine);

        this.removeObject(this.mPageView);
        this.mPageView.release();
        this.mPageView = null;
        this.addObject(this.mShopView);
        this.mShopView.setVisible(true);
        // Counts magazine closes across sessions; the review prompt comes on every 10th close
        // until has_review is true, then on every 100th, so at n=10, 20, 30 and later at n=100,
        // 200.
        int v1 = Game.pref.getInt("nclosed", 0);
        SharedPreferences.Editor edit = Game.pref.edit();
        int n = v1 + 1;
        edit.putInt("nclosed", n);
        edit.commit();
        boolean has_review = false;
        // A stored value of another type makes getBoolean throw; it is then treated as no review.
        try {
            has_review = Game.pref.getBoolean("has_review", false);
        } catch (Exception e) {

        }
        if ((!has_review && n % 10 == 0)
                || has_review && n % 100 == 0) {
            Game.askReviewRuStore();
        }

        // The screen may turn off again once the shelf is showing.
        Game.setWakeLock(false);

        Game.sendTrackEvent("in_shop", "empty", 0, "Магазин");
    }

    /**
     * Releases the sound pool, cancels pending subscriptions and detaches the shelf; disposables
     * and mShopView are null afterwards.
     */
    public void destroy() {
        if (sp != null) {
            sp.release();
        }

        if (disposables != null) {
            disposables.dispose();
        }
        disposables = null;

        if (mShopView != null) {
            // Flags the shelf's book texture work as interrupted before the view is dropped.
            mShopView.book_texture_interrupted = true;
            removeObject(mShopView);
            mShopView = null;
        }
    }

    /**
     * The volume checks act on the press only, and both press and release are consumed. With
     * VOLUME_ZOOM and an open page, up shrinks the scale by 5% and down grows it by 5%. Otherwise
     * they change the music stream volume.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
            if (Settings.VOLUME_ZOOM && mPageView != null) {
                mPageView.scaleManual(mPageView.Scale * 0.95f);
                return true;
            }

            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
            if (Settings.VOLUME_ZOOM && mPageView != null) {
                mPageView.scaleManual(mPageView.Scale * 1.05f);
                return true;
            }

            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        } else {
            // Menu, on release while the shelf is visible, opens the settings screen.
            if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_MENU) &&
                    (this.mShopView != null) && this.mShopView.isVisible())
            {
                Intent intent = new Intent(Game.Instance, SettingsActivity.class);
                Game.Instance.startActivity(intent);
                return true;
            }
            else
                if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                    if (mShopView != null && mShopView.isVisible() && mShopView.isMenuVisible()) {
                        mShopView.showHideMenu();
                        return true;
                    }
                    else
                    if (Game.mKeyboard != null && Game.mKeyboard.isVisible()) {
                        Game.mKeyboard.hide();
                        return true;
                    }
                    else
                    if (AgeSelectDialog.mInstance != null && AgeSelectDialog.mInstance.isVisible()) {
                        AgeSelectDialog.hide();
                        return true;
                    }
                    else
                    if (BuyOpenDialog.mInstance != null && BuyOpenDialog.mInstance.isVisible()) {
                        BuyOpenDialog.hide();
                        return true;
                    }
                    else
                    if (FilterDialog.mInstance != null && FilterDialog.mInstance.isVisible()) {
                        FilterDialog.hide();
                        return true;
                    }
                    else
                    if (OnlineStatDialog.mInstance != null && OnlineStatDialog.mInstance.isVisible()) {
                        OnlineStatDialog.hide();
                        return true;
                    }
                    else
                    if (CategoryFilterDialog.mInstance != null && CategoryFilterDialog.mInstance.isVisible()) {
                        CategoryFilterDialog.hide();
                        return true;
                    }
                    else
                    if (CoinsDialog.mInstance != null && CoinsDialog.mInstance.isVisible()) {
                        CoinsDialog.hide(true);
                        ToolWait.hide();
                        return true;
                    }
                    else
                    if (ToolWait.mInstance != null && ToolWait.mInstance.isVisible() && ToolWait.getPercent() != -1) {
                        DownloadService.interrupt = true;
                        ToolWait.hide();
                        return true;
                    }
                    else
                    if(mPageView != null) {
                        if(Game.adModule != null) {
                            Game.adModule.hideBanner();
                        }
                        closeMag();
                        return true;
                    }
                    else
                    if (exit_tries < 1) {
                        Toast.makeText(Game.Instance, Game.r.getString(R.string.to_exit_press_again), Toast.LENGTH_SHORT).show();
                        exit_tries++;
                        return true;
                    }
                }
                else
                if((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) && (mPageView != null)) {
                    // Right and left on the d-pad turn the page within bounds, and the key then
                    // still goes on to the screen objects.
                    if (mPageView._index < mPageView.Magazine.pages.size() - 1) {
                        mPageView.setPageIndex((int) (mPageView._index + 1));
                    }
                }
                else
                if((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) && (mPageView != null)) {
                    if (mPageView._index > 0) {
                        mPageView.setPageIndex((int) (mPageView._index - 1));
                    }
                }
                // the first screen object child gets the remaining keys
                for (AngleObject object : mChilds) {
                    if (object instanceof ScreenObject) {
                        return ((ScreenObject) object).keyPressed(event);
                    }
                }
                return false;
        }
    }

    public void draw(GL10 gl) {
        this.doDraw = false;
        // On the first frame this loop calls linkToGL again and again until the main font texture
        // has a GL id, blocking the frame until then.
        if(!this.loadFonts) {
            long new_millis = SystemClock.uptimeMillis();
            while(true) {
                AngleTexture mainTexture = Game.mainFont.mTexture;
                if(mainTexture.mHWTextureID >= 0) {
                    break;
                }
                mainTexture.linkToGL(gl);
            }
            Log.d(Game.TAG, "Load Fonts : " + (SystemClock.uptimeMillis() - new_millis));
            this.loadFonts = true;
        }

        // The background fills from the game texture before the children draw, and the wait
        // overlay draws last so it covers everything.
        G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
        gl.glColor4f(0, 0, 0, 1);
        G.draw(gl, this._paint, 0.0f, 0.0f, AngleSurfaceView.roWidth, AngleSurfaceView.roHeight);
        super.draw(gl);
        ToolWait.mInstance.draw(gl);
    }

    public GameAction getAction() {
        return this.mSingleAction;
    }

    /**
     * Linear search under the list's lock; returns null when no entry has the id.
     */
    public MagazineInfo getMagazineInfoById(int id) {
        synchronized (this._allMagazines) {
            for (MagazineInfo info : this._allMagazines) {
                if (info != null && info.id == id) {
                    return info;
                }
            }
        }
        return null;
    }

    public boolean hasDraw() {
        // A frame is needed when this screen, the wait overlay or the base class asks for one.
        return this.doDraw || ToolWait.mInstance.hasDraw() || super.hasDraw();
    }

    public void hourglass(boolean show) {
        if(show) {
            ToolWait.show();
            return;
        }

        ToolWait.hide();
    }

    public void itemPressed(int id, SButton button) {
    }

    /**
     * Queues LoadLevel; step shows the wait overlay on the next frame and handles the action on
     * the frame after.
     */
    public void loadLevel(int level) {
        this.mNextLoadLevel = level;
        this.showWait = true;
        this.setAction(GameAction.LoadLevel);
    }

    public void loadMagazine(MagazineInfo info) {
        this.loadMagazine(info, false);
    }

    /**
     * Called from the download error path; the dialog is skipped when Back has set the download
     * interrupt flag.
     */
    public void loadMagazineFailed(int magazineId) {
        ToolWait.hide();
        if (!DownloadService.interrupt) {
            Game.Instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Game.Instance.showOldDialog(101, Game.r.getString(R.string.info), Game.r.getString(R.string.inet_mag_err), null);
                }
            });
        }
    }

    /**
     * Opens a magazine whose content is on disk: it reads the info and content, adds the book to
     * the shelf's downloaded list, swaps the shelf for a PageScreen and starts the wake lock, ads
     * and auto-archiving; an id of -1 is ignored.
     */
    public void loadMagazineFinal(int magazineId) {
        Magazine mag;
        MagazineInfo mi;
        SharedPreferences.Editor edit;
        if (magazineId == -1) return;

        ToolWait.show();
        mi = DBUtil.getMagazineInfo(magazineId);
        // Records whether the magazine sat in the archive before this open; if so, its isDone key
        // is removed below.
        boolean opened = _archive.contains(mi);
        // Clears the reload flag that loadMagazine may have set, since the content is now loaded.
        mi.should_load = false;
        if (Game.HAS_SUBSCRIBE_80) checkSubscribeBonus(mi);
        mag = DBUtil.loadMagazine(magazineId);
        // CloudSaver.loadMagazine runs before any statistics are read from mag.pref.
        CloudSaver.loadMagazine(mag, mag.pref);
        if (mi.id >= 100000) {
            // Page count rounded to the nearest ten: 23 pages gives 2.8, truncated to 2, so 20 and
            // segments 7,10; 12 pages gives 10, half 5 raised to 7, so 7,7; 45 pages gives 50,
            // above 40, so 7,20.
            int count = (int) ((float)mag.pages.size() / 10 + 0.5f) * 10;
            if (count <= 40) {
                int half = count / 2;
                if (half < 7) half = 7;
                mi.setSegments("7," + half);
            } else {
                mi.setSegments("7,20");
            }
        }

        mag._mi = mi;
        mi.update();
        if (mag.customArrows) Game.cleanArrowBitmap();
        if (opened && mag.pref != null) {
            edit = mag.pref.edit();
            edit.remove("isDone");
            edit.commit();
        }

        ShopView.Book book = null;
        // The book is looked up among all shelf books first, then in the year lists, and is added
        // to the downloaded list only if it is not there yet.
        for (ShopView.Book b : mShopView.mShelfPane.allBooks) {
            if (b._mi.id == mi.id) {
                book = b;
                break;
            }
        }

        if (book == null) {
            for (int i = 0; i < mShopView.mShelfPane.yearBooks.size(); i ++) {
                for (ShopView.Book b : mShopView.mShelfPane.yearBooks.get(i)) {
                    if (b._mi.id == mi.id) {
                        book = b;
                        break;
                    }
                }
            }

        }

        if (book != null) {
            if (!mShopView.mShelfPane.downloadedBooks.contains(book))
                mShopView.mShelfPane.downloadedBooks.add(book);
        }

        // The shelf is hidden, detached and paused before the page view is attached; an existing
        // page view is reused, and it is attached only when it has no parent.
        this.mShopView.setVisible(false);
        this.removeObject(this.mShopView);
        this.mShopView.pause();
        if(this.mPageView == null) {
            this.mPageView = new PageScreen(this.mGLSurfaceView, this.mActivity, this, mag);
            this.mPageView.resume();
        }
        if(this.mPageView.mParent == null) {
            this.addObject(this.mPageView);
        }
        if(mag.id != null) {
            Vendor vendor = this._vendors.get(Integer.valueOf(mag._mi.vendor_id));
            BookSet set = vendor != null ? vendor.sets.get(Integer.valueOf(mag._mi.set_id)) : null;
            Game.sendTrackEvent("magazine_open", "Открыт_" + mag._mi.name + " (" + mag.id + ")", Integer.parseInt(mag.id), mi.name);
        }
        // Keeps the screen on while reading only when the setting asks for it.
        Game.setWakeLock(Settings.KEEP_SCREEN_ON);
        // isShowAd holds what the loadMagazine call that led here decided.
        if(MagazineUI.this.isShowAd) {
            Game.adModule.setEnabled(true);
            Game.adModule.showAdCycle(2, mi);
        }

        // A fully solved regular magazine is marked for archiving and its score posted; challenges
        // and championships are left out.
        if (MagazineUI.this.mPageView.checkAllPuzzlesSolved() && !MagazineUI.this.mPageView.Magazine._mi.isChallenge() && !MagazineUI.this.mPageView.Magazine._mi.isChampionat()) {
            MagazineUI.this.mPageView.Magazine.shouldArchive = true;
            DBUtil.postScoreResult(MagazineUI.this.mPageView.Magazine, null);
            if (mag.id != null) {
                Game.sendTrackEvent("magazine_archive", "auto_archive" + mag._mi.name, Integer.parseInt(mag.id), mi.name);
            }
        }

        // Statistics are written after the page view exists, since the total puzzle count comes
        // from it.
        updatePuzzleStatistic(mag);
        mag.updateLockedPages();
        ToolWait.hide();
    }

    public void loadShopView(String newLang) {
    }

    public void loadState() {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    /**
     * Pauses the page view when one is open, then the shelf and the buy dialog, and then the base
     * class; onResume resumes them in the same order.
     */
    public void onPause() {
        if(this.mPageView != null) {
            this.mPageView.pause();
        }
        this.mShopView.pause();
        BuyOpenDialog.pause();
        super.onPause();
    }

    public void onResume() {
        if(this.mPageView != null) {
            this.mPageView.resume();
        }
        this.mShopView.resume();
        BuyOpenDialog.resume();
        super.onResume();
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean touch_event_proceded = true;
        // Any touch resets the exit counter, so Back needs two presses again.
        this.exit_tries = 0;
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            Game.Instance.mGLSurfaceView.requestFocus();
        }

        // While the wait overlay is visible it takes every touch, and nothing below sees it.
        if(ToolWait.mInstance.isVisible()) {
            ToolWait.mInstance.onTouchEvent(event);
            return touch_event_proceded;
        }

        // A modal object gets the next chance; when it does not handle the event the children are
        // tried.
        if((this.modal != null) && (((ScreenObject) this.modal).onTouchEvent(event))) {
            return touch_event_proceded;
        }

        // Children are tried from last to first, so the topmost one gets the event first;
        // coordinates are shifted into the child's frame and back before the next child, so a
        // child at (100,50) sees a touch at (130,70) as (30,20).
        int i = this.mChilds.length - 1;
        while(i >= 0) {
            if((this.mChilds[i] instanceof ScreenObject)) {
                ScreenObject so = (ScreenObject)this.mChilds[i];
                event.offsetLocation(-so.x(), -so.y());
                boolean proc = so.onTouchEvent(event);
                event.offsetLocation(so.x(), so.y());
                if(proc) {
                    so.redraw();
                    return proc;
                }
            }
            --i;
        }
        return false;
    }

    public void saveState() {
    }

    public void setAction(GameAction action) {
        // Takes the same lock as step, so a new action is written either before step reads it or
        // after step has reset the previous one to None, and is not lost to that reset.
        synchronized (this.sync) {
            this.mSingleAction = action;
        }
    }

    /**
     * Stores the category under the language-prefixed key; with renew the shelf scrolls back to
     * the top and rebuilds its books.
     */
    public void setCategoryFilter(int category, boolean renew) {
        this.filter_category = category;
        SharedPreferences.Editor edit = Game.pref.edit();
        edit.putInt(Game.lang + "_filter_category", this.filter_category);
        edit.commit();
        if(renew) {
            this.mShopView.mShelfPane.resetScroll();
            this.mShopView.updateBooks(true);
            this.mShopView.pause();
        }
    }

    /**
     * Works like setCategoryFilter for vendor and set; both values are saved before the shelf is
     * rebuilt.
     */
    public void setFilter(int vendor, int set, boolean renew) {
        this.filter_vendor = vendor;
        this.filter_set = set;
        SharedPreferences.Editor edit = Game.pref.edit();
        edit.putInt(Game.lang + "_filter_set", this.filter_set);
        edit.putInt(Game.lang + "_filter_vendor", this.filter_vendor);
        edit.commit();
        if(renew) {
            this.mShopView.mShelfPane.resetScroll();
            this.mShopView.updateBooks(true);
            this.mShopView.pause();
        }
    }

    /**
     * Handles at most one queued action per frame under the sync lock.
     */
    public void step(float timeStep) {
        synchronized (this.sync) {
            // A null action is reset to None, and only the base step runs this frame.
            if(this.mSingleAction == null) {
                this.mSingleAction = GameAction.None;
                super.step(timeStep);
                return;
            }
            else if(this.showWait) {
                this.showWait = false;
                ToolWait.show();
                super.step(timeStep);
                return;
            }
            else {
                // Only LoadLevel, CloseLevel and Exit do work; None and LoadSplash match no case,
                // and the action is reset to None in every case.
                switch(this.mSingleAction) {
                    case LoadLevel:
                        try {
                            this.loadState();
                            ToolWait.hide();
                        } catch (Exception e) {
                            DBUtil.postError(e);
                        }
                        break;
                    case CloseLevel:
                        this.saveState();
                        break;
                    case Exit:
                        // Exit clears the saved flag in the activity's private preferences before
                        // finishing it.
                        SharedPreferences pref = Game.Instance.getPreferences(0);
                        SharedPreferences.Editor sEd = pref.edit();
                        sEd.putBoolean("saved", false);
                        sEd.commit();
                        Game.Instance.finish();
                        break;
                }
                this.mSingleAction = GameAction.None;
            }
        }

        // The keyboard and a visible wait overlay advance only on frames that reach this point,
        // not on the early-return frames above.
        if (Game.mKeyboard != null) {
            Game.mKeyboard.step(timeStep);
        }
        if (ToolWait.mInstance.isVisible()) {
            this.doDraw = true;
            ToolWait.mInstance.step(timeStep);
        }
        super.step(timeStep);
    }

    public void surfaceChanged() {
        super.surfaceChanged();
    }

    /**
     * Flips the sort mode, saves it per language, rebuilds the shelf from the top and shows the
     * new mode's name.
     */
    public void toggleSorting() {
        this.sort_mode = this.sort_mode == SORT_MODE_ALPHABET ? SORT_MODE_LAST_OPEN : SORT_MODE_ALPHABET;
        SharedPreferences.Editor edit = Game.pref.edit();
        edit.putInt(Game.lang + "_sort_mode", this.sort_mode);
        edit.commit();
        this.mShopView.mShelfPane.resetScroll();
        this.mShopView.updateBooks(true);
        this.mShopView.pause();
        Game.toastLong(Game.r.getString(this.sort_mode == SORT_MODE_ALPHABET ? R.string.sort_mode_default : R.string.sort_mode_last));
    }

    /**
     * Rebuilds all catalog lists from DBUtil with the current filters; the constructor runs it on
     * its own thread.
     */
    public void updateCatalog() {
        // currentThreadTimeMillis counts only time this thread spent running, so the logged figure
        // leaves out the Thread.sleep waits.
        long startTime = SystemClock.currentThreadTimeMillis();
        Log.v(Game.TAG,"updateCatalog()");
        // Waits up to 50 polls of 100 ms, about 5 seconds, for another run to finish; if the flag
        // is still set after that, this call skips the reload and only logs.
        int retries = 50;
        while (MagazineUI.updatingCatalogInProcess) {
            if (retries-- <= 0)
                break;
            try {
                Log.v(Game.TAG,"Wait update catalog " + retries);
                Thread.sleep(100);
            } catch (InterruptedException e) {}
        }

        if (!MagazineUI.updatingCatalogInProcess) {
            MagazineUI.updatingCatalogInProcess = true;

            try {
                // Every list is emptied before loadCatalog refills them, so readers can briefly
                // see empty lists.
                _catalog.clear();
                _archive.clear();
                _downloaded.clear();

                for (ArrayList<MagazineInfo> years : _setYears) {
                    years.clear();
                }
                _setChampionships.clear();
                _allMagazines.clear();
                _vendors.clear();

                DBUtil.loadCatalog(_catalog, _archive, _downloaded, _setYears, _setChampionships, _allMagazines, filter_vendor, filter_set, filter_category, _vendors);

                // Promo entries are added only for Russian, with the setting on, no category
                // filter and more than 5 catalog entries.
                if (Game.lang_ru && Settings.AD_BUTTONS && filter_category == 0 && _catalog.size() > 5) {
                    _catalog.add(5, MagazineInfo.ADTelegramm);

                    // Each later entry goes 3 places after the one before, or just before the last
                    // element when that index is past the end: with 20 entries and no app
                    // installed they land at 5, 8, 11 and 14; if the first app is installed, the
                    // next two land at 8 and 11.
                    int index = 8;
                    if (!DBUtil.isPackageInstalled("com.obnevo.erudit", Game.Instance)) {
                        _catalog.add(index < _catalog.size() ? index : (_catalog.size() - 1), MagazineInfo.ADErudit);
                        index = 11;
                    }

                    if (!DBUtil.isPackageInstalled("com.obnevo.worldpuzzle", Game.Instance)) {
                        _catalog.add(index < _catalog.size() ? index : (_catalog.size() - 1), MagazineInfo.ADMindGames);
                        index += 3;
                    }

                    if (!DBUtil.isPackageInstalled("com.oxothukscan", Game.Instance)) {
                        _catalog.add(index >= _catalog.size() ? (_catalog.size() - 1) : index, MagazineInfo.ADScanwords);
                    }
                }
            }
            catch (Exception ex) {
                // A failure is logged, the lists keep whatever was loaded, and the flag below is
                // still cleared.
                Log.e(Game.TAG, ex.getLocalizedMessage(), ex);
            }
            MagazineUI.updatingCatalogInProcess = false;
        }
        Log.v(Game.TAG, "Update catalog took: " + (SystemClock.currentThreadTimeMillis() - startTime) + ", magazines count " + _allMagazines.size() + ", " + Thread.currentThread().getName());
    }

    /**
     * Checks whether the magazine may be opened and shows a dialog and returns when it may not;
     * otherwise it opens the magazine at once, or downloads it first and opens it when the
     * download finishes.
     */
    public void loadMagazine(final MagazineInfo info, boolean withAd) {
        int day_delta = 0;
        // A crowdfunded magazine whose crowd request is not done yet goes to loadCrowdInfoFirst,
        // and this call returns after that.
        if(info.crowdfunding && !Game.CrowdRequestDone) {
            this.loadCrowdInfoFirst(info, withAd);
        }
        else {
            Calendar cal_delta = Calendar.getInstance();
            cal_delta.setTime(info.date);
            // Days until publication are counted only within the same calendar year: published on
            // day 40 and opened on day 35 gives 5, while a date in another year leaves 0.
            if(cal_delta.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                day_delta = cal_delta.get(Calendar.DAY_OF_YEAR) - Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            }
            boolean open = false;
            if(info.crowdfunding) {
                // Crowd status is read from the key for the month before publication;
                // Calendar.MONTH is zero-based, so a March date reads crinfo_1 and a January date
                // reads crinfo_11.
                Calendar stat_cal = Calendar.getInstance();
                stat_cal.setTime(info.date);
                stat_cal.add(Calendar.MONTH, -1);
                String crowd_info = Game.pref.getString("crinfo_" + stat_cal.get(Calendar.MONTH), null);
                crowd_info = DBUtil.decrypt(crowd_info);
                if(crowd_info != null) {
                    try {
                        Log.v(Game.TAG, "Open crowd: " + crowd_info);
                        // The second comma-separated field decides, with yes in any letter case
                        // opening it; a short or malformed value is logged and leaves it closed.
                        open = "yes".equalsIgnoreCase(crowd_info.split(",")[1]);
                    }
                    catch(Exception e) {
                        Log.e(Game.TAG, e.getLocalizedMessage(), e);
                    }
                }
            }
            // A magazine that needs a newer app version is refused with an update prompt.
            if(info.min_version > Game.mVersion) {
                Game.Instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Game.Instance.showOldDialog(101, Game.r.getString(R.string.info), Game.r.getString(R.string.please_update));
                    }
                });
                return;
            }
            // A crowdfunded issue not yet published opens early only at crowd level 500 or more;
            // the dialog shows the days left.
            if(info.crowdfunding && day_delta > 0 && info.crowd_user_level < 500) {
                final int delta = day_delta;
                Game.Instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Game.Instance.showOldDialog(101, Game.r.getString(R.string.info), String.format(Game.r.getString(R.string.cant_open_before_publish), delta + ""));
                    }
                });
                return;
            }
            // Otherwise a crowdfunded issue needs a positive crowd level, a purchase, the
            // subscription or an open crowd flag.
            if(info.crowdfunding && info.crowd_user_level <= 0 && !info.purchased && !Game.HAS_SUBSCRIBE_80 && !open) {
                Game.Instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Game.Instance.showOldDialog(101, Game.r.getString(R.string.info), Game.r.getString(R.string.cant_open_not_bakers));
                    }
                });
                return;
            }
            // Championships and challenges need a player name and id; missing ones are taken from
            // the signed-in account, and the open stops with a toast if they are still absent.
            if((info.isChampionat() || info.isChallenge()) && (Game.mUserName != null) && (Game.mCurrentPlayerID.length() != 0)) {
                // ok, all ready
            }
            else if(info.isChampionat() || info.isChallenge()) {
                try {
                    if ((Game.Instance.googleAccount != null) &&
                            (Game.Instance.mCurrentPlayer != null)) {
                        Game.mCurrentPlayerID = Game.Instance.mCurrentPlayer.getPlayerId();
                        Game.mUserName = Game.Instance.mCurrentPlayer.getDisplayName();
                    }
                } catch (Exception e) {
                    DBUtil.postError(e);
                }
                if ((Game.mUserName == null) || (Game.mCurrentPlayerID.length() == 0)) {
                    Game.toastShort(Game.r.getString(R.string.not_signed_yet));
                    return;
                }
            }

            // Ads run only when requested and the magazine was not bought; the crowdfunding
            // magazine itself turns them off below.
            isShowAd = withAd && !info.purchased;

            File file = new File(DBUtil.DataPath + info.id + "/magazine.xml");
            // Content older than refresh_interval_hours is marked for reload: with 24 hours, a
            // file modified more than 86,400,000 ms ago is downloaded again.
            if(((info.refresh_interval_hours > 0) && (file.exists()) && (System.currentTimeMillis() - file.lastModified() > info.refresh_interval_hours * 3600000))) {
                info.should_load = true;
            }

            if(info.id == MagazineInfo.CrowdFundingMagazine.id) {
                isShowAd = false;
            }
            // Opening a crowdfunded issue stores pay state 2 and marks it purchased, with the
            // bought label as its price.
            if(info.crowdfunding) {
                SharedPreferences.Editor editor = Game.pref.edit();
                MagazineInfo.changeMagazinePayState(info.id, 2, editor);
                info.purchased = true;
                info.price = Game.r.getString(R.string.bought);
                editor.commit();
            }

            // A reload flag, a missing file or an empty file starts a download; the wait overlay
            // shows without its skip button until it ends.
            if(info.should_load || !file.exists() || file.length() == 0) {
                ToolWait.hideSkipButton();
                ToolWait.show();
                // The download runs on a new thread and its result is handled on the main thread;
                // the subscription is kept in the activity's disposables, and both callbacks
                // return early when the activity or this UI is gone.
                Game.Instance.disposables.add(DownloadService.handleWork("magazine", info.id, Game.Instance)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                bundle -> {
                                    if ((Game.Instance == null) || (Game.mMagazineUI == null)) {
                                        return;
                                    }
                                    // On success the magazine opens through loadMagazineFinal
                                    // before its state is set to 1 and the loaded list is
                                    // refreshed.
                                    Game.mMagazineUI.loadMagazineFinal(info.id);
                                    MagazineInfo.changeMagazineState("" + info.id, 1);
                                    MagazineInfo.updateLoadedMagazines();
                                }, e -> {
                                    if ((Game.Instance == null) || (Game.mMagazineUI == null)) {
                                        return;
                                    }
                                    Game.mMagazineUI.loadMagazineFailed(info.id);
                                }));


            }
            else {
                // Content already on disk opens at once on the calling thread.
                this.loadMagazineFinal(info.id);
            }
        }
    }

    /**
     * Same sound check as play(AngleSound), with a volume chosen by the caller.
     */
    public static void play(AngleSound sound, float volume) {
        if(!Settings.USE_SOUND) {
            return;
        }

        sound.play(volume);
    }

    /**
     * Actions queued through setAction and consumed by step.
     */
    public enum GameAction {
        None(0),
        LoadSplash(1),
        LoadLevel(2),
        CloseLevel(3),
        Exit(4);

        public int id;

        GameAction(int id) {
            this.id = id;
        }
    }

}
