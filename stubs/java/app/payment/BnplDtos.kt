// Stand-in for the SPay SDK's BNPL DTOs that GraphBnplDto and PaymentPlanBnplResponseBodyDto nest
// (app.payment.ButtonBnplDto, BnplPaymentDto).
package app.payment

import com.google.gson.annotations.SerializedName
import spay.sdk.domain.model.response.bnpl.BnplPayment
import spay.sdk.domain.model.response.bnpl.ButtonBnpl

data class ButtonBnplDto(
    @SerializedName("header") private val header: String?,
    @SerializedName("content") private val content: String?
) {
    fun toButtonBnpl() = ButtonBnpl(header, content)
}

data class BnplPaymentDto(
    @SerializedName("date") private val date: String?,
    @SerializedName("amount") private val amount: String?
) {
    fun toBnplPayment() = BnplPayment(date, amount)
}
