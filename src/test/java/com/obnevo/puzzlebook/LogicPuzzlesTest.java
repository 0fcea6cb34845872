package com.obnevo.puzzlebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.crosswordshop2.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obnevo.puzzlebook.model.PageObjectElement;
import com.obnevo.puzzlebook.model.SudokuBlocksElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The number and grid logic puzzles of magazines 1004 and 1005, opened from the server stand-in through the app
 * (SOLUTIONS.md in stubs/server-data gives every answer). Touches go to MagazineUI as MotionEvents, as the GL view
 * passes them; keys go to PageScreen.keyEnter(mask, code) as KeyboardView's buttons pass them (these puzzles take
 * their digits and tools only from there, never from a KeyEvent; 7 asks for a hint, 8 for a reset).
 * Each type's test goes from load to solved, with a wrong state on the way that its check does not accept, mended
 * by the puzzle's own hint where it has one (one hint fewer left).
 */
@RunWith(RobolectricTestRunner.class)
public class LogicPuzzlesTest {

    private static final int[][] SUDOKU_BUT_LAST = {{0, 0, 1}, {4, 1, 8}, {8, 2, 6}, {1, 3, 1}, {5, 4, 7}, {6, 5, 3}, {2, 6, 1}, {7, 7, 3}, {3, 8, 5}};

    // ------------------------------------------------------------------ magazine 1004

    @Test
    public void sudoku() throws Exception {
        PageObject o = open(1004, 0, "sudoku1");
        Board b = new Board(o, 9, 9, 64);
        digits(b, SUDOKU_BUT_LAST);
        digits(b, new int[][]{{8, 8, 3}});
        assertFalse("a 3 where the answer has 2", o.isDone());
        hintFromDialog(o);
    }

    @Test
    public void sudokuChain() throws Exception {
        PageObject o = open(1004, 1, "sudokuchain1");
        Board b = new Board(o, 5, 5, 64);
        digits(b, new int[][]{{1, 0, 2}, {3, 0, 4}, {4, 0, 5}, {0, 1, 2}, {2, 1, 4}, {3, 1, 5}, {0, 2, 3}, {2, 2, 5}, {4, 2, 2},
                {1, 3, 5}, {2, 3, 1}, {4, 3, 3}, {0, 4, 5}, {1, 4, 1}, {3, 4, 2}});
        assertFalse("two 2s in the last row", o.isDone());
        hintFromDialog(o);
    }

    @Test
    public void kakuro() throws Exception {
        PageObject o = open(1004, 3, "kakuro1");
        Board b = new Board(o, 4, 4, 64);
        digits(b, new int[][]{{1, 1, 1}, {2, 1, 2}, {3, 1, 3}, {1, 2, 2}, {2, 2, 4}, {3, 2, 1}, {1, 3, 4}, {2, 3, 9}, {3, 3, 8}});
        assertFalse("the last row sums to 21, not 20", o.isDone());
        hintFromDialog(o);
    }

    @Test
    public void unequal() throws Exception {
        PageObject o = open(1004, 4, "unequal1");
        Board b = new Board(o, 4, 4, 64);
        digits(b, new int[][]{{2, 0, 1}, {3, 0, 3}, {0, 1, 1}, {1, 1, 3}, {2, 1, 4}, {3, 1, 2}, {0, 2, 4}, {1, 2, 2}, {2, 2, 3}, {3, 2, 1},
                {0, 3, 3}, {1, 3, 1}, {3, 3, 1}});
        assertFalse("a 1 where the answer has 4", o.isDone());
        hintFromDialog(o);
    }

