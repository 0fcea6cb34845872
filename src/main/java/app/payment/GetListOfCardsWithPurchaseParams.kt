/*
 * Pairs an authorization value with a card-list request body.
 */
package app.payment

import spay.sdk.domain.model.request.ListOfCardsWithPurchaseRequestBody

data class GetListOfCardsWithPurchaseParams(
    val authorization: String,
    val listOfCardsWithPurchaseRequestBody: ListOfCardsWithPurchaseRequestBody
) {
    /**
     * The printed label is GetListOfCardsWithPurchaseUseCaseRequestParams rather than the class
     * name, and the authorization value is shown in full.
     */
    override fun toString(): String = "GetListOfCardsWithPurchaseUseCaseRequestParams(" +
            "authorization=${authorization}, " +
            "listOfCardsWithPurchaseRequestBody=${listOfCardsWithPurchaseRequestBody})"
}
