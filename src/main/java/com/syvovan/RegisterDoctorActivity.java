/*
 * A three-step wizard, built on a ViewPager, that registers a new doctor or edits an existing one
 * and sends the whole form to the server in one multipart POST. An intent extra carrying a doctor
 * JSON switches the screen into edit mode. In edit mode setItems1, setItems2 and setItems3 can
 * fill the step fragments from that doctor, uploads become optional, and a successful save returns
 * RESULT_OK. changePage checks the fields of the step before moving the pager. save reads every
 * step, resolves the city, checks the fields again, builds text and file parts and stores the
 * server's reply values in Persistence. Back navigation walks the pager backwards, and leaving a
 * new registration from its first page opens RegisterCustomerActivity.
 */
package com.syvovan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.syvovan.data.Persistence;
import com.syvovan.domain.City;
import com.syvovan.domain.Doctor;
import com.syvovan.domain.Gender;
import com.syvovan.domain.Province;
import com.syvovan.domain.Specialty;
import com.syvovan.fragment.DorfakFragment;
import com.syvovan.fragment.RegisterDoctorStepFragment;
import com.syvovan.fragment.ShowMessageFragment;
import com.syvovan.infrastructure.DorfakResponse;
import com.syvovan.network.ImageLoaderHelper;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.network.volley.multipartrequest.DataPart;
import com.syvovan.ui.PageStepIndicator;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.TextView;
import com.syvovan.utils.LogHelper;
import com.syvovan.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the pager, the doctor being edited and the three step fragments that every other method
 * reads form values from or writes them into.
 */
public class RegisterDoctorActivity extends DorfakActivity {

    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private PageStepIndicator stepIndicator;
    private TextView tvTitle;
    /**
     * Null means a new registration. Non-null changes the checks in changePage and save, the id
     * sent to the server, the pre-filling and the back behaviour.
     */
    private Doctor doctor = null;
    /**
     * The doctor's current specialties, parsed from EX_SPECIALTIES. setItems3 ticks the matching
     * entries in the full catalog from these.
     */
    private ArrayList<Specialty> specialties = new ArrayList<>();
    /**
     * Set in save from the selected province and city, then sent as the cityId parameter and
     * stored in Persistence on success. It stays at its previous value, 0 at first, if the lookup
     * throws.
     */
    private int cityId = 0;
    private RippleView btnBack;
    /**
     * Extra key for the doctor as a JSON string; its presence is what turns on edit mode.
     */
    public static final String EX_DOCTOR = "EX_DOCTOR";
    /**
     * Extra key for the doctor's specialties as a JSON string, read with Specialty.getList.
     */
    public static final String EX_SPECIALTIES = "EX_SPECIALTIES";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setStatusBarGradiant(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_doctor);
        // Created before the fragments are set up because setItems2 uses it to load the existing
        // gallery images.
        imageLoaderHelper = new ImageLoaderHelper(this, false, true);

        if (getIntent().hasExtra(EX_DOCTOR)) {
            // If parsing fails, doctor stays null and the screen behaves as a new registration.
            try {
                doctor = new Doctor(getIntent().getStringExtra(EX_DOCTOR));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (getIntent().hasExtra(EX_DOCTOR)) {
            // If parsing fails, the list stays empty and setItems3 ticks nothing.
            try {
                specialties = Specialty.getList(getIntent().getStringExtra(EX_SPECIALTIES));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnBack = (RippleView) findViewById(R.id.btnBack);

        // A limit of 3 keeps all three step fragments alive together. save and changePage read
        // fields of fragments that are not on screen, and with the default limit of 1 the third
        // page would not exist while the first is shown.
        viewPager.setOffscreenPageLimit(3);

        // Steps back one page. On the first page it finishes, and for a new registration it first
        // opens the customer registration screen. Unlike onBackPressed, this button also steps
        // back through pages in edit mode.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() == 2) {
                    viewPager.setCurrentItem(1);
                } else if (viewPager.getCurrentItem() == 1) {
                    viewPager.setCurrentItem(0);
                } else {
                    if (doctor == null) {
                        // openActivity is called on a fresh instance, with this activity as the
                        // starting context.
                        RegisterCustomerActivity registerCustomerActivity = new RegisterCustomerActivity();
                        registerCustomerActivity.openActivity(RegisterDoctorActivity.this);
                    }

                    finish();
                }

            }
        });

