/*
 * Shows the signed-in customer's profile in a read-only layout and a parallel edit layout, and
 * sends edits back to the server. onCreateView binds the views, starts the asynchronous profile
 * fetch in getData, and then builds the province and city spinners from locally resolved lists.
 * Clicks, the gender buttons, the avatar picker and the location picker all write into shared
 * fields (gender, imagePath, lat/lng, the spinner selections). edit() reads those fields and posts
 * them as one multipart request. setRepair lets the host switch between the two layouts.
 */
package com.syvovan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.syvovan.LocationSelectorActivity;
import com.syvovan.R;
import com.syvovan.config.AppSetting;
import com.syvovan.data.Persistence;
import com.syvovan.domain.City;
import com.syvovan.domain.Customer;
import com.syvovan.domain.Gender;
import com.syvovan.domain.Province;
import com.syvovan.infrastructure.DorfakResponse;
import com.syvovan.infrastructure.date.DateHelper;
import com.syvovan.network.ImageLoaderHelper;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.network.volley.multipartrequest.DataPart;
import com.syvovan.ui.EditText;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.Spinner;
import com.syvovan.ui.TextView;
import com.syvovan.utils.LogHelper;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends DorfakFragment implements View.OnClickListener {

    /**
     * imgAvatar is in the read-only layout and opens a preview when tapped; imgAvatar2 is in the
     * edit layout and shows a newly picked image before it is uploaded.
     */
    private CircularImageView imgAvatar, imgAvatar2;
    private TextView tvName, tvMob, tvAddress,txtPosition, tvPhone, tvBirthdate, tvEmail, tvMob2, tvGender;
    private EditText etName, etAddress, etPhone, etBirthdate, etEmail;
    private LinearLayout llProfile, llEdit;
    private RippleView btnEdit, btnChangeAvatar, btnMale, btnFemale;
    private ImageLoaderHelper imageLoaderHelper;
    /**
     * Set back to true only after a successful save in edit(); setRepair does not read or change
     * it.
     */
    private boolean profile = true;
    /**
     * An empty string means no new avatar was picked, so edit() adds no file part; changeAvatar
     * replaces it with a non-null path.
     */
    private String imagePath = "";
    /**
     * Null until the server returns a gender or a gender button is tapped; while null, selGender
     * greys out both buttons and edit() omits the "gender" parameter.
     */
    private Gender gender = null;
    public Spinner spinnerCity,spinnerProvince;
    /**
     * Spinner positions are indexes into these lists, so each list must be replaced together with
     * the adapter built from it, as initProvinces and initCities do.
     */
    public ArrayList<String> titlesCity = null, titlesProvince = null;
    /**
     * Start at the app's default coordinates; onActivityResult replaces them with the point picked
     * in the location selector.
     */
    public double lat = AppSetting.LAT_RASHT, lng = AppSetting.LNG_RASHT;
    /**
     * Stays 0 until edit() resolves the selected city; if that lookup throws or no city is
     * selected, the previous value is sent.
     */
    private int cityId = 0;
    /**
     * Request code passed to the location selector and matched in onActivityResult to recognise
     * its result.
     */
    public static final int REQ_ADD_SOURCE = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        imageLoaderHelper = new ImageLoaderHelper(dorfakActivity, false, true);

        imgAvatar = (CircularImageView) view.findViewById(R.id.imgAvatar);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvMob = (TextView) view.findViewById(R.id.tvMob);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        imgAvatar2 = (CircularImageView) view.findViewById(R.id.imgAvatar2);
        etName = (EditText) view.findViewById(R.id.etName);
        tvMob2 = (TextView) view.findViewById(R.id.tvMob2);
        etAddress = (EditText) view.findViewById(R.id.etAddress);
        llProfile = (LinearLayout) view.findViewById(R.id.llProfile);
        llEdit = (LinearLayout) view.findViewById(R.id.llEdit);
        btnEdit = (RippleView) view.findViewById(R.id.btnEdit);
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        btnFemale = (RippleView) view.findViewById(R.id.btnFemale);
        btnMale = (RippleView) view.findViewById(R.id.btnMale);
        tvGender = (TextView) view.findViewById(R.id.tvGender);
        etBirthdate = (EditText) view.findViewById(R.id.etBirthdate);
        tvPhone = (TextView) view.findViewById(R.id.tvPhone);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        tvEmail = (TextView) view.findViewById(R.id.tvEmail);
        txtPosition=view.findViewById(R.id.txtPosition);

        spinnerCity = view.findViewById(R.id.spinnerCity);
        spinnerProvince = view.findViewById(R.id.spinnerProvince);

        tvBirthdate = (TextView) view.findViewById(R.id.tvtBirthdate);
        btnChangeAvatar = (RippleView) view.findViewById(R.id.btnChangeAvatar);
        btnChangeAvatar.setOnClickListener(this);

        btnEdit.setOnClickListener(this);
        imgAvatar2.setOnClickListener(this);
        btnFemale.setOnClickListener(this);
        btnMale.setOnClickListener(this);
        txtPosition.setOnClickListener(this);

        etBirthdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The field stays empty until getData finds a birthdate or one is picked, so a
                    // profile without one is saved without one; an empty field opens on today.
                    DateTimePickerFragment dialogFragment = DateTimePickerFragment.newInstance(etBirthdate.length() > 0 ? etBirthdate.getText().toString() : DateHelper.getPersianDate(), DateTimePickerFragment.DATE_TYPE, getString(R.string.birthdate));
                    dialogFragment.setOnSelectDateTimeListener(new DateTimePickerFragment.OnSelectDateTimeListener() {
                        @Override
                        public void onSelectDateTimeListener(String dateTime) {
                            etBirthdate.setText(dateTime);
                            etBirthdate.clearFocus();
                        }
                    });
                    dialogFragment.show(dorfakActivity.getSupportFragmentManager(), "DATE_TIME_PICKER_FRAGMENT");
                }
            }
        });

        
        // The profile request runs asynchronously, while the spinners below are filled at once
        // from Province and City, so the spinners do not wait for the response.
        getData();
        try {
            initProvinces();
        }catch (JSONException jex){
            jex.printStackTrace();
        }


        return view;
    }

    private void initProvinces() throws JSONException {
        // Province titles come from Province.getTitles rather than from the server response.
        spinnerProvince.setRTL(true);
        getResources();
        titlesProvince = Province.getTitles(dorfakActivity);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(dorfakActivity, R.layout.spinner_item, titlesProvince) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                // Passing null instead of convertView makes the adapter inflate a new row each
                // time, so the white background is applied to a fresh view and not to a recycled
                // one.
                View view = super.getDropDownView(position, null, parent);
                // Set the background color of drop down items
                view.setBackgroundColor(ContextCompat.getColor(dorfakActivity, R.color.white));
                return view;
            }

        };

        spinnerProvince.setAdapter(spinnerArrayAdapter);

        // A stored city id of 0 means no city is saved; the first province is then selected.
        // Otherwise the province that owns the saved city is looked up and selected.
        if (Persistence.getCityId(dorfakActivity) != 0)
        {

            spinnerProvince.setSelection(Province.getPosition(dorfakActivity, City.getProvince(dorfakActivity, Persistence.getCityId(dorfakActivity))));

        } else {
            spinnerProvince.setSelection(0);
        }

        // The listener is attached only after the initial selection is made; each later province
        // choice rebuilds the city list for that province.
        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                try {
                    Province province = Province.getSelected(dorfakActivity, titlesProvince.get(position));
                    initCities(province);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {


            }
        });

        // Builds the city spinner for the province selected above.
        Province province = Province.getSelected(dorfakActivity, titlesProvince.get(spinnerProvince.getSelectedItemPosition()));
        initCities(province);
    }

    private void initCities(Province province) throws JSONException {
        spinnerCity.setRTL(true);
        getResources();
        // The titles are filtered by the province id, so this list and its spinner positions hold
        // only that province's cities.
        titlesCity = City.getTitles(dorfakActivity, province.getId());

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(dorfakActivity, R.layout.spinner_item, titlesCity) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, null, parent);
                // Set the background color of drop down items
                view.setBackgroundColor(ContextCompat.getColor(dorfakActivity, R.color.white));
                return view;
            }
        };

        spinnerCity.setAdapter(spinnerArrayAdapter);

        // Uses the same stored city id as initProvinces; that city's position is looked up within
        // this province's city list.
        if (Persistence.getCityId(dorfakActivity) != 0)
        {

            spinnerCity.setSelection(City.getPosition(dorfakActivity, Persistence.getCityId(dorfakActivity), province.getId()));

        } else {
            spinnerCity.setSelection(0);
        }
    }

    private void getData() {
        showProgress();
        // The session token is part of the URL path, and the POST carries an empty parameter map.
        String url = "/customer/profile/" + Persistence.getToken(dorfakActivity);
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    final Customer customer = new Customer(response);
                    tvName.setText(customer.getName());
                    etName.setText(customer.getName());
                    // The mobile number is shown with a leading "0" added to the server value, so
                    // a value of 9123456789 is shown as 09123456789.
                    tvMob.setText("0" + customer.getMob());
                    tvMob2.setText("0" + customer.getMob());
                    tvAddress.setText(customer.getAddress());
                    
                    // Phone, birthdate, email and gender are optional; when one is null, both its
                    // label and its edit field keep their layout defaults.
                    if (customer.getPhone() != null)
                    {
                        tvPhone.setText("0" + customer.getPhone());
                        etPhone.setText("0" + customer.getPhone());
                    }
                    if (customer.getpBirthdate() != null)
                    {
                        tvBirthdate.setText(customer.getpBirthdate());
                        etBirthdate.setText(customer.getpBirthdate());
                    }
                    if (customer.getEmail() != null)
                    {
                        tvEmail.setText(customer.getEmail());
                        etEmail.setText(customer.getEmail());
                    }
                    if (customer.getGender() != null)
                    {
                        // Gender.valueOf throws for a name that is not a constant; the catch below
                        // then shows an error, but the fields already filled above stay filled.
                        gender = Gender.valueOf(customer.getGender());
                        tvGender.setText(gender.getName());
                        selGender();
                    }

                    etAddress.setText(customer.getAddress());

                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(customer.getAvatarUrl(), imgAvatar);
                    // Tapping the read-only avatar previews the image at this URL, which is
                    // captured once when the profile loads.
                    imgAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImagePreviewFragment.getInstance(customer.getAvatarUrl()).show(dorfakActivity.getSupportFragmentManager(), null);
                        }
                    });
                    imageLoader.displayImage(customer.getAvatarUrl(), imgAvatar2);
                } catch (Exception e) {
                    LogHelper.d("/customer/profile/" + e.toString());
                    showErrorMessage(R.string.error_happend);
                }
                // Runs after both the success and the failure branches, so the progress indicator
                // is hidden either way.
                hideProgress();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorMessage(error);
                hideProgress();
            }
        };
        Map<String, String> params = new HashMap<>();
        RequestHelper requestHelper = new RequestHelper("https://api.example");
        requestHelper.post(dorfakActivity, url, responseListener, params);
    }

    @Override
    public void onClick(View v) {
        // The edit-layout avatar and the change-avatar button both open the same image picker.
        if (v.getId() == R.id.btnChangeAvatar || v.getId() == R.id.imgAvatar2) {
            changeAvatar();
        } else if (v.getId() == R.id.btnEdit) {
            edit();
        } else if (v.getId() == R.id.btnFemale) {
            gender = Gender.FEMALE;
            selGender();
        } else if (v.getId() == R.id.btnMale) {
            gender = Gender.MALE;
            selGender();
        } else if (v.getId() == R.id.txtPosition) {
            try {
                // -1 is passed as indexDestination; the chosen point returns in onActivityResult
                // under REQ_ADD_SOURCE.
                openLocationSelector(-1, REQ_ADD_SOURCE);
            }catch (JSONException jex){
                jex.printStackTrace();
            }
        }
    }

    private void openLocationSelector(int indexDestination, int requestCode) throws JSONException {
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                lat = location.getLatitude();
                lng = location.getLongitude();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };

        // Both this line and the city lookup below throw if a title list is still null because
        // initProvinces failed; the JSONException catch in onClick does not cover that.
        Province province = Province.getSelected(dorfakActivity, titlesProvince.get(spinnerProvince.getSelectedItemPosition()));

        // The map opens at the default coordinates unless a city is selected, in which case it
        // centres on that city's stored coordinates.
        double latCenter = AppSetting.LAT_RASHT;
        double lngCenter = AppSetting.LNG_RASHT;

        if (spinnerCity.getSelectedItemPosition() > AdapterView.INVALID_POSITION) {

            City city = City.getSelected(dorfakActivity, province.getId(), titlesCity.get(spinnerCity.getSelectedItemPosition()));
            latCenter = city.getLat();
            lngCenter = city.getLng();
        }
        // The picked point comes back through onActivityResult with requestCode.
        new LocationSelectorActivity().openActivityForResult(this, latCenter, lngCenter, indexDestination, requestCode);

    }

    /**
     * Keeps the two toggle buttons in step with the gender field: the selected one gets the active
     * background and the primary colour, the other turns grey, and with no gender both are grey.
     */
    private void selGender() {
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
        } else {
            btnMale.setBackgroundResource(R.drawable.bg_sel);
            btnMale.setTextColor(ContextCompat.getColor(dorfakActivity, R.color.gray_60));
            btnFemale.setBackgroundResource(R.drawable.bg_sel);
            btnFemale.setTextColor(ContextCompat.getColor(dorfakActivity, R.color.gray_60));
        }
    }

    /**
     * Only sets imagePath and previews the picked file in imgAvatar2; the upload happens later,
     * when edit() runs.
     */
    private void changeAvatar() {
        ImageSelectorFragment imageSelectorFragment = ImageSelectorFragment.getInstance(getString(R.string.change_avatar));
        imageSelectorFragment.setiImageSelector(new ImageSelectorFragment.IImageSelector() {
            @Override
            public void onImageSelect(String imagePath) {
                // A null path, when nothing is picked, keeps the previous imagePath and preview.
                if (imagePath != null) {
                    ProfileFragment.this.imagePath = imagePath;
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    imgAvatar2.setImageBitmap(bitmap);
                }
            }
        });
        imageSelectorFragment.show(dorfakActivity.getSupportFragmentManager(), null);
    }

    private void edit() {
        // All values are read before validation and captured as finals, so the success callback
        // shows exactly what was sent, even if the fields change while the request is in flight.
        final String name = etName.getText().toString();
        final String address = etAddress.getText().toString();
        final String phone = etPhone.getText().toString();
        final String email = etEmail.getText().toString();
        final String birthdate = etBirthdate.getText().toString();

        try {
            Province province = Province.getSelected(dorfakActivity, titlesProvince.get(spinnerProvince.getSelectedItemPosition()));
            // A province without cities leaves the city spinner with no selection (-1), as in
            // openLocationSelector; the previous cityId is then sent.
            if (spinnerCity.getSelectedItemPosition() > AdapterView.INVALID_POSITION)
                cityId = City.getSelected(dorfakActivity, province.getId(), titlesCity.get(spinnerCity.getSelectedItemPosition())).getId();
        }catch (JSONException jex){
            jex.printStackTrace();
        }

        // Name is checked before address, so at most one error message is shown, and nothing is
        // sent while either is empty.
        if (name.isEmpty()) {
            showErrorMessage(getString(R.string.enter_name));
            return;
        } else if (address.isEmpty()) {
            showErrorMessage(getString(R.string.enter_address));
            return;
        }
        showProgress();
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                try {
                    DorfakResponse dorfakResponse = new DorfakResponse(response);
                    if (dorfakResponse.isSuccess()) {
                        JSONObject jo = new JSONObject(dorfakResponse.getData());
                        tvName.setText(name);
                        tvAddress.setText(address);
                        tvPhone.setText(phone);
                        tvBirthdate.setText(birthdate);
                        tvEmail.setText(email);
                        if (gender != null) {
                            tvGender.setText(gender.getName());
                        }
                        Persistence.setDisplayName(dorfakActivity, name);
                        // The response data must be a JSON object with an "a" key holding the new
                        // avatar name; if it is missing, getString throws, the catch reports an
                        // error, and the display name has already been saved.
                        Persistence.setAvatarName(dorfakActivity, jo.getString("a"));
                        showMessage(R.string.ok_save);
                        // Reloads the read-only avatar from the URL built from the newly stored
                        // avatar name, so a freshly uploaded image appears without fetching the
                        // profile again.
                        imageLoaderHelper.load(imgAvatar, null, Customer.getAvatarUrl(Persistence.getAvatarName(dorfakActivity)), new ImageLoaderHelper.IListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }
                        });
                        profile = true;
                    } else {
                        showErrorMessage(dorfakResponse.getError());
                    }
                } catch (Exception e) {
                    LogHelper.d("customer/edit:" + e.toString());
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
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", Persistence.getToken(dorfakActivity));
            params.put("name", name);
            params.put("address", address);
            params.put("phone", phone);
            params.put("email", email);
            params.put("birthdate", birthdate);
            // cityId is sent as text; for example, 0 becomes "0" when no city has been resolved.
            params.put("cityId",cityId+"");
            if (gender != null) {
                params.put("gender", gender.toString());
            }
            Map<String, DataPart> maps = new HashMap<>();
            if (!imagePath.isEmpty()) {
                // The upload name is a random int plus ".jpg", so it can be negative, such as
                // "-42.jpg"; reading the file happens here, inside the try, so a read failure
                // hides progress and shows the error.
                maps.put("avatar", new DataPart((new Random().nextInt()) + ".jpg", RequestHelper.getFileDataFromPath(imagePath), "image/jpeg"));
            }
            RequestHelper requestHelper = new RequestHelper("https://api.example");
            requestHelper.postMultipart(dorfakActivity, "/customer/edit", responseListener, params, maps);
        } catch (Exception e) {
            hideProgress();
            showErrorMessage(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other request code, or a cancelled selector, leave lat, lng and the
        // address fields unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_ADD_SOURCE) {
            // If the extras are missing, the default coordinates are used.
            lat = data.getDoubleExtra(LocationSelectorActivity.LAT, AppSetting.LAT_RASHT);
            lng = data.getDoubleExtra(LocationSelectorActivity.LNG, AppSetting.LNG_RASHT);
            // The address returned by the selector overwrites whatever the user typed in the
            // address field.
            etAddress.setText(data.getStringExtra(LocationSelectorActivity.ADDRESS));
            txtPosition.setText(data.getStringExtra(LocationSelectorActivity.NEIGHBOURHOOD));
        }
    }

    /**
     * Toggles between the read-only and edit layouts, deciding by whether the profile layout is
     * visible; it returns true when the edit layout is now showing and false when the profile
     * layout is back.
     */
    public boolean setRepair() {

        if (llProfile.getVisibility() == View.VISIBLE) {

            llProfile.setVisibility(View.GONE);
            llEdit.setVisibility(View.VISIBLE);
            return true;
        } else {
            llProfile.setVisibility(View.VISIBLE);
            llEdit.setVisibility(View.GONE);
            return false;

        }
    }
}
