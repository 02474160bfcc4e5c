/*
 * Tracks one in-progress order. It loads the order by token, fills in the doctor header, shows a
 * map centred on the order location, and polls the doctor's position every 20 seconds to move a
 * marker. Two pieces of state gate the flow. order stays null until /order/show/ parses
 * successfully, and only then is the map requested. googleMap stays null until onMapReady, so
 * polls that arrive earlier are ignored. From the screen the user can mark the order done (server
 * call, then a score dialog), cancel it, dial the doctor, or open the doctor's profile. Done and
 * cancel return RESULT_OK with a status under OrdersFragment.REQ_STATUS.
 */
package com.syvovan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.volley.VolleyError;
import com.syvovan.data.Persistence;
import com.syvovan.domain.Doctor;
import com.syvovan.domain.IDorfak0;
import com.syvovan.domain.IDorfak1;
import com.syvovan.domain.Order;
import com.syvovan.domain.OrderStatus;
import com.syvovan.fragment.CancelOrderFragment;
import com.syvovan.fragment.ConfirmFragment;
import com.syvovan.fragment.DorfakFragment;
import com.syvovan.fragment.OrdersFragment;
import com.syvovan.fragment.ScoreFragment;
import com.syvovan.infrastructure.DorfakResponse;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.ScoreView;
import com.syvovan.ui.TextView;
import com.syvovan.utils.LogHelper;
import com.syvovan.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InProgressOrderActivity extends DorfakActivity implements OnMapReadyCallback, View.OnClickListener {
    /**
     * Carries the order token that getData places in the /order/show/ URL.
     */
    public static final String EX_ORDER_TOKEN = "EX_ORDER_Id";
    private GoogleMap googleMap;
    private ImageLoader imageLoader;
    private CircularImageView imgAvatar;
    private MapFragment map;
    /**
     * Stays null until getData parses the server response. updateLocations, onClick and done rely
     * on it being set.
     */
    private Order order = null;
    private String orderToken = "";

    private TextView tvChild, tvParent;
    private RippleView tvName, btnDone, btnCancel, btnCall, btnBack, btnProfile;
    private ScoreView vScore;
    private Marker markerDoctor;
    /**
     * Created with the activity on the UI thread, so the polling runnable runs on the main looper.
     */
    private Handler handler = new Handler();
    Runnable runnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setStatusBarGradiant(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_in_progress_order);
        orderToken = getIntent().getStringExtra(EX_ORDER_TOKEN);
        imageLoader = ImageLoader.getInstance();
        tvChild = (TextView) findViewById(R.id.tvChild);
        tvParent = (TextView) findViewById(R.id.tvParent);
        imgAvatar = (CircularImageView) findViewById(R.id.imgAvatar);
        tvName = (RippleView) findViewById(R.id.tvName);
        vScore = (ScoreView) findViewById(R.id.vScore);
        btnDone = (RippleView) findViewById(R.id.btnDone);
        btnCancel = (RippleView) findViewById(R.id.btnCancel);
        btnCall = (RippleView) findViewById(R.id.btnCall);
        btnBack = (RippleView) findViewById(R.id.btnBack);
        btnProfile = (RippleView) findViewById(R.id.btnProfile);

        getData();
        map = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

        imgAvatar.setOnClickListener(this);
        tvName.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnProfile.setOnClickListener(this);

        // Re-posts itself after each run, giving one location poll every 20000 ms (20 s), with the
        // first one 20 s after creation. onDestroy stops the chain.
        runnable = new Runnable() {
            @Override
            public void run() {
                updateLocations();
                handler.postDelayed(this, 20000);
            }
        };

        handler.postDelayed(runnable, 20000);
    }

    private void getData() {
        showProgress();
        // The progress dialog cannot be dismissed, so the user cannot interact before the order
        // has loaded or failed.
        progressDialogFragment.setCancelable(false);
        String url = "/order/show/" + orderToken;
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // If parsing throws, order stays null and the screen stays inert apart from
                    // Back. An exception from a later line still leaves order assigned.
                    order = new Order(response);
                    tvParent.setText(order.getParentSpecialityTitle());
                    tvChild.setText(order.getSpecialityTitle());
                    tvName.setText(order.getDoctorName());
                    vScore.setShowMode(true);
                    vScore.setStarsBG(R.color.white);
                    vScore.setTextColor(R.color.color5);
                    vScore.setScore((float) order.getDoctorScore());
                    imageLoader.displayImage(Doctor.getImgUrl(order.getDoctorAvatarName()), imgAvatar);
                    // Tapping the map area opens the tracker screen for this order's id.
                    findViewById(R.id.mapParent).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new OrderTrackerActivity().openActivity(InProgressOrderActivity.this, order.getId());
                        }
                    });
                    // The map is requested only after order is set, which lets onMapReady read the
                    // order's coordinates without a null check.
                    map.getMapAsync(InProgressOrderActivity.this);
                } catch (Exception e) {
                    LogHelper.d("/order/show/" + e.toString());
                    showErrorMessage(R.string.error_happend);
                }
                // Reached after either the success branch or the catch, so the progress is hidden
                // in both cases.
                hideProgress();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorMessage(error);
                hideProgress();
            }
        };
        HashMap<String, String> params = new HashMap<>();
        new RequestHelper("https://vetclinic.example").post(this, url, listener, params);
    }

    private void updateLocations() {
        // The order is not loaded yet
        if (order == null) {
            return;
        }
        // Moves the marker only when the response has a "d" key, passing "la" as latitude and "l"
        // as longitude. Parse and network errors are ignored, and the next poll simply tries
        // again.
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("d")) {
                        setMarkerDoctor(jsonObject.getDouble("la"),jsonObject.getDouble("l"));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        Map<String, String> params = new HashMap<>();
        // The poll is authenticated with the stored session token and identifies the order by its
        // numeric id.
        params.put("token", Persistence.getToken(this));
        params.put("orderId", "" + order.getId());
        new RequestHelper("https://vetclinic.example").post(this, "/doctor/orderLocationInfo", listener, params);
    }

    /**
     * Moves the doctor's marker to the given position and re-centres the camera on it at zoom 17,
     * facing north with no tilt. Calls made before onMapReady are dropped.
     */
    private void setMarkerDoctor(double lat, double lng) {
        // The map is not ready yet
        if (googleMap == null) {
            return;
        }

        LatLng latLng = new LatLng(lat, lng);
        // The previous marker is removed first, so only one doctor marker is on the map.
        if (markerDoctor != null)
            markerDoctor.remove();
        markerDoctor = googleMap.addMarker(new MarkerOptions().position(latLng).title(getString(R.string.doctor_location)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_source_doctor_64dp)));
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng) // Sets the center of the map
                .zoom(17)                   // Sets the zoom
                .bearing(0)                // Sets the orientation of the camera to north
                .tilt(0)                   // Sets the tilt of the camera
                .build();                   // Creates a CameraPosition from the builder

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }
        });
    }

    /**
     * The token passed here is what getData later uses to load the order.
     */
    public void openActivityForResult(DorfakFragment dorfakFragment, int requestCode, String orderToken) {
        Intent intent = new Intent(dorfakFragment.dorfakActivity, InProgressOrderActivity.class);
        intent.putExtra(InProgressOrderActivity.EX_ORDER_TOKEN, orderToken);
        dorfakFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Every branch except Back reads order, which is set once getData parses the response. Until
     * then (or when loading it failed) the other taps do nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBack) {
            finish();
        } else if (order == null) {
            return;
        } else if (view.getId() == R.id.btnProfile || view.getId() == R.id.imgAvatar || view.getId() == R.id.tvName) {
            new DoctorProfileActivity().openActivity(this, order.getDoctorId());
        } else if (view.getId() == R.id.btnDone) {
            // done() runs only after the user accepts the confirmation dialog.
            ConfirmFragment confirmFragment = ConfirmFragment.getInstance(getString(R.string.confirm_done));
            confirmFragment.setiDorfak1(new IDorfak1() {
                @Override
                public void call(Object o) {
                    done();
                }
            });
            confirmFragment.show(getSupportFragmentManager(), null);
        } else if (view.getId() == R.id.btnCancel) {
            // Once the cancel dialog reports completion, the result reports
            // OrderStatus.IN_PROGRESS as the status.
            CancelOrderFragment cancelOrderFragment = CancelOrderFragment.getInstance(order.getId(), false);
            cancelOrderFragment.setiDorfak0(new IDorfak0() {
                @Override
                public void call() {
                    Intent intent = new Intent();
                    intent.putExtra(OrdersFragment.REQ_STATUS, OrderStatus.IN_PROGRESS.name());
                    InProgressOrderActivity.this.setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
            cancelOrderFragment.show(getSupportFragmentManager(), null);
        } else if (view.getId() == R.id.btnCall) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // A "0" is prefixed to the stored mobile: "123" dials "tel:0123". ACTION_DIAL only
            // opens the dialer with the number filled in, so no call permission is needed.
            intent.setData(Uri.parse("tel:" + "0" + order.getDoctorMob()));
            startActivity(intent);
        }
    }

    /**
     * Posts the token and order id to /order/done. On success it shows a score dialog, and once
     * that dialog finishes the activity returns DONE. A server-reported failure or a parse error
     * shows a message and keeps the screen open.
     */
    private void done() {
        showProgress();
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    DorfakResponse dorfakResponse = new DorfakResponse(response);
                    if (dorfakResponse.isSuccess()) {
                        ScoreFragment scoreFragment = ScoreFragment.getInstance(order.getDoctorId(), order.getDoctorName(),
                                order.getDoctorAvatarName(), order.getId());
                        scoreFragment.setiDorfak0(new IDorfak0() {
                            @Override
                            public void call() {
                                Intent intent = new Intent();
                                intent.putExtra(OrdersFragment.REQ_STATUS, OrderStatus.DONE.name());
                                InProgressOrderActivity.this.setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        });
                        scoreFragment.show(getSupportFragmentManager(), null);
                    } else {
                        showErrorMessage(dorfakResponse.getError());
                    }
                } catch (Exception e) {
                    LogHelper.d("/order/done/" + e.toString());
                    showErrorMessage(R.string.error_happend);
                }
                // Runs whether the response succeeded, reported an error or failed to parse.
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
        params.put("orderId", "" + order.getId());
        new RequestHelper("https://vetclinic.example").post(this, "/order/done", listener, params);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Storing the map is what lets setMarkerDoctor stop ignoring location updates.
        this.googleMap = googleMap;

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Centres the camera on the order's location, not the doctor's. The first successful poll
        // moves the camera to the doctor marker.
        LatLng latLng = new LatLng(order.getLat(), order.getLng());
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng) // Sets the center of the map
                .zoom(17)                   // Sets the zoom
                .bearing(0)                // Sets the orientation of the camera to north
                .tilt(0)                   // Sets the tilt of the camera
                .build();                   // Creates a CameraPosition from the builder

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the runnable would keep re-posting itself and polling after the activity
        // is gone.
        handler.removeCallbacks(runnable);
    }
}
