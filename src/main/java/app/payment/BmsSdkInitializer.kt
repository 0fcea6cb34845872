/*
 * Builds the BMS SDK instance as soon as this object is constructed and registers itself as the
 * init listener. Success does nothing, while failure is raised as a RuntimeException.
 */
package app.payment

import android.content.Context
import zone.bi.mobile.sdk.BmsSdk
import zone.bi.mobile.sdk.BmsSdkBuilder
import zone.bi.mobile.sdk.BmsSdkDependencies
import zone.bi.mobile.sdk.BmsSdkInitListener
import zone.bi.mobile.sdk.BmsSettings

internal class BmsSdkInitializer(
    context: Context,
    settings: BmsSettings,
    dependencies: BmsSdkDependencies,
) : BmsSdkInitListener {
    val sdk: BmsSdk = BmsSdkBuilder(context, settings, dependencies)
        .setSdkInitListener(this)
        .create()

    override fun onSdkInitialized() {}

    /**
     * The failure callback becomes a thrown exception whose message carries the reason text
     * reported by the SDK.
     */
    override fun onInitializationFailed(reason: String) =
        throw RuntimeException("Error at BMS SDK initialization: $reason")
}
