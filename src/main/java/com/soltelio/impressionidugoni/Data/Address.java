/*
 * Parses one address JSON object into a Serializable value, so it can travel between screens as an
 * Intent extra, as AddressAdapter does for editing. Only the default and selected flags can change
 * after construction.
 */
package com.soltelio.impressionidugoni.Data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A customer's shipping address, as the Storefront API's MailingAddress gives it.
 */
public class Address implements Serializable {
    private final long id;
    private final String name, surname, address1, address2, city, zip, phone, provinceId;
    /**
     * selected is never read from JSON and starts false; isDefault comes from the caller, which in
     * Cart compares ids with the customer's default address.
     */
    private boolean isDefault, selected;

    public Address(JSONObject a, boolean isDefault) throws JSONException {
        // The numeric tail of the gid via Shop.id; a missing "id" throws JSONException, while the
        // text fields below become "" when absent or null.
        id = Shop.id(a.getString("id"));
        name = Shop.text(a, "firstName");
        surname = Shop.text(a, "lastName");
        address1 = Shop.text(a, "address1");
        address2 = Shop.text(a, "address2");
        city = Shop.text(a, "city");
        zip = Shop.text(a, "zip");
        phone = Shop.text(a, "phone");
        provinceId = Shop.text(a, "provinceCode");
        this.isDefault = isDefault;
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public String getSurname() { return surname; }
    public String getAddress1() { return address1; }
    public String getAddress2() { return address2; }
    public String getCity() { return city; }
    public String getZip() { return zip; }
    public String getPhone() { return phone; }
    /** The province code, such as "MI". */
    public String getProvinceId() { return provinceId; }
    public boolean isDefault() { return isDefault; }
    public void setDefault(boolean isDefault) { this.isDefault = isDefault; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
