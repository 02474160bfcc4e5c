/*
 * Exercises the doctor's screens under Robolectric against the app's server, which is reached
 * through post calls to its endpoints. Each test first calls registerDoctor, which fills the
 * per-instance doctorMob, doctorToken and lng fields. The test then seeds customers and orders at
 * the doctor's own point, launches DoctorMainActivity and works its views. Assertions check both
 * the on-screen text and the JSON the server returns afterwards. The static helpers wait on the
 * main looper, the progress dialog or adapter counts, because the screens load their data
 * asynchronously.
 */
package com.syvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvovan.data.Persistence;
import com.syvovan.fragment.CancelOrderFragment;
import com.syvovan.fragment.ConfirmFragment;
import com.syvovan.fragment.DateTimePickerFragment;
import com.syvovan.fragment.FilterLastRequestFragment;
import com.syvovan.fragment.ImagePreviewFragment;
import com.syvovan.fragment.LastOrdersFragment;
import com.syvovan.fragment.NotificationsFragment;
import com.syvovan.ui.NumberPickerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The doctor's side: status and location, inbox, current job, past orders, drawer. */
public class DoctorTest extends AppTest {
    /** Far from the data file's cities, a degree of longitude apart for each test: only a test's own orders reach its doctor. */
    static final String LAT = "29.61";
    /**
     * Static, so it keeps counting across the fresh instance JUnit builds for each test method;
     * registerDoctor takes a new value each time.
     */
    static int spots;
    /**
     * Set only by registerDoctor, so customer and order must run after it to place their points
     * beside this doctor.
     */
    String lng;
    /**
     * Positions in the drawer list counted after its header; drawer adds one to reach the list
     * row.
     */
    static final int STATUS = 0, TICKET = 2, WALLET = 3, CONTRACT = 4, SUPPORT = 5, ABOUT = 6, LOGOUT = 7;
    /**
     * The sign-in token ("t") lets tests call the server as the doctor and is checked at the end
     * of drawer page URLs; the mobile keys the signed contract upload.
     */
    String doctorMob, doctorToken;

    /** Registers a doctor in specialty 42 at a point of his own through the stand-in and signs him in on the device. */
    void registerDoctor() throws Exception {
        doctorMob = newMobile();
        // The first registration in a run gets 52.5, the next 53.5 and so on, one degree apart.
        lng = String.valueOf(52.5 + spots++);
        post("/doctor/register", "id", "0", "name", "دکتر رضایی", "address", "شیراز", "mob", doctorMob, "cityId", "7",
                "lat", LAT, "lng", lng, "specialties", "42", "nationalcode", "1234567890", "gender", "MALE");
        // The account is stored on the device before launch, so the splash screen opens the
        // doctor's main screen rather than sign-in.
        JSONObject account = signIn(doctorMob);
        storeLogin(account);
        doctorToken = account.getString("t");
    }

