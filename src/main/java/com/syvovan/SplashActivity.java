/*
 * Startup screen that checks runtime permissions, plays a logo animation, contacts the server,
 * caches the returned lookup data and then opens the right home or login screen. Control runs from
 * requestPermission to initView, either directly or through the system permission callback.
 * initView starts the fade-in, whose end fires loadApp, and loadApp's success handler stores the
 * data and calls openNextScreen. A denied permission, a refused dialog, an access-denied flag or a
 * cancelled retry finishes the activity instead. Navigation happens only from the server response,
 * so the screen stays up until loadApp succeeds with non-empty data.
 */
package com.syvovan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.syvovan.config.AppSetting;
import com.syvovan.data.Persistence;
import com.syvovan.domain.LoadApplication;
import com.syvovan.domain.Market;
import com.syvovan.domain.OnlineStatus;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.ui.TextView;
import com.syvovan.ui.materialdialog.MaterialDialog;
import com.syvovan.utils.LocationHelper;
import com.syvovan.utils.LogHelper;
import com.syvovan.utils.Utils;
import com.pushstorm.PushStorm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends DorfakActivity {

    /**
     * Request code matched in onRequestPermissionsResult; only results that carry it are acted on.
     */
    private static final int PERMISSION_REQUEST_CODE = 6548;
    /**
     * Assigned in initView and read by setAnim, so setAnim must not run before initView.
     */
    private ImageView imgLogo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setStatusBarGradiant(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Push setup runs on every launch, before the permission outcome is known and whatever it
        // turns out to be.
        PushStorm.init(this);
        // Either shows the permission dialog or, when everything is already granted, goes straight
        // to initView; the rest of startup follows from that.
        requestPermission();

    }

    /**
     * Plays the fade-in on the logo. loadApp starts from onAnimationEnd, so the server request
     * waits for the whole animation to finish.
     */
    private void setAnim() {
        Animation animFadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        imgLogo.startAnimation(animFadein);
        animFadein.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadApp();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Picks the next screen from the stored login state: a customer gets MainActivity, any other
     * user type gets DoctorMainActivity, and a logged-out user gets LoginActivity. The splash is
     * finished in every branch so Back does not return to it.
     */
    private void openNextScreen() {
        if (Persistence.isLogin(this)) {
            if (Persistence.getUType(this) == AppSetting.UTYPE_CUSTOMER)
                new MainActivity().openActivity(this);
            else
                new DoctorMainActivity().openActivity(this);
            finish();
        } else {
            new LoginActivity().openActivity(this);
            finish();
        }
    }

    /**
     * Starts a new splash screen from the given activity; the caller is not finished here.
     */
    public void openActivity(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        activity.startActivity(intent);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {

                // The platform delivers empty result arrays when the request is interrupted; then
                // neither branch runs and the splash stays where it is without moving on.
                if (grantResults.length > 0) {
                    // Every requested permission must be granted. A single denial finishes the
                    // activity, e.g. results granted, denied, granted give granted = false.
                    boolean granted = true;
                    for (int res : grantResults) {
                        if (res != PackageManager.PERMISSION_GRANTED) granted = false;
                    }

                    if (granted) {
                        initView();
                    } else {
                        finish();
                    }
                }
            }
        }

    }


    /**
     * dastresi be server
     */
    private void loadApp() {
        // Handles the startup response: show any server message, stop on access denied, then cache
        // the returned lookup data and move on.
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    LoadApplication loadApplication = new LoadApplication(getApplicationContext(), response);
                    // Types 3 and 4 both show an error; 4 also logs the user out, and this runs
                    // before openNextScreen reads the login state below. Any other type shows nothing.
                    switch (loadApplication.getMessageType()) {
                        case LoadApplication.MESSAGE_TYPE_INFO:
                            showMessage(loadApplication.getMessage());
                            break;
                        case LoadApplication.MESSAGE_TYPE_NEW_VERSION:
                            showNewVersion(loadApplication.getMessage(), AppSetting.MARKET_TYPE);
                            break;
                        case LoadApplication.MESSAGE_TYPE_ERROR:
                            showErrorMessage(loadApplication.getMessage());
                            break;
                        case LoadApplication.MESSAGE_TYPE_INVALID_TOKEN:
                            showErrorMessage(loadApplication.getMessage());
                            Persistence.logout(getApplicationContext());
                            break;

                    }
                    // An access-denied value of 1 ends startup here, after any message above has
                    // been raised, and skips both caching and navigation.
                    if (loadApplication.getAccessDenied() == 1) {
                        finish();
                        return;
                    }

                    // Caching and navigation both sit inside this check, so a response with null
                    // or empty data neither updates stored values nor leaves the splash.
                    if (loadApplication.getData() != null && !loadApplication.getData().isEmpty()) {
                        JSONObject data = new JSONObject(loadApplication.getData());

                        // Each key is stored only when present, so an absent key leaves the
                        // previously saved value in place.
                        if (data.has("c"))
                            Persistence.setCities(getApplicationContext(), data.getString("c"));
                        if (data.has("p"))
                            Persistence.setProvinces(getApplicationContext(), data.getString("p"));
                        if (data.has("s"))
                            Persistence.setSpecialties(getApplicationContext(), data.getString("s"));
                        if (data.has("su"))
                            Persistence.setSupply(getApplicationContext(), data.getInt("su"));

                        // ONLINE and OFFLINE set the online flag to true or false. BUSY sets only
                        // the busy flag and leaves the online flag as it was. Any other value
                        // changes nothing, while a missing key resets the online flag to false.
                        if (data.has("ol")) {
                            if (data.getString("ol").equals(OnlineStatus.ONLINE.name()))
                                Persistence.setIsOnline(getApplicationContext(), true);
                            else if (data.getString("ol").equals(OnlineStatus.BUSY.name()))
                                Persistence.setIsBUSY(getApplicationContext(), true);
                            else if (data.getString("ol").equals(OnlineStatus.OFFLINE.name()))
                                Persistence.setIsOnline(getApplicationContext(), false);
                        } else
                            Persistence.setIsOnline(getApplicationContext(), false);

                        openNextScreen();
                    }

                } catch (Exception e) {
                    // Any parse or storage exception ends up here and offers the same retry dialog
                    // as a network error.
                    showDataError();
                    LogHelper.d("/loadApp :" + e);
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showDataError();
                LogHelper.d("/loadApp :" + error.toString());
            }
        };

        // Every value in the parameter map is a string, so numbers such as this version are joined
        // with an empty string before they are added.
        int version = Utils.getAppVersion(this);

        /**
         * add parameter to post
         */
        Map<String, String> parameters = new HashMap<>();
        parameters.put("token", Persistence.getToken(this));
        parameters.put("utype", Persistence.getUType(this) + "");
        parameters.put("version", version + "");
        parameters.put("market", AppSetting.MARKET_TYPE.name());
        // The four values are joined with single spaces, e.g. brand, manufacturer, model and SDK
        // level 33 give "brand manufacturer model 33".
        parameters.put("device", Build.BRAND + " " + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.SDK_INT);
        // The flag is sent inverted: a stored true becomes "0" and false becomes "1".
        if (Persistence.extraData(this))
            parameters.put("extraData", "0");
        else
            parameters.put("extraData", "1");


        RequestHelper requestHelper = new RequestHelper("https://app.example");
        // Posts the form to /loadApp; the listener above receives either the response body or a
        // Volley error.
        requestHelper.post(this, "/loadApp", listener, parameters);
    }


    /**
     * Shared failure dialog for network errors and unreadable responses. Retry repeats loadApp,
     * which reads its parameters again from storage; cancel closes the splash.
     */
    private void showDataError() {
        MaterialDialog dialog = new MaterialDialog(this);
        dialog.setNegativeButton(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first because a repeated failure opens its own new dialog.
                dialog.dismiss();
                loadApp();
            }
        });
        dialog.setThirdButton(R.string.cancellation, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.setMessage(R.string.errorConnection).show();
    }

    /**
     * Shows the permission dialog if any needed permission is missing. Storage permissions are
     * checked only below API 33 (TIRAMISU), and notification permission only from API 33 on. Phone
     * state, camera and both location permissions are checked on every level.
     */
    private void requestPermission() {
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
                || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
        ) {
            // Explains the request first: Yes asks the system, and No finishes the splash.
            final MaterialDialog dialog = new MaterialDialog(this);
            dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The permissions requested match the check above: notifications on API 33 and
                    // later, the two storage permissions below it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{
                                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                                Manifest.permission.POST_NOTIFICATIONS
                        }, PERMISSION_REQUEST_CODE);
                    } else {
                        ActivityCompat.requestPermissions(SplashActivity.this, new String[]{
                                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                        }, PERMISSION_REQUEST_CODE);
                    }
                }
            }).setNegativeButton(R.string.no, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).setMessage(R.string.permission_message).show();
        } else {
            initView();
        }
    }

    /**
     * Sets the title font, then starts the logo animation. If Google Play services are unavailable
     * it instead offers to open their store page, and both choices in that dialog finish the
     * splash. The location lookup below runs in either case.
     */
    private void initView() {
        imgLogo = findViewById(R.id.imgLogo);
        TextView tvTitle = findViewById(R.id.tvTitle);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fa.ttf");
        tvTitle.setTypeface(font);

        if (Utils.checkGooglePlayServicesAvailable(this)) {
            setAnim();
        } else {
            new MaterialDialog(this).setPositiveButton(R.string.yes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.google.android.gms"));
                    // With no app that handles market links, startActivity throws; the error is
                    // logged and the splash still finishes.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        LogHelper.e("Pushe", "Google-Play-Service is missing. No market app is installed on this device to launch it for installing " +
                                "Google-Play-Service.\nPlease install/update it manually.");
                    }
                    finish();
                }
            }).setNegativeButton(R.string.no, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).setMessage(R.string.missing_google_play_services_install).show();

        }

        /**
         * get available service for getLocation
         */
        Location location = LocationHelper.getAvailableLocation(this, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // This listener only logs updates; the position that is used is the one returned
                // right away.
                LogHelper.d("splash onLocationChanged");
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {
            }
        });
        // A position known at startup is written to the app log as latitude and longitude; a null
        // result skips this.
        if (location != null)
            Utils.saveLog(this, Market.Easyvet, "location***A5," + location.getLatitude() + "," + location.getLongitude());
    }

    @Override
    protected void onStart() {
        super.onStart();


    }


}
