/*
 * Declares the TLS pieces for secure connections: a KeyStore, an SSLContext and an
 * X509TrustManager, each declared non-null.
 */
package app.payment;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;

public interface TlsTrustProvider {
    @NotNull
    KeyStore getKeyStore();

    @NotNull
    SSLContext getSslContext();

    @NotNull
    X509TrustManager getTrustManager();
}
