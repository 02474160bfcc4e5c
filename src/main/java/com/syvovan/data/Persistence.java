/*
 * Keeps the app's session and cached settings in one private SharedPreferences file, with a static
 * getter and setter pair per key. Each getter opens that file by EASYVET_PREF and returns a fixed
 * default when the key is absent. Each setter uses apply, which updates the in-memory values at
 * once and writes to disk in the background. Built on these pairs are isLogin, which counts a
 * stored token as signed in; logout and newRequest, which reset groups of keys; and extraData,
 * which checks a stored date against today.
 */
package com.syvovan.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syvovan.R;
import com.syvovan.config.AppSetting;
import com.syvovan.utils.Utils;

public class Persistence {
    /**
     * Name of the single preferences file every method here uses; changing it would make all
     * values already saved on a device unreadable to this class.
     */
    private static final String EASYVET_PREF = "EASYVET_PREF";

    /**
     * Each EX_ constant is the stored key name; renaming one makes existing installs read the
     * default instead of their saved value.
     */
    private static final String EX_START_FOREGROUND = "EX_START_FOREGROUND";
    public static boolean getStartForeground(Context context) {
        // getSharedPreferences returns the same cached object for a given name, so opening it in
        // every method costs only a lookup.
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getBoolean(EX_START_FOREGROUND, false);
    }
    public static void setStartForeground(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(EX_START_FOREGROUND, value);
        editor.apply();
    }

    /**
     * Base name for a family of int entries: the caller's key is appended, so key "count" is
     * stored under "EX_INT_DATAcount". Unset keys read as 0, so a stored 0 cannot be told apart
     * from a missing one.
     */
    private static final String EX_INT_DATA = "EX_INT_DATA";
    public static int getIntData(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getInt(EX_INT_DATA + key, 0);
    }
    /**
     * Must be given the same key string as the matching getIntData call, since both build the
     * stored name the same way.
     */
    public static void setIntData(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(EX_INT_DATA + key, value);
        editor.apply();
    }

    private static final String EX_SCORE_MARKET = "EX_SCORE_MARKET";
    public static int getScoreMarket(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getInt(EX_SCORE_MARKET, 0);
    }
    public static void setScoreMarket(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(EX_SCORE_MARKET, value);
        editor.apply();
    }

    private static final String EX_PUSH_LISTENER_REGISTERSD = "EX_PUSH_LISTENER_REGISTERSD";
    /**
     * Defaults to false, so a fresh install reads as not registered.
     */
    public static boolean getPushListenerRegister(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getBoolean(EX_PUSH_LISTENER_REGISTERSD, false);
    }
    public static void setPushListenerRegister(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(EX_PUSH_LISTENER_REGISTERSD, value);
        editor.apply();
    }

