/*
 * Sends analytics events through a Yandex Metrica reporter. initPlugin activates a reporter for
 * the configured API key and stores it, then sendEvent forwards each named event with its string
 * parameters. initPlugin must run before sendEvent, because reading the lateinit reporter earlier
 * throws.
 */
package zaltafen.sdk.auth.analytics

import android.content.Context
import android.util.Log
import com.yandex.metrica.IReporter
import com.yandex.metrica.ReporterConfig
import com.yandex.metrica.YandexMetrica

class YandexMetricPlugin {
    private lateinit var reporter: IReporter

    fun initPlugin(appContext: Context) {
        val apiKey = AnalyticsConstantProvider.YANDEX_METRICA_API_KEY

        var reporterConfig: ReporterConfig.Builder
        try {
            reporterConfig = ReporterConfig.newConfigBuilder(apiKey)
            YandexMetrica.activateReporter(appContext, reporterConfig.build())
        } catch (e: Exception){
            Log.e(TAG, "Start Analytics Engine Failed " + e.message, e)
        }

        // This runs even when activation failed and was only logged, so the reporter is still
        // fetched and assigned.
        reporter = YandexMetrica.getReporter(appContext, apiKey)

    }

    fun sendEvent(eventName: String, eventParam: Map<String, String>) {

        val map = HashMap<String, Any>()

        map.putAll(eventParam)

        reporter.reportEvent(eventName, map)
    }


    companion object {

        private const val TAG = "YandexMetricPlugin"
    }
}
