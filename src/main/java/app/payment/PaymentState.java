package app.payment;

import java.util.List;
import java.util.Map;

import kotlinx.coroutines.flow.StateFlow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import spay.sdk.domain.model.Scenarios;
import spay.sdk.domain.model.response.ContentResponse;
import spay.sdk.domain.model.response.ListOfCardsResponseBody;
import spay.sdk.domain.model.response.OrderScreenDataResponse;
import spay.sdk.domain.model.response.PaymentPlanBnplResponseBody;
import spay.sdk.domain.model.response.PaymentToolInfo;
import spay.sdk.domain.model.response.SessionIdResponseBody;

/**
 * Contract for the shared payment session state: the scenario, request headers, session and
 * merchant ids, order data, selected and BNPL plans, card data and the stored server responses.
 * Callers read values through getters and record progress through matching setters. Headers and
 * order screen data are exposed as StateFlow, so observers see each new value.
 */
public interface PaymentState {

    @NotNull Scenarios getScenario();

    @NotNull StateFlow<Map<String, String>> getHeaders();

    @Nullable List<PaymentToolInfo> getPaymentTools();

    boolean isPaymentInProgress();

    /**
     * Стейтфлоу информации по заказу
     */
    @NotNull StateFlow<OrderScreenDataResponse> getOrderScreenData();

    boolean isSessionActive();

    boolean isBnplAvailable();

    @Nullable MerchantDataWithOrderId getPaymentMethod();

    @Nullable PaymentPlan getSelectedPlan();

    @Nullable PaymentPlan getBnplPlan();

    @Nullable MerchantDataWithPurchase getCardData();

    void setStatusCode(int code);

    void setPaymentMethod(@Nullable MerchantDataWithOrderId paymentMethod);

    @Nullable String getOrderId();

    /**
     * Names the stored responses that setResponseType refers to. ALL_RESPONSES and ALL are
     * separate constants, so code that switches on this enum must handle both.
     */
    enum ResponseType {
        SESSION_ID,
        LIST_OF_CARDS,
        BNPL_PLAN,
        ALL_RESPONSES,
        ALL
    }

    void setBnplPlan(@Nullable PaymentPlan plan);

    void setSelectedPlan(@Nullable PaymentPlan plan);

    void setCardData(@Nullable MerchantDataWithPurchase cardData);

    /**
     * These three response setters require non-null values while their getters return nullable
     * ones, so a response can't be cleared through these setters.
     */
    void setSessionIdResponse(@NotNull ContentResponse<SessionIdResponseBody> response);

    void setListOfCardsResponse(@NotNull ContentResponse<ListOfCardsResponseBody> response);

    /**
     * Accepts null, unlike the order data getter, which returns a non-null StateFlow.
     */
    void setOrderScreenData(@Nullable OrderScreenDataResponse orderScreenData);

    void setPaymentInProgress(boolean isPaymentInProgress);

    void setBnplPlanResponse(@NotNull ContentResponse<PaymentPlanBnplResponseBody> response);

    @NotNull String getSessionId();

    /**
     * Returns a boxed Integer that may be null, so callers must check for null before unboxing or
     * a NullPointerException follows.
     */
    @Nullable Integer getAttemptCount();

    @Nullable ContentResponse<SessionIdResponseBody> getSessionIdResponse();

    @NotNull String getMerchantId();

    @Nullable ContentResponse<ListOfCardsResponseBody> getListOfCardsResponse();

    @Nullable ContentResponse<PaymentPlanBnplResponseBody> getBnplPlanResponse();

    void setHeaders(@NotNull Map<String, String> headers);

    void setOrderId(@Nullable String orderId);

    void setResponseType(@NotNull ResponseType responseType);
}
