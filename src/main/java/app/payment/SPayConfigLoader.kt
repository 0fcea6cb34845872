/*
 * Loads the SDK config and applies it.
 */
package app.payment

import android.app.Application
import spay.sdk.SPaySdkApp

class SPayConfigLoader(private val sdkApp: SPaySdkApp, private val application: Application) {
    suspend fun load() {
        var config = sdkApp.requestConfig(application)
        if (config != null) {
            sdkApp.saveConfigToSharedPreferences(application, config)
        } else {
            // Fall back to the last stored config when the request yields nothing.
            config = sdkApp.getConfigFromSharedPreferences(application)
        }
        // The value may still be null here when neither the request nor the stored preferences
        // returned a config.
        sdkApp.config = config

        // Dynatrace starts even without a config. Only a non-null config reaches processConfig.
        sdkApp.initDynatrace(application)
        sdkApp.config?.let { sdkApp.processConfig(it, application) }
    }
}
