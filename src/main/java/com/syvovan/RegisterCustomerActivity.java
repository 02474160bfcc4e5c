/*
 * Registers a new user in two steps: first a role choice between customer and doctor, then, for
 * customers, a form with name, phone, address, province and city spinners, a map position and an
 * optional avatar, sent as a multipart POST. lat and lng start from AppSetting defaults and are
 * replaced by a device fix or by the location selector's result. cityId is resolved from the
 * spinners at submit time, imagePath comes from the image selector, and acceptRule tracks the
 * rules checkbox that enables the register button. The chosen role is written to Persistence
 * straight away and read when the role button is pressed. A successful registration stores the
 * returned token and profile fields, opens MainActivity and finishes this screen.
 */
package com.syvovan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.syvovan.config.AppSetting;
import com.syvovan.data.Persistence;
import com.syvovan.domain.City;
import com.syvovan.domain.Market;
import com.syvovan.domain.Province;
import com.syvovan.fragment.ImageSelectorFragment;
import com.syvovan.fragment.OpenModalFragment;
import com.syvovan.infrastructure.DorfakResponse;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.network.volley.multipartrequest.DataPart;
import com.syvovan.ui.EditText;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.Spinner;
import com.syvovan.utils.LocationHelper;
import com.syvovan.utils.LogHelper;
import com.syvovan.utils.Utils;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCustomerActivity extends DorfakActivity implements View.OnClickListener {
    /**
     * Request code for the location selector; onActivityResult acts only on results that carry it.
     */
    public static final int REQ_ADD_SOURCE = 1000;
    public Spinner spinnerCity;
    public Spinner spinnerProvince;
    /**
     * Each titles list follows its spinner's adapter order, so a selected position maps back to a
     * title, which Province or City then resolves.
     */
    public ArrayList<String> titlesCity = null;
    public ArrayList<String> titlesProvince = null;
    /**
     * Sent with the registration. Set to defaults in the constructor, so a value exists even if
     * the user never picks a position.
     */
    private double lat;
    private double lng;
    private CircularImageView imgAvatar;
    private EditText txtName;
    private EditText txtPhone;
    private EditText txtAddress;
    private ScrollView svRegisterUser;
    private RippleView btnRegister;
    private RippleView btnDoctor;
    private RippleView btnCustomer;
    private RippleView btnBack;
    private RippleView btnUploadAvatar;
    private RippleView btnRole;
    private com.syvovan.ui.TextView txtPosition;
    private LinearLayout llRole;
    private String name = "";
    private String imagePath = "";
    private TextView chkRules;
    /**
     * Mirrors the checkbox icon on chkRules; the register button is enabled only while this is
     * true.
     */
    private boolean acceptRule = false;
    /**
     * Filled in register from the spinners; if that lookup throws, it keeps its earlier value,
     * which starts at 0.
     */
    private int cityId =0;

    public RegisterCustomerActivity() {
        lat = AppSetting.LAT_RASHT;
        lng = AppSetting.LNG_RASHT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setStatusBarGradiant(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_customer);

        imgAvatar = (CircularImageView) findViewById(R.id.imgAvatar);
        txtName = (EditText) findViewById(R.id.txtName);
        txtPhone = (EditText) findViewById(R.id.txtPhone);
        txtAddress = (EditText) findViewById(R.id.txtAddress);
        btnRegister = (RippleView) findViewById(R.id.btnRegister);
        txtPosition = (com.syvovan.ui.TextView) findViewById(R.id.txtPosition);
        svRegisterUser = (ScrollView) findViewById(R.id.svRegisterUser);
        llRole = (LinearLayout) findViewById(R.id.llRole);

        btnDoctor = (RippleView) findViewById(R.id.btnDoctor);
        btnCustomer = (RippleView) findViewById(R.id.btnCustomer);
        btnBack = (RippleView) findViewById(R.id.btnBack);
        btnUploadAvatar = (RippleView) findViewById(R.id.btnUploadAvatar);
        chkRules = (TextView) findViewById(R.id.chkRules);
        btnRole = (RippleView) findViewById(R.id.btnRole);
        spinnerCity = (Spinner) findViewById(R.id.spinnerCity);
        spinnerProvince = (Spinner) findViewById(R.id.spinnerProvince);


        // For these two market types the doctor option is hidden, leaving only the customer role.
        if (AppSetting.MARKET_TYPE == Market.Bazar || AppSetting.MARKET_TYPE == Market.Myket)
            btnDoctor.setVisibility(View.GONE);

        imgAvatar.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        txtPosition.setOnClickListener(this);
        btnDoctor.setOnClickListener(this);
        btnCustomer.setOnClickListener(this);
        btnRole.setOnClickListener(this);
        chkRules.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnUploadAvatar.setOnClickListener(this);
        // Resets the role to customer each time the screen is created, so btnRole reads customer
        // unless btnDoctor is tapped.
        Persistence.setUType(this, AppSetting.UTYPE_CUSTOMER);
        // Prefills the phone field with the stored mobile number.
        txtPhone.setText(Persistence.getMob(this));

        chkRules.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/fa.ttf"));
        // Start of the clickable "rules" link inside the text
        int startSpan = 5;
        SpannableString ss = new SpannableString(getText(R.string.accept_rules));
        // Opens the rules page in a modal; updateDrawState drops the underline and uses the
        // primary dark colour.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                OpenModalFragment newFragment = OpenModalFragment.getInstance("https://app-server.example/customerRules", getString(R.string.rules));
                newFragment.show(getSupportFragmentManager(), null);
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(RegisterCustomerActivity.this, R.color.colorPrimaryDark));
            }
        };

        ss.setSpan(clickableSpan, startSpan, startSpan + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        chkRules.setText(ss);
        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        chkRules.setMovementMethod(LinkMovementMethod.getInstance());

        // A JSONException from the province or city data is only logged, and the spinners may stay
        // unfilled.
        try {
            initProvinces();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the province spinner and selects the province of the stored city id, or the first
     * entry when that id is 0. Its listener rebuilds the city spinner on every province selection.
     * The final call builds the city list once for whatever is currently selected.
     */
    private void initProvinces() throws JSONException {
        spinnerProvince.setRTL(true);
        getResources();
        titlesProvince = Province.getTitles(this);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, titlesProvince) {
            // Passes null instead of convertView, so every dropdown row is inflated fresh before
            // its background is set to white.
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                //noinspection ConstantConditions
                convertView = super.getDropDownView(position, null, parent);
                convertView.setBackgroundColor(ContextCompat.getColor(RegisterCustomerActivity.this, R.color.white));
                return convertView;
            }
        };
        spinnerProvince.setAdapter(adapter);
        if (Persistence.getCityId(this) != 0)
            spinnerProvince.setSelection(Province.getPosition(this,City.getProvince(this,Persistence.getCityId(this))));
        else
            spinnerProvince.setSelection(0);
        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Province selectedProvince = Province.getSelected(RegisterCustomerActivity.this, titlesProvince.get(position));
                    initCities(selectedProvince);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Province province = Province.getSelected(this, titlesProvince.get(spinnerProvince.getSelectedItemPosition()));

        initCities(province);
    }

    /**
     * Replaces the city adapter with the given province's cities. A non-zero stored city id is
     * located within that province by City.getPosition; otherwise the first city is selected.
     */
    private void initCities(Province province) throws JSONException {
        spinnerCity.setRTL(true);
        getResources();
        titlesCity = City.getTitles(this, province.getId());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, titlesCity) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                //noinspection ConstantConditions
                convertView = super.getDropDownView(position, null, parent);
                convertView.setBackgroundColor(ContextCompat.getColor(RegisterCustomerActivity.this, R.color.white));
                return convertView;
            }
        };
        spinnerCity.setAdapter(adapter);
        if (Persistence.getCityId(this) != 0)
            spinnerCity.setSelection(City.getPosition(this,Persistence.getCityId(this),province.getId()));
        else
            spinnerCity.setSelection(0);
    }

    /**
     * Instance method that starts a new registration screen from the given activity.
     */
    public void openActivity(Activity context) {
        Intent intent = new Intent(context, RegisterCustomerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // While the form is showing (role panel gone), back returns to the role panel instead of
        // leaving the screen.
        if (llRole.getVisibility() == View.GONE) {
            llRole.setVisibility(View.VISIBLE);
            btnRole.setVisibility(View.VISIBLE);
            svRegisterUser.setVisibility(View.GONE);
            btnRegister.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chkRules) {

            // Each tap flips acceptance, swapping the icon and enabling or disabling registration
            // to match.
            if (acceptRule) {
                chkRules.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.uncheked, 0);
                btnRegister.setEnabled(false);
                acceptRule = false;
            } else {
                chkRules.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox, 0);
                btnRegister.setEnabled(true);
                acceptRule = true;
            }

        } else if (v.getId() == R.id.imgAvatar || v.getId() == R.id.btnUploadAvatar) {

            changeAvatar();

        } else if (v.getId() == R.id.btnRegister) {

            register();

        } else if (v.getId() == R.id.txtPosition) {

            // Passes -1 as the destination index and REQ_ADD_SOURCE as the request code for the
            // selector.
            openLocationSelector(-1,REQ_ADD_SOURCE);

        } else if (v.getId() == R.id.btnDoctor) {

            // The role is saved at once; the rest of the branch only swaps the highlight between
            // the two role buttons.
            Persistence.setUType(this, AppSetting.UTYPE_DOCTOR);
            btnDoctor.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_doctor_green_50dp, 0, 0);
            btnDoctor.setBackgroundResource(R.drawable.rounded_bg_user_sel);
            btnDoctor.setTextColor(ContextCompat.getColor(this,R.color.color2));

            btnCustomer.setBackgroundResource(R.drawable.rounded_bg_user);
            btnCustomer.setTextColor(ContextCompat.getColor(this,R.color.gray_60));
            btnCustomer.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_account_gray_50dp, 0, 0);

        } else if (v.getId() == R.id.btnCustomer) {

            Persistence.setUType(this, AppSetting.UTYPE_CUSTOMER);
            btnCustomer.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_account_green_50dp, 0, 0);
            btnCustomer.setBackgroundResource(R.drawable.rounded_bg_user_sel);
            btnCustomer.setTextColor(ContextCompat.getColor(this,R.color.color2));

            btnDoctor.setBackgroundResource(R.drawable.rounded_bg_user);
            btnDoctor.setTextColor(ContextCompat.getColor(this,R.color.gray_60));

            btnDoctor.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_doctor_50dp, 0, 0);

        } else if (v.getId() == R.id.btnRole) {

            llRole.setVisibility(View.GONE);
            btnRole.setVisibility(View.GONE);
            // Customers get the form on this screen; any other stored role opens doctor
            // registration and finishes this activity.
            if (Persistence.getUType(this) == AppSetting.UTYPE_CUSTOMER) {
                svRegisterUser.setVisibility(View.VISIBLE);
                btnRegister.setVisibility(View.VISIBLE);
            } else {
                RegisterDoctorActivity activity = new RegisterDoctorActivity();
                activity.openActivity(this);
                this.finish();
            }

        } else if (v.getId() == R.id.btnBack) {

            // Does the same as the back-press branch, returning from the form to the role choice.
            llRole.setVisibility(View.VISIBLE);
            btnRole.setVisibility(View.VISIBLE);
            svRegisterUser.setVisibility(View.GONE);
            btnRegister.setVisibility(View.GONE);

        }
    }

    /**
     * Opens the image selector. A non-null path is kept for upload and previewed as a decoded
     * bitmap; a null path leaves the earlier choice unchanged.
     */
    private void changeAvatar() {
        ImageSelectorFragment newFragment = ImageSelectorFragment.getInstance(getString(R.string.change_avatar));
        newFragment.setiImageSelector(new ImageSelectorFragment.IImageSelector() {
            @Override
            public void onImageSelect(String path) {
                if (path != null) {
                    imagePath = path;

                    Bitmap yourSelectedImage = BitmapFactory.decodeFile(path);
                    imgAvatar.setImageBitmap(yourSelectedImage);
                }
            }
        });

        newFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Reads the fields and resolves the city id from the spinners, then checks the name and after
     * that the address, showing the first error found; the phone is not checked. The multipart
     * POST carries the text params and, optionally, the avatar. Success stores the returned token
     * and profile fields with the submitted city id, then opens MainActivity; a server-reported
     * failure shows its error text.
     */
    private void register() {
        String displayName = txtName.getText().toString();
        String fullAddress = txtAddress.getText().toString();
        String mobile = txtPhone.getText().toString();
        try {
            Province province =Province.getSelected(this,titlesProvince.get(spinnerProvince.getSelectedItemPosition()));
            City city =City.getSelected(this,province.getId(),titlesCity.get(spinnerCity.getSelectedItemPosition()));
            cityId = city.getId();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (displayName.isEmpty()) {
            showErrorMessage(getString(R.string.enter_name));

        } else if (fullAddress.isEmpty()) {
            showErrorMessage(getString(R.string.enter_address));

        } else {
            showProgress();
            // Made non-cancellable so it cannot be dismissed while the request is pending; it is
            // hidden in both callbacks and in the local catch.
            progressDialogFragment.setCancelable(false);

            ResponseListener responseListener = new ResponseListener() {
                @Override
                public void onResponse(String data) {
                    hideProgress();
                    try {
                        DorfakResponse dorfakResponse = new DorfakResponse(data);
                        if (dorfakResponse.isSuccess()) {
                            // The success payload is itself JSON text: "t" token, "pt" push token,
                            // "n" display name, "s" supply, "a" avatar name.
                            JSONObject jsonObject = new JSONObject(dorfakResponse.getData());
                            Persistence.setToken(RegisterCustomerActivity.this, jsonObject.getString("t"));
                            Persistence.setPushToken(RegisterCustomerActivity.this, jsonObject.getString("pt"));
                            Persistence.setDisplayName(RegisterCustomerActivity.this, jsonObject.getString("n"));
                            Persistence.setSupply(RegisterCustomerActivity.this, jsonObject.getInt("s"));
                            Persistence.setAvatarName(RegisterCustomerActivity.this, jsonObject.getString("a"));
                            Persistence.setCityId(RegisterCustomerActivity.this, cityId);

                            showMessage(R.string.wellcom_message);
                            MainActivity activity = new MainActivity();
                            activity.openActivity(RegisterCustomerActivity.this);
                            RegisterCustomerActivity.this.finish();
                        } else {
                            showErrorMessage(dorfakResponse.getError());
                        }

                    } catch (Exception ex) {
                        // A malformed reply is logged and reported with the generic error string
                        // instead of crashing.
                        LogHelper.d("customer/register:" + ex.toString());
                        showErrorMessage(R.string.error_happend);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgress();
                    showErrorMessage(error);
                }
            };

            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", displayName);
                params.put("address", fullAddress);
                params.put("mob", mobile);
                params.put("lat", lat + "");
                params.put("lng", lng + "");
                params.put("cityId", cityId + "");

                Map<String, DataPart> files = new HashMap<>();

                // An avatar part is added only when an image was chosen. Its file name is a random
                // int plus ".jpg", so it can be negative, such as "-42.jpg".
                if (!imagePath.isEmpty())
                    files.put("avatar", new DataPart(new Random().nextInt() + ".jpg", RequestHelper.getFileDataFromPath(imagePath), "image/jpeg"));

                // Brand, manufacturer, model and SDK level joined with single spaces.
                params.put("device", Build.BRAND + " " + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.SDK_INT);

                // device_id is an empty string unless READ_PHONE_STATE is granted; otherwise it is
                // the ANDROID_ID secure setting.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    params.put("device_id", "");
                } else {
                    params.put("device_id", android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                }

                RequestHelper requestHelper = new RequestHelper("https://app-server.example");
                requestHelper.postMultipart(this,"/customer/register", responseListener, params, files);

            } catch (Exception ex) {
                hideProgress();
                showErrorMessage(ex);
            }
        }
    }

    private void bindAddress() {
    }

    /**
     * Refreshes lat and lng from a current fix, or shows a failure message, though the selector
     * still opens. It is centred on the selected city's stored coordinates, not on the fix, and
     * the arguments are passed through so the result returns to onActivityResult.
     */
    private void openLocationSelector(int indexDestination, int requestCode) {
        // Get location
        Location location = LocationHelper.getAvailableLocation(this, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                lat = location.getLatitude();
                lng = location.getLongitude();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        });

        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }
        else {
            showErrorMessage(getString(R.string.get_location_failed));
        }

        try {

            Province province =Province.getSelected(this,titlesProvince.get(spinnerProvince.getSelectedItemPosition()));
            City city =City.getSelected(this,province.getId(),titlesCity.get(spinnerCity.getSelectedItemPosition()));

            LocationSelectorActivity locationSelector = new LocationSelectorActivity();
            locationSelector.openActivityForResult(this, city.getLat(), city.getLng(), indexDestination, requestCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result for REQ_ADD_SOURCE is used; missing coordinate extras fall back
        // to the AppSetting defaults.
        if (resultCode == RESULT_OK &&  requestCode == REQ_ADD_SOURCE) {
            lat = data.getDoubleExtra(LocationSelectorActivity.LAT, AppSetting.LAT_RASHT);
            lng = data.getDoubleExtra(LocationSelectorActivity.LNG, AppSetting.LNG_RASHT);
            // The selector's address fills the editable address field, and its neighbourhood
            // becomes the label of the position button.
            txtAddress.setText(data.getStringExtra(LocationSelectorActivity.ADDRESS));
            txtPosition.setText(data.getStringExtra(LocationSelectorActivity.NEIGHBOURHOOD));
        }
    }
}
