package com.obnevo.puzzlebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Word games of magazine 1003 (fillword, wordsearch, letremove, puzzleword, spotdifferences), played
 * from the server stand-in's data through the page screen as a player's touches reach them.
 */
@RunWith(RobolectricTestRunner.class)
public class WordGamesTest {

    // ---- the player's side: sign-in, pages, touches, keys ----

    /** Signs in: Game gets the Google sign-in screen's answer for its sign-in request. */
    static void signIn(Game game) {
        Intent data = new Intent().putExtra("googleSignInAccount",
                GoogleSignInAccount.fromAccount(new Account("player@example.test", "com.google")));
        game.onActivityResult(Game.RC_SIGN_IN, Activity.RESULT_OK, data);
        assertTrue("sign-in does not complete", TestApp.waitFor(game::isSignedIn, 5000));
    }

    static PageScreen screen() {
        return Game.mMagazineUI.mPageView;
    }

    /** Opens the magazine and lays its page screen out, as the first frame's step does. */
    static PageScreen open(int id) {
        PageScreen s = TestApp.openMagazine(id);
        Game.mMagazineUI.step(0.02f);
        return s;
    }

    /** Turns to the page, lets the page slide into place frame by frame, and gives the object. */
    static PageObject turnTo(int page, String id) {
        PageObject o = TestApp.puzzle(page, id);
        assertTrue("page " + page + " does not settle", TestApp.waitFor(() -> {
            Game.mMagazineUI.step(0.02f);
            return Math.abs(screen().getPageX()) < 0.5f;
        }, 10000));
        return o;
    }

    /** Closes the magazine with the back key and opens it again. */
    static PageScreen reopen(int id) {
        key(KeyEvent.KEYCODE_BACK, 0);
        if (Game.mMagazineUI.mPageView != null) {
            key(KeyEvent.KEYCODE_BACK, 0);
        }
        assertEquals(null, Game.mMagazineUI.mPageView);
        return open(id);
    }

    /** Screen point of a point given in page units (pages are 1450 x 2048). */
    static float sx(float ux) {
        return screen().getPageX() + ux * screen().BScale * screen().Scale;
    }

    static float sy(float uy) {
        return screen().Dy + uy * screen().BScale * screen().Scale;
    }

    static long downTime;

