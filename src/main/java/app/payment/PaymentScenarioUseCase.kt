package app.payment

import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import spay.sdk.domain.model.Scenarios

/**
 * Runs the interactor with the plan of the current scenario.
 * Dispatches a failed session status when the merchant id is blank
 * or the scenario has no plan.
 */
internal class PaymentScenarioUseCase @Inject constructor(
    private val sPayRepository: PaymentApi,
    private val sPayDataContract: PaymentState,
    private val sPayStorage: SPayStorage,
    private val orderScreenInteractor: ActionUseCase
) : BaseUseCase() {

    suspend fun execute() {

        // A blank merchant id fails the session before the scenario is checked.
        if (sPayDataContract.merchantId.isBlank()) {
            sPayStorage.dispatch(
                ResultState.SessionStatusResult(SessionStatus.Failure)
            )
        } else when (sPayDataContract.scenario) {
            // Auto pay runs with selectedPlan and dispatches Failure when that plan is null. Any
            // scenario other than these two dispatches nothing.
            Scenarios.AutoPayScenario ->
                sPayDataContract.selectedPlan?.let { plan ->
                    orderScreenInteractor.execute(plan, Dispatchers.IO)
                }
                    ?: sPayStorage.dispatch(
                        ResultState.SessionStatusResult(SessionStatus.Failure)
                    )
            // Manual pay uses bnplPlan, not selectedPlan.
            Scenarios.ManualPayScenario -> sPayDataContract.bnplPlan?.let { plan ->
                orderScreenInteractor.execute(plan, Dispatchers.IO)
            }
                ?: sPayStorage.dispatch(
                    ResultState.SessionStatusResult(SessionStatus.Failure)
                )
            else -> Unit
        }
    }
}
