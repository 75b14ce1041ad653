/*
 * Loads the provinces once, in the constructor, from a raw JSON resource and sorts them by name
 * with an Italian collator. Lookups afterwards run over that list in memory.
 */
package com.soltelio.impressionidugoni.CC;

import android.content.Context;

import com.soltelio.impressionidugoni.Data.Province;
import com.soltelio.impressionidugoni.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Scanner;

/**
 * Italy's provinces, read from res/raw/provinces.json (rows of [code, name]) and sorted by name.
 */
public class ProvinceRepository {

    private final ArrayList<Province> provinces = new ArrayList<>();

    public ProvinceRepository(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.provinces)) {
            // The "\A" delimiter makes next return the whole stream as one token, so the full file
            // is parsed as one array. In each row, index 0 is the code and index 1 is the name.
            JSONArray rows = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < rows.length(); i++) {
                JSONArray row = rows.getJSONArray(i);
                provinces.add(new Province(row.getString(0), row.getString(1)));
            }
        } catch (IOException | JSONException e) {
            // Read and parse failures become an unchecked exception, so the constructor fails
            // instead of leaving a partial list.
            throw new IllegalStateException("provinces.json is unreadable", e);
        }
        // The collator compares names by Italian locale rules rather than by character codes.
        Collator collator = Collator.getInstance(Locale.ITALIAN);
        Collections.sort(provinces, (a, b) -> collator.compare(a.getName(), b.getName()));
    }

    public ArrayList<Province> getProvinces() {
        // The list itself is returned, so a caller's changes change this repository's list.
        return provinces;
    }

    /** The province with the given code, or null when there is none. */
    public Province findById(String code) {
        // Linear scan over the sorted list; codes are compared with equals, so case matters.
        for (Province province : provinces) {
            if (province.getId().equals(code)) {
                return province;
            }
        }
        return null;
    }
}
