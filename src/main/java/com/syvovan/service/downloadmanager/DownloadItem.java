/*
 * Holds one download job: its numeric id, source URL, target file name and directory, title, image
 * URL, notification flag and size. The JSON constructor and toString use the same eight keys, so a
 * string from toString can be fed back in to rebuild the item. The two Intent fields are not part
 * of that JSON and are lost on such a round trip. An empty target file name is filled in from the
 * URL the first time it is read.
 */
package com.syvovan.service.downloadmanager;

import android.content.Intent;
import android.text.TextUtils;

import com.syvovan.utils.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadItem {
    /**
     * Defaults to 0 when the no-argument constructor is used.
     */
    private int id;
    private String url = "";
    private String targetFileName = "";
    private String targetDirPath = "";
    private String title = "";
    private String urlImage = "";
    private boolean hasNotification = true;
    private int downloadSize;
    /**
     * Leaves every string empty, id and size at 0, and hasNotification true, for callers that fill
     * the item through setters.
     */
    public DownloadItem(){}

    /**
     * Unlike the notification parsers, every key is required, and a missing or mistyped key throws
     * JSONException.
     */
    public DownloadItem(String jsonData) throws JSONException {
        JSONObject downloadItemJson= new JSONObject(jsonData);
        id                  = downloadItemJson.getInt("id");
        url                 = downloadItemJson.getString("url");
        targetFileName      = downloadItemJson.getString("targetFileName");
        targetDirPath       = downloadItemJson.getString("targetDirPath");
        title               = downloadItemJson.getString("title");
        urlImage            = downloadItemJson.getString("urlImage");
        hasNotification     = downloadItemJson.getBoolean("hasNotification");
        downloadSize        = downloadItemJson.getInt("downloadSize");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Only set through the setter, never by the JSON constructor, and not written out by toString.
     */
    private Intent downloadingNotificationIntent;

    public Intent getDownloadingNotificationIntent() {
        return downloadingNotificationIntent;
    }

    public void setDownloadingNotificationIntent(Intent downloadingNotificationIntent) {
        this.downloadingNotificationIntent = downloadingNotificationIntent;
    }

    private Intent completeNotificationIntent;

    public Intent getCompleteNotificationIntent() {
        return completeNotificationIntent;
    }

    public void setCompleteNotificationIntent(Intent completeNotificationIntent) {
        this.completeNotificationIntent = completeNotificationIntent;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isHasNotification() {
        return hasNotification;
    }

    public void setHasNotification(boolean hasNotification) {
        this.hasNotification = hasNotification;
    }

    public String getTargetFileName() {
        // Lazily fills and stores the name from the URL, so after the first call the field is no
        // longer empty and later toString output includes it.
        if(TextUtils.isEmpty(targetFileName))
         targetFileName = Utilities.getFileName(url);

        return targetFileName;
    }

    public void setTargetFileName(String targetFileName) {
        this.targetFileName = targetFileName;
    }

    public String getTargetDirPath() {
        return targetDirPath;
    }

    public void setTargetDirPath(String targetDirPath) {
        this.targetDirPath = targetDirPath;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    /**
     * Passes the decimal text of downloadSize, for example 2048 as "2048", to
     * StringHelper.toPersianNumber.
     */
    public String getPersianDownloadSize() {
        return StringHelper.toPersianNumber(downloadSize + "");
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    @Override
    public String toString() {
        JSONObject downloadItemJson = new JSONObject();
        // Exceptions from put are caught, so the method still returns the JSON built so far
        // instead of throwing.
        try {
            downloadItemJson.put("id"               , id);
            downloadItemJson.put("url"              , url);
            // Writes the raw field, not getTargetFileName, so an empty name stays empty here
            // unless the getter has already run.
            downloadItemJson.put("targetFileName"   , targetFileName);
            downloadItemJson.put("targetDirPath"    , targetDirPath);
            downloadItemJson.put("hasNotification"  , hasNotification);
            downloadItemJson.put("title"            , title);
            downloadItemJson.put("urlImage"         , urlImage);
            downloadItemJson.put("downloadSize"     , downloadSize);

        } catch (Exception e) {}
        return downloadItemJson.toString();
    }
}
