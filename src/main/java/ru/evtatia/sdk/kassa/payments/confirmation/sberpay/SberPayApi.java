/*
 * Declares the SberPay confirmation service. It has an availability check, a reset, and a Kotlin
 * suspend confirmPayment that takes a payment id and URL and yields a SberPayResult.
 */
package ru.evtatia.sdk.kassa.payments.confirmation.sberpay;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * API for SberPay payment purpose
 */
public interface SberPayApi {
    boolean isAvailable();

    void reset();

    @Nullable
    Object confirmPayment(@NotNull String paymentId,
                          @NotNull String url,
                          @NotNull Continuation<? super SberPayResult> continuation);
}
