// Stand-in for the SPay SDK's stored payment state (app.payment.ResultState), with the cases the kept app/payment
// files post: the store's start, the device check outcome and the session status.
package app.payment

sealed class ResultState {
    object Idle : ResultState()
    object Empty : ResultState()
    data class DeviceParamsNotPassed(val notPassedDeviceParams: Map<out Any, Any?>) : ResultState()
    data class SessionStatusResult(val sessionStatus: SessionStatus) : ResultState()
}

/** Outcome of a payment session. */
sealed class SessionStatus {
    object Success : SessionStatus()
    object Failure : SessionStatus()
}
