// Stand-in for the YooKassa payment SDK's checkoutParameters.PaymentMethodType.
package ru.evtatia.sdk.kassa.payments.checkoutParameters;

public enum PaymentMethodType {
    BANK_CARD
}
