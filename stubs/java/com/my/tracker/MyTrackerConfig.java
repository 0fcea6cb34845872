// Stand-in for myTracker's MyTrackerConfig (com.my.tracker): here only its OkHttpClientProvider, through
// which an app lends the tracker its own OkHttp client.
package com.my.tracker;

import okhttp3.OkHttpClient;

public final class MyTrackerConfig {

    private MyTrackerConfig() {
    }

    public interface OkHttpClientProvider {

        OkHttpClient getOkHttpClient();
    }
}
