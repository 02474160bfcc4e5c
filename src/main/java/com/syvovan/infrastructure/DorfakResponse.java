/*
 * Wraps a server reply, either parsed from a JSON object with one-letter keys or built directly by
 * the other constructors. Each key is optional: d and d2 fill the data strings, s the success
 * flag, e a BrokenRule, r the error text and m the message. An absent key leaves its field null,
 * or leaves success false.
 */
package com.syvovan.infrastructure;

import org.json.JSONObject;

public class DorfakResponse {

    private String data, data2;
    private boolean success = false;
    private BrokenRule brokenRule;
    private String error, message;

    public DorfakResponse() {

    }

    /**
     * Throws when the text is not a valid JSON object, so callers must catch the exception to
     * handle a malformed reply.
     */
    public DorfakResponse(String jsonAsString) throws Exception {
        JSONObject jObj = new JSONObject(jsonAsString);
        if (jObj.has("d")) {
            data = jObj.getString("d");
        }
        if (jObj.has("d2")) {
            data2 = jObj.getString("d2");
        }
        if (jObj.has("s")) {
            // The flag is read as text and becomes true only when that text is true in any letter
            // case, so a value such as 1 or yes leaves it false.
            success = Boolean.parseBoolean(jObj.getString("s"));
        }
        if (jObj.has("e")) {
            brokenRule = new BrokenRule(jObj.getString("e"));
        }
        if (jObj.has("r")) {
            error = jObj.getString("r");
        }
        if (jObj.has("m")) {
            message = jObj.getString("m");
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public BrokenRule getBrokenRule() {
        return brokenRule;
    }

    public void setBrokenRule(BrokenRule brokenRule) {
        this.brokenRule = brokenRule;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public DorfakResponse(String data, boolean success, BrokenRule brokenRule) {
        this.data = data;
        this.success = success;
        this.brokenRule = brokenRule;
    }

    public DorfakResponse(String data, boolean success, String error) {
        this.data = data;
        this.success = success;
        this.error = error;
    }
}
