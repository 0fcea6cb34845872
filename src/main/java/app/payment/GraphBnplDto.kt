/*
 * Maps a Gson-parsed payment schedule into the domain GraphBnpl. Header and content are required,
 * the other fields may be null, and each payment is converted on its own.
 */
package app.payment

import com.google.gson.annotations.SerializedName
import spay.sdk.domain.model.response.bnpl.GraphBnpl

data class GraphBnplDto(
    @SerializedName("header") private val header: String?,

    @SerializedName("content") private val content: String?,

    @SerializedName("count") private val count: String?,

    @SerializedName("text") private val text: String?,

    @SerializedName("payments") private val payments: List<BnplPaymentDto>?,

    ): ResponseMapper<GraphBnpl> {

    override fun toGraphBnpl(): GraphBnpl {
        // Header is checked first, so when both fields are missing the exception names header.
        val resultHeader = this.header ?: throw RequiredFieldException("header")
        val resultContent = this.content ?: throw RequiredFieldException("content")
        val resultCount = this.count
        val resultText = this.text
        // Null payments stay null rather than becoming an empty list.
        val resultPayments = this.payments?.map { it.toBnplPayment() }

        return GraphBnpl(resultHeader, resultContent, resultCount, resultText, resultPayments)
    }
}
