/*
 * Builds one order from an order JSON object: number, placed date, fulfillment status, total and
 * its lines. Each line's variant carries its whole product, which is parsed fresh and searched for
 * that variant, so every CartItem points to the matching variant object of its own product copy.
 */
package com.soltelio.impressionidugoni.Data;

import com.soltelio.impressionidugoni.Data.Shop.Product;
import com.soltelio.impressionidugoni.Data.entries.CartItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A customer's order. Its id is the order number the customer knows it by.
 */
public class Order implements Serializable {
    private final long id;
    private final String date, status;
    private final double total;
    private final ArrayList<CartItem> items = new ArrayList<>();

    public Order(JSONObject o) throws JSONException {
        id = o.getLong("orderNumber");
        date = o.getString("processedAt");
        status = o.getString("fulfillmentStatus");
        total = o.getJSONObject("totalPrice").getDouble("amount");
        JSONArray lines = o.getJSONObject("lineItems").getJSONArray("nodes");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject variant = line.getJSONObject("variant");
            Product product = new Product(variant.getJSONObject("product"));
            long variantId = Shop.id(variant.getString("id"));
            // The variant is matched by numeric id among the product's variants; a line whose
            // variant is not in that list adds no item, and the total, read from the order itself,
            // is not affected.
            for (int j = 0; j < product.getVariants().size(); j++) {
                if (product.getVariants().get(j).getId() == variantId) {
                    items.add(new CartItem(product, product.getVariants().get(j), line.getInt("quantity")));
                }
            }
        }
    }

    public long getId() { return id; }
    /** When it was placed, ISO 8601. */
    public String getDate() { return date; }
    /** The Storefront fulfillment status, e.g. FULFILLED or UNFULFILLED. */
    public String getStatus() { return status; }
    public double getTotal() { return total; }
    public ArrayList<CartItem> getItems() { return items; }
}
