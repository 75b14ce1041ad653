/*
 * Receives the customer's orders, newest first, or an error message, on AuthRepository's request
 * thread.
 */
package shop.client.core.api.callbacks;

import com.soltelio.impressionidugoni.Data.Order;

import java.util.ArrayList;

public interface OrdersCallback {
    void onOrdersLoaded(ArrayList<Order> orders);

    void onOrdersError(String error);
}
