/*
 * Binds each Address to an item_address row showing full name, street, zip, city and province
 * code, a default label and a radio button. One list serves two screens, chosen by fromProfile:
 * the profile hides the radio and opens Act_add_address to edit a tapped address, while checkout
 * reports the tapped address to Act_addresses.selectAddress and redraws. The adapter shows the
 * caller's list object itself, so changes to it need a notify call to appear.
 */
package lib.shop.app.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.impressionidugoni.Activities.Activities_Purchase.Act_add_address;
import com.soltelio.impressionidugoni.Activities.Activities_Purchase.Act_addresses;
import com.soltelio.impressionidugoni.Data.Address;
import com.soltelio.impressionidugoni.R;

import java.util.ArrayList;

/**
 * The customer's addresses. In checkout mode a tap selects the address; in profile mode it opens
 * the address for editing.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.Holder> {

    private final Act_addresses activity;
    private final ArrayList<Address> addresses;
    private final boolean fromProfile;

    public AddressAdapter(Act_addresses activity, ArrayList<Address> addresses, boolean fromProfile) {
        this.activity = activity;
        this.addresses = addresses;
        this.fromProfile = fromProfile;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, address, isDefault;
        final RadioButton check;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.item_address_txt_name);
            address = v.findViewById(R.id.item_address_txt_address);
            isDefault = v.findViewById(R.id.item_address_txt_default);
            check = v.findViewById(R.id.item_address_check);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_address, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Address address = addresses.get(position);
        holder.name.setText(address.getName() + " " + address.getSurname());
        // Example: "Via Roma 1", "20100", "Milano", "MI" shows as "Via Roma 1" and, on the next
        // line, "20100 Milano (MI)"; address2 and phone are not shown.
        holder.address.setText(address.getAddress1() + "\n" + address.getZip() + " " + address.getCity()
                + " (" + address.getProvinceId() + ")");
        holder.isDefault.setVisibility(address.isDefault() ? View.VISIBLE : View.GONE);
        holder.check.setVisibility(fromProfile ? View.GONE : View.VISIBLE);
        holder.check.setChecked(address.isSelected());
        holder.itemView.setOnClickListener(v -> {
            if (fromProfile) {
                Intent i = new Intent(activity, Act_add_address.class);
                // Address is Serializable, which lets the whole object travel as the "editAddress"
                // extra.
                i.putExtra("editAddress", address);
                // The result comes back to Act_addresses' onActivityResult under request code 812.
                activity.startActivityForResult(i, 812);
            } else {
                activity.selectAddress(address);
                // The flag is set after selectAddress runs, and notifyDataSetChanged rebinds every
                // row so each radio shows its address's current flag.
                address.setSelected(true);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }
}
