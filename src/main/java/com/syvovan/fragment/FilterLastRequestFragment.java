/*
 * Shows a dialog for choosing a date and a sort order for the list of past requests. getInstance
 * stores the starting date and sort in the arguments. onCreateView reads them back, fills in the
 * date field and selects that sort in the spinner. Tapping the date field opens
 * DateTimePickerFragment, whose chosen value is written back into the field. Filter sends the
 * field's text and the spinner position to the callback set through setiDorfak2 and dismisses.
 * Clear empties only the date.
 */
package com.syvovan.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.core.content.ContextCompat;

import com.syvovan.R;
import com.syvovan.domain.IDorfak2;
import com.syvovan.infrastructure.date.DateHelper;
import com.syvovan.ui.EditText;
import com.syvovan.ui.RippleImageView;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.Spinner;

public class FilterLastRequestFragment extends DorfakDialogFragment implements View.OnClickListener {

    private static final String EX_SORT = "EX_SORT";
    private static final String EX_DATE = "EX_DATE";
    private RippleView btnClear;
    private RippleImageView btnClose;
    private RippleView btnFilter;
    private Spinner spinnerSort;
    private EditText etDate;


    private int sort = 1;
    private String date = "";

    ArrayAdapter<String> arrayAdapterSort = null;

    /**
     * This private field hides the base class field of the same name; the override below writes
     * here, and onClick reads this one.
     */
    private IDorfak2 iDorfak2;

    @Override
    public void setiDorfak2(IDorfak2 iDorfak2) {
        this.iDorfak2 = iDorfak2;
    }

    public static FilterLastRequestFragment getInstance(String date, int sort) {
        FilterLastRequestFragment dialog = new FilterLastRequestFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EX_DATE, date);
        bundle.putInt(EX_SORT, sort);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_last_request, container, false);

        // getArguments() is used without a null check, so instances have to come from getInstance.
        // Because the values are read on every view creation, each new view starts again from the
        // values given to getInstance.
        sort = getArguments().getInt(EX_SORT);
        date = getArguments().getString(EX_DATE);

        btnClear = (RippleView) view.findViewById(R.id.btnClear);
        btnClose = (RippleImageView) view.findViewById(R.id.btnClose);
        btnFilter = (RippleView) view.findViewById(R.id.btnFilter);
        spinnerSort = (Spinner) view.findViewById(R.id.spinnerSort);
        etDate = (EditText) view.findViewById(R.id.etDate);

        etDate.setText(date);

        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the date in the field. When the field is empty, it opens
                // instead on the date returned by DateHelper.getPersianDate.
                DateTimePickerFragment newFragment = DateTimePickerFragment.newInstance(etDate.getText().toString(),
                        DateTimePickerFragment.DATE_TYPE, getString(R.string.date_request));
                if (etDate.getText().toString().equals(""))
                    newFragment = DateTimePickerFragment.newInstance(DateHelper.getPersianDate(),
                            DateTimePickerFragment.DATE_TYPE, getString(R.string.date_request));

                newFragment.setOnSelectDateTimeListener(new DateTimePickerFragment.OnSelectDateTimeListener() {
                    @Override
                    public void onSelectDateTimeListener(String date) {
                        // The chosen date only updates the field; Filter later reads the field's
                        // text, not the date member.
                        etDate.setText(date);
                        etDate.clearFocus();

                    }
                });

                // The picker is shown through the host activity's fragment manager, so it is not
                // nested inside this dialog.
                newFragment.show(dorfakActivity.getSupportFragmentManager(), "DATE_TIME_PICKER_FRAGMENT");
            }
        });

        btnClose.setRippleColor(ContextCompat.getColor(dorfakActivity, R.color.gray_40));
        btnClose.setOnClickListener(this);
        btnFilter.setOnClickListener(this);
        btnClear.setOnClickListener(this);

        initSort();
        return view;
    }

    private void initSort() {
        spinnerSort.setRTL(false);
        Resources res = getResources();
        arrayAdapterSort = new ArrayAdapter<String>(dorfakActivity, R.layout.spinner_item_gray,
                res.getStringArray(R.array.sort));
        spinnerSort.setAdapter(arrayAdapterSort);
        // sort is used as a zero-based index into R.array.sort, so the value given to getInstance
        // must fall inside that array. onItemSelected writes the position back, so sort and the
        // spinner index stay the same.
        spinnerSort.setSelection(sort);

        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sort = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnClose) {
            dismiss();
        } else if (v.getId() == R.id.btnFilter) {
            // The second argument is the spinner position, boxed as an Integer; LastOrdersFragment
            // casts it back with (Integer).
            iDorfak2.call(etDate.getText().toString(), sort);
            dismiss();
        } else if (v.getId() == R.id.btnClear) {
            // Clear empties only the date field; the sort stays and the dialog stays open.
            etDate.setText("");
        }
    }
}
