/*
 * Lets the user pick a point on a map and returns its coordinates, address and neighbourhood to
 * the screen that launched it. The map opens at the LAT/LNG extras. Every camera move, whether a
 * pan, a zoom button or a location fix, runs the camera listener. That listener stores the new
 * centre in lat/lng and starts an address lookup in setAddress. The lookup's handler shows the
 * address and enables accept. When a specialty was passed in, it also fetches nearby doctors and
 * draws them as markers. Accept returns RESULT_OK with the fields that the last move and lookups
 * left.
 */
package com.syvovan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvovan.data.Persistence;
import com.syvovan.domain.Doctor;
import com.syvovan.domain.IDorfak1;
import com.syvovan.domain.Market;
import com.syvovan.domain.Specialty;
import com.syvovan.fragment.DorfakFragment;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.ui.RippleImageView;
import com.syvovan.ui.RippleView;
import com.syvovan.utils.LocationHelper;
import com.syvovan.utils.LogHelper;
import com.syvovan.utils.UIHelper;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class LocationSelectorActivity extends DorfakActivity
        implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Extra keys used both by the launching intent and by the result. LAT and LNG go both ways,
     * ADDRESS and NEIGHBOURHOOD only come back on accept, and SPECIALTYCHILD only comes in.
     */
    public static final String ADDRESS = "ADDRESS";
    public static final String NEIGHBOURHOOD = "NEIGHBOURHOOD";
    public static final String LAT = "LAT";
    public static final String LNG = "LNG";
    private static final String REQUEST_CODE = "REQUEST_CODE";
    private static final String INDEX_DESTINATION = "INDEX_DESTINATION";
    public static final String SPECIALTYCHILD = "SPECIALTYCHILD";
    private MapFragment map;
    private ProgressBar loading;
    private GoogleMap googleMap;
    /**
     * The map centre, which is the point accept returns. It starts from the intent, is 0,0 when
     * the intent has no LAT/LNG, and is overwritten by each fix and each camera change.
     */
    private double lat = 0;
    private double lng = 0;
    /**
     * Stays 0 unless the intent carries INDEX_DESTINATION.
     */
    private int indexDestination = 0;
    private boolean isFirst = true;
    private TextView txtAddress;
    private RippleView btnAccept;
    /**
     * The address for the current centre, returned as ADDRESS on accept. It is empty until a
     * lookup answers.
     */
    private String address = "";
    private String neighbourhood = "";
    private ImageLoader imageLoader;
    private RippleImageView btnCurrentLocation;
    private RippleImageView btnBack;
    private RippleImageView btnLarger;
    private RippleImageView btnSmaller;
    private ImageView imgMarker;
    /**
     * Markers for the latest doctor list. drawDoctorMarkers removes them all before adding new
     * ones, so each fetch replaces the old set instead of piling up.
     */
    ArrayList<Marker> doctorMarkers = new ArrayList<>();
    private int doctorMarkerIcon;
    /**
     * Non-null only when the intent carried SPECIALTYCHILD JSON that parsed. It switches on the
     * doctor fetch after each address.
     */
    public Specialty specialtyChild = null;
    /**
     * A copy of the looked-up address. Empty means no answer yet or a failed lookup, which the
     * handler shows as out of range.
     */
    private String addressOrginal = "";
    private int pointerResId = 0;
    /**
     * One zoom level is used by every camera move on this screen. The larger and smaller buttons
     * change it by one per tap, and each camera change (a pinch too) takes the map's zoom.
     */
    private int zoom = 17;
    /**
     * Returning false from the marker listener lets the map also centre on the tapped marker,
     * which fires the camera listener. This flag makes the next address answer skip the doctor
     * fetch and reset itself, so a tap does not redraw the markers.
     */
    private boolean clickMarker = false;
    private Bitmap imgDoctor = null;
    private Doctor dr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setStatusBarGradiant(this);
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with Persian resources.
        setLocale();
        setContentView(R.layout.activity_location_selector);
        Utils.showStatusBar(this, false);
        imageLoader = ImageLoader.getInstance();
        lat = getIntent().getDoubleExtra(LAT, 0);
        lng = getIntent().getDoubleExtra(LNG, 0);
        if (getIntent().hasExtra(INDEX_DESTINATION))
            indexDestination = getIntent().getIntExtra(INDEX_DESTINATION, indexDestination);
        // If the JSON is malformed, only the exception is logged: specialtyChild stays null and no
        // doctors are ever fetched.
        if (getIntent().hasExtra(SPECIALTYCHILD)) {
            try {
                specialtyChild = new Specialty(getIntent().getStringExtra(SPECIALTYCHILD));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        map = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // googleMap stays null until onMapReady. The zoom and location buttons move its camera
        // only once it is ready.
        map.getMapAsync(this);
        btnCurrentLocation = (RippleImageView) findViewById(R.id.btnCurrentLocation);
        btnBack = (RippleImageView) findViewById(R.id.btnBack);
        btnLarger = (RippleImageView) findViewById(R.id.btnLarger);
        btnSmaller = (RippleImageView) findViewById(R.id.btnSmaller);
        btnCurrentLocation.setRippleColor(Color.GRAY);
        btnBack.setRippleColor(Color.GRAY);
        btnCurrentLocation.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        loading = (ProgressBar) findViewById(R.id.loading);
        imgMarker = (ImageView) findViewById(R.id.imgMarker);
        btnAccept = (RippleView) findViewById(R.id.btnAccept);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        btnAccept.setOnClickListener(this);
        btnLarger.setOnClickListener(this);
        btnSmaller.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnLarger) {
            // No bound is applied here. The map limits the level, and the next camera change
            // writes the limited value back into zoom.
            zoom = zoom + 1;
            setZoom();
        } else if (view.getId() == R.id.btnSmaller) {
            zoom = zoom - 1;
            setZoom();
        } else if (view.getId() == R.id.btnBack) {
            // Finishing without setResult gives the caller RESULT_CANCELED, with no location.
            finish();
        } else if (view.getId() == R.id.btnAccept) {
            // The accept button is disabled at each camera move and re-enabled only once an
            // address for that point arrives, so ADDRESS belongs to the returned lat/lng.
            Intent intent = new Intent();
            intent.putExtra(LAT, lat);
            intent.putExtra(LNG, lng);
            intent.putExtra(ADDRESS, address);
            intent.putExtra(NEIGHBOURHOOD, neighbourhood);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (view.getId() == R.id.btnCurrentLocation) {
            // Use the last known location now and move again on later updates
            setLocation(LocationHelper.getAvailableLocation(this, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // The tags A1, A2 and A4 in the logs tell apart the later update, the
                    // immediate fix and the map-ready listener.
                    setLocation(location,"A1");
                    Utils.saveLog(LocationSelectorActivity.this, Market.Easyvet,"TESTUpdateLocatiom2***" + lat + "," + lng);
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }
            }),"A2");
        }
    }

    /**
     * Moves the camera to a fix and logs it with a tag naming the caller. The camera listener then
     * updates lat/lng and looks up the address. A null fix only shows an error and leaves lat/lng
     * unchanged. Before the map is ready only lat/lng change, and onMapReady opens there.
     */
    private void setLocation(final Location location, final String from) {
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
            Utils.saveLog(LocationSelectorActivity.this, Market.Easyvet,"TEST***"+from+"," + lat + "," + lng);
            if (googleMap == null)
                return;

            LatLng latLng = new LatLng(lat, lng);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(zoom)
                    .bearing(0)
                    .tilt(0)
                    .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            showErrorMessage(getString(R.string.get_location_failed));
        }
    }

    /**
     * Re-centres on the current point so that only the zoom changes. Bearing and tilt are reset to
     * 0, as in every camera move here. Before the map is ready only the zoom field changes, and
     * onMapReady opens at it.
     */
    private void setZoom() {
        if (googleMap == null)
            return;
        LatLng latLng = new LatLng(lat, lng);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(zoom)
                .bearing(0)
                .tilt(0)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    private void setLocale() {
        // Forces Persian as the process default and updates the base context's resources, whatever
        // the device setting is.
        Locale locale = new Locale("fa");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Stored first so that setLocation and setZoom stop returning early from now on.
        this.googleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        LatLng latLng = new LatLng(lat, lng);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(zoom)
                .bearing(0)
                .tilt(0)
                .build();
        // Opens at the intent's point, or at a fix that arrived earlier, using the current zoom.
        // The camera listener set below sees this move and runs the first address lookup.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        LocationListener pl = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                LogHelper.d("/easyvet/map/d4");
                lat = location.getLatitude();
                lng = location.getLongitude();
                setLocation(location,"A4");
                Utils.saveLog(LocationSelectorActivity.this, Market.Easyvet,"TESTUpdateLocatiom***" + lat + "," + lng);
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        };
        // Runs after each camera move ends. It blocks accept and shows the searching text until
        // the setAddress handler reports back, then takes the new centre as the selection.
        // Example: a pinch that ends at zoom 16.6 stores 17 via Math.round, so the next tap of the
        // larger button goes to 18.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition arg0) {
                loading.setVisibility(View.VISIBLE);
                txtAddress.setText(R.string.adrress_search);
                btnAccept.setEnabled(false);
                LatLng latLng = arg0.target;
                lat = latLng.latitude;
                lng = latLng.longitude;
                zoom = Math.round(arg0.zoom);
                setAddress();
            }
        });
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                clickMarker = true;
                marker.showInfoWindow();
                // Returning false also keeps the map's default handling of the tap.
                return false;
            }
        });
        if (isFirst) {
            isFirst = false;
        }
    }

    /**
     * Posts the token, the current centre and the specialty id, then redraws the doctor markers
     * from the reply. It is called only from the address handler when specialtyChild is non-null.
     * A parse failure or a network error shows a message and leaves the old markers in place.
     */
    private void getBestDoctors() {
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    ArrayList<Doctor> doctors = Doctor.getList(response);
                    drawDoctorMarkers(doctors);
                } catch (Exception e) {
                    LogHelper.d("sendCode:" + e.toString());
                    LocationSelectorActivity.this.showErrorMessage(R.string.error_happend);
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorMessage(error);
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("token", Persistence.getToken(this));
        params.put("lat", lat + "");
        params.put("lng", lng + "");
        params.put("speciality", specialtyChild.getId() + "");
        new RequestHelper("https://backend.example").post(this, "/order/get_best_doctors", responseListener, params);

    }

    /**
     * Adds one marker per doctor at that doctor's coordinates. An empty list just clears the old
     * markers. googleMap is set here because this runs only after a camera change.
     */
    private void drawDoctorMarkers(List<Doctor> doctors) {
        for (Marker marker : doctorMarkers) {
            marker.remove();
        }
        doctorMarkers.clear();
        LatLng latLng;
        Marker markerD;
        doctorMarkerIcon = R.drawable.ic_marker_source_doctor_64dp;
        for (Doctor doctor : doctors) {
            latLng = new LatLng(doctor.getLat(), doctor.getLng());
            markerD = googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(doctorMarkerIcon)));
            // The map keeps only one info window open at a time, so after the loop only the last
            // doctor's window is showing.
            markerD.showInfoWindow();
            doctorMarkers.add(markerD);
        }


    }


    /**
     * Starts the picker for a result at the given point. The caller's onActivityResult receives
     * LAT, LNG, ADDRESS and NEIGHBOURHOOD.
     */
    public void openActivityForResult(Activity activity, double lat, double lng, int indexDestination, int requestCode) {

        Intent intent = new Intent(activity, LocationSelectorActivity.class);
        intent.putExtra(LAT, lat);
        intent.putExtra(LNG, lng);
        intent.putExtra(REQUEST_CODE, requestCode);
        intent.putExtra(INDEX_DESTINATION, indexDestination);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as above, but the result is delivered to the fragment.
     */
    public void openActivityForResult(DorfakFragment fragment, double lat, double lng, int indexDestination, int requestCode) {

        Intent intent = new Intent(fragment.dorfakActivity, LocationSelectorActivity.class);
        intent.putExtra(LAT, lat);
        intent.putExtra(LNG, lng);
        intent.putExtra(REQUEST_CODE, requestCode);
        intent.putExtra(INDEX_DESTINATION, indexDestination);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes specialty JSON instead of an index, which turns on the doctor markers.
     */
    public void openActivityForResult(DorfakFragment dorfakFragment, double lat, double lng, String SpecialtyChildObject, int requestCode) {

        Intent intent = new Intent(dorfakFragment.dorfakActivity, LocationSelectorActivity.class);
        intent.putExtra(LAT, lat);
        intent.putExtra(LNG, lng);
        intent.putExtra(REQUEST_CODE, requestCode);
        intent.putExtra(SPECIALTYCHILD, SpecialtyChildObject);
        dorfakFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * When any screen started from here ends with RESULT_OK, this screen closes too and passes
     * RESULT_OK on without location extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Resolves the current centre into an address and a neighbourhood. Both answers come back
     * through callbacks. Only the address callback messages the handler, which updates the view on
     * the main thread. If starting a lookup throws, message 0 reports the failure.
     */
    private void setAddress() {
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        txtAddress.setTypeface(UIHelper.getFace(getBaseContext()));
        // Shows the resolved address on the main thread
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {

                if (message.getWhen() == 0) {
                    address = "";
                }

                // An empty address means the lookup found nothing or failed. The text then reads
                // out of range and accept stays disabled.
                if (!TextUtils.isEmpty(addressOrginal)) {
                    Spannable WordtoSpan = new SpannableString(address);
                    // Greys the first five characters of the address.
                    WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_80)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if (pointerResId == 0) {
                        pointerResId = R.drawable.ic_marker_64dp;
                    }

                    txtAddress.setText(WordtoSpan);

                    btnAccept.setEnabled(true);

                    // Fetches doctors for this point unless the move came from a marker tap.
                    // Either way, clickMarker ends up false.
                    if (specialtyChild != null && !clickMarker) {
                        getBestDoctors();
                    } else {
                        clickMarker = false;
                    }
                } else {
                    txtAddress.setText(R.string.out_of_range);
                }
                // Hidden in both branches, which ends the loading state the camera listener
                // started.
                loading.setVisibility(View.GONE);
                return false;
            }
        });

        // Answers for a point the camera has since left are dropped.
        final double pointLat = lat, pointLng = lng;
        try {

            LocationHelper.getAddress(getBaseContext(), lat, lng, new IDorfak1() {

                @Override
                public void call(Object value) {
                    if (pointLat != lat || pointLng != lng)
                        return;
                    address = value.toString();
                    addressOrginal = address;
                    handler.sendEmptyMessage(1);
                }


            });
            // The neighbourhood answer does not go through the handler, so it may arrive before or
            // after the address. Accept returns whatever has arrived by then.
            LocationHelper.getNeighbourhood(getBaseContext(), lat, lng, new IDorfak1() {
                @Override
                public void call(Object value) {
                    if (pointLat != lat || pointLng != lng)
                        return;
                    neighbourhood = value.toString();
                }
            });


        } catch (Exception e) {

            e.printStackTrace();
            // The message is only queued. When this runs on the main thread, address and
            // addressOrginal are therefore cleared before the handler reads them.
            handler.sendEmptyMessage(0);
            address = "";
            addressOrginal = "";
        }
    }

}
