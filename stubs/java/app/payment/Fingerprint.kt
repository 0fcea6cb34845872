// Stand-in for the SPay SDK's fingerprint helpers (app.payment.FingerprintInteractor, FingerprintHelperImpl,
// FingerprintContextProvider, FingerprintNetworkProvider): the device parameters a fingerprint asks for are read from
// the platform and serialized the settings' way; the device check reports an attached debugger.
package app.payment

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Debug
import java.util.Locale
import java.util.TimeZone
import okhttp3.OkHttpClient
import zone.bi.mobile.fingerprint.api.FingerprintSdkFactory
import zone.bi.mobile.fingerprint.api.ParameterType
import zone.bi.mobile.fingerprint.api.settings.FingerprintSettings
import zone.bi.mobile.sdk.BmsSdkDependencies
import zone.bi.mobile.sdk.BmsSettings

interface FingerprintInteractor {
    fun getFingerprintParams(settings: FingerprintSettings<String>): String

    fun checkDevice(): DeviceCheckResult
}

class FingerprintHelperImpl(
    private val fingerprintSdkFactory: FingerprintSdkFactory,
    private val systemProperties: ReflectiveHook
) : FingerprintInteractor {

    override fun getFingerprintParams(settings: FingerprintSettings<String>): String {
        val values = LinkedHashMap<String, String>()
        for (type in settings.parameterTypes.sortedBy { it.ordinal }) {
            values[type.name] = when (type) {
                ParameterType.OS_VERSION -> Build.VERSION.RELEASE ?: ""
                ParameterType.DEVICE_MODEL -> Build.MODEL ?: ""
                ParameterType.SCREEN_SIZE -> Resources.getSystem().displayMetrics.let { "${it.widthPixels}x${it.heightPixels}" }
                ParameterType.LOCALE -> Locale.getDefault().toLanguageTag()
                ParameterType.TIME_ZONE -> TimeZone.getDefault().id
                // no location is collected here
                ParameterType.LOCATION -> ""
            }
        }
        return settings.serializer.serialize(values)
    }

    override fun checkDevice(): DeviceCheckResult {
        val notPassed = LinkedHashMap<DeviceParam, Any?>()
        if (Debug.isDebuggerConnected()) notPassed[DeviceParam.DEBUGGER] = true
        return DeviceCheckResult(notPassed.isEmpty(), notPassed)
    }
}

/** The BI.ZONE SDK's settings, read from the host's context. */
class FingerprintContextProvider(val context: Context) : BmsSettings

class FingerprintNetworkProvider {
    /** The BI.ZONE SDK's HTTP client: the host's. */
    class OkHttpClientWrapper(val okHttpClient: OkHttpClient) : BmsSdkDependencies
}
