/*
 * Shows one of three stages of a doctor registration form, chosen by the step number given to
 * getInstance, by making the matching frame visible and asking the hosting RegisterDoctorActivity
 * to fill that stage's fields. The form's widgets and the values collected so far are public
 * fields: picked image paths, gender, the coordinates returned by the location selector, and the
 * province and city title lists behind the two spinners. Step buttons call changePage or save on
 * the activity. Image slots go through ImageSelectorFragment, the resume text through
 * ResumeFragment, and the position field through LocationSelectorActivity, whose result comes back
 * in onActivityResult. The host must be a RegisterDoctorActivity, since every call to it goes
 * through a cast.
 */
package com.syvovan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.syvovan.LocationSelectorActivity;
import com.syvovan.R;
import com.syvovan.RegisterDoctorActivity;
import com.syvovan.adapter.SpecialtyAdapter;
import com.syvovan.config.AppSetting;
import com.syvovan.data.Persistence;
import com.syvovan.domain.City;
import com.syvovan.domain.Gender;
import com.syvovan.domain.IDorfak1;
import com.syvovan.domain.Province;
import com.syvovan.domain.Specialty;
import com.syvovan.network.ImageLoaderHelper;
import com.syvovan.ui.EditText;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.Spinner;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * One click listener serves every button here; onClick picks the action by comparing the tapped
 * view's id.
 */
public class RegisterDoctorStepFragment extends DorfakFragment implements View.OnClickListener{

