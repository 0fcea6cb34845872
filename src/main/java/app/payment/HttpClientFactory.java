/*
 * Dagger factory typed to OkHttpClient: each get() pulls an OkHttpClient.Builder from
 * builderProvider and hands it to the static NetworkModule.provideOkHttpClient, which returns the
 * client.
 */
package app.payment;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class HttpClientFactory implements Factory<OkHttpClient> {
    public final NetworkModule module;

    public final OkHttpBuilderProvider builderProvider;

    public HttpClientFactory(
            NetworkModule retrofitFactory,
            OkHttpBuilderProvider okHttpBuilderProvider
    ) {
        this.module = retrofitFactory;
        this.builderProvider = okHttpBuilderProvider;
    }

    @Override
    public final OkHttpClient get() {
        // Because the class is a Factory<OkHttpClient>, callers such as FingerprintFactory receive
        // a client directly; a null result from the provides method raises NullPointerException.
        return (OkHttpClient) Preconditions.checkNotNullFromProvides(
                NetworkModule.provideOkHttpClient(
                        (OkHttpClient.Builder) builderProvider.get()
                )
        );
    }
}
