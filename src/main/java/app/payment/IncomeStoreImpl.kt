/*
 * Keeps the latest ResultState in a StateFlow, each value wrapped in a ConsumableEvent, starting
 * from Idle.
 */
package app.payment

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class IncomeStoreImpl : SPayStorage {
    private val mutableState = MutableStateFlow<ConsumableEvent<ResultState>>(ConsumableEvent(ResultState.Idle))

    /**
     * Collectors get a read-only view, so writes go only through updateIncome.
     */
    override val state: StateFlow<ConsumableEvent<ResultState>> = mutableState.asStateFlow()

    override fun updateIncome(income: ResultState) {
        mutableState.value = ConsumableEvent(income)
    }
}
