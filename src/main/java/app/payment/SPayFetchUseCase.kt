/*
 * Runs one fetch cycle on the given dispatcher. It picks the new or the old fetch API according to
 * what the request reports as available in storage, then hands StaticFetchBlock lambdas for
 * logging, event posting, agreement iteration, data sending, BNPL transaction updates and the
 * final callback. The chosen API decides which request map is passed on and which repository call
 * sends the data. The lambdas read and write request state such as apiAvailable, lastEventAt and
 * lastRequestAt while the block runs.
 */
package app.payment

import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class SPayFetchUseCase @Inject constructor(
    val repository: PaymentApi,
    val storage: SPayStorage,
    val bnplHandler: BnplHandler,
    val exceptionHandler: ApiCallHandler
) : Processor<FetchRequest, Unit>() {

    override suspend fun process(
        request: FetchRequest,
        dispatcher: kotlinx.coroutines.CoroutineDispatcher,
        static: Boolean
    ) {
        // withContext moves the API selection and the whole block run onto the supplied dispatcher
        // and suspends until they finish.
        withContext(dispatcher){
            // Unqualified names in this block resolve against the request first, because with
            // makes it the innermost receiver.
            with(request){
                // Both allRequests and api stay null when neither API is available; the fetch
                // lambda then takes its new-API branch, since it only tests for the old API.
                var allRequests: MutableMap<Int?, MutableMap<String?, MutableList<FetchResponse?>?>?>? = null
                var api: FetchApi? = null
                // The new API is checked first and wins when both are available. The also() call
                // stores each check's result in apiAvailable, so it ends up holding the last check
                // made: true for the chosen API, or false when neither is available.
                if (request.hasApi(storage, FetchApi.NewFetchApi).also { apiAvailable = it }){
                    log("selected new api for fetch")
                    // The cast only fixes the generic type; the nested key and element types are
                    // not checked at run time.
                    allRequests = payload.allRequests as MutableMap<Int?, MutableMap<String?, MutableList<FetchResponse?>?>?>?
                    api = FetchApi.NewFetchApi
                }else if (request.hasApi(storage, FetchApi.OldFetchApi).also { apiAvailable = it }) {
                    log("selected old api for fetch")
                    allRequests = payload.allCvuRequests
                    api = FetchApi.OldFetchApi
                }
                // && binds tighter than ||, so this is useCallback OR (old API AND a merchant
                // callback). For example, useCallback false on the old API with a callback set
                // gives true, while the new API with useCallback false gives false.
                val needHoldCallback = storage.useCallback || api == FetchApi.OldFetchApi && payload.merchantCallback != null
                // elapsedMs falls back to startedAt until durationSetter has stored lastEventAt.
                // sendCallback logs the final request count and the merchant callback data, then
                // calls sendThankYou with needHoldCallback. sendEvent always posts with the
                // current apiAvailable and a session event built from the code.
                StaticFetchBlock(
                    logFun = ::log,
                    notifyBnplError = { bnplHandler.notifyAboutBnplError(it) },
                    sendEvent = { errorAction, code ->
                        repository.postEvent(
                            apiAvailable,
                            errorAction,
                            null,
                            createSessionEvent(code)
                        )
                    },
                    hasNext = { agreementsProvider.hasNext() },
                    getAgreements = { agreementsProvider.getAgreements() },
                    moveToNext = { agreementsProvider.moveToNext() },
                    clearAgreements = { agreementsProvider.clearAgreements() },
                    fetch = { statsData, payload: FetchPayload, startedAt ->
                        if (api == FetchApi.OldFetchApi) {
                            log("fetch old api $payload")
                            // This branch logs lastEventAt rather than the startedAt argument it
                            // receives.
                            log("old api startedAt: $lastEventAt")
                            // The user-type parameter is sent as an empty string when storage has
                            // none.
                            repository.putAnalyticsData(
                                payload,
                                statsData,
                                storage.getParam(UserTypeParam).orEmpty()
                            )
                        } else {
                            log("fetch new api $payload")
                            log("new api startedAt: $startedAt")
                            // The new API sends only the payload and the stats, with no user type.
                            repository.putRiskFactors(
                                payload,
                                statsData
                            )
                        }.fold({
                            // Both repository calls return a result that is folded here, so the
                            // success and failure handling is shared by both APIs.
                            log("fetch onSuccess", it::class)
                            exceptionHandler.onSuccess()
                        }, {
                            log("fetch onFailure", it::class)
                            // Only a ReportedException that resolves to Forbidden reaches onError;
                            // every other failure is logged and dropped, and the cycle carries on.
                            if (it is ReportedException && exceptionHandler.resolveError(it) == Forbidden) {
                                exceptionHandler.onError(it, false)
                            }
                        })
                    },
                    sendCallback = {
                        //region log block
                        log("fetch send callback")
                        log("final allRequests ${allRequests?.size}")
                        log("final callback ${payload.merchantCallback?.successCallback}")
                        log("final callbackData ${payload.merchantCallback?.successCallbackData}")
                        //endregion
                        sendThankYou(needHoldCallback)
                    },
                    startedAt = startedAt,
                    elapsedMs = { lastEventAt ?: startedAt },
                    durationSetter = { lastEventAt = it },
                    intervalSetter = { lastRequestAt = it },
                    updateTransaction = { scoreRequest ->
                        bnplHandler.updateTransaction(scoreRequest)
                    },
                    bnPlTransactionUpdated = bnplHandler.bnplTransactionUpdated,
                    updateTransactionResult = bnplHandler.updateTransactionResult,
                    bnplState = bnplHandler.bnplState,
                    currentLimits = currentLimits,
                    resetBnpl = { bnplHandler.reset() },
                    hasBnplTransaction = storage.bnplTransaction::isPresent,
                    payload = payload,
                    allRequests = allRequests
                ).run(dispatcher)
            }
        }
    }

}
