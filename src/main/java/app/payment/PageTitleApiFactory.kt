/*
 * Dagger factory that builds the HtmlPageApi from whichever Retrofit instance the provider
 * returns; the qualifier metadata shows a Named binding is involved.
 */
package app.payment

import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata
import javax.inject.Provider
import retrofit2.Retrofit

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
@ScopeMetadata
internal class PageTitleApiFactory(
    private val module: NetworkModule,
    private val retrofitProvider: Provider<Retrofit>
) : Factory<HtmlPageApi> {
    override fun `get`(): HtmlPageApi {
        val retrofit = retrofitProvider.get()
        // Retrofit builds an implementation of the interface, so its base URL and converters come
        // from the provided Retrofit.
        val instance = retrofit.create(HtmlPageApi::class.java)
        return Preconditions.checkNotNullFromProvides(instance)
    }
}
