/*
 * Gson shape of the paymentToken reply and its conversion to the domain model.
 */
package app.payment

import com.google.gson.annotations.SerializedName
import spay.sdk.domain.model.response.PaymentTokenResponseBody

internal data class PaymentTokenResponseBodyDto(
    /**
     * payment token ID
     */
    @SerializedName("paymentToken")
    private val paymentToken: String?,
    /**
     * Invoice ID
     */
    @SerializedName("initiateBankInvoiceId")
    private val initiateBankInvoiceId: String?
) : ResponseMapper<PaymentTokenResponseBody> {

    /**
     * paymentToken is required, so a null or absent value throws RequiredFieldException naming it.
     * A missing initiateBankInvoiceId passes through as null.
     */
    override fun toDomain() =
        PaymentTokenResponseBody(
            paymentToken = paymentToken ?: throw RequiredFieldException("paymentToken"),
            initiateBankInvoiceId = initiateBankInvoiceId
        )
}
