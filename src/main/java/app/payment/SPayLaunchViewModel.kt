/*
 * View model that extends the countdown base with a one-shot result event, which starts out empty.
 * It also holds a token flow seeded at construction from the SDK app config, which is null when
 * config or params are missing.
 */
package app.payment

import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import spay.sdk.SPaySdkApp

internal class SPayLaunchViewModel @Inject constructor(
    dynatraceUtil: DynatraceUtil,
    sPayDataContract: PaymentState,
    clearSdkUtil: DataContractHolder,
) : CountdownViewModel(dynatraceUtil, sPayDataContract, clearSdkUtil) {
    val state = MutableStateFlow<ConsumableEvent<Result>>(ConsumableEvent(null))
    val configToken =
        MutableStateFlow(SPaySdkApp.instance.config?.getParams()?.getToken())

    enum class Result{ SUCCESS, FAILURE, PROCESSING }
}
