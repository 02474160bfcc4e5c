/*
 * Shows a customer's profile. onCreate prepares the image loader, reads the order id from the
 * launching intent, binds the views and calls getData. getData shows a non-cancelable progress
 * dialog and posts the order id to a profile endpoint whose path carries the stored token. The
 * response is parsed into a Customer whose fields fill the text views and whose avatar URL is
 * loaded into the circular image. The dialog is hidden after a success, a parse failure or a
 * network error.
 */
package com.syvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.syvovan.data.Persistence;
import com.syvovan.domain.Customer;
import com.syvovan.domain.Gender;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.TextView;
import com.syvovan.utils.LogHelper;
import com.syvovan.utils.Utils;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

public class CustomerActivity extends DorfakActivity {


    public static final String EX_ORDER_ID = "EX_ORDER_ID";
    private RippleView btnBack;
    private CircularImageView imgAvatar;
    private TextView tvName;
    private TextView tvAddress;
    private TextView tvPhone;
    private TextView tvMob;
    private TextView tvEmail;
    private TextView tvGender;
    private TextView tvtBirthdate;
    private ImageLoader imageLoader;
    /**
     * Defaults to 0 when the launching intent has no EX_ORDER_ID extra; it is sent as the orderId
     * post parameter.
     */
    private int orderId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Utils.setStatusBarGradiant(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);


        // The shared image loader is initialized with default settings here, before getData's
        // response calls displayImage on it.
        ImageLoaderConfiguration configurationImage = ImageLoaderConfiguration
                .createDefault(this);
        ImageLoader.getInstance().init(configurationImage);
        imageLoader = ImageLoader.getInstance();

        orderId = getIntent().getIntExtra(EX_ORDER_ID, 0);

        btnBack = findViewById(R.id.btnBack);
        imgAvatar = findViewById(R.id.imgAvatar);
        tvName = findViewById(R.id.tvName);
        tvMob = findViewById(R.id.tvMob);
        tvAddress = findViewById(R.id.tvAddress);
        tvGender = findViewById(R.id.tvGender);
        tvtBirthdate  = findViewById(R.id.tvtBirthdate);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getData();

    }


    private void getData() {
        showProgress();
        // Made non-cancelable so the dialog stays up until one of the callbacks hides it.
        progressDialogFragment.setCancelable(false);

        // The token is part of the path, while the order id travels in the post body below.
        String url = "/customer/profileForDoctor/" + Persistence.getToken(this);
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String response) {


                try {
                    Customer customer = new Customer(response);

                    tvName.setText(customer.getName());

                    tvMob.setText("0911xxxxxxx");

                    tvAddress.setText(customer.getAddress());
                    // Birthdate and gender are set only when present; otherwise those views keep
                    // the text the layout gives them.
                    if(customer.getpBirthdate() != null)
                        tvtBirthdate.setText(customer.getpBirthdate());

                    if(customer.getGender() != null)
                        tvGender.setText(Gender.valueOf(customer.getGender()).getName());

                    imageLoader.displayImage(
                            customer.getAvatarUrl(), imgAvatar);

                } catch (Exception e) {
                    // Any failure while parsing or binding is logged with the endpoint path and
                    // reported as a generic error; fields set before the failure stay on screen.
                    LogHelper.d("/customer/profileForDoctor/" + e.toString());
                    showErrorMessage(R.string.error_happend);

                }
                // Runs after both the success path and the failure path, so the dialog does not
                // stay up once an answer has arrived.
                hideProgress();

            }

            @Override
            public void onErrorResponse(VolleyError error) {

                showErrorMessage(error);
                hideProgress();

            }
        };

        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("orderId", orderId + "");

        RequestHelper requestHelper = new RequestHelper("https://backend.example");
        requestHelper.post(this,
                url, responseListener, postParams);
    }


    /**
     * Opens the profile for the given order id, passed through EX_ORDER_ID.
     */
    public void openActivity(Activity activity, int orderId) {

        Intent i = new Intent(activity, CustomerActivity.class);
        i.putExtra(EX_ORDER_ID, orderId);
        activity.startActivity(i);

    }
}
