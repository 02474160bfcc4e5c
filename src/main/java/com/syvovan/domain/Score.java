/*
 * Holds a score record that a customer gives a doctor, parsed from JSON with short keys by the
 * String constructor and by getList for arrays. toString writes only part of the fields back, so
 * text produced here does not carry everything the constructor can read.
 */
package com.syvovan.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Score implements Serializable {

    private Integer id;
    private Integer customerId;
    private Integer doctorId;
    private Integer score;
    private String pCreateDatetime;
    private String customerName;

    public Score() {

    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * Copies each present key into its field; absent keys stay null. Note that here "d" means
     * doctorId and "pc" means the datetime, not the key names used by Order. For example,
     * {"i":1,"s":4,"cn":"Ana"} gives id 1, score 4 and customerName "Ana".
     */
    public Score(String jsonString) throws JSONException {

        JSONObject obj = new JSONObject(jsonString);

        if (obj.has("i"))
            this.id = obj.getInt("i");
        if (obj.has("ci"))
            this.customerId = obj.getInt("ci");
        if (obj.has("d"))
            this.doctorId = obj.getInt("d");
        if (obj.has("s"))
            this.score = obj.getInt("s");
        if (obj.has("pc"))
            this.pCreateDatetime = obj.getString("pc");
        if (obj.has("cn"))
            this.customerName = obj.getString("cn");
        // body is filled from "b", although its field declaration appears further down the class.
        if (obj.has("b"))
            this.body = obj.getString("b");

    }


    public Integer getId() {
        return id;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public Integer getDoctorId() {
        return doctorId;
    }

    public Integer getScore() {
        return score;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getpCreateDatetime() {
        return pCreateDatetime;
    }

    public void setpCreateDatetime(String pCreateDatetime) {
        this.pCreateDatetime = pCreateDatetime;
    }


    @Override
    public String toString() {
        // Writes only id, customerId, doctorId, score and datetime. customerName and body are not
        // written, so parsing this output back leaves those two fields null. Null fields are
        // omitted because put removes a key when given null.
        JSONObject jo = new JSONObject();
        try {
            jo.put("i", this.id);
            jo.put("ci", this.customerId);
            jo.put("d", this.doctorId);
            jo.put("s", this.score);
            jo.put("pc", this.pCreateDatetime);

        } catch (JSONException e) {
            return e.toString();
        }

        return jo.toString();
    }

    /**
     * Each element's JSON text is parsed again by the constructor. An empty array gives an empty
     * list, and the first bad element aborts the call with its exception.
     */
    public static ArrayList<Score> getList(String jsonString) throws JSONException {
        ArrayList<Score> items = new ArrayList<>();
        JSONArray ja = new JSONArray(jsonString);
        for (int i = 0; i < ja.length(); i++) {
            items.add(new Score(ja.getString(i)));
        }
        return items;
    }


}
