/*
 * Drives the app's first screens under Robolectric against the server field inherited from
 * AppTest. The tests cover which screen the splash opens, SMS sign-in with the code read back from
 * that server, bad and expired codes, a failed load with its retry dialog, a stale session, an
 * update offer with the location report, a progress dialog across a stop and start, and the
 * permission dialog. The launch helper builds the splash and turns its next started intent into a
 * class, so tests compare screens by class. Each test that changes shared state puts it back in a
 * finally block so later tests start from the usual values; that state is the server's clock, its
 * current version or the "server" system property.
 */
package com.syvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syvovan.config.AppSetting;
import com.syvovan.data.Persistence;
import com.syvovan.ui.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;

/** The start: SplashActivity from the launcher, then sign-in by SMS. */
public class LaunchTest extends AppTest {

    /** Starts the launcher activity and returns the screen it opens. */
    private Class<?> launch() {
        // setup() takes the splash through create, start and resume, so its startup work has begun
        // before the wait below.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-element array lets the lambda below store the intent it finds, since a lambda
        // can't assign a local variable.
        android.content.Intent[] started = new android.content.Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so the condition keeps
        // the first non-null one rather than asking twice.
        waitUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        try {
            // The intent names its target only as a class-name string, and Class.forName turns it
            // back into a class that callers can compare with assertEquals.
            Class<?> screen = Class.forName(started[0].getComponent().getClassName());
            System.out.println("The app reached " + screen.getSimpleName());
            return screen;
        } catch (ClassNotFoundException e) {
            // A name that doesn't resolve fails the test as an assertion, not as a checked
            // exception every caller would have to declare.
            throw new AssertionError(e);
        }
    }

    @Test
    public void freshStartOpensLogin() {
        // No session is set up in this test, and the splash is expected to go to sign-in.
        assertEquals(LoginActivity.class, launch());
    }

