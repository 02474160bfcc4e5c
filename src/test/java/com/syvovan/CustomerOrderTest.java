/*
 * Robolectric tests that drive the customer side of the app against a local HTTP server.
 * customerMain registers and signs in a fresh customer and fills the mobile and token fields, so
 * it must run before newOrder or any post that passes token. Orders, online doctors and their
 * offers are created by direct posts, then checked on screen and again through list posts. The
 * view helpers find rows by their shown text, wait until they exist, and idle the main looper
 * after a click so the posted work runs before the asserts. Camera and map results are handed back
 * through the shadows. Tests that point the "server" property at a closed port put it back in a
 * finally block.
 */
package com.syvovan;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvovan.data.Persistence;
import com.syvovan.fragment.ImagePreviewFragment;
import com.syvovan.fragment.OrderFragment;
import com.syvovan.fragment.OrdersFragment;
import com.syvovan.fragment.ProfileFragment;
import com.syvovan.ui.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

/** Customer: the main screen, placing an order, the Orders tab, offers, doctor profiles. */
public class CustomerOrderTest extends AppTest {
    /**
     * CAT is both the search text and a group row's title, and CAT_VACCINE is one of its child
     * rows; an order's row shows them joined by a comma, as in "CAT,CAT_VACCINE".
     */
    private static final String CAT = "گربه", CAT_VACCINE = "واکسیناسیون گربه";
    /**
     * Set by customerMain; newOrder and the list posts send this token, so every test calls
     * customerMain first.
     */
    private String mobile, token;

    /** Registers a customer in Rasht through the stand-in and starts the app: Splash, then Main. */
    private MainActivity customerMain() throws Exception {
        // The number is registered, signed in and stored before the splash screen is built, so the
        // app already holds a login when it starts.
        mobile = newMobile();
        post("/customer/register", "name", "سارا", "mob", mobile, "cityId", "1", "address", "گلسار");
        JSONObject account = signIn(mobile);
        storeLogin(account);
        Persistence.settMob(RuntimeEnvironment.getApplication(), mobile);
        // The sign-in answer's "t" field is the token the order endpoints take.
        token = account.getString("t");
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
    }

    /**
     * The id of the new order is in "d"."i" of the answer. The tests pass "21", the same specialty
     * the doctors from onlineDoctor register with, so those doctors can suggest on these orders.
     */
    private int newOrder(String specialty) throws Exception {
        return new JSONObject(post("/order/new", "token", token, "address", "رشت، معلم", "lat", "37.27",
                "lng", "49.57", "speciality", specialty)).getJSONObject("d").getInt("i");
    }

