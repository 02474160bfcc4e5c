/*
 * Shows a paged, pull-to-refresh list of order notifications from the /order/notifications
 * endpoint, and lets the user open one or accept it at once. getData posts the token and the
 * current page, and its listener appends the parsed orders and advances the page counter.
 * Scrolling to the end asks for the next page, while pull-to-refresh and a RESULT_OK from an
 * opened notification restart at page 1 through refreshData. Fast acceptance goes through a
 * confirmation dialog and then suggest, whose success also restarts the list. The loading,
 * hasMore, page and lastRequest fields are shared by all of these paths.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.syvovan.DoctorMainActivity;
import com.syvovan.NotificationActivity;
import com.syvovan.R;
import com.syvovan.adapter.NotificationAdapter;
import com.syvovan.data.Persistence;
import com.syvovan.domain.IDorfak1;
import com.syvovan.domain.Order;
import com.syvovan.infrastructure.DorfakResponse;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends DorfakFragment {

    /**
     * Request code used when opening NotificationActivity; onActivityResult restarts the list only
     * for this code together with RESULT_OK.
     */
    public static final int REQ_REQUEST = 1000;
    private SwipeRefreshLayout srList;
    private View empty;
    private RecyclerView rvList;
    private View vLoading;
    private NotificationAdapter notificationAdapter;
    /**
     * Snapshot of the list's layout, taken on each scroll event to decide whether the last item is
     * on screen.
     */
    private int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * Set when a scroll triggers a page load and cleared by the response or error, so further
     * scrolls in between do not start duplicate loads.
     */
    private boolean loading = false;
    /**
     * Turns false once a later page comes back empty; getData then sends nothing until refreshData
     * sets it again.
     */
    private boolean hasMore = true;
    /**
     * The 1-based page number sent with the next request; it advances after every handled response
     * except an empty first page.
     */
    private int page = 1;
    /**
     * The listener of the last page request sent. An answer to an earlier request (one sent before
     * a refresh restarted the list) is dropped, so it cannot land in the restarted list.
     */
    private ResponseListener lastRequest;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        srList = rootView.findViewById(R.id.srList);
        rvList = rootView.findViewById(R.id.rvList);
        empty = rootView.findViewById(R.id.empty);
        vLoading = rootView.findViewById(R.id.vLoading);

        // Pins the pull-to-refresh spinner's end offset at 0, without scaling it.
        srList.setProgressViewEndTarget(false, 0);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(dorfakActivity, RecyclerView.VERTICAL, false);
        rvList.setLayoutManager(linearLayoutManager);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                // Only downward scrolls load more. Example: 20 items, first visible position 15
                // and 5 attached children give 15 + 5 = 20 >= 20, so the next page is requested.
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

        notificationAdapter = new NotificationAdapter(dorfakActivity);
        // A tapped row hands back its order as a JSON string, which is parsed to get the token for
        // NotificationActivity; a parse failure is printed and the tap does nothing.
        notificationAdapter.setiOrder(new IDorfak1() {
            @Override
            public void call(Object sender) {
                try {
                    Order order = new Order(sender.toString());
                    new NotificationActivity().openActivityForResult(NotificationsFragment.this, REQ_REQUEST, order.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Fast acceptance asks for confirmation first; the order is parsed before the dialog opens
        // and kept final so the confirm callback can pass it to suggest.
        notificationAdapter.setiFastAcceptance(new IDorfak1() {
            @Override
            public void call(Object sender) {
                try {
                    final Order order = new Order(sender.toString());
                    ConfirmFragment confirmFragment = ConfirmFragment.getInstance(getString(R.string.confirm_Ready));
                    confirmFragment.setiDorfak1(new IDorfak1() {
                        @Override
                        public void call(Object sender) {
                            // Runs only when the user confirms in the dialog.
                            suggest(order);
                        }
                    });
                    confirmFragment.show(dorfakActivity.getSupportFragmentManager(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        rvList.setAdapter(notificationAdapter);

        srList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // Loads page 1 as soon as the view exists.
        getData();

        return rootView;
    }

    /**
     * Posts the token and the order id to /order/suggest behind the progress indicator; on success
     * the list is reloaded, otherwise the server's error or a generic message is shown.
     */
    public void suggest(Order order) {
        showProgress();
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String result) {
                try {
                    DorfakResponse response = new DorfakResponse(result);
                    if (response.isSuccess()) {
                        // A successful suggestion restarts the list from page 1, so the order's
                        // new state is fetched.
                        refreshData();
                    } else {
                        showErrorMessage(response.getError());
                    }
                } catch (Exception e) {
                    LogHelper.d("/order/suggest/" + e.toString());
                    showErrorMessage(R.string.error_happend);
                }
                // Reached after success, a server error or a parse failure alike, because the
                // catch absorbs any exception.
                hideProgress();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorMessage(error);
                hideProgress();
            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("token", Persistence.getToken(dorfakActivity));
        // The numeric id is turned into a string, since the request map holds only strings.
        map.put("orderId", order.getId() + "");

        new RequestHelper("https://api.example").post(dorfakActivity, "/order/suggest", listener, map);
    }

    /**
     * Restarts paging: page 1, hasMore on and the adapter reset before getData posts the first
     * page. The loading flag is left as it is; the new request's response clears it.
     */
    private void refreshData() {
        page = 1;
        hasMore = true;
        notificationAdapter.reset();
        getData();
    }

    private void hideEmpty() {
        srList.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
    }

    /**
     * Hides the whole swipe layout so only the empty view shows; getData calls hideEmpty first, so
     * any later load brings the list back.
     */
    private void showEmpty() {
        srList.setVisibility(View.GONE);
        empty.setVisibility(View.VISIBLE);
    }

    private void getData() {
        hideEmpty();
        // With no more pages nothing is requested, and the list stays visible because hideEmpty
        // has already run.
        if (!hasMore) {
            return;
        }
        vLoading.setVisibility(View.VISIBLE);
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String result) {
                // It returns before clearing loading, because the newer request still owns that
                // flag.
                if (this != lastRequest) return;
                loading = false;
                try {
                    JSONObject response = new JSONObject(result);
                    ArrayList<Order> list = Order.getList(response.getString("s"));
                    // The count under "c" is read only with the first page and passed to the host,
                    // which must be a DoctorMainActivity for the cast to succeed.
                    if (page == 1 && response.has("c")) {
                        ((DoctorMainActivity) dorfakActivity).setCountNotification(response.getInt("c"));
                    }
                    // Example: page 1 with no orders shows the empty view and leaves page at 1;
                    // page 3 with no orders sets hasMore false, adds nothing and moves page to 4.
                    if (page == 1 && list.size() == 0) {
                        showEmpty();
                    } else {
                        hideEmpty();
                        if (list.size() == 0) {
                            hasMore = false;
                        }
                        notificationAdapter.add(list);
                        ++page;
                    }
                } catch (Exception e) {
                    // Any parse or cast failure, including a missing "s" key, ends in one generic
                    // message; the indicators below are still cleared.
                    showErrorMessage(R.string.error_happend);
                }
                vLoading.setVisibility(View.GONE);
                srList.setRefreshing(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Leaves page and hasMore as they were, so the next scroll to the end retries the
                // same page.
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
        new RequestHelper("https://api.example").post(dorfakActivity, "/order/notifications", listener, map);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from NotificationActivity reloads from page 1.
        if (requestCode == REQ_REQUEST && resultCode == Activity.RESULT_OK) {
            refreshData();
        }
    }
}
