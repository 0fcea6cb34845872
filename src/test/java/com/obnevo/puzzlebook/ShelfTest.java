/*
 * End-to-end shop tests. Each test starts Game through one of three starters (start, startRu,
 * startOnOwnServer) and waits for a filled shelf, then drives the screen with helpers that feed
 * touches and keys and step UI frames by hand. The static game controller, and the per-test server
 * and data copy, are torn down after every test. Tests whose catalog changes write new issues into
 * a temporary copy of the data set with publish; startOnOwnServer serves that copy and points the
 * stored URL, the config file and the static URLs at it. Finder helpers look up buttons in the
 * current dialog instances by type, label or id, and fail the test when nothing matches.
 */
package com.obnevo.puzzlebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.crosswordshop2.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.obnevo.puzzlebook.model.MagazineInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import stubs.server.PuzzleServer;

/**
 * The shop screen's jobs, from Game's start against the server stand-in: the catalog, covers,
 * year sets, filters, sorting, opening and buying magazines, locked pages, the cover menu, the
 * coins dialog, the player's stats, the schedule and the back key. Input goes in as the program
 * takes it (touches to MagazineUI, keys to Game); the checks read what the shelf, the page screen
 * and the dialogs show. The screen is tall enough to show two rows of covers whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ShelfTest {
    /**
     * Data set behind the default server. startOnOwnServer copies its en folder, and publish
     * borrows issue 1001's cover from it.
     */
    private static final File DATA = new File("stubs/server-data");
    /** A server of this test's own, on a copy of the data set, for jobs where the server's catalog changes. */
    private PuzzleServer own;
    private File ownData;
    /**
     * Static so the static starters can set it; tearDown ends the activity and resets it to null
     * for the next test.
     */
    private static ActivityController<Game> game;

    /** The Activity ends as Android ends it, so its shelf threads stop. */
    @After
    public void tearDown() throws IOException {
        if (game != null) {
            if (Game.mMagazineUI != null) {
                // Frames are stepped only while the UI object exists, since frames dereferences
                // Game.mMagazineUI.
                frames(10);
            }
            game.pause().stop().destroy();
            game = null;
        }
        if (own != null) {
            own.stop();
        }
        if (ownData != null) {
            try (Stream<Path> walk = Files.walk(ownData.toPath())) {
                // Reverse order deletes each file before the folder holding it, because a folder
                // must be empty before File.delete can remove it.
                walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    // ---- catalog and covers ----

    @Test
    public void pullDownFetchesTheIssueTheServerPublished() throws Exception {
        // Published only after the first sync, so only the pull-down can bring 1008 in. The stored
        // English sync version must then read 8.
        startOnOwnServer();
        assertFalse(shelfIds().contains(1008));
        publish(1008, "Fresh Issue");
        pullDown();
        assertTrue("the new issue is not on the shelf", TestApp.waitFor(() -> shelfIds().contains(1008), 20000));
        assertTrue("the new issue shows as downloaded", TestApp.book(1008)._mi.should_load);
        assertEquals("8", Game.pref.getString("synch_version_en", null));
    }

    @Test
    public void coversComeFromTheServer() throws Exception {
        start();
        waitForCover(1007);
        // Compares the server's cover byte for byte with the copy downloaded under DataPath.
        assertArrayEquals(Files.readAllBytes(new File(DATA, "en/1007/cover.png").toPath()),
                Files.readAllBytes(new File(DBUtil.DataPath + "1007/cover.png").toPath()));
    }

    @Test
    public void yearSetListsThatYearsIssues() throws Exception {
        startRu();
        // Before the year set is loaded, the shelf shows only issue 100. Afterwards, the visible
        // books are the set's issues and the top button is labelled with the set.
        assertEquals(Arrays.asList(100), shelfIds());
        openYearSet(2016);
        assertEquals(Arrays.asList(100001), visibleIds());
        assertEquals("Set 2016", Game.mMagazineUI.mShopView.mTopPane._btn.label.mString);
        assertTrue(Game.pref.getBoolean("set2016_updated", false));
    }

    // ---- filters and sorting ----

    @Test
    public void categoryFilterNarrowsTheShelf() throws Exception {
        start();
        // The filter button opens the category dialog. Frames run its opening before a category is
        // tapped.
        tap(Game.mMagazineUI.mShopView.mTopPane._btnFilter);
        frames(10);
        tap(categoryButton(3));
        // Category 3 must leave 1006 and 1004, in that order, and be stored as the English
        // category filter.
        assertTrue(TestApp.waitFor(() -> shelfIds().equals(Arrays.asList(1006, 1004)), 10000));
        assertEquals(3, Game.pref.getInt("en_filter_category", 0));
        frames(10);
        // The dialog closes itself after the choice, once the frames have run.
        assertNull(CategoryFilterDialog.mInstance);
        tap(Game.mMagazineUI.mShopView.mTopPane._btnFilter);
        frames(10);
        tap(categoryButton(0));
        // Choosing category 0 afterwards must bring the shelf back to seven issues.
        assertTrue(TestApp.waitFor(() -> shelfIds().size() == 7, 10000));
    }

    @Test
    public void vendorAndSetFilterIsChosenInTwoSteps() throws Exception {
        start();
        // Nothing in the program shows this dialog (the filter button opens the category filter).
        FilterDialog.show();
        frames(10);
        // First step: the vendor. The dialog then lists that vendor's sets, headed by the all-sets
        // entry.
        tap(filterButton("Stand-in Press"));
        frames(10);
        List<String> sets = filterLabels();
        assertEquals(Game.r.getString(R.string.all_sets), sets.get(0));
        assertTrue(sets.toString(), sets.contains("Logic") && sets.contains("Premium"));
        tap(filterButton("Logic"));
        frames(10);
        assertNull(FilterDialog.mInstance);
        // The vendor and set picked must end up as ids 1 and 3 on MagazineUI, with the set also
        // stored in the preferences.
        assertEquals(1, Game.mMagazineUI.filter_vendor);
        assertEquals(3, Game.mMagazineUI.filter_set);
        assertEquals(3, Game.pref.getInt("en_filter_set", 0));
    }

    @Test
    public void sortToggleBringsTheLastOpenedFirst() throws Exception {
        start();
        TestApp.openMagazine(1002);
        back();
        // With the default sort, opening 1002 does not move it: 1007 is still first.
        assertEquals(1007, (int) shelfIds().get(0));
        tap(Game.mMagazineUI.mShopView.mTopPane._btnSort);
        // Each toggle flips the order. The first puts the last-opened issue first and announces it
        // in a toast; the second goes back and stores mode 0.
        assertTrue(TestApp.waitFor(() -> shelfIds().get(0) == 1002, 10000));
        assertEquals(Game.r.getString(R.string.sort_mode_last), ShadowToast.getTextOfLatestToast());
        tap(Game.mMagazineUI.mShopView.mTopPane._btnSort);
        assertTrue(TestApp.waitFor(() -> shelfIds().get(0) == 1007, 10000));
        assertEquals(0, Game.pref.getInt("en_sort_mode", -1));
    }

    // ---- opening, buying, locked pages ----

    @Test
    public void freeMagazineDownloadsOpensPagesThroughAndCloses() throws Exception {
        start();
        ShopView.Book book = TestApp.book(1004);
        // 1004 is free but not yet on disk, so the tap must download it before the page screen
        // opens.
        assertTrue(book._mi.should_load);
        tapBook(book);
        assertTrue("1004 does not open", TestApp.waitFor(() -> Game.mMagazineUI.mPageView != null
                && Game.mMagazineUI.mPageView.Magazine != null, 30000));
        PageScreen screen = Game.mMagazineUI.mPageView;
        assertEquals("1004", screen.Magazine.id);
        assertEquals(6, screen.Magazine.pages.size());
        assertNotNull(screen.getPageObjectById("sudoku1"));
        // A downloaded issue has magazine.xml and no magazine.info. After archiving, magazine.info
        // is expected and the pages folder is gone.
        assertTrue(new File(DBUtil.DataPath + "1004/magazine.xml").isFile());
        assertFalse(new File(DBUtil.DataPath + "1004/magazine.info").exists());
        // One right-key press turns one page, to index 1.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, (int) screen._index);
        assertNotNull(screen.getPageObjectById("sudokuchain1"));
        back();
        assertNull(Game.mMagazineUI.mPageView);
        assertTrue(Game.mMagazineUI.mShopView.isVisible());
        // should_load turns false once the issue is stored on disk.
        assertFalse("the opened magazine still shows as not downloaded", TestApp.book(1004)._mi.should_load);
    }

    @Test
    public void rightKeyStopsAtTheLastPage() throws Exception {
        start();
        PageScreen screen = TestApp.openMagazine(1002);
        // Four presses from index 0 must stop at index 3. A tap in the middle of the page must not
        // turn it either.
        for (int i = 0; i < 4; i++) {
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(3, (int) screen._index);
        tap(screen.ScreenWidth / 2, screen.ScreenHeight / 2);
        assertEquals(3, (int) screen._index);
    }

    /** With the volume keys set to zoom, one press of volume down zooms the open page in one step. */
    @Test
    public void volumeKeyZoomsThePageOneStepAPress() throws Exception {
        // Written before start, so the setting is in place when Game starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("VOLUME_ZOOM", true).commit();
        start();
        PageScreen screen = TestApp.openMagazine(1002);
        float before = screen.Scale;
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        // key sends both a down and an up event, so an exact single factor of 1.05 also proves
        // that only one of the two zooms.
        assertEquals(before * 1.05f, screen.Scale, 0.001f);
    }

    @Test
    public void buyingAPaidMagazineEndsUnpaid() throws Exception {
        start();
        ShopView.Book book = waitForCover(1006);
        // 1006 is paid, so a tap brings up the buy dialog with Buy shown and Open hidden.
        assertFalse(book.isFreeToOpen());
        tapBook(book);
        BuyOpenDialog dialog = BuyOpenDialog.mInstance;
        assertNotNull("no buy dialog", dialog);
        assertTrue(dialog.isVisible() && dialog.mBtnBuy.isVisible() && !dialog.mBtnOpen.isVisible());
        tap(dialog.mBtnBuy);
        // The condition never holds, so this simply waits the full second for the purchase attempt
        // to end.
        TestApp.waitFor(() -> false, 1000);
        assertNull(BuyOpenDialog.mInstance);
        // The purchase must end unpaid: no SKU, no stored details, not purchased, and a second tap
        // asks to buy again.
        assertFalse(Game.bill.hasSku("1006"));
        assertNull(Game.pref.getString("1006_details", null));
        assertFalse(book._mi.purchased);
        assertFalse(book.isFreeToOpen());
        tapBook(book);
        assertTrue("the magazine no longer asks to be bought", BuyOpenDialog.mInstance != null && BuyOpenDialog.mInstance.mBtnBuy.isVisible());
    }

    @Test
    public void lockedPageUnlocksForACoinAndNotWithout() throws Exception {
        startRu();
        openYearSet(2016);
        PageScreen screen = openVisibleBook(100001);
        // Seven presses reach index 7, the last available page. Page 8 is locked, and the magazine
        // counts two locked pages.
        for (int i = 0; i < 7; i++) {
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(7, (int) screen._index);
        MagazineInfo mi = screen.Magazine._mi;
        assertTrue(mi.isPageAvailable(7));
        assertFalse(mi.isPageAvailable(8));
        assertEquals(2, screen.Magazine.getLockedCount());
        assertTrue("no unlock dialog on a locked page", UnlockDialog.mInstance != null && UnlockDialog.mInstance.isVisible());
        // The unlock-all offer is expected to cost 2.
        assertEquals(2, UnlockDialog.mInstance.mUnlockAll.price);

        // With no coins, the unlock is refused with a toast and page 8 stays locked.
        tap(UnlockDialog.mInstance.mUnlockButton);
        assertTrue(TestApp.waitFor(() -> Game.r.getString(R.string.no_coins).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(mi.isPageAvailable(8));
        // Buying the magazine goes through Billing and ends unpaid: the page stays locked.
        tap(UnlockDialog.mInstance.mBuyButton);
        TestApp.waitFor(() -> false, 500);
        assertFalse(mi.purchased);
        assertFalse(mi.isPageAvailable(8));

        // Back on the shelf, the free coin is taken. When the issue is opened again it must return
        // on page 7 with the unlock dialog showing.
        back();
        frames(10);
        takeFreeCoin();
        assertEquals(1, Game.getCoins(Game.pref));

        screen = openVisibleBook(100001);
        assertEquals(7, (int) screen._index);
        assertTrue(UnlockDialog.mInstance.isVisible());
        tap(UnlockDialog.mInstance.mUnlockButton);
        MagazineInfo mi2 = screen.Magazine._mi;
        // One coin must unlock page 8 only and bring the balance back to 0.
        assertTrue("the page stays locked", TestApp.waitFor(() -> mi2.isPageAvailable(8), 5000));
        assertFalse(mi2.isPageAvailable(9));
        assertEquals(0, Game.getCoins(Game.pref));
        // the unlock's thread hides the dialog after it saves the magazine; then it fades out
        assertTrue(TestApp.waitFor(() -> {
            frames(1);
            return !UnlockDialog.mInstance.isVisible();
        }, 5000));
    }

    // ---- the cover menu: archive, delete, restore ----

    @Test
    public void archiveMovesTheIssueToTheArchive() throws Exception {
        start();
        TestApp.openMagazine(1004);
        back();
        ShopView.Book book = waitForCover(1004);
        ShopView.ShelfPane shelf = menuOf(book);
        // An issue that is on disk offers open and archive in its cover menu, but not delete.
        assertTrue(shelf.openButton.isVisible() && shelf.archiveButton.isVisible() && !shelf.deleteButton.isVisible());
        tap(shelf.archiveButton);
        assertTrue(TestApp.waitFor(() -> !shelfIds().contains(1004), 10000));
        showSection(Game.mMagazineUI.mShopView.mButtonsPane.archiveButton);
        // Archiving moves 1004 into the archive section. It keeps the cover and magazine.info but
        // removes the pages folder p, and the issue then counts as needing a download again.
        assertEquals(Arrays.asList(1004), visibleIds());
        assertTrue(book._mi.should_load);
        assertFalse(new File(DBUtil.DataPath + "1004/p").exists());
        assertTrue(new File(DBUtil.DataPath + "1004/cover.png").isFile());
        assertTrue(new File(DBUtil.DataPath + "1004/magazine.info").isFile());
    }

    @Test
    public void deletedIssueComesBackAfterRestoreAndTheNextSync() throws Exception {
        startOnOwnServer();
        ShopView.Book book = waitForCover(1005);
        // An issue must be archived before its menu offers delete, so 1005 is archived first and
        // then deleted from the archive.
        tap(menuOf(book).archiveButton);
        assertTrue(TestApp.waitFor(() -> !shelfIds().contains(1005), 10000));
        showSection(Game.mMagazineUI.mShopView.mButtonsPane.archiveButton);
        ShopView.ShelfPane shelf = menuOf(book);
        assertTrue(shelf.deleteButton.isVisible() && !shelf.archiveButton.isVisible());
        tap(shelf.deleteButton);
        assertTrue(TestApp.waitFor(() -> visibleIds().isEmpty(), 10000));
        assertFalse(new File(DBUtil.DataPath + "1005").exists());
        // Deleting removes the issue's folder and stores a per-issue deleted flag of 1.
        assertEquals(1, Game.pref.getInt("1005_deleted", 0));

        // Built directly, without going through Game's menu and without pausing Game.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        RestoreDeletedPreference restore = (RestoreDeletedPreference) settings.get().findPreference("RESTORE_DELETED");
        assertTrue(restore.isEnabled());
        assertEquals(1, restore.getEntries().length);
        // The only restorable entry must be 1005's name.
        assertEquals("Grid Logic", restore.getEntries()[0].toString());
        clickPreference(settings.get(), restore);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing that entry must reset the flag to 0 and disable the row.
        shadowOf(choice).clickOnItem(0);
        TestApp.waitFor(() -> true, 0);
        assertEquals(0, Game.pref.getInt("1005_deleted", 0));
        assertFalse(restore.isEnabled());
        settings.pause().stop().destroy();

        // A new issue is published and the shop section shown before pulling down. The sync must
        // bring back both the new issue and the restored one.
        publish(1008, "Fresh Issue");
        showSection(Game.mMagazineUI.mShopView.mButtonsPane.shopButton);
        pullDown();
        // It comes back where it was before the delete: in the archive.
        assertTrue("the restored issue does not come back", TestApp.waitFor(() ->
                ids(Game.mMagazineUI.mShopView.mShelfPane.archiveBooks).contains(1005) && shelfIds().contains(1008), 30000));
    }

    // ---- coins ----

    @Test
    public void freeCoinIsTakenOncePerPeriod() throws Exception {
        start();
        // A fresh start has no coins; taking the free coin makes it one, and the top button shows
        // it.
        assertEquals(0, Game.getCoins(Game.pref));
        takeFreeCoin();
        assertEquals(1, Game.getCoins(Game.pref));
        assertEquals("1", Game.mMagazineUI.mShopView.mTopPane._btnCoins.text.mString);
        openCoins();
        frames(3);
        CoinsDialog.MenuButton take = coinsButton(0);
        // Once the coin is taken, the entry shows the time left, and tapping it adds nothing.
        assertTrue(take.label.mString, take.label.mString.startsWith(Game.r.getString(R.string.time_left)));
        tap(take);
        assertEquals(1, Game.getCoins(Game.pref));
        back();
        frames(10);
        assertNull(CoinsDialog.mInstance);
    }

    @Test
    public void coinsBuyHints() throws Exception {
        start();
        // With ten coins, entry 3 must stay disabled, while entry 1 must trade all ten coins for
        // ten hints and close the dialog.
        Game.addCoin(Game.pref, 10, false, 4, "gift");
        int hints = Game.getHintsCount();
        openCoins();
        assertFalse("50 hints for 30 coins is offered with 10 coins", coinsButton(3).enabled);
        tap(coinsButton(1));
        String toast = String.format(Game.r.getString(R.string.you_have_hints), "" + (hints + 10));
        assertTrue(TestApp.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(hints + 10, Game.getHintsCount());
        assertEquals(0, Game.getCoins(Game.pref));
        frames(10);
        assertNull(CoinsDialog.mInstance);
    }

    @Test
    public void coinsForAgeAndSexAfterSignIn() throws Exception {
        start();
        openCoins();
        // Without sign-in, entry 7 first starts the sign-in activity for a result.
        tap(coinsButton(7));
        TestApp.waitFor(() -> true, 0);
        ShadowActivity.IntentForResult signIn = shadowOf(Game.Instance).getNextStartedActivityForResult();
        assertNotNull("no sign-in asked for", signIn);
        // The result carries an account and a success status as extras; after it, Game must report
        // itself signed in.
        Intent data = new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account("ann@example.com", "com.google")))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(Game.Instance).receiveResult(signIn.intent, Activity.RESULT_OK, data);
        assertTrue("not signed in", TestApp.waitFor(() -> Game.Instance.isSignedIn(), 5000));

        tap(coinsButton(7));
        assertTrue("no age dialog", TestApp.waitFor(() -> AgeSelectDialog.mInstance != null && AgeSelectDialog.mInstance.isVisible(), 5000));
        // Choice 1 sets the sex, stored as 1. The slider is dragged right by a tenth of its width
        // so a positive age is stored, and then choice 3 is tapped.
        tap(ageChoice(1));
        ScreenObject slider = ageSlider();
        float sx = slider.rx() + slider.getWidth() / 2, sy = slider.ry() + slider.getHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, sx, sy);
        touch(MotionEvent.ACTION_MOVE, sx + slider.getWidth() / 10, sy);
        touch(MotionEvent.ACTION_UP, sx + slider.getWidth() / 10, sy);
        tap(ageChoice(3));
        // Giving the info is worth ten coins and stores the hasinfo flag.
        assertTrue("no coins for the info", TestApp.waitFor(() -> Game.getCoins(Game.pref) == 10, 10000));
        assertTrue(TestApp.waitFor(() -> Game.pref.getBoolean("hasinfo", false), 5000));
        // the request's thread closes the coins dialog when it is done: let it end, then finish closing
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("Add Coins For Info Thread".equals(t.getName())) {
                t.join(5000);
            }
        }
        // After the thread ends, up to 100 frames let the coins dialog finish closing.
        for (int i = 0; i < 100 && CoinsDialog.mInstance != null; i++) {
            frames(1);
        }
        assertEquals(1, Game.pref.getInt("sex", 0));
        assertTrue(Game.pref.getInt("age", 0) > 0);
        frames(10);
        openCoins();
        // Once the info has been given, entry 7 must no longer be offered.
        for (CoinsDialog.MenuButton b : CoinsDialog.mInstance.mButtons) {
            assertFalse("coins for the info are offered again", b.buttonType == 7);
        }
        back();
        frames(10);
        // Picking the sign-out section must sign the player out.
        showSection(Game.mMagazineUI.mShopView.mButtonsPane.signOutButton);
        assertFalse(Game.Instance.isSignedIn());
    }

    // ---- stats, schedule ----

    @Test
    public void playerStatsComeFromTheServer() throws Exception {
        start();
        showSection(Game.mMagazineUI.mShopView.mButtonsPane.championshipsButton);
        ShopView.SettingsButton stat = Game.mMagazineUI.mShopView.mTopPane._btnStat;
        assertTrue(stat.isVisible());
        tap(stat);
        // Before any duel, the player has no online record: a toast is shown and no stats dialog
        // opens.
        assertTrue(TestApp.waitFor(() -> Game.r.getString(R.string.not_online_player).equals(ShadowToast.getTextOfLatestToast())
                && OnlineStatDialog.mInstance == null, 10000));

        // The player and a rival queue for a duel and are paired at once.
        String rival = DBUtil.getHash("rival");
        // Each queue request carries an encrypted hash and the same parameters. The rival is
        // queued first, then the player.
        Challenge.requestUrl(new String[]{"e", "d"}, new String[]{"queueregister", DBUtil.encrypt(rival + ",10001,1,1,1")});
        Challenge.requestUrl(new String[]{"e", "d"}, new String[]{"queueregister", DBUtil.encrypt(Game.getHash() + ",10001,1,1,1")});
        tap(stat);
        assertTrue("no stats shown", TestApp.waitFor(() -> statRow(R.string.elo_rank) != null, 10000));
        // The stats dialog must then show a starting rank of 1200 and no games played.
        assertEquals("1200", statRow(R.string.elo_rank));
        assertEquals("0", statRow(R.string.total_games));
        back();
        frames(10);
        assertNull(OnlineStatDialog.mInstance);
    }

    @Test
    public void scheduleListsThisMonthsIssues() throws Exception {
        // The copy is made here, before startOnOwnServer, so the new issue is in the catalog from
        // Game's first sync. startOnOwnServer skips its own copy because ownData is already set.
        ownData = Files.createTempDirectory("shelf-data").toFile();
        copy(new File(DATA, "en"), new File(ownData, "en"));
        publish(1008, "Fresh Issue");
        startOnOwnServer();
        tap(Game.mMagazineUI.mShopView.mTopPane._btnSchedule);
        // The expected title is the schedule word followed by today's month and year, formatted in
        // the default locale.
        String title = Game.r.getString(R.string.schedule) + ": " + new SimpleDateFormat("MMMM yyyy").format(new Date());
        assertTrue("no schedule shown", TestApp.waitFor(() -> dialogTitled(title) != null, 10000));
        String message = shadowOf(dialogTitled(title)).getMessage().toString();
        assertTrue(message, message.contains("Fresh Issue"));
    }

    // ---- back key ----

    @Test
    public void backClosesTheDialogThenTheMagazineThenExitsOnTheSecondPress() throws Exception {
        start();
        openCoins();
        // Back presses go in steps: the first closes the coins dialog, the next closes the
        // magazine, the third only warns with a toast, and the fourth finishes Game.
        back();
        frames(10);
        assertNull(CoinsDialog.mInstance);
        TestApp.openMagazine(1004);
        back();
        assertNull(Game.mMagazineUI.mPageView);
        back();
        assertEquals(Game.r.getString(R.string.to_exit_press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(Game.Instance.isFinishing());
        back();
        assertTrue(Game.Instance.isFinishing());
    }

    /** A gesture the system cancels holds no touch: the next tap reaches the button under it. */
    @Test
    public void tapAfterACancelledGestureReachesItsButton() throws Exception {
        start();
        ShopView.ShelfPane shelf = Game.mMagazineUI.mShopView.mShelfPane;
        // Down and then cancel, both in the middle of the shelf. openCoins asserts that the coins
        // dialog opens, so a tap lost to a leftover touch fails the test.
        touch(MotionEvent.ACTION_DOWN, shelf.getWidth() / 2, shelf.ry() + shelf.getHeight() / 2);
        touch(MotionEvent.ACTION_CANCEL, shelf.getWidth() / 2, shelf.ry() + shelf.getHeight() / 2);
        openCoins();
    }

    // ---- set-up ----

    private static void start() throws Exception {
        // Read before launch and passed on to dismissHowTo once the shelf is up.
        boolean firstSync = !ShopView.first_run;
        game = TestApp.launch();
        waitForShelf(firstSync);
    }

    /** Game in Russian (the year sets are offered only there). */
    private static void startRu() throws Exception {
        boolean firstSync = !ShopView.first_run;
        TestApp.configure();
        // The forced language goes in before Game is built, so the first start already uses it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("FORCE_LANGUAGE", "1").commit();
        game = Robolectric.buildActivity(Game.class).setup();
        waitForShelf(firstSync);
    }

    /** Game pointed at a server of this test's own, on a copy of the data set. */
    private void startOnOwnServer() throws Exception {
        // Reuses a copy made earlier in the same test, as scheduleListsThisMonthsIssues does
        // before publishing.
        if (ownData == null) {
            ownData = Files.createTempDirectory("shelf-data").toFile();
            copy(new File(DATA, "en"), new File(ownData, "en"));
        }
        own = PuzzleServer.start(0, ownData);
        boolean firstSync = !ShopView.first_run;
        TestApp.configure();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Every way to reach the server is pointed at this one: the stored shop URL, the config
        // file (JSON zipped and then Base64-encoded), the emergency magazine URL, and the bonus
        // and pay URLs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("current_url_2", own.puzzleshopUrl()).commit();
        String json = "{\"server_ip\":\"" + own.puzzleshopUrl() + "\",\"cross_game_bonus_url\":\"" + own.bonusUrl() + "\"}";
        Files.write(new File(DBUtil.appFolder(app), "config.json").toPath(),
                com.obnevo.puzzlebook.util.Base64.encode(DBUtil.compressZip(json)).getBytes(StandardCharsets.UTF_8));
        DBUtil.mMagazineEmergencyURL = own.baseUrl() + "pshop/";
        CrossBonus.mBonusURL = own.bonusUrl();
        CrossBonus.mPayURL = own.payUrl();
        game = Robolectric.buildActivity(Game.class).setup();
        waitForShelf(firstSync);
    }

    private static void waitForShelf(boolean firstSync) {
        // The shelf counts as ready once it holds books and the wait indicator is hidden; after 30
        // seconds the test fails.
        if (!TestApp.waitFor(() -> Game.mMagazineUI != null && Game.mMagazineUI.mShopView.mShelfPane.allBooks.size() > 0
                && !ToolWait.mInstance.isVisible(), 30000)) {
            throw new AssertionError("the shelf stays empty");
        }
        TestApp.dismissHowTo(firstSync);
    }

    /** The server publishes an issue dated today. */
    private void publish(int id, String name) throws IOException {
        // Writes a free one-page issue into the served copy, with issue 1001's cover and its name
        // as the page's text.
        File dir = new File(ownData, "en/" + id);
        dir.mkdirs();
        Files.copy(new File(DATA, "en/1001/cover.png").toPath(), new File(dir, "cover.png").toPath());
        // Dated today, so it falls into the current month's schedule.
        String date = new SimpleDateFormat("dd.MM.yy").format(new Date());
        Files.write(new File(dir, "magazine.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<magazine id=\"" + id + "\" name=\"" + name + "\" author=\"Stand-in Press\" cover=\"cover.png\" price=\"0\""
                + " vendor_id=\"1\" vendor=\"Stand-in Press\" set_id=\"1\" set=\"Scanwords\" category=\"1\" minversion=\"0\" date=\"" + date + "\">\n"
                + "  <page>\n    <text size=\"64\" color=\"40,40,60\" x=\"100\" y=\"80\" width=\"1250\" height=\"120\">" + name + "</text>\n  </page>\n"
                + "</magazine>\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(File from, File to) throws IOException {
        try (Stream<Path> walk = Files.walk(from.toPath())) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                // Each path keeps its place relative to the source root. Files.walk visits a
                // folder before its contents, so every folder exists before files are copied into
                // it.
                Path target = to.toPath().resolve(from.toPath().relativize(p));
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target);
                }
            }
        }
    }

    // ---- what the screen shows ----

    private static List<Integer> shelfIds() {
        return ids(Game.mMagazineUI.mShopView.mShelfPane.allBooks);
    }

    private static List<Integer> visibleIds() {
        return ids(Game.mMagazineUI.mShopView.mShelfPane.visibleBooks);
    }

    private static List<Integer> ids(List<ShopView.Book> books) {
        List<Integer> ids = new ArrayList<>();
        // Copies the list first, so a change to the shelf during the loop does not break it.
        for (ShopView.Book b : new ArrayList<>(books)) {
            ids.add(b.id);
        }
        return ids;
    }

    /** Frames run while waiting: the shelf asks for the covers of the books on screen. */
    /** The book of that id once its cover is drawn; a later sync (the championships' catalog) rebuilds the shelf's books. */
    private static ShopView.Book waitForCover(int id) {
        if (!TestApp.waitFor(() -> {
            // Gives up after 20 seconds with an error naming the id.
            frames(1);
            return TestApp.book(id)._crop_img != null;
        }, 20000)) {
            throw new AssertionError("no cover for " + id);
        }
        return TestApp.book(id);
    }

    private static CategoryFilterDialog.CategoryButton categoryButton(int category) {
        // Searches the open category dialog's buttons by their category number.
        for (CategoryFilterDialog.CategoryButton b : CategoryFilterDialog.mInstance.mButtons) {
            if (b.category == category) {
                return b;
            }
        }
        throw new AssertionError("no category button " + category);
    }

    private static List<String> filterLabels() {
        List<String> res = new ArrayList<>();
        for (FilterDialog.MenuButton b : FilterDialog.mInstance.mButtons) {
            res.add(b.text.mString);
        }
        return res;
    }

    private static FilterDialog.MenuButton filterButton(String label) {
        for (FilterDialog.MenuButton b : FilterDialog.mInstance.mButtons) {
            if (label.equals(b.text.mString)) {
                return b;
            }
        }
        throw new AssertionError("no filter entry " + label + " in " + filterLabels());
    }

    private static CoinsDialog.MenuButton coinsButton(int type) {
        for (CoinsDialog.MenuButton b : CoinsDialog.mInstance.mButtons) {
            if (b.buttonType == type) {
                return b;
            }
        }
        throw new AssertionError("no coins menu item " + type);
    }

    private static AgeSelectDialog.ChoiceButton ageChoice(int id) {
        // Searches the age dialog's children by type and button id; the slider is found the same
        // way, by type alone.
        for (com.angle.AngleObject o : AgeSelectDialog.mInstance.mChilds) {
            if (o instanceof AgeSelectDialog.ChoiceButton && ((AgeSelectDialog.ChoiceButton) o).buttonId == id) {
                return (AgeSelectDialog.ChoiceButton) o;
            }
        }
        throw new AssertionError("no choice " + id);
    }

    private static AgeSelectDialog.AgeSlider ageSlider() {
        for (com.angle.AngleObject o : AgeSelectDialog.mInstance.mChilds) {
            if (o instanceof AgeSelectDialog.AgeSlider) {
                return (AgeSelectDialog.AgeSlider) o;
            }
        }
        throw new AssertionError("no age slider");
    }

    private static String statRow(int title) {
        OnlineStatDialog d = OnlineStatDialog.mInstance;
        // Returns null while there is no stats dialog or no row with that title, so callers can
        // poll it.
        if (d == null) {
            return null;
        }
        for (com.angle.AngleObject o : d.mChilds) {
            if (o instanceof OnlineStatDialog.StatRow && Game.r.getString(title).equals(((OnlineStatDialog.StatRow) o).title)) {
                return ((OnlineStatDialog.StatRow) o).valueText.mString;
            }
        }
        return null;
    }

    private static AlertDialog dialogTitled(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null title into the text "null", so untitled dialogs do not
            // match a real title.
            if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    // ---- what the player does ----

    /** Drags the shelf down past the refresh spinner and lets go. */
    private static void pullDown() {
        ShopView.ShelfPane shelf = Game.mMagazineUI.mShopView.mShelfPane;
        // Starts 20 pixels below the shelf's top and drags down half the shelf's height before
        // letting go.
        float x = shelf.getWidth() / 2, y = shelf.ry() + 20;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x, y + shelf.getHeight() / 2);
        touch(MotionEvent.ACTION_UP, x, y + shelf.getHeight() / 2);
        TestApp.waitFor(() -> true, 0);
    }

    /** Opens the side menu and picks a section (shop, archive, championships, a year set). */
    private static void showSection(ShopView.MenuButton section) {
        tap(Game.mMagazineUI.mShopView.mTopPane._btn);
        // Thirty frames let the side menu open before the section is tapped, thirty more let it
        // close, and then a 300 ms wait follows.
        frames(30);
        tap(section);
        frames(30);
        TestApp.waitFor(() -> false, 300);
    }

    /** Side menu, "Set year", then the year; the set is loaded when the player agrees. */
    private static void openYearSet(int year) {
        ShopView.ButtonsPane pane = Game.mMagazineUI.mShopView.mButtonsPane;
        tap(Game.mMagazineUI.mShopView.mTopPane._btn);
        frames(30);
        tap(pane.setYearButton);
        TestApp.waitFor(() -> false, 300);
        // Year buttons are indexed from 2014, so 2016 is at index 2.
        tap(pane.yearButtons.get(year - 2014));
        frames(30);
        // The question text depends on Settings.OLD_PLAYER. The positive button agrees to load,
        // and the set counts as loaded once its flag is stored and books are visible.
        String question = Game.r.getString(Settings.OLD_PLAYER ? R.string.set_year_load : R.string.set_year_load_new);
        assertTrue("the set is not offered for loading", TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && question.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 5000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the set does not load", TestApp.waitFor(() -> Game.pref.getBoolean("set" + year + "_updated", false)
                && !Game.mMagazineUI.mShopView.mShelfPane.visibleBooks.isEmpty(), 20000));
    }

    private static PageScreen openVisibleBook(int id) {
        // Only the books currently visible are searched, so a year set's issues can be opened once
        // the set is shown.
        for (ShopView.Book b : Game.mMagazineUI.mShopView.mShelfPane.visibleBooks) {
            if (b.id == id) {
                tapBook(b);
                if (!TestApp.waitFor(() -> Game.mMagazineUI.mPageView != null && Game.mMagazineUI.mPageView.Magazine != null
                        && String.valueOf(id).equals(Game.mMagazineUI.mPageView.Magazine.id), 30000)) {
                    throw new AssertionError(id + " does not open");
                }
                // One more frame after opening, before the screen is handed back.
                frames(1);
                return Game.mMagazineUI.mPageView;
            }
        }
        throw new AssertionError(id + " is not shown");
    }

    /** Coins button, then "take a coin". */
    private static void takeFreeCoin() {
        openCoins();
        tap(coinsButton(0));
        frames(10);
    }

    private static void openCoins() {
        tap(Game.mMagazineUI.mShopView.mTopPane._btnCoins);
        assertNotNull("no coins dialog", CoinsDialog.mInstance);
        frames(10);
    }

    /** Taps the lower right corner of a cover, which opens its menu. */
    private static ShopView.ShelfPane menuOf(ShopView.Book b) {
        ShopView.ShelfPane shelf = Game.mMagazineUI.mShopView.mShelfPane;
        // A point at 0.85 of the cover's width and 0.9 of its height from its top-left corner. A
        // non-null menuRect shows that the menu opened.
        tap(shelf.rx() + b.posX + shelf.bookWidth * 0.85f, shelf.ry() + b.y() + shelf.bookHeight * 0.9f);
        assertNotNull("no cover menu", shelf.menuRect);
        return shelf;
    }

    private static void clickPreference(SettingsActivity settings, android.preference.Preference preference) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // Goes through ListView.performItemClick with no view, and passes the adapter
                // index as both position and id.
                list.performItemClick(null, i, i);
                TestApp.waitFor(() -> true, 0);
                return;
            }
        }
        throw new AssertionError("preference not listed");
    }

    // ---- input as the program takes it ----

    static void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same moment, with meta state 0.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        // Sent straight to MagazineUI's handler rather than through the view tree; the event is
        // recycled afterwards.
        Game.mMagazineUI.onTouchEvent(e);
        e.recycle();
    }

    static void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        TestApp.waitFor(() -> true, 0);
    }

    static void tap(ScreenObject o) {
        // Taps the centre of the object's on-screen rectangle.
        tap(o.rx() + o.getWidth() / 2, o.ry() + o.getHeight() / 2);
    }

    /** Taps the middle of a cover on the shelf. */
    static void tapBook(ShopView.Book b) {
        ShopView.ShelfPane shelf = Game.mMagazineUI.mShopView.mShelfPane;
        tap(shelf.rx() + b.posX + shelf.bookWidth / 2, shelf.ry() + b.y() + shelf.bookHeight / 2);
    }

    static void key(int code) {
        // A down and an up for each key, sent through Game's dispatchKeyEvent as a hardware key
        // would arrive.
        Game.Instance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        Game.Instance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        TestApp.waitFor(() -> true, 0);
    }

    static void back() {
        key(KeyEvent.KEYCODE_BACK);
    }

    /** Runs frames of the UI (no GL surface steps it under Robolectric). */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Each frame advances the UI by 0.05 in step's units, so ten frames advance it by 0.5.
            Game.mMagazineUI.step(0.05f);
            TestApp.waitFor(() -> true, 0);
        }
    }
}
