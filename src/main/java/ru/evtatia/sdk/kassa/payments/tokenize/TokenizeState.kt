/*
 * Tokenization state: idle, in progress for an input, or failed, keeping the failing input
 * alongside its error.
 */
package ru.evtatia.sdk.kassa.payments.tokenize

import ru.evtatia.sdk.kassa.payments.payment.tokenize.TokenizeInputModel

internal sealed class TokenizeState {
    object Idle : TokenizeState()
    data class Tokenize(val tokenizeInputModel: TokenizeInputModel) : TokenizeState()
    data class TokenizeError(val tokenizeInputModel: TokenizeInputModel, val error: Throwable) : TokenizeState()
}
