/*
 * Hosts the doctor side of the app: a bottom tab bar, a right-hand navigation drawer and one
 * content frame whose fragment is swapped by loadAction. onCreate picks the starting screen from
 * intent extras, wires the buttons to onClick and builds the drawer, whose menu entries route back
 * into loadAction or, for the status entry, into changeStatus. The mf and selectedFragment fields
 * hold the fragment in the frame and the action that produced it; onResume, onBackPressed and the
 * refresh button read selectedFragment to decide what to reload. While the doctor is online or
 * busy, location fixes are posted to the server, and logout and status changes go through POST
 * requests whose replies update stored state and the UI.
 */
package com.syvovan;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.syvovan.adapter.NavDrawerListDoctorAdapter;
import com.syvovan.config.AppSetting;
import com.syvovan.data.Persistence;
import com.syvovan.domain.Action;
import com.syvovan.domain.City;
import com.syvovan.domain.Doctor;
import com.syvovan.domain.Market;
import com.syvovan.fragment.DoctorHomeFragment;
import com.syvovan.fragment.DoctorProfileFragment;
import com.syvovan.fragment.DorfakFragment;
import com.syvovan.fragment.ImagePreviewFragment;
import com.syvovan.fragment.LastOrdersFragment;
import com.syvovan.fragment.NotificationsFragment;
import com.syvovan.infrastructure.DorfakResponse;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.ui.RippleImageView;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.TextView;
import com.syvovan.ui.materialdialog.MaterialDialog;
import com.syvovan.utils.LocationHelper;
import com.syvovan.utils.LogHelper;
import com.syvovan.utils.StringHelper;
import com.syvovan.utils.UIHelper;
import com.syvovan.utils.Utils;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class DoctorMainActivity extends DorfakActivity implements View.OnClickListener, LocationListener {

    /**
     * Read with getStringExtra and parsed as an int, so callers must put a decimal string rather
     * than an int extra; 1, 3 and 6 select a screen, and any other number keeps the default.
     */
    private static final String EX_TAB = "EX_TAB";
    /**
     * Only the presence of these four extras matters; their values are never read.
     */
    public static final String EXT_ORDER_DONE = "EXT_ORDER_DONE";
    public static final String EXT_ORDER_CANCEL = "EXT_ORDER_CANCEL";
    public static final String EXT_ORDER_CONFIRM = "EXT_ORDER_CONFIRM";
    public static final String EXT_SHOW_TAB_NOTIFICATION = "EXT_SHOW_TAB_NOTIFICATION";
    /**
     * Every open, close and isDrawerOpen call uses this gravity, so the drawer must be laid out on
     * the right edge to match.
     */
    private static final int DRAWER_GRAVITY = Gravity.RIGHT;
    private static final int PERMISSION_REQUEST_CODE = 6548;


    private DrawerLayout mDrawerLayout;
    private RippleView tvDisplayName;
    private RippleView tvMob;
    private CircularImageView imgAvatar;
    private TextView tvSupply;
    private TextView txtCount;
    private View sideHeaderRoot;


    private RippleImageView btnMenu;
    private RippleView btnHome;
    private RippleView btnLastOrders;
    private RippleView btnNotifications;
    private RippleView btnProfile;
    private RippleView btnFilter;
    private RippleView btnRepair;
    private TextView txtToolbar;
    private TextView tvCity;
    private View toolbar;

    /**
     * Fragment that loadAction last placed in frame_main; onClick casts it to the filter and
     * repair fragments.
     */
    DorfakFragment mf;

    /**
     * Action of the last screen loadAction installed in the frame, or one that onCreate set
     * directly before the first load; defaults to HomeDoctor.
     */
    private Action selectedFragment = Action.HomeDoctor;
    private NavDrawerListDoctorAdapter navDrawerListDoctorAdapter;

    /**
     * Last recorded coordinates; both start at 0, so the first fix with a non-zero latitude counts
     * as a change.
     */
    private double lat = 0;
    private double lng = 0;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setStatusBarGradiant(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_main);

        toolbar = findViewById(R.id.toolbar);
        txtToolbar = findViewById(R.id.txtToolbar);
        btnMenu = findViewById(R.id.btnMenu);
        btnFilter = findViewById(R.id.btnFilter);
        tvCity = findViewById(R.id.tvCity);
        btnHome = findViewById(R.id.btnHome);
        btnLastOrders = findViewById(R.id.btnLastOrders);
        btnNotifications = findViewById(R.id.btnNotifications);
        btnProfile = findViewById(R.id.btnProfile);
        btnRepair = findViewById(R.id.btnRepair);
        txtCount = findViewById(R.id.txtCount);
        btnRefresh = findViewById(R.id.btnRefresh);

        Utils.cancelNotification(getBaseContext());

        // Example: EX_TAB "6" gives tabIndex 6 and selects Ticket; with no extra tabIndex is 0, no
        // branch matches and HomeDoctor stays.
        int tabIndex = getIntent().hasExtra(EX_TAB) ?
                Integer.parseInt(getIntent().getStringExtra(EX_TAB)) : 0;
        if (tabIndex == 1)
            selectedFragment = Action.NotificationsDOCTOR;
        else if (tabIndex == 3)
            selectedFragment = Action.HomeDoctor;
        else if (tabIndex == 6)
            selectedFragment = Action.Ticket;

        // The extra checks run in this order, so when several are present the last one decides
        // selectedFragment; for example, EXT_SHOW_TAB_NOTIFICATION plus EXT_ORDER_DONE ends on
        // LastOrdersDoctor. This branch also loads notifications at once and shows the
        // received-request message before the general load below.
        if (getIntent().hasExtra(EXT_SHOW_TAB_NOTIFICATION)) {
            selectedFragment = Action.NotificationsDOCTOR;
            loadAction(selectedFragment, null);
            showMessage(R.string.receive_reguest);
        }

        if (getIntent().hasExtra(EXT_ORDER_DONE))
            selectedFragment = Action.LastOrdersDoctor;

        if (getIntent().hasExtra(EXT_ORDER_CANCEL))
            selectedFragment = Action.NotificationsDOCTOR;

        if (getIntent().hasExtra(EXT_ORDER_CONFIRM))
            selectedFragment = Action.HomeDoctor;

        btnMenu.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnLastOrders.setOnClickListener(this);
        btnNotifications.setOnClickListener(this);
        btnProfile.setOnClickListener(this);
        btnFilter.setOnClickListener(this);
        btnRepair.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);

        // Must run before initDrawer, whose bindHeader call displays the avatar through this same
        // ImageLoader singleton.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        initDrawer();

        // Loads whatever selectedFragment ended as. A Ticket choice only opens the ticket screen
        // and returns early, leaving selectedFragment as Ticket, so the onResume that follows
        // onCreate then loads Home into the frame.
        loadAction(selectedFragment, null);

        Utils.saveLog(getApplicationContext(), Market.Easyvet, "doctorOpenApp***");
        // Sends a starting position only when the stored status is online or busy. The activity
        // itself is passed as the LocationListener, and the fix is sent only when its latitude
        // differs from the stored one.
        if (Persistence.getIsOnline(getApplicationContext()) || Persistence.getIsBUSY(getApplicationContext())) {
            Location location = LocationHelper.getAvailableLocation(getApplicationContext(), this);
            Utils.saveLog(getApplicationContext(), Market.Easyvet, "SC0***" + (location != null));
            if (location != null) {
                double newLat = location.getLatitude();
                double newLng = location.getLongitude();
                Utils.saveLog(getApplicationContext(), Market.Easyvet, "SC0.5***" + newLat + "," + newLng);
                if (newLat != lat) {
                    lat = newLat;
                    lng = newLng;
                    updateLocations();
                }
            }
        }
    }

    /**
     * Public entry point that absorbs the checked exception: on a JSONException it retries with
     * Action.Order, which matches no switch case, so the frame gets a bare DorfakFragment.
     * loadState is passed through, but the private overload never reads it.
     */
    public void loadAction(Action action, Object loadState) {
        try {
            loadAction(action, loadState, null);
        } catch (JSONException ex) {
            loadAction(Action.Order, loadState);
        }
    }

    /**
     * Posts the token and the current lat and lng fields, each turned into text by string
     * concatenation, so 35.7 becomes "35.7". The reply and any error are ignored, so a failed post
     * is not retried, and its coordinates are already stored as the current ones.
     */
    private void updateLocations() {
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String body) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("token", Persistence.getToken(getApplicationContext()));
        params.put("lat", lat + "");
        params.put("lng", lng + "");
        RequestHelper requestHelper = new RequestHelper("https://api.example");
        requestHelper.post(getApplicationContext(), "/doctor/updateLocations", responseListener, params);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Unlike onCreate, this stores the new coordinates before checking the status. A fix
        // received while offline is therefore kept without being posted, and after going online
        // nothing is posted until the latitude changes again. Only latitude is compared, so a fix
        // that changes longitude alone is not recorded.
        double newLat = location.getLatitude();
        double newLng = location.getLongitude();
        Utils.saveLog(getApplicationContext(), Market.Easyvet, "SC1***" + newLat + "," + newLng);
        if (newLat != lat) {
            lat = newLat;
            lng = newLng;
            Utils.saveLog(getApplicationContext(), Market.Easyvet, "SC2***" + Persistence.getIsOnline(getApplicationContext()) + "," + Persistence.getIsBUSY(getApplicationContext()));
            if (Persistence.getIsOnline(getApplicationContext()) || Persistence.getIsBUSY(getApplicationContext())) {
                Utils.saveLog(getApplicationContext(), Market.Easyvet, "SC2***" + Persistence.getIsOnline(getApplicationContext()) + "," + Persistence.getIsBUSY(getApplicationContext()));
                updateLocations();
            }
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

    /**
     * Hides every optional toolbar control first, so each case turns on only the controls its
     * screen needs. Cases that open a dialog or another activity return early. They leave
     * selectedFragment, the current fragment and its toolbar controls unchanged, so none of that
     * is reset for them. ContractDoctor and unknown actions break instead of returning, so a bare
     * DorfakFragment replaces the content and selectedFragment becomes that action.
     */
    private void loadAction(Action action,
                            Object loadState,
                            Object dic) throws JSONException {
        // Refreshes the city label from stored data on every load, including actions that return
        // early without changing the frame.
        setCity();
        toolbar.setVisibility(View.VISIBLE);
        FrameLayout mFl = findViewById(R.id.frame_main);
        Animation aMoveUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_up_anim);

        if (action != Action.LogoutDoctor && action != Action.Ticket && action != Action.SupportDoctor
                && action != Action.About && action != Action.Wallet) {
            mf = new DorfakFragment();
            btnFilter.setVisibility(View.GONE);
            btnRepair.setVisibility(View.GONE);
            tvCity.setVisibility(View.GONE);
            btnRefresh.setVisibility(View.GONE);
        }

        switch (action) {
            // Home sets no toolbar text here, so the title keeps whatever was last set through
            // txtToolbar or setTitleToolbar.
            case HomeDoctor:
                mf = new DoctorHomeFragment();
                selTab(btnHome, R.drawable.ic_home_24dp);
                tvCity.setVisibility(View.VISIBLE);
                break;
            case LastOrdersDoctor:
                mf = new LastOrdersFragment();
                selTab(btnLastOrders, R.drawable.ic_clipboard_text_24dp);
                txtToolbar.setText(getString(R.string.last_orders));
                btnFilter.setVisibility(View.VISIBLE);
                btnRefresh.setVisibility(View.VISIBLE);
                break;
            case NotificationsDOCTOR:
                mf = new NotificationsFragment();
                selTab(btnNotifications, R.drawable.bell_teal_24dp);
                txtToolbar.setText(getString(R.string.notifications));
                tvCity.setVisibility(View.VISIBLE);
                btnRefresh.setVisibility(View.VISIBLE);
                break;
            case ProfileDoctor:
                mf = new DoctorProfileFragment();
                selTab(btnProfile, R.drawable.ic_account_outline_24dp);
                txtToolbar.setText(getString(R.string.profile));
                btnRepair.setVisibility(View.VISIBLE);
                btnRepair.setText(getString(R.string.repair));
                break;
            // Shows the contract preview as a dialog fragment over the frame. Because this case
            // breaks, selectedFragment becomes ContractDoctor, which is not a tab screen, so the
            // next onResume reloads Home.
            case ContractDoctor:
                ImagePreviewFragment.getInstance(Doctor.getContractUrl(Persistence.getToken(this)))
                        .show(getSupportFragmentManager(), null);
                break;
            case LogoutDoctor:
                // The confirming label sits on the negative button, which starts the logout
                // request; the positive button only dismisses the dialog.
                MaterialDialog exp = new MaterialDialog(this);
                exp.setNegativeButton(R.string.exit_yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exp.dismiss();
                        logout();
                    }
                });
                exp.setPositiveButton(R.string.exit_no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exp.dismiss();
                    }
                });
                exp.setMessage(getString(R.string.exit_confirm))
                        .show();
                return;
            case Ticket:
                // The ticket and wallet URLs carry the stored token as the t query parameter.
                new TicketModalActivity().openActivity(DoctorMainActivity.this,
                        "https://api.example" + "/doctor/question/manage?t=" + Persistence.getToken(this),
                        getString(R.string.ticket));
                return;
            case SupportDoctor:
                new SupportDoctorActivity().openActivity(this);
                return;
            case About:
                new OpenModalActivity().openActivity(this, "https://api.example" + "/about",
                        getString(R.string.about));
                return;
            case Wallet:
                // Starts the in-app modal first and then an ACTION_VIEW intent for the same charge
                // URL, so both launches are requested, the view intent last.
                new OpenModalActivity().openActivity(this,
                        "https://api.example" + "/doctor/chargeAccount?t=" + Persistence.getToken(this),
                        getString(R.string.increase_inventory));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://api.example" + "/doctor/chargeAccount?t=" + Persistence.getToken(this)));
                startActivity(intent);
                return;
            default:
                break;
        }

        // Reached only by the four fragment cases, ContractDoctor and actions the switch does not
        // list. The animation, the recorded action and the replacement happen together, so
        // selectedFragment matches the newly installed fragment.
        mFl.startAnimation(aMoveUp);
        selectedFragment = action;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state, as can happen when changeStatus calls back from a network reply; such a change
        // may be lost if the activity is later restored.
        fragmentTransaction.replace(R.id.frame_main, mf).commitAllowingStateLoss();
    }

    /**
     * Blocks the screen with a non-cancelable progress dialog until the server answers. On success
     * it clears the stored session, opens the splash screen and finishes this activity. A failed
     * reply, an unparsable body or a network error only shows a message, and hideProgress runs on
     * every path.
     */
    public void logout() {
        showProgress();
        progressDialogFragment.setCancelable(false);
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String body) {
                try {
                    DorfakResponse response = new DorfakResponse(body);
                    if (response.isSuccess()) {
                        Persistence.logout(DoctorMainActivity.this);
                        new SplashActivity().openActivity(DoctorMainActivity.this);
                        finish();
                    } else {
                        showErrorMessage(response.getError());
                    }
                } catch (Exception ex) {
                    LogHelper.d("logout:" + ex.toString());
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
        RequestHelper requestHelper = new RequestHelper("https://api.example");
        requestHelper.post(this, "/doctor/logout", responseListener, params);
    }

    private void initDrawer() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent so it can be attached to the list later through addHeaderView.
        View header = inflater.inflate(R.layout.drawer_header, null);
        tvDisplayName = header.findViewById(R.id.tvDisplayName);
        tvMob = header.findViewById(R.id.tvMob);
        imgAvatar = header.findViewById(R.id.imgAvatar);
        tvSupply = header.findViewById(R.id.tvSupply);
        sideHeaderRoot = header.findViewById(R.id.sideHeaderRoot);
        tvSupply.setVisibility(View.VISIBLE);
        tvDisplayName.setOnClickListener(this);
        tvMob.setOnClickListener(this);
        imgAvatar.setOnClickListener(this);
        // Runs before the adapter is created, so this first call skips notifyDataSetChanged.
        bindHeader();
        ListView drawerList = findViewById(R.id.list_slidermenu);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // The drawer takes three quarters of the screen width, so 1080 px gives 810 px; the cast
        // drops any fraction.
        int drawerWidth = (int) (UIHelper.getScreenWidth(this) * 3f / 4f);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerList.getLayoutParams();
        params.width = drawerWidth;
        drawerList.setLayoutParams(params);

        navDrawerListDoctorAdapter = new NavDrawerListDoctorAdapter(getApplicationContext());
        navDrawerListDoctorAdapter.setMainMenuListener(new NavDrawerListDoctorAdapter.MainMenuListener() {
            @Override
            public void onMainMenuListenerListener(Action action, String value) {
                // The status entry sends the chosen value to changeStatus and leaves the drawer
                // open; every other entry loads its action and closes the drawer.
                if (action == Action.StatusDoctor) {
                    changeStatus(value);
                } else {
                    loadAction(action, null);
                    mDrawerLayout.closeDrawer(DRAWER_GRAVITY);
                }
            }
        });
        // The header is added before setAdapter, the order ListView requires on older platform
        // releases.
        drawerList.addHeaderView(header);
        drawerList.setAdapter(navDrawerListDoctorAdapter);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                super.getToolbar(), R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                return true;
            }
        };
        // With the indicator off, the toolbar's navigation button acts as back through
        // onBackPressed; the drawer is opened by btnMenu or the options menu instead.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * isOnline is sent as given and stored as online only when it equals "1"; any other value is
     * stored as offline. On success the header is rebound and Home is reloaded. Since loadAction
     * does not read loadState, passing the value there only rebuilds Home fresh. Failures leave
     * the stored status unchanged.
     */
    public void changeStatus(final String isOnline) {
        showProgress();
        progressDialogFragment.setCancelable(false);
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String body) {
                try {
                    DorfakResponse response = new DorfakResponse(body);
                    if (response.isSuccess()) {
                        Persistence.setIsOnline(DoctorMainActivity.this, isOnline.equals("1"));
                        bindHeader();
                        loadAction(Action.HomeDoctor, isOnline);
                    } else {
                        showErrorMessage(response.getError());
                    }
                } catch (Exception ex) {
                    LogHelper.d("getCost:" + ex.toString());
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
        params.put("isOnline", isOnline);
        RequestHelper requestHelper = new RequestHelper("https://api.example");
        requestHelper.post(this, "/doctor/changeStatus", responseListener, params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item toggles the drawer and consumes the event; other items fall through to the
        // base activity.
        if (item.getItemId() == R.id.menu) {
            toggleDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen(DRAWER_GRAVITY))
            mDrawerLayout.closeDrawer(DRAWER_GRAVITY);
        else
            mDrawerLayout.openDrawer(DRAWER_GRAVITY);
    }

    /**
     * Uses only the caller activity and no state of this instance, which suits the pattern of
     * calling it on a new instance.
     */
    public void openActivity(FragmentActivity activity) {
        Intent intent = new Intent(activity, DoctorMainActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // The filter and repair branches cast mf without checks. This holds because loadAction
        // shows btnFilter only with LastOrdersFragment and btnRepair only with
        // DoctorProfileFragment, and hides both whenever it installs any other fragment.
        if (view.getId() == R.id.btnMenu) {
            toggleDrawer();
        }
        else if (view.getId() == R.id.btnHome) {
            loadAction(Action.HomeDoctor, null);
        }
        else if (view.getId() == R.id.btnNotifications) {
            loadAction(Action.NotificationsDOCTOR, null);
        }
        else if (view.getId() == R.id.btnProfile) {
            loadAction(Action.ProfileDoctor, null);
        }
        else if (view.getId() == R.id.btnLastOrders) {
            loadAction(Action.LastOrdersDoctor, null);
            // Repeats the highlight that loadAction has just applied for this tab.
            selTab((RippleView) view, R.drawable.ic_clipboard_text_24dp);
        }
        else if (view.getId() == R.id.btnFilter) {
            ((LastOrdersFragment) mf).setFilter();
        }
        else if (view.getId() == R.id.btnRepair) {
            ((DoctorProfileFragment) mf).setRepair();
        }
        else if (view.getId() == R.id.btnRefresh) {
            // Refresh rebuilds the current list screen by loading its action again. It is only
            // made visible on these two screens, and any other selection falls through with no
            // effect.
            if (selectedFragment == Action.NotificationsDOCTOR) {
                loadAction(Action.NotificationsDOCTOR, null);
            } else if (selectedFragment == Action.LastOrdersDoctor) {
                loadAction(Action.LastOrdersDoctor, null);
            }
        }
    }

    private void selTab(RippleView btnSel, int imgRes) {
        // All four tabs are reset to gray first, so exactly one is highlighted afterwards, or none
        // when btnSel is null.
        btnHome.setBackgroundResource(R.drawable.bg_tab);
        btnLastOrders.setBackgroundResource(R.drawable.bg_tab);
        btnNotifications.setBackgroundResource(R.drawable.bg_tab);
        btnProfile.setBackgroundResource(R.drawable.bg_tab);

        btnHome.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home_gray_24dp, 0, 0);
        btnLastOrders.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_clipboard_text_gray_24dp, 0, 0);
        btnNotifications.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bell_gray_24dp, 0, 0);
        btnProfile.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_account_outline_gray_24dp, 0, 0);

        btnHome.setTextColor(ContextCompat.getColor(this, R.color.gray_40));
        btnLastOrders.setTextColor(ContextCompat.getColor(this, R.color.gray_40));
        btnNotifications.setTextColor(ContextCompat.getColor(this, R.color.gray_40));
        btnProfile.setTextColor(ContextCompat.getColor(this, R.color.gray_40));

        if (btnSel != null) {
            btnSel.setBackgroundResource(R.drawable.bg_tab_sel);
            btnSel.setCompoundDrawablesWithIntrinsicBounds(0, imgRes, 0, 0);
            btnSel.setTextColor(getResources().getColor(R.color.teal300));
        }
    }


    public void setTitleToolbar(String title) {
        // An empty title is ignored and the previous text stays; a null title would throw.
        if (!title.isEmpty()) {
            txtToolbar.setText(title);
        }
    }

    private void bindHeader() {
        // Reads everything from Persistence, so calling it after a stored value changes, as
        // changeStatus and onResume do, refreshes the drawer header and menu.
        String displayName = Persistence.getDisplayName(this);
        String mob = Persistence.getMob(this);
        tvDisplayName.setText(displayName);
        tvMob.setText(mob);

        tvSupply.setText(getString(R.string.supply_x, StringHelper.formatNumber(Persistence.getSupply(this))));
        if (navDrawerListDoctorAdapter != null)
            navDrawerListDoctorAdapter.notifyDataSetChanged();
        ImageLoader.getInstance().displayImage(
                Doctor.getImgUrl(Persistence.getAvatarName(this)),
                imgAvatar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindHeader();

        // The four tab screens are kept as they are on resume. Any other recorded action, such as
        // Ticket from onCreate or ContractDoctor, makes Home load again.
        if (selectedFragment.equals(Action.HomeDoctor) ||
                selectedFragment.equals(Action.NotificationsDOCTOR) ||
                selectedFragment.equals(Action.ProfileDoctor) ||
                selectedFragment.equals(Action.LastOrdersDoctor))
            return;

        loadAction(Action.HomeDoctor, null);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then returns to Home from any other screen; only on
        // Home is it handed to Utils.scoreConfirm. super.onBackPressed is never called, so back
        // does not finish the activity here.
        if (mDrawerLayout.isDrawerOpen(DRAWER_GRAVITY)) {
            mDrawerLayout.closeDrawer(DRAWER_GRAVITY);
        } else if (selectedFragment != Action.HomeDoctor) {
            loadAction(Action.HomeDoctor, null);
            return;
        } else {
            Utils.scoreConfirm(this, AppSetting.MARKET_TYPE);
        }
    }

    /**
     * True between onStart and onStop, and already true before the first onStart.
     */
    boolean started = true;

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    public void setCountNotification(int count) {
        // Zero hides the badge; any other count is shown as its decimal text, so 12 shows "12".
        if (count == 0) {
            txtCount.setVisibility(View.GONE);
        } else {
            txtCount.setVisibility(View.VISIBLE);
            txtCount.setText(count + "");
        }
    }

    /**
     * Assigned in onCreate with the other toolbar views, before any loadAction call reads it.
     */
    private RippleImageView btnRefresh;

    public void setCity() {
        try {
            // Looks up the stored city id among the stored cities; on a JSONException the trace is
            // printed and the label keeps its previous text.
            tvCity.setText(City.getCity(Persistence.getCities(this),
                    Persistence.getCityId(this)).getTitle());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
