/*
 * Outcomes the tokenize flow passes around: idle, cancelled, a payment-auth request with its
 * charge, a pending request holding its input, and the failure or success that TokenizeInteractor
 * returns.
 */
package ru.evtatia.sdk.kassa.payments.tokenize

import ru.evtatia.sdk.kassa.payments.checkoutParameters.Amount
import ru.evtatia.sdk.kassa.payments.payment.tokenize.TokenizeInputModel
import ru.evtatia.sdk.kassa.payments.payment.tokenize.TokenizeOutputModel

internal sealed class TokenizeResult {

    object Idle : TokenizeResult()

    data class PaymentAuthRequired(val charge: Amount): TokenizeResult()

    object Cancelled : TokenizeResult()

    data class Tokenize(val tokenizeInputModel: TokenizeInputModel) : TokenizeResult()
    data class TokenizeFailed(val error: Throwable) : TokenizeResult()
    data class TokenizeSuccess(val content: TokenizeOutputModel) : TokenizeResult()
}
