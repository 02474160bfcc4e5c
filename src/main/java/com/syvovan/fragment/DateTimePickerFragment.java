/*
 * Shows a dialog with number pickers for choosing either a time of day or a year/month/day date.
 * It fills the pickers from a starting string and returns the choice as a string through
 * OnSelectDateTimeListener. newInstance stores the starting value, mode and title in the
 * arguments, and onCreate copies them into fields. onCreateView builds the value lists with
 * initData, shows the time or date panel for the mode and turns the string into picker indexes.
 * The select button turns the indexes back into text, passes it to the listener if one is set, and
 * dismisses the dialog.
 */
package com.syvovan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.syvovan.R;
import com.syvovan.ui.NumberPickerView;
import com.syvovan.ui.TextView;
import com.syvovan.utils.StringHelper;
import com.syvovan.utils.UIHelper;

public class DateTimePickerFragment extends DorfakDialogFragment {
    private static final String ARG_VAL = "ARG_VAL";
    private static final String ARG_TYPE = "ARG_TYPE";
    private static final String ARG_TITLE = "ARG_TITLE";
    private String val;
    private int type;
    private String title;
    /**
     * Display lists rebuilt by initData on every onCreateView. A picker's value is an index into
     * its list, not the number shown.
     */
    private String[] MIN5;
    private String[] MIN1;
    private String[] HOUR;
    private String[] YEAR;
    private String[] DAY;
    private String[] MOUNTH;
    /**
     * Mode constants for the type argument: TIME_TYPE offers every minute and MIN5_TYPE only
     * multiples of five. Any other value matches no case in onCreateView, so no panel is made
     * visible and the select button gets no handler.
     */
    public static final int TIME_TYPE = 0;
    public static final int DATE_TYPE = 1;
    public static final int MIN5_TYPE = 3;
    private OnSelectDateTimeListener onSelectDateTimeListener;

