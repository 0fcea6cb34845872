/*
 * Decides whether a partner's sign-in button should be hidden, using a remote config cached in
 * SharedPreferences for the rest of the day. checkConfig picks the cache or a fresh load by
 * comparing now with the stored load time. The server path writes every cached value in one edit,
 * and the cache path reads them back, falling back to the server when any is missing. Both paths
 * block a partner whose id is blacklisted or whose SDK version is in the error set, reporting the
 * reason to analytics, and the getters return other cached values with fixed defaults.
 */
package zaltafen.sdk.auth.repo.config

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.webkit.URLUtil
import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.CompletableFuture
import zaltafen.sdk.auth.analytics.ZaltaFenAnalyticsPlugin
import zaltafen.sdk.auth.analytics.ZaltaFenBlockReason
import zaltafen.sdk.auth.model.StandName
import zaltafen.sdk.auth.model.VersionSDKMessage
import zaltafen.sdk.auth.model.response.AndroidVersionSdkData
import zaltafen.sdk.auth.model.response.ConfigModel
import zaltafen.sdk.auth.model.response.ZaltaFenServerException
import zaltafen.sdk.auth.remote.ConfigApiMapper
import zaltafen.sdk.auth.repo.BuildConfigWrapper
import zaltafen.sdk.auth.utils.dayOfYear
import zaltafen.sdk.auth.utils.getToLowerCase
import zaltafen.sdk.auth.utils.toLowerCase

/**
 * The preferences object is written only by the server path and read by the cache path and the
 * public getters.
 */
