/*
 * Shows a doctor's current in-progress order or, when there is none, a panel with the doctor's
 * online or offline status. getData posts the stored token and parses the response's "l" field
 * into the order field; an order without an id brings up the status panel, and any other order
 * fills the order scroll view. A single click handler dispatches on view id to dial the customer,
 * open map directions, open the customer screen, toggle status through the host activity, or open
 * confirm and cancel dialogs. Confirming runs done(), which reports completion and then calls
 * getData again. The order field, assigned only in getData's response, is read by the click
 * handlers and by done().
 */
package com.syvovan.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.volley.VolleyError;
import com.syvovan.CustomerActivity;
import com.syvovan.DoctorMainActivity;
import com.syvovan.R;
import com.syvovan.data.Persistence;
import com.syvovan.domain.Customer;
import com.syvovan.domain.IDorfak0;
import com.syvovan.domain.IDorfak1;
import com.syvovan.domain.Market;
import com.syvovan.domain.OnlineStatus;
import com.syvovan.domain.Order;
import com.syvovan.infrastructure.DorfakResponse;
import com.syvovan.network.ImageLoaderHelper;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.ui.RippleImageView;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.TextView;
import com.syvovan.utils.LocationHelper;
import com.syvovan.utils.LogHelper;
import com.syvovan.utils.Utils;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DoctorHomeFragment extends DorfakFragment implements View.OnClickListener {
    /**
     * Current order, replaced by each getData response that parses; null until one does.
     */
    private Order order = null;
    private CircularImageView imgAvatar;
    private TextView tvChild, tvDescription, tvAddress;
    private RippleView tvName;
    private RippleView btnCall, btnDirection, btnCancel, btnProfile, btnDone;
    private RippleImageView imgStatus;
    private ImageLoaderHelper imageLoaderHelper;
    private ScrollView svOrder;
    private LinearLayout llStatus;
    private TextView txtStatus;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds every view and sends each clickable one to this fragment's onClick. txtStatus and
        // imgStatus must be found before setStatus writes to them, and setStatus runs before
        // getData so the panel shows the stored status while the request is in flight.
        View view = inflater.inflate(R.layout.fragment_doctor_home, container, false);
        imageLoaderHelper = new ImageLoaderHelper(dorfakActivity, false, true);

        llStatus = view.findViewById(R.id.llStatus);
        svOrder = view.findViewById(R.id.svOrder);

        tvChild = view.findViewById(R.id.tvChild);
        tvDescription = view.findViewById(R.id.tvDescription);
        tvName = view.findViewById(R.id.tvName);
        btnCall = view.findViewById(R.id.btnCall);
        btnDirection = view.findViewById(R.id.btnDirection);
        imgAvatar = view.findViewById(R.id.imgAvatar);
        btnCancel = view.findViewById(R.id.btnCancel);
        tvAddress = view.findViewById(R.id.tvAddress);
        btnProfile = view.findViewById(R.id.btnProfile);
        btnDone = view.findViewById(R.id.btnDone);

        btnCall.setOnClickListener(this);
        btnDirection.setOnClickListener(this);
        imgAvatar.setOnClickListener(this);
        imgStatus = view.findViewById(R.id.imgStatus);
        imgStatus.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnProfile.setOnClickListener(this);
        tvName.setOnClickListener(this);
        btnDone.setOnClickListener(this);


        txtStatus = view.findViewById(R.id.txtStatus);

        setStatus();
        getData();
        return view;
    }

    /**
     * Reads only the persisted online flag. The busy flag stored from a BUSY response is not
     * consulted here, so the online flag alone picks the icon and text.
     */
    private void setStatus() {
        if (Persistence.getIsOnline(dorfakActivity)) {
            imgStatus.setImageResource(R.drawable.ic_power_green_128dp);
            txtStatus.setText(R.string.online_msg);
        } else {
            imgStatus.setImageResource(R.drawable.ic_power_red_128dp);
            txtStatus.setText(R.string.offline_msg);
        }

    }

    /**
     * Fetches the in-progress order and switches the screen between the order view and the status
     * panel. Progress is shown first and hidden once a response or an error has been handled.
     */
    private void getData() {
        showProgress();
        ResponseListener onResponse = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // The response is a JSON object whose "l" field holds the order as a string,
                    // which the Order constructor parses.
                    JSONObject object = new JSONObject(response);
                    order = new Order(object.getString("l"));
                    // An order without an id means the doctor has no order in progress.
                    if (order == null || order.getId() == null) {
                        // "ol" refreshes the persisted flags. ONLINE sets online, BUSY sets busy and
                        // OFFLINE clears online; any other value leaves both unchanged.
                        if (object.has("ol")) {
                            if (object.getString("ol").equals(OnlineStatus.ONLINE.name())) {
                                Persistence.setIsOnline(dorfakActivity, true);
                            } else if (object.getString("ol").equals(OnlineStatus.BUSY.name())) {
                                Persistence.setIsBUSY(dorfakActivity, true);
                            } else if (object.getString("ol").equals(OnlineStatus.OFFLINE.name())) {
                                Persistence.setIsOnline(dorfakActivity, false);
                            }
                        }

                        // Runs after the flags are updated so the icon and text match the server's
                        // status.
                        setStatus();
                        llStatus.setVisibility(View.VISIBLE);
                        svOrder.setVisibility(View.GONE);
                        ((DoctorMainActivity) dorfakActivity).setTitleToolbar(getString(R.string.app_name));

                    } else {
                        // The order view replaces the status panel, and the notification count is
                        // reset to 0 below.
                        llStatus.setVisibility(View.GONE);
                        svOrder.setVisibility(View.VISIBLE);
                        ((DoctorMainActivity) dorfakActivity).setTitleToolbar(getString(R.string.done_order));

                        // Joins both speciality titles with an Arabic comma and a space, so parent
                        // "A" and speciality "B" show as "A، B".
                        tvChild.setText(order.getParentSpecialityTitle() + "، " + order.getSpecialityTitle());
                        tvDescription.setText(order.getDescription());
                        tvName.setText(order.getCustomerName());
                        tvAddress.setText(order.getAddress());

                        // The avatar URL is built from the customer's avatar name and loaded
                        // asynchronously into the circular image.
                        ImageLoader.getInstance().displayImage(Customer.getAvatarUrl(order.getCustomerAvatarName()), imgAvatar);
                        ((DoctorMainActivity) dorfakActivity).setCountNotification(0);
                    }
                } catch (Exception e) {
                    // Any failure to parse, including a missing "l" field, is logged and reported
                    // as a generic error. hideProgress below runs on both the success and the
                    // failure path.
                    LogHelper.d("/order/show/" + e.toString());
                    showErrorMessage(R.string.error_happend);
                }
                hideProgress();

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are saved to the app log and shown to the user, and then the
                // progress indicator is hidden.
                Utils.saveLog(dorfakActivity, Market.Easyvet, "ggggggggggggggggggggggg2" + error.toString());
                showErrorMessage(error);
                hideProgress();

            }
        };

        // The token is the only request parameter, so the server works out the doctor from it.
        Map<String, String> map = new HashMap<>();
        map.put("token", Persistence.getToken(dorfakActivity));

        new RequestHelper("https://vetservice.example").post(dorfakActivity, "/order/getDoctorInprogressList", onResponse, map);
    }

    /**
     * Every clickable view shares this handler, which branches on the view's id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDirection) {
            // Used when no location is available yet; it waits for a fix and then opens
            // directions.
            LocationListener onSuccess = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Builds a Google Maps directions URL from the device position to the order.
                    // For example, the device at 35.7,51.4 and the order at 35.8,51.5 give
                    // saddr=35.7,51.4&daddr=35.8,51.5. Only the first fix opens them.
                    Intent i2 = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?saddr=" + location.getLatitude() + "," + location.getLongitude() + "&daddr=" + order.getLat() + "," + order.getLng()));
                    ((LocationManager) dorfakActivity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
                    dorfakActivity.startActivity(i2);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };

            // Uses the location that is already available and opens the same directions URL right
            // away; without one, the listener above opens them when the first fix arrives.
            Location location = LocationHelper.getAvailableLocation(dorfakActivity, onSuccess);
            // A known location opens directions at once. Removing onSuccess stops it from opening
            // them a second time if it had been registered for updates.
            if (location != null) {
                ((LocationManager) dorfakActivity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(onSuccess);
                Intent i1 = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr=" + location.getLatitude() + "," + location.getLongitude() + "&daddr=" + order.getLat() + "," + order.getLng()));
                startActivity(i1);
            }


        } else if (view.getId() == R.id.imgAvatar || view.getId() == R.id.btnProfile || view.getId() == R.id.tvName) {
            // The avatar, the profile button and the name all lead here, and each passes
            // order.getId() to the customer screen.
            CustomerActivity customerActivity = new CustomerActivity();
            customerActivity.openActivity(dorfakActivity, order.getId());
        } else if (view.getId() == R.id.btnCall) {
            // ACTION_DIAL fills in the dialer without placing the call. The stored mobile number
            // gets a leading "0", so 9121234567 becomes tel:09121234567.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + "0" + order.getCustomerMob()));
            startActivity(intent);
        } else if (view.getId() == R.id.imgStatus) {
            ((DoctorMainActivity) dorfakActivity).changeStatus(Persistence.getIsOnline(dorfakActivity) ? "0" : "1");
        } else if (view.getId() == R.id.btnDone) {
            // done() runs only from the dialog's callback, and the callback ignores its argument.
            ConfirmFragment confirmFragment = ConfirmFragment.getInstance(getString(R.string.confirm_done));
            confirmFragment.setiDorfak1(new IDorfak1() {
                @Override
                public void call(Object object) {
                    done();
                }
            });

            confirmFragment.show(dorfakActivity.getSupportFragmentManager(), null);


        } else if (view.getId() == R.id.btnCancel) {
            // The dialog is given the current order's id. Its callback updates this screen after a
            // cancellation.
            CancelOrderFragment cancelOrderFragment = CancelOrderFragment.getInstance(order.getId(), true);
            cancelOrderFragment.setiDorfak0(new IDorfak0() {
                @Override
                public void call() {
                    // Sets the online icon and text directly and leaves the persisted online flag
                    // untouched, then brings back the status panel and the app title.
                    imgStatus.setImageResource(R.drawable.ic_power_green_128dp);
                    txtStatus.setText(R.string.online_msg);

                    llStatus.setVisibility(View.VISIBLE);
                    svOrder.setVisibility(View.GONE);
                    ((DoctorMainActivity) dorfakActivity).setTitleToolbar(getString(R.string.app_name));
                }
            });
            cancelOrderFragment.show(dorfakActivity.getSupportFragmentManager(), null);
        }
    }

    /**
     * Reports the current order as done, sending the token and the order id. On success it
     * refreshes the status and calls getData again, which shows either the next in-progress order
     * or the status panel.
     */
    private void done() {
        showProgress();
        ResponseListener onResponse = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // Wraps the raw response so success and the server's error can be read without
                    // parsing JSON here.
                    DorfakResponse dorfakResponse = new DorfakResponse(response);
                    if (dorfakResponse.isSuccess()) {
                        setStatus();
                        getData();
                    } else {
                        // The server answered but refused, so its own error is shown instead of
                        // the generic message.
                        showErrorMessage(dorfakResponse.getError());
                    }
                } catch (Exception e) {
                    LogHelper.d("/order/doneWithDoctor/" + e.toString());
                    // Parse failures are logged under this endpoint's path and reported with the
                    // generic error.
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

        Map<String, String> map = new HashMap<>();
        map.put("token", Persistence.getToken(dorfakActivity));
        // Concatenating with "" turns the id into a string, so an id of 42 is sent as "42".
        map.put("orderId", "" + order.getId());

        new RequestHelper("https://vetservice.example").post(dorfakActivity, "/order/doneWithDoctor", onResponse, map);

    }


    @Override
    public void onStart() {
        super.onStart();
    }
}
