/*
 * Lists orders one per row from a list kept by reference, so the caller's later changes show once
 * the adapter is notified. Binding builds the number label, turns the ISO date into day/month/year
 * and formats the total. It also maps the status string onto one of two labels. A tap puts the
 * whole Order into an Intent and opens Act_order_products with a slide transition.
 */
package shop.client.core.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.impressionidugoni.Activities.Activities_Orders.Act_order_products;
import com.soltelio.impressionidugoni.CC.UiUtils;
import com.soltelio.impressionidugoni.Data.Order;
import com.soltelio.impressionidugoni.R;

import java.util.ArrayList;

/**
 * The customer's orders, one row each (number, date, total, status); a tap opens the order's
 * products in Act_order_products.
 */
public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.Holder> {

    private final Activity activity;
    private final ArrayList<Order> orders;

    public OrdersAdapter(Activity activity, ArrayList<Order> orders) {
        this.activity = activity;
        this.orders = orders;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView number, date, total, status;

        Holder(View view) {
            super(view);
            number = view.findViewById(R.id.item_order_txt_number);
            date = view.findViewById(R.id.item_order_txt_date);
            total = view.findViewById(R.id.item_order_txt_total);
            status = view.findViewById(R.id.item_order_txt_status);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Order order = orders.get(position);
        // The date must start with yyyy-mm-dd and be at least 10 characters long; for example
        // "2024-05-20T10:00:00Z" becomes 20/05/2024.
        String date = order.getDate();
        // For example, id 1024 gives the localized order word followed by " #1024".
        holder.number.setText(activity.getString(R.string.order) + " #" + order.getId());
        // ISO yyyy-mm-dd... shown as dd/mm/yyyy
        holder.date.setText(date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4));
        holder.total.setText(UiUtils.formatPrice(order.getTotal()));
        // Only the exact string "FULFILLED" shows as fulfilled; every other status falls into the
        // unfulfilled label.
        holder.status.setText(order.getStatus().equals("FULFILLED") ? R.string.order_fulfilled : R.string.order_unfulfilled);
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, Act_order_products.class);
            // The Order travels as an extra, so it must be a type putExtra accepts (Serializable
            // or Parcelable).
            intent.putExtra("order", order);
            activity.startActivity(intent);
            // Must come right after startActivity, because it applies to the transition that call
            // just began.
            activity.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        });
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }
}
