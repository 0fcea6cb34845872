/*
 * Checks app-wide plumbing through the running Game under Robolectric, each test first bringing
 * the app up through TestApp. The first test round-trips DBUtil's cipher and asks the server for
 * its encrypted time. The second fills Billing's SKU map by hand, drives the paywall dialog and
 * reads the day stored on close. The third goes from the shelf's menu key to SettingsActivity and
 * back, then reads Settings. The fourth deletes the cached config so RemoteConfig must fetch from
 * the game's server, then runs an update check on its own thread, polled through TestApp.waitFor
 * with timeouts.
 */
package com.obnevo.puzzlebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.crosswordshop2.R;
import com.obnevo.puzzlebook.service.DownloadService;
import com.obnevo.puzzlebook.util.Base64;
import com.obnevo.puzzlebook.util.DialogHelper;
import com.obnevo.puzzlebook.util.RemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

/**
 * The app's basics under the jobs: its encryption against the server, the paywall and settings
 * resources, and the remote config's fallback to the game's own server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBasicsTest {

    /** Payloads the app encrypts come back whole; the server's encrypted time decrypts; garbage gives null. */
    @Test
    public void encryptedValuesRoundTripAndServerTimeDecrypts() throws Exception {
        TestApp.launch();

        // over 57 bytes of cipher text, so a line-wrapping Base64 would break it (it goes unescaped into URLs)
        String payload = "Zk3vQ1pL0aN8cY2bR7tW==,1001,p3_crossword,125,0.8125,0.4417093526," + Game.mVersion;
        String sealed = DBUtil.encrypt(payload);
        assertNotNull(sealed);
        assertFalse("ciphertext has line breaks: " + sealed, sealed.contains("\n") || sealed.contains("\r"));
        // decrypt must return the payload exactly, including its commas and the version suffix.
        assertEquals(payload, DBUtil.decrypt(sealed));

        long before = System.currentTimeMillis();
        // Parallel arrays of parameter names and values, so this sends the single parameter e=tm.
        String reply = DBUtil.serverRequest(new String[]{"e"}, new String[]{"tm"}, Game.Instance);
        long after = System.currentTimeMillis();
        assertNotNull("no answer to tm", reply);
        long time = Long.parseLong(DBUtil.decrypt(reply));
        // The decrypted value must land between the two local clock readings taken around the
        // request, in epoch milliseconds.
        assertTrue("server time " + time + " outside " + before + ".." + after, time >= before && time <= after);

        // decrypt must answer null rather than throw for all three: null, a plain numeric string,
        // and valid Base64 whose bytes were never encrypted.
        assertNull(DBUtil.decrypt(null));
        assertNull("plain text decrypted", DBUtil.decrypt("1716400000000"));
        assertNull("unencrypted Base64 decrypted", DBUtil.decrypt(Base64.encode("not a cipher text".getBytes())));
    }

    /** The paywall shows both prices; a tap subscribes and ends unpaid; closing it keeps it away for the day. */
    @Test
    public void paywallShowsPricesAndSubscribingStaysUnpaid() throws Exception {
        TestApp.start();
        // Cleared first, so the final check proves the clicks alone did not set it.
        Game.HAS_SUBSCRIBE_80 = false;
        // what Billing.updateSKUDetails stores once the store lists the subscriptions
        Game.bill.mSKUDetails.put("purchase_subscribe_200",
                new SkuDetails("{\"productId\":\"purchase_subscribe_200\",\"type\":\"subs\",\"price\":\"149,00 RUB\"}"));
        Game.bill.mSKUDetails.put("purchase_subscribe_3_month",
                new SkuDetails("{\"productId\":\"purchase_subscribe_3_month\",\"type\":\"subs\",\"price\":\"399,00 RUB\"}"));

        // Both SKUs are stored before the dialog is built, so its buttons can show the prices.
        DialogHelper.showBillingBuyTicketDialog(Game.Instance, Game.bill);
        // The dialog may not be up at once, hence the poll; exactly one paywall must be showing.
        assertTrue("no paywall", TestApp.waitFor(() -> paywalls() == 1, 5000));
        Dialog paywall = null;
        // The paywall is told apart from other dialogs by having bt_1month; if several match, the
        // last one wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.bt_1month) != null) {
                paywall = d;
            }
        }
        assertTrue(paywall.isShowing());
        String month = ((TextView) paywall.findViewById(R.id.bt_1month)).getText().toString();
        String months3 = ((TextView) paywall.findViewById(R.id.bt_3month)).getText().toString();
        // Each label must combine the period text with the price string exactly as given in the
        // SkuDetails JSON.
        assertTrue(month, month.contains("1 month") && month.contains("149,00 RUB"));
        assertTrue(months3, months3.contains("3 months") && months3.contains("399,00 RUB"));
        assertNotNull(paywall.findViewById(R.id.textSbscribe));

        // performClick returns true only when a click listener ran, so these also prove both
        // buttons are wired.
        assertTrue(paywall.findViewById(R.id.bt_1month).performClick());
        assertTrue(paywall.findViewById(R.id.bt_3month).performClick());
        // A condition that never holds makes this a plain 500 ms wait, giving any purchase
        // callback time to run before the flag is checked.
        TestApp.waitFor(() -> false, 500);
        assertFalse("subscribed without paying", Game.HAS_SUBSCRIBE_80);

        paywall.findViewById(R.id.bt_close).performClick();
        TestApp.waitFor(() -> paywalls() == 0, 2000);
        assertFalse(paywall.isShowing());
        // Closing stores today's day of year under paywall_show_day. The default of -1 makes a
        // missing write fail, and the next show call must be suppressed for the same day.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), Game.pref.getInt("paywall_show_day", -1));
        DialogHelper.showBillingBuyTicketDialog(Game.Instance, Game.bill);
        TestApp.waitFor(() -> false, 200);
        assertEquals("the paywall came back the same day", 0, paywalls());
    }

    /** Paywall dialogs on screen. */
    private static int paywalls() {
        // isShowing filters out paywalls already dismissed, so a closed one no longer counts.
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.bt_1month) != null) {
                n++;
            }
        }
        return n;
    }

    /**
     * The shelf's settings key opens SettingsActivity with every key Settings reads, typed as it reads
     * them; a change made there reaches Settings when the game resumes.
     */
    @Test
    public void settingsScreenHoldsWhatSettingsReads() throws Exception {
        ActivityController<Game> game = TestApp.launch();
        // The menu key is pressed only once the shelf pane lists books, waiting up to 30 s for
        // them.
        assertTrue("the shelf stays empty", TestApp.waitFor(() -> Game.mMagazineUI != null && Game.mMagazineUI.mShopView != null
                && Game.mMagazineUI.mShopView.mShelfPane.allBooks.size() > 0, 30000));

        // dispatchKeyEvent returns true when the key was handled; the next started activity must
        // then be SettingsActivity.
        assertTrue(Game.Instance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        Intent intent = shadowOf(Game.Instance).getNextStartedActivity();
        assertNotNull("settings not started", intent);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing the game here mirrors leaving it for the settings screen, so game.resume() below
        // goes through a real resume.
        game.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsActivity screen = settings.get();

        String[] checks = {"USE_SOUND", "SCAN_VIBRO_ON_CORRECT", "PLAY_SOUND_ON_CORRECT", "JUMP_NEXT_WORD",
                "SHOW_RANK_TOAST", "NO_FOUR_HIGHLIGHT", "KEEP_SCREEN_ON", "JAPAN_AUTO_HELP", "JAPAN_KEYBOARD",
                "JAPAN_DOCK_TASK", "KEYBOARD_VISIBLE_BUTTONS", "LIGHT_IN_NOTIFY", "VOLUME_ZOOM", "ALWAYS_SMALL_DIGIT",
                "SOCIAL_BUTTONS", "CHAMP_BUTTONS", "AD_BUTTONS_001", "VIDEO_AD", "EXTERNAL_STORAGE",
                "DRAW_PAGE_LOCKER", "WI_FI_ONLY"};
        for (String key : checks) {
            Preference p = screen.findPreference(key);
            // A missing key fails here too, since null instanceof anything is false.
            assertTrue(key + " is " + p, p instanceof CheckBoxPreference);
        }
        String[] floats = {"KEYBOARD_SIZE", "MAIN_FONT_SIZE"};
        String[] ints = {"CROSS_FONT", "BACKGROUND_CHECK", "KEYWORDS_EXT_HINT", "FORCE_LANGUAGE", "AD_WARN_TIME"};
        for (String key : floats) {
            for (CharSequence v : list(screen, key).getEntryValues()) {
                // A malformed entry value throws NumberFormatException and fails the test. For
                // example, an entry "1.5" passes Float.parseFloat but would fail Integer.parseInt
                // in the loop below.
                Float.parseFloat(v.toString());
            }
        }
        for (String key : ints) {
            for (CharSequence v : list(screen, key).getEntryValues()) {
                Integer.parseInt(v.toString());
            }
        }
        assertTrue(screen.findPreference("RESTORE_DELETED") instanceof RestoreDeletedPreference);
        assertTrue(screen.findPreference("CREATE_REPORT") instanceof ButtonPreference);

        // Starts false, so a true after the resume can only come from the checkbox set below.
        assertFalse(Settings.VOLUME_ZOOM);
        ((CheckBoxPreference) screen.findPreference("VOLUME_ZOOM")).setChecked(true);
        ListPreference size = list(screen, "KEYBOARD_SIZE");
        CharSequence[] sizes = size.getEntryValues();
        // The last entry value, as a float, is what Settings.KEYBOARD_SIZE must hold after the
        // resume, compared with zero tolerance.
        String last = sizes[sizes.length - 1].toString();
        size.setValue(last);
        // The settings activity is torn down fully before the game resumes, as when returning from
        // it on a device.
        settings.pause().stop().destroy();
        game.resume();
        assertTrue(Settings.VOLUME_ZOOM);
        assertEquals(Float.parseFloat(last), Settings.KEYBOARD_SIZE, 0f);
        assertTrue("the int settings stopped reading", Settings.inited);
    }

    /**
     * Checks that the key is a ListPreference with at least one entry value before casting it, so
     * the parsing loops above never pass by running over an empty array.
     */
    private static ListPreference list(SettingsActivity screen, String key) {
        Preference p = screen.findPreference(key);
        assertTrue(key + " is " + p, p instanceof ListPreference);
        assertTrue(key + " has no values", ((ListPreference) p).getEntryValues().length > 0);
        return (ListPreference) p;
    }

    /**
     * Firebase can't fetch, so the remote config reads config2 from the game's server, caches it, and
     * its server_ip then becomes the app's server on the next update check.
     */
    @Test
    public void remoteConfigFallsBackToServerConfigAndServerIpPointsTheApp() throws Exception {
        TestApp.start();
        // The URL config2 is expected to carry as server_ip.
        String serverUrl = TestApp.server().puzzleshopUrl();
        File cache = new File(DBUtil.appFolder(Game.Instance), "config.json");
        // delete must succeed, so config.json has to exist beforehand; removing it forces init to
        // fetch again.
        assertTrue(cache.delete());

        RemoteConfig config = new RemoteConfig();
        // Before init, a fresh config answers "0" for server_ip.
        assertEquals("0", config.getString("server_ip"));
        // A one-slot array lets the lambda record the callback's result; null means the callback
        // has not run yet.
        Boolean[] done = new Boolean[1];
        config.init(result -> done[0] = result);
        assertTrue("remote config never done", TestApp.waitFor(() -> done[0] != null, 15000));
        assertTrue(done[0]);
        assertEquals(serverUrl, config.getString("server_ip"));
        assertTrue("config2 not cached", cache.isFile());
        // A second, fresh RemoteConfig must read the same value, which can only come from the
        // cache file just written.
        assertEquals(serverUrl, new RemoteConfig().getString("server_ip"));

        Game.mRemoteConfig = config;
        String stale = TestApp.server().baseUrl() + "old/puzzleshop.aspx?";
        // commit writes synchronously, unlike apply, so the stale URL is stored before the check
        // thread starts.
        PreferenceManager.getDefaultSharedPreferences(Game.Instance).edit().putString("current_url_2", stale).commit();
        // checkUpdate2 runs on its own thread and is awaited by polling isAlive. Afterwards the
        // download URL must be server_ip's value, not the stale one.
        Thread check = new Thread(() -> DownloadService.checkUpdate2(Game.Instance, false, false, 0), "Update Check");
        check.start();
        assertTrue("update check hangs", TestApp.waitFor(() -> !check.isAlive(), 20000));
        assertEquals(serverUrl, DBUtil.getDownloadUrl(Game.Instance));
    }
}
