/*
 * Shows subcategories as a plain list of names, from a list kept by reference. A tap puts the
 * chosen Category into the intent under "category" and starts Act_products, which is the path from
 * a subcategory to its product grid.
 */
package shop.client.core.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.impressionidugoni.Activities.Activities_Products.Act_products;
import com.soltelio.impressionidugoni.Data.Category;
import com.soltelio.impressionidugoni.R;

import java.util.ArrayList;

/**
 * A row per subcategory; a tap opens its product grid.
 */
public class SubcategoryAdapter extends RecyclerView.Adapter<SubcategoryAdapter.Holder> {

    private final Activity activity;
    private final ArrayList<Category> subcategories;

    public SubcategoryAdapter(Activity activity, ArrayList<Category> subcategories) {
        this.activity = activity;
        this.subcategories = subcategories;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            // The root of item_subcategory must itself be a TextView; any other root fails this
            // cast when the row is created.
            name = (TextView) view;
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(activity.getLayoutInflater().inflate(R.layout.item_subcategory, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Category category = subcategories.get(position);
        holder.name.setText(category.getName());
        // Set on every bind so a recycled row opens the category it currently shows.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, Act_products.class);
            intent.putExtra("category", category);
            activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return subcategories.size();
    }
}
