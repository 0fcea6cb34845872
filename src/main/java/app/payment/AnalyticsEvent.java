/*
 * Enumerates analytics events, each constant paired with the text name stored in eventName.
 * Lifecycle, payment outcome, BNPL, error and SDK entry-point events share one type, so code that
 * reports an event can pass a single enum value and read its name from the final field.
 */
package app.payment;

import org.jetbrains.annotations.NotNull;

public enum AnalyticsEvent {
    EMPTY(""),
    BANK_APP_FOUND("BankAppFound"),
    NO_BANK_APP_FOUND("NoBankAppFound"),
    AUTH_VIEW_APPEARED("AuthViewAppeared"),
    PAY_VIEW_APPEARED("PayViewAppeared"),
    PAY_CONFIRMED_BY_USER("PayConfirmedByUser"),
    CARD_VIEW_APPEARED("CardViewAppeared"),
    MANUALLY_CLOSED("ManuallyClosed"),
    SUCCESSFUL_PAYMENT("SuccessfulPayment"),
    UNSUCCESSFUL_PAYMENT("UnsuccessfulPayment"),
    BANK_APP_AUTH_SUCCESS("BankAppAuthSuccess"),
    BANK_APP_AUTH_FAILED("BankAppAuthFailed"),
    SDK_VERSION("SDKVersion"),
    PERMISSIONS_NOT_GRANTED("PermissionsNotGranted"),
    PERMISSIONS_GRANTED("PermissionsGranted"),
    PAYMENT_IN_PROCESSING("PaymentInProcessing"),
    NO_INTERNET_CONNECTION("NoInternetConnection"),
    SESSION_SUCCESSFULLY_RESTORED("SessionSuccessfullyRestored"),
    SESSION_EXPIRED("SessionExpired"),
    SECURITY_CHECK_FAILED("SecurityCheckFailed"),
    /**
     * The stored name is UnknownException, not a form of the constant name, so matching on name()
     * and matching on eventName give different strings for this constant.
     */
    UNKNOWN_ERROR("UnknownException"),
    BNPL_VIEW_APPEARED("BnplViewAppeared"),
    BNPL_CONFIRMED_BY_USER("BnplConfirmedByUser"),
    BNPL_DECLINED_BY_USER("BnplDeclinedByUser"),
    PAY_WITH_BNPL_CONFIRMED_BY_USER("PayWithBnplConfirmedByUser"),
    PAY_WITH_BNPL_FAILED("PayWithBnplFailed"),
    ERROR_404("Error404"),
    DECODE_ERROR("DecodeError"),
    TIMEOUT_ERROR("TimeoutError"),
    IS_READY_FOR_SPAY_SDK("IsReadyForSPaySdk"),
    GET_PAYMENT_TOKEN_DATA("GetPaymentTokenData"),
    PAY_DATA("PayData"),
    PAY_WITH_ORDER_ID_DATA("PayWithOrderIdData"),
    SETUP("Setup"),
    AUTHORIZATION_URI("AuthorizationUri"),
    PAY_WITH_BNPL_CONTRACT_VIEW("PayWithBnplContractView"),
    PAY_WITH_BNPL_AGREEMENT_VIEW("PayWithBnplAgreementView"),
    GET_PAYMENT_TOKEN_DATA_ERROR("GetPaymentTokenDataError");

    /**
     * Set once by the constructor from the literal beside each constant and never reassigned,
     * since the field is final.
     */
    @NotNull
    public final String eventName;

    AnalyticsEvent(String eventName) {
        this.eventName = eventName;
    }
}
