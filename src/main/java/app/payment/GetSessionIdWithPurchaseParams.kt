/*
 * Wraps an authorization string and a purchase request body for a session-id request. Equality and
 * hashing use both values, so two instances with equal fields match as map keys.
 */
package app.payment

import spay.sdk.domain.model.request.SessionIdWithPurchaseRequestBody

class GetSessionIdWithPurchaseParams (
    val authorization: String,
    private val sessionIdWithPurchaseRequestBody: SessionIdWithPurchaseRequestBody,
) {

    /**
     * Exposes the private body read-only; equals, hashCode and toString all go through this
     * getter.
     */
    val requestBody
        get() = sessionIdWithPurchaseRequestBody

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetSessionIdWithPurchaseParams) return false

        if (authorization != other.authorization) return false
        if (requestBody != other.requestBody) return false

        return true
    }

    override fun hashCode(): Int {
        var result = authorization.hashCode()
        // The usual 31-multiplier combination keeps hashCode consistent with equals over the same
        // two fields.
        result = 31 * result + requestBody.hashCode()
        return result
    }

    override fun toString(): String {
        return "GetSessionIdWithPurchaseUseCaseRequestParams(authorization=$authorization, sessionIdWithPurchaseRequestBody=$requestBody)"
    }

}
