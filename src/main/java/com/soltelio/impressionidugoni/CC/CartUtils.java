/*
 * Keeps the shopping cart as a single CartItems object, serialized under the "cart" preference key
 * through AppUtils.putObject and getObject. Every operation reads the whole object, changes it and
 * writes it back. Nothing is cached between calls, so every screen sees the last stored state.
 * Act_home's badge reads getCartCount, and the cart screen writes its edited lines back through
 * setCartItems.
 */
package com.soltelio.impressionidugoni.CC;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.soltelio.impressionidugoni.Activities.Activities_Purchase.Act_cart;
import com.soltelio.impressionidugoni.Data.CartItems;
import com.soltelio.impressionidugoni.Data.Shop.Product;
import com.soltelio.impressionidugoni.Data.Shop.ProductVariant;
import com.soltelio.impressionidugoni.Data.entries.CartItem;

import java.util.ArrayList;

/**
 * The shopping cart, stored so that it survives a restart: one line per variant.
 */
public class CartUtils {

    private static final String CART = "cart";

    public static CartItems getCartItems(Application application) {
        CartItems cart = (CartItems) AppUtils.getObject(application, CART);
        // A missing or unreadable cart reads as a new empty CartItems, so callers never get null.
        return cart == null ? new CartItems() : cart;
    }

    /**
     * Adds one of the variant: a new line, or one more on the variant's line.
     */
    public static void addToCart(Context context, Application application, Product product, ProductVariant variant) {
        CartItems cart = getCartItems(application);
        CartItem line = null;
        // When several lines match, the last one is used. A matching line's quantity goes up by
        // one, for example from 2 to 3; without a match, a new line with quantity 1 is appended.
        for (CartItem item : cart.getItems()) {
            if (item.getProduct().getId() == variant.getId()) line = item;
        }
        if (line == null) {
            cart.getItems().add(new CartItem(product, variant, 1));
        } else {
            line.setQuantity(line.getQuantity() + 1);
        }
        AppUtils.putObject(context, CART, cart);
    }

    /**
     * The number of pieces in the cart.
     */
    public static int getCartCount(Application application) {
        // Sums quantities, not lines: lines with quantities 2 and 3 give 5, and an empty cart
        // gives 0.
        int count = 0;
        for (CartItem item : getCartItems(application).getItems()) {
            count += item.getQuantity();
        }
        return count;
    }

    /**
     * Stores the lines as the cart screen left them.
     */
    public static void setCartItems(Context context, ArrayList<CartItem> items) {
        // A fresh CartItems is built, so the stored cart holds exactly the given lines and nothing
        // of the old ones; an empty list stores an empty cart.
        CartItems cart = new CartItems();
        cart.getItems().addAll(items);
        AppUtils.putObject(context, CART, cart);
    }

    public static void clearCart(Application application, Context context) {
        // With the key removed, getCartItems returns an empty cart afterwards.
        UiUtils.getEditor(context).remove(CART).apply();
    }

    public static void openCart(Activity activity) {
        activity.startActivity(new Intent(activity, Act_cart.class));
    }
}
