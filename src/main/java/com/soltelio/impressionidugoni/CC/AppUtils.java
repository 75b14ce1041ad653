/*
 * Gathers static helpers used across the screens; most of them read or write the app's shared
 * preferences obtained through UiUtils. Flags and strings such as the token, logged_in, the image
 * URLs and the filters are stored directly. Whole objects such as the customer's Cart go through
 * putObject and getObject, which store them as Base64 text of their Java serialization. The
 * address helpers read the stored Cart, change its address list in place and write the whole
 * object back, so each call is a full read-modify-write. The remaining helpers open Act_webview
 * and Act_product.
 */
package com.soltelio.impressionidugoni.CC;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.soltelio.impressionidugoni.Activities.Act_webview;
import com.soltelio.impressionidugoni.Activities.Activities_Products.Act_product;
import com.soltelio.impressionidugoni.Data.Address;
import com.soltelio.impressionidugoni.Data.Cart;
import com.soltelio.impressionidugoni.Data.Shop.Product;
import com.soltelio.impressionidugoni.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import shop.client.core.api.AuthRepository;
import shop.client.data.api.callback.ProductCallback;

/**
 * App-wide helpers: web pages, screen tracking and the data stored for the session.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * Opens the given page in Act_webview, with the title in its toolbar.
     */
    public static void openWebPage(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, Act_webview.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
        // Called right after startActivity so that these animations apply to this transition.
        activity.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Records the screen the user is on. No analytics service is linked, so the name goes to the
     * log.
     */
    public static void trackScreen(Activity activity, String screenName) {
        Log.i(TAG, "screen: " + screenName + " (" + activity.getClass().getSimpleName() + ")");
    }

    /**
     * Another name for trackScreen: it only writes the screen name to the log.
     */
    public static void setScreenName(Activity activity, String screenName) {
        trackScreen(activity, screenName);
    }

    /**
     * One-time reset of a cart stored by an older version: done unless "cleared_cart" is set.
     */
    public static void initialize(Context context) {
        // The flag is written only after the cart has been cleared, so the reset repeats on each
        // start until it completes once, and never runs after that.
        if (!UiUtils.getPreferences(context).getBoolean("cleared_cart", false)) {
            clearCart(context);
            UiUtils.getEditor(context).putBoolean("cleared_cart", true).apply();
        }
    }

    /**
     * Loads the shop's settings (Storefront address and access token) into AppManager.
     */
    public static void initializeSettings(Context context) {
        // Reads both values from string resources on every call and overwrites what AppManager
        // held.
        AppManager.getInstance().setStorefront(context.getString(R.string.storefront_url),
                context.getString(R.string.storefront_token));
    }

    public static void saveToken(Context context, String token) {
        UiUtils.getEditor(context).putString("token", token).apply();
    }

    /**
     * The customer access token of the signed-in customer, or null.
     */
    public static String getToken(Context context) {
        return UiUtils.getPreferences(context).getString("token", null);
    }

    public static void setLoggedIn(Context context) {
        UiUtils.getEditor(context).putBoolean("logged_in", true).apply();
    }

    public static boolean isLoggedIn(Context context) {
        return UiUtils.getPreferences(context).getBoolean("logged_in", false);
    }

    public static boolean isLoginSkipped(Context context) {
        return UiUtils.getPreferences(context).getBoolean("login_skipped", false);
    }

    /**
     * Buying needs a signed-in customer with an access token; right after a registration the
     * app shows as logged in before the token arrives.
     */
    public static boolean needsLogin(Context context) {
        // Also true when logged_in is set but no token is stored yet. For example, logged_in true
        // with a null token gives true.
        return !isLoggedIn(context) || getToken(context) == null;
    }

    /**
     * Stores the signed-in customer's data (fetchUserData's answer).
     */
    public static void saveCart(Context context, Cart user) {
        // Stored under "user" through putObject, so Cart has to be Serializable. The goods in the
        // cart are kept separately, under "cart" in CartUtils.
        putObject(context, "user", user);
    }

    /**
     * The stored customer's data, or null.
     */
    public static Cart getCart(Context context) {
        // Gives null when nothing is stored and when the stored text can't be read back, because
        // getObject returns null in both cases.
        return (Cart) getObject(context, "user");
    }

    public static Cart getUser(Context context) {
        return getCart(context);
    }

    public static void clearUserData(Context context) {
        UiUtils.getEditor(context).remove("user").apply();
    }

    /**
     * Stores a saved address in the customer's data. An edited one keeps its default flag; a
     * customer's first address is the default one, as the shop makes it.
     */
    public static void addAddress(Context context, Address address) {
        // getCart's answer is used without a null check, so this needs customer data to be stored
        // already.
        Cart user = getCart(context);
        ArrayList<Address> addresses = user.getAddresses();
        // Starts as true only when the list is empty. The loop then replaces this flag with the
        // old entry's flag when an address with the same id is found, so an edited default address
        // stays the default.
        address.setDefault(addresses.isEmpty());
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getId() == address.getId()) {
                address.setDefault(addresses.get(i).isDefault());
                addresses.remove(i);
            }
        }
        // New and edited addresses are always appended, so an edited address moves to the end of
        // the list.
        addresses.add(address);
        saveCart(context, user);
    }

    /**
     * Replaces the stored address of the same id; when it is the default one now, the others are
     * not.
     */
    public static void saveAddressLocally(Context context, Address address) {
        Cart user = getCart(context);
        // One pass replaces the entry with the same id and, when the new address is the default,
        // clears the flag on every other entry. If the id is not in the list, the only effect is
        // that the other entries lose their default flag when the new address is the default.
        for (int i = 0; i < user.getAddresses().size(); i++) {
            if (user.getAddresses().get(i).getId() == address.getId()) {
                user.getAddresses().set(i, address);
            } else if (address.isDefault()) {
                user.getAddresses().get(i).setDefault(false);
            }
        }
        saveCart(context, user);
    }

    public static void removeAddress(Context context, long id) {
        Cart user = getCart(context);
        // Walks from the end so that removing an entry does not shift the entries still to be
        // checked; every address with that id is removed.
        for (int i = user.getAddresses().size() - 1; i >= 0; i--) {
            if (user.getAddresses().get(i).getId() == id) user.getAddresses().remove(i);
        }
        saveCart(context, user);
    }

    public static void clearCart(Context context) {
        // Only the stored goods cart is removed here; the customer data under "user" stays.
        CartUtils.clearCart((Application) context.getApplicationContext(), context);
    }

    public static void setLoginImage(Context context, String url) {
        UiUtils.getEditor(context).putString("login_image", url).apply();
    }

    public static String getLoginImageUrl(Context context) {
        return UiUtils.getPreferences(context).getString("login_image", null);
    }

    public static void setRegistrationImage(Context context, String url) {
        UiUtils.getEditor(context).putString("register_image", url).apply();
    }

    public static String getRegisterImageUrl(Context context) {
        return UiUtils.getPreferences(context).getString("register_image", null);
    }

    public static void setPlaceholderImage(Context context, String url) {
        UiUtils.getEditor(context).putString("placeholder_image", url).apply();
    }

    public static String getPlaceholderImageUrl(Context context) {
        return UiUtils.getPreferences(context).getString("placeholder_image", null);
    }

    /**
     * Preferences hold only primitives and strings, so the value is serialized in memory and
     * stored as a single-line Base64 string. An IOException here is rethrown as an unchecked
     * IllegalStateException.
     */
    static void putObject(Context context, String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // apply updates the in-memory preferences at once and writes them to disk later, so a
        // getObject right after this already sees the new value.
        UiUtils.getEditor(context).putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
    }

    /**
     * The stored object, or null when there is none or it was stored by another version.
     */
    static Object getObject(Context context, String key) {
        String value = UiUtils.getPreferences(context).getString(key, null);
        if (value == null) return null;
        // Decodes with the same NO_WRAP flag that putObject used to encode.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.w(TAG, "stored " + key + " unreadable", e);
            return null;
        }
    }

    /**
     * Loads the product with the given number and opens it in Act_product; the dialog, when one
     * is given, shows while it loads.
     */
    public static void openProduct(Activity activity, String id, LoadingDialog dialog) {
        if (dialog != null) dialog.show();
        // The id string is parsed to a long, so it must hold a decimal number; for example, "123"
        // loads product 123.
        AuthRepository.loadProduct(activity, activity.getApplication(), Long.parseLong(id), new ProductCallback() {
            @Override
            public void onProductLoaded(Product product) {
                // Both outcomes move to the UI thread, where the dialog is dismissed and the next
                // screen or the error is shown.
                activity.runOnUiThread(() -> {
                    if (dialog != null) dialog.dismiss();
                    activity.startActivity(new Intent(activity, Act_product.class).putExtra("product", product));
                });
            }

            @Override
            public void onProductError(String message) {
                activity.runOnUiThread(() -> {
                    if (dialog != null) dialog.dismiss();
                    UiUtils.showError(activity, message);
                });
            }
        }, null);
    }

    /**
     * Shows or hides the row that tells that a list's next page is loading.
     */
    public static void setLoadingMoreVisible(Activity activity, boolean visible, View view) {
        // Posted with runOnUiThread, so callers on any thread can use it.
        activity.runOnUiThread(() -> view.setVisibility(visible ? View.VISIBLE : View.GONE));
    }

    /**
     * Stores that the option item of the key is selected.
     */
    public static void saveFilter(Context context, String key, boolean value) {
        // The key itself is the preference name, so filter keys share one namespace with flags
        // such as "token" and "logged_in".
        UiUtils.getEditor(context).putBoolean(key, value).apply();
    }

    /**
     * Forgets the selection that saveFilter stored with this value.
     */
    public static void removeFilter(Context context, String key, boolean value) {
        UiUtils.getEditor(context).remove(key).apply();
    }
}
