package com.obnevo.puzzlebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.firestore.FirebaseFirestore;
import com.obnevo.puzzlebook.model.ActiveComponentListener;
import com.obnevo.puzzlebook.model.TextElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Magazine 1003 (fillword, wordsearch, letremove, puzzleword, spotdifferences, answer, smsanswer,
 * advertise, checkbox, button, pool) and 1007 (crowdfunding), downloaded from the server stand-in
 * and played through the page screen: touches as MagazineUI gets them, keys as the activity gets
 * them; scores, prize answers and votes go to the server and Firestore stand-ins.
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
        // a back press first hides an open keyboard (it slides away frame by frame), the next closes
        assertTrue("the magazine does not close", TestApp.waitFor(() -> {
            key(KeyEvent.KEYCODE_BACK, 0);
            Game.mMagazineUI.step(0.1f);
            return Game.mMagazineUI.mPageView == null;
        }, 5000));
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

    static void tap(float[] p) {
        tap(p[0], p[1]);
    }

    /**
     * A finger put down on the first point and moved through the others at a slow pace (the word
     * grids take a fast first move for a page swipe), then lifted on the last.
     */
    static void drag(float[]... points) {
        touch(MotionEvent.ACTION_DOWN, points[0][0], points[0][1]);
        for (int i = 1; i < points.length; i++) {
            float dx = sx(points[i][0]) - sx(points[0][0]);
            float dy = sy(points[i][1]) - sy(points[0][1]);
            TestApp.waitFor(() -> false, 20 + (long) Math.sqrt(dx * dx + dy * dy));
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

    /** Centre of a cell of fillword1 and letremove1 (4x4 grids in 1250 x 1250 units at 100,260). */
    static float[] cell(int x, int y) {
        return new float[]{100 + 312.5f * (x + 0.5f), 260 + 312.5f * (y + 0.5f)};
    }

    @Test
    public void fillwordTakesTracedWordsAndPostsItsScore() throws Exception {
        Game game = TestApp.start();
        signIn(game);
        open(1003);
        Fillword f = (Fillword) turnTo(0, "fillword1");

        // a line starts with a tap on a cell other than the cursor's (it starts on B), then a drag
        // on from there; L-O-N-I spells no listed word: it stays an open line
        tap(cell(2, 0));
        drag(cell(2, 0), cell(2, 1), cell(3, 1), cell(3, 0));
        assertEquals(2, f.CorrectMatrix[2][0]);
        assertFalse(f.Grid.isWordComplete("LION"));

        // a tap away from the open line drops it and starts the next one there
        tap(cell(0, 0));
        assertEquals(0, f.CorrectMatrix[2][0]);
        drag(cell(0, 0), cell(1, 0), cell(1, 1), cell(0, 1));
        assertTrue(f.Grid.isWordComplete("BEAR"));
        assertFalse(f.isDone());

        tap(cell(2, 0));
        drag(cell(2, 0), cell(3, 0), cell(3, 1), cell(2, 1));
        tap(cell(0, 2));
        drag(cell(0, 2), cell(0, 3), cell(1, 3), cell(1, 2));
        assertFalse(f.isDone());
        tap(cell(2, 2));
        drag(cell(2, 2), cell(3, 2), cell(3, 3), cell(2, 3));
        assertTrue(f.isDone());
        assertTrue("no score from the server", scorePosted("fillword1"));

        reopen(1003);
        Fillword again = (Fillword) turnTo(0, "fillword1");
        assertTrue(again.isDone());
        assertEquals("the traced lines come back", 1, again.CorrectMatrix[2][3]);
    }

    /** A line grows only by a side neighbour that no other line holds. */
    @Test
    public void fillwordLinesGrowBySideNeighboursOnly() throws Exception {
        TestApp.start();
        open(1003);
        Fillword f = (Fillword) turnTo(0, "fillword1");
        tap(cell(2, 0));
        tap(cell(0, 0)); // the open line L is dropped, B starts the next
        drag(cell(0, 0), cell(1, 0), cell(1, 1), cell(0, 1));
        assertEquals(1, f.CorrectMatrix[1][0]);

        tap(cell(2, 0));
        // E belongs to BEAR, and O is a diagonal step from L: neither joins the line
        drag(cell(2, 0), cell(1, 0));
        drag(cell(2, 0), cell(3, 1));
        assertEquals("BEAR keeps its E", 1, f.CorrectMatrix[1][0]);
        assertEquals(0, f.CorrectMatrix[3][1]);
        assertEquals(2, f.CorrectMatrix[2][0]);
        drag(cell(2, 0), cell(3, 0), cell(3, 1), cell(2, 1));
        assertTrue(f.Grid.isWordComplete("LION"));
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

        drag(ws(0, 0), ws(2, 0));
        assertEquals(1, w.Grid.mSolved.size());
        drag(ws(4, 1), ws(2, 1)); // OWL from its last letter
        drag(ws(1, 2), ws(3, 2));
        drag(ws(2, 3), ws(4, 3));
        drag(ws(0, 3), ws(0, 1)); // DOG upwards
        assertFalse(w.isDone());
        // ZEN: the finger ends below N, off every straight line from Z, and the end snaps to N
        drag(ws(1, 1), ws(3, 4));
        assertTrue(w.isDone());
        assertTrue("no score from the server", scorePosted("wordsearch1"));

        reopen(1003);
        assertTrue(turnTo(1, "wordsearch1").isDone());
    }

    // ---- letremove ----

    @Test
    public void letremoveIsSolvedByRemovingExactlyTheExtraLetters() throws Exception {
        Game game = TestApp.start();
        signIn(game);
        open(1003);
        CrossLetterRemove r = (CrossLetterRemove) turnTo(2, "letremove1");

        int[][] extra = {{3, 0}, {3, 1}, {3, 2}, {0, 3}, {1, 3}, {2, 3}};
        for (int[] c : extra) {
            tap(cell(c[0], c[1]));
        }
        // one letter of a word removed as well: not solved; a second tap puts it back
        tap(cell(0, 0));
        tap(cell(3, 3));
        assertFalse(r.isDone());
        tap(cell(0, 0));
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

        reopen(1003);
        p = (Puzzleword) turnTo(3, "puzzleword1");
        assertEquals("the placed piece comes back in its slot", "\u0004\0\0\0", p.GetSaveData().get(0)[1]);
        drag(piece(1, 0), slot(1));
        drag(piece(0, 1), slot(2));
        assertFalse(p.isDone());
        drag(piece(1, 1), slot(3));
        assertTrue(p.isDone());
        assertTrue("no score from the server", scorePosted("puzzleword1"));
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

    // ---- answer, smsanswer ----

    static boolean shown(String elementId) {
        return screen().getElementById(elementId).visible;
    }

    /** Presses OK on the dialog the app shows last. */
    static void confirm() {
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> false, 50);
    }

    @Test
    public void answerTakesTypedLettersOrAHintAndShowsItsElement() throws Exception {
        Game game = TestApp.start();
        signIn(game);
        open(1003);
        Answer text = (Answer) turnTo(5, "answer1");
        Answer number = (Answer) screen().getPageObjectById("answer2");
        int hints = Game.getHintsCount();

        // answer1: PARIS in five 128-unit cells at 405,450
        tap(405 + 64, 514);
        type("PARIZ");
        assertFalse(text.isDone());
        assertFalse(shown("answer1_ok"));
        // Help on the last cell, confirmed in the dialog, opens its letter (the code the keyboard's
        // Help key sends: its key rows are blanked, so there is no key to tap)
        tap(405 + 4 * 128 + 64, 514);
        screen().keyEnter(0, KeyboardView.BTN_HELP);
        confirm();
        assertTrue(text.isDone());
        assertTrue("the answer's action shows its element", shown("answer1_ok"));
        assertEquals(hints - 1, Game.getHintsCount());
        assertTrue("no score from the server", scorePosted("answer1"));

        // answer2: the number 42 in two cells at 597,1050
        tap(597 + 64, 1114);
        type("41");
        assertFalse(number.isDone());
        tap(597 + 128 + 64, 1114);
        type("2");
        assertTrue(number.isDone());

        reopen(1003);
        Answer again = (Answer) turnTo(5, "answer1");
        render(5);
        assertTrue(again.isDone());
        assertTrue(shown("answer1_ok"));
        assertTrue(screen().getPageObjectById("answer2").isDone());
    }

    /** A hardware keyboard's own shift key (no character) neither fills nor skips a cell. */
    @Test
    public void shiftKeyLeavesTheAnswerCells() throws Exception {
        TestApp.start();
        open(1003);
        Answer text = (Answer) turnTo(5, "answer1");
        tap(405 + 64, 514);
        type("PA");
        key(KeyEvent.KEYCODE_SHIFT_LEFT, 0);
        type("RIS");
        assertTrue(text.isDone());
    }

    @Test
    public void smsAnswerIsCheckedByTheServer() throws Exception {
        TestApp.start();
        open(1003);
        SmsAnswer sms = (SmsAnswer) turnTo(6, "sms1");
        int coins = Game.getCoins(Game.pref);

        // LONDON in six 128-unit cells at 341,450; an entry with an empty cell is not sent
        tap(341 + 64, 514);
        type("LOND");
        tap(341 + 5 * 128 + 64, 514);
        type("N");
        assertFalse(shown("sms1_wait"));
        tap(341 + 4 * 128 + 64, 514);
        type("X");
        assertTrue(shown("sms1_wait"));
        assertTrue("no wrong-answer text", TestApp.waitFor(() -> shown("sms1_wrong"), 10000));
        assertFalse(sms.isDone());
        assertEquals(coins, Game.getCoins(Game.pref));

        TestApp.waitFor(() -> false, 200);
        tap(341 + 4 * 128 + 64, 514);
        type("O");
        assertTrue("the right answer is not accepted", TestApp.waitFor(sms::isDone, 10000));
        assertTrue(shown("sms1_ok"));
        assertFalse(shown("sms1_wrong"));
        assertEquals("the server's prize", coins + 10, Game.getCoins(Game.pref));

        reopen(1003);
        SmsAnswer again = (SmsAnswer) turnTo(6, "sms1");
        render(6);
        assertTrue(again.isDone());
        assertTrue(shown("sms1_ok"));
    }

    // ---- advertise, checkbox, button, pool ----

    /** Text an object paints into the page picture, as PuzzlePageTexture has it render. */
    static List<String> paintedText(PageObject o) {
        List<String> texts = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        float scale = screen().BScale;
        o.renderTex(new Paint(), canvas, o.Settings_2.x * scale, o.Settings_2.y * scale,
                o.Settings_2.width * scale, o.Settings_2.height * scale, scale, 0, 0);
        return texts;
    }

    /** Listens to the page's buttons and checkboxes as Pools, Crowdfunding and the challenge objects do. */
    static class Presses implements ActiveComponentListener {
        final List<String> pressed = new ArrayList<>();

        @Override
        public void buttonPressed(Button btn) {
            pressed.add(btn.mSett.id);
        }

        @Override
        public void checkboxPressed(Checkbox check) {
            pressed.add(check.mSett.id + "=" + check.isChecked());
        }
    }

    @Test
    public void adOpensItsLinkAndThePollVotesThroughFirestore() throws Exception {
        Game game = TestApp.start();
        // the poll's counts as the editors keep them in Firestore
        Map<String, Object> counts = new HashMap<>();
        counts.put("id", "pool1");
        counts.put("opt_cross", 2L);
        counts.put("opt_logic", 3L);
        Game.fire_db.collection("pools").document("pool1-doc").set(counts);
        open(1003);
        Pools before = (Pools) turnTo(7, "pool1");
        Presses presses = new Presses();
        screen().addActiveComponentListener(presses);

        tap(725, 500);
        Intent link = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://shop.example/offer", link.getDataString());

        assertTrue("the poll's counts are not read", TestApp.waitFor(() -> paintedText(before).contains("Logic puzzles - 3"), 5000));
        tap(240, 990);
        assertEquals(Arrays.asList("opt_cross=true"), presses.pressed);

        // the tick is kept over a reopen
        reopen(1003);
        Pools pool = (Pools) turnTo(7, "pool1");
        screen().addActiveComponentListener(presses);
        render(7);
        Checkbox cross = (Checkbox) screen().getPageObjectById("opt_cross");
        assertTrue(cross.isChecked());

        tap(400, 1220);
        assertEquals(Arrays.asList("opt_cross=true", "submit_pool"), presses.pressed);
        assertTrue("the vote is not read back", TestApp.waitFor(() -> paintedText(pool).contains("Crosswords - 3"), 5000));
        assertTrue(paintedText(pool).contains("Logic puzzles - 3"));
        assertFalse("the voting controls hide", cross.mSett.visible);
        assertTrue(pool.mSett.visible);

        // without a database a submit sends nothing, as the poll then reads nothing
        Game.fire_db = null;
        pool.buttonPressed((Button) screen().getPageObjectById("submit_pool"));
        Game.fire_db = FirebaseFirestore.getInstance();
    }

    // ---- crowdfunding (magazine 1007) ----

    @Test
    public void crowdfundingShowsItsProgressAndItsBuyButtonsEndUnpaid() throws Exception {
        TestApp.start();
        // the issue and one backer's purchase this month, as Billing records them in Firestore
        Map<String, Object> issue = new HashMap<>();
        issue.put("id", 1007L);
        issue.put("name", "Crowd Issue");
        issue.put("current_number", 3L);
        issue.put("price", 100L);
        ArrayList<HashMap<String, Object>> stages = new ArrayList<>();
        for (Object[] st : new Object[][]{{30L, "Cover drawn"}, {60L, "Puzzles set"}}) {
            HashMap<String, Object> stage = new HashMap<>();
            stage.put("percent", st[0]);
            stage.put("text", st[1]);
            stages.add(stage);
        }
        issue.put("stages", stages);
        Game.fire_db.collection("magazines").document("crowd-1007").set(issue);
        Map<String, Object> backer = new HashMap<>();
        backer.put("date", new Date());
        backer.put("magazine_id", 1007L);
        backer.put("sku", "crowd_50");
        backer.put("order_id", "GPA.0000-0000-0000-00001");
        backer.put("email", "backer@example.test");
        Game.fire_db.collection("crowd").document("crowd-1007-backer").set(backer);

        open(1007);
        Crowdfunding crowd = (Crowdfunding) turnTo(0, "crowd1");
        // crowd_50 counts 35 of the issue's 100
        assertTrue("the progress is not shown", TestApp.waitFor(() -> paintedText(crowd).contains("Collected: 35%"), 5000));
        assertTrue(paintedText(crowd).contains("(30%)  Cover drawn"));

        int coins = Game.getCoins(Game.pref);
        int hints = Game.getHintsCount();
        int backers = countDocs("crowd");
        tap(100 + 190, 1250 + 60);
        TestApp.waitFor(() -> false, 500);
        Field magazine = Billing.class.getDeclaredField("magazine_id");
        magazine.setAccessible(true);
        assertEquals("the purchase goes to Billing for this issue", 1007, magazine.getInt(Game.bill));
        assertEquals("nothing is bought", backers, countDocs("crowd"));
        assertEquals(coins, Game.getCoins(Game.pref));
        assertEquals(hints, Game.getHintsCount());
        assertTrue(paintedText(crowd).contains("Collected: 35%"));
    }

    static int countDocs(String collection) {
        int[] n = {-1};
        Game.fire_db.collection(collection).get().addOnSuccessListener(q -> n[0] = q.getDocuments().size());
        TestApp.waitFor(() -> n[0] >= 0, 2000);
        return n[0];
    }

    // ---- page text ----

    /**
     * Page text laid out in a column too narrow for its last word: the hyphenator splits the word
     * between syllables, the piece that still fits ends the line with a hyphen, the rest goes on
     * (Cyrillic and Latin).
     */
    @Test
    public void pageTextBreaksAnOverlongWordBetweenSyllables() throws Exception {
        TestApp.start();
        String[][] cases = {{"Пей молоко", "Пей мо-", "Пей мо-локо"}, {"ripe banana", "ripe ba-", "ripe ba-nana"}};
        for (String[] c : cases) {
            TextElement el = new TextElement();
            el.size = 40;
            el.text = c[0];
            Paint paint = new Paint();
            paint.setTextSize(el.size);
            paint.setSubpixelText(true);
            paint.setLinearText(true);
            el.width = (int) paint.measureText(c[1]) + 1;
            el.height = 400;
            List<String> drawn = new ArrayList<>();
            Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint p) {
                    drawn.add(text);
                }
            };
            new TextObject(el).renderTex(paint, canvas, 0, 0, el.width, el.height, 1f);
            assertEquals(c[2], String.join("", drawn));
        }
    }
}
