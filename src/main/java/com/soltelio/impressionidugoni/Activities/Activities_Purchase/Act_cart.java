/*
 * Shows the current cart items with their totals, a delivery address and a notes field, and drives
 * checkout. onResume reloads the cart and its items every time, finishes when the item list is
 * empty, and otherwise redraws through refreshCart. It asks refreshCart to autoselect the default
 * address only while no address is chosen. Tapping the address row opens Act_addresses or
 * Act_add_address with code 641, and the "address" they return becomes the selection. Checkout
 * goes through AuthRepository.checkout, and onCheckoutReady opens Act_webview_checkout with code
 * 660. An OK result from that screen clears the cart, opens Act_congratulations and closes this
 * screen.
 */
package com.soltelio.impressionidugoni.Activities.Activities_Purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.impressionidugoni.Activities.Act_congratulations;
import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.CC.CartUtils;
import com.soltelio.impressionidugoni.CC.LoadingDialog;
import com.soltelio.impressionidugoni.CC.UiUtils;
import com.soltelio.impressionidugoni.Data.Address;
import com.soltelio.impressionidugoni.Data.Cart;
import com.soltelio.impressionidugoni.Data.CartItems;
import com.soltelio.impressionidugoni.Data.entries.CartItem;
import com.soltelio.impressionidugoni.R;

import lib.shop.app.adapters.CartAdapter;
import shop.client.core.api.AuthRepository;

public class Act_cart extends AppCompatActivity implements View.OnClickListener, AuthRepository.CheckoutListener {

    // UI
    private AppCompatTextView totalPriceText;
    private AppCompatTextView checkoutButton;
    private AppCompatTextView subtotalText;
    private AppCompatTextView addressText;
    private LinearLayout cartLayout;
    private LinearLayout addressLayout;
    private RecyclerView productList;
    private Toolbar toolbar;
    private AppCompatEditText notesEdit;

    /**
     * Reloaded in onResume. It supplies the address list used for autoselection and for deciding
     * which address screen to open.
     */
    private Cart cart;
    /**
     * Also reloaded in onResume. Its item list feeds the adapter, the totals and the checkout
     * button state.
     */
    private CartItems cartItems;
    /**
     * Stays null until a default address is found or another screen returns one. Once set, it
     * survives onResume, so autoselection never replaces the user's choice.
     */
    private Address selectedAddress;
    private LoadingDialog loadingDialog;

    // Opens an activity to show the checkout webview
    private void openCheckout(String id, String checkoutUrl) {
        Intent intent = new Intent(getApplicationContext(), Act_webview_checkout.class);
        intent.putExtra("checkout_id", id);
        intent.putExtra("url", checkoutUrl);
        // 660 is the request code that onActivityResult treats as the end of checkout.
        startActivityForResult(intent, 660);

        loadingDialog.dismiss();
    }

    // Shows an error to the user
    private void showError(String error) {
        UiUtils.showMessage(this, error);
        loadingDialog.dismiss();
    }

    // Checkout error handling
    @Override
    public void onCheckoutError(String error) {
        // Checkout callbacks are posted to the UI thread before any view or the dialog is touched.
        runOnUiThread(() -> showError(error));
    }

    // Checks if the CheckoutButton should be enabled or not and updates UI then
    public void updateCheckoutButton() {
        // Only the item list decides: a null or empty list dims and disables the button. The
        // selected address is not part of this check.
        if (cartItems.getItems() != null) {
            if (!cartItems.getItems().isEmpty()) {
                checkoutButton.setAlpha(1f);
                checkoutButton.setEnabled(true);
                checkoutButton.setClickable(true);
                checkoutButton.setFocusable(true);
            } else {
                checkoutButton.setAlpha(0.5f);
                checkoutButton.setEnabled(false);
                checkoutButton.setClickable(false);
                checkoutButton.setFocusable(false);
            }
        } else {
            checkoutButton.setAlpha(0.5f);
            checkoutButton.setEnabled(false);
            checkoutButton.setClickable(false);
            checkoutButton.setFocusable(false);
        }
    }

    // Update the address Selection UI with the given address
    public void showSelectedAddress() {
        StringBuilder addressLines = new StringBuilder(selectedAddress.getAddress1())
            .append("\n")
            .append(selectedAddress.getZip())
            .append(" ")
            .append(selectedAddress.getCity())
            .append(" - ")
            .append(getString(R.string.italy));
        addressText.setText(addressLines);
    }

    // Checkout success
    @Override
    public void onCheckoutReady(String id, String url) {
        runOnUiThread(() -> openCheckout(id, url));
    }

    // Updates the price shown to the User
    public void updateTotals() {

        int qty = 0;
        double price = 0;

        // Example: an item of quantity 2 at 3.5 and one of quantity 1 at 10.0 give qty 3 and price
        // 17.0, shown with the plural label. Exactly one unit gets the singular label, and zero
        // units get the plural.
        for(int i = 0; i < cartItems.getItems().size(); i++) {
            CartItem item = cartItems.getItems().get(i);
            qty += item.getQuantity();
            price += item.getQuantity() * item.getProduct().getPrice();
        }

        if (qty == 1) {
            subtotalText.setText(getString(R.string.subtotal) + " (" + Integer.toString(qty) + " " + getString(R.string.element) + ")");
        } else {
            subtotalText.setText(getString(R.string.subtotal) + " (" + Integer.toString(qty) + " " + getString(R.string.elements) + ")");
        }
        totalPriceText.setText(UiUtils.formatPrice(price));
    }

