/*
 * Holds app-wide constants (server domain, a coordinate pair, minimum column width, user type
 * codes, contact details) and two helpers that make sure storage directories exist before
 * returning their paths.
 */
package com.syvovan.config;

import android.app.Activity;
import android.os.Environment;

import com.syvovan.domain.Market;

import java.io.File;
import java.util.Objects;

public class AppSetting {
    public static final String DOMAIN = "https://app.example";
    public static Market MARKET_TYPE = Market.Easyvet;
    public static double LAT_RASHT = 37.2804;
    public static double LNG_RASHT = 49.5808;
    public static final Integer MinColumnWidth = 250;
    private final String DORFAKSOFT_DIR = Environment.getExternalStorageDirectory() + "/appvendor";
    private final String APP_DIR = DORFAKSOFT_DIR + "/easyvet/";


    /**
     * Needs an instance, since the paths are instance fields. mkdir makes one level only, so the
     * vendor folder is created before the app folder inside it. The returned path ends in a slash.
     */
    public String getAppDir() {
        File f = new File(DORFAKSOFT_DIR);
        if (!f.exists()) f.mkdir();

        f = new File(APP_DIR);
        if (!f.exists()) f.mkdir();

        return this.APP_DIR;
    }

    /**
     * Throws NullPointerException when the platform reports no external files directory.
     */
    public static String getSaveDir(Activity activity) {
        String storageDir = Objects.requireNonNull(activity.getExternalFilesDir(null)).toString();
        File dir = new File(storageDir);
        if (!dir.exists()) dir.mkdirs();
        return storageDir;
    }

    public static int UTYPE_NONE = 0;
    public static int UTYPE_CUSTOMER = 1;
    public static int UTYPE_DOCTOR = 2;

    public static String PHONE = "۰۹۰۰۰۰۰۰۰۰۰";
    public static String EMAIL = "contact@app.example";
}
