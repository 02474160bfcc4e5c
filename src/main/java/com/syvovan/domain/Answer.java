/*
 * Holds one answer record and converts it to and from a compact JSON object with single-letter
 * keys: i id, b body, p create datetime, q question id, a admin id, c customer id. The String
 * constructor fills only the keys present and leaves the rest null. toString writes the same keys
 * back, so a parsed answer prints in the form it was read. getList applies the constructor to
 * every element of a JSON array.
 */
package com.syvovan.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Answer implements Serializable {
    private Integer Id;
    private String Body;
    private String pCreateDatetime;
    private Integer questionId;
    private Integer adminId;
    private Integer customerId;

    public String getpCreateDatetime() {
        return pCreateDatetime;
    }

    public Integer getId() {
        return Id;
    }

    public String getBody() {
        return Body;
    }

    public Integer getQuestionId() {
        return questionId;
    }

    public Integer getAdminId() {
        return adminId;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setId(Integer id) {
        Id = id;
    }

    public void setBody(String body) {
        Body = body;
    }

    public void setpCreateDatetime(String pCreateDatetime) {
        this.pCreateDatetime = pCreateDatetime;
    }

    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }

    public void setAdminId(Integer adminId) {
        this.adminId = adminId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    /**
     * Every key is optional, and a missing key leaves its field null. getInt throws JSONException
     * if a present value is not numeric, which aborts the whole parse.
     */
    public Answer(String json) throws JSONException {
        JSONObject jObject = new JSONObject(json);

        if (jObject.has("i"))
            Id = jObject.getInt("i");
        if (jObject.has("b"))
            Body = jObject.getString("b");
        if (jObject.has("p"))
            pCreateDatetime = jObject.getString("p");
        if (jObject.has("q"))
            questionId = jObject.getInt("q");
        if (jObject.has("a"))
            adminId = jObject.getInt("a");
        if (jObject.has("c"))
            customerId = jObject.getInt("c");

    }

    public Answer() {
    }

    @Override
    public String toString() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("i", Id);
            jObject.put("b", Body);
            jObject.put("p", pCreateDatetime);
            jObject.put("q", questionId);
            jObject.put("a", adminId);
            jObject.put("c", customerId);
        } catch (JSONException e) {
            return e.toString();
        }
        return jObject.toString();
    }

    /**
     * Each element is parsed on its own by the String constructor. An empty array gives an empty
     * list, and one malformed element throws for the whole list.
     */
    public static ArrayList<Answer> getList(String data) throws JSONException {
        ArrayList<Answer> answers = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(data);
        for (int i = 0; i < jsonArray.length(); i++) {
            answers.add(new Answer(jsonArray.getString(i)));
        }
        return answers;
    }
}