    /** A tap cycles empty, X, O; no-four has no hint key: a long press (ProgressBar, stepped) asks for the hint there. */
    @Test
    public void noFour() throws Exception {
        PageObject o = open(1004, 5, "nofour1");
        Board b = new Board(o, 6, 6, 64);
        int[][] marks = {{1, 0, 1}, {2, 0, 2}, {1, 1, 2}, {3, 1, 1}, {0, 2, 2}, {2, 2, 1}, {3, 2, 2}, {5, 2, 2}, {1, 3, 2}, {2, 3, 2},
                {3, 3, 1}, {2, 4, 2}, {3, 4, 1}, {5, 4, 1}, {3, 5, 1}, {4, 3, 1}};
        for (int[] m : marks) {
            for (int i = 0; i < m[2]; i++) {
                b.tap(m[0], m[1]);
            }
        }
        assertFalse("an X where the answer has O", o.isDone());
        int hints = Game.getHintsCount();
        touch(MotionEvent.ACTION_DOWN, b.cell(4, 3));
        for (int i = 0; i < 8; i++) {
            Game.mMagazineUI.step(0.2f);
        }
        touch(MotionEvent.ACTION_UP, b.cell(4, 3));
        assertFalse("the long press marks nothing itself", o.isDone());
        confirm(latestDialog());
        assertTrue(o.isDone());
        assertEquals(hints - 1, Game.getHintsCount());
    }

    /**
     * Pieces (shapes read by FormatReader into SudokuBlocksShapeItems) are tapped in the task area, then tapped onto
     * a slot of the same shape; piece 5 starts placed.
     */
    @Test
    public void sudokuBlocks() throws Exception {
        PageObject o = open(1004, 2, "sudokublocks1");
        SudokuBlocksElement e = (SudokuBlocksElement) o.Settings_2;
        Board grid = new Board(o, 4, 4, 64);
        // the task area holds the pieces in the layout of their slots, moved to (task_x, task_y)
        float unitsPerPage = 1 / Math.min(e.width / (4 * 64f), e.height / (4 * 64f));
        float tx = (e.task_x - e.x) * unitsPerPage;
        float ty = (e.task_y - e.y) * unitsPerPage;
        int[][] pieces = {{0, 0, 0, 0}, {2, 0, 2, 0}, {0, 1, 3, 1}, {3, 1, 0, 1}, {1, 3, 1, 3}};
        for (int[] p : pieces) {
            tap(grid.at(tx + (p[0] + 0.5f) * 64, ty + (p[1] + 0.5f) * 64));
            grid.tap(p[2], p[3]);
        }
        assertFalse("pieces 3 and 4 swapped: column 0 holds two 1s", o.isDone());
        // piece 4 back to the task area (a tap off every slot), piece 3 into its own slot, piece 4 into slot 4
        grid.tap(0, 1);
        tap(grid.at(tx + 1.5f * 64, ty + 2.5f * 64));
        grid.tap(3, 1);
        grid.tap(0, 1);
        tap(grid.at(tx + 3.5f * 64, ty + 1.5f * 64));
        grid.tap(3, 1);
        assertTrue(o.isDone());
        // the solved grid is painted row by row, as SOLUTIONS.md gives it
        assertEquals("1234341221434321", String.join("", WordGamesTest.paintedText(o)));
    }

    /** With no hints left key 7 offers to buy (dialog 106) and changes nothing; backspace (key 1) clears a cell. */
    @Test
    public void noHintLeft() throws Exception {
        PageObject o = open(1004, 0, "sudoku1");
        Board b = new Board(o, 9, 9, 64);
        digits(b, SUDOKU_BUT_LAST);
        digits(b, new int[][]{{8, 8, 3}});
        Game.consumeHints(Game.getHintsCount());
        String entered = state(o);
        key(7);
        assertEquals(Game.r.getString(R.string.help_buy), shadowOf(latestDialog()).getMessage().toString());
        assertEquals(entered, state(o));
        key(1);
        key('2');
        assertTrue(o.isDone());
    }

