// Stand-in for the kassa SDK's AuthTypeEvents (ru.evtatia.sdk.kassa.payments.paymentAuth): the states
// of the payment authorisation feature, exactly the six its reducer handles.
package ru.evtatia.sdk.kassa.payments.paymentAuth

import ru.evtatia.sdk.kassa.payments.model.AuthTypeState

sealed class AuthTypeEvents {

    object Loading : AuthTypeEvents()

    data class Error(val error: Throwable) : AuthTypeEvents()

    data class InputCode(val data: AuthTypeState.Pending) : AuthTypeEvents()

    data class InputCodeProcess(val code: String, val data: AuthTypeState.Pending) : AuthTypeEvents()

    data class InputCodeBlocked(val code: String, val data: AuthTypeState.Pending) : AuthTypeEvents()

    data class ProcessError(val data: AuthTypeState.Pending, val error: Throwable) : AuthTypeEvents()
}

/** The feature's state as the step classes see it. */
typealias StateA = AuthTypeEvents

/** The feature's state while the auth type is being resolved. */
typealias StateD = AuthTypeEvents

/** The feature's state while a code is entered. */
typealias StateF = AuthTypeEvents