internal class ConfigRepository constructor(
    private val analyticsPlugin: ZaltaFenAnalyticsPlugin,
    private val configApiMapper: ConfigApiMapper,
    private val cacheData: SharedPreferences,
    private val appContext: Context
) {

    companion object {
        private const val TAG = "ConfigRepository"

        private const val CACHE_BLACKLIST_KEY = "sber_id_blacklist_cache_data_key"
        private const val CACHE_TIME_KEY = "sber_id_config_cache_time_key"
        private const val CACHE_HOST_WHITE_LIST_HOST_KEY = "sber_id_host_white_list_cache_data_key"
        private const val CACHE_VERSION_ERROR_KEY = "sber_id_error_version_sdk_key"
        private const val CACHE_VERSION_WARNING_KEY = "sber_id_warning_version_sdk_key"
        private const val CACHE_VERSION_CURRENT_KEY = "sber_id_current_version_sdk_key"
        private const val CACHE_OIDC_WEB_URL_KEY = "sber_id_oidc_web_url_key"
        private const val CACHE_OIDC_2_APP_ENABLED_KEY = "sber_id_oidc_2_app_enabled_key"
        private const val CACHE_WEB_VIEW_ENABLED_KEY = "sber_id_web_view_enabled_key"
    }

    private fun checkByCacheData(
        partnerId: String,
        currentTime: Long,
        currentSDKVersion: String
    ): Boolean {

        // A missing key makes a !! throw NullPointerException, which is treated as an incomplete
        // cache and answered by a network load instead.
        return try {
            val currentVersionSDK: String =
                cacheData.getString(CACHE_VERSION_CURRENT_KEY, null)!!
            val warningVersionSDK: String = cacheData.getString(CACHE_VERSION_WARNING_KEY, null)!!
            val errorVersionSDK: Set<String> =
                cacheData.getStringSet(CACHE_VERSION_ERROR_KEY, null)!!
            val messageHolder = versionSDKMessage(
                AndroidVersionSdkData(
                    currentVersionSDK,
                    warningVersionSDK,
                    errorVersionSDK
                ),
                currentSDKVersion
            )

            val blackList: Set<String> = cacheData.getStringSet(CACHE_BLACKLIST_KEY, null)!!

            // Blocking happens only for a listed partner or an SDK version in the cached error
            // set; WARNING and INFO results only log.
            isInBlackList(blackList, partnerId) || messageHolder == VersionSDKMessage.ERROR
        } catch (ignore: NullPointerException) {
            checkByServerData(partnerId, currentTime, currentSDKVersion)
        }
    }

    private fun checkByServerData(
        partnerId: String,
        currentTime: Long,
        currentSDKVersion: String
    ): Boolean {
        return try {
            val config = configApiMapper.loadConfig()

            // All values go through one editor and are applied asynchronously, together with the
            // load time that sends later calls on the same day to the cache.
            cacheData.edit().run {
                putLong(CACHE_TIME_KEY, currentTime)

                putStringSet(CACHE_BLACKLIST_KEY, config.blackList)
                putStringSet(CACHE_HOST_WHITE_LIST_HOST_KEY, config.hostWhiteList)
                putStringSet(CACHE_VERSION_ERROR_KEY, config.versionData.androidCheck.errorSet)
                putString(CACHE_VERSION_WARNING_KEY, config.versionData.androidCheck.warningVersion)
                putString(CACHE_VERSION_CURRENT_KEY, config.versionData.androidCheck.currentVersion)
                putUrl(this, partnerId, config)
                // The web view toggle is on only when the server sends true, while the two-app
                // OIDC toggle is on unless it sends false, so missing toggles give false and true,
                // matching the getters' defaults.
                putBoolean(CACHE_WEB_VIEW_ENABLED_KEY, config.toggles?.zaltaFenWebViewEnabled == true)
                putBoolean(CACHE_OIDC_2_APP_ENABLED_KEY, config.toggles?.sberIDOIDC2AppEnabled != false)
            }.apply()

            val messageHolder =
                versionSDKMessage(config.versionData.androidCheck, currentSDKVersion)

            isInBlackList(config.blackList, partnerId) || messageHolder == VersionSDKMessage.ERROR
        } catch (e: ZaltaFenServerException) {
            false
        }
    }

    private fun isInBlackList(blackList: Set<String>, partnerId: String): Boolean {
        // Entries are lowercased before lookup to match the id, which checkConfig already
        // lowercased.
        val blocking = blackList.toLowerCase().contains(partnerId)

        if (blocking) {
            analyticsPlugin.zaltaFenButtonBlock(ZaltaFenBlockReason.BLACKLIST)
        }

        return blocking
    }

    private fun logText(messageType: VersionSDKMessage, currentVersion: String): String {
        return appContext.getString(messageType.logMessageRes, currentVersion)
    }

    private fun putUrl(
        editor: SharedPreferences.Editor,
        partnerId: String,
        configModel: ConfigModel
    ) {
        // A partner-specific URL from the map wins over the general one, and an invalid or null
        // result leaves any previously cached URL in place.
        val stand = configModel.oidcUrlMap?.getToLowerCase(partnerId) ?: configModel.zaltaFenOidcWebUrl

        if (URLUtil.isValidUrl(stand)) {
            editor.putString(CACHE_OIDC_WEB_URL_KEY, stand)
        }
    }

    private fun versionSDKMessage(
        versionData: AndroidVersionSdkData,
        currentSDKVersion: String
    ): VersionSDKMessage {
        // Versions are compared as strings in lexicographic order: with warningVersion "2.3.0" and
        // currentVersion "2.5.0", SDK "2.1.0" yields WARNING, "2.4.0" INFO and "2.5.0" CURRENT,
        // while membership in the error set takes priority over all of these.
        val check: VersionSDKMessage = when {
            versionData.errorSet.contains(currentSDKVersion) -> {
                analyticsPlugin.zaltaFenButtonBlock(ZaltaFenBlockReason.SDK_VERSION)
                VersionSDKMessage.ERROR
            }
            currentSDKVersion <= versionData.warningVersion -> VersionSDKMessage.WARNING
            currentSDKVersion < versionData.currentVersion -> VersionSDKMessage.INFO
            else -> VersionSDKMessage.CURRENT
        }

        // Each non-current result is logged at a matching level, with a localized message that
        // includes the newest version.
        when (check) {
            VersionSDKMessage.ERROR -> {
                Log.e(TAG, logText(check, versionData.currentVersion))
            }
            VersionSDKMessage.WARNING -> {
                Log.w(TAG, logText(check, versionData.currentVersion))
            }
            VersionSDKMessage.INFO -> {
                Log.i(TAG, logText(check, versionData.currentVersion))
            }
            else -> Unit
        }

        return check
    }

    @RequiresApi(24)
    fun checkConfig(
        clientId: String,
        hideActions: () -> Unit
    ) {
        // runAsync without an executor uses CompletableFuture's default asynchronous executor, so
        // hideActions runs on a background thread, and any failure is only logged.
        CompletableFuture.runAsync {
            try {
                if (checkConfig(clientId)) hideActions()
            } catch (tr: Throwable) {
                Log.e(TAG, "Failed to check partner by config", tr)
            }
        }
    }

    fun getHostWhiteList(): Set<String>? {
        return cacheData.getStringSet(CACHE_HOST_WHITE_LIST_HOST_KEY, null)
    }

    fun getOIDCWebUrl(standName: StandName): String {
        return when (standName) {
            // Only the PROM stand can be overridden by the cached URL; every other stand uses its
            // fixed url.
            StandName.PROM -> cacheData.getString(CACHE_OIDC_WEB_URL_KEY, StandName.PROM.url)
                ?: StandName.PROM.url
            else -> standName.url
        }
    }

    fun isOIDC2appEnabled(): Boolean {
        return cacheData.getBoolean(CACHE_OIDC_2_APP_ENABLED_KEY, true)
    }

    fun isWebViewEnabled(): Boolean {
        return cacheData.getBoolean(CACHE_WEB_VIEW_ENABLED_KEY, false)
    }

    /**
     * Проверяет, надо ли загрузить данные с сервера и запускает процесс загрузки,
     * если это требуется.
     *
     * Проверка всегда выполняеться относительно текущей версии СДК
     * @param clientId - идентификатор партнера
     * @return true - clientId находится в BlackList или текущая версия СДК заблокирована, иначе false
     */
    @VisibleForTesting
    fun checkConfig(
        clientId: String
    ): Boolean {
        // The id is lowercased once here so that both the cache and server paths compare it in the
        // same case.
        val currentPartnerId = clientId.lowercase(Locale.getDefault())

        val currentTime = Calendar.getInstance().timeInMillis
        val lastLoadDataTime = cacheData.getLong(CACHE_TIME_KEY, 0)

        // Zero means no load was ever recorded; otherwise the cache is reused only when its load
        // time falls on the same day of year as now, and is reloaded from the server otherwise.
        return when {
            lastLoadDataTime == 0L -> {
                Log.d(TAG, "Start loading config from network no cache")
                checkByServerData(currentPartnerId, currentTime, BuildConfigWrapper.versionSDK)
            }
            currentTime.dayOfYear() == lastLoadDataTime.dayOfYear() -> {
                Log.d(TAG, "Start check by config from cache")
                checkByCacheData(currentPartnerId, currentTime, BuildConfigWrapper.versionSDK)
            }
            else -> {
                Log.d(TAG, "Start loading config from network expired cache")
                checkByServerData(currentPartnerId, currentTime, BuildConfigWrapper.versionSDK)
            }
        }
    }
}
