/*
 * Frame container that passes every touch to a Ripple before normal dispatch, and paints the
 * ripple after its children so the ripple lies on top of them.
 */
package com.syvovan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Clickable container with a ripple drawn over its children on touch.
 */
public class FrameLayoutRippleView extends FrameLayout {
    private final Ripple ripple = new Ripple(this);

    public FrameLayoutRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The ripple sees the event before any child, so a touch on a clickable child still starts
        // it.
        ripple.onTouch(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ripple.draw(canvas);
    }
}
