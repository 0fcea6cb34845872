/*
 * Dagger module that builds the fingerprint SDK factory from the app context and the shared OkHttp
 * client, which it wraps for the SDK's network layer.
 */
package app.payment

import android.content.Context
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import zone.bi.mobile.fingerprint.api.FingerprintSdkFactory

@Module
object FingerprintModule {

    fun newClientBuilder(okHttpClient: OkHttpClient): OkHttpClient.Builder = okHttpClient.newBuilder()

    @Provides
    @JvmStatic
    fun provideFingerprintSdkFactory(
        context: Context,
        okHttpClient: OkHttpClient
    ): FingerprintSdkFactory {
        // Each call builds a new initializer, and only the factory from its fingerprint API is
        // returned.
        val fingerprintApi = BmsSdkInitializer(
            context,
            FingerprintContextProvider(context),
            FingerprintNetworkProvider.OkHttpClientWrapper(okHttpClient)
        ).sdk.apiProvider.fingerprintApi
        return fingerprintApi.fingerprintSdkFactory
    }
}
