/*
 * Shows a dialog with a title, a close button and a web page loaded from the URL passed to
 * getInstance, with JavaScript enabled and a bridge exposed to the page under the name "ok". A
 * progress indicator starts when the view is built and is hidden when a page finishes loading.
 * Page scripts can call finish on the bridge to dismiss the dialog, and any SSL error cancels the
 * load.
 */
package com.syvovan.fragment;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvovan.R;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.ui.RippleImageView;
import com.syvovan.ui.TextView;

public class OpenModalFragment extends DorfakDialogFragment {

    public static final String EX_URL = "EX_URL";
    public static final String EX_TITLE = "EX_TITLE";
    private WebView wvBody;
    private RippleImageView btnClose;
    private TextView tvTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's title bar and applies a Holo light dialog theme with a minimum
        // width.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    /**
     * Arguments must be set this way, because onCreateView reads both keys from getArguments
     * without a null check.
     */
    public static OpenModalFragment getInstance(String url, String title) {
        OpenModalFragment openModalFragment = new OpenModalFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EX_URL, url);
        bundle.putString(EX_TITLE, title);
        openModalFragment.setArguments(bundle);
        return openModalFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_open_modal, container, false);
        // Shown before the page starts loading; onPageFinished hides it.
        showProgress();
        String url = getArguments().getString(EX_URL);
        String title = getArguments().getString(EX_TITLE);

        wvBody = rootView.findViewById(R.id.wvBody);
        btnClose = rootView.findViewById(R.id.btnClose);
        tvTitle = rootView.findViewById(R.id.tvTitle);

        tvTitle.setText(title);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        wvBody.getSettings().setJavaScriptEnabled(true);
        // The argument URL goes through RequestHelper.resolve before it is loaded.
        wvBody.loadUrl(RequestHelper.resolve(url));
        // Methods marked with @JavascriptInterface can be called from the page as
        // ok.methodName(...).
        wvBody.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void openProfile(String id) {

            }

            @JavascriptInterface
            public void openModal(String url, String title) {
            }

            @JavascriptInterface
            public void finish() {
                // Closes the dialog when the page asks to finish.
                dismiss();
            }
        }, "ok");
        wvBody.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Refuses the page on any certificate problem instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();
            }
        });
        return rootView;
    }

    private static final int REQUEST_FILE_CHOOSER = 1;

    private boolean multiple_files = false;
    private ValueCallback uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;
    private String cameraPhotoPath;
}
