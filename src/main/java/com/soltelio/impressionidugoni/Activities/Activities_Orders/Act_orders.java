/*
 * Lists the signed-in user's orders by calling AuthRepository.loadOrders with this activity as the
 * OrdersCallback. onResume starts the load only while orders is still null, and shows the loading
 * dialog while it waits. Both callbacks hop to the UI thread: setOrders stores the list and
 * showOrders builds an OrdersAdapter and toggles the empty-state text, while showError displays
 * the message. Either path dismisses the dialog. If AppUtils.getUser returns no user, the screen
 * closes instead of loading.
 */
package com.soltelio.impressionidugoni.Activities.Activities_Orders;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.CC.LoadingDialog;
import com.soltelio.impressionidugoni.CC.UiUtils;
import com.soltelio.impressionidugoni.Data.Order;
import com.soltelio.impressionidugoni.R;

import shop.client.core.adapters.OrdersAdapter;
import shop.client.core.api.AuthRepository;
import shop.client.core.api.callbacks.OrdersCallback;

import java.util.ArrayList;

public class Act_orders extends AppCompatActivity implements OrdersCallback {

    private Toolbar toolbar ;
    private RecyclerView recyclerView;
    private AppCompatTextView emptyText;

    /**
     * Created in onCreate, shown in onResume, and dismissed by showOrders or showError, so
     * onCreate must run before any load starts.
     */
    private LoadingDialog loadingDialog;

    /* data */
    private ArrayList<Order> orders;

    /* functions */
    private void setOrders(ArrayList<Order> loadedOrders){
        // The result can arrive after the user has left; returning early keeps a closing
        // activity's views untouched and leaves orders unset.
        if(isFinishing()) return;
        orders = loadedOrders;
        showOrders();
    }
    private void showError(String error){
        if(isFinishing()) return;
        UiUtils.showError(Act_orders.this,error);
        loadingDialog.dismiss();
    }
    public void showOrders() {
        // An empty list still gets an adapter, so the list is cleared while emptyText explains
        // why.
        if(orders.isEmpty()){
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        OrdersAdapter ordersAdapter = new OrdersAdapter(this,orders);
        recyclerView.setAdapter(ordersAdapter);

        loadingDialog.dismiss();
    }
    @Override
    public void onOrdersLoaded(ArrayList<Order> inputOrders) {
        // runOnUiThread runs the update at once when already on the UI thread and posts it
        // otherwise, so the views are only touched there.
        runOnUiThread(()->setOrders(inputOrders));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_orders);
        toolbar = findViewById(R.id.orders_toolbar);
        recyclerView = findViewById(R.id.orders_rview);
        emptyText = findViewById(R.id.orders_txt_no_elements);

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setHasFixedSize(true);

        loadingDialog = new LoadingDialog(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.img_back_grey);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // orders stays null until a load succeeds, so after an error the next resume loads again,
        // while a loaded list is kept across resumes.
        if(orders == null){
            if(AppUtils.getUser(getApplicationContext()) != null){
                AuthRepository.loadOrders(getApplicationContext(),getApplication(),this);
                loadingDialog.show();
            } else {
                // With no stored user there are no orders to ask for, so the screen closes.
                finish();
            }
        }
        AppUtils.trackScreen(this,getString(R.string.orders_analytics));
        super.onResume();
    }

    @Override
    public void onOrdersError(String error) {
        // On error orders is left null; the dialog is dismissed and the message shown on the UI
        // thread.
        runOnUiThread(()->showError(error));
    }
}
