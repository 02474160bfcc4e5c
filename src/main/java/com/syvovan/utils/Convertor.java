/*
 * Turns pixels into dp by dividing by the display density and rounding; for example, 30px at
 * density 2.0 gives 15.
 */
package com.syvovan.utils;

import android.content.Context;

public class Convertor {
    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
