/*
 * Drives the customer screens end to end under Robolectric against the backend server that AppTest
 * starts, and checks each result both on screen and in what the server then returns for the
 * account. Screens are reached the way a user reaches them: the splash screen starts the first
 * one, and next() builds each later screen from the intent its predecessor started. Results of the
 * camera, gallery, map picker and crop screens are handed back by hand through Robolectric
 * shadows. Server state is read back with post(), so each test takes a fresh number from
 * newMobile() to keep accounts apart.
 */
package com.syvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.jsibbold.zoomage.ZoomageView;
import com.syvovan.data.Persistence;
import com.syvovan.fragment.DateTimePickerFragment;
import com.syvovan.fragment.ImagePreviewFragment;
import com.syvovan.fragment.ImageSelectorFragment;
import com.syvovan.fragment.OpenModalFragment;
import com.syvovan.ui.NumberPickerView;
import com.syvovan.ui.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BiPredicate;

import javax.imageio.ImageIO;

/** Customer registration, the map picker, images and the own profile. */
public class CustomerAccountTest extends AppTest {

    /** Starts the app as from the launcher and returns the screen it opens. */
    private static <T extends Activity> T start(Class<T> screen) {
        // The tests get LoginActivity when nothing is stored and MainActivity after storeLogin;
        // next() fails if the splash starts any other screen.
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get(), screen);
    }

    /** The registration screen as a new number reaches it: start, then sign-in by SMS. */
    private static RegisterCustomerActivity registration(String mobile) {
        // The verification code comes from the SMS the server recorded for this number.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.txtMob, mobile);
        click(login, R.id.btnSendCode);
        // The code field appears only once the send-code request is answered, so waiting here also
        // means the SMS exists before smsCode reads it.
        waitUntil(() -> login.findViewById(R.id.llCode).getVisibility() == View.VISIBLE);
        type(login, R.id.txtCode, smsCode(mobile));
        click(login, R.id.btnVerification);
        return next(login, RegisterCustomerActivity.class);
    }

    /**
     * Sets the text directly, with no key events, so only the field's text watchers see the
     * change.
     */
    private static void type(Activity activity, int id, String text) {
        ((android.widget.EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The dialog fragment the screen shows on top, once it is shown. */
    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) {
        // Idling first lets a pending show() commit its fragment transaction; without it the list
        // may not hold the dialog yet. Only support-library fragments are searched, and the first
        // of the type is returned.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return (T) fragment;
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Writes a small real JPEG, as a camera or the gallery holds it. */
    private static File jpeg(File file) throws Exception {
        // A 48 by 32 gradient: red is x*5 and green is y*7, each shifted into its own byte, and
        // blue is fixed at 90. The operator * binds tighter than <<, which binds tighter than |,
        // and the largest values, 47*5 = 235 and 31*7 = 217, stay below 256, so no channel spills
        // into the next.
        BufferedImage image = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++)
            for (int y = 0; y < 32; y++) image.setRGB(x, y, x * 5 << 16 | y * 7 << 8 | 90);
        // Parent folders such as gallery/ under the cache dir may not exist yet, and ImageIO.write
        // needs them to exist.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Hands the result a finished screen set to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // A screen may finish only after its own work, such as a lookup, is done, so the test
        // polls isFinishing instead of checking once.
        waitUntil(from::isFinishing);
        // from.getIntent() is the very intent the caller started, because next() built the screen
        // from it, so the shadow can match it to the request code the caller used.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject profile(String token) throws Exception {
        // An empty form posted to the profile path returns the account as the server stores it.
        // The assertions compare ad with the address text, la with the latitude, a with the avatar
        // name and c with the city id.
        return new JSONObject(post("/customer/profile/" + token));
    }

    @Test
    public void registrationWithCameraAvatarAndMapPointOpensMain() throws Exception {
        String mobile = newMobile();
        RegisterCustomerActivity register = registration(mobile);
        // With the customer role left selected, the role button shows the customer form on this
        // screen instead of starting another one.
        click(register, R.id.btnRole);
        assertEquals(View.VISIBLE, register.findViewById(R.id.svRegisterUser).getVisibility());
        assertEquals(mobile, text(register, R.id.txtPhone));
        // The verified number carries over into the form. The city spinner opens on a default
        // city, whose id is checked as 1 after registration.
        assertEquals("رشت", ((Spinner) register.findViewById(R.id.spinnerCity)).getSelectedItem());

        // the rules page opens from the link; the button waits for the box
        TextView rules = register.findViewById(R.id.chkRules);
        ((Spanned) rules.getText()).getSpans(0, rules.length(), ClickableSpan.class)[0].onClick(rules);
        OpenModalFragment page = dialog(register, OpenModalFragment.class);
        assertEquals(register.getString(R.string.rules), ((TextView) page.getView().findViewById(R.id.tvTitle)).getText().toString());
        // The shadow records what the WebView is told to load, so the check is on the URL: the
        // rules path of the server the app was pointed at.
        assertEquals(server.url() + "/customerRules", shadowOf((WebView) page.getView().findViewById(R.id.wvBody)).getLastLoadedUrl());
        page.getView().findViewById(R.id.btnClose).performClick();
        // Closing the rules page does not tick the box, so Register stays disabled until the
        // checkbox is clicked.
        assertFalse(register.findViewById(R.id.btnRegister).isEnabled());
        click(register, R.id.chkRules);

        // an avatar from the camera, written where the camera was told to
        click(register, R.id.btnUploadAvatar);
        // The camera path starts ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT URI. No camera app
        // runs, so the test writes the photo itself.
        dialog(register, ImageSelectorFragment.class).getDialog().findViewById(R.id.btnOpenCamera).performClick();
        Intent camera = shadowOf(register).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written under the URI's last path segment in the external files dir, where
        // the test expects that URI to resolve.
        jpeg(new File(register.getExternalFilesDir(null), output.getLastPathSegment()));
        // RESULT_OK with an empty intent is what a camera returns after writing to EXTRA_OUTPUT,
        // so the screen has to read the file rather than the intent.
        shadowOf(register).receiveResult(camera, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        // the point on the map: its address fills the form
        click(register, R.id.txtPosition);
        LocationSelectorActivity picker = next(register, LocationSelectorActivity.class);
        // The server later stores this latitude as la, so the registered account can be traced
        // back to this drag.
        drag(picker, 37.2980, 49.5870);
        // Accept does not wait for the neighbourhood lookup; a user would see it settle first
        waitUntil(() -> " رشت".equals(ReflectionHelpers.getField(picker, "neighbourhood")));
        click(picker, R.id.btnAccept);
        returnResult(picker, register);
        // Both fields come from the picker's result: the full address goes into the address field
        // and the neighbourhood text into the position field.
        assertEquals("گیلان، رشت, گلسار", text(register, R.id.txtAddress));
        assertEquals(" رشت", text(register, R.id.txtPosition));

        // no name, no registration
        click(register, R.id.btnRegister);
        // Here the name is the only thing missing, since the box, avatar and map point are already
        // set. Registering shows a toast and starts no screen.
        assertEquals(register.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());

        type(register, R.id.txtName, "مریم احمدی");
        click(register, R.id.btnRegister);
        next(register, MainActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("مریم احمدی", Persistence.getDisplayName(app));
        assertEquals(1, Persistence.getCityId(app));
        // The server's copy shows that the map address, the dragged latitude and the uploaded
        // avatar name were all sent with the registration.
        JSONObject account = profile(Persistence.getToken(app));
        assertEquals("گیلان، رشت, گلسار", account.getString("ad"));
        assertEquals(37.2980, account.getDouble("la"), 1e-6);
        assertEquals(Persistence.getAvatarName(app), account.getString("a"));
        // The server answers with the avatar's raw bytes. A JPEG written by ImageIO carries the
        // JFIF marker, so finding it shows the camera photo reached the server.
        assertTrue(post("/customer/img/" + account.getString("a")).contains("JFIF"));
    }

    @Test
    public void doctorRoleOpensDoctorRegistration() {
        // Built directly, with no sign-in, since the role choice needs no account on this screen.
        RegisterCustomerActivity register = Robolectric.buildActivity(RegisterCustomerActivity.class).setup().get();
        click(register, R.id.btnDoctor);
        click(register, R.id.btnRole);
        // The doctor role starts RegisterDoctorActivity and finishes this screen, so Back does not
        // return to the customer form.
        assertEquals(RegisterDoctorActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(register.isFinishing());
    }

    @Test
    public void mapPickerShowsAddressAndNearbyOnlineDoctors() throws Exception {
        // one online doctor near the point the picker opens on, one near the point it is dragged to
        for (String[] at : new String[][] {{"4", "35.7580", "51.4110"}, {"1", "37.2790", "49.5890"}}) {
            // Each doctor is registered with specialty 11, the i in SPECIALTYCHILD below, and is
            // then switched online through the server.
            JSONObject doctor = new JSONObject(post("/doctor/register", "id", "0", "name", "دکتر رضایی", "mob", newMobile(),
                    "specialties", "11", "cityId", at[0], "lat", at[1], "lng", at[2])).getJSONObject("d");
            post("/doctor/changeStatus", "token", doctor.getString("t"), "isOnline", "1");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationSelectorActivity.class)
                .putExtra(LocationSelectorActivity.LAT, 35.7575).putExtra(LocationSelectorActivity.LNG, 51.41)
                .putExtra(LocationSelectorActivity.SPECIALTYCHILD, "{\"i\":11,\"t\":\"واکسیناسیون سگ\",\"p\":1}");
        // Only create() has run, so the zoom button is pressed before the map exists; start()
        // through visible() then lets the map arrive.
        ActivityController<LocationSelectorActivity> opening = Robolectric.buildActivity(LocationSelectorActivity.class, intent).create();
        click(opening.get(), R.id.btnLarger); // before the map is ready: it opens a step closer
        LocationSelectorActivity picker = opening.start().postCreate(null).resume().visible().get();
        waitUntil(() -> text(picker, R.id.txtAddress).equals("تهران، تهران, ونک"));
        GoogleMap map = ReflectionHelpers.getField(picker, "googleMap");
        // Zoom 18 shows that the early press was applied once the map was ready, not lost.
        assertEquals(18, map.getCameraPosition().zoom, 0);
        // other tests' doctors may be online too: look for this test's own by their points
        BiPredicate<Double, Double> markerAt = (lat, lng) -> picker.doctorMarkers.stream()
                .anyMatch(marker -> marker.getPosition().latitude == lat && marker.getPosition().longitude == lng);
        // Marker positions are compared exactly with the registered doubles, so they must come
        // back unrounded.
        waitUntil(() -> markerAt.test(35.7580, 51.4110)); // the start point's doctors are in before the drag

        // the address of a point the map has left by the time it comes is not taken
        GoogleMap.OnCameraChangeListener pan = ReflectionHelpers.getField(map, "onCameraChangeListener");
        // left marks the requests sent before the first pan, so everything after it belongs to the
        // two pans below.
        int left = mark();
        pan.onCameraChange(new CameraPosition(new LatLng(37.2804, 49.5808), 17, 0, 0));
        // Waits until the far point's answers sit in the main looper's queue without handling
        // them, so they are handled only after the camera has moved back.
        waitUntilQueued(left);
        // now ends the far point's requests; those for the pan back are numbered after it.
        int now = mark();
        pan.onCameraChange(new CameraPosition(new LatLng(35.7575, 51.41), 17, 0, 0));
        while (!unanswered(left, now).isEmpty()) shadowOf(Looper.getMainLooper()).runOneTask();
        // Tasks ran one at a time only until the far point's requests were handled, leaving the
        // pan-back answers pending. The late far-point address must not replace the start point's
        // address.
        assertEquals("تهران، تهران, ونک", ReflectionHelpers.getField(picker, "address"));
        // Accept stays disabled because the lookup for the current point has not been handled yet.
        assertFalse(picker.findViewById(R.id.btnAccept).isEnabled());

        drag(picker, 37.2804, 49.5808);
        waitUntil(() -> text(picker, R.id.txtAddress).equals("گیلان، رشت, سبزه میدان"));
        // The markers are rebuilt for the new point: the nearby doctor appears and the start
        // point's doctor is removed.
        waitUntil(() -> markerAt.test(37.2790, 49.5890) && !markerAt.test(35.7580, 51.4110));

        click(picker, R.id.btnAccept);
        // Accept sets the result to the dragged coordinates and their address. The test reads it
        // from the shadow, since no screen receives it.
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(37.2804, result.getDoubleExtra(LocationSelectorActivity.LAT, 0), 1e-9);
        assertEquals(49.5808, result.getDoubleExtra(LocationSelectorActivity.LNG, 0), 1e-9);
        assertEquals("گیلان، رشت, سبزه میدان", result.getStringExtra(LocationSelectorActivity.ADDRESS));
    }

    @Test
    public void profileEditedWithCroppedGalleryAvatarShownAfterReload() throws Exception {
        String mobile = newMobile();
        // The account is made and signed in through the server, then stored on the device, so
        // start() lands on the main screen.
        post("/customer/register", "name", "علی", "address", "رشت، گلسار", "mob", mobile, "cityId", "1");
        storeLogin(signIn(mobile));
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = start(MainActivity.class);
        // Adds a province with id 9 to the cached list. No cities are stored for it, so saving
        // with it selected has to keep the old city.
        Persistence.setProvinces(app, new JSONArray(Persistence.getProvinces(app)).put(new JSONObject().put("i", 9).put("t", "قم")).toString());
        click(main, R.id.btnProfile);
        waitUntil(() -> text(main, R.id.tvName).equals("علی"));
        // newMobile numbers already begin with 0, so the expected text is the number as
        // registered.
        assertEquals("0" + mobile.substring(1), text(main, R.id.tvMob));
        click(main, R.id.btnRepair);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llEdit).getVisibility());
        // While the edit form is open, the edit button becomes the cancel button.
        assertEquals(main.getString(R.string.cancellation), text(main, R.id.btnRepair));

        // no address, no save
        type(main, R.id.etAddress, "");
        click(main, R.id.btnEdit);
        assertEquals(main.getString(R.string.enter_address), ShadowToast.getTextOfLatestToast());
        // The rejected save sent nothing, so the server still holds the address from registration.
        assertEquals("رشت، گلسار", profile(Persistence.getToken(app)).getString("ad"));

        // saved in a province listed without cities, no birthdate picked: none is made up, the city stays
        type(main, R.id.etAddress, "رشت، معلم");
        ((Spinner) main.findViewById(R.id.spinnerProvince)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.btnEdit);
        // The toast appears only after the server answers the save, hence the wait.
        waitUntil(() -> main.getString(R.string.ok_save).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = profile(Persistence.getToken(app));
        assertEquals("رشت، معلم", saved.getString("ad"));
        assertFalse(saved.has("pbi"));
        assertEquals(1, saved.getInt("c"));
        // Clears toasts so the next wait for ok_save needs a new save toast and cannot pass on
        // this one.
        ShadowToast.reset();

        type(main, R.id.etName, "علی رضایی");
        type(main, R.id.etPhone, "02188776655");
        type(main, R.id.etEmail, "ali@example.com");
        click(main, R.id.btnFemale);
        ((Spinner) main.findViewById(R.id.spinnerProvince)).setSelection(1);
        // Idling lets the province change refill the city spinner before a city index is set.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) main.findViewById(R.id.spinnerCity)).setSelection(1);

        // the address from the map, which opens on the chosen city
        click(main, R.id.txtPosition);
        LocationSelectorActivity map = next(main, LocationSelectorActivity.class);
        // The picker opens on the chosen city, so its address names that city without any drag.
        waitUntil(() -> text(map, R.id.txtAddress).contains("شهریار"));
        click(map, R.id.btnAccept);
        returnResult(map, main);
        // The map result replaces the address typed earlier.
        assertEquals("تهران، شهریار, مرکز شهر", text(main, R.id.etAddress));

        // the Jalali birthdate from the picker
        main.findViewById(R.id.etBirthdate).requestFocus();
        DateTimePickerFragment picker = dialog(main, DateTimePickerFragment.class);
        View pickerView = picker.getDialog().findViewById(R.id.relDate);
        ((NumberPickerView) pickerView.findViewById(R.id.npYear)).setValue(1370 - 1330);
        ((NumberPickerView) pickerView.findViewById(R.id.npMounth)).setValue(6);
        ((NumberPickerView) pickerView.findViewById(R.id.npDay)).setValue(14);
        picker.getDialog().findViewById(R.id.btnSelect).performClick();
        // The wheels hold offsets: the year counts from 1330, so 40 gives 1370, and the month and
        // day count from 0, so 6 and 14 show as 07 and 15.
        assertEquals("1370/07/15", text(main, R.id.etBirthdate));

        // an avatar from the gallery, cropped
        click(main, R.id.btnChangeAvatar);
        dialog(main, ImageSelectorFragment.class).getDialog().findViewById(R.id.btnOpenGallery).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = jpeg(new File(app.getCacheDir(), "gallery/cat.jpg"));
        // The gallery pick is a real JPEG in the cache dir, returned as a file URI in the result
        // data.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A picture picked from the gallery goes through the crop screen before it is used.
        ImageCropActivity crop = next(main, ImageCropActivity.class);
        click(crop, R.id.btnCloseCrop); // asks before leaving; staying keeps the crop open
        Dialog leave = ShadowDialog.getLatestDialog();
        assertEquals(crop.getString(R.string.exit_edit_confirm), ((TextView) leave.findViewById(R.id.txtMessage)).getText().toString());
        leave.findViewById(R.id.btnPositive).performClick();
        assertFalse(crop.isFinishing());
        // Done hands the cropped image back to the main screen.
        click(crop, R.id.btnDoneCrop);
        returnResult(crop, main);

        click(main, R.id.btnEdit);
        waitUntil(() -> main.getString(R.string.ok_save).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("علی رضایی", Persistence.getDisplayName(app));
        String avatar = Persistence.getAvatarName(app);
        // The cropped avatar is stored under a .png name, although a JPEG was picked.
        assertTrue(avatar.endsWith(".png"));

        // shown again after reload
        click(main, R.id.btnHome);
        click(main, R.id.btnProfile);
        waitUntil(() -> text(main, R.id.tvName).equals("علی رضایی"));
        // The shown bitmap is compared by size with the image the server serves for the stored
        // name.
        waitUntilShown(main.findViewById(R.id.imgAvatar), "/customer/img/" + avatar);
        assertEquals("تهران، شهریار, مرکز شهر", text(main, R.id.tvAddress));
        assertEquals("02188776655", text(main, R.id.tvPhone));
        assertEquals("ali@example.com", text(main, R.id.tvEmail));
        assertEquals("1370/07/15", text(main, R.id.tvtBirthdate));
        assertEquals("زن", text(main, R.id.tvGender));
        // City id 5 is what the server stores for the city at index 1 of the province at index 1.
        assertEquals(5, profile(Persistence.getToken(app)).getInt("c"));

        // the avatar opens zoomable
        main.findViewById(R.id.imgAvatar).performClick();
        ImagePreviewFragment preview = dialog(main, ImagePreviewFragment.class);
        ZoomageView zoomable = preview.getDialog().findViewById(R.id.myZoomageView);
        // The preview's zoom view gets its picture asynchronously, hence the wait.
        waitUntil(() -> zoomable.getDrawable() != null);
    }
}
