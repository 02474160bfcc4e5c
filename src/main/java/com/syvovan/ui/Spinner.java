package com.syvovan.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner whose reading direction the caller sets.
 */
public class Spinner extends AppCompatSpinner {

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lays the spinner and its shown item out right-to-left when rtl, else left-to-right.
     */
    public void setRTL(boolean rtl) {
        setLayoutDirection(rtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
    }
}
