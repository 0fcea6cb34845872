/*
 * Payment outcome as either a token response with an isBnplFailed flag or an SPayApiError, so
 * callers can match both cases exhaustively with when.
 */
package app.payment

import spay.sdk.domain.model.response.PaymentTokenResponseBody
import spay.sdk.domain.model.response.SPayApiError

sealed class PaymentResult2 {

    data class Success(
            val paymentTokenResponseBody: PaymentTokenResponseBody,
            val isBnplFailed: Boolean
    ): PaymentResult2()

    data class Error(
            val SPayApiError: SPayApiError
    ): PaymentResult2()
}