    /** Starts the app from the launcher as the signed-in doctor. */
    static DoctorMainActivity launch() {
        // next returns the activity the splash screen started, typed as the doctor's main screen.
        DoctorMainActivity main = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), DoctorMainActivity.class);
        settle();
        return main;
    }

    static void settle() {
        // The shared static progress dialog being cleared is taken as the sign that the screen's
        // pending request has finished.
        waitUntil(() -> DorfakActivity.progressDialogFragment == null);
    }

    /**
     * Registers a customer at the doctor's point and returns the token found under "d"."t".
     */
    String customer() throws Exception {
        return new JSONObject(post("/customer/register", "name", "مریم کشاورز", "address", "روستای نمونه", "mob", newMobile(),
                "cityId", "7", "lat", LAT, "lng", lng)).getJSONObject("d").getString("t");
    }

    /** A customer's new order near the doctor; returns {id, token}. */
    String[] order(String customer) throws Exception {
        // The order uses the doctor's point and specialty 42, matching what registerDoctor posted,
        // so this doctor is the one near it.
        JSONObject d = new JSONObject(post("/order/new", "token", customer, "address", "دامداری نمونه",
                "description", "گوسفند بیمار است", "lat", LAT, "lng", lng, "speciality", "42")).getJSONObject("d");
        return new String[] {d.getString("i"), d.getString("t")};
    }

    /** The customer accepts the doctor's offer on the order. */
    static void accept(String customer, String orderId) throws Exception {
        // Takes the first suggestion on page 1, which relies on this test's doctor having offered
        // on the order.
        String doctorId = new JSONArray(post("/order/getSuggests", "token", customer, "orderId", orderId, "page", "1"))
                .getJSONObject(0).getString("i");
        // The server's raw answer must report success ("s":true), or the test fails here.
        assertTrue(post("/order/confirm", "token", customer, "orderId", orderId, "doctorId", doctorId).contains("\"s\":true"));
    }

    static RecyclerView rows(Activity main, int count) {
        RecyclerView rv = main.findViewById(R.id.rvList);
        // Waits for the exact count with the loading view hidden, so a page still on its way keeps
        // the wait going.
        waitUntil(() -> rv.getAdapter().getItemCount() == count && main.findViewById(R.id.vLoading).getVisibility() == View.GONE);
        // A short idle lets the RecyclerView lay out the new rows before callers look them up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rv;
    }

    static View row(RecyclerView rv, int i) {
        // Scrolling first binds a view holder for the position; without it
        // findViewHolderForAdapterPosition returns null and the itemView call throws.
        rv.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static <T extends DialogFragment> View dialog(DorfakActivity activity, Class<T> type) {
        // Idling commits pending fragment transactions, so a dialog just shown is in the fragment
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        // reduce keeps the last match, the most recently added dialog of that type, and
        // orElseThrow fails when none is shown.
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance)
                .reduce((a, b) -> b).orElseThrow().getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searches the whole window, so views inside the activity's fragments are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Opens the drawer and taps an item (the header is the list's first row). */
    static void drawer(DoctorMainActivity main, int item) {
        click(main, R.id.btnMenu);
        ListView list = main.findViewById(R.id.list_slidermenu);
        // Selecting the row scrolls it into view; the +1 skips the header.
        list.setSelection(item + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getChildAt counts only visible children. For example, LOGOUT is list position 8, so with
        // first visible position 3 the row is child 5.
        View rowView = list.getChildAt(item + 1 - list.getFirstVisiblePosition());
        // The status row is toggled through its switch; the other rows react to a click on their
        // title.
        rowView.findViewById(item == STATUS ? R.id.switchStatus : R.id.txtTitle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started() {
        // Each call takes and removes the next started intent, so consecutive calls read different
        // intents.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void requestIsOfferedAcceptedFinishedAndListedAsPast() throws Exception {
        registerDoctor();
        DoctorMainActivity main = launch();
        // A newly registered doctor starts offline.
        assertEquals(main.getString(R.string.offline_msg), text(main, R.id.txtStatus));
        // Tapping the status image turns him online once the request settles.
        click(main, R.id.imgStatus);
        settle();
        assertEquals(main.getString(R.string.online_msg), text(main, R.id.txtStatus));

        String customer = customer();
        String[] order = order(customer);
        click(main, R.id.btnNotifications);
        // The new order appears as the one inbox row, and the badge counts it.
        RecyclerView rv = rows(main, 1);
        assertEquals("1", text(main, R.id.txtCount));
        // Offering from the inbox needs confirmation. Afterwards the badge hides, and the reloaded
        // row no longer offers an accept button.
        row(rv, 0).findViewById(R.id.btnAccept).performClick();
        dialog(main, ConfirmFragment.class).findViewById(R.id.btnOk).performClick();
        waitUntil(() -> main.findViewById(R.id.txtCount).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(rows(main, 1), 0).findViewById(R.id.btnAccept).getVisibility());

        // Once the customer confirms the offer, Home shows the current job panel with the order's
        // category, customer and address.
        accept(customer, order[0]);
        click(main, R.id.btnHome);
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.svOrder).getVisibility());
        assertEquals("دام بزرگ، دامپزشکی گوسفند و بز", text(main, R.id.tvChild));
        assertEquals("مریم کشاورز", text(main, R.id.tvName));
        assertEquals("دامداری نمونه", text(main, R.id.tvAddress));
        // Finishing the job asks for confirmation, brings back the status panel and leaves the
        // order DONE in the customer's archive.
        click(main, R.id.btnDone);
        dialog(main, ConfirmFragment.class).findViewById(R.id.btnOk).performClick();
        waitUntil(() -> main.findViewById(R.id.llStatus).getVisibility() == View.VISIBLE);
        assertTrue(post("/order/getListarchiveForCustomer", "token", customer, "page", "1").contains("\"o\":\"DONE\""));

        click(main, R.id.btnLastOrders);
        // The past orders tab lists the finished order with its done status text.
        assertEquals("انجام شده", text(row(rows(main, 1), 0), R.id.tvStatus));
    }

    @Test
    public void onlineReportsLocationAndOfflineEmptiesInbox() throws Exception {
        registerDoctor();
        // Going online and then launching again covers a doctor who reopens the app while already
        // online.
        click(launch(), R.id.imgStatus);
        settle();
        DoctorMainActivity main = launch(); // reopened while online
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.1);
        here.setLongitude(54.2);
        // The simulated GPS fix must reach the server. Polling best_doctors until its answer holds
        // the reported latitude ("la":32.1) proves it did.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        waitUntil(() -> post("/order/get_best_doctors", "lat", "32.1", "lng", "54.2", "speciality", "42").contains("\"la\":32.1"));

        // Switching off from the drawer clears the stored online flag. An order created afterwards
        // then leaves the inbox empty with no badge.
        drawer(main, STATUS);
        settle();
        assertFalse(Persistence.getIsOnline(main));
        assertEquals(main.getString(R.string.offline_msg), text(main, R.id.txtStatus));
        order(customer());
        click(main, R.id.btnNotifications);
        waitUntil(() -> main.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.txtCount).getVisibility());

        click(main, R.id.btnHome); // online again, then taken offline by the server: Home says offline
        settle();
        click(main, R.id.imgStatus);
        settle();
        // The server marks him offline behind the app's back. Reopening Home must then show
        // offline, so Home reads the status from the server rather than from the earlier tap.
        post("/doctor/changeStatus", "token", doctorToken, "isOnline", "0");
        click(main, R.id.btnHome);
        settle();
        assertEquals(main.getString(R.string.offline_msg), text(main, R.id.txtStatus));
    }

    @Test
    public void currentJobDialsDirectsShowsCustomerAndCancels() throws Exception {
        registerDoctor();
        // Going online, offering and accepting through the server means the app opens straight
        // onto a current job.
        post("/doctor/changeStatus", "token", doctorToken, "isOnline", "1");
        String customer = customer();
        String orderId = order(customer)[0];
        post("/order/suggest", "token", doctorToken, "orderId", orderId);
        accept(customer, orderId);
        DoctorMainActivity main = launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.svOrder).getVisibility());

        click(main, R.id.btnCall);
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the customer's number as tel: followed by 09 and nine more
        // digits.
        assertTrue(dial.getData().toString().matches("tel:09\\d{9}"));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(29.5);
        here.setLongitude(52.4);
        // With no location fix yet, the directions click starts nothing; the intent follows only
        // when the first fix arrives.
        click(main, R.id.btnDirection); // no fix yet: the directions open with the first one, then at once
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        // saddr is the device's fix and daddr is the order's point, that is LAT and this doctor's
        // lng.
        String directions = "http://maps.google.com/maps?saddr=29.5,52.4&daddr=29.61," + lng;
        assertEquals(directions, started().getData().toString());
        // With a fix now known, a second click opens directions at once.
        click(main, R.id.btnDirection);
        assertEquals(directions, started().getData().toString());
        // Tapping the customer's name opens the customer profile, which loads name and address
        // from the server.
        click(main, R.id.tvName);
        CustomerActivity profile = next(main, CustomerActivity.class);
        waitUntil(() -> text(profile, R.id.tvName).equals("مریم کشاورز"));
        assertEquals("روستای نمونه", text(profile, R.id.tvAddress));

        click(main, R.id.btnCancel);
        // The cancel dialog shows the doctor's reason section (llDoctor).
        View cancel = dialog(main, CancelOrderFragment.class);
        assertEquals(View.VISIBLE, cancel.findViewById(R.id.llDoctor).getVisibility());
        // Saving with no reason picked only shows the enter_reason toast.
        cancel.findViewById(R.id.btnSave).performClick();
        assertEquals(main.getString(R.string.enter_reason), ShadowToast.getTextOfLatestToast());
        // Picking the second typed reason and saving cancels the order. The archive then holds the
        // reason code "TYPE2" with its text, and the screen returns to the status panel.
        cancel.findViewById(R.id.btnCancelRequestTyped2).performClick();
        cancel.findViewById(R.id.btnSave).performClick();
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llStatus).getVisibility());
        String archive = post("/order/getListarchiveForCustomer", "token", customer, "page", "1");
        assertTrue(archive, archive.contains("\"c\":\"TYPE2\"") && archive.contains("آدرس نادرست بود"));
    }

    /** The order token of the NotificationActivity the fragment started for a result. */
    static String opened(Activity main) {
        // Throws if no activity was started for a result, since the next result request would then
        // be null.
        return shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra(NotificationActivity.EX_ORDER_TOKEN);
    }

    @Test
    public void inboxPagesAndAnOfferFromTheDetailReloadsIt() throws Exception {
        registerDoctor();
        post("/doctor/changeStatus", "token", doctorToken, "isOnline", "1");
        String customer = customer();
        List<String[]> orders = new ArrayList<>();
        // 21 orders make two full pages of 10 plus a third holding one.
        for (int i = 0; i < 21; i++) orders.add(order(customer));
        DoctorMainActivity main = launch();
        click(main, R.id.btnNotifications);
        // Scrolling to the end of the first 10 rows asks for the second page; the badge shows the
        // full total of 21.
        rows(main, 10).scrollBy(0, 10000);
        RecyclerView rv = rows(main, 20);
        assertEquals("21", text(main, R.id.txtCount));
        rv.scrollBy(0, 10000); // the third page asked for, and the list refreshed before it comes: the first page alone
        // The refresh listener is read from SwipeRefreshLayout's private mListener and called
        // directly, as a pull would. The list must then hold only the fresh first page, not the
        // late third page.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(main.findViewById(R.id.srList), "mListener").onRefresh();
        waitUntilAnswered();
        assertEquals(10, rv.getAdapter().getItemCount());

        row(rv, 0).findViewById(R.id.tvTitle).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The first row is the newest order, the last one created.
        assertEquals(orders.get(20)[1], request.intent.getStringExtra(NotificationActivity.EX_ORDER_TOKEN));
        NotificationActivity detail = Robolectric.buildActivity(NotificationActivity.class, request.intent).setup().get();
        settle();
        assertEquals("گوسفند بیمار است", text(detail, R.id.tvDescription));
        click(detail, R.id.btnSuggest);
        dialog(detail, ConfirmFragment.class).findViewById(R.id.btnOk).performClick();
        waitUntil(detail::isFinishing);
        // The detail screen was built on its own, so its result code is handed back to the main
        // screen by hand to make the inbox reload.
        shadowOf(main).receiveResult(request.intent, shadowOf(detail).getResultCode(), null);
        // The badge falls from 21 to 20 after the offer, and the first row then shows no accept
        // button.
        waitUntil(() -> text(main, R.id.txtCount).equals("20"));
        assertEquals(View.GONE, row(rows(main, 10), 0).findViewById(R.id.btnAccept).getVisibility());
    }

    @Test
    public void pastOrdersPageSortFilterByDateAndOpen() throws Exception {
        registerDoctor();
        post("/doctor/changeStatus", "token", doctorToken, "isOnline", "1");
        String customer = customer();
        List<String> tokens = new ArrayList<>();
        // Each order is offered, accepted and finished through the server, giving 21 past orders.
        for (int i = 0; i < 21; i++) {
            String[] order = order(customer);
            post("/order/suggest", "token", doctorToken, "orderId", order[0]);
            accept(customer, order[0]);
            post("/order/doneWithDoctor", "token", doctorToken, "orderId", order[0]);
            tokens.add(order[1]);
        }
        DoctorMainActivity main = launch();
        click(main, R.id.btnLastOrders);
        // Paging and refresh are checked as in the inbox; the first row opens the newest order in
        // NotificationActivity.
        rows(main, 10).scrollBy(0, 10000);
        RecyclerView rv = rows(main, 20);
        rv.scrollBy(0, 10000); // as in the inbox: refreshed before the third page comes, the first page alone
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(main.findViewById(R.id.srList), "mListener").onRefresh();
        waitUntilAnswered();
        assertEquals(10, rv.getAdapter().getItemCount());
        row(rv, 0).performClick();
        assertEquals(tokens.get(20), opened(main));

        click(main, R.id.btnFilter);
        View filter = dialog(main, FilterLastRequestFragment.class);
        ((android.widget.Spinner) filter.findViewById(R.id.spinnerSort)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        filter.findViewById(R.id.btnFilter).performClick();
        row(rows(main, 10), 0).performClick();
        assertEquals(tokens.get(0), opened(main));

        click(main, R.id.btnFilter);
        filter = dialog(main, FilterLastRequestFragment.class);
        filter.findViewById(R.id.etDate).performClick();
        View picker = dialog(main, DateTimePickerFragment.class);
        NumberPickerView year = picker.findViewById(R.id.npYear);
        // A date one year back from the picker's current value leaves no past orders shown, since
        // all were made during the test.
        year.setValue(year.getValue() - 1);
        picker.findViewById(R.id.btnSelect).performClick();
        filter.findViewById(R.id.btnFilter).performClick();
        waitUntil(() -> main.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void drawerShowsContractPagesSupportAndLogsOut() throws Exception {
        registerDoctor();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 PNG is enough for the signed contract image that the CONTRACT item loads into the
        // zoom view.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        server.setSignedContract(doctorMob, png.toByteArray());
        DoctorMainActivity main = launch();
        assertEquals("دکتر رضایی", text(main, R.id.tvDisplayName));

        drawer(main, CONTRACT);
        ImageView contract = dialog(main, ImagePreviewFragment.class).findViewById(R.id.myZoomageView);
        waitUntil(() -> contract.getDrawable() != null);
        drawer(main, TICKET);
        Intent page = started();
        assertEquals(TicketModalActivity.class.getName(), page.getComponent().getClassName());
        // The ticket page opens in TicketModalActivity with a URL ending in the doctor's token.
        assertTrue(page.getStringExtra(OpenModalActivity.EX_URL).endsWith("/doctor/question/manage?t=" + doctorToken));
        drawer(main, WALLET);
        // Two started() calls read two separate intents launched by the wallet item: a VIEW
        // intent, then one whose URL ends with the charge page and token.
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        assertTrue(started().getStringExtra(OpenModalActivity.EX_URL).endsWith("/doctor/chargeAccount?t=" + doctorToken));
        drawer(main, ABOUT);
        assertTrue(started().getStringExtra(OpenModalActivity.EX_URL).endsWith("/about"));
        drawer(main, SUPPORT);
        assertEquals(SupportDoctorActivity.class.getName(), started().getComponent().getClassName());

        // Logging out asks first; the negative button on that dialog performs the logout.
        drawer(main, LOGOUT);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.exit_confirm), text(confirm.getWindow().getDecorView(), R.id.txtMessage));
        confirm.findViewById(R.id.btnNegative).performClick();
        waitUntil(main::isFinishing);
        // The app returns to the splash screen, the stored login is cleared, and loadApp with the
        // old token answers with "mt":4.
        assertEquals(SplashActivity.class.getName(), started().getComponent().getClassName());
        assertFalse(Persistence.isLogin(main));
        assertTrue(post("/loadApp", "token", doctorToken).contains("\"mt\":4"));
    }

    /**
     * Builds the main screen straight from an intent with one extra, bypassing the splash screen.
     */
    static DoctorMainActivity opening(String extra, String value) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DoctorMainActivity.class).putExtra(extra, value);
        DoctorMainActivity main = Robolectric.buildActivity(DoctorMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static Object content(DoctorMainActivity main) {
        // The fragment currently in the main frame shows which tab is open.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    @Test
    public void extrasPickTheTabAndBackLeavesHomeThroughTheScorePrompt() throws Exception {
        registerDoctor();
        // EXT_ORDER_DONE opens past orders; EXT_SHOW_TAB_NOTIFICATION opens the inbox with the
        // receive_reguest toast.
        assertTrue(content(opening(DoctorMainActivity.EXT_ORDER_DONE, "1")) instanceof LastOrdersFragment);
        DoctorMainActivity pushed = opening(DoctorMainActivity.EXT_SHOW_TAB_NOTIFICATION, "1");
        assertTrue(content(pushed) instanceof NotificationsFragment);
        assertEquals(pushed.getString(R.string.receive_reguest), ShadowToast.getTextOfLatestToast());
        // The literal "EX_TAB" extra opens the inbox as well.
        DoctorMainActivity main = opening("EX_TAB", "1");
        assertTrue(content(main) instanceof NotificationsFragment);

        // Back from a tab other than Home returns to Home rather than leaving.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(main) instanceof com.syvovan.fragment.DoctorHomeFragment);
        settle();
        // With "clude_app" set to 5, back on Home shows the score prompt. Its third button
        // finishes the activity.
        Persistence.setIntData(main, "clude_app", 5);
        main.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.score), text(prompt.getWindow().getDecorView(), R.id.txtTitle));
        prompt.findViewById(R.id.btnThird).performClick();
        assertTrue(main.isFinishing());
    }
}
