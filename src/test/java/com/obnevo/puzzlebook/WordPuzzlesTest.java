package com.obnevo.puzzlebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.UnaryOperator;

/**
 * The word-grid puzzles of magazines 1001 (scanword family) and 1002 (crosswords, hexword), played
 * through the app: the magazine opened from the shelf, cells tapped on the page screen, letters
 * typed as key events through Game, hints and resets through the keyboard's buttons and Game's
 * dialogs. Solutions: stubs/server-data/SOLUTIONS.md.
 */
@RunWith(RobolectricTestRunner.class)
public class WordPuzzlesTest {

    // ---- one test per type: the puzzle loads, a grid with one wrong letter is not solved, the right letter solves it

    @Test
    public void scanword() throws Exception {
        playAcross(1001, 0, "scanword1", Scanword.class, 1, 1, "TOP", "ARE", "NET");
    }

    @Test
    public void keywordScanword() throws Exception {
        playAcross(1001, 1, "kwscan1", KeywordScanword.class, 1, 1, "SPA", "HOT", "EWE");
    }

    /** A key line that ends with the separator, its hint left empty, loads and plays. */
    @Test
    public void keywordScanwordWithAnEmptyHint() throws Exception {
        openWithEditedFile(1001, "keywordscanword.txt", text -> text.replace("|Resort", "|"));
        CrosswordBase k = (CrosswordBase) puzzle(1, "kwscan1");
        playAcross(k, 1, 1, "SPA", "HOT", "EWE");
        assertTrue(k.isDone());
    }

    @Test
    public void scancross() throws Exception {
        playAcross(1001, 2, "scancross1", Scancross.class, 1, 1, "CARD", "AREA", "REAR", "DART");
    }

    @Test
    public void americanScanword() throws Exception {
        playAcross(1001, 3, "american1", AmericanScanword.class, 1, 1, "BAG", "ORE", "WET");
    }

    @Test
    public void antiScanword() throws Exception {
        playAcross(1001, 4, "anti1", AntiScanword.class, 0, 0, "DOG", "ARE", "BET");
    }

    /** A codeword: cells of one number hold one letter, so a wrong letter also spoils the other filled cells of its number. */
    @Test
    public void keyword() throws Exception {
        TestApp.start();
        TestApp.openMagazine(1001);
        Keyword k = (Keyword) puzzle(5, "keyword1");
        assertEquals("the file's R", ".....R..........", letters(k));
        playAcross(k, 0, 0, "MAP", "ORE", "BXT");
        assertEquals("X also lands in ORE's E, both number 6", "MAP.ORX.BXT.....", letters(k));
        assertFalse(k.isDone());
        select(k, 1, 2, true);
        type("E");
        assertEquals("MAP.ORE.BET.....", letters(k));
        assertTrue(k.isDone());
    }

    @Test
    public void dual() throws Exception {
        TestApp.start();
        TestApp.openMagazine(1001);
        Dual d = (Dual) puzzle(6, "dual1");
        // taps per cell (x + 3y) to reach the answer's letter; (2,2) is left one tap short
        int[] taps = {1, 1, 1, 2, 1, 2, 1, 1, 1};
        for (int i = 0; i < 9; i++) {
            for (int t = 0; t < taps[i]; t++) {
                tapCell(d, i % 3, i / 3);
            }
        }
        assertEquals("D", "" + d.CharMatrix[2][2]);
        assertFalse("TED is not TEN", d.isDone());
        tapCell(d, 2, 2);
        assertEquals("HAMARETEN", letters(d));
        assertTrue(d.isDone());
    }

    @Test
    public void crossword() throws Exception {
        playAcross(1002, 0, "crossword1", Crossword.class, 0, 0, "COT", "ARE", "PEN");
    }

    @Test
    public void frenchCrossword() throws Exception {
        playAcross(1002, 1, "french1", FrenchCrossword.class, 1, 1, "SAP", "ORE", "WET");
    }

    /** A letter that the file's grid gives lands in its cell, one row and column in as the words are. */
    @Test
    public void frenchCrosswordWithAGivenLetter() throws Exception {
        openWithEditedFile(1002, "frenchcross.txt", text -> text.replaceFirst("\n\\.\\.\\.", "\nS.."));
        CrosswordBase c = (CrosswordBase) puzzle(1, "french1");
        assertEquals('S', c.CharMatrix[1][1]);
    }

