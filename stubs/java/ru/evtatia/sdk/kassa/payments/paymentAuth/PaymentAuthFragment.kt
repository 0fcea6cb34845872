// Stand-in for the kassa SDK's PaymentAuthFragment (ru.evtatia.sdk.kassa.payments.paymentAuth): the
// payment authorisation screen as its callbacks see it: the amount and the bank-card flag it was
// opened with, and its model, which keeps the last action handed to it.
package ru.evtatia.sdk.kassa.payments.paymentAuth

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.evtatia.sdk.kassa.payments.checkoutParameters.Amount

internal class PaymentAuthFragment(
    amount: Amount,
    isBankCardAllowed: Boolean
) : Fragment() {

    val amountState: StateFlow<Amount> = MutableStateFlow(amount)

    val flagState: StateFlow<Boolean> = MutableStateFlow(isBankCardAllowed)

    private val model: Model by viewModels()

    fun model(): Model = model

    class Model : ViewModel() {

        private val lastAction = MutableStateFlow<AuthAction?>(null)

        val actions: StateFlow<AuthAction?> = lastAction

        fun handleAction(action: AuthAction) {
            lastAction.value = action
        }
    }
}
