package com.syvovan.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView in the app font (assets/fonts/fa.ttf, which carries the Persian letters).
 */
public class TextView extends AppCompatTextView {
    private static Typeface face;

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFace(this);
    }

    /**
     * Sets the app font on view, keeping its bold or italic style. The font is loaded once.
     */
    static void applyFace(android.widget.TextView view) {
        if (face == null)
            face = Typeface.createFromAsset(view.getContext().getApplicationContext().getAssets(), "fonts/fa.ttf");
        Typeface current = view.getTypeface();
        view.setTypeface(face, current == null ? Typeface.NORMAL : current.getStyle());
    }
}
