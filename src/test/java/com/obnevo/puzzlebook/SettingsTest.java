/*
 * Robolectric tests of the settings screen as it is reached from Game's shelf. openSettings waits
 * for a filled shelf, taps the menu's settings button, stops Game and builds SettingsActivity from
 * the intent Game started. Each test then changes a preference or taps a row, and checks the
 * effect in Settings' static fields, in Game's statics and Game.pref, or in the intents and
 * dialogs Robolectric recorded. clickRow passes a tap to the preference list by position, and
 * onShelf looks an id up in the shelf's book list.
 */
package com.obnevo.puzzlebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.zip.ZipFile;

/** The settings screen: its changes reach Settings and the running game; report and restore rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Game on its shelf, then the settings screen opened from the menu's settings button. */
    static ActivityController<SettingsActivity> openSettings(ActivityController<Game> game) {
        // The settings button is tapped only once the shelf holds books. waitFor polls for up to
        // 30000 ms and returns false on timeout, which fails the test here.
        assertTrue(TestApp.waitFor(() -> Game.mMagazineUI != null && Game.mMagazineUI.mShopView.mShelfPane.allBooks.size() > 0, 30000));
        ServicesTest.tap(Game.mMagazineUI.mShopView.mButtonsPane.settingsButton);
        // The tap does not bring up the screen by itself; Robolectric records the started intent.
        // It is read back and used to build the activity, so SettingsActivity gets the same
        // component and extras.
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Game is paused and stopped as Android does when another activity covers it. Callers that
        // need Game again restart it themselves.
        game.pause().stop();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    /** Taps a row of the settings list as the list passes the tap to the screen. */
    static void clickRow(SettingsActivity settings, Preference row) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        ListAdapter adapter = screen.getRootAdapter();
        // Rows are matched by identity against the root adapter's items, so the index passed on is
        // the position the list would report for that row.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == row) {
                // The view argument is null; position and id both carry the adapter index.
                screen.onItemClick(settings.getListView(), null, i, i);
                return;
            }
        }
        // A row that is not listed ends the test here instead of letting the tap go nowhere.
        throw new AssertionError("no row " + row.getKey());
    }

    /**
     * Three settings changed on the screen must reach Settings once Game is back in front, and the
     * grid font must be built again.
     */
    @Test
    public void changesReachSettingsAndTheRunningGame() throws Exception {
        ActivityController<Game> game = TestApp.launch();
        ActivityController<SettingsActivity> settings = openSettings(game);
        // The old font object is kept only to prove below that it was replaced.
        Object before = Game.crossFont;

        ((ListPreference) settings.get().findPreference("CROSS_FONT")).setValue("3");
        ((CheckBoxPreference) settings.get().findPreference("USE_SOUND")).setChecked(false);
        ((ListPreference) settings.get().findPreference("KEYBOARD_SIZE")).setValue("1.5");
        // Settings is closed and Game restarted in the order of returning from the screen. The
        // assertions expect the new values to be in Settings and Game once Game has resumed.
        settings.pause().stop().destroy();
        game.restart().start().resume();

        assertEquals(3, Settings.CROSS_FONT);
        assertFalse(Settings.USE_SOUND);
        assertEquals(1.5f, Settings.KEYBOARD_SIZE, 0.001f);
        // Font choice 3 is expected to give a bold monospace typeface.
        assertEquals(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD), Game.mDefaultCrossFontTypeFace);
        assertNotSame("the grid font is rebuilt", before, Game.crossFont);
    }

    /** A second OK dialog shows its own message. */
    @Test
    public void okDialogShowsEachMessage() throws Exception {
        ActivityController<SettingsActivity> settings = openSettings(TestApp.launch());
        // Both dialogs are requested before the main looper runs, so anything they post runs after
        // both calls; the latest dialog must then carry the second message.
        settings.get().showOkDialog("first");
        settings.get().showOkDialog("second");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("second", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * The report row's button must start a chooser around a multi-file send with one attachment,
     * backed by a single zipped log file.
     */
    @Test
    public void reportRowSendsTheZippedReport() throws Exception {
        ActivityController<Game> game = TestApp.launch();
        ActivityController<SettingsActivity> settings = openSettings(game);
        Preference row = settings.get().findPreference("CREATE_REPORT");
        // The row's view is built straight from the preference, with the list as its parent. Its
        // first child is taken as the report button.
        View view = row.getView(null, (ViewGroup) settings.get().getListView());
        android.widget.Button button = (android.widget.Button) ((ViewGroup) view).getChildAt(0);

        button.performClick();

        // The chooser is read from Game's shadow, not from the settings activity.
        Intent chooser = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        // Exactly one .log file must exist in the log folder. It is opened as a zip, and only its
        // first entry is read.
        File[] logs = new File(DBUtil.appFolder(game.get()), "log").listFiles((d, n) -> n.endsWith(".log"));
        assertNotNull(logs);
        assertEquals(1, logs.length);
        try (ZipFile zip = new ZipFile(logs[0])) {
            String text = new String(zip.getInputStream(zip.entries().nextElement()).readAllBytes());
            assertTrue(text, text.contains("main<id>"));
            assertTrue(text, text.contains("lhash"));
        }
    }

    /**
     * A magazine flagged as deleted, but whose folder is still here, must drop off the shelf, show
     * up in the restore row, and come back when it is picked.
     */
    @Test
    public void restoreRowBringsADeletedMagazineBack() throws Exception {
        ActivityController<Game> game = TestApp.launch();
        assertTrue(TestApp.waitFor(() -> Game.mMagazineUI != null && Game.mMagazineUI.mShopView.mShelfPane.allBooks.size() > 0, 30000));
        String name = TestApp.book(1002)._mi.name;
        // deleted on another device: the flag came with the cloud-saved prefs, the folder is here
        Game.pref.edit().putInt("1002_deleted", 1).commit();
        // updateBooks is retried up to ten times, and each try waits up to a second for 1002 to
        // leave the shelf.
        for (int i = 0; i < 10 && onShelf(1002); i++) {
            Game.mMagazineUI.mShopView.updateBooks(); // dropped while the start's update runs
            TestApp.waitFor(() -> !onShelf(1002), 1000);
        }
        assertFalse(onShelf(1002));

        ActivityController<SettingsActivity> settings = openSettings(game);
        ListPreference row = (ListPreference) settings.get().findPreference("RESTORE_DELETED");
        assertTrue(row.isEnabled());
        // The restore list's first entry must be the name read from the book before the flag was
        // set.
        assertEquals(name, row.getEntries()[0].toString());
        clickRow(settings.get(), row);
        AlertDialog dialog = (AlertDialog) row.getDialog();
        android.widget.ListView list = dialog.getListView();
        // Picks the first entry the way a tap on its row would, using a view built from the
        // dialog's own adapter.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // the tap posts the dialog's dismissal to its window, which does not run under Robolectric
        dialog.dismiss();

        // Restoring must put 1002 back within ten seconds and remove the flag key. It must also
        // disable the row, since no other deleted magazine is left.
        assertTrue(TestApp.waitFor(() -> onShelf(1002), 10000));
        assertFalse(Game.pref.contains("1002_deleted"));
        assertFalse("nothing is left to restore", row.isEnabled());
    }

    static boolean onShelf(int id) {
        // Iterates over a copy, so changes to the shelf's list during the loop do not break the
        // iteration.
        for (ShopView.Book b : new ArrayList<>(Game.mMagazineUI.mShopView.mShelfPane.allBooks)) {
            if (b.id == id) {
                return true;
            }
        }
        return false;
    }
}
