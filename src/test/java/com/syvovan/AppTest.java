package com.syvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.syvovan.data.Persistence;
import com.syvovan.network.volley.RequestHelper;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Base of the job tests: one backend stand-in for the whole run, the app pointed at it through
 * the "server" property, Play services installed and the permissions granted, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer server;
    private static final AtomicLong mobiles = new AtomicLong(System.currentTimeMillis() % 10000000L);
    /** The app's requests numbered up to this one were sent before this test (the queue outlives a test). */
    private static int earlierRequests;

    @Before
    public void setUpDevice() {
        if (server == null) server = BackendServer.start(0);
        if (System.getProperty("server") == null) System.setProperty("server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        DorfakActivity.progressDialogFragment = null;
        earlierRequests = mark();
        try { // FileProvider caches its roots statically, while each test has its own files dir
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
    }

    /** A mobile number no test has used yet. */
    protected static String newMobile() {
        return String.format("0912%07d", mobiles.incrementAndGet() % 10000000L);
    }

    /** Runs the main looper, letting the stand-in answer, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static RequestQueue requests() {
        return ReflectionHelpers.callStaticMethod(RequestHelper.class, "getQueue",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
    }

    /** A mark in the app's requests: those it sends later are after it. */
    protected static int mark() {
        return requests().getSequenceNumber();
    }

    /** The app's requests after the first mark and up to the second whose answers it has not handled yet. */
    protected static List<Request<?>> unanswered(int after, int upTo) {
        Set<Request<?>> current = ReflectionHelpers.getField(requests(), "mCurrentRequests");
        synchronized (current) {
            return current.stream().filter(r -> r.getSequence() > after && r.getSequence() <= upTo).toList();
        }
    }

    /** Runs the main looper until every request the app has sent in this test is answered and its answer handled. */
    protected static void waitUntilAnswered() {
        waitUntil(() -> unanswered(earlierRequests, Integer.MAX_VALUE).isEmpty());
    }

    /** Waits, without running the main looper, until the answers to the app's requests after the mark wait there. */
    protected static void waitUntilQueued(int mark) {
        long end = System.currentTimeMillis() + 20000;
        while (!unanswered(mark, Integer.MAX_VALUE).stream().allMatch(Request::hasHadResponseDelivered)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Drags a map picker to the point as the user would: once both lookups for the point it opened
     * on have answered (its address shown with Accept enabled, and its neighbourhood), so that
     * neither lands after the new point's; then waits until the new point's address is shown.
     */
    protected static void drag(LocationSelectorActivity picker, double lat, double lng) {
        waitUntil(() -> picker.findViewById(R.id.btnAccept).isEnabled()
                && !"".equals(ReflectionHelpers.getField(picker, "neighbourhood")));
        ((MapFragment) picker.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> map.moveCamera(
                CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), 17, 0, 0))));
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> picker.findViewById(R.id.btnAccept).isEnabled());
    }

    /** Waits until the image view shows a picture of the size of the one the stand-in serves at the path. */
    protected static void waitUntilShown(ImageView view, String path) throws IOException {
        BufferedImage served = ImageIO.read(new URL(server.url() + path));
        waitUntil(() -> view.getDrawable() instanceof BitmapDrawable shown
                && shown.getBitmap().getWidth() == served.getWidth() && shown.getBitmap().getHeight() == served.getHeight());
    }

    /** Waits until the activity starts another one, and builds that one as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts form fields to the stand-in as another user of the system would. */
    protected static String post(String path, String... fields) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2)
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The code of the last SMS the stand-in sent to the number, as the phone shows it. */
    protected static String smsCode(String mobile) {
        Matcher matcher = Pattern.compile("\\d{5}").matcher(server.lastSms(mobile));
        if (!matcher.find()) fail("no code in SMS");
        return matcher.group();
    }

    /** Signs in through the stand-in's SMS paths and returns the account data ("d"). */
    protected static JSONObject signIn(String mobile) throws Exception {
        post("/sendCode", "mob", mobile);
        String answer = post("/verificationMob", "mob", mobile, "code", smsCode(mobile), "device_id", "");
        return new JSONObject(answer).getJSONObject("d");
    }

    /** Stores a signed-in account on the device, as LoginActivity does. */
    protected static void storeLogin(JSONObject account) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Persistence.setToken(app, account.getString("t"));
        Persistence.setDisplayName(app, account.getString("n"));
        Persistence.setAvatarName(app, account.getString("a"));
        Persistence.setUType(app, account.getInt("ut"));
        Persistence.setCityId(app, account.getInt("c"));
    }
}
