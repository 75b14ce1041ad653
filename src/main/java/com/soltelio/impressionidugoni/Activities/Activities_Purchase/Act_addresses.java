/*
 * Lists the cart's addresses and, when opened from checkout, lets the user pick one and return it
 * under the "address" result extra. The "fromProfile" extra switches to a management mode: the
 * continue button is hidden and an AddressSwipeHelper is attached to the list instead. The add
 * button opens Act_add_address with request code 812. A successful result rereads the list from
 * AppUtils.getCart and rebuilds the adapter through refreshAddresses, which also reapplies the
 * current selection by id.
 */
package com.soltelio.impressionidugoni.Activities.Activities_Purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.Data.Address;
import com.soltelio.impressionidugoni.R;

import lib.shop.app.adapters.AddressAdapter;
import lib.shop.app.adapters.AddressSwipeHelper;

import java.util.ArrayList;

public class Act_addresses extends AppCompatActivity {

    // UI
    private RecyclerView addressList;
    private AppCompatTextView titleText;
    private AppCompatTextView continueText;
    private ImageView addImage;

    /**
     * Always taken from the cart that AppUtils.getCart returns, both at creation and after an
     * address has been added.
     */
    private ArrayList<Address> addresses;
    /**
     * Starts as the "selected_address" extra and is replaced in refreshAddresses by the list entry
     * with the same id.
     */
    private Address selectedAddress;
    private boolean fromProfile = false;
    private Toolbar toolbar;
    private AddressSwipeHelper swipeHelper;

    // Selects the given address
    public void selectAddress (Address address) {
        // Clears the flag only on the previous choice. Setting the flag on the new one is left to
        // the caller, as refreshAddresses does.
        if (selectedAddress != null) {
            selectedAddress.setSelected(false);
        }
        selectedAddress = address;
        // Any selection makes the continue button usable; the address itself is not checked
        // further.
        continueText.setAlpha(1f);
        continueText.setEnabled(true);
        continueText.setClickable(true);
    }

    // Updates the state of the active one
    public void refreshAddresses() {
        if (selectedAddress != null) {

            for (int i = 0; i < addresses.size(); i++) {
                // Matching by id makes the selection the entry actually held in the list, so the
                // adapter sees its selected flag. If nothing matches, the selection and the
                // continue button are left as they were.
                if (addresses.get(i).getId() == selectedAddress.getId()) {
                    selectAddress(addresses.get(i));
                    addresses.get(i).setSelected(true);
                    break;
                }
            }
        }
        // A new adapter is built on every refresh, so a reloaded list is drawn from scratch.
        AddressAdapter addressAdapter = new AddressAdapter(this, addresses, fromProfile);
        addressList.setAdapter(addressAdapter);
        if (fromProfile) {
            // The helper is created only once. On later refreshes it is detached before being
            // attached to the new list and adapter.
            if (swipeHelper == null) {
                swipeHelper = new AddressSwipeHelper(this, addressList);
                swipeHelper.attach(addresses, addressAdapter);
            } else {
                swipeHelper.detach();
                swipeHelper.attach(addresses, addressAdapter);
            }
        }
    }

    // Activity with results
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 812 is the code used by the add button. Other codes and cancelled results leave the list
        // as it is.
        if (requestCode == 812 && resultCode == RESULT_OK) {
            addresses = AppUtils.getCart(getApplicationContext()).getAddresses();
            refreshAddresses();
        }
    }

    // Called when the activity is created
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_purchase_addresses);

        if (getIntent().getExtras() != null) {
            selectedAddress = (Address)getIntent().getSerializableExtra("selected_address");
            // Without extras both keep their defaults: no preselection, and checkout mode rather
            // than profile mode.
            fromProfile = getIntent().getBooleanExtra("fromProfile", false);
        }

        toolbar = findViewById(R.id.purchase_addresses_toolbar);
        addImage = findViewById(R.id.purchase_addresses_img_add);
        addressList = findViewById(R.id.purchase_addresses_rview);
        continueText = findViewById(R.id.purchase_addresses_txt_continue);
        titleText = findViewById(R.id.purchase_addresses_txt_title);

        addressList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        addressList.setHasFixedSize(true);


        if (fromProfile) {
            titleText.setText(R.string.addresses);
            continueText.setVisibility(View.GONE);
        } else {
            // In checkout mode the button starts disabled and only becomes usable once
            // selectAddress runs.
            continueText.setEnabled(false);
            continueText.setClickable(false);
            continueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra("address", selectedAddress);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }


        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Act_add_address.class);
                startActivityForResult(i, 812);
            }
        });

        // A null cart finishes the activity. The toolbar setup below still runs, because finish()
        // does not return early.
        if (AppUtils.getCart(getApplicationContext()) != null) {
            addresses = AppUtils.getCart(getApplicationContext()).getAddresses();
            refreshAddresses();
        } else {
            // An error is occurred, we just close the activity
            finish();
        }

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

    // Activity is visible again
    @Override
    protected void onResume() {
        AppUtils.trackScreen(this, getString(R.string.addresses_analytics));
        super.onResume();
    }
}
