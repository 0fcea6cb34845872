/*
 * The main Activity of the puzzle book. onCreate fills public statics that other classes read:
 * resources, preferences, language flags, screen size, textures, fonts, billing, ads, remote
 * config and Firestore. It then makes the GL surface with MagazineUI as its UI, starts the shop
 * download and schedules three periodic workers. Lifecycle, key, configuration and result
 * callbacks are passed on to MagazineUI, Billing, AuthUtil and CrossBonus. Google Play Games
 * sign-in fills the account, player and leaderboard fields, and signOut resets them. Static
 * helpers let any thread show toasts and dialogs and read or change the coin, hint and other
 * counters stored encrypted in the preferences through DBUtil.
 */
package com.obnevo.puzzlebook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.angle.AngleActivity;
import com.angle.AngleFont;
import com.angle.AngleResourceTexture;
import com.angle.AngleSurfaceView;
import com.angle.AngleTexture;
import com.angle.AngleTextureEngine;
import com.crosswordshop2.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.Magazine;
import com.obnevo.puzzlebook.model.MagazineInfo;
import com.obnevo.puzzlebook.service.CoinsCheckWorker;
import com.obnevo.puzzlebook.service.DownloadService;
import com.obnevo.puzzlebook.service.NotifyReceiverWorker;
import com.obnevo.puzzlebook.service.UpdateMagazineWorker;
import com.obnevo.puzzlebook.util.RemoteConfig;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The main Activity: sets up the shared state the rest of the program reads through its statics,
 * the surface with MagazineUI as its root UI, and the Activity hooks the other classes rely on.
 */
public class Game extends AngleActivity {
    public static final String TAG = "PuzzleBook";
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to that Activity, so a
     * newer Game created before the old one is destroyed stays registered; static helpers test it
     * for null before use.
     */
    public static Game Instance;
    public static Resources r;
    public static SharedPreferences pref;
    public static KeyboardView mKeyboard;
    public static MagazineUI mMagazineUI;
    public static AngleTexture mGameTexture;
    public static AngleTexture keyboardTexture;
    /**
     * a and adModule are assigned together in onCreate and always refer to the same AdModule.
     */
    public static AdModule a;
    public static AdModule adModule;
    public static Billing bill;
    public static RemoteConfig mRemoteConfig;
    public static FirebaseFirestore fire_db;
    public static AngleFont mainFont, mainBiggerFont, mainDigitFont, keyboardFont, crossFont, crossFontSmall;
    public static Typeface mDefaultCrossFontTypeFace = Typeface.DEFAULT_BOLD;
    // Services can run before any Activity, so the language has a usable default.
    public static String lang = "en";
    /**
     * Derived once in onCreate from lang; at most one of them is true, and all are false for
     * English.
     */
    public static boolean lang_ru, lang_es, lang_pt;
    public static int mVersion;
    public static String mVersionName = "";
    public static boolean HAS_SUBSCRIBE_80;
    public static long SUBSCRIBE_TIME;
    public static boolean IsAmazonBuild = false;
    public static boolean isDebug = false;
    public static boolean ALPHA_RELEASE = false;
    public static boolean LOAD_COVERS_FROM_GOOGLE = false;
    public static boolean CrowdRequestDone = false;
    public static boolean countryRussia;
    public static boolean hasKnowInfo, hasKnowEmail;
    /**
     * True from onPause until the next onResume.
     */
    public static boolean paused;
    /**
     * Set to true by the listener onCreate registers on every preference change; nothing in this
     * class sets it back to false.
     */
    public static boolean prefferenceChanged;
    /**
     * Default until onCreate computes them; inchScale is densityDpi / 160, so a 480 dpi screen
     * gives 3.
     */
    public static float diagonalInches = 5;
    public static float inchScale = 1;
    public static Vibrator mVibrator;
    /** Ad-free period bought with coins: one day. */
    public static long NO_AD_COOLDOWN = 24L * 3600 * 1000;
    public static final Object mSync = new Object();
    public static final Object mSyncAllMagazinesArray = new Object();
    /**
     * Empty, not null, while nobody is signed in; signOut restores this value.
     */
    public static String mCurrentPlayerID = "";
    public static String mUserName;
    public static String mUserTitle;
    public static String mLeaderBoardScore;
    /** The player's raw leaderboard score sent with each result (scr2): 0 for a player who has none. */
    public static String mLeaderBoardRawScore = "0";
    /**
     * -1 means no rank is known: before sign-in, after a failed leaderboard load and after
     * sign-out.
     */
    public static long mLeaderBoardScoreRank = -1;
    public static MagazineInfo latestMagazineInfo;
    /** AES key and IV of the protocol and of the values kept in the preferences (shared with the server). */
    public static String s_NoAvailableScans = "pbk-local-key-16";
    public static byte[] IV = "pbk-local-iv--16".getBytes();

