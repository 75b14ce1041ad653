/*
 * Shows each CartItem as a row with its first image, product name, variant title, quantity and
 * line price, and acts on its minus, plus and remove buttons. Every change edits the shared list
 * in place, then saved() writes the whole list through CartUtils.setCartItems and asks Act_cart to
 * redraw totals and the checkout button and to check for an empty cart.
 */
package lib.shop.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soltelio.impressionidugoni.Activities.Activities_Purchase.Act_cart;
import com.soltelio.impressionidugoni.CC.CartUtils;
import com.soltelio.impressionidugoni.CC.UiUtils;
import com.soltelio.impressionidugoni.Data.entries.CartItem;
import com.soltelio.impressionidugoni.R;

import java.util.ArrayList;

/**
 * The cart's lines. A change of quantity or a removed line is stored at once and the screen's
 * totals follow.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.Holder> {

    private final Act_cart activity;
    private final ArrayList<CartItem> items;

    public CartAdapter(Act_cart activity, ArrayList<CartItem> items) {
        this.activity = activity;
        this.items = items;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name, variant, quantity, price;
        final View minus, plus, remove;

        Holder(View v) {
            super(v);
            image = v.findViewById(R.id.item_cart_img);
            name = v.findViewById(R.id.item_cart_txt_name);
            variant = v.findViewById(R.id.item_cart_txt_variant);
            quantity = v.findViewById(R.id.item_cart_txt_quantity);
            price = v.findViewById(R.id.item_cart_txt_price);
            minus = v.findViewById(R.id.item_cart_txt_minus);
            plus = v.findViewById(R.id.item_cart_txt_plus);
            remove = v.findViewById(R.id.item_cart_txt_remove);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CartItem item = items.get(position);
        Glide.with(activity).load(item.getItem().getImages().get(0).getUrl()).into(holder.image);
        holder.name.setText(item.getItem().getName());
        holder.variant.setText(item.getProduct().getTitle());
        holder.quantity.setText(String.valueOf(item.getQuantity()));
        // Quantity times the variant's price, e.g. 3 × 12.5 = 37.5, shown as "37,50 €".
        holder.price.setText(UiUtils.formatPrice(item.getQuantity() * item.getProduct().getPrice()));
        holder.minus.setOnClickListener(v -> {
            // This button never takes a quantity below 1; only remove takes a line out.
            if (item.getQuantity() > 1) changed(item, item.getQuantity() - 1);
        });
        // No upper limit is applied here.
        holder.plus.setOnClickListener(v -> changed(item, item.getQuantity() + 1));
        holder.remove.setOnClickListener(v -> {
            // The index is looked up at click time, because the row's bound position goes stale
            // after earlier removals.
            int index = items.indexOf(item);
            items.remove(index);
            notifyItemRemoved(index);
            saved();
        });
    }

    private void changed(CartItem item, int quantity) {
        item.setQuantity(quantity);
        // Rebinding the row updates both the quantity and the price text.
        notifyItemChanged(items.indexOf(item));
        saved();
    }

    /**
     * Runs after every edit, so the stored cart always matches the list shown; finishIfCartEmpty
     * comes last, after the other updates.
     */
    private void saved() {
        CartUtils.setCartItems(activity, items);
        activity.updateTotals();
        activity.updateCheckoutButton();
        activity.finishIfCartEmpty();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
