/*
 * Drives a payment flow by turning result events published through sPayStorage into one-shot
 * screen events, merchant callbacks on SPayButton and analytics actions. On creation it asks for
 * the session status, then collects storage events and sends each unhandled one through
 * handleEvent. A passed device check starts a session-id request chosen by scenario. The
 * session-id response supplies the deeplink used to build the authorization URI, while
 * payment-token and order-screen results are written into sPayDataContract for later steps. The
 * request helpers read merchant data from sPayDataContract and the session id from
 * sessionIdResponse, which holds a default-constructed body until a session-id response or
 * restored session is emitted.
 */
package app.payment

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zaltafen.sdk.auth.login.ZaltaFenLoginManager
import spay.sdk.api.MerchantError
import spay.sdk.api.PaymentResult
import spay.sdk.api.PaymentTokenResult
import spay.sdk.domain.model.Scenarios
import spay.sdk.domain.model.request.ListOfCardsWithOrderIdRequestBody
import spay.sdk.domain.model.request.ListOfCardsWithPurchaseRequestBody
import spay.sdk.domain.model.request.PaymentBnplPlanRequestBody
import spay.sdk.domain.model.request.PaymentTokenWithOrderIdRequestBody
import spay.sdk.domain.model.request.PaymentTokenWithPurchaseRequestBody
import spay.sdk.domain.model.request.SessionIdWithOrderIdRequestBody
import spay.sdk.domain.model.request.SessionIdWithPurchaseRequestBody
import spay.sdk.domain.model.response.PaymentToolInfo
import spay.sdk.domain.model.response.SessionIdResponseBody
import spay.sdk.view.SPayButton
import timber.log.Timber

/**
 * Apart from the flows below and pendingAction, this class keeps no state; merchant, order and
 * plan data live in sPayDataContract, which it both reads and writes.
 */