    @Test
    public void newNumberWithPrintedCodeOpensRegistration() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A number from newMobile is expected to lead to registration rather than to an existing
        // account.
        String mobile = newMobile();
        ((EditText) login.findViewById(R.id.txtMob)).setText(mobile);
        click(login, R.id.btnSendCode);
        // Typing the code waits until the code row is visible, the sign that the send request has
        // been answered.
        waitUntil(() -> login.findViewById(R.id.llCode).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.txtCode)).setText(smsCode(mobile));
        click(login, R.id.btnVerification);
        next(login, RegisterCustomerActivity.class);
        // Verification is expected to leave the typed number stored in Persistence.
        assertEquals(mobile, Persistence.getMob(login));
    }

    @Test
    public void wrongCodeShowsErrorAndExpiredCodeOffersResend() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String mobile = newMobile();
        ((EditText) login.findViewById(R.id.txtMob)).setText("12345");
        // Five digits, 12345, fail the number check, and the latest toast must be the invalid_mob
        // text.
        click(login, R.id.btnSendCode);
        assertEquals(login.getString(R.string.invalid_mob), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.txtMob)).setText(mobile);
        click(login, R.id.btnSendCode);
        waitUntil(() -> login.findViewById(R.id.llCode).getVisibility() == View.VISIBLE);
        // The real code is read from the server's last SMS to this number and kept for the expiry
        // step. Then a different code is typed: if the real code were 11111 the field gets 22222,
        // and for any other code it gets 11111, so it never matches.
        String code = smsCode(mobile);
        ((EditText) login.findViewById(R.id.txtCode)).setText(code.equals("11111") ? "22222" : "11111");
        // Resetting toasts first lets the wait below see only a toast raised by this verification.
        ShadowToast.reset();
        click(login, R.id.btnVerification);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A rejected code must leave the user on this screen.
        assertFalse(login.isFinishing());

        // With the server's clock ten minutes ahead, the code sent above looks ten minutes old
        // when typed again. The correct code is then refused as expired, and the resend button
        // appears.
        server.setClock(Clock.offset(Clock.systemUTC(), Duration.ofMinutes(10)));
        try {
            ((EditText) login.findViewById(R.id.txtCode)).setText(code);
            click(login, R.id.btnVerification);
            waitUntil(() -> login.findViewById(R.id.btnRepeat).getVisibility() == View.VISIBLE);
            click(login, R.id.btnRepeat);
            // The wait ends either when a new SMS carries a different code or when the server
            // holds no SMS for the number.
            waitUntil(() -> (!smsCode(mobile).equals(code) || server.lastSms(mobile) == null)
                    && login.findViewById(R.id.btnVerification).getVisibility() == View.VISIBLE); // the app's answer, not only the SMS
        } finally {
            // The real clock comes back even if a wait fails, so other tests get codes that are
            // still fresh.
            server.setClock(Clock.systemUTC());
        }
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnVerification).getVisibility());
    }

    @Test
    public void failedLoadShowsRetryWhichCallsAgain() {
        // The current server address is saved so it can be put back.
        String running = System.getProperty("server");
        // Port 1 on the loopback address has nothing listening, so the splash's first request
        // fails with a connection error.
        System.setProperty("server", "http://127.0.0.1:1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        try {
            waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restored as soon as the dialog shows, so the retry below talks to the real server
            // again.
            System.setProperty("server", running);
        }
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.errorConnection),
                ((TextView) retry.findViewById(R.id.txtMessage)).getText().toString());
        // The negative button here is the retry: the dialog closes, and the repeated request, now
        // answered, lets the splash open its next screen.
        retry.findViewById(R.id.btnNegative).performClick();
        assertFalse(retry.isShowing());
        waitUntil(() -> shadowOf(splash).getNextStartedActivity() != null);
    }

    @Test
    public void staleTokenIsLoggedOut() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // A token the server never issued, together with a customer user type, makes isLogin
        // report a signed-in user.
        Persistence.setToken(app, "no-such-session");
        Persistence.setUType(app, AppSetting.UTYPE_CUSTOMER);
        assertTrue(Persistence.isLogin(app));
        // The launch must then find the session rejected, clear it and show a toast, ending at
        // sign-in.
        assertEquals(LoginActivity.class, launch());
        assertFalse(Persistence.isLogin(app));
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olderVersionIsOfferedTheNewOneAndTheDeviceLocationIsLogged() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // This becomes the last known GPS position, and the log entry checked below must carry
        // these same coordinates.
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(37.2804);
        here.setLongitude(49.5808);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        // One above the installed version makes the running app look outdated; the finally block
        // sets it back to 0.
        server.setCurrentVersion(com.syvovan.utils.Utils.getAppVersion(app) + 1);
        try {
            assertEquals(LoginActivity.class, launch());
        } finally {
            server.setCurrentVersion(0);
        }
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.new_version), ((TextView) offer.findViewById(R.id.txtTitle)).getText().toString());
        // The server's logs are searched until an entry holds the coordinates set above.
        waitUntil(() -> server.logs().stream().anyMatch(entry -> entry.contains("location***A5,37.2804,49.5808")));
        shadowOf(app).checkActivities(true); // a device with no store app: yes opens nothing, and the app goes on
        offer.findViewById(R.id.btnNegative).performClick();
    }

    @Test
    public void progressHiddenAfterTheScreenWasLeftShowsAgainLater() {
        // The controller is kept so the test can move the screen through its lifecycle by hand.
        ActivityController<SupportDoctorActivity> controller = Robolectric.buildActivity(SupportDoctorActivity.class).setup();
        SupportDoctorActivity screen = controller.get();
        screen.showProgress();
        // Idling the main looper lets the progress dialog fragment be shown before the screen is
        // stopped.
        shadowOf(Looper.getMainLooper()).idle();
        // After saveInstanceState the fragment manager's state is saved, the point after which a
        // plain fragment commit throws.
        controller.pause().stop().saveInstanceState(new Bundle());
        screen.hideProgress(); // the answer comes while the user is away
        // The shared static field is expected to be cleared even though the screen is stopped.
        assertNull(DorfakActivity.progressDialogFragment);
        controller.start().resume();
        screen.showProgress();
        shadowOf(Looper.getMainLooper()).idle();
        // After the resume, a new call shows a dialog again.
        assertTrue(DorfakActivity.progressDialogFragment.getDialog().isShowing());
    }

    @Test
    public void permissionDialogAsksTheSystemOnYesAndClosesOnNo() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Denying the camera permission makes the splash ask for it with its own dialog first.
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
        SplashActivity asked = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Yes must pass the request on to the system, seen as CAMERA among the last requested
        // permissions.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertTrue(java.util.Arrays.asList(shadowOf(asked).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.CAMERA));

        // A second splash gets the same dialog, and no closes that screen.
        SplashActivity declined = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        assertTrue(declined.isFinishing());
    }
}
