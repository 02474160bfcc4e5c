/*
 * Base dialog fragment that forwards messages and progress to the hosting DorfakActivity and reads
 * an optional string argument stored under EXTRA_DATA. It styles the dialog window with a
 * transparent background, DialogAnim animations, no title and cancel on outside touch, and sets
 * full width with wrapped height in onStart. Subclasses call initToolbar while creating their view
 * to install a toolbar whose navigation icon dismisses the dialog. setTitle relies on that toolbar
 * having been found.
 */
package com.syvovan.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.syvovan.DorfakActivity;
import com.syvovan.R;
import com.syvovan.domain.IDorfak1;
import com.syvovan.domain.IDorfak2;

import java.util.Objects;

public class DorfakDialogFragment extends DialogFragment {
    public static final String EXTRA_DATA = "EXTRA_DATA";

    /**
     * Set in onCreate by casting getActivity, so the host must be a DorfakActivity or a
     * ClassCastException is thrown. Before onCreate it is null, which most helpers below check
     * before forwarding.
     */
    public DorfakActivity dorfakActivity;
    private TextView txtToolbar;
    public Toolbar toolbar;

    /**
     * Null unless the arguments bundle carries a string under EXTRA_DATA.
     */
    protected String data = null;
    protected IDorfak1 iDorfak1;
    protected IDorfak2 iDorfak2;

    public void setiDorfak1(IDorfak1 iDorfak1) {
        this.iDorfak1 = iDorfak1;
    }

    public void setiDorfak2(IDorfak2 iDorfak2) {
        this.iDorfak2 = iDorfak2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dorfakActivity = (DorfakActivity) getActivity();

        if (getArguments() != null)
            data = getArguments().getString(EXTRA_DATA);
    }

    /**
     * Finds the title view lazily on first use. It needs toolbar to be non-null, which holds only
     * after initToolbar found a toolbar in the view.
     */
    public void setTitle(CharSequence title) {
        if (txtToolbar == null)
            txtToolbar = toolbar.findViewById(R.id.txtToolbar);

        txtToolbar.setText(title);
    }

    /**
     * When toolbarId is not found in v, nothing is installed and toolbar stays null. Otherwise the
     * host is cast to AppCompatActivity to make this the support action bar, and the back arrow
     * dismisses the dialog.
     */
    public void initToolbar(String title, View v, int toolbarId) {
        toolbar = v.findViewById(toolbarId);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            txtToolbar = toolbar.findViewById(R.id.txtToolbar);
            txtToolbar.setText(title);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_left_24dp);
            // Clears the built-in title so only the custom txtToolbar text is shown.
            toolbar.setTitle("");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sets the enter and exit animation style on the window attributes, and the transparent
        // background lets the layout draw its own shape.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnim;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // request a window without the title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside the dialog cancels it.
        getDialog().setCanceledOnTouchOutside(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void showMessage(String message) {
        if (dorfakActivity != null)
            dorfakActivity.showMessage(message);
    }

    public void showMessage(int id) {
        dorfakActivity.showMessage(id);
    }

    public void showErrorMessage(String errorMessage) {
        if (dorfakActivity != null)
            dorfakActivity.showErrorMessage(errorMessage);
    }

    public void showErrorMessage(int id) {
        if (dorfakActivity != null)
            dorfakActivity.showErrorMessage(id);
    }

    public void showErrorMessage(Exception exception) {
        if (dorfakActivity != null)
            dorfakActivity.showErrorMessage(exception);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home/up item dismisses the dialog; the event is still passed to super
        // afterwards.
        if (item.getItemId() == android.R.id.home)
            dismiss();

        return super.onOptionsItemSelected(item);
    }

    public void hideProgress() {
        if (dorfakActivity != null)
            dorfakActivity.hideProgress();
    }

    public void showProgress() {
        if (dorfakActivity != null)
            dorfakActivity.showProgress();
    }

    public void showProgress(String msg) {
        if (dorfakActivity != null)
            dorfakActivity.showProgress(msg);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Applied in onStart, after the dialog window exists, so the dialog spans the screen
            // width and its height fits the content.
            Objects.requireNonNull(dialog.getWindow()).setLayout(width, height);
        }
    }
}
