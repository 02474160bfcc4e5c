/*
 * Signs a user in by phone number in two steps. The phone panel posts the number to /sendCode, and
 * a success or an "R" reply shows the code panel. The code panel posts the number, the code and a
 * device id to /verificationMob. A successful reply with no data opens registration; otherwise its
 * JSON fields are saved as the session and the user goes to the customer or the doctor main
 * screen. Back, by button or by system key, leaves the code panel for the phone panel and clears
 * the code.
 */
package com.syvovan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.android.volley.VolleyError;
import com.syvovan.config.AppSetting;
import com.syvovan.data.Persistence;
import com.syvovan.domain.OnlineStatus;
import com.syvovan.infrastructure.DorfakResponse;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.ui.EditText;
import com.syvovan.ui.RippleView;
import com.syvovan.utils.LogHelper;
import com.syvovan.utils.StringHelper;
import com.syvovan.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends DorfakActivity implements View.OnClickListener {

    private FrameLayout llPhone;
    private FrameLayout llCode;
    private RippleView btnSendCode;
    private EditText txtMob;
    private RippleView btnBack;
    private EditText txtCode;
    private RippleView btnVerification;
    private RippleView btnRepeat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setStatusBarGradiant(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        llPhone = (FrameLayout) findViewById(R.id.llPhone);
        llCode = (FrameLayout) findViewById(R.id.llCode);
        btnBack = (RippleView) findViewById(R.id.btnBack);
        txtMob = (EditText) findViewById(R.id.txtMob);
        btnSendCode = (RippleView) findViewById(R.id.btnSendCode);
        txtCode = (EditText) findViewById(R.id.txtCode);
        btnVerification = (RippleView) findViewById(R.id.btnVerification);
        btnRepeat = (RippleView) findViewById(R.id.btnRepeat);
        // A stored session opens the main screen and closes this one. The listeners below are
        // still attached.
        if (Persistence.isLogin(this)) {
            new MainActivity().openActivity(this);
            finish();
        } else {
            llPhone.setVisibility(View.VISIBLE);
            llCode.setVisibility(View.GONE);
        }
        btnBack.setOnClickListener(this);
        btnSendCode.setOnClickListener(this);
        btnVerification.setOnClickListener(this);
        btnRepeat.setOnClickListener(this);
    }

    public void openActivity(Activity from) {
        from.startActivity(new Intent(from, LoginActivity.class));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            // From the code panel this returns to phone entry and hides the back button again.
            // That button is shown only after a code is sent.
            if (llCode.getVisibility() == View.VISIBLE) {
                llCode.setVisibility(View.GONE);
                llPhone.setVisibility(View.VISIBLE);
                btnBack.setVisibility(View.GONE);
                txtCode.setText("");
            } else {
                llCode.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.btnSendCode || v.getId() == R.id.btnRepeat) {
            // Repeat reuses sendCode with the number still in the phone field, which keeps its
            // text while the code panel is shown.
            sendCode();
        } else if (v.getId() == R.id.btnVerification) {
            verificationMob();
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button, so system back leaves the code panel first and only then the
        // screen.
        if (llCode.getVisibility() == View.VISIBLE) {
            llCode.setVisibility(View.GONE);
            llPhone.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
            txtCode.setText("");
        } else {
            super.onBackPressed();
        }
    }

    private void sendCode() {
        String mob = txtMob.getText().toString();
        if (mob.length() == 0) {
            showErrorMessage(getString(R.string.enter_mob));
            return;
        } else {
            // Accepts a prefix of 0098, +98 or 0, then 9, then nine more ASCII digits. Example:
            // 09121234567 passes (0, 9, then 121234567). 9121234567 fails because it has no
            // prefix, and so does any number with spaces or Persian digits.
            Pattern patternmob = Pattern.compile("^(?:0098|\\+98|0)[9][0-9]{9}$");
            Matcher matchermob = patternmob.matcher(mob);
            if(!matchermob.matches()) {
                showErrorMessage(getString(R.string.invalid_mob));
                return;
            }
        }
        showProgress();
        // Not cancelable, so the request cannot be abandoned mid-way. Each listener path below
        // hides it.
        progressDialogFragment.setCancelable(false);
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    DorfakResponse dorfakResponse = new DorfakResponse(response);
                    // "R" means a code was already sent and can be entered
                    if (dorfakResponse.isSuccess() || (dorfakResponse.getData() != null && dorfakResponse.getData().equals("R"))) {
                        // Resets the code panel to verify mode with an empty code, also after a
                        // repeat.
                        btnBack.setVisibility(View.VISIBLE);
                        llPhone.setVisibility(View.GONE);
                        llCode.setVisibility(View.VISIBLE);
                        btnVerification.setVisibility(View.VISIBLE);
                        btnRepeat.setVisibility(View.GONE);
                        txtCode.setText("");
                    } else {
                        showErrorMessage(dorfakResponse.getError());
                    }
                } catch (Exception e) {
                    LogHelper.d("sendCode:" + e.toString());
                    LoginActivity.this.showErrorMessage(R.string.error_happend);
                }
                // After the try, so the progress dialog closes whether parsing succeeded or threw.
                hideProgress();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorMessage(error);
                hideProgress();

            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("mob", mob);
        new RequestHelper("https://backend.example").post(this, "/sendCode", responseListener, params);
    }

    private void verificationMob() {
        // The number is not checked again here; it is whatever the phone field holds now.
        String mob = txtMob.getText().toString();
        showProgress();
        progressDialogFragment.setCancelable(false);
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    DorfakResponse dorfakResponse = new DorfakResponse(response);
                    if (dorfakResponse.isSuccess()) {
                        // No user data means the number is not registered yet
                        if (dorfakResponse.getData() == null || dorfakResponse.getData().isEmpty()) {
                            // Saves the number for registration, then finish below closes the
                            // login screen.
                            Persistence.settMob(LoginActivity.this, txtMob.getText().toString());
                            new RegisterCustomerActivity().openActivity(LoginActivity.this);
                        } else {
                            // getString and getInt throw on a missing key. Any absent field
                            // therefore ends in the generic error with no screen change, while the
                            // fields read before it stay saved.
                            JSONObject json = new JSONObject(dorfakResponse.getData());
                            Persistence.setToken(LoginActivity.this, json.getString("t"));
                            Persistence.setPushToken(LoginActivity.this, json.getString("pt"));
                            Persistence.setDisplayName(LoginActivity.this, json.getString("n"));
                            Persistence.setSupply(LoginActivity.this, json.getInt("s"));
                            Persistence.setAvatarName(LoginActivity.this, json.getString("a"));
                            Persistence.setUType(LoginActivity.this, json.getInt("ut"));
                            Persistence.setCityId(LoginActivity.this, json.getInt("c"));
                            // "ol" is optional. Only ONLINE or BUSY sets a flag, and neither one
                            // clears the other.
                            if (json.has("ol")) {
                                if (json.getString("ol").equals(OnlineStatus.ONLINE.name())){
                                    Persistence.setIsOnline(LoginActivity.this, true);
                                }else if (json.getString("ol").equals(OnlineStatus.BUSY.name())){
                                    Persistence.setIsBUSY(LoginActivity.this, true);
                                }
                            }
                            showMessage(R.string.wellcom_message);
                            Utils.cancelNotification(LoginActivity.this);
                            // Any user type other than customer opens the doctor main screen.
                            if (Persistence.getUType(LoginActivity.this) == AppSetting.UTYPE_CUSTOMER)
                                new MainActivity().openActivity(LoginActivity.this);
                            else
                                new DoctorMainActivity().openActivity(LoginActivity.this);

                        }
                        // Runs on both the registration path and the signed-in path.
                        finish();
                    } else {
                        // EXPIRE swaps verify for repeat so the user can ask for a new code. The
                        // error text is shown in both branches.
                        if (dorfakResponse.getData() != null && !dorfakResponse.getData().isEmpty() && dorfakResponse.getData().equals("EXPIRE")) {
                            btnRepeat.setVisibility(View.VISIBLE);
                            btnVerification.setVisibility(View.GONE);
                            showErrorMessage(dorfakResponse.getError());
                        } else {
                            showErrorMessage(dorfakResponse.getError());
                        }
                    }
                } catch (Exception e) {
                    LogHelper.d("verificationMob:" + e.toString());
                    LoginActivity.this.showErrorMessage(R.string.error_happend);
                }
                hideProgress();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorMessage(error);
                hideProgress();
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("mob", mob);
        // Only the code goes through toEnglishNumber; the number is sent as typed.
        params.put("code", StringHelper.toEnglishNumber(txtCode.getText().toString()));
        // Without the READ_PHONE_STATE permission an empty device_id is sent. With it, the
        // Settings.Secure ANDROID_ID is sent.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            params.put("device_id", "");
        }else {
            params.put("device_id",   Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        new RequestHelper("https://backend.example").post(this, "/verificationMob", responseListener, params);
    }
}
