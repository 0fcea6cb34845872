// Stand-in for the YooKassa payment SDK's Checkout (renamed package ru.evtatia.sdk.kassa.payments): the tokenize and 3-D Secure screens are CheckoutActivity, which takes no payment and ends cancelled.
package ru.evtatia.sdk.kassa.payments;

import android.content.Context;
import android.content.Intent;

import ru.evtatia.sdk.kassa.payments.checkoutParameters.PaymentMethodType;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.PaymentParameters;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.TestParameters;

public final class Checkout {
    /** Result extra of a successful tokenization. */
    public static final String EXTRA_PAYMENT_TOKEN = "ru.evtatia.sdk.kassa.payments.extra.PAYMENT_TOKEN";

    private Checkout() {
    }

    public static Intent createTokenizeIntent(Context context, PaymentParameters paymentParameters, TestParameters testParameters) {
        return new Intent(context, CheckoutActivity.class);
    }

    public static Intent createConfirmationIntent(Context context, String confirmationUrl, PaymentMethodType paymentMethodType,
                                                  String clientApplicationKey, String shopId) {
        return new Intent(context, CheckoutActivity.class);
    }

    public static TokenizationResult createTokenizationResult(Intent data) {
        return new TokenizationResult(data.getStringExtra(EXTRA_PAYMENT_TOKEN));
    }
}
