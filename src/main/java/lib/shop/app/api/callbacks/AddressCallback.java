/*
 * Answers an address create or update with the address the shop saved, or with an error message.
 */
package lib.shop.app.api.callbacks;

import com.soltelio.impressionidugoni.Data.Address;

public interface AddressCallback {
    void onAddressSaved(Address address);

    void onError(String error);
}
