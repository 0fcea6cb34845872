/*
 * Dagger factory that builds the Coil ImageLoader. The loader uses the injected Android context,
 * shares the injected OkHttp client for its network calls, and has an SVG decoder added to its
 * components. Each get() call builds a new loader.
 */
package app.payment

import android.content.Context
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.SvgDecoder
import dagger.internal.DaggerGenerated
import dagger.internal.Factory
import dagger.internal.Preconditions
import dagger.internal.QualifierMetadata
import dagger.internal.ScopeMetadata
import javax.inject.Provider
import okhttp3.OkHttpClient

@ScopeMetadata("spay.sdk.di.scopes.SdkScope")
@QualifierMetadata
@DaggerGenerated
class ImageLoaderFactory(
    private val module: BankAppSubmodule,
    contextProvider: Factory<Context>,
    private val clientProvider: HttpClientFactory
) : Factory<ImageLoader> {

    /**
     * The context factory is stored under the Provider type, so get() reads it like any other
     * provider.
     */
    private val contextProvider: Provider<Context> = contextProvider

    override fun get(): ImageLoader {
        val context = contextProvider.get()
        val client: OkHttpClient = clientProvider.get()
        val imageLoader = ImageLoader.Builder(context)
            .okHttpClient { client }
            .components(ComponentRegistry.Builder().add(SvgDecoder.Factory()).build())
            .build()
        // Throws NullPointerException if the built loader is null; otherwise it is returned as is.
        return Preconditions.checkNotNullFromProvides(imageLoader)
    }

}
