/*
 * Callback pair for loading the signed-in customer's data; onLoginSuccess may receive null, so
 * implementers must check for it.
 */
package lib.core.app.network.listeners;

import com.soltelio.impressionidugoni.Data.Cart;

/**
 * Answer of AuthRepository.fetchUserData: the customer's data, or null when the shop knows no
 * customer for the stored token.
 */
public interface AuthListener {
    void onLoginSuccess(Cart userData);

    void onLoginError(String errorMessage);
}
