/*
 * Shows a dialog for choosing between two sort orders and returns the choice through the inherited
 * iDorfak1 callback. The current order arrives in the arguments, and a teal check marks the
 * selected option. The two option buttons flip the value between 1 and 2, and the sort button
 * passes the value on and closes.
 */
package com.syvovan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.syvovan.R;
import com.syvovan.ui.RippleView;

public class SortFragment extends DorfakDialogFragment implements View.OnClickListener {

    private static final String EX_SORT = "EX_SORT";

    private RippleView btnAsc, btnDesc, btnSort;

    /**
     * 1 selects the ascending option; any other value is treated as descending, both when the
     * check is first drawn and when it is toggled.
     */
    private int sort = 1;

    public static SortFragment getInstance(int sort) {
        SortFragment fragment = new SortFragment();
        Bundle args = new Bundle();
        args.putInt(EX_SORT, sort);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.fragment_sort, container, false);
        sort = getArguments().getInt(EX_SORT);
        btnAsc = (RippleView) v.findViewById(R.id.btnAsc);
        btnDesc = (RippleView) v.findViewById(R.id.btnDesc);
        btnSort = (RippleView) v.findViewById(R.id.btnSort);
        btnAsc.setOnClickListener(this);
        btnDesc.setOnClickListener(this);
        btnSort.setOnClickListener(this);
        if (sort == 1) {
            btnAsc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done__teal_24dp, 0, 0, 0);
        } else {
            btnDesc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done__teal_24dp, 0, 0, 0);
        }
        return v;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnAsc || view.getId() == R.id.btnDesc) {
            // Either option button toggles the choice, whichever one was tapped. From 1, a tap
            // moves the check to btnDesc and sets 2; from 2 or any other value, it moves the check
            // back and sets 1.
            if (sort == 1) {
                btnAsc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                btnDesc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done__teal_24dp, 0, 0, 0);
                sort = 2;
            } else {
                btnAsc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done__teal_24dp, 0, 0, 0);
                btnDesc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                sort = 1;
            }
        } else if (view.getId() == R.id.btnSort) {
            // The int is boxed to an Integer when it is passed to the callback's Object parameter.
            iDorfak1.call(sort);
            dismiss();
        }
    }
}