    /** Key 8 asks to reset (dialog 107); its OK clears what the player entered, back to the puzzle as loaded. */
    @Test
    public void resetNumberPuzzles() throws Exception {
        open(1004, 0, "sudoku1");
        resets(0, "sudoku1", 9, 0, 0, () -> key('1'));
        resets(1, "sudokuchain1", 5, 1, 0, () -> key('2'));
        resets(3, "kakuro1", 4, 1, 1, () -> key('1'));
        resets(4, "unequal1", 4, 2, 0, () -> key('1'));
    }

    /** Closing the magazine (back key) saves each changed puzzle into the magazine's preferences; reopening reads it back. */
    @Test
    public void progressIsSavedAndReadBackOnReopen() throws Exception {
        PageObject o = open(1004, 0, "sudoku1");
        digits(new Board(o, 9, 9, 64), SUDOKU_BUT_LAST);
        // the first back hides the keyboard (it slides away over a few steps), the next closes the magazine
        for (int i = 0; i < 3 && screen() != null; i++) {
            Game.Instance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            TestApp.waitFor(() -> {
                if (screen() != null) {
                    Game.mMagazineUI.step(0.02f);
                }
                return screen() == null || !Game.mKeyboard.isVisible();
            }, 3000);
        }
        assertNull("the magazine is closed", screen());

        TestApp.openMagazine(1004);
        PageObject reopened = TestApp.puzzle(0, "sudoku1");
        settle();
        assertNotSame(o, reopened);
        assertFalse(reopened.isDone());
        digits(new Board(reopened, 9, 9, 64), new int[][]{{8, 8, 2}});
        assertTrue("the other nine digits came back", reopened.isDone());
    }

    // ------------------------------------------------------------------ magazine 1005

    /** Key 7 turns on the hint mode: the next tapped cell gets its answer. */
    @Test
    public void hitori() throws Exception {
        PageObject o = open(1005, 0, "hitori1");
        Board b = new Board(o, 5, 5, 64);
        for (int[] c : new int[][]{{0, 1}, {0, 0}, {2, 0}, {4, 0}, {1, 2}, {3, 2}, {1, 4}, {3, 4}}) {
            b.tap(c[0], c[1]);
        }
        assertFalse("(0,1) shaded too", o.isDone());
        hintOnTap(o, b, 0, 1);
    }

    /** A bridge is built by tapping one island, then the other. */
    @Test
    public void bridges() throws Exception {
        PageObject o = open(1005, 1, "bridges1");
        Board b = new Board(o, 5, 5, 64);
        int[][] bridges = {{2, 2, 2, 4}, {2, 4, 2, 2}, {0, 0, 4, 0}, {0, 0, 0, 2}, {0, 0, 0, 2}, {4, 0, 4, 4}, {0, 2, 2, 2}, {0, 2, 2, 2}};
        for (int[] br : bridges) {
            b.tap(br[0], br[1]);
            b.tap(br[2], br[3]);
        }
        assertFalse("two bridges to the island of 1", o.isDone());
        hintOnTap(o, b, 2, 4);
    }

    /** Fill is the keyboard's default tool (key 9). */
    @Test
    public void fillAPix() throws Exception {
        PageObject o = open(1005, 2, "fillapix1");
        Board b = new Board(o, 5, 5, 64);
        for (int[] c : new int[][]{{0, 0}, {2, 0}, {1, 1}, {2, 1}, {3, 1}, {0, 2}, {1, 2}, {2, 2}, {3, 2}, {4, 2}, {1, 3}, {2, 3}, {3, 3}, {2, 4}}) {
            b.tap(c[0], c[1]);
        }
        assertFalse("a corner filled too", o.isDone());
        hintOnTap(o, b, 0, 0);
    }

    /** Ship is the keyboard's default tool (key 13). */
    @Test
    public void battleships() throws Exception {
        PageObject o = open(1005, 3, "battleships1");
        // the board has a row and a column of counts beyond the 6x6 grid
        Board b = new Board(o, 7, 7, 64);
        for (int[] c : new int[][]{{5, 5}, {0, 0}, {1, 0}, {2, 0}, {4, 1}, {0, 2}, {2, 2}, {0, 3}, {5, 3}}) {
            b.tap(c[0], c[1]);
        }
        assertFalse("a ship too many", o.isDone());
        hintOnTap(o, b, 5, 5);
    }

