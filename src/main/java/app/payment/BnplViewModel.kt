package app.payment

import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class BnplViewModel @Inject constructor(
    dynatraceUtil: DynatraceUtil,
    sPayDataContract: PaymentState,
    clearSdkUtil: DataContractHolder
) : BnplBaseViewModel(dynatraceUtil, sPayDataContract, clearSdkUtil) {

    /**
     * Starts with a false event so collectors see the view as not loading; only this class can
     * emit.
     */
    private val _loadingState = MutableStateFlow<ConsumableEvent<Boolean>>(ConsumableEvent(false))
    val loadingState: StateFlow<ConsumableEvent<Boolean>> = _loadingState.asStateFlow()
}
