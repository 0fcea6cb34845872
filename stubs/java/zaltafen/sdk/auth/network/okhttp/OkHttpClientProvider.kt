// Stand-in for the ZaltaFen sign-in SDK's provideOkHttpClient() (zaltafen.sdk.auth.network.okhttp): an
// OkHttp client whose TLS trusts what the given trust manager trusts.
package zaltafen.sdk.auth.network.okhttp

import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

internal fun provideOkHttpClient(trustManager: X509TrustManager): OkHttpClient {
    val sslContext = SSLContext.getInstance("TLS")
    sslContext.init(null, arrayOf(trustManager), null)
    return OkHttpClient.Builder()
        .sslSocketFactory(sslContext.socketFactory, trustManager)
        .build()
}
