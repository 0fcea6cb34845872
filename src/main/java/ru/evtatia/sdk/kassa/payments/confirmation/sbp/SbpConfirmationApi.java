/*
 * Declares two Kotlin suspend calls that yield an SbpConfirmationResult: one confirms by invoice
 * id, the other by payment id with a payment token. From Java, each call returns the result or the
 * suspension marker.
 */
package ru.evtatia.sdk.kassa.payments.confirmation.sbp;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SbpConfirmationApi {
    @Nullable
    Object confirmInvoice(@NotNull String invoiceId,
                          @NotNull Continuation<? super SbpConfirmationResult> continuation);

    @Nullable
    Object confirmPayment(@NotNull String paymentId,
                          @NotNull String paymentToken,
                          @NotNull Continuation<? super SbpConfirmationResult> continuation);
}
