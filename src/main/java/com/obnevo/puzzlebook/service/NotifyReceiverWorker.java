/*
 * Polls the server for a pending push text while the game is not running and turns the reply into
 * a system notification. doWork acts only when Game.Instance is null. It sends the request id, a
 * hash from Game.getHash and the installed version code through DBUtil.serverRequest. It expects a
 * reply of one character, a tilde, then the text. notifyUser builds a high-priority,
 * auto-cancelling notification that opens Game, on a channel it creates on Android 8 and later.
 * The leading character is parsed as an id and added to NOTIFY_ID, so different ids occupy
 * separate notification slots.
 */
package com.obnevo.puzzlebook.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.crosswordshop2.R;
import com.obnevo.puzzlebook.DBUtil;
import com.obnevo.puzzlebook.Game;
import com.obnevo.puzzlebook.Log;

public class NotifyReceiverWorker extends Worker {
    /**
     * The message id is added to this base, so id 3 posts under 2004 and replaces any earlier
     * notification with that number.
     */
    private static final int NOTIFY_ID = 2001;

    public NotifyReceiverWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns silently for a null context. content serves as both the collapsed text and the
     * expanded big text, and id offsets NOTIFY_ID.
     */
    public static void notifyUser(Context context, int id, String content) {
        if (context == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id2 = "com.crosswordshop2.channel_alert_push_01";
            CharSequence name = "Background Service Notification Push Channel 01";// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel that already exists does not reset the user's settings for it, so
            // this can run on every call. The same channel id string is given to the builder
            // below.
            NotificationChannel mChannel = new NotificationChannel(id2, name, importance);
            mChannel.setLightColor(Color.YELLOW);
            mChannel.setShowBadge(true);
            mChannel.setImportance(importance);
            long[] ptr = {100, 200, 300};
            mChannel.setVibrationPattern(ptr);
            mChannel.setLockscreenVisibility(1);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        Intent notificationIntent = new Intent(context, Game.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Android 12 and later require a mutability flag. With request code 0, each notification
        // shares one PendingIntent that starts Game.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder b = new NotificationCompat.Builder(context, "com.crosswordshop2.channel_alert_push_01");
        b.setContentTitle(context.getString(R.string.app_name)).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.crosswordshop2.R.drawable.icon)).setSmallIcon(com.crosswordshop2.R.drawable.icn_coin).setContentIntent(intent).setChannelId("com.crosswordshop2.channel_alert_push_01").setContentText(content).setTicker(context.getString(R.string.app_name));
        NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle();
        s.bigText(content);
        b.setStyle(s);
        b.setPriority(Notification.PRIORITY_HIGH);

        Notification n;
        // Before Android 8, the older getNotification call is used to build the same Notification
        // object.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            n = b.getNotification();
        } else {
            n = b.build();
        }

        // The notification removes itself once the user taps it.
        n.flags = n.flags | Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(NOTIFY_ID + id, n);
    }

    @SuppressLint("LogNotTimber")
    @NonNull
    @Override
    public Result doWork() {
        try {
            if (Game.Instance == null) {
                Log.v(Game.TAG, "Check notify");
                String request_id = "push";
                PackageInfo pInfo;
                // A missing package throws here and is caught below, so nothing is requested or
                // shown.
                pInfo = getApplicationContext().getPackageManager().getPackageInfo(
                        "com.crosswordshop2", 0);
                String h = Game.getHash(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
                String result = DBUtil.serverRequest(new String[]{"e", "hash", "v"}, new String[]{request_id, h, ""+pInfo.versionCode}, getApplicationContext());
                // There must be exactly one character before the first tilde. "3~Hello" gives id 3
                // and text "Hello", and "3~a~b" keeps "a~b" because the split is limited to two
                // parts. "12~Hi" or an empty reply posts nothing, and a non-digit first character
                // makes parseInt throw into the catch.
                if (!TextUtils.isEmpty(result) && result.indexOf("~") == 1) {
                    String[] parts = result.split("~", 2);
                    int id = Integer.parseInt(parts[0]);
                    Log.v(Game.TAG, "Notify message: " + result);
                    notifyUser(getApplicationContext(), id, parts[1]);
                }
            }
        } catch (Exception ex) {
            Log.e(Game.TAG, ex.getLocalizedMessage(), ex);
        }


        // The job reports success even after a caught failure, so WorkManager does not schedule a
        // retry.
        return Result.success();
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void onStopped() {
        super.onStopped();
        Log.d(Game.TAG, "onStopped");
    }
}
