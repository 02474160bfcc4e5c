/*
 * Static helpers shared across screens: window and status bar styling, notification clearing,
 * phone number normalisation, date parsing, market links and a rating prompt, device and version
 * lookup, and a remote log upload. The rating prompt links scoreConfirm, Persistence and
 * marketScore: scoreConfirm either finishes the activity at once or shows a MaterialDialog whose
 * buttons store a choice and then finish, the yes button opening the market first. saveLog
 * assembles getDeviceId and getAppVersion into a form posted through RequestHelper.
 */
package com.syvovan.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.VolleyError;
import com.syvovan.DorfakActivity;
import com.syvovan.R;
import com.syvovan.data.Persistence;
import com.syvovan.domain.Market;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.ui.materialdialog.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Utils {
    /**
     * Makes the status and navigation bars transparent over a gradient window background, so the
     * gradient shows behind both bars; the bar colours only take effect because the window is
     * flagged to draw system bar backgrounds.
     */
    @SuppressWarnings("deprecation")
    public static void setStatusBarGradiant(Activity activity) {

        Window window = activity.getWindow();
        Drawable background = activity.getResources().getDrawable(R.drawable.bg_gradient);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
        window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
        window.setBackgroundDrawable(background);
    }

    /**
     * cancelAll clears every notification this app has posted, whichever screen posted it.
     */
    public static void cancelNotification(Context ctx) {
        NotificationManager nMgr = (NotificationManager) ctx.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    /**
     * Normalises numbers carrying the 98 country code to the local 0-prefixed form, e.g.
     * "+989120000000" and "00989120000000" both become "09120000000", and a bare 10-digit
     * "9120000000" gains a leading 0; an 11-digit "09120000000" is returned unchanged.
     */
    public static String clearTelephoneNumber(String telephone) {
        telephone = StringHelper.toEnglishNumber(telephone);
        String result = telephone;
        // Each prefix strips exactly its own length, and "+98", "098" and "0098" never start with
        // "98" or with one another, so at most one branch applies.
        if (telephone.startsWith("98"))
            result = "0" + telephone.substring(2);
        else if (telephone.startsWith("+98"))
            result = "0" + telephone.substring(3);
        else if (telephone.startsWith("098"))
            result = "0" + telephone.substring(3);
        else if (telephone.startsWith("0098"))
            result = "0" + telephone.substring(4);
        else if (telephone.length() == 10)
            result = "0" + telephone;

        return result;
    }

    /**
     * Any result other than SUCCESS, such as services missing, disabled or needing an update,
     * yields false.
     */
    public static boolean checkGooglePlayServicesAvailable(Context ctx) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS;
    }

    /**
     * Only sets fullscreen when show is false. Passing true does not clear an existing fullscreen
     * flag.
     */
    public static void showStatusBar(DorfakActivity ctx, boolean show) {
        if (!show) {
            ctx.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * color is hex without the '#', e.g. "FF5722" or "80FF5722" with alpha; Color.parseColor
     * throws IllegalArgumentException on anything else. The translucent flag is cleared first
     * because it would override the colour.
     */
    public static void setStatusBarColor(DorfakActivity ctx, String color) {
        Window window = ctx.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#" + color));
    }

    public static Date currentDate() {
        Calendar c = Calendar.getInstance();
        return c.getTime();
    }

    /**
     * Parses text of the form yyyy-MM-dd'T'HH:mm:ss in the device's default time zone and returns
     * null when it does not match; SimpleDateFormat is lenient by default, so out-of-range fields
     * roll over rather than fail.
     */
    public static Date toGregorianDate(String persianDate) {
        DateFormat inDf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = null;
        try {
            date = inDf.parse(persianDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns "" for any market other than Bazar and Myket, e.g. Easyvet; the overload below
     * builds the same links from a given package name instead of this app's.
     */
    public static String getOpenAppLink(Context ctx, Market market) {
        String link = "";
        switch (market) {
        case Bazar:
            link = "http://cafebazaar.ir/app/" + ctx.getPackageName() + "/?l=fa";
            break;
        case Myket:
            link = "https://www.myket.ir/app/" + ctx.getPackageName() + "/?lang=fa";
            break;
        }
        return link;
    }

    public static String getOpenAppLink(String packageName, Market market) {
        String link = "";
        switch (market) {
        case Bazar:
            link = "http://cafebazaar.ir/app/" + packageName + "/?l=fa";
            break;
        case Myket:
            link = "https://www.myket.ir/app/" + packageName + "/?lang=fa";
            break;
        }
        return link;
    }

    /**
     * Downloads and decodes synchronously, so it must run off the main thread, where Android
     * throws NetworkOnMainThreadException; every exception is logged and gives null, and null also
     * comes back when BitmapFactory cannot decode the stream.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            LogHelper.e("getBitmapFromURL_e=" + e.toString());
            return null;
        }
    }

    /**
     * A null market does nothing, and Easyvet falls through to the Bazar case. Failures such as no
     * installed app handling the intent are caught and reported through showErrorMessage.
     */
    public static void marketScore(DorfakActivity dorfakActivity, Market market) {
        if (market != null) {
            try {
                switch (market) {
                case Easyvet:
                case Bazar:
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setData(Uri.parse("bazaar://details?id=" + dorfakActivity.getPackageName()));
                    // Restricting the intent to this package makes startActivity throw rather than
                    // offer a chooser when that app is absent, which lands in the catch below.
                    intent.setPackage("com.farsitel.bazaar");
                    dorfakActivity.startActivity(intent);
                    break;
                case Myket:
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("myket://comment?id=" + dorfakActivity.getPackageName()));
                    dorfakActivity.startActivity(intent);
                    break;
                }
            } catch (Exception e) {
                dorfakActivity.showErrorMessage(R.string.market_not_found);
            }
        }
    }

    /**
     * Persistence.getScoreMarket holds the last choice: 1 for no, 2 for later, 3 for yes. States 1
     * and 3 end the prompt for good, while 2 leaves the exit counter at 5 or more, so the dialog
     * reappears on every later call.
     */
    public static void scoreConfirm(final DorfakActivity activity, final Market market) {
        if (Persistence.getScoreMarket(activity) == 3 || Persistence.getScoreMarket(activity) == 1) {
            activity.finish();
        }
        else {
            // The "clude_app" counter grows by one per call while below 5, so a count starting at
            // 0 shows the dialog on the sixth call. While the dialog is up, the activity finishes
            // only when a button is pressed.
            if (Persistence.getIntData(activity, "clude_app") >= 5) {

                MaterialDialog dialog = new MaterialDialog(activity);
                dialog.setNegativeButton(R.string.score_no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Persistence.setScoreMarket(activity, 1);
                        activity.finish();
                    }
                });
                dialog.setThirdButton(R.string.score_next, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Persistence.setScoreMarket(activity, 2);
                        activity.finish();
                    }
                });
                dialog.setPositiveButton(R.string.score_yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Persistence.setScoreMarket(activity, 3);
                        marketScore(activity, market);
                        activity.finish();
                    }
                });

                dialog.setMessage(R.string.score_fragment).setTitle(R.string.score).show();
            }
            else {
                Persistence.setIntData(activity, "clude_app", Persistence.getIntData(activity, "clude_app") + 1);
                activity.finish();
            }
        }
    }

    /**
     * From Android Q (API 29) on it always uses ANDROID_ID; below that it prefers the telephony
     * device id, which needs the phone-state permission and throws SecurityException without it,
     * and falls back to ANDROID_ID when that id is null.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = telephonyManager.getDeviceId() != null ? telephonyManager.getDeviceId() :
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) ;
        }
        return id;
    }

    /**
     * Returns the manifest versionCode, or 1 when the package lookup fails.
     */
    public static int getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        int version = 1;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Posts description with device id, market name, app version and the fixed type APP to the
     * backend's saveLog path; the response body is ignored and request errors are only logged.
     */
    public static void saveLog(Context context, Market market, String description) {
        try {
            final String uri = "https://backend.example";
            String address = "/saveLog";
            ResponseListener responseListener = new ResponseListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogHelper.d("saveLog2:" + volleyError.toString());
                }

                @Override
                public void onResponse(String content) {
                }
            };

            Map<String, String> data = new HashMap<>();
            int version = getAppVersion(context);

            data.put("imei", getDeviceId(context));
            // A null market makes name() throw here; like any exception while building the form it
            // is caught below and logged, so callers never see saveLog fail.
            data.put("market", market.name());
            data.put("version", "" + version);
            data.put("type", "APP");
            data.put("description", description);
            new RequestHelper(uri).post(context, address, responseListener, data);
        }
        catch (Exception e) {
            LogHelper.e("saveLog", e);
        }
    }
}
