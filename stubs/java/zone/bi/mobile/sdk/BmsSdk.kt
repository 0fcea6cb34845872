// Stand-in for the BI.ZONE mobile SDK (zone.bi.mobile.sdk.*) as app/payment's BmsSdkInitializer and FingerprintModule
// use it: a builder that creates the SDK and reports its start, and the fingerprint API it provides.
package zone.bi.mobile.sdk

import android.content.Context
import zone.bi.mobile.fingerprint.api.FingerprintSdkFactory

/** The settings the SDK is built with. */
interface BmsSettings

/** What the SDK takes from its host (its HTTP client). */
interface BmsSdkDependencies

interface BmsSdkInitListener {
    fun onSdkInitialized()

    fun onInitializationFailed(reason: String)
}

class BmsSdk internal constructor(val apiProvider: ApiProvider) {
    class ApiProvider(val fingerprintApi: FingerprintApi)

    class FingerprintApi(val fingerprintSdkFactory: FingerprintSdkFactory)
}

class BmsSdkBuilder(
    private val context: Context,
    private val settings: BmsSettings,
    private val dependencies: BmsSdkDependencies
) {
    private var listener: BmsSdkInitListener? = null

    fun setSdkInitListener(listener: BmsSdkInitListener): BmsSdkBuilder {
        this.listener = listener
        return this
    }

    /** Builds the SDK for the application context and tells the listener it has started. */
    fun create(): BmsSdk {
        val appContext = context.applicationContext ?: context
        val sdk = BmsSdk(BmsSdk.ApiProvider(BmsSdk.FingerprintApi(FingerprintSdkFactory.Default(appContext, settings, dependencies))))
        listener?.onSdkInitialized()
        return sdk
    }
}