    /** One touch event at a page point, through MagazineUI as the surface view hands it over. */
    static void touch(int action, float ux, float uy) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, sx(ux), sy(uy), 0);
        Game.mMagazineUI.onTouchEvent(e);
        e.recycle();
    }

    static void tap(float ux, float uy) {
        touch(MotionEvent.ACTION_DOWN, ux, uy);
        touch(MotionEvent.ACTION_UP, ux, uy);
    }

    /**
     * A finger put down on the first point and moved through the others at a slow pace (the word
     * grids take a fast first move for a page swipe), then lifted on the last.
     */
    static void drag(float[]... points) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, points[0][0], points[0][1]);
        for (int i = 1; i < points.length; i++) {
            float dx = sx(points[i][0]) - sx(points[0][0]);
            float dy = sy(points[i][1]) - sy(points[0][1]);
            Thread.sleep(20 + (long) Math.sqrt(dx * dx + dy * dy));
            touch(MotionEvent.ACTION_MOVE, points[i][0], points[i][1]);
        }
        float[] last = points[points.length - 1];
        touch(MotionEvent.ACTION_UP, last[0], last[1]);
    }

    /** Presses and releases a key as a hardware keyboard sends it to the activity. */
    static void key(int keyCode, int meta) {
        long now = SystemClock.uptimeMillis();
        Game.Instance.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        Game.Instance.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, meta));
    }

    /** Types letters (upper case with shift) and digits. */
    static void type(String text) {
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c)) {
                key(KeyEvent.KEYCODE_0 + (c - '0'), 0);
            } else {
                key(KeyEvent.KEYCODE_A + (Character.toUpperCase(c) - 'A'),
                        Character.isUpperCase(c) ? KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON : 0);
            }
        }
    }

    /** The score the server stand-in sent back for the element (0 until an answer arrives). */
    static boolean scorePosted(String elementId) {
        return TestApp.waitFor(() -> screen().Magazine.pref.getInt(elementId + "_score", 0) > 0, 10000);
    }

    // ---- fillword ----

    /** Centre of a cell of fillword1 (4x4 grid in 1250 x 1250 units at 100,260). */
    static float[] fill(int x, int y) {
        return new float[]{100 + 312.5f * (x + 0.5f), 260 + 312.5f * (y + 0.5f)};
    }

    @Test
    public void fillwordTakesTracedWordsAndPostsItsScore() throws Exception {
        Game game = TestApp.start();
        signIn(game);
        open(1003);
        Fillword f = (Fillword) turnTo(0, "fillword1");

        // L-O-N-I traced from L: a path that spells no listed word stays an open line
        tap(fill(2, 0)[0], fill(2, 0)[1]);
        drag(fill(2, 0), fill(2, 1), fill(3, 1), fill(3, 0));
        assertEquals(2, f.CorrectMatrix[2][0]);
        assertFalse(f.Grid.isWordComplete("LION"));

        // a tap away from the open line drops it and starts the next one there
        tap(fill(0, 0)[0], fill(0, 0)[1]);
        assertEquals(0, f.CorrectMatrix[2][0]);
        drag(fill(0, 0), fill(1, 0), fill(1, 1), fill(0, 1));
        assertTrue(f.Grid.isWordComplete("BEAR"));
        assertFalse(f.isDone());

        tap(fill(2, 0)[0], fill(2, 0)[1]);
        drag(fill(2, 0), fill(3, 0), fill(3, 1), fill(2, 1));
        tap(fill(0, 2)[0], fill(0, 2)[1]);
        drag(fill(0, 2), fill(0, 3), fill(1, 3), fill(1, 2));
        assertFalse(f.isDone());
        tap(fill(2, 2)[0], fill(2, 2)[1]);
        drag(fill(2, 2), fill(3, 2), fill(3, 3), fill(2, 3));
        assertTrue(f.isDone());
        assertTrue("no score from the server", scorePosted("fillword1"));

        reopen(1003);
        Fillword again = (Fillword) turnTo(0, "fillword1");
        assertTrue(again.isDone());
        assertEquals("the traced lines come back", 1, again.CorrectMatrix[2][3]);
    }

    // ---- wordsearch ----

    /** Centre of a cell of wordsearch1 (5x5 grid in 1250 x 1250 units at 100,260). */
    static float[] ws(int x, int y) {
        return new float[]{100 + 250f * (x + 0.5f), 260 + 250f * (y + 0.5f)};
    }

    @Test
    public void wordsearchTakesStraightLinesFromEitherEnd() throws Exception {
        Game game = TestApp.start();
        signIn(game);
        open(1003);
        Wordsearch w = (Wordsearch) turnTo(1, "wordsearch1");

        // C-A-T-X runs past the word: no line is kept
        drag(ws(0, 0), ws(3, 0));
        assertEquals(0, w.Grid.mSolved.size());
        // a finger off every straight line through the start snaps to the nearest one: D to (1,2) makes D-O
        drag(ws(0, 1), ws(1, 3));
        assertEquals(0, w.Grid.mSolved.size());

        drag(ws(0, 0), ws(2, 0));
        drag(ws(4, 1), ws(2, 1)); // OWL from its last letter
        drag(ws(1, 2), ws(3, 2));
        drag(ws(2, 3), ws(4, 3));
        drag(ws(0, 3), ws(0, 1)); // DOG upwards
        assertFalse(w.isDone());
        drag(ws(1, 1), ws(3, 3)); // ZEN on the diagonal
        assertTrue(w.isDone());
        assertTrue("no score from the server", scorePosted("wordsearch1"));

        reopen(1003);
        assertTrue(turnTo(1, "wordsearch1").isDone());
    }

    // ---- letremove ----

    static float[] lr(int x, int y) {
        return new float[]{100 + 312.5f * (x + 0.5f), 260 + 312.5f * (y + 0.5f)};
    }

    @Test
    public void letremoveIsSolvedByRemovingExactlyTheExtraLetters() throws Exception {
        Game game = TestApp.start();
        signIn(game);
        open(1003);
        CrossLetterRemove r = (CrossLetterRemove) turnTo(2, "letremove1");

        int[][] extra = {{3, 0}, {3, 1}, {3, 2}, {0, 3}, {1, 3}, {2, 3}};
        for (int[] c : extra) {
            tap(lr(c[0], c[1])[0], lr(c[0], c[1])[1]);
        }
        // one letter of a word removed as well: not solved; a second tap puts it back
        tap(lr(0, 0)[0], lr(0, 0)[1]);
        tap(lr(3, 3)[0], lr(3, 3)[1]);
        assertFalse(r.isDone());
        tap(lr(0, 0)[0], lr(0, 0)[1]);
        assertTrue(r.isDone());
        assertTrue("no score from the server", scorePosted("letremove1"));

        reopen(1003);
        CrossLetterRemove again = (CrossLetterRemove) turnTo(2, "letremove1");
        assertTrue(again.isDone());
        assertEquals("removed letters come back removed", 2, again.TileMatrix[3][3]);
        assertEquals(1, again.TileMatrix[0][0]);
    }

    // ---- puzzleword ----

    /** Top-left of a piece in its task place (puzzleword1: task at 300,1200, 2x2 pieces of 212.5-unit cells). */
    static float[] piece(int col, int row) {
        float step = 2 * 212.5f + 850f / 256 + 20 * 850f / 256;
        return new float[]{300 + col * step + 100, 1200 + row * step + 100};
    }

    /** A point inside a slot of the answer grid (slot 1 top left ... slot 4 bottom right). */
    static float[] slot(int id) {
        return new float[]{300 + ((id - 1) % 2) * 425 + 100, 260 + ((id - 1) / 2) * 425 + 100};
    }

    @Test
    public void puzzlewordPiecesDroppedOnTheirSlots() throws Exception {
        Game game = TestApp.start();
        signIn(game);
        open(1003);
        Puzzleword p = (Puzzleword) turnTo(3, "puzzleword1");

        // piece 4 (task row 0, column 0) dropped on slot 1, then moved on to its own slot; the save
        // holds the piece in each slot, slots in the order of the task places: 4, 1, 2, 3
        drag(piece(0, 0), slot(1));
        assertFalse(p.isDone());
        assertEquals("piece 4 sits in slot 1", "\0\u0004\0\0", p.GetSaveData().get(0)[1]);
        drag(slot(1), slot(4));
        assertEquals("\u0004\0\0\0", p.GetSaveData().get(0)[1]);

        p = (Puzzleword) reopenAt(3, "puzzleword1");
        assertEquals("the placed piece comes back in its slot", "\u0004\0\0\0", p.GetSaveData().get(0)[1]);
        drag(piece(1, 0), slot(1));
        drag(piece(0, 1), slot(2));
        assertFalse(p.isDone());
        drag(piece(1, 1), slot(3));
        assertTrue(p.isDone());
        assertTrue("no score from the server", scorePosted("puzzleword1"));
    }

    static PageObject reopenAt(int page, String id) {
        reopen(1003);
        return turnTo(page, id);
    }

    // ---- spotdifferences ----

    /** Builds a page's picture as the page screen's texture does (there is no GL surface to draw it). */
    static void render(int page) {
        PageScreen s = screen();
        new PuzzlePageTexture(Game.Instance.mGLSurfaceView.getTextureEngine(), s.Magazine.pages.get(page), 1f,
                new int[]{0, 0, s._sow, s._soh}, s).preLoad();
    }

    /** Taps a point of the first (image 1) or second picture, given in image pixels. */
    static void spot(boolean second, float x, float y) {
        tap(425 + x, (second ? 800 : 300) + y);
    }

    @Test
    public void spotDifferencesFindsAllAndTooManyMissesStartOver() throws Exception {
        Game game = TestApp.start();
        signIn(game);
        open(1003);
        SpotDifferences d = (SpotDifferences) turnTo(4, "spot1");
        render(4);

        spot(false, 130, 80);
        for (int i = 0; i < 5; i++) {
            spot(true, 20, 20);
        }
        // the fifth miss dropped the first find: two more finds do not finish it
        spot(true, 450, 160);
        spot(false, 280, 340);
        assertFalse(d.isDone());
        spot(true, 130, 80);
        assertTrue(d.isDone());
        assertTrue("no score from the server", scorePosted("spot1"));

        reopen(1003);
        assertTrue(turnTo(4, "spot1").isDone());
    }
}