    @Test
    public void fitword() throws Exception {
        playAcross(1002, 2, "fitword1", Fitword.class, 0, 0, "DOG", "ARE", "BET");
    }

    /** A fit-word is solved by any arrangement of its listed words, here the grid read down instead of across. */
    @Test
    public void fitwordTakesAnyArrangementOfItsWords() throws Exception {
        TestApp.start();
        TestApp.openMagazine(1002);
        CrosswordBase fit = (CrosswordBase) puzzle(2, "fitword1");
        playAcross(fit, 0, 0, "DAB", "ORE", "GET");
        assertTrue(fit.isDone());
    }

    @Test
    public void hexword() throws Exception {
        TestApp.start();
        TestApp.openMagazine(1002);
        Hexword h = (Hexword) puzzle(3, "hexword1");
        // cells (x,y) and letters of МОЛОКО (task 1,1) and ОБЛАКО (task 3,1)
        int[][] cells = {{0, 0}, {1, 0}, {2, 0}, {3, 0}, {0, 1}, {2, 1}, {4, 1}, {0, 2}, {1, 2}, {2, 2}, {3, 2}};
        String answer = "ОЛБЛМОАОКОК";
        for (int i = 0; i < cells.length; i++) {
            tapHex(h, cells[i][0], cells[i][1]);
            typeText(i == 6 ? "Я" : answer.substring(i, i + 1));
        }
        assertFalse("А typed as Я", h.isDone());
        tapHex(h, 4, 1);
        typeText("А");
        assertTrue(h.isDone());
    }

    // ---- the rules behind them

    /**
     * The help button on each type that has one: dialog 105 previews, its OK fills the selected word
     * from the answer and costs one hint; a hint on the last open word solves the puzzle; with no
     * hint left dialog 106 offers to buy them and nothing is filled.
     */
    @Test
    public void hintFillsTheSelectedWordAndCostsOneHint() throws Exception {
        TestApp.start();
        assertEquals("a new player's hints", 5, Game.getHintsCount());
        TestApp.openMagazine(1001);
        hint(select((CrosswordBase) puzzle(0, "scanword1"), 1, 2, true), "ARE");
        hint(select((CrosswordBase) puzzle(1, "kwscan1"), 1, 2, true), "HOT");
        hint(select((CrosswordBase) puzzle(2, "scancross1"), 1, 3, true), "REAR");
        hint(select((CrosswordBase) puzzle(5, "keyword1"), 0, 2, true), "BET");
        Game.mMagazineUI.closeMag();
        TestApp.openMagazine(1002);
        CrosswordBase cw = (CrosswordBase) puzzle(0, "crossword1");
        playAcross(cw, 0, 0, "COT", "ARE");
        hint(select(cw, 0, 2, true), "PEN");
        assertTrue("the hint filled the last word", cw.isDone());
        assertEquals(0, Game.getHintsCount());

        CrosswordBase fit = select((CrosswordBase) puzzle(2, "fitword1"), 0, 0, true);
        Game.mMagazineUI.mPageView.keyEnter(0, KeyboardView.BTN_HELP);
        assertTrue(TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000));
        assertEquals(Game.r.getString(com.crosswordshop2.R.string.help_buy), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("nothing filled", "   ", fit._selectedWord.getWord());
    }

    /**
     * The reset button: dialog 107's OK clears the typed and hinted letters, fixed words included,
     * keeps the letters the file gives, and the puzzle plays on to its solution.
     */
    @Test
    public void resetClearsTheInput() throws Exception {
        TestApp.start();
        TestApp.openMagazine(1002);
        CrosswordBase fit = select((CrosswordBase) puzzle(2, "fitword1"), 0, 0, true);
        type("DOG");
        hint(select(fit, 0, 1, true), "ARE");
        select(fit, 0, 2, true);
        type("BXT");
        assertEquals("DOGAREBXT", letters(fit));
        assertTrue(fit._scanWords.get(0).IsFixed);
        reset();
        assertEquals("the file's R stays", "....R....", letters(fit));
        assertFalse(fit._scanWords.get(0).IsFixed);
        assertFalse(fit.isDone());

        playAcross(fit, 0, 0, "DOG", "ARE", "BET");
        assertTrue(fit.isDone());
    }

