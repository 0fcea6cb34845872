package app.payment

import com.google.gson.annotations.SerializedName
import spay.sdk.domain.model.response.PaymentToolInfo

/**
 * DTO-класс информации о платежном методе.
 * @property productName Наименование платежной карты/счета клиента
 * @property paymentId Идентификатор платежной карты/счета клиента
 * @property priorityCard Является ли карта/счет приоритетным (true/false)
 * @property paymentSourceType Тип источника платежа
 * @property financialProductId ID финансового продукта
 * @property cardNumber Номер карты
 * @property paymentSystemType Тип платежной системы
 * @property cardLogoUrl Логотип карты
 */
internal data class PaymentToolInfoDto(
    @SerializedName("productName")
    private val productName: String?,
    @SerializedName("paymentId")
    private val paymentId: Int?,
    @SerializedName("priorityCard")
    private val priorityCard: Boolean?,
    @SerializedName("paymentSourceType")
    private val paymentSourceType: String?,
    @SerializedName("financialProductId")
    private val financialProductId: String?,
    @SerializedName("cardNumber")
    private val cardNumber: String?,
    @SerializedName("paymentSystemType")
    private val paymentSystemType: String?,
    @SerializedName("cardLogoUrl")
    private val cardLogoUrl: String?
) : ResponseMapper<PaymentToolInfo> {
    /**
     * Throws on the first missing required field, in argument order. The last four fields may stay
     * null.
     */
    override fun toPaymentToolInfo(): PaymentToolInfo {
        return PaymentToolInfo(
            productName = productName ?: throw RequiredFieldException("productName"),
            paymentId = paymentId ?: throw RequiredFieldException("paymentId"),
            priorityCard = priorityCard ?: throw RequiredFieldException("priorityCard"),
            paymentSourceType = paymentSourceType ?: throw RequiredFieldException("paymentSourceType"),
            financialProductId = financialProductId,
            cardNumber = cardNumber,
            paymentSystemType = paymentSystemType,
            cardLogoUrl = cardLogoUrl
        )
    }
}
