/*
 * Registers two inputs on a builder: a type-sync input bound to that same builder, then a state
 * input carrying the given action.
 */
package ru.evtatia.sdk.kassa.payments.paymentAuth

import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

internal class AuthEntryInputsBuilder(
    private val feature: PaymentAuthReducer,
    private val action: AuthAction
) : (Out.Builder<*, AuthAction>) -> Unit {
    override fun invoke(builder: Out.Builder<*, AuthAction>) {
        builder.input(AuthTypeSyncInput(feature, builder))
        builder.input(AuthStateInput(feature, action))
    }
}
