// Stand-in for the SPay SDK's request bodies (spay.sdk.domain.model.request.*), with the fields app/payment's
// PaymentViewModel builds them from; app.payment's PaymentApi, SPayApi and request params carry them.
package spay.sdk.domain.model.request

import app.payment.MerchantDataWithPurchase

data class SessionIdWithOrderIdRequestBody(
    val returnUrl: String,
    val merchantLogin: String?,
    val orderId: String
)

data class SessionIdWithPurchaseRequestBody(
    val returnUrl: String,
    val merchantLogin: String?,
    val purchase: MerchantDataWithPurchase.Purchase
)

data class PaymentTokenWithOrderIdRequestBody(
    val sessionId: String,
    val deviceParams: String,
    val cardId: Int,
    val confirm: Boolean,
    val merchantLogin: String?,
    val orderId: String
)

data class PaymentTokenWithPurchaseRequestBody(
    val sessionId: String,
    val deviceParams: String,
    val cardId: Int,
    val confirm: Boolean,
    val merchantLogin: String?,
    val purchase: MerchantDataWithPurchase.Purchase
)

data class ListOfCardsWithOrderIdRequestBody(
    val returnUrl: String,
    val sessionIdWithOrderIdRequestBody: SessionIdWithOrderIdRequestBody?,
    val sessionId: String,
    val paymentType: String,
    val merchantLogin: String?,
    val orderId: String
)

data class ListOfCardsWithPurchaseRequestBody(
    val returnUrl: String,
    val sessionIdWithPurchaseRequestBody: SessionIdWithPurchaseRequestBody?,
    val sessionId: String,
    val paymentType: String,
    val merchantLogin: String?,
    val purchase: MerchantDataWithPurchase.Purchase
)

data class PaymentBnplPlanRequestBody(
    val returnUrl: String,
    val sessionIdWithOrderIdRequestBody: SessionIdWithOrderIdRequestBody?,
    val sessionId: String,
    val paymentType: String,
    val merchantLogin: String?,
    val orderId: String
)

/** Only its type is named (the payment order request of PaymentApi/SPayApi). */
class PaymentOrderRequestBody
