/*
 * Reads the province list that Persistence stores as a JSON array string and looks provinces up in
 * it by title or id. Every static lookup goes through getList, which parses the stored string
 * again on each call, so results follow the currently stored list and each lookup costs one full
 * parse.
 */
package com.syvovan.domain;

import android.content.Context;

import com.syvovan.data.Persistence;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Province read from JSON keys i and t, from the list that Persistence.getProvinces stores.
 */
public class Province implements Serializable {
    private Integer id;
    private String title;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Province(String json) throws JSONException {
        JSONObject jObject = new JSONObject(json);
        // A missing key leaves its field null instead of throwing.
        if (jObject.has("i"))
            id = jObject.getInt("i");
        if (jObject.has("t"))
            title = jObject.getString("t");
    }

    public static ArrayList<Province> getList(Context context) throws JSONException {
        ArrayList<Province> provinces = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(Persistence.getProvinces(context));
        for (int i = 0; i < jsonArray.length(); i++) {
            // getString returns each element as JSON text, which the constructor then parses as an
            // object.
            provinces.add(new Province(jsonArray.getString(i)));
        }
        return provinces;
    }

    public static ArrayList<String> getTitles(Context context) throws JSONException {
        ArrayList<String> titles = new ArrayList<>();
        for (Province province : getList(context)) {
            // Titles keep getList's order, so title i belongs to the province at index i.
            titles.add(province.getTitle());
        }
        return titles;
    }

    /**
     * Returns the province with this exact title, or null.
     */
    public static Province getSelected(Context context, String title) throws JSONException {
        for (Province province : getList(context)) {
            // The match is exact and case-sensitive; with duplicate titles the first one in the
            // list wins.
            if (title.equals(province.getTitle()))
                return province;
        }
        return null;
    }

    /**
     * Index of provinceId in the stored list; 0 when it is not found.
     */
    public static int getPosition(Context context, int provinceId) throws JSONException {
        ArrayList<Province> provinces = getList(context);
        for (int i = 0; i < provinces.size(); i++) {
            // getId() is an Integer and is unboxed for the comparison with the int argument.
            if (provinces.get(i).getId() == provinceId)
                return i;
        }
        // Falling back to 0 gives the caller the first position instead of a negative index.
        return 0;
    }
}
