package com.obnevo.puzzlebook;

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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.Magazine;
import com.obnevo.puzzlebook.service.CoinsCheckWorker;
import com.obnevo.puzzlebook.service.DownloadService;
import com.obnevo.puzzlebook.service.MessagingService;
import com.obnevo.puzzlebook.service.NotifyReceiverWorker;
import com.obnevo.puzzlebook.service.UpdateMagazineWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubs.server.PuzzleServer;

/**
 * Sign-in, cloud save, push and in-app messages, the workers, the download service, score posting
 * with its queued resend, and the cross-promotion bonus, driven through the app's own classes with
 * the server, Play Games and Firebase stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    // ------------------------------------------------------------------ helpers

    /** Presses a menu button as its touch handler takes a tap. */
    static void tap(ScreenObject button) {
        // A down and then an up at the same local point (1,1), with event times 0 and 10 ms.
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Answers Game's pending sign-in request (9001) as the Google sign-in screen does for this e-mail. */
    static void answerSignIn(Game game, String email) {
        // Takes the next activity Game started for a result from the shadow's queue. This consumes
        // it, so a later call sees the request after it.
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull("no sign-in screen was started", request);
        assertEquals(Game.RC_SIGN_IN, request.requestCode);
        Intent data = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account(email, "com.google")));
        // receiveResult hands the account intent to Game's onActivityResult, as if the sign-in
        // screen had returned OK.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, data);
        // The result of this wait is not asserted. It only gives sign-in, and the snapshot load
        // that follows it, time to finish; callers assert afterwards.
        TestApp.waitFor(() -> game.isSignedIn() && !CloudSaver.isSnapshotLoadInProgress(), 5000);
    }

    static void signIn(Game game, String email) {
        // Game starts its own sign-in intent, so answerSignIn finds it waiting in the queue.
        game.startSignInIntent();
        answerSignIn(game, email);
        assertTrue(game.isSignedIn());
    }

    /** The text held in the player's saved game of that name at the Play Games stand-in, or null. */
    static String snapshot(Game game, String name) throws Exception {
        // Opens with the create flag set, so a name never saved gives an empty snapshot instead of
        // failing. Zero bytes map to null; any other contents are unzipped to text.
        Snapshot s = Games.getSnapshotsClient(game, game.googleAccount).open(name, true, 4).getResult().getData();
        byte[] data = s.getSnapshotContents().readFully();
        return data.length == 0 ? null : DBUtil.decompressZip(data);
    }

    /** A private field of a stand-in or SDK object, read where the stand-in keeps what the app sent it. */
    @SuppressWarnings("unchecked")
    static <T> T field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    static String email() {
        return "p" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** Ends the running Game as Android does when the player leaves it: no Activity is alive afterwards. */
    static void close(ActivityController<Game> game) {
        game.pause().stop().destroy();
        // Checks that Game dropped its static Instance on destroy. The push and worker tests
        // depend on this to run with no live activity.
        assertNull(Game.Instance);
    }

    static <W extends ListenableWorker> W worker(Class<W> type) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Hand-built parameters: a random id, empty input data, no tags, and Runnable::run as a
        // direct executor, so work handed to it runs on the calling thread. The remaining services
        // are null.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, java.util.Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);
        // Builds the worker through its public (Context, WorkerParameters) constructor; the tests
        // then call doWork directly instead of going through WorkManager scheduling.
        return type.getConstructor(Context.class, WorkerParameters.class).newInstance(app, params);
    }

    static Notification notification(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under that id from the manager's shadow, or null if none
        // was posted.
        return shadowOf(nm).getNotification(id);
    }

    /** A push message as FCM delivers it to the app's messaging service. */
    static void push(Map<String, String> extras) {
        // This is the action FCM uses to deliver messages. Each map entry becomes a string extra,
        // including the gcm.n.* keys that carry the notification title and body.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (Map.Entry<String, String> e : extras.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        ServiceController<MessagingService> service = Robolectric.buildService(MessagingService.class, intent);
        service.create().startCommand(0, 1);
        // The service may handle the message on another thread, so a fixed 200 ms wait gives it
        // time before destroy.
        TestApp.waitFor(() -> false, 200);
        service.destroy();
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        // Takes the arguments as key, value pairs, so it needs an even count. A repeated key keeps
        // its last value.
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Types on the page screen's keyboard entry (KeyboardView's keys reach the focused puzzle this way). */
    static void type(PageObject o, String text) {
        PageScreen screen = Game.mMagazineUI.mPageView;
        // Focuses first, so keyEnter's characters reach this object rather than whatever the
        // screen had focused before.
        screen.focus(o);
        for (char c : text.toCharArray()) {
            screen.keyEnter(0, c);
        }
    }

    // ------------------------------------------------------------------ sign-in

    @Test
    public void signInAndOutFromTheMenu() throws Exception {
        Game game = TestApp.start();
        ShopView.ButtonsPane menu = Game.mMagazineUI.mShopView.mButtonsPane;
        // The player starts signed out, so the leaderboard button must ask for sign-in instead of
        // opening the board.
        assertFalse(game.isSignedIn());
        tap(menu.leaderboardButton);
        assertEquals("signed out, the leaderboard asks for sign-in first", Game.RC_SIGN_IN,
                shadowOf(game).getNextStartedActivityForResult().requestCode);
        // a leaderboard score that could not be submitted while signed out (ResponseReceiver)
        Game.pref.edit().putString("lead_load", DBUtil.encrypt(420 + "," + System.currentTimeMillis())).commit();

        // The leaderboard's sign-in request was already taken off the queue by the assertion
        // above, so the request answered here comes from the sign-out button, which signs in while
        // signed out.
        String email = email();
        tap(menu.signOutButton);
        answerSignIn(game, email);
        // The user texture is built after sign-in completes. Waiting for it makes sure the name
        // checks below see the finished state.
        assertTrue(TestApp.waitFor(() -> menu.loginPane.userTexture != null, 5000));
        assertTrue(game.isSignedIn());
        assertEquals(email, Game.mUserName);
        assertEquals(email, menu.loginPane.userTexture._name);
        assertFalse("the pending score went to the leaderboard", Game.pref.contains("lead_load"));
        Map<String, Long> best = field(LeaderboardsClient.class, null, "BEST");
        assertEquals(Long.valueOf(420), best.get(email + "/" + Game.LEADERBOARD_ID));
        tap(menu.leaderboardButton);
        assertNull("signed in, no sign-in screen", shadowOf(game).getNextStartedActivityForResult());

        // Pressed while signed in, the same button signs out and clears Game.mUserName.
        tap(menu.signOutButton);
        assertFalse(game.isSignedIn());
        assertNull(Game.mUserName);
    }

    // ------------------------------------------------------------------ cloud save

    @Test
    public void cloudSaveKeepsPrefsAndProgress() throws Exception {
        Game game = TestApp.start();
        // Earning coins before sign-in creates the encrypted zcoin value. Its stored string is
        // matched literally in the uploaded snapshot below.
        Game.addCoin(Game.pref, 7, false, 0, "test");
        String coins = Game.pref.getString("zcoin", null);
        signIn(game, email());
        // Snapshot text holds prefs as key<~>value, so the check looks for zcoin followed by the
        // exact local string. Exceptions while the snapshot is not yet written count as not yet.
        assertTrue("the first sign-in uploads the prefs", TestApp.waitFor(() -> {
            try {
                String main = snapshot(game, "main");
                return main != null && main.contains("zcoin<~>" + coins);
            } catch (Exception e) {
                return false;
            }
        }, 5000));

        // Page 5 of magazine 1003 holds the answer puzzles typed into here. saveMagazine uploads
        // the magazine's prefs to a snapshot named after its id.
        TestApp.openMagazine(1003);
        PageObject answer = TestApp.puzzle(5, "answer1");
        type(answer, "PAR");
        Magazine mag = Game.mMagazineUI.mPageView.Magazine;
        Game.mMagazineUI.mPageView.saveMagazine();
        assertTrue(TestApp.waitFor(() -> {
            try {
                String saved = snapshot(game, "1003");
                return saved != null && saved.contains("answer1_sve<~>PAR");
            } catch (Exception e) {
                return false;
            }
        }, 5000));

        // a new device: nothing local, the cloud copy comes back
        mag.pref.edit().clear().commit();
        // Simulates a new device: the magazine prefs are cleared, zcoin is removed and ver is set
        // to 0, which makes the cloud copy the newer one. A null magazine loads the main snapshot
        // into Game.pref.
        Game.pref.edit().remove("zcoin").putInt("ver", 0).commit();
        CloudSaver.loadMagazine(null, Game.pref);
        assertTrue(TestApp.waitFor(() -> coins.equals(Game.pref.getString("zcoin", null)), 5000));
        // The magazine load restores the typed answer, saved under answer1_sve, from the snapshot
        // named "1003".
        CloudSaver.loadMagazine(mag, mag.pref);
        assertTrue(TestApp.waitFor(() -> mag.pref.getString("answer1_sve", "").startsWith("PAR"), 5000));
        assertEquals(1, mag.pref.getInt("ver", 0));
    }

    @Test
    public void cloudLoadKeepsTheNewerLocalCopy() throws Exception {
        Game game = TestApp.start();
        // Seeds the per-language catalog version before sign-in, so the main snapshot uploaded at
        // sign-in carries "3" for it.
        Game.pref.edit().putString("synch_version_en", "3").commit();
        signIn(game, email());
        assertTrue(TestApp.waitFor(() -> {
            try {
                return snapshot(game, "main") != null;
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        // After the first upload the local ver matches the cloud copy's. The two cases below move
        // it one above and one below.
        int cloudVer = Game.pref.getInt("ver", 0);

        // newer here: the cloud copy is not applied
        Game.pref.edit().putInt("ver", cloudVer + 1).putString("zhint", "local").commit();
        // With the local ver one ahead, the load ends without applying anything. Since nothing
        // changes, the cleared in-progress flag is the only sign that the load ended.
        CloudSaver.loadMagazine(null, Game.pref);
        TestApp.waitFor(() -> !CloudSaver.isSnapshotLoadInProgress(), 5000);
        assertEquals("local", Game.pref.getString("zhint", null));

        // older here: applied, except the catalog version of this device
        Game.pref.edit().putInt("ver", cloudVer - 1).putString("synch_version_en", "99").commit();
        CloudSaver.loadMagazine(null, Game.pref);
        // The older local copy is replaced: zhint and ver come from the snapshot, but
        // synch_version_en keeps this device's "99" rather than the "3" uploaded earlier.
        assertTrue(TestApp.waitFor(() -> !"local".equals(Game.pref.getString("zhint", null)), 5000));
        assertEquals(cloudVer, Game.pref.getInt("ver", 0));
        assertEquals("99", Game.pref.getString("synch_version_en", null));
    }

    // ------------------------------------------------------------------ push and in-app messages

    @Test
    public void pushMessageGivesCoinsAndOpensItsLinkDialog() throws Exception {
        Game game = TestApp.start();
        int coins = Game.getCoins(Game.pref);

        // from, coins, type and url arrive as data extras; gcm.n.title and gcm.n.body form the
        // notification part.
        push(map("from", "news", "coins", "5", "type", "dialog", "url", "https://news.example/issue",
                "gcm.n.title", "New issue", "gcm.n.body", "Issue 7 is out"));

        // The 5 coins are already credited by the time push returns, after its 200 ms wait.
        assertEquals(coins + 5, Game.getCoins(Game.pref));
        Dialog dialog = TestApp.dialogWith("Issue 7 is out");
        assertNotNull(dialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the click time to start the ACTION_VIEW activity for the url extra before it is
        // read.
        TestApp.waitFor(() -> false, 100);
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://news.example/issue"), view.getData());

        // for another language only the data part counts
        push(map("from", "news", "coins", "2", "lang", "ru", "gcm.n.title", "Новости", "gcm.n.body", "Только по-русски"));
        // Coins from a message meant for another language still count, 5 then 2 making 7 over the
        // start. Its body shows neither as a dialog nor as a toast.
        assertEquals(coins + 7, Game.getCoins(Game.pref));
        assertNull(TestApp.dialogWith("Только по-русски"));
        assertFalse(ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Только"));
    }

    @Test
    public void pushCoinsBeforeTheGameRunsLandInItsPreferences() throws Exception {
        // With pref null, the messaging service has to reach the preferences on its own. The
        // assertion shows the 5 coins make up the whole balance once Game starts.
        Game.pref = null; // a process in which Game has not run yet
        push(map("from", "news", "coins", "5"));
        TestApp.start();
        assertEquals(5, Game.getCoins(Game.pref));
    }

    @Test
    public void pushMessageWithoutGameIsShownOnTheNextStart() throws Exception {
        ActivityController<Game> first = TestApp.launch();
        // Launching and then closing leaves the process with no Game instance, so the push has no
        // activity to show its dialog on.
        close(first);

        push(map("from", "news", "type", "dialog", "gcm.n.title", "Maintenance", "gcm.n.body", "Servers sleep at 3 am"));
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The message waits in the default prefs under cloud_message, as fields joined by "|",
        // with the type first and the title and body last.
        assertEquals("dialog|no|Maintenance|Servers sleep at 3 am", pref.getString("cloud_message", null));

        TestApp.launch();
        // The next launch shows the stored message and deletes the key, so the message is shown
        // once.
        assertTrue(TestApp.waitFor(() -> TestApp.dialogWith("Servers sleep at 3 am") != null, 5000));
        assertFalse(pref.contains("cloud_message"));
    }

    @Test
    public void inAppMessageClickGivesCoins() throws Exception {
        TestApp.start();
        int coins = Game.getCoins(Game.pref);
        List<FirebaseInAppMessagingClickListener> listeners = field(FirebaseInAppMessaging.class, FirebaseInAppMessaging.getInstance(), "clickListeners");
        assertEquals("Game registers its handler once", 1, listeners.size());

        // Calls the handler directly with campaign data carrying coins 3. The action's url plays
        // no part in the assertion.
        listeners.get(0).messageClicked(new InAppMessage(new CampaignMetadata("c1", "spring", false), map("coins", "3", "reloadcoins", "1")),
                new Action("https://news.example/spring"));

        assertEquals(coins + 3, Game.getCoins(Game.pref));
    }

    // ------------------------------------------------------------------ workers and the download service

    @Test
    public void coinsCheckWorkerCountsDownAndNotifies() throws Exception {
        TestApp.configure();
        // No Game is launched. The worker reads the countdown from the default preferences alone.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        long now = SystemClock.elapsedRealtime();
        // cnt_time is the countdown length (60 s) and zc1 its start in elapsedRealtime, both
        // encrypted. A start 20 s back leaves about 40 s.
        pref.edit().putString("cnt_time", DBUtil.encrypt("60000")).putString("zc1", DBUtil.encrypt("" + (now - 20000))).commit();

        assertEquals(ListenableWorker.Result.success(), worker(CoinsCheckWorker.class).doWork());
        int left = Game.getCoinsTimeLeft(pref);
        // The lower bound of 30 s allows for time spent between writing the prefs and reading the
        // result.
        assertTrue("20 s of 60 s passed: " + left, left <= 40000 && left > 30000);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // Moving the start back by the time left plus 1 s takes the countdown past zero (for
        // example, 40 s left becomes -1 s). The worker then posts exactly one notification, with
        // notify_text.
        pref.edit().putString("zc1", DBUtil.encrypt("" + (SystemClock.elapsedRealtime() - left - 1000))).commit();
        worker(CoinsCheckWorker.class).doWork();
        assertTrue(Game.getCoinsTimeLeft(pref) < 0);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(com.crosswordshop2.R.string.notify_text),
                shadowOf(posted.get(0)).getContentText().toString());
    }

    @Test
    public void updateMagazineWorkerTellsOfANewIssue() throws Exception {
        ActivityController<Game> game = TestApp.launch();
        // Waits for Game's first catalog sync to store synch_version_en before the activity is
        // closed.
        assertTrue(TestApp.waitFor(() -> Game.pref.contains("synch_version_en"), 30000));
        close(game);
        // the server's catalog has moved on since this device last synchronised
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        int version = Integer.parseInt(pref.getString("synch_version_en", "0"));
        // Lowering the stored version by one makes the server's catalog look newer to the worker.
        pref.edit().putString("synch_version_en", "" + (version - 1)).commit();
        // Asks the server directly (e=nmagname, l=en) for the newest magazine name, which the
        // notification text must end with.
        String newest = DBUtil.httpServerRequest(new String[]{"e", "l"}, new String[]{"nmagname", "en"}, TestApp.server().puzzleshopUrl(), 5000);

        assertEquals(ListenableWorker.Result.success(), worker(UpdateMagazineWorker.class).doWork());

        Notification n = notification(0);
        assertNotNull(n);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.crosswordshop2.R.string.notify_download_info_name) + " " + newest,
                shadowOf(n).getContentText().toString());
        // Android 8 and later drop a notification whose channel does not exist
        assertNotNull("the notification names no channel", n.getChannelId());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must also be registered with the manager, not only named on the
        // notification.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
    }

    @Test
    public void notifyReceiverWorkerShowsTheServersPush() throws Exception {
        ActivityController<Game> game = TestApp.launch();
        // The player hash is read while Game runs. The activity is then closed, so the worker runs
        // with no activity.
        String me = Game.getHash();
        close(game);
        // this player and a rival queue for an immediate free sudoku duel: the server pairs them
        // and keeps a message for each
        String url = TestApp.server().puzzleshopUrl().replace("puzzleshop", "pchallenge");
        // The second hash comes from a random UUID, so the rival is new on every run. The server
        // answers an encrypted "1" to each registration.
        for (String hash : new String[]{me, DBUtil.getHash(UUID.randomUUID().toString())}) {
            String answer = DBUtil.httpServerRequest(new String[]{"e", "d"},
                    new String[]{"queueregister", DBUtil.encrypt(hash + ",10001,1,1,1")}, url, 5000);
            assertEquals("1", DBUtil.decrypt(answer));
        }

        // The worker picks up the messages the server keeps for this player and posts them as
        // notifications.
        worker(NotifyReceiverWorker.class).doWork();

        // Looks up the notification by the id computed as written. The server's message is
        // expected as its big-text style.
        Notification n = notification(2001 + 1);
        assertNotNull(n);
        assertEquals("An opponent for your duel has been found", shadowOf(n).getBigText().toString());
    }

    @Test
    public void downloadServiceDeliversAMagazineToTheShelf() throws Exception {
        TestApp.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .setData(Uri.parse("magazine")).putExtra("com.obnevo.puzzlebook.MAGAZINE_ID", 1004);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent);
        service.create().startCommand(0, 1);
        try {
            // the service broadcasts UPDATE_SHOP; ResponseReceiver opens the downloaded magazine
            assertTrue(TestApp.waitFor(() -> Game.mMagazineUI.mPageView != null && Game.mMagazineUI.mPageView.Magazine != null
                    && "1004".equals(Game.mMagazineUI.mPageView.Magazine.id), 20000));
            // The magazine's XML is unpacked under DataPath in a folder named after the id.
            assertTrue(new File(DBUtil.DataPath + "1004/magazine.xml").isFile());
        } finally {
            service.destroy();
        }
    }

    // ------------------------------------------------------------------ scores

    @Test
    public void scoresPostAndResendAfterAnOutage() throws Exception {
        Game game = TestApp.start();
        String email = email();
        signIn(game, email);
        TestApp.openMagazine(1003);
        Magazine mag = Game.mMagazineUI.mPageView.Magazine;

        // Typing into answer2 triggers a score post. A stored answer2_score of 0 or more means the
        // post succeeded, with -1 as the unset default.
        type(TestApp.puzzle(5, "answer2"), "42");
        assertTrue("posted at once", TestApp.waitFor(() -> mag.pref.getInt("answer2_score", -1) >= 0, 5000));
        // sc_req holds score requests queued for resend, so its absence means nothing is waiting.
        assertFalse(Game.pref.contains("sc_req"));
        Map<String, Long> best = field(LeaderboardsClient.class, null, "BEST");
        assertTrue(TestApp.waitFor(() -> best.containsKey(email + "/" + Game.LEADERBOARD_ID), 2000));
        java.util.Set<String> unlocked = field(com.google.android.gms.games.AchievementsClient.class, null, "UNLOCKED");
        assertTrue(unlocked.contains(email + "/" + game.getString(com.crosswordshop2.R.string.achievement_first_puzzle_solved)));

        String url = Game.pref.getString("current_url_2", null);
        // Nothing listens on port 1 of the local host, so the next score post cannot reach the
        // server.
        Game.pref.edit().putString("current_url_2", "http://127.0.0.1:1/puzzleshop.aspx?").commit();
        type(TestApp.puzzle(5, "answer1"), "PARIS");
        // The failed post is queued under sc_req and a dialog tells the player, while
        // answer1_score stays at the -1 default.
        assertTrue("queued while the server is unreachable", TestApp.waitFor(() -> Game.pref.contains("sc_req"), 5000));
        assertTrue(TestApp.waitFor(() -> TestApp.dialogWith(game.getString(com.crosswordshop2.R.string.cant_send_result)) != null, 2000));
        assertEquals(-1, mag.pref.getInt("answer1_score", -1));

        // The real url must be back before the connectivity broadcast, or the resend would fail in
        // the same way.
        Game.pref.edit().putString("current_url_2", url).commit();
        // A CONNECTIVITY_ACTION broadcast carrying a connected Wi-Fi NetworkInfo triggers the
        // resend of the queued request.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        assertTrue("resent when the network comes back", TestApp.waitFor(() -> !Game.pref.contains("sc_req"), 5000));
        assertTrue(mag.pref.getInt("answer1_score", -1) >= 0);
    }

    // ------------------------------------------------------------------ cross-promotion bonus

    @Test
    public void crossBonusPaysForPlayInTheOtherApps() throws Exception {
        // a bonus server whose remote config turns the cross-promotion on
        File data = Files.createTempDirectory("bonus").toFile();
        Files.write(new File(data, "config2.json").toPath(), ("{\"server_ip\":\"" + TestApp.server().puzzleshopUrl()
                + "\",\"cross_game_bonus_enabled\":true,\"cross_game_bonus_frequency\":1,\"cross_game_bonus_url\":\"{base}bonus.aspx?\"}").getBytes());
        PuzzleServer bonus = PuzzleServer.start(0, data);
        try {
            String email = email();
            // The player's bonus code is CrossBonus.getHash of the e-mail with an empty second
            // argument. The server keys points by this code.
            String code = CrossBonus.getHash(email, "");
            // 25 minutes played in the word game app: 2 points
            assertEquals("1", DBUtil.httpServerRequest(new String[]{"action", "code", "time", "app"},
                    new String[]{"spent", code, "1500", "erudit"}, bonus.bonusUrl(), 5000));

            TestApp.configure();
            // Points CrossBonus's static url at this server before Game starts and reads it.
            CrossBonus.mBonusURL = bonus.bonusUrl();
            Context app = RuntimeEnvironment.getApplication();
            // FORCE_LANGUAGE and bonus_email are stored in the default prefs before the activity
            // is built, so they are in place when Game starts.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("FORCE_LANGUAGE", "1")
                    .putString("bonus_email", email).commit();
            PackageInfo erudit = new PackageInfo();
            erudit.packageName = "com.obnevo.erudit";
            // Installing a package under this name makes the other app show up as present to the
            // package manager.
            shadowOf(app.getPackageManager()).installPackage(erudit);
            // setup takes the activity through create, start and resume, the point at which the
            // bonus offer appears.
            ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
            int coins = Game.getCoins(Game.pref);

            // The offer text is bonus_points formatted with 4. Accepting it must credit exactly
            // those 4 coins.
            String offer = String.format(game.get().getString(com.crosswordshop2.R.string.bonus_points), 4);
            assertTrue(TestApp.waitFor(() -> TestApp.dialogWith(offer) != null, 15000));
            ((AlertDialog) TestApp.dialogWith(offer)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(TestApp.waitFor(() -> Game.getCoins(Game.pref) == coins + 4, 5000));
            // A second start request from this app answers "0", because the points were taken.
            assertEquals("consumed", "0", DBUtil.httpServerRequest(new String[]{"action", "code", "app"},
                    new String[]{"start", code, "puzzlebook"}, bonus.bonusUrl(), 5000));

            // an hour played here counts for the other apps (6 points, less the 2 taken)
            String[] fromErudit = {"start", code, "erudit"};
            // Before any play here is reported, the other app's start request reads "0".
            assertEquals("0", DBUtil.httpServerRequest(new String[]{"action", "code", "app"}, fromErudit, bonus.bonusUrl(), 5000));
            // Moving spentTime back by an hour makes the next report count 60 more minutes of
            // play.
            CrossBonus.spentTime -= 60 * 60 * 1000;
            // The pause reports the played time, so the other app's start request is polled until
            // the server has the total.
            game.pause();
            assertTrue(TestApp.waitFor(() -> "4".equals(DBUtil.httpServerRequest(new String[]{"action", "code", "app"},
                    fromErudit, bonus.bonusUrl(), 5000)), 5000));
        } finally {
            // Stops the bonus server and clears the static erudit flag, so later tests in the same
            // process do not see the other app as installed.
            bonus.stop();
            CrossBonus.isEruditInstalled = false;
        }
    }
}
