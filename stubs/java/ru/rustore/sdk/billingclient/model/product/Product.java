// Stand-in for RuStore billing's Product: a product listed in the RuStore console.
package ru.rustore.sdk.billingclient.model.product;

public class Product {
    private final String productId;
    private final String priceLabel;

    public Product(String productId, String priceLabel) {
        this.productId = productId;
        this.priceLabel = priceLabel;
    }

    public String getProductId() {
        return productId;
    }

    public String getPriceLabel() {
        return priceLabel;
    }
}
