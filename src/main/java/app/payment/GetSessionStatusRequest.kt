/*
 * Request holder that hand-writes equals, hashCode and toString over authorization and sessionId,
 * giving it value semantics.
 */
package app.payment

internal class GetSessionStatusRequest(val authorization: String?) {
    val sessionId: String? = null
    override fun toString(): String {
        return "GetSessionStatusRequest(authorization=$authorization, sessionId=$sessionId)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetSessionStatusRequest) return false
        if (authorization != other.authorization) return false
        if (sessionId != other.sessionId) return false
        return true
    }

    override fun hashCode(): Int {
        // Null fields count as 0, so the result is 31 * hash(authorization) + hash(sessionId);
        // with both fields null it is 0.
        var result = authorization?.hashCode() ?: 0
        result = 31 * result + (sessionId?.hashCode() ?: 0)
        return result
    }
}
