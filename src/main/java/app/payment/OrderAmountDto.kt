/*
 * Maps the amount and currency code from the Gson-parsed response into an OrderAmount, turning the
 * currency code into a display sign.
 */
package app.payment

import com.google.gson.annotations.SerializedName
import spay.sdk.domain.model.response.OrderAmount

internal data class OrderAmountDto(
    @SerializedName("amount")
    private val amount: Int?,
    @SerializedName("currency")
    private val currency: String?
) : ResponseMapper<OrderAmount> {

    /**
     * A currency equal to RUBLES_CODE becomes RUBLES_SIGN, any other code becomes "", and a null
     * currency stays null.
     */
    override fun toOrderAmount() = OrderAmount(
        amount = amount,
        currency = currency?.let { if (it == RUBLES_CODE) RUBLES_SIGN else "" }
    )

    companion object {
        private const val RUBLES_CODE = "643"
        private const val RUBLES_SIGN = "₽"
    }
}
