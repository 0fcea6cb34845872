// Stand-in for the YooKassa payment SDK's checkoutParameters.SavePaymentMethod.
package ru.evtatia.sdk.kassa.payments.checkoutParameters;

public enum SavePaymentMethod {
    USER_SELECTS
}
