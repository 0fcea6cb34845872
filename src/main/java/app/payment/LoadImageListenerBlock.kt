/*
 * Lets a fixed Coil image-request listener be applied as a lambda that configures a request
 * builder.
 */
package app.payment

import coil.request.ImageRequest

class LoadImageListenerBlock(
    private val listener: ImageRequest.Listener
) : (ImageRequest.Builder) -> Unit {

    override fun invoke(builder: ImageRequest.Builder) {
        builder.listener(listener)
    }
}
