/*
 * Shows the doctor's past orders as a paged list. getData posts the token, page, sort and date,
 * then appends each returned page to the adapter and advances page. Scrolling down to the last
 * item requests the next page. Refreshing, a RESULT_OK return from an order's detail screen, and a
 * filter change all go through refreshData, which clears the list and starts again at page 1. The
 * filter dialog starts from the current date and sort and returns new values through IDorfak2.
 * lastRequest makes sure only the newest request's success response changes the list.
 */
package com.syvovan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.syvovan.NotificationActivity;
import com.syvovan.R;
import com.syvovan.adapter.LastOrderAdapter;
import com.syvovan.data.Persistence;
import com.syvovan.domain.IDorfak1;
import com.syvovan.domain.IDorfak2;
import com.syvovan.domain.Order;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LastOrdersFragment extends DorfakFragment {

    /**
     * Request code for the NotificationActivity screen; onActivityResult refreshes only when this
     * code returns with RESULT_OK.
     */
    public static final int REQ_REQUEST = 1000;

    /**
     * Set by the scroll listener before it loads more and cleared by both response callbacks, so
     * fast scrolling does not send the same page twice.
     */
    private boolean loading = false;
    /**
     * Becomes false after an empty later page; getData then returns without a request until
     * refreshData sets it back.
     */
    private boolean hasMore = true;
    /**
     * The next page to request. It starts at 1 and advances after each accepted response, except
     * an empty first page.
     */
    private int page = 1;
    private int sort = 0;
    private String date = "";
    /**
     * The listener of the last page request sent. An answer to an earlier request (one sent before
     * a refresh or a filter restarted the list) is dropped, so it cannot land in the restarted list.
     */
    private ResponseListener lastRequest;

    private SwipeRefreshLayout srList;
    private RecyclerView rvList;
    private LastOrderAdapter lastOrderAdapter;
    private View empty;

    private int visibleItemCount, totalItemCount, firstVisibleItem;

    private View vLoading;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_last_orders, container, false);

        srList = view.findViewById(R.id.srList);
        rvList = view.findViewById(R.id.rvList);
        empty = view.findViewById(R.id.empty);
        vLoading = view.findViewById(R.id.vLoading);

        srList.setProgressViewEndTarget(false, 0);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(dorfakActivity, RecyclerView.VERTICAL, false);
        rvList.setLayoutManager(linearLayoutManager);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                if (dy > 0) {
                    // Runs only on downward scrolls. For example, with 10 items, the first visible
                    // at position 4 and 6 rows on screen, 4 + 6 = 10 >= 10, so the next page
                    // loads.
                    if (!loading && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        loading = true;
                        getData();
                    }
                }
            }
        });

        lastOrderAdapter = new LastOrderAdapter(dorfakActivity);
        lastOrderAdapter.setiOrder(new IDorfak1() {
            @Override
            public void call(Object object) {
                try {
                    // The clicked row's text is parsed as an Order, and its token opens
                    // NotificationActivity for a result under REQ_REQUEST. A row that fails to
                    // parse only prints the stack trace.
                    Order order = new Order(object.toString());
                    new NotificationActivity().openActivityForResult(LastOrdersFragment.this, REQ_REQUEST, order.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        rvList.setAdapter(lastOrderAdapter);

        srList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // The first page is requested as soon as the view is built.
        getData();
        return view;
    }

    private void refreshData() {
        page = 1;
        hasMore = true;
        // The adapter is emptied before the new request. Because getData replaces lastRequest, any
        // answer to an older request that is still in flight is ignored.
        lastOrderAdapter.reset();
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
        // The empty view is hidden before the hasMore check, so it is hidden even when no request
        // is sent.
        hideEmpty();
        if (!hasMore) {
            return;
        }

        vLoading.setVisibility(View.VISIBLE);

        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if (this != lastRequest) return;
                loading = false;
                try {
                    ArrayList<Order> list = Order.getList(response);

                    // An empty first page, for example a date with no orders, shows the empty
                    // view, and page stays at 1.
                    if (page == 1 && list.size() == 0) {
                        showEmpty();
                    } else {
                        hideEmpty();
                        // An empty later page marks the end of paging.
                        if (list.size() == 0) {
                            hasMore = false;
                        }
                        lastOrderAdapter.add(list);
                        // For example, page 1 with 10 orders makes page 2. An empty page 2 sets
                        // hasMore to false and page to 3, and no more requests go out until a
                        // refresh.
                        ++page;
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed shows an error, and the loading indicators
                    // are still cleared below.
                    showErrorMessage(R.string.error_happend);
                }

                vLoading.setVisibility(View.GONE);

                srList.setRefreshing(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // page is not advanced on an error, so the next scroll to the end asks for the
                // same page again.
                loading = false;
                showErrorMessage(error);
                srList.setRefreshing(false);
                vLoading.setVisibility(View.GONE);
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("token", Persistence.getToken(dorfakActivity));
        params.put("page", "" + page);
        params.put("sort", "" + sort);
        params.put("date", date);
        // Assigned before posting, so the listener's identity check matches only this newest
        // request.
        lastRequest = listener;
        RequestHelper requestHelper = new RequestHelper("https://app.example");
        requestHelper.post(dorfakActivity, "/order/getDoctorOldList", listener, params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_REQUEST && resultCode == Activity.RESULT_OK) {
            refreshData();
        }
    }


    /**
     * Applies a date and sort directly without the dialog, and reloads from page 1.
     */
    public void setFilter(String date, int sort) {
        this.sort = sort;
        this.date = date;
        refreshData();
    }

    public void setFilter() {

        // The dialog starts from the current date and sort; sort is used there as the spinner
        // position.
        FilterLastRequestFragment filterLastRequestFragment = FilterLastRequestFragment.getInstance(date, sort);
        filterLastRequestFragment.setiDorfak2(new IDorfak2() {
            @Override
            public void call(Object object1, Object object2) {
                // The callback's first value is the date text and the second the boxed spinner
                // position; refreshData then reloads with both.
                sort = (Integer) object2;
                date = object1.toString();
                refreshData();
            }
        });
        filterLastRequestFragment.show(dorfakActivity.getSupportFragmentManager(), null);
    }
}
