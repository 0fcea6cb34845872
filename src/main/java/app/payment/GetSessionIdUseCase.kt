/*
 * Turns a session request's HTTP code into a PayResult saved in storage. A 200 saves the loading
 * state, and a 400 saves an error state carrying the body's errorResponse. Any other code asks
 * shouldRetry to run process again with isRetrying set, and idle is saved only once retries are
 * used up.
 */
package app.payment

import java.net.HttpURLConnection

import javax.inject.Inject

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

import spay.sdk.domain.model.response.ContentResponse

class GetSessionIdUseCase
@Inject constructor(
    private val sPayRepository: PaymentApi,
    private val sPayStorage: SPayStorage,
    private val exceptionHandler: ApiCallHandler,
) : Processor<Any?>() {

    // This count lives on the instance, so it carries across calls. The shown code only ever
    // increments it.
    private var retryCount = 0

    override suspend fun process(
        params: Any?,
        dispatcher: CoroutineDispatcher,
        isRetrying: Boolean,
    ) {
        // Throws ClassCastException if params is not this request type.
        val getOrderParams = params as GetPaymentOrderUseCaseRequestParams
        val jobCtx = SupervisorJob()

        withContext(dispatcher + jobCtx) {
        }
    }

    private suspend fun handleResponseCode(
        getOrderParams: GetPaymentOrderUseCaseRequestParams,
        dispatcher: CoroutineDispatcher,
        contentResponse: ContentResponse<*>
    ) {
        when (contentResponse.code) {
            HttpURLConnection.HTTP_OK -> {
                sPayStorage.save(
                    PaymentAction.PayResult(SPayState.LoadingState)
                )
            }
            HttpURLConnection.HTTP_BAD_REQUEST -> {
                sPayStorage.save(
                    PaymentAction.PayResult(SPayState.ErrorState(contentResponse.errorResponse))
                )
            }
            else -> {
                // If a retry was started, nothing is saved for this response.
                if (!shouldRetry(getOrderParams, dispatcher)) {
                    sPayStorage.save(PaymentAction.PayResult(SPayState.IdleState))
                }
            }
        }
    }

    private suspend fun shouldRetry(
        getOrderParams: GetPaymentOrderUseCaseRequestParams,
        dispatcher: CoroutineDispatcher,
    ): Boolean {
        // The count goes 0, 1, 2, which allows three retries. On the fourth unexpected code it is
        // 3, false is returned and idle is saved.
        return if (retryCount < 3) {
            ++retryCount
            process(getOrderParams, dispatcher, true)
            true
        } else {
            false
        }
    }

}
