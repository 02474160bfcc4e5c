/*
 * Shows a static consultation screen: the status bar gradient is applied before the base onCreate,
 * then the layout, a toolbar with a back-arrow icon, and a title drawn in a font loaded from the
 * app's assets.
 */
package com.syvovan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;

import com.syvovan.ui.TextView;
import com.syvovan.utils.Utils;

public class ConsultationActivity extends DorfakActivity {


    private TextView tvTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Utils.setStatusBarGradiant(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation);
        initToolbar(R.string.consultation, R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.left_arrow_24dp);
        tvTitle = findViewById(R.id.tvTitle);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/droid.ttf");
        tvTitle.setTypeface(font);

    }

    /**
     * Opens this screen from the given activity with no extras.
     */
    public void openActivity(Activity activity) {

        activity.startActivity(new Intent(activity, ConsultationActivity.class));

    }
}
