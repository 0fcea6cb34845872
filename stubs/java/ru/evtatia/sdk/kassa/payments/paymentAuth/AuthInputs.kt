// Stand-in for the kassa SDK's entry inputs of the payment authorisation feature
// (ru.evtatia.sdk.kassa.payments.paymentAuth): AuthTypeSyncInput shows the builder's state,
// AuthStateInput resolves the auth type when its action asks for it (ActionH) and otherwise passes
// the action on.
package ru.evtatia.sdk.kassa.payments.paymentAuth

import ru.evtatia.sdk.march.Out

internal class AuthTypeSyncInput(
    private val feature: PaymentAuthReducer,
    private val builder: Out.Builder<*, AuthAction>
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = (builder.state as? AuthTypeEvents)?.let { feature.showState(it) }
}

internal class AuthStateInput(
    private val feature: PaymentAuthReducer,
    private val action: AuthAction
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = when (action) {
        is AuthAction.ActionH -> feature.requestPaymentAuthUseCase.resolve(action.amount, action.paymentAuth)
        else -> action
    }
}
