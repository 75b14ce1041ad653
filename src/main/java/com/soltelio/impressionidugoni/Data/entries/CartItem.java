/*
 * Pairs a product with one of its variants and a count; the quantity is the only field that can
 * change, and CartAdapter changes it in place when its buttons are pressed.
 */
package com.soltelio.impressionidugoni.Data.entries;

import com.soltelio.impressionidugoni.Data.Shop.Product;
import com.soltelio.impressionidugoni.Data.Shop.ProductVariant;

import java.io.Serializable;

/**
 * One line of a cart or an order: a variant of a product and its quantity. getProduct() is the
 * line's merchandise, the chosen variant, so its price is what the line costs; getItem() is the
 * product it belongs to (name, images).
 */
public class CartItem implements Serializable {
    private final Product item;
    private final ProductVariant variant;
    /**
     * No range check here; CartAdapter keeps it at 1 or more, and Order sets it from the line's
     * quantity.
     */
    private int quantity;

    public CartItem(Product item, ProductVariant variant, int quantity) {
        this.item = item;
        this.variant = variant;
        this.quantity = quantity;
    }

    public Product getItem() { return item; }
    public ProductVariant getProduct() { return variant; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
}
