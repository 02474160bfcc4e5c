/*
 * Tests the customer drawer's entries against the backend server, plus a web page dialog closed by
 * its own page. The @Before method registers a new customer, signs in and stores the login for
 * each test, then lets the splash open the main screen. Drawer entries are opened through
 * OrderProgressTest.drawer, which returns the screen of the type given.
 */
package com.syvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.syvovan.config.AppSetting;
import com.syvovan.data.Persistence;
import com.syvovan.fragment.OpenModalFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

/** The customer drawer's actions, and the web page dialog closed by its page. */
public class CustomerDrawerTest extends AppTest {
    /**
     * The main screen that the splash opens with a stored login; it is set again before each test.
     */
    MainActivity main;

    @Before
    public void signInAndOpenMain() throws Exception {
        // The number is verified by SMS before the customer is registered with it. signIn then
        // verifies it again to get the token and account data that storeLogin saves.
        String mob = newMobile();
        post("/sendCode", "mob", mob);
        post("/verificationMob", "mob", mob, "code", smsCode(mob), "device_id", "");
        post("/customer/register", "name", "مریم", "address", "گلسار", "mob", mob, "cityId", "1");
        storeLogin(signIn(mob));
        main = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
    }

    /**
     * Returns the URL that the screen's web view was last told to load, as the shadow records it.
     */
    static String page(OpenModalActivity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.wvBody)).getLastLoadedUrl();
    }

    @Test
    public void ticketsAndAboutOpenTheirPages() {
        TicketModalActivity tickets = OrderProgressTest.drawer(main, R.string.ticket, TicketModalActivity.class);
        // The ticket page gets the stored token as its t query parameter.
        assertEquals(server.url() + "/customer/question/manage?t=" + Persistence.getToken(main), page(tickets));
        OpenModalActivity about = OrderProgressTest.drawer(main, R.string.about, OpenModalActivity.class);
        assertEquals(server.url() + "/about", page(about));
        assertEquals(main.getString(R.string.about), ((TextView) about.findViewById(R.id.txtToolbar)).getText().toString());
    }

    @Test
    public void supportDialsOrWritesAndTheOtherScreensOpen() {
        SupportDoctorActivity support = OrderProgressTest.drawer(main, R.string.support, SupportDoctorActivity.class);
        click(support, R.id.btnCall);
        Intent dial = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial and mail intents only prefill the support phone and address; nothing is called
        // or sent.
        assertEquals("tel:" + AppSetting.PHONE, dial.getData().toString());
        click(support, R.id.btnEmail);
        Intent mail = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + AppSetting.EMAIL, mail.getDataString());
        OrderProgressTest.drawer(main, R.string.consultation, ConsultationActivity.class);
        OrderProgressTest.drawer(main, R.string.digi_vet, DigiVetActivity.class);
    }

    @Test
    public void logoutAsksThenClearsTheSessionAndReturnsToTheSplash() {
        click(main, R.id.btnProfile);
        // Logout shows a dialog rather than a screen, so no screen type is given.
        OrderProgressTest.drawer(main, R.string.logout, null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.exit_confirm), ((TextView) ask.findViewById(R.id.txtMessage)).getText().toString());
        // The positive button keeps the session, so the user stays signed in on the main screen.
        ask.findViewById(R.id.btnPositive).performClick();
        assertTrue(Persistence.isLogin(main));
        assertFalse(main.isFinishing());
        // the profile is still shown, and its edit button still works
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnRepair).getVisibility());
        click(main, R.id.btnRepair);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llEdit).getVisibility());

        OrderProgressTest.drawer(main, R.string.logout, null);
        // The negative button logs out: the session is cleared and the main screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        assertFalse(Persistence.isLogin(main));
        assertTrue(main.isFinishing());
        // The main screen starts the splash, which with no login stored goes on to the login
        // screen.
        next(next(main, SplashActivity.class), LoginActivity.class);
    }

    @Test
    public void aPageCallingFinishClosesItsDialog() throws Exception {
        RegisterCustomerActivity register = Robolectric.buildActivity(RegisterCustomerActivity.class).setup().get();
        TextView rules = register.findViewById(R.id.chkRules);
        Spanned text = (Spanned) rules.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(rules);
        OpenModalFragment modal = OrderProgressTest.shown(register, OpenModalFragment.class);
        assertTrue(modal.getDialog().isShowing());
        // The page's finish call is reached through the JavaScript interface that the dialog
        // registered under the name ok.
        Object ok = shadowOf((WebView) modal.getView().findViewById(R.id.wvBody)).getJavascriptInterface("ok");
        Method finish = ok.getClass().getMethod("finish");
        // The interface object's class need not be public, so the method is made accessible before
        // the reflective call.
        finish.setAccessible(true);
        finish.invoke(ok);
        // Either a dropped dialog or a hidden one counts as closed.
        waitUntil(() -> modal.getDialog() == null || !modal.getDialog().isShowing());
        // Only the dialog closes; the registration screen behind it stays open.
        assertFalse(register.isFinishing());
    }
}
