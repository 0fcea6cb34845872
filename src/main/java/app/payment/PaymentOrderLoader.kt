/*
 * Runs one create-payment-order request through the host's exception handler and turns the outcome
 * into states posted to SPay storage. It may first post a loading state. A successful response
 * goes to the host's response-code handling and no error state is posted. Otherwise a timeout
 * posts the idle state only when the host declines a retry, and any other failure posts its
 * outcome state or one built from the throwable.
 */
package app.payment

import kotlinx.coroutines.CoroutineDispatcher
import ru.evtatia.sdk.kassa.payments.R

class PaymentOrderLoader(
    private val showLoading: Boolean,
    private val loaderHost: GetSessionIdUseCase,
    private val loaderScenario: GetPaymentOrderParams,
    private val loaderDispatcher: CoroutineDispatcher
) {
    suspend fun load(): ApiCallHandler.HandledData<SPaySessionIdResponse?> {
        // The loading state is posted before the request starts, so observers see it for the whole
        // call.
        if (showLoading) {
            loaderHost.sPayStorage.postAction(
                ResultState.Loading(
                    LoadingInfo(ShareTextBuilder.build(R.string.spay_pay_loading_text), "PaymentLoading")
                )
            )
        }
        // Between attempts, beforeRetry reruns the host's processing with the same params and
        // dispatcher.
        val handledData = loaderHost.exceptionHandler.handleRequest(
            request = { loaderHost.sPayRepository.createPaymentOrder(loaderScenario.authorization, loaderScenario.paymentOrderRequestBody) },
            beforeRetry = { loaderHost.processOnDispatcher(loaderScenario, loaderDispatcher) }
        )
        // Returns early with the data, so none of the failure states below are posted for a
        // response that has content.
        handledData.contentResponse?.also { content ->
            loaderHost.handleResponseCode(loaderScenario, loaderDispatcher, content)
            return handledData
        }
        when (val outcome = handledData.outcome) {
            is ResultState.TimeoutError -> {
                // Fall back to the idle state when no retry is made after a timeout.
                if (!loaderHost.shouldRetry(loaderScenario, loaderDispatcher)) {
                    loaderHost.sPayStorage.postAction(ResultState.PayResult(SPayState.IdleState))
                }
            }
            else -> loaderHost.sPayStorage.postAction(outcome ?: getStateFromThrowable())
        }
        return handledData
    }
}
