/*
 * Shows a dialog for filtering doctor suggestions by minimum score, by a first-offer or last-offer
 * order, and by distance. onCreateView binds the views, starts the score at 1 and keeps the score
 * and distance labels up to date through listeners. onClick handles the two-button sort toggle and
 * closing. The Filter button casts the host to SuggestionActivity and hands it the star score, the
 * sort and the seek bar progress through setFilter, then dismisses.
 */
package com.syvovan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.syvovan.R;
import com.syvovan.SuggestionActivity;
import com.syvovan.domain.IDorfak1;
import com.syvovan.ui.RippleImageView;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.ScoreView;
import com.syvovan.ui.TextView;

public class FilterDoctorFragment extends DorfakDialogFragment implements View.OnClickListener {


    private ScoreView vScore;
    private RippleView btnFirstSuggetion;
    private RippleView btnLastSuggetion;
    private RippleImageView btnClose;
    private RippleView btnFilter;
    private SeekBar btnDistance;
    private TextView tvDistance, tvScore;


    /**
     * sort starts at 1 (first offer first); the last-offer button sets 2 and the first-offer
     * button 1 again, and Filter passes it to setFilter.
     */
    private int sort = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, so it is called here; it removes the
        // title and applies the light Holo dialog theme with a minimum width.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_doctor, container, false);

        vScore = (ScoreView) view.findViewById(R.id.vScore);
        btnFirstSuggetion = (RippleView) view.findViewById(R.id.btnFirstSuggetion);
        btnLastSuggetion = (RippleView) view.findViewById(R.id.btnLastSuggetion);
        btnClose = (RippleImageView) view.findViewById(R.id.btnClose);
        btnFilter = (RippleView) view.findViewById(R.id.btnFilter);
        btnDistance = (SeekBar) view.findViewById(R.id.btnDistance);
        tvDistance = (TextView) view.findViewById(R.id.tvDistance);
        tvScore = (TextView) view.findViewById(R.id.tvScore);

        // The ripple color is resolved against dorfakActivity, which the base class stored when
        // the fragment was created.
        btnClose.setRippleColor(ContextCompat.getColor(dorfakActivity, R.color.gray_40));

        btnFirstSuggetion.setOnClickListener(this);
        btnLastSuggetion.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnFilter.setOnClickListener(this);

        vScore.setShowMode(false);
        vScore.setStarsBG(R.color.white);
        vScore.setTextColor(R.color.gray_80);
        // The label is filled in by hand for the starting score of 1, so it matches the stars
        // before any score callback arrives.
        vScore.setScore(1);
        tvScore.setText(getString(R.string.score_text_x, 1));
        vScore.setiDorfak1(new IDorfak1() {
            @Override
            public void call(Object object) {
                // The callback delivers the score as an object whose text parses as a float; the
                // cast to int truncates it, so "3.5" shows as 3.
                tvScore.setText(getString(R.string.score_text_x, (int) Float.parseFloat(object.toString())));
            }
        });


        btnDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label shows the bar's current progress through the distance_x format string
                // and is rewritten on every change, whether from the user or from code.
                tvDistance.setText(getContext().getString(R.string.distance_x, seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        // The two suggestion buttons look like a toggle: the chosen one gets the dark background
        // and white text, and the other gets the light style. Each also sets the sort it stands
        // for.
        if (v.getId() == R.id.btnFirstSuggetion) {
            sort = 1;
            btnFirstSuggetion.setBackgroundResource(R.drawable.rounded_bg_gray80);
            btnFirstSuggetion.setTextColor(ContextCompat.getColor(dorfakActivity, R.color.white));
            btnLastSuggetion.setBackgroundResource(R.drawable.rounded_bg_gray5);
            btnLastSuggetion.setTextColor(ContextCompat.getColor(dorfakActivity, R.color.gray_80));
        } else if (v.getId() == R.id.btnLastSuggetion) {
            sort = 2;
            btnFirstSuggetion.setBackgroundResource(R.drawable.rounded_bg_gray5);
            btnFirstSuggetion.setTextColor(ContextCompat.getColor(dorfakActivity, R.color.gray_80));
            btnLastSuggetion.setBackgroundResource(R.drawable.rounded_bg_gray80);
            btnLastSuggetion.setTextColor(ContextCompat.getColor(dorfakActivity, R.color.white));
        } else if (v.getId() == R.id.btnClose) {
            // Close dismisses without calling setFilter, so the activity's current filter stays as
            // it was.
            dismiss();
        } else if (v.getId() == R.id.btnFilter) {
            ((SuggestionActivity) dorfakActivity).
                    setFilter(vScore.getScore(), sort, btnDistance.getProgress());
            // Filter needs the host to be a SuggestionActivity. It receives the score, the sort (1
            // or 2) and the raw seek bar progress, and the dialog closes only after that call
            // returns.
            dismiss();
        }
    }
}
