// Stand-in for Google Play Billing's BillingClient (billing 5.x API, SkuDetails flavour): a store that connects but sells nothing: no product is listed, nothing is owned, a purchase flow ends BILLING_UNAVAILABLE.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingPurchases) throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new BillingClient(context, listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Results reach the listeners on the main thread, as with the real client. */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected final Context context;
    protected final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean connected;

    protected BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready: call startConnection first.");
    }

    public void startConnection(BillingClientStateListener listener) {
        // The client counts as ready at once, and setup always reports OK, unlike Play Billing,
        // which binds to the Play Store service and can report a failed setup or a later
        // disconnection.
        connected = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!connected) return disconnected();
        // The answer depends only on the feature string: subscriptions always count as supported,
        // unlike Play Billing, which asks the Play Store whether this device and account support
        // the feature.
        return FeatureType.SUBSCRIPTIONS.equals(feature)
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.BILLING_UNAVAILABLE, "Unknown feature " + feature);
    }

    /** No product is listed in this store: every query answers an empty list. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        BillingResult r = connected ? result(BillingResponseCode.OK, "") : disconnected();
        mainHandler.post(() -> listener.onSkuDetailsResponse(r, new ArrayList<>()));
    }

    /** Nothing is owned. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult r = connected ? result(BillingResponseCode.OK, "") : disconnected();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(r, new ArrayList<>()));
    }

    /** Nothing was ever bought. */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        BillingResult r = connected ? result(BillingResponseCode.OK, "") : disconnected();
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(r, new ArrayList<>()));
    }

    /** No purchase can be made here: the flow ends BILLING_UNAVAILABLE, returned and told to the purchases listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult r = connected
                ? result(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is not available on this device.")
                : disconnected();
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(r, null));
        return r;
    }

    /** Only owned items can be consumed, and nothing is owned. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult r = connected ? result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.") : disconnected();
        mainHandler.post(() -> listener.onConsumeResponse(r, params.getPurchaseToken()));
    }

    /** Only owned items can be acknowledged, and nothing is owned. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult r = connected ? result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.") : disconnected();
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(r));
    }
}
