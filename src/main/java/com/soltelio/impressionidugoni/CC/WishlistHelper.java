/*
 * Keeps a wishlist in the preferences file from UiUtils, one key per product id; each call reads
 * or writes that file directly, so an instance holds nothing but the context.
 */
package com.soltelio.impressionidugoni.CC;

import android.content.Context;

/**
 * The products the user likes, kept in the preferences as "wishlist_<id>" with the product name.
 */
public class WishlistHelper {

    private final Context context;

    public WishlistHelper(Context context) {
        this.context = context;
    }

    public boolean isInWishlist(long id) {
        // Only the key's presence counts; the stored name is not read here.
        return UiUtils.getPreferences(context).contains("wishlist_" + id);
    }

    public void addToWishlist(long id, String name) {
        UiUtils.getEditor(context).putString("wishlist_" + id, name).apply();
    }

    public void removeFromWishlist(long id) {
        UiUtils.getEditor(context).remove("wishlist_" + id).apply();
    }
}
