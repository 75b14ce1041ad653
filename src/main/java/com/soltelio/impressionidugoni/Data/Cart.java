/*
 * Builds the customer from one customer JSON object: a display name, the email and one Address per
 * address node, flagging the default by comparing full id strings.
 */
package com.soltelio.impressionidugoni.Data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The signed-in customer: name, email and addresses, the default one flagged.
 */
public class Cart implements Serializable {
    private final String name, email;
    private final ArrayList<Address> addresses = new ArrayList<>();

    public Cart(JSONObject customer) throws JSONException {
        // trim() drops the joining space when either part is empty, so a customer with only the
        // last name "Rossi" gets "Rossi", not " Rossi".
        name = (Shop.text(customer, "firstName") + " " + Shop.text(customer, "lastName")).trim();
        email = customer.getString("email");
        JSONObject defaultAddress = customer.optJSONObject("defaultAddress");
        // With no default address, defaultId stays null and equals(null) is false, so no address
        // is flagged.
        String defaultId = defaultAddress == null ? null : defaultAddress.getString("id");
        JSONArray nodes = customer.getJSONObject("addresses").getJSONArray("nodes");
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject a = nodes.getJSONObject(i);
            addresses.add(new Address(a, a.getString("id").equals(defaultId)));
        }
    }

    public String getName() { return name; }
    public String getEmail() { return email; }
    public ArrayList<Address> getAddresses() { return addresses; }
}