    public void setOnSelectDateTimeListener(OnSelectDateTimeListener onSelectDateTimeListener) {
        this.onSelectDateTimeListener = onSelectDateTimeListener;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DateTimePickerFragment.
     */
    public static DateTimePickerFragment newInstance(String val, int type, String title) {
        DateTimePickerFragment fragment = new DateTimePickerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VAL, val);
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults, type 0 being the time mode; val stays
        // null, so every parse below fails quietly.
        if (getArguments() != null) {
            val = getArguments().getString(ARG_VAL);
            type = getArguments().getInt(ARG_TYPE);
            title = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initData();
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why it is done in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_date_time_picker, container, false);
        final TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        switch (type) {
            case TIME_TYPE:
            case MIN5_TYPE:
                txtTitle.setText(title);
                final NumberPickerView npHour = (NumberPickerView) v.findViewById(R.id.npHour);
                npHour.setContentTextTypeface(UIHelper.getFace(dorfakActivity));
                final NumberPickerView npMin = (NumberPickerView) v.findViewById(R.id.npMin);
                npMin.setContentTextTypeface(UIHelper.getFace(dorfakActivity));
                v.findViewById(R.id.relTime).setVisibility(View.VISIBLE);
                npHour.refreshByNewDisplayedValues(HOUR);
                // Expects val as "H:M". A missing or malformed part is ignored and the picker
                // keeps its current index. Hour values equal their index, so "09:30" gives index
                // 9.
                try {
                    npHour.setValue(Integer.parseInt(val.split(":")[0]));
                } catch (Exception e) {
                }
                npHour.setFocusable(true);
                npHour.setFocusableInTouchMode(true);
                if (type == MIN5_TYPE) {
                    npMin.refreshByNewDisplayedValues(MIN5);
                    try {
                        // Converts the minute into a position in the five-minute list, so 35 gives
                        // index 7; a minute that is not a multiple of five gives index 0.
                        npMin.setValue(getValIndex(Integer.parseInt(val.split(":")[1]), 60, 5));
                    } catch (Exception e) {
                    }
                }else{
                    npMin.refreshByNewDisplayedValues(MIN1);
                    try {
                        npMin.setValue(Integer.parseInt(val.split(":")[1]));
                    } catch (Exception e) {
                    }
                }
                npMin.setMinValue(0);
                npMin.setFocusable(true);
                npMin.setFocusableInTouchMode(true);
                v.findViewById(R.id.btnSelect).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onSelectDateTimeListener != null) {
                            // Turns the minute index back into minutes. In five-minute mode it is
                            // multiplied by MIN5[1], which is 5, so index 7 yields 35; otherwise
                            // index and minute are equal.
                            onSelectDateTimeListener.onSelectDateTimeListener(StringHelper.add0(npHour.getValue()) + ":" + StringHelper.add0(npMin.getValue() * ((type == MIN5_TYPE) ? Integer.parseInt(MIN5[1]) : 1)));
                        }
                        dismiss();
                    }
                });
                break;
            case DATE_TYPE:
                txtTitle.setText(title);
                final NumberPickerView npYear = (NumberPickerView) v.findViewById(R.id.npYear);
                npYear.setContentTextTypeface(UIHelper.getFace(dorfakActivity));
                final NumberPickerView npMounth = (NumberPickerView) v.findViewById(R.id.npMounth);
                npMounth.setContentTextTypeface(UIHelper.getFace(dorfakActivity));
                final NumberPickerView npDay = (NumberPickerView) v.findViewById(R.id.npDay);
                npDay.setContentTextTypeface(UIHelper.getFace(dorfakActivity));
                v.findViewById(R.id.relDate).setVisibility(View.VISIBLE);
                npYear.refreshByNewDisplayedValues(YEAR);
                try {
                    // Year index is the offset from the first listed year, so "1400/07/15" selects
                    // index 70 because the list starts at 1330.
                    npYear.setValue(Integer.parseInt(val.split("/")[0]) - Integer.parseInt(YEAR[0]));
                } catch (Exception e) {
                }
                npYear.setFocusable(true);
                npYear.setFocusableInTouchMode(true);
                npMounth.refreshByNewDisplayedValues(MOUNTH);
                try {
                    // Month and day pickers are zero-based while the string is one-based, so
                    // "1400/07/15" gives month index 6 and day index 14.
                    npMounth.setValue(Integer.parseInt(val.split("/")[1]) - 1);
                } catch (Exception e) {
                }
                npMounth.setFocusable(true);
                npMounth.setFocusableInTouchMode(true);
                npDay.refreshByNewDisplayedValues(DAY);
                try {
                    npDay.setValue(Integer.parseInt(val.split("/")[2]) - 1);
                } catch (Exception e) {
                }
                npDay.setFocusable(true);
                npDay.setFocusableInTouchMode(true);
                v.findViewById(R.id.btnSelect).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onSelectDateTimeListener != null) {
                            // Reverses the prefill mapping by adding back the first year and
                            // adding 1 to month and day. The day list has 31 entries whatever
                            // month is chosen.
                            onSelectDateTimeListener.onSelectDateTimeListener((npYear.getValue() + Integer.parseInt(YEAR[0])) + "/" + StringHelper.add0(npMounth.getValue() + 1) + "/" + StringHelper.add0(npDay.getValue() + 1));
                        }
                        dismiss();
                    }
                });
                break;
        }
        return v;
    }

    public interface OnSelectDateTimeListener {
        public void onSelectDateTimeListener(String val);
    }

    /**
     * Fills each list with its values as text: MIN5 holds 0, 5, ..., 55 (12 entries), MIN1 holds 0
     * to 59 and HOUR holds 0 to 23. YEAR holds every year from 1330 to 1410 (81 entries), DAY
     * holds 1 to 31, and MOUNTH holds twelve month names in picker order.
     */
    private void initData() {
        int cnt = 0;
        MIN5 = new String[60 / 5];
        for (int i = 0; i <= 59; i += 5) {
            MIN5[cnt] = String.valueOf(i);
            cnt++;
        }
        MIN1 = new String[60];
        for (int i = 0; i <= 59; i++) {
            MIN1[i] = String.valueOf(i);
        }
        HOUR = new String[24];
        for (int i = 0; i <= 23; i++) {
            HOUR[i] = String.valueOf(i);
        }
        cnt = 0;
        YEAR = new String[(1410 - 1330) + 1];
        for (int i = 1330; i <= 1410; i++) {
            YEAR[cnt] = String.valueOf(i);
            cnt++;
        }
        DAY = new String[31];
        for (int i = 1; i <= 31; i++) {
            DAY[i - 1] = String.valueOf(i);
        }
        MOUNTH = new String[]{"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان",
                "آذر", "دی", "بهمن", "اسفند"};
    }

    /**
     * Walks 0, increase, 2*increase and so on up to and including to, counting steps, and returns
     * the step at which val is hit, or 0 if it never is. So getValIndex(35, 60, 5) returns 7,
     * while getValIndex(33, 60, 5) returns 0.
     */
    private int getValIndex(int val, int to, int increase) {
        int index = -1;
        for (int i = 0; i <= to; i+=increase) {
            index++;
            if (val == i) {
                return index;
            }
        }
        return 0;
    }
}
