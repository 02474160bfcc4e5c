/*
 * Robolectric tests for doctor accounts: sign-in and the three-step registration pager, the
 * Profile tab, its edit screen and the contract PDF download. A @Before method creates
 * DownloadService and registers its binder, so the profile's bindService gets it, and tests run
 * the download by hand through startCommand on the intent the profile started. Steps are found by
 * their EX_STEP argument and filled through the fragments' public fields, camera and map results
 * are fed back through the shadows, and a dialog is the latest DialogFragment that is not the
 * progress one. profileTab registers a doctor with a direct multipart post and launches the app on
 * the Profile tab; saved data is then checked through the doctor's own profile endpoint.
 */
package com.syvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.syvovan.fragment.ImagePreviewFragment;
import com.syvovan.fragment.RegisterDoctorStepFragment;
import com.syvovan.fragment.ShowMessageFragment;
import com.syvovan.service.downloadmanager.DownloadService;
import com.syvovan.data.Persistence;
import com.syvovan.ui.EditText;
import com.syvovan.ui.progress.ProgressDialogFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Doctor: registration in three steps, own profile, its edit and the contract PDF. */
public class DoctorAccountTest extends AppTest {
    /**
     * Used both for dragging the map in the steps and for checking the saved latitude and
     * longitude.
     */
    private static final double LAT = 37.298, LNG = 49.587; // Golsar, Rasht: not the default point

    /**
     * Kept so each test can call startCommand itself; the service only runs a download when a test
     * does so.
     */
    private ServiceController<DownloadService> downloads;

