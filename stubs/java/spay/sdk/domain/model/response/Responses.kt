// Stand-in for the SPay SDK's response models (spay.sdk.domain.model.response.*), with the fields that app/payment's
// DTO mappers fill in and its state and screens read.
package spay.sdk.domain.model.response

import spay.sdk.domain.model.response.bnpl.ButtonBnpl
import spay.sdk.domain.model.response.bnpl.GraphBnpl

/** One API answer: the mapped body, the API error, and the HTTP code. */
class ContentResponse<T>(
    requestedData: T? = null,
    error: SPayApiError? = null,
    httpCode: Int
) {
    val content: T? = requestedData
    val errorResponse: SPayApiError? = error
    val code: Int = httpCode

    fun isContentSuccess(): Boolean = code in 200..299 && content != null

    fun isError(): Boolean = errorResponse != null
}

data class SPayApiError(
    val errorCode: String,
    val description: String
)

data class SessionIdResponseBody(
    val deeplink: String? = null,
    val state: String? = null,
    val sessionId: String? = null,
    val clientId: String? = null,
    val nonce: String? = null,
    val isBnplEnabled: Boolean? = null
)

data class UserInfo(
    val lastName: String,
    val firstName: String,
    val gender: Int?
)

data class OrderAmount(
    val amount: Int?,
    val currency: String?
)

data class PaymentToolInfo(
    val productName: String,
    val paymentId: Int,
    val priorityCard: Boolean,
    val paymentSourceType: String,
    val financialProductId: String?,
    val cardNumber: String?,
    val paymentSystemType: String?,
    val cardLogoUrl: String?
)

data class ListOfCardsResponseBody(
    val sessionId: String,
    val userInfo: UserInfo,
    val orderAmount: OrderAmount?,
    val paymentToolInfo: List<PaymentToolInfo>?,
    val merchantName: String?,
    val merchantLogoUrl: String?
)

data class PaymentTokenResponseBody(
    val paymentToken: String,
    val initiateBankInvoiceId: String?
)

data class PaymentOrderResponseBody(
    val operationId: String?,
    val errorCode: String?,
    val description: String?,
    val info: String?,
    val formUrl: String?,
    val redirect: String?,
    val termUrl: String?,
    val acsUrl: String?,
    val paReq: String?,
    val cReq: String?,
    val threeDSMethodUrl: String?,
    val threeDSMethodNotificationUrl: String?,
    val threeDSServerTransId: String?,
    val threeDSMethodData: String?,
    val acsRenderingType: String?,
    val acsSignedContent: String?
)

data class PaymentPlanBnplResponseBody(
    val buttonBnpl: ButtonBnpl?,
    val offerUrl: String?,
    val offerText: String?,
    val isBnplEnabled: Boolean,
    val graphBnpl: GraphBnpl?
)

data class OrderScreenDataResponse(
    val listOfCardsResponseBody: ListOfCardsResponseBody,
    val bnplPlanResponse: PaymentPlanBnplResponseBody?
)
