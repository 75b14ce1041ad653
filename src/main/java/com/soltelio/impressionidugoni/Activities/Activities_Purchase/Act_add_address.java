/*
 * Collects a shipping address from a form and sends it through AuthRepository, either as a new
 * address or, when the launching Intent carries an "editAddress" extra, as an update to that
 * address. Six required text fields plus a province chosen from a bottom sheet decide whether
 * saving is allowed. The activity is its own TextWatcher, so the save button is recomputed after
 * every edit. Saving shows a loading dialog and waits for the AddressCallback methods. Those
 * methods move to the UI thread and then either return the saved Address under the "address"
 * result extra or show the error. In edit mode a star lets the user mark the address as default.
 */
package com.soltelio.impressionidugoni.Activities.Activities_Purchase;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.CC.LoadingDialog;
import com.soltelio.impressionidugoni.CC.ProvinceRepository;
import com.soltelio.impressionidugoni.CC.UiUtils;
import com.soltelio.impressionidugoni.Data.Address;
import com.soltelio.impressionidugoni.Data.Province;
import com.soltelio.impressionidugoni.R;

import shop.client.core.api.AuthRepository;
import lib.shop.app.api.callbacks.AddressCallback;

import java.util.ArrayList;

// Lets the user create a new shipping address or edit an existing one
public class Act_add_address extends AppCompatActivity implements AddressCallback, TextWatcher {

    // UI
    private AppCompatTextView toolbarTitle;
    private AppCompatTextView provinceText;
    private AppCompatTextView saveText;
    private BottomSheetLayout bottomSheet;
    private LinearLayout provinceLayout;
    private AppCompatEditText nameEdit;
    private AppCompatEditText surnameEdit;
    private AppCompatEditText address1Edit;
    private AppCompatEditText address2Edit;
    private AppCompatEditText cityEdit;
    private AppCompatEditText zipEdit;
    private AppCompatEditText phoneEdit;
    private ImageView defaultImage;
    private Toolbar toolbar;

    /**
     * Stays null until the user picks a province from the sheet or fillFields finds the stored one
     * by id. While it is null, saving is blocked.
     */
    private Province selectedProvince; // Selected Province

    private LoadingDialog loadingDialog;
    /**
     * Set only from the "editAddress" Intent extra. When it is non-null the screen is in edit
     * mode: the title changes, the fields are prefilled, the default star is shown and saveAddress
     * calls updateAddress instead of addAddress.
     */
    private Address editAddress;

    // Checks if the action should be enabled
    @Override
    public void afterTextChanged(Editable s) {
        // Runs for each watched field after every change, including the setText calls in
        // fillFields, so the button state follows the text immediately.
        updateSaveButton();
    }

    // Saves the new created address
    public void saveAddress() {

        String name = nameEdit.getText().toString();
        String surname = surnameEdit.getText().toString();
        String address1 = address1Edit.getText().toString();
        String address2 = address2Edit.getText().toString();
        String city = cityEdit.getText().toString();
        String zip = zipEdit.getText().toString();
        String phone = phoneEdit.getText().toString();

        if (!name.isEmpty() && !surname.isEmpty() && !address1.isEmpty() && !city.isEmpty() && !zip.isEmpty() && !phone.isEmpty() && selectedProvince != null) {
            if (editAddress == null) {
                // The request is asynchronous and its outcome comes back to this activity through
                // onAddressSaved or onError.
                AuthRepository.addAddress(
                        getApplicationContext(),
                        getApplication(),
                        name,
                        surname,
                        phone,
                        null,
                        null,
                        selectedProvince.getName(),
                        selectedProvince.getId(),
                        address1,
                        address2,
                        null,
                        city,
                        zip,
                        this);
            } else {
                // Takes the same values as the create call, plus the id of the address being
                // edited.
                AuthRepository.updateAddress(
                        getApplicationContext(),
                        getApplication(),
                        editAddress.getId(),
                        name,
                        surname,
                        phone,
                        null,
                        null,
                        selectedProvince.getName(),
                        selectedProvince.getId(),
                        address1,
                        address2,
                        null,
                        city,
                        zip,
                        this);
            }


            // Shown only after a request has actually been sent; finishWithAddress or showError
            // dismisses it.
            loadingDialog.show();
        }
    }

    // Checks if the action should be enabled
    public void updateSaveButton() {
        String name = nameEdit.getText().toString();
        String surname = surnameEdit.getText().toString();
        String address1 = address1Edit.getText().toString();
        String city = cityEdit.getText().toString();
        String zip = zipEdit.getText().toString();
        String phone = phoneEdit.getText().toString();

        if (!name.isEmpty() && !surname.isEmpty() && !address1.isEmpty() && !city.isEmpty() && !zip.isEmpty() && !phone.isEmpty() && selectedProvince != null) {
            saveText.setAlpha(1f);
            saveText.setClickable(true);
            saveText.setEnabled(true);
        } else {
            // Both branches leave the button enabled and clickable, and only the alpha differs (1
            // versus 0.5). The real gate is therefore the check inside saveAddress.
            saveText.setAlpha(0.5f);
            saveText.setClickable(true);
            saveText.setEnabled(true);
        }
    }

    // Called when the address was saved
    @Override
    public void onAddressSaved(Address address) {
        // The callback may arrive off the main thread, so finishing and touching views are posted
        // with runOnUiThread.
        runOnUiThread(() -> finishWithAddress (address));
    }

    // Called when the province picker bottom sheet needs to be opened
    private void onProvinceClicked(View v) {
        showProvincePicker();
    }

