/*
 * Draws a horizontal step bar for a ViewPager. setupWithViewPager stores the pager, and a
 * page-change listener keeps current in step and redraws. The width is split into equal slots, one
 * per adapter page, with each circle centred in its slot and the order mirrored in RTL. Until a
 * pager with an adapter is attached, nothing is drawn and touches go to View's default handling.
 */
package com.syvovan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.syvovan.R;

/**
 * Numbered step circles, one per page of a ViewPager, joined by lines. Steps up to the current
 * page are highlighted. The first step sits at the start side (the right in RTL). When clickable, a
 * tap on an earlier step goes back to it; later steps are reached through the pages' own buttons.
 */
public class PageStepIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final int activeColor, inactiveColor;
    private ViewPager viewPager;
    private int current;

    public PageStepIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = getResources().getDimension(R.dimen.ui_step_radius);
        activeColor = ContextCompat.getColor(context, R.color.ui_step_active);
        inactiveColor = ContextCompat.getColor(context, R.color.ui_step_inactive);
        // Lines are a quarter of the radius thick, and the number's text size equals the radius.
        paint.setStrokeWidth(radius / 4);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(radius);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Reads the current page now, because the listener only reports later selections.
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        invalidate();
    }

    private int getCount() {
        // Returns zero when no pager or adapter is set, which makes both drawing loops and the
        // touch handling do nothing.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    private float getCenterX(int step) {
        // Slot width per step; for example, 300px with 3 pages gives 100px slots and centres at
        // 50, 150 and 250, or 250, 150 and 50 in RTL.
        float width = (float) getWidth() / getCount();
        float x = width * step + width / 2;
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL ? getWidth() - x : x;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits a circle (two radii) plus half a radius above and below, plus vertical
        // padding; the width takes what the parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (radius * 3) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float cy = getHeight() / 2f;
        // Connectors are drawn before the circles so the circles cover the line ends. Line i leads
        // into step i and turns active once that step is reached.
        for (int i = 1; i < count; i++) {
            paint.setColor(i <= current ? activeColor : inactiveColor);
            canvas.drawLine(getCenterX(i - 1), cy, getCenterX(i), cy, paint);
        }
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i <= current ? activeColor : inactiveColor);
            canvas.drawCircle(getCenterX(i), cy, radius, paint);
            canvas.drawText(String.valueOf(i + 1), getCenterX(i), cy + textOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable() || getCount() == 0)
            return super.onTouchEvent(event);
        // Acts on release only. A step counts as hit when the touch x is within half a slot of its
        // centre, and only steps before current are checked.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float half = getWidth() / 2f / getCount();
            for (int i = 0; i < current; i++)
                if (Math.abs(event.getX() - getCenterX(i)) <= half)
                    viewPager.setCurrentItem(i);
        }
        // Consuming every event of the gesture is what makes the up event arrive here.
        return true;
    }
}
