// Stand-in for the SPay SDK's payment state holder (app.payment.PaymentStateImpl): plain fields behind the
// PaymentState interface; the order screen data and the headers are StateFlows, so collectors see each change.
package app.payment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import spay.sdk.domain.model.Scenarios;
import spay.sdk.domain.model.response.ContentResponse;
import spay.sdk.domain.model.response.ListOfCardsResponseBody;
import spay.sdk.domain.model.response.OrderScreenDataResponse;
import spay.sdk.domain.model.response.PaymentPlanBnplResponseBody;
import spay.sdk.domain.model.response.PaymentToolInfo;
import spay.sdk.domain.model.response.SessionIdResponseBody;

public final class PaymentStateImpl implements PaymentState {
    private final MutableStateFlow<Map<String, String>> headers = StateFlowKt.MutableStateFlow(Collections.<String, String>emptyMap());
    private final MutableStateFlow<OrderScreenDataResponse> orderScreenData = StateFlowKt.MutableStateFlow(null);
    private Scenarios scenario = Scenarios.ManualPayScenario;
    private boolean paymentInProgress;
    private int statusCode;
    private int attempts;
    private MerchantDataWithOrderId paymentMethod;
    private MerchantDataWithPurchase cardData;
    private PaymentPlan selectedPlan;
    private PaymentPlan bnplPlan;
    private String orderId;
    private ContentResponse<SessionIdResponseBody> sessionIdResponse;
    private ContentResponse<ListOfCardsResponseBody> listOfCardsResponse;
    private ContentResponse<PaymentPlanBnplResponseBody> bnplPlanResponse;
    private ResponseType responseType = ResponseType.ALL;

    @Override public Scenarios getScenario() { return scenario; }

    @Override public StateFlow<Map<String, String>> getHeaders() { return headers; }

    @Override public void setHeaders(Map<String, String> headers) { this.headers.setValue(headers); }

    @Override public List<PaymentToolInfo> getPaymentTools() {
        ListOfCardsResponseBody cards = listOfCardsResponse == null ? null : listOfCardsResponse.getContent();
        return cards == null ? null : cards.getPaymentToolInfo();
    }

    @Override public boolean isPaymentInProgress() { return paymentInProgress; }

    @Override public void setPaymentInProgress(boolean isPaymentInProgress) { this.paymentInProgress = isPaymentInProgress; }

    @Override public StateFlow<OrderScreenDataResponse> getOrderScreenData() { return orderScreenData; }

    @Override public void setOrderScreenData(OrderScreenDataResponse orderScreenData) { this.orderScreenData.setValue(orderScreenData); }

    /** A session is active once a session id came back. */
    @Override public boolean isSessionActive() { return !getSessionId().isEmpty(); }

    /** BNPL is available when the plan answer says it is enabled. */
    @Override public boolean isBnplAvailable() {
        PaymentPlanBnplResponseBody plan = bnplPlanResponse == null ? null : bnplPlanResponse.getContent();
        return plan != null && plan.isBnplEnabled();
    }

    @Override public MerchantDataWithOrderId getPaymentMethod() { return paymentMethod; }

    @Override public void setPaymentMethod(MerchantDataWithOrderId paymentMethod) {
        this.paymentMethod = paymentMethod;
        if (paymentMethod != null) {
            scenario = Scenarios.AutoPayScenario;
            orderId = paymentMethod.getOrderId();
        }
    }

    @Override public MerchantDataWithPurchase getCardData() { return cardData; }

    @Override public void setCardData(MerchantDataWithPurchase cardData) {
        this.cardData = cardData;
        if (cardData != null) {
            scenario = Scenarios.ManualPayScenario;
        }
    }

    @Override public PaymentPlan getSelectedPlan() { return selectedPlan; }

    @Override public void setSelectedPlan(PaymentPlan plan) { this.selectedPlan = plan; }

    @Override public PaymentPlan getBnplPlan() { return bnplPlan; }

    @Override public void setBnplPlan(PaymentPlan plan) { this.bnplPlan = plan; }

    @Override public void setStatusCode(int code) {
        this.statusCode = code;
        attempts++;
    }

    @Override public String getOrderId() { return orderId; }

    @Override public void setOrderId(String orderId) { this.orderId = orderId; }

    @Override public void setSessionIdResponse(ContentResponse<SessionIdResponseBody> response) { this.sessionIdResponse = response; }

    @Override public ContentResponse<SessionIdResponseBody> getSessionIdResponse() { return sessionIdResponse; }

    @Override public void setListOfCardsResponse(ContentResponse<ListOfCardsResponseBody> response) { this.listOfCardsResponse = response; }

    @Override public ContentResponse<ListOfCardsResponseBody> getListOfCardsResponse() { return listOfCardsResponse; }

    @Override public void setBnplPlanResponse(ContentResponse<PaymentPlanBnplResponseBody> response) { this.bnplPlanResponse = response; }

    @Override public ContentResponse<PaymentPlanBnplResponseBody> getBnplPlanResponse() { return bnplPlanResponse; }

    @Override public String getSessionId() {
        SessionIdResponseBody body = sessionIdResponse == null ? null : sessionIdResponse.getContent();
        String id = body == null ? null : body.getSessionId();
        return id == null ? "" : id;
    }

    /** Attempts are counted by the status codes set: none before the first answer. */
    @Override public Integer getAttemptCount() { return attempts == 0 ? null : attempts; }

    /** The merchant is the one whose data the payment was started with. */
    @Override public String getMerchantId() {
        String login = paymentMethod != null ? paymentMethod.getMerchantLogin() : cardData != null ? cardData.getMerchantLogin() : null;
        return login == null ? "" : login;
    }

    @Override public void setResponseType(ResponseType responseType) { this.responseType = responseType; }
}
