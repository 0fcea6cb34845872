// Stand-in for myTracker's obfuscated logger (com.my.tracker.obfuscated.z0): logs an error.
package com.my.tracker.obfuscated;

import android.util.Log;

public final class z0 {

    private static final String TAG = "MyTracker";

    private z0() {
    }

    public static void a(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
