/*
 * Routes in-app purchases through three channels and applies their rewards: the RuStore billing
 * client when RuStore reports purchases available, the Checkout card-payment SDK plus a payment
 * server when the buy_youmoney_rus remote flag is on and Game.countryRussia is set, and Google
 * Play Billing otherwise. Each channel ends in shared reward helpers that switch on the ad-free
 * subscription flag, raise and add hints, add coins or unlock a magazine through SharedPreferences
 * and the Game statics. Play state is loaded by connect(), which on a successful setup queries
 * owned items, prices and history and replays a purchase requested while disconnected; RuStore
 * readiness is polled alongside. A card payment keeps one request object across the tokenize
 * activity, the server call, the optional 3-D Secure step and the final reward.
 */
package com.obnevo.puzzlebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Debug;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.crosswordshop2.R;
import com.google.firebase.auth.FirebaseAuth;
import com.obnevo.puzzlebook.googleplay.CloudSaver;
import com.obnevo.puzzlebook.model.MagazineInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory;
import ru.rustore.sdk.billingclient.model.product.Product;
import ru.rustore.sdk.billingclient.model.product.ProductType;
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState;
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase;
import ru.rustore.sdk.billingclient.utils.pub.RuStoreBillingClientExtKt;
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException;
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;
import ru.evtatia.sdk.kassa.payments.Checkout;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.Amount;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.GooglePayParameters;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.PaymentMethodType;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.PaymentParameters;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.SavePaymentMethod;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.TestParameters;

/**
 * Registered as the purchase listener of the Play client built in connect(), so billing-flow
 * results arrive in onPurchasesUpdated; the static activityResult reaches the shared instance
 * through Game.bill.
 */
public class Billing implements PurchasesUpdatedListener {

    /**
     * Request code of the 3-D Secure confirmation activity opened by start3DSecure; activityResult
     * sends a RESULT_OK result for it to yookassaCheckComplete.
     */
    public static final int REQUEST_CODE_3D_SECURE = 8601;
    /**
     * The five card-payment request codes 8541 to 8545 must stay contiguous: activityResult routes
     * results to processYooKassaResult by a range check, and yookassaFinal picks the reward from
     * the same code, so a new code outside the range would reach neither.
     */
    public static final int REQUEST_CODE_FULL_VERSION = 8541;
    public static final int REQUEST_CODE_FULL_VERSION_ACTION = 8542;
    public static final int REQUEST_CODE_BUY_HINTS = 8543;
    public static final int REQUEST_CODE_BUY_100_HINTS = 8544;
    public static final int REQUEST_CODE_BUY_50_COINS = 8545;
    /**
     * Consumable sold on all three channels; each path credits 50 coins.
     */
    static final String SKU_50_COINS = "fifty_coins";
    /**
     * Passed to the Checkout SDK both when tokenizing a card and when opening the 3-D Secure
     * confirmation page.
     */
    private static final String MOBILE_SDK_TOKEN = "MOBILE_SDK_TOKEN_PLACEHOLDER";
    private static final String SHOP_ID = "SHOP_ID_PLACEHOLDER";

    /**
     * Reset to 0 and counted per matched magazine in queryPurchases, then raised by one there and
     * by five in unlockGiftMenu for subscribers; the result, minus the server's figure, is the
     * gift count shown in the shop.
     */
    int purchases_count;
    private final Activity mActivity;

    /**
     * The single card payment in flight; onTokenizeButtonCLick sets it before the checkout
     * activity starts and the result, 3-D Secure and final steps read it, so starting another
     * payment before one finishes replaces it.
     */
    YooKassaPayRequest mYooKassaPayRequest = null;

    /**
     * Carries a card payment across its asynchronous steps: requestCode selects the reward in
     * yookassaFinal, amount is the ruble price sent to the server, paymentToken comes from the
     * tokenize result and paymentId from a pending server reply.
     */
    private static class YooKassaPayRequest {
        String paymentToken;
        String paymentId;
        int requestCode;
        int amount;
        String paymentMethod;
        String description;
        String sku;

        public YooKassaPayRequest(int requestCode, int amount, String paymentMethod, String description, String sku) {
            this.requestCode = requestCode;
            this.amount = amount;
            this.paymentMethod = paymentMethod;
            this.description = description;
            this.sku = sku;
        }
    }

    /**
     * SKU asked for while the Play client was disconnected; onBillingSetupFinished replays it
     * through subscribe when it starts with purchase_subscribe and through purchase otherwise, and
     * the replay sets it back to null.
     */
    private String mPostConnectPurchaseSKU;

    /**
     * Maps a Play purchase token to its SKU; callers put the entry before calling consumeItem,
     * whose callback looks the SKU up by token to choose the reward, and a missing entry gives the
     * error toast instead of a reward.
     */
    ConcurrentHashMap<String, String> mSKUPtokenMap = new ConcurrentHashMap<>();

    /**
     * Tokens of Play purchases passed through handlePurchase, each added once.
     */
    public Vector<String> mPurchaseTokens = new Vector<>();

    /**
     * Play price details keyed by SKU, filled by updateSKUDetails and purchase and read by
     * GetPrice and the magazine revenue tracking; the RuStore map holds products loaded once
     * RuStore reports availability.
     */
    public HashMap<String, SkuDetails> mSKUDetails = new HashMap<>();
    public HashMap<String, Product> mSKUDetailsRuStore = new HashMap<>();

    /**
     * SKUs seen in the Play INAPP purchase history; only the keys matter, so numPurchases counts
     * distinct SKUs and hasSku tests one.
     */
    private HashMap<String, Boolean> mPurchasedSKU = new HashMap<>();

    /**
     * Full-version SKUs; handlePurchase, queryPurchases and the RuStore handlers treat both like a
     * subscription and switch ad removal on.
     */
    static final String SKU_PURCHASE_FULL               = "purchase_full";
    static final String SKU_PURCHASE_FULL_ACTION        = "purchase_full_action";     // action price

    private static final String SKU_SUBSCRIBE_120       = "purchase_subscribe_120";
    public static final String SKU_SUBSCRIBE_200 = "purchase_subscribe_200";
    public static final String SKU_SUBSCRIBE_3_MONTH = "purchase_subscribe_3_month";
    /**
     * Also the common prefix of every subscription SKU, so startsWith(SKU_SUBSCRIBE_80) matches
     * purchase_subscribe_120, purchase_subscribe_200 and purchase_subscribe_3_month too.
     */
    public static final String SKU_SUBSCRIBE_80 = "purchase_subscribe";

    /**
     * Consumable hint packs worth 30 and 100 hints on every channel.
     */
    static final String SKU_HINT                = "purchase_scanword_hints";
    static final String SKU_HINT_100            = "purchase_scanword_hints_100";
    /**
     * One RuStore product shared by all magazines; the actual magazine id travels in the
     * magazine_to_buy preference, written by purchaseMagazine and read by finisSkuPurchase.
     */
    static final String SKU_MAGAZINE            = "buy_magazine";
    /**
     * Crowd-funding packs; consumeItem rewards 500, 1000 and 5000 the same way, and handlePurchase
     * parses the number after the underscore.
     */
    static final String SKU_CROWD_50            = "crowd_50";
    static final String SKU_CROWD_100           = "crowd_100";
    static final String SKU_CROWD_500           = "crowd_500";
    static final String SKU_CROWD_1000          = "crowd_1000";
    static final String SKU_CROWD_5000          = "crowd_5000";

    private BillingClient mBillingClient;
    /**
     * Set only after a successful Play setup and cleared on disconnect; purchase and subscribe
     * call connect instead of buying while it is false.
     */
    private boolean mServiceConnected;
    /**
     * Set by purchaseCrowdMagazine and written into the crowd purchase record that handlePurchase
     * stores.
     */
    private int magazine_id;

    /**
     * Static so the static onNewIntent can forward payment return links to it;
     * initRuStoreBillingClient replaces it on every run.
     */
    public static RuStoreBillingClient ruStoreBillingClient;
    /**
     * Chooses the channel in purchase, subscribe, purchaseMagazine and GetPrice; set by a
     * successful availability check or purchase list, cleared on reinitialization and when RuStore
     * is reported not installed.
     */
    public boolean ruStoreBillingAvailable = false;