    /** A path is drawn by a drag from one number through the cells to the equal number. */
    @Test
    public void filipino() throws Exception {
        PageObject o = open(1005, 4, "filipino1");
        Board b = new Board(o, 4, 4, 20);
        int[][][] paths = {{{0, 0}, {1, 0}, {2, 0}, {3, 0}}, {{0, 1}, {0, 2}, {0, 3}}, {{1, 1}, {2, 1}, {3, 1}, {3, 2}}, {{1, 2}, {2, 2}}};
        for (int[][] path : paths) {
            drag(b, path);
        }
        assertFalse("one path missing", o.isDone());
        drag(b, new int[][]{{1, 3}, {2, 3}, {3, 3}});
        assertTrue(o.isDone());
    }

    /** A file whose regions end with a blank line, the last line of the file, opens. */
    @Test
    public void filipinoFileEndingInABlankLine() throws Exception {
        WordPuzzlesTest.openWithEditedFile(1005, "filipino.txt", text -> text + "\n");
        assertEquals(Filipino.class, TestApp.puzzle(4, "filipino1").getClass());
    }

    /**
     * The first tap opens the nonogram keyboard (fill, key 9, is its default tool); then a press fills its cell and
     * a drag fills a line. The matrix holds the clue area first: the 5x5 picture sits right of one column and below
     * two rows of clues. The hint (key 7, then a tap) blinks the 3x3 cells around the tapped one, then shows their
     * answers (stepped).
     */
    @Test
    public void nonogram() throws Exception {
        PageObject o = open(1005, 5, "nonogram1");
        Board b = new Board(o, 6, 7, 20);
        b.tap(3, 3);
        // the picture outside the 3x3 cells around (4,4), and a wrong fill at (5,3)
        for (int[] run : new int[][]{{1, 3, 3}, {1, 5, 5}, {2, 2, 6}, {3, 2, 2}, {3, 6, 6}, {5, 3, 3}}) {
            line(b, run[0], run[1], run[2]);
        }
        assertFalse(o.isDone());
        int hints = Game.getHintsCount();
        key(7);
        b.tap(4, 4);
        assertEquals(hints - 1, Game.getHintsCount());
        assertTrue("the blink ends with the answers shown", TestApp.waitFor(() -> {
            Game.mMagazineUI.step(0.05f);
            return o.isDone();
        }, 5000));
    }

    /** The colored nonogram checks each line's runs (LineRun) by length and colour; keys 5001/5002 pick the colours. */
    @Test
    public void coloredNonogram() throws Exception {
        PageObject o = open(1005, 6, "nonogram2");
        Board b = new Board(o, 8, 8, 20);
        b.tap(5, 5);
        for (int[] run : new int[][]{{3, 4, 6}, {4, 3, 7}}) {
            line(b, run[0], run[1], run[2]);
        }
        key(5002);
        for (int[] run : new int[][]{{5, 4, 6}, {6, 5, 5}, {7, 4, 6}}) {
            line(b, run[0], run[1], run[2]);
        }
        assertFalse("the middle of the second line is red, not blue", o.isDone());
        line(b, 4, 5, 5);
        assertTrue(o.isDone());
    }

    /** A line of n cells holds up to (n + 1) / 2 runs: the 5x5 checkerboard has three a line, and three clue rows and columns. */
    @Test
    public void oddNonogramWithThreeRunsALine() throws Exception {
        PageObject o = open(1005, 7, "nonogram3");
        Board b = new Board(o, 8, 8, 20);
        b.tap(4, 3);
        for (int c = 0; c < 25; c += 2) {
            line(b, 3 + c % 5, 3 + c / 5, 3 + c / 5);
        }
        assertTrue(o.isDone());
    }

