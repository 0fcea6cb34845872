/*
 * Backs the BNPL offer screen. It derives the plan, the order total, the payment schedule and the
 * offer links from the shared order screen data as eagerly started state flows. It turns the
 * user's accept or decline into an analytics event plus a one-shot open-order navigation event.
 * Loading and navigation values are wrapped in ConsumableEvent so each is handled once.
 */
package app.payment

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

internal class BnplViewModel @Inject constructor(
    dynatraceUtil: DynatraceUtil,
    sPayDataContract: PaymentState,
    clearSdkUtil: DataContractHolder
) : BnplBaseViewModel(dynatraceUtil, sPayDataContract, clearSdkUtil) {

    private val _loadingState = MutableStateFlow<ConsumableEvent<Boolean>>(ConsumableEvent(false))
    val loadingState: StateFlow<ConsumableEvent<Boolean>> = _loadingState.asStateFlow()

    // The order screen data holds the BNPL plan and the order total.
    val planFlow = sPayDataContract.orderScreenData.map { it?.bnplPlanResponse }
        .stateIn(viewModelScope, SharingStarted.Eagerly, sPayDataContract.orderScreenData.value?.bnplPlanResponse)
    /**
     * Like planFlow, each flow starts from the current snapshot and stays null whenever the order
     * data or any nested field is missing.
     */
    val totalFlow = sPayDataContract.orderScreenData.map { it?.listOfCardsResponseBody?.orderAmount }
        .stateIn(viewModelScope, SharingStarted.Eagerly, sPayDataContract.orderScreenData.value?.listOfCardsResponseBody?.orderAmount)
    /**
     * These read planFlow rather than the source, so the schedule and links always follow the
     * current plan.
     */
    val listFlow = planFlow.map { it?.graphBnpl?.payments }
        .stateIn(viewModelScope, SharingStarted.Eagerly, planFlow.value?.graphBnpl?.payments)
    val linksFlow = planFlow.map { it?.offerText?.parseLinks() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, planFlow.value?.offerText?.parseLinks())
    val navigationFlow = MutableStateFlow<ConsumableEvent<BnplNavigationEvent>?>(null)

    fun sendEvent(event: AnalyticsEvent) = reportAction(event)

    // Declining pays the whole amount on the order screen.
    suspend fun declineBnpl() {
        reportAction(AnalyticsEvent.BNPL_DECLINED_BY_USER)
        sPayDataContract.setPaymentInProgress(false)
        navigationFlow.value = ConsumableEvent(BnplNavigationEvent.OpenOrderEvent)
    }

    suspend fun applyBnpl() {
        reportAction(AnalyticsEvent.BNPL_CONFIRMED_BY_USER)
        // Copies the contract's current BNPL plan into the selected plan before navigating, so the
        // order screen opens with that plan chosen.
        sPayDataContract.setSelectedPlan(sPayDataContract.bnplPlan)
        navigationFlow.value = ConsumableEvent(BnplNavigationEvent.OpenOrderEvent)
    }

    sealed class BnplNavigationEvent {
        data class OpenAgreementEvent(val uri: String) : BnplNavigationEvent()
        object OpenOrderEvent : BnplNavigationEvent()
    }
}
