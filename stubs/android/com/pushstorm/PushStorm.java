package com.pushstorm;

import android.content.Context;

/**
 * Stand-in for the PushStorm push SDK, which can't be had here: init only records that the app
 * started it; no push service is reached and no message arrives.
 */
public class PushStorm {
    private static boolean started;

    public static void init(Context context) {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }
}
