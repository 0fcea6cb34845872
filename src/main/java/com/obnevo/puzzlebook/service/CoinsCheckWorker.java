/*
 * Runs as a background WorkManager job that counts down a stored coin timer and then retries
 * queued score uploads. The first block reads the remaining time from Game, subtracts the time
 * elapsed since the stamp stored under "zc1", saves a new stamp and the new remainder, and asks
 * DownloadService to notify the user once the remainder drops below zero. The second block has its
 * own try, so a failure in the first does not skip it. It initialises Settings if needed and hands
 * the default preferences to ResponseReceiver.postponeScoreResult. Both blocks only log
 * exceptions, and the job always reports success.
 */
package com.obnevo.puzzlebook.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obnevo.puzzlebook.DBUtil;
import com.obnevo.puzzlebook.Game;
import com.obnevo.puzzlebook.Log;
import com.obnevo.puzzlebook.Settings;

public class CoinsCheckWorker extends Worker {

    public CoinsCheckWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @SuppressLint("LogNotTimber")
    @NonNull
    @Override
    public Result doWork() {
        Log.d(Game.TAG, "Coins Check  doWork: start");
        try{
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            int left = Game.getCoinsTimeLeft(pref);
            Log.d(Game.TAG, "Time to get coins: " + left);
            if (left > 0){
                SharedPreferences.Editor edit = pref.edit();
                long curTime = SystemClock.elapsedRealtime();
                // curTime is passed as the fallback, so a missing stamp would measure zero.
                // elapsedRealtime restarts at boot, so a stamp taken before a reboot can exceed
                // curTime; the clamp below turns that case into zero elapsed time.
                long pos = curTime-DBUtil.getCodedLong(pref, "zc1", curTime);
                if (pos < 0) pos = 0;
                Log.d(Game.TAG, "Elapsed time from last check: " + pos);
                // If left is 60000 and pos is 45000, cnt is 15000. If pos is 70000, cnt is -10000
                // and the user is notified below.
                int cnt = (int) (left - pos);
                // The clock is read again here, so the next run measures only the time after this
                // write.
                edit.putString("zc1", DBUtil.encrypt("" + SystemClock.elapsedRealtime()));
                edit.putString("cnt_time", DBUtil.encrypt(""+cnt));
                edit.commit();
                Log.d(Game.TAG, "Time left finally: " + cnt);
                if (cnt < 0) {
                    DownloadService.notifyUser(getApplicationContext());
                }
            }
        } catch (Exception ex){
            Log.e(Game.TAG, ex.getLocalizedMessage(), ex);
        }
        try{
            // Settings is initialised at most once per process, and only if no other entry point
            // has done it already.
            if (!Settings.inited) Settings.initSettingsListener(getApplicationContext());
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            ResponseReceiver.postponeScoreResult(getApplicationContext(), mPreferences);
        } catch (Exception ex){
            Log.e(Game.TAG, ex.getLocalizedMessage(), ex);
        }


        Log.d(Game.TAG, "Coins Check doWork: end");
        return Result.success();
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void onStopped() {
        super.onStopped();
        Log.d(Game.TAG, "onStopped");
    }
}
