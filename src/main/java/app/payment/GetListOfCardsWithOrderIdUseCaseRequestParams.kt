/*
 * Pairs an authorization string with the card-list request body as one parameter object.
 */
package app.payment

import spay.sdk.domain.model.request.ListOfCardsWithOrderIdRequestBody

data class GetListOfCardsWithOrderIdUseCaseRequestParams(
    val authorization: String,
    val listOfCardsWithOrderIdRequestBody: ListOfCardsWithOrderIdRequestBody
)
