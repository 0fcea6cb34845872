// Stand-in for the ZaltaFen sign-in SDK's ZaltaFenAnalyticsPlugin (zaltafen.sdk.auth.analytics): reports
// the SDK's analytics events, here that the sign-in button was blocked and why. No analytics service is
// reached: events only go to the log.
package zaltafen.sdk.auth.analytics

import android.util.Log
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

internal class ZaltaFenAnalyticsPlugin(
    private val trustManager: X509TrustManager,
    private val okHttpClient: OkHttpClient
) {

    fun zaltaFenButtonBlock(reason: ZaltaFenBlockReason) {
        Log.d(TAG, "button blocked: $reason")
    }

    private companion object {
        const val TAG = "ZaltaFenAnalytics"
    }
}
