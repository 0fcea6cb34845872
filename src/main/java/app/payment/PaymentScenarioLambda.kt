/*
 * Loads the card list for an order by the scenario stored in the view model's data contract:
 * manual pay asks with purchase data, auto pay with the order id, and both pass the same orderId
 * and sessionId.
 */
package app.payment

import spay.sdk.domain.model.Scenarios

class PaymentScenarioLambda (
    private val paymentInteractor: PaymentViewModel,
    private val orderId: String,
    private val sessionId: String
){
    suspend fun invoke() {
        when (paymentInteractor.dataContract.getScenario()) {
            Scenarios.ManualPayScenario -> {
                paymentInteractor.requestListOfCardsWithPurchase(orderId, sessionId)
            }
            Scenarios.AutoPayScenario -> {
                paymentInteractor.requestListOfCardsWithOrderId(orderId, sessionId)
            }
        }
    }
}
