// Stand-in for the SPay SDK's state store (app.payment.SPayStorage): the latest ResultState as a one-shot event.
// IncomeStoreImpl implements it; posting a state by any of its names replaces the stored one.
package app.payment

import kotlinx.coroutines.flow.StateFlow

interface SPayStorage {
    val state: StateFlow<ConsumableEvent<ResultState>>

    fun updateIncome(income: ResultState)

    fun dispatch(state: ResultState) = updateIncome(state)

    fun setResultState(state: ResultState) = updateIncome(state)

    /** Payment steps are PaymentActions, not ResultStates: a store of ResultStates keeps none of them. */
    fun save(action: PaymentAction) {}
}
