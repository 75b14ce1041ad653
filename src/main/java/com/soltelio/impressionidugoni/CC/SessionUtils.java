/*
 * Keeps the customer's session in step with the shop. initialize asks the shop for the customer's
 * data when a token is stored, and logout removes the token and the logged-in flag from
 * preferences. A null answer from fetchUserData is taken to mean the token is no longer known, and
 * it ends the session.
 */
package com.soltelio.impressionidugoni.CC;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.soltelio.impressionidugoni.Data.Cart;

import lib.core.app.network.listeners.AuthListener;
import shop.client.core.api.AuthRepository;

/**
 * The customer's session: the stored access token and the logged-in state.
 */
public class SessionUtils {

    /**
     * At start, refreshes the signed-in customer's stored data (name, addresses) from the shop. A
     * token the shop no longer knows ends the session.
     */
    public static void initialize(Context context, Application application) {
        // Without the logged-in flag and a token there is nothing to refresh.
        if (AppUtils.needsLogin(context)) return;
        AuthRepository.fetchUserData(context, application, new AuthListener() {
            @Override
            public void onLoginSuccess(Cart userData) {
                if (userData == null) {
                    AppUtils.clearUserData(context);
                    logout(application, context);
                } else if (AppUtils.isLoggedIn(context)) {
                    AppUtils.saveCart(context, userData);
                }
            }

            @Override
            public void onLoginError(String errorMessage) {
                Log.w("SessionUtils", "customer data not refreshed: " + errorMessage);
            }
        });
    }

    public static void logout(Application application, Context context) {
        // Only the token and the flag are removed; the stored customer data and cart stay, which
        // is why initialize clears "user" itself before calling this.
        UiUtils.getEditor(context).remove("token").remove("logged_in").apply();
    }
}
