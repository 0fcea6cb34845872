// Stand-in for RuStore billing's PurchasesUseCase: buys products and lists, confirms or deletes the user's purchases.
package ru.rustore.sdk.billingclient.usecase;

import java.util.List;

import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.core.tasks.Task;

public interface PurchasesUseCase {
    Task<PaymentResult> purchaseProduct(String productId);

    Task<List<Purchase>> getPurchases();

    Task<Void> confirmPurchase(String purchaseId, String developerPayload);

    Task<Void> deletePurchase(String purchaseId);
}
