/*
 * Shows the customer's orders as a paged, pull-to-refresh list split into two tabs, new and in
 * progress, each served by its own endpoint. getData posts the token and page to the endpoint for
 * the current status; when page 1 arrives, its listener builds a fresh OrdersAdapter for that
 * status, then appends each page and advances the counter. Tab clicks, pull-to-refresh and a
 * RESULT_OK from an opened order set the status and restart paging through refreshData, which also
 * repaints the tabs. Extras in the host activity's intent can force the new tab or ask the host to
 * switch to the customer archive.
 */
package com.syvovan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.syvovan.InProgressOrderActivity;
import com.syvovan.MainActivity;
import com.syvovan.R;
import com.syvovan.SuggestionActivity;
import com.syvovan.adapter.OrdersAdapter;
import com.syvovan.data.Persistence;
import com.syvovan.domain.Action;
import com.syvovan.domain.IDorfak1;
import com.syvovan.domain.Order;
import com.syvovan.domain.OrderStatus;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.ui.RippleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class OrdersFragment extends DorfakFragment implements View.OnClickListener {

    /**
     * Key under which the opened activity returns an OrderStatus name with its result.
     */
    public static final String REQ_STATUS = "REQ_STATUS";
    public static final int REQ_REQUEST = 1000;
    /**
     * onCreateView checks only whether these host intent extras are present, not their values.
     */
    public static final String EXT_ORDER_STATUS = "EXT_ORDER_STATUS";
    public static final String EXT_ORDER_ARCHIVE = "EXT_ORDER_ARCHIVE";
    private RippleView btnDone;
    private RippleView btnNew;
    private SwipeRefreshLayout srList;
    private View empty;
    private RecyclerView rvList;
    private View vLoading;
    private OrdersAdapter ordersAdapter;
    /**
     * Snapshot of the list's layout, taken on each scroll event to decide whether the last item is
     * on screen.
     */
    private int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * Set when a scroll triggers a page load and cleared by the response or error, so scrolls in
     * between do not start duplicate loads.
     */
    private boolean loading = false;
    private boolean hasMore = true;
    /**
     * The 1-based page number sent with the next request; it advances after every handled response
     * except an empty first page.
     */
    private int page = 1;
    /**
     * Chooses both the endpoint and the highlighted tab; NEW until a tab click or a returned
     * result changes it.
     */
    private OrderStatus status = OrderStatus.NEW;
    /**
     * The listener of the last page request sent. An answer to an earlier request (one sent before
     * a refresh or a tab restarted the list) is dropped, so it cannot land in the restarted list.
     */
    private ResponseListener lastRequest;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_orders, container, false);

        btnDone = rootView.findViewById(R.id.btnDone);
        btnNew = rootView.findViewById(R.id.btnNew);
        srList = rootView.findViewById(R.id.srList);
        rvList = rootView.findViewById(R.id.rvList);
        empty = rootView.findViewById(R.id.empty);
        vLoading = rootView.findViewById(R.id.vLoading);

        // Pins the pull-to-refresh spinner's end offset at 0, without scaling it.
        srList.setProgressViewEndTarget(false, 0);

        btnDone.setOnClickListener(this);
        btnNew.setOnClickListener(this);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(dorfakActivity, RecyclerView.VERTICAL, false);
        rvList.setLayoutManager(linearLayoutManager);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                // Only downward scrolls load more. Example: 12 items, first visible position 8 and
                // 4 attached children give 8 + 4 = 12 >= 12, so the next page is requested.
                if (dy > 0) {
                    if (!loading) {
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            loading = true;
                            getData();
                        }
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

        // Loads page 1 for the NEW status right away; selTab is not called on this path, only
        // through refreshData.
        getData();

        // Forces NEW and reloads through refreshData, which also highlights the tab. This starts a
        // second request after the one above, whose answer is then dropped.
        if (dorfakActivity.getIntent().hasExtra(EXT_ORDER_STATUS)) {
            this.status = OrderStatus.NEW;
            refreshData();
        }

        // Asks the host, which must be a MainActivity for the cast, to load the customer archive
        // action.
        if (dorfakActivity.getIntent().hasExtra(EXT_ORDER_ARCHIVE)) {
            ((MainActivity) dorfakActivity).loadAction(Action.Archive_Customer, null);
        }


        return rootView;
    }

    /**
     * The null check covers the case where no non-empty first page has arrived yet, since the
     * adapter is only created in the response listener.
     */
    private void refreshData() {
        page = 1;
        hasMore = true;
        if (ordersAdapter != null) {
            ordersAdapter.reset();
        }
        selTab();
        getData();
    }

    /**
     * Clears both buttons to no background and gray text, then marks the one matching status; any
     * status other than NEW, DONE included, highlights the done button.
     */
    private void selTab() {
        btnDone.setBackgroundResource(0);
        btnNew.setBackgroundResource(0);
        btnDone.setTextColor(ContextCompat.getColor(dorfakActivity, R.color.gray_50));
        btnNew.setTextColor(ContextCompat.getColor(dorfakActivity, R.color.gray_50));
        if (status == OrderStatus.NEW) {
            btnNew.setBackgroundResource(R.drawable.rounded_bg_dark_sel);
            btnNew.setTextColor(ContextCompat.getColor(dorfakActivity, R.color.colorPrimary));
        } else {
            btnDone.setBackgroundResource(R.drawable.rounded_bg_dark_sel);
            btnDone.setTextColor(ContextCompat.getColor(dorfakActivity, R.color.colorPrimary));
        }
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
        hideEmpty();
        if (!hasMore) {
            return;
        }
        vLoading.setVisibility(View.VISIBLE);
        // Every status except IN_PROGRESS uses the customer list endpoint.
        String url = "/order/getListForCustomer";
        if (status == OrderStatus.IN_PROGRESS) {
            url = "/order/getInProgressList";
        }
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String result) {
                // It returns before clearing loading, because the newer request still owns that
                // flag.
                if (this != lastRequest) return;
                loading = false;
                try {
                    ArrayList<Order> list = Order.getList(result);
                    // An empty first page shows the empty view and keeps the previous adapter
                    // attached; a non-empty first page replaces the adapter so rows are built for
                    // the current status.
                    if (page == 1 && list.size() == 0) {
                        showEmpty();
                    } else {
                        if (page == 1) {
                            ordersAdapter = new OrdersAdapter(dorfakActivity, status);
                            // The tap branch reads the status field at tap time: NEW opens
                            // SuggestionActivity with the order's id and speciality title, and any
                            // other status opens InProgressOrderActivity with its token.
                            ordersAdapter.setiOrder(new IDorfak1() {
                                @Override
                                public void call(Object sender) {
                                    try {
                                        Order order = new Order(sender.toString());
                                        if (status == OrderStatus.NEW) {
                                            new SuggestionActivity().openActivityForResult(OrdersFragment.this, REQ_REQUEST, order.getId(), order.getSpecialityTitle());
                                        } else {
                                            new InProgressOrderActivity().openActivityForResult(OrdersFragment.this, REQ_REQUEST, order.getToken());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            rvList.setAdapter(ordersAdapter);
                        }
                        hideEmpty();
                        // Example: on the NEW tab, page 2 returns 0 orders, so hasMore turns
                        // false, nothing is added, page becomes 3 and later scrolls send no
                        // request.
                        if (list.size() == 0) {
                            hasMore = false;
                        }
                        ordersAdapter.add(list);
                        ++page;
                    }
                } catch (Exception e) {
                    // Any parse failure ends in one generic message; the indicators below are
                    // still cleared.
                    showErrorMessage(R.string.error_happend);
                }
                vLoading.setVisibility(View.GONE);
                srList.setRefreshing(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Leaves page and hasMore as they were, so the next scroll to the end asks for the
                // same page again.
                loading = false;
                showErrorMessage(error);
                srList.setRefreshing(false);
                vLoading.setVisibility(View.GONE);
            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("token", Persistence.getToken(dorfakActivity));
        map.put("page", page + "");

        // Recorded before posting, so from now on only this listener's answer is accepted.
        lastRequest = listener;
        new RequestHelper("https://api.example").post(dorfakActivity, url, listener, map);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDone) {
            this.status = OrderStatus.IN_PROGRESS;
            refreshData();
        } else if (v.getId() == R.id.btnNew) {
            this.status = OrderStatus.NEW;
            refreshData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_REQUEST && resultCode == Activity.RESULT_OK) {
            // The returned intent must carry REQ_STATUS with an OrderStatus constant name; valueOf
            // throws for any other name.
            this.status = OrderStatus.valueOf(data.getStringExtra(REQ_STATUS));
            // DONE hands over to the host, which must be a MainActivity, to load the Order action;
            // any other status reloads this list under the returned tab.
            if (this.status == OrderStatus.DONE) {
                ((MainActivity) dorfakActivity).loadAction(Action.Order, null);
            } else {
                selTab();
                refreshData();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
