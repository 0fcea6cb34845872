// Stand-in for AppMetrica's YandexMetrica (com.yandex.metrica, AppMetrica SDK 5.x): activates and hands
// out reporters by API key. No analytics service is reached: a reporter only writes its events to the
// log.
package com.yandex.metrica;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class YandexMetrica {

    private static final String TAG = "YandexMetrica";
    private static final Map<String, IReporter> REPORTERS = new HashMap<>();

    private YandexMetrica() {
    }

    public static synchronized void activateReporter(Context context, ReporterConfig config) {
        getReporter(context, config.apiKey);
    }

    public static synchronized IReporter getReporter(Context context, String apiKey) {
        IReporter reporter = REPORTERS.get(apiKey);
        if (reporter == null) {
            reporter = (eventName, attributes) -> Log.d(TAG, eventName + " " + attributes);
            REPORTERS.put(apiKey, reporter);
        }
        return reporter;
    }
}
