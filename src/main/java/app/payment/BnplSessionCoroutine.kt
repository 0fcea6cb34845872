/*
 * Requests a session id for a purchase and reports progress and the outcome through shared
 * storage. invoke first posts a Loading state, then runs the repository call through the exception
 * handler, which hands cancellation to Processor.processOnDispatcher. It then maps the reply to a
 * ResultState, records the BNPL flag and posts that result. The caller gets back the handler's raw
 * data rather than the posted state.
 */
package app.payment

import kotlinx.coroutines.CoroutineDispatcher
import spay.sdk.SPaySdkApp
import spay.sdk.domain.model.response.SessionIdResponseBody

class BnplSessionCoroutine(
    val paymentInteractor: PaymentInteractor,
    private val params: GetSessionIdWithPurchaseParams,
    private val dispatcher: CoroutineDispatcher
) {

    suspend operator fun invoke(): ApiCallHandler.HandledData {
        val storage = paymentInteractor.sPayStorage
        val title =
            SPaySdkApp.getInstance().getConfig()?.texts()?.bankLoadingText() ?: ""
        val loading =
            LoadingStatus(UiText.Text(title), "TransitionToBankLoading")
        storage.postResult(ResultState.Loading(loading))

        val handleData = paymentInteractor.exceptionHandler.handleRequest<SessionIdResponseBody>(
            onAsyncCall = { paymentInteractor.sPayRepository.getSessionIdByPurchase(params.authorization, params.requestBody) },
            onCancel = { Processor.processOnDispatcher(paymentInteractor, params, dispatcher) },
        )
        val response = handleData.contentResponse
        val result = if (response != null) {
            when {
                response.isContentSuccess() -> {
                    val body = response.content!!
                    // A missing flag counts as BNPL disabled.
                    paymentInteractor.bnplHandler.bnplEnabled = body.isBnplEnabled ?: false
                    ResultState.SessionIdResult(body)
                }

                response.isError() -> ResultState.ApiErrorResult(
                    response.errorResponse!!
                )

                else -> ExceptionMapper.unexpectedResponse()
            }
        } else {
            // With no response, the handler's own outcome is posted if it has one, otherwise a
            // missing-response error.
            handleData.outcome ?: ExceptionMapper.missingResponse()
        }
        storage.postResult(result)
        return handleData
    }
}
