/*
 * Holds the Gson-parsed card list response and converts it to the domain ListOfCardsResponseBody.
 * JSON keys come from the companion constants, which also name the missing field in
 * RequiredFieldException. Conversion requires sessionId and userInfo, nested DTOs convert
 * themselves, and the other fields pass through as nullable.
 */
package app.payment

import com.google.gson.annotations.SerializedName

import spay.sdk.domain.model.response.ListOfCardsResponseBody

internal data class ListOfCardsDto(
        @SerializedName(SESSION_ID_FIELD)
        private val sessionId: String?,
        @SerializedName(USER_INFO_FIELD)
        private val userInfo: UserInfoDto?,
        @SerializedName(ORDER_AMOUNT_FIELD)
        private val orderAmount: OrderAmountDto?,
        @SerializedName(PAYMENT_TOOL_INFO_FIELD)
        private val paymentToolInfos: List<PaymentToolInfoDto>?,
        @SerializedName(MERCHANT_NAME_FIELD)
        private val merchantName: String?,
        @SerializedName(MERCHANT_LOGO_URL_FIELD)
        private val logoUrl: String?
) : ResponseBodyMapper<ListOfCardsResponseBody> {

        /**
         * Prints values under labels that differ from the property names, for example
         * merchantLogoUrl for logoUrl and userInfoDto for userInfo.
         */
        override fun toString(): String {
                return "ListOfCardsResponseBodyDto" +
                        "(sessionId=$sessionId," +
                        " userInfoDto=$userInfo," +
                        " orderAmountDto=$orderAmount," +
                        " paymentToolInfoDto=$paymentToolInfos," +
                        " merchantName=$merchantName," +
                        " merchantLogoUrl=$logoUrl)"
        }

        override fun toDomain(): ListOfCardsResponseBody {
                return ListOfCardsResponseBody(
                        sessionId = sessionId ?: throw RequiredFieldException(SESSION_ID_FIELD),
                        userInfo = userInfo?.toDomain() ?: throw RequiredFieldException("userInfoDto"),
                        orderAmount = orderAmount?.toOrderAmount(),
                        paymentToolInfo = paymentToolInfos?.map { it.toPaymentToolInfo() },
                        merchantName = merchantName,
                        merchantLogoUrl = logoUrl
                )
        }

        internal companion object {

                const val SESSION_ID_FIELD = "sessionId"
                const val USER_INFO_FIELD = "userInfo"
                const val ORDER_AMOUNT_FIELD = "orderAmount"
                const val PAYMENT_TOOL_INFO_FIELD = "paymentToolInfo"
                const val MERCHANT_NAME_FIELD = "merchantName"
                const val MERCHANT_LOGO_URL_FIELD = "logoUrl"
        }
}
