/*
 * Builds and shows toasts whose view is this package's TextView, so the text uses the app font.
 * The int overloads turn string resources into text and pass it on, and every path ends in make.
 * In make, show and showError differ only in background colour and duration: show uses the toast
 * colour with the short duration, and showError uses the error colour with the long one.
 */
package com.syvovan.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.syvovan.R;

/**
 * Toasts in the app font: messages on a dark background, errors on a red one and shown longer.
 */
public class DorfakToast {

    public static void show(Context context, String message) {
        make(context, message, R.color.ui_toast, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int message) {
        show(context, context.getString(message));
    }

    public static void showError(Context context, String message) {
        make(context, message, R.color.ui_toast_error, Toast.LENGTH_LONG);
    }

    public static void showError(Context context, int message) {
        showError(context, context.getString(message));
    }

    private static void make(Context context, String message, int colorRes, int duration) {
        // makeText only carries the duration here; its default view is replaced by the styled one
        // before show.
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context, null);
        // One padding dimension sets the corner radius, the side padding and, halved, the top and
        // bottom padding; for example, 16px gives 16px corners, 16px sides and 8px top and bottom.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.ui_toast_padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(context, colorRes));
        background.setCornerRadius(padding);
        view.setBackground(background);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setTextColor(Color.WHITE);
        view.setText(message);
        toast.setView(view);
        toast.show();
    }
}
