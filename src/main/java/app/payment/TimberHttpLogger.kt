/*
 * Sends each line from OkHttp's logging interceptor to Timber at info level.
 */
package app.payment

import okhttp3.logging.HttpLoggingInterceptor
import timber.log.Timber

internal class TimberHttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Timber.i(message)
    }
}
