/*
 * Binds the lines of one Order into RecyclerView rows. Position n is order.getItems().get(n), with
 * no header, so the row count is the number of items. Each row loads an image through Glide,
 * chosen from the product's images by the variant's image id. The remaining text comes from the
 * item's product (the name) and its variant (the title and unit price).
 */
package shop.client.core.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soltelio.impressionidugoni.CC.UiUtils;
import com.soltelio.impressionidugoni.Data.Order;
import com.soltelio.impressionidugoni.Data.Shop.ImageItem;
import com.soltelio.impressionidugoni.Data.entries.CartItem;
import com.soltelio.impressionidugoni.R;

/**
 * The lines of one order: image, product name, variant, quantity and price.
 */
public class OrderProductsAdapter extends RecyclerView.Adapter<OrderProductsAdapter.Holder> {

    private final Activity activity;
    private final Order order;

    public OrderProductsAdapter(Activity activity, Order order) {
        this.activity = activity;
        this.order = order;
    }

    /**
     * Looks up the five row views once per inflated row, so binding only sets their content.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name, variant, quantity, price;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.item_order_product_img);
            name = view.findViewById(R.id.item_order_product_txt_name);
            variant = view.findViewById(R.id.item_order_product_txt_variant);
            quantity = view.findViewById(R.id.item_order_product_txt_quantity);
            price = view.findViewById(R.id.item_order_product_txt_price);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passes false for attachToRoot because RecyclerView attaches the row itself; parent is
        // given only so the layout params resolve.
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_order_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CartItem item = order.getItems().get(position);
        // The variant's own image, else the product's first
        String url = item.getItem().getImages().get(0).getUrl();
        // Keeps the last image whose id equals the variant's image id; with no match the first
        // image stays. The product must have at least one image, since the fallback reads index 0.
        for (ImageItem image : item.getItem().getImages()) {
            if (image.getId().equals(item.getProduct().getImageId())) url = image.getUrl();
        }
        // Glide.with(activity) ties the load to the activity's lifecycle, so it stops when the
        // activity is destroyed.
        Glide.with(activity).load(url).into(holder.image);
        holder.name.setText(item.getItem().getName());
        holder.variant.setText(item.getProduct().getTitle());
        // Fills the quantity format string with the item count, for example 3.
        holder.quantity.setText(activity.getString(R.string.quantity, item.getQuantity()));
        // Shows the variant's unit price; it is not multiplied by the quantity here.
        holder.price.setText(UiUtils.formatPrice(item.getProduct().getPrice()));
    }

    @Override
    public int getItemCount() {
        return order.getItems().size();
    }
}
