/*
 * Flow body that loads the card list for a purchase. It first emits a loading state with a
 * localized text, then calls listCards through the interactor's call handler. Last, it emits one
 * ResultState built from the reply.
 */
package app.payment

import kotlinx.coroutines.flow.FlowCollector
import ru.evtatia.sdk.kassa.payments.R
import spay.sdk.domain.model.response.ListOfCardsResponseBody

internal class ListOfCardsFlow(
    private val spayInteractor: SPayCardsInteractor,
    private val requestData: GetListOfCardsWithPurchaseParams,
) : suspend (FlowCollector<ResultState>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<ResultState>) {
        collector.emit(
            ResultState.Loading(
                LoadingStatus(
                    text = stringText(R.string.spay_get_list_of_cards_loading_text),
                    analyticsEvent = "ListOfCardsLoading"
                )
            )
        )

        val responseData = spayInteractor.apiCallHandler.handleRequest(
            call = {
                spayInteractor.paymentApi.listCardsByPurchase(
                    authorization = requestData.authorization,
                    listOfCardsWithPurchaseRequestBody = requestData.listOfCardsRequestBody
                )
            },
            null
        )
        // If there is no content response, the handler's outcome is used, and a missing-response
        // error is the fallback when that is also null.
        val result: ResultState = when (val response = responseData.contentResponse) {
            null -> responseData.outcome ?: ExceptionMapper.missingResponse()
            else -> when {
                // Success is checked before error, and a response that is neither becomes an
                // unknown-response error.
                response.isContentSuccess() -> ResultState.ListOfCardsResult(response.content!! as ListOfCardsResponseBody)
                response.isError() -> ResultState.ApiErrorResult(response.errorResponse!!)
                else -> ExceptionMapper.unknownResponse()
            }
        }

        collector.emit(result)
    }

}
