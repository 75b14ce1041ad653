/*
 * Static helpers shared across screens, with no state of their own except the name of one private
 * preferences file. WishlistHelper reads and writes through getPreferences and getEditor, so its
 * keys live in that same file. The size helpers read the display metrics and system resources
 * again on each call, and the message helpers need a live Activity.
 */
package com.soltelio.impressionidugoni.CC;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Screen measures, messages, prices and the app's shared preferences.
 */
public class UiUtils {

    /**
     * Name of the single preferences file; changing it would lose every value already stored under
     * it, wishlist keys included.
     */
    private static final String PREFERENCES = "impressionidugoni";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a new editor, so changes must be applied or committed on the editor
     * returned, as WishlistHelper does in one chained call.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Looks up the platform's status_bar_height dimen by name; when the system has no such
     * resource the id is 0 and the height reported is 0.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Large screens, or at least 600dp on the shorter side.
     */
    public static boolean isTablet(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Only smallestScreenWidthDp decides, so a phone turned to landscape still answers false.
        return configuration.smallestScreenWidthDp >= 600;
    }

    /**
     * True when the device has on-screen navigation keys that the content would run under.
     */
    public static boolean needsBottomPadding(Context context) {
        // All three must hold: no hardware menu key, a navigation_bar_height resource, and the
        // system's config_showNavigationBar flag set to true.
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && context.getResources().getIdentifier("navigation_bar_height", "dimen", "android") > 0
                && hasNavigationBar(context);
    }

    private static boolean hasNavigationBar(Context context) {
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && context.getResources().getBoolean(id);
    }

    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public static void showError(Activity activity, String message) {
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showErrorAlert(Activity activity, String message) {
        showError(activity, message);
    }

    /**
     * Euro prices in the Italian format, e.g. 1.234,50 €.
     */
    public static String formatPrice(double price) {
        // A new formatter is made on each call, always Italian locale and euro, so 9.9 prints as
        // "9,90 €" whatever the device language.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.ITALY);
        return format.format(price);
    }

    /**
     * A product description (HTML) as styled text, without the blank lines after its last
     * paragraph.
     */
    public static CharSequence formatDescription(String html) {
        CharSequence text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT);
        // Example: if parsing yields "Ciao\n\n", end starts at 6 and stops at 4, so "Ciao" is
        // returned; all-whitespace text leaves end at 0 and returns an empty sequence.
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) end--;
        return text.subSequence(0, end);
    }
}