    /** The download service as the system would bind it to the profile. */
    @Before
    public void bindDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        downloads = Robolectric.buildService(DownloadService.class).create();
        // After this, bindService for this component hands back the binder from the service's own
        // onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                downloads.get().onBind(new Intent(app, DownloadService.class)));
    }

    /** From the launcher through sign-in with a new number and the doctor role to the first step. */
    private ActivityController<RegisterDoctorActivity> registerScreen(String mobile) {
        // With no login stored, the splash screen goes to the login screen.
        LoginActivity login = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginActivity.class);
        ((EditText) login.findViewById(R.id.txtMob)).setText(mobile);
        click(login, R.id.btnSendCode);
        waitUntil(() -> login.findViewById(R.id.llCode).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.txtCode)).setText(smsCode(mobile));
        click(login, R.id.btnVerification);
        RegisterCustomerActivity role = next(login, RegisterCustomerActivity.class);
        click(role, R.id.btnDoctor);
        // Chooses the doctor role and then confirms it; the registration screen is started a
        // little later, so the test waits for the start.
        click(role, R.id.btnRole);
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(role).getNextStartedActivity()) != null);
        assertEquals(RegisterDoctorActivity.class.getName(), started[0].getComponent().getClassName());
        // Builds the registration screen from the intent the role screen started, so it gets that
        // intent's extras.
        return Robolectric.buildActivity(RegisterDoctorActivity.class, started[0]).setup();
    }

    /** A doctor registered with four photos, two dog specialties and one below the edit's first screen, signed in, the app launched on its Profile tab. */
    private DoctorMainActivity profileTab(String mobile) throws Exception {
        // Five file parts: the avatar and four gallery photos.
        List<Object[]> files = new ArrayList<>();
        for (String name : new String[]{"avatar", "image1", "image2", "image3", "image4"})
            files.add(new Object[]{name, photo(0xff0000ff + name.length())});
        // Specialties 11, 12 and 42 show on the profile as two dog tags and one tag in a second
        // group.
        postMultipart("/doctor/register", files, "id", "0", "mob", mobile, "name", "دکتر رضایی", "email", "r@example.com",
                "nationalcode", "1234567890", "gender", "FEMALE", "cityId", "1", "address", "رشت، گلسار",
                "lat", "" + LAT, "lng", "" + LNG, "specialties", "11,12,42", "resume", "پنج سال");
        // With a login stored, the splash screen opens DoctorMainActivity instead of the login
        // screen.
        storeLogin(signIn(mobile));
        DoctorMainActivity home = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), DoctorMainActivity.class);
        return openProfile(home);
    }

    /** Taps the Profile tab (the home tab's card has a button of the same id) and waits for the profile. */
    private static DoctorMainActivity openProfile(DoctorMainActivity home) {
        ((View) home.findViewById(R.id.btnHome).getParent()).findViewById(R.id.btnProfile).performClick();
        // Ready once the specialty groups are filled in and the static progress dialog field has
        // been cleared.
        waitUntil(() -> ((ViewGroup) home.findViewById(R.id.llSpecialty)).getChildCount() > 0 && DorfakActivity.progressDialogFragment == null);
        return home;
    }

    private static byte[] photo(int color) {
        // A 40 by 30 bitmap filled with one color and compressed to JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Posts a multipart form to the stand-in, files given as {name, bytes}. */
    private static String postMultipart(String path, List<Object[]> files, String... fields) throws Exception {
        String boundary = "b0undary";
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Closing the stream in try-with-resources finishes the request body before the answer is
        // read.
        try (OutputStream out = connection.getOutputStream()) {
            for (int i = 0; i < fields.length; i += 2)
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                        + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            for (Object[] file : files) {
                // Unlike the form fields, each file part also carries a Content-Type of
                // image/jpeg.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file[0] + "\"; filename=\"p.jpg\"\r\n"
                        + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write((byte[]) file[1]);
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static RegisterDoctorStepFragment step(FragmentActivity activity, int index) {
        // Steps are told apart by their EX_STEP argument, counted from 1; the method throws when
        // no attached fragment has that index.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof RegisterDoctorStepFragment && f.getArguments().getInt(RegisterDoctorStepFragment.EX_STEP) == index)
                return (RegisterDoctorStepFragment) f;
        throw new AssertionError("no step " + index);
    }

    /** The dialog fragment shown last, other than the progress. */
    private static DialogFragment dialog(FragmentActivity activity) {
        // Idling first lets a dialog that was just shown reach the fragment list before the
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> list = activity.getSupportFragmentManager().getFragments();
        // Goes from the end of the list, so the most recently added dialog is returned.
        for (int i = list.size() - 1; i >= 0; i--)
            if (list.get(i) instanceof DialogFragment && !(list.get(i) instanceof ProgressDialogFragment))
                return (DialogFragment) list.get(i);
        throw new AssertionError("no dialog");
    }

    /** Taps the view and takes a photo with the camera app in the image selector. */
    private static void takePhoto(FragmentActivity activity, View view) throws Exception {
        view.performClick();
        // The tap opens the image selector dialog, and its camera button starts the camera for a
        // result.
        dialog(activity).getDialog().findViewById(R.id.btnOpenCamera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // FileProvider "files" root
        // The photo has to be in place before the result arrives, because the app reads the file
        // when it handles the result.
        Files.write(new File(activity.getExternalFilesDir(null), out.getLastPathSegment()).toPath(), photo(0xff336699));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the specialty row with this title in step 3's list: a child's row, or a group's check box. */
    private static void tapSpecialty(RegisterDoctorStepFragment three, String title) {
        ExpandableListView list = three.elvSpecialty;
        shadowOf(Looper.getMainLooper()).idle();
        // Only rows that are laid out are searched, so the title must be visible on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only child rows contain R.id.item; a group row's title is in rvTitle instead, and
            // its check box selects the whole group.
            boolean child = list.getChildAt(i).findViewById(R.id.item) != null;
            TextView text = list.getChildAt(i).findViewById(child ? R.id.tvTitle : R.id.rvTitle);
            if (title.contentEquals(text.getText())) {
                list.getChildAt(i).findViewById(child ? R.id.item : R.id.btnCheckbox).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static int page(Activity activity) {
        // Pages count from 0: step 1 is page 0, and passing step 1 moves to page 1.
        return ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem();
    }

    /** The specialty tags the profile shows, as "group: tag, tag" lines. */
    private static String tags(Activity home) {
        // Each group gives its title, a colon, then each tag after a space, and ends with a
        // newline.
        StringBuilder text = new StringBuilder();
        ViewGroup groups = home.findViewById(R.id.llSpecialty);
        for (int i = 0; i < groups.getChildCount(); i++) {
            ViewGroup group = (ViewGroup) groups.getChildAt(i);
            text.append(((TextView) group.findViewById(R.id.tvTitle)).getText()).append(':');
            ViewGroup flow = group.findViewById(R.id.flTags);
            for (int j = 0; j < flow.getChildCount(); j++)
                text.append(' ').append(((TextView) flow.getChildAt(j).findViewById(R.id.tvTag)).getText());
            text.append('\n');
        }
        return text.toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static JSONObject ownProfile() throws Exception {
        // Reads the profile with the stored token; "d" holds fields such as "i" (the id), "la" and
        // "l".
        return new JSONObject(post("/doctor/profileForDoctor/" + Persistence.getToken(RuntimeEnvironment.getApplication()))).getJSONObject("d");
    }

    @Test
    public void registersInThreeStepsOpensDoctorMainOnceAndShowsProfileWithTags() throws Exception {
        String mobile = newMobile();
        ActivityController<RegisterDoctorActivity> controller = registerScreen(mobile);
        RegisterDoctorActivity register = controller.get();
        RegisterDoctorStepFragment one = step(register, 1);
        // The first step comes with the signed-in number already filled in.
        assertEquals(mobile, one.txtPhone.getText().toString());
        one.txtName.setText("دکتر آزمون");
        one.etEmail.setText("vet@example.com");
        one.txtNationalcode.setText("1234567890");
        one.btnMale.performClick();
        // Tapping the position field starts the map picker for a result.
        one.txtPosition.performClick();
        Intent pick = shadowOf(register).getNextStartedActivityForResult().intent;
        LocationSelectorActivity selector = Robolectric.buildActivity(LocationSelectorActivity.class, pick).setup().get();
        drag(selector, LAT, LNG);
        click(selector, R.id.btnAccept);
        shadowOf(register).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // The address is filled from the dragged point.
        assertTrue(one.txtAddress.getText().toString().contains("گلسار"));
        one.txtResume.performClick();
        DialogFragment resume = dialog(register);
        ((EditText) resume.getDialog().findViewById(R.id.etResume)).setText("ده سال دامپزشکی");
        resume.getDialog().findViewById(R.id.btnAccept).performClick();
        assertEquals("ده سال دامپزشکی", one.txtResume.getText().toString());
        // With every field filled, step 1 moves the pager to page 1.
        one.btnStep1.performClick();
        assertEquals(1, page(register));

        RegisterDoctorStepFragment two = step(register, 2);
        for (View view : new View[]{two.btnUploadAvatar, two.btnImg1, two.btnImg2, two.btnImg3, two.btnImg4})
            takePhoto(register, view);
        two.btnStep2.performClick();
        assertEquals(2, page(register));

        RegisterDoctorStepFragment three = step(register, 3);
        tapSpecialty(three, "واکسیناسیون سگ");
        tapSpecialty(three, "جراحی سگ");
        ((ClickableSpan[]) ((Spanned) three.chkRules.getText()).getSpans(0, 20, ClickableSpan.class))[0].onClick(three.chkRules);
        WebView rules = dialog(register).getDialog().findViewById(R.id.wvBody);
        assertEquals(server.url() + "/doctorRules", shadowOf(rules).getLastLoadedUrl());
        dialog(register).dismiss();
        // Step 3's button stays disabled until the rules box is ticked.
        assertFalse(three.btnStep3.isEnabled());
        three.chkRules.performClick();
        while (shadowOf(register).getNextStartedActivity() != null) ;
        three.btnStep3.performClick();

        waitUntil(() -> register.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShowMessageFragment));
        assertEquals(register.getString(R.string.register_accept), text(dialog(register).getDialog().getWindow().getDecorView(), R.id.tvBody));
        // Five seconds of clock time let the message's delay run out, and the screen finishes by
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(register.isFinishing());
        controller.pause().stop().destroy(); // as the system does after finish()
        Intent main = shadowOf(register).getNextStartedActivity();
        assertEquals(DoctorMainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is started exactly once, even after the destroy that follows finish().
        assertNull(shadowOf(register).getNextStartedActivity());

        DoctorMainActivity home = Robolectric.buildActivity(DoctorMainActivity.class, main).setup().get();
        openProfile(home);
        // The two children tapped in step 3 appear as tags in one group.
        assertEquals("سگ: واکسیناسیون سگ جراحی سگ\n", tags(home));
        assertEquals("دکتر آزمون", text(home, R.id.tvName));
        assertEquals(mobile, text(home, R.id.tvMob));
        for (int id : new int[]{R.id.img1, R.id.img2, R.id.img3, R.id.img4})
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        home.findViewById(R.id.img3).performClick();
        assertTrue(dialog(home) instanceof ImagePreviewFragment);
        // The server saved the latitude of the point dragged to in step 1.
        assertEquals(LAT, ownProfile().getDouble("la"), 1e-9);
    }

    @Test
    public void stepsRejectMissingFieldsAndServerRejectsNoSpecialty() throws Exception {
        RegisterDoctorActivity register = registerScreen(newMobile()).get();
        RegisterDoctorStepFragment one = step(register, 1), two = step(register, 2), three = step(register, 3);
        one.txtName.setText("دکتر بی‌ایمیل");
        one.txtNationalcode.setText("1234567890");
        one.btnStep1.performClick();
        // Without an email, step 1 shows a toast and the pager stays on page 0.
        assertEquals(register.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        assertEquals(0, page(register));
        one.etEmail.setText("vet@example.com");
        one.btnStep1.performClick();
        assertEquals(1, page(register));

        takePhoto(register, two.btnUploadAvatar);
        takePhoto(register, two.btnImg1);
        two.btnStep2.performClick();
        // With only the avatar and one photo, step 2 refuses with a toast and stays on page 1;
        // after the other three photos it moves on.
        assertEquals(register.getString(R.string.enter_image), ShadowToast.getTextOfLatestToast());
        assertEquals(1, page(register));
        for (View view : new View[]{two.btnImg2, two.btnImg3, two.btnImg4})
            takePhoto(register, view);
        two.btnStep2.performClick();
        assertEquals(2, page(register));

        three.chkRules.performClick();
        three.btnStep3.performClick();
        // No position was picked, so step 3 asks for the address even though that field belongs to
        // step 1.
        assertEquals(register.getString(R.string.enter_address), ShadowToast.getTextOfLatestToast());
        one.txtAddress.setText("رشت، گلسار");
        // Clearing old toasts lets the wait below pick up only the server's answer.
        ShadowToast.reset();
        three.btnStep3.performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("تخصص"));
        // With no specialty, the server's refusal is shown as a toast and registration stays open.
        assertFalse(register.isFinishing());

        tapSpecialty(three, "جراحی سگ"); // then the whole group: each id is sent once, comma-joined
        tapSpecialty(three, "سگ");
        // The child picked first comes first, then the group adds its other children, so 12
        // appears only once.
        assertEquals("12,11,13", three.adapter.getSpecialtiesChecked());
        while (shadowOf(register).getNextStartedActivity() != null) ; // registered: the message closed at once opens the main screen once
        three.btnStep3.performClick();
        waitUntil(() -> register.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShowMessageFragment));
        // Cancelling the message takes the same path as waiting it out: after the delay, exactly
        // one main screen is started.
        dialog(register).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(DoctorMainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void editRemovesPhotoChangesSpecialtyKeepsIdAndLocation() throws Exception {
        String mobile = newMobile();
        DoctorMainActivity home = profileTab(mobile);
        // Saved to show that the edit updates the same doctor instead of making a new one.
        int id = ownProfile().getInt("i");
        String running = System.getProperty("server");
        System.setProperty("server", "http://127.0.0.1:1"); // the profile reloaded without a connection: Edit opens nothing
        try {
            ((View) home.findViewById(R.id.btnHome).getParent()).findViewById(R.id.btnProfile).performClick();
            // The failed reload is over once its connection error toast shows.
            waitUntil(() -> home.getString(R.string.errorConnection).equals(ShadowToast.getTextOfLatestToast()));
            while (shadowOf(home).getNextStartedActivity() != null) ;
            // With the reload failed, the edit button starts no screen.
            click(home, R.id.btnRepair);
            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            System.setProperty("server", running);
        }
        // Reloads from the working server before the edit.
        openProfile(home);
        assertEquals("سگ: واکسیناسیون سگ جراحی سگ\nدام بزرگ: دامپزشکی گوسفند و بز\n", tags(home));
        DoctorTest.drawer(home, DoctorTest.ABOUT); // another screen over the profile, which stays with its edit button
        assertEquals(OpenModalActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnRepair).getVisibility());
        click(home, R.id.btnRepair);
        // The edit screen is started for a result with the current specialties in its extras.
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        assertTrue(edit.hasExtra(RegisterDoctorActivity.EX_SPECIALTIES));
        // turned while it is open, the screen goes on with the steps it shows
        RegisterDoctorActivity register = Robolectric.buildActivity(RegisterDoctorActivity.class, edit).setup().recreate().get();
        RegisterDoctorStepFragment one = step(register, 1), two = step(register, 2), three = step(register, 3);
        assertEquals("دکتر رضایی", one.txtName.getText().toString());
        assertEquals(mobile, one.txtPhone.getText().toString());
        // In edit mode the phone field is filled in but cannot be changed.
        assertFalse(one.txtPhone.isEnabled());
        one.btnStep1.performClick();
        // A loaded photo shows a delete button; deleting image 2 leaves the other slots as they
        // are.
        assertEquals(View.VISIBLE, two.btnDelImg2.getVisibility());
        two.btnDelImg2.performClick();
        two.btnStep2.performClick();
        // Edit mode hides the rules check box, so step 3 can be sent without it.
        assertEquals(View.GONE, three.chkRules.getVisibility());
        // Tapping a child row toggles it: surgery is unticked and the general examination is
        // ticked.
        tapSpecialty(three, "جراحی سگ");
        tapSpecialty(three, "معاینه عمومی سگ");
        three.btnStep3.performClick();
        waitUntil(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // The RESULT_OK handed back makes the profile reload, and the wait ends when the new tag
        // shows.
        shadowOf(home).receiveResult(edit, Activity.RESULT_OK, null);
        waitUntil(() -> tags(home).contains("معاینه"));
        assertEquals("سگ: واکسیناسیون سگ معاینه عمومی سگ\nدام بزرگ: دامپزشکی گوسفند و بز\n", tags(home));
        // Slot 2 is empty after the delete, while slot 4 still shows its photo.
        assertEquals(View.GONE, home.findViewById(R.id.img2).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.img4).getVisibility());
        JSONObject saved = ownProfile();
        // The edit kept the same id and the location picked at registration.
        assertEquals(id, saved.getInt("i"));
        assertEquals(LAT, saved.getDouble("la"), 1e-9);
        assertEquals(LNG, saved.getDouble("l"), 1e-9);
    }

    @Test
    public void contractDownloadsOpensThenOpensAgainWithoutDownloadAndHidesOnceSigned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String mobile = newMobile();
        DoctorMainActivity home = profileTab(mobile);
        // The contract row shows while the server holds no signed contract.
        assertEquals(View.VISIBLE, home.findViewById(R.id.fllContract).getVisibility());
        home.findViewById(R.id.fllContract).performClick();
        Intent download = null; // after the profile's bind, as Robolectric records both
        // Keeps the last started service intent, which is the download request and not the
        // profile's bind.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) download = i;
        // Runs the download by hand; when it finishes, the profile starts an activity for the
        // file.
        downloads.withIntent(download).startCommand(0, 1);
        Intent[] opened = new Intent[1];
        waitUntil(() -> (opened[0] = shadowOf(home).getNextStartedActivity()) != null);
        // The started intent carries the VIEW intent for the PDF in EXTRA_INTENT.
        Intent view = opened[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        File pdf = new File(home.getExternalFilesDir(null), view.getData().getLastPathSegment());
        // The file behind the content Uri is in the external files directory, and its bytes begin
        // with the PDF header.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.US_ASCII).startsWith("%PDF"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // The download posts a notification titled with the contract download string.
        assertEquals(home.getString(R.string.download_contract_easyvet),
                shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        home.findViewById(R.id.fllContract).performClick();
        // A second tap starts no download and opens the same file again.
        assertNull(shadowOf(app).getNextStartedService());
        Intent again = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(view.getData(), again.getData());

        // Once the server holds a signed contract, a profile reload hides the contract row.
        server.setSignedContract(mobile, photo(0xff000000));
        openProfile(home);
        assertEquals(View.GONE, home.findViewById(R.id.fllContract).getVisibility());
    }

    @Test
    public void contractDownloadEndingAfterTheProfileIsLeftOpensNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DoctorMainActivity home = profileTab(newMobile());
        home.findViewById(R.id.fllContract).performClick();
        Intent download = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) download = i;
        // Leaves the profile for the home tab before the download runs.
        click(home, R.id.btnHome);
        ShadowToast.reset();
        downloads.withIntent(download).startCommand(0, 1);
        // The service stops itself when the download ends; by then no screen has been opened and
        // no toast has been shown.
        waitUntil(() -> shadowOf(downloads.get()).isStoppedBySelf());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }
}
