package com.obnevo.puzzlebook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.crosswordshop2.R;
import com.obnevo.puzzlebook.util.Base64;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubs.server.PuzzleServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in and launches Game as Android would, with the app's own settings
 * pointing at the stand-in: pref current_url_2, the cached remote config (server_ip and
 * cross_game_bonus_url) and the emergency URL.
 */
public final class TestApp {
    private static PuzzleServer server;

    private TestApp() {
    }

    public static synchronized PuzzleServer server() throws Exception {
        if (server == null) {
            server = PuzzleServer.start(0, new File("stubs/server-data"));
        }
        return server;
    }

    /** Points the app at the server stand-in; call before the launch. */
    public static void configure() throws Exception {
        PuzzleServer s = server();
        android.app.Application app = RuntimeEnvironment.getApplication();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
        p.edit().putString("current_url_2", s.puzzleshopUrl()).commit();
        String json = "{\"server_ip\":\"" + s.puzzleshopUrl() + "\",\"cross_game_bonus_url\":\"" + s.bonusUrl() + "\"}";
        File folder = DBUtil.appFolder(app);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "config.json"))) {
            out.write(Base64.encode(DBUtil.compressZip(json)).getBytes(StandardCharsets.UTF_8));
        }
        CrossBonus.mBonusURL = s.bonusUrl();
        CrossBonus.mPayURL = s.payUrl();
        DBUtil.mMagazineEmergencyURL = s.baseUrl() + "pshop/";
    }

    public static ActivityController<Game> launch() throws Exception {
        configure();
        return Robolectric.buildActivity(Game.class).setup();
    }

    /**
     * Game launched and its shelf filled from the server stand-in's catalog. The how-to dialog that the process's
     * first sync shows a second later is closed with OK, as a new user would, before the test goes on.
     */
    public static Game start() throws Exception {
        boolean howTo = !ShopView.first_run;
        launch();
        if (!waitFor(() -> Game.mMagazineUI != null && Game.mMagazineUI.mShopView.mShelfPane.allBooks.size() > 0, 30000)) {
            throw new AssertionError("the shelf stays empty");
        }
        dismissHowTo(howTo);
        return Game.Instance;
    }

    /** Closes the how-to dialog when the launch made the process's first sync (ShopView.first_run was false). */
    static void dismissHowTo(boolean firstSync) {
        if (firstSync && !waitFor(TestApp::closeHowTo, 5000)) {
            throw new AssertionError("the how-to dialog does not show");
        }
    }

    private static boolean closeHowTo() {
        Dialog d = dialogWith(Game.r.getString(R.string.how_start));
        if (d != null) {
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return d != null;
    }

    /** The dialog on screen whose message holds the text, or null. */
    static Dialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (d.isShowing() && message != null && message.getText().toString().contains(text)) {
                return d;
            }
        }
        return null;
    }

    public static ShopView.Book book(int id) {
        for (ShopView.Book b : Game.mMagazineUI.mShopView.mShelfPane.allBooks) {
            if (b.id == id) {
                return b;
            }
        }
        throw new AssertionError("magazine " + id + " is not on the shelf");
    }

    /** Taps a free magazine's cover action as ShopView does: download if needed, then open its page screen. */
    public static PageScreen openMagazine(int id) {
        Game.mMagazineUI.mShopView.loadMagazine(book(id));
        if (!waitFor(() -> Game.mMagazineUI.mPageView != null && Game.mMagazineUI.mPageView.Magazine != null
                && String.valueOf(id).equals(Game.mMagazineUI.mPageView.Magazine.id), 30000)) {
            throw new AssertionError("magazine " + id + " does not open");
        }
        return Game.mMagazineUI.mPageView;
    }

    /** Turns to a page and gives the page object with that element id, as the page screen builds it. */
    public static PageObject puzzle(int page, String elementId) {
        PageScreen screen = Game.mMagazineUI.mPageView;
        screen.setPageIndex(page);
        PageObject o = screen.getPageObjectById(elementId);
        if (o == null) {
            throw new AssertionError("no object " + elementId + " on page " + page);
        }
        return o;
    }

    /** Runs the main looper until the condition holds; false when the time runs out. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
