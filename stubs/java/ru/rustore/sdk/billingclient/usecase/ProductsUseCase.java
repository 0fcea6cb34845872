// Stand-in for RuStore billing's ProductsUseCase: looks up products listed in the RuStore console.
package ru.rustore.sdk.billingclient.usecase;

import java.util.List;

import ru.rustore.sdk.billingclient.model.product.Product;
import ru.rustore.sdk.core.tasks.Task;

public interface ProductsUseCase {
    Task<List<Product>> getProducts(List<String> productIds);
}
