/*
 * Holds the BNPL payment-plan response as Gson parses it, with every field nullable, and maps it
 * to the domain PaymentPlanBnplResponseBody by converting the nested button and graph DTOs.
 */
package app.payment

import com.google.gson.annotations.SerializedName

import spay.sdk.domain.model.response.PaymentPlanBnplResponseBody

data class PaymentPlanBnplResponseBodyDto(
    @SerializedName("buttonBnpl") val buttonBnpl: ButtonBnplDto?,
    @SerializedName("offerUrl") val offerUrl: String?,
    @SerializedName("offerText") val offerText: String?,
    @SerializedName("isBnplEnabled") val isBnplEnabled: Boolean?,
    @SerializedName("graphBnpl") val graphBnpl: GraphBnplDto?
) : ResponseBodyMapper<PaymentPlanBnplResponseBody> {
    override fun toResponseBody(): PaymentPlanBnplResponseBody {
        // Optional fields pass through as null, but a body without isBnplEnabled throws
        // RequiredFieldException rather than getting a default.
        return PaymentPlanBnplResponseBody(
            buttonBnpl = buttonBnpl?.toButtonBnpl(),
            offerUrl = offerUrl,
            offerText = offerText,
            isBnplEnabled = isBnplEnabled ?: throw RequiredFieldException("isBnplEnabled"),
            graphBnpl = graphBnpl?.toGraphBnpl(),
        )
    }
}
