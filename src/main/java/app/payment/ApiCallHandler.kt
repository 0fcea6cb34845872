/*
 * Runs a suspend API call and sorts what happens into a HandledData: either the raw
 * ContentResponse, or a PaymentAction outcome for a 404 or for a thrown exception. Callers get one
 * of the two fields set and the other left null. Network failures are mapped by exception type,
 * and any other exception goes through ExceptionMapper.
 */
package app.payment

import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

import spay.sdk.domain.model.response.ContentResponse

class ApiCallHandler() {

    data class HandledData<T>(
        val contentResponse: ContentResponse<T>? = null,
        val outcome: PaymentAction? = null
    )

    suspend fun <T> handleRequest(
        function: suspend () -> ContentResponse<T>,
        caller: (suspend () -> Unit)?
    ) : HandledData<T> {
        return try {
            val model = function.invoke()
            // On a 404 the `!!` throws if errorResponse is null, and the generic Exception branch
            // then turns that into ExceptionMapper's result.
            when (model.code) {
                HttpURLConnection.HTTP_NOT_FOUND -> {
                    HandledData(
                        outcome = PaymentAction.SPayApiError(
                            model.errorResponse!!,
                        )
                    )
                }
                else -> {
                    HandledData(contentResponse = model)
                }
            }
        } catch (e1: UnknownHostException) {
            // The caller lambda is handed to the no-internet outcome unchanged.
            HandledData(outcome = PaymentAction.NoInternetConnectionError(caller))
        } catch (e2: SocketTimeoutException) {
            HandledData(outcome = PaymentAction.TimeoutException())
        } catch (e: CancellationException) {
            throw e
        } catch (e3: Exception) {
            HandledData(outcome = ExceptionMapper.toExceptionResult())
        }
    }

}
