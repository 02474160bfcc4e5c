/*
 * Shows a yes/no dialog for a message and runs a callback on yes. getInstance puts the message
 * into the fragment's arguments; onCreateView shows data in tvBody and wires the two buttons, of
 * which only OK reaches the IDorfak1 set by setiDorfak1.
 */
package com.syvovan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvovan.R;

/**
 * Dialog asking to confirm the message given to getInstance. Confirm calls the IDorfak1 set with
 * setiDorfak1 and closes the dialog; cancel only closes it.
 */
public class ConfirmFragment extends DorfakDialogFragment {

    /**
     * The message travels in the arguments rather than through a constructor, since Android
     * recreates fragments with the no-argument constructor and restores their arguments.
     */
    public static ConfirmFragment getInstance(String message) {
        ConfirmFragment confirmFragment = new ConfirmFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_DATA, message);
        confirmFragment.setArguments(bundle);
        return confirmFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_confirm, container, false);
        ((TextView) view.findViewById(R.id.tvBody)).setText(data);
        view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback the OK button only closes the dialog; when one is set, it
                // receives null.
                if (iDorfak1 != null)
                    iDorfak1.call(null);
                // Dismissed after the callback, so the callback runs while the dialog is still
                // attached.
                dismiss();
            }
        });
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
