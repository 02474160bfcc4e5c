/*
 * Shows a live map for one order, with a marker for the customer's own position and one for the
 * doctor's position, which the server reports. onCreate reads the order id from the launching
 * intent, asks the map fragment for its map asynchronously, and starts a runnable that repeats
 * every 20 seconds on a Handler. onMapReady keeps the map, places the customer marker from the
 * device location and starts the first server fetch. Each fetch posts the stored token and the
 * order id; a reply with distance data updates both text views and moves the doctor marker,
 * recentring the camera. onDestroy takes the pending runnable off the handler so polling ends with
 * the activity.
 */
package com.syvovan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.syvovan.data.Persistence;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.ui.TextView;
import com.syvovan.utils.LocationHelper;
import com.syvovan.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class OrderTrackerActivity extends DorfakActivity implements OnMapReadyCallback {
    /**
     * Intent extra key: openActivity writes the order id under it and onCreate reads it back.
     */
    private static final String INDEX_ORDER_ID = "INDEX_DESTINATION";
    /**
     * Kept in a field so onDestroy can pass the same instance to removeCallbacks.
     */
    Runnable runnable;
    private TextView txtPlaceDistance;
    private TextView txtTimeDistance;
    private MapFragment map;
    /**
     * Assigned only in onMapReady, so it is null until the map callback has arrived.
     */
    private GoogleMap googleMap;
    /**
     * Each marker is removed and re-added on every update, so at most one of each is on the map.
     */
    private Marker markerDoctor;
    private Marker markerCustomer;
    private int orderId;
    private boolean isFirst = true;
    /**
     * Created while the activity is constructed, so it is bound to the main looper and the
     * runnable runs on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setStatusBarGradiant(this);
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the layout inflates with the "fa" locale already applied.
        setLocale();
        setContentView(R.layout.activity_order_tracker);
        // Falls back to 0 when the extra is missing, and that 0 is then sent to the server as the
        // order id.
        orderId = getIntent().getIntExtra(INDEX_ORDER_ID, 0);

        map = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later; nothing here may touch googleMap yet.
        map.getMapAsync(this);
        txtPlaceDistance = (TextView) findViewById(R.id.txtPlaceDistance);
        txtTimeDistance = (TextView) findViewById(R.id.txtTimeDistance);
        // Refreshes the doctor's position every 20 seconds
        runnable = new Runnable() {
            public void run() {
                updateLocations();
                // The task re-posts itself after each run, so the chain continues until
                // removeCallbacks. updateLocations only queues a request, so the delay is counted
                // from sending, not from the reply.
                handler.postDelayed(this, 20000);
            }
        };

        // The first tick comes 20 seconds after creation; the immediate first fetch is made in
        // onMapReady.
        handler.postDelayed(runnable, 20000);
    }

    /**
     * Makes "fa" the JVM default locale and applies a new Configuration that holds only that
     * locale to the base context's resources.
     */
    private void setLocale() {
        Locale locale = new Locale("fa");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Get location
        Location location = LocationHelper.getAvailableLocation(this, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                setMarkerCustomer(location.getLatitude(), location.getLongitude());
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
        });

        // Null when no fix is available; the marker then waits for the listener.
        if (location != null)
            setMarkerCustomer(location.getLatitude(), location.getLongitude());
        // Fetches at once, so the doctor appears without waiting for the first 20-second tick.
        updateLocations();
    }

    private void setMarkerCustomer(double lat, double lng) {
        if (markerCustomer != null)
            markerCustomer.remove();

        LatLng customerPosition = new LatLng(lat, lng);
        markerCustomer = googleMap.addMarker(new MarkerOptions().position(customerPosition).title(getString(R.string.your_location)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_source_customer_64dp)));
        // Opens the title bubble so the "your location" label is visible without a tap.
        markerCustomer.showInfoWindow();
    }

    private void setMarkerDoctor(double lat, double lng) {
        if (markerDoctor != null)
            markerDoctor.remove();

        LatLng doctorPosition = new LatLng(lat, lng);
        markerDoctor = googleMap.addMarker(new MarkerOptions().position(doctorPosition).title(getString(R.string.doctor_location)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_source_doctor_64dp)));

        // Every update recentres on the doctor at zoom 17, north-up and flat, which overrides any
        // pan or zoom by the user.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(doctorPosition)      // Sets the center of the map to the doctor's location
                .zoom(17)                   // Sets the zoom
                .bearing(0)                // Sets the orientation of the camera to north
                .tilt(0)                   // Sets no tilt
                .build();                   // Creates a CameraPosition from the builder
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Instance method that launches a new tracker from the given activity, passing the order id as
     * an extra.
     */
    public void openActivity(Activity context, int orderId) {
        Intent intent = new Intent(context, OrderTrackerActivity.class);
        intent.putExtra(INDEX_ORDER_ID, orderId);
        context.startActivity(intent);
    }

    /**
     * Posts the token and order id, then reads a JSON reply in which "d" and "t" are the distance
     * and time texts and "la" and "l" are the doctor's latitude and longitude. A reply without "d"
     * changes nothing. Parse errors and network errors are dropped silently, and the next tick
     * tries again.
     */
    private void updateLocations() {
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("d")) {
                        String distance = jsonObject.getString("d");
                        String time = jsonObject.getString("t");
                        txtPlaceDistance.setText(distance);
                        txtTimeDistance.setText(time);
                        setMarkerDoctor(jsonObject.getDouble("la"), jsonObject.getDouble("l"));
                    }
                } catch (Exception ex) {


                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Persistence.getToken(this));
        params.put("orderId", orderId + "");

        // A new RequestHelper is built on every poll.
        RequestHelper requestHelper = new RequestHelper("https://app-server.example");
        requestHelper.post(this, "/doctor/orderLocationInfo", responseListener, params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the handler would keep re-posting the runnable after the activity is gone.
        handler.removeCallbacks(runnable);
    }
}
