package com.syvovan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.syvovan.R;
import com.syvovan.domain.IDorfak1;

import java.util.Locale;

/**
 * A row of five stars and the score as a number. In show mode (the default) it only displays the
 * score; otherwise a tap on a star sets the score to that star (1 to 5) and hands it, as a Float,
 * to the IDorfak1 callback. setScore alone does not call the callback.
 */
public class ScoreView extends LinearLayout implements View.OnClickListener {
    private final android.widget.TextView[] stars = new android.widget.TextView[5];
    private final TextView tvScore;
    private final int starOnColor;
    private int starOffColor;
    private boolean showMode = true;
    private float score;
    private IDorfak1 iDorfak1;

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        starOnColor = ContextCompat.getColor(context, R.color.ui_star_on);
        starOffColor = ContextCompat.getColor(context, R.color.ui_star_off);
        for (int i = 0; i < stars.length; i++) {
            stars[i] = new android.widget.TextView(context);
            stars[i].setText("\u2605");
            stars[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ui_star_size));
            stars[i].setTag(i + 1);
            stars[i].setOnClickListener(this);
            stars[i].setClickable(false);
            addView(stars[i]);
        }
        tvScore = new TextView(context, null);
        tvScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ui_score_text));
        tvScore.setTextColor(ContextCompat.getColor(context, R.color.ui_score_text));
        tvScore.setPaddingRelative((int) tvScore.getTextSize() / 2, 0, 0, 0);
        addView(tvScore);
        setScore(0);
    }

    public void setScore(float score) {
        this.score = score;
        for (int i = 0; i < stars.length; i++)
            stars[i].setTextColor(i < Math.round(score) ? starOnColor : starOffColor);
        tvScore.setText(score == (int) score ? String.valueOf((int) score)
                : String.format(Locale.US, "%.1f", score));
    }

    public float getScore() {
        return score;
    }

    /**
     * true: display only; false: the stars take taps.
     */
    public void setShowMode(boolean showMode) {
        this.showMode = showMode;
        for (android.widget.TextView star : stars)
            star.setClickable(!showMode);
    }

    public void setBG(int drawableRes) {
        setBackgroundResource(drawableRes);
    }

    /**
     * Colour resource of the stars that are not reached by the score.
     */
    public void setStarsBG(int colorRes) {
        starOffColor = ContextCompat.getColor(getContext(), colorRes);
        setScore(score);
    }

    /**
     * Colour resource of the score number.
     */
    public void setTextColor(int colorRes) {
        tvScore.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setiDorfak1(IDorfak1 iDorfak1) {
        this.iDorfak1 = iDorfak1;
    }

    @Override
    public void onClick(View v) {
        if (showMode)
            return;
        setScore((Integer) v.getTag());
        if (iDorfak1 != null)
            iDorfak1.call(score);
    }
}
