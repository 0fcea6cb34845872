// Stand-in for the ZaltaFen sign-in SDK's ZaltaFenServerException (zaltafen.sdk.auth.model.response):
// the remote config could not be had from the server.
package zaltafen.sdk.auth.model.response

internal class ZaltaFenServerException(message: String, cause: Throwable? = null) : Exception(message, cause)
