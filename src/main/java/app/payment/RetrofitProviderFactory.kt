/*
 * Builds the Retrofit instance for the SDK gateway. It uses the injected OkHttp client, Gson JSON
 * conversion, and a base URL chosen from the current SdkEnvironment value. Each get() call builds
 * a new Retrofit.
 */
package app.payment

import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata
import javax.inject.Provider
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
class RetrofitProviderFactory(
    private val module: NetworkModule,
    okHttpProvider: HttpClientFactory
) : Factory<Retrofit> {

    /**
     * The HttpClientFactory is stored under the Provider type, so get() can read it like any other
     * provider.
     */
    private val okHttpProvider: Provider<OkHttpClient> = okHttpProvider

    override fun get(): Retrofit{
        val okHttpClient = okHttpProvider.get()
        // The environment is kept as a 1-based ordinal; 0 means it was never set
        val baseUrl = when (SdkEnvironment.current) {
            0 -> throw NullPointerException()
            1 -> "https://gate1.payments.example/sdk-gateway/v1/"
            2 -> "https://psi.gate1.payments.example/sdk-gateway/v1/"
            3 -> "https://ift.gate1.payments.example/sdk-gateway/v1/"
            4, 5 -> "https://api.mocki.io/v2/YOUR_MOCK_ID/"
            6, 7 -> "https://ift.gate2.payments.example/sdk-gateway/v1/"
            else -> throw NoWhenBranchMatchedException()
        }
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        return Preconditions.checkNotNullFromProvides(retrofit)
    }
}
