/*
 * Runs a three-step order screen: the user picks a top-level specialty from a searchable grid,
 * then a sub-specialty from a list, then fills in an address, a description, up to three photos
 * and a map position before submitting. The specialty RecyclerView swaps adapters and layout
 * managers in place, while the form ScrollView, the search bar and the page toolbar are shown or
 * hidden; setBack walks these steps in reverse. The map's camera centre is written into the shared
 * lat and lng fields, which the location picker and the requests both read. Submitting opens a
 * waiting screen and sends a multipart request, and a Handler poll and the response listener share
 * flags so the waiting screen stays up at least five seconds before the reply is acted on.
 */
package com.syvovan.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.syvovan.LocationSelectorActivity;
import com.syvovan.MainActivity;
import com.syvovan.R;
import com.syvovan.WaitingActivity;
import com.syvovan.adapter.SpecialtySeparateAdapter;
import com.syvovan.config.AppSetting;
import com.syvovan.data.Persistence;
import com.syvovan.domain.Action;
import com.syvovan.domain.City;
import com.syvovan.domain.Doctor;
import com.syvovan.domain.IDorfak1;
import com.syvovan.domain.Specialty;
import com.syvovan.infrastructure.DorfakResponse;
import com.syvovan.network.ImageLoaderHelper;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.network.volley.multipartrequest.DataPart;
import com.syvovan.ui.EditText;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.TextView;
import com.syvovan.utils.Convertor;
import com.syvovan.utils.LocationHelper;
import com.syvovan.utils.LogHelper;
import com.syvovan.utils.UIHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;

/**
 * Serves as its own click listener for every button and the map frame, and as the ready callback
 * for the child map fragment.
 */
public class OrderFragment extends DorfakFragment implements OnMapReadyCallback, View.OnClickListener {


    /**
     * Request code passed to the location picker; onActivityResult acts only on results that carry
     * this code together with RESULT_OK.
     */
    public static final int REQ_SEL_LOCATION = 1000;

    private RippleView btnBack;
    private TextView tvTitle;
    private View pageToolbar;
    private ImageView img;
    private ScrollView svSave;
    private RecyclerView rvSpecialty;
    private FrameLayout search;
    private EditText etSearch;
    private EditText txtAddress;
    private EditText txtDescription;
    private ImageView btnImg1;
    private ImageView btnImg2;
    private ImageView btnImg3;
    private RippleView btnSave;
    private RippleView btnDelImg1;
    private RippleView btnDelImg2;
    private RippleView btnDelImg3;
    private FrameLayout flMap;
    /**
     * Both managers are built once and reused: the grid shows top-level specialties, and the
     * linear one shows the children of a chosen parent.
     */
    public GridLayoutManager gridLayoutManager;
    public LinearLayoutManager linearLayoutManager;
    private SpecialtySeparateAdapter specialtySeparateAdapter;

    /**
     * Column count of the top-level grid; onCreateView lowers it to 2 on narrow screens before the
     * grid manager is built.
     */
    private int spanCount = 3;
    /**
     * The chosen parent specialty and the chosen sub-specialty; specialtyChild's id is sent as the
     * speciality parameter of the order and doctor requests.
     */
    public Specialty specialty;
    public Specialty specialtyChild;
    private GoogleMap googleMap;

    /**
     * Order position shared by the map, the location picker and the requests; it stays 0,0 until
     * initLocation, a camera move or a picker result sets it.
     */
    private double lat = 0;
    private double lng = 0;
    private SupportMapFragment mapFragment;
    private String address = "";
    private String addressOrginal = "";
    /**
     * Local file paths of the chosen photos; an empty string means the slot is empty, and save
     * uploads only non-empty slots.
     */
    public String img1Path = "";
    public String img2Path = "";
    public String img3Path = "";

    /**
     * Markers currently on the map for nearby doctors, kept so the next drawDoctorMarkers call can
     * remove them.
     */
    ArrayList<Marker> doctorMarkers=new ArrayList<>();

