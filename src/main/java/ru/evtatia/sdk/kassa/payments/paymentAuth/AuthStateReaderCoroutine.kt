/*
 * Returns the action that showState gives for the builder's state, which is read at each call
 * rather than at construction.
 */
package ru.evtatia.sdk.kassa.payments.paymentAuth

import ru.evtatia.sdk.march.Out

internal class AuthStateReaderCoroutine(
    private val feature: PaymentAuthReducer,
    private val builder: Out.Builder<StateA, AuthAction>
) {
    suspend operator fun invoke(): AuthAction {
        return feature.showState(builder.state)
    }
}
