/*
 * Shows the products of one order, which arrives in the launching Intent as a serialized extra
 * under the key "order". onCreate reads that order, inflates the layout, sets up a vertical list
 * and then calls bindOrder. bindOrder writes the order-number heading and gives the whole order to
 * an OrderProductsAdapter. The toolbar's up arrow closes the screen, and onResume reports the
 * screen name through AppUtils.trackScreen.
 */
package com.soltelio.impressionidugoni.Activities.Activities_Orders;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.Data.Order;
import com.soltelio.impressionidugoni.R;

import shop.client.core.adapters.OrderProductsAdapter;

public class Act_order_products extends AppCompatActivity {

    private Toolbar toolbar ;
    private RecyclerView recyclerView;
    private AppCompatTextView numberText;

    /**
     * Read from the Intent in onCreate before any view is bound, and used only by bindOrder.
     */
    private Order order;

    /* functions */
    public void bindOrder(){
        // The heading is the localized order label, then " #", then the id, so id 1042 shows the
        // label followed by " #1042".
        numberText.setText(getString(R.string.order) + " #" + Long.toString(order.getId()));

        OrderProductsAdapter orderProductsAdapter = new OrderProductsAdapter(this,order);
        recyclerView.setAdapter(orderProductsAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras there is no order to show, so the activity closes before inflating
        // anything, and the return stops the rest of onCreate.
        if(getIntent().getExtras() == null){
            finish();
            return;
        }

        order = (Order) getIntent().getSerializableExtra("order");

        setContentView(R.layout.act_order_products);
        toolbar = findViewById(R.id.order_products_toolbar);
        recyclerView = findViewById(R.id.order_products_rview);
        numberText = findViewById(R.id.order_products_txt_number);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // bindOrder writes to numberText and recyclerView, so it can only run after findViewById
        // has filled them.
        bindOrder();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.img_back_grey);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow enabled in onCreate is delivered under android.R.id.home.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        AppUtils.trackScreen(this,getString(R.string.order_products));
        super.onResume();
    }
}
