/*
 * Reads display and asset data through a Context: the screen width in pixels, and a Typeface built
 * from the bundled fonts/fa.ttf file.
 */
package com.syvovan.utils;

import android.content.Context;
import android.graphics.Typeface;

public class UIHelper {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The app's Persian font, assets/fonts/fa.ttf.
     */
    public static Typeface getFace(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/fa.ttf");
    }
}
