/*
 * Effects the tokenize flow emits: a loading marker, a payment-auth request with the charge, or
 * the finished output; the last two also carry the wallet-linking flag.
 */
package ru.evtatia.sdk.kassa.payments.tokenize

import ru.evtatia.sdk.kassa.payments.checkoutParameters.Amount
import ru.evtatia.sdk.kassa.payments.payment.tokenize.TokenizeOutputModel

internal sealed class TokenizeEffect {
    object Loading : TokenizeEffect()
    data class PaymentAuthRequired(val charge: Amount, val allowWalletLinking: Boolean) : TokenizeEffect()
    data class TokenizeComplete(val tokenizeOutputModel: TokenizeOutputModel, val allowWalletLinking: Boolean) : TokenizeEffect()
}
