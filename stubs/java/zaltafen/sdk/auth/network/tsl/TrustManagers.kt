// Stand-in for the ZaltaFen sign-in SDK's createTrustManagers() (zaltafen.sdk.auth.network.tsl): the
// trust manager for the SDK's connections. This stand-in bundles no certificates, so it always trusts
// what the platform trusts, whatever the flag.
package zaltafen.sdk.auth.network.tsl

import android.content.res.Resources
import java.security.KeyStore
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

@Suppress("UNUSED_PARAMETER")
internal fun createTrustManagers(resources: Resources, withBundledCertificates: Boolean): X509TrustManager {
    val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    factory.init(null as KeyStore?)
    return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
}