    /**
     * Only stores the activity; no billing client exists until connect or setup runs.
     */
    public Billing(Activity activity)
    {
        mActivity = activity;
    }

    /**
     * Static entry for the host activity's results, forwarding to Game.bill. Example: request code
     * 8543 lies in 8541..8545, so with RESULT_OK it goes to processYooKassaResult; request 8601
     * with RESULT_OK goes to yookassaCheckComplete, which asks the server for the payment outcome.
     */
    public static void activityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode >= REQUEST_CODE_FULL_VERSION && requestCode <= REQUEST_CODE_BUY_50_COINS) {
            if (resultCode == Activity.RESULT_OK) {
                Game.bill.processYooKassaResult(requestCode, data);
            } else {
                // handle errors here
                Game.bill.showError();
            }
        } else if (requestCode == REQUEST_CODE_3D_SECURE) {
            if (resultCode == Activity.RESULT_OK) {
                Game.bill.yookassaCheckComplete();
            } else if (resultCode == 1) {
                // A confirmation result code of 1 is treated as a refused payment: the user sees
                // the rejection toast, and the error code, description and failing URL are read
                // from the returned extras for the log.
                Game.toastLong(Game.r.getString(R.string.pay_reject));
                Log.e(Game.TAG, "Payment Error: " +
                        "Error Code=" + data.getIntExtra("ru.evtatia.sdk.kassa.payments.extra.ERROR_CODE", 0) +
                        ", Description=" + data.getStringExtra("ru.evtatia.sdk.kassa.payments.extra.ERROR_DESCRIPTION") +
                        ", url=" + data.getStringExtra("ru.evtatia.sdk.kassa.payments.extra.ERROR_FAILING_URL"));
            }
        }
    }

    /**
     * Asks the connected Play client whether subscriptions are supported, logging any non-OK
     * response code; mBillingClient must already be built.
     */
    private boolean areSubscriptionsSupported() {
        BillingResult billingResult =
                mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e(Game.TAG, "areSubscriptionsSupported() got an error response: " +
                    billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Maps an SKU to a fixed ruble price, title, description and request code, then starts card
     * tokenization. Example: purchase_full_action costs 699 with REQUEST_CODE_FULL_VERSION_ACTION,
     * purchase_full 1199. Matching ignores case, and an SKU with no branch, such as a
     * subscription, crowd pack or magazine id, starts nothing.
     */
    private void buyByYoouKassa(String sku) {
        String descr, desc;
        int price;

        if (SKU_PURCHASE_FULL.equalsIgnoreCase(sku)) {
            price = 1199;
            descr = Game.r.getString(R.string.pay_ad_remove);
            desc = Game.r.getString(R.string.pay_ad_remove_description);
            onTokenizeButtonCLick(price, REQUEST_CODE_FULL_VERSION, SKU_PURCHASE_FULL, descr, desc);
        } else if (SKU_PURCHASE_FULL_ACTION.equalsIgnoreCase(sku)) {
            price = 699;
            descr = Game.r.getString(R.string.pay_ad_remove);
            desc = Game.r.getString(R.string.pay_ad_remove_description);
            onTokenizeButtonCLick(price, REQUEST_CODE_FULL_VERSION_ACTION, SKU_PURCHASE_FULL_ACTION, descr, desc);
        } else if (SKU_HINT.equalsIgnoreCase(sku)) {
            price = 50;
            descr = Game.r.getString(R.string.pay_buy_30_hints);
            desc = Game.r.getString(R.string.pay_buy_30_hints_description);
            onTokenizeButtonCLick(price, REQUEST_CODE_BUY_HINTS, SKU_HINT, descr, desc);
        } else if (SKU_HINT_100.equalsIgnoreCase(sku)) {
            price = 80;
            descr = Game.r.getString(R.string.pay_buy_100_hints);
            // The 100-hint pack reuses the 30-hint description text.
            desc = Game.r.getString(R.string.pay_buy_30_hints_description);
            onTokenizeButtonCLick(price, REQUEST_CODE_BUY_100_HINTS, SKU_HINT_100, descr, desc);
        } else if (SKU_50_COINS.equalsIgnoreCase(sku)) {
            price = 50;
            descr = Game.r.getString(R.string.pay_buy_50_coins);
            // The coin pack uses one string for both title and description.
            desc = Game.r.getString(R.string.pay_buy_50_coins);
            onTokenizeButtonCLick(price, REQUEST_CODE_BUY_50_COINS, SKU_50_COINS, descr, desc);
        }
    }

    /**
     * Consumes a Play purchase so it can be bought again and grants the reward only in the
     * callback after an OK consume result, so a failed consume credits nothing. The SKU is
     * resolved through mSKUPtokenMap, which the caller fills first; coin credits carry the
     * purchase time, token and signature joined with ~ as their record.
     */
    private void consumeItem(final String purchaseToken, final long login_time, final String signature) {
        ConsumeResponseListener listener = (billingResult, purchaseToken1) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Handle the success of the consume operation.
                if (mSKUPtokenMap.containsKey(purchaseToken)) {
                    String sku = mSKUPtokenMap.get(purchaseToken);

                    switch (sku) {
                        // Rewards: crowd_50 gives 20 coins and 50 loyalty; crowd_100 gives 50
                        // coins, 20 hints and 100 loyalty; the three larger packs share one branch
                        // of 100 coins, 100 hints and 500 loyalty.
                        case Billing.SKU_CROWD_50:
                            Game.addCoin(Game.pref, 20, false, 4, login_time +"~"+ purchaseToken + "~" + signature);
                            Game.Instance.addLoyality(50, true);
                            break;
                        case Billing.SKU_CROWD_100:
                            Game.addCoin(Game.pref, 50, false, 4, login_time +"~"+ purchaseToken + "~" + signature);
                            // The hint ceiling is raised before hints are added, because
                            // purchaseHintsProcess clamps the new total to the maximum.
                            extendMaxHint(20);
                            purchaseHintsProcess(20, true);
                            Game.Instance.addLoyality(100, true);
                            break;
                        case Billing.SKU_CROWD_500:
                        case Billing.SKU_CROWD_1000:
                        case Billing.SKU_CROWD_5000:
                            Game.addCoin(Game.pref, 100, false, 4, login_time +"~"+ purchaseToken + "~" + signature);
                            extendMaxHint(100);
                            purchaseHintsProcess(100, true);
                            Game.Instance.addLoyality(500, true);
                            break;
                        case Billing.SKU_HINT:
                        case Billing.SKU_HINT_100:
                            // One branch serves both packs: SKU_HINT gives 30 hints and 10
                            // loyalty, SKU_HINT_100 gives 100 hints and 50 loyalty.
                            extendMaxHint(sku.equals(Billing.SKU_HINT)? 30:100);
                            purchaseHintsProcess(sku.equals(Billing.SKU_HINT)? 30:100, true);

                            Game.Instance.addLoyality(sku.equals(Billing.SKU_HINT)? 10:50, true);
                            break;
                        case Billing.SKU_50_COINS:
                            Game.addCoin(Game.pref, 50, false, 9, login_time +"~"+ purchaseToken + "~" + signature);
                            break;
                    }
                } else {
                    Game.toastLong("Ошибка покупки, обратитесь к разработчику.");
                }
            }
        };
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        mBillingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Stores current hints plus count as MAX_HINT_COUNT only when that sum exceeds the present
     * maximum, so the stored value is never lowered here. Example: 40 hints, max 50, count 30
     * gives 70, which is stored; with 10 hints the sum 40 stays under 50 and nothing is written.
     * commit writes synchronously before the next step reads the maximum.
     */
    private void extendMaxHint(int count) {
        int totalHint = Game.getHintsCount();
        totalHint += count;
        if(totalHint > Game.getMaxHintsCount())
        {
            SharedPreferences.Editor edit = Game.pref.edit();
            edit.putInt("MAX_HINT_COUNT", totalHint);
            edit.commit();
        }
    }

    /**
     * Builds a new Play client on the UI thread with this object as purchase listener and starts
     * the connection; each call replaces mBillingClient. RuStore setup starts right after posting
     * that work, without waiting for the Play setup result.
     */
    public void connect() {

        mActivity.runOnUiThread(() -> {
            mBillingClient = BillingClient.newBuilder(mActivity).setListener(Billing.this).enablePendingPurchases().build();

            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.v(Game.TAG, "onBillingSetupFinished");
                    // On success the shop is marked synced, the wait indicator hidden and the
                    // connection flag set before owned items, prices and history are requested;
                    // setting the flag first lets the replayed purchase or subscribe launch a flow
                    // instead of calling connect again.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The billing client is ready. You can query purchases here.
                        if(Game.mMagazineUI != null) {
                            Game.mMagazineUI.mShopView.syncIAPDone = true;
                            Log.v(Game.TAG, "iapDone ");
                        }
                        ShopView.toolwaitHide();
                        mServiceConnected = true;
                        queryPurchases();
                        updateSKUDetails();
                        updateRecentPurchases();
                        if (mPostConnectPurchaseSKU != null) {
                            if (mPostConnectPurchaseSKU.startsWith("purchase_subscribe"))
                                subscribe(mPostConnectPurchaseSKU);
                            else
                                purchase(mPostConnectPurchaseSKU);
                        }
                    } else {
                        // On a failed setup the shop is still marked synced and the wait indicator
                        // hidden, but mServiceConnected stays false, so the next Play purchase
                        // reconnects.
                        if(Game.mMagazineUI != null) {
                            Game.mMagazineUI.mShopView.syncIAPDone = true;
                            Log.v(Game.TAG, "syncIAPDone");
                        }
                        ShopView.toolwaitHide();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    // Only clears the flag; reconnection happens lazily in purchase, subscribe or
                    // setup.
                    mServiceConnected = false;
                    Log.v(Game.TAG, "onBillingServiceDisconnected");
                }
            });


        });

        initRuStoreBillingClient();
    }

    /**
     * Does nothing when Game.IsAmazonBuild is set. Otherwise it resets availability to false,
     * creates a new RuStore client with the app id and deep-link scheme, and polls readiness up to
     * ten times; until a check succeeds, purchases go to the other channels.
     */
    public void initRuStoreBillingClient() {
        if (Game.IsAmazonBuild) {
            return;
        }
        ruStoreBillingAvailable = false;
        ruStoreBillingClient = RuStoreBillingClientFactory.INSTANCE.create(Game.Instance, "RUSTORE_APP_ID_PLACEHOLDER",
                "puzzleshop_scheme");
        waitUntilRuStoreInitialized(10);
    }

    /**
     * Grants the reward for a successful RuStore purchase of a non-subscription product and
     * returns text for the developer payload, empty except for magazines. Example: with 42 pending
     * in magazine_to_buy it returns "Magazine ID: 42", marks the loaded copy purchased and reports
     * the order to the server. Unlisted product ids grant nothing and return an empty string.
     */
    private String finisSkuPurchase(String sku, String orderID) {
        String orderPrice = "";
        switch (sku) {
            case SKU_HINT:
                extendMaxHint(30);
                purchaseHintsProcess(30, true);
                Game.Instance.addLoyality(10, true);
                break;
            case SKU_HINT_100:
                extendMaxHint(100);
                purchaseHintsProcess(100, true);
                Game.Instance.addLoyality(10, true);
                break;
            case SKU_50_COINS:
                Game.addCoin(Game.pref, 50, false, 9, System.currentTimeMillis() +"~"+ orderID + "~none");
                Game.toastLong(Game.r.getString(R.string.pay_accepted));
                break;
            case SKU_MAGAZINE:

                // The id was saved by purchaseMagazine before the RuStore flow, because the shared
                // SKU_MAGAZINE product carries no magazine id; 0 means none is pending.
                int magId = Game.pref.getInt("magazine_to_buy", 0);
                Log.v(Game.TAG, "RuStore Buy magazine: " + magId);
                SharedPreferences.Editor mEditor = Game.pref.edit();

                if (magId > 0) {
                    orderPrice = "Magazine ID: " + magId;

                    MagazineInfo[] arr = null;
                    if (Game.mMagazineUI != null) {
                        // Searches a copied array of the loaded magazines; with no magazine UI the
                        // array stays null and nothing is marked.
                        arr = Game.mMagazineUI._allMagazines.toArray(new MagazineInfo[Game.mMagazineUI._allMagazines.size()]);
                    }

                    if (arr != null)
                        for (MagazineInfo info : arr) {
                            try {
                                if (magId == info.id) {
                                    // Pay state 2 is written here and in queryPurchases for
                                    // magazines found purchased; the editor is applied once after
                                    // the loop.
                                    MagazineInfo.changeMagazinePayState(info.id, 2, mEditor);
                                    info.purchased = true;
                                    info.price = Game.r.getString(R.string.bought);

                                    // Reports magazine id, user hash, order id and app version to
                                    // the server with a 5000 ms timeout; the reply is only logged.
                                    String prop = DBUtil.serverRequestTimout(new String[]{"e", "id", "u", "pId", "v"},
                                            new String[]{SKU_MAGAZINE, "" + magId, Game.getHash(), orderID, ""+Game.mVersion}, 5000, Game.Instance, null, 1);

                                    Log.v(Game.TAG, "RuStore Buy magazine, server answer: " + prop);

                                    break;
                                }
                            }
                            catch (Exception e)
                            {
                                Log.e(Game.TAG, e.getMessage(), e);
                            }

                        }
                }
                // The pending id is removed whether or not a match was found, so a later magazine
                // purchase cannot reuse it.
                mEditor.remove("magazine_to_buy");
                mEditor.apply();
                break;
        }
        return orderPrice;
    }

    /**
     * Interprets a RuStore payment result. Success on a full-version or subscription SKU switches
     * the subscription on; any other product goes through finisSkuPurchase, and either way the
     * purchase is then confirmed with a developer payload. Cancellation and failure only produce
     * toasts and log lines.
     */
    private void handlePaymentResult(PaymentResult result, Product product) {
        String orderPrice = "";
        PurchasesUseCase purchases = ruStoreBillingClient.getPurchases();

        if (result instanceof PaymentResult.Cancelled) {
            PaymentResult.Cancelled cancelled = (PaymentResult.Cancelled) result;
            String orderId = cancelled.getPurchaseId();
            Log.e(Game.TAG, "Cancel purchase " + orderId);
            Game.toastLong("Отмена покупки");

        } else if (result instanceof PaymentResult.Success) {
            PaymentResult.Success success = (PaymentResult.Success) result;

            switch (success.getProductId())
            {
                case Billing.SKU_PURCHASE_FULL:
                case Billing.SKU_PURCHASE_FULL_ACTION:
                case Billing.SKU_SUBSCRIBE_80:
                case Billing.SKU_SUBSCRIBE_200:
                case Billing.SKU_SUBSCRIBE_120:
                    setSubscribe(true, System.currentTimeMillis());
                    Game.toastLong(Game.r.getString(R.string.pay_full_success));

                    Log.v(Game.TAG, "Ad remove purchase.");
                    break;
                default:
                    orderPrice = finisSkuPurchase(success.getProductId(), success.getPurchaseId());
                    break;
            }

            // Example payload: for a hint pack, the user hash followed by " | " and an empty
            // string; for magazine 42 it ends in "Magazine ID: 42".
            String developerPayload = Game.getHash() + " | " + orderPrice;
            purchases.confirmPurchase(success.getPurchaseId(), developerPayload);

        } else if (result instanceof PaymentResult.Failure) {
            // Uh oh, something went wrong
            PaymentResult.Failure failed = (PaymentResult.Failure) result;
            // Failure code 40012 is handled as a completed ad-removal purchase: the subscription
            // is switched on and the method returns before the failure toast.
            if(failed.getErrorCode() == 40012)
            {
                setSubscribe(true, System.currentTimeMillis());
                Game.toastLong(Game.r.getString(R.string.pay_full_success));

                Log.v(Game.TAG, "Ad remove purchase.");
                return;
            }
            // The refusal toast appears only when the failure carries a purchase id; the log line
            // below is written for every other failure.
            String orderId = failed.getPurchaseId();
            if (orderId != null) {
                Log.e(Game.TAG, "Failed to purchase " + orderId);
                Game.toastLong("Отказ покупки");
            }
            Log.e(Game.TAG, "RuStore Failed  purchase: errorcode =  " + failed.getErrorCode() + "\r\n" + failed);
        }
    }

    /**
     * Applies one Play purchase by its first SKU, in this order: full version or subscription
     * prefix switches the subscription on; hint and coin packs are consumed; crowd packs are
     * stored in Firestore, consumed and counted per month; anything else is looked up as a
     * magazine id. Consumed items skip acknowledgement, the rest are acknowledged once, and every
     * purchase is then reported to the server with hash, SKU, token and signature. The magazine
     * branch needs Game.mMagazineUI.
     */
    private void handlePurchase(Purchase purchase) {
        String purchasetoken = purchase.getPurchaseToken();
        String sku = purchase.getSkus().get(0);
        if(!mPurchaseTokens.contains(purchasetoken))
        {
            mPurchaseTokens.add(purchasetoken);
        }

        Game.sendTrackEvent("Покупка", sku, 1, "");

        // Consumed items are not acknowledged separately
        boolean consumed = false;

        // The prefix test covers every purchase_subscribe SKU, and the Play purchase time becomes
        // SUBSCRIBE_TIME.
        if (sku.startsWith(Billing.SKU_SUBSCRIBE_80) || SKU_PURCHASE_FULL.equals(sku) || SKU_PURCHASE_FULL_ACTION.equals(sku)) {
            setSubscribe(true, purchase.getPurchaseTime());

        }
        else if(SKU_HINT.equals(sku) || SKU_HINT_100.equals(sku) || SKU_50_COINS.equals(sku)) {
            // The map entry must exist before consumeItem, whose callback resolves the SKU by
            // token.
            mSKUPtokenMap.put(purchasetoken, sku);
            consumeItem(purchasetoken, purchase.getPurchaseTime(), purchase.getSignature());
            consumed = true;
        }
        else if(SKU_CROWD_50.equals(sku) || SKU_CROWD_100.equals(sku) || SKU_CROWD_500.equals(sku)
                || SKU_CROWD_1000.equals(sku) || SKU_CROWD_5000.equals(sku)) {

            // Order ids starting with GPA decide two things below: whether Firestore gets the real
            // SKU or crowd_5, and whether the monthly crowd record is updated.
            boolean normal_purchase = purchase.getOrderId().startsWith("GPA");
            // Each crowd purchase gets a new auto-id document in the crowd collection with date,
            // token, user, the magazine id from purchaseCrowdMagazine, SKU and order id, plus the
            // Firebase uid and sign-in email when present; a write failure is logged and posted
            // but does not stop the consume.
            if(Game.fire_db != null ) {
                String id = Game.fire_db.collection("crowd").document().getId();
                Map<String, Object> mp = new HashMap<>();
                mp.put("date", Calendar.getInstance().getTime());
                mp.put("token", purchase.getPurchaseToken());
                mp.put("user", Game.mUserName!=null? Game.mUserName:Game.getAccountName());
                mp.put("magazine_id", magazine_id);
                mp.put("sku", normal_purchase? sku: "crowd_5");
                mp.put("order_id", purchase.getOrderId());
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    mp.put("firebase_id", FirebaseAuth.getInstance().getCurrentUser().getUid());
                }
                if (Game.Instance != null && Game.Instance.getSignInAccount() != null && Game.Instance.getSignInAccount().getEmail() != null) {
                    mp.put("email", Game.Instance.getSignInAccount().getEmail());
                }
                Game.fire_db.collection("crowd").document(id).set(mp).addOnCompleteListener(task -> {
                    Log.v(Game.TAG, "Store crowd purchase success");
                }).addOnFailureListener(e -> {
                    Log.e(Game.TAG, e.getLocalizedMessage(), e);
                    DBUtil.postError(e);
                });
            }

            mSKUPtokenMap.put(purchasetoken, sku);
            consumeItem(purchasetoken, purchase.getPurchaseTime(), purchase.getSignature());
            consumed = true;

            if(normal_purchase) {
                try {
                    // The number after the underscore is compared with the third field of the
                    // encrypted crinfo_<month> entry, whose default is 0,0,0. Example: crowd_100
                    // gives 100; with no entry this month 100 > 0, so 0,yes,100 is stored, and a
                    // later crowd_50 the same month leaves it. Calendar.MONTH is 0-based, so keys
                    // run crinfo_0 to crinfo_11.
                    int cr_month = Integer.parseInt(sku.split("_")[1]);
                    int now = Calendar.getInstance().get(Calendar.MONTH);
                    if(cr_month > Integer.parseInt(DBUtil.decrypt(Game.pref.getString("crinfo_"+now, DBUtil.encrypt("0,0,0"))).split(",")[2])) {
                        SharedPreferences.Editor ed = Game.pref.edit();
                        ed.putString("crinfo_" + now, DBUtil.encrypt("0,yes," + cr_month));
                        ed.commit();
                    }
                } catch (Exception e) {
                    Log.e(Game.TAG, e.getLocalizedMessage(), e);
                }
            }
        }
        else {
            // Any other SKU is treated as a magazine id.
            SharedPreferences.Editor mEditor = Game.pref.edit();
            MagazineInfo buyMagazine = null;

            // The catalog is searched first and the year sets only when the catalog had no match;
            // the buyMagazine == null test is what keeps the first hit, because break leaves only
            // the inner loop.
            for(MagazineInfo info : Game.mMagazineUI._catalog) {
                if (sku.equalsIgnoreCase(""+info.id)) {
                    buyMagazine = info;
                    break;
                }
            }

            for(int i = 0; i< Game.mMagazineUI._setYears.size(); i++) {
                for (MagazineInfo info : Game.mMagazineUI._setYears.get(i)) {
                    if (sku.equalsIgnoreCase("" + info.id) && buyMagazine == null) {
                        buyMagazine = info;
                        break;
                    }
                }
            }

            if (buyMagazine != null) {
                // Marks the magazine purchased in its encrypted <id>_details preference with the
                // current time, then closes the purchase dialogs and opens it.
                mEditor.putString(buyMagazine.id + "_details", DBUtil.encrypt("2," + System.currentTimeMillis() + ",1"));
                mEditor.apply();

                BuyOpenDialog.hide();
                UnlockDialog.hide();

                Game.mMagazineUI.loadMagazine(buyMagazine);


                if(Game.pref != null) {
                    try {
                        // Only order ids containing a dot are tracked as revenue and rewarded with
                        // 10 loyalty and 10 coins. The price comes from cached SkuDetails in
                        // micros, e.g. 29990000 micros reports 29.99; without cached details a
                        // fixed 30 RUB is reported.
                        if (purchase.getOrderId().contains(".")) {
                            MagazineInfo finalInstance = buyMagazine;
                            SkuDetails details = mSKUDetails.containsKey(sku) ? mSKUDetails.get(sku) : null;
                            if (details != null)
                                Game.sendTrackPurchase(purchase.getOrderId(), finalInstance.name, "" + finalInstance.id, "Vendor: "+ finalInstance.vendor_id, details.getPriceAmountMicros() / 1000000.0, 1, details.getPriceCurrencyCode());
                            else
                                Game.sendTrackPurchase(purchase.getOrderId(), finalInstance.name, "" + finalInstance.id, "Vendor: "+ finalInstance.vendor_id, 30, 1, "RUB");
                            Game.Instance.addLoyality(10, true);
                            Game.addCoin(Game.pref, 10, false, 10, "");
                        }

                    } catch (Exception e) {
                        Log.e(Game.TAG, e.getMessage(), e);
                    }
                    try {
                        Game.Instance.showHowToDialog(R.string.how_bought_mag);
                    } catch (NumberFormatException e) {
                        DBUtil.postError(e);
                    }
                }

            }

            }

        // Acknowledge purchase when the item is purchased and confirmed.
        if (!consumed && !purchase.isAcknowledged()) {
            // Play refunds purchases that stay unacknowledged, and consumption already completes
            // consumables, so only non-consumed purchases are acknowledged here; only a non-OK
            // acknowledgement result is logged.
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                if(billingResult!=null && billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                {
                    Log.e(Game.TAG, "Error in acknowledge result: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                }
            });
        }

        // Any server reply other than ok, and any exception, is posted as an error; the reward
        // granted above stays in place.
        try {
            String cpurchase = DBUtil.serverRequest(new String[]{"e", "d"}, new String[]{"cpurchase", DBUtil.encrypt(Game.getHash() + "," + sku + "," + purchasetoken + "," + purchase.getSignature())}, Game.Instance);
            if(!"ok".equals(cpurchase))
            {
                DBUtil.postError(new Throwable("Purchase, server returns error: "+ cpurchase +", hash: " + Game.getHash()+", "+ Game.mCurrentPlayerID+", sku "+sku));
            }
        } catch (Exception e) {
            DBUtil.postError( e);
        }
    }

    /**
     * Static so the activity can forward incoming intents; RuStore reads payment return links from
     * them, and nothing happens before a RuStore client exists.
     */
    public static void onNewIntent(Intent intent) {
        // Check incoming link for payment result
        if (ruStoreBillingClient != null)
            ruStoreBillingClient.onNewIntent(intent);
    }

    /**
     * Starts the RuStore payment for a product and passes the result to handlePaymentResult; a
     * failed call is only logged.
     */
    private void purchaseProductRuStore(Product product) {
        PurchasesUseCase purchases = ruStoreBillingClient.getPurchases();

        purchases.purchaseProduct(product.getProductId()).
                addOnSuccessListener(paymentResult ->  handlePaymentResult(paymentResult, product)).
                addOnFailureListener(throwable -> Log.e(Game.TAG, throwable.getLocalizedMessage(), throwable ));
    }

    /**
     * Loads the user's RuStore purchases; a successful answer marks RuStore available. Unpaid
     * CREATED or INVOICE_CREATED records are deleted, PAID consumables are confirmed with the user
     * hash, and a PAID or CONFIRMED full-version or subscription product switches the subscription
     * on. On failure only RuStoreNotInstalledException clears availability.
     */
    private void requestPurchasesFromRuStore() {
        PurchasesUseCase purchases = ruStoreBillingClient.getPurchases();

        purchases.getPurchases().
                addOnSuccessListener(purchasesList -> {
                    ruStoreBillingAvailable = true;

                    for (ru.rustore.sdk.billingclient.model.purchase.Purchase purchase: purchasesList){
                        String orderId = purchase.getPurchaseId();
                        if (orderId != null) {

                            if (purchase.getPurchaseState() == PurchaseState.CREATED || purchase.getPurchaseState() == PurchaseState.INVOICE_CREATED) {
                                // Это чек покупки, который мы создали, но не был использован Rustore пользователем
                                purchases.deletePurchase(orderId);
                            } else if (purchase.getPurchaseState() == PurchaseState.PAID || purchase.getPurchaseState() ==PurchaseState.CONFIRMED) {
                                if (purchase.getProductType() == ProductType.CONSUMABLE) {
                                    if (purchase.getPurchaseState() == PurchaseState.PAID) {
                                        purchases.confirmPurchase(orderId, Game.getHash());
                                    }
                                }
                                // With a debugger attached the subscription is not restored from
                                // purchases, the same guard queryPurchases and
                                // updateRecentPurchases use.
                                if(!Debug.isDebuggerConnected()) {
                                    switch (purchase.getProductId()) {
                                        case Billing.SKU_PURCHASE_FULL:
                                        case Billing.SKU_PURCHASE_FULL_ACTION:
                                        case Billing.SKU_SUBSCRIBE_80:
                                        case Billing.SKU_SUBSCRIBE_200:
                                        case Billing.SKU_SUBSCRIBE_120:
                                            setSubscribe(true, System.currentTimeMillis());
                                            Game.toastLong(Game.r.getString(R.string.pay_full_success));

                                            Log.v(Game.TAG, "Ad remove purchase.");
                                            break;
                                    }
                                }
                            }
                        }
                    }

                }).
                addOnFailureListener(throwable -> {
                    if(throwable instanceof RuStoreNotInstalledException){
                        ruStoreBillingAvailable = false;
                    }
                    Log.e(Game.TAG, throwable.getLocalizedMessage(), throwable );
                });
    }

    /**
     * Sets the in-memory subscription flag and time, 0 when switched off, and commits an encrypted
     * status,timestamp string under stime. The stored timestamp is the current clock rather than
     * the time argument: a Play purchase made earlier sets SUBSCRIBE_TIME to its purchase time
     * while stime records now.
     */
    private void setSubscribe(boolean status, long time) {
        Game.HAS_SUBSCRIBE_80 = status;
        Game.SUBSCRIBE_TIME = status ? time : 0;
        SharedPreferences.Editor edit = Game.pref.edit();
        edit.putString("stime", DBUtil.encrypt((status ? "1," : "0,")+ System.currentTimeMillis()));
        edit.commit();

        Log.v(Game.TAG, "Set subscribe mode: " + status + ", " + time);
    }

    /**
     * On a background thread, adds 5 to purchases_count for subscribers, asks the server for a
     * number and shows purchases_count minus that number as available gifts, floored at 0.
     * Example: 7 counted and a reply of 3 give 4 gifts. Empty replies and replies of 10 characters
     * or more leave the menu unchanged.
     */
    private void unlockGiftMenu() {
        new Thread(() -> {
            if(Game.HAS_SUBSCRIBE_80)
                purchases_count += 5;
            String write_gift_result = DBUtil.serverRequestTimout(new String[]{"e", "b", "i", "v", "d"},
                    new String[]{"bs", "2", "0", "0", Game.getHash()}, 5000, Game.Instance, null, 3);
            if(write_gift_result != null && write_gift_result.length() > 0 &&  write_gift_result.length() < 10)
            {
                int gifts = purchases_count - Integer.parseInt(write_gift_result);
                if(gifts < 0)
                    gifts = 0;
                if(Game.mMagazineUI != null && Game.mMagazineUI.mShopView != null)
                    Game.mMagazineUI.mShopView.updateGiftMenu(gifts);
            }
        }, "Unlock Gift Thread").start();

    }

    /**
     * Reads the Play INAPP purchase history and records each record's first SKU in mPurchasedSKU,
     * so numPurchases and hasSku also see items that were consumed. A full-version SKU in history
     * sets HAS_SUBSCRIBE_80 directly, without setSubscribe, so nothing is written to preferences.
     */
    private void updateRecentPurchases()
    {
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (billingResult, purchaseHistoryRecordList) -> {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            {
                if(purchaseHistoryRecordList!=null) {
                    for(PurchaseHistoryRecord record: purchaseHistoryRecordList) {
                        if(record!=null) {
                            String sku = record.getSkus().get(0);
                            if(!mPurchasedSKU.containsKey(sku))
                                mPurchasedSKU.put(sku, true);
                            Log.v(Game.TAG, "Recent purchase: " + sku + ", " + new Date(record.getPurchaseTime()));
                            if(!Debug.isDebuggerConnected() && (SKU_PURCHASE_FULL.equals(sku) || SKU_PURCHASE_FULL_ACTION.equals(sku))) {
                                Game.HAS_SUBSCRIBE_80 = true;
                                Log.v(Game.TAG, "Recent purchases subscription: " + Game.HAS_SUBSCRIBE_80);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches prices for the ten INAPP SKUs and then the four subscription SKUs in two
     * asynchronous queries that both fill mSKUDetails; entries are stored whenever a list arrives,
     * and a null list leaves the map unchanged.
     */
    private void updateSKUDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU_PURCHASE_FULL);
        skuList.add(SKU_PURCHASE_FULL_ACTION);
        skuList.add(Billing.SKU_50_COINS);
        skuList.add(SKU_HINT);
        skuList.add(SKU_HINT_100);
        skuList.add(SKU_CROWD_50);
        skuList.add(SKU_CROWD_100);
        skuList.add(SKU_CROWD_500);
        skuList.add(SKU_CROWD_1000);
        skuList.add(SKU_CROWD_5000);

        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        mBillingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    if(skuDetailsList != null) {
                        for (SkuDetails details : skuDetailsList) {
                            if (details != null) {
                                mSKUDetails.put(details.getSku(), details);
                            }
                        }
                    }
                });

        skuList.clear();
        skuList.add(SKU_SUBSCRIBE_80);
        skuList.add(SKU_SUBSCRIBE_120);
        skuList.add(SKU_SUBSCRIBE_200);
        skuList.add(SKU_SUBSCRIBE_3_MONTH);

        SkuDetailsParams.Builder subsParams =
                SkuDetailsParams.newBuilder();
        subsParams.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

        mBillingClient.querySkuDetailsAsync(subsParams.build(),
                (billingResult, skuDetailsList) -> {
                    if(skuDetailsList != null) {
                        for (SkuDetails details : skuDetailsList) {
                            if (details != null) {
                                mSKUDetails.put(details.getSku(), details);
                            }
                        }
                    }
                });

    }

    /**
     * Polls RuStore purchase availability at most counter times, one second apart. Available sets
     * the flag, loads product prices and loads existing purchases; not installed stops polling;
     * any other result retries on a new thread with counter - 1. Example: counter 10 from
     * initRuStoreBillingClient allows ten checks over about nine seconds.
     */
    private void waitUntilRuStoreInitialized(int counter){
        if(counter <= 0) return;
        RuStoreBillingClientExtKt.checkPurchasesAvailability(RuStoreBillingClient.Companion, Game.Instance)
                .addOnSuccessListener(result -> {
                    if (result instanceof FeatureAvailabilityResult.Available) {
                        ruStoreBillingAvailable = true;
                        Log.v(Game.TAG, "RuStore Installed and Initialized");
                        // Only these five products get RuStore prices; other subscription SKUs are
                        // absent from the map, so subscribe sends them to Play.
                        ruStoreBillingClient.getProducts().
                                getProducts(Arrays.asList("fifty_coins","purchase_scanword_hints_100", "purchase_full", "purchase_scanword_hints", "purchase_subscribe_200")).
                                addOnSuccessListener(products -> {
                                    Log.v(Game.TAG, "RuStore Get Products list: " + products.size());
                                    for(Product product: products) {
                                        mSKUDetailsRuStore.put(product.getProductId(), product);
                                    }
                                }).
                                addOnFailureListener(throwable -> Log.e(Game.TAG, throwable.getLocalizedMessage(), throwable ));
                        requestPurchasesFromRuStore();
                    } else if (result instanceof FeatureAvailabilityResult.Unavailable && ((FeatureAvailabilityResult.Unavailable) result).getCause() instanceof RuStoreNotInstalledException){
                        Log.v(Game.TAG, "RuStore Not Installed");
                    } else {
                        // Retry after a second
                        Log.v(Game.TAG, "RuStore Initialization Failed: " + result.toString());
                        new Thread(() -> {
                            try {
                                Thread.sleep(1000);
                                waitUntilRuStoreInitialized(counter-1);
                            } catch (InterruptedException e) {
                            }
                        }).start();
                    }
                }).addOnFailureListener(throwable -> {
                });
    }

    /**
     * Returns a display price: the RuStore price label while RuStore is available, otherwise the
     * Play formatted price, and an empty string when the SKU is not loaded in the chosen map; the
     * other map is not consulted.
     */
    public String GetPrice(String productId) {
        if(ruStoreBillingAvailable)
            return mSKUDetailsRuStore.get(productId) != null ? mSKUDetailsRuStore.get(productId).getPriceLabel() : "" ;
        return mSKUDetails.containsKey(productId) && mSKUDetails.get(productId)!=null? mSKUDetails.get(productId).getPrice():"";
    }

    /**
     * Creates the RuStore client if needed, fetches the product by id and starts a payment for
     * each product returned; an id RuStore does not know returns no products and starts nothing.
     */
    public void buyAtRuStore(String productId) {
        if(ruStoreBillingClient == null) {
            initRuStoreBillingClient();
        }

        ruStoreBillingClient.getProducts().getProducts(Collections.singletonList(productId)).
                addOnSuccessListener(products -> {
                    for(Product product: products) {
                        purchaseProductRuStore(product);
                    }

                }).  addOnFailureListener(throwable -> Log.e(Game.TAG, throwable.getLocalizedMessage(), throwable ));
    }

    /**
     * Blocks a crowd-funded magazine before its publication day unless the user's crowd level is
     * at least 500. The day difference counts only when the date falls in the current year;
     * otherwise it is 0 and the purchase goes ahead. Example: publication on day 120, today day
     * 115, gives 5, so a level-300 user sees the dialog with 5 days.
     */
    void buyMagazine(final MagazineInfo mag) {
        boolean cannotBuy = false;
        Calendar c = Calendar.getInstance();
        c.setTime(mag.date);
        int date =0;
        if(c.get(Calendar.YEAR)==Calendar.getInstance().get(Calendar.YEAR))
            date = c.get(Calendar.DAY_OF_YEAR) - Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

        if(mag.crowdfunding && (date) > 0 && mag.crowd_user_level < 500) {
            cannotBuy = true;
            final int d = date;
            Game.Instance.runOnUiThread(() -> Game.Instance.showOldDialog(101, Game.r.getString(R.string.info),
                    String.format(Game.r.getString(R.string.cant_buy_before_publish), "" + d)));

        }

        if(!cannotBuy)
        {
            purchaseMagazine(""+ mag.id);
        }

    }

    /**
     * Counts distinct SKUs from the Play purchase history; 0 until the history query returns.
     */
    public int numPurchases() {
        return mPurchasedSKU.size();
    }

    public boolean hasSku(String sku)
    {
        return mPurchasedSKU.containsKey(sku);
    }

    /**
     * Receives Play billing-flow results. OK results go to handlePurchase one at a time; user
     * cancellation does nothing; ITEM_ALREADY_OWNED consumes owned coin or hint packs without a
     * reward and shows a retry toast from the consume callback whatever its result;
     * BILLING_UNAVAILABLE shows a toast.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Consume owned consumable items so they can be bought again
            if(purchases!=null) {
                for (Purchase purchase : purchases) {
                    String sku = purchase.getSkus().get(0);
                    // Only coin and hint packs are consumed here; an owned magazine or full
                    // version is left as it is.
                    if(SKU_50_COINS.equalsIgnoreCase(sku) ||SKU_HINT_100.equalsIgnoreCase(sku) || SKU_HINT.equalsIgnoreCase(sku)) {
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                        ConsumeResponseListener listener = (billingResult1, outToken) -> {
                            Log.d(Game.TAG, billingResult1.getDebugMessage() + ", "+
                                    billingResult1.getResponseCode());
                            Game.toastLong("Error, try again");
                        };

                        mBillingClient.consumeAsync(consumeParams, listener);
                    }
                }
            }
            System.out.println();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            Game.toastLong("Покупки не доступны");
        }
    }

    /**
     * Starts card tokenization for a fixed ruble amount with bank card as the only method, letting
     * the user choose whether to save the card. The request is stored in mYooKassaPayRequest
     * before the activity starts, because the result handler and the server call read it; its
     * description joins the title, the Firebase email or the user hash when that is empty, and the
     * account name.
     */
    public void onTokenizeButtonCLick(final int price, final int requestCode, final String sku,
                                        String desrc, final String desc) {
        Set<PaymentMethodType> paymentMethods = new HashSet<>();
        String paymentMethod = "bank_card";
        paymentMethods.add(PaymentMethodType.BANK_CARD);

        final PaymentParameters paymentParameters = new PaymentParameters(
                new Amount(BigDecimal.valueOf(price), Currency.getInstance("RUB")),
                desrc,
                desc,
                MOBILE_SDK_TOKEN,
                SHOP_ID,
                SavePaymentMethod.USER_SELECTS,
                paymentMethods,
                null,
                null,
                null,
                new GooglePayParameters(),
                Game.getHash());


        String anID = FirebaseAuth.getInstance().getCurrentUser()!=null? FirebaseAuth.getInstance().getCurrentUser().getEmail():"";
        String metadata = desrc + ", " + (TextUtils.isEmpty(anID)? Game.getHash():anID);
        metadata = metadata + ", " + Game.getAccountName();
        mYooKassaPayRequest = new YooKassaPayRequest(requestCode, price, paymentMethod, metadata, sku);
        final TestParameters testParameters = new TestParameters(false);
        final Intent intent = Checkout.createTokenizeIntent(Game.Instance, paymentParameters, testParameters);
        Game.Instance.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the payment token from the tokenize result, falling back to the literal yookassa when
     * data is null, and sends it to the payment server on a background thread with a 25000 ms
     * timeout. A non-empty error field stops processing; otherwise canceled shows a rejection,
     * pending with a confirmation_url opens 3-D Secure, succeeded grants the reward,
     * waiting_for_capture shows a notice and anything else an unknown-error toast.
     */
    public void processYooKassaResult(int requestCode, Intent data) {
        String token = "yookassa";

        if (data != null) {
            token = Checkout.createTokenizationResult(data).getPaymentToken();
        } else
            showError();

        mYooKassaPayRequest.paymentToken = token;
        new Thread(() -> {
            try {
                String resp = DBUtil.httpServerRequest(new String[]{"e", "login", "email", "token", "sku", "descr", "price", "shop"},
                    new String[]{"yoo", Game.getHash(), CrossBonus.email(), mYooKassaPayRequest.paymentToken,
                            mYooKassaPayRequest.sku, mYooKassaPayRequest.description, mYooKassaPayRequest.amount+"", "cross"}, CrossBonus.mPayURL, 25000);
                if(!TextUtils.isEmpty(resp)) {
                    JSONObject jObject = new JSONObject(resp);
                    String status = jObject.getString("status");
                    if (!TextUtils.isEmpty(jObject.getString("error"))) {
                        Game.toastLong(Game.r.getString(R.string.unknown_error));
                        return;
                    }

                    if ("canceled".equalsIgnoreCase(status)) {
                        Game.toastLong(Game.r.getString(R.string.pay_reject));
                    } else if ("pending".equalsIgnoreCase(status) && !TextUtils.isEmpty(jObject.getString("confirmation_url"))) {
                        // The payment id is stored before 3-D Secure starts, because
                        // yookassaCheckComplete later asks for the status by this id.
                        mYooKassaPayRequest.paymentId = jObject.getString("id");
                        start3DSecure(jObject.getString("confirmation_url"));
                    } else if ("succeeded".equalsIgnoreCase(status)) {
                        // The payment token is passed as the order id that coin credits record.
                        yookassaFinal(mYooKassaPayRequest.paymentToken, mYooKassaPayRequest.requestCode);
                    }
                    else if ("waiting_for_capture".equalsIgnoreCase(status)) {
                        Game.toastLong(Game.r.getString(R.string.waiting_for_capture));
                    }
                    else
                        Game.toastLong(Game.r.getString(R.string.unknown_error));
                } else {
                    Game.toastLong(Game.r.getString(R.string.error));
                }
            } catch (Exception e) {
                Log.e(Game.TAG, e.getLocalizedMessage(), e);
            }
        }).start();
    }

    /**
     * Opens the bank confirmation page for a pending card payment; its result returns to
     * activityResult under REQUEST_CODE_3D_SECURE.
     */
    void start3DSecure(String confirmation_url) {
        Intent intent = Checkout.createConfirmationIntent(Game.Instance, confirmation_url, PaymentMethodType.BANK_CARD, MOBILE_SDK_TOKEN, SHOP_ID);
        Game.Instance.startActivityForResult(intent, REQUEST_CODE_3D_SECURE);
    }

    /**
     * Chooses the channel in priority order: RuStore when available, then card payment when the
     * remote flag and Russia check both hold, else Google Play. On Play, a disconnected client
     * stores the SKU and reconnects so onBillingSetupFinished calls back here; otherwise the INAPP
     * details are queried, cached and the billing flow launched, and an SKU Play does not return
     * starts nothing.
     */
    public void purchase(final String sku) {

        if(ruStoreBillingAvailable) {
            buyAtRuStore(sku);

        } else
        if(Game.mRemoteConfig.getBoolean("buy_youmoney_rus")&&Game.countryRussia) {
            buyByYoouKassa(sku);
        } else {

            if (!mServiceConnected) {
                mPostConnectPurchaseSKU = sku;
                connect();
                return;
            }
            mPostConnectPurchaseSKU = null;

            ArrayList<String> skuList = new ArrayList<>();
            skuList.add(sku);

            SkuDetailsParams skuDetailsParams =
                    SkuDetailsParams.newBuilder()
                            .setSkusList(skuList)
                            .setType(BillingClient.SkuType.INAPP)
                            .build();
            mBillingClient.querySkuDetailsAsync(skuDetailsParams,
                    (billingResult, skuDetailsList) -> {
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {

                            mSKUDetails.put(skuDetailsList.get(0).getSku(), skuDetailsList.get(0));

                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();
                            BillingResult responseCode = mBillingClient.launchBillingFlow(mActivity, flowParams);
                            Log.v(Game.TAG, "purchase " + sku + ", responce = " + responseCode.getResponseCode() + ", " + responseCode.getDebugMessage());
                        }
                    });
        }
    }

    /**
     * Records the magazine id for the crowd purchase record before purchasing; a later call
     * overwrites it.
     */
    public void purchaseCrowdMagazine(String sku_id, int magazine_id) {
        this.magazine_id = magazine_id;
        purchase(sku_id);
    }

    /**
     * Adds count hints clamped to the current maximum, commits the total encrypted with a random
     * number 0..99 under zhint, redraws the keyboard, optionally shows the new total, saves to the
     * cloud and posts total and count to the server on a background thread. Example: 45 hints,
     * count 30 and max 50 store 50.
     */
    void purchaseHintsProcess(final int count, final boolean show_toast)
    {
        SharedPreferences.Editor hintedit = Game.pref.edit();
        int hc = Game.getHintsCount() + count;
        if(hc > Game.getMaxHintsCount())
            hc = Game.getMaxHintsCount();
        hintedit.putString("zhint", DBUtil.encrypt(hc + "," + (int) (Math.random() * 100)));
        hintedit.commit();
        if(Game.mKeyboard != null)
            Game.mKeyboard.redraw();
        if(show_toast) {
            final int hc2 = hc;
            // The toast is posted to the UI thread because this method is also reached from
            // billing callbacks and from the background thread in processYooKassaResult.
            Game.Instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Game.Instance, String.format(Game.r.getString(R.string.you_have_hints), "" + hc2), Toast.LENGTH_SHORT).show();
                }
            });
        }

        CloudSaver.saveMagazine(null);
        final int finalHc = hc;
        new Thread(() -> {
            DBUtil.serverRequest(new String[]{"e", "d"},
                    new String[]{"phints", DBUtil.encrypt(Game.getHash() + "," + finalHc + "," + count)}, Game.Instance);
        }, "Post hints count thread").start();
    }

    /**
     * With RuStore, the magazine id is saved under magazine_to_buy and the shared SKU_MAGAZINE
     * product is bought, since RuStore has one product for all magazines; finisSkuPurchase reads
     * and clears the id. A non-numeric or non-positive sku starts no purchase and leaves the key
     * removed. Without RuStore the magazine id itself is the Play SKU.
     */
    public void purchaseMagazine(final String sku) {
        if(ruStoreBillingAvailable) {
            SharedPreferences.Editor mEditor = Game.pref.edit();

            try {
                    mEditor.remove("magazine_to_buy");
                    int magId = Integer.parseInt(sku);
                    if (magId > 0) {
                        mEditor.putInt("magazine_to_buy", magId);
                        buyAtRuStore(SKU_MAGAZINE);
                    }
            } catch (Exception e) {
                Log.e(Game.TAG, e.getMessage(), e);
            }
            mEditor.apply();
        } else purchase(sku);
    }

    /**
     * Re-reads owned Play items with INAPP and SUBS queries that run in parallel. Full-version or
     * subscription SKUs set HAS_SUBSCRIBE_80, crowd packs still owned are consumed again to grant
     * their reward, and any other SKU matching a loaded magazine id marks it purchased and counts
     * toward purchases_count. Neither query clears the subscription flag.
     */
    public void queryPurchases() {
        if(mBillingClient == null) return;
        long start = System.currentTimeMillis();
        QueryPurchasesParams queryPurchasesParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.SkuType.INAPP)
                        .build();

        mBillingClient.queryPurchasesAsync(queryPurchasesParams, (result, purchases) -> {
            // The count restarts on each query. Example: 5 matched magazines unlock the sponsor
            // achievement and 10 unlock the second one as well; the count then gets 1 added before
            // the gift check.
            purchases_count = 0;

            SharedPreferences.Editor mEditor = Game.pref.edit();
            MagazineInfo[] arr = null;
            if (Game.mMagazineUI != null) {
                arr = Game.mMagazineUI._allMagazines.toArray(new MagazineInfo[Game.mMagazineUI._allMagazines.size()]);
            }


            if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for(Purchase purchase: purchases) {
                    String sku = purchase.getSkus().get(0);
                    Log.v(Game.TAG, "SKU: " + sku);
                    if(!Debug.isDebuggerConnected() && (sku.equalsIgnoreCase(SKU_PURCHASE_FULL) || sku.equalsIgnoreCase(SKU_PURCHASE_FULL_ACTION) ||
                            sku.startsWith(SKU_SUBSCRIBE_80)))
                    {
                        Game.HAS_SUBSCRIBE_80 = true;
                    }
                    else if (SKU_CROWD_50.equalsIgnoreCase(sku) ||SKU_CROWD_100.equalsIgnoreCase(sku) ||
                            SKU_CROWD_500.equalsIgnoreCase(sku) || SKU_CROWD_1000.equalsIgnoreCase(sku) ||
                            SKU_CROWD_5000.equalsIgnoreCase(sku)) {
                        mSKUPtokenMap.put(purchase.getPurchaseToken(), sku);
                        consumeItem(purchase.getPurchaseToken(), purchase.getPurchaseTime(), purchase.getSignature());
                    } else {

                        if (arr != null) {
                            for (MagazineInfo info : arr) {
                                try {
                                    if (purchase.getSkus().get(0).equalsIgnoreCase("" + info.id)) {
                                        purchases_count += 1;
                                        MagazineInfo.changeMagazinePayState(info.id, 2, mEditor);
                                        info.purchased = true;
                                        info.price = Game.r.getString(R.string.bought);
                                        break;
                                    }
                                } catch (Exception e) {
                                }

                            }
                            // Set after each scan of the loaded magazine list, whether or not a
                            // match was found.
                            Game.mMagazineUI.mShopView.IAPReceived = true;
                        }
                    }
                }

                if (purchases_count >= 5) {
                    Game.unlockAchivement(Game.r.getString(R.string.achievement_sponsor));
                }
                if (purchases_count >= 10) {
                    Game.unlockAchivement(Game.r.getString(R.string.achievement_mecenat));
                }

                purchases_count += 1;
                unlockGiftMenu();

                mEditor.apply();

                long end = System.currentTimeMillis();
                Log.i(Game.TAG, "Querying purchases total time: " + (end - start) + "ms");

                // Hints above the maximum are removed after the scan, e.g. 120 hints with a
                // maximum of 100 passes 20 to consumeHints.
                int hints = Game.getHintsCount();
                int max = Game.getMaxHintsCount();
                if(hints > max)
                    Game.consumeHints(hints - max);

                Log.i(Game.TAG, "Querying purchases done");
            }

        });
        // Подписки
        queryPurchasesParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.SkuType.SUBS)
                        .build();
        // Subscription query: any owned SKU with the purchase_subscribe prefix sets
        // HAS_SUBSCRIBE_80; this branch applies no debugger check.
        mBillingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, list) -> {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for(Purchase purchase: list) {
                    String sku = purchase.getSkus().get(0);
                    Log.v(Game.TAG, "SKU: " + sku);
                    if(sku.startsWith(SKU_SUBSCRIBE_80)) {
                        Game.HAS_SUBSCRIBE_80 = true;
                        Log.v(Game.TAG, "Has Subscribe: " + sku);
                    }
                }
                long end = System.currentTimeMillis();
                Log.i(Game.TAG, "Querying purchases total time: " + (end - start) + "ms");

                Log.i(Game.TAG, "Querying purchases susbcribe done");
            }

        });
    }

    /**
     * Connects only when no client exists or it is not connected; calls while connected do
     * nothing.
     */
    public void setup() {
        if(mBillingClient == null || !mServiceConnected)
            connect();
    }

    /**
     * Shows the payment token from a tokenize result in a long toast; a null intent calls
     * showError instead.
     */
    public void showToken(@Nullable Intent data) {
        if (data != null) {
            String token = Checkout.createTokenizationResult(data).getPaymentToken();
            Toast.makeText(Game.Instance, String.format(Locale.getDefault(), "Success, token %s", token), Toast.LENGTH_LONG).show();
        } else
            showError();
    }

    public void showError() {}

    /**
     * Uses RuStore only when it is available and the SKU's product was loaded into
     * mSKUDetailsRuStore; otherwise Play with the SUBS type, reconnecting first like purchase.
     * Unlike purchase there is no card-payment branch and the details are not cached.
     */
    public void subscribe(String sku) {
        if(ruStoreBillingAvailable && mSKUDetailsRuStore.containsKey(sku)) {
            buyAtRuStore(sku);
        } else {
            if (!mServiceConnected) {
                mPostConnectPurchaseSKU = sku;
                connect();
                return;
            }
            mPostConnectPurchaseSKU = null;

            ArrayList<String> skuList = new ArrayList<>();
            skuList.add(sku);

            SkuDetailsParams skuDetailsParams =
                    SkuDetailsParams.newBuilder()
                            .setSkusList(skuList)
                            .setType(BillingClient.SkuType.SUBS)
                            .build();
            mBillingClient.querySkuDetailsAsync(skuDetailsParams,
                    (billingResult, skuDetailsList) -> {
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {

                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();
                            BillingResult responseCode = mBillingClient.launchBillingFlow(mActivity, flowParams);
                            Log.v(Game.TAG, "purchase " + sku + ", responce = " + responseCode.getResponseCode() + ", " + responseCode.getDebugMessage());
                        }
                    });
        }
    }

    /**
     * After 3-D Secure, asks the payment server on a background thread for the status of the
     * stored payment id. succeeded grants the reward through yookassaFinal; canceled shows a toast
     * for one of four known reasons or a generic rejection; other statuses show nothing. A failed
     * request or an unparsable reply ends in the rejection toast.
     */
    public void yookassaCheckComplete() {
        new Thread(() -> {
            final String anID = CrossBonus.email();
            String resp = DBUtil.httpServerRequest(new String[]{"e", "login", "email", "id", "shop","sku"},
                    new String[]{"yoo_status", Game.getHash(), anID, mYooKassaPayRequest.paymentId, "cross", mYooKassaPayRequest.sku}, CrossBonus.mPayURL, 25000);
            try {
                JSONObject jObject = new JSONObject(resp);
                String status = jObject.getString("status");
                if ("succeeded".equalsIgnoreCase(status)) {
                    yookassaFinal(mYooKassaPayRequest.paymentToken, mYooKassaPayRequest.requestCode);
                } else if ("canceled".equalsIgnoreCase(status)) {
                    String reason = jObject.getString("reason");
                    if ("invalid_csc".equalsIgnoreCase(reason)) {
                        Game.toastLong(Game.r.getString(R.string.pay_reject_invalid_csc));
                    } else if ("insufficient_funds".equalsIgnoreCase(reason)) {
                        Game.toastLong(Game.r.getString(R.string.pay_reject_insufficient_funds));
                    } else if ("general_decline".equalsIgnoreCase(reason)) {
                        Game.toastLong(Game.r.getString(R.string.pay_reject_general_decline));
                    } else if ("country_forbidden".equalsIgnoreCase(reason)) {
                        Game.toastLong(Game.r.getString(R.string.pay_reject_country_forbidden));
                    } else {
                        Game.toastLong(Game.r.getString(R.string.pay_reject));
                    }
                }
            } catch (Exception e) {
                Log.e(Game.TAG, e.getLocalizedMessage(), e);
                Game.toastLong(Game.r.getString(R.string.pay_reject));
            }
        }).start();
    }

    /**
     * Grants the reward chosen by request code: the full-version codes switch the subscription on,
     * the hint codes give 30 or 100 hints plus 10 loyalty, and the coin code adds 50 coins
     * recorded with the time and orderID, which callers pass as the payment token. Any other code
     * grants nothing.
     */
    public void yookassaFinal(String orderID, int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_FULL_VERSION:
            case REQUEST_CODE_FULL_VERSION_ACTION:
                Game.HAS_SUBSCRIBE_80 = true;
                setSubscribe(true, System.currentTimeMillis());
                Game.toastLong(Game.r.getString(R.string.pay_full_success));
                break;
            case REQUEST_CODE_BUY_HINTS:
            case REQUEST_CODE_BUY_100_HINTS:
                int hint_cnt = requestCode == REQUEST_CODE_BUY_100_HINTS? 100: 30;

                extendMaxHint(hint_cnt);
                purchaseHintsProcess(hint_cnt, true);

                Game.Instance.addLoyality(10, true);
                break;
            case REQUEST_CODE_BUY_50_COINS:
                Game.addCoin(Game.pref, 50, false, 9, System.currentTimeMillis()+"~"+ orderID + "~none");
                Game.toastLong(Game.r.getString(R.string.pay_accepted));
                break;
        }
    }
}
