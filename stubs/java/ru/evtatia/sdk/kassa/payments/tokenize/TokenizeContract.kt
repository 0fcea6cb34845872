// Stand-in for the kassa SDK's TokenizeContract (ru.evtatia.sdk.kassa.payments.tokenize): turns the
// user's choice into a payment token, or says why it could not.
package ru.evtatia.sdk.kassa.payments.tokenize

import ru.evtatia.sdk.kassa.payments.payment.tokenize.TokenizeInputModel

internal interface TokenizeContract {

    suspend fun tokenize(tokenizeInputModel: TokenizeInputModel): TokenizeResult
}
