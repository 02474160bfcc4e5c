/*
 * Text button built on this package's TextView for the font. It routes touches through a Ripple
 * and draws the ripple over the text.
 */
package com.syvovan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Clickable text button in the app font with a ripple on touch.
 */
public class RippleView extends TextView {
    private final Ripple ripple = new Ripple(this);

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * Ripple keeps its own fixed alpha, so only the hue of color is used.
     */
    public void setRippleColor(int color) {
        ripple.setColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ripple.onTouch(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the text so the circle overlays it.
        ripple.draw(canvas);
    }
}
