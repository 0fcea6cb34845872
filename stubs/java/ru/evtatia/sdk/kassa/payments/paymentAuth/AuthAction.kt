// Stand-in for the kassa SDK's AuthAction (ru.evtatia.sdk.kassa.payments.paymentAuth): the actions of
// the payment authorisation feature. ActionB: no code needed (payment auth flag); ActionH: resolve
// the auth type for an amount; ActionI: resolving failed; ActionJ: a code is pending; the others are
// the named steps of entering and checking a code.
package ru.evtatia.sdk.kassa.payments.paymentAuth

import ru.evtatia.sdk.kassa.payments.checkoutParameters.Amount
import ru.evtatia.sdk.kassa.payments.model.AuthTypeState

sealed class AuthAction {

    data class ActionB(val paymentAuth: Boolean) : AuthAction()

    data class ActionH(val amount: Amount, val paymentAuth: Boolean) : AuthAction()

    data class ActionI(val error: Throwable) : AuthAction()

    data class ActionJ(val state: AuthTypeState.Pending) : AuthAction()

    data class UpdateInputs(val amount: Amount, val isBankCardAllowed: Boolean) : AuthAction()

    data class InputCodeRequired(val data: AuthTypeState.Pending) : AuthAction()

    data class StartFailed(val error: Throwable) : AuthAction()

    data class ProcessAuthRequired(val code: String) : AuthAction()

    object Cancel : AuthAction()

    data class ProcessFailed(val error: Throwable) : AuthAction()

    data class ConfirmCode(val code: String) : AuthAction()

    data class WrongCode(val data: AuthTypeState.Pending) : AuthAction()

    object CodeBlocked : AuthAction()

    data class ProcessAborted(val error: Throwable) : AuthAction()
}