    public EditText txtName;
    public EditText txtPhone;
    public EditText etEmail;
    public EditText txtNationalcode;
    public EditText txtAddress;
    public com.syvovan.ui.TextView txtResume;
    public com.syvovan.ui.TextView txtPosition;
    public CircularImageView imgAvatar;
    /**
     * Overwritten in onCreate from the arguments, so the default of 1 holds only before that; a
     * value other than 1, 2 or 3 sets no frame visibility and calls no setItems method.
     */
    public int step = 1;
    public FrameLayout step1;
    public FrameLayout step2;
    public FrameLayout step3;
    /**
     * Bundle key under which getInstance stores the step and onCreate reads it back.
     */
    public static final String EX_STEP = "EX_STEP";
    public ArrayList<Specialty> specialties = new ArrayList<Specialty>();
    public SpecialtyAdapter adapter;
    /**
     * Four image slots, each an image button paired with a delete button; the delete button is
     * made visible when an image is picked into its slot and hidden again on delete.
     */
    public ImageView btnImg1,btnImg2,btnImg3,btnImg4;
    public RippleView btnDelImg1,btnDelImg2,btnDelImg3,btnDelImg4;
    public RippleView btnMale, btnFemale;
    public RippleView
            btnStep1,btnStep2,btnStep3,
            btnUploadAvatar
            ;
    /**
     * Local file paths from the image picker, empty until a pick; deleting a slot sets its path to
     * "1" rather than back to empty.
     */
    public String avatarPath = "";
    public String img1Path = "";
    public String img2Path = "";
    public String img3Path = "";
    public String img4Path = "";
    /**
     * Default coordinates, used until a location is picked through the selector; when editing,
     * setItems1 puts the doctor's stored location here.
     */
    public double lat= AppSetting.LAT_RASHT;
    public double lng=AppSetting.LNG_RASHT;
    /**
     * Request code for the location selector, matched in onActivityResult.
     */
    public static final int REQ_ADD_SOURCE = 1000;
    public TextView chkRules;
    public ExpandableListView elvSpecialty;
    public Spinner spinnerCity;
    public Spinner spinnerProvince;
    public ImageLoaderHelper imageLoaderHelper;
    /**
     * Puts the step in the arguments bundle, so it is still there when the system recreates the
     * fragment and runs onCreate again.
     */
    public static RegisterDoctorStepFragment getInstance(int step) {
        RegisterDoctorStepFragment r = new RegisterDoctorStepFragment();
        Bundle b = new Bundle();
        b.putInt(EX_STEP,step);
        r.setArguments(b);
        return r;

    }
    public int lastExpandedPosition = -1;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment having been built through getInstance; without arguments
        // getArguments() returns null here.
        step = getArguments().getInt(EX_STEP);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register_doctor_step, container, false);

        // Sets up the global ImageLoader singleton, which changeImage later uses through
        // displayImage for the avatar.
        ImageLoaderConfiguration imageConfig = ImageLoaderConfiguration.createDefault(dorfakActivity);
        ImageLoader.getInstance().init(imageConfig);
        step1 = (FrameLayout) v.findViewById(R.id.step1);
        step2 = (FrameLayout) v.findViewById(R.id.step2);
        step3 = (FrameLayout) v.findViewById(R.id.step3);
        btnStep1 = (RippleView) v.findViewById(R.id.btnStep1);
        btnStep2 = (RippleView) v.findViewById(R.id.btnStep2);
        btnStep3 = (RippleView) v.findViewById(R.id.btnStep3);

        elvSpecialty = (ExpandableListView) v.findViewById(R.id.elvSpecialty);
        imgAvatar = (CircularImageView) v.findViewById(R.id.imgAvatar);
        btnImg1 = (ImageView) v.findViewById(R.id.btnImg1);
        btnImg2 = (ImageView) v.findViewById(R.id.btnImg2);
        btnImg3 = (ImageView) v.findViewById(R.id.btnImg3);
        btnImg4 = (ImageView) v.findViewById(R.id.btnImg4);

        btnDelImg1 = (RippleView) v.findViewById(R.id.btnDelImg1);
        btnDelImg2 = (RippleView) v.findViewById(R.id.btnDelImg2);
        btnDelImg3 = (RippleView) v.findViewById(R.id.btnDelImg3);
        btnDelImg4 = (RippleView) v.findViewById(R.id.btnDelImg4);

        btnFemale = (RippleView) v.findViewById(R.id.btnFemale);
        btnMale = (RippleView) v.findViewById(R.id.btnMale);

        spinnerCity = (Spinner) v.findViewById(R.id.spinnerCity);
        spinnerProvince = (Spinner) v.findViewById(R.id.spinnerProvince);

        btnUploadAvatar = (RippleView) v.findViewById(R.id.btnUploadAvatar);
        txtName = (EditText) v.findViewById(R.id.txtName);
        txtPhone = (EditText) v.findViewById(R.id.txtPhone);
        etEmail = (EditText) v.findViewById(R.id.etEmail);

        txtNationalcode = (EditText) v.findViewById(R.id.txtNationalcode);
        txtAddress = (EditText) v.findViewById(R.id.txtAddress);
        txtResume = (com.syvovan.ui.TextView) v.findViewById(R.id.txtResume);
        txtPosition = (com.syvovan.ui.TextView) v.findViewById(R.id.txtPosition);

        // Prefills the phone field with the mobile number kept in Persistence.
        txtPhone.setText(Persistence.getMob(dorfakActivity));
        chkRules = v.findViewById(R.id.chkRules);
        chkRules.setOnClickListener(this);
        btnFemale.setOnClickListener(this);
        btnMale.setOnClickListener(this);


        // Loader used by changeImage to show picked files in the four image slots.
        imageLoaderHelper = new ImageLoaderHelper(dorfakActivity,false,true);

        // Builds the specialty list from its data; a JSONException is only printed.
        try {
            adapter = new SpecialtyAdapter(getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        elvSpecialty.setAdapter(adapter);
        // Handles group taps itself: scrolls the group into view and toggles it, and returns true
        // so the list does not toggle it a second time.
        elvSpecialty.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                parent.smoothScrollToPosition(groupPosition);
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);

                } else {
                    parent.expandGroup(groupPosition);

                }
                return true;
            }
        });
        // Expands every group at start; with a count of 3 the loop expands groups 0, 1 and 2.
        int count = adapter.getGroupCount();
        for (int position = 1; position <= count; position++)
            elvSpecialty.expandGroup(position - 1);
        // Only one step frame is shown, and the activity fills that step's widgets after all the
        // views above have been looked up.
        if (step == 1){
            step1.setVisibility(View.VISIBLE);
            step2.setVisibility(View.GONE);
            step3.setVisibility(View.GONE);
            ((RegisterDoctorActivity)dorfakActivity).setItems1();
        }else if (step == 2){
            step1.setVisibility(View.GONE);
            step2.setVisibility(View.VISIBLE);
            step3.setVisibility(View.GONE);
            ((RegisterDoctorActivity)dorfakActivity).setItems2();
        }

        if (step == 3){
            step1.setVisibility(View.GONE);
            step2.setVisibility(View.GONE);
            step3.setVisibility(View.VISIBLE);
            try {
                ((RegisterDoctorActivity)dorfakActivity).setItems3();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        btnStep1.setOnClickListener(this);
        btnStep2.setOnClickListener(this);
        btnStep3.setOnClickListener(this);
        btnUploadAvatar.setOnClickListener(this);
        imgAvatar.setOnClickListener(this);

        btnImg1.setOnClickListener(this);
        btnImg2.setOnClickListener(this);
        btnImg3.setOnClickListener(this);
        btnImg4.setOnClickListener(this);

        btnDelImg1.setOnClickListener(this);
        btnDelImg2.setOnClickListener(this);
        btnDelImg3.setOnClickListener(this);
        btnDelImg4.setOnClickListener(this);

        txtResume.setOnClickListener(this);
        txtPosition.setOnClickListener(this);


        // Draws the rules text with the font bundled in the app's assets.
        chkRules.setTypeface(Typeface.createFromAsset(dorfakActivity.getAssets(), "fonts/fa.ttf"));
        // The rules sentence is built as a SpannableString so part of it can be made clickable.
        final SpannableString spannableString = new SpannableString(getText(R.string.accept_rules));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Tapping the link opens the rules page in a modal dialog titled with the rules
                // string.
                final OpenModalFragment openModal = OpenModalFragment.getInstance("https://app.example/doctorRules",RegisterDoctorStepFragment.this.getString(R.string.rules));
                openModal.show(dorfakActivity.getSupportFragmentManager(), null);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                // The link is drawn without an underline, in the primary dark color.
                textPaint.setUnderlineText(false);
                textPaint.setColor(ContextCompat.getColor(dorfakActivity, R.color.colorPrimaryDark));
            }
        };

        // Makes characters 5 to 11 of accept_rules the link (the end index 12 is exclusive);
        // setSpan throws if the string is shorter than 12 characters.
        spannableString.setSpan(clickableSpan, 5, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        chkRules.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the clickable span.
        chkRules.setMovementMethod(LinkMovementMethod.getInstance());

        try {
            initProvinces();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Flipped by each tap on chkRules; btnStep3 is enabled exactly while it is true after a tap.
     */
    private boolean acceptRule = false;
    /**
     * Null until a gender button is tapped; selGender then shows neither button as active.
     */
    public Gender gender=null;


    /**
     * Fills the province spinner and preselects the province of the stored city, or the first
     * entry when the stored city id is 0. It then fills the city spinner for that province
     * directly, so the city list exists without waiting for the selection callback.
     */
    private void initProvinces() throws JSONException {
        spinnerProvince.setRTL(true);
        getResources();
        titlesProvince = Province.getTitles(dorfakActivity);
        ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(dorfakActivity, R.layout.spinner_item, titlesProvince) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                // Passes null instead of convertView, so every dropdown row is built fresh and
                // gets the white background.
                View mView = super.getDropDownView(position, null, parent);
                mView.setBackgroundColor(ContextCompat.getColor(dorfakActivity,R.color.white));
                return mView;
            }
        };
        spinnerProvince.setAdapter(provinceAdapter);
        // A stored city id of 0 means no city is saved, so the first province is chosen.
        if (Persistence.getCityId(dorfakActivity)!= 0)
            spinnerProvince.setSelection(Province.getPosition(dorfakActivity,City.getProvince(dorfakActivity,Persistence.getCityId(dorfakActivity))));
        else
            spinnerProvince.setSelection(0);
        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Looks the province up by its title at the chosen index, then rebuilds the
                    // city list; this runs on every province selection.
                    Province p = Province.getSelected(dorfakActivity,titlesProvince.get(i));
                    initCities(p);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        initCities(Province.getSelected(dorfakActivity,titlesProvince.get(spinnerProvince.getSelectedItemPosition())));
    }

    public ArrayList<String> titlesCity = null;
    public ArrayList<String> titlesProvince = null;
    /**
     * Rebuilds the city spinner for province p and selects the stored city's position within that
     * province, or position 0 when the stored city id is 0.
     */
    private void initCities(Province p) throws JSONException{
        spinnerCity.setRTL(true);
        getResources();
        titlesCity = City.getTitles(dorfakActivity,p.getId());
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(dorfakActivity, R.layout.spinner_item, titlesCity) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View mView = super.getDropDownView(position, null, parent);
                mView.setBackgroundColor(ContextCompat.getColor(dorfakActivity,R.color.white));
                return mView;
            }
        };
        spinnerCity.setAdapter(cityAdapter);
        int position = 0;
        if (Persistence.getCityId(dorfakActivity )!= 0)
            position = City.getPosition(dorfakActivity, Persistence.getCityId(dorfakActivity),p.getId());

        spinnerCity.setSelection(position);
    }


    @Override
    public void onClick(View v) {
        // Toggles the rules checkbox, swapping the end drawable between unchecked and checked and
        // enabling btnStep3 only when checked.
        if (v.getId() == R.id.chkRules){
                if (acceptRule) {
                    chkRules.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.uncheked, 0);
                    btnStep3.setEnabled(false);
                    acceptRule =false;
                } else {
                    chkRules.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox, 0);
                    btnStep3.setEnabled(true);
                    acceptRule =true;
                }

        }
        // Steps 1 and 2 ask the activity to switch pages; step 3 saves through the activity.
        if (v.getId() == R.id.btnStep1 ) {
            ((RegisterDoctorActivity) dorfakActivity).changePage(1);
        }
        else if  (v.getId() == R.id.btnStep2 ) {
            ((RegisterDoctorActivity) dorfakActivity).changePage(2);
        }
        else if  (v.getId() == R.id.btnStep3 ) {
            save();
        }
        else if (v.getId() == R.id.btnUploadAvatar) {
            changeImage(v);
        }else if (v.getId() == R.id.imgAvatar) {
            changeImage(v);
        }else if (v.getId() == R.id.btnImg1) {
            changeImage(v);
        }else if (v.getId() == R.id.btnImg2) {
            changeImage(v);
        }else if (v.getId() == R.id.btnImg3) {
            changeImage(v);
        }else if (v.getId() == R.id.btnImg4) {
            changeImage(v);
        }else if (v.getId() == R.id.btnDelImg1) {
            // Clears slot 1: hides its delete button, sets the path to "1" and puts the plus icon
            // back; slots 2 to 4 below do the same for their own fields.
            btnDelImg1.setVisibility(View.INVISIBLE);
            img1Path = "1";
            btnImg1.setImageResource(R.drawable.ic_plus_50dp);
        }else if (v.getId() == R.id.btnDelImg2) {
            btnDelImg2.setVisibility(View.INVISIBLE);
            img2Path = "1";
            btnImg2.setImageResource(R.drawable.ic_plus_50dp);
        }else if (v.getId() == R.id.btnDelImg3) {
            btnDelImg3.setVisibility(View.INVISIBLE);
            img3Path = "1";
            btnImg3.setImageResource(R.drawable.ic_plus_50dp);
        }else if (v.getId() == R.id.btnDelImg4) {
            btnDelImg4.setVisibility(View.INVISIBLE);
            img4Path = "1";
            btnImg4.setImageResource(R.drawable.ic_plus_50dp);
        }else if (v.getId() == R.id.txtPosition ) {
            try {
                // Passes -1 as indexDestination; the chosen place comes back in onActivityResult
                // under REQ_ADD_SOURCE.
                openLocationSelector(-1,REQ_ADD_SOURCE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (v.getId() == R.id.btnFemale) {
            gender = Gender.FEMALE;
            selGender();
        }else if (v.getId() == R.id.btnMale) {
            gender = Gender.MALE;
            selGender();
        }else if (v.getId() ==R.id.txtResume) {
            // Opens the resume dialog with the current text; the callback writes the accepted text
            // back into txtResume.
            final ResumeFragment resumeFragment = ResumeFragment.getInstance(txtResume.getText().toString());
            resumeFragment.setiDorfak1(new IDorfak1() {
                @Override
                public void call(Object s) {
                    txtResume.setText(s.toString());
                }
            });
            resumeFragment.show(dorfakActivity.getSupportFragmentManager(), null);
        }

    }
    /**
     * Gives the chosen gender's button the active background and primary color and greys the
     * other; when gender is null both are greyed.
     */
    public void selGender(){
        if (gender == Gender.FEMALE) {
            btnFemale.setBackgroundResource(R.drawable.bg_sel_active);
            btnFemale.setTextColor(ContextCompat.getColor(dorfakActivity, R.color.colorPrimary));
            btnMale.setBackgroundResource(R.drawable.bg_sel);
            btnMale.setTextColor(ContextCompat.getColor(dorfakActivity, R.color.gray_60));
        } else if (gender == Gender.MALE) {
            btnMale.setBackgroundResource(R.drawable.bg_sel_active);
            btnMale.setTextColor(ContextCompat.getColor(dorfakActivity, R.color.colorPrimary));
            btnFemale.setBackgroundResource(R.drawable.bg_sel);
            btnFemale.setTextColor(ContextCompat.getColor(dorfakActivity, R.color.gray_60));
        }else{
            btnMale.setBackgroundResource(R.drawable.bg_sel);
            btnMale.setTextColor(ContextCompat.getColor(dorfakActivity, R.color.gray_60));
            btnFemale.setBackgroundResource(R.drawable.bg_sel);
            btnFemale.setTextColor(ContextCompat.getColor(dorfakActivity, R.color.gray_60));
        }
    }

    /**
     * Opens the image picker and keeps the tapped view in v, so the callback can store the path in
     * the matching slot; a null path changes nothing.
     */
    private void changeImage(final View v){
        final ImageSelectorFragment imageFragment = ImageSelectorFragment.getInstance(getString(R.string.change_avatar));
        //WHEN A PHOTO SELECTED
        imageFragment.setiImageSelector(new ImageSelectorFragment.IImageSelector() {

            @Override
            public void onImageSelect(final String path) {

                if (path != null) {
                    if (v.getId() == R.id.btnUploadAvatar || v.getId() == R.id.imgAvatar ) {

                        // The avatar is both handed to the image loader, as a file:// address like
                        // the other slots, and decoded synchronously into the view.
                        avatarPath = path;
                        ImageLoader.getInstance().displayImage("file://" + path, imgAvatar);
                        Bitmap bmp = BitmapFactory.decodeFile(path);
                        imgAvatar.setImageBitmap(bmp);
                    }else if (v.getId() == R.id.btnImg1) {
                        img1Path = path;
                        imageLoaderHelper.load(btnImg1,"file://"+img1Path);
                        btnDelImg1.setVisibility(View.VISIBLE);
                    }else if (v.getId() == R.id.btnImg2) {
                        img2Path = path;
                        imageLoaderHelper.load(btnImg2,"file://"+img2Path);
                        btnDelImg2.setVisibility(View.VISIBLE);
                    }else if (v.getId() == R.id.btnImg3) {
                        img3Path = path;
                        imageLoaderHelper.load(btnImg3,"file://"+img3Path);
                        btnDelImg3.setVisibility(View.VISIBLE);
                    }else if (v.getId() == R.id.btnImg4) {
                        img4Path = path;
                        imageLoaderHelper.load(btnImg4,"file://"+img4Path);
                        btnDelImg4.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        imageFragment.show(dorfakActivity.getSupportFragmentManager(), null);
    }
    /**
     * Saving is left to the activity, which holds all three steps.
     */
    private void save(){

          ((RegisterDoctorActivity)dorfakActivity).save();
    }

    /**
     * Opens the location selector centered on the selected city's coordinates; both spinners must
     * already hold their lists, which initProvinces fills in onCreateView.
     */
    private void openLocationSelector(int indexDestination, int requestCode) throws JSONException {
        LocationListener l = new LocationListener() {
            public void onLocationChanged(Location location) {
                lat = location.getLatitude();
                lng = location.getLongitude();

            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}

            public void onProviderEnabled(String provider) {}

            public void onProviderDisabled(String provider) {}
        };
        // The province and the city are found again by the titles at their selected positions,
        // since the city lookup needs the province id.
        Province p = Province.getSelected(dorfakActivity,titlesProvince.get(spinnerProvince.getSelectedItemPosition()));
        City c = City.getSelected(dorfakActivity,p.getId(),titlesCity.get(spinnerCity.getSelectedItemPosition()));
        new LocationSelectorActivity().openActivityForResult(this,c.getLat(),c.getLng(),indexDestination,requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are read; on cancel lat, lng and both text fields keep their values.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_ADD_SOURCE:

                    // Missing coordinate extras fall back to AppSetting.LAT_RASHT and LNG_RASHT.
                    lat = data.getDoubleExtra(LocationSelectorActivity.LAT,AppSetting.LAT_RASHT);
                    lng = data.getDoubleExtra(LocationSelectorActivity.LNG,AppSetting.LNG_RASHT);
                    String address = data.getStringExtra(LocationSelectorActivity.ADDRESS);
                    String neighbourhood = data.getStringExtra(LocationSelectorActivity.NEIGHBOURHOOD);
                    // The full address goes into txtAddress; the neighbourhood becomes the text of
                    // the tappable position field.
                    txtAddress.setText(address);
                    txtPosition.setText(neighbourhood);
                    break;
            }
        }

    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
