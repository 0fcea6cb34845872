/*
 * Shows the magazine shop as an OpenGL scene: a scrollable grid of book covers, a side menu that
 * slides in from the left, a pull-down refresh spinner and a top bar of tool buttons. ShopView
 * owns four child panes and shares state with its inner classes, mainly _slide_menu, the doDraw
 * redraw flag and the mSync lock. Sync calls go through DownloadService and then call updateBooks,
 * which rebuilds the book lists on a background thread from MagazineUI's catalog and picks the
 * visible list from the selected menu mode. A polling thread started by the constructor creates
 * and deletes per-book cover textures that ShelfPane.step requests as books scroll into and out of
 * view.
 */
package com.obnevo.puzzlebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Toast;

import com.angle.AngleString;
import com.angle.AngleSurfaceView;
import com.angle.AngleVector;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.Magazine;
import com.obnevo.puzzlebook.model.MagazineInfo;
import com.obnevo.puzzlebook.service.DownloadService;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class ShopView  extends ScreenObject {

    /**
     * Each int[4] field below is a sprite rectangle passed to G.draw while Game.mGameTexture is
     * bound; the values are atlas coordinates and are used exactly as written.
     */
    protected int[] _paint = new int[]{688,23,16,-16};
    protected int[] _wall = new int[]{0,1280,256,-256};
    protected int[] _shadow_circle = new int[]{266,1150,127,-127};
    protected int[] _shadow = new int[]{217,210,8,-2};
    protected int[] _shadow_v = new int[]{216,196,2,-8};
    protected int[] _wait_circle = new int[]{465,999,128,-128};

    protected int[] _gp = new int[]{0,1009,107,-107};
    protected int[] _fb = new int[]{107,509,107,-107};
    protected int[] _vk = new int[]{214,509,107,-107};
    protected int[] _ok = new int[]{321,509,107,-107};
    protected int[] _bg = new int[]{430,509,5,-128};
    protected int[] _auth = new int[]{290,352,108,-101};
    /**
     * Static, so it lasts for the process: updateBooksBase sets it after its first finished run,
     * which means the how-to dialog is scheduled at most once per process.
     */
    public static boolean first_run = false;
    /**
     * Static request flag for the texture poller in bookTexturesThread, which checks it every 100
     * ms. Book's texture setters and ShelfPane.step raise it, and the poller clears it before each
     * pass.
     */
    public static boolean book_texture_changed = false;

    /**
     * Built only by createTexture on a worker thread; pause and updateBooksBase delete it through
     * the texture engine and set the field back to null.
     */
    CoverTexture mCoversTexture;
    ShelfPane mShelfPane;
    ButtonsPane mButtonsPane;
    public TopPane mTopPane;
    WaitRefreshAnimation mRefresh;
    MagazineUI _ui;
    public boolean IAPReceived = false;

    /**
     * Time and x position at which the current side-menu drag began. Zero means no drag is in
     * progress; onTouchEvent resets both on ACTION_UP.
     */
    private long start_t;
    private float start_x;

    /**
     * Largest distance the shelf may scroll up, as a positive number. ShelfPane.surfaceChanged
     * recomputes it, and scrollOffset is clamped to the range -max_scroll..0.
     */
    private float max_scroll;

    /**
     * Orientation recorded at the last shelf layout; setVisible compares it with the current one
     * to decide whether a relayout is due.
     */
    private boolean lastOrientation;
    /**
     * True while a pull-to-refresh sync is running. The refresh spinner stays pulled down until
     * updateBooksBase clears the flag.
     */
    private boolean manual_update = false;
    /**
     * Guard that stops updateUserTexture from rebuilding the user card while a rebuild is already
     * under way.
     */
    private boolean updatingUserTexture = false;

    public boolean syncFoldersDone = false;
    public boolean doSurfaceChange = false;
    public boolean syncIAPDone = false;

    /**
     * Makes updateBooksBase run one at a time; it is tested and set inside the mSync block and
     * cleared at the end of the run.
     */
    private boolean update_in_process = false;
    /**
     * Set when the user taps a book during a manual refresh. The next updateBooksBase call clears
     * it and returns without rebuilding.
     */
    private boolean manual_update_interrupt = false;

    /**
     * Preferred side-menu row height before scaling by rScaleInch; ButtonsPane.setBounds shrinks
     * it when the rows do not fit.
     */
    private float _menuButtonHeight = 100;

    public boolean book_texture_interrupted = false;
    /**
     * How far the side menu has slid out, in pixels, from 0 (hidden) to the ButtonsPane width
     * (fully open). relayout positions the pane from this value.
     */
    float _slide_menu = 0;
    /**
     * Value of _slide_menu when the current drag started, so a move places the menu at this value
     * plus the finger's x offset. Zero means it has not been captured yet.
     */
    float _slide_menu_saved = 0;
    /**
     * Pixels added to _slide_menu on every step. A positive value opens the menu, a negative value
     * closes it, and zero stops the animation.
     */
    float _auto_slide_speed = 0;

    /**
     * x position of the last ACTION_DOWN while the menu is out; used to tell a tap outside the
     * menu from a drag.
     */
    private float touch_x;

    /**
     * Number of year sets shown. The constructor reads it from preferences with a floor of 10, and
     * ShelfPane and ButtonsPane size their year lists from it when they are built.
     */
    public static int YEARS_IN_BOOK_SET = 10;

    public ShopView(MagazineUI ui_, List<MagazineInfo> magazines) {
        // Must run before the panes are created: ShelfPane makes one list per year and ButtonsPane
        // one button per year, and both read this value.
        YEARS_IN_BOOK_SET = Math.max(Game.pref.getInt("number_of_sets", 10), 10);
        _ui = ui_;

        mShelfPane = new ShelfPane();
        mButtonsPane = new ButtonsPane();
        mTopPane = new TopPane();
        mRefresh = new WaitRefreshAnimation(0, 0);

        addObject(mShelfPane);
        addObject(mButtonsPane);
        addObject(mRefresh);
        addObject(mTopPane);
        // doDraw is the redraw request inherited from ScreenObject. Throughout this file any
        // visible change sets it to true and the draw methods clear it.
        doDraw = false;

        // Restores the mode that setMode saved under "shopview_mode". The shop button starts
        // selected, so a saved 0 returns early and nothing is written back.
        mButtonsPane.setMode(Game.pref.getInt("shopview_mode", 0));

        // Starts the texture poller here; it loops until book_texture_interrupted becomes true.
        bookTexturesThread();
    }

    /**
     * Set while createTexture's worker is building a CoverTexture, so a second call in that time
     * returns at once.
     */
    private boolean preparing;

    /**
     * Builds one CoverTexture from the current visibleBooks and unitScale on a new thread. It does
     * nothing while the surface reports a MAX_TEXTURE_SIZE of 0 or while another build is running.
     * Any previous cover texture is deleted first. When the build is done the wait indicator is
     * hidden and a redraw is requested.
     */
    private void createTexture(int size, int size2) {
        if (AngleSurfaceView.MAX_TEXTURE_SIZE == 0) {
            return;
        }
        if (preparing) {
            return;
        }
        preparing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mCoversTexture != null) {
                    Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mCoversTexture);
                    mCoversTexture = null;
                }
                mCoversTexture = new CoverTexture(Game.Instance.mGLSurfaceView.getTextureEngine(), mShelfPane.visibleBooks, mShelfPane.unitScale);
                if (ToolWait.mInstance.isVisible()) {
                    ToolWait.hide();
                }
                // Cleared only after mCoversTexture is assigned, so a call that arrives during the
                // build cannot start a second one.
                preparing = false;
                doDraw = true;
            }
        }).start();
    }

    /**
     * Called at the end of a rebuild, from a background thread. When both the shop and archive
     * lists are empty and no category filter is active, it posts info dialog 111 to the UI thread
     * so the user is told that no magazine data was loaded.
     */
    private void checkDownloadedData(final int allBooksCount, final int archiveCount) {
        if (allBooksCount == 0 && archiveCount == 0 && Game.mMagazineUI.filter_category == 0) {
            Game.Instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Game.Instance.showOldDialog(111, Game.r.getString(R.string.info), Game.r.getString(R.string.no_magazine_info));
                }
            });
        }
    }

    /**
     * Lock shared by the update thread, the texture poller and the GL thread's draw, step and hit
     * testing, which all iterate booksById or visibleBooks.
     */
    final Object mSync = new Object();

    /**
     * Polls every 100 ms. When book_texture_changed was raised, it copies booksById's values under
     * mSync so the loop over books runs without holding the lock. A clear request deletes the
     * texture right away. A create request starts a one-off thread that builds a BookTexture at
     * the shelf's current size. create_in_progress stops a second builder from starting for the
     * same book until setTextureCreateRequired resets it.
     */
    private void bookTexturesThread() {
        new Thread(() -> {
            try {
                book_texture_interrupted = false;
                while (!book_texture_interrupted) {
                    // 1000/10 gives a 100 ms interval between polls.
                    Thread.sleep(1000/10);
                    // The flag is read and cleared together, so any request raised while this pass
                    // runs sets it again and causes another pass.
                    final boolean changed = book_texture_changed;
                    book_texture_changed = false;
                    // booksById stays null until the first rebuild with recreate, and the poller
                    // does nothing until then.
                    if (changed && mShelfPane.booksById != null) {
                        ArrayList<Book> magazines = new ArrayList<>(mShelfPane.booksById.size());
                        synchronized (mSync) {
                            for (Book magazine : mShelfPane.booksById.values()) {
                                magazines.add(magazine);
                            }
                        }
                        for (Book book : magazines) {
                            if (book.isTextureClearRequired()) {
                                doDraw = true;
                                if (book.mTexture != null && Game.Instance != null && Game.Instance.mGLSurfaceView != null) {
                                    Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(book.mTexture);
                                }
                                book.mTexture = null;
                                // setTextureClearRequired also raises book_texture_changed again,
                                // so one more pass follows even when nothing else changed.
                                book.setTextureClearRequired(false);
                            }
                            if (book.isTextureCreateRequired()) {
                                if (!book.create_in_progress) {
                                    book.create_in_progress = true;
                                    new Thread(() -> {
                                        try {
                                            doDraw = true;
                                            if (book.mTexture != null) {
                                                Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(book.mTexture);
                                            }
                                            // The texture is sized from the shelf's current
                                            // bookWidth, bookHeight and unitScale. setTexture
                                            // restarts the cover's fade-in.
                                            book.setTexture(new BookTexture(Game.Instance.mGLSurfaceView.getTextureEngine(), book, mShelfPane.bookWidth, mShelfPane.bookHeight, mShelfPane.unitScale));
                                        } catch (Exception e) {
                                            Log.e(Game.TAG, e.getMessage(), e);
                                        }
                                        // Runs even when building throws, so the request is
                                        // withdrawn either way. The setter also clears
                                        // create_in_progress and raises the poller flag.
                                        book.setTextureCreateRequired(false);
                                    }).start();
                                }
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    protected void added() {
        // Lays out all panes before the base class handles the attach.
        relayout();
        super.added();
    }

    /**
     * Places the four panes in screen pixels. The top bar is 128 inch-scaled units tall and spans
     * the full width. The shelf fills the rest. The side menu is 600 inch-scaled units wide and
     * sits at x = -width + _slide_menu, so with rScaleInch 1 it lies at -600 when hidden and at 0
     * when fully open.
     */
    private void relayout()
    {
        float button_width = 600* AngleSurfaceView.rScaleInch;

        mTopPane.setBounds(0, 0, AngleSurfaceView.roWidth, 128* AngleSurfaceView.rScaleInch);

        mButtonsPane.setBounds(-button_width + _slide_menu, mTopPane.getHeight(), button_width, AngleSurfaceView.roHeight-mTopPane.getHeight());

        mShelfPane.setBounds(0,mTopPane.getHeight(), AngleSurfaceView.roWidth, AngleSurfaceView.roHeight-mTopPane.getHeight());

        // The refresh spinner is a square as tall as the top bar, centred horizontally and
        // starting 20 y-scaled pixels above the bar's bottom edge; ShelfPane moves it down by
        // setting its y.
        mRefresh.setBounds(AngleSurfaceView.roWidth/2-mTopPane.getHeight()/2, mTopPane.getHeight() - 20* AngleSurfaceView.rScaleY, mTopPane.getHeight(), mTopPane.getHeight());
    }

    /**
     * Appends a new Book without checking whether that id is already in the archive and without
     * laying out the shelf again.
     */
    public void addBookToArchive(MagazineInfo mi) {
        mShelfPane.archiveBooks.add(new Book(mi));
    }

    @Override
    public void draw(GL10 gl) {
        // PageScreen._npotCall is a shared static, so the query for non-power-of-two texture
        // support runs once, on the first draw of either screen.
        if (!PageScreen._npotCall) {
            PageScreen._npotCall = true;
            G.isNPOTSupported = G.isNPOTSupported(gl);
        }
        // Cleared before the children draw, so any child that still needs frames, such as a fading
        // cover, can set it again during this draw.
        doDraw = false;
        super.draw(gl);
    }

    public boolean isMenuVisible() {
        return _slide_menu > 0;
    }

    /**
     * Magazines that need a newer app version than Game.mVersion are refused with info dialog 101,
     * posted to the UI thread because touch and animation code call this method; all others go to
     * MagazineUI.loadMagazine with true.
     */
    public void loadMagazine(Book book) {
        final MagazineInfo mi = book._mi;
        if (mi.min_version > Game.mVersion) {

            Game.Instance.runOnUiThread(() -> Game.Instance.showOldDialog(101, Game.r.getString(R.string.info), Game.r.getString(R.string.please_update)));
            return;
        }
        _ui.loadMagazine(mi, true);
    }

    /**
     * Drives the side menu by hand. While the menu is closed, a press in the left 10% of the
     * width, below the top bar, puts it into drag mode. While it is out, moves drag it, and a
     * release either flings it, snaps it or toggles it. The event is always passed on to the
     * children through super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        doDraw = true;
        if (_slide_menu == 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (event.getX() < AngleSurfaceView.roWidth*0.1f && event.getY() > mTopPane.getHeight()){
                // 0.1 is only a non-zero marker: the next events then take the drag branch and
                // isMenuVisible reports true, while relayout moves the pane by less than a pixel.
                _slide_menu = 0.1f;
            }
        } else if (_slide_menu != 0) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touch_x = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                _auto_slide_speed = 50 * AngleSurfaceView.rScaleX;
                // Release speed in pixels per millisecond. For example, 600 px in 150 ms gives 4,
                // which is above 3, so the menu is flung in the finger's direction. If no move was
                // recorded, start_t is 0 and the speed is close to zero.
                float speed = (event.getX() - start_x) / (System.currentTimeMillis() - start_t);
                start_t = 0;
                start_x = 0;
                _slide_menu_saved = 0;
                if(Math.abs(speed) > 3){
                    _auto_slide_speed = speed<0?-_auto_slide_speed:_auto_slide_speed;
                } else if (_slide_menu < mButtonsPane.getWidth()/2){
                    _auto_slide_speed = -_auto_slide_speed;
                }else if(event.getX() > mButtonsPane.getWidth() && Math.abs(touch_x - event.getX()) < 20* AngleSurfaceView.rScaleInch){
                    showHideMenu();
                    return true;
                }
                // Within 5 px of fully open the menu snaps to its final position and the animation
                // stops instead of sliding the rest of the way.
                if(mButtonsPane.getWidth() - _slide_menu < 5){
                    if (_slide_menu < mButtonsPane.getWidth()/2) _slide_menu = 0; else _slide_menu = mButtonsPane.getWidth();
                    _auto_slide_speed = 0;
                }
                relayout();
                mShelfPane.surfaceChanged();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE){
                // Only moves left of the menu's right edge drag it. The position is the value
                // saved at drag start plus the finger's offset, capped at the menu width; step
                // clamps the low end once the menu animates.
                if(event.getX() < mButtonsPane.getWidth()){
                    if (start_t == 0) start_t = System.currentTimeMillis();
                    if (start_x == 0) start_x = event.getX();
                    if (_slide_menu_saved == 0) _slide_menu_saved = _slide_menu;
                    _slide_menu = _slide_menu_saved + event.getX() - start_x;
                    _slide_menu = _slide_menu > mButtonsPane.getWidth() ? mButtonsPane.getWidth() : _slide_menu;
                    relayout();
                    mShelfPane.surfaceChanged();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only sets a flag: the shelf is laid out again on the next step, when the screen becomes
     * visible in a different orientation from the last layout.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // re-layout the shelf if the orientation changed while hidden
        doSurfaceChange = visible && lastOrientation != AngleSurfaceView.portrait && mShelfPane != null;
    }

    /**
     * Advances the slide animation and snaps to either end when less than 1 px remains. For
     * example, with width 600 and speed 50, _slide_menu goes 570 → 620, which is clamped to 600
     * and the speed is set to 0. During the slide the panes and the shelf layout are recomputed on
     * every step.
     */
    @Override
    public void step(float steps) {
        if (_auto_slide_speed != 0) {
            _slide_menu += _auto_slide_speed;
            if (mButtonsPane.getWidth() - _slide_menu < 1) {
                _slide_menu = mButtonsPane.getWidth();
                _auto_slide_speed = 0;
            } else if (_slide_menu < 1) {
                _slide_menu = 0;
                _auto_slide_speed = 0;
            }
            relayout();
            mShelfPane.surfaceChanged();
            doDraw = true;
        }
        // Applies the relayout postponed by setVisible; ShelfPane.surfaceChanged clears
        // doSurfaceChange itself.
        if (doSurfaceChange && mShelfPane != null) {
            mShelfPane.surfaceChanged();
        }
        super.step(steps);
    }

    @Override
    public void surfaceChanged() {
        // Panes are only laid out again while this screen is visible and attached; the base class
        // still passes the change to the children.
        if(isVisible() && getParent() != null) {
            relayout();
        }
        super.surfaceChanged();
    }

    public void updateGiftMenu(int giftsCount){
    }

    /**
     * Starts the open or close animation at 50 x-scaled pixels per step: negative if any part of
     * the menu is out, positive if it is hidden. step moves the menu.
     */
    public void showHideMenu() {
        _auto_slide_speed = 50 * AngleSurfaceView.rScaleX;
        _auto_slide_speed = _slide_menu > 0 ? -_auto_slide_speed : _auto_slide_speed;
    }

    /**
     * Frees GL resources while paused. The cover texture and the user card are deleted directly.
     * The visible books' textures are only marked for clearing, and the poller deletes them.
     * ShelfPane.step asks for them again once the books are drawn.
     */
    public void pause() {
        if (mCoversTexture != null) {
            Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mCoversTexture);
            mCoversTexture = null;
        }

        synchronized (mSync) {
            for (final Book magazine : mShelfPane.visibleBooks) {
                magazine.setTextureClearRequired(true);
            }
        }
        if (mButtonsPane.loginPane.userTexture != null) {
            Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mButtonsPane.loginPane.userTexture);
            mButtonsPane.loginPane.userTexture = null;
        }
    }

    public void resume() {
    }

    /**
     * Fallback when offline or when a download reports failure. Books are rebuilt only if nothing
     * is visible yet. Both sync flags are then marked done, so the wait indicator stays hidden and
     * ShelfPane.draw stops starting a new sync.
     */
    private void syncOffline() {
        Log.v(Game.TAG, "syncOffline");
        if (mShelfPane.visibleBooks == null || mShelfPane.visibleBooks.size() == 0) {
            updateBooks();
        }
        syncFoldersDone = true;
        syncIAPDone = true;
        ToolWait.hide();
    }

    /**
     * Static guard so synchFolders never runs two downloads at once. It is cleared on success, on
     * error and on the offline path.
     */
    private static boolean sync_process = false;

    /**
     * Downloads the folder "shop_" + year and handles the result on the main thread. A bundle
     * whose success key is false falls back to syncOffline, a success rebuilds the books, and an
     * error goes to updateBooksFailed. This path does not check sync_process.
     */
    public void syncSet(final int year) {
        if (DBUtil.isOnline(Game.Instance)) {
            Game.Instance.disposables.add(DownloadService.handleWork("shop_" + year, 0, Game.Instance)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bundle -> {
                        if (!bundle.getBoolean("com.obnevo.puzzlebook.SUCCESS_RESULT")) {
                            syncOffline();
                        } else {
                            Game.mMagazineUI.mShopView.updateBooks();
                        }
                    }, throwable -> Game.mMagazineUI.mShopView.updateBooksFailed()));
        } else {
            syncOffline();
        }
    }

    /**
     * Returns at once while another folder sync is running. Online, it downloads the folder and
     * handles the result on a new thread, so updateBooks and syncOffline are not called on the
     * main thread here. Offline, it falls back to syncOffline straight away.
     */
    public void synchFolders(final int year1){
        if (sync_process) return;
        Log.v(Game.TAG, "synchFolders: " + year1);
        final long s = SystemClock.currentThreadTimeMillis();
        sync_process = true;
        if (DBUtil.isOnline(Game.Instance)) {
            // Year 0 selects the main "shop" folder; any other year maps to a suffixed folder, for
            // example 2016 gives "shop_2016".
            final String folder = year1 == 0 ? "shop" : "shop_" + year1;
            Game.Instance.disposables.add(DownloadService.handleWork(folder, 0, Game.Instance)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(Schedulers.newThread())
                            .subscribe(bundle -> {
                                Log.d(Game.TAG, "Observerd Thread: " + Thread.currentThread().getName());

                        // DownloadService reports the outcome through this boolean in the bundle;
                        // a missing key reads as false and counts as a failure.
                        if (!bundle.getBoolean("com.obnevo.puzzlebook.SUCCESS_RESULT")) {
                            syncOffline();
                        } else {
                            Game.mMagazineUI.mShopView.updateBooks();
                        }
                        sync_process = false;
                        Log.v(Game.TAG, "Sync folders took: " + (SystemClock.currentThreadTimeMillis() - s));
                    }, throwable -> {
                        Game.mMagazineUI.mShopView.updateBooksFailed();
                        Log.v(Game.TAG, "Error: Sync folders took: " + (SystemClock.currentThreadTimeMillis() - s) + ", " + throwable.getLocalizedMessage());
                        Log.e(Game.TAG, throwable.getLocalizedMessage(), throwable);
                        sync_process = false;
                    }));
        } else {
            syncOffline();
            Log.v(Game.TAG, "Offline: Sync folders took: " + (SystemClock.currentThreadTimeMillis() - s));
            sync_process = false;
        }
    }

    /**
     * Error path for a sync: it runs the billing setup again, marks the folder sync done so the
     * wait indicator can close, and rebuilds from whatever catalog data MagazineUI already has.
     */
    public void updateBooksFailed() {
        Game.bill.setup();
        syncFoldersDone = true;
        updateBooks();
        toolwaitHide();
    }

    /**
     * Full rebuild: every Book object is created again.
     */
    public void updateBooks() {
        updateBooks(true);
    }

    /**
     * Hides the wait indicator only when both the folder sync and the purchase sync have finished.
     * Exceptions are ignored, for example when MagazineUI or its shop view is not set up yet.
     */
    public static void toolwaitHide() {
        try {
            ShopView shopView = Game.mMagazineUI.mShopView;
            if (shopView.syncFoldersDone && shopView.syncIAPDone) {
                ToolWait.hide();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Book grid under the top bar. It lays out covers in columns, scrolls with finger drags and
     * flings, turns overscroll at the top into pull-to-refresh, tells taps from long presses, and
     * shows a small action menu for a book. visibleBooks is not a copy: it refers to one of the
     * lists here, chosen by the menu mode. booksById maps each id to a Book, which may appear in
     * several lists.
     */
    class ShelfPane extends ScreenObject {
        ArrayList<Book> allBooks = new ArrayList<>(), visibleBooks;
        /**
         * One list per year set; index i belongs to year 2014 + i, the same mapping ButtonsPane
         * uses.
         */
        ArrayList<ArrayList<Book>> yearBooks = new ArrayList<>();
        ArrayList<Book> championshipBooks = new ArrayList<>();
        ArrayList<Book> archiveBooks = new ArrayList<>();
        ArrayList<Book> downloadedBooks = new ArrayList<>();
        /**
         * Null until the first rebuild with recreate. The rebuild without recreate only keeps
         * books whose ids are already in this map.
         */
        HashMap<Integer, Book> booksById;
        int rowCount = 0;
        float bookWidth, bookHeight;
        private float margin, unitScale;
        int columnCount = 0;

        /**
         * Created on the first showMenu call; until then they are null and isMenuShown returns
         * false.
         */
        ActionButton buyButton, openButton, archiveButton, deleteButton;

        /**
         * Built as new RectF(x, y, w, h), so right and bottom hold the menu's width and height,
         * not edge positions, and draw uses them that way.
         */
        RectF menuRect;
        Book menuBook;

        int[] iconSet1 = new int[]{681, 30, 12, -12};
        int[] iconSet2 = new int[]{705, 30, 12, -12};
        int[] iconSet3 = new int[]{723,  30, 12, -12};

        /**
         * True while the book menu is open: menuRect is set and at least one of the four action
         * buttons is visible.
         */
        private boolean isMenuShown(){
            if (menuRect != null && archiveButton != null) {
                return archiveButton.isVisible() || openButton.isVisible() || buyButton.isVisible() || deleteButton.isVisible();
            }
            return false;
        }

        /**
         * scrollOffset is 0 at the top and negative as the list moves up. Books are drawn and
         * hit-tested at their layout y plus this offset. scrollAtTouchDown and touchDownY let a
         * drag follow the finger from where it started.
         */
        private float touchDownY, scrollOffset, scrollDelta, refreshOffset;
        private float scrollAtTouchDown;
        float offsetX = 0;

        /**
         * tapPoint and tapStartTime decide, on release, whether the gesture was a tap, a long
         * press or a scroll.
         */
        AngleVector tapPoint = new AngleVector();
        private long tapStartTime;

        /**
         * Press position and time used to work out the fling speed on release.
         */
        AngleVector touchDown = new AngleVector();
        private long flingStartTime;
        private float scrollVelocity;
        private Book pressedBook;
        /**
         * While true, step does not apply scrollVelocity, so a running fling does not fight the
         * finger.
         */
        private boolean dragging;
        private int rowsVisible;
        /**
         * While the finger is down, step leaves the refresh spinner where the pull placed it.
         */
        private boolean touching;

        AngleString hintText;
        /**
         * Vertical space between rows; surfaceChanged sets it equal to the horizontal margin.
         */
        float gap = 0.3f;

        /**
         * Creates the empty year lists up front so that indexes 0..YEARS_IN_BOOK_SET-1 exist
         * before the first rebuild. visibleBooks starts as allBooks.
         */
        public ShelfPane()
        {
            hintText = new AngleString(Game.mainFont, "", 0, 0, 1);
            hintText.color(0, 0, 0, 1);
            for(int i = 0; i < YEARS_IN_BOOK_SET; i++){
                yearBooks.add(new ArrayList<>());
            }
            visibleBooks = allBooks;
        }


        /**
         * Picks the column count from orientation and screen diagonal, then sizes covers to fill
         * the width with margins. Covers keep a 338:565 ratio. For example, portrait at 5 inches
         * gives 2 columns; width 1000 gives margin 15, bookWidth (1000-45)/2 = 477.5, unitScale ≈
         * 1.413 and bookHeight ≈ 798.2. With 7 books that is 4 rows, and with height 1600 two rows
         * fit, so max_scroll = (4-2+1)*813.2 ≈ 2439.6.
         */
        @Override
        public void surfaceChanged()
        {
            // Clears the relayout postponed by setVisible, since this call performs it.
            doSurfaceChange = false;
            doDraw = true;
            margin = 0.015f*getWidth();
            if (AngleSurfaceView.portrait) {
                if (Game.diagonalInches < 3) {
                    columnCount = 1;
                } else if (Game.diagonalInches < 7) {
                    columnCount = 2;
                } else if (Game.diagonalInches < 9) {
                    columnCount = 3;
                } else {
                    columnCount = 4;
                }
            } else {
                if (Game.diagonalInches < 3) {
                    columnCount = 2;
                } else if (Game.diagonalInches < 6) {
                    columnCount = 3;
                } else if (Game.diagonalInches < 8) {
                    columnCount = 4;
                } else {
                    columnCount = 6;
                }
            }
            lastOrientation = AngleSurfaceView.portrait;
            bookWidth  = (getWidth() - margin*(columnCount+1))/columnCount;
            unitScale = bookWidth /338f;
            bookHeight = 565*unitScale;
            gap = margin;
            // With fewer rows than fit on screen, max_scroll comes out zero or below, and the
            // scroll range shrinks to the top position.
            rowCount = (int)Math.ceil(((float)visibleBooks.size())/((float)columnCount));
            rowsVisible = (int)Math.ceil(getHeight()/(bookHeight+gap));
            max_scroll = (rowCount - rowsVisible+1)*(bookHeight+gap);
            for(int j = 0; j<rowCount; j++)
            {
                for(int i = 0; i<columnCount; i++)
                {
                    int id = j*columnCount+i;
                    if (id < visibleBooks.size()) {
                        Book book = visibleBooks.get(id);
                        // Positions are relative to the pane and ignore scrolling; draw and
                        // findBookAt add scrollOffset.
                        book.posX = margin + i * (bookWidth + margin);
                        book.posY = gap + j * (bookHeight + gap);
                        book.setSize(bookWidth, bookHeight);
                    }
                }
            }
            super.surfaceChanged();
        }

        public void resetScroll() {
            scrollOffset = 0;
        }


        /**
         * Tiles the wall texture with a parallax that moves at half the scroll speed, draws a
         * faint vignette, then the covers that intersect the pane. Overlays follow: a dark layer
         * while the side menu is out and a shadow under the book menu. Children such as the action
         * buttons are drawn last.
         */
        @Override
        public void draw(GL10 gl) {
            if (!isVisible()) {return;}
            if (bookWidth == 0) surfaceChanged();
            doDraw = false;
            G.bindTexture(Game.mGameTexture, gl, GL10.GL_NEAREST);
            gl.glColor4f(1, 1, 1, 1);
            // -_wall[3]*3 turns the negative fourth entry into a positive tile size; with rScaleX
            // 1 the tiles are 768 px. A scrollOffset of -1000 moves the pattern by (500 % 768) =
            // 500, so the first row starts at y = -500.
            int texture_step = (int)(-_wall[3]*3* AngleSurfaceView.rScaleX);
            float texture_x = 0;
            float texture_y = -(int) Math.abs((scrollOffset*0.5f)%texture_step);
            while (texture_y < getHeight()){
                texture_x = 0;
                while (texture_x < getWidth()){
                    G.draw(gl, _wall, rx()+texture_x, ry()+texture_y, texture_step, texture_step);
                    texture_x += texture_step;
                }
                texture_y += texture_step;
            }
            gl.glColor4f(1, 1, 1, 0.15f);
            G.draw(gl, _shadow_circle, 0, 0, getWidth(), getHeight()*1.3f);

            // Starts the first sync from the draw path once the shop is visible. The wait
            // indicator is shown first, so later frames see it visible and do not start another
            // sync; synchFolders also guards against this.
            if(!ToolWait.mInstance.isVisible() && ShopView.this.isVisible() && !(syncFoldersDone && syncIAPDone)){
                ToolWait.show();

                synchFolders(0);

            }

            synchronized (mSync) {
                for (Book book : visibleBooks) {
                    // A pressed cover sinks by 1% of the book width and shrinks by that amount on
                    // each side, which gives visual feedback for the press.
                    float off = book.pressed ? bookWidth * 0.01f : 0;
                    float posY = book.y() + scrollOffset + ry()+off;
                    if (posY < getHeight() + y() && posY + bookHeight >= 0) {
                        // Books still to be downloaded are drawn at 40% alpha.
                        float alpha = book._mi.should_load ? 0.4f : 1;
                        gl.glColor4f(1, 1, 1, alpha);
                        if (book.menu_pressed) {
                            gl.glColor4f(0.95f, 1, 0.95f, alpha);
                        }
                        G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
                        // Once a texture exists, the cover is drawn inset by 6 units on each side.
                        // Its alpha is (1 - alpha_cover), so it fades in while Book.step lowers
                        // alpha_cover. Covers that are already loaded use the premultiplied blend
                        // mode; the usual mode is restored just after.
                        if (book._crop != null && book.mTexture != null) {
                            if (!book._mi.should_load) {
                                gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
                            }
                            gl.glColor4f(1, 1, 1, (1 - book.alpha_cover) * alpha);
                            G.bindTexture(book.mTexture, gl, GL10.GL_LINEAR);
                            G.draw(gl, book._crop, off + (book.x() + 6 * unitScale + rx()), posY + 6 * unitScale, 324 * unitScale - 2 * off, 552 * unitScale - 2 * off);

                            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                        } else {
                            gl.glColor4f(1, 1, 1, 0.3f);
                            G.draw(gl, _wait_circle, book.x() + rx() + bookWidth / 2 - bookWidth / 8, posY + bookHeight / 2 - bookWidth / 4, bookWidth / 4, bookWidth / 4);
                            doDraw = true;
                        }
                    }
                }
            }

            // The shelf darkens as the menu slides out: alpha is the open fraction divided by 1.6,
            // so a fully open menu gives 0.625.
            if (_slide_menu > 0) {
                G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
                gl.glColor4f(0, 0, 0, (_slide_menu/mButtonsPane.getWidth())/1.6f);
                G.draw(gl, _paint, rx()-5, ry()-5, getWidth()+10, getHeight()+10);
            }

            // Seven passes, each shifted by one pixel, at 0.2 alpha build a soft shadow behind the
            // action buttons.
            if (isMenuShown()) {
                G.bindTexture(Game.mGameTexture, gl, GL10.GL_NEAREST);
                gl.glColor4f(0, 0, 0, 0.2f);

                for (int i=0; i<7; i++) {
                    G.draw(gl, _paint, rx()+ menuRect.left + i - 2, ry() + menuRect.top + i - 2, menuRect.right, menuRect.bottom);
                }
            }
            super.draw(gl);
        }

        /**
         * Child objects, which here are the action buttons, get the event first. Any other touch
         * closes an open book menu before the press is handled.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            doDraw = true;
            if (super.onTouchEvent(event)) return true;

            if(isMenuShown()){
                hideMenu();
            }

            if(event.getAction() == MotionEvent.ACTION_DOWN){
                tapPoint.set(event.getX(), event.getY());
                tapStartTime = System.currentTimeMillis();
                touchDownY = event.getY();
                scrollAtTouchDown = scrollOffset;
                touchDown.set(event.getX(), event.getY());
                flingStartTime = System.currentTimeMillis();
                dragging = true;
                touching = true;

                pressedBook = findBookAt(event.getX(), event.getY());

                if (pressedBook != null){
                    // The touch point as a fraction of the cover: for example, 80% across and 90%
                    // down lies in the menu corner, while the centre of the cover presses the book
                    // itself.
                    float offX = event.getX() - pressedBook.posX;
                    float offY = event.getY() - pressedBook.posY - scrollOffset;
                    float revX = offX/bookWidth;
                    float revY = offY/bookHeight;

                    // the lower right corner of a cover opens the book menu
                    if (revX > 0.7f && revY > 0.82f && pressedBook.path != null) {
                        pressedBook.menu_pressed = true;

                    }else {
                        pressedBook.pressed = true;

                    }
                }
            }else if (event.getAction() == MotionEvent.ACTION_UP){
                touching = false;
                // While the side menu is only partly open, releases do not reach the shelf logic.
                if (_slide_menu > 0 && _slide_menu < mButtonsPane.getWidth()) {

                } else {
                    boolean menuClick = false;
                    if (pressedBook != null) {
                        pressedBook.pressed = false;
                        menuClick = pressedBook.menu_pressed;
                        pressedBook.menu_pressed = false;
                        // If the finger moved more than 40 px, the pressed book is dropped, so
                        // only the scroll branch below can act.
                        if (tapPoint.distance(event.getX(), event.getY()) > 40) {
                            pressedBook = null;
                        }
                    }
                    float dist = tapPoint.distance(event.getX(), event.getY());
                    final long delay = System.currentTimeMillis() - tapStartTime;
                    // Less than 50 px of movement counts as a tap. On the menu corner it opens the
                    // book menu. A book that is free to open loads after a press under 500 ms and
                    // shows the buy/open dialog after a longer one. Other books show the dialog
                    // after a press under 1200 ms, and longer presses do nothing. A tap during a
                    // manual refresh also cancels the pending rebuild.
                    if (dist < 50) {
                        if (pressedBook != null) {
                            if (manual_update) {
                                manual_update = false;
                                manual_update_interrupt = true;
                            }
                            if (menuClick) {
                                showMenu(pressedBook);
                            } else {
                                if (pressedBook.isFreeToOpen()) {
                                    if (delay < 500) {
                                        loadMagazine(pressedBook);
                                    } else {
                                        BuyOpenDialog.show(pressedBook, new int[]{(int) (pressedBook.x() + rx()), (int) (pressedBook.y() + scrollOffset + ry()), (int) bookWidth, (int) bookHeight});
                                    }
                                } else {
                                    if (delay < 1200) {
                                        BuyOpenDialog.show(pressedBook, new int[]{(int) (pressedBook.x() + rx()), (int) (pressedBook.y() + scrollOffset + ry()), (int) bookWidth, (int) bookHeight});
                                    }
                                }
                            }
                            pressedBook = null;
                            return true;
                        }
                    } else {
                        dragging = false;
                        // Fling speed is vertical distance over time times 10, in pixels per step.
                        // For example, 300 px downward in 150 ms gives +20. A gesture that takes
                        // 500 ms or longer stops the scroll. A fling in the opposite direction
                        // replaces the current speed, and one in the same direction adds to it.
                        int sign = touchDown.mY > event.getY() ? -1 : 1;
                        float dist2 = touchDown.distance(touchDown.mX, event.getY());
                        float delay2 = (System.currentTimeMillis() - flingStartTime);
                        if (delay2 < 500) {
                            float vel = sign * dist2 / (delay2) * 10.0f;
                            if ((scrollVelocity > 0 && vel < 0) || (scrollVelocity < 0 && vel > 0)) {
                                scrollVelocity = vel;
                            } else {
                                scrollVelocity += vel;
                            }
                        } else {
                            scrollVelocity = 0;
                        }
                        // Pull-to-refresh starts once the spinner has been dragged below its own
                        // height. The year-2016 folder is used only when the third year button is
                        // selected and that set has fewer than 200 books; in every other case the
                        // main shop folder is used.
                        if (!manual_update && mRefresh.isVisible() && mRefresh.y > mRefresh.getHeight()) {
                            mRefresh.start();
                            manual_update = true;
                            int y = mButtonsPane.yearButtons.get(2).selected && mShelfPane.yearBooks.get(2).size() < 200 ? 2016 : 0;
                            synchFolders(y);
                        }
                    }
                }

            } else if(event.getAction() == MotionEvent.ACTION_MOVE){
                if (pressedBook != null) {
                    tapPoint.distance(event.getX(), event.getY());
                }
                if (_slide_menu > 0 && _slide_menu < mButtonsPane.getWidth()) {

                } else {
                    // The list follows the finger. A pull past the top turns into the spinner
                    // offset sqrt(scroll*50); a 200 px pull, for example, moves the spinner by 100
                    // px. The offset is then clamped to -max_scroll..0.
                    scrollOffset = scrollAtTouchDown + (event.getY() - touchDownY);
                    if (scrollOffset > 0) {
                        if (!mRefresh.isVisible()) {
                            mRefresh.setVisible(true);
                            mRefresh.stop();
                        }
                        refreshOffset = (float) Math.sqrt(scrollOffset*50.0f);
                        mRefresh.y = refreshOffset;
                    }
                    scrollOffset = scrollOffset > 0 ? 0 : scrollOffset;
                    scrollOffset = scrollOffset < -max_scroll ? -max_scroll : scrollOffset;
                }
            }
            doDraw = true;
            return true;
        }

        /**
         * Callers reach this only after showMenu has created the buttons. Clearing menuRect also
         * turns off the shadow in draw.
         */
        private void hideMenu(){
            buyButton.setVisible(false);
            openButton.setVisible(false);
            archiveButton.setVisible(false);
            deleteButton.setVisible(false);
            menuRect = null;
        }

        /**
         * Creates the four action buttons on first use, all routed to onMenuAction by id: 1 buy, 2
         * open, 3 archive, 4 delete. The menu is placed just below 90% of the cover height and
         * pulled left to stay on screen. Rows are then arranged for crowd, free, paid or
         * payment-only books. Archive and delete share one slot, and in archive mode delete takes
         * its place.
         */
        private void showMenu(Book book){
            int buttonsCount = 3;
            if (buyButton == null) {
                IPressButton callback = (actionId, pressedButton) -> onMenuAction(actionId, pressedButton);
                buyButton = new ActionButton(1, Game.r.getString(R.string.purchase), this, callback, new float[]{0.0f,0.584f,0.53f});
                openButton = new ActionButton(2, Game.r.getString(R.string.open), this, callback, new float[]{0.96f,0.76f,0.22f});
                archiveButton = new ActionButton(3, Game.r.getString(R.string.to_archive), this, callback, new float[]{0.96f,0.26f,0.26f});
                deleteButton = new ActionButton(4, Game.r.getString(R.string.delete), this, callback, new float[]{0.96f,0f,0f});
                addObject(buyButton);
                addObject(openButton);
                addObject(archiveButton);
                addObject(deleteButton);
            }

            menuBook = book;

            if (book._mi.should_load) {
                openButton.setText(Game.r.getString(R.string.download_open));
            } else {
                openButton.setText(Game.r.getString(R.string.open));
            }
            buyButton.setVisible(true);
            openButton.setVisible(true);
            archiveButton.setVisible(true);
            deleteButton.setVisible(true);

            // Pane coordinates, scroll included, so the menu appears next to the cover where it is
            // currently shown.
            float y = book.posY + scrollOffset + bookHeight*0.9f;
            float w = Math.max(openButton.label.getWidth(), archiveButton.label.getWidth())+50* AngleSurfaceView.rScaleInch;
            float h = 70* AngleSurfaceView.rScaleInch;
            float x = book.x()+20* AngleSurfaceView.rScaleX;
            if (x+w > AngleSurfaceView.roWidth) {
                x = AngleSurfaceView.roWidth - w - 20 * AngleSurfaceView.rScaleInch;
            }

            // Crowd magazines get two rows: open or buy in the first slot, depending on whether
            // the book is free to open, and archive below. The delete visibility set here is
            // replaced further down.
            if (book._mi.isCrowdMagazine()) {
                if (y + h * 2 > AngleSurfaceView.roHeight) {
                    y = AngleSurfaceView.roHeight - h * 2 - 20 * AngleSurfaceView.rScaleInch;
                }
                buttonsCount = 2;
                openButton.setVisible(book.isFreeToOpen());
                buyButton.setVisible(!book.isFreeToOpen());
                openButton.setBounds(x, y, w, h);
                buyButton.setBounds(x, y, w, h);

                archiveButton.setVisible(true);
                archiveButton.setBounds(x, buyButton.y() + buyButton.height, w, h);

                deleteButton.setVisible(false);
            } else if (book.isFreeToOpen()) {
                if (y + h * 2 > AngleSurfaceView.roHeight) {
                    y = AngleSurfaceView.roHeight - h * 2 - 20 * AngleSurfaceView.rScaleInch;
                }
                buttonsCount = 2;
                buyButton.setVisible(false);
                openButton.setBounds(x, y, w, h);
                archiveButton.setBounds(x, openButton.y() + openButton.height, w, h);
                deleteButton.setBounds(x, openButton.y() + openButton.height, w, h);
            } else {
                // Paid books stack buy, open and archive or delete, moved up when three rows would
                // overflow the pane.
                if (y + h * 3 > getHeight()) {
                    y = getHeight() - h * 3 - 20 * AngleSurfaceView.rScaleInch;
                }
                buyButton.setBounds(x, y, w, h);
                openButton.setBounds(x, buyButton.y() + buyButton.height, w, h);
                archiveButton.setBounds(x, openButton.y() + openButton.height, w, h);
                deleteButton.setBounds(x, openButton.y() + openButton.height, w, h);

                // Payment-only books hide open and move archive and delete up under buy.
                if (book._mi.isPaymentOnly()) {
                    if (y + h * 2 > getHeight()) {
                        y = getHeight() - h * 2 - 20 * AngleSurfaceView.rScaleInch;
                    }
                    openButton.setVisible(false);
                    archiveButton.setBounds(x, buyButton.y() + buyButton.height, w, h);
                    deleteButton.setBounds(x, buyButton.y() + buyButton.height, w, h);
                    buttonsCount = 2;
                }
            }

            if (mButtonsPane.archiveButton.selected) {
                // archive already
                archiveButton.setVisible(false);
            }

            // Exactly one of archive and delete is shown, in the same slot.
            deleteButton.setVisible(!archiveButton.isVisible());

            menuRect = new RectF(x, y, w, h*buttonsCount);
        }

        /**
         * 1 starts the purchase. 2 opens the book, with the version check only when it is free to
         * open. 3 archives the magazine's data, marks it for download again and rebuilds the lists
         * with the existing Book objects. 4 deletes its folder under .data/<lang>/<id>, rebuilds,
         * and stores "<id>_deleted" = 1 in preferences. The rebuild runs on its own thread. The
         * menu closes in every case.
         */
        private void onMenuAction(int actionId, SButton button) {
            if (actionId == 1) {
                Game.bill.buyMagazine(menuBook._mi);
            } else if (actionId == 2) {
                if (menuBook.isFreeToOpen()) {
                    loadMagazine(menuBook);
                } else {
                    _ui.loadMagazine(menuBook._mi, true);
                }
            } else if (actionId == 3) {
                Magazine.doArchiveMagazine("" + menuBook._mi.id, Game.Instance.getSharedPreferences("" + menuBook._mi.id, Context.MODE_PRIVATE), menuBook._mi.cover);
                menuBook._mi.should_load = true;
                updateBooks(false);
            } else if (actionId == 4) {
                String folder = DBUtil.appFolder(Game.Instance)  + File.separator + ".data/" + Game.lang + "/" + menuBook._mi.id;
                DBUtil.deleteRecursive(new File(folder));
                updateBooks(false);
                SharedPreferences.Editor e = Game.pref.edit();
                e.putInt(menuBook._mi.id + "_deleted", 1);
                e.commit();
            }

            hideMenu();
        }

        /**
         * Linear search under mSync that returns the first cover whose bounds strictly contain the
         * point; y() includes the bounce lift and scrollOffset the scroll. Returns null when the
         * point falls in a margin.
         */
        private Book findBookAt(float x, float y) {
            Book book;
            synchronized (mSync) {
                for (Iterator iterator = visibleBooks.iterator(); iterator.hasNext(); ) {
                    book = (Book) iterator.next();
                    if (x > book.posX && x < book.posX + bookWidth)
                        if (y > book.y() + scrollOffset && y < book.y() + scrollOffset + bookHeight) {
                            return book;
                        }
                }
            }
            return null;
        }

        /**
         * Applies the fling, clamps it at either end of the range and damps it by 3% per step. For
         * example, a speed of 20 drops to about 0.95 after 100 steps and is set to zero once at or
         * below 0.01. It also moves the refresh spinner back and asks for cover textures to be
         * created or released.
         */
        @Override
        public void step(float steps) {

            float step = bookHeight+gap;

            scrollDelta = 0;
            if(scrollVelocity != 0){
                doDraw = true;
                if(!dragging) scrollOffset += scrollVelocity;
                if (scrollOffset > 0){
                    scrollOffset = 0;
                    scrollVelocity = 0;
                }else if(scrollOffset < -max_scroll){
                    scrollOffset = -max_scroll;
                    scrollVelocity = 0;
                }
                scrollVelocity*=0.97f;
                if (Math.abs(scrollVelocity) <= 0.01){
                    scrollVelocity = 0;
                }
            }
            if (!touching && mRefresh.isVisible()) {
                // During a manual refresh the spinner slides back only to just above its own
                // height and waits there. Otherwise it slides up a tenth of its height per step
                // and hides once it goes above 0.
                if (manual_update && mRefresh.y > mRefresh.getHeight()+mRefresh.getHeight()/10) {
                    mRefresh.y -= mRefresh.getHeight() / 10;
                } else if (!manual_update) {
                    mRefresh.y -= mRefresh.getHeight() / 10;
                    if (mRefresh.y < 0) {
                        mRefresh.setVisible(false);
                        mRefresh.stop();
                    }
                }
            }

            // Visible books without a texture ask for one. If the request is already pending, the
            // poller flag is raised again. A book that is off screen and still holds a texture is
            // marked for release only once it is more than 1.1 book heights past an edge, so
            // covers near the edge are not rebuilt over and over.
            synchronized (mSync) {
                for (Book book : visibleBooks) {
                    book.step();
                    float posY = book.y() + scrollOffset + ry();

                    if (posY < getHeight() + y() && posY + bookHeight >= 0) {
                        if (book._crop == null || book.mTexture == null) {

                            if (!book.isTextureCreateRequired()) {
                                book.setTextureCreateRequired(true);
                            } else if (!book_texture_changed) {
                                book_texture_changed = true;
                            }
                        }
                    } else if (!book.isTextureClearRequired() && book.mTexture != null) {
                        if (posY > getHeight() + y() + bookHeight * 1.1 || posY < -bookHeight * 1.1) {
                            book.setTextureClearRequired(true);
                        }
                    }
                }
            }
            super.step(steps);
        }
    }




    /**
     * One cover on the shelf, wrapping a MagazineInfo. It holds the layout position, the texture
     * with its fade-in, the create and clear requests read by the texture poller, and a bounce
     * animation that ends by opening the magazine.
     */
    public class Book {
        public int id;
        float posX, posY, width, height;
        public int[] _crop;
        String path;
        public int[] _crop_img;
        BookTexture mTexture;
        int resource_id;
        public boolean create_in_progress;
        public boolean menu_pressed;
        public MagazineInfo _mi;
        public boolean pressed;
        private boolean collisiony;

        float alpha_cover = 1;
        float bounceOffset;
        private float yspeed = 10, acc = 10, animTime, newyspeed;
        private int startingypos = 0;
        private boolean animate = false, should_clear_texture, should_create_texture;

        /**
         * The cover path is set only when the magazine has a cover name, and resource_id only for
         * a positive cover_id; otherwise they keep their defaults (null and 0).
         */
        public Book(MagazineInfo mi) {
            this._mi = mi;
            this.id = mi.id;
            if (mi.cover != null) {
                this.path = DBUtil.DataPath + id + "/" + _mi.cover;
            }
            if (mi.cover_id > 0) {
                this.resource_id = mi.cover_id;
            }
        }

        /**
         * The purchase record is read from the "<id>_details" preference, decrypted, and its first
         * comma-separated field kept; "1" or "2" counts as owned. A build flag on Game and the
         * crowd-funding magazine always return true. Other crowd magazines open with a crowd level
         * above 0, the subscription, or ownership. The subscription also opens any magazine that
         * is neither old nor an advertisement. Everything else needs ownership or a price equal to
         * the localized "free" string from vendor 1; the free case also requires an id below
         * 200000 unless a purchase record exists.
         */
        boolean isFreeToOpen() {
            if (Game.IsAmazonBuild) return true;
            final String ver = PreferenceManager.getDefaultSharedPreferences(Game.Instance).getString(_mi.id + "_details", null);
            String details = ver;
            if (details != null && details.length() > 0) {
                details = DBUtil.decrypt(details).split(",")[0];
            }
            if (_mi.id == MagazineInfo.CrowdFundingMagazine.id) return true;
            if (_mi.isCrowdMagazine()) {
                return _mi.crowd_user_level > 0 || Game.HAS_SUBSCRIBE_80 || "1".equalsIgnoreCase(details) || "2".equalsIgnoreCase(details);
            }
            if (Game.HAS_SUBSCRIBE_80 && !_mi.isOld() && !_mi.isAdvertise()) return true;
            boolean r = _mi.vendor_id == 1 && Game.r.getString(R.string.free).equalsIgnoreCase(_mi.price);
            return (_mi.id < 200000 && _mi.vendor_id == 1 && Game.r.getString(R.string.free).equalsIgnoreCase(_mi.price)) || (details != null && ("1".equalsIgnoreCase(details) || "2".equalsIgnoreCase(details) || r));
        }

        public boolean isTextureClearRequired() {
            return should_clear_texture;
        }

        /**
         * Both setters raise book_texture_changed so the poller notices the change within 100 ms.
         */
        public void setTextureClearRequired(boolean should) {
            this.should_clear_texture = should;
            book_texture_changed = true;
        }

        public void setTextureCreateRequired(boolean should) {
            this.should_create_texture = should;
            book_texture_changed = true;
            // Resetting create_in_progress here lets a later request start a new builder once this
            // one has withdrawn its request.
            create_in_progress = false;
        }

        public boolean isTextureCreateRequired() {
            return should_create_texture;
        }

        /**
         * Starts a bounce with an initial speed of 30. Because bounceOffset is 0, the first move
         * call takes the bounce branch and sets yspeed to -22.5.
         */
        public void jump() {
            bounceOffset = 0;
            newyspeed = 30;
            collisiony = false;
            animate = true;
        }

        public float x() {
            return posX;
        }

        /**
         * Subtracts the bounce height, converted to pixels with the shelf's unitScale, from the
         * layout y.
         */
        public float y() {
            return posY - bounceOffset * mShelfPane.unitScale;
        }

        /**
         * Each new texture starts fully covered (alpha_cover 1) and fades in over the next steps.
         */
        public void setTexture(BookTexture bookTexture) {
            mTexture = bookTexture;
            alpha_cover = 1;
        }

        /**
         * Lowers alpha_cover by 0.1 per step, so a cover fades in within about ten steps, and
         * requests frames while the fade runs.
         */
        public void step() {
            float a = alpha_cover;
            if (a > .0f) {
                alpha_cover = a -0.1f;
                doDraw = true;
            } else {
                alpha_cover = 0;
            }
        }

        /**
         * Runs the bounce as a projectile, offset = start + v·t − acc·t²/2, with t advancing by
         * 0.4 per call. When the offset comes back to zero or below, the speed is reversed and
         * multiplied by 0.75, and the flight restarts from -1. Once the speed falls below 2, the
         * animation stops and the magazine is opened through loadMagazine.
         */
        public void move(){
            if (!animate) return;
            if (bounceOffset > 0 || collisiony)
            {
                newyspeed = yspeed - acc * animTime;
                bounceOffset = startingypos + ((yspeed * animTime) - (acc * 0.5f * (animTime * animTime)));
                collisiony = false;
            }
            else
            {
                // bounce: reverse and damp the speed
                yspeed = -0.75f * newyspeed;
                startingypos = -1;
                animTime = 0;
                bounceOffset = startingypos + ((yspeed * animTime) - (acc * 0.5f * (animTime * animTime)));
                collisiony = true;
                if(Math.abs(yspeed)< 2){
                    animate = false;
                    loadMagazine(this);
                    bounceOffset = 0;
                }
            }
            animTime = animTime + 0.4f;
        }

        public void setSize(float width2, float height2) {
            width = width2;
            height = height2;
        }
    };

    /**
     * One row of the book menu: a white background, a grey tint while pressed, a thin bottom rule,
     * a coloured stripe 2% of the width wide at the left, and the label. It reports its id to the
     * callback on every ACTION_UP it receives while visible.
     */
    class ActionButton extends ScreenObject {
        boolean pressed;
        ScreenObject parentPane;
        AngleString label;
        IPressButton callback;
        int id;
        float red, green, blue;

        public ActionButton(int itemId, String title, ScreenObject parent, IPressButton callback2, float[] colors) {
            label = new AngleString(Game.mainFont, title, 0, 0, 0);
            parentPane = parent;
            this.callback = callback2;
            id = itemId;

            new Random(itemId*itemId + 3424);

            red = colors[0];
            green = colors[1];
            blue = colors[2];
        }


        @Override
        public void draw(GL10 gl) {
            // doDraw is cleared even when the button is hidden and nothing is drawn.
            doDraw = false;
            if (!isVisible()) return;
            G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);

            label.color(0.3f, 0.3f, 0.3f, 1.0f);

            gl.glColor4f(1, 1, 1, 1.0f);
            G.draw(gl, _paint, rx(), ry(), getWidth(), getHeight());

            if (pressed) {
                gl.glColor4f(0.9f, 0.9f, 0.9f, 1.0f);
                G.draw(gl, _paint, rx(), ry(), getWidth(), getHeight());
            }

            gl.glColor4f(0.8f, 0.8f, 0.8f, 1.0f);
            G.draw(gl, _paint, rx(), ry() + getHeight() -2, getWidth(), 2);

            gl.glColor4f(red, green, blue, 1.0f);
            G.draw(gl, _paint, rx(), ry(), getWidth()*0.02f, getHeight());

            label.mPosition.set(rx() + 30* AngleSurfaceView.rScaleInch, ry() + getHeight() / 2 - label.getHeight() / 2);
            label.draw(gl);

            super.draw(gl);
        }


        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            if (!isVisible()) return false;
            doDraw = true;
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                pressed = true;
            }

            if (event.getAction() == MotionEvent.ACTION_UP){
                pressed = false;
                callback.itemPressed(id, null);
            }
            return true;
        }

        public void setText(String text) {
            label.set(text);
        }
    }

    /**
     * One row of the side menu with an optional icon, a title and a "+count" badge when count is
     * above 0. A title that starts with a space moves the icon further right; the year rows use
     * three leading spaces. The callback fires only if the menu did not slide more than 30
     * inch-scaled pixels between press and release, so dragging the menu does not trigger rows.
     */
    class MenuButton extends ScreenObject {
        String label;
        ScreenObject parentPane;
        public boolean separator;
        int[] icon;
        float[] color;
        AngleString titleText;
        AngleString countText;
        boolean pressed, selected;
        IPressButton callback;
        int count = -1;
        float pressScroll=0;
        boolean iconOnRight = false;

        public MenuButton(String title, ScreenObject parent, float[] clr, int[] icn, IPressButton callback2) {
            titleText = new AngleString(Game.mainFont, title, 0, 0, 0);
            countText = new AngleString(Game.mainFont, "", 0, 0, 0);
            label = title;
            iconOnRight = title != null && title.startsWith(" ");
            parentPane = parent;
            color = clr;
            this.callback = callback2;
            icon = icn;
        }


        @Override
        public void draw(GL10 gl) {
            G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
            if (selected) {
                titleText.color(0, 0, 0, 1);
                countText.color(0, 0, 0, 1);
                gl.glColor4f(0.92f, 0.92f, 0.92f, 1);
                G.draw(gl, _paint, rx(), ry(), getWidth(), getHeight());
            } else {
                titleText.color(0.1f, 0.1f, 0.1f, 1);
                countText.color(0.1f, 0.1f, 0.1f, 1);
                gl.glColor4f(1, 1, 1, 1);
                G.draw(gl, _paint, rx(), ry(), getWidth(), getHeight());
            }
            if (pressed) {
                gl.glColor4f(0.49f, 0.8f, 0.94f, 1);
                G.draw(gl, _paint, rx(), ry(), getWidth(), getHeight());
            }
            if (separator) {
                gl.glColor4f(0.78f, 0.78f, 0.78f, 1.0f);
                G.draw(gl, _paint, rx(), ry(), getWidth(), 1);
            }
            // The icon is 60% of the row height; the title starts 2.6 icon sizes from the left,
            // and the badge ends 1.5 icon sizes from the right.
            float size = getHeight()*0.6f;
            if (icon != null) {
                gl.glColor4f(0.45f, 0.45f, 0.45f, 1.0f);
                if (iconOnRight) {
                    G.draw(gl, icon, rx() + size * 1.2f, ry() + getHeight() / 2f - size / 2f, size, size);
                }else{
                    G.draw(gl, icon, rx() + size * 0.6f, ry() + getHeight() / 2f - size / 2f, size, size);
                }
            }

            if (count > 0) {
                countText.set("+"+count);
                countText.mPosition.set(rx() + getWidth() - size*1.5f, ry() + getHeight() / 2f - countText.getHeight()/2);
                countText.draw(gl);
            }

            titleText.mPosition.set(rx() + size*2.6f, ry() + getHeight() / 2f - titleText.getHeight()/2);
            titleText.draw(gl);
            doDraw = false;


            super.draw(gl);
        }



        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            doDraw = true;
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                // Recording the menu position at press time lets the release and move handlers
                // tell a tap from a menu drag.
                pressScroll = _slide_menu;
                pressed = true;
            }

            if (event.getAction() == MotionEvent.ACTION_UP){
                pressed = false;
                if(Math.abs(pressScroll -_slide_menu) < 30 * AngleSurfaceView.rScaleInch){
                    callback.itemPressed(0, null);
                }
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE && pressed){
                if(Math.abs(pressScroll -_slide_menu) > 30 * AngleSurfaceView.rScaleInch){
                    pressed = false;
                }
            }

            return true;
        }

        public void setText(String text) {
            if(titleText != null)
                titleText.set(text);
        }
    }

    /**
     * Top of the side menu. When signed in, it shows a texture card with the user's name, title
     * and rank, and a tap that moves less than 40 px logs out. The auth listener removes
     * pendingItems from this pane on login and adds them back on disconnect.
     */
    class LoginPane extends ScreenObject {
        boolean pressed;
        ScreenObject parentPane;
        ArrayList pendingItems = new ArrayList();
        ShopLoginTexture userTexture;
        AngleVector touchDown = new AngleVector();

        final IAuthDone authListener = new IAuthDone() {
            @Override
            public void onLoginDone(final int result) {
                for (Object item : pendingItems) {
                    removeObject((ScreenObject) item);
                }
                refreshUserTexture();
            }

            @Override
            public void onDisconnect() {
                for (Object item : pendingItems) {
                    addObject((ScreenObject) item);
                }
            }
        };



        /**
         * The login listener is registered, and the card built, only when the user is already
         * signed in and a user name is known.
         */
        public LoginPane(String appName, ScreenObject parent) {
            parentPane = parent;
            if (Game.Instance.isSignedIn()) {
                if (AuthUtil.getUserName() != null) {
                    AuthUtil.setLoginListener(authListener);
                    refreshUserTexture();
                }
            }
        }

        public void refreshUserTexture() {
            updateUserTexture(false);
        }

        /**
         * The card is rebuilt when none exists, when forced, when no user name is known, or when
         * the name differs from the card's name, ignoring case. Leaderboard rank -1 shows the raw
         * score; any other rank shows the rank. With no leaderboard score the card says there is
         * no rank.
         */
        public void updateUserTexture(boolean force) {
            if (updatingUserTexture) return;
            if (Game.Instance.isSignedIn()) {
                updatingUserTexture = true;
                if (userTexture == null || ((force || AuthUtil.getUserName() == null || !AuthUtil.getUserName().equalsIgnoreCase(userTexture._name)))) {
                    if (userTexture != null) {
                        Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(userTexture);
                    }
                    if (Game.mLeaderBoardScoreRank == -1) {
                        userTexture = new ShopLoginTexture(Game.mUserName, Game.mUserTitle, Game.mLeaderBoardScore == null ? Game.r.getString(R.string.no_rank) : Game.r.getString(R.string.your_score) + " " + Game.mLeaderBoardRawScore);
                    } else {
                        userTexture = new ShopLoginTexture(Game.mUserName, Game.mUserTitle, Game.mLeaderBoardScore == null ? Game.r.getString(R.string.no_rank) : Game.r.getString(R.string.your_rank) + " " + Game.mLeaderBoardScore);
                    }
                }
                updatingUserTexture = false;
            }
        }


        @Override
        public void draw(GL10 gl) {
            G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
            gl.glColor4f(1, 1, 1, 1);
            G.draw(gl, _bg, rx(), ry(), getWidth(), getHeight());
            if (pressed) {
                gl.glColor4f(0.2f, 0.38f, 0.4f, 0.5f);
                G.draw(gl, _paint, rx(), ry(), getWidth(), getHeight());
            }
            gl.glColor4f(0.78f, 0.78f, 0.78f, 1.0f);
            G.draw(gl, _paint, rx(), ry() + getHeight() - 2, getWidth(), 2);

            // If no card exists yet while a user name is known, building one is requested from the
            // draw path.
            if (Game.Instance.isSignedIn()) {
                if (userTexture != null) {
                    G.bindTexture(userTexture, gl, GL10.GL_NICEST);
                    gl.glColor4f(1, 1, 1, 1);
                    if (userTexture != null && userTexture._crop != null) {
                        G.draw(gl, userTexture._crop, rx(), ry(), getWidth(), getHeight());
                    }
                } else {
                    if (AuthUtil.getUserName() != null) {
                        refreshUserTexture();
                    }
                }
            }
            doDraw = false;

            super.draw(gl);
        }


        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            doDraw = true;
            // When not signed in, the pane does not handle the touch itself and passes it to the
            // base class.
            if (!Game.Instance.isSignedIn()) {
                return super.onTouchEvent(event);
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                pressed = true;
                touchDown.set(event.getX(), event.getY());
            }

            if (event.getAction() == MotionEvent.ACTION_UP){
                pressed = false;
                if (touchDown.distance(event.getX(), event.getY()) < 40) {
                    AuthUtil.logout();
                }
            }
            return true;
        }

        @Override
        public void step(float steps) {
            if (Game.Instance != null && pendingItems.size() == 0 && getWidth() > 0) {
                int screenWidth = AngleSurfaceView.roWidth;
                int iconWidth = _gp[2];
                getWidth();
            }
            super.step(steps);
        }
    }

    /**
     * Orange bar with the tab button on the left and tool buttons aligned to the right. Sort and
     * statistics share a slot and only one is visible: statistics in championships mode (10000),
     * sort in every other mode.
     */
    public class TopPane extends ScreenObject {
        TabButton _btn;
        SettingsButton _btnSett, _btnFilter, _btnSchedule, _btnStat, _btnSort;
        public SettingsButton _btnCoins;

        public TopPane(){
            _btn = new TabButton(0, this);
            _btnSett = new SettingsButton(TopPane.this, 0, "");
            _btnFilter = new SettingsButton(TopPane.this, 1, Game.r.getString(R.string.tip_filter));
            _btnCoins = new SettingsButton(TopPane.this, 2, Game.r.getString(R.string.tip_coins));

            _btnStat = new SettingsButton(TopPane.this, 3, Game.r.getString(R.string.player_stat));

            _btnSort = new SettingsButton(TopPane.this, 4, Game.r.getString(R.string.sort_magazines));

            _btnSchedule = new SettingsButton(TopPane.this, 5, Game.r.getString(R.string.show_schedule));
            addObject(_btn);
            addObject(_btnFilter);
            addObject(_btnCoins);
            addObject(_btnStat);
            addObject(_btnSort);
            addObject(_btnSchedule);

            _btnSort.setVisible(Game.pref.getInt("shopview_mode", 0) != 10000);
            _btnStat.setVisible(Game.pref.getInt("shopview_mode", 0) == 10000);
        }

        @Override
        public void draw(GL10 gl) {
            G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);

            gl.glColor4f(0.88f, 0.5f, 0.25f, 1);//223,128,64
            G.draw(gl, _paint, rx(), ry(), getWidth(), getHeight());

            doDraw = false;
            // The shadow strip is drawn after the children, along the bottom edge of the bar.
            super.draw(gl);

            G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
            gl.glColor4f(1, 1, 1, 0.6f);
            G.draw(gl, _shadow_v, rx(), ry()+getHeight()-1, getWidth(), 12* AngleSurfaceView.rScaleInch);

        }

        /**
         * Each tool button is 0.8 of the bar height wide, with slots 1.1 widths apart from the
         * right edge. For example, at height 128 the width is 102.4 and the buttons start at
         * width−102.4, −215.04, −327.68 and −440.32. The tab button only gets the bar height; it
         * computes its own width when drawn.
         */
        @Override
        public void setBounds(float x, float y, float width, float height) {
            super.setBounds(x, y, width, height);
            _btn.height = height;

            float btnWidth = 0.8f*height;

            _btnFilter.setBounds(x+width-btnWidth, 0, btnWidth, height);
            _btnCoins.setBounds(x+width-btnWidth*2.1f, 0, btnWidth, height);

            _btnStat.setBounds(x + width-btnWidth*3.2f, 0, btnWidth, height);
            _btnSort.setBounds(x + width-btnWidth*3.2f, 0, btnWidth, height);

            _btnSchedule.setBounds(x+width-btnWidth*4.3f, 0, btnWidth, height);
        }

    };

    /**
     * A top-bar icon button whose type picks both icon and action: 0 settings, 1 filter, 2 coins,
     * 3 online statistics, 4 sort toggle, 5 schedule. Holding it for more than 500 ms shows its
     * tooltip. The coins button blinks while its timer has run out and is shown only after cloud
     * data has loaded.
     */
    public class SettingsButton extends ScreenObject {
        ScreenObject _parent;
        String _tip;
        int _icon[], _icon_ext[], type;
        /**
         * _check_step counts steps down to the next coin check. _alpha_blink moves by
         * _alpha_blink_dir each step while blinking.
         */
        public float _check_step = 20, _alpha_blink = 1.0f, _alpha_blink_dir = -0.03f;
        public boolean _blink;
        float _w;
        AngleString text;
        boolean pressed;
        int[] sort_icon_1 = new int[]{849, 999, 128, -128};
        /**
         * The chained assignment also gives _icon a starting value; the constructor replaces it
         * for types 0 to 5.
         */
        int[] sort_icon_2 = _icon = new int[]{333, 999, 128, -128};
        int[] schedule_icon = new int[]{394,1150,126,-126};

        public SettingsButton(ScreenObject parent, int type, String toolTip) {
            _parent = parent;
            _tip = toolTip;
            this.type = type;
            if (type == 0) {
                _icon = new int[]{465, 743, 128, -128};
            } else if (type == 1) {
                _icon = new int[]{593, 743, 128, -128};
                _icon_ext = new int[]{721, 743, 128, -128};
            } else if (type == 2) {
                _icon = new int[]{849, 615, 128, -128};
                text = new AngleString(Game.mainFont, "", 0, 0, 1, 0.88f, 0.5f, 0.25f, 1);
            } else if (type == 3) {
                _icon = new int[]{721, 999, 128, -128};
            } else if (type == 4) {
                _icon = sort_icon_1;
            } else if (type == 5) {
                _icon = schedule_icon;
            }
        }

        boolean enabled = true;

        @Override
        public boolean isVisible() {
            // The coins button stays hidden until CloudSaver reports that loading is complete,
            // whatever its own visibility flag says.
            if (type == 2) return CloudSaver.LOAD_COMPLETE && super.isVisible();
            return super.isVisible();
        }

        public void setEnabled(boolean on) {
            enabled = on;
        }

        private boolean isEnabled() {
            return enabled;
        }

        @Override
        public void draw(GL10 gl) {
            if (!isVisible()) return;
            int w = AngleSurfaceView.roWidth;
            G.bindTexture(Game.mGameTexture, gl, GL10.GL_NICEST);
            if (pressed) {
                gl.glColor4f(1, 1, 1, 0.5f);
                G.draw(gl, _paint, rx(), ry(), getWidth(), getHeight());
            }
            // The sort icon follows MagazineUI's sort_mode: 0 and 1 each have an icon, and any
            // other value keeps the last one.
            if (type == 4 && Game.mMagazineUI != null) {
                if (Game.mMagazineUI.sort_mode == 0) _icon = sort_icon_1;
                else if (Game.mMagazineUI.sort_mode == 1) _icon = sort_icon_2;
            }
            if (_icon != null) {
                // Icons are drawn with the premultiplied blend mode, and the usual mode is
                // restored after the icon.
                gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
                float iconSize = getHeight()*0.6f;
                // A disabled button is drawn at 30% alpha, multiplied by the blink alpha.
                gl.glColor4f(1, 1, 1, _alpha_blink*(enabled?1:0.3f));
                // The filter button switches to its alternate icon while any vendor, set or
                // category filter is active.
                if (type == 1 && (_ui.filter_vendor != 0 || _ui.filter_set != 0 || _ui.filter_category != 0)) {
                    G.draw(gl, _icon_ext, rx() + getWidth() / 2 - iconSize / 2, ry() + getHeight() / 2 - iconSize / 2, iconSize, iconSize);
                } else {
                    if (text == null) {
                        G.draw(gl, _icon, rx() + getWidth() / 2 - iconSize / 2, ry() + getHeight() / 2 - iconSize / 2, iconSize, iconSize);
                    } else {
                        G.draw(gl, _icon, rx() + getWidth() / 2 - iconSize / 2, ry() + getHeight() / 2 - iconSize / 2, iconSize, iconSize);

                        text.color(text.mRed, text.mGreen, text.mBlue, _alpha_blink);
                        text.mPosition.mX = rx() + getWidth() / 2 * 0.85f;
                        text.mPosition.mY = ry() + getHeight() / 2 - text.getHeight() / 2;
                        text.draw(gl);
                    }
                }
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            }

            doDraw = false;
            super.draw(gl);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            doDraw = true;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                press_time = System.currentTimeMillis();
                pressed = true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                press_time = 0;
                if (type == 0) {
                    // Open settings screen
                    Intent i = new Intent(Game.Instance, SettingsActivity.class);
                    Game.Instance.startActivity(i);
                    pressed = false;
                } else if (type == 1) {
                    // Open filter dialog
                    pressed = false;
                    CategoryFilterDialog.show();
                } else if (type == 2) {
                    pressed = false;
                    // Offline, the coins button shows a toast and turns disabled; the next press
                    // made online enables it again and opens the dialog.
                    if (!DBUtil.isOnline(Game.Instance)) {
                        Game.toastShort(Game.r.getString(R.string.cant_connect));
                        mTopPane._btnCoins.setEnabled(false);
                    } else {
                        mTopPane._btnCoins.setEnabled(true);
                        CoinsDialog.show();
                        // With no coins left, the count is fetched again on a background thread
                        // through getCoins(..., true) while the dialog is open.
                        if (Game.getCoins(Game.pref, false) <= 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Game.getCoins(Game.pref, true);
                                }
                            }).start();
                        }
                    }
                } else if (type == 3) {
                    pressed = false;
                    OnlineStatDialog.show();
                } else if (type == 4) {
                    pressed = false;
                    Game.mMagazineUI.toggleSorting();
                } else if (type == 5) {
                    pressed = false;
                    // The schedule is fetched on a background thread with a 5000 ms timeout. It is
                    // shown only when the reply is non-empty and contains no "html", with an extra
                    // line appended and the current month and year in the title.
                    new Thread(() -> {
                        DateFormat df = new SimpleDateFormat("MMMM yyyy");
                        String res = DBUtil.httpServerRequest(new String[]{"e", "lang"}, new String[]{"schedule", Game.lang}, DBUtil.getDownloadUrl(Game.Instance), 5000);
                        if (res != null && res.length() > 0 && !res.contains("html")) {
                            res += "<br/><br/>" + Game.r.getString(R.string.add_advertise);
                            Game.Instance.showOkDialog(Game.r.getString(R.string.schedule) + ": " + df.format(Calendar.getInstance().getTime()), res);
                        }
                    }).start();
                }

            }
            return true;
        }

        /**
         * Time of the last press, used for the tooltip; 0 means no press is pending.
         */
        long press_time;

        @Override
        public void step(float steps) {
            // The blink moves alpha by 0.03 per step, so each sweep between 0 and 1 takes about 33
            // steps. The coin check first runs after 20 steps and then every 60. It decides
            // whether to blink and refreshes the count text.
            if (type == 2) {
                if (_blink) {
                    _alpha_blink += _alpha_blink_dir;
                    if (_alpha_blink_dir < 0 && _alpha_blink < 0) {
                        _alpha_blink = 0.0f;
                        _alpha_blink_dir = -_alpha_blink_dir;
                    } else if (_alpha_blink_dir > 0 && _alpha_blink > 1) {
                        _alpha_blink = 1.0f;
                        _alpha_blink_dir = -_alpha_blink_dir;
                    }
                    doDraw = true;
                } else {
                    _alpha_blink = 1.0f;
                }

                // The check fires when the countdown goes from zero or above to below zero.
                // setCoinsText sets it to 0, which forces a check on the next step, and the reset
                // to 60 below overrides that within the same step.
                if (_check_step >= 0 && (_check_step = _check_step - steps) < 0) {
                    _blink = Game.getCoinsCorrectedTimeLeft(Game.pref) > 0 ? false : true;
                    setCoinsText();
                    if (!_blink) {
                        _alpha_blink = 1.0f;
                    }
                    _check_step = 60;
                }
            }
            // press_time is cleared on release, so the tooltip appears only while the button is
            // still held.
            if (press_time != 0 && System.currentTimeMillis() - press_time > 500) {
                press_time = 0;
                showTip();
            }
            super.step(steps);
        }

        /**
         * Shows a blank when there are no coins. Otherwise the text is scaled to about 42% of the
         * button height, capped at 1. For example, at height 100 and a text width of 60, the scale
         * is 100·0.6/60·0.7 = 0.7.
         */
        public void setCoinsText() {
            int coins = Game.getCoins(Game.pref);
            if (coins <= 0) {
                text.set(" ");
            } else {
                text.setScale(1f);
                text.set("" + coins);
                float scale = (getHeight() * 0.6f / text.getWidth() * 0.7f);
                scale = scale > 1 ? 1 : scale;
                text.setScale(scale);
            }
            _check_step = 0;
            doDraw = true;
        }

        /**
         * Toasts must be shown on the UI thread. The toast is placed at the button's left edge,
         * just below it.
         */
        public void showTip() {
            final SettingsButton parent = this;
            Game.Instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast t = Toast.makeText(Game.Instance, _tip, Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.TOP | Gravity.LEFT, (int) parent.x(), (int) (parent.height + parent.y()));
                    t.show();
                }
            });
        }

    }

    /**
     * Runs the rebuild on a named background thread so the GL and UI threads never wait for
     * catalog loading.
     */
    void updateBooks(final boolean recreate) {
        new Thread(() -> {
            boolean result = updateBooksBase(recreate);
            Log.v(Game.TAG, "Update books: " + result);
        }, "Update books thread").start();
    }

    /**
     * Refreshes MagazineUI's catalog, then rebuilds every shelf list under mSync. It chooses the
     * visible list, sorts it if needed and lays out the shelf. Afterwards it frees the cover
     * texture, runs the billing setup, marks the folder sync done, and on first run schedules the
     * how-to dialog. It returns false without touching any flags when a pending interrupt is used
     * up or another rebuild is running.
     */
    boolean updateBooksBase(boolean recreate) {
        Log.v(Game.TAG, "updateBooksBase(" + recreate +")");
        try {
            // A tap made during a manual refresh cancels exactly one rebuild: the flag is cleared
            // here.
            if (manual_update_interrupt) {
                manual_update_interrupt = false;
                return false;
            }
            synchronized (mSync) {
                if (update_in_process) {
                    return false;
                }
                update_in_process = true;
            }
            ToolWait.setText(Game.r.getString(R.string.open_market));
            _ui.updateCatalog();
            Log.v(Game.TAG, "updateCatalog done");
            // Kept true while the lists are rebuilt and reset after the try block, even when the
            // rebuild throws.
            MagazineUI.updatingCatalogInProcess = true;
            try {
                synchronized (mSync) {
                    // With recreate, every Book is rebuilt. The poller only visits books in
                    // booksById, so the old Book objects' textures are deleted here first.
                    if (recreate) {
                        if (mShelfPane.booksById != null) {
                            for (Book old : mShelfPane.booksById.values()) {
                                if (old.mTexture != null) {
                                    Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(old.mTexture);
                                    old.mTexture = null;
                                }
                            }
                            mShelfPane.booksById.clear();
                        }
                        int total_count = 0;
                        for (ArrayList<MagazineInfo> yearSet : _ui._setYears) {
                            total_count += yearSet.size();
                        }
                        // Sized from the catalog, the archive and all year sets, which is an upper
                        // bound on the number of distinct ids.
                        mShelfPane.booksById = new HashMap<>(_ui._catalog.size() + _ui._archive.size() + total_count);
                        mShelfPane.allBooks.clear();
                        for (int i = 0; i < mShelfPane.yearBooks.size(); i++) {
                            ((ArrayList) mShelfPane.yearBooks.get(i)).clear();
                        }
                        mShelfPane.championshipBooks.clear();
                        mShelfPane.archiveBooks.clear();
                        mShelfPane.downloadedBooks.clear();
                        for (MagazineInfo mi : _ui._catalog) {
                            final Book b2 = new Book(mi);
                            mShelfPane.allBooks.add(b2);
                            // put replaces any earlier Book with the same id, so an id listed in
                            // both the catalog and a year set ends up mapped to the Book made
                            // last.
                            mShelfPane.booksById.put(mi.id, b2);
                        }

                        for (int i = 0; i < _ui._setYears.size(); i++) {
                            for (MagazineInfo mi : _ui._setYears.get(i)) {
                                if (mi != null) {
                                    final Book b2 = new Book(mi);
                                    mShelfPane.yearBooks.get(i).add(b2);
                                    mShelfPane.booksById.put(mi.id, b2);
                                }
                            }
                        }

                        for (MagazineInfo mi : _ui._archive) {
                            final Book b2 = new Book(mi);
                            mShelfPane.archiveBooks.add(b2);
                            mShelfPane.booksById.put(mi.id, b2);
                        }

                        for (MagazineInfo mi : _ui._setChampionships) {
                            // Championship entries reuse an existing Book with the same id and
                            // only create one when the id is new.
                            if (mShelfPane.booksById.containsKey(mi.id)) {
                                mShelfPane.championshipBooks.add(mShelfPane.booksById.get(mi.id));
                            } else {
                                final Book b2 = new Book(mi);
                                mShelfPane.championshipBooks.add(b2);
                                mShelfPane.booksById.put(mi.id, b2);
                            }
                        }

                        // Downloaded entries reuse the existing Book when their id is known. New
                        // ones are added to downloadedBooks and to booksById.
                        for (MagazineInfo mi : _ui._downloaded) {

                            Book b2;
                            if (mShelfPane.booksById.containsKey(mi.id)) {
                                b2 = mShelfPane.booksById.get(mi.id);
                            } else {
                                b2 = new Book(mi);
                                mShelfPane.booksById.put(mi.id, b2);
                            }

                            mShelfPane.downloadedBooks.add(b2);
                        }
                        Log.v(Game.TAG, "recreate done");
                    } else {
                        // Without recreate, existing Book objects and their textures stay in
                        // place; entries whose id is not yet in booksById are left out of the
                        // lists.
                        mShelfPane.allBooks.clear();
                        mShelfPane.archiveBooks.clear();
                        mShelfPane.downloadedBooks.clear();
                        for (int i = 0; i < mShelfPane.yearBooks.size(); i++) {
                            ((ArrayList) mShelfPane.yearBooks.get(i)).clear();
                        }
                        mShelfPane.championshipBooks.clear();
                        for (MagazineInfo mi : _ui._catalog) {
                            if (mShelfPane.booksById.containsKey(mi.id)) {
                                final Book b2 = mShelfPane.booksById.get(mi.id);
                                mShelfPane.allBooks.add(b2);
                            }
                        }
                        for (int i = 0; i < _ui._setYears.size(); i++) {
                            for (MagazineInfo mi : _ui._setYears.get(i)) {
                                if (mShelfPane.booksById.containsKey(mi.id)) {
                                    mShelfPane.yearBooks.get(i).add(mShelfPane.booksById.get(mi.id));
                                }
                            }
                        }

                        for (MagazineInfo mi : _ui._setChampionships) {
                            if (mShelfPane.booksById.containsKey(mi.id)) {
                                mShelfPane.championshipBooks.add(mShelfPane.booksById.get(mi.id));
                            }
                        }

                        for (MagazineInfo mi : _ui._archive) {
                            if (mShelfPane.booksById.containsKey(mi.id)) {
                                mShelfPane.archiveBooks.add(mShelfPane.booksById.get(mi.id));
                            }
                        }

                        for (MagazineInfo mi : _ui._downloaded) {
                            if (mShelfPane.booksById.containsKey(mi.id)) {
                                mShelfPane.downloadedBooks.add(mShelfPane.booksById.get(mi.id));
                            }
                        }
                    }

                    // The list to show follows the selected menu button, in the order downloaded,
                    // archive, championships, then the full shop.
                    if (mButtonsPane.downloadedButton.selected) {
                        mShelfPane.visibleBooks = mShelfPane.downloadedBooks;
                    } else if (mButtonsPane.archiveButton.selected) {
                        mShelfPane.visibleBooks = mShelfPane.archiveBooks;
                    } else if (mButtonsPane.championshipsButton.selected) {
                        mShelfPane.visibleBooks = mShelfPane.championshipBooks;
                    } else {
                        mShelfPane.visibleBooks = mShelfPane.allBooks;
                    }

                    // A selected year button overrides the choice above; if several are selected,
                    // the last one wins.
                    for (int i = 0; i < mButtonsPane.yearButtons.size(); i++) {
                        if (mButtonsPane.yearButtons.get(i).selected) {
                            mShelfPane.visibleBooks = mShelfPane.yearBooks.get(i);
                        }
                    }

                    if (Game.mMagazineUI.sort_mode == 1) {
                        // Newest first by last_update. The sort works in place on the shared list,
                        // so the underlying list keeps the new order too.
                        Collections.sort(mShelfPane.visibleBooks, (left, right) -> Long.compare(right._mi.last_update, left._mi.last_update));
                    }

                    mShelfPane.surfaceChanged();

                }
                // Runs after the lock is released; the dialog itself is posted to the UI thread.
                checkDownloadedData(mShelfPane.allBooks.size(), mShelfPane.archiveBooks.size());
            } catch (Exception e) {
                Log.v(Game.TAG, "Error: " + e.getLocalizedMessage());
                Log.e(Game.TAG, e.getLocalizedMessage(), e);
            }

            MagazineUI.updatingCatalogInProcess = false;

            if (mCoversTexture != null) {
                Game.Instance.mGLSurfaceView.getTextureEngine().deleteTexture(mCoversTexture);
                mCoversTexture = null;
            }
            Game.bill.setup();
        } catch (Exception e) {
            Log.e(Game.TAG, e.getMessage(), e);
        }

        Log.v(Game.TAG, "syncFoldersDone");
        syncFoldersDone = true;
        manual_update = false;
        toolwaitHide();
        // The how-to dialog is shown one second later on its own thread, so it does not stop the
        // rebuild from finishing.
        if (!first_run) {
            new Thread(() -> {
                try {
                    Thread.sleep(1000);
                    if (Game.Instance != null) {
                        Game.Instance.showHowToDialog(R.string.how_start);
                    }
                } catch (Exception ignored) {}
            }).start();
            first_run = true;
        }
        update_in_process = false;
        return true;
    }

    /**
     * Side menu pane. It holds the login card, rows that switch the shelf mode (shop, downloaded,
     * archive, championships and, where enabled, year sets), and rows for achievements,
     * leaderboard, privacy consent, settings and sign-in. setMode switches the visible list and
     * saves the mode to preferences.
     */
    class ButtonsPane extends ScreenObject {
        MenuButton signOutButton, vkSocialButton, okSocialButton, settingsButton, gdprButton;
        MenuButton shopButton, archiveButton, downloadedButton, setYearButton, championshipsButton, achievementsButton, subscribesButton, leaderboardButton, giftsButton, questsButton;
        ArrayList<MenuButton> yearButtons = new ArrayList<>();
        LoginPane loginPane;

        public ButtonsPane() {
            shopButton = new MenuButton(Game.r.getString(R.string.shop), this, new float[]{0,0.55f,1,1}, new int[]{921,112,80,-80}, (id, pressedButton) -> onShopPressed(id, pressedButton));
            archiveButton = new MenuButton(Game.r.getString(R.string.archive), this, new float[]{0,0.7f,0.35f,1}, new int[]{681,192,80,-80}, (id, pressedButton) -> onArchivePressed(id, pressedButton));
            downloadedButton = new MenuButton(Game.r.getString(R.string.downloaded), this, new float[]{0.7f,0.35f,0,1}, new int[]{761,192,80,-80}, (id, pressedButton) -> onDownloadedPressed(id, pressedButton));
            // One row per year set, labelled 2014 + i. Each callback captures its index and year
            // so the press handler can check its own row.
            for (int i=0; i<YEARS_IN_BOOK_SET; i++) {
                final int index = i;
                int year = 2014+i;
                MenuButton yearButton = new MenuButton("   " + Game.r.getString(R.string.setName) + " " + year, this, new float[]{0.7f, 0.35f, 0, 1}, new int[]{148, 345, 33, -33}, (id, pressedButton) -> onYearPressed(index, year, id, pressedButton));
                yearButtons.add(yearButton);
            }
            setYearButton = new MenuButton(Game.r.getString(R.string.setYear), this, new float[]{0.7f,0.35f,0,1}, new int[]{841,272,80,-80}, (id, pressedButton) -> onSetYearPressed(id, pressedButton));
            championshipsButton = new MenuButton(Game.r.getString(R.string.championships), this, new float[]{0.7f,0.35f,0,1}, new int[]{841,272,80,-80}, (id, pressedButton) -> onChampionshipsPressed(id, pressedButton));
            shopButton.selected = true;
            achievementsButton = new MenuButton(Game.r.getString(R.string.achivements), this, new float[]{0.3f,1,0,1}, new int[]{681,112,80,-80}, (id, pressedButton) -> onAchievementsPressed(id, pressedButton));
            subscribesButton = new MenuButton(Game.r.getString(R.string.subscribes), this, new float[]{0.3f,1,0,1}, new int[]{921,112,80,-80}, (id, pressedButton) -> openSubscriptions(id, pressedButton));
            leaderboardButton = new MenuButton(Game.r.getString(R.string.leaderboard), this, new float[]{0.3f,1,0,1}, new int[]{761,112,80,-80}, (id, pressedButton) -> openLeaderboard(id, pressedButton));
            gdprButton = new MenuButton(Game.r.getString(R.string.gdpr_revoke), this, new float[]{0.7f,1,1,1}, new int[]{921,192,80,-80}, (id, pressedButton) -> revokeGdpr(id, pressedButton));
            questsButton = new MenuButton(Game.r.getString(R.string.quests), this, new float[]{0.3f,1,0,1}, new int[]{841,112,80,-80}, new IPressButton() {
                @Override
                public void itemPressed(int actionId, SButton button) {
                    Game.showQuests();
                }
            });
            // Requires sign-in. With no gifts counted, an info dialog is shown. Otherwise the
            // server is asked, with a 5000 ms timeout, for a short count; a gift is sent when
            // purchases_count minus that count is 0 or more. A short reply that is not a number
            // makes parseInt throw.
            giftsButton = new MenuButton(Game.r.getString(R.string.gifts), this, new float[]{0.3f,1,0,1}, new int[]{841,112,80,-80}, new IPressButton() {
                @Override
                public void itemPressed(int actionId, SButton button) {
                    if (!Game.Instance.isSignedIn()) {
                        Game.Instance.startSignInIntent();
                        return;
                    }
                    if (giftsButton.count <= 0) {
                        Game.Instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Game.Instance.showOldDialog(101, Game.r.getString(R.string.info), Game.r.getString(R.string.no_gift_available));
                            }
                        });
                    } else  {
                        String result = DBUtil.serverRequestTimout(new String[]{"e", "b", "i", "v", "d"}, new String[]{"bs", "2", "0", "1", Game.getHash()}, 5000, Game.Instance, null, 3);
                        if (result != null && result.length() > 0 && result.length() < 10) {
                            if (Game.bill.purchases_count - Integer.parseInt(result) >= 0) {
                                Game.sendGift(5);
                            } else {
                                Game.Instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Game.Instance.showOldDialog(101, Game.r.getString(R.string.info), Game.r.getString(R.string.no_gift_available));
                                    }
                                });
                            }
                        }
                    }
                }
            });
            // Signs out when signed in; otherwise it starts the sign-in flow and sets the row's
            // text to the sign-out label.
            signOutButton = new MenuButton(Game.r.getString(R.string.sign_out), this, new float[]{0.7f,1,1,1}, new int[]{921,192,80,-80}, new IPressButton() {
                @Override
                public void itemPressed(int actionId, SButton button) {
                    if (Game.Instance.isSignedIn()) {
                        Game.Instance.doSignOut();
                    } else {
                        Game.Instance.startSignInIntent();
                        signOutButton.setText(Game.r.getString(R.string.sign_out));
                    }
                }
            });
            // Opens a community page in the browser through an ACTION_VIEW intent.
            okSocialButton = new MenuButton(Game.r.getString(R.string.social_ok), this, new float[]{0.7f,1,1,1}, new int[]{761,272,80,-80}, new IPressButton() {
                @Override
                public void itemPressed(int actionId, SButton button) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://ok.ru/group/example"));
                    Game.Instance.startActivity(i);
                }
            });
            vkSocialButton = new MenuButton(Game.r.getString(R.string.social_vk), this, new float[]{0.7f,1,1,1}, new int[]{681,272,80,-80}, new IPressButton() {
                @Override
                public void itemPressed(int actionId, SButton button) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://vk.com/example"));
                    Game.Instance.startActivity(i);
                }
            });
            settingsButton = new MenuButton(Game.r.getString(R.string.settings), this, new float[]{0.7f,1,1,1}, new int[]{841,192,80,-80}, new IPressButton() {
                @Override
                public void itemPressed(int actionId, SButton button) {
                    Intent i = new Intent(Game.Instance, SettingsActivity.class);
                    Game.Instance.startActivity(i);
                }
            });
            addObject(loginPane = new LoginPane("", this));
            addObject(shopButton);
            addObject(archiveButton);
            addObject(downloadedButton);
            // The year-set row appears only when Game.isRu() is true; the year rows themselves are
            // attached later by toggleYearButtons.
            if (Game.isRu()) {
                addObject(setYearButton);
            }
            addObject(championshipsButton);

            addObject(achievementsButton);
            addObject(leaderboardButton);
            if (Game.isGDPR()) {
                addObject(gdprButton);
            }
            addObject(settingsButton);
            if (!Game.lang_ru) {
                addObject(signOutButton);
            } else {
                addObject(signOutButton);
            }
        }

        /**
         * Opens the store's subscription management page, pointing at the specific subscription
         * when the user already has it.
         */
        private void openSubscriptions(int actionId, SButton button) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            if (Game.HAS_SUBSCRIBE_80) {
                i.setData(Uri.parse("https://play.google.com/store/account/subscriptions?sku=purchase_subscribe_200&package=com.crosswordshop2"));
            } else {
                i.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
            }
            Game.Instance.startActivity(i);
        }

        private void openLeaderboard(int actionId, SButton button) {
            Game.Instance.doShowLeaderBoard();
        }

        /**
         * Revokes the privacy consent, then confirms with an info dialog.
         */
        private void revokeGdpr(int actionId, SButton button) {
            Game.revokeGDPR();
            Game.Instance.showOldDialog(101, Game.r.getString(R.string.info), "Appodeal won`t collect your data for personalized advertising in this app.");
        }

        @Override
        protected void added() {
            super.added();
        }

        /**
         * Draws a white background and the rows, then a shadow strip along the right edge while
         * the menu is out.
         */
        @Override
        public void draw(GL10 gl) {
            if (!isVisible()) return;
            G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
            gl.glColor4f(1, 1, 1, 1);
            G.draw(gl, _paint, rx(), ry(), getWidth(), getHeight());

            doDraw = false;
            super.draw(gl);
            if (_slide_menu > 0) {
                G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);
                gl.glColor4f(1, 1, 1, 0.5f);
                G.draw(gl, _shadow, rx() + getWidth() - (int) (12 * AngleSurfaceView.rScaleInch), ry(), (int) (12 * AngleSurfaceView.rScaleInch), getHeight());
            }
        }


        /**
         * The login card takes 128 inch-scaled units and the rows stack below it. The row height
         * shrinks when all attached children would not fit. For example, with rScaleInch 1 and 9
         * children, a height of 1000 gives 872/8 = 109, so 100 is kept, while a height of 800
         * gives 672/8 = 84. The subscriptions row shares the achievements row's y.
         */
        @Override
        public void setBounds(float x, float y, float width, float height) {
            super.setBounds(x, y, width, height);

            float buttonHeight = 128 * AngleSurfaceView.rScaleInch;
            float step = _menuButtonHeight * AngleSurfaceView.rScaleInch;
            int count = mChildsCount;
            // shrink the buttons when they don't fit under the login pane
            if ((height - buttonHeight) / (count - 1) < step) {
                step = (height - buttonHeight) / (count - 1);
            }
            loginPane.setBounds(0, 0, getWidth(), buttonHeight);
            shopButton.setBounds(0, loginPane.getHeight(), getWidth(), step);
            downloadedButton.setBounds(0, shopButton.getHeight() + loginPane.getHeight(), getWidth(), step);
            archiveButton.setBounds(0, shopButton.getHeight() + loginPane.getHeight() + downloadedButton.getHeight(), getWidth(), step);

            float posY = archiveButton.getHeight() + archiveButton.y();
            championshipsButton.setBounds(0, posY, getWidth(), step);

            posY = championshipsButton.getHeight() + championshipsButton.y();
            if (Game.isRu()) {
                setYearButton.setBounds(0, posY, getWidth(), step);

                yearButtons.get(0).setBounds(0, setYearButton.getHeight() + setYearButton.y(), getWidth(), step);
                for (int i = 1; i < yearButtons.size(); i++) {
                    yearButtons.get(i).setBounds(0, yearButtons.get(i - 1).getHeight() + yearButtons.get(i - 1).y(), getWidth(), step);
                }

                // When the year rows are detached, achievements moves up directly under the
                // year-set row.
                if (yearButtons.get(0).getParent() == null) {
                    achievementsButton.setBounds(0, setYearButton.getHeight() + setYearButton.y(), getWidth(), step);
                } else {
                    achievementsButton.setBounds(0, yearButtons.get(yearButtons.size() - 1).getHeight() + yearButtons.get(yearButtons.size() - 1).y(), getWidth(), step);
                }
            } else {
                achievementsButton.setBounds(0, posY, getWidth(), step);
            }
            subscribesButton.setBounds(0, achievementsButton.y(), getWidth(), step);
            leaderboardButton.setBounds(0, subscribesButton.getHeight() + subscribesButton.y(), getWidth(), step);
            if (Game.isGDPR()) {
                gdprButton.setBounds(0, leaderboardButton.getHeight() + leaderboardButton.y(), getWidth(), step);
                settingsButton.setBounds(0, gdprButton.getHeight() + gdprButton.y(), getWidth(), step);
            } else {
                settingsButton.setBounds(0, leaderboardButton.getHeight() + leaderboardButton.y(), getWidth(), step);
            }
            settingsButton.separator = true;
            signOutButton.setBounds(0, settingsButton.getHeight() + settingsButton.y(), getWidth(), step);
            vkSocialButton.separator = true;
            signOutButton.separator = true;
        }

        /**
         * Stores the requested year on Game.Instance and shows dialog 117; its text depends on
         * whether Settings.OLD_PLAYER is set.
         */
        private void loadSetYear(final int year) {
            Game.Instance.sync_year = year;
            Game.Instance.showOldDialog(117, Game.r.getString(R.string.info), Game.r.getString(Settings.OLD_PLAYER ? R.string.set_year_load : R.string.set_year_load_new));
        }

        /**
         * With forceReset false every year row is cleared; with true only the row whose year
         * equals the argument is selected.
         */
        private void updateYearSelection(boolean forceReset, final int year) {
            for (int i=0; i<yearButtons.size(); i++) {
                int myYear = 2014+i;
                if (!forceReset) {
                    yearButtons.get(i).selected = forceReset;
                } else {
                    yearButtons.get(i).selected = year == myYear;
                }
            }
        }

        // mode: 0 shop, 1 archive, 2 downloaded, 10000 championships, otherwise the set year
        private void setMode(int mode) {
            // Returns early when the requested mode is already active, so nothing is saved and the
            // menu does not toggle.
            if (shopButton.selected && mode == 0) return;
            if (archiveButton.selected && mode == 1) return;
            if ((downloadedButton.selected && mode == 2)) return;
            if ((isYearSelected(mode))) return;
            if (championshipsButton.selected && mode == 10000) return;

            if (mode == 0) {
                // When the mode changes, the old visible books are marked for texture release only
                // if the previous mode was archive, a year or championships. Switching between
                // shop and downloaded keeps the textures.
                if (archiveButton.selected || anyYearSelected() || championshipsButton.selected) {
                    for (Book magazine : mShelfPane.visibleBooks) {
                        magazine.setTextureClearRequired(true);
                    }
                }
                archiveButton.selected = false;
                updateYearSelection(false, 0);
                downloadedButton.selected = false;
                shopButton.selected = true;
                championshipsButton.selected = false;

                mShelfPane.visibleBooks = mShelfPane.allBooks;
                mTopPane._btnSort.setVisible(true);
                mTopPane._btnStat.setVisible(false);
            } else if (mode == 1) {
                archiveButton.selected = true;
                shopButton.selected = false;
                updateYearSelection(false, 0);
                downloadedButton.selected = false;
                championshipsButton.selected = false;
                for (Book magazine : mShelfPane.visibleBooks) {
                    magazine.setTextureClearRequired(true);
                }
                mShelfPane.visibleBooks = mShelfPane.archiveBooks;
                mTopPane._btnSort.setVisible(true);
                mTopPane._btnStat.setVisible(false);
            } else if (mode == 2) {
                if(archiveButton.selected || anyYearSelected() || championshipsButton.selected){
                    for (Book magazine : mShelfPane.visibleBooks) {
                        magazine.setTextureClearRequired(true);
                    }
                }
                downloadedButton.selected = true;
                archiveButton.selected = false;
                shopButton.selected = false;
                updateYearSelection(false, 0);

                championshipsButton.selected = false;
                mShelfPane.visibleBooks = mShelfPane.downloadedBooks;
                mTopPane._btnSort.setVisible(true);
                mTopPane._btnStat.setVisible(false);
            } else if (mode == 10000) {
                if (archiveButton.selected || shopButton.selected || anyYearSelected()) {
                    for (Book magazine : mShelfPane.visibleBooks) {
                        magazine.setTextureClearRequired(true);
                    }
                }
                shopButton.selected = false;
                archiveButton.selected = false;
                updateYearSelection(false, 0);
                championshipsButton.selected = true;
                downloadedButton.selected = false;
                mShelfPane.visibleBooks = mShelfPane.championshipBooks;
                mTopPane._btnSort.setVisible(false);
                mTopPane._btnStat.setVisible(true);
            } else if (mode >= 2014 && mode <= 2028) {
                if(archiveButton.selected || shopButton.selected || anyYearSelected() || championshipsButton.selected){
                    for (Book magazine : mShelfPane.visibleBooks) {
                        magazine.setTextureClearRequired(true);
                    }
                }
                shopButton.selected = false;
                archiveButton.selected = false;
                updateYearSelection(true, mode);
                downloadedButton.selected = false;
                championshipsButton.selected = false;

                final int year = mode - 2014;
                mShelfPane.visibleBooks = mShelfPane.yearBooks.get(year);
                mTopPane._btnSort.setVisible(true);
                mTopPane._btnStat.setVisible(false);

                // A set is downloaded again only for the previous calendar year and only while it
                // has fewer than 230 books. The dialog also appears when "set<mode>_updated" is
                // not yet true or when the set is empty.
                boolean needDownload = (Calendar.getInstance().get(Calendar.YEAR) - 1) == mode && mShelfPane.yearBooks.get(year).size() < 230;
                if (Game.mMagazineUI != null && Game.mMagazineUI.mShopView != null) {
                    if ((!Game.pref.getBoolean("set" + mode + "_updated", false) || mShelfPane.yearBooks.get(year).size() == 0 || needDownload)) {
                        Game.Instance.runOnUiThread(() -> loadSetYear(mode));
                    }
                }
            }

            // Every switch scrolls back to the top, lays out the new list, and updates the tab
            // label.
            mShelfPane.scrollOffset = 0;
            mShelfPane.surfaceChanged();

            mTopPane._btn.setMode(mode);

            // showHideMenu toggles, so a change made from the open menu closes it. When called
            // with the menu closed, as at construction with a saved non-shop mode, it opens the
            // menu.
            showHideMenu();
            SharedPreferences.Editor e = Game.pref.edit();
            e.putInt("shopview_mode", mode);
            e.commit();
        }

        /**
         * True only when the row for exactly this year is selected.
         */
        private boolean isYearSelected(int myYear) {
            for (int i=0; i<yearButtons.size(); i++) {
                if (yearButtons.get(i).selected && myYear == 2014+i) {
                    return true;
                }
            }
            return false;
        }

        private boolean anyYearSelected() {
            for (int i=0; i<yearButtons.size(); i++) {
                if (yearButtons.get(i).selected) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Attaches all year rows if the first has no parent and detaches them otherwise. The panes
         * are laid out again after 100 ms on another thread, so the rows get positions after the
         * change.
         */
        private void toggleYearButtons(boolean isAppear) {
            if (yearButtons.get(0).getParent() == null) {
                for (MenuButton button: yearButtons) {
                    addObject(button);
                }
            } else {
                for (MenuButton button: yearButtons) {
                    removeObject(button);
                }
            }

            new Thread(() -> {
                relayoutLater();
            }).start();
        }

        /**
         * Sleeps 100 ms, then calls ShopView's relayout, which calls setBounds here again and so
         * recomputes the row positions.
         */
        private void relayoutLater() {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            relayout();
        }

        private void onShopPressed(int id, SButton button) {
            if (shopButton.selected) return;
            // Opening the shop clears its new-magazine badge.
            shopButton.count = 0;
            setMode(0);
        }

        private void onArchivePressed(int id, SButton button) {
            if (archiveButton.selected) return;
            setMode(1);
        }

        private void onDownloadedPressed(int id, SButton button) {
            if (downloadedButton.selected) return;
            setMode(2);
        }

        private void onYearPressed(int index, int year, int id, SButton button) {
            if (yearButtons.get(index).selected) return;
            setMode(year);
        }

        private void onSetYearPressed(int id, SButton button) {
            toggleYearButtons(setYearButton.selected);
        }

        private void onChampionshipsPressed(int id, SButton button) {
            if (championshipsButton.selected) return;
            // The how-to dialog is requested before the mode switch.
            Game.Instance.showHowToDialogThread(R.string.championships, R.string.how_championship);
            setMode(10000);
        }

        private void onAchievementsPressed(int id, SButton button) {
            Game.Instance.showAchievements();
        }
    }

    /**
     * Shows a "+count" badge on the shop row and flashes the tab button only when another mode is
     * active. Exceptions, such as panes not yet built, are ignored.
     */
    public void setNewMagazines(int count){
        try {
            if (!mButtonsPane.shopButton.selected) {
                mButtonsPane.shopButton.count = count;
                mTopPane._btn.flash();
            }
        } catch (Exception ignored){
        }
    }

    /**
     * Left part of the top bar: a three-bar menu icon and the current mode's label. A tap toggles
     * the side menu and stops any flash. flash() pulses the alpha for 30 step units.
     */
    class TabButton extends ScreenObject {
        float alpha = 1, alphaStep = 0.05f;
        AngleString label = new AngleString(Game.mainBiggerFont, "", 0, 0, 0);
        ScreenObject parentPane;
        boolean pressed;
        float cachedWidth, flashTime;
        int[] icon;

        public TabButton(int mode, ScreenObject parent) {
            parentPane = parent;
            setMode(mode);
        }

        public void flash() {
            flashTime = 30;
        }

        /**
         * Sets the icon and label for a mode; this method accepts year modes up to 2050. Resetting
         * cachedWidth makes the next draw measure the new label again.
         */
        public void setMode(int mode) {
            if (mode == 0) {
                icon = new int[]{150, 314, 70, -62};
                label.set(Game.r.getString(R.string.shop));
            } else if (mode == 1) {
                icon = new int[]{220, 314, 70, -62};
                label.set(Game.r.getString(R.string.archive));
            } else if (mode == 2) {
                icon = new int[]{290, 314, 70, -62};
                label.set(Game.r.getString(R.string.downloaded));
            } else if (mode == 10000) {
                icon = new int[]{220, 314, 70, -62};
                label.set(Game.r.getString(R.string.championships));
            } else if (mode >= 2014 && mode <= 2050) {
                icon = new int[]{220, 314, 70, -62};
                label.set(Game.r.getString(R.string.setName) + " " + mode);
            }
            cachedWidth = 0;
        }


        @Override
        public void draw(GL10 gl) {

            float scale = AngleSurfaceView.rScaleInch;
            if (cachedWidth == 0) {
                // The width is computed in draw because measuring the label requires the font.
                // icon[2] is 70 in every mode set here, so the width is the label width plus 150
                // inch-scaled units.
                width = cachedWidth = label.getWidth() + (icon[2] + 80) * scale;
            }

            G.bindTexture(Game.mGameTexture, gl, GL10.GL_LINEAR);

            if (pressed) {
                gl.glColor4f(1, 1, 1, 0.5f);
                G.draw(gl, _paint, rx(), ry(), getHeight(), getHeight());
            }
            gl.glColor4f(1, 1, 1, alpha);
            if (icon != null) {
                // three bars of the menu icon
                int w = (int) (4 * scale+0.5f);
                int step = (int) (45 * scale+0.5f);
                G.draw(gl, _paint, rx() + (int) (40 * scale+0.5f), step, (int) (40 * scale+0.5f), w);
                G.draw(gl, _paint, rx() + (int) (40 * scale+0.5f), step + w * 3, (int) (40 * scale+0.5f), w);
                G.draw(gl, _paint, rx() + (int) (40 * scale+0.5f), step + w * 6, (int) (40 * scale+0.5f), w);

                // The label starts just past a square the size of the bar's height, which the icon
                // occupies.
                label.mPosition.set(rx() + getHeight()*1.1f, ry() + height / 2 - label.getHeight() / 1.9f);
                label.draw(gl);
            }
            doDraw = false;
            super.draw(gl);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            doDraw = true;
            if (event.getAction() == MotionEvent.ACTION_DOWN) pressed = true;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showHideMenu();
                flashTime = 0;
                alpha = 1;
                pressed = false;
            }
            return true;
        }

        @Override
        public void step(float steps) {
            // flashTime counts down by the elapsed steps. Meanwhile alpha moves by 0.05 per step
            // and reverses when it leaves 0..1. When the time runs out, alpha is reset to fully
            // opaque.
            if (flashTime > 0) {
                flashTime -= steps;
                if (flashTime < 0) {
                    alpha = 1;
                } else {

                    alpha += alphaStep;
                    if (alpha < 0 || alpha > 1) {
                        alphaStep = -alphaStep;
                    }
                }
                doDraw = true;
            }
            super.step(steps);
        }

    }

}
