// Stand-in for RuStore billing's RuStoreBillingClient: the entry point to RuStore products and purchases.
package ru.rustore.sdk.billingclient;

import android.content.Intent;

import ru.rustore.sdk.billingclient.usecase.ProductsUseCase;
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase;

public interface RuStoreBillingClient {
    /** Kotlin's companion object, the receiver of the extension functions in RuStoreBillingClientExtKt. */
    Companion Companion = new Companion();

    final class Companion {
        private Companion() {
        }
    }

    ProductsUseCase getProducts();

    PurchasesUseCase getPurchases();

    void onNewIntent(Intent intent);
}
