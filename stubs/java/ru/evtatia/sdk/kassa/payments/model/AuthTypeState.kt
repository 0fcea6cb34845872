// Stand-in for the kassa SDK's AuthTypeState (ru.evtatia.sdk.kassa.payments.model): where a payment
// authorisation stands; Completed needs no code, Pending waits for a code of its auth type and
// counts the attempts made and left.
package ru.evtatia.sdk.kassa.payments.model

sealed class AuthTypeState {

    abstract val authType: AuthType

    object Completed : AuthTypeState() {
        override val authType: AuthType get() = AuthType.NOT_NEEDED
    }

    data class Pending(
        override val authType: AuthType,
        val attemptsCount: Int,
        val attemptsLeft: Int
    ) : AuthTypeState()
}
