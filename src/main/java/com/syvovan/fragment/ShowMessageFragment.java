/*
 * Shows a titled message dialog during doctor registration and then hands over to the doctor main
 * screen. The factory stores the title and body in the arguments, and onCreateView reads them into
 * the two text views and schedules a self-dismiss. onDismiss runs after that timer or after any
 * earlier dismiss, and it finishes the host and opens the next screen.
 */
package com.syvovan.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.syvovan.DoctorMainActivity;
import com.syvovan.R;
import com.syvovan.RegisterDoctorActivity;
import com.syvovan.ui.TextView;

public class ShowMessageFragment extends DorfakDialogFragment {

    private static final String EX_BODY = "EX_BODY";
    private static final String EX_TITLE = "EX_TITLE";

    private TextView tvBody, tvTitle;
    private String title, body;

    public static ShowMessageFragment getInstance(String title, String body) {
        ShowMessageFragment fragment = new ShowMessageFragment();
        Bundle args = new Bundle();
        args.putString(EX_TITLE, title);
        args.putString(EX_BODY, body);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature is requested before the layout is inflated, because a window
        // accepts feature requests only before its content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.fragment_show_message, container, false);

        body = getArguments().getString(EX_BODY);
        title = getArguments().getString(EX_TITLE);
        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        tvBody = (TextView) v.findViewById(R.id.tvBody);
        tvBody.setText(body);
        tvTitle.setText(title);

        // After 5000 ms (5 s) the dialog dismisses itself, and onDismiss closes the registration
        // screen and opens the doctor main screen once; after an earlier dismiss this does nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, 5000);

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ((RegisterDoctorActivity) dorfakActivity).finish();
        new DoctorMainActivity().openActivity(dorfakActivity);
    }
}
