// Stand-in for RuStore billing's RuStoreBillingClientFactory: a client that pays for nothing. Without the RuStore app every call fails with RuStoreNotInstalledException; with it, no product is listed, nothing is owned and a purchase flow ends cancelled.
package ru.rustore.sdk.billingclient;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import ru.rustore.sdk.billingclient.model.product.Product;
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.billingclient.usecase.ProductsUseCase;
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase;
import ru.rustore.sdk.core.exception.RuStoreException;
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException;
import ru.rustore.sdk.core.tasks.Task;

public final class RuStoreBillingClientFactory {
    public static final RuStoreBillingClientFactory INSTANCE = new RuStoreBillingClientFactory();

    /** Package name of the RuStore app, through which RuStore payments go. */
    static final String RUSTORE_PACKAGE = "ru.vk.store";

    private RuStoreBillingClientFactory() {
    }

    public RuStoreBillingClient create(Context context, String consoleApplicationId, String deeplinkScheme) {
        return new Client(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /** Whether the RuStore app is on the device. */
    private static boolean ruStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(RUSTORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static final class Client implements RuStoreBillingClient {
        private final Products products;
        private final Purchases purchases;

        Client(Context context) {
            products = new Products(context);
            purchases = new Purchases(context);
        }

        @Override
        public ProductsUseCase getProducts() {
            return products;
        }

        @Override
        public PurchasesUseCase getPurchases() {
            return purchases;
        }

        /** The payment deep link returns here; no payment is ever pending, so there is nothing to finish. */
        @Override
        public void onNewIntent(Intent intent) {
        }
    }

    private static final class Products implements ProductsUseCase {
        private final Context context;

        Products(Context context) {
            this.context = context;
        }

        /** No product is listed in this console. */
        @Override
        public Task<List<Product>> getProducts(List<String> productIds) {
            if (!ruStoreInstalled(context)) return Task.forError(new RuStoreNotInstalledException());
            return Task.forResult(new ArrayList<>());
        }
    }

    private static final class Purchases implements PurchasesUseCase {
        private final Context context;

        Purchases(Context context) {
            this.context = context;
        }

        /** Nothing can be paid for: the flow ends cancelled, with no purchase created. */
        @Override
        public Task<PaymentResult> purchaseProduct(String productId) {
            if (!ruStoreInstalled(context)) return Task.forError(new RuStoreNotInstalledException());
            return Task.forResult(new PaymentResult.Cancelled(null));
        }

        /** Nothing is owned. */
        @Override
        public Task<List<Purchase>> getPurchases() {
            if (!ruStoreInstalled(context)) return Task.forError(new RuStoreNotInstalledException());
            return Task.forResult(new ArrayList<>());
        }

        @Override
        public Task<Void> confirmPurchase(String purchaseId, String developerPayload) {
            if (!ruStoreInstalled(context)) return Task.forError(new RuStoreNotInstalledException());
            return Task.forError(new RuStoreException("No purchase " + purchaseId));
        }

        @Override
        public Task<Void> deletePurchase(String purchaseId) {
            if (!ruStoreInstalled(context)) return Task.forError(new RuStoreNotInstalledException());
            return Task.forError(new RuStoreException("No purchase " + purchaseId));
        }
    }
}
