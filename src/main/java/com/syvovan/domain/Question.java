/*
 * Holds a question record and converts it to and from JSON with single-letter keys. The String
 * constructor reads whichever keys are present, toString writes the same keys back, and getList
 * parses a JSON array of such objects.
 */
package com.syvovan.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Question implements Serializable {


    private Integer id;
    private String title;
    private String body;
    private Integer customerId;
    private String questionStatus;

    /**
     * Leaves every field null, for an instance that is filled in through its setters.
     */
    public Question() {

    }

    /**
     * Copies each present key into its field and leaves the rest null. For example,
     * {"i":3,"t":"Hi"} gives id 3 and title "Hi", with body, customerId, status and datetime null.
     * Malformed text or a non-numeric "i" or "c" throws JSONException.
     */
    public Question(String jsonString) throws JSONException {

        JSONObject obj = new JSONObject(jsonString);

        if (obj.has("i"))
            this.id = obj.getInt("i");
        if (obj.has("t"))
            this.title = obj.getString("t");
        if (obj.has("b"))
            this.body = obj.getString("b");
        if (obj.has("c"))
            this.customerId = obj.getInt("c");
        if (obj.has("q"))
            this.questionStatus = obj.getString("q");
        if (obj.has("p"))
            this.pCreateDatetime = obj.getString("p");

    }


    /**
     * Declared after the constructor but filled by it from the "p" key; the position of the
     * declaration has no effect on this.
     */
    private String pCreateDatetime;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public String getQuestionStatus() {
        return questionStatus;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public void setQuestionStatus(String questionStatus) {
        this.questionStatus = questionStatus;
    }

    public String getpCreateDatetime() {
        return pCreateDatetime;
    }

    public void setpCreateDatetime(String pCreateDatetime) {
        this.pCreateDatetime = pCreateDatetime;
    }

    @Override
    public String toString() {
        // Null fields are dropped because put removes a key when given null, and the keys written
        // match the constructor's, so this output parses back into an equal set of fields.
        JSONObject jo = new JSONObject();
        try {
            jo.put("i", this.id);
            jo.put("t", this.title);
            jo.put("b", this.body);
            jo.put("c", this.customerId);
            jo.put("q", this.questionStatus);
            jo.put("p", this.pCreateDatetime);

        } catch (JSONException e) {
            return e.toString();
        }

        return jo.toString();
    }

    /**
     * Re-parses each array element's JSON text with the constructor. An empty array gives an empty
     * list, and any bad element aborts the call.
     */
    public static ArrayList<Question> getList(String jsonString) throws JSONException {
        ArrayList<Question> items = new ArrayList<>();
        JSONArray ja = new JSONArray(jsonString);
        for (int i = 0; i < ja.length(); i++) {
            items.add(new Question(ja.getString(i)));
        }
        return items;
    }


}
