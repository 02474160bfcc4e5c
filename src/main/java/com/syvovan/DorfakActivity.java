/*
 * Base activity for the app's screens. It installs ErrorHandler as the process-wide uncaught
 * exception handler, manages a toolbar with its own title view, shows toasts and error messages,
 * offers a new-version prompt, and adds custom animations to every start and finish. Progress is
 * held in one static dialog field shared by all instances, so showProgress does nothing while a
 * dialog exists and hideProgress always clears it.
 */
package com.syvovan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.syvovan.domain.Market;
import com.syvovan.ui.DorfakToast;
import com.syvovan.ui.materialdialog.MaterialDialog;
import com.syvovan.ui.progress.ProgressDialogFragment;
import com.syvovan.utils.ErrorHandler;
import com.syvovan.utils.Utils;

import java.io.IOException;

import org.json.JSONException;

public class DorfakActivity extends AppCompatActivity {
    /**
     * Static and shared across all activities; null means no dialog is tracked. Subclasses read it
     * directly right after showProgress.
     */
    public static ProgressDialogFragment progressDialogFragment;
    private TextView txtToolbar;
    /**
     * Defaults to true, which gives a navigation icon and makes the home button finish. False
     * left-aligns the title instead; it must be set before initToolbar to take effect there.
     */
    private boolean rtl = true;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler each time any subclass runs onCreate, so the
        // most recently created activity's handler is the one in place.
        Thread.setDefaultUncaughtExceptionHandler(new ErrorHandler(this));

    }


    @Override
    public void setTitle(CharSequence title) {
        // Needs toolbar to have been set by initToolbar first, since the title view is looked up
        // inside it.
        if (txtToolbar == null)
            txtToolbar = (TextView) toolbar.findViewById(R.id.txtToolbar);
        txtToolbar.setText(title);
    }

    public void setRtl(boolean rtl) {
        this.rtl = rtl;
    }

    /**
     * The int argument is a view id. If no Toolbar is found, nothing is changed and the toolbar
     * field stays null.
     */
    public void initToolbar(String title, int toolbar) {
        this.toolbar = (Toolbar) findViewById(toolbar);
        if (this.toolbar != null) {
            setSupportActionBar(this.toolbar);
            txtToolbar = (TextView) this.toolbar.findViewById(R.id.txtToolbar);
            txtToolbar.setText(title);
            // Clears both built-in titles so that only the custom title view shows text.
            super.setTitle("");
            this.toolbar.setTitle("");
            if (!rtl) {
                txtToolbar.setGravity(Gravity.LEFT);
            } else {
                this.toolbar.setNavigationIcon(R.drawable.ic_arrow_left_24dp);

            }
        }
    }

    public void initToolbar(int title, int toolbar) {
        initToolbar(getString(title), toolbar);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home finishes the activity only in RTL mode; the item is still passed to super in every
        // case.
        if (rtl && id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    public void hideProgress() {
        // Exceptions from dismiss are swallowed, and the field is cleared either way so that the
        // next showProgress shows a dialog again.
        try {
            if (progressDialogFragment != null) {
                progressDialogFragment.dismissAllowingStateLoss();
            }
        } catch (Exception ignored) {
        }
        progressDialogFragment = null;

    }

    /**
     * If show throws, the exception is swallowed but the field stays set, so later showProgress
     * calls do nothing until hideProgress clears it.
     */
    public void showProgress() {
        if (progressDialogFragment == null) {
            progressDialogFragment = new ProgressDialogFragment();
            try {
                progressDialogFragment.show(getSupportFragmentManager(), null);
            } catch (Exception ignored) {
            }

        }
    }

    public void showProgress(String title) {
        if (progressDialogFragment == null) {
            progressDialogFragment = ProgressDialogFragment.newInstance(title);
            try {
                progressDialogFragment.show(getSupportFragmentManager(), null);
            } catch (Exception ignored) {
            }

        }
    }

    public void showMessage(String message) {
        DorfakToast.show(this, message);
    }

    public void showMessage(int message) {
        DorfakToast.show(this, message);
    }

    /**
     * Yes opens the store link from Utils.getOpenAppLink. If no activity can handle it, a generic
     * market URI is tried instead. Both yes and no finish this activity.
     */
    public void showNewVersion(String message, Market market) {
        MaterialDialog materialDialog = new MaterialDialog(this);
        materialDialog.setNegativeButton(R.string.yes, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.getOpenAppLink(appPackageName, market))));
                } catch (ActivityNotFoundException anfe) {
                    // With no store app at all there is nothing to open, and the activity just
                    // finishes.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException noStore) {
                    }
                }
                finish();
            }
        });
        materialDialog.setThirdButton(R.string.no, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        materialDialog.setMessage(message).setTitle(R.string.new_version).show();
    }

    public void showErrorMessage(String message) {
        DorfakToast.showError(this, message);
    }

    /**
     * JSONException maps to the parse message; IOException, NoConnectionError and TimeoutError map
     * to the connection message; anything else gets the generic one. VolleyError is an Exception,
     * so Volley callbacks can pass their error straight here.
     */
    public void showErrorMessage(Exception error) {
        if (error instanceof JSONException) {
            showErrorMessage(R.string.errorJSONException);

        } else if (error instanceof IOException || error instanceof NoConnectionError ||
                error instanceof TimeoutError) {
            showErrorMessage(R.string.errorConnection);

        } else
            showErrorMessage(R.string.error_happend);
    }

    public void showErrorMessage(int message) {
        DorfakToast.showError(this, message);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so every finish of any subclass plays the exit animation pair.
        overridePendingTransitionExit();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every start through this class plays the enter animation pair, and
        // startActivityForResult does the same.
        overridePendingTransitionEnter();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransitionEnter();
    }

    /**
     * Overrides the pending Activity transition by performing the "Enter" animation.
     */
    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.activity_enter_anim, R.anim.activity_exit_anim);
    }

    /**
     * Overrides the pending Activity transition by performing the "Exit" animation.
     */
    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.activity_enter_anim2, R.anim.activity_exit_anim2);
    }

}
