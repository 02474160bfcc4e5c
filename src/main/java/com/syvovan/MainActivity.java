/*
 * Runs the app's main screen: a frame that holds one fragment at a time, a row of three tab
 * buttons, toolbar buttons and a right-side navigation drawer headed by the stored user's name,
 * mobile number and avatar. Every navigation path goes through loadAction, which either swaps the
 * fragment or opens another screen or a logout dialog. These paths are the launch intent's tab,
 * tab and header taps, drawer items, callbacks from the order fragments, back presses and resumes.
 * selectedFragment and mf are the shared state: they record the current action and fragment, and
 * onBackPressed, onResume and the toolbar buttons read them to decide what to do.
 */
package com.syvovan;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvovan.adapter.NavDrawerListAdapter;
import com.syvovan.config.AppSetting;
import com.syvovan.data.Persistence;
import com.syvovan.domain.Action;
import com.syvovan.domain.City;
import com.syvovan.domain.Customer;
import com.syvovan.domain.IDorfak2;
import com.syvovan.fragment.DorfakFragment;
import com.syvovan.fragment.OrderFragment;
import com.syvovan.fragment.OrdersFragment;
import com.syvovan.fragment.ProfileFragment;
import com.syvovan.ui.RippleImageView;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.TextView;
import com.syvovan.ui.materialdialog.MaterialDialog;
import com.syvovan.utils.LocationHelper;
import com.syvovan.utils.LogHelper;
import com.syvovan.utils.UIHelper;
import com.syvovan.utils.Utils;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONException;

public class MainActivity extends DorfakActivity implements View.OnClickListener {

    /**
     * Intent extra key for the starting tab; its value must be a string holding an integer, since
     * onCreate parses it with Integer.parseInt.
     */
    public static final String EX_TAB = "EX_TAB";
    /**
     * Side the drawer is attached to; every open, close and isDrawerOpen call passes it, so the
     * drawer view in the layout is expected on this side.
     */
    private static final int DRAWER_GRAVITY = Gravity.RIGHT;

    /**
     * Action currently shown or last launched; it is set even for actions that return early, which
     * is what lets onResume and onBackPressed go back to the Order screen afterwards.
     */
    private Action selectedFragment = Action.Order;
    private int selectedItem = -1;
    private DrawerLayout mDrawerLayout;
    private RippleImageView btnMenu;
    private RippleView btnHome;
    private RippleView btnOrder;
    private RippleView btnProfile;
    private TextView tvCity;
    private TextView txtToolbar;
    private RippleView btnRepair;
    private RippleImageView btnRefresh;
    private View sideHeaderRoot;
    private RippleView tvDisplayName;
    private RippleView tvMob;
    private CircularImageView imgAvatar;
    private View toolbar;
    private static final int PERMISSION_REQUEST_CODE = 6548;

    private NavDrawerListAdapter navDrawerListAdapter;

    ImageLoader imageLoader;
    /**
     * Fragment last created by loadAction; onClick casts it to ProfileFragment and onBackPressed
     * to OrderFragment, relying on selectedFragment to say which type it holds.
     */
    DorfakFragment mf;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setStatusBarGradiant(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The image loader singleton is set up before initDrawer, because bindHeader uses
        // imageLoader to show the avatar.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();

        // With no stored city (id 0) the device location is checked, and a failure message is
        // shown if none is available.
        if (Persistence.getCityId(this) == 0)
            checkLocation();

        // Maps the tab extra to the first action: "2" gives Orders, "-1" the customer archive, "6"
        // the ticket screen, and a missing extra or any other number gives Order; text that is not
        // a number makes parseInt throw.
        int tab = 0;
        if (getIntent().hasExtra(EX_TAB)) {
            tab = Integer.parseInt(getIntent().getStringExtra(EX_TAB));
        }
        if (tab == 2)
            selectedFragment = Action.Orders;
        else if (tab == -1)
            selectedFragment = Action.Archive_Customer;
        else if (tab == 6)
            selectedFragment = Action.Ticket;
        else
            selectedFragment = Action.Order;
        // Views are looked up here, before initDrawer and loadAction, because both dereference
        // these fields at once.
        toolbar = findViewById(R.id.toolbar);
        btnMenu = (RippleImageView) findViewById(R.id.btnMenu);
        btnHome = (RippleView) findViewById(R.id.btnHome);
        btnOrder = (RippleView) findViewById(R.id.btnOrder);
        btnProfile = (RippleView) findViewById(R.id.btnProfile);
        tvCity = (TextView) findViewById(R.id.tvCity);
        txtToolbar = (TextView) findViewById(R.id.txtToolbar);
        btnRepair = (RippleView) findViewById(R.id.btnRepair);
        btnRefresh = (RippleImageView) findViewById(R.id.btnRefresh);


        btnRefresh.setRippleColor(ContextCompat.getColor(this, R.color.gray_40));
        btnMenu.setRippleColor(ContextCompat.getColor(this, R.color.gray_40));
        btnHome.setRippleColor(ContextCompat.getColor(this, R.color.gray_40));
        btnOrder.setRippleColor(ContextCompat.getColor(this, R.color.gray_40));
        btnProfile.setRippleColor(ContextCompat.getColor(this, R.color.gray_40));
        btnRepair.setRippleColor(ContextCompat.getColor(this, R.color.gray_40));

        btnMenu.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnOrder.setOnClickListener(this);
        btnProfile.setOnClickListener(this);
        btnRepair.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);

