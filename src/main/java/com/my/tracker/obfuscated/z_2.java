/*
 * Defines a request type that turns a URL into a b_2 result holder. Its static factories return a
 * provider-backed m0 or n0 when an OkHttpClientProvider is given, and fall back to x_2 or y_2 when
 * it is null or the constructor throws. A separate helper reports whether the device has a
 * connected active network.
 */
package com.my.tracker.obfuscated;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.my.tracker.MyTrackerConfig;

import java.io.IOException;
import java.io.OutputStream;

public abstract class z_2<T> {

    /**
     * Result holder: a is reported through b() and b through a(); c has no accessor here, so only
     * code in this package reads it.
     */
    public final static class b_2<T> {

        boolean a;
        T b;
        String c;

        private b_2() {}

        /**
         * The constructor is private, so instances come only from here and start with a false, b
         * null and c null until a request fills them.
         */
        static <T> b_2<T> c() {
            return new b_2<>();
        }

        public T a() {
            return b;
        }

        public boolean b() {
            return a;
        }
    }

    public abstract b_2<T> a(String url);

    public static z_2<String> a(MyTrackerConfig.OkHttpClientProvider okHttpClientProvider) {
        // Any Throwable thrown while building m0 is logged through z0 and swallowed, so the caller
        // still receives the x_2 fallback.
        try {
            if (okHttpClientProvider != null) {
                return new m0(okHttpClientProvider);
            }
        } catch (Throwable e) {
            z0.a("HttpRequest error: error while creating OkHttpPostRequest", e);
        }
        return new x_2();
    }

    public static z_2<String> a(
            z_2.a_2 body,
            MyTrackerConfig.OkHttpClientProvider httpClientProvider,
            boolean gzip
    ) {
        try {
            if (httpClientProvider != null)
                return new n0(body, httpClientProvider, gzip);
        } catch (Throwable e) {
            z0.a("HttpRequest error: error while creating OkHttpPostRequest", e);
        }
        return new y_2(body, gzip);
    }

    /**
     * Returns false when there is no ConnectivityManager or no active network; otherwise it
     * returns the active network's connected state.
     */
    public static boolean a(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return false;
        }
        return activeNetwork.isConnected();
    }

    public interface a_2 {

        String a();

        void a(OutputStream out) throws IOException;
    }
}
