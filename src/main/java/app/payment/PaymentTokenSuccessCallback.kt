/*
 * Forwards the owner's payment token as a success to SPayButton's callback, if one is set; an
 * owner that is not Success fails the cast.
 */
package app.payment

import spay.sdk.api.PaymentTokenResult
import spay.sdk.view.SPayButton

internal class PaymentTokenSuccessCallback(private val owner: PaymentResult2) : () -> Unit {
    override fun invoke() {
        SPayButton.paymentTokenCallback?.invoke(
            PaymentTokenResult.Success((owner as PaymentResult2.Success).paymentTokenResponseBody.paymentToken)
        )
    }
}
