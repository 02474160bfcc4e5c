/*
 * Contact screen that puts the support phone number and email from AppSetting on two buttons,
 * which open the dialer or an email app when tapped.
 */
package com.syvovan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.syvovan.config.AppSetting;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.TextView;
import com.syvovan.utils.Utils;

public class SupportDoctorActivity extends DorfakActivity {
    private TextView tvTitle1;
    private TextView tvTitle2;
    private TextView tvTitle3;
    private RippleView btnCall;
    private RippleView btnEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setStatusBarGradiant(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_support);
        initToolbar(R.string.contact_us, R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.left_arrow_24dp);

        tvTitle1 = findViewById(R.id.tvTitle1);
        // Each title loads the same font asset again.
        tvTitle1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/droid.ttf"));
        tvTitle2 = findViewById(R.id.tvTitle2);
        tvTitle2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/droid.ttf"));
        tvTitle3 = findViewById(R.id.tvTitle3);
        tvTitle3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/droid.ttf"));


        btnCall = findViewById(R.id.btnCall);
        btnEmail = findViewById(R.id.btnEmail);

        btnCall.setText(AppSetting.PHONE);
        btnEmail.setText(AppSetting.EMAIL);

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed and the user still places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + AppSetting.PHONE));
                startActivity(intent);
            }
        });

        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SENDTO with a mailto URI limits the choice to apps that handle email addresses.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:" + AppSetting.EMAIL));
                startActivity(emailIntent);
            }
        });

    }

    /**
     * Opens this screen on top of the given activity, which stays on the back stack.
     */
    public void openActivity(Activity fromActivity) {

        Intent intent = new Intent(fromActivity, SupportDoctorActivity.class);
        fromActivity.startActivity(intent);

    }
}
