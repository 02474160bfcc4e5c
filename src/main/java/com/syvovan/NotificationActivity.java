/*
 * Fetches one order from /order/show/<token> and lets the doctor offer on it. onCreate binds the
 * views, wires the offer button to a confirmation dialog whose callback runs suggest, and then
 * calls getData with the token read from EX_ORDER_TOKEN. getData's response fills the shared order
 * field and the views, and decides whether the offer button is shown. suggest reads its id from
 * that order field, so it relies on getData having parsed an order first.
 */
package com.syvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvovan.data.Persistence;
import com.syvovan.domain.Customer;
import com.syvovan.domain.IDorfak1;
import com.syvovan.domain.Order;
import com.syvovan.domain.OrderStatus;
import com.syvovan.fragment.ConfirmFragment;
import com.syvovan.fragment.DorfakFragment;
import com.syvovan.fragment.ImagePreviewFragment;
import com.syvovan.infrastructure.DorfakResponse;
import com.syvovan.network.ImageLoaderHelper;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.utils.LogHelper;
import com.syvovan.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The doctor's view of one request, loaded by the order's token. While the order is new and this
 * doctor has not offered on it yet, the offer button posts /order/suggest and the screen finishes
 * with RESULT_OK so the caller reloads its list.
 */
public class NotificationActivity extends DorfakActivity {

    /**
     * Key of the intent extra that carries the order token; openActivityForResult writes it and
     * onCreate reads it.
     */
    public static final String EX_ORDER_TOKEN = "EX_ORDER_TOKEN";
    /**
     * Stays null until getData's response parses; suggest takes the order id from here.
     */
    private Order order = null;
    /**
     * Built with (false, true): images loaded here are cached on disk but not in memory.
     */
    private ImageLoaderHelper imageLoaderHelper;
    private TextView tvChild, tvDescription, tvName, tvAddress;
    private ImageView imgAvatar;
    private Button btnSuggest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setStatusBarGradiant(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initToolbar(R.string.request_detail, R.id.toolbar);
        imageLoaderHelper = new ImageLoaderHelper(this, false, true);

        tvChild = findViewById(R.id.tvChild);
        tvDescription = findViewById(R.id.tvDescription);
        tvName = findViewById(R.id.tvName);
        tvAddress = findViewById(R.id.tvAddress);
        imgAvatar = findViewById(R.id.imgAvatar);
        btnSuggest = findViewById(R.id.btnSuggest);

        // The offer always goes through a confirmation dialog: only its confirm button runs
        // suggest, and cancel sends nothing.
        btnSuggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmFragment confirmFragment = ConfirmFragment.getInstance(getString(R.string.confirm_Ready));
                confirmFragment.setiDorfak1(new IDorfak1() {
                    @Override
                    public void call(Object object) {
                        suggest();
                    }
                });
                confirmFragment.show(getSupportFragmentManager(), null);
            }
        });

        // With no extra the token is null, and string concatenation in getData turns the path into
        // "/order/show/null".
        getData(getIntent().getStringExtra(EX_ORDER_TOKEN));
    }

    private void getData(String orderToken) {
        showProgress();
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // If Order cannot parse the body, the catch below runs: the views keep their
                    // layout values and error_happend is shown.
                    order = new Order(response);
                    // Joins the parent speciality and the speciality with an Arabic comma and a
                    // space, e.g. "A، B".
                    tvChild.setText(order.getParentSpecialityTitle() + "، " + order.getSpecialityTitle());
                    tvDescription.setText(order.getDescription());
                    tvName.setText(order.getCustomerName());
                    tvAddress.setText(order.getAddress());
                    imageLoaderHelper.load(imgAvatar, null, Customer.getAvatarUrl(order.getCustomerAvatarName()),
                            ImageView.ScaleType.CENTER_CROP);
                    // Each of the three image slots is filled only when the order names an image
                    // for it.
                    showImage((ImageView) findViewById(R.id.img1), order.getImageName1());
                    showImage((ImageView) findViewById(R.id.img2), order.getImageName2());
                    showImage((ImageView) findViewById(R.id.img3), order.getImageName3());
                    // As in the requests list: an offer is possible only on a new order that this
                    // doctor has not offered on yet.
                    boolean canSuggest = order.getOrderStatus() == OrderStatus.NEW
                            && !Order.REQUEST_SUGGEST_DOCTOR.equals(order.getLogType());
                    // GONE rather than INVISIBLE, so a hidden button takes no room in the layout.
                    btnSuggest.setVisibility(canSuggest ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    // The log line is prefixed with the endpoint path, which tells parse failures
                    // here apart from those in suggest.
                    LogHelper.d("/order/show/" + e.toString());
                    showErrorMessage(R.string.error_happend);
                }
                // Placed after the try/catch, so the progress is hidden after both a parsed answer
                // and a parse failure.
                hideProgress();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures go to the VolleyError overload of showErrorMessage
                // rather than to the generic message.
                showErrorMessage(error);
                hideProgress();
            }
        };
        Map<String, String> params = new HashMap<>();
        // The session token goes in the form field "token", while the order's token is part of the
        // path.
        params.put("token", Persistence.getToken(this));
        new RequestHelper("https://api.example").post(this, "/order/show/" + orderToken, listener, params);
    }

    /**
     * An order image that is absent leaves its view hidden; a tap on a shown one previews it.
     */
    private void showImage(ImageView imageView, String imageName) {
        if (imageName == null || imageName.isEmpty())
            return;
        final String url = Order.getImageUrl(imageName);
        imageView.setVisibility(View.VISIBLE);
        imageLoaderHelper.load(imageView, null, url, ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePreviewFragment.getInstance(url).show(getSupportFragmentManager(), null);
            }
        });
    }

    private void suggest() {
        showProgress();
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String result) {
                // Hidden first, so the progress is gone before either finish or an error message.
                hideProgress();
                try {
                    DorfakResponse response = new DorfakResponse(result);
                    if (response.isSuccess()) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        // A refusal from the server keeps the screen open with the server's own
                        // error text, so the offer can be tried again.
                        showErrorMessage(response.getError());
                    }
                } catch (Exception e) {
                    LogHelper.d("/order/suggest/" + e.toString());
                    showErrorMessage(R.string.error_happend);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorMessage(error);
                hideProgress();
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("token", Persistence.getToken(this));
        // Concatenating with "" turns the id into the string value of the form field.
        params.put("orderId", order.getId() + "");
        new RequestHelper("https://api.example").post(this, "/order/suggest", listener, params);
    }

    /**
     * Uses no instance state, so any instance can start this screen.
     */
    public void openActivityForResult(DorfakFragment dorfakFragment, int requestCode, String orderToken) {
        // The intent is built on the fragment's activity but started through the fragment, so the
        // result comes back to that fragment's onActivityResult with requestCode.
        Intent intent = new Intent(dorfakFragment.dorfakActivity, NotificationActivity.class);
        intent.putExtra(EX_ORDER_TOKEN, orderToken);
        dorfakFragment.startActivityForResult(intent, requestCode);
    }
}
