/*
 * Builds and holds one process-wide set of auth dependencies. A single trust manager configures
 * the shared OkHttp client, which serves both the connector and the analytics plugin. The
 * connector backs the config API mapper, and the config repository combines the mapper, analytics,
 * private shared preferences and the context. Until initComponent runs, getComponentHolder gives
 * null; releaseComponent drops the instance so the next init builds new objects.
 */
package zaltafen.sdk.auth.di

import android.content.Context

import java.net.MalformedURLException
import java.net.URL
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException

import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

import zaltafen.sdk.auth.analytics.ZaltaFenAnalyticsPlugin
import zaltafen.sdk.auth.network.okhttp.OkHttpConnector
import zaltafen.sdk.auth.network.okhttp.provideOkHttpClient
import zaltafen.sdk.auth.network.parser.Parser
import zaltafen.sdk.auth.network.tsl.createTrustManagers
import zaltafen.sdk.auth.remote.ConfigApiMapper
import zaltafen.sdk.auth.repo.DataSaver
import zaltafen.sdk.auth.repo.config.ConfigRepository
import zaltafen.sdk.auth.utils.getChannel

internal class ComponentHolder @Throws(
    MalformedURLException::class,
    KeyManagementException::class,
    NoSuchAlgorithmException::class,
) constructor(private val applicationContext: Context)  {

    val dataSaver: DataSaver = DataSaver(project = applicationContext.getChannel())

    /**
     * Fields are created in declaration order, so the trust manager exists before the client and
     * plugin that take it.
     */
    private val trustManager: X509TrustManager =
        createTrustManagers(applicationContext.resources, true)
    private val okHttpClient: OkHttpClient = provideOkHttpClient(trustManager)
    private val okHttpConnector: OkHttpConnector = OkHttpConnector(Parser(), okHttpClient)
    val analyticsPlugin = ZaltaFenAnalyticsPlugin(trustManager, okHttpClient)
    /**
     * The preferences file name is the app's package name followed by the key suffix, so each app
     * gets its own private file.
     */
    val configRepository: ConfigRepository = ConfigRepository(
        analyticsPlugin,
        ConfigApiMapper(URL("https://id.sber.ru/mobile/$CONFIG_ENDPOINT"), okHttpConnector),
        applicationContext.getSharedPreferences("${applicationContext.packageName}$SHARED_PREFERENCE_KEY", Context.MODE_PRIVATE),
        applicationContext,
    )

    companion object {

        private const val CONFIG_ENDPOINT = "config.json"

        private const val SHARED_PREFERENCE_KEY = "_sber_id_cache_preference_key"

        private var instance: ComponentHolder? = null

        @Throws(
            MalformedURLException::class,
            KeyManagementException::class,
            NoSuchAlgorithmException::class,
        )
        fun initComponent(context: Context) {
            // Only the first call builds the holder; later calls keep the existing one, even with
            // a different context.
            if (instance == null) instance = ComponentHolder(context.applicationContext)
        }

        fun releaseComponent() {
            instance = null
        }

        // Returns null before init or after release.
        fun getComponentHolder(): ComponentHolder? = instance
    }
}
