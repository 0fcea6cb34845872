// Stand-in for the YooKassa payment SDK's checkoutParameters.TestParameters: whether the SDK logs.
package ru.evtatia.sdk.kassa.payments.checkoutParameters;

public final class TestParameters {
    public final boolean showLogs;

    public TestParameters(boolean showLogs) {
        this.showLogs = showLogs;
    }
}