internal class PaymentViewModel @Inject constructor(
    private val sPayStorage: SPayStorage,
    private val sPayDataContract: PaymentState,
    private val getSessionIdWithOrderIdUseCase: SPayFetchUseCase,
    private val getSessionIdWithPurchaseUseCase: PaymentInteractor,
    private val getPaymentTokenWithOrderIdUseCase: SPayRepositoryUseCase,
    private val getPaymentTokenWithPurchaseUseCase: PaymentState2,
    private val getPaymentOrderUseCase: GetSessionIdUseCase,
    private val checkDeviceUseCase: FingerprintViewModel,
    private val getDeviceInfoUseCase: FingerprintParamsProvider,
    private val getIpAddressUseCase: Logger,
    private val getSessionStatusUseCase: SPayUseCase,
    private val continuePaymentActionUseCase: PaymentScenarioUseCase,
    private val restoreSessionIdUseCase: SessionIdUseCase2,
    private val orderScreenInteractor: ActionUseCase,
    private val bnplHandler: BnplHandler,
    private val dynatraceUtil: DynatraceUtil
) : ViewModel() {
    companion object {
        /**
         * Lives in the companion, so one value is shared by every instance in the process; it is
         * set to true once an authorization URI has been built and is never reset in this class.
         */
        var authorizationStarted = false
    }

    /**
     * Holds the success callback built for the latest successful payment-token result, including
     * when BNPL failed and the callback is not invoked at once.
     */
    private var pendingAction: PaymentTokenSuccessCallback? = null

    /**
     * Starts as an event wrapping false; most branches of handleEvent emit a new event wrapping
     * true into it.
     */
    private val loadingState = MutableStateFlow(ConsumableEvent(false))
    /**
     * Redirects are wrapped in ConsumableEvent so a collector acts on each one once; the flow
     * starts at RedirectEvent.Initial.
     */
    private val _screenState =
        MutableStateFlow<ConsumableEvent<RedirectEvent>>(ConsumableEvent(RedirectEvent.Initial))
    val screenState = _screenState.asStateFlow()

    /**
     * Latest session-id response, replaced on SessionIdResult and on a restored session; the
     * request helpers read its sessionId.
     */
    private val sessionIdResponse = MutableStateFlow(SessionIdResponseBody())

    init {
        viewModelScope.launch {
            // Sends the payment method's authorization, which is null when no paymentMethod is
            // set; a session status is handled in the SessionStatusResult branch of handleEvent.
            getSessionStatusUseCase.process(GetSessionStatusRequest(sPayDataContract.paymentMethod?.authorization))
        }

        // Each storage event is handled only once
        viewModelScope.launch(Dispatchers.IO) {
            // Collection runs on Dispatchers.IO for the life of viewModelScope, so handleEvent and
            // every helper it calls start off the main thread.
            sPayStorage.events.collect { event ->
                event.getContentIfNotHandled()?.let { action -> handleEvent(action) }
            }
        }
    }

    /**
     * Maps one ResultState to its effects. SPayButton callbacks are nullable statics and are
     * skipped when unset. Idle and any type not listed fall through with no effect.
     */
    private suspend fun handleEvent(action: ResultState) {
        when (action) {
            is ResultState.Idle -> {}
            is ResultState.Loading -> _screenState.emit(ConsumableEvent(RedirectEvent.Loading(action.loadingStatus)))
            is ResultState.ApiErrorResult -> {
                Timber.e("SPAY API ERROR : ${action.sPayApiError}")
                loadingState.emit(ConsumableEvent(true))
                // The error screen is shown with a null error before the merchant callback
                // receives the API error description.
                _screenState.emit(ConsumableEvent(RedirectEvent.PaymentResultEvent(SPayState.ErrorState(null))))
                SPayButton.paymentCallback?.invoke(
                    PaymentResult.Error(MerchantError.SPayApiError(action.sPayApiError.description))
                )
            }

            is ResultState.DeviceParamsNotPassed -> {
                Timber.e("DEVICE CHECK FAILED : ${action.notPassedDeviceParams}")
                // A failed device check shows the error screen and reports the failed params to
                // analytics, but sends no merchant callback and leaves loadingState unchanged.
                _screenState.emit(ConsumableEvent(RedirectEvent.PaymentResultEvent(SPayState.ErrorState(null))))
                dynatraceUtil.trackAction(
                    AnalyticsEvent.SECURITY_CHECK_FAILED,
                    action.notPassedDeviceParams
                )
            }

            is ResultState.Empty -> {
                Timber.i("DEVICE CHECKED")
                _screenState.emit(ConsumableEvent(RedirectEvent.DeviceChecked))
                // Manual pay sends the purchase from cardData, and auto pay sends the orderId from
                // paymentMethod; either helper throws IllegalStateException when its data is null.
                when (sPayDataContract.scenario) {
                    Scenarios.ManualPayScenario -> requestSessionIdWithPurchase()
                    Scenarios.AutoPayScenario -> requestSessionIdWithOrderId()
                }
            }

            is ResultState.ExceptionResult -> {
                Timber.e("UNEXPECTED EXCEPTION : ${action.description}")
                loadingState.emit(ConsumableEvent(true))
                _screenState.emit(ConsumableEvent(RedirectEvent.PaymentResultEvent(SPayState.ErrorState(null))))
                SPayButton.paymentCallback?.invoke(
                    PaymentResult.Error(MerchantError.UnexpectedError(action.description))
                )
            }

            is ResultState.SessionIdResult -> {
                Timber.i("SESSION ID RESPONSE received")
                loadingState.emit(ConsumableEvent(true))
                // Stored first so the deeplink below, and the request helpers later, read this
                // response.
                sessionIdResponse.emit(action.sessionIdResponseBody)

                // The deeplink carries the Sber ID authorization parameters
                val deeplinkUri = Uri.parse("https://" + sessionIdResponse.value.deeplink)
                // Each missing parameter falls back to the string -1 rather than null, so every
                // builder call below receives a non-null value.
                val clientId = deeplinkUri.getQueryParameter("client_id") ?: "-1"
                val scope = deeplinkUri.getQueryParameter("scope") ?: "-1"
                val state = deeplinkUri.getQueryParameter("state") ?: "-1"
                val nonce = deeplinkUri.getQueryParameter("nonce") ?: "-1"
                val codeChallenge = deeplinkUri.getQueryParameter("code_challenge") ?: "-1"
                val codeChallengeMethod =
                    deeplinkUri.getQueryParameter("code_challenge_method") ?: "-1"
                val redirectUri = deeplinkUri.getQueryParameter("redirect_uri") ?: "-1"

                // The package comes from paymentMethod first, then cardData. If both are null, a
                // mapped error is saved to storage and handling of this event stops.
                val merchantPackageName = sPayDataContract.paymentMethod?.appPackage
                    ?: sPayDataContract.cardData?.appPackage
                    ?: run {
                        sPayStorage.saveError(ExceptionMapper.mapError())
                        return
                    }

                // Builds the login URI from the parsed parameters, then reopens it with buildUpon
                // to append the merchant package as the package query parameter.
                val authorizationUri = ZaltaFenLoginManager.zaltaFenBuilder()
                    .clientID(clientId)
                    .scope(scope)
                    .state(state)
                    .nonce(nonce)
                    .redirectUri(redirectUri)
                    .codeChallenge(codeChallenge)
                    .codeChallengeMethod(codeChallengeMethod)
                    .build()
                    .buildUpon()
                    .appendQueryParameter("package", merchantPackageName)
                    .build()

                // Set before the analytics calls and the OpenUri emission, so the shared flag is
                // already true when OpenUri is emitted.
                authorizationStarted = true

                dynatraceUtil.trackAction(
                    AnalyticsEvent.AUTHORIZATION_URI,
                    authorizationUri
                )

                dynatraceUtil.trackAction(
                    AnalyticsEvent.AUTH_VIEW_APPEARED,
                    null
                )

                // OpenUri is emitted last, after both analytics actions have been tracked.
                _screenState.emit(ConsumableEvent(RedirectEvent.OpenUri(authorizationUri)))
            }

            is ResultState.PayResult -> {
                Timber.i("PAY RESULT RESPONSE : ${action.payStatus}")
                loadingState.emit(ConsumableEvent(true))
                // ErrorState maps to Error with the error description, or -1 when the error is
                // null; IdleState maps to Processing; LoadingState maps to Success.
                when (val result = action.payStatus) {
                    is SPayState.ErrorState -> {
                        val error = result.error
                        SPayButton.paymentCallback?.invoke(
                            PaymentResult.Error(MerchantError.SPayApiError(error?.description ?: "-1"))
                        )
                        dynatraceUtil.trackAction(
                            AnalyticsEvent.UNSUCCESSFUL_PAYMENT,
                            null
                        )
                    }

                    is SPayState.IdleState -> {
                        SPayButton.paymentCallback?.invoke(PaymentResult.Processing())
                        dynatraceUtil.trackAction(
                            AnalyticsEvent.PAYMENT_IN_PROCESSING,
                            null
                        )
                    }

                    is SPayState.LoadingState -> {
                        SPayButton.paymentCallback?.invoke(PaymentResult.Success())
                        dynatraceUtil.trackAction(
                            AnalyticsEvent.SUCCESSFUL_PAYMENT,
                            null
                        )
                    }
                }
                // In every case the screen receives the raw payStatus after the merchant callback
                // has run.
                _screenState.emit(ConsumableEvent(RedirectEvent.PaymentResultEvent(action.payStatus)))
            }

            is ResultState.PayTokenResult -> {
                Timber.i("PAY TOKEN RESULT : ${action.payTokenStatus::class.java.simpleName}")
                // This first when only updates loading and BNPL screen state: an error or a failed
                // BNPL emits true into loadingState, and a failed BNPL also emits BnplFailed.
                when (action.payTokenStatus) {
                    is PaymentResult2.Error -> {
                        loadingState.emit(ConsumableEvent(true))
                    }

                    is PaymentResult2.Success -> {
                        if (action.payTokenStatus.isBnplFailed) {
                            loadingState.emit(ConsumableEvent(true))
                            _screenState.emit(ConsumableEvent(RedirectEvent.BnplFailed))
                        }
                    }
                }
                // The second when does the reporting, so after a failed BNPL the screen sees
                // BnplFailed before any other effect of this event.
                when (val result = action.payTokenStatus) {
                    is PaymentResult2.Error -> {
                        _screenState.emit(ConsumableEvent(RedirectEvent.PaymentResultEvent(SPayState.ErrorState(null))))
                        SPayButton.paymentTokenCallback?.invoke(
                            PaymentTokenResult.Error(MerchantError.SPayApiError(result.error.description))
                        )
                    }

                    is PaymentResult2.Success -> {
                        val paymentTokenSuccessCallback =
                            PaymentTokenSuccessCallback(result)
                        pendingAction = paymentTokenSuccessCallback
                        // paymentInProgress is true only when BNPL failed, and orderId takes the
                        // invoice id from the token response in both cases.
                        sPayDataContract.paymentInProgress = result.isBnplFailed
                        sPayDataContract.orderId = result.paymentTokenResponseBody.initiateBankInvoiceId

                        // On a BNPL success the callback runs now; after a BNPL failure it is only
                        // kept in pendingAction.
                        if (!result.isBnplFailed) paymentTokenSuccessCallback.invoke()
                    }
                }
            }

            is ResultState.OrderScreenData -> {
                Timber.i("ORDER_SCREEN_RESPONSE : ${action.orderScreenData}")
                // Saved on the shared contract before the Cards event is emitted.
                sPayDataContract.orderScreenData = action.orderScreenData
                loadingState.emit(ConsumableEvent(true))
                // Cards receives true when paymentToolInfo is null or empty and false when at
                // least one payment tool is returned.
                _screenState.emit(
                    ConsumableEvent(
                        RedirectEvent.Cards(
                            action.orderScreenData.listOfCardsResponseBody.paymentToolInfo.isNullOrEmpty()
                        )
                    )
                )
            }

            is ResultState.NoInternetConnectionError -> {
                Timber.e("NO INTERNET CONNECTION : ${action.caller}")
                loadingState.emit(ConsumableEvent(true))
                // The caller from the event is passed on to the screen unchanged.
                _screenState.emit(ConsumableEvent(RedirectEvent.NoInternetConnection(action.caller)))
                dynatraceUtil.trackAction(
                    AnalyticsEvent.NO_INTERNET_CONNECTION,
                    null
                )
            }

            is ResultState.SessionStatusResult -> {
                Timber.i("SESSION_STATUS : ${action.sessionStatus}")
                when (action.sessionStatus) {
                    PaymentResult3.Failure -> {
                        // clearData runs in a new coroutine on viewModelScope, so handling
                        // continues without waiting for it to finish.
                        viewModelScope.launch { sPayStorage.clearData() }
                        dynatraceUtil.trackAction(
                            AnalyticsEvent.SESSION_EXPIRED,
                            null
                        )
                    }

                    is PaymentResult3.Success -> {
                        // The restored session is read from the restore use case's own
                        // sPayDataContract, not from this class's contract.
                        val sessionIdContent =
                            restoreSessionIdUseCase.sPayDataContract.sessionIdResponse?.content
                        // A missing restored session is reported by saving a mapped error to
                        // storage. The analytics event is tracked only when the session is restored.
                        if (sessionIdContent == null) {
                            sPayStorage.saveError(ExceptionMapper.mapError())
                        } else {
                            sessionIdResponse.emit(sessionIdContent)
                            // Runs only after the restored content has been emitted into
                            // sessionIdResponse.
                            continuePaymentActionUseCase.execute()
                            dynatraceUtil.trackAction(
                                AnalyticsEvent.SESSION_SUCCESSFULLY_RESTORED,
                                null
                            )
                        }
                    }
                }
            }

            is ResultState.TimeoutError -> {
                Timber.e("TIMEOUT EXCEPTION : ${action.description}")
                loadingState.emit(ConsumableEvent(true))
                // A timeout is handled like an unexpected exception but is reported to the
                // merchant as TimeoutException.
                _screenState.emit(ConsumableEvent(RedirectEvent.PaymentResultEvent(SPayState.ErrorState(null))))
                SPayButton.paymentCallback?.invoke(
                    PaymentResult.Error(MerchantError.TimeoutException(action.description))
                )
            }

            else -> {}
        }
    }

    private suspend fun requestSessionIdWithOrderId() {
        val merchantData = sPayDataContract.paymentMethod ?: throw IllegalStateException("Merchant Data is null")
        val sessionIdRequest = GetSessionIdWithOrderIdParams(
            authorization = merchantData.authorization,
            SessionIdWithOrderIdRequestBody(
                returnUrl = "spaysdk://payment",
                merchantLogin = merchantData.merchantLogin,
                orderId = merchantData.orderId,
            )
        )
        getSessionIdWithOrderIdUseCase.process(
            params = sessionIdRequest
        )
    }

    /**
     * Manual-pay counterpart that sends the purchase from cardData; it also throws when cardData
     * is null.
     */
    private suspend fun requestSessionIdWithPurchase() {
        val merchantData = sPayDataContract.cardData ?: throw IllegalStateException("Merchant Data is null")
        val sessionIdRequest = GetSessionIdWithPurchaseParams(
            authorization = merchantData.authorization,
            SessionIdWithPurchaseRequestBody(
                returnUrl = "spaysdk://payment",
                merchantLogin = merchantData.merchantLogin,
                purchase = merchantData.purchase,
            )
        )
        getSessionIdWithPurchaseUseCase.process(
            params = sessionIdRequest
        )
    }

    /**
     * Sends the selected card's paymentId with the current session id and newly gathered device
     * params, passing saveCard as confirm; it returns without a request when paymentMethod is
     * null.
     */
    private suspend fun requestPaymentTokenWithOrderId(
        selectedCard: PaymentToolInfo,
        saveCard: Boolean
    ) {
        val merchantData = sPayDataContract.paymentMethod ?: return
        val sessionId = sessionIdResponse.value.sessionId
        // Device info is gathered on Dispatchers.IO, and the request waits for it.
        val deviceParams = withContext(Dispatchers.IO) { getDeviceInfoUseCase.invoke() }
        val cardId = selectedCard.paymentId
        val getPaymentTokenParams = PaymentTokenWithOrderIdParams(
            authorization = merchantData.authorization,
            paymentTokenWithOrderIdRequestBody = PaymentTokenWithOrderIdRequestBody(
                sessionId,
                deviceParams,
                cardId,
                confirm = saveCard,
                merchantLogin = merchantData.merchantLogin,
                orderId = merchantData.orderId
            )
        )
        getPaymentTokenWithOrderIdUseCase.process(
            params = getPaymentTokenParams
        )
    }

    /**
     * Purchase variant of the token request: it uses cardData and the purchase instead of
     * paymentMethod and orderId, and returns without a request when cardData is null.
     */
    private suspend fun requestPaymentTokenWithPurchase(
        selectedCard: PaymentToolInfo,
        saveCard: Boolean
    ) {
        val merchantData = sPayDataContract.cardData ?: return
        val sessionId = sessionIdResponse.value.sessionId
        val deviceParams = withContext(Dispatchers.IO) { getDeviceInfoUseCase.invoke() }
        val cardId = selectedCard.paymentId
        val getPaymentTokenParams = PaymentTokenWithPurchaseParams(
            authorization = merchantData.authorization,
            paymentTokenWithPurchaseRequestBody = PaymentTokenWithPurchaseRequestBody(
                sessionId,
                deviceParams,
                cardId,
                confirm = saveCard,
                merchantLogin = merchantData.merchantLogin,
                purchase = merchantData.purchase
            )
        )
        getPaymentTokenWithPurchaseUseCase.process(
            params = getPaymentTokenParams
        )
    }

    /**
     * Builds the auto-pay order-screen request; a BNPL plan request with the same six fields is
     * attached when its condition holds, and null is passed otherwise.
     */
    private suspend fun requestListOfCardsWithOrderId(
        sessionIdWithOrderIdRequestBody: String,
        paymentType: String
    ) {
        val merchantData = sPayDataContract.paymentMethod ?: return
        val session = sessionIdResponse.value.sessionId
        // The BNPL plan is requested only when the handler enables, allows and is ready for it
        val bnplRequestBody =
            if (bnplHandler.isBnplEnabled && bnplHandler.isBnplAllowed && bnplHandler.isBnplReady) PaymentBnplPlanRequestBody(
                "spaysdk://payment",
                sessionIdWithOrderIdRequestBody,
                session,
                paymentType,
                merchantData.merchantLogin,
                merchantData.orderId
            ) else null

        val contentOrderScreenLayout = ListOfCardsWithOrderIdRequestBody(
            "spaysdk://payment",
            sessionIdWithOrderIdRequestBody,
            session,
            paymentType,
            merchantData.merchantLogin,
            merchantData.orderId
        )

        val actionData = ActionData(
            listOfCardsWithOrderIdRequestBody = contentOrderScreenLayout,
            paymentBnplPlanRequestBody = bnplRequestBody,
            authorization = merchantData.authorization
        )

        // The action data is stored as selectedPlan on the contract before it is processed on
        // Dispatchers.IO.
        sPayDataContract.selectedPlan = actionData
        orderScreenInteractor.process(
            params = actionData,
            context = Dispatchers.IO
        )
    }

    /**
     * The purchase variant never asks for a BNPL plan and stores its action data in bnplPlan
     * rather than selectedPlan.
     */
    private suspend fun requestListOfCardsWithPurchase(
        sessionIdWithPurchaseRequestBody: String,
        paymentType: String
    ) {
        val merchantData = sPayDataContract.cardData ?: return
        val session = sessionIdResponse.value.sessionId

        val content = ListOfCardsWithPurchaseRequestBody(
            "spaysdk://payment",
            sessionIdWithPurchaseRequestBody,
            session,
            paymentType,
            merchantData.merchantLogin,
            merchantData.purchase
        )

        val actionData = ActionData(
            listOfCardsWithPurchaseRequestBody = content,
            paymentBnplPlanRequestBody = null,
            authorization = merchantData.authorization
        )

        sPayDataContract.bnplPlan = actionData

        // Processing runs on Dispatchers.IO, and its outcome is handled in the OrderScreenData
        // branch of handleEvent.
        orderScreenInteractor.process(
            params = actionData,
            context = Dispatchers.IO
        )
    }
}
