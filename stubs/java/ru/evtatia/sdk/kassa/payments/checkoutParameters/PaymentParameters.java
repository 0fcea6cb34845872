// Stand-in for the YooKassa payment SDK's checkoutParameters.PaymentParameters: what is paid for, to which shop, and how.
package ru.evtatia.sdk.kassa.payments.checkoutParameters;

import java.util.Set;

/**
 * Holds the twelve checkout settings as public final fields, each stored unchecked by the
 * constructor, so any may be null; the set of payment method types is kept by reference, not
 * copied.
 */
public final class PaymentParameters {
    public final Amount amount;
    public final String title;
    public final String subtitle;
    public final String clientApplicationKey;
    public final String shopId;
    public final SavePaymentMethod savePaymentMethod;
    public final Set<PaymentMethodType> paymentMethodTypes;
    public final String gatewayId;
    public final String customReturnUrl;
    public final String userPhoneNumber;
    public final GooglePayParameters googlePayParameters;
    public final String customerId;

    public PaymentParameters(Amount amount, String title, String subtitle, String clientApplicationKey, String shopId,
                             SavePaymentMethod savePaymentMethod, Set<PaymentMethodType> paymentMethodTypes,
                             String gatewayId, String customReturnUrl, String userPhoneNumber,
                             GooglePayParameters googlePayParameters, String customerId) {
        this.amount = amount;
        this.title = title;
        this.subtitle = subtitle;
        this.clientApplicationKey = clientApplicationKey;
        this.shopId = shopId;
        this.savePaymentMethod = savePaymentMethod;
        this.paymentMethodTypes = paymentMethodTypes;
        this.gatewayId = gatewayId;
        this.customReturnUrl = customReturnUrl;
        this.userPhoneNumber = userPhoneNumber;
        this.googlePayParameters = googlePayParameters;
        this.customerId = customerId;
    }
}
