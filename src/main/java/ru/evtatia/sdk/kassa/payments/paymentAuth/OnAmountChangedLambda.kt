/*
 * Turns an amount change into an UpdateInputs action built from the fragment's current amount and
 * flag states.
 */
package ru.evtatia.sdk.kassa.payments.paymentAuth

internal class OnAmountChangedLambda(
    private val screen: PaymentAuthFragment
) : () -> Unit {

    override fun invoke() {
        screen.model().handleAction(
            AuthAction.UpdateInputs(
                screen.amountState.value,
                screen.flagState.value
            )
        )
    }
}
