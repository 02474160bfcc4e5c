package com.syvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvovan.network.volley.RequestHelper;
import com.syvovan.utils.Utils;

/**
 * Titled web page: the address and title come from the extras set by openActivity. Subclasses
 * show their pages the same way, each started as its own screen.
 */
public class OpenModalActivity extends DorfakActivity {

    public static final String EX_URL = "EX_URL";
    public static final String EX_TITLE = "EX_TITLE";
    private WebView wvBody;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setStatusBarGradiant(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_modal);
        initToolbar(getIntent().getStringExtra(EX_TITLE), R.id.toolbar);

        wvBody = findViewById(R.id.wvBody);
        wvBody.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page rather than in a browser.
        wvBody.setWebViewClient(new WebViewClient());
        wvBody.loadUrl(RequestHelper.resolve(getIntent().getStringExtra(EX_URL)));
    }

    /**
     * Uses no instance state: the screen started is the class of the instance it is called on.
     */
    public void openActivity(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, getClass());
        intent.putExtra(EX_URL, url);
        intent.putExtra(EX_TITLE, title);
        activity.startActivity(intent);
    }
}
