/*
 * The states a payment flow can be in: idle, loading, or an error that may carry an API error.
 */
package app.payment

import spay.sdk.domain.model.response.SPayApiError

sealed class SPayState {
    object IdleState : SPayState()
    object LoadingState : SPayState()
    data class ErrorState(val error: SPayApiError? = null) : SPayState() {
        override fun toString(): String = "Error(SPayApiError=${error})"
    }
}
