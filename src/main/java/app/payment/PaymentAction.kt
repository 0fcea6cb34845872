/*
 * Lists, as a sealed hierarchy, each outcome a payment flow can emit, from loading and request
 * results to API, timeout, generic and connectivity errors. This lets receivers match them
 * exhaustively with when.
 */
package app.payment

import spay.sdk.domain.model.response.ListOfCardsResponseBody
import spay.sdk.domain.model.response.OrderScreenDataResponse
import spay.sdk.domain.model.response.PaymentPlanBnplResponseBody
import spay.sdk.domain.model.response.SessionIdResponseBody

sealed class PaymentAction {
    object Empty : PaymentAction()
    class DeviceParamsNotPassed(notPassedDeviceParams: LinkedHashMap<DeviceParam, String>) :
        PaymentAction() {
        /**
         * Exposes the given LinkedHashMap only through the read-only Map type; this is the same
         * instance, not a copy.
         */
        val notPassedDeviceParams: Map<DeviceParam, String> = notPassedDeviceParams
    }
    data class Loading(val loadingStatus: LoadingStatus) : PaymentAction()
    data class SessionIdResult(val sessionIdResponseBody: SessionIdResponseBody) : PaymentAction()
    data class OrderScreenData(val orderScreenData: OrderScreenDataResponse) : PaymentAction()
    data class ListOfCardsResult(val listOfCardsResponseBody: ListOfCardsResponseBody) : PaymentAction()
    data class PayTokenResult(val payTokenStatus: PaymentResult2) : PaymentAction()
    data class PayResult(val payStatus: SPayState) : PaymentAction()
    data class SPayApiError(val sPayApiError: spay.sdk.domain.model.response.SPayApiError) : PaymentAction()
    /**
     * Defaults to a fixed Russian message saying the server response timed out.
     */
    data class TimeoutException(val description: String = "Время ожидания ответа от сервера истекло") :
        PaymentAction()

    /**
     * Inside PaymentAction this nested name shadows kotlin.Exception.
     */
    data class Exception(val description: String) : PaymentAction()
    /**
     * Equality of this data class compares the nullable suspend lambda by reference.
     */
    data class NoInternetConnectionError(val caller: (suspend () -> Unit)?) : PaymentAction()
    data class SessionStatusResult(val sessionStatus: PaymentResult3) : PaymentAction()
    data class BnplResult(val bnplResponseBody: PaymentPlanBnplResponseBody) : PaymentAction()
    object Idle : PaymentAction()
}
