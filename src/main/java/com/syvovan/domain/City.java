/*
 * Models a city with coordinates and a province id, read from JSON keys i, t, la, ln and pi. The
 * static helpers parse a JSON array of cities. The helpers that take a context first fetch the
 * stored city list through Persistence.getCities, filter it by province, and then look up titles,
 * a selected city, a list position or a city's province. Lookups that find nothing return null or
 * 0.
 */
package com.syvovan.domain;

import com.syvovan.DorfakActivity;
import com.syvovan.data.Persistence;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City implements Serializable {
    private Integer id;
    private String title;
    /**
     * Primitive, so a city without la or ln reports 0.0 rather than null.
     */
    private double lat;
    private double lng;
    private Integer provinceId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public Integer getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(Integer provinceId) {
        this.provinceId = provinceId;
    }

    public City(String json) throws JSONException {
        JSONObject jObject = new JSONObject(json);

        if (jObject.has("i"))
            id = jObject.getInt("i");
        if (jObject.has("t"))
            title = jObject.getString("t");
        if (jObject.has("la"))
            lat = jObject.getDouble("la");
        if (jObject.has("ln"))
            lng = jObject.getDouble("ln");
        if (jObject.has("pi"))
            provinceId = jObject.getInt("pi");

    }

    @Override
    public String toString() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("i", id);
            jObject.put("t", title);
            jObject.put("la", lat);
            jObject.put("ln", lng);
            jObject.put("pi", provinceId);
        } catch (JSONException e) {
            // A JSONException is only printed here, and the partly filled object is still returned
            // as text.
            e.printStackTrace();
        }
        return jObject.toString();
    }

    /**
     * Parses the whole array on every call and then scans it in order, returning null when no id
     * matches. Every entry needs an i key, because getId() is unboxed for the == test.
     */
    public static City getCity(String data, int cityId) throws JSONException {
        ArrayList<City> cities = getList(data);
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getId() == cityId) {
                return cities.get(i);
            }
        }
        return null;
    }

    /**
     * Keeps only the cities whose pi equals provinceId, in array order. Every element must carry
     * pi, since getProvinceId() is unboxed for the comparison. Example: provinceId 3 over elements
     * with pi 3, 5 and 3 yields two cities.
     */
    public static ArrayList<City> getList(String data, int provinceId) throws JSONException {
        ArrayList<City> cities = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(data);
        for (int i = 0; i < jsonArray.length(); i++) {
            City city = new City(jsonArray.getString(i));
            if (provinceId == city.getProvinceId()) {
                cities.add(city);
            }
        }
        return cities;
    }

    public static ArrayList<City> getList(String data) throws JSONException {
        ArrayList<City> cities = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(data);
        for (int i = 0; i < jsonArray.length(); i++) {
            cities.add(new City(jsonArray.getString(i)));
        }
        return cities;
    }

    /**
     * Titles come out in the order getList(data, provinceId) yields. That keeps a title's index in
     * line with the position getPosition returns for the same province.
     */
    public static ArrayList<String> getTitles(DorfakActivity context, int provinceId) throws JSONException {
        ArrayList<String> titles = new ArrayList<>();
        String cityList = Persistence.getCities(context);
        ArrayList<City> cities = getList(cityList, provinceId);
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getProvinceId() == provinceId)
                titles.add(cities.get(i).getTitle());
        }
        return titles;
    }

    /**
     * Matches the exact title with compareTo, searching only within the province, and returns null
     * when nothing matches. A null title throws.
     */
    public static City getSelected(DorfakActivity context, int provinceId, String title) throws JSONException {
        String cityData = Persistence.getCities(context);
        ArrayList<City> cities = getList(cityData, provinceId);
        for (int i = 0; i < cities.size(); i++) {
            if (title.compareTo(cities.get(i).getTitle()) == 0) {
                return cities.get(i);
            }
        }
        return null;
    }

    /**
     * The list is already filtered to the province, so position always equals the loop index i.
     * Example: filtered ids 7, 9 and 12 with cityId 12 return 2. An id that is not found also
     * returns 0, the same value as the first city.
     */
    public static int getPosition(DorfakActivity context, int cityId, int provinceId) throws JSONException {
        String cityData = Persistence.getCities(context);
        ArrayList<City> cities = getList(cityData, provinceId);
        int position = 0;
        for (int i = 0; i < cities.size(); i++) {
            if (cityId == cities.get(i).getId())
                return position;
            if (cities.get(i).getProvinceId() == provinceId)
                position++;
        }
        return 0;
    }

    /**
     * Searches all cities, whatever their province, and returns 0 when cityID is not found.
     */
    public static int getProvince(DorfakActivity context, int cityID) throws JSONException {
        String cityData = Persistence.getCities(context);
        ArrayList<City> cities = getList(cityData);
        for (int i = 0; i < cities.size(); i++) {
            if (cityID == cities.get(i).getId())
                return cities.get(i).getProvinceId();
        }
        return 0;
    }
}
