// Stand-in for AppMetrica's ReporterConfig (com.yandex.metrica, AppMetrica SDK 5.x): the settings of a
// reporter, built from its API key.
package com.yandex.metrica;

public class ReporterConfig {

    public final String apiKey;

    private ReporterConfig(String apiKey) {
        this.apiKey = apiKey;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {

        private final String apiKey;

        Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public ReporterConfig build() {
            return new ReporterConfig(apiKey);
        }
    }
}
