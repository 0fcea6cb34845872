// Stand-in for the kassa SDK's AuthTypeRequest (ru.evtatia.sdk.kassa.payments.paymentAuth): the
// effects of the payment authorisation feature.
package ru.evtatia.sdk.kassa.payments.paymentAuth

sealed class AuthTypeRequest {

    object EffectB : AuthTypeRequest()

    object CancelAuth : AuthTypeRequest()

    data class ShowWrongCode(val attemptsCount: Int, val attemptsLeft: Int) : AuthTypeRequest()
}
