// Stand-in for the YooKassa payment SDK's checkoutParameters.GooglePayParameters (the defaults: no settings).
package ru.evtatia.sdk.kassa.payments.checkoutParameters;

public final class GooglePayParameters {
    public GooglePayParameters() {
    }
}
