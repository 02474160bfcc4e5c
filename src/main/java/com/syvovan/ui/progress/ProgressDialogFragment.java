/*
 * Dialog fragment whose title travels in its arguments bundle, so the title survives when the
 * fragment is recreated; newInstance builds it that way. onCreate removes the window title and
 * blocks cancelling. onCreateView inflates the progress layout and fills in the title only when
 * one was given.
 */
package com.syvovan.ui.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.syvovan.R;

/**
 * Non-cancelable dialog with an indeterminate progress and an optional title.
 */
public class ProgressDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "ARG_TITLE";

    public static ProgressDialogFragment newInstance(String title) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme; only the window title bar is dropped.
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_progress, container, false);
        String title = getArguments() == null ? null : getArguments().getString(ARG_TITLE);
        // A null or empty title leaves the title view as the layout defines it.
        if (title != null && !title.isEmpty()) {
            TextView txtTitle = v.findViewById(R.id.txtTitle);
            txtTitle.setText(title);
            txtTitle.setVisibility(View.VISIBLE);
        }
        return v;
    }
}
