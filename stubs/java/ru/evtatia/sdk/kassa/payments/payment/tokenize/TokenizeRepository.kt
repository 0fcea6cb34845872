// Stand-in for the kassa SDK's TokenizeRepository (ru.evtatia.sdk.kassa.payments.payment.tokenize): asks
// the API for a payment token, for a saved payment method confirmed with its CSC, for a payment option
// with a tokenize scheme, or for a wallet payment method; the answer's content is the token.
package ru.evtatia.sdk.kassa.payments.payment.tokenize

import ru.evtatia.sdk.kassa.payments.checkoutParameters.Amount
import ru.evtatia.sdk.kassa.payments.model.ApiResult
import ru.evtatia.sdk.kassa.payments.model.PaymentInstrument
import ru.evtatia.sdk.kassa.payments.model.PaymentOption
import ru.evtatia.sdk.kassa.payments.model.TokenizeSchemeParameters

interface TokenizeRepository {

    class Token(val content: String)

    suspend fun tokenize(
        amount: Amount,
        paymentOption: PaymentOption,
        savePaymentInstrument: Boolean,
        returnUrl: String?,
        paymentMethodId: String,
        tmxSessionId: String
    ): ApiResult<Token>

    suspend fun tokenize(
        amount: Amount,
        paymentOption: PaymentOption,
        tokenizeSchemeParameters: TokenizeSchemeParameters,
        savePaymentMethod: Boolean,
        instrumentBankCard: PaymentInstrument?,
        returnUrl: String?
    ): ApiResult<Token>

    suspend fun tokenize(
        paymentOption: PaymentOption,
        paymentMethodId: String,
        amount: Amount,
        savePaymentMethod: Boolean,
        pkceUrl: String,
        returnUrl: String?
    ): ApiResult<Token>
}
