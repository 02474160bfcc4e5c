/*
 * Gives its subclasses a shared base: it keeps a reference to the host activity and forwards
 * message and progress calls to it. onCreate casts the host to DorfakActivity and stores it in
 * dorfakActivity. It also reads an optional string argument stored under EXTRA_DATA. The show and
 * hide helpers pass their calls to that activity and do nothing while the reference is null.
 * Subclasses receive their callbacks through setiDorfak1 and setiDorfak2.
 */
package com.syvovan.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.syvovan.DorfakActivity;
import com.syvovan.domain.IDorfak1;
import com.syvovan.domain.IDorfak2;

public class DorfakFragment extends Fragment {

    public DorfakActivity dorfakActivity;
    public static final String EXTRA_DATA = "EXTRA_DATA";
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

        // The cast requires the host to be a DorfakActivity, or onCreate throws
        // ClassCastException; the helpers below and the subclasses read this field.
        dorfakActivity = (DorfakActivity) getActivity();
        // Without arguments, data keeps its null value.
        if (getArguments() != null) {
            data = getArguments().getString(EXTRA_DATA);
        }
    }

    public void showMessage(String message) {
        // Before onCreate has run, dorfakActivity is null, so the message is dropped.
        if (dorfakActivity != null) {
            dorfakActivity.showMessage(message);
        }
    }

    public void showMessage(int messageResource) {
        if (dorfakActivity != null) {
            dorfakActivity.showMessage(messageResource);
        }
    }

    public void showErrorMessage(String message) {
        if (dorfakActivity != null) {
            dorfakActivity.showErrorMessage(message);
        }
    }

    public void showErrorMessage(int messageResource) {
        if (dorfakActivity != null) {
            dorfakActivity.showErrorMessage(messageResource);
        }
    }

    public void showErrorMessage(Exception error) {
        if (dorfakActivity != null) {
            dorfakActivity.showErrorMessage(error);
        }
    }

    public void hideProgress() {
        if (dorfakActivity != null) {
            dorfakActivity.hideProgress();
        }
    }

    public void showProgress() {
        if (dorfakActivity != null) {
            dorfakActivity.showProgress();
        }
    }

    public void showProgress(String message) {
        // Unlike the other helpers, this one asks getActivity() again instead of using the cached
        // field, so a detached fragment skips the call.
        DorfakActivity activity = (DorfakActivity) getActivity();
        if (activity != null) activity.showProgress(message);
    }

}
