/*
 * Shows one doctor's profile. onCreate reads the doctor id from the launching intent, binds the
 * views, sets up the score list and click handling, and then calls getData. getData posts to the
 * profile endpoint for that id and keeps a non-cancelable progress dialog up until either callback
 * ends. On success it fills the text fields, the avatar and up to three gallery images from the
 * "d" value, and the score list from the "s" value. Taps on the three section buttons go through
 * setInformation, which keeps at most one of the gallery, comment and resume panels open at a
 * time.
 */
package com.syvovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.syvovan.adapter.ScoreAdapter;
import com.syvovan.domain.Doctor;
import com.syvovan.domain.Gender;
import com.syvovan.domain.Score;
import com.syvovan.fragment.ImagePreviewFragment;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.TextView;
import com.syvovan.utils.LogHelper;
import com.syvovan.utils.Utils;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class DoctorProfileActivity extends DorfakActivity implements View.OnClickListener {
    /**
     * Intent extra key. openActivity writes it and onCreate reads it, with 0 used when the extra
     * is absent.
     */
    public static final String EX_DOCTOR_ID = "EX_DOCTOR_ID";

    /**
     * Assigned only when the response carries "d". The avatar and image click listeners read it
     * later, after it has been set.
     */
    private Doctor doctor = null;

    private int doctorId = 0;

    private RippleView btnBack;
    private RippleView btnGallery;
    private RippleView btnComment;
    private RippleView btnResume;
    private ImageLoader imageLoader;

    private CircularImageView imgAvatar;
    private TextView tvName, tvName2, tvName3;
    private TextView tvAddress;
    private TextView tvMob;

    private ImageView img1;
    private ImageView img2;
    private ImageView img3;

    private RecyclerView rvList;

    private TextView tvResume;

    private View empty;

    private ScoreAdapter scoreAdapter;
    private LinearLayout llResume, llGallery, llComment;
    private TextView tvEmail;
    private TextView tvNationalcode;
    private TextView tvGender;
    private TextView tvtBirthdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setStatusBarGradiant(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_profile);

        // Initializes the shared ImageLoader with its default configuration; this has to happen
        // before any displayImage call, and those only come later from getData.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // If the extra is missing, the id is 0, and getData then requests the profile for id 0.
        doctorId = getIntent().getIntExtra(EX_DOCTOR_ID, 0);

        imageLoader = ImageLoader.getInstance();
        btnBack = (RippleView) findViewById(R.id.btnBack);

        imgAvatar = (CircularImageView) findViewById(R.id.imgAvatar);
        tvName = (TextView) findViewById(R.id.tvName);
        tvName2 = (TextView) findViewById(R.id.tvName2);
        tvName3 = (TextView) findViewById(R.id.tvName3);
        tvMob = (TextView) findViewById(R.id.tvMob);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvResume = (TextView) findViewById(R.id.tvResume);
        tvGender = (TextView) findViewById(R.id.tvGender);

        tvEmail = findViewById(R.id.tvEmail);
        tvNationalcode = findViewById(R.id.tvNationalcode);

        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);

        btnComment = (RippleView) findViewById(R.id.btnComment);
        btnGallery = (RippleView) findViewById(R.id.btnGallery);
        btnResume = (RippleView) findViewById(R.id.btnResume);
        rvList = (RecyclerView) findViewById(R.id.rvList);

        empty = findViewById(R.id.empty);

        llResume = (LinearLayout) findViewById(R.id.llResume);
        llComment = (LinearLayout) findViewById(R.id.llComment);
        llGallery = (LinearLayout) findViewById(R.id.llGallery);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvNationalcode = (TextView) findViewById(R.id.tvNationalcode);
        tvGender = (TextView) findViewById(R.id.tvGender);
        tvtBirthdate = (TextView) findViewById(R.id.tvtBirthdate);
        btnGallery.setOnClickListener(this);
        // Vertical, non-reversed list, so scores appear top to bottom in adapter order.
        rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        scoreAdapter = new ScoreAdapter(this);

        rvList.setAdapter(scoreAdapter);


        btnBack.setOnClickListener(this);
        btnGallery.setOnClickListener(this);
        btnResume.setOnClickListener(this);
        btnComment.setOnClickListener(this);

        // Called last, so every view field and the adapter already exist before the response
        // callbacks touch them.
        getData();
    }

    private void getData() {

        showProgress();
        // Reads the shared progress field, so it relies on showProgress having just assigned it;
        // making the dialog non-cancelable stops the user from closing it while the request runs.
        progressDialogFragment.setCancelable(false);

        // Relative path built from the id; for example, doctorId 42 gives /doctor/profile/42.
        String url = "/doctor/profile/" + doctorId;


        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(final String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Profile fields are filled only when "d" is present; otherwise the views keep
                    // their layout defaults.
                    if (jsonObject.has("d")) {
                        doctor = new Doctor(jsonObject.getString("d"));

                        tvName.setText(doctor.getName());
                        tvName2.setText(doctor.getName());
                        tvName3.setText(doctor.getName());
                        tvResume.setText(doctor.getResume());
                        tvMob.setText("0911xxxxxxx");
                        tvAddress.setText(doctor.getAddress());
                        // Null email or national code leaves that view's layout text unchanged
                        // rather than clearing it.
                        if (doctor.getEmail() != null)
                            tvEmail.setText(doctor.getEmail());

                        if (doctor.getNationalCode() != null)
                            tvNationalcode.setText(doctor.getNationalCode());

                        if (doctor.getGender() != null) {
                            // Gender.valueOf throws IllegalArgumentException for a string that
                            // matches no constant. The outer catch then shows the generic error,
                            // and the remaining image and score steps are skipped.
                            Gender gender = Gender.valueOf(doctor.getGender());
                            tvGender.setText(gender.getName());
                        }

                        imageLoader.displayImage(
                                doctor.getAvatarUrl(), imgAvatar);

                        // Tapping the avatar opens a preview dialog of the same avatar URL.
                        imgAvatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ImagePreviewFragment.getInstance(doctor.getAvatarUrl()).show(getSupportFragmentManager(), null);
                            }
                        });
                        // Each of the three image slots follows the same rule. A non-empty name is
                        // loaded through Doctor.getImgUrl and opens a preview on tap. A null or
                        // empty name hides the slot with GONE, so it takes no space.
                        if(doctor.getImageName1() != null && !doctor.getImageName1().isEmpty()) {
                            imageLoader.displayImage(Doctor.getImgUrl(doctor.getImageName1()), img1);

                            img1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ImagePreviewFragment.getInstance(Doctor.getImgUrl(doctor.getImageName1())).show(getSupportFragmentManager(), null);
                                }
                            });
                        } else {
                            img1.setVisibility(View.GONE);
                        }

                        if(doctor.getImageName2() != null && !doctor.getImageName2().isEmpty()) {
                            imageLoader.displayImage(Doctor.getImgUrl(doctor.getImageName2()), img2);

                            img2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ImagePreviewFragment.getInstance(Doctor.getImgUrl(doctor.getImageName2())).show(getSupportFragmentManager(), null);
                                }
                            });
                        } else {
                            img2.setVisibility(View.GONE);
                        }

                        if(doctor.getImageName3() != null && !doctor.getImageName3().isEmpty()) {
                            imageLoader.displayImage(Doctor.getImgUrl(doctor.getImageName3()), img3);

                            img3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ImagePreviewFragment.getInstance(Doctor.getImgUrl(doctor.getImageName3())).show(getSupportFragmentManager(), null);
                                }
                            });
                        } else {
                            img3.setVisibility(View.GONE);
                        }
                    }

                    // Handled independently of "d", so scores can show even when the profile part
                    // is absent.
                    if (jsonObject.has("s")) {
                        ArrayList<Score> score = Score.getList(jsonObject.getString("s"));
                        // An empty list shows the empty view and hides the RecyclerView. Otherwise
                        // the reverse happens and the scores go to the adapter.
                        if (score.size() == 0) {
                            /* empty */
                            empty.setVisibility(View.VISIBLE);
                            rvList.setVisibility(View.GONE);

                        } else {
                            empty.setVisibility(View.GONE);
                            rvList.setVisibility(View.VISIBLE);
                            scoreAdapter.add(score);

                        }

                    }


                } catch (Exception e) {
                    // The try covers JSON parsing and every view update. Any failure is logged,
                    // followed by the generic error toast, and control still reaches hideProgress.
                    LogHelper.d("/doctor/profileForDoctor/" + e.toString());
                    showErrorMessage(R.string.error_happend);
                }

                // Runs after both success and caught failure, so the non-cancelable dialog is
                // always dismissed on this path.
                hideProgress();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorMessage(error);

                // The error path also dismisses the dialog, after showErrorMessage maps the Volley
                // error to a message.
                hideProgress();
            }
        };

        // No parameters are sent; the doctor id travels only in the path.
        HashMap<String, String> params = new HashMap<>();


        // RequestHelper is built with a base address and then given the relative path, the
        // listener and the empty map for a POST.
        RequestHelper request = new RequestHelper("https://vetclinic.example");
        request.post(this, url, responseListener, params);
    }


    /**
     * Puts the id under EX_DOCTOR_ID and starts this activity from the given one, which onCreate
     * then reads back.
     */
    public void openActivity(Activity activity, int doctorId) {
        Intent intent = new Intent(activity, DoctorProfileActivity.class);
        intent.putExtra(EX_DOCTOR_ID, doctorId);

        activity.startActivity(intent);
    }


    @Override
    public void onClick(View view) {

        // Back uses finish, which in DorfakActivity also plays the exit animation.
        if (view.getId() == R.id.btnBack) {
            finish();
        } else if (view.getId() == R.id.btnGallery || view.getId() == R.id.btnComment || view.getId() == R.id.btnResume) {
            // The three section buttons share one handler that distinguishes them by view id.
            setInformation(view);
        }
    }

    private void setInformation(View view) {
        // All three chevrons are reset to point left first, so at most the button whose panel ends
        // up open shows the downward chevron.
        btnGallery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chevron_left_24dp, 0, 0, 0);
        btnComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chevron_left_24dp, 0, 0, 0);
        btnResume.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chevron_left_24dp, 0, 0, 0);
        // With a null view, only the chevron reset happens and the panels are left as they are.
        if (view == null) return;
        // The tapped panel toggles and the other two always close. For example, with the gallery
        // open, tapping comment closes the gallery and opens the comments with only that chevron
        // down. Tapping comment again closes it, leaving all chevrons pointing left.
        if (view.getId() == R.id.btnGallery) {
            if (llGallery.getVisibility() == View.GONE) {
                llGallery.setVisibility(View.VISIBLE);
                ((RippleView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chevron_bottom_24dp, 0, 0, 0);
            } else {
                llGallery.setVisibility(View.GONE);
            }
            llComment.setVisibility(View.GONE);
            llResume.setVisibility(View.GONE);
        } else if (view.getId() == R.id.btnComment) {
            if (llComment.getVisibility() == View.GONE) {
                llComment.setVisibility(View.VISIBLE);
                ((RippleView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chevron_bottom_24dp, 0, 0, 0);
            } else {
                llComment.setVisibility(View.GONE);
            }
            llGallery.setVisibility(View.GONE);
            llResume.setVisibility(View.GONE);
        } else if (view.getId() == R.id.btnResume) {
            if (llResume.getVisibility() == View.GONE) {
                llResume.setVisibility(View.VISIBLE);
                ((RippleView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chevron_bottom_24dp, 0, 0, 0);
            } else {
                llResume.setVisibility(View.GONE);
            }
            llGallery.setVisibility(View.GONE);
            llComment.setVisibility(View.GONE);

        }
    }
}
