/*
 * Holds a customer profile and converts it to and from a JSON object with short keys. The String
 * constructor reads only the keys present, so absent ones stay null. toString writes every field
 * back, and getList parses a JSON array element by element. The avatar helpers build an image path
 * from a file name and pass it through RequestHelper.resolve.
 */
package com.syvovan.domain;

import com.syvovan.network.volley.RequestHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customer implements Serializable {
    private Integer id;
    private String name;
    private String mob;
    private String email;
    private String avatarName;
    private String deviceId;
    private String device;
    private String token;
    private Integer supply;
    /**
     * Coordinates are kept as strings here, whereas City and Doctor hold them as doubles.
     */
    private String lat;
    private String lng;
    private Integer cityId;
    private String address;
    private String phone;
    private String nationalcode;

    private String gender;
    /**
     * toString writes Birthdate under bi, but the JSON constructor reads only pbi into pBirthdate.
     * Birthdate therefore stays null after parsing.
     */
    private String Birthdate;
    private String pBirthdate;

    public Customer() {
    }

    /**
     * The keys are i id, n name, m mob, e email, a avatar, di device id, d device, t token, s
     * supply, la and ln coordinates, c city, ad address, ph phone, na national code, pbi and g
     * gender. getInt on s, c or i throws JSONException when the value is not numeric.
     */
    public Customer(String json) throws JSONException {
        JSONObject jObject = new JSONObject(json);

        if (jObject.has("i"))
            this.id = jObject.getInt("i");
        if (jObject.has("n"))
            this.name = jObject.getString("n");
        if (jObject.has("m"))
            this.mob = jObject.getString("m");
        if (jObject.has("e"))
            this.email = jObject.getString("e");
        if (jObject.has("a"))
            this.avatarName = jObject.getString("a");
        if (jObject.has("di"))
            this.deviceId = jObject.getString("di");
        if (jObject.has("d"))
            this.device = jObject.getString("d");
        if (jObject.has("t"))
            this.token = jObject.getString("t");
        if (jObject.has("s"))
            this.supply = jObject.getInt("s");
        if (jObject.has("la"))
            this.lat = jObject.getString("la");
        if (jObject.has("ln"))
            this.lng = jObject.getString("ln");
        if (jObject.has("c"))
            this.cityId = jObject.getInt("c");
        if (jObject.has("ad"))
            this.address = jObject.getString("ad");
        if (jObject.has("ph"))
            this.phone = jObject.getString("ph");
        if (jObject.has("na"))
            this.nationalcode = jObject.getString("na");
        if (jObject.has("pbi"))
            this.pBirthdate = jObject.getString("pbi");
        if (jObject.has("g"))
            this.gender = jObject.getString("g");
    }

    public String getpBirthdate() {
        return pBirthdate;
    }

    public void setpBirthdate(String pBirthdate) {
        this.pBirthdate = pBirthdate;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMob() {
        return mob;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatarName() {
        return avatarName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDevice() {
        return device;
    }

    public String getToken() {
        return token;
    }

    public Integer getSupply() {
        return supply;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public Integer getCityId() {
        return cityId;
    }

    public String getAddress() {
        return address;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSupply(Integer supply) {
        this.supply = supply;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNationalcode() {
        return nationalcode;
    }

    public void setNationalcode(String nationalcode) {
        this.nationalcode = nationalcode;
    }

    public String getBirthdate() {
        return Birthdate;
    }

    public void setBirthdate(String birthdate) {
        Birthdate = birthdate;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public String toString() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("i", this.id);
            jObject.put("n", this.name);
            jObject.put("m", this.mob);
            jObject.put("e", this.email);
            jObject.put("a", this.avatarName);
            jObject.put("di", this.deviceId);
            jObject.put("d", this.device);
            jObject.put("t", this.token);
            jObject.put("s", this.supply);
            jObject.put("la", this.lat);
            jObject.put("ln", this.lng);
            jObject.put("c", this.cityId);
            jObject.put("ad", this.address);
            jObject.put("ph", this.phone);
            jObject.put("na", this.nationalcode);
            jObject.put("bi", this.Birthdate);
            jObject.put("pbi", this.pBirthdate);
            jObject.put("g", this.gender);
        } catch (JSONException e) {
            return e.toString();
        }
        return jObject.toString();
    }

    /**
     * Each element goes through the String constructor, and an empty array gives an empty list.
     * One bad element aborts the whole list.
     */
    public static ArrayList<Customer> getList(String data) throws JSONException {
        ArrayList<Customer> customerList = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(data);
        for (int i = 0; i < jsonArray.length(); i++) {
            customerList.add(new Customer(jsonArray.getString(i)));
        }
        return customerList;
    }

    /**
     * Concatenates avatarName onto the customer image path before resolving it. A null avatarName
     * becomes the text null in the path.
     */
    public String getAvatarUrl() {
        return RequestHelper.resolve("https://petcare.example/customer/img/" + avatarName);
    }

    /**
     * Static form for a file name not held in a Customer instance; the path is built and resolved
     * in the same way.
     */
    public static String getAvatarUrl(String fileName) {
        return RequestHelper.resolve("https://petcare.example/customer/img/" + fileName);
    }

}