    private static final String EX_TITLE_NOTIFICATION = "EX_TITLE_NOTIFICATION";
    /**
     * The notification title and text are separate keys, each defaulting to an empty string.
     */
    public static String getTitleNotification(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getString(EX_TITLE_NOTIFICATION, "");
    }
    public static void setTitleNotification(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EX_TITLE_NOTIFICATION, value);
        editor.apply();
    }

    private static final String EX_TEXT_NOTIFICATION = "EX_TEXT_NOTIFICATION";
    public static String getTextNotification(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getString(EX_TEXT_NOTIFICATION, "");
    }
    public static void setTextNotification(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EX_TEXT_NOTIFICATION, value);
        editor.apply();
    }

    private static final String EX_CITY_ID = "EX_CITY_ID";
    /**
     * 0 is the no-city value, which logout writes back.
     */
    public static int getCityId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getInt(EX_CITY_ID, 0);
    }
    public static void setCityId(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(EX_CITY_ID, value);
        editor.apply();
    }

    private static final String EX_CITY_TITLE = "EX_CITY_TITLE";
    public static String getCityTitle(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getString(EX_CITY_TITLE, "");
    }
    public static void setCityTitle(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EX_CITY_TITLE, value);
        editor.apply();
    }

    private static final String EX_CITIES = "EX_CITIES";
    /**
     * Cities, provinces and specialties are kept as raw strings and parsed by their callers;
     * logout empties cities and provinces.
     */
    public static String getCities(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getString(EX_CITIES, "");
    }
    public static void setCities(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EX_CITIES, value);
        editor.apply();
    }

    private static final String EX_PROVINCES = "EX_PROVINCES";
    public static String getProvinces(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getString(EX_PROVINCES, "");
    }
    public static void setProvinces(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EX_PROVINCES, value);
        editor.apply();
    }
    private static final String EX_SPECIALTIES = "EX_SPECIALTIES";
    /**
     * Read by SpecialtySeparateAdapter, which hands it to Specialty parsing; logout leaves it in
     * place.
     */
    public static String getSpecialties(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getString(EX_SPECIALTIES, "");
    }
    public static void setSpecialties(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EX_SPECIALTIES, value);
        editor.apply();
    }

    private static final String EX_EXTRA_DATA = "EX_EXTRA_DATA";
    /**
     * Holds the date string that extraData checks; empty means nothing stored.
     */
    public static String getExtraData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getString(EX_EXTRA_DATA, "");
    }
    public static void setExtraData(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EX_EXTRA_DATA, value);
        editor.apply();
    }

    private static final String EX_SUPPLY = "EX_SUPPLY";
    /**
     * Defaults to 0; logout leaves it unchanged.
     */
    public static int getSupply(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getInt(EX_SUPPLY, 0);
    }
    public static void setSupply(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(EX_SUPPLY, value);
        editor.apply();
    }

    private static final String EX_AVATAR_NAME = "EX_AVATAR_NAME";
    /**
     * Empty when unset; logout leaves it unchanged.
     */
    public static String getAvatarName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getString(EX_AVATAR_NAME, "");
    }
    public static void setAvatarName(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EX_AVATAR_NAME, value);
        editor.apply();
    }

    private static final String EX_DISPLAY_NAME = "EX_DISPLAY_NAME";
    /**
     * Unlike the other string getters, the default is the localized guest label from resources,
     * the same value logout writes back.
     */
    public static String getDisplayName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getString(EX_DISPLAY_NAME, context.getString(R.string.user_guest));
    }
    public static void setDisplayName(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EX_DISPLAY_NAME, value);
        editor.apply();
    }

    private static final String EX_MOB = "EX_MOB";
    public static String getMob(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getString(EX_MOB, "");
    }
    /**
     * Writes under EX_MOB, the key getMob reads; logout leaves it unchanged.
     */
    public static void settMob(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EX_MOB, value);
        editor.apply();
    }

    private static final String EX_USER_ID = "EX_USER_ID";
    /**
     * 0 stands for no signed-in user and is what logout writes back.
     */
    public static int getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getInt(EX_USER_ID, 0);
    }
    public static void setUserId(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(EX_USER_ID, value);
        editor.apply();
    }

    private static final String EX_TOKEN = "EX_TOKEN";
    /**
     * Sign-in state depends on this value, since isLogin checks only whether it is non-empty.
     */
    public static String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getString(EX_TOKEN, "");
    }
    public static void setToken(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EX_TOKEN, value);
        editor.apply();
    }

    private static final String EX_PUSH_TOKEN = "EX_PUSH_TOKEN";
    /**
     * Emptied by logout together with the session token.
     */
    public static String getPushToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getString(EX_PUSH_TOKEN, "");
    }
    public static void setPushToken(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EX_PUSH_TOKEN, value);
        editor.apply();
    }

    private static final String EX_REQUEST = "EX_REQUEST";
    /**
     * newRequest resets this to an empty string.
     */
    public static String getRequest(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getString(EX_REQUEST, "");
    }
    public static void setRequest(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EX_REQUEST, value);
        editor.apply();
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so only a non-empty token counts as signed
     * in.
     */
    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(getToken(context));
    }

    private static final String EX_UTYPE = "EX_UTYPE";
    /**
     * Defaults to AppSetting.UTYPE_NONE, which is 0, when never set; logout does not reset it.
     */
    public static int getUType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getInt(EX_UTYPE, AppSetting.UTYPE_NONE);
    }
    public static void setUType(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(EX_UTYPE, value);
        editor.apply();
    }

    /**
     * Resets the session keys: token, display name back to the guest label, user id and city id to
     * 0, and push token, city title and the cached city and province lists to empty. Other keys,
     * such as user type, mobile number, avatar name, specialties, extra data, supply and the
     * online and busy flags, keep their values.
     */
    public static void logout(Context context) {
        setToken(context, "");
        setDisplayName(context, context.getString(R.string.user_guest));
        setUserId(context, 0);
        setPushToken(context, "");
        setToken(context, "");
        setCityId(context, 0);
        setCityTitle(context, "");
        setCities(context, "");
        setProvinces(context, "");
    }
    /**
     * Only empties the stored request string; no other key changes.
     */
    public static void newRequest(Context context) {
        setRequest(context, "");
    }

    private static final String EX_IS_ONLINE = "EX_IS_ONLINE";
    /**
     * The online and busy flags are independent keys, both defaulting to false.
     */
    public static boolean getIsOnline(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getBoolean(EX_IS_ONLINE, false);
    }
    public static void setIsOnline(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(EX_IS_ONLINE, value);
        editor.apply();
    }

    private static final String EX_IS_BUSY = "EX_IS_BUSY";
    public static boolean getIsBUSY(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        return prefs.getBoolean(EX_IS_BUSY, false);
    }
    public static void setIsBUSY(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(EASYVET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(EX_IS_BUSY, value);
        editor.apply();
    }

    /**
     * True only for a non-empty stored date whose converted value compares at or after
     * Utils.currentDate(), so a date equal to today still counts. Because the isEmpty check runs
     * first, the conversion is never called when nothing is stored.
     */
    public static boolean extraData(Context context) {
        return !getExtraData(context).isEmpty() &&
            Utils.toGregorianDate(getExtraData(context)).compareTo(Utils.currentDate()) >= 0;
    }

}
