// Stand-in for the SPay SDK's merchant token callback result (spay.sdk.api.PaymentTokenResult).
package spay.sdk.api

sealed class PaymentTokenResult {
    data class Success(val paymentToken: String) : PaymentTokenResult()
}
