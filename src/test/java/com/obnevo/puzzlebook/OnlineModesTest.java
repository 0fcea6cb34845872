package com.obnevo.puzzlebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.angle.AngleSurfaceView;
import com.crosswordshop2.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obnevo.puzzlebook.model.PageElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubs.server.PuzzleServer;

/**
 * The championship and duel modes, played from Game against the server stand-in. The opponent is
 * a second player who talks to the server over HTTP as the app does. Magazine 2002 is a
 * championship that has not started (registration is open); the test moves the server's clock to
 * its start to play it. The match puzzle is the sudoku of SOLUTIONS.md ("match/sudoku").
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineModesTest {
    private static final String SUDOKU = "dynamic_wrapper_sudoku";
    /** The match sudoku's empty cells (x, y, digit). */
    private static final int[][] SUDOKU_ENTRIES = {{1, 0, 3}, {6, 1, 5}, {3, 2, 5}, {8, 3, 8}, {0, 4, 6},
            {4, 5, 5}, {7, 6, 8}, {2, 7, 3}, {5, 8, 5}};

    @Test
    public void championshipRegisterPlayAndRank() throws Exception {
        PuzzleServer server = TestApp.server();
        TestApp.start();
        String rival = "rival" + Game.getHash();
        String rivalId = "rival." + Game.getHash() + "@example.test";
        signIn(rivalId);
        signIn("me." + Game.getHash() + "@example.test");
        Game.addCoin(Game.pref, Settings.CHAMP_COINS_PRICE + 5, false, 0, "test");
        int coins = Game.getCoins(Game.pref);

        PageScreen screen = openOnline(2002);
        ChampionatRegister register = (ChampionatRegister) turnTo(0, "register");
        awaitText(register, str(R.string.register));
        tap(register, register.mSett.width / 2f, 785);
        step(30);
        assertTrue("no registration", TestApp.waitFor(() -> ShadowToast.showedToast(str(R.string.successfully_registered)), 10000));
        assertEquals(coins - Settings.CHAMP_COINS_PRICE, Game.getCoins(Game.pref));
        assertEquals("0", ask("pchamp", "champregister", rival + ",2002,,"));

        // the championship starts: the rival opens the day's game and starts it well before us
        long shift = new SimpleDateFormat("dd.MM.yyyy").parse("01.01.2099").getTime() + 3600_000L - System.currentTimeMillis();
        server.shiftClock(shift);
        try {
            ask("puzzleshop", "champsync", "," + rival + "," + rivalId);
            String[] rivalGame = decrypt(ask("pchamp", "nextgame", rival + ",2002")).split(",");
            String game = rival + ",2002," + rivalGame[13];
            assertEquals("0", ask("pchamp", "startgame", game + ",en"));
            server.shiftClock(10_000);
            shift += 10_000;

            ChampionatGames games = (ChampionatGames) turnTo(2, "games");
            awaitText(games, str(R.string.play_game));
            awaitText(games, rivalId);
            tap(games, 300, 290);
            Sudoku sudoku = awaitPuzzle(screen, 3);
            screen.keyEnter(0, KeyboardView.BTN_HELP);
            assertNull("hints are off online", screen._hintObject);

            assertTrue(Integer.parseInt(ask("pchamp", "endgame", game)) >= 10);
            solve(sudoku);
            assertTrue("result not sent", TestApp.waitFor(() -> ShadowToast.showedToast(str(R.string.champ_result_registered)), 10000));
            awaitText(games, str(R.string.you_win));

            ChampionatRankTable ranks = (ChampionatRankTable) turnTo(1, "ranks");
            awaitText(ranks, str(R.string.rank_your_result));
            assertEquals(1, ranks.mMyOwnRank.place);
            assertEquals(1, ranks.mMyOwnRank.wins);
            assertEquals(3, ranks.mMyOwnRank.score);
            assertEquals(2, ranks._ranks.length);
        } finally {
            server.shiftClock(-shift);
        }
    }

    @Test
    public void registrationWithTooFewCoinsIsRefused() throws Exception {
        TestApp.start();
        signIn("poor." + Game.getHash() + "@example.test");
        Game.updateCoins(Settings.CHAMP_COINS_PRICE - 1 - Game.getCoins(Game.pref), Game.pref);

        openOnline(2002);
        ChampionatRegister register = (ChampionatRegister) turnTo(0, "register");
        awaitText(register, str(R.string.register));
        tap(register, register.mSett.width / 2f, 785);
        step(30);
        assertTrue("no word of too few coins", TestApp.waitFor(() -> ShadowToast.showedToast(str(R.string.no_coins)), 5000));
        assertEquals(Settings.CHAMP_COINS_PRICE - 1, Game.getCoins(Game.pref));
        assertEquals("registered", "0", decrypt(ask("pchamp", "champinfo", Game.getHash() + ",2002")).split(",")[4]);
        assertTrue(render(register).contains(str(R.string.register)));
    }

    @Test
    public void runningChampionshipShowsItsStatistic() throws Exception {
        TestApp.start();
        signIn("fan." + Game.getHash() + "@example.test");
        openOnline(2001);
        ChampionatRegister register = (ChampionatRegister) turnTo(0, "register");
        awaitRender(register, t -> !register.mSett.visible, "giving way to the statistic once the championship runs");
        ChampionatStatistic stats = (ChampionatStatistic) turnTo(0, "stats");
        assertTrue(stats.Settings_2.visible);
        awaitText(stats, str(R.string.champ_end_date));
    }

    /** 2002 ends in 2099, more seconds away than an int holds: the statistic still counts down, not "finished". */
    @Test
    public void farChampionshipIsNotFinished() throws Exception {
        TestApp.start();
        signIn("early." + Game.getHash() + "@example.test");
        openOnline(2002);
        ChampionatStatistic stats = (ChampionatStatistic) turnTo(0, "stats");
        awaitText(stats, str(R.string.champ_end_date));
        assertFalse(render(stats).contains(str(R.string.champ_finished)));
    }

    @Test
    public void duelQueueLeaveAndPlay() throws Exception {
        PuzzleServer server = TestApp.server();
        TestApp.start();
        String rival = "rival" + Game.getHash();
        String rivalId = "rival." + Game.getHash() + "@example.test";
        signIn(rivalId);
        signIn("me." + Game.getHash() + "@example.test");
        ask("puzzleshop", "champsync", "," + rival + "," + rivalId);

        // queue (sudoku, free, right now), leave, queue again
        PageScreen screen = openOnline(10001);
        ChallengeQueue queue = (ChallengeQueue) turnTo(0, "queue");
        Button submit = (Button) screen.getPageObjectById("submit");
        Button leave = (Button) screen.getPageObjectById("leave");
        awaitRender(queue, t -> submit.mSett.visible, "the queue button");
        tap(submit, submit.mSett.width / 2f, submit.mSett.height / 2f);
        awaitRender(queue, t -> t.contains(str(R.string.already_in_queue)) && leave.mSett.visible && !submit.mSett.visible, "in the queue");
        tap(leave, leave.mSett.width / 2f, leave.mSett.height / 2f);
        awaitRender(queue, t -> !t.contains(str(R.string.already_in_queue)) && submit.mSett.visible && !leave.mSett.visible, "out of the queue");
        tap(submit, submit.mSett.width / 2f, submit.mSett.height / 2f);
        awaitRender(queue, t -> t.contains(str(R.string.already_in_queue)), "in the queue again");

        // the rival queues for the same game: a duel; he starts it well before us
        assertEquals("1", decrypt(ask("pchallenge", "queueregister", rival + ",10001,1,1,1")));
        String[] rivalGame = decrypt(ask("pchallenge", "nextgame", rival + ",10001")).split(",");
        String game = rival + ",10001," + rivalGame[13];
        long shift = 0;
        try {
            assertEquals("0", ask("pchamp", "startgame", game + ",en"));
            server.shiftClock(10_000);
            shift += 10_000;

            ChallengeGames duels = (ChallengeGames) turnTo(1, "duels");
            awaitText(duels, str(R.string.play_game));
            awaitText(duels, str(R.string.game_sudoku1) + ", " + str(R.string.interest));
            awaitText(duels, rivalId);
            tap(duels, 300, 290);
            Sudoku sudoku = awaitPuzzle(screen, 2);
            assertTrue(Integer.parseInt(ask("pchallenge", "endgame", game)) >= 10);
            solve(sudoku);
            assertTrue("result not sent", TestApp.waitFor(() -> ShadowToast.showedToast(str(R.string.champ_result_registered)), 10000));
            awaitText(duels, str(R.string.you_win));
        } finally {
            server.shiftClock(-shift);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String str(int id) {
        return Game.r.getString(id);
    }

    /** Signs in to Play Games as the sign-in screen answers Game (RC_SIGN_IN). */
    private static void signIn(String email) {
        Intent data = new Intent();
        data.putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account(email, "com.google")));
        Game.Instance.onActivityResult(Game.RC_SIGN_IN, Activity.RESULT_OK, data);
        assertTrue("not signed in", TestApp.waitFor(() -> email.equals(Game.mCurrentPlayerID), 5000));
    }

    /** Opens a championship or duel magazine from the shelf's championships list. */
    private static PageScreen openOnline(int id) {
        ShopView.Book book = null;
        for (ShopView.Book b : Game.mMagazineUI.mShopView.mShelfPane.championshipBooks) {
            if (b.id == id) {
                book = b;
            }
        }
        assertNotNull("magazine " + id + " is not among the championships", book);
        Game.mMagazineUI.mShopView.loadMagazine(book);
        assertTrue("magazine " + id + " does not open", TestApp.waitFor(() -> Game.mMagazineUI.mPageView != null
                && Game.mMagazineUI.mPageView.Magazine != null
                && String.valueOf(id).equals(Game.mMagazineUI.mPageView.Magazine.id), 30000));
        step(1);
        return Game.mMagazineUI.mPageView;
    }

    /** Records the texts a page object draws. */
    private static final class TextCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();

        TextCanvas() {
            super(Bitmap.createBitmap(Math.max(1, AngleSurfaceView.roWidth), Math.max(1, AngleSurfaceView.roHeight), Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            super.drawText(text, x, y, paint);
        }
    }

    /**
     * A frame: the screen places the object (PageScreen.draw) and its page texture is rendered as
     * PuzzlePageTexture does; gives what the object drew.
     */
    private static List<String> render(PageObject o) {
        PageScreen screen = Game.mMagazineUI.mPageView;
        o.updatePageState(screen.getPageX(), screen.Dy, screen.BScale * screen.Scale);
        float s = Math.min(AngleSurfaceView.roHeight / 2048f, AngleSurfaceView.roWidth / 1450f);
        PageElement el = o.Settings_2;
        TextCanvas c = new TextCanvas();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        o.renderTex(paint, c, el.x * s, el.y * s, el.width * s, el.height * s, s, 0, 0);
        return c.texts;
    }

    /** Renders the object now and then (as the page asks for its texture) until the condition holds. */
    private static void awaitRender(PageObject o, Predicate<List<String>> condition, String what) {
        long[] last = {0};
        boolean ok = TestApp.waitFor(() -> {
            if (System.currentTimeMillis() - last[0] < 300) {
                return false;
            }
            last[0] = System.currentTimeMillis();
            return condition.test(render(o));
        }, 15000);
        assertTrue(o.getClass().getSimpleName() + ": not " + what + ": " + render(o), ok);
    }

    private static void awaitText(PageObject o, String text) {
        awaitRender(o, t -> t.contains(text), "showing \"" + text + "\"");
    }

    /** Frames as the GL loop steps the UI, about 60 a second (page moves run on wall time). */
    private static void step(int frames) {
        for (int i = 0; i < frames; i++) {
            Game.mMagazineUI.step(1 / 60f);
            TestApp.waitFor(() -> false, 16);
        }
    }

    /** A tap at a point of the object's element (element units), as the screen sends it. */
    private static void tap(PageObject o, float ex, float ey) {
        PageScreen screen = Game.mMagazineUI.mPageView;
        float s = screen.BScale * screen.Scale;
        tapScreen(screen.getPageX() + (o.Settings_2.x + ex) * s, screen.Dy + (o.Settings_2.y + ey) * s);
    }

    private static void tapScreen(float x, float y) {
        PageScreen screen = Game.mMagazineUI.mPageView;
        x += screen.x();
        y += screen.y();
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        Game.mMagazineUI.onTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        Game.mMagazineUI.onTouchEvent(up);
        down.recycle();
        up.recycle();
        TestApp.waitFor(() -> true, 0);
    }

    /** Turns to the page (the page moves over some frames) and gives the page object. */
    private static PageObject turnTo(int page, String id) {
        PageObject o = TestApp.puzzle(page, id);
        step(40);
        return o;
    }

    /**
     * Waits for the match puzzle PuzzleWrapper inserts on the page after the games list, then turns
     * there (the games list turns the page from a worker thread while the screen still handles the
     * tap's release, which may set the page back).
     */
    private static Sudoku awaitPuzzle(PageScreen screen, int page) {
        assertTrue("the match puzzle is not inserted", TestApp.waitFor(() -> {
            for (PageElement e : screen.Magazine.pages.get(page).elements) {
                if (SUDOKU.equals(e.id)) {
                    return true;
                }
            }
            return false;
        }, 15000));
        return (Sudoku) turnTo(page, SUDOKU);
    }

    /** Taps each empty cell and presses its digit as the keyboard's button passes it on (PageScreen.keyEnter). */
    private static void solve(Sudoku sudoku) {
        PageScreen screen = Game.mMagazineUI.mPageView;
        for (int[] c : SUDOKU_ENTRIES) {
            sudoku.updatePageState(screen.getPageX(), screen.Dy, screen.BScale * screen.Scale);
            tapScreen(sudoku._dx + (c[0] * 64 + 32) * sudoku._scale, sudoku._dy + (c[1] * 64 + 32) * sudoku._scale);
            screen.keyEnter(0, '0' + c[2]);
        }
        TestApp.waitFor(() -> true, 0);
        assertTrue("the match puzzle is not solved", sudoku.isDone());
    }

    // the second player, talking to the server as the app does

    private static String ask(String page, String e, String plain) throws Exception {
        URL url = new URL(TestApp.server().baseUrl() + page + ".aspx?e=" + e + "&l=en&d=" + DBUtil.encrypt(plain));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    private static String decrypt(String s) {
        return DBUtil.decrypt(s);
    }
}