    /**
     * Letters typed and a solved puzzle are saved and read back when the magazine opens again: the
     * scanword's when turning three pages away drops its object, the rest when the magazine closes.
     */
    @Test
    public void stateSurvivesClosingAndReopeningTheMagazine() throws Exception {
        TestApp.start();
        TestApp.openMagazine(1001);
        select((CrosswordBase) puzzle(0, "scanword1"), 1, 1, true);
        type("TOP");
        select((CrosswordBase) puzzle(0, "scanword1"), 1, 2, true);
        type("AX");
        select((CrosswordBase) puzzle(3, "american1"), 1, 1, true);
        type("BA");
        playAcross((CrosswordBase) puzzle(5, "keyword1"), 0, 0, "MAP", "ORE", "BET");
        Game.mMagazineUI.closeMag();

        TestApp.openMagazine(1001);
        CrosswordBase scan = (CrosswordBase) puzzle(0, "scanword1");
        assertEquals(".....TOP.AX.....", letters(scan));
        assertFalse(scan.isDone());
        assertEquals(".....BA.........", letters((CrosswordBase) puzzle(3, "american1")));
        CrosswordBase k = (CrosswordBase) puzzle(5, "keyword1");
        assertTrue(k.isDone());
        assertEquals("MAP.ORE.BET.....", letters(k));
    }

    /** A solved puzzle posts e=scr2 for the signed-in player; the server's score lands in the element's _score pref. */
    @Test
    public void solvedPuzzlePostsItsScore() throws Exception {
        TestApp.start();
        signIn();
        PageScreen page = TestApp.openMagazine(1002);
        playAcross((CrosswordBase) puzzle(0, "crossword1"), 0, 0, "COT", "ARE", "PEN");
        assertTrue(TestApp.waitFor(() -> page.Magazine.pref.getInt("crossword1_score", 0) > 0, 10000));
        assertTrue("a share of the players, in percent", page.Magazine.pref.getInt("crossword1_score", 0) <= 100);
    }

    // ---- helpers: the player's hands

    private static PageObject puzzle(int page, String id) throws Exception {
        PageObject o = TestApp.puzzle(page, id);
        settle();
        return o;
    }