    @Test
    public void resetGridPuzzles() throws Exception {
        open(1005, 0, "hitori1");
        resets(0, "hitori1", 5, 2, 2, null);
        resets(2, "fillapix1", 5, 2, 2, null);
        resets(3, "battleships1", 7, 3, 3, null);
        PageObject bridges = TestApp.puzzle(1, "bridges1");
        settle();
        Board b = new Board(bridges, 5, 5, 64);
        resets(bridges, () -> {
            b.tap(0, 0);
            b.tap(4, 0);
        });
        PageObject nonogram = TestApp.puzzle(5, "nonogram1");
        settle();
        Board n = new Board(nonogram, 6, 7, 20);
        n.tap(2, 2);
        resets(nonogram, () -> n.tap(2, 2));
    }

    /**
     * A solved puzzle posts its result (e=scr2) when the player is signed in; the server's score lands in the
     * magazine's preferences. Signed in here means an account and the player's leaderboard total, which the request
     * carries (Game.mLeaderBoardRawScore).
     */
    @Test
    public void solvedPuzzlePostsItsScore() throws Exception {
        PageObject o = open(1005, 0, "hitori1");
        Game.Instance.googleAccount = GoogleSignInAccount.createDefault();
        Game.mLeaderBoardRawScore = "0";
        try {
            Board b = new Board(o, 5, 5, 64);
            for (int[] c : new int[][]{{0, 0}, {2, 0}, {4, 0}, {1, 2}, {3, 2}, {1, 4}, {3, 4}}) {
                b.tap(c[0], c[1]);
            }
            assertTrue(o.isDone());
            SharedPreferences pref = screen().Magazine.pref;
            assertTrue("the score comes back from the server", TestApp.waitFor(() -> pref.getInt("hitori1_score", 0) > 0, 10000));
            assertTrue(pref.getInt("hitori1_score", 0) <= 100);
        } finally {
            Game.mLeaderBoardRawScore = null;
        }
    }

    // ------------------------------------------------------------------ helpers

    private static PageScreen screen() {
        return Game.mMagazineUI.mPageView;
    }

    /** Starts the app, opens the magazine from the server stand-in and turns to the puzzle's page. */
    private static PageObject open(int magazine, int page, String id) throws Exception {
        TestApp.start();
        TestApp.openMagazine(magazine);
        PageObject o = TestApp.puzzle(page, id);
        settle();
        return o;
    }

    /** Steps until the page sits in place: the first step lays the screen out, a turn to the next page slides in. */
    private static void settle() {
        TestApp.waitFor(() -> {
            Game.mMagazineUI.step(0.02f);
            PageScreen s = screen();
            return s.ScreenWidth > 0 && Math.abs(s.getPageX() - Math.max(0, (s.ScreenWidth - s.getPageWidth()) / 2)) < 1;
        }, 5000);
    }

