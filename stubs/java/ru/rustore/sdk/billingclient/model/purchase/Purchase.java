// Stand-in for RuStore billing's Purchase: a purchase the user made in RuStore.
package ru.rustore.sdk.billingclient.model.purchase;

import ru.rustore.sdk.billingclient.model.product.ProductType;

/**
 * RuStore's Purchase also carries amount, currency and invoice fields, but this stub keeps only
 * four.
 */
public class Purchase {
    private final String purchaseId;
    private final String productId;
    private final ProductType productType;
    private final PurchaseState purchaseState;

    public Purchase(String purchaseId, String productId, ProductType productType, PurchaseState purchaseState) {
        this.purchaseId = purchaseId;
        this.productId = productId;
        this.productType = productType;
        this.purchaseState = purchaseState;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getProductId() {
        return productId;
    }

    public ProductType getProductType() {
        return productType;
    }

    public PurchaseState getPurchaseState() {
        return purchaseState;
    }
}
