/*
 * Keeps the local puzzle library in step with a download server, both as an Android background
 * service and as static helpers called from elsewhere. An update check asks the server for a
 * version number and compares it with the one stored per language in default SharedPreferences.
 * When the server's number is higher, one or more zip packs are fetched into the language folder
 * through downloadFile or tryDownloadFile, unpacked by unzipFiles and processZip, and only then is
 * the new version stored. Requests come in as intents through onHandleIntent, or as an Rx Single
 * from handleWork, and results go back as a local broadcast or a Bundle. A timer thread started in
 * onCreate repeats the checks while no game activity exists and keeps a coin countdown. Much state
 * is static and shared between threads: lang must be set before any path is built, and the
 * download counters describe the single download running under the class lock.
 */
package com.obnevo.puzzlebook.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crosswordshop2.R;
import com.obnevo.puzzlebook.Championship;
import com.obnevo.puzzlebook.DBUtil;
import com.obnevo.puzzlebook.Game;
import com.obnevo.puzzlebook.Log;
import com.obnevo.puzzlebook.MagazineUI;
import com.obnevo.puzzlebook.Settings;
import com.obnevo.puzzlebook.ToolWait;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.MagazineInfo;

import io.reactivex.rxjava3.core.Single;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * IntentService subclass whose onStartCommand calls onHandleIntent itself, and onHandleIntent
 * hands the work to a new thread, so requests do not queue on the IntentService worker; binding
 * returns LocalBinder so a bound caller can reach the instance.
 */
@SuppressWarnings({"deprecation", "SameParameterValue", "ForLoopReplaceableByForEach"})
public class DownloadService extends IntentService {

    // Size reported by the server for the current download; getContentLength gives -1 when the
    // length is unknown, which the notification loop treats as nothing to show.
    private static int content_length;
    // Bytes written so far in the current download; read by the notification thread to compute its
    // progress bar.
    private static int bytes_done;
    // Ends the watchdog and notification threads of downloadFile; it is set on normal completion,
    // in forceBreak and in both catch blocks.
    private static boolean downloadDone = false;
    // Formats megabytes with two decimals for the wait label, e.g. 1534000 bytes becomes "1.53".
    public static DecimalFormat df = new DecimalFormat("0.00");

    // Builder kept from the last notifyUser call.
    private static NotificationCompat.Builder mNotifyBuilder;

    // Counts timer ticks that found coin time left; every fifth one may trigger a cloud save.
    private int time_mod = 0;

    public static final int WAIT_TIME = 60000;
    // Fixed id for the coin notification, so each new one replaces the previous one instead of
    // stacking.
    private static int NOTIFY_ID = 1999;

    // Bytes placed in front of the decoded payload in openBinMemoryStream so ZipInputStream can
    // read it.
    private static byte[] header = new byte[] { 0x50, 0x4b, 0x03, 0x04, 0x14, 0x00, 0x02, 0x00 };

    // Static stop flag for the timer loop; tryDownloadFile also reads it to skip retries once the
    // service is being destroyed.
    private static boolean interrupted = false;

    // Timer thread started in onCreate and interrupted in onDestroy.
    Thread tTimeChecker;

    // Language code used in every data path and server request; onCreate's timer, handleWork and
    // onHandleIntent set it before calling the static helpers, and it must be set before any of
    // them builds a path.
    public static String lang;
    // Stop flag checked after each chunk in the download loops; downloadFile clears it at the
    // start of every download.
    public static boolean interrupt = false;

    // Binder returned from onBind.
    private final LocalBinder mBinder = new LocalBinder();
    // Counter for sendNotification so each posted message gets its own id and stays visible next
    // to the others.
    private static int notify_id = 1;

    // Lets a bound client call getService to reach this running instance directly.
    public class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    // Canonical paths resolve ".." and symlinks before comparing. With base /d/.data/en, the name
    // "12/a.png" gives /d/.data/en/12/a.png and returns true, while "../x" gives /d/.data/x and
    // returns false. Adding the separator to the prefix stops a sibling such as /d/.data/en2 from
    // matching.
    private static boolean isInsideDir(String baseDir, String name) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(baseDir, name).getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    // Joins the two strings without a separator, so _location must already end with one;
    // processZip passes a destDir ending in "/". An existing directory is left as is.
    public static void _dirChecker(String _location, String dir) {
        File f = new File(_location + dir);
        if (!f.isDirectory())
            //noinspection ResultOfMethodCallIgnored
            f.mkdirs();
    }

    // Set an hour ahead, so the first background update check runs no earlier than one hour after
    // the service starts; after each check the timer moves it two hours ahead.
    long lastUpdateCheck = SystemClock.elapsedRealtime() + 60 * 60000;
    long lastUpdateChampNotify = SystemClock.elapsedRealtime() + 30 * 60000;

    // Asks the server for a championship status code and maps "1" to "4" to a message; any other
    // answer, including null, posts nothing. The notification uses id 0, the same id as the
    // download notifications, so it replaces whichever of them is showing.
    private void checkChampionshipNotify(Context context) {
        String hash = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("lhash", "");
        // The random number appended before encryption makes the encrypted value differ on each
        // call; the request waits up to 5 seconds.
        String answer = DBUtil.serverRequestTimout(new String[] {"e", "l", "d", "v"}, new String[] {"cnote",
                lang, DBUtil.encrypt(hash + "," + Math.random()),  "" + Game.mVersion}, 5000, context, Championship.getDownloadUrl(context), 1);
        String message = null;
        if ("1".equals(answer)) {
            message = context.getResources().getString(R.string.notify_new_champ_game);
        } else if ("2".equals(answer)) {
            message = context.getResources().getString(R.string.notify_opponent_solved_and_wait);
        } else if ("3".equals(answer)) {
            message = context.getResources().getString(R.string.notify_opponent_solved);
        } else if ("4".equals(answer)) {
            message = context.getResources().getString(R.string.notify_opponent_in_progress);
        }

        // Tapping opens the Game activity, and auto cancel removes the notification afterwards.
        if (message != null) {
            NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder ncomp = new NotificationCompat.Builder(this);
            ncomp.setContentText(message).setSmallIcon(R.drawable.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
            if (Settings.LIGHT_IN_NOTIFY) {
                ncomp.setLights(Color.BLUE, 1000, 1000);
            }
            ncomp.setContentIntent(PendingIntent.getActivity(this, 0,
                    new Intent(this, Game.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            ncomp.setAutoCancel(true);
            ncomp.setVibrate(new long[]{100, 200, 300});
            nManager.notify(0, ncomp.build());
        }

    }

    // Syncs championship data the same way as the shop sync, using its own stored version key per
    // language. It returns true when already current or after the packs are unpacked, and false
    // when offline, when no game activity exists, when the answer is missing or not above zero, or
    // when a download fails. For example, stored 5 and online 8 downloads 6.zip, 7.zip and 8.zip.
    public static boolean checkChampionshipUpdate(Context context) {
        if (!isOnline(context)
                || Game.Instance == null)
            return false;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Clears a stop request left by an earlier run so it does not abort these downloads at
        // once.
        DBUtil.interrupt_request = false;

        // Get current version of synchronize
        int curChampUpdateVersion = Integer.parseInt(pref.getString("chmp_synch_version_" + lang, "0"));

        // Check magazine availability
        String curdir = DBUtil.appFolder(context) + File.separator + ".data/" + lang;

        // Asks the server for its championship version, waiting up to 15 seconds.
        String answer = DBUtil.serverRequestTimout(new String[] {"e", "l", "d", "v"}, new String[] {"champsync",
                lang, DBUtil.encrypt("," + pref.getString("lhash", "") + "," + Game.mCurrentPlayerID),
                "" + Game.mVersion}, 15000, context, null, 1);

        int onlineChampVersion = -1;
        // Only answers of 1 to 9 characters are parsed, so an empty or long reply leaves -1; trim
        // drops a trailing newline, e.g. "12\n" becomes 12.
        if (answer != null && answer.length() < 10 && answer.length() > 0) {
            onlineChampVersion = Integer.parseInt(answer.trim());
        }
        Log.v(Game.TAG, "Check champ update: " + onlineChampVersion + "," + curChampUpdateVersion);
        // Get version of shop
        if (onlineChampVersion < curChampUpdateVersion && onlineChampVersion != -1) {
            // Potential unwanted change version of synchronize
            SharedPreferences.Editor editor = pref.edit();
            // When the server reports a lower version than stored, the lower one is stored and
            // used, so the comparison below counts packs from it; e.g. stored 9 and online 7
            // stores 7 and then falls into the equal branch.
            editor.putString("chmp_synch_version_" + lang, "" + onlineChampVersion);
            editor.commit();
            curChampUpdateVersion = onlineChampVersion;
        }
        // 0 or the -1 left by a missing answer both mean there is nothing to sync.
        if (onlineChampVersion <= 0) {
            return false;
        } else if (onlineChampVersion == curChampUpdateVersion) {
            // Already current: hides the wait label and skip button and reports success.
            resetToolWait();

            return true;
        } else if (onlineChampVersion > curChampUpdateVersion) {
            Log.v(Game.TAG, "Download champs update: " + answer);
            boolean res = false;
            // Number of incremental packs between the stored and online versions, always above
            // zero in this branch.
            int packs = onlineChampVersion - curChampUpdateVersion;

            // Version 0 means nothing has been synced yet, so the whole list is fetched as 0.zip
            // instead of incremental packs.
            if (curChampUpdateVersion == 0) {
                res = downloadFile(DBUtil.getDownloadUrl(context) + "e=dlchamp&l=" + lang + "&f=0&v=" + Game.mVersion, "0.zip", context, 1);
            } else if (packs < 10) {
                res = true;
                for (int i = 0; i < packs; i++) {
                    if (!tryDownloadFile(DBUtil.getDownloadUrl(context) + "e=dlchamp&l=" + lang + "&f=" + (curChampUpdateVersion + i + 1) + "&v=" + Game.mVersion, (curChampUpdateVersion + i + 1) + ".zip", context, packs)) {
                        res = false;
                        break;
                    }
                }
            } else {
                // Ten or more packs would cost more requests than the full list, so 0.zip is
                // fetched instead.
                res = downloadFile(DBUtil.getDownloadUrl(context) + "e=dlchamp&l=" + lang + "&f=0&v=" + Game.mVersion, "0.zip", context, 1);
            }

            // On failure every zip in the language folder is deleted, so a later unzipFiles, which
            // unpacks every zip there, does not pick up a partial set.
            if (!res) {
                //noinspection Convert2Lambda
                File []fls = new File(curdir).listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.toLowerCase().endsWith(".zip");
                    }
                });
                if (fls != null) {
                    /* Delete all downloaded zip archives */
                    for (File fl : fls) {
                        //noinspection ResultOfMethodCallIgnored
                        fl.delete();
                    }
                }
                return false;
                // Failed to download
            } else {
                // infoConvert true writes each magazine.xml as magazine.info while unpacking;
                // lpSum 0 leaves the progress bar untouched.
                Log.v(Game.TAG, "Download champs update done, start unzip");
                // Unzip downloaded packs
                unzipFiles(context, true, "", 0, 0);
                Log.v(Game.TAG, "Unzip champs  update done");

                // Change version of synchronize
                SharedPreferences.Editor editor = pref.edit();
                // The version is stored only after unpacking, so a crash before this point repeats
                // the download next time.
                editor.putString("chmp_synch_version_" + lang, "" + onlineChampVersion);
                editor.commit();

                // A background thread downloads the full list again and merges it through
                // processZipSynchronize, which adds listing files only for magazines that are not
                // present yet. On success the shop view is refreshed after two seconds; on
                // download failure the stored version drops by one, e.g. 8 becomes 7, so the next
                // check fetches pack 8 again.
                if (packs != 0) {
                    int finalChampUpdate = onlineChampVersion;
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (downloadFile(DBUtil.getDownloadUrl(context) + "e=dlchamp&l=" + lang + "&f=0&v=" + Game.mVersion, "0.zip",
                                                context, 1)) {
                                            if (processZipSynchronize(context, "0.zip")) {
                                                Thread.sleep(2000);
                                                if (Game.Instance != null) {
                                                    MagazineUI mag = Game.mMagazineUI;
                                                    if (mag != null) {
                                                        mag.mShopView.updateBooks();
                                                    }
                                                }
                                            }
                                        } else {
                                            SharedPreferences.Editor editor1 = Game.pref.edit();
                                            editor1.putString("chmp_synch_version_" + lang,  "" + (finalChampUpdate - 1));
                                            editor1.commit();
                                        }
                                    } catch (Exception e) {
                                        Log.e(Game.TAG, e.getMessage(), e);
                                    }
                                }
                            }, "Full champ synch thread").start();
                }

