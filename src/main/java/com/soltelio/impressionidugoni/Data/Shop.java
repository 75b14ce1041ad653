/*
 * Parses product JSON into Serializable objects, with two package helpers, id and text, that the
 * other Data classes use too. A Product builds its images, option groups and variants in that
 * order from one object; a variant keeps up to three option values, and an OptionGroup's index
 * says which of them it sets, so a picker value can be matched against getOption1, 2 or 3.
 * FilterGroup and FilterItem hold a picker's state on screen and keep each item's view in step
 * with its selected flag.
 */
package com.soltelio.impressionidugoni.Data;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The catalogue as the Storefront API gives it: products, their variants, option groups and
 * images, and the option pickers built from them.
 */
public class Shop {

    /** The number at the end of a Storefront id, e.g. 7 for "gid://shopify/Product/7". */
    static long id(String gid) {
        return Long.parseLong(gid.replaceAll(".*/|\\?.*", ""));
    }

    /** A text field that the API may answer as null: "" then. */
    static String text(JSONObject object, String key) {
        // isNull is true both for a missing key and for JSON null, so either gives "" rather than
        // the text "null".
        return object.isNull(key) ? "" : object.optString(key);
    }

    public static class Product implements Serializable {
        private final long id;
        private final String name, description;
        private final ArrayList<ImageItem> images = new ArrayList<>();
        private final ArrayList<OptionGroup> optionGroups = new ArrayList<>();
        private final ArrayList<ProductVariant> variants = new ArrayList<>();

        public Product(JSONObject p) throws JSONException {
            id = id(p.getString("id"));
            name = p.getString("title");
            description = p.getString("descriptionHtml");
            JSONArray list = p.getJSONObject("images").getJSONArray("nodes");
            for (int i = 0; i < list.length(); i++) {
                images.add(new ImageItem(list.getJSONObject(i)));
            }
            list = p.getJSONArray("options");
            for (int i = 0; i < list.length(); i++) {
                // i + 1 gives the first group index 1, matching options[0] of each variant, read
                // via getOption1.
                optionGroups.add(new OptionGroup(list.getJSONObject(i), i + 1));
            }
            list = p.getJSONObject("variants").getJSONArray("nodes");
            for (int i = 0; i < list.length(); i++) {
                // The gift-card flag is read from the product, so every variant of a gift card
                // gets type "gift_card" and every other variant null.
                variants.add(new ProductVariant(list.getJSONObject(i), p.getBoolean("isGiftCard") ? "gift_card" : null));
            }
        }

        public long getId() { return id; }
        public String getName() { return name; }
        /** HTML, "" when the product has none. */
        public String getDescription() { return description; }
        public ArrayList<ImageItem> getImages() { return images; }
        public ArrayList<OptionGroup> getOptionGroups() { return optionGroups; }
        public ArrayList<ProductVariant> getVariants() { return variants; }
    }

    public static class ProductVariant implements Serializable {
        private final long id;
        private final String title, type, imageId;
        /**
         * Always three slots; a slot with no selected option stays null.
         */
        private final String[] options = new String[3];
        private final double price, compareAtPrice;
        private final boolean available;

        ProductVariant(JSONObject v, String type) throws JSONException {
            id = id(v.getString("id"));
            title = v.getString("title");
            this.type = type;
            price = v.getJSONObject("price").getDouble("amount");
            // -1 stands for a null compareAtPrice, so a test for a sale has to exclude it, e.g. by
            // requiring compareAtPrice > price.
            compareAtPrice = v.isNull("compareAtPrice") ? -1 : v.getJSONObject("compareAtPrice").getDouble("amount");
            available = v.getBoolean("availableForSale");
            // Keeps the image's gid string, the same form as ImageItem.getId, so the variant's
            // picture can be found by comparing the two.
            imageId = v.isNull("image") ? null : v.getJSONObject("image").getString("id");
            JSONArray selected = v.getJSONArray("selectedOptions");
            // Options past the third are dropped, and the position in selectedOptions, not the
            // option's name, decides the slot.
            for (int i = 0; i < selected.length() && i < 3; i++) {
                options[i] = selected.getJSONObject(i).getString("value");
            }
        }

        public long getId() { return id; }
        /** The chosen options, e.g. "Blu / M". */
        public String getTitle() { return title; }
        /** "gift_card" for gift cards, else null. */
        public String getType() { return type; }
        public double getPrice() { return price; }
        /** The price before a sale, -1 when there is none. */
        public double getCompareAtPrice() { return compareAtPrice; }
        public boolean isAvailable() { return available; }
        public String getImageId() { return imageId; }
        public String getOption1() { return options[0]; }
        public String getOption2() { return options[1]; }
        public String getOption3() { return options[2]; }
    }

    public static class OptionGroup implements Serializable {
        private final String name;
        private final int index;
        private final ArrayList<String> values = new ArrayList<>();

        OptionGroup(JSONObject o, int index) throws JSONException {
            name = o.getString("name");
            this.index = index;
            JSONArray list = o.getJSONArray("values");
            for (int i = 0; i < list.length(); i++) {
                values.add(list.getString(i));
            }
        }

        public String getName() { return name; }
        /** 1 to 3: which of a variant's options this group sets. */
        public int getIndex() { return index; }
        public ArrayList<String> getValues() { return values; }
    }

    public static class ImageItem implements Serializable {
        private final String id, url;

        ImageItem(JSONObject image) throws JSONException {
            id = image.getString("id");
            url = image.getString("url");
        }

        public String getId() { return id; }
        public String getUrl() { return url; }
    }

    /** The picker row of one option group. */
    public static class FilterGroup implements Serializable {
        private final OptionGroup optionGroup;
        private final ArrayList<FilterItem> items = new ArrayList<>();

        /**
         * Starts with no items; the caller adds one FilterItem per value.
         */
        public FilterGroup(OptionGroup optionGroup) { this.optionGroup = optionGroup; }

        public OptionGroup getOptionGroup() { return optionGroup; }
        public ArrayList<FilterItem> getItems() { return items; }
    }

    /** One value of a picker row and its view, which shows whether it is selected. */
    public static class FilterItem implements Serializable {
        private final String value;
        /**
         * A View cannot be serialized, so this field is null in a copy read back from serialized
         * form; setSelected needs it and must only be called on items made in this process.
         */
        private final transient View view;
        private boolean selected;

        public FilterItem(String value, View view) {
            this.value = value;
            this.view = view;
        }

        public String getValue() { return value; }
        /**
         * "filter_" plus the value, e.g. "filter_Blu"; two items with the same value share one
         * key.
         */
        public String getStorageKey() { return "filter_" + value; }
        public boolean isSelected() { return selected; }

        public void setSelected(boolean selected) {
            // The flag and the view's selected state change together, so the drawn state always
            // matches isSelected.
            this.selected = selected;
            view.setSelected(selected);
        }
    }
}
