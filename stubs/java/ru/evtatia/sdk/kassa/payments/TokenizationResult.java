// Stand-in for the YooKassa payment SDK's TokenizationResult: the payment token that the tokenize screen returned.
package ru.evtatia.sdk.kassa.payments;

public final class TokenizationResult {
    private final String paymentToken;

    public TokenizationResult(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public String getPaymentToken() {
        return paymentToken;
    }
}
