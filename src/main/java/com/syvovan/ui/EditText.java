/*
 * Text input that calls TextView.applyFace right after the AppCompat constructor, so it uses the
 * app font and keeps the style set in XML.
 */
package com.syvovan.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText in the app font.
 */
public class EditText extends AppCompatEditText {

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView.applyFace(this);
    }
}
