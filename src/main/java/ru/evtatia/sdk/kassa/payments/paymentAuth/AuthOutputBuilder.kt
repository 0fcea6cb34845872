/*
 * Adds an output showing the EffectB auth-type request effect, then registers the reducer's source
 * as an input for later actions.
 */
package ru.evtatia.sdk.kassa.payments.paymentAuth

import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input
import ru.evtatia.sdk.march.output

internal class AuthOutputBuilder(private val feature: PaymentAuthReducer) : (Out.Builder<*, AuthAction>) -> Unit {
    override fun invoke(builder: Out.Builder<*, AuthAction>) {
        builder.output {
            feature.showEffect(AuthTypeRequest.EffectB)
        }
        builder.input(feature.source)
    }
}
