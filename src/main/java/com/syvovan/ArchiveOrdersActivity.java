/*
 * Lists the customer's archived orders in a vertical RecyclerView, fetched one page at a time.
 * getData posts the token and the current page, and its listener parses the orders, builds a fresh
 * adapter when page 1 arrives, appends the rows and advances page. Scrolling down to the last item
 * requests the next page, and pull-to-refresh or the cancel extra restarts from page 1 through
 * refreshData. The loading, hasMore, page and lastRequest fields are shared by the scroll
 * listener, refreshData and both callbacks, and they decide whether a request is sent and whether
 * its answer is used.
 */
package com.syvovan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.syvovan.adapter.OrdersAdapter;
import com.syvovan.data.Persistence;
import com.syvovan.domain.IDorfak1;
import com.syvovan.domain.Order;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class ArchiveOrdersActivity extends DorfakActivity {


    public static final int REQ_REQUEST = 1000;
    public static final String REQ_STATUS = "REQ_STATUS";
    /**
     * Only its presence in the launching intent is checked; when present, onCreate restarts the
     * list right after the first request.
     */
    public static final String EXT_ORDER_CANCEL = "EXT_ORDER_CANCEL";
    /**
     * Set by the scroll listener before it calls getData, and cleared in onErrorResponse and in
     * onResponse for the latest request, so further scrolling does not send another page request
     * while one is in flight.
     */
    private boolean loading = false;
    /**
     * Cleared when a page after the first comes back empty; while it is false, getData returns
     * without sending a request, and refreshData sets it again.
     */
    private boolean hasMore = true;
    /**
     * The listener of the last page request sent. An answer to an earlier request (one sent before
     * a refresh restarted the list) is dropped, so it cannot land in the restarted list.
     */
    private ResponseListener lastRequest;
    /**
     * Next page number to ask for, starting at 1. It advances only after a parsed response that is
     * a non-empty first page or any later page, so an error or an empty first page repeats the
     * same number.
     */
    private int page = 1;
    private SwipeRefreshLayout srList;
    private View vLoading;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    private RecyclerView rvList;
    private OrdersAdapter ordersAdapter;
    private View empty;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Utils.setStatusBarGradiant(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_orders);

        initToolbar(R.string.archive_request, R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.left_arrow_24dp);
        srList = findViewById(R.id.srList);
        rvList = findViewById(R.id.rvList);
        empty = findViewById(R.id.empty);
        vLoading = findViewById(R.id.vLoading);


        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvList.setLayoutManager(linearLayoutManager);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                if (dy > 0) //check for scroll down
                {


                    if (!loading) {
                        // Fires once the last visible row reaches the final adapter position: with
                        // 5 rows on screen starting at position 15 of 20, 5 + 15 = 20 >= 20, so
                        // the next page is requested; starting at position 14 it waits.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            loading = true;
                            getData();
                        }
                    }
                }
            }
        });
        srList.setProgressViewEndTarget(false, 0);
        srList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // The first page is requested at once; with the cancel extra, refreshData then sends a
        // second page-1 request, and only the answer to that newer request passes the lastRequest
        // check.
        getData();
        if (getIntent().hasExtra(EXT_ORDER_CANCEL)) {
            refreshData();
        }
    }

    /**
     * Restarts paging at page 1 with more pages allowed. It empties the adapter if one exists,
     * since the adapter stays null until the first non-empty page arrives, then sends a request
     * that becomes lastRequest.
     */
    private void refreshData() {

        page = 1;
        hasMore = true;
        if (ordersAdapter != null)
            ordersAdapter.reset();
        getData();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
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

        // The list is shown again even when no request follows, which clears an empty state left
        // by an earlier empty first page.
        hideEmpty();
        if (!hasMore)
            return;

        vLoading.setVisibility(View.VISIBLE);
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String response) {

                if (this != lastRequest) return;
                loading = false;
                try {
                    ArrayList<Order> orders = Order.getList(response);


                    // Only an empty first page means there are no archived orders; page stays 1,
                    // so a refresh asks for it again.
                    if (page == 1 && orders.size() == 0) {
                        showEmpty();
                    } else {
                        // Each first page gets a new adapter, so after a refresh the list holds
                        // only rows from the restarted paging.
                        if (page == 1) {
                            ordersAdapter = new OrdersAdapter(ArchiveOrdersActivity.this);
                            ordersAdapter.setiOrder(new IDorfak1() {
                                @Override
                                public void call(Object obj) {
                                    try {
                                        Order order = new Order(obj.toString());

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            rvList.setAdapter(ordersAdapter);
                        }
                        hideEmpty();

                        // An empty later page ends paging; page still advances, and the empty list
                        // is added without changing the rows.
                        if (orders.size() == 0)
                            hasMore = false;

                        ordersAdapter.add(orders);
                        page++;
                    }


                } catch (Exception e) {
                    // A parse or adapter failure skips page++, so the next scroll asks for the
                    // same page again.
                    showErrorMessage(R.string.error_happend);
                }
                vLoading.setVisibility(View.GONE);
                srList.setRefreshing(false);

            }

            @Override
            public void onErrorResponse(VolleyError error) {

                // Page and hasMore are left alone, so scrolling again retries the same page.
                loading = false;
                showErrorMessage(error);
                srList.setRefreshing(false);
                vLoading.setVisibility(View.GONE);
            }
        };


        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("token", Persistence.getToken(this));
        postParams.put("page", page + "");

        // Recorded before the post, so the listener compared in onResponse is always the one from
        // the most recent getData call.
        lastRequest = responseListener;
        RequestHelper requestHelper = new RequestHelper("https://backend.example");
        requestHelper.post(this,
                "/order/getListarchiveForCustomer", responseListener, postParams);
    }


    /**
     * Starts this screen with no extras, so onCreate requests the first page only once.
     */
    public void openActivity(Activity activity) {

        activity.startActivity(new Intent(activity, ArchiveOrdersActivity.class));

    }

    public void openActivity(Context context) {

        context.startActivity(new Intent(context, ArchiveOrdersActivity.class));

    }

}
