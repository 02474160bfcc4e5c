package com.syvovan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.syvovan.utils.Utils;

/**
 * Waiting screen shown while an order is being placed. It closes itself when the EX_FINISH
 * broadcast arrives, which OrderFragment sends once the order's outcome is handled.
 */
public class WaitingActivity extends DorfakActivity {

    public static final String EX_FINISH = "EX_FINISH";

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setStatusBarGradiant(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting);
        // The broadcast comes from this app only.
        ContextCompat.registerReceiver(this, finishReceiver, new IntentFilter(EX_FINISH),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    public void openActivity(Activity activity) {
        activity.startActivity(new Intent(activity, WaitingActivity.class));
    }
}