    /**
     * Handshake between save's wait Runnable and its response listener: waiting turns true once
     * the minimum wait has passed, hasData once any reply or error has arrived, and response holds
     * a parsed reply that came in early.
     */
    private boolean waiting=false;
    private boolean hasData=false;
    private Handler handlerWaiting;
    private Runnable runnableWaiting;
    private DorfakResponse response;
    /**
     * True after setBack has rebuilt the top-level grid; false once a parent is chosen from that
     * grid or the user leaves the form.
     */
    public boolean isFirst=false;
    /**
     * Broadcast with the WaitingActivity finish action to close the waiting screen; save sets its
     * action at the start of each run.
     */
    Intent finishIntent = new Intent();
    private ImageLoaderHelper imageLoaderHelper;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //create google map fragment on child fragment manger
        FragmentManager fm = getChildFragmentManager();
        // The map fragment is looked up by tag first, so a recreated view reuses the one the child
        // manager restored instead of stacking a second map.
        mapFragment = (SupportMapFragment) fm.findFragmentByTag("mapFragment");
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.map, mapFragment, "mapFragment");
            // Committing and then executing pending transactions adds the map fragment at once,
            // before getMapAsync asks it for the map.
            transaction.commit();
            // Execute said transactions
            fm.executePendingTransactions();
        }
        // Get called with onMapReady when map is ready
        mapFragment.getMapAsync(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_order, container, false);

        pageToolbar = view.findViewById(R.id.pageToolbar);
        btnBack = (RippleView) view.findViewById(R.id.btnBack);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        img = (ImageView) view.findViewById(R.id.img);

        svSave = (ScrollView) view.findViewById(R.id.svSave);
        rvSpecialty = (RecyclerView) view.findViewById(R.id.rvSpecialty);
        search = (FrameLayout) view.findViewById(R.id.search);
        etSearch = (EditText) view.findViewById(R.id.etSearch);
        txtAddress = (EditText) view.findViewById(R.id.txtAddress);
        txtDescription = (EditText) view.findViewById(R.id.txtDescription);
        btnImg1 = (ImageView) view.findViewById(R.id.btnImg1);
        btnImg2 = (ImageView) view.findViewById(R.id.btnImg2);
        btnImg3 = (ImageView) view.findViewById(R.id.btnImg3);
        btnSave = (RippleView) view.findViewById(R.id.btnSave);
        btnDelImg1 = (RippleView) view.findViewById(R.id.btnDelImg1);
        btnDelImg2 = (RippleView) view.findViewById(R.id.btnDelImg2);
        btnDelImg3 = (RippleView) view.findViewById(R.id.btnDelImg3);
        flMap = (FrameLayout) view.findViewById(R.id.flMap);

        // The back button stays hidden on the top-level grid and is shown once a specialty is
        // chosen.
        btnBack.setVisibility(View.GONE);

        btnBack.setOnClickListener(this);
        btnImg1.setOnClickListener(this);
        btnImg2.setOnClickListener(this);
        btnImg3.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnDelImg1.setOnClickListener(this);
        btnDelImg2.setOnClickListener(this);
        btnDelImg3.setOnClickListener(this);
        flMap.setOnClickListener(this);

        imageLoaderHelper = new ImageLoaderHelper(dorfakActivity, false, true);


        final int screenWidth = UIHelper.getScreenWidth(dorfakActivity);
        // The grid keeps 3 columns unless the screen width in dp is below two minimum column
        // widths. For example, if MinColumnWidth were 160, a 320dp screen would keep 3 columns and
        // a 300dp screen would drop to 2.
        if (Convertor.pxToDp(dorfakActivity, screenWidth) < (AppSetting.MinColumnWidth * 2)) {
            spanCount = 2;
        }

        linearLayoutManager = new LinearLayoutManager(dorfakActivity, RecyclerView.VERTICAL, false);
        gridLayoutManager = new GridLayoutManager(dorfakActivity, spanCount);
        rvSpecialty.setLayoutManager(gridLayoutManager);

        try {
            // Parent id 0, an empty title, true and an empty filter build the top-level list; a
            // chosen specialty's id and title with false build its children.
            specialtySeparateAdapter = new SpecialtySeparateAdapter(this,0, "", true, "");
            TextWatcher tw = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    try {
                        // Every edit rebuilds the top-level adapter with the typed text as its
                        // last argument, so the selection listener must be attached again to each
                        // new adapter instance.
                        specialtySeparateAdapter = new SpecialtySeparateAdapter(OrderFragment.this,0,"",true,s.toString());
                        rvSpecialty.setAdapter(specialtySeparateAdapter);
                        specialtySeparateAdapter.setiSelSpecialty(new IDorfak1() {
                            @Override
                            public void call(Object data) {
                                try {
                                    // The data arrives as a JSON string that Specialty parses; a
                                    // JSONException is only printed and leaves the screen as it
                                    // was.
                                    specialty = new Specialty(data.toString());
                                    rvSpecialty.setLayoutManager(linearLayoutManager);
                                    specialtySeparateAdapter = new SpecialtySeparateAdapter(OrderFragment.this, specialty.getId(), specialty.getTitle(),false, "");
                                    specialtySeparateAdapter.setiSelSpecialty(new IDorfak1() {
                                        @Override
                                        public void call(Object data) {
                                            try {
                                                // Choosing a sub-specialty ends the picker: the list
                                                // is hidden and the order form takes its place.
                                                specialtyChild = new Specialty(data.toString());
                                                rvSpecialty.setVisibility(View.GONE);
                                                svSave.setVisibility(View.VISIBLE);
                                                btnBack.setVisibility(View.VISIBLE);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    rvSpecialty.setLayoutManager(linearLayoutManager);
                                    rvSpecialty.setAdapter(specialtySeparateAdapter);
                                    search.setVisibility(View.GONE);
                                    pageToolbar.setVisibility(View.VISIBLE);
                                    ((MainActivity) dorfakActivity).showToolbar(false);
                                    tvTitle.setText(specialty.getTitle());
                                    btnBack.setVisibility(View.VISIBLE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

            };
            etSearch.addTextChangedListener(tw);
            rvSpecialty.setAdapter(specialtySeparateAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Handles parent selection on the unfiltered grid: the adapter is replaced with that
        // parent's children, the search bar is hidden, and the page toolbar shows the parent's
        // title and image in place of the main toolbar.
        specialtySeparateAdapter.setiSelSpecialty(new IDorfak1() {
            @Override
            public void call(Object data) {
                try {
                    specialty = new Specialty(data.toString());
                    // Children are shown one per row, so the manager switches from grid to linear
                    // before the child adapter is set.
                    rvSpecialty.setLayoutManager(linearLayoutManager);
                    specialtySeparateAdapter = new SpecialtySeparateAdapter(OrderFragment.this, specialty.getId(), specialty.getTitle(), false, "");
                    specialtySeparateAdapter.setiSelSpecialty(new IDorfak1() {
                        @Override
                        public void call(Object data) {
                            try {
                                specialtyChild = new Specialty(data.toString());
                                rvSpecialty.setVisibility(View.GONE);
                                svSave.setVisibility(View.VISIBLE);
                                btnBack.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    rvSpecialty.setAdapter(specialtySeparateAdapter);
                    search.setVisibility(View.GONE);
                    pageToolbar.setVisibility(View.VISIBLE);
                    ((MainActivity) dorfakActivity).showToolbar(false);
                    tvTitle.setText(specialty.getTitle());
                    // The loader is given img as its target view; both result callbacks are empty,
                    // so a failed image load changes nothing else on screen.
                    imageLoaderHelper.load(img, null, specialty.getImgSrc(), new ImageLoaderHelper.IListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }
                    });

                    btnBack.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        ((MainActivity) dorfakActivity).showToolbar(true);
        return view;
    }

    /**
     * Sets lat and lng before the first camera move. It uses a location from LocationHelper when
     * one is available, otherwise the persisted current city's coordinates, and the LAT_RASHT and
     * LNG_RASHT constants if the city data fails to parse.
     */
    private void initLocation() {
        // Whenever this listener receives a non-null location, it overwrites lat and lng and
        // animates the map there at zoom 15; it needs googleMap already set.
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                if (location != null) {
                    lat = location.getLatitude();
                    lng = location.getLongitude();

                    LatLng latLng = new LatLng(lat, lng);
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng)
                            .zoom(15f)
                            .bearing(0).tilt(0).build();

                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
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
        Location location = LocationHelper.getAvailableLocation(dorfakActivity, locationListener);
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        } else {

            try {
                City city = City.getCity(Persistence.getCities(dorfakActivity), Persistence.getCityId(dorfakActivity));
                lat = city.getLat();
                lng = city.getLng();
            } catch (JSONException e) {
                e.printStackTrace();
                lat = AppSetting.LAT_RASHT;
                lng = AppSetting.LNG_RASHT;
            }
        }
    }

    /**
     * Dispatches by view id; the three image buttons share changeImage, which reads the id again
     * to know which slot to fill.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            setBack();
        } else if (v.getId() == R.id.btnImg1) {
            changeImage(v);
        } else if (v.getId() == R.id.btnImg2) {
            changeImage(v);
        } else if (v.getId() == R.id.btnImg3) {
            changeImage(v);
        } else if (v.getId() == R.id.btnSave) {
            save();
        } else if (v.getId() == R.id.btnDelImg1) {
            // Clearing a slot's path drops that photo from the next upload; the delete button
            // hides itself and the slot shows the plus icon again.
            img1Path = "";
            v.setVisibility(View.INVISIBLE);
            btnImg1.setImageResource(R.drawable.ic_plus_50dp);
        } else if (v.getId() == R.id.btnDelImg2) {
            img2Path = "";
            v.setVisibility(View.INVISIBLE);
            btnImg2.setImageResource(R.drawable.ic_plus_50dp);
        } else if (v.getId() == R.id.btnDelImg3) {
            img3Path = "";
            v.setVisibility(View.INVISIBLE);
            btnImg3.setImageResource(R.drawable.ic_plus_50dp);
        } else if (v.getId() == R.id.flMap) {
            // Opens the location picker with the current position and the chosen sub-specialty as
            // a string; the picked point comes back through onActivityResult under
            // REQ_SEL_LOCATION.
            LocationSelectorActivity locationSelectorActivity = new LocationSelectorActivity();
            locationSelectorActivity.openActivityForResult(this, lat, lng, specialtyChild.toString(), REQ_SEL_LOCATION);
        }
    }

    /**
     * Steps back one level. From the order form it returns to the sub-specialty list, which is
     * still the adapter; from the list it builds a fresh top-level grid and restores the search
     * bar and the main toolbar.
     */
    public void setBack() {
        // A visible form means a sub-specialty was chosen, so only visibility changes here; the
        // child adapter and the linear manager stay in place.
        if (svSave.getVisibility() == View.VISIBLE) {
            svSave.setVisibility(View.GONE);
            rvSpecialty.setVisibility(View.VISIBLE);
            pageToolbar.setVisibility(View.VISIBLE);
            ((MainActivity) dorfakActivity).showToolbar(false);
            isFirst = false;
        } else {
            ((MainActivity) dorfakActivity).showToolbar(true);
            pageToolbar.setVisibility(View.GONE);
            search.setVisibility(View.VISIBLE);
            tvTitle.setText(getString(R.string.choiceSpecialty));
            rvSpecialty.setLayoutManager(gridLayoutManager);
            try {
                specialtySeparateAdapter = new SpecialtySeparateAdapter(this,0, "", true, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A new adapter instance replaces the old one, so the parent and child selection
            // listeners must be attached to it again.
            specialtySeparateAdapter.setiSelSpecialty(new IDorfak1() {
                @Override
                public void call(Object data) {
                    try {
                        specialty = new Specialty(data.toString());
                        rvSpecialty.setLayoutManager(linearLayoutManager);
                        specialtySeparateAdapter = new SpecialtySeparateAdapter(OrderFragment.this, specialty.getId(), specialty.getTitle(), false, "");
                        specialtySeparateAdapter.setiSelSpecialty(new IDorfak1() {
                            @Override
                            public void call(Object data) {
                                try {
                                    specialtyChild = new Specialty(data.toString());
                                    rvSpecialty.setVisibility(View.GONE);
                                    svSave.setVisibility(View.VISIBLE);
                                    ((MainActivity) dorfakActivity).showToolbar(false);
                                    btnBack.setVisibility(View.VISIBLE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        rvSpecialty.setAdapter(specialtySeparateAdapter);
                        search.setVisibility(View.GONE);
                        pageToolbar.setVisibility(View.VISIBLE);
                        ((MainActivity) dorfakActivity).showToolbar(false);
                        tvTitle.setText(specialty.getTitle());

                        imageLoaderHelper.load(img, null, specialty.getImgSrc(), new ImageLoaderHelper.IListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }
                        });
                        btnBack.setVisibility(View.VISIBLE);
                        isFirst = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            rvSpecialty.setAdapter(specialtySeparateAdapter);
            // Marks that the screen is back at the top-level grid.
            isFirst = true;
        }
    }

    /**
     * Checks the address, then runs two paths side by side: a Handler Runnable that keeps the
     * waiting screen up for at least five seconds, and a multipart request whose listener stores
     * or handles the reply. Whichever path finds the other already done closes the waiting screen
     * with finishIntent and acts on the reply.
     */
    public void save() {
        finishIntent.setAction(WaitingActivity.EX_FINISH);
        String address = txtAddress.getText().toString();
        String description = txtDescription.getText().toString();


        // An empty address stops the save before the waiting screen or the request starts.
        if (address.isEmpty()) {
            showErrorMessage(getString(R.string.enter_address));
            return;
        }
        // First runs after minimumWait and, if no reply has come yet, sets waiting and polls again
        // every 1000 ms. Example: a reply at 2 s is only stored and handled here at 5 s; a reply
        // at 6.5 s finds waiting true and is handled at once by the listener, which also removes
        // the poll queued for 7 s.
        runnableWaiting = new Runnable() {
            @Override
            public void run() {
                waiting = true;
                if (hasData) {
                    handlerWaiting.removeCallbacks(runnableWaiting);

                    dorfakActivity.sendBroadcast(finishIntent);
                    if (response == null) {
                        // A failed request has shown its error already; only the wait screen closes.
                    } else if (response.isSuccess()) {
                        ((MainActivity)dorfakActivity).loadAction(Action.Orders,null);
                    } else {
                        // A failed reply whose data is the string N still opens the orders page,
                        // and its error message is shown either way.
                        if (response.getData() != null) {
                            if (response.getData().equals("N")) {
                                ((MainActivity)dorfakActivity).loadAction(Action.Orders,null);

                            }
                        }
                        showErrorMessage(response.getError());
                    }
                    // Resetting the shared state lets a later save start from a clean handshake.
                    response = null;
                    hasData = false;
                    waiting=false;
                } else {
                    handlerWaiting.postDelayed(this, 1000);
                }
            }
        };

        // 5000 ms is the shortest time the waiting screen stays open, since the Runnable's first
        // check comes only then.
        int minimumWait = 5 * 1000;
        // The Handler binds to the calling thread's looper, which is the UI thread when save runs
        // from onClick.
        handlerWaiting = new Handler();
        handlerWaiting.postDelayed(runnableWaiting, minimumWait);
        WaitingActivity waitingActivity = new WaitingActivity();
        waitingActivity.openActivity(dorfakActivity);

        ResponseListener  responseListener = new ResponseListener() {
            @Override
            public void onResponse(String res) {

                // hasData is set before parsing, so even a reply that fails to parse stops the
                // Runnable's polling at its next run.
                hasData = true;
                try {
                    response = new DorfakResponse(res);
                    // A true waiting flag means the minimum wait is over and the Runnable is only
                    // polling, so the reply is handled here and the queued poll is cancelled.
                    // Otherwise the parsed reply is left in response for the Runnable.
                    if (waiting) {
                        handlerWaiting.removeCallbacks(runnableWaiting);
                        dorfakActivity.sendBroadcast(finishIntent);
                        if (response.isSuccess()) {
                            ((MainActivity)dorfakActivity).loadAction(Action.Orders,null);

                        } else {
                            if (response.getData() != null) {
                                if (response.getData().equals("N")) {
                                    ((MainActivity)dorfakActivity).loadAction(Action.Orders,null);

                                }
                            }
                            showErrorMessage(response.getError());
                        }
                        waiting=false;
                        hasData = false;
                    }
                } catch (Exception e) {
                    // Any exception while parsing or handling the reply is logged and shown as a
                    // generic error.
                    hasData = true;
                    LogHelper.d("/order/new:" + e.toString());
                    showErrorMessage(R.string.error_happend);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only mark hasData and report the error; response is not set here,
                // so the Runnable closes the waiting screen without navigating.
                hasData = true;
                showErrorMessage(error);
            }
        };

        try {
            // Numbers become strings by concatenation with an empty string, so a latitude of
            // 37.2809 is sent as 37.2809 and an id of 12 as 12.
            Map<String, String> params = new HashMap();
            params.put("token", Persistence.getToken(dorfakActivity));
            params.put("address", address);
            params.put("description", description);
            params.put("lat", lat + "");
            params.put("lng", lng + "");
            params.put("speciality", specialtyChild.getId() + "");

            Map<String, DataPart> byteData = new HashMap();
            // Each non-empty slot becomes one JPEG part named image1 to image3 with a random
            // integer file name, for example -18342.jpg, since nextInt can be negative; empty
            // slots are left out.
            if (!img1Path.isEmpty()) {
                byteData.put("image1", new DataPart(new Random().nextInt() + ".jpg", RequestHelper.getFileDataFromPath(img1Path), "image/jpeg"));
            }
            if (!img2Path.isEmpty()) {
                byteData.put("image2", new DataPart(new Random().nextInt() + ".jpg", RequestHelper.getFileDataFromPath(img2Path), "image/jpeg"));
            }
            if (!img3Path.isEmpty()) {
                byteData.put("image3", new DataPart(new Random().nextInt() + ".jpg", RequestHelper.getFileDataFromPath(img3Path), "image/jpeg"));
            }
            // The device description joins brand, manufacturer, model and SDK level with single
            // spaces.
            params.put("device", Build.BRAND + " " + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.SDK_INT);
            // Without the READ_PHONE_STATE permission, device_id is sent as an empty string; with
            // it, the value is Settings.Secure.ANDROID_ID.
            if (ActivityCompat.checkSelfPermission(dorfakActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                params.put("device_id", "");
            } else {
                params.put("device_id", Settings.Secure.getString(dorfakActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
            }

            RequestHelper requestHelper = new RequestHelper("https://orders-api.example");
            requestHelper.postMultipart(dorfakActivity, "/order/new", responseListener, params, byteData);
        } catch (Exception ex) {
            // Any exception while building or sending the request sets hasData, so the Runnable
            // still closes the waiting screen, and the exception is reported.
            hasData = true;
            showErrorMessage(ex);
        }
    }

    private void changeImage(final View v) {
        ImageSelectorFragment imageSelectorFragment = ImageSelectorFragment.getInstance(getString(R.string.change_image));
        imageSelectorFragment.setiImageSelector(new ImageSelectorFragment.IImageSelector() {
            @Override
            public void onImageSelect(String path) {
                if (path != null) {

                    if (v.getId() == R.id.btnImg1) {
                        img1Path = path;
                        imageLoaderHelper.load(btnImg1, "file://" + img1Path, 600, 800, ImageView.ScaleType.CENTER_CROP);
                        btnDelImg1.setVisibility(View.VISIBLE);
                    }
                    if (v.getId() == R.id.btnImg2) {
                        img2Path = path;
                        imageLoaderHelper.load(btnImg2, "file://" + img2Path, 600, 800, ImageView.ScaleType.CENTER_CROP);
                        btnDelImg2.setVisibility(View.VISIBLE);
                    }
                    if (v.getId() == R.id.btnImg3) {
                        img3Path = path;
                        imageLoaderHelper.load(btnImg3, "file://" + img3Path, 600, 800, ImageView.ScaleType.CENTER_CROP);
                        btnDelImg3.setVisibility(View.VISIBLE);                    }

                }
            }
        });
        imageSelectorFragment.show(dorfakActivity.getSupportFragmentManager(), null);
    }

    private void setLocale() {
        // set locale to Farsi
        Locale locale = new Locale("fa");
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        dorfakActivity.getBaseContext().getResources().updateConfiguration(configuration, dorfakActivity.getResources().getDisplayMetrics());
    }

    public void onMapReady(GoogleMap googleMap) {
        // The map must be stored before initLocation runs, because its location listener
        // animates this same map.
        this.googleMap = googleMap;

        initLocation();

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // The map starts at zoom 17 on whatever position initLocation chose, closer than the zoom
        // 15 used by the location listener.
        LatLng latLng = new LatLng(lat, lng);

        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng)
                .zoom(17f).bearing(0)
                .tilt(0).build();

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // Keeps lat and lng equal to the map centre after every camera move, so panning the map
        // sets the order position without opening the picker.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                LatLng latLng = cameraPosition.target;
                lat = latLng.latitude;
                lng = latLng.longitude;
            }
        });
    }

    private void setAddress() {
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.getWhen() == 0) {
                    address = "";
                }

                if (!TextUtils.isEmpty(addressOrginal)) {
                    getBestDoctors();


                    txtAddress.setText(address);
                } else {
                    txtAddress.setText(R.string.out_of_range);
                }
                return false;
            }
        });
        try {
            LocationHelper.getAddress(dorfakActivity.getBaseContext(), lat, lng, new IDorfak1() {
                @Override
                public void call(Object data) {
                    address = data.toString();
                    addressOrginal = address;
                    handler.sendEmptyMessage(1);
                }
            });
        } catch (Exception eee) {
            eee.printStackTrace();
            handler.sendEmptyMessage(0);
            address = "";
            addressOrginal = "";
        }
    }

    /**
     * Asks the server for doctors near the current lat and lng for the chosen sub-specialty and
     * draws the returned list as markers; parse failures and network errors are shown as messages.
     */
    private void getBestDoctors(){
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String res) {
                try {
                    ArrayList<Doctor> doctors = Doctor.getList(res);
                    drawDoctorMarkers(doctors);
                } catch (Exception e) {
                    LogHelper.d("sendCode:" + e.toString());
                    showErrorMessage(R.string.error_happend);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorMessage(error);
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("token", Persistence.getToken(dorfakActivity));
        params.put("lat", lat + "");
        params.put("lng", lng + "");
        params.put("speciality", specialtyChild.getId() + "");

        RequestHelper requestHelper = new RequestHelper("https://orders-api.example");
        requestHelper.post(dorfakActivity, "/order/get_best_doctors", responseListener, params);
    }

    /**
     * Replaces rather than adds: earlier markers are removed and the list cleared first, so
     * repeated calls never stack markers. Each doctor then gets one marker at its coordinates with
     * the doctor icon, and its info window is opened.
     */
    private void drawDoctorMarkers(List<Doctor> doctors){
        // Remove previous markers
        for(Marker marker:doctorMarkers){
            marker.remove();
        }
        doctorMarkers.clear();

        // Put new markers on map
        int resId = R.drawable.ic_marker_source_doctor_64dp;
        for(Doctor doctor:doctors){
            LatLng postion = new LatLng(doctor.getLat(), doctor.getLng());
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(postion)
                    .icon(BitmapDescriptorFactory.fromResource(resId)));
            marker.showInfoWindow();
            doctorMarkers.add(marker);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK together with REQ_SEL_LOCATION is handled; other codes and cancelled
        // results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_SEL_LOCATION:
                    // Missing extras fall back to the LAT_RASHT and LNG_RASHT constants, and the
                    // returned address text replaces the address field.
                    lat = data.getDoubleExtra(LocationSelectorActivity.LAT, AppSetting.LAT_RASHT);
                    lng = data.getDoubleExtra(LocationSelectorActivity.LNG, AppSetting.LNG_RASHT);
                    String address = data.getStringExtra(LocationSelectorActivity.ADDRESS);
                    txtAddress.setText(address);

                    LatLng latLng = new LatLng(lat, lng);

                    CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng)
                            .zoom(17f).bearing(0)
                            .tilt(0).build();

                    // The map moves to the picked point at zoom 17; as the camera changes, the
                    // camera listener writes the map centre back into lat and lng.
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    // The camera listener is set again with the same behaviour as in onMapReady,
                    // replacing the earlier one.
                    googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            LatLng latLng = cameraPosition.target;
                            lat = latLng.latitude;
                            lng = latLng.longitude;
                        }
                    });
                    break;
            }
        }
    }

}
