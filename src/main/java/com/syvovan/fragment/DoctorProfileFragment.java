/*
 * Shows the signed-in doctor's profile. onCreateView binds the views, wires the contract button
 * and calls getData, which posts to the profile endpoint with the stored token and fills text
 * fields, up to four gallery thumbnails and grouped specialty tags from the JSON reply. The
 * contract button runs startDownload, which opens a saved PDF or queues it on DownloadService. The
 * fragment binds to that service in onStart and unbinds in onStop, and the listener installed on
 * connect drives the progress indicator and opens the finished file. setRepair hands the loaded
 * data to RegisterDoctorActivity, and onActivityResult reloads the profile when that screen
 * returns RESULT_OK.
 */
package com.syvovan.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.android.volley.VolleyError;
import com.syvovan.R;
import com.syvovan.RegisterDoctorActivity;
import com.syvovan.config.AppSetting;
import com.syvovan.data.Persistence;
import com.syvovan.domain.Doctor;
import com.syvovan.domain.Gender;
import com.syvovan.domain.Specialty;
import com.syvovan.network.ImageLoaderHelper;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.service.downloadmanager.DownloadItem;
import com.syvovan.service.downloadmanager.DownloadListener;
import com.syvovan.service.downloadmanager.DownloadService;
import com.syvovan.ui.EditText;
import com.syvovan.ui.FrameLayoutRippleView;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.TextView;
import com.syvovan.utils.LogHelper;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nex3z.flowlayout.FlowLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class DoctorProfileFragment extends DorfakFragment {
    /**
     * Request code that setRepair passes to the edit screen; onActivityResult reloads only when a
     * result carries this code together with RESULT_OK.
     */
    public static final int REQ_REQUEST = 1000;
    private boolean profile = true;
    private ImageView img1, img2, img3, img4;
    private LinearLayout llProfile, llSpecialty;
    private TextView tvName, tvMob, tvAddress, tvNationalcode, tvGender, tvEmail, tvResume;
    public TextView tvContract;
    private EditText etName;
    private CircularImageView imgAvatar;
    private RippleView btnLeft;
    /**
     * Public so other code can reach them; getData shows both only when the loaded doctor has no
     * contract image name, and hides them otherwise.
     */
    public FrameLayoutRippleView fllContract;

    private String imagePath = "";
    /**
     * Stays null until a reply containing key "d" is parsed. setRepair and the preview click
     * listeners read it, so they always see the latest successful load.
     */
    private Doctor doctor = null;
    /**
     * Replaced on every reply that contains key "s"; setRepair sends its toString to the edit
     * screen, so before any load it sends an empty list.
     */
    private ArrayList<Specialty> specialties = new ArrayList<>();

    /**
     * Null until onServiceConnected runs, which happens asynchronously after the bind in onStart;
     * onStop checks for null before touching it.
     */
    private DownloadService downloadService = null;
    /**
     * On each connection the local binder yields the service instance and a fresh listener is
     * installed. onStop clears the listener and onStart binds again, so the listener is set once
     * per start of the fragment.
     */
    protected ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
            downloadService = binder.getService();

            // Only start, complete, fail and cancel do anything here. Every event after start
            // calls hideProgress, which pairs it with the showProgress in onStart.
            downloadService.setDownloadListener(new DownloadListener() {
                @Override
                public void onAddToQueue(DownloadItem item) {
                }

                @Override
                public void onStart(DownloadItem item) {
                    showProgress();

                    // Same path the service writes to: target dir + "/" + file name, for example
                    // the save dir followed by "/contract_easyvet.pdf".
                    final String filePath = item.getTargetDirPath() + "/" + item.getTargetFileName();
                    // The authority is the package name plus ".fileprovider"; FileProvider throws
                    // IllegalArgumentException if no provider with that authority is declared or
                    // the path lies outside its configured roots.
                    Uri uri = FileProvider.getUriForFile(dorfakActivity, dorfakActivity.getPackageName() + ".fileprovider", new File(filePath));

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/pdf");
                    // Attached to the item so that tapping the completion notification opens the
                    // PDF, with read permission granted to the chosen viewer.
                    item.setCompleteNotificationIntent(intent);
                }

                @Override
                public void onPreparing(DownloadItem item) {
                }

                @Override
                public void onComplete(DownloadItem item) {
                    hideProgress();

                    String filePath = "";
                    // The outer try covers building the content URI; the inner try covers
                    // launching a viewer, for example ActivityNotFoundException when no app
                    // handles PDFs. Only the inner failure can include the file path in its
                    // message.
                    try {
                        filePath = item.getTargetDirPath() + "/" + item.getTargetFileName();
                        Uri uri = FileProvider.getUriForFile(dorfakActivity, dorfakActivity.getPackageName() + ".fileprovider", new File(filePath));
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(uri, "application/pdf");
                            // A chooser is shown each time instead of a default handler, so the
                            // user picks the viewer.
                            Intent chooser = Intent.createChooser(intent, getString(R.string.open_file));
                            startActivity(chooser);
                        } catch (Exception e1) {
                            showErrorMessage(getContext().getString(R.string.pdf_not_found, filePath));
                        }
                    } catch (Exception e) {
                        showErrorMessage(R.string.pdf_not_found);
                    }

                    // Runs whether or not opening succeeded, so the media index learns about the
                    // new file in either case.
                    MediaScannerConnection.scanFile(dorfakActivity, new String[]{item.getTargetDirPath() + "/" + item.getTargetFileName()}, null, null);
                }

                @Override
                public void updateProgress(DownloadItem item, int pendingPercent) {
                }

                @Override
                public void onFail(DownloadItem item, String error) {
                    // A failed download only hides progress; no message is shown to the user.
                    hideProgress();
                }

                @Override
                public void onCancel(int itemId) {
                    hideProgress();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    private ImageLoaderHelper imageLoaderHelper;

    /**
     * Opens the contract PDF if it is already in the app's save dir, otherwise queues a download
     * with a notification. In the download case the file is opened by the listener's onComplete,
     * which only happens while this fragment is bound to the service.
     */
    private void startDownload() {
        String filePath = AppSetting.getSaveDir(dorfakActivity) + "/contract_easyvet.pdf";
        // The URI is only used in the exists branch below; the download branch builds its own URI
        // in onStart and onComplete.
        Uri uri = FileProvider.getUriForFile(dorfakActivity, dorfakActivity.getPackageName() + ".fileprovider", new File(filePath));

        File pdf = new File(filePath);
        // Once the file is on disk, later taps open it directly and never download it again.
        if (pdf.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/pdf");
                startActivity(Intent.createChooser(intent, getString(R.string.open_file)));
            } catch (Exception e1) {
                showErrorMessage(getContext().getString(R.string.pdf_not_found, filePath));
            }
        } else {
            DownloadItem downloadItem = new DownloadItem();
            downloadItem.setHasNotification(true);
            downloadItem.setTitle(getString(R.string.download_contract_easyvet));
            downloadItem.setTargetDirPath(AppSetting.getSaveDir(dorfakActivity));
            downloadItem.setTargetFileName("contract_easyvet.pdf");
            downloadItem.setUrl("https://vetclinic.example/content/file/contract.pdf");
            // The static call hands the item to the service. Progress and completion come back
            // through the listener set in downloadConnection, not through a return value.
            DownloadService.download(dorfakActivity, downloadItem);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doctor_profile, container, false);

        imageLoaderHelper = new ImageLoaderHelper(dorfakActivity, false, true);

        imgAvatar = view.findViewById(R.id.imgAvatar);
        tvName = view.findViewById(R.id.tvName);
        tvMob = view.findViewById(R.id.tvMob);
        tvNationalcode = view.findViewById(R.id.tvNationalcode);
        tvAddress = view.findViewById(R.id.tvAddress);

        llProfile = view.findViewById(R.id.llProfile);
        llSpecialty = view.findViewById(R.id.llSpecialty);

        img1 = view.findViewById(R.id.img1);
        img2 = view.findViewById(R.id.img2);
        img3 = view.findViewById(R.id.img3);
        img4 = view.findViewById(R.id.img4);

        tvGender = view.findViewById(R.id.tvGender);
        tvEmail = view.findViewById(R.id.tvEmail);
        tvResume = view.findViewById(R.id.tvResume);

        fllContract = view.findViewById(R.id.fllContract);
        tvContract = view.findViewById(R.id.tvContract);
        // The click only starts the open-or-download path; visibility of this button is decided
        // later by getData.
        fllContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });

        // The profile is fetched every time the view is created, and the fields are left as in the
        // layout until the reply arrives.
        getData();

        return view;
    }

    /**
     * Shows progress, then posts with an empty parameter map to a path that ends in the stored
     * token. The listener fills the screen from the reply, and hideProgress runs on success, on a
     * parse failure and on a network error.
     */
    private void getData() {
        showProgress();

        String path = "/doctor/profileForDoctor/" + Persistence.getToken(dorfakActivity);
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If "d" is missing the doctor section is skipped and doctor keeps its
                    // previous value, but "s" is still read below.
                    if (jsonObject.has("d")) {
                        doctor = new Doctor(jsonObject.getString("d"));

                        // The contract button is offered only while no contract image name is
                        // stored, so a doctor with a contract image never sees it.
                        if (doctor.getContractImageName() == null || doctor.getContractImageName().isEmpty()) {
                            tvContract.setVisibility(View.VISIBLE);
                            fllContract.setVisibility(View.VISIBLE);
                        } else {
                            tvContract.setVisibility(View.GONE);
                            fllContract.setVisibility(View.GONE);
                        }

                        tvName.setText(doctor.getName());
                        tvResume.setText(doctor.getResume());
                        // The mobile number is shown with a "0" prepended to whatever getMob
                        // returns.
                        tvMob.setText("0" + doctor.getMob());
                        tvNationalcode.setText(doctor.getNationalCode());
                        tvAddress.setText(doctor.getAddress());

                        // Email and gender are set only when non-null; otherwise those views keep
                        // their previous text.
                        if (doctor.getEmail() != null) {
                            tvEmail.setText(doctor.getEmail());
                        }

                        if (doctor.getGender() != null) {
                            // Any exception thrown here, like every other exception in this block,
                            // goes to the catch below. That shows the generic error and skips the
                            // rest of the reply, including the specialty list.
                            Gender gender = Gender.valueOf(doctor.getGender());
                            tvGender.setText(gender.getName());
                        }

                        // The avatar goes straight through the ImageLoader singleton, not through
                        // imageLoaderHelper.
                        ImageLoader.getInstance().displayImage(doctor.getAvatarUrl(), imgAvatar);
                        imgAvatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ImagePreviewFragment.getInstance(doctor.getAvatarUrl()).show(dorfakActivity.getSupportFragmentManager(), null);
                            }
                        });

                        // Each of the four gallery slots follows the same rule. With a non-empty
                        // name it loads a 200x200 thumbnail and opens the preview with the unsized
                        // URL on click. With a null or empty name the slot is hidden. The load
                        // callbacks are empty.
                        if (doctor.getImageName1() != null && !doctor.getImageName1().isEmpty()) {
                            imageLoaderHelper.load(img1, null, Doctor.getImgUrl(doctor.getImageName1(), 200, 200), new ImageLoaderHelper.IListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }
                            });
                            img1.setVisibility(View.VISIBLE);
                            img1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ImagePreviewFragment.getInstance(Doctor.getImgUrl(doctor.getImageName1())).show(dorfakActivity.getSupportFragmentManager(), null);
                                }
                            });
                        } else
                            img1.setVisibility(View.GONE);

                        if (doctor.getImageName2() != null && !doctor.getImageName2().isEmpty()) {
                            imageLoaderHelper.load(img2, null, Doctor.getImgUrl(doctor.getImageName2(), 200, 200), new ImageLoaderHelper.IListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }
                            });
                            img2.setVisibility(View.VISIBLE);
                            img2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ImagePreviewFragment.getInstance(Doctor.getImgUrl(doctor.getImageName2())).show(dorfakActivity.getSupportFragmentManager(), null);
                                }
                            });
                        } else
                            img2.setVisibility(View.GONE);

                        if (doctor.getImageName3() != null && !doctor.getImageName3().isEmpty()) {
                            imageLoaderHelper.load(img3, null, Doctor.getImgUrl(doctor.getImageName3(), 200, 200), new ImageLoaderHelper.IListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }
                            });
                            img3.setVisibility(View.VISIBLE);
                            img3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ImagePreviewFragment.getInstance(Doctor.getImgUrl(doctor.getImageName3())).show(dorfakActivity.getSupportFragmentManager(), null);
                                }
                            });
                        } else
                            img3.setVisibility(View.GONE);

                        if (doctor.getImageName4() != null && !doctor.getImageName4().isEmpty()) {
                            // This slot requests the unsized URL for its thumbnail as well, the
                            // same URL its preview opens.
                            imageLoaderHelper.load(img4, null, Doctor.getImgUrl(doctor.getImageName4()), new ImageLoaderHelper.IListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }
                            });
                            img4.setVisibility(View.VISIBLE);
                            img4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ImagePreviewFragment.getInstance(Doctor.getImgUrl(doctor.getImageName4())).show(dorfakActivity.getSupportFragmentManager(), null);
                                }
                            });
                        } else
                            img4.setVisibility(View.GONE);
                    }

                    if (jsonObject.has("s")) {
                        // Parsed independently of "d", so specialties can update even when the
                        // doctor object is absent.
                        specialties = Specialty.getList(jsonObject.getString("s"));

                        // Clears earlier groups first, so a reload from onActivityResult does not
                        // add duplicates.
                        llSpecialty.removeAllViews();
                        if (specialties != null)
                            for (Specialty s : specialties) {
                                // One group view per top-level specialty, with its child
                                // specialties as tags in the group's FlowLayout. Inflating with a
                                // null parent means the item layout's root layout_* attributes are
                                // not applied.
                                View groupView = LayoutInflater.from(dorfakActivity).inflate(R.layout.tag_specialty_item, null, false);

                                TextView tvTitle = groupView.findViewById(R.id.tvTitle);
                                FlowLayout flTags = groupView.findViewById(R.id.flTags);

                                tvTitle.setText(s.getTitle());

                                if (s.getSpecialties() != null)
                                    for (Specialty specialty : s.getSpecialties()) {
                                        View tagView = LayoutInflater.from(dorfakActivity).inflate(R.layout.tag_item, null, false);
                                        ((RippleView) tagView.findViewById(R.id.tvTag)).setText(specialty.getTitle());
                                        flTags.addView(tagView);
                                    }

                                llSpecialty.addView(groupView);
                            }
                    }
                } catch (Exception e) {
                    // Logs the endpoint with the exception text before showing the generic error.
                    LogHelper.d("/doctor/profileForDoctor/" + e.toString());
                    showErrorMessage(R.string.error_happend);
                }

                hideProgress();
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP errors show the Volley error. The screen keeps whatever it
                // showed before.
                showErrorMessage(volleyError);
                hideProgress();
            }
        };

        HashMap<String, String> params = new HashMap<>();
        RequestHelper requestHelper = new RequestHelper("https://vetclinic.example");
        requestHelper.post(dorfakActivity, path, responseListener, params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads the whole profile after a successful edit, including the specialty views, which
        // are rebuilt from scratch.
        if (requestCode == REQ_REQUEST && resultCode == Activity.RESULT_OK)
            getData();
    }

    /**
     * Opens the edit screen once a successful getData has set doctor; before that (the profile
     * still loading, or its load failed) it does nothing.
     */
    public void setRepair() {
        if (doctor == null) return;
        // The activity object is only used to call openActivityForResult with this fragment, so
        // the result is delivered to this fragment's onActivityResult.
        RegisterDoctorActivity registerDoctorActivity = new RegisterDoctorActivity();
        registerDoctorActivity.openActivityForResult(this, REQ_REQUEST, doctor.toString(), specialties.toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(dorfakActivity, DownloadService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The connection callback fires
        // later, so downloadService can still be null right after this call.
        dorfakActivity.bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Also takes this fragment's listener off the service, so a download that ends while the
     * screen is away does not reach it; onStart's bind sets it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (downloadService != null) downloadService.setDownloadListener(null);
        dorfakActivity.unbindService(downloadConnection);
    }
}