    /**
     * Reads the items fresh through CartUtils rather than from the field. finish() does not stop
     * this call, so onResume still goes on into refreshCart.
     */
    public void finishIfCartEmpty() {
        if (CartUtils.getCartItems(getApplication()).getItems().isEmpty()) {
            finish();
        }
    }

    // Updates the UI with the last products
    public void refreshCart(boolean autoselectAddress) {

        // Takes the first address flagged as default. If none is flagged, selectedAddress stays
        // null and the address text keeps its previous content.
        if (autoselectAddress && cart != null && cart.getAddresses() != null && !cart.getAddresses().isEmpty()) {
            for (int i = 0; i < cart.getAddresses().size(); i++) {
                if (cart.getAddresses().get(i).isDefault()) {
                    selectedAddress = cart.getAddresses().get(i);
                    showSelectedAddress();
                    break;
                }
            }
        }

        // A new adapter is built on every refresh, since onResume may have loaded a different item
        // list.
        CartAdapter cartAdapter = new CartAdapter(this, cartItems.getItems());
        productList.setAdapter(cartAdapter);
        cartLayout.setVisibility(View.VISIBLE);
        updateCheckoutButton();
        updateTotals();
        loadingDialog.dismiss();
    }

    // Activity with results
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 641 is used by both address screens launched from onClick, and each returns the Address
        // under "address" on RESULT_OK.
        if (requestCode == 641) {
            if (resultCode == RESULT_OK) {
                selectedAddress = (Address)data.getSerializableExtra("address");
                showSelectedAddress();
                updateCheckoutButton();
            }
        }

        // Checkout has been finished
        if (requestCode == 660) {
            // Only a successful checkout clears the cart. A cancelled one returns here untouched,
            // and onResume then reloads the same cart.
            if (resultCode == RESULT_OK) {
                // Purchase
                CartUtils.clearCart(getApplication(), this.getApplicationContext());
                startActivity(new Intent(getApplicationContext(), Act_congratulations.class));
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == addressLayout.getId()) {

            // With a null cart, tapping the address row does nothing. A null or empty address list
            // goes straight to the add-address form instead of the picker.
            if (cart != null) {
                if (cart.getAddresses() != null) {
                    if (!cart.getAddresses().isEmpty()) {
                        Intent i = new Intent(getApplicationContext(), Act_addresses.class);
                        i.putExtra("selected_address", selectedAddress);
                        startActivityForResult(i, 641);
                    } else {
                        startActivityForResult(new Intent(getApplicationContext(), Act_add_address.class), 641);
                    }
                } else {
                    startActivityForResult(new Intent(getApplicationContext(), Act_add_address.class), 641);
                }
            }
        }

        // Checkout
        if (v.getId() == checkoutButton.getId()) {
            // selectedAddress is passed as it stands, null if none was chosen. The call is
            // asynchronous and answers through onCheckoutReady or onCheckoutError.
            AuthRepository.checkout(
                getApplicationContext(),
                getApplication(),
                this,
                cartItems,
                selectedAddress,
                notesEdit.getText().toString());
            loadingDialog.show();
        }
    }

    // Called when the activity is created
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cart);

        toolbar = findViewById(R.id.cart_toolbar);
        productList = findViewById(R.id.cart_rview_products);
        subtotalText = findViewById(R.id.cart_txt_price_txt);
        totalPriceText = findViewById(R.id.cart_txt_price);
        checkoutButton = findViewById(R.id.cart_txt_continue);
        cartLayout = findViewById(R.id.cart_layout);
        addressLayout = findViewById(R.id.cart_layout_address);
        addressText = findViewById(R.id.cart_txt_address_txt);
        AppCompatTextView cardText = findViewById(R.id.cart_txt_card_txt);
        ImageView cardIcon = findViewById(R.id.cart_txt_card_img);
        notesEdit = findViewById(R.id.cart_edt_notes);

        productList.setHasFixedSize(false);
        productList.setLayoutManager(new LinearLayoutManager(this));
        productList.setNestedScrollingEnabled(false);

        checkoutButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.img_back_grey);
    }

    // Handles click on the back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Called when the activity is visible again
    @Override
    protected void onResume() {
        AppUtils.trackScreen(this, getString(R.string.cart_analytics));

        // Reloaded on every resume, including each return from a screen launched here.
        cart = AppUtils.getCart(getApplicationContext());
        cartItems = CartUtils.getCartItems(getApplication());
        finishIfCartEmpty();
        // onActivityResult runs before onResume, so an address returned with code 641 is already
        // set here and autoselection is skipped.
        refreshCart(selectedAddress == null);
        super.onResume();
    }
}
