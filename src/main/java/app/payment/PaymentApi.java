/*
 * Declares the network calls of the payment flow in Kotlin's suspend-function form as seen from
 * Java: each call takes a String first argument, a request body and a Continuation that receives a
 * ContentResponse wrapping the typed response body. Most calls come in pairs that fetch the same
 * data either by order id or by purchase details, for session ids, card lists and payment tokens,
 * alongside creating a payment order and fetching a plan. The Object return is either the finished
 * result or the coroutine suspension marker, so Java callers must not treat it as the response
 * directly.
 */
package app.payment;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spay.sdk.domain.model.request.ListOfCardsWithOrderIdRequestBody;
import spay.sdk.domain.model.request.ListOfCardsWithPurchaseRequestBody;
import spay.sdk.domain.model.request.PaymentBnplPlanRequestBody;
import spay.sdk.domain.model.request.PaymentOrderRequestBody;
import spay.sdk.domain.model.request.PaymentTokenWithOrderIdRequestBody;
import spay.sdk.domain.model.request.PaymentTokenWithPurchaseRequestBody;
import spay.sdk.domain.model.request.SessionIdWithOrderIdRequestBody;
import spay.sdk.domain.model.request.SessionIdWithPurchaseRequestBody;
import spay.sdk.domain.model.response.ContentResponse;
import spay.sdk.domain.model.response.ListOfCardsResponseBody;
import spay.sdk.domain.model.response.PaymentOrderResponseBody;
import spay.sdk.domain.model.response.PaymentPlanBnplResponseBody;
import spay.sdk.domain.model.response.PaymentTokenResponseBody;
import spay.sdk.domain.model.response.SessionIdResponseBody;

public interface PaymentApi {
    @Nullable
    Object createPaymentOrder(@NotNull String str, @NotNull PaymentOrderRequestBody paymentOrderRequestBody, @NotNull Continuation<? super ContentResponse<PaymentOrderResponseBody>> continuation);

    @Nullable
    Object getBnplPlan(@NotNull String str, @NotNull PaymentBnplPlanRequestBody paymentBnplPlanRequestBody, @NotNull Continuation<? super ContentResponse<PaymentPlanBnplResponseBody>> continuation);

    /**
     * The two token calls share PaymentTokenResponseBody, so callers handle either lookup path the
     * same way after the call.
     */
    @Nullable
    Object getPaymentTokenByOrderId(@NotNull String str, @NotNull PaymentTokenWithOrderIdRequestBody paymentTokenWithOrderIdRequestBody, @NotNull Continuation<? super ContentResponse<PaymentTokenResponseBody>> continuation);

    @Nullable
    Object getPaymentTokenByPurchase(@NotNull String str, @NotNull PaymentTokenWithPurchaseRequestBody paymentTokenWithPurchaseRequestBody, @NotNull Continuation<? super ContentResponse<PaymentTokenResponseBody>> continuation);

    /**
     * Both session-id calls resolve to SessionIdResponseBody and differ only in the request body
     * they send.
     */
    @Nullable
    Object getSessionIdByOrderId(@NotNull String str, @NotNull SessionIdWithOrderIdRequestBody sessionIdWithOrderIdRequestBody, @NotNull Continuation<? super ContentResponse<SessionIdResponseBody>> continuation);

    @Nullable
    Object getSessionIdByPurchase(@NotNull String str, @NotNull SessionIdWithPurchaseRequestBody sessionIdWithPurchaseRequestBody, @NotNull Continuation<? super ContentResponse<SessionIdResponseBody>> continuation);

    @Nullable
    Object listCardsByOrderId(@NotNull String str, @NotNull ListOfCardsWithOrderIdRequestBody listOfCardsWithOrderIdRequestBody, @NotNull Continuation<? super ContentResponse<ListOfCardsResponseBody>> continuation);

    @Nullable
    Object listCardsByPurchase(@NotNull String str, @NotNull ListOfCardsWithPurchaseRequestBody listOfCardsWithPurchaseRequestBody, @NotNull Continuation<? super ContentResponse<ListOfCardsResponseBody>> continuation);

    /**
     * Unlike the others, this call accepts a null String and takes an untyped Continuation, so its
     * result type is not fixed by this interface.
     */
    @Nullable
    Object requestSession(@Nullable String str, @NotNull Continuation continuation);
}
