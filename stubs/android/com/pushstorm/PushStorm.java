package com.pushstorm;

import android.content.Context;

/**
 * Stand-in for the PushStorm push SDK, which can't be had here: init does nothing; no push
 * service is reached and no message arrives.
 */
public class PushStorm {

    public static void init(Context context) {
    }
}
