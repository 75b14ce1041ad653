/*
 * Installs an ItemTouchHelper on the address list whose swipe sends a delete request through
 * AuthRepository. On success the address also leaves the stored customer via
 * AppUtils.removeAddress and the adapter's list; on failure the row is rebound so it comes back.
 * The list given to attach must be the one the adapter shows, since indexes are taken from it.
 */
package lib.shop.app.adapters;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.CC.UiUtils;
import com.soltelio.impressionidugoni.Data.Address;

import java.util.ArrayList;

import shop.client.core.api.AuthRepository;

/**
 * A swipe on an address deletes it from the shop and from the stored customer; when the shop
 * refuses, the row comes back and the error is shown.
 */
public class AddressSwipeHelper {

    private final Activity activity;
    private final RecyclerView list;
    private ItemTouchHelper touchHelper;

    public AddressSwipeHelper(Activity activity, RecyclerView list) {
        this.activity = activity;
        this.list = list;
    }

    public void attach(ArrayList<Address> addresses, RecyclerView.Adapter<?> adapter) {
        // Swiping left or right deletes; no drag directions are given, and onMove refuses any
        // move.
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView r, @NonNull RecyclerView.ViewHolder h, @NonNull RecyclerView.ViewHolder t) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
                // The row's position at swipe time picks the address; the callbacks then work with
                // the object, not that position.
                Address address = addresses.get(holder.getAdapterPosition());
                AuthRepository.deleteAddress(activity, address.getId(), new AuthRepository.ActionCallback() {
                    @Override
                    public void onSuccess() {
                        activity.runOnUiThread(() -> {
                            AppUtils.removeAddress(activity, address.getId());
                            // Looked up again because the list may have changed while the request
                            // ran.
                            int index = addresses.indexOf(address);
                            addresses.remove(index);
                            adapter.notifyItemRemoved(index);
                        });
                    }

                    @Override
                    public void onError(String error) {
                        activity.runOnUiThread(() -> {
                            // Rebinding the swiped row brings it back into view, which
                            // ItemTouchHelper would otherwise leave swiped away.
                            adapter.notifyItemChanged(addresses.indexOf(address));
                            UiUtils.showMessage(activity, error);
                        });
                    }
                });
            }
        });
        touchHelper.attachToRecyclerView(list);
    }

    public void detach() {
        // attach must have run first; null unhooks the helper from the list.
        touchHelper.attachToRecyclerView(null);
    }
}
