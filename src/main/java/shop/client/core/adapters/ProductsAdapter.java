/*
 * Feeds a grid with one header row followed by one cell per product. Adapter position 0 is the
 * header and position n is products[n-1], which is why the count is size + 1. Both view types
 * share one Holder class, and the header binding touches only its name view. A cell shows the
 * first variant's price and, when there is one, the first image fitted and centre-cropped by
 * Picasso. A tap hands both the product and the category to Act_product.
 */
package shop.client.core.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.impressionidugoni.Activities.Activities_Products.Act_product;
import com.soltelio.impressionidugoni.CC.UiUtils;
import com.soltelio.impressionidugoni.Data.Category;
import com.soltelio.impressionidugoni.Data.Shop.Product;
import com.soltelio.impressionidugoni.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The product grid of a category: a header with the category name (view type 0, the whole row),
 * then a cell per product (view type 1, half a row) with its first image, name and price. A tap
 * on a cell opens the product.
 */
public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.Holder> {

    private final Activity activity;
    private final Category category;
    private final ArrayList<Product> products;

    public ProductsAdapter(Activity activity, Category category, ArrayList<Product> products) {
        this.activity = activity;
        this.category = category;
        this.products = products;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name, price;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.item_product_img);
            name = view.findViewById(R.id.item_product_txt_name);
            price = view.findViewById(R.id.item_product_txt_price);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets type 0; onCreateViewHolder maps that type to the header layout and
        // every other type to a product cell.
        return position == 0 ? 0 : 1;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.item_products_header : R.layout.item_product;
        return new Holder(activity.getLayoutInflater().inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (position == 0) {
            holder.name.setText(category.getName());
            return;
        }
        // Subtracts one for the header; for example, position 3 shows products[2].
        Product product = products.get(position - 1);
        holder.name.setText(product.getName());
        // The product must have at least one variant, since the price is read from index 0.
        holder.price.setText(UiUtils.formatPrice(product.getVariants().get(0).getPrice()));
        // Products without images skip the Picasso call entirely.
        if (!product.getImages().isEmpty()) {
            Picasso.get().load(product.getImages().get(0).getUrl()).fit().centerCrop().into(holder.image);
        }
        // Rebound on every bind, so a recycled cell always opens the product it now shows.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, Act_product.class);
            intent.putExtra("product", product);
            intent.putExtra("category", category);
            activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return products.size() + 1;
    }
}
