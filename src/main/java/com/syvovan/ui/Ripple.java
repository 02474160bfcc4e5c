/*
 * Holds a touch point and a growing radius for one host view. On a down event, onTouch restarts a
 * 300 ms animation from 0 up to the view's diagonal. Each frame invalidates the host, whose draw
 * pass then calls draw to paint the circle. Disabled views get no ripple.
 */
package com.syvovan.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pressed feedback shared by the ripple views: a translucent circle that grows from the touch point
 * over the view and then fades out. Clicks are left to the view's own listener.
 */
class Ripple {
    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float x, y, radius;

    Ripple(View view) {
        this.view = view;
        setColor(Color.GRAY);
    }

    void setColor(int color) {
        paint.setColor(color);
        // Alpha is set after the colour because setColor also replaces the alpha; 90 out of 255
        // keeps what lies underneath visible.
        paint.setAlpha(90);
    }

    void onTouch(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN || !view.isEnabled())
            return;
        x = event.getX();
        y = event.getY();
        // Cancelling runs the old animator's end listener, which clears the radius before the new
        // animation starts.
        if (animator != null)
            animator.cancel();
        // Ending at the view's diagonal lets the circle cover the whole view from any touch point.
        animator = ValueAnimator.ofFloat(0, (float) Math.hypot(view.getWidth(), view.getHeight()));
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (float) animation.getAnimatedValue();
                view.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting the radius back to zero hides the circle once growth ends, because draw
                // skips a zero radius.
                radius = 0;
                view.invalidate();
            }
        });
        animator.start();
    }

    void draw(Canvas canvas) {
        if (radius > 0)
            canvas.drawCircle(x, y, radius, paint);
    }
}
