// Stand-in for the kassa SDK's TokenizeInputModel (ru.evtatia.sdk.kassa.payments.payment.tokenize):
// what the user chose to pay with, to be turned into a payment token: a payment option with its
// options (TokenizeInputModelWithOptions) or a wallet payment method (WalletTokenizeInputModel).
package ru.evtatia.sdk.kassa.payments.payment.tokenize

import ru.evtatia.sdk.kassa.payments.model.PaymentInstrument
import ru.evtatia.sdk.kassa.payments.model.TokenizeSchemeParameters

sealed class TokenizeInputModel(
    private val paymentOptionId: Int,
    private val allowWalletLinking: Boolean?
) {
    fun id(): Int = paymentOptionId

    fun allowWalletLinking(): Boolean? = allowWalletLinking

    abstract fun paymentInstrument(): PaymentInstrument?
}

class TokenizeInputModelWithOptions(
    paymentOptionId: Int,
    allowWalletLinking: Boolean?,
    val savePaymentMethod: Boolean,
    val returnUrl: String?,
    val tmxSessionId: String,
    val tokenizeSchemeParameters: TokenizeSchemeParameters?,
    val instrumentBankCard: PaymentInstrument?
) : TokenizeInputModel(paymentOptionId, allowWalletLinking) {
    override fun paymentInstrument(): PaymentInstrument? = instrumentBankCard
}

class WalletTokenizeInputModel(
    paymentOptionId: Int,
    allowWalletLinking: Boolean?,
    val paymentMethodId: String,
    val savePaymentMethod: Boolean,
    val pkceUrl: String,
    val returnUrl: String?
) : TokenizeInputModel(paymentOptionId, allowWalletLinking) {
    override fun paymentInstrument(): PaymentInstrument? = null
}
