/*
 * Sends a chosen payment tool to the view model's token request that matches the current scenario,
 * passing the auto-pay flag through unchanged.
 */
package app.payment

import spay.sdk.domain.model.Scenarios
import spay.sdk.domain.model.response.PaymentToolInfo

class PaymentToolScenarioHandler(
    private val owner: PaymentViewModel,
    private val paymentToolInfo: PaymentToolInfo,
    private val isAutoPay: Boolean
) {
    suspend fun handle() {
        // Scenarios other than manual pay and auto pay do nothing, so no token is requested.
        when (owner.dataContract.scenario) {
            Scenarios.ManualPayScenario -> {
                owner.requestPaymentTokenWithPurchase(paymentToolInfo, isAutoPay)
            }
            Scenarios.AutoPayScenario -> {
                owner.requestPaymentTokenWithOrderId(paymentToolInfo, isAutoPay)
            }
            else -> {}
        }
    }
}