    // Handles click on "Make this address default"
    private void onDefaultClicked (View v) {
        // Acts only in edit mode and only for an address that is not already default. Nothing here
        // clears the flag again.
        if (editAddress != null && !editAddress.isDefault()) {
            defaultImage.setImageResource(R.drawable.full_star);
            editAddress.setDefault(true);
            AuthRepository.setDefaultAddress(
                    getApplicationContext(),
                    getApplication(),
                    editAddress.getId());
            AppUtils.saveAddressLocally(getApplicationContext(), editAddress);
            // Sets RESULT_OK without a data Intent, unlike finishWithAddress. A caller that
            // receives this result therefore gets null data if the user leaves without saving.
            setResult(RESULT_OK);
        }
    }

    // Called when the address has been saved and returned to UI
    private void finishWithAddress (Address address) {
        // Hands the saved Address to AppUtils first, then returns it under "address", the extra
        // that Act_cart reads for request code 641.
        AppUtils.addAddress(getApplicationContext(), address);
        Intent data = new Intent();
        data.putExtra("address", address);
        setResult(RESULT_OK, data);
        finish();
        loadingDialog.dismiss();
    }

    // Show the given error message
    private void showError(String error) {
        UiUtils.showMessage(this, error);
        // Dismissing the dialog after the message leaves the form as it was, so the user can
        // correct it and save again.
        loadingDialog.dismiss();
    }

    // Called when the API returned an error
    @Override
    public void onError(String error) {
        runOnUiThread(() -> showError(error));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // n.a.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // n.a.
    }

    // Called when the activity is created
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_address);

        // Without extras the activity stays in create mode and editAddress remains null.
        if (getIntent().getExtras() != null) {
            editAddress = (Address) getIntent().getSerializableExtra("editAddress");
        }

        bottomSheet = findViewById(R.id.add_address_bs_layout);
        toolbar = findViewById(R.id.add_address_toolbar);
        toolbarTitle = findViewById(R.id.add_address_toolbar_txt);
        nameEdit = findViewById(R.id.add_address_edt_name);
        surnameEdit = findViewById(R.id.add_address_edt_surname);
        address1Edit = findViewById(R.id.add_address_edt_address_1);
        address2Edit = findViewById(R.id.add_address_edt_address_2);
        cityEdit = findViewById(R.id.add_address_edt_city);
        zipEdit = findViewById(R.id.add_address_edt_zip);
        phoneEdit = findViewById(R.id.add_address_edt_phone);
        provinceText = findViewById(R.id.add_address_txt_province);
        provinceLayout = findViewById(R.id.add_address_layout_province);
        saveText = findViewById(R.id.add_address_txt_save);
        defaultImage = findViewById(R.id.add_address_toolbar_img_default);

        nameEdit.addTextChangedListener(this);
        surnameEdit.addTextChangedListener(this);
        address1Edit.addTextChangedListener(this);
        cityEdit.addTextChangedListener(this);
        zipEdit.addTextChangedListener(this);
        phoneEdit.addTextChangedListener(this);

        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddress();
            }
        });

        provinceLayout.setOnClickListener(v -> onProvinceClicked(v));
        defaultImage.setOnClickListener(v -> onDefaultClicked(v));

        // fillFields runs after the watchers are attached and sets the province before any text,
        // so every check triggered by its setText calls already sees the province.
        if (editAddress != null) {
            toolbarTitle.setText(R.string.edit_address);
            fillFields();
        } else {
            defaultImage.setVisibility(View.GONE);
        }
        // Needed for create mode, where no text change fires a check, so the button starts dimmed.
        updateSaveButton();

        loadingDialog = new LoadingDialog(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.img_back_grey);
    }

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
        AppUtils.trackScreen(this, getString(R.string.add_address_analytics));
        super.onResume();
    }

    // Opens the province picker bottom sheet
    public void showProvincePicker() {
        // A fresh repository and sheet view are built each time the picker opens, so the rows show
        // what getProvinces returns at that moment.
        ProvinceRepository provinceRepository = new ProvinceRepository(getApplicationContext());
        View v = getLayoutInflater().inflate(R.layout.layout_bs_provinces, null);
        LinearLayout provincesLayout = v.findViewById(R.id.layout_provinces);
        final ArrayList<Province> provinces = provinceRepository.getProvinces();

        for(int i = 0; i < provinces.size(); i++) {
            View item = getLayoutInflater().inflate(R.layout.item_province, null);
            LinearLayout itemLayout = item.findViewById(R.id.item_province_layout);
            TextView itemText = item.findViewById(R.id.item_province_txt);
            itemText.setText(provinces.get(i).getName());
            // Copied into a final local so that each row's listener keeps its own position in the
            // list.
            final int index = i;
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a row stores the province, shows its name and rechecks the save
                    // button before the bottom sheet call.
                    selectedProvince = provinces.get(index);
                    provinceText.setText(selectedProvince.getName());
                    updateSaveButton();
                    bottomSheet.o();
                }
            });
            provincesLayout.addView(item);
        }

        UiUtils.hideKeyboard(this);
        bottomSheet.A(v);
    }

    // Fills all the UI fields with the selected address informations
    public void fillFields() {
        ProvinceRepository provinceRepository = new ProvinceRepository(this);
        // findById can return null when no stored province matches. In that case the province
        // label keeps its layout text and saving stays blocked until the user picks one.
        selectedProvince = provinceRepository.findById(editAddress.getProvinceId());
        nameEdit.setText(editAddress.getName());
        surnameEdit.setText(editAddress.getSurname());
        address1Edit.setText(editAddress.getAddress1());
        address2Edit.setText(editAddress.getAddress2());
        if (selectedProvince != null) {
            provinceText.setText(selectedProvince.getName());
        }
        cityEdit.setText(editAddress.getCity());
        zipEdit.setText(editAddress.getZip());
        phoneEdit.setText(editAddress.getPhone());
    }
}
