// Stand-in for the SPay SDK's payment button (spay.sdk.view.SPayButton): only its static state is used here, the
// payment sub-component that the SDK's sheets take their view-model factories from, and the merchant's token callback.
package spay.sdk.view;

import androidx.annotation.Nullable;

import app.payment.PaymentSubComponent;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import spay.sdk.api.PaymentTokenResult;

public final class SPayButton {
    @Nullable public static PaymentSubComponent paymentSubComponent;

    @Nullable public static Function1<PaymentTokenResult, Unit> paymentTokenCallback;

    private SPayButton() {
    }

    @Nullable
    public static PaymentSubComponent getPaymentSubComponent() {
        return paymentSubComponent;
    }

    /** Ends the payment session: the sub-component of that session goes away. */
    public static void clearSubComponent() {
        paymentSubComponent = null;
    }
}