        // The step fragments come from getStepFragment so that after recreation these fields refer
        // to the fragments the pager actually shows. adapter.getItem returns these same fields.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        registerDoctorStepFragment1 =  getStepFragment(0, 1);
        adapter.addFragment(registerDoctorStepFragment1, "ONE");
        registerDoctorStepFragment2 =  getStepFragment(1, 2);
        adapter.addFragment(registerDoctorStepFragment2, "TWO");
        registerDoctorStepFragment3 =  getStepFragment(2, 3);
        adapter.addFragment(registerDoctorStepFragment3, "TREE");
        viewPager.setAdapter(adapter);
        stepIndicator = (PageStepIndicator) findViewById(R.id.stepIndicator);
        stepIndicator.setupWithViewPager(viewPager);
        stepIndicator.setClickable(true);
        // Keeps the title and back-button visibility in step with the page whenever the pager
        // moves, including swipes and indicator taps that do not go through changePage.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    tvTitle.setText(getString(R.string.basic_information));
                    btnBack.setVisibility(View.GONE);
                } else if (position == 1) {
                    tvTitle.setText(getString(R.string.upload_image));
                    btnBack.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    tvTitle.setText(getString(R.string.choiceSpecialty));
                    btnBack.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * After the activity is recreated the pager shows the step fragments the FragmentManager
     * restored (tagged with the pager's id and position), so those are the ones to keep.
     */
    private RegisterDoctorStepFragment getStepFragment(int position, int step) {
        // FragmentPagerAdapter tags the fragments it adds as "android:switcher:<pager id>:<item
        // id>", and the item id defaults to the position. For example, position 1 looks up
        // "android:switcher:<viewPager id>:1".
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
        // With nothing restored, a new fragment is made for the 1-based step number, for example
        // position 2 gives step 3.
        return restored != null ? (RegisterDoctorStepFragment) restored : RegisterDoctorStepFragment.getInstance(step);
    }

    /**
     * The caller's onActivityResult gets RESULT_OK after a successful edit.
     */
    public void openActivityForResult(DorfakFragment dorfakFragment, int requestCode, String doctor, String specialties) {
        // The intent is built from the fragment's host activity but started through the fragment,
        // so the fragment's own onActivityResult receives the result. Both extras are JSON strings
        // that onCreate parses.
        Intent intent = new Intent(dorfakFragment.dorfakActivity, RegisterDoctorActivity.class);
        intent.putExtra(RegisterDoctorActivity.EX_DOCTOR, doctor);
        intent.putExtra(RegisterDoctorActivity.EX_SPECIALTIES, specialties);
        dorfakFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * No extras are added, so the screen opens as a new registration.
     */
    public void openActivity(Activity activity) {
        Intent intent = new Intent(activity, RegisterDoctorActivity.class);
        activity.startActivity(intent);
    }

    private ImageLoaderHelper imageLoaderHelper;

    /**
     * Set in onCreate and read directly by changePage, save, setItems1/2/3 and the adapter, so
     * they must be non-null before any of those run.
     */
    RegisterDoctorStepFragment registerDoctorStepFragment1;
    RegisterDoctorStepFragment registerDoctorStepFragment2;
    RegisterDoctorStepFragment registerDoctorStepFragment3;

    /**
     * Updates the title first, then checks the step being left. On a failed check it shows the
     * error and returns before setCurrentItem, so the pager stays where it was. pos 0 has no
     * checks. For pos 1, email and national code are trimmed but the name is not, so a name of
     * only spaces passes while an email of "  " becomes "" and shows enter_email.
     */
    public void changePage(int pos) {

        if (pos == 0) {
            tvTitle.setText(getString(R.string.basic_information));
            btnBack.setVisibility(View.GONE);
        } else if (pos == 1) {
            tvTitle.setText(getString(R.string.upload_image));
            btnBack.setVisibility(View.VISIBLE);

            String name = registerDoctorStepFragment1.txtName.getText().toString();
            String email = registerDoctorStepFragment1.etEmail.getText().toString().trim();
            String nationalcode = registerDoctorStepFragment1.txtNationalcode.getText().toString().trim();

            if (name.isEmpty()) {
                showErrorMessage(getString(R.string.enter_name));
                return;
            }

            if (email.isEmpty()) {
                showErrorMessage(getString(R.string.enter_email));
                return;
            }

            if (nationalcode.isEmpty()) {
                showErrorMessage(getString(R.string.enter_nationalCode));
                return;
            }

        } else if (pos == 2) {
            tvTitle.setText(getString(R.string.choiceSpecialty));
            btnBack.setVisibility(View.VISIBLE);

            if (doctor == null && registerDoctorStepFragment2.avatarPath.isEmpty()) {
                showErrorMessage(getString(R.string.enter_avatar));
                return;
            }

            if (doctor == null && (registerDoctorStepFragment2.img1Path.isEmpty() ||
                    registerDoctorStepFragment2.img2Path.isEmpty() ||
                    registerDoctorStepFragment2.img3Path.isEmpty() ||
                    registerDoctorStepFragment2.img4Path.isEmpty()))
            {
                showErrorMessage(getString(R.string.enter_image));
                return;
            }

        }
        viewPager.setCurrentItem(pos);
        adapter.notifyDataSetChanged();
    }

    /**
     * Collects all three steps, resolves cityId, checks the fields, then posts one multipart
     * request. Email and national code are not checked here; only changePage checks them.
     */
    public void save() {
        String name = registerDoctorStepFragment1.txtName.getText().toString();
        String address = registerDoctorStepFragment1.txtAddress.getText().toString();
        String phone = registerDoctorStepFragment1.txtPhone.getText().toString();
        String resume = registerDoctorStepFragment1.txtResume.getText().toString();
        String email = registerDoctorStepFragment1.etEmail.getText().toString();
        String nationalcode = registerDoctorStepFragment1.txtNationalcode.getText().toString();
        // Whatever string the specialty adapter builds from the ticked items is sent unchanged as
        // the specialties parameter.
        String specialties = registerDoctorStepFragment3.adapter.getSpecialtiesChecked();


        try {
            // The province is looked up by the title at the spinner's selected index. The city is
            // then found by title within that province's id, and only its id is kept.
            Province province = Province.getSelected(this,registerDoctorStepFragment1.titlesProvince.get(registerDoctorStepFragment1.spinnerProvince.getSelectedItemPosition()));
            City city = City.getSelected(this, province.getId(),registerDoctorStepFragment1.titlesCity.get(registerDoctorStepFragment1.spinnerCity.getSelectedItemPosition()));
            cityId = city.getId();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (name.isEmpty()) {
            showErrorMessage(getString(R.string.enter_name));
            return;
        }

        if (address.isEmpty()) {
            showErrorMessage(getString(R.string.enter_address));
            return;
        }

        if (doctor == null && registerDoctorStepFragment2.avatarPath.isEmpty()) {
            showErrorMessage(getString(R.string.enter_avatar));
            return;
        }

        if (doctor == null && (registerDoctorStepFragment2.img1Path.isEmpty() ||
                registerDoctorStepFragment2.img2Path.isEmpty() ||
                registerDoctorStepFragment2.img3Path.isEmpty() ||
                registerDoctorStepFragment2.img4Path.isEmpty()))
        {
            showErrorMessage(getString(R.string.enter_image));
            return;
        }

        // The progress dialog is made non-cancelable, so it stays up until a response or error
        // callback hides it.
        showProgress();
        progressDialogFragment.setCancelable(false);
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                // Any missing key or malformed JSON jumps to the catch, which logs it and shows
                // the generic error. Values stored before the failing key stay stored.
                try {
                    DorfakResponse dorfakResponse = new DorfakResponse(response);
                    if (dorfakResponse.isSuccess()) {

                        JSONObject data = new JSONObject(dorfakResponse.getData());
                        // The data object uses short keys: t access token, pt push token, n
                        // display name, s supply (an int), a avatar name. The cityId chosen in
                        // this save is stored next to them.
                        String accessToken = data.getString("t");
                        Persistence.setToken(RegisterDoctorActivity.this, accessToken);
                        String pushToken = data.getString("pt");
                        Persistence.setPushToken(RegisterDoctorActivity.this, pushToken);
                        String name = data.getString("n");
                        Persistence.setDisplayName(RegisterDoctorActivity.this, name);
                        int supply = data.getInt("s");
                        Persistence.setSupply(RegisterDoctorActivity.this, supply);
                        String avatarName = data.getString("a");
                        Persistence.setAvatarName(RegisterDoctorActivity.this, avatarName);
                        Persistence.setCityId(RegisterDoctorActivity.this, cityId);

                        // An edit by a logged-in user closes with RESULT_OK. Otherwise a message
                        // dialog is shown and this activity stays open.
                        if (Persistence.isLogin(RegisterDoctorActivity.this) && doctor != null) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ShowMessageFragment showMessageFragment = ShowMessageFragment.getInstance(getString(R.string.register), getString(R.string.register_accept));
                            showMessageFragment.show(getSupportFragmentManager(), null);
                        }


                    } else {
                        showErrorMessage(dorfakResponse.getError());
                    }
                } catch (Exception e) {
                    LogHelper.d("doctor/register:" + e.toString());
                    showErrorMessage(R.string.error_happend);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                showErrorMessage(error);
            }
        };

        try {
            Map<String, String> params = new HashMap<>();
            // The doctor's id is sent only when logged in and editing; every other case sends 0.
            if (Persistence.isLogin(this) && doctor != null) {
                params.put("id", "" + doctor.getId());
            } else {
                params.put("id", "" + 0);
            }

            params.put("name", name);
            params.put("address", address);
            // Gender is sent as the enum's string form, and only when one has been chosen.
            if (registerDoctorStepFragment1.gender != null) {
                params.put("gender", registerDoctorStepFragment1.gender.toString());
            }
            params.put("email", email);
            params.put("resume", resume);
            params.put("mob", phone);
            params.put("nationalcode", nationalcode);
            params.put("specialties", specialties);
            params.put("cityId", "" + cityId);
            params.put("lat", "" + registerDoctorStepFragment1.lat);
            params.put("lng", "" + registerDoctorStepFragment1.lng);

            Map<String, DataPart> filesParams = new HashMap<>();
            // For each picture slot, an empty path sends nothing. For image1 to image4, the
            // literal "1" sends imageDelN=1 instead of a file. Any other value is read as a file
            // path and attached as image/jpeg named from a random int, for example 42 gives
            // "42.jpg" (negative values are possible). The avatar slot has no "1" case.
            if (!registerDoctorStepFragment2.avatarPath.isEmpty())
                filesParams.put("avatar", new DataPart(new Random().nextInt() + ".jpg",
                        RequestHelper.getFileDataFromPath(registerDoctorStepFragment2.avatarPath), "image/jpeg"));
            if (!registerDoctorStepFragment2.img1Path.isEmpty()) {
                if (registerDoctorStepFragment2.img1Path.equals("1")) {
                    params.put("imageDel1", "1");
                } else {
                    filesParams.put("image1", new DataPart(new Random().nextInt() + ".jpg",
                            RequestHelper.getFileDataFromPath(registerDoctorStepFragment2.img1Path), "image/jpeg"));
                }
            }
            if (!registerDoctorStepFragment2.img2Path.isEmpty()) {
                if (registerDoctorStepFragment2.img2Path.equals("1")) {
                    params.put("imageDel2", "1");
                } else {
                    filesParams.put("image2", new DataPart(new Random().nextInt() + ".jpg",
                            RequestHelper.getFileDataFromPath(registerDoctorStepFragment2.img2Path), "image/jpeg"));
                }
            }
            if (!registerDoctorStepFragment2.img3Path.isEmpty())
                if (registerDoctorStepFragment2.img3Path.equals("1")) {
                    params.put("imageDel3", "1");
                } else {
                    filesParams.put("image3", new DataPart(new Random().nextInt() + ".jpg",
                            RequestHelper.getFileDataFromPath(registerDoctorStepFragment2.img3Path), "image/jpeg"));
                }
            if (!registerDoctorStepFragment2.img4Path.isEmpty()) {
                if (registerDoctorStepFragment2.img4Path.equals("1")) {
                    params.put("imageDel4", "1");
                } else {
                    filesParams.put("image4", new DataPart(new Random().nextInt() + ".jpg",
                            RequestHelper.getFileDataFromPath(registerDoctorStepFragment2.img4Path), "image/jpeg"));
                }
            }

            // Brand, manufacturer, model and SDK level, joined by single spaces.
            params.put("device", android.os.Build.BRAND + " "
                    + android.os.Build.MANUFACTURER + " "
                    + android.os.Build.MODEL + " "
                    + android.os.Build.VERSION.SDK_INT);

            // ANDROID_ID is sent only when READ_PHONE_STATE has been granted; otherwise device_id
            // is an empty string.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                params.put("device_id", "");
            } else {
                params.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            }

            // Paths such as "/doctor/register" are relative to the base URL given to
            // RequestHelper. If building the request throws, for example while reading an image
            // file, the progress dialog is hidden, the error is shown and nothing is sent.
            RequestHelper requestHelper = new RequestHelper("https://clinic-api.example");
            requestHelper.postMultipart(this, "/doctor/register", listener, params, filesParams);
        } catch (Exception ex) {
            hideProgress();
            showErrorMessage(ex);
        }
    }

    /**
     * Fills step 1 only in edit mode with a logged-in user. The phone shows "0" before the stored
     * mob, for example mob 123 shows "0123", and the field is disabled with the disabled
     * background.
     */
    public void setItems1() {
        if (Persistence.isLogin(this) && doctor != null) {
            registerDoctorStepFragment1.txtName.setText(doctor.getName());
            registerDoctorStepFragment1.txtAddress.setText(doctor.getAddress());
            registerDoctorStepFragment1.txtPhone.setText("0" + doctor.getMob());
            registerDoctorStepFragment1.txtPhone.setEnabled(false);
            registerDoctorStepFragment1.txtPhone.setBackgroundResource(R.drawable.rounded_edittext_disable);
            if (doctor.getEmail() != null)
                registerDoctorStepFragment1.etEmail.setText(doctor.getEmail());
            if (doctor.getNationalCode() != null)
                registerDoctorStepFragment1.txtNationalcode.setText(doctor.getNationalCode());
            if (doctor.getGender() != null) {
                // Gender.valueOf needs the stored string to match an enum constant name exactly;
                // otherwise it throws IllegalArgumentException. selGender then reflects the chosen
                // value in the fragment.
                registerDoctorStepFragment1.gender = Gender.valueOf(doctor.getGender());
                registerDoctorStepFragment1.selGender();
            }
            registerDoctorStepFragment1.txtResume.setText(doctor.getResume());
            // The coordinates are copied only when both are present, so the fragment never holds
            // one from the doctor and one from elsewhere.
            if (doctor.getLat() != null && doctor.getLng() != null) {
                registerDoctorStepFragment1.lat = doctor.getLat();
                registerDoctorStepFragment1.lng = doctor.getLng();
            }
        }
    }

    /**
     * In edit mode, shows the current avatar through the shared ImageLoader and each gallery image
     * through imageLoaderHelper, whose listeners do nothing. A slot's delete button is shown only
     * when that slot has a non-empty image name.
     */
    public void setItems2() {
        if (Persistence.isLogin(this) && doctor != null) {
            ImageLoader.getInstance().displayImage(doctor.getAvatarUrl(), registerDoctorStepFragment2.imgAvatar);

            if (doctor.getImageName1() != null && !doctor.getImageName1().isEmpty()) {
                imageLoaderHelper.load(registerDoctorStepFragment2.btnImg1, null, Doctor.getImgUrl(doctor.getImageName1()), new ImageLoaderHelper.IListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }
                });
                registerDoctorStepFragment2.btnDelImg1.setVisibility(View.VISIBLE);
            }

            if (doctor.getImageName2() != null && !doctor.getImageName2().isEmpty()) {
                imageLoaderHelper.load(registerDoctorStepFragment2.btnImg2, null, Doctor.getImgUrl(doctor.getImageName2()), new ImageLoaderHelper.IListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }
                });
                registerDoctorStepFragment2.btnDelImg2.setVisibility(View.VISIBLE);
            }

            if (doctor.getImageName3() != null && !doctor.getImageName3().isEmpty()) {
                imageLoaderHelper.load(registerDoctorStepFragment2.btnImg3, null, Doctor.getImgUrl(doctor.getImageName3()), new ImageLoaderHelper.IListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }
                });
                registerDoctorStepFragment2.btnDelImg3.setVisibility(View.VISIBLE);
            }

            if (doctor.getImageName4() != null && !doctor.getImageName4().isEmpty()) {
                imageLoaderHelper.load(registerDoctorStepFragment2.btnImg4, null, Doctor.getImgUrl(doctor.getImageName4()), new ImageLoaderHelper.IListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }
                });
                registerDoctorStepFragment2.btnDelImg4.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the full specialty catalog from Persistence, so it throws if that stored JSON does not
     * parse. In edit mode it hides the rules checkbox and ticks catalog children that match the
     * doctor's. For a new registration it shows the checkbox, disables the step-3 button and
     * leaves the catalog untouched.
     */
    public void setItems3() throws JSONException {
        ArrayList<Specialty> specialtiesList = Specialty.getList(Persistence.getSpecialties(this));
        if (Persistence.isLogin(this) && doctor != null) {
            registerDoctorStepFragment3.chkRules.setVisibility(View.GONE);
            // Matches group ids first, then child ids within the matched groups. For example,
            // doctor group 5 with child 12 ticks child 12 under catalog group 5 only. Ids are
            // compared with equals, so they are objects, not primitives.
            for (int i = 0; i < specialties.size(); i++)
                for (int j = 0; j < specialtiesList.size(); j++) {
                    if (specialties.get(i).getId().equals(specialtiesList.get(j).getId())) {
                        for (int ii = 0; ii<specialties.get(i).getSpecialties().size();ii++) {
                            for (int jj = 0; jj < specialtiesList.get(j).getSpecialties().size(); jj++) {
                                if (specialties.get(i).getSpecialties().get(ii).getId().equals(specialtiesList.get(j).getSpecialties().get(jj).getId())) {
                                    specialtiesList.get(j).getSpecialties().get(jj).setChecked(true);
                                }
                            }
                        }
                    }
                }

            registerDoctorStepFragment3.adapter.updateList(specialtiesList);

        } else {
            registerDoctorStepFragment3.chkRules.setVisibility(View.VISIBLE);
            registerDoctorStepFragment3.btnStep3.setEnabled(false);

        }
    }

    /**
     * getItem returns the activity's step fields by position rather than reading mList. Page
     * titles come from the order of addFragment calls.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mList = new ArrayList<>();
        private final List<String> mTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return registerDoctorStepFragment1;
            } else if (position == 1) {
                return registerDoctorStepFragment2;
            } else
                return registerDoctorStepFragment3;

        }

        @Override
        public int getCount() {
            // Fixed at 3 to match the three step fields that getItem can return.
            return 3;
        }

        public void addFragment(Fragment fragment, String title) {
            mList.add(fragment);
            mTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitleList.get(position);
        }
    }

    /**
     * For a new registration, back steps from page 2 to 1 to 0. On page 0 it finishes and opens
     * customer registration. In edit mode, back leaves immediately from any page.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 2 && doctor == null) {
            viewPager.setCurrentItem(1);
        } else if (viewPager.getCurrentItem() == 1 && doctor == null) {
            viewPager.setCurrentItem(0);
        } else {
            if (doctor == null) {
                super.onBackPressed();
                RegisterCustomerActivity registerCustomerActivity = new RegisterCustomerActivity();
                registerCustomerActivity.openActivity(RegisterDoctorActivity.this);
            } else
                super.onBackPressed();

        }
    }
}
