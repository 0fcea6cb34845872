/*
 * Background job that refreshes magazine and championship data through DownloadService. It assigns
 * DownloadService.lang from Game.getLang before starting the update check and then the
 * championship check. Any exception is only logged, and the job still reports success, so
 * WorkManager does not retry it.
 */
package com.obnevo.puzzlebook.service;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obnevo.puzzlebook.Game;
import com.obnevo.puzzlebook.Log;

public class UpdateMagazineWorker extends Worker {

    public UpdateMagazineWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @SuppressLint("LogNotTimber")
    @NonNull
    @Override
    public Result doWork() {
        Log.d(Game.TAG, "Update Magazine doWork: start");
        try{
            DownloadService.lang = Game.getLang(getApplicationContext());
            DownloadService.checkUpdate2(getApplicationContext(), false, false, 0);
            DownloadService.checkChampionshipUpdate(getApplicationContext());
        } catch (Exception ex){
            Log.e(Game.TAG, ex.getLocalizedMessage(), ex);
        }

        Log.d(Game.TAG, "Update Magazine doWork: end");
        return Result.success();
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void onStopped() {
        super.onStopped();
        Log.d(Game.TAG, "onStopped");
    }
}