    /** A cat doctor near Rasht, registered with an avatar and one gallery photo and gone online; his token. */
    private static String onlineDoctor(String name) throws Exception {
        // Name and value pairs in one flat array, read two at a time by the loop below.
        String boundary = "b0undary", fields[] = {"id", "0", "name", name, "mob", newMobile(), "cityId", "1",
                "lat", "37.28", "lng", "49.58", "specialties", "21", "resume", "دامپزشک گربه‌ها"};
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Each text part is a boundary line, a Content-Disposition header, a blank line, the value
        // and a CRLF.
        for (int i = 0; i < fields.length; i += 2)
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                    + fields[i + 1] + "\r\n").getBytes(UTF_8));
        // Two file parts, the avatar and one gallery photo; the profile test relies on that and
        // expects img2 to be hidden.
        for (String file : new String[] {"avatar", "image1"}) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file + "\"; filename=\"1.jpg\"\r\n\r\n").getBytes(UTF_8));
            body.write(jpeg());
            body.write("\r\n".getBytes(UTF_8));
        }
        // The boundary followed by "--" closes the multipart body.
        body.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/doctor/register").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // With setDoOutput(true), HttpURLConnection sends the written body as a POST.
        connection.getOutputStream().write(body.toByteArray());
        // The doctor's token, taken from "d"."t" of the registration answer.
        String doctor = new JSONObject(new String(connection.getInputStream().readAllBytes(), UTF_8)).getJSONObject("d").getString("t");
        // Sets the doctor online before the test has him suggest on an order.
        post("/doctor/changeStatus", "token", doctor, "isOnline", "1");
        return doctor;
    }

    /**
     * Builds an 8 by 8 black RGB image with the desktop ImageIO, because these tests run on the
     * JVM.
     */
    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** The first view under root showing the text. */
    private static View find(View root, String text) {
        // EditText is left out so that a search field holding the same text, as after
        // setText(CAT), is not matched in place of the row the test means to tap.
        if (root instanceof TextView && !(root instanceof android.widget.EditText) && ((TextView) root).getText().toString().equals(text)) return root;
        // Depth-first and in child order, so the first match in layout order wins and null comes
        // back only when no view in the tree matches.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the view showing the text, on the activity's screen or in its latest dialog. */
    private static void tap(Activity activity, String text) {
        // A one-element array, because the lambda can only write into an effectively final holder.
        View[] view = new View[1];
        // Looks at the activity's window first, then at the latest dialog; waitUntil tries again
        // until one of them shows the text.
        waitUntil(() -> (view[0] = find(activity.getWindow().getDecorView(), text)) != null
                || ShadowDialog.getLatestDialog() != null && (view[0] = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) != null);
        view[0].performClick();
        // Lets the click's posted work, such as fragment changes, finish before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Activity activity) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(MainActivity main) {
        // The fragment in frame_main is the tab the main screen is showing.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    private static RecyclerView list(Activity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.rvList);
        // Waits for an exact item count and at least one laid-out row, so callers can use
        // getChildAt(0), and a page that is still loading makes the wait go on instead of failing.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() > 0);
        return list;
    }

    /** Takes a photo for the slot through the image selector, as the camera app would. */
    private static void photo(MainActivity main, int slot) throws Exception {
        // The slot's click opens the image selector, and its camera option starts the camera
        // intent for a result.
        click(main, slot);
        tap(main, "دوربین");
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        // The test writes a JPEG to the file named by the output Uri's last path segment in the
        // external files directory, so a photo exists there when the result comes back.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(main.getExternalFilesDir(null), out.getLastPathSegment()).toPath(), jpeg());
        // RESULT_OK with no data, the way a camera app answers when it was given EXTRA_OUTPUT.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the Orders tab and the offers of its only order, which has one. */
    private IntentForResult offers(MainActivity main) {
        click(main, R.id.btnOrder);
        // The count button on the Orders tab's only row shows the number of offers.
        TextView count = list(main, 1).getChildAt(0).findViewById(R.id.btnCount);
        assertEquals("1", count.getText().toString());
        count.performClick();
        // The offers screen is started for a result; callers build it from this intent and later
        // return its result to the main screen.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static void filter(SuggestionActivity offers, int stars) {
        click(offers, R.id.btnFilter);
        // The score row's children are the star buttons, counted from zero, so stars - 1 selects
        // the right one: 3 picks child 2.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.vScore)).getChildAt(stars - 1).performClick();
        dialog.findViewById(R.id.btnFilter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenTabsDrawerAndStartTab() throws Exception {
        MainActivity main = customerMain();
        // cityId 1, as sent at registration, is shown by name on the start tab.
        assertEquals("رشت", ((TextView) main.findViewById(R.id.tvCity)).getText().toString());
        assertTrue(shown(main) instanceof OrderFragment);
        click(main, R.id.btnOrder);
        assertTrue(shown(main) instanceof OrdersFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnRefresh).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tvCity).getVisibility());
        click(main, R.id.btnProfile);
        assertTrue(shown(main) instanceof ProfileFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnRepair).getVisibility());
        // Back from another tab returns to the start tab instead of closing the activity.
        back(main);
        assertTrue(shown(main) instanceof OrderFragment);

        click(main, R.id.btnMenu);
        ListView drawer = main.findViewById(R.id.list_slidermenu);
        // The drawer header shows the stored mobile number, and tapping the customer's name opens
        // the Profile tab.
        assertNotNull(find(drawer, mobile));
        find(drawer, "سارا").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof ProfileFragment);

        // EX_TAB "2" opens the app straight on the Orders tab.
        Intent ordersTab = new Intent(main, MainActivity.class).putExtra(MainActivity.EX_TAB, "2");
        assertTrue(shown(Robolectric.buildActivity(MainActivity.class, ordersTab).setup().get()) instanceof OrdersFragment);

        newOrder("21"); // opened with the order-status extra, which asks for the first page twice: listed once
        MainActivity status = Robolectric.buildActivity(MainActivity.class, ordersTab.putExtra(OrdersFragment.EXT_ORDER_STATUS, "NEW")).setup().get();
        waitUntilAnswered();
        assertEquals(1, ((RecyclerView) status.findViewById(R.id.rvList)).getAdapter().getItemCount());
    }

    @Test
    public void searchedGroupOpensItsChildrenThenTheForm() throws Exception {
        MainActivity main = customerMain();
        RecyclerView specialties = main.findViewById(R.id.rvSpecialty);
        // Four top-level groups at first; the search cuts them to the one matching CAT, and
        // tapping it swaps in its three children and sets the title.
        assertEquals(4, specialties.getAdapter().getItemCount());
        ((EditText) main.findViewById(R.id.etSearch)).setText(CAT);
        assertEquals(1, specialties.getAdapter().getItemCount());
        tap(main, CAT);
        assertEquals(CAT, ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(3, specialties.getAdapter().getItemCount());
        tap(main, CAT_VACCINE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.svSave).getVisibility());
        back(main);
        // Two backs, first from the form to the children and then to the groups, bring back all
        // four groups.
        back(main);
        assertEquals(4, specialties.getAdapter().getItemCount());

        Persistence.setCityId(main, 4); // a customer in Tehran, with no location fix: the map opens on Tehran
        MainActivity tehran = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(tehran, CAT);
        tap(tehran, CAT_VACCINE);
        click(tehran, R.id.flMap);
        // The map picker is started with Tehran's latitude as its starting point.
        assertEquals(35.6892, shadowOf(tehran).getNextStartedActivityForResult().intent.getDoubleExtra(LocationSelectorActivity.LAT, 0), 1e-9);
    }

    @Test
    public void orderWithTwoPhotosAndMapPointIsPlacedAndListed() throws Exception {
        MainActivity main = customerMain();
        tap(main, CAT);
        tap(main, CAT_VACCINE);
        photo(main, R.id.btnImg1);
        photo(main, R.id.btnImg2);
        click(main, R.id.flMap);
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        LocationSelectorActivity selector = Robolectric.buildActivity(LocationSelectorActivity.class, pick.intent).setup().get();
        // The test drags the map to a point in Golsar, and the reverse-geocoded address is checked
        // below.
        drag(selector, 37.298, 49.587);
        click(selector, R.id.btnAccept);
        // Passes the selector's own result intent to the main screen as the map pick's result.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        String address = ((EditText) main.findViewById(R.id.txtAddress)).getText().toString();
        assertTrue(address, address.contains("گلسار"));
        ((EditText) main.findViewById(R.id.txtDescription)).setText("واکسن سالانه");

        click(main, R.id.btnSave);
        WaitingActivity waiting = next(main, WaitingActivity.class);
        long start = SystemClock.uptimeMillis();
        // Each try moves Robolectric's clock on by 100 ms, so the wait ends when the Orders tab
        // shows up.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown(main) instanceof OrdersFragment;
        });
        // The waiting screen stays at least 5000 ms of clock time before the Orders tab shows.
        assertTrue(SystemClock.uptimeMillis() - start >= 5000);
        assertTrue(waiting.isFinishing());
        assertNotNull(find(list(main, 1), CAT + "," + CAT_VACCINE));

        // The server's record: "d" is the description, "la" the latitude, and i1 and i2 without i3
        // mean two photos were sent.
        JSONObject order = new JSONArray(post("/order/getListForCustomer", "token", token)).getJSONObject(0);
        assertEquals("واکسن سالانه", order.getString("d"));
        assertEquals(37.298, order.getDouble("la"), 1e-6);
        assertTrue(order.has("i1") && order.has("i2") && !order.has("i3"));
    }

    @Test
    public void orderNeedsAnAddressAndAFailedOneClosesTheWaitingScreen() throws Exception {
        MainActivity main = customerMain();
        tap(main, CAT);
        tap(main, CAT_VACCINE);
        click(main, R.id.btnSave);
        // Without an address the form only shows a toast and starts no activity.
        assertEquals(main.getString(R.string.enter_address), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((EditText) main.findViewById(R.id.txtAddress)).setText("رشت، گلسار");
        String running = System.getProperty("server");
        // Port 1 on localhost has no listener, so the order request fails; the finally block
        // restores the property even when the wait throws.
        System.setProperty("server", "http://127.0.0.1:1");
        try {
            click(main, R.id.btnSave);
            WaitingActivity waiting = next(main, WaitingActivity.class);
            waitUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return waiting.isFinishing();
            });
        } finally {
            System.setProperty("server", running);
        }
        // A failed request closes the waiting screen with the connection error toast and leaves
        // the filled form on screen.
        assertEquals(main.getString(R.string.errorConnection), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof OrderFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.svSave).getVisibility());
    }

    @Test
    public void ordersTabPagesAndRefreshes() throws Exception {
        MainActivity main = customerMain();
        // Eleven orders make two pages: ten rows first, and the eleventh after the list is
        // scrolled to the bottom.
        for (int i = 0; i < 11; i++) newOrder("21");
        click(main, R.id.btnOrder);
        RecyclerView orders = list(main, 10);
        orders.scrollBy(0, 10000);
        list(main, 11);
        orders.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        // The second scroll reaches the eleventh row and asks for a third page, which comes back
        // empty.
        assertNotNull(orders.findViewHolderForAdapterPosition(10));
        waitUntil(() -> main.findViewById(R.id.vLoading).getVisibility() == View.GONE); // the empty third page's answer first

        newOrder("11");
        // Refresh reloads the first page, which now shows the order made with specialty "11".
        click(main, R.id.btnRefresh);
        waitUntil(() -> find(main.findViewById(R.id.rvList), "سگ,واکسیناسیون سگ") != null);
    }

    @Test
    public void offerIsListedFilteredByScoreAndAccepted() throws Exception {
        MainActivity main = customerMain();
        int order = newOrder("21");
        String doctor = onlineDoctor("دکتر رضایی");
        post("/order/suggest", "token", doctor, "orderId", order + "");
        IntentForResult started = offers(main);
        SuggestionActivity offers = Robolectric.buildActivity(SuggestionActivity.class, started.intent).setup().get();
        // The avatar of the offering doctor loads from /doctor/img/ plus the "a" field of his
        // profile.
        waitUntilShown(list(offers, 1).getChildAt(0).findViewById(R.id.imgAvatar),
                "/doctor/img/" + new JSONObject(post("/doctor/profileForDoctor/" + doctor)).getJSONObject("d").getString("a"));
        post("/order/suggest", "token", onlineDoctor("دکتر کریمی"), "orderId", order + "");
        click(offers, R.id.btnFilter); // the latest offer first
        // Picks the "latest offer" order and applies it, so the offer made by the second doctor is
        // on the first row.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLastSuggetion).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFilter).performClick();
        assertNotNull(find(list(offers, 2).getChildAt(0), "دکتر کریمی"));
        // Neither offer has three stars, so the list empties and the empty view shows; one star
        // brings both back.
        filter(offers, 3);
        waitUntil(() -> offers.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        filter(offers, 1);
        assertNotNull(find(list(offers, 2).getChildAt(0), "دکتر رضایی"));
        list(offers, 2).getChildAt(0).findViewById(R.id.btnAccept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting asks for confirmation; after OK the offers screen finishes and its result goes
        // back to the main screen below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        waitUntil(offers::isFinishing);

        shadowOf(main).receiveResult(started.intent, shadowOf(offers).getResultCode(), shadowOf(offers).getResultIntent());
        waitUntil(() -> find(main.findViewById(R.id.rvList), "دکتر رضایی") != null);
        // The server now lists the accepted order as IN_PROGRESS.
        assertEquals("IN_PROGRESS", new JSONArray(post("/order/getInProgressList", "token", token)).getJSONObject(0).getString("o"));

        newOrder("21"); // New, then back to In progress before the new orders come: only the one in progress shows
        main.findViewById(R.id.btnNew).performClick();
        main.findViewById(R.id.btnDone).performClick();
        waitUntilAnswered();
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rvList)).getAdapter().getItemCount());
    }

    @Test
    public void offersRefreshedWhileTheirNextPageLoadsStartOver() throws Exception {
        MainActivity main = customerMain();
        int order = newOrder("21");
        // Eleven doctors make eleven offers, so the first page holds ten and scrolling to the end
        // asks for the second.
        for (int i = 0; i < 11; i++) post("/order/suggest", "token", onlineDoctor("دکتر " + i), "orderId", order + "");
        Intent intent = new Intent(main, SuggestionActivity.class).putExtra(SuggestionActivity.EX_ORDER_ID, order);
        SuggestionActivity offers = Robolectric.buildActivity(SuggestionActivity.class, intent).setup().get();
        RecyclerView list = list(offers, 10);
        list.scrollBy(0, 100000);
        // SwipeRefreshLayout has no public way to fire its listener, so the test reads the private
        // mListener field and calls it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(offers.findViewById(R.id.srList), "mListener").onRefresh();
        waitUntilAnswered();
        // Ten rows means the list holds only the refreshed first page, with no second page
        // appended.
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void offeringDoctorsProfileShowsResumeAndGalleryWithoutReviews() throws Exception {
        MainActivity main = customerMain();
        post("/order/suggest", "token", onlineDoctor("دکتر کریمی"), "orderId", newOrder("21") + "");
        SuggestionActivity offers = Robolectric.buildActivity(SuggestionActivity.class, offers(main).intent).setup().get();
        list(offers, 1).getChildAt(0).findViewById(R.id.btnProfile).performClick();
        DoctorProfileActivity profile = next(offers, DoctorProfileActivity.class);
        waitUntil(() -> ((TextView) profile.findViewById(R.id.tvName)).getText().toString().equals("دکتر کریمی"));
        assertEquals("دامپزشک گربه‌ها", ((TextView) profile.findViewById(R.id.tvResume)).getText().toString());
        // The doctor sent only one gallery photo, so the second image slot is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.img2).getVisibility());
        click(profile, R.id.btnGallery);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.llGallery).getVisibility());
        click(profile, R.id.img1);
        assertTrue(profile.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ImagePreviewFragment));
        click(profile, R.id.btnComment);
        assertEquals(View.GONE, profile.findViewById(R.id.llGallery).getVisibility());
        // The comments tab hides the gallery and shows the empty view, because the doctor has no
        // reviews.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.empty).getVisibility());
    }
}
