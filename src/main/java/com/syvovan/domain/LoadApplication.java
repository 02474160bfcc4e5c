/*
 * Parses a server reply into a message type, message text, access flag, payload, unread count,
 * replacement token and two ads type bytes. The constructor reads each key only if it is present,
 * so the defaults otherwise remain: message type none, empty message, access not denied, zero
 * unread, and null data and token. The byte constants give the meanings of the message type and
 * access flag values. The app list is never filled by parsing and stays null until setApps is
 * called.
 */
package com.syvovan.domain;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoadApplication {
    public static final byte MESSAGE_TYPE_NONE = 0;
    public static final byte MESSAGE_TYPE_INFO = 1;
    public static final byte MESSAGE_TYPE_NEW_VERSION = 2;
    public static final byte MESSAGE_TYPE_ERROR = 3;
    public static final byte MESSAGE_TYPE_INVALID_TOKEN = 4;


    private byte MessageType = MESSAGE_TYPE_NONE;//MESSAGE_TYPE_INFO=1; MESSAGE_TYPE_NEW_VERSION=2; MESSAGE_TYPE_ERROR=3; MESSAGE_TYPE_INVALID_TOKEN=4;
    private String Message = "";
    /**
     * Holds the raw d value as text, for the caller to parse further.
     */
    private String Data;
    private String newToken;
    private int unReadMessage;
    public static final byte ACCESS_DENIED_TRUE = 1;
    public static final byte ACCESS_DENIED_FALSE = 0;
    private byte accessDenied = ACCESS_DENIED_FALSE;

    public byte getMessageType() {
        return MessageType;
    }

    public void setMessageType(byte messageType) {
        this.MessageType = messageType;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        this.Message = message;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        this.Data = data;
    }

    public String getNewToken() {
        return newToken;
    }

    public void setNewToken(String newToken) {
        this.newToken = newToken;
    }

    public int getUnReadMessage() {
        return unReadMessage;
    }

    public void setUnReadMessage(int unReadMessage) {
        this.unReadMessage = unReadMessage;
    }

    public byte getAccessDenied() {
        return accessDenied;
    }

    public void setAccessDenied(byte accessDenied) {
        this.accessDenied = accessDenied;
    }

    private ArrayList<App> apps = null;
    private byte adsTypeService;
    private byte adsType;

    public ArrayList<App> getApps() {
        return apps;
    }

    public void setApps(ArrayList<App> apps) {
        this.apps = apps;
    }

    public byte getAdsTypeService() {
        return adsTypeService;
    }

    public void setAdsTypeService(byte adsTypeService) {
        this.adsTypeService = adsTypeService;
    }

    public byte getAdsType() {
        return adsType;
    }

    public void setAdsType(byte adsType) {
        this.adsType = adsType;
    }

    public static byte getAccessDeniedFalse() {
        return ACCESS_DENIED_FALSE;
    }

    public static byte getAccessDeniedTrue() {
        return ACCESS_DENIED_TRUE;
    }

    /**
     * mt, a, ats and at are read as strings and converted with Byte.parseByte, so each must be a
     * whole number from -128 to 127. Any other value throws NumberFormatException, which
     * propagates because the constructor declares Exception. Example: mt "4" gives
     * MESSAGE_TYPE_INVALID_TOKEN. A non-numeric u makes getInt throw JSONException.
     */
    public LoadApplication(Context context, String res) throws Exception {

        JSONObject jObject = new JSONObject(res);

        if (jObject.has("mt"))
            MessageType = Byte.parseByte(jObject.getString("mt"));
        if (jObject.has("m"))
            Message = jObject.getString("m");
        if (jObject.has("a"))
            accessDenied = Byte.parseByte(jObject.getString("a"));
        if (jObject.has("d"))
            Data = jObject.getString("d");
        if (jObject.has("u"))
            unReadMessage = jObject.getInt("u");
        if (jObject.has("t"))
            newToken = jObject.getString("t");
        if (jObject.has("ats"))
            adsTypeService = Byte.parseByte(jObject.getString("ats"));
        if (jObject.has("at"))
            adsType = Byte.parseByte(jObject.getString("at"));

    }
}
