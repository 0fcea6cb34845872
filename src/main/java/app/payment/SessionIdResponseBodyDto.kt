/*
 * A Gson-mapped session-id response that converts to SessionIdResponseBody and requires every
 * field except the BNPL flag.
 */
package app.payment

import com.google.gson.annotations.SerializedName
import spay.sdk.domain.model.response.SessionIdResponseBody

data class SessionIdResponseBodyDto(
    @SerializedName("deeplink")
    private var deeplink: String?,
    @SerializedName("state")
    private var state: String?,
    @SerializedName("sessionId")
    private var sessionId: String?,
    @SerializedName("clientId")
    private var clientId: String?,
    @SerializedName("nonce")
    private var nonce: String?,
    @SerializedName("isBnplEnabled")
    private var isBnplEnabled: Boolean?,
) : ResponseMapper<SessionIdResponseBody> {
    /**
     * Arguments are evaluated in the order written, so the first null among deeplink, state,
     * sessionId, clientId and nonce throws a plain Exception with the same message for each;
     * isBnplEnabled is passed through and may stay null.
     */
    override fun toDomain(): SessionIdResponseBody =
        SessionIdResponseBody(
            deeplink = deeplink ?: throw Exception("Неверный запрос/ответ"),
            state = state ?: throw Exception("Неверный запрос/ответ"),
            sessionId = sessionId ?: throw Exception("Неверный запрос/ответ"),
            clientId = clientId ?: throw Exception("Неверный запрос/ответ"),
            nonce = nonce ?: throw Exception("Неверный запрос/ответ"),
            isBnplEnabled = isBnplEnabled,
        )
}