                return true;
            }
        } else if (curChampUpdateVersion > onlineChampVersion) {
            // Potential unwanted change version of synchronize
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("chmp_synch_version_" + lang,  "" + onlineChampVersion);
            editor.commit();
        }

        return false;
    }

    // Same download with three connection attempts.
    public static boolean downloadFile(String fileURL, String fileName, Context ctx, int lps) {
        return downloadFile(fileURL, fileName, ctx, lps, 3);
    }

    // Follows 301 and 302 responses by hand, opening a new connection to the Location header and
    // recursing with one level less; with level 2 at most two hops are taken and the connection
    // reached is returned as is. An IOException while reading the response returns the connection
    // held at that point.
    private static HttpURLConnection checkConnectionRedirect(HttpURLConnection conn, int level) {
        try {
            if (level > 0 && (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                    || conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)) {
                String newUrl = conn.getHeaderField("Location");
                HttpURLConnection urlConn = (HttpURLConnection) new URL(newUrl).openConnection();

                return checkConnectionRedirect(urlConn, level - 1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return conn;
    }

    // Synchronized on the class because the static counters and flags describe a single download.
    // The body is written to .data/<lang>/<fileName>, replacing any file of that name. It returns
    // true only if at least one byte arrived without a stop request, and false when offline, when
    // a stop is pending or once level reaches 0. SocketExceptions retry with level minus one.
    public static synchronized boolean downloadFile(String fileURL, final String fileName, final Context ctx, final int lps, int level) {
        HttpURLConnection httpConn = null;
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        String saveFilePath = null;
        URL url;
        try {
            if (isOnline(ctx) && !DBUtil.interrupt_request && level > 0) {
                // Clears the flags of any earlier download so the watchdog and loops below start
                // fresh.
                interrupt = false;
                DBUtil.interrupt_request = false;
                downloadDone = false;
                url = new URL(fileURL);
                httpConn = (HttpURLConnection) url.openConnection();
                final HttpURLConnection fhttpConn = httpConn;
                // Watchdog: drops the connection when a stop is requested
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Polls once a second until the download ends; disconnecting the
                        // connection makes the blocked read below throw, so a stop request takes
                        // effect even while no data arrives.
                        while (!downloadDone) {
                            try {
                                Thread.sleep(1000);
                                if (DBUtil.interrupt_request) {
                                    fhttpConn.disconnect();
                                    break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }).start();
                // Only the connect timeout is set; a stalled read ends through the watchdog
                // disconnect.
                httpConn.setConnectTimeout(10000);
                httpConn.setRequestMethod("GET");
                // Resets the wait bar before the first byte.
                ToolWait.setPercent(0);
                httpConn.connect();

                // Applied after connect, because reading the response code needs an open
                // connection.
                httpConn = checkConnectionRedirect(httpConn, 2);

                // The language folder must already exist; otherwise opening the output stream
                // throws and the general catch returns false.
                saveFilePath = DBUtil.appFolder(ctx) + File.separator + ".data/" + lang + "/" + fileName;

                outputStream = new FileOutputStream(saveFilePath);
                inputStream = httpConn.getInputStream();

                int bytesRead;
                content_length = 0;
                bytes_done = 0;
                downloadDone = false;
                byte[] buffer = new byte[1024];
                content_length = httpConn.getContentLength();
                try {
                    // Resolving the host only enriches the log line; a lookup failure just
                    // switches to the other message. The host is that of the requested URL, not of
                    // a redirect target.
                    InetAddress host = InetAddress.getByName(url.getHost());
                    Log.v(Game.TAG, "IP:  " + host.getHostAddress() + ", Content length: "+ content_length + ", URL: " + httpConn.getURL() + ", outpath: " + saveFilePath);
                } catch (Exception e) {
                    Log.v(Game.TAG, "Unknown host exception, "+ " Content length: "+ content_length + ", URL: " + httpConn.getURL() + ", outpath: " + saveFilePath);
                }
                String updStr;
                // Keeps the label text before the first "(" and appends the new size, so repeated
                // downloads show one size instead of stacking them, e.g. "Updating (1.20 MB)"
                // becomes "Updating " followed by the new size in parentheses.
                if (ToolWait.getText() != null) {
                    String mb = df.format(((float) content_length / 1000.0f / 1000.0f));
                    String str = ToolWait.getText();
                    if (str.contains("("))
                        str = str.split("\\(")[0];
                    updStr = str + " (" + mb + Game.r.getString(R.string.mb) + ")";
                    ToolWait.setText(updStr);
                }

                // Without a game activity the progress goes to a notification on the download
                // channel instead of the wait screen.
                if (Game.Instance == null) {
                    final NotificationManager nManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

                    final NotificationCompat.Builder ncomp = new NotificationCompat.Builder(ctx, "com.obnevo.puzzleshop.channel_manager_001");
                    createDownloadChannel(nManager);

                    ncomp.setContentTitle(ctx.getString(R.string.notify_download_title)).setContentText(ctx.getString(R.string.notify_download_in_progress))
                            .setSmallIcon(R.drawable.ic_download);
                    if (Settings.LIGHT_IN_NOTIFY) {
                        ncomp.setLights(Color.GREEN, 1000, 500);
                    }
                    ncomp.setContentIntent(PendingIntent.getActivity(ctx, 0,
                            new Intent(ctx, Game.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    ncomp.setVibrate(new long[]{100, 200, 300});
                    ncomp.setAutoCancel(true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Refreshes the bar once a second; when the length is unknown (0 or
                            // -1) the loop is skipped and the completed text appears at once.
                            while (!downloadDone && content_length > 0) {
                                // Progress as a percentage, e.g. 300000 of 1200000 bytes gives 25.
                                ncomp.setProgress(100, (int) ((float)bytes_done / content_length * 100), false);
                                nManager.notify(0, ncomp.build());
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    Log.d(Game.TAG, "sleep failure");
                                }
                            }
                            ncomp.setContentText(ctx.getString(R.string.notify_download_complete)).setProgress(0, 0, false);
                            nManager.notify(0, ncomp.build());
                        }
                    }).start();
                }

                // read returns -1 at end of stream, which ends the loop.
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                    bytes_done += bytesRead;
                    // Progress is divided by lps so several files share the bar, e.g. 512000 of
                    // 1024000 bytes with lps 2 gives 50 / 2 + 0.5 = 25.5, shown as 25.
                    if (lps > 0) {
                        ToolWait.setPercent((int) ((float) bytes_done / content_length * 100.0f / lps + 0.5f));
                    }
                    // Checked after every 1 KB chunk; forceBreak closes and deletes the partial
                    // file so it is not unpacked later.
                    if (interrupt || DBUtil.interrupt_request) {
                        Log.v(Game.TAG, "Interrupt download");
                        forceBreak(outputStream, saveFilePath);

                        return false;
                    }
                }

                // Set before closing so the watchdog and notification threads stop and the
                // notification shows the completed text.
                downloadDone = true;
                outputStream.close();

                Log.v(Game.TAG, "Bytes downloaded: " + bytes_done);

                // An empty body counts as a failure.
                return bytes_done > 0;
            } else {
                return false;
            }
        } catch (SocketException se) {
            // A socket error, including the one caused by the watchdog's disconnect, deletes the
            // partial file, waits half a second and retries with one level less. With the default
            // level 3 that is at most three attempts; if a stop was requested, the retry returns
            // false at its first check.
            downloadDone = true;
            forceBreak(outputStream, saveFilePath);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return downloadFile(fileURL, fileName, ctx, lps, level -1);
        } catch (Exception e) {
            // Any other error sets the shared stop request, so tryDownloadFile and the pack loops
            // that call this end instead of continuing; it also stores 0 under "update_check".
            DBUtil.interrupt_request = true;
            downloadDone = true;
            forceBreak(outputStream, saveFilePath);
            if (httpConn != null) {
                Log.d(Game.TAG, "" + httpConn.getURL());
            }
            Log.e(Game.TAG, e.getLocalizedMessage(), e);
            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
            ed.putLong("update_check",  0);
            ed.apply();
            return false;
        } finally {
            // Runs on every exit; the output stream is closed by the loop end or by forceBreak
            // instead.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }

    // Does nothing when the output file was never opened; otherwise it ends the helper threads,
    // closes the stream and deletes the partial file.
    private static void forceBreak(FileOutputStream outputStream, String saveFilePath) {
        if (outputStream != null) {
            try {
                downloadDone = true;
                outputStream.close();
                File fl = new File(saveFilePath);
                if (fl.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    fl.delete();
                }
            } catch (IOException ignored) {
            }
        }
    }

    // Lighter download for background use: no watchdog, redirect handling, size label,
    // notification or retries, and the interrupt flag is not cleared first. It shares the static
    // counters with downloadFile. It returns true when at least one byte was written, and false
    // when offline, stopped or on any exception, after closeSilent removes the partial file.
    public static boolean downloadFileSilent(String fileURL, String fileName, Context ctx, int lps) {
        HttpURLConnection httpConn = null;
        FileOutputStream outputStream = null;
        String saveFilePath = null;
        try {
            if (isOnline(ctx) && !DBUtil.interrupt_request) {
                URL url = new URL(fileURL);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setConnectTimeout(10000);
                httpConn.setRequestMethod("GET");
                httpConn.connect();

                saveFilePath = DBUtil.appFolder(ctx) + File.separator + ".data/" + lang + "/" + fileName;

                outputStream = new FileOutputStream(saveFilePath);
                InputStream inputStream = httpConn.getInputStream();

                int bytesRead;
                content_length = 0;
                bytes_done = 0;
                byte[] buffer = new byte[1024];
                content_length = httpConn.getContentLength();

                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                    bytes_done += bytesRead;
                    if (lps > 0) {
                        ToolWait.setPercent((int) ((float) bytes_done / content_length * 100.0f / lps + 0.5f));
                    }

                    if (interrupt || DBUtil.interrupt_request) {
                        closeSilent(outputStream, saveFilePath, httpConn);
                        return false;
                    }
                }

                outputStream.close();

                return bytes_done > 0;
            }
        } catch (Exception e) {
            closeSilent(outputStream, saveFilePath, httpConn);
        }

        return false;
    }

    /** The download notifications' channel. */
    private static void createDownloadChannel(NotificationManager nManager) {
        // Download progress and update notices share this channel id.
        createChannel(nManager, "com.obnevo.puzzleshop.channel_manager_001", "PuzzleShop Notification Channel (download)");
    }

    /** Creates a notification channel; Android 8 and later drop a notification whose channel does not exist. */
    private static void createChannel(NotificationManager nManager, String id, String name) {
        // Channels exist only from Android 8 (API 26); on older versions nothing is created.
        // Creating a channel whose id already exists does not add a duplicate, so calling this
        // before every notification is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);

            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableVibration(true);
            channel.enableLights(true);

            if (nManager != null)
                nManager.createNotificationChannel(channel);
        }
    }

    // Closes the output and deletes the partial file only when it was opened; the connection is
    // disconnected in either case.
    private static void closeSilent(FileOutputStream outputStream, String saveFilePath, HttpURLConnection httpConn) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
            //noinspection ResultOfMethodCallIgnored
            new File(saveFilePath).delete();
        }
        if (httpConn != null) {
            httpConn.disconnect();
        }
    }

    // The wait screen belongs to the game activity, so without it nothing is reset.
    private static void resetToolWait() {
        if (Game.Instance != null) {
            ToolWait.setText(null);
            ToolWait.hideSkipButton();
        }
    }

    // Background magazine download with at most two attempts: retry goes 2 to 1 on the first pass,
    // 1 to 0 on the second, and stops at 0. lps 2 keeps the download in the bottom half of the bar
    // and unpacking uses 50 to 100. It returns true after the first successful download, even if
    // unpacking throws, and false after two failed downloads or when offline.
    public static boolean downloadMagazineBackground(Context ctx, int magazine) {
        if (!isOnline(ctx)) {
            return false;
        }
        boolean res;
        int retry = 2;
        while (retry-- > 0) {
            try {
                res = downloadFileSilent(DBUtil.getDownloadUrl(ctx) + "e=dm&l=" + lang + "&f=" + magazine + "&h=" + Game.getHash(), magazine + ".zip", ctx, 2);
                if (!res) {
                    Thread.sleep(500);
                    continue;
                }
                // infoConvert false keeps magazine.xml under its own name; the magazine.info below
                // is then deleted, including one left in that folder by a shop sync.
                unzipFiles(ctx, false, "" + magazine, 50, 50);
                String path = DBUtil.appFolder(ctx) + File.separator;
                File f = new File(path + ".data/" + lang + "/" + magazine + "/magazine.info");

                if (f.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                }
                ToolWait.setText(null);
            } catch (Exception e) {
            }
            return true;
        }
        return false;
    }

    // Foreground magazine download with a label naming the magazine. It tries the regular URL
    // twice through tryDownloadFile, then the emergency base URL, and records in a tracking event
    // which path was used. On success the archive is unpacked into the magazine's own folder. It
    // returns false when offline, when both sources fail, or on an exception.
    public static boolean downloadMagazine(Context ctx, int magazine) {
        boolean res;
        if (!isOnline(ctx)) {
            return false;
        }
        try {
            Log.v(Game.TAG, "Download magazine " + magazine);
            // Clears a stop request from an earlier action.
            DBUtil.interrupt_request = false;
            String curdir = DBUtil.appFolder(ctx) + File.separator + ".data/" + lang;

            // Leftover zips are removed first because unzipFiles unpacks every zip in the folder
            // into the subfolder given, which would mix another archive into this magazine.
            File []fls = new File(curdir).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.toLowerCase().endsWith(".zip");
                }
            });

            for (File fl : fls) {
                //noinspection ResultOfMethodCallIgnored
                fl.delete();
            }
            String name = "";
            if (Game.mMagazineUI != null) {
                // The name only feeds the wait label; it stays empty when the magazine list is not
                // loaded or has no matching id.
                Iterator<MagazineInfo> magIterator = Game.mMagazineUI._allMagazines.iterator();
                while (magIterator.hasNext()) {
                    MagazineInfo mag = magIterator.next();
                    if (mag.id == magazine) {
                        name = mag.name;
                        break;
                    }
                }
            }
            ToolWait.setText(Game.r.getString(R.string.download_magazine) + "\n" + name);
            // lps 2 limits the download to the first half of the bar.
            res = tryDownloadFile(DBUtil.getDownloadUrl(ctx) + "e=dm&l=" + lang + "&f=" + magazine + "&h=" + Game.getHash(), (magazine + ".zip"), ctx, 2);
            if (!res) {
                Log.v(Game.TAG, "Use emergency url " + DBUtil.mMagazineEmergencyURL + " for download magazine");
                // The emergency source is a plain file path per language and magazine id.
                res = tryDownloadFile(DBUtil.mMagazineEmergencyURL + "magazines/" + lang + "/" + magazine + ".zip", (magazine + ".zip"), ctx, 2);
                // The event label records the fallback's outcome, e.g. "emergency_false".
                Game.sendTrackEvent("download_magazine", "emergency_" + res, 1, "firebase");
            } else {
                Game.sendTrackEvent("download_magazine", "regular", 1, "firebase");
            }
            if (!res) {
                return false;
                // Failed to download
            } else {

                ToolWait.setText(Game.r.getString(R.string.prepare_magazine) + "\n" + name);
                // A single archive gives step 50 starting at 50, so its entries move the bar from
                // 50 toward 100.
                unzipFiles(ctx, false, "" + magazine, 50, 50);
                String path = DBUtil.appFolder(ctx) + File.separator;
                File f = new File(path + ".data/" + lang + "/" + magazine + "/magazine.info");

                if (f.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    f.delete();
                }
                ToolWait.setText(null);
                return true;
            }
        } catch (Exception e) {
            Log.e(Game.TAG, e.getMessage(), e);
        }
        return false;
    }

    // Method to check for update from shop
    public boolean checkUpdate(Context context) {

        // Older shop sync, run on a service instance: the server answers "0" when current,
        // otherwise "<version>,<pack>,<pack>...". For example "15,13,14" downloads 13.zip and
        // 14.zip, unpacks them, removes folders marked with del.info and stores "15". Individual
        // download results are not checked, so a pack that fails is simply missing from the
        // unpack.
        if (!isOnline(getApplicationContext())) {
            return false;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DBUtil.interrupt_request = false;
        // Get current version of synchronize
        String curver = pref.getString("synch_version_" + lang, "0");

        // With a game activity it shows the check label and skip button and refreshes the server
        // URL before the request.
        if (Game.Instance != null) {
            ToolWait.setText(Game.r.getString(R.string.check_updates));

            ToolWait.showSkipButton();
            checkServerUrl(getApplicationContext());
        }
        // Check magazine availability
        String curdir = DBUtil.appFolder(context) + File.separator + ".data/" + lang;

        File []fls = new File(curdir).listFiles();
        // A missing or empty language folder, or a stored version that is empty or longer than
        // nine characters, resets to version 0 and clears load_err.
        if (fls == null || fls.length == 0  || curver == null || curver.length() == 0 || curver.length() > 9) {
            //Reset synchronize and force synchronize fields
            SharedPreferences.Editor editor = pref.edit();
            editor.remove("load_err");
            editor.commit();
            curver = "0";
        }

        long time = System.currentTimeMillis();
        String aName = pref.getString("aname", "");
        // The account email is stored once under "aname", with "al_" in front in alpha builds; the
        // value sent in this call is the email without that prefix.
        if (Game.Instance != null && Game.Instance.googleAccount != null && aName.length() == 0) {
            try {
                aName = Game.Instance.googleAccount.getEmail();
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("aname", (Game.ALPHA_RELEASE ? "al_" : "") + aName);
                editor.commit();
                SharedPreferences.Editor ed = pref.edit();
            } catch (Exception ignored) {
            }
        }

        String answer = DBUtil.serverRequestTimout(new String[] {"e", "v", "l", "d"}, new String[] {"sync",
                curver, lang, DBUtil.encrypt(aName + "," + pref.getString("lhash", ""))}, 15000, context, null, 1);

        // Any answer shows the server is reachable, so a postponed score result is sent now.
        if (answer != null && answer.length() > 0) {
            ResponseReceiver.postponeScoreResult(context, pref);
        }

        if ("0".equalsIgnoreCase(answer)) {
            resetToolWait();
            return true;// all right
        } else {
            if (answer != null && answer.length() > 0) {
                Log.v(Game.TAG, "Download update: " + answer);
                String[] parts = answer.split(",");
                // parts[0] is the version, so packs start at index 1.
                for (int i = 1; i < parts.length; i++) {
                    downloadFile(DBUtil.getDownloadUrl(context) + "e=dl&l=" + lang + "&f=" + parts[i], parts[i] + ".zip", context, 1);
                }
                Log.v(Game.TAG, "Download update done, start unzip");
                unzipFiles(context, true, "", 0, 0);
                Log.v(Game.TAG, "Unzip update done");

                // fls was listed before the download, so a folder first created by this update is
                // not checked for del.info here.
                if (fls != null) {
                    // Check items to remove
                    for (File fl : fls) {
                        File f = new File(fl.getAbsolutePath() + File.separator + "del.info");
                        if (f.exists()) {
                            DBUtil.deleteRecursive(fl);
                            Log.v(Game.TAG, "Remove magazine:  " + fl + " remotely");
                        }
                    }
                }

                // The version is stored only when the first field is not empty.
                if (parts[0] != null && parts[0].length() > 0)
                {
                    // Change version of synchronize
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("synch_version_" + lang, parts[0]);
                    editor.commit();
                }

                resetToolWait();
                return true;
            } else {
                // No answer at all: a "can't connect" toast is shown on the UI thread when the
                // activity exists.
                if (Game.Instance != null)
                    Game.Instance.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        String toastText = context.getResources().getString(R.string.app_name)
                                                                + ": "+ context.getResources().getString(R.string.cant_connect);
                                                        Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
                                                        toast.show();
                                                    }
                                                }
                            );
                resetToolWait();
                return false;
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.v(Game.TAG, "Download Service OnBind");
        return mBinder;
    }

    // Reads the whole response into memory with a 3-second connect timeout; it returns null when
    // offline, when a stop is pending or on any error.
    public static byte[] downloadBinFile(String fileUrl, Context ctx)
    {
        HttpURLConnection httpConn;
        try {
            if (isOnline(ctx) && !DBUtil.interrupt_request) {
                URL url = new URL(fileUrl);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setConnectTimeout(3000);
                httpConn.setRequestMethod("GET");
                httpConn.connect();

                InputStream inputStream = httpConn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int bytesRead;

                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    bos.write(buffer, 0, bytesRead);
                }

                return bos.toByteArray();
            }

            return null;
        } catch (Exception ex) {
            System.out.println();
        }
        return null;
    }

    // Returns the trimmed text of a single read of up to 128 bytes, so a longer body or one split
    // across packets is cut short. A stream that ends at once gives -1, which makes the String
    // constructor throw, and null is returned.
    public static String downloadTxtFile(String fileUrl, Context context) {
        HttpURLConnection httpConn;
        try {
            if (isOnline(context) && !DBUtil.interrupt_request) {
                URL url = new URL(fileUrl);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setConnectTimeout(3000);
                httpConn.setRequestMethod("GET");
                httpConn.connect();
                InputStream inputStream = httpConn.getInputStream();

                byte[] buffer = new byte[128];
                int bytesRead = inputStream.read(buffer);
                return new String(buffer, 0,  bytesRead).trim();
            }

            return null;
        } catch (Exception ex) {
            System.out.println();
        }
        return null;
    }


    // True only when an active network exists and reports itself connected; it uses the deprecated
    // NetworkInfo API.
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    // The name becomes the IntentService worker thread name.
    public DownloadService(String name) {
        super(name);
    }

    // No-argument constructor, the one the system uses to create the service.
    public DownloadService() {
        super("Default BG Service");
        Log.v(Game.TAG, "Download Service Started");
    }

    @Override
    public void onCreate() {
        // Each onCreate starts a fresh timer thread; onDestroy stops the previous one through the
        // static flag.
        super.onCreate();
        Log.i(Game.TAG, "DownloadService: onCreate");
        // a service created again in the same process runs its timer again (onDestroy stopped the last one)
        interrupted = false;
        // Background timer: periodic update check and coin timer bookkeeping
        tTimeChecker = new Thread(() -> {
            // Sleeps first, so the first pass runs a minute after start. The background update
            // check runs only with no game activity, once lastUpdateCheck has passed and with
            // BACKGROUND_CHECK on; checkUpdate2 with both flags false only posts a notice and
            // downloads nothing, then the next check is set two hours ahead.
            while (!interrupted) {
                try {
                    Thread.sleep(60000);
                    long passed = 0;
                    if (Game.Instance == null && SystemClock.elapsedRealtime() - lastUpdateCheck > 0
                            && Settings.BACKGROUND_CHECK != 0) {
                        lang = Game.getLang(this);
                        checkUpdate2(getApplicationContext(), false, false, 0);
                        checkChampionshipUpdate(getApplicationContext());
                        lastUpdateCheck = SystemClock.elapsedRealtime() + 2 * 60 * 60000;
                    }
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // zc1 holds the encrypted elapsedRealtime of the last tick, and the
                    // milliseconds since then are taken off the remaining time. For example,
                    // 300000 left with the stamp 60500 ms old stores 239500. A negative delta, as
                    // after a reboot resets elapsedRealtime, counts as 0; with no stamp stored the
                    // default of now also gives 0.
                    int coinsTimeLeft = Game.getCoinsTimeLeft(pref);
                    if (coinsTimeLeft > 0) {
                        SharedPreferences.Editor editor = pref.edit();
                        long now = SystemClock.elapsedRealtime();
                        long delta = now - DBUtil.getCodedLong(pref, "zc1", now);
                        if (delta >= 0) {
                            passed = delta;
                        }
                        int timeLeft = (int) (coinsTimeLeft - passed);
                        // The new stamp is written on every tick, so the next tick measures only
                        // its own interval.
                        editor.putString("zc1", DBUtil.encrypt("" + SystemClock.elapsedRealtime()));
                        editor.putString("cnt_time", DBUtil.encrypt("" + timeLeft));
                        editor.commit();
                        // Every fifth counting tick, and only when preferences have changed, the
                        // data is saved to the cloud.
                        if (++time_mod % 5 == 0 && Game.prefferenceChanged) {
                            CloudSaver.saveMagazine(null);
                        }
                        // When the time runs out and no game activity exists, the user gets the
                        // coin notification.
                        if (timeLeft < 0 && Game.Instance == null) {
                            notifyUser(getApplicationContext());
                        }
                    }
                    // A pending score request stored under "sc_req" is sent once the device is
                    // online.
                    if (pref.getString("sc_req", null) != null
                            && DBUtil.isOnline(getApplicationContext())) {
                        ResponseReceiver.postponeScoreResult(getApplicationContext(), pref);
                    }
                } catch (InterruptedException e) {
                    // onDestroy interrupts the sleep; the loop then sees the stop flag and ends.
                    Log.d(Game.TAG, "Download Service interrupt" + e.getMessage());
                }
            }
        }, "Crossword Shop: Download Service: Time Thread");
        tTimeChecker.start();
    }

    @Override
    public void onDestroy() {
        Log.e(Game.TAG, "DownloadService: onDestroy");
        // Also stops tryDownloadFile from retrying further attempts.
        interrupted = true;
        if (tTimeChecker != null && tTimeChecker.isAlive()) {
            tTimeChecker.interrupt();
        }
        super.onDestroy();
    }

    // Unpacks every .zip in the language folder, oldest first, into the given subfolder, then
    // deletes them all. It returns the number of magazine.info files written. Progress: lpSum is
    // split evenly across the archives starting at lpDelta, e.g. lpSum 100 over four zips gives
    // step 25 with starts 0, 25, 50 and 75.
    public static int unzipFiles(Context applicationContext, boolean infoConvert, String subfolder, int lpSum, int lpDelta) {
        int res = 0;

        Log.v(Game.TAG, "Unzipe files " + subfolder + " synchronize");

        String destDir = DBUtil.appFolder(applicationContext) + File.separator + ".data/" + lang;
        File destDirFile = new File(destDir);
        // The folder is created here so listFiles does not return null on a first run.
        if (!destDirFile.exists())
            destDirFile.mkdirs();

        File []fls = new File(destDir).listFiles(
                new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.toLowerCase().endsWith(".zip");
                    }
                }
        );

        // Sorting by modification time unpacks incremental packs in download order, so a later
        // pack overwrites files from an earlier one.
        if (fls != null && fls.length > 1) {
            Arrays.sort(
                    fls,
                    new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            if (lhs == null || rhs == null) {
                                return 0;
                            } else {
                                return (int) (lhs.lastModified() - rhs.lastModified());
                            }
                        }
                    });
        }

        if (fls != null) {
            try {
                float step = (float) lpSum / fls.length;
                int i = 0;
                for (File fl : fls) {
                    Log.v(Game.TAG, "Process zip file: " + fl.getName() + " (" + fl.length() + " bytes)  to [" + subfolder + "]");
                    res += processZip(applicationContext, subfolder, fl.getName(), infoConvert, step, lpDelta + i * step);
                    i++;
                }
                // Archives are deleted after all are processed so one cannot be unpacked twice by
                // a later call.
                for (File fl : fls) {
                    //noinspection ResultOfMethodCallIgnored
                    fl.delete();
                }
            } catch (Exception ex) {
                Log.e(Game.TAG, ex.getLocalizedMessage(), ex);
            }
        }
        return res;
    }

    // Calls downloadFile at most twice: ntry goes 2, 1, then 0 breaks the loop. A pause of half a
    // second separates the attempts, unless a stop request or the service's stop flag is set,
    // which returns false at once.
    public static boolean tryDownloadFile(String link, String name, Context ctx, int lps) {
        boolean res;
        int ntry = 2;
        try {
            while(true) {
                if (ntry-- <= 0)
                    break;
                res = downloadFile(link, name, ctx, lps);
                if (!res) {
                    if (!DBUtil.interrupt_request && !interrupted) {
                        Thread.sleep(500);
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            }
        } catch (InterruptedException e) {
        }

        return false;
    }

    // Rebuilds a zip from a disguised byte array: the header goes first, then the payload reversed
    // and bit-inverted. For example, payload bytes 0x0F, 0xA0 are appended as ~0xA0 = 0x5F and
    // then ~0x0F = 0xF0. It returns a map from each file entry's name to its text, or null on any
    // exception.
    public static HashMap<String, String> openBinMemoryStream(Context application, byte [] bytes) {
        ZipEntry ze;
        try {
            // Payload is stored reversed and bit-inverted, without the zip header
            byte[] bytes_2 = new byte[bytes.length + header.length];
            for (int i = 0; i < header.length; i++) {
                bytes_2[i] += header[i];
            }

            for (int i = 0; i < bytes.length; i++) {
                bytes_2[i + header.length] = (byte)~bytes[(bytes.length - i - 1)];
            }
            ByteArrayInputStream is = new ByteArrayInputStream(bytes_2);
            BufferedInputStream bis = new BufferedInputStream(is);
            ZipInputStream zis = new ZipInputStream(bis);

            // A first pass over all entries makes malformed data throw here, before any entry is
            // collected.
            while (zis.getNextEntry() != null) {}
            zis.close();

            HashMap<String, String> res = new HashMap<>();
            is = new ByteArrayInputStream(bytes_2);
            zis = new ZipInputStream(is);
            final int BUFFER = 1024;
            byte data[] = new byte[BUFFER];
            int count;
            while ((ze = zis.getNextEntry()) != null) {
                if (!ze.isDirectory()) {
                    String filename = ze.getName();
                    try {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        BufferedOutputStream dest = new BufferedOutputStream(bos);
                        while ((count = zis.read(data, 0, BUFFER)) != -1) {
                            dest.write(data, 0, count);
                        }
                        zis.closeEntry();
                        dest.close();
                        // Bytes are decoded with the platform default charset.
                        res.put(filename, new String(bos.toByteArray()));
                    } catch (IOException ex) {
                        Log.e(Game.TAG, ex.getMessage(), ex);
                    }
                }
            }
            zis.close();
            return res;
        } catch (Exception ex) {
        }
        return null;
    }

    // Extracts one archive from the language folder into the subfolder, if one is given. A first
    // pass counts entries to size the progress steps, and the second writes the files. Entries
    // that would land outside the destination are skipped, and with infoConvert magazine.xml is
    // written as magazine.info. It returns the count of magazine.info files written, or 0 on an
    // error; for 0.zip an error also sets load_err.
    public static int processZip(Context applicationContext, String subfolder, String filezipName, boolean infoConvert, float stepLp, float startLp) {
        int countInfos = 0;
        ZipInputStream zis = null;

        try {
            String fileName = DBUtil.appFolder(applicationContext) + File.separator + ".data/" + lang + "/" + filezipName;
            // Ends with "/" so entry names can be appended directly.
            String destDir = DBUtil.appFolder(applicationContext) + File.separator + ".data/" + lang + "/" + ((subfolder.length() > 0) ? subfolder + "/" : "");
            String line;
            _dirChecker(destDir, "");
            Log.v(Game.TAG, "Process unzip file: " + filezipName + " to " + subfolder);

            FileInputStream fis = new FileInputStream(fileName);
            BufferedInputStream bis = new BufferedInputStream(fis);
            zis = new ZipInputStream(bis);

            ZipEntry ze;
            int size = 0;

            while ((ze = zis.getNextEntry()) != null) {
                size++;
            }
            zis.close();
            // When the full-list archive has no entries, its raw text is logged for diagnosis.
            if ("0.zip".equalsIgnoreCase(filezipName)) {
                Log.v(Game.TAG, "Num entries: " + size);
                if (size == 0) {
                    try {
                        FileInputStream zfis = new FileInputStream(fileName);
                        BufferedReader bfr = new BufferedReader(new InputStreamReader(zfis));
                        ArrayList<String> res = new ArrayList<>();

                        String txt = "";
                        while ((line = bfr.readLine()) != null) {
                            txt += line + "\n";
                        }

                        bfr.close();

                        Log.v(Game.TAG, "Text: " + txt);
                    } catch (Exception ign) { }
                }
            }

            // Progress per entry, e.g. stepLp 25 over 5 entries is 5 each; with 0 entries the loop
            // below never runs, so the value is unused.
            float stepSZ = (stepLp / size);
            fis = new FileInputStream(fileName);
            zis = new ZipInputStream(fis);
            final int BUFFER = 8 * 1024;
            byte data[] = new byte[BUFFER];
            int count;
            ze = null;
            String status = "";
            while ((ze = zis.getNextEntry()) != null) {
                status += ze.getName() + ", ";
                if (stepLp > 0) {
                    // Shows the entry's start value before extracting it, e.g. start 50 and step
                    // 10 gives 50, 60, 70.
                    ToolWait.setPercent((int) startLp);
                    startLp += stepSZ;
                }

                // Checked before and after the rename because the converted name is a different
                // path.
                if (!isInsideDir(destDir, ze.getName())) {
                    Log.e(Game.TAG, "Skip zip entry outside destination: " + ze.getName());
                    continue;
                }
                if (ze.isDirectory()) {
                    _dirChecker(destDir, ze.getName());
                    continue;
                }
                String filename = ze.getName();
                if (infoConvert && filename.contains("magazine.xml")) {
                    filename = ze.getName().replace("magazine.xml", "magazine.info");
                }
                if (!isInsideDir(destDir, filename)) {
                    Log.e(Game.TAG, "Skip zip entry outside destination: " + filename);
                    continue;
                }

                // Need to create directories if not exists, or it will generate an Exception...
                if (filename.contains("/")) {
                    // Builds the parent folders from all but the last path part, e.g.
                    // "12/img/a.png" creates "12/img/".
                    String [] parts = filename.split("/");
                    String dirPart = "";
                    for (int i = 0; i  < parts.length - 1; i++) {
                        dirPart += parts[i] + "/";
                    }
                    File f = new File(destDir + dirPart);
                    if(!f.exists()) {
                        f.mkdirs();
                    }
                }

                BufferedOutputStream dest = null;
                try {
                    // An existing file of the same name is overwritten.
                    FileOutputStream fos = new FileOutputStream(destDir + filename);
                    dest = new BufferedOutputStream(fos);
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    // A write error on one entry is logged and the loop moves on to the next
                    // entry.
                    zis.closeEntry();

                    dest.close();
                    // Counts every written file whose name contains magazine.info.
                    if (filename.contains("magazine.info")) {
                        countInfos++;

                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
                        String magName = ze.getName().split("/")[0];

                        pref.edit().apply();
                    }
                } catch(IOException ex) {
                    Log.e(Game.TAG, ex.getMessage(), ex);
                    if (dest != null) {
                        try {
                            dest.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
            Log.v("Decompress", "Unzipped: " + status);
            zis.close();

        } catch (Exception ex) {
            Log.e("Decompress", "unzip", ex);
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ignored) {
                }
            }
            // Marks the full-list unzip as failed so checkUpdate2 resets to version 0 and syncs
            // everything next time.
            if ("0.zip".equals(filezipName)) {
                SharedPreferences.Editor editor = Game.pref.edit();
                editor.putBoolean("load_err", true);
                editor.apply();
            }
            return 0;
        }
        return countInfos;
    }

    // Posts a message notification on a channel made from the title, so each distinct title gets
    // its own channel. Ids come from a rising counter, so messages stack instead of replacing each
    // other, and they are grouped by the large icon's resource id. Tapping opens the Game activity
    // in a new task.
    public static void sendNotification(
            Context context,
            String title,
            String msg,
            int largeIcon,
            int smallIcon) {

        String chanName = "com.obnevo.puzzleshop.channel_manager_" + title;
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(nManager, chanName, "PuzzleShop Notification Channel (" + title+ ")");


        NotificationCompat.Builder mBuilder;

        Intent resultIntent = new Intent(context, Game.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with no update flag: every one of these notifications opens the same
        // plain Game intent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
                PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(context, chanName);
        }  else {
            mBuilder = new NotificationCompat.Builder(context);
        }
        mBuilder.setVibrate(new long[]{50, 100, 50});

        mBuilder.setContentTitle(title)
                .setContentText(msg)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setSmallIcon(smallIcon)
                .setContentIntent(resultPendingIntent)
                .setGroup("" + largeIcon)
                .setTicker(title);

        mBuilder.setVibrate(new long[]{100, 200, 300});

        mBuilder.setAutoCancel(true);

        if (Settings.LIGHT_IN_NOTIFY) {
            mBuilder.setLights(Color.GREEN, 1000, 500);
        }

        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // Before Android 8 the deprecated getNotification is used; from 8 on, build.
        Notification notif = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                mBuilder.getNotification() : mBuilder.build();
        // Auto cancel is also set on the built flags, so tapping removes the message.
        notif.flags |= Notification.FLAG_AUTO_CANCEL;

        int notifyID = notify_id++;
        nManager.notify(notifyID, notif);
    }


    // Posts the coin notification on a high-importance channel with its own vibration pattern. The
    // fixed id replaces any earlier coin notification. A null context is ignored.
    public static void notifyUser(Context ctx) {
        if (ctx == null) {
            return;
        }

        NotificationManager nManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(
                    "com.crosswordshop2.channel_alert_manager_01",
                    "Background Service Notification Channel 02",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setLightColor(Color.YELLOW);
            channel.setShowBadge(true);
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            channel.setVibrationPattern(new long[]{100, 200, 300});
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            if (nManager != null)
                nManager.createNotificationChannel(channel);
        }

        PendingIntent contentIntent;
        Intent intent = new Intent(ctx, Game.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contentIntent = PendingIntent.getActivity(ctx,
                0, intent, PendingIntent.FLAG_IMMUTABLE);

        Bitmap picture;
        picture = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon);

        // The channel id is given both to the builder and through setChannelId.
        mNotifyBuilder = new NotificationCompat.Builder(ctx,
                "com.crosswordshop2.channel_alert_manager_01");

        mNotifyBuilder.setContentTitle(ctx.getString(R.string.app_name))
                .setLargeIcon(picture)
                .setSmallIcon(R.drawable.icn_coin)
                .setContentIntent(contentIntent)
                .setChannelId("com.crosswordshop2.channel_alert_manager_01")
                .setContentText(ctx.getString(R.string.notify_text))
                .setTicker(ctx.getString(R.string.app_name));

        mNotifyBuilder.setStyle(
                new NotificationCompat.BigTextStyle().bigText(ctx.getString(R.string.notify_text)));

        mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        Notification notif;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notif = mNotifyBuilder.getNotification();
        } else {
            notif = mNotifyBuilder.build();
        }


        notif.flags |= Notification.FLAG_AUTO_CANCEL;

        nManager.notify(NOTIFY_ID, notif);
    }


    // Merges a full-listing archive into the existing library without touching installed
    // magazines. An entry is skipped when its magazine folder already holds magazine.info or
    // magazine.xml and the folder existed before, or the magazine is marked deleted. Otherwise it
    // is written, with magazine.xml renamed to magazine.info. Returns true if anything was
    // written. The archive is deleted in every case.
    public static boolean processZipSynchronize(Context context, String filezipName)  {

        Log.v(Game.TAG, "Process " + filezipName + " synchronize");
        String fileName = DBUtil.appFolder(context) + File.separator + ".data/" + lang + "/" + filezipName;
        String destDir = DBUtil.appFolder(context) + File.separator + ".data/" + lang + "/";
        boolean hasNew = false;
        File destDirFile = new File(destDir);
        if (!destDirFile.exists()) {
            destDirFile.mkdirs();
        }

        ZipInputStream zis = null;
        BufferedOutputStream dest = null;
        try {
            try {
                // Collect the already present magazine folders
                File []fls = new File(DBUtil.appFolder(context) + File.separator + ".data/" + lang + "/").listFiles();
                ArrayList<Integer> subdirs = new ArrayList<>();
                try {
                    // Collects existing folder ids; the first non-numeric folder name ends the
                    // scan, keeping the ids found before it.
                    for (File fl : fls) {
                        if (fl.isDirectory()) {
                            subdirs.add(Integer.parseInt(fl.getName()));
                        }
                    }
                } catch (Exception ignored) {
                }

                // With no numeric magazine folders nothing is merged; the finally block still
                // deletes the archive.
                if (subdirs.size() <= 0) {
                    return hasNew;
                }

                FileInputStream fis = new FileInputStream(fileName);
                zis = new ZipInputStream(fis);

                ZipEntry ze;

                final int BUFFER = 8 * 1024;
                byte data[] = new byte[BUFFER];
                int count;
                ze = null;

                while ( (ze = zis.getNextEntry()) != null) {
                    if (ze.isDirectory()) {
                        continue;
                    }
                    Log.v("Decompress", "Unzipping Sync: " + ze.getName());
                    String filename = ze.getName();
                    if (!isInsideDir(destDir, filename)
                            || !isInsideDir(destDir, filename.replace("magazine.xml", "magazine.info"))) {
                        Log.e("Decompress", "Skip zip entry outside destination: " + filename);
                        continue;
                    }
                    // The first path part must be a number; an entry that does not start with one
                    // throws and ends the whole pass in the catch below.
                    int rddir = Integer.parseInt(filename.split("/")[0]);
                    File fl = new File(destDir + "/" + rddir + "/magazine.xml");
                    if ((new File(destDir + "/" + rddir + "/magazine.info").exists() ||
                            fl.exists()) &&
                            (subdirs.contains(rddir) || Game.pref.getInt(rddir + "_deleted", 0) == 1)) {
                        continue;
                    }
                    File f = new File(destDir + filename);
                    // A folder that already exists and holds magazine.xml belongs to a downloaded
                    // magazine, so its files are left alone.
                    if (f.getParentFile().exists()) {
                        File ff = new File(destDir + "/" + rddir + "/magazine.xml");
                        if (ff.exists()) {
                            continue;
                        }
                    } else {
                        f.getParentFile().mkdirs();
                    }

                    // Only names containing magazine.xml change, e.g. "12/magazine.xml" becomes
                    // "12/magazine.info" while "12/cover.png" keeps its name.
                    FileOutputStream fos = new FileOutputStream(f.getPath().replace("magazine.xml", "magazine.info"));
                    dest = new BufferedOutputStream(fos);
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    zis.closeEntry();
                    dest.close();

                    hasNew = true;
                }
                zis.close();

            } catch (Exception ex) {
                Log.e("Decompress", "unzip sync err: ", ex);
                try {
                    if (zis != null) zis.close();
                    if (dest != null) dest.close();
                } catch (IOException ignored) {
                }
            }

        } finally {
            // Deleted on success and failure alike, so a later unzipFiles never sees it.
            File f = new File(fileName);
            if (f.exists()) {
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            }
        }
        return hasNew;
    }

    // Runs the same three requests as onHandleIntent inside a Single and emits a Bundle instead of
    // a broadcast. Shop requests return 0 or 1, and magazine requests return 2 or 3 with the id.
    // Unlike onHandleIntent, the championship sync runs only after a successful shop sync. Unknown
    // data yields an empty Bundle, and exceptions go to onError. The work runs on whichever thread
    // subscribes.
    public static Single<Bundle> handleWork(String intentData, int magazineId, Context context) {
        return Single.create(
                source -> {
                    try {
                        lang = Game.getLang(context);
                        Log.d(Game.TAG, "data: " + intentData + ", thread:  " + Thread.currentThread().getName());
                        Bundle bundle = new Bundle();
                        if ("shop".equalsIgnoreCase(intentData)) {
                            boolean res = DownloadService.checkUpdate2(context, true, true, 0);
                            if (res) {
                                checkChampionshipUpdate(context);
                            }

                            bundle.putInt("com.obnevo.puzzlebook.RESPONSE_RETURN", res ? 0 : 1);
                            bundle.putBoolean("com.obnevo.puzzlebook.SUCCESS_RESULT", res);
                        } else if (intentData.startsWith("shop_")) {
                            // "shop_7" gives shop 7.
                            int shop = Integer.parseInt(intentData.split("_")[1]);
                            boolean res = DownloadService.checkUpdate2(context, true, true, shop);

                            bundle.putInt("com.obnevo.puzzlebook.RESPONSE_RETURN", res ? 0 : 1);
                            bundle.putBoolean("com.obnevo.puzzlebook.SUCCESS_RESULT", res);
                        } else if ("magazine".equalsIgnoreCase(intentData)) {
                            boolean res = DownloadService.downloadMagazine(context, magazineId);
                            bundle.putInt("com.obnevo.puzzlebook.RESPONSE_RETURN", res ? 2 : 3);
                            bundle.putInt("com.obnevo.puzzlebook.MAGAZINE_ID", magazineId);
                            bundle.putBoolean("com.obnevo.puzzlebook.SUCCESS_RESULT", res);
                        }

                        source.onSuccess(bundle);
                    } catch (Exception exc) {
                        source.onError(exc);
                    }
                }
        );
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, but onHandleIntent only starts a worker thread. START_STICKY
        // lets the system restart the service after it is killed, and then the intent is null,
        // which onHandleIntent ignores.
        Log.i(Game.TAG, "DownloadService: onStartCommand");
        onHandleIntent(intent);
        return START_STICKY;
    }

    @Override
    public void onHandleIntent(Intent workIntent) {
        // Gets data from the incoming Intent
        if (workIntent == null || workIntent.getDataString() == null) {
            return;
        }
        new Thread(() -> {
            final Context context = this;
            // lang is set before any helper builds a path.
            lang = Game.getLang(context);
            String dataString = workIntent.getDataString();

            Log.d(Game.TAG, "data: " + dataString);
            // The shop sync is always followed by the championship sync, whatever its result.
            if ("shop".equalsIgnoreCase(dataString)) {
                boolean res = checkUpdate2(getApplicationContext(), true, true, 0);
                checkChampionshipUpdate(getApplicationContext());
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.obnevo.puzzlebook.UPDATE_SHOP")
                        .putExtra("com.obnevo.puzzlebook.RESPONSE_RETURN", res ? 0 : 1)
                        .putExtra("com.obnevo.puzzlebook.SUCCESS_RESULT", res));
            } else if (!TextUtils.isEmpty(dataString) && dataString.startsWith("shop_")) {
                int shop = Integer.parseInt(dataString.split("_")[1]);
                boolean res = checkUpdate2(getApplicationContext(), true, true, shop);

                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.obnevo.puzzlebook.UPDATE_SHOP")
                        .putExtra("com.obnevo.puzzlebook.RESPONSE_RETURN", res ? 0 : 1)
                        .putExtra("com.obnevo.puzzlebook.SUCCESS_RESULT", res));
            } else if ("magazine".equalsIgnoreCase(dataString)) {
                // -1 when the extra is missing.
                int magId = workIntent.getIntExtra("com.obnevo.puzzlebook.MAGAZINE_ID", -1);
                boolean res = downloadMagazine(getApplicationContext(), magId);

                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.obnevo.puzzlebook.UPDATE_SHOP")
                        .putExtra("com.obnevo.puzzlebook.RESPONSE_RETURN", res ? 2 : 3)
                        .putExtra("com.obnevo.puzzlebook.MAGAZINE_ID", magId)
                        .putExtra("com.obnevo.puzzlebook.SUCCESS_RESULT", res));
            }

        }).start();
    }

    // Main shop sync. fullUpdate is sent to the server, and shop > 0 fetches that set's archive
    // regardless of version. With noCheckupdate false it only tells a background user that an
    // update exists; with true it downloads, unpacks, removes marked folders, applies patches and
    // stores the version. It returns true when current or done, and false when offline, on no or
    // bad answer, or on download failure.
    public static boolean checkUpdate2(Context context, boolean fullUpdate, boolean noCheckupdate, int shop) {
        if (!isOnline(context)) {
            resetToolWait();
            return false;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        DBUtil.interrupt_request = false;
        // Get current version of synchronize
        int curver = 0;
        // An unparsable stored version counts as 0.
        try { curver= Integer.parseInt(pref.getString("synch_version_" + lang, "0")); } catch (Exception ignored) {}
        boolean loaderr = pref.getBoolean("load_err", false);

        if (Game.Instance != null && Game.r != null) {
            ToolWait.setText(Game.r.getString(R.string.check_updates));
            ToolWait.showSkipButton();
            checkServerUrl(context);

        }
        // Check magazine availability
        String curdir = DBUtil.appFolder(context) + File.separator + ".data/" + lang;
        File []fls = new File(curdir).listFiles();
        // A missing or empty language folder, or a failed unzip of the full list, forces a full
        // sync from version 0.
        if (fls == null || fls.length == 0 || loaderr) {
              //Magazines removed, force full synchronize
            SharedPreferences.Editor editor = pref.edit();
            editor.remove("load_err");
            editor.commit();

            curver = 0;
        }

        // Short 5-second timeout; the "p" field tells the server whether the subscription is
        // active.
        String answer = DBUtil.serverRequestTimout(new String[] {"e", "l", "d", "k", "v", "p"},
                new String[] {"sync2", lang, DBUtil.encrypt("," + pref.getString("lhash", "") + "," + Game.mCurrentPlayerID),
                        fullUpdate ? "1" : "0", "" + Game.mVersion, Game.HAS_SUBSCRIBE_80 ? "1" : "0"}, 5000, context, null, 1);

        // A reply longer than 20 characters cannot be a version number, so it is treated like no
        // connection: a toast is shown and the answer is dropped.
        if (answer != null && answer.length() > 20) {
            if (Game.Instance != null) {
                Game.Instance.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                String toastText = context.getResources().getString(R.string.app_name)
                                        + ": "+ context.getResources().getString(R.string.cant_connect);
                                Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                );
            }
            answer = null;
        }

        int onlineVersion = -1;
        if (answer != null && answer.length() > 0) {
            // A reply shows the server is reachable, so a postponed score result is sent.
            ResponseReceiver.postponeScoreResult(context, pref);
            onlineVersion = Integer.parseInt(answer.trim());
        }
        Log.v(Game.TAG, "Check update: " + onlineVersion + "," + curver + ", doDwonload= " + noCheckupdate);
        // Get version of shop
        if (onlineVersion <= 0) {
            return false;
        } else if (onlineVersion == curver && shop == 0) {
            resetToolWait();
            checkForPatches(curdir, context);
            return true;
        } else if (onlineVersion > curver || shop > 0) {
            // Notify-only mode returns true without downloading or storing the version, so the
            // same notice can appear on the next check. With BACKGROUND_CHECK off no notice is
            // shown, and with a game activity present nothing is posted.
            if (!noCheckupdate) {
                if (Game.Instance == null) {
                    // Asks for the new magazine's name to show in the notice; an empty or missing
                    // answer falls back to the generic text.
                    String maganswer = DBUtil.serverRequestTimout(new String[]{"e", "l"},
                            new String[]{"nmagname", lang}, 15000, context, null, 1);

                    if (maganswer == null) {
                        maganswer = "";
                    }
                    if (Settings.BACKGROUND_CHECK == 0) {
                        return true;
                    }

                    final NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    createDownloadChannel(nManager);

                    final NotificationCompat.Builder ncomp = new NotificationCompat.Builder(context, "com.obnevo.puzzleshop.channel_manager_001");

                    ncomp.setContentTitle(context.getString(R.string.notify_download_title))
                            .setContentText(maganswer.length() > 0 ? context.getString(R.string.notify_download_info_name) + " " + maganswer : context.getString(R.string.notify_download_info))
                            .setSmallIcon(R.drawable.ic_download);
                    if (Settings.LIGHT_IN_NOTIFY) {
                        ncomp.setLights(Color.GREEN, 1000, 500);
                    }
                    ncomp.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, Game.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    ncomp.setVibrate(new long[]{100, 200, 300});
                    ncomp.setAutoCancel(true);
                    nManager.notify(0,    ncomp.build());
                }
                return true;
            } else {
                Log.v(Game.TAG, "Download update: " + answer);
                boolean res;
                int packs = onlineVersion - curver;

                // A set download uses a negative file id, e.g. shop 7 fetches "-7.zip".
                if (shop > 0) {
                    res = downloadFile(DBUtil.getDownloadUrl(context) + "e=dl3&l=" + lang + "&f=-" + shop + "&v=" + Game.mVersion +  "&h=" + Game.getHash(), "-" + shop + ".zip", context, 1);
                } else if (curver == 0) {
                    res = downloadFile(DBUtil.getDownloadUrl(context) + "e=dl3&l=" + lang + "&f=0&v=" + Game.mVersion  +  "&h=" + Game.getHash(), "0.zip", context, 1);
                    Log.v(Game.TAG, "Download full list: " + res);
                } else if (packs < 10) {
                    res = true;
                    for (int i = 0; i < packs; i++) {
                        if (!tryDownloadFile(DBUtil.getDownloadUrl(context) + "e=dl3&l=" + lang + "&f=" + (curver + i + 1) + "&v=" + Game.mVersion +  "&h=" + Game.getHash(), (curver + i + 1) + ".zip", context, packs)) {
                            res = false;
                            break;
                        }
                    }
                } else {
                    res = downloadFile(DBUtil.getDownloadUrl(context) + "e=dl3&l=" + lang + "&f=0&v=" + Game.mVersion +  "&h=" + Game.getHash(), "0.zip", context, 1);
                    Log.v(Game.TAG, "Download full list big diff: " + res);
                }

                // Removes every zip so a partial set is not unpacked later.
                if (!res) {
                    //noinspection Convert2Lambda
                    File []fls1 = new File(curdir).listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.toLowerCase().endsWith(".zip");
                        }
                    });
                    if (fls1 != null) {
                        /* Delete all downloaded zip archives */
                        for (File fl : fls1) {
                            Log.v(Game.TAG, "Delete " + fl.getName());
                            //noinspection ResultOfMethodCallIgnored
                            fl.delete();
                        }
                    }
                    Log.v(Game.TAG, "Download failed cleanup zip files: " + (fls1 != null ? fls1.length : 0));

                    resetToolWait();
                    return false;
                    // Failed to download
                } else {
                    Log.v(Game.TAG, "Download update done, start unzip");
                    if (Game.r != null) {
                        ToolWait.setText(Game.r.getString(R.string.unpack_process));
                    }
                    // lpSum 100 gives the whole bar to unpacking.
                    int newMags = unzipFiles(context, true, "", 100, 0);
                    Log.v(Game.TAG, "Unzip update done");

                    // Set downloads do not count as new magazines for the shop badge.
                    if (shop != 0) {
                        newMags = 0;
                    }
                    if (shop > 0) {
                        if (Game.pref != null) {
                            SharedPreferences.Editor edit = Game.pref.edit();
                            // Marks the set as updated in the game preferences.
                            edit.putBoolean("set" + shop + "_updated", true);
                            edit.commit();
                        }
                    }

                    // Listed again after unpacking so folders delivered by this update with
                    // del.info are removed too.
                    File []fls2 = new File(curdir).listFiles();
                    if (fls2 != null) {
                        // Check items to remove
                        for (File fl : fls2) {
                            File f = new File(fl.getAbsolutePath() + File.separator + "del.info");
                            if (f.exists()) {
                                DBUtil.deleteRecursive(fl);

                                Log.v(Game.TAG, "Remove magazine:  " + fl + " remotely");
                            }
                        }
                    }
                    checkForPatches(curdir, context);

                    // Change version of synchronize
                    SharedPreferences.Editor editor = pref.edit();
                    // Stored only after unpacking and cleanup finish.
                    editor.putString("synch_version_" + lang,  "" + onlineVersion);
                    editor.commit();

                    resetToolWait();
                    // Passes the count of new listings to the shop view.
                    if (Game.Instance != null && Game.mMagazineUI != null && Game.mMagazineUI.mShopView != null) {
                        Game.mMagazineUI.mShopView.setNewMagazines(newMags);
                    }

                    // The background full-list merge saves to "0.zipsync", a name unzipFiles skips
                    // because it does not end in ".zip". If that download fails, the version drops
                    // by one, e.g. 8 to 7, so the next check runs again.
                    if (packs != 0) {
                        int finalOnlineVersion = onlineVersion;
                        new Thread(
                             new Runnable() {
                                 @Override
                                 public void run() {
                                     try {
                                         if (downloadFile(DBUtil.getDownloadUrl(context) + "e=dl3&l=" + lang + "&f=0&v=" + Game.mVersion + "&h=" + Game.getHash(), "0.zipsync",
                                                 context, 1)) {
                                             if (processZipSynchronize(context, "0.zipsync")) {
                                                 Thread.sleep(2000);
                                                 if (Game.Instance != null) {
                                                     MagazineUI mag = Game.mMagazineUI;
                                                     if (mag != null) {
                                                         mag.mShopView.updateBooks();
                                                     }
                                                 }
                                             }
                                         } else {
                                             SharedPreferences.Editor editor = Game.pref.edit();
                                             editor.putString("synch_version_" + lang,  "" + (finalOnlineVersion - 1));
                                             editor.commit();
                                         }
                                     } catch (Exception e) {
                                         Log.e(Game.TAG, e.getMessage(), e);
                                     }
                                 }
                             }, "Full synch thread").start();
                    }

                    return true;
                }
            }
        } else {
            // Server version below the stored one (with no set requested): the lower one is
            // adopted so versions line up next time, and a connection toast is shown.
            if (curver > onlineVersion) {
                // Potential unwanted change version of synchronize
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("synch_version_" + lang,  "" + onlineVersion);
                editor.commit();
            }
            if (Game.Instance != null) {
                Game.Instance.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                String toastText = context.getResources().getString(R.string.app_name)
                                        + ": "+ context.getResources().getString(R.string.cant_connect);
                                Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                );
            }
        }

        resetToolWait();
        return false;
    }

    // Applies the .patch files in the language folder in numeric order (3.patch before 12.patch).
    // Files older than a day are deleted unread. Each line names a source path whose first part is
    // the magazine folder. Lines for magazines that have magazine.info are skipped, and the rest
    // are fetched with downloadMagazineSource. Failed lines are kept in a new file that replaces
    // the patch, so they are retried next time.
    private static void checkForPatches(String dir, final Context ctx) {
        //noinspection Convert2Lambda
        File[] fls = new File(dir).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".patch");
            }
        });

        if (fls != null && fls.length > 1) {
            Arrays.sort(
                    fls,
                    (lhs, rhs) -> {
                        try {
                            // A name without a numeric prefix compares as equal to the others.
                            return Integer.parseInt(lhs.getName().split("\\.")[0])
                                    - Integer.parseInt(rhs.getName().split("\\.")[0]);
                        } catch (Exception ex) {
                            return 0;
                        }
                    }
            );
        }

        if (fls != null) {
            for (File fl : fls) {
                try {
                    // 24 * 3600 * 1000 = 86400000 ms, one day.
                    if (System.currentTimeMillis() - fl.lastModified()  > 24 * 3600 * 1000) {
                        fl.delete();
                        continue;
                    }

                    FileInputStream fis = new FileInputStream(fl);
                    BufferedReader bR = new BufferedReader(new InputStreamReader(fis));
                    String line  = null;
                    File movedFile = new File(fl.getAbsoluteFile() + "_p");
                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(movedFile.getAbsolutePath())));

                    ArrayList<String> magsFound = new ArrayList<>();
                    ArrayList<String> parsedMags = new ArrayList<>();

                    boolean hasError = false;
                    while ((line = bR.readLine()) != null) {
                        if (line.length() > 0) {
                            String magName = line.split("/")[0];
                            // Once a magazine is known to have magazine.info, its remaining lines
                            // are skipped without checking the disk again.
                            if (magsFound.contains(magName)) {
                                continue;
                            }
                            // parsedMags makes the disk check happen once per magazine name.
                            if (!parsedMags.contains(magName)) {
                                File f = new File(dir + "/" + magName + "/magazine.info");
                                if (f.exists()) {
                                    magsFound.add(magName);

                                    continue;
                                }
                                parsedMags.add(magName);
                            }

                            if (!DBUtil.downloadMagazineSource(DBUtil.getDownloadUrl(ctx) + "e=cvr&c=" + line.trim(), line.trim(), ctx)) {
                                // Keep the failed line for the next attempt
                                bw.write(line.trim() + "\r\n");
                                hasError = true;
                            }
                        }
                    }
                    parsedMags.clear();
                    magsFound.clear();
                    bR.close();
                    bw.close();
                    fis.close();
                    //noinspection ResultOfMethodCallIgnored
                    fl.delete();


                    // The original is already deleted, so the rename puts the failed lines in its
                    // place; with no failures the temporary file is discarded.
                    if (hasError) {
                        movedFile.renameTo(fl.getAbsoluteFile());
                    } else {
                        //noinspection ResultOfMethodCallIgnored
                        movedFile.delete();
                    }
                } catch (Exception ex) {
                    Log.e(Game.TAG, ex.getMessage(), ex);
                }
            }
        }
    }

    // Picks the download base URL and stores it under "current_url_2". It tries, in order, the
    // remote config value, a small text file and a version request to the primary and then the
    // backup host. "0" selects the primary, "1" or "2" the first backup, a value starting with
    // "http" is used as is, and anything else selects the primary. If all sources fail, the
    // primary is stored. Errors are ignored.
    private static void checkServerUrl(Context context) {
        try {
            String s = null;
            if (Game.mRemoteConfig != null) {
                s = Game.mRemoteConfig.getString("server_ip");
            }
            String currentUrl = DBUtil.mDownloadURL;
            String [] arr = new String[] {DBUtil.mDownloadURL, DBUtil.mDownloadBackupURL_1};
            String urlNew = DBUtil.mDownloadURL;

            for (int i = 0; i < 2; i++) {
                // A value from the remote config or the text file ends the loop on the first pass;
                // the text file is fetched again on the second pass if the first found nothing.
                s = (s != null && s.length() > 0 ? s : DownloadService.downloadTxtFile("http://storage.example/srv.txt", context));
                if (s == null || s.length() == 0) {
                    String url = arr[i];
                    s = DBUtil.serverRequestTimout(new String[] {"e", "l", "p", "v"}, new String[]{"v", Game.lang, "a", "" + Game.mVersion}, 3000, context, url, 2);
                }
                if (s != null && s.length() > 0) {
                    if ("0".equals(s)) {
                        urlNew = DBUtil.mDownloadURL;
                    } else if ("1".equals(s)) {
                        urlNew = DBUtil.mDownloadBackupURL_1;
                    } else  if ("2".equals(s)) {
                        urlNew = DBUtil.mDownloadBackupURL_1;
                    } else if (s.startsWith("http")) {
                        urlNew = s;
                    } else {
                        urlNew = DBUtil.mDownloadURL;
                    }
                    break;
                } else {
                    continue;
                }
            }

            final SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            currentUrl = p.getString("current_url_2", DBUtil.mDownloadURL);
            Log.v(Game.TAG, "URL: " + urlNew + ", current url: " + currentUrl);
            // Writes only when the choice differs from the stored one.
            if (!currentUrl.equalsIgnoreCase(urlNew)) {
                final SharedPreferences.Editor e = p.edit();
                e.putString("current_url_2", urlNew);
                e.apply();
            }
        } catch (Exception ignored) {
        }
    }

}
