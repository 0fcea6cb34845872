/*
 * Builds TLS trust material from certificates stored as raw resources. The certificates are loaded
 * into an in-memory key store, and that store initialises a trust manager factory. The X509 trust
 * manager and a TLS SSLContext are taken from that factory. All of it is built once, in the
 * constructor, and handed out through the TlsTrustProvider getters.
 */
package app.payment

import android.content.Context
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class SslTrustStore(context: Context, certsResourceIds: List<Int>) : TlsTrustProvider {
    /**
     * Property order matters: each initializer reads the ones above it, and findX509TrustManager
     * needs trustManagerFactory to be set already.
     */
    private val keyStore: KeyStore = loadKeyStore(context, certsResourceIds)
    override fun getKeyStore(): KeyStore = keyStore

    val trustManagerFactory: TrustManagerFactory = createTrustManagerFactory(keyStore)

    private val trustManager: X509TrustManager = findX509TrustManager()
    override fun getTrustManager(): X509TrustManager = trustManager

    private val sslContext: SSLContext = createSslContext(trustManagerFactory)
    override fun getSslContext(): SSLContext = sslContext

    fun findX509TrustManager(): X509TrustManager {
        return trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
            ?: trustManagerFactory.trustManagers[0] as X509TrustManager
    }

    companion object {
        private fun loadKeyStore(context: Context, certsResourceIds: List<Int>): KeyStore {
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // Loading with null creates an empty store, and this must happen before any entry is
            // set.
            keyStore.load(null, null)
            val certificateFactory = CertificateFactory.getInstance("X.509")
            val certs = certsResourceIds.map { resourceId ->
                context.resources.openRawResource(resourceId)
            }.map { stream ->
                stream.use {
                    certificateFactory.generateCertificate(it)
                }
            }
            // Aliases are list positions, so resource ids [a, b] become entries "0" and "1".
            certs.forEachIndexed { index, certificate ->
                keyStore.setCertificateEntry(index.toString(), certificate)
            }
            return keyStore
        }

        private fun createTrustManagerFactory(keyStore: KeyStore): TrustManagerFactory {
            val trustManagerAlgorithm = TrustManagerFactory.getDefaultAlgorithm()
            val trustManagerFactory = TrustManagerFactory.getInstance(trustManagerAlgorithm)
            trustManagerFactory.init(keyStore)
            return trustManagerFactory
        }

        private fun createSslContext(trustManagerFactory: TrustManagerFactory): SSLContext {
            return SSLContext.getInstance("TLS").apply {
                // A null key manager and a null random source let the provider defaults apply, so
                // only the trust side is customised.
                init(null, trustManagerFactory.trustManagers, null)
            }
        }
    }
}
