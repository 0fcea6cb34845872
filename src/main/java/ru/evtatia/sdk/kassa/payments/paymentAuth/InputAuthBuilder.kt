/*
 * Adds a single input that turns the builder's current state into an action through the reducer's
 * showState.
 */
package ru.evtatia.sdk.kassa.payments.paymentAuth

import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

internal class InputAuthBuilder(
    private val feature: PaymentAuthReducer,
) : (Out.Builder<StateF, AuthAction>) -> Unit {

    override fun invoke(builder: Out.Builder<StateF, AuthAction>) {
        builder.input { feature.showState(builder.state) }
    }
}
