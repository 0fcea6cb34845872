package com.obnevo.puzzlebook.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obnevo.puzzlebook.Log;

/**
 * This class creates our specific ServiceConnection class
 */
public class DownloadServiceConnection implements ServiceConnection {

    /**
     * Static handle to the bound service; it is null before binding and after a disconnect.
     */
    public static DownloadService service;

    // If our service was disconnected (crashed).
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.e("Activity", "onServiceDisconnected AirWavesService");
        service = null;
    }

    // If our service was connected
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.i("Activity", "onServiceConnected AirWavesService");
        // We've bound to LocalService, cast the IBinder and get LocalService instance
        DownloadService.LocalBinder b = (DownloadService.LocalBinder) binder;
        // The cast only holds when the binding is to DownloadService, which hands out its
        // LocalBinder.
        service = b.getService(); // Get a reference to the service.
    }
}
