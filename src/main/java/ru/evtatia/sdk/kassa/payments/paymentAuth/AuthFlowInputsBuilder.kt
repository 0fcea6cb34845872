/*
 * Adds two inputs: one shows the builder's current state, the other resolves the auth type from
 * the action's amount and flag.
 */
package ru.evtatia.sdk.kassa.payments.paymentAuth

import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

internal class AuthFlowInputsBuilder(
    private val feature: PaymentAuthReducer,
    private val action: AuthAction
) : (Out.Builder<StateD, AuthAction>) -> Unit {

    override fun invoke(builder: Out.Builder<StateD, AuthAction>) {
        builder.input { feature.showState(builder.state) }
        // Requires the action to be ActionH, since any other action type throws ClassCastException
        // here.
        builder.input {
            (action as AuthAction.ActionH).let {
                feature.requestPaymentAuthUseCase.resolve(it.amount, it.paymentAuth)
            }
        }
    }
}
