/*
 * Supplies fixed analytics settings: a reporter API key and a metrics host exposed through a
 * getter.
 */
package zaltafen.sdk.auth.analytics

object AnalyticsConstantProvider {

    private const val PROM_HOST = "https://analytics.example/metrics/partners"

    const val YANDEX_METRICA_API_KEY = "YOUR_YANDEX_METRICA_API_KEY"

    fun getSberbankAnalyticsHost(): String {
        return PROM_HOST
    }

}