    private static void touch(int action, float[] p) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, p[0], p[1], 0);
        Game.mMagazineUI.onTouchEvent(e);
        e.recycle();
    }

    private static void tap(float[] p) {
        touch(MotionEvent.ACTION_DOWN, p);
        touch(MotionEvent.ACTION_UP, p);
    }

    /** Finger down on the first cell, moved through the others, up on the last. */
    private static void drag(Board b, int[][] cells) {
        float[] p = b.cell(cells[0][0], cells[0][1]);
        touch(MotionEvent.ACTION_DOWN, p);
        touch(MotionEvent.ACTION_MOVE, new float[]{p[0] + 1, p[1] + 1});
        for (int[] c : cells) {
            p = b.cell(c[0], c[1]);
            touch(MotionEvent.ACTION_MOVE, p);
        }
        touch(MotionEvent.ACTION_UP, p);
    }

    /** Cells (x, y0)..(x, y1) of a nonogram marked with the current tool: a press, or a drag along them. */
    private static void line(Board b, int x, int y0, int y1) {
        touch(MotionEvent.ACTION_DOWN, b.cell(x, y0));
        if (y1 != y0) {
            touch(MotionEvent.ACTION_MOVE, b.cell(x, y1));
        }
        touch(MotionEvent.ACTION_UP, b.cell(x, y1));
    }

    /** A key of the page's keyboard as KeyboardView's button passes it on: PageScreen.keyEnter(mask, code). */
    private static void key(int code) {
        // what the main thread has queued runs first, as between two presses on a device
        shadowOf(Looper.getMainLooper()).idle();
        screen().keyEnter(0, code);
    }

    /** {x, y, digit}: tap the cell, press the digit. */
    private static void digits(Board b, int[][] entries) {
        for (int[] e : entries) {
            b.tap(e[0], e[1]);
            key('0' + e[2]);
        }
    }

    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void confirm(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Key 7 on the selected cell: dialog 105, whose OK applies the hint. */
    private static void hintFromDialog(PageObject o) {
        int hints = Game.getHintsCount();
        key(7);
        AlertDialog d = latestDialog();
        assertEquals(Game.r.getString(R.string.help_preview_empty), shadowOf(d).getMessage().toString());
        confirm(d);
        assertTrue("the hint puts the answer into the selected cell", o.isDone());
        assertEquals(hints - 1, Game.getHintsCount());
    }

    /** Key 7 turns on the hint mode; the tapped cell gets the hint. */
    private static void hintOnTap(PageObject o, Board b, int x, int y) {
        int hints = Game.getHintsCount();
        key(7);
        assertFalse(o.isDone());
        b.tap(x, y);
        assertTrue("the hint puts the answer into the tapped cell", o.isDone());
        assertEquals(hints - 1, Game.getHintsCount());
    }

    /** Turns to the puzzle (a square board of n tiles a side), taps cell (x, y), enters `entry` (if any), then resets. */
    private static void resets(int page, String id, int n, int x, int y, Runnable entry) {
        PageObject o = TestApp.puzzle(page, id);
        settle();
        Board b = new Board(o, n, n, 64);
        resets(o, () -> {
            b.tap(x, y);
            if (entry != null) {
                entry.run();
            }
        });
    }

    private static void resets(PageObject o, Runnable entry) {
        String loaded = state(o);
        entry.run();
        assertNotEquals(o.Settings_2.id + " takes the entry", loaded, state(o));
        key(8);
        AlertDialog d = latestDialog();
        assertEquals(Game.r.getString(R.string.reset_warning), shadowOf(d).getMessage().toString());
        confirm(d);
        assertEquals(o.Settings_2.id + " is back as loaded", loaded, state(o));
    }

    /** What the puzzle would save. */
    private static String state(PageObject o) {
        StringBuilder sb = new StringBuilder();
        for (String[] kv : o.GetSaveData()) {
            sb.append(kv[0]).append('=').append(kv[1]).append(';');
        }
        return sb.toString();
    }

    /** A puzzle's board as its updatePageState places it: cols x rows tiles fitted into the element's box on the page. */
    private static final class Board {
        final PageObject o;
        final float w, h, tile;

        Board(PageObject o, int cols, int rows, float tile) {
            this.o = o;
            this.w = cols * tile;
            this.h = rows * tile;
            this.tile = tile;
        }

        /** Screen point of a board point (in board units), from the page's current offset and scale. */
        float[] at(float ux, float uy) {
            PageScreen s = screen();
            float k = s.BScale * s.Scale;
            PageObjectElement e = o.Settings_2;
            float scale = Math.min(e.height * k / h, e.width * k / w);
            return new float[]{s.getPageX() + e.x * k + ux * scale, s.Dy + e.y * k + uy * scale};
        }

        float[] cell(int cx, int cy) {
            return at((cx + 0.5f) * tile, (cy + 0.5f) * tile);
        }

        void tap(int cx, int cy) {
            LogicPuzzlesTest.tap(cell(cx, cy));
        }
    }
}
