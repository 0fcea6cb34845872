/*
 * Declares two Kotlin suspend calls keyed by a token string. One fetches SbpBankInfo and the other
 * SbpPaymentInfo, each wrapped in an ApiResult.
 */
package ru.evtatia.sdk.kassa.payments.confirmation.sbp;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.evtatia.sdk.kassa.payments.model.ApiResult;
import ru.evtatia.sdk.kassa.payments.model.SbpBankInfo;
import ru.evtatia.sdk.kassa.payments.model.SbpPaymentInfo;

public interface SbpPaymentApi {
    @Nullable
    Object getBankList(@NotNull String token,
                       @NotNull Continuation<? super ApiResult<SbpBankInfo>> continuation);

    /**
     * When the call suspends, the continuation receives the ApiResult later; otherwise the
     * ApiResult is returned directly.
     */
    @Nullable
    Object getPaymentStatus(@NotNull String token,
                            @NotNull Continuation<? super ApiResult<SbpPaymentInfo>> continuation);
}
