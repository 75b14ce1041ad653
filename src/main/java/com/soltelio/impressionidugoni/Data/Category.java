/*
 * Builds a tree of categories from a menu-item JSON object, recursing into its "items" array so
 * each level becomes a Category with its own subcategories.
 */
package com.soltelio.impressionidugoni.Data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop collection, with the collections the shop's menu lists under it.
 */
public class Category implements Serializable {
    private final long id;
    private final String name;
    private final ArrayList<Category> subcategories = new ArrayList<>();

    /** From a menu item (or a collection asked for as resourceId and title). */
    public Category(JSONObject item) throws JSONException {
        id = Shop.id(item.getString("resourceId"));
        name = item.getString("title");
        JSONArray items = item.optJSONArray("items");
        // A missing "items" array leaves the list empty and ends the recursion; nesting depth is
        // limited only by the JSON.
        for (int i = 0; items != null && i < items.length(); i++) {
            subcategories.add(new Category(items.getJSONObject(i)));
        }
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public ArrayList<Category> getSubcategories() { return subcategories; }
}
