/*
 * Receives one loaded product or an error message, on AuthRepository's request thread.
 */
package shop.client.data.api.callback;

import com.soltelio.impressionidugoni.Data.Shop.Product;

public interface ProductCallback {
    void onProductLoaded(Product product);

    void onProductError(String message);
}
