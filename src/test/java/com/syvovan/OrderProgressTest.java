/*
 * Runs a customer's order end to end against the test server. setUpDoctor registers an online
 * doctor and a customer through the server's HTTP API and stores the customer's login in the app.
 * order places one order and has the doctor offer on it, and openInProgress drives the app from
 * the splash to that order's in-progress screen. The tests then check map tracking, calling,
 * finishing with a rating, cancelling with a reason, a screen whose order failed to load, a
 * refusal from the server and archive paging. Static helpers read the map's camera and markers,
 * list rows, drawer entries and shown fragments.
 */
package com.syvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.syvovan.domain.OrderStatus;
import com.syvovan.fragment.CancelOrderFragment;
import com.syvovan.fragment.ConfirmFragment;
import com.syvovan.fragment.ScoreFragment;
import com.syvovan.ui.EditText;
import com.syvovan.ui.ScoreView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** A customer's order in progress, tracked, done and rated or cancelled, and the archive. */
public class OrderProgressTest extends AppTest {
    /**
     * The order is placed at this point and the doctor registers here too, so both start at the
     * same place.
     */
    static final double LAT = 37.2804, LNG = 49.5808;
    /**
     * Tokens from the server's answers, used by every later API call made for the doctor or the
     * customer.
     */
    String doctorMob, doctorToken, customerToken;
    /**
     * The doctor's id, read from their profile, needed when the customer confirms an offer.
     */
    int doctorId;
    /**
     * The intent MainActivity started for the in-progress screen, kept so a result can be handed
     * back against it.
     */
    Intent opened;

    @Before
    public void setUpDoctor() throws Exception {
        // Each number is verified with the code read from the server's SMS before it registers.
        doctorMob = newMobile();
        post("/sendCode", "mob", doctorMob);
        post("/verificationMob", "mob", doctorMob, "code", smsCode(doctorMob), "device_id", "");
        // Registration answers with the token under d.t, and the doctor's id comes from a separate
        // profile call.
        doctorToken = new JSONObject(post("/doctor/register", "id", "0", "name", "دکتر رضایی", "mob", doctorMob,
                "cityId", "1", "lat", "" + LAT, "lng", "" + LNG, "specialties", "11")).getJSONObject("d").getString("t");
        doctorId = new JSONObject(post("/doctor/profileForDoctor/" + doctorToken)).getJSONObject("d").getInt("i");
        post("/doctor/changeStatus", "token", doctorToken, "isOnline", "1");
        String mob = newMobile();
        post("/sendCode", "mob", mob);
        post("/verificationMob", "mob", mob, "code", smsCode(mob), "device_id", "");
        post("/customer/register", "name", "مریم", "address", "گلسار", "mob", mob, "cityId", "1");
        JSONObject account = signIn(mob);
        customerToken = account.getString("t");
        // storeLogin writes the customer's session into the app, so screens built later start
        // signed in.
        storeLogin(account);
    }

    /** Places an order as the customer, offered on by the doctor, accepted when asked; returns {i, t}. */
    JSONObject order(boolean accept) throws Exception {
        // The order is placed at the doctor's own point, with speciality 11 as the doctor
        // registered.
        JSONObject placed = new JSONObject(post("/order/new", "token", customerToken, "address", "خیابان گلسار",
                "description", "واکسن", "lat", "" + LAT, "lng", "" + LNG, "speciality", "11")).getJSONObject("d");
        int id = placed.getInt("i");
        post("/order/suggest", "token", doctorToken, "orderId", "" + id);
        // Without accept the order is offered but not confirmed; the paging test cancels such
        // orders.
        if (accept) post("/order/confirm", "token", customerToken, "orderId", "" + id, "doctorId", "" + doctorId);
        return placed;
    }