    /** Runs frames until the page stands still: the layout and the page moves (turns, cursor follow) run in the step, timed by the clock. */
    private static void settle() throws Exception {
        PageScreen s = Game.mMagazineUI.mPageView;
        Field moving = PageScreen.class.getDeclaredField("_doMove");
        moving.setAccessible(true);
        assertTrue("the page keeps moving", TestApp.waitFor(() -> {
            Game.mMagazineUI.step(0.05f);
            try {
                return s.ScreenWidth > 0 && !moving.getBoolean(s);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 5000));
    }

    private static void playAcross(int magazine, int page, String id, Class<?> type, int x, int y, String... words) throws Exception {
        TestApp.start();
        TestApp.openMagazine(magazine);
        CrosswordBase c = (CrosswordBase) puzzle(page, id);
        assertEquals(type, c.getClass());
        assertFalse(c.isDone());
        String last = words[words.length - 1];
        String[] wrong = words.clone();
        wrong[words.length - 1] = last.substring(0, last.length() - 1) + "X";
        playAcross(c, x, y, wrong);
        assertFalse("a wrong last letter is not a solution", c.isDone());
        select(c, x + last.length() - 1, y + words.length - 1, true);
        type(last.substring(last.length() - 1));
        assertTrue(c.isDone());
        assertEquals(String.join("", words), letters(c).replace(".", "").replace("#", ""));
    }

    /** Opens the magazine so that its files are here, then reopens it after edit has rewritten one of its puzzle files. */
    static void openWithEditedFile(int magazine, String puzzleFile, UnaryOperator<String> edit) throws Exception {
        TestApp.start();
        TestApp.openMagazine(magazine);
        Game.mMagazineUI.closeMag();
        Path file = Paths.get(DBUtil.DataPath + magazine + "/p/" + puzzleFile);
        Files.write(file, edit.apply(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        TestApp.openMagazine(magazine);
    }

    /** Types each word into the across word starting at (x, y + row). */
    private static void playAcross(CrosswordBase c, int x, int y, String... words) throws Exception {
        for (int i = 0; i < words.length; i++) {
            select(c, x, y + i, true);
            type(words[i]);
        }
    }

    /** Taps the cell until the cursor sits on it with the word of that direction selected (a second tap turns the direction). */
    private static CrosswordBase select(CrosswordBase c, int x, int y, boolean horizontal) throws Exception {
        for (int i = 0; i < 3; i++) {
            tapCell(c, x, y);
            ScanItem w = c._selectedWord;
            if (w != null && w.Horizontal == horizontal && c.CursorX == x && c.CursorY == y) {
                return c;
            }
        }
        throw new AssertionError("no " + (horizontal ? "across" : "down") + " word selected at " + x + "," + y);
    }

    private static void tapCell(CrosswordBase c, int x, int y) throws Exception {
        settle();
        PageScreen s = Game.mMagazineUI.mPageView;
        c.updatePageState(s.getPageX(), s.Dy, s.BScale * s.Scale);
        tap(s.rx() + c._dx + (x * 64 + 32) * c._scale, s.ry() + c._dy + (y * 64 + 32) * c._scale);
    }

    /** The centre of hex cell (x, y): rows are 3/4 of a tile apart, even rows shifted by half a hex. */
    private static void tapHex(Hexword h, int x, int y) throws Exception {
        settle();
        PageScreen s = Game.mMagazineUI.mPageView;
        h.updatePageState(s.getPageX(), s.Dy, s.BScale * s.Scale);
        float scale = field(h, "_scale");
        float tile = 64 * scale;
        float hexW = (float) (Math.sqrt(3) / 2) * tile;
        float cx = x * hexW + (y % 2 == 0 ? hexW / 2 : 0) + tile / 2;
        float cy = y * tile * 3 / 4 + tile / 2;
        tap(s.rx() + field(h, "_dx") + cx, s.ry() + field(h, "_dy") + cy);
    }

    private static float field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(o);
    }

    private static void tap(float sx, float sy) {
        long t = SystemClock.uptimeMillis();
        Game.mMagazineUI.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
        Game.mMagazineUI.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, sx, sy, 0));
        TestApp.waitFor(() -> true, 0);
    }

    /** Latin letters as a hardware keyboard sends them: key down and up, the letter read by getUnicodeChar(). */
    private static void type(String word) {
        for (char ch : word.toCharArray()) {
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + ch);
            Game.Instance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            Game.Instance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        TestApp.waitFor(() -> true, 0);
    }

    /** Text with no key of its own (Cyrillic here) arrives as Android sends it: one ACTION_MULTIPLE event carrying the characters. */
    private static void typeText(String text) {
        Game.Instance.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        TestApp.waitFor(() -> true, 0);
    }

    /** The help button on the selected word, then OK on dialog 105. */
    private static void hint(CrosswordBase c, String word) {
        int before = Game.getHintsCount();
        Game.mMagazineUI.mPageView.keyEnter(0, KeyboardView.BTN_HELP);
        confirm();
        assertEquals(word, c._selectedWord.getWord());
        assertEquals(before - 1, Game.getHintsCount());
    }

    /** The reset button, then OK on dialog 107. */
    private static void reset() {
        Game.mMagazineUI.mPageView.keyEnter(0, KeyboardView.BTN_RESET);
        confirm();
    }

    private static void confirm() {
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 2000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> true, 0);
        ShadowAlertDialog.reset();
    }

    /** The answer of Play Games' sign-in screen reaching Game (the screen is Google's): Game keeps the account. */
    private static void signIn() {
        Intent data = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account("player@example.com", "com.google")));
        Game.Instance.onActivityResult(Game.RC_SIGN_IN, Activity.RESULT_OK, data);
        assertTrue(TestApp.waitFor(() -> Game.Instance.isSignedIn(), 5000));
    }

    /** The grid's letters row by row, '.' for an empty cell. */
    private static String letters(CrosswordBase c) {
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < c.Rows; y++) {
            for (int x = 0; x < c.Colls; x++) {
                sb.append(c.CharMatrix[x][y] == 0 ? '.' : c.CharMatrix[x][y]);
            }
        }
        return sb.toString();
    }
}
