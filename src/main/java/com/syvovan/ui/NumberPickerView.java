/*
 * Custom-drawn vertical picker in which the index field is the selection; setIndex clamps it into
 * the array on every change. getValue and setValue convert between index and value through
 * minValue, so setMinValue must come before setValue for the intended entry to be picked. onDraw
 * centres the selected row and spaces the other rows one row height apart. onTouchEvent records
 * where a drag starts and turns vertical movement into index changes.
 */
package com.syvovan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.syvovan.R;

/**
 * Vertical picker over an array of displayed values. The value is minValue plus the index of the
 * selected entry. Dragging moves the selection a row per row height; a tap selects the tapped row.
 */
public class NumberPickerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int selectedColor, normalColor, rowHeight;
    private String[] values = new String[0];
    private int index, minValue, downIndex;
    private float downY;

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDimension(R.dimen.ui_picker_text));
        // Rows are twice the text size; for example, 20px text gives 40px rows. Layout, drawing
        // and drag distance all use this height.
        rowHeight = (int) (paint.getTextSize() * 2);
        selectedColor = ContextCompat.getColor(context, R.color.ui_picker_selected);
        normalColor = ContextCompat.getColor(context, R.color.ui_picker_normal);
    }

    /**
     * Replaces the entries; the selected index is kept where it still exists.
     */
    public void refreshByNewDisplayedValues(String[] displayedValues) {
        values = displayedValues;
        setIndex(index);
        requestLayout();
    }

    public void setValue(int value) {
        setIndex(value - minValue);
    }

    public int getValue() {
        return minValue + index;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setContentTextTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    private void setIndex(int i) {
        // With an empty array, min gives -1 and max raises it to 0, so index stays 0 and getValue
        // returns minValue even though there is no entry.
        index = Math.max(0, Math.min(i, values.length - 1));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (String value : values)
            width = Math.max(width, paint.measureText(value));
        // Width is the widest entry plus one row height of margin. Height asks for three rows: the
        // selected one plus one above and one below.
        setMeasuredDimension(resolveSize((int) width + rowHeight, widthMeasureSpec),
                resolveSize(rowHeight * 3, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Number of rows drawn on each side of the centre; for example, 120px tall with 40px rows
        // gives 120/40/2+1 = 2, one more than fits, so part-visible rows at the edges are still
        // drawn.
        int rows = getHeight() / rowHeight / 2 + 1;
        // Moves the baseline so the text is centred on the middle of its row instead of sitting on
        // it.
        float textOffset = -(paint.descent() + paint.ascent()) / 2;
        for (int off = -rows; off <= rows; off++) {
            int i = index + off;
            if (i < 0 || i >= values.length)
                continue;
            paint.setColor(off == 0 ? selectedColor : normalColor);
            canvas.drawText(values[i], cx, cy + off * rowHeight + textOffset, paint);
        }
        paint.setColor(selectedColor);
        // These two lines frame the selected row, half a row above and below the centre.
        canvas.drawLine(0, cy - rowHeight / 2f, getWidth(), cy - rowHeight / 2f, paint);
        canvas.drawLine(0, cy + rowHeight / 2f, getWidth(), cy + rowHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parents such as scroll containers from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = event.getY();
                downIndex = index;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up, toward smaller y, raises the index; with 40px rows, a 50px upward
                // drag rounds to one row past the start index.
                setIndex(downIndex + Math.round((downY - event.getY()) / rowHeight));
                return true;
            case MotionEvent.ACTION_UP:
                // Movement under half a row counts as a tap, and the move steps will have rounded
                // to the start index. The tapped row is found from its distance to the centre; for
                // example, a tap 45px below centre with 40px rows moves down one entry.
                if (Math.abs(downY - event.getY()) < rowHeight / 2f)
                    setIndex(index + Math.round((event.getY() - getHeight() / 2f) / rowHeight));
                return true;
        }
        return super.onTouchEvent(event);
    }
}
