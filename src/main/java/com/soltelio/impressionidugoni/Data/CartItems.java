/*
 * Holds cart lines in one mutable list; getItems returns that list itself, so changes made through
 * it are changes to the cart.
 */
package com.soltelio.impressionidugoni.Data;

import com.soltelio.impressionidugoni.Data.entries.CartItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The shopping cart: one line per chosen variant.
 */
public class CartItems implements Serializable {
    private final ArrayList<CartItem> items = new ArrayList<>();

    public ArrayList<CartItem> getItems() { return items; }
}