        initDrawer();

        loadAction(selectedFragment, null);
    }


    /**
     * Asks LocationHelper for a location now, passing a listener that only logs later updates;
     * only the immediate result decides whether the error message is shown.
     */
    private void checkLocation() {

        Location myLocation = LocationHelper.getAvailableLocation(MainActivity.this, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                LogHelper.d("/easyvet/map/d2");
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
        });

        if (myLocation != null) {
            LogHelper.d("/easyvet/map/d1");
        } else {
            LogHelper.d("/easyvet/map/d111");
            showErrorMessage(getString(R.string.get_location_failed));
        }

    }

    /**
     * Public entry point for every caller; if the three-argument version throws JSONException, it
     * falls back to the Order screen with the same param.
     */
    public void loadAction(Action action, Object param) {
        try {
            loadAction(action, param, null);
        } catch (JSONException e) {
            loadAction(Action.Order, param);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the toolbar takes no layout space while hidden.
     */
    public void showToolbar(boolean status){
        if(status)
            toolbar.setVisibility(View.VISIBLE);
        else
            toolbar.setVisibility(View.GONE);
    }

    /**
     * Sets the city label, then handles the action in three ways. Order, Orders and Profile build
     * a fragment and style the toolbar and tabs. Archive_Customer opens its activity and still
     * reaches the fragment swap at the end. The remaining cases open a screen or dialog and return
     * before any swap.
     */
    private void loadAction(Action action, Object param, Object param2) throws JSONException {

        setCity();
        FrameLayout frameLayout = findViewById(R.id.frame_main);
        Animation mAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_up_anim);

        // The logout dialog keeps the shown fragment, its toolbar buttons and selectedFragment.
        if (action != Action.Logout) {
            selectedFragment = action;
            // For actions that return early, mf stays this detached fragment while
            // selectedFragment names the new action, so the casts in onClick and onBackPressed are
            // not reached until Order or Profile is loaded again.
            mf = new DorfakFragment();
            // Both toolbar buttons are hidden for every other action, and only the case that needs
            // one shows it again. This keeps btnRepair visible only while ProfileFragment is shown.
            btnRepair.setVisibility(View.GONE);
            btnRefresh.setVisibility(View.GONE);
        }

        switch (action) {
            case Order:
                mf = new OrderFragment();
                ((OrderFragment) mf).setiDorfak2(new IDorfak2() {
                    @Override
                    public void call(Object obj1, Object obj2) {
                        loadAction(Action.valueOf(obj1.toString()), obj2);
                    }
                });
                txtToolbar.setText(getString(R.string.app_name));
                txtToolbar.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.logo_header, 0);
                tvCity.setVisibility(View.VISIBLE);
                // Highlights the Home tab and greys the other two.
                selTab(btnHome, R.drawable.ic_home_24dp);
                showToolbar(true);
                break;
            case Orders:
                mf = new OrdersFragment();
                ((OrdersFragment) mf).setiDorfak2(new IDorfak2() {
                    @Override
                    public void call(Object obj1, Object obj2) {
                        loadAction(Action.valueOf(obj1.toString()), obj2);
                    }
                });
                selTab(btnOrder, R.drawable.ic_clipboard_text_24dp);
                txtToolbar.setText(getString(R.string.my_orders));
                txtToolbar.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvCity.setVisibility(View.GONE);
                // Shown only on this screen; onClick also checks selectedFragment before
                // reloading.
                btnRefresh.setVisibility(View.VISIBLE);
                showToolbar(true);
                break;
            case Archive_Customer:
                // The archive opens as its own activity; because this case breaks instead of
                // returning, the frame is still replaced below by the plain DorfakFragment, and
                // onResume brings back Order on return.
                ArchiveOrdersActivity archive = new ArchiveOrdersActivity();
                archive.openActivity(this);
                break;
            case Profile:
                mf = new ProfileFragment();
                selTab(btnProfile, R.drawable.ic_account_outline_24dp);
                txtToolbar.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                txtToolbar.setText(getString(R.string.profile));
                tvCity.setVisibility(View.GONE);
                btnRepair.setVisibility(View.VISIBLE);
                // The label is reset to repair each time Profile loads, since onClick switches it
                // to the cancellation text while repair mode is on.
                btnRepair.setText(getString(R.string.repair));
                showToolbar(true);
                break;
            case About:
                OpenModalActivity aboutEsayVet = new OpenModalActivity();
                aboutEsayVet.openActivity(this, "https://vetclinic.example/about", getString(R.string.about));
                return;
            case Ticket:

                TicketModalActivity ticketModalActivity = new TicketModalActivity();
                // The stored user token is appended as the t query parameter of the ticket page
                // address.
                ticketModalActivity.openActivity(this, "https://vetclinic.example/customer/question/manage?t=" + Persistence.getToken(this), getString(R.string.ticket));
                return;
            case Support:
                SupportDoctorActivity support = new SupportDoctorActivity();
                support.openActivity(this);
                return;
            case Consultation:
                ConsultationActivity consultationActivity = new ConsultationActivity();
                consultationActivity.openActivity(this);
                return;
            case DigiVet:
                DigiVetActivity digiVet = new DigiVetActivity();
                digiVet.openActivity(this);
                return;
            case Logout:
                // The negative button carries the yes label and performs the logout: it calls
                // Persistence.logout, opens the splash screen and finishes this activity; the
                // positive button, labelled no, only dismisses.
                final MaterialDialog materialDialog = new MaterialDialog(this);
                materialDialog.setNegativeButton(R.string.exit_yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                        Persistence.logout(MainActivity.this);
                        SplashActivity splashActivity = new SplashActivity();
                        splashActivity.openActivity(MainActivity.this);
                        finish();
                    }
                });
                materialDialog.setPositiveButton(R.string.exit_no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                    }
                });
                materialDialog.setMessage(getString(R.string.exit_confirm))
                        .show();
                return;
        }

        // Runs the move-up animation on the frame as the new fragment goes in.
        frameLayout.startAnimation(mAnimation);

        selectedFragment = action;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment the frame held; commitAllowingStateLoss lets the swap
        // go through even after the activity's state was saved, in which case the change can be
        // lost if the activity is recreated.
        fragmentTransaction.replace(R.id.frame_main, mf).commitAllowingStateLoss();
    }

    /**
     * Builds the drawer: a header with the user's details and click handlers, a list three
     * quarters of the screen wide backed by the menu adapter, and a toggle whose navigation button
     * acts as back.
     */
    private void initDrawer() {
        View header = getLayoutInflater().inflate(R.layout.drawer_header, null);
        ListView mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        sideHeaderRoot = header.findViewById(R.id.sideHeaderRoot);
        tvDisplayName = (RippleView) header.findViewById(R.id.tvDisplayName);
        tvMob = (RippleView) header.findViewById(R.id.tvMob);
        imgAvatar = (CircularImageView) header.findViewById(R.id.imgAvatar);
        tvDisplayName.setOnClickListener(this);
        tvMob.setOnClickListener(this);
        imgAvatar.setOnClickListener(this);
        // bindHeader runs before navDrawerListAdapter is created, so its notifyDataSetChanged is
        // skipped on this first call.
        bindHeader();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        // Example: a 1080 px wide screen gives a drawer list 810 px wide; the int cast drops any
        // fraction.
        int width = (int) ((UIHelper.getScreenWidth(this) * 3f) / 4f);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
        params.width = width;
        mDrawerList.setLayoutParams(params);

        navDrawerListAdapter = new NavDrawerListAdapter(getApplicationContext());
        // Choosing a drawer item loads its action and then closes the drawer.
        navDrawerListAdapter.setMainMenuListener(new NavDrawerListAdapter.MainMenuListener() {
            @Override
            public void onMainMenuListenerListener(Action action, String label) {
                loadAction(action, null);
                mDrawerLayout.closeDrawer(DRAWER_GRAVITY);
            }
        });
        // The header is added before setAdapter, which older Android versions require for ListView
        // headers.
        mDrawerList.addHeaderView(header);
        mDrawerList.setAdapter(navDrawerListAdapter);

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, super.getToolbar(),
                R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                return true;
            }

        };

        // With the drawer indicator off, a click on the toolbar's navigation button goes to the
        // listener below, which runs the back logic.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item with id menu opens or closes the drawer; other items go to the superclass.
        if (item.getItemId() == R.id.menu) {
            toggleDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen(DRAWER_GRAVITY)) {
            mDrawerLayout.closeDrawer(DRAWER_GRAVITY);
        } else {
            mDrawerLayout.openDrawer(DRAWER_GRAVITY);
        }

    }

    /**
     * Starts a new MainActivity from source; like the other openActivity helpers used in
     * loadAction, it is called on a throwaway instance and reads none of its fields.
     */
    public void openActivity(FragmentActivity source) {
        source.startActivity(new Intent(source, MainActivity.class));
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnMenu)
            toggleDrawer();
        else if (v.getId() == R.id.btnHome) {
            loadAction(Action.Order, null);
        } else if (v.getId() == R.id.btnProfile) {
            loadAction(Action.Profile, null);
        } else if (v.getId() == R.id.tvMob || v.getId() == R.id.tvDisplayName || v.getId() == R.id.imgAvatar) {
            toggleDrawer();
            loadAction(Action.Profile, null);
        } else if (v.getId() == R.id.btnOrder) {
            loadAction(Action.Orders, null);
        } else if (v.getId() == R.id.btnRepair) {
            // btnRepair is only visible while Profile is shown, so mf holds a ProfileFragment
            // here; setRepair returns the new repair state, which picks the button label.
            boolean isRepair = ((ProfileFragment) mf).setRepair();
            if (isRepair)
                btnRepair.setText(getString(R.string.cancellation));
            else
                btnRepair.setText(getString(R.string.repair));
        } else if (v.getId() == R.id.btnRefresh && selectedFragment == Action.Orders) {
            loadAction(Action.Orders, null);
        }
    }

    /**
     * Resets all three tabs to the grey unselected look, then gives element the selected
     * background, the icon resId and teal text; with null, all tabs stay unselected.
     */
    private void selTab(RippleView element, int resId) {
        btnHome.setBackgroundResource(R.drawable.bg_tab);
        btnOrder.setBackgroundResource(R.drawable.bg_tab);
        btnProfile.setBackgroundResource(R.drawable.bg_tab);

        btnHome.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home_gray_24dp, 0, 0);
        btnOrder.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_clipboard_text_gray_24dp, 0, 0);
        btnProfile.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_account_outline_gray_24dp, 0, 0);

        btnHome.setTextColor(ContextCompat.getColor(this, R.color.gray_40));
        btnOrder.setTextColor(ContextCompat.getColor(this, R.color.gray_40));
        btnProfile.setTextColor(ContextCompat.getColor(this, R.color.gray_40));

        if (element != null) {
            element.setBackgroundResource(R.drawable.bg_tab_sel);
            element.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
            element.setTextColor(getResources().getColor(R.color.teal300));
        }
    }

    /**
     * Fills the drawer header from stored values: display name, mobile number and the avatar,
     * whose URL Customer.getAvatarUrl builds from the stored avatar name before imageLoader loads
     * it into imgAvatar.
     */
    private void bindHeader() {
        String displayName = Persistence.getDisplayName(this);
        String mob = Persistence.getMob(this);

        tvDisplayName.setText(displayName);
        tvMob.setText(mob);

        if (navDrawerListAdapter != null) {
            navDrawerListAdapter.notifyDataSetChanged();
        }

        String avatarUrl = Customer.getAvatarUrl(Persistence.getAvatarName(this));
        imageLoader.displayImage(avatarUrl, imgAvatar);

    }

    /**
     * Back steps out in order. It first closes an open drawer, and from any other action it
     * returns to Order. On Order, OrderFragment steps back inside itself unless it reports
     * isFirst; only then does the default back run, which leaves this screen.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(DRAWER_GRAVITY))
            mDrawerLayout.closeDrawer(DRAWER_GRAVITY);
        else if (selectedFragment != Action.Order) {
            loadAction(Action.Order, null);
        } else if (selectedFragment == Action.Order) {
            if (!((OrderFragment) mf).isFirst)
                ((OrderFragment) mf).setBack();
            else {
                super.onBackPressed();
            }
        } else {
            Utils.scoreConfirm(this, AppSetting.MARKET_TYPE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These actions open separate screens and return without swapping the fragment, yet
        // selectedFragment was already set to them; coming back here reloads Order so the tabs and
        // frame match again.
        if (selectedFragment == Action.Archive_Customer || selectedFragment == Action.Consultation || selectedFragment == Action.DigiVet ||
                selectedFragment == Action.About || selectedFragment == Action.Support || selectedFragment == Action.Ticket)
            loadAction(Action.Order, null);
    }

    /**
     * Looks up the stored city id in the stored city list and shows its title; a JSONException is
     * only printed, leaving the previous label.
     */
    public void setCity() {
        try {
            City selectedCity = City.getCity(Persistence.getCities(this), Persistence.getCityId(this));
            tvCity.setText(selectedCity.getTitle());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
