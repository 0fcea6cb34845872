/*
 * Merges the stream of payment actions with a BNPL session stream into one stream of actions for
 * the payment screen, and passes each merged action to the action handler. invoke picks the second
 * stream. It uses the session use case when the initial state carries a BNPL plan request, and the
 * repository's empty BNPL flow otherwise. When both sides of a pair succeed, an order-screen
 * response is built and saved to the order-screen store before it is emitted. Collection runs in
 * the caller's scope, so that scope's lifetime bounds it.
 */
package app.payment

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.zip
import spay.sdk.domain.model.response.OrderScreenDataResponse
import timber.log.Timber

class BnplFlowCollector(
    private val initialState: ActionData,
    private val responseFlow: kotlinx.coroutines.flow.Flow<PaymentAction>,
    private val paymentRepository: ActionUseCase,
    private val dispatcher: CoroutineDispatcher
) {

    suspend fun invoke(scope: CoroutineScope): ActionData {
        // zip pairs the nth element of each stream, so a pair forms only after both streams have
        // emitted. The merged flow ends as soon as either stream ends, and the lambda sees one
        // card-list state and one session state per pair.
        responseFlow
                .zip(
                    initialState.bnplPlanRequest?.let {
                        paymentRepository.sessionIdUseCase
                            .invoke(
                                PurchaseParams(
                                    initialState.purchaseInfo,
                                    it
                                ),
                                Dispatchers.IO
                            )
                    } ?: paymentRepository.emptyBnplFlow()) { sdkDataState, sessionId ->
                    val result: PaymentAction = when {
                        // Both sides succeeded. The card list is kept, and the BNPL body is
                        // attached only when isBnplEnabled() is true; otherwise it is null and an
                        // error is logged.
                        sdkDataState is PaymentAction.ListOfCardsResult && sessionId is PaymentAction.BnplResult -> {
                            val orderScreenGetResults = OrderScreenDataResponse(
                                sdkDataState.listOfCardsResponseBody,
                                if (sessionId.bnplResponseBody.isBnplEnabled()) {
                                    sessionId.bnplResponseBody
                                } else {
                                    Timber.e("BNPL disabled for user")
                                    null
                                },
                            )
                            paymentRepository.orderScreenDataStore.save(orderScreenGetResults)
                            PaymentAction.OrderScreenData(orderScreenGetResults)
                        }
                        // Branch order matters, because Loading on either side wins over an error
                        // on the other. For example, a ListOfCardsResult paired with a Loading
                        // session is passed on unchanged, with no order screen built.
                        sessionId is PaymentAction.Loading || sdkDataState is PaymentAction.Loading -> sdkDataState
                        // A connection error on either side becomes a fresh error whose retry
                        // lambda reruns processing with the same repository, initial state and
                        // dispatcher.
                        sdkDataState is PaymentAction.NoInternetConnectionError || sessionId is PaymentAction.NoInternetConnectionError ->
                            PaymentAction.NoInternetConnectionError(ProcessActionLambda(paymentRepository,initialState,dispatcher))
                        // The cards arrived, but the session is neither a result, Loading nor a
                        // connection error, so the order screen is built without BNPL.
                        sdkDataState is PaymentAction.ListOfCardsResult -> {
                            Timber.e("Something wrong with BNPL response:  $sessionId")
                            val orderScreenGetResults = OrderScreenDataResponse(
                                sdkDataState.listOfCardsResponseBody,
                                bnplPlanResponse = null,
                            )
                            paymentRepository.orderScreenDataStore.save(orderScreenGetResults)
                            PaymentAction.OrderScreenData(orderScreenGetResults)
                        }
                        else -> sdkDataState
                    }
                    result
                }
                .flowOn(dispatcher)
                .onEach { action -> paymentRepository.actionHandler.handle(action) }
                .launchIn(scope)
        // launchIn returns at once without waiting, so the caller gets back the unchanged initial
        // state. Merged results arrive only through the action handler. flowOn puts the zip work
        // and the store saves on the given dispatcher, while the handler runs in the scope's
        // context.
        return initialState
    }
}
