/*
 * Reads a JSON string into notification text fields (title, body, expanded text, summary, icon)
 * and into metadata (id, channel, custom payload, a show flag). The constructor sets only the
 * fields whose keys are present, so any missing key keeps the default declared below. The getters
 * and setters read and overwrite these fields after parsing. Setters change only this object and
 * never touch the JSON it came from.
 */
package com.syvovan.push;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHelper {
    // -----------------------------------------------
    // Notification data
    String contentTitle = null;
    String contentText  = null;
    String bigText      = null;
    String bigContentTitle = null;
    String summaryText     = null;
    String smallIcon       = null;

    // -----------------------------------------------
    // Meta data
    int     uniqueId         = 0;
    /**
     * Stays null unless the JSON supplies "channelId" or setChannelId is called.
     */
    String  channelId        = null;
    String  channelTitle     = null;
    String  customContent    = null;
    /**
     * Defaults to true, so a payload without "showNotification" counts as one to show.
     */
    boolean showNotification = true;

    /**
     * Throws JSONException if the string is not a JSON object, or if a present key holds a value
     * that cannot be read as the type asked for.
     */
    public MessageHelper(String notificationDataString) throws JSONException
    {
        JSONObject notificationJsonData= new JSONObject(notificationDataString);
        // Every key is guarded by has(), so a payload such as {"contentText":"hi"} sets
        // contentText and leaves every other field at its default.
        if(notificationJsonData.has("contentTitle"))
            contentTitle = notificationJsonData.getString("contentTitle");

        if(notificationJsonData.has("summaryText"))
            summaryText = notificationJsonData.getString("summaryText");

        if(notificationJsonData.has("contentText"))
            contentText = notificationJsonData.getString("contentText");

        // getInt also takes numeric strings and numbers with a fraction, so "7" gives 7 and 7.9
        // gives 7.
        if(notificationJsonData.has("uniqueId"))
            uniqueId = notificationJsonData.getInt("uniqueId");

        if(notificationJsonData.has("bigText"))
            bigText = notificationJsonData.getString("bigText");

        if(notificationJsonData.has("bigContentTitle"))
            bigContentTitle = notificationJsonData.getString("bigContentTitle");

        if(notificationJsonData.has("smallIcon"))
            smallIcon = notificationJsonData.getString("smallIcon");

        if(notificationJsonData.has("channelId"))
            channelId = notificationJsonData.getString("channelId");

        // Only the value 1 gives true: 1 keeps it shown, while 0 or 2 both hide it.
        if(notificationJsonData.has("showNotification"))
            showNotification = (notificationJsonData.getInt("showNotification") == 1);

        if(notificationJsonData.has("customContent"))
            customContent = notificationJsonData.getString("customContent");

        if(notificationJsonData.has("channelTitle"))
            channelTitle = notificationJsonData.getString("channelTitle");
    }

    // getter
    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentText() {
        return contentText;
    }

    public String getBigText() {
        return bigText;
    }

    public String getBigContentTitle() {
        return bigContentTitle;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    /**
     * Returns 0 when the JSON had no "uniqueId".
     */
    public int getUniqueId() {
        return uniqueId;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * Returns true when the key was absent, false when it held any number other than 1.
     */
    public boolean getShowNotification() {
        return showNotification;
    }

    public String getCustomContent() {
        return customContent;
    }

    // setter
    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setBigText(String bigText) {
        this.bigText = bigText;
    }

    public void setBigContentTitle(String bigContentTitle) {
        this.bigContentTitle = bigContentTitle;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public void setSmallIcon(String smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setShowNotification(boolean showNotification) {
        // Takes a plain boolean, unlike the constructor, which reads the flag as the integer 1.
        this.showNotification = showNotification;
    }

    public void setCustomContent(String customContent) {
        this.customContent = customContent;
    }
}