    /**
     * RC_SIGN_IN is handled in onActivityResult; the leaderboard and achievements screens start
     * with RC_UNUSED, whose results reach Billing and AuthUtil like any other code.
     */
    static final int RC_SIGN_IN = 9001;
    static final int RC_UNUSED = 5001;
    static final String LEADERBOARD_ID = "leaderboard_total_score";
    /** The free coin comes every three hours. */
    static final int COIN_PERIOD = 3 * 3600 * 1000;
    /**
     * DEFAULT_HINTS seeds "zhint" on the first start; DEFAULT_MAX_HINTS caps the hint count when
     * the preference MAX_HINT_COUNT is absent.
     */
    static final int DEFAULT_HINTS = 5;
    static final int DEFAULT_MAX_HINTS = 50;
    /**
     * Decoded once by getArrowBitmap and kept until cleanArrowBitmap; guarded by the class lock of
     * both.
     */
    private static Bitmap sArrowBitmap;
    /**
     * Bound to the main looper so toast can be called from the GL thread or a worker thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /** Firebase In-App Messaging keeps its listeners for the process: registered once. */
    private static InAppMessageHandler sInAppMessageHandler;

    /**
     * A non-null account is what isSignedIn tests; set in onConnected, cleared in signOut.
     */
    public GoogleSignInAccount googleAccount;
    public Player mCurrentPlayer;
    public CompositeDisposable disposables;
    /**
     * A value of 3 makes onConnected start resending stored score results on a new thread, then
     * resets it to 0.
     */
    public int afterSignAction;
    /**
     * Passed to ShopView.syncSet when dialog 117 is confirmed.
     */
    public int sync_year;
    /**
     * Opened by dialog 109; null when the cloud message carried "no" instead of a link.
     */
    public String m_infoLink;
    private DBUtil mDBUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The statics are set first so the later steps and the objects built here can reach them.
        Instance = this;
        r = getResources();
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // On failure the error is logged and mVersion stays 0 and mVersionName stays empty.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersion = info.versionCode;
            mVersionName = info.versionName;
        } catch (Exception e) {
            Log.e(TAG, "No package info", e);
        }
        // Any change to any key marks the preferences as changed.
        pref.registerOnSharedPreferenceChangeListener((p, key) -> prefferenceChanged = true);

        Settings.initSettingsListener(this);
        // lang picks the data folder, so puzzles are stored per language, e.g.
        // <appFolder>/.data/ru/ for Russian.
        lang = getLang(this);
        lang_ru = "ru".equals(lang);
        lang_es = "es".equals(lang);
        lang_pt = "pt".equals(lang);
        // True when the SIM country, or the locale country if there is no SIM country, is "ru" in
        // any case.
        countryRussia = "ru".equalsIgnoreCase(getCountry(this));
        DBUtil.DataPath = DBUtil.appFolder(this) + "/.data/" + lang + "/";
        mDBUtil = new DBUtil(this);

        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Physical size from pixels and dpi: 1080 × 1920 px at 420 dpi gives 2.57 and 4.57 inches,
        // so a diagonal of about 5.24 inches.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float xInches = dm.widthPixels / dm.xdpi;
        float yInches = dm.heightPixels / dm.ydpi;
        diagonalInches = (float) Math.sqrt(xInches * xInches + yInches * yInches);
        inchScale = dm.densityDpi / 160f;

        // Only initialised when no Firebase app exists yet, since initialising the default app a
        // second time throws.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder().setApplicationId("1:0:android:0").setProjectId("puzzlebook").build());
        }
        mRemoteConfig = new RemoteConfig();
        // Once remote config has finished initialising, CrossBonus checks for the other apps
        // installed on the device.
        mRemoteConfig.init(result -> CrossBonus.checkOtherAppInstalled(this, 0));
        fire_db = FirebaseFirestore.getInstance();
        if (sInAppMessageHandler == null) {
            sInAppMessageHandler = new InAppMessageHandler();
            FirebaseInAppMessaging.getInstance().addClickListener(sInAppMessageHandler);
            FirebaseInAppMessaging.getInstance().addImpressionListener(sInAppMessageHandler);
            FirebaseInAppMessaging.getInstance().setMessageDisplayComponent(sInAppMessageHandler);
        }
        // Billing connects now; later purchase results arrive through Billing.activityResult and
        // Billing.onNewIntent from the callbacks below.
        bill = new Billing(this);
        bill.connect();
        a = adModule = new AdModule(this);
        disposables = new CompositeDisposable();
        // On the first start "zhint" is saved as the encrypted text "5,<0–99>". getCryptInt reads
        // only the number before the comma, and the random suffix keeps the same count from always
        // being stored as the same string.
        if (!pref.contains("zhint")) {
            pref.edit().putString("zhint", DBUtil.encrypt(DEFAULT_HINTS + "," + (int) (Math.random() * 100))).commit();
        }
        hasKnowInfo = pref.getBoolean("hasinfo", false);
        hasKnowEmail = pref.getBoolean("hasmail", false);

        // The surface must exist before the textures and fonts, which are built with its texture
        // engine, and before MagazineUI, which gets the surface.
        mGLSurfaceView = new AngleSurfaceView(this);
        setContentView(mGLSurfaceView);
        AngleTextureEngine engine = mGLSurfaceView.getTextureEngine();
        mGameTexture = new AngleResourceTexture(engine, R.drawable.game_texture);
        keyboardTexture = new AngleResourceTexture(engine, R.drawable.keyboard_texture);
        // Sizes scale with the settings, e.g. a MAIN_FONT_SIZE of 1.5 would give a 42-size main
        // font; mainDigitFont is fixed at 32.
        mainFont = new AngleFont(engine, Typeface.DEFAULT, 28 * Settings.MAIN_FONT_SIZE, Typeface.NORMAL, 255, 255, 255, 255);
        mainBiggerFont = new AngleFont(engine, Typeface.DEFAULT, 40 * Settings.MAIN_FONT_SIZE, Typeface.BOLD, 255, 255, 255, 255);
        mainDigitFont = new AngleFont(engine, Typeface.DEFAULT, 32, Typeface.BOLD, 255, 255, 255, 255);
        keyboardFont = new AngleFont(engine, Typeface.DEFAULT, 36 * Settings.KEYBOARD_SIZE, Typeface.NORMAL, 255, 255, 255, 255);
        // Instance and the surface are set by now, so initCrossFont builds crossFont and
        // crossFontSmall as well as the typeface.
        initCrossFont();

        mMagazineUI = new MagazineUI(mGLSurfaceView, this);
        mGLSurfaceView.setUI(mMagazineUI);

        // The shop catalogue downloads on a new thread, and its result is handled on the main
        // thread. Success refreshes the book list and an error tells the shop view. The shop view
        // is null-checked because the UI may be gone by then. The subscription joins disposables
        // so onDestroy can cancel it.
        disposables.add(DownloadService.handleWork("shop", 0, this)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bundle -> {
                    if (mMagazineUI != null && mMagazineUI.mShopView != null) {
                        mMagazineUI.mShopView.updateBooks();
                    }
                }, throwable -> {
                    if (mMagazineUI != null && mMagazineUI.mShopView != null) {
                        mMagazineUI.mShopView.updateBooksFailed();
                    }
                }));
        // Called on every onCreate; the KEEP policy leaves already scheduled work untouched.
        scheduleWorkers();

        // A pending message in "cloud_message" has the form "type|link|title|text" and is removed
        // before display, so it shows once. "dialog|no|T|M" opens dialog 101 with OK only.
        // "dialog|<link>|T|M" opens dialog 109, whose OK opens the link. Any other type shows M as
        // a long toast. The limit of 4 lets the text contain '|', and fewer than four parts show
        // nothing.
        String cloudMessage = pref.getString("cloud_message", null);
        if (cloudMessage != null) {
            pref.edit().remove("cloud_message").commit();
            String[] parts = cloudMessage.split("\\|", 4);
            if (parts.length == 4) {
                if ("dialog".equals(parts[0])) {
                    m_infoLink = "no".equals(parts[1]) ? null : parts[1];
                    showOldDialog(m_infoLink == null ? 101 : 109, parts[2], parts[3]);
                } else {
                    toastLong(parts[3]);
                }
            }
        }
        // If an account from an earlier session exists, it is connected now. Otherwise the cloud
        // load is marked complete, because there is nothing to load.
        AuthUtil.restore_login();
        GoogleSignInAccount last = GoogleSignIn.getLastSignedInAccount(this);
        if (last != null) {
            onConnected(last);
        } else {
            CloudSaver.LOAD_COMPLETE = true;
        }
    }

    /**
     * Queues three uniquely named periodic jobs: coin check every 15 minutes (WorkManager's
     * minimum interval), magazine update every 2 hours, notifications every 6 hours. KEEP means a
     * job already queued under the name keeps its schedule. Any exception is logged and startup
     * continues.
     */
    private void scheduleWorkers() {
        try {
            // The manifest's startup provider initialises WorkManager; where it has not run, Game does.
            if (!WorkManager.isInitialized()) {
                WorkManager.initialize(getApplicationContext(), new androidx.work.Configuration.Builder().build());
            }
            WorkManager wm = WorkManager.getInstance(this);
            wm.enqueueUniquePeriodicWork("coins_check", ExistingPeriodicWorkPolicy.KEEP,
                    new PeriodicWorkRequest.Builder(CoinsCheckWorker.class, 15, TimeUnit.MINUTES).build());
            wm.enqueueUniquePeriodicWork("update_magazine", ExistingPeriodicWorkPolicy.KEEP,
                    new PeriodicWorkRequest.Builder(UpdateMagazineWorker.class, 2, TimeUnit.HOURS).build());
            wm.enqueueUniquePeriodicWork("notify_receiver", ExistingPeriodicWorkPolicy.KEEP,
                    new PeriodicWorkRequest.Builder(NotifyReceiverWorker.class, 6, TimeUnit.HOURS).build());
        } catch (Exception e) {
            Log.e(TAG, "Can't schedule workers", e);
        }
    }

    /**
     * Mirrors onPause in reverse order: surface before UI. The screen stays on only when the
     * setting is on and a puzzle page is open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        Settings.initSettingsListener(this);
        if (mGLSurfaceView != null) {
            mGLSurfaceView.onResume();
        }
        if (mMagazineUI != null) {
            mMagazineUI.onResume();
            setWakeLock(Settings.KEEP_SCREEN_ON && mMagazineUI.mPageView != null);
        }
        CrossBonus.resume();
    }

    /**
     * paused is set first; the UI pauses before the surface, and the framework's onPause runs
     * last.
     */
    @Override
    protected void onPause() {
        paused = true;
        CrossBonus.pause();
        if (mMagazineUI != null) {
            mMagazineUI.onPause();
        }
        if (mGLSurfaceView != null) {
            mGLSurfaceView.onPause();
        }
        super.onPause();
    }

    /**
     * The UI is destroyed and the subscriptions disposed, so the shop download callbacks no longer
     * run; Instance is released only if no newer Game has replaced it.
     */
    @Override
    protected void onDestroy() {
        if (mMagazineUI != null) {
            mMagazineUI.destroy();
        }
        if (disposables != null) {
            disposables.dispose();
        }
        mMagazineUI = null;
        if (Instance == this) {
            Instance = null;
        }
        super.onDestroy();
    }

    /**
     * Sign-in results end here. On success onConnected runs, and on failure a "not signed" toast
     * shows. Every other request code is passed to both Billing and AuthUtil.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    onConnected(task.getResult());
                } else {
                    toastShort(r.getString(R.string.not_signed));
                }
            });
            return;
        }
        Billing.activityResult(requestCode, resultCode, data);
        AuthUtil.activityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Billing.onNewIntent(intent);
    }

    /**
     * MagazineUI sees every key event first; only events it does not consume reach the framework,
     * e.g. back when no view handles it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mMagazineUI != null && mMagazineUI.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mMagazineUI != null) {
            mMagazineUI.onConfigurationChanged(newConfig);
        }
    }

    // ---- sign-in (Google Play Games) ----

    private void onConnected(GoogleSignInAccount account) {
        googleAccount = account;
        Games.getPlayersClient(this, account).getCurrentPlayer().addOnSuccessListener(player -> {
            mCurrentPlayer = player;
            mCurrentPlayerID = player.getPlayerId();
            mUserName = player.getDisplayName();
            mUserTitle = account.getEmail();
            loadLeaderBoardScore();
        });
        CloudSaver.loadMagazine(null, pref);
        CloudSaver.LOAD_COMPLETE = true;
        int pending = getCryptInt(pref, "lead_load", 0);
        if (pending > 0 && submitScore(pending)) {
            pref.edit().remove("lead_load").commit();
        }
        if (afterSignAction == 3) {
            afterSignAction = 0;
            new Thread(DBUtil::resendScoreResult, "Resend score thread").start();
        }
    }

    /** The player's rank and raw score for the login card and the score requests. */
    private void loadLeaderBoardScore() {
        Games.getLeaderboardsClient(this, googleAccount).loadCurrentPlayerLeaderboardScore(LEADERBOARD_ID,
                LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).addOnCompleteListener(task -> {
            LeaderboardScore score = task.isSuccessful() && task.getResult() != null ? task.getResult().get() : null;
            mLeaderBoardScore = score != null ? score.getDisplayRank() : null;
            mLeaderBoardRawScore = score != null ? String.valueOf(score.getRawScore()) : "0";
            mLeaderBoardScoreRank = score != null ? score.getRank() : -1;
            if (mMagazineUI != null && mMagazineUI.mShopView != null) {
                mMagazineUI.mShopView.mButtonsPane.loginPane.updateUserTexture(true);
            }
        });
    }

    public boolean isSignedIn() {
        return googleAccount != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return googleAccount;
    }

    /**
     * Posted to the UI thread so any thread can call it; the result comes back to onActivityResult
     * as RC_SIGN_IN.
     */
    public void startSignInIntent() {
        runOnUiThread(() -> startActivityForResult(
                GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent(), RC_SIGN_IN));
    }

    /**
     * Resets every player field to its signed-out value, and refreshes the login pane if the shop
     * is shown; silent suppresses only the toast.
     */
    public void signOut(boolean silent) {
        GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        googleAccount = null;
        mCurrentPlayer = null;
        mCurrentPlayerID = "";
        mUserName = null;
        mUserTitle = null;
        mLeaderBoardScore = null;
        mLeaderBoardRawScore = "0";
        mLeaderBoardScoreRank = -1;
        if (mMagazineUI != null && mMagazineUI.mShopView != null) {
            mMagazineUI.mShopView.mButtonsPane.loginPane.updateUserTexture(true);
        }
        if (!silent) {
            toastShort(r.getString(R.string.sign_out));
        }
    }

    public void doSignOut() {
        signOut(false);
    }

    /**
     * When signed out it starts the sign-in flow and returns, and the leaderboard is not opened
     * afterwards by this code.
     */
    public void doShowLeaderBoard() {
        if (!isSignedIn()) {
            startSignInIntent();
            return;
        }
        Games.getLeaderboardsClient(this, googleAccount).getLeaderboardIntent(LEADERBOARD_ID)
                .addOnSuccessListener(intent -> startActivityForResult(intent, RC_UNUSED));
    }

    public void showAchievements() {
        if (!isSignedIn()) {
            startSignInIntent();
            return;
        }
        Games.getAchievementsClient(this, googleAccount).getAchievementsIntent()
                .addOnSuccessListener(intent -> startActivityForResult(intent, RC_UNUSED));
    }

    /** Play Games has no quests any more: the menu item shows the achievements. */
    public static void showQuests() {
        if (Instance != null) {
            Instance.showAchievements();
        }
    }

    /**
     * Returns false without submitting when signed out, so callers can keep the score for later.
     * After submitting, the rank and raw score are loaded again.
     */
    public boolean submitScore(int score) {
        if (!isSignedIn()) {
            return false;
        }
        Games.getLeaderboardsClient(this, googleAccount).submitScore(LEADERBOARD_ID, score);
        loadLeaderBoardScore();
        return true;
    }

    /**
     * Silently does nothing when there is no Activity or no signed-in account; nothing is queued
     * for later.
     */
    public static void unlockAchivement(String achievementId) {
        Game g = Instance;
        if (g != null && g.isSignedIn()) {
            Games.getAchievementsClient(g, g.googleAccount).unlock(achievementId);
        }
    }

    public static void incrementEvent(String eventId, int n) {
        Game g = Instance;
        if (g != null && g.isSignedIn()) {
            Games.getEventsClient(g, g.googleAccount).increment(eventId, n);
        }
    }

    /**
     * The stored "aname" wins over the account email; the result is null when neither exists.
     */
    public static String getAccountName() {
        String name = pref != null ? pref.getString("aname", null) : null;
        if (name == null && Instance != null && Instance.googleAccount != null) {
            name = Instance.googleAccount.getEmail();
        }
        return name;
    }

    // ---- analytics: no analytics service is in the project, events go to the system log ----

    public static void sendTrackEvent(String category, String action, long value, String label) {
        android.util.Log.v(TAG, "event " + category + "/" + action + "/" + label + "=" + value);
    }

    public static void sendTrackAdEvent(String category, String action, String label, int value) {
        android.util.Log.v(TAG, "ad event " + category + "/" + action + "/" + label + "=" + value);
    }

    public static void sendTrackPurchase(String orderId, String name, String sku, String category, double price, int qty, String currency) {
        android.util.Log.v(TAG, "purchase " + orderId + " " + sku + " " + price + " " + currency);
    }

    public static void sendErrorTrackEvent(String text, Throwable tr) {
        android.util.Log.w(TAG, "error event: " + text);
    }

    // ---- toasts and dialogs, from any thread ----

    public static void toastLong(String text) {
        toast(text, Toast.LENGTH_LONG, 0);
    }

    public static void toastShort(String text) {
        toast(text, Toast.LENGTH_SHORT, 0);
    }

    public static void toastShortColor(String text, int color) {
        toast(text, Toast.LENGTH_SHORT, color);
    }

    /**
     * The Activity is read when the post runs, not when toast is called; if it is gone the text
     * goes to the log. Colour 0 keeps the default toast. Any other colour replaces its view with a
     * TextView in that colour on a dark grey background at alpha 220 of 255.
     */
    private static void toast(String text, int length, int color) {
        sMainHandler.post(() -> {
            Game g = Instance;
            if (g == null) {
                android.util.Log.v(TAG, "toast without activity: " + text);
                return;
            }
            Toast t = Toast.makeText(g, text, length);
            if (color != 0) {
                TextView view = new TextView(g);
                view.setText(text);
                view.setTextColor(color);
                view.setBackgroundColor(Color.argb(220, 32, 32, 32));
                view.setPadding(24, 16, 24, 16);
                t.setView(view);
            }
            t.show();
        });
    }

    public void showOldDialog(int id, String title, String msg) {
        showOldDialog(id, title, msg, null, null);
    }

    public void showOldDialog(int id, String title, String msg, String extra) {
        showOldDialog(id, title, msg, extra, null);
    }

    /**
     * Runs on the UI thread and is skipped once the Activity is finishing. Id 101 shows OK only,
     * with no action. For other ids, OK runs the given listener or else dialogAction(id), and
     * Cancel runs the given listener; a null listener just closes the dialog.
     */
    public void showOldDialog(final int id, final String title, final CharSequence msg, final String extra, final DialogInterface.OnClickListener listener) {
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(title).setMessage(msg);
            DialogInterface.OnClickListener action = listener != null ? listener : (dialog, which) -> dialogAction(id);
            if (id == 101) {
                b.setPositiveButton(android.R.string.ok, null);
            } else {
                b.setPositiveButton(android.R.string.ok, action);
                b.setNegativeButton(android.R.string.cancel, listener);
            }
            b.show();
        });
    }

    /** The positive button of the dialogs shown with showOldDialog. */
    void dialogAction(int id) {
        switch (id) {
            case 103:
                startSignInIntent();
                break;
            case 105:
                if (mMagazineUI != null && mMagazineUI.mPageView != null) {
                    mMagazineUI.mPageView.applyHint();
                }
                break;
            case 106:
                bill.purchase(Billing.SKU_HINT);
                break;
            case 107:
                if (mMagazineUI != null && mMagazineUI.mPageView != null) {
                    mMagazineUI.mPageView.resetPuzzle();
                }
                break;
            case 109:
                if (m_infoLink != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_infoLink)));
                }
                break;
            case 112:
                bill.subscribe(Billing.SKU_SUBSCRIBE_200);
                break;
            case 113:
                if (CoinsDialog.mInstance != null) {
                    // Run on its own thread rather than on the UI thread the click arrives on.
                    new Thread(CoinsDialog.mInstance::addCoinsForEmail, "Coins for email thread").start();
                }
                break;
            case 117:
                if (mMagazineUI != null && mMagazineUI.mShopView != null) {
                    mMagazineUI.mShopView.syncSet(sync_year);
                }
                break;
            case 118:
                PuzzleWrapper.updateNextGame(PuzzleWrapper.retry_game);
                break;
            default:
                break;
        }
    }

    public void showOkDialog(String message) {
        showOldDialog(101, r.getString(R.string.info), message);
    }

    public void showOkDialog(String title, String htmlMessage) {
        showOldDialog(101, title, Html.fromHtml(htmlMessage), null, null);
    }

    /** Shows a how-to hint once; returns whether it was shown now. */
    public boolean showHowToDialog(int stringRes) {
        String key = "howto_" + r.getResourceEntryName(stringRes);
        if (pref.getBoolean(key, false)) {
            return false;
        }
        pref.edit().putBoolean(key, true).commit();
        showOldDialog(101, r.getString(R.string.info), r.getString(stringRes));
        return true;
    }

    public void showHowToDialogThread(int titleRes, int msgRes) {
        showOldDialog(101, r.getString(titleRes), r.getString(msgRes));
    }

    // ---- coins, hints and the values kept encrypted in the preferences ----

    public static String getHash() {
        return getHash(pref);
    }

    /** The player's id on the server: made once and kept in "lhash". */
    public static synchronized String getHash(SharedPreferences p) {
        if (p == null) {
            return null;
        }
        String hash = p.getString("lhash", null);
        if (hash == null) {
            hash = DBUtil.getHash(UUID.randomUUID().toString());
            if (hash != null) {
                p.edit().putString("lhash", hash).commit();
            }
        }
        return hash;
    }

    /**
     * Decrypts the stored text and parses the part before the first comma, e.g. "7,42" gives 7. A
     * missing key, a failed decryption or a non-number all return def.
     */
    static int getCryptInt(SharedPreferences p, String key, int def) {
        try {
            String v = DBUtil.decrypt(p.getString(key, null));
            return v == null ? def : Integer.parseInt(v.split(",")[0].trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static int getIntCrypt(String key, int def) {
        return getCryptInt(pref, key, def);
    }

    /**
     * Stored without the random suffix; getCryptInt reads both forms the same way.
     */
    public static void setIntCrypt(String key, int value) {
        pref.edit().putString(key, DBUtil.encrypt("" + value)).commit();
    }

    /**
     * Shares the class lock with addCoin, consumeCoins and updateCoins, so a read-modify-write of
     * "zcoin" never interleaves with another.
     */
    public static synchronized int getCoins(SharedPreferences p) {
        return getCryptInt(p, "zcoin", 0);
    }

    /**
     * Reads the stored value the same way whatever reload is.
     */
    public static int getCoins(SharedPreferences p, boolean reload) {
        return getCoins(p);
    }

    private static void setCoins(SharedPreferences p, int coins) {
        p.edit().putString("zcoin", DBUtil.encrypt(coins + "," + (int) (Math.random() * 100))).commit();
    }

    /**
     * A null p falls back to the global preferences, and the call returns if those are not set
     * yet. With timed, the free-coin timer restarts: "cnt_time" gets the full COIN_PERIOD and
     * "zc1" the current elapsedRealtime.
     */
    public static synchronized void addCoin(SharedPreferences p, int count, boolean timed, int source, String info) {
        if (p == null) {
            p = pref;
        }
        if (p == null) {
            return;
        }
        setCoins(p, getCoins(p) + count);
        if (timed) {
            p.edit().putString("cnt_time", DBUtil.encrypt("" + COIN_PERIOD))
                    .putString("zc1", DBUtil.encrypt("" + SystemClock.elapsedRealtime())).commit();
        }
        sendTrackEvent("coins", "add " + source, count, info);
    }

    /**
     * Fails without changing the balance when it is too small, e.g. 3 coins and a cost of 5 return
     * false; the balance never goes negative here.
     */
    public static synchronized boolean consumeCoins(int count, SharedPreferences p, int reason, String info) {
        int coins = getCoins(p);
        if (coins < count) {
            return false;
        }
        setCoins(p, coins - count);
        sendTrackEvent("coins", "consume " + reason, -count, info);
        return true;
    }

    /**
     * The result is clamped at zero: 3 coins and a delta of -5 leave 0.
     */
    public static synchronized void updateCoins(int delta, SharedPreferences p) {
        setCoins(p, Math.max(0, getCoins(p) + delta));
    }

    public static int getCoinsTimeLeft(SharedPreferences p) {
        return getCryptInt(p, "cnt_time", 0);
    }

    /**
     * The stored time left minus the time since the "zc1" mark, both in milliseconds of
     * elapsedRealtime. For example, 10,800,000 stored and 3,600,000 passed give 7,200,000. A
     * missing mark counts as now, and a mark later than now counts as no time passed, so the
     * result stays between 0 and the stored value.
     */
    public static int getCoinsCorrectedTimeLeft(SharedPreferences p) {
        long now = SystemClock.elapsedRealtime();
        long passed = now - DBUtil.getCodedLong(p, "zc1", now);
        if (passed < 0) {
            passed = 0;
        }
        return (int) Math.max(0, getCoinsTimeLeft(p) - passed);
    }

    public static int getHintsCount() {
        return getCryptInt(pref, "zhint", 0);
    }

    public static int getMaxHintsCount() {
        return pref.getInt("MAX_HINT_COUNT", DEFAULT_MAX_HINTS);
    }

    /**
     * The new count is clamped to 0..max: 3 hints minus 5 gives 0; 60 hints minus 5 with a cap of
     * 50 gives 50. A negative n adds hints up to the cap.
     */
    public static void consumeHints(int n) {
        int hints = Math.min(Math.max(0, getHintsCount() - n), getMaxHintsCount());
        pref.edit().putString("zhint", DBUtil.encrypt(hints + "," + (int) (Math.random() * 100))).commit();
    }

    /**
     * The new total is written only when save is true.
     */
    public void addLoyality(int points, boolean save) {
        int value = getCryptInt(pref, "loyality", 0) + points;
        if (save) {
            setIntCrypt("loyality", value);
        }
    }

    public int getLoyality() {
        return getCryptInt(pref, "loyality", 0);
    }

    /**
     * The coins are added as source 4 without restarting the free-coin timer, then a long toast
     * announces them.
     */
    public static void sendGift(int n) {
        addCoin(pref, n, false, 4, "gift");
        toastLong(String.format(r.getString(R.string.gift_receive), r.getString(R.string.gifts), "" + n));
    }

    // ---- language, modes and helpers ----

    public static String getLang(Context context) {
        int force = 0;
        try {
            force = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("FORCE_LANGUAGE", "0"));
        } catch (Exception ignored) {
        }
        switch (force) {
            case 1: return "ru";
            case 2: return "en";
            case 3: return "es";
            case 4: return "pt";
            default: break;
        }
        String l = Locale.getDefault().getLanguage();
        if ("ru".equals(l) || "uk".equals(l) || "be".equals(l) || "kk".equals(l)) {
            return "ru";
        }
        if ("es".equals(l) || "pt".equals(l)) {
            return l;
        }
        return "en";
    }

    /**
     * The SIM country is used only when it is a two-letter code; otherwise, or if the lookup
     * throws, the locale's country is used, which may be empty.
     */
    public static String getCountry(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String c = tm != null ? tm.getSimCountryIso() : null;
            if (c != null && c.length() == 2) {
                return c.toLowerCase(Locale.US);
            }
        } catch (Exception ignored) {
        }
        return Locale.getDefault().getCountry().toLowerCase(Locale.US);
    }

    public static boolean isRu() {
        return lang_ru;
    }

    /**
     * Each link of the chain is null-checked, so without an open page or magazine the answer is
     * false.
     */
    public static boolean isChampionatMode() {
        return mMagazineUI != null && mMagazineUI.mPageView != null && mMagazineUI.mPageView.Magazine != null
                && mMagazineUI.mPageView.Magazine._mi != null && mMagazineUI.mPageView.Magazine._mi.isChampionat();
    }

    public static boolean isChallengeMode() {
        return mMagazineUI != null && mMagazineUI.mPageView != null && mMagazineUI.mPageView.Magazine != null
                && mMagazineUI.mPageView.Magazine._mi != null && mMagazineUI.mPageView.Magazine._mi.isChallenge();
    }

    public static boolean isOnlineMode() {
        return isChampionatMode() || isChallengeMode();
    }

    public static boolean isNullOrWhitespace(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** No ad network with a consent form is in the project. */
    public static boolean isGDPR() {
        return false;
    }

    public static void revokeGDPR() {
        sendTrackEvent("gdpr", "revoke", 0, "");
    }

    /**
     * Does nothing without an Activity; the flag is changed on the UI thread, where the window
     * must be changed.
     */
    public static void setWakeLock(final boolean on) {
        final Game g = Instance;
        if (g == null) {
            return;
        }
        g.runOnUiThread(() -> {
            if (on) {
                g.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                g.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /** Neither store's review service is in the project: the prompt counts as done. */
    public static void askReviewRuStore() {
        if (pref != null) {
            pref.edit().putBoolean("has_review", true).commit();
        }
    }

    public void LaunchReviewFlow() {
        askReviewRuStore();
    }

    /** App invites were a Firebase service that no longer exists; nothing is pending. */
    public void handleInvites() {
    }

    /** Crowdfunding state of the month: pref "crinfo_<month>", then the magazine opens. */
    public void loadCrowdInformation(final MagazineInfo info, final boolean withAd) {
        CrowdRequestDone = true;
        runOnUiThread(() -> {
            if (mMagazineUI != null) {
                mMagazineUI.loadMagazine(info, withAd);
            }
        });
    }

    /**
     * The first call decides the bitmap. A magazine with customArrows loads arrows.png from its
     * data folder, and otherwise or on failure the bundled resource is decoded with inScaled off,
     * keeping its pixel size. Later calls return the cached bitmap whatever magazine is passed,
     * until cleanArrowBitmap.
     */
    public static synchronized Bitmap getArrowBitmap(Magazine magazine) {
        if (sArrowBitmap == null) {
            if (magazine != null && magazine.customArrows) {
                sArrowBitmap = BitmapFactory.decodeFile(DBUtil.DataPath + magazine.id + "/arrows.png");
            }
            if (sArrowBitmap == null) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inScaled = false;
                sArrowBitmap = BitmapFactory.decodeResource(r, R.drawable.arrows, o);
            }
        }
        return sArrowBitmap;
    }

    /**
     * Only drops the reference, so the next getArrowBitmap decodes again.
     */
    public static synchronized void cleanArrowBitmap() {
        sArrowBitmap = null;
    }

    /** Rebuilds the crossword fonts for Settings.CROSS_FONT; before the surface exists only the typeface is set. */
    public static void initCrossFont() {
        // CROSS_FONT 0 is sans normal, 2 serif bold, 3 monospace bold; 1 and any other value are
        // sans bold.
        switch (Settings.CROSS_FONT) {
            case 0: mDefaultCrossFontTypeFace = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL); break;
            case 2: mDefaultCrossFontTypeFace = Typeface.create(Typeface.SERIF, Typeface.BOLD); break;
            case 3: mDefaultCrossFontTypeFace = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD); break;
            default: mDefaultCrossFontTypeFace = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD); break;
        }
        // Before onCreate has made the surface, only the typeface changes; onCreate calls this
        // again once the surface exists.
        if (Instance == null || Instance.mGLSurfaceView == null) {
            return;
        }
        AngleTextureEngine engine = Instance.mGLSurfaceView.getTextureEngine();
        // Two sizes of the same typeface, 64 and 32, both white and opaque; the previous fonts are
        // replaced, not changed.
        crossFont = new AngleFont(engine, mDefaultCrossFontTypeFace, 64, Typeface.NORMAL, 255, 255, 255, 255);
        crossFontSmall = new AngleFont(engine, mDefaultCrossFontTypeFace, 32, Typeface.NORMAL, 255, 255, 255, 255);
    }
}
