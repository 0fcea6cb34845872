package com.criteo.publisher.advancednative

import androidx.annotation.Keep
import com.criteo.publisher.annotation.Internal
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.net.URL

/**
 * Class that represents a Criteo's media.
 *
 * A media is composed of:
 *  * an `imageUrl`: URL of the media.
 *
 * For creating an object of this class, please use the [.create] method.
 */
@Keep
@JsonClass(generateAdapter = true)
data class CriteoMedia(

    @Internal("AdMob Adapter")
    @Json(name = "imageUrl")
    val imageUrl: URL) {

    companion object {
        @JvmStatic
        fun create(imageUrl: URL) =
            CriteoMedia(imageUrl)
    }
}
