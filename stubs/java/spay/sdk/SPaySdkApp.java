// Stand-in for the SPay SDK's application singleton (spay.sdk.SPaySdkApp): holds the SDK config, which it keeps in
// SharedPreferences. There is no SPay server here, so requestConfig finds no config.
package spay.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

public final class SPaySdkApp {
    private static final String PREFS = "spay_sdk_config";

    public static final SPaySdkApp instance = new SPaySdkApp();

    @Nullable
    private Config config;

    public static SPaySdkApp getInstance() {
        return instance;
    }

    @Nullable
    public Config getConfig() {
        return config;
    }

    public void setConfig(@Nullable Config config) {
        this.config = config;
    }

    /** Asks the SPay server for the config; no server is reachable from here, so there is none. */
    @Nullable
    public Config requestConfig(Application application) {
        return null;
    }

    public void saveConfigToSharedPreferences(Application application, @Nullable Config config) {
        SharedPreferences.Editor editor = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (config == null) {
            editor.clear();
        } else {
            editor.putString("value", config.getParams().getValue()).putString("token", config.getParams().getToken());
        }
        editor.apply();
    }

    @Nullable
    public Config getConfigFromSharedPreferences(Application application) {
        SharedPreferences prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains("value") && !prefs.contains("token")) {
            return null;
        }
        return new Config(new Params(prefs.getString("value", null), prefs.getString("token", null)));
    }

    /** The Dynatrace agent is not part of this build: nothing to start. */
    public void initDynatrace(Application application) {
    }

    public void processConfig(Config config, Application application) {
        this.config = config;
    }

    public static final class Config {
        private final Params params;

        public Config(Params params) {
            this.params = params;
        }

        public Params getParams() {
            return params;
        }
    }

    public static final class Params {
        @Nullable private final String value;
        @Nullable private final String token;

        public Params(@Nullable String value, @Nullable String token) {
            this.value = value;
            this.token = token;
        }

        @Nullable
        public String getValue() {
            return value;
        }

        @Nullable
        public String getToken() {
            return token;
        }
    }
}