    /** Opens the Orders tab, its in-progress list, and the first order there. */
    InProgressOrderActivity openInProgress(MainActivity[] main) {
        // The array hands MainActivity back to the caller, which later needs it for results and
        // the drawer.
        main[0] = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        click(main[0], R.id.btnOrder);
        waitUntil(() -> main[0].findViewById(R.id.vLoading).getVisibility() == View.GONE); // the new orders' answer first
        click(main[0], R.id.btnDone);
        RecyclerView list = main[0].findViewById(R.id.rvList);
        waitUntil(() -> list.getChildCount() > 0);
        // Tapping the first row's title opens the order; Robolectric only records the started
        // intent, so that intent is used below to build the screen.
        list.getChildAt(0).findViewById(R.id.tvTitle).performClick();
        opened = shadowOf(main[0]).getNextStartedActivity();
        InProgressOrderActivity screen = Robolectric.buildActivity(InProgressOrderActivity.class, opened).setup().get();
        // A non-empty name shows that the order's details have loaded.
        waitUntil(() -> ((TextView) screen.findViewById(R.id.tvName)).getText().length() > 0);
        return screen;
    }

    static GoogleMap map(Activity activity) {
        // getMapAsync delivers the map through a callback posted to the main looper, so it is
        // caught in a one-element array and waited for.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitUntil(() -> map[0] != null);
        return map[0];
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static List<Marker> markers(GoogleMap map) throws Exception {
        // The map keeps its markers in a private list that addMarker hands to each new Marker, and
        // reflection reads that list since the map has no getter.
        Field field = GoogleMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        return (List<Marker>) field.get(map);
    }

    /** The first row of the activity's list, once shown. */
    static View firstRow(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rvList);
        waitUntil(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /** Taps the drawer row with this title and builds the screen it opens. */
    static <T extends Activity> T drawer(MainActivity main, int title, Class<T> type) {
        ListView list = main.findViewById(R.id.list_slidermenu);
        // Each row is built fresh with getView and a null convertView, and every row whose title
        // matches is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.txtTitle);
            if (row != null && row.getText().toString().equals(main.getString(title))) row.performClick();
        }
        // Idling the main looper lets the click's work finish before the next screen is read; with
        // a null type the helper only clicks.
        shadowOf(Looper.getMainLooper()).idle();
        return type == null ? null : next(main, type);
    }

    static String at(GoogleMap map) {
        // Double concatenation drops trailing zeros, so the position 37.2980,49.5870 reads
        // 37.298,49.587.
        return map.getCameraPosition().target.latitude + "," + map.getCameraPosition().target.longitude;
    }

    static <T extends Fragment> T shown(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the type once any of them is attached.
        waitUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast)
                .findFirst().get();
    }

