/*
 * AuthRepository.loadProducts calls this on its request thread; nextPageToken is the cursor to
 * pass for the page that follows.
 */
package shop.client.core.api.callbacks;

import com.soltelio.impressionidugoni.Data.Shop.Product;

import java.util.ArrayList;

/**
 * A page of a collection's products and the cursor of the next page; null products when there
 * are no more.
 */
public interface ProductsCallback {
    void onProductsLoaded(ArrayList<Product> products, String nextPageToken);

    void onError(String error);
}
