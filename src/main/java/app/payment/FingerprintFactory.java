/*
 * Dagger factory that builds a fingerprint SDK factory from a Context and an OkHttpClient. Each
 * get() asks contextProvider for the context and HttpClientFactory for a client, then passes both
 * to the static provides method.
 */
package app.payment;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

import zone.bi.mobile.fingerprint.api.FingerprintSdkFactory;

@ScopeMetadata("spay.sdk.di.scopes.PaymentScope")
@QualifierMetadata
@DaggerGenerated
public final class FingerprintFactory implements Factory {
    public final FingerprintModule module;

    public final Factory<Context> contextProvider;

    public final HttpClientFactory clientProvider;

    public FingerprintFactory(
            FingerprintModule fingerprintModule,
            Factory<Context> contextFactory,
            HttpClientFactory clientFactory
    ) {
        this.module = fingerprintModule;
        this.contextProvider = contextFactory;
        this.clientProvider = clientFactory;
    }

    @Override
    public final Object get() {
        // checkNotNullFromProvides throws a NullPointerException if the provides method returns
        // null; this class keeps no instance between calls.
        return (FingerprintSdkFactory) Preconditions.checkNotNullFromProvides(FingerprintModule.provideFingerprintSdkFactory(
                this.contextProvider.get(),
                (OkHttpClient) this.clientProvider.get()
        ));
    }
}