    @Test
    public void acceptedOrderIsShownTrackedDoneAndRatedThenSeenOnTheProfile() throws Exception {
        order(true);
        // The doctor moves north of the order, and the screen is expected to pick this up later.
        post("/doctor/updateLocations", "token", doctorToken, "lat", "37.2980", "lng", "49.5870");
        MainActivity[] main = new MainActivity[1];
        InProgressOrderActivity screen = openInProgress(main);
        assertEquals("دکتر رضایی", text(screen, R.id.tvName));
        assertEquals("واکسیناسیون سگ", text(screen, R.id.tvChild));
        GoogleMap map = map(screen);
        // The map first centres on the order itself.
        assertEquals(LAT + "," + LNG, at(map));
        // Advancing the main looper's clock by 20 seconds lets delayed work there run, after which
        // the camera is expected at the doctor's new position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitUntil(() -> at(map).equals("37.298,49.587"));

        click(screen, R.id.btnCall);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The expected number is the doctor's mobile with its first character replaced by 0: a
        // number 4567 would give tel:0567.
        assertEquals("tel:0" + doctorMob.substring(1), dial.getDataString());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        // The device is put at the order's point, so the tracker measures from there to the
        // doctor.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        click(screen, R.id.mapParent);
        OrderTrackerActivity tracker = next(screen, OrderTrackerActivity.class);
        // With a Persian locale, distance and time come in Persian digits. The two points are
        // about 0.0176 degrees of latitude apart, close to 2 km.
        assertEquals("fa", tracker.getResources().getConfiguration().locale.getLanguage());
        waitUntil(() -> !text(tracker, R.id.txtPlaceDistance).equals("-"));
        assertEquals("۲.۰ کیلومتر", text(tracker, R.id.txtPlaceDistance));
        assertEquals("۴ دقیقه", text(tracker, R.id.txtTimeDistance));
        // The tracker's map holds two markers, and its camera sits at the doctor's position.
        assertEquals(2, markers(map(tracker)).size());
        assertEquals("37.298,49.587", at(map(tracker)));

        click(screen, R.id.btnDone);
        // Done asks for confirmation first, and OK then brings up the rating fragment.
        shown(screen, ConfirmFragment.class).getView().findViewById(R.id.btnOk).performClick();
        // The score view's fourth child, index 3, gives the score read back as 4.0 in the archive
        // and 4 on the profile.
        ScoreFragment score = shown(screen, ScoreFragment.class);
        ((ViewGroup) score.getView().findViewById(R.id.vScore)).getChildAt(3).performClick();
        ((EditText) score.getView().findViewById(R.id.etScore)).setText("خوب بود");
        score.getView().findViewById(R.id.btnSave).performClick();
        waitUntil(screen::isFinishing);
        // The result intent carries the new status by enum name for the screen that opened this
        // one.
        assertEquals(OrderStatus.DONE.name(), shadowOf(screen).getResultIntent().getStringExtra("REQ_STATUS"));

        // The archive is reached through the drawer entry titled archive_request.
        ArchiveOrdersActivity archive = drawer(main[0], R.string.archive_request, ArchiveOrdersActivity.class);
        View row = firstRow(archive);
        assertEquals("انجام شده", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("4.0", ((TextView) row.findViewById(R.id.tvScore)).getText().toString());
        // Tapping the doctor's name opens their profile, whose comment list must hold the review
        // just saved.
        row.findViewById(R.id.tvName).performClick();
        DoctorProfileActivity profile = next(archive, DoctorProfileActivity.class);
        waitUntil(() -> text(profile, R.id.tvName).length() > 0);
        click(profile, R.id.btnComment);
        View review = firstRow(profile);
        assertEquals("خوب بود", ((TextView) review.findViewById(R.id.tvBody)).getText().toString());
        assertEquals(4f, ((ScoreView) review.findViewById(R.id.vScore)).getScore(), 0);
    }

    @Test
    public void cancelledOrderLeavesInProgressAndIsArchived() throws Exception {
        String token = order(true).getString("t");
        MainActivity[] main = new MainActivity[1];
        InProgressOrderActivity screen = openInProgress(main);
        // The second reason button is chosen and a description is typed before saving.
        click(screen, R.id.btnCancel);
        CancelOrderFragment cancel = shown(screen, CancelOrderFragment.class);
        View dialog = cancel.getView();
        dialog.findViewById(R.id.btnCancelRequestType2).performClick();
        ((EditText) dialog.findViewById(R.id.etReason)).setText("دیر شد");
        dialog.findViewById(R.id.btnSave).performClick();
        waitUntil(screen::isFinishing);
        // The server's copy of the order shows what was sent: cr holds the chosen button's label
        // and cde the description.
        JSONObject cancelled = new JSONObject(post("/order/show/" + token));
        assertEquals(((TextView) dialog.findViewById(R.id.btnCancelRequestType2)).getText().toString(), cancelled.getString("cr"));
        assertEquals("دیر شد", cancelled.getString("cde"));
        Intent result = shadowOf(screen).getResultIntent();
        // Robolectric delivers no results between activities, so the result is handed to
        // MainActivity against the intent that opened the screen. MainActivity should then drop
        // the order and show its empty view.
        shadowOf(main[0]).receiveResult(opened, Activity.RESULT_OK, result);
        waitUntil(() -> main[0].findViewById(R.id.empty).getVisibility() == View.VISIBLE);

        ArchiveOrdersActivity archive = drawer(main[0], R.string.archive_request, ArchiveOrdersActivity.class);
        assertEquals("لغو شده", ((TextView) firstRow(archive).findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void tapsOnAnOrderThatFailedToLoadDoNothing() throws Exception {
        String token = order(true).getString("t"), running = System.getProperty("server");
        // The screen is opened directly with the order's token, not through the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InProgressOrderActivity.class)
                .putExtra(InProgressOrderActivity.EX_ORDER_TOKEN, token);
        System.setProperty("server", "http://127.0.0.1:1"); // no answer: the order does not load
        InProgressOrderActivity screen;
        try {
            screen = Robolectric.buildActivity(InProgressOrderActivity.class, intent).setup().get();
            // The progress fragment going back to null marks the failed request as finished.
            waitUntil(() -> DorfakActivity.progressDialogFragment == null);
        } finally {
            // The address is restored before the taps, so any request they made could succeed.
            System.setProperty("server", running);
        }
        // None of the four buttons may act: no activity is started, and neither dialog fragment
        // appears.
        for (int id : new int[] {R.id.btnProfile, R.id.btnCall, R.id.btnCancel, R.id.btnDone}) click(screen, id);
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof CancelOrderFragment || f instanceof ConfirmFragment));
    }

    @Test
    public void cancellingNeedsAReasonAndTappingItAgainClearsIt() throws Exception {
        int id = order(true).getInt("i");
        InProgressOrderActivity screen = openInProgress(new MainActivity[1]);
        click(screen, R.id.btnCancel);
        View dialog = shown(screen, CancelOrderFragment.class).getView();
        // Tapping the same reason twice selects it and then clears it, so no reason is chosen.
        dialog.findViewById(R.id.btnCancelRequestType1).performClick();
        dialog.findViewById(R.id.btnCancelRequestType1).performClick();
        dialog.findViewById(R.id.btnSave).performClick();
        // Save then stops at the enter_reason toast.
        assertEquals(screen.getString(R.string.enter_reason), ShadowToast.getTextOfLatestToast());
        // The trailing comma keeps id 4 from matching an order 42. The order must still be in the
        // server's in-progress list.
        assertTrue(post("/order/getInProgressList", "token", customerToken).contains("\"i\":" + id + ","));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void doneRefusedByTheServerKeepsTheScreenWithoutRating() throws Exception {
        int id = order(true).getInt("i");
        InProgressOrderActivity screen = openInProgress(new MainActivity[1]);
        // The doctor cancels on the server after the screen has loaded, so the app still offers
        // Done.
        post("/order/doctorCancel", "token", doctorToken, "orderId", "" + id, "reason", "x", "cancelDescription", "");
        // Cleared so the wait below sees only the refusal's toast.
        ShadowToast.reset();
        click(screen, R.id.btnDone);
        shown(screen, ConfirmFragment.class).getView().findViewById(R.id.btnOk).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(screen.isFinishing());
        assertTrue(screen.getSupportFragmentManager().getFragments().stream().noneMatch(ScoreFragment.class::isInstance));
    }

    @Test
    public void emptyArchiveShowsTheEmptyView() {
        // The customer from setUp has no orders yet, so the archive's answer is empty.
        ArchiveOrdersActivity archive = Robolectric.buildActivity(ArchiveOrdersActivity.class).setup().get();
        waitUntil(() -> archive.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void archiveLoadsTheNextPageOnScrollingAndDropsAnswersOlderThanARefresh() throws Exception {
        // Twelve unconfirmed orders, each cancelled at once, fill the archive: a first page of 10
        // and a second of 2.
        for (int i = 0; i < 12; i++) {
            post("/order/cancel", "token", customerToken, "orderId", "" + order(false).getInt("i"), "reason", "x", "cancelDescription", "");
        }
        // opened after a cancellation, it asks for page 1 twice and lists it once
        Intent afterCancel = new Intent(RuntimeEnvironment.getApplication(), ArchiveOrdersActivity.class)
                .putExtra(ArchiveOrdersActivity.EXT_ORDER_CANCEL, true);
        ArchiveOrdersActivity archive = Robolectric.buildActivity(ArchiveOrdersActivity.class, afterCancel).setup().get();
        RecyclerView list = archive.findViewById(R.id.rvList);
        // Once the answers are in, page 1, asked for twice, still lists 10 rows, not 20.
        waitUntilAnswered();
        assertEquals(10, list.getAdapter().getItemCount());

        // a refresh while page 2 is on its way starts over with page 1 alone
        list.scrollBy(0, 100000);
        // The swipe layout's private listener is called directly, a refresh without a gesture,
        // while page 2 may still be pending.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(archive.findViewById(R.id.srList), "mListener").onRefresh();
        waitUntilAnswered();
        // Still 10 rows: the late page-2 answer is dropped, not added after the fresh page 1.
        assertEquals(10, list.getAdapter().getItemCount());

        list.scrollBy(0, 100000);
        // Scrolling again loads page 2, and 10 plus 2 gives 12 rows.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        list.scrollBy(0, 100000);
        // The last row, position 11, can be scrolled into view.
        assertNotNull(list.findViewHolderForAdapterPosition(11));
    }
}
