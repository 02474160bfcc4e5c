/*
 * Shows a paged list of doctors suggested for one order and lets the user accept one of them.
 * getData posts the current page and filters, appends the result and advances page. Scrolling to
 * the end, pull-to-refresh and setFilter all call it, and the last two restart from page 1.
 * lastRequest, loading, hasMore and page are shared by these paths and decide whether a reply is
 * used and whether another page is fetched. Accepting a doctor goes through a confirm dialog to
 * accept, which returns RESULT_OK with an in-progress status to the caller.
 */
package com.syvovan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.syvovan.adapter.SuggestionAdapter;
import com.syvovan.data.Persistence;
import com.syvovan.domain.Doctor;
import com.syvovan.domain.IDorfak1;
import com.syvovan.domain.IDorfak2;
import com.syvovan.domain.OrderStatus;
import com.syvovan.fragment.ConfirmFragment;
import com.syvovan.fragment.DorfakFragment;
import com.syvovan.fragment.FilterDoctorFragment;
import com.syvovan.fragment.OrdersFragment;
import com.syvovan.infrastructure.DorfakResponse;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.TextView;
import com.syvovan.utils.LogHelper;
import com.syvovan.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SuggestionActivity extends DorfakActivity implements View.OnClickListener {
    /**
     * Intent extra keys that onCreate reads and openActivityForResult writes.
     */
    public static final String EX_ORDER_ID = "EX_ORDER_ID";
    public static final String EX_SPECIALITY_TITLE = "EX_SPECIALITY_TITLE";
    private RecyclerView rvList;
    private View vLoading;

    private SuggestionAdapter suggestionAdapter;

    /**
     * Set only by the scroll listener and cleared when a reply arrives, so scrolling sends at most
     * one page request at a time.
     */
    private boolean loading = false;
    /**
     * Becomes false after an empty page beyond the first; getData then sends nothing until a
     * refresh sets it back.
     */
    private boolean hasMore = true;
    /**
     * The listener of the last page request sent. An answer to an earlier request (one sent before
     * a refresh or a filter restarted the list) is dropped, so it cannot land in the restarted list.
     */
    private ResponseListener lastRequest;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    private SwipeRefreshLayout srList;
    private View empty;
    private RippleView btnFilter;
    private RippleView btnBack;
    private TextView tvTitle;


    /**
     * Next page to request, starting at 1; advanced only after a page is added to the list.
     */
    private int page = 1;
    /**
     * Stays 0 when the extra is missing.
     */
    private int orderId = 0;
    private String specialityTitle = "";
    /**
     * Filter values sent with every page request; they change only through setFilter.
     */
    private double minScore = 0;
    private int sort = 1;
    private int maxDistance = 99999999;
    /**
     * Doctor picked in the list, kept here so accept can send it after the confirm dialog returns.
     */
    private int doctorId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setStatusBarGradiant(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);


        orderId = getIntent().getIntExtra(EX_ORDER_ID, 0);
        specialityTitle = getIntent().getStringExtra(EX_SPECIALITY_TITLE);

        srList = findViewById(R.id.srList);
        rvList = findViewById(R.id.rvList);
        empty = findViewById(R.id.empty);
        vLoading = findViewById(R.id.vLoading);
        btnFilter = findViewById(R.id.btnFilter);
        btnBack = findViewById(R.id.btnBack);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(specialityTitle);

        btnFilter.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        /**
         * list doctor
         */
        srList.setProgressViewEndTarget(false, 0);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvList.setLayoutManager(linearLayoutManager);
        suggestionAdapter = new SuggestionAdapter(this);
        suggestionAdapter.setiProfile(new IDorfak2() {
            @Override
            public void call(Object value, Object object) {
                // The profile callback's value is the doctor id, cast to int to open that profile.
                new DoctorProfileActivity().openActivity(SuggestionActivity.this, (int) value);
            }
        });
        suggestionAdapter.setiAccept(new IDorfak1() {
            @Override
            public void call(Object value) {
                // An accept tap only remembers the doctor and asks for confirmation; accept runs
                // only when the dialog confirms.
                doctorId = (int) value;
                ConfirmFragment confirmFragment = ConfirmFragment.getInstance(getString(R.string.confirm_suggestion));
                confirmFragment.setiDorfak1(new IDorfak1() {
                    @Override
                    public void call(Object value) {
                        accept();
                    }
                });
                confirmFragment.show(getSupportFragmentManager(), null);
            }
        });
        rvList.setAdapter(suggestionAdapter);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The last item is reached when visible rows plus the first visible position reach
                // the item count, e.g. 4 rows shown from position 6 of 10 items give 10 >= 10 and
                // load the next page. Only downward scrolls count.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                if (dy > 0) //check for scroll down
                {
                    if (!loading && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        loading = true;
                        getData();
                    }
                }
            }
        });

        srList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        /**
         * get first list
         */
        getData();
    }

    /**
     * Sends the order and the chosen doctor to the confirm endpoint behind a progress dialog that
     * cannot be cancelled. On success the caller gets RESULT_OK with IN_PROGRESS as the order
     * status and this screen finishes. A server error or a failure shows a message and leaves the
     * list open, and hideProgress runs on every path.
     */
    private void accept() {
        showProgress();
        progressDialogFragment.setCancelable(false);
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    DorfakResponse dorfakResponse = new DorfakResponse(response);
                    if (dorfakResponse.isSuccess()) {
                        Intent intent = new Intent();
                        intent.putExtra(OrdersFragment.REQ_STATUS, OrderStatus.IN_PROGRESS.name());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else
                        showErrorMessage(dorfakResponse.getError());
                } catch (Exception e) {
                    LogHelper.d("verificationMob:" + e.toString());
                    showErrorMessage(R.string.error_happend);
                }
                hideProgress();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorMessage(error);
                hideProgress();
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("token", Persistence.getToken(this));
        params.put("orderId", orderId + "");
        params.put("doctorId", doctorId + "");
        RequestHelper requestHelper = new RequestHelper("https://app.example");
        requestHelper.post(this, "/order/confirm", responseListener, params);
    }

    /**
     * Page, hasMore and the adapter are reset before the request so the first reply fills a
     * cleared list. The new listener stored in lastRequest makes any older reply still in flight
     * be ignored.
     */
    private void refreshData() {
        page = 1;
        hasMore = true;
        suggestionAdapter.reset();
        getData();
    }

    private void hideEmpty() {
        srList.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
    }

    private void showEmpty() {
        srList.setVisibility(View.GONE);
        empty.setVisibility(View.VISIBLE);
    }

    private void getData() {
        // The list is made visible before the hasMore check, so an earlier empty view is hidden
        // even when no request goes out.
        hideEmpty();
        if (!hasMore)
            return;
        vLoading.setVisibility(View.VISIBLE);

        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // A reply to a listener that a later getData has replaced is dropped without
                // touching loading or the views.
                if (this != lastRequest) return;
                loading = false;
                try {
                    ArrayList<Doctor> doctors = Doctor.getList(response);
                    // An empty first page shows the empty view. An empty later page ends paging
                    // but still advances page, e.g. after pages 1 and 2, page 3 comes back empty,
                    // hasMore becomes false and page becomes 4.
                    if (page == 1 && doctors.size() == 0)
                        showEmpty();
                    else {
                        hideEmpty();
                        if (doctors.size() == 0)
                            hasMore = false;
                        suggestionAdapter.add(doctors);
                        page += 1;
                    }
                } catch (Exception e) {
                    // A parse failure leaves page and hasMore unchanged, so the next scroll asks
                    // for the same page again.
                    showErrorMessage(R.string.error_happend);
                }
                vLoading.setVisibility(View.GONE);
                srList.setRefreshing(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                showErrorMessage(error);
                srList.setRefreshing(false);
                vLoading.setVisibility(View.GONE);
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("token", Persistence.getToken(this));
        params.put("page", page + "");
        params.put("orderId", orderId + "");
        params.put("minScore", minScore + "");
        params.put("sort", sort + "");
        params.put("maxDistance", maxDistance + "");

        lastRequest = responseListener;
        RequestHelper requestHelper = new RequestHelper("https://app.example");
        requestHelper.post(this, "/order/getSuggests", responseListener, params);
    }

    /**
     * Started from a fragment so the result comes back to that fragment's onActivityResult under
     * requestCode.
     */
    public void openActivityForResult(DorfakFragment fragment, int requestCode, int orderId, String specialityTitle) {
        Intent intent = new Intent(fragment.dorfakActivity, SuggestionActivity.class);
        intent.putExtra(EX_ORDER_ID, orderId);
        intent.putExtra(EX_SPECIALITY_TITLE, specialityTitle);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnFilter) {
            // The filter dialog is only shown here; new values take effect when setFilter is
            // called.
            FilterDoctorFragment filterDoctorFragment = new FilterDoctorFragment();
            filterDoctorFragment.show(getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.btnBack)
            finish();
    }

    /**
     * Any change restarts the list from page 1.
     */
    public void setFilter(double minScore, int sort, int maxDistance) {
        this.minScore = minScore;
        this.sort = sort;
        this.maxDistance = maxDistance;
        refreshData();
    }
}
