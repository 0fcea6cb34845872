// Stand-in for RuStore billing's ProductType.
package ru.rustore.sdk.billingclient.model.product;

public enum ProductType {
    CONSUMABLE
}
