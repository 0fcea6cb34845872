/*
 * Decodes a Base64 string to bytes and hands them to the Coil image loader, which draws the image
 * into the given view.
 */
package app.payment

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import javax.inject.Inject
import okio.ByteString.Companion.decodeBase64

class Base64ImageLoader @Inject constructor(val context: Context, val imageLoader: ImageLoader) {
    fun loadBase64Image(
        image64: String?,
        targetView: AppCompatImageView,
        imageRequestBuilder: ImageRequest.Builder.() -> Unit = {}
    ) {
        // A null or invalid Base64 string gives null bytes, so the request carries no data.
        val bytes = image64?.decodeBase64()?.asByteBuffer()
        val request = ImageRequest.Builder(context)
            .data(bytes)
            .target(targetView)
            .apply { memoryCachePolicy(CachePolicy.DISABLED) }
            .apply(imageRequestBuilder)
            .build()
        imageLoader.enqueue(request)
    }
}
