package com.syvovan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.canhub.cropper.CropImageView;
import com.syvovan.config.AppSetting;
import com.syvovan.fragment.DorfakDialogFragment;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.materialdialog.MaterialDialog;
import com.syvovan.utils.ImageHelper;
import com.syvovan.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class ImageCropActivity extends DorfakActivity {
    /**
     * The same key carries the input image path into this activity and the saved crop path back
     * out in the result intent.
     */
    public static final String EX_PATH = "EX_PATH";

    /**
     * Set by saveBitmap before the worker thread starts. The worker overwrites it with path if
     * saving fails, and the Handler reads it when building the result.
     */
    private String cropPath;
    private String path;
    CropImageView cropImageView;
    Activity activity;
    LinearLayout tab_layout;
    RippleView btn1_1, btn3_4, btn4_3, btn9_16, btn16_9, btnCustom, btnFree, btnCircleCrop, btnShowCircleButCropAsSquare,
            btnRotateLeft, btnRotateRight, btnDoneCrop, btnCloseCrop, btnFitImage;
    HorizontalScrollView tab_bar;
    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.setStatusBarGradiant(this);
        super.onCreate(savedInstanceState);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // requestWindowFeature must come before setContentView, or Android throws; the fullscreen
        // flags are also set before the content is inflated.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_crop);

        // Precondition: the launching intent must carry extras with a non-null EX_PATH, otherwise
        // this line or the startsWith below throws.
        path = getIntent().getExtras().getString(EX_PATH);
        Utils.saveLog(getApplicationContext(), AppSetting.MARKET_TYPE, "imageCropPath1***" + path + "device:" + Build.DEVICE + "version:" + Build.VERSION.RELEASE);
        if (path.startsWith("/")) {
            path = "file://" + path;
        } else if (path.startsWith("content")) {
            path = "file://" + ImageHelper.getRealPathFromURI(this, Uri.parse(path));

        }
        Utils.saveLog(getApplicationContext(), AppSetting.MARKET_TYPE, "imageCrop***" + path + "device:" + Build.DEVICE + "version:" + Build.VERSION.RELEASE);

        cropImageView = (CropImageView) this.findViewById(R.id.cropImageView);

        Uri uri = Uri.parse(path);
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            cropImageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            throw new RuntimeException(e);

        }

        // Only logs. saveBitmap gets its bitmap from the synchronous getCroppedImage, so this
        // callback is not part of the result path.
        cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                Utils.saveLog(getApplicationContext(), AppSetting.MARKET_TYPE, "onCropImageComplete***" + path + "device:" + Build.DEVICE);

            }
        });

        btnDoneCrop = (RippleView) findViewById(R.id.btnDoneCrop);

        // init assigns the same listener to btnDoneCrop again, replacing this one with an
        // identical one.
        btnDoneCrop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveBitmap();
            }
        });

        init();
    }

    /**
     * Runs at the end of onCreate, after setContentView, so every findViewById here resolves
     * against the inflated layout.
     */
    private void init() {

        activity = this;
        imageLoader = ImageLoader.getInstance();
        tab_bar = (HorizontalScrollView) findViewById(R.id.tab_bar);
        tab_layout = (LinearLayout) findViewById(R.id.tab_layout);
        btnFitImage = (RippleView) findViewById(R.id.btnFitImage);
        btn1_1 = (RippleView) findViewById(R.id.btn1_1);
        btn3_4 = (RippleView) findViewById(R.id.btn3_4);
        btn4_3 = (RippleView) findViewById(R.id.btn4_3);
        btn9_16 = (RippleView) findViewById(R.id.btn9_16);
        btn16_9 = (RippleView) findViewById(R.id.btn16_9);
        btnCustom = (RippleView) findViewById(R.id.btnCustom);
        btnFree = (RippleView) findViewById(R.id.btnFree);
        btnCircleCrop = (RippleView) findViewById(R.id.btnCircleCrop);
        btnShowCircleButCropAsSquare = (RippleView) findViewById(R.id.btnShowCircleButCropAsSquare);
        btnRotateLeft = (RippleView) findViewById(R.id.btnRotateLeft);
        btnRotateRight = (RippleView) findViewById(R.id.btnRotateRight);
        btnCloseCrop = (RippleView) findViewById(R.id.btnCloseCrop);

        // Every tab below, including the two rotate buttons, only calls selectedCrop with itself,
        // which changes tab text colours and nothing else.
        btnFitImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCrop(btnFitImage);
            }
        });

        btn1_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCrop(btn1_1);
            }
        });

        btn3_4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCrop(btn3_4);
            }
        });

        btn4_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCrop(btn4_3);
            }
        });

        btn9_16.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCrop(btn9_16);
            }
        });

        btn16_9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCrop(btn16_9);
            }
        });
        btnCustom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCrop(btnCustom);
            }
        });
        btnFree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCrop(btnFree);
            }
        });
        btnCircleCrop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCrop(btnCircleCrop);
            }
        });
        btnShowCircleButCropAsSquare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCrop(btnShowCircleButCropAsSquare);
            }
        });
        btnRotateLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCrop(btnRotateLeft);
            }
        });
        btnRotateRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCrop(btnRotateRight);
            }
        });

        // Fit Image is the tab highlighted when the screen opens.
        selectedCrop(btnFitImage);

        btnDoneCrop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveBitmap();
            }
        });

        btnCloseCrop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });

        // The scroll is posted instead of run immediately, so it happens after the tab bar has
        // been laid out and has a scroll range. The bar then starts at its right end.
        tab_bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                tab_bar.fullScroll(View.FOCUS_RIGHT);
            }
        }, 10L);

    }

    /**
     * Paints every child of tab_layout gray_50, then paints the chosen tab gray_90. Every child
     * must be a RippleView or the cast throws. A null btn leaves all tabs gray.
     */
    private void selectedCrop(RippleView btn) {

        for (int i = 0; i < tab_layout.getChildCount(); i++) {
            RippleView tab = (RippleView) tab_layout.getChildAt(i);
            tab.setTextColor(ContextCompat.getColor(this, R.color.gray_50));
        }
        if (btn != null) {
            btn.setTextColor(ContextCompat.getColor(this, R.color.gray_90));
        }
    }

    private void close() {
        // The confirm action is on the negative button and the cancel action on the positive one.
        // Confirming finishes without calling setResult, so the caller sees RESULT_CANCELED.
        final MaterialDialog materialDialog = new MaterialDialog(activity);
        materialDialog.setNegativeButton(R.string.close_yes,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                        ImageCropActivity.this.finish();
                    }
                });
        materialDialog.setPositiveButton(R.string.close_no,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        materialDialog.dismiss();
                    }
                });
        materialDialog.setMessage(activity.getString(R.string.exit_edit_confirm)).setTitle(R.string.exit).show();
    }

    private void saveBitmap() {
        showProgress();
        String fileName = new File(path).getName();
        if (fileName.indexOf(".") > 0) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        cropPath = AppSetting.getSaveDir(this) + "/" + fileName + "_crop.png";
        // Existing files are never overwritten. If "a_crop.png" exists, a random UUID is inserted
        // before the suffix, and this repeats until the name is free.
        while (new File(cropPath).exists()) {
            cropPath = AppSetting.getSaveDir(this) + "/" + fileName + UUID.randomUUID() + "_crop.png";
        }

        // Built here on the UI thread that handled the Done click, so handleMessage runs on the
        // main thread and can touch views and finish the activity.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                hideProgress();
                Intent iSurePic = new Intent();
                iSurePic.putExtra(ImageCropActivity.EX_PATH, cropPath);
                setResult(RESULT_OK, iSurePic);
                finish();
                return false;
            }
        });

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Cropping and writing run on a worker thread. If either throws, cropPath falls back
                // to the original path, so the caller receives the uncropped image path.
                Bitmap bitmap = cropImageView.getCroppedImage();
                try {
                    ImageHelper.saveBitmapToSD(bitmap, cropPath);
                } catch (Exception e) {
                    cropPath = path;
                    Utils.saveLog(getApplicationContext(), AppSetting.MARKET_TYPE, "imageSelector2***" + e.toString());
                }
                // Sent on both the success and the fallback path, so the progress is hidden and
                // RESULT_OK is returned either way.
                handler.sendEmptyMessage(0);
            }
        };
        new Thread(task).start();

    }

    /**
     * Reads the path from a result intent, for use in the caller's onActivityResult.
     */
    public static String getPath(Intent args) {
        return args.getStringExtra(EX_PATH);
    }

    /**
     * Starts this screen for a result; the returned data carries the crop path under EX_PATH.
     */
    public void openActivity(Activity dorfakActivity, String path, int requestCode) {
        Intent intent = new Intent(dorfakActivity, ImageCropActivity.class);
        intent.putExtra(ImageCropActivity.EX_PATH, path);
        dorfakActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * The result arrives in the fragment's onActivityResult.
     */
    public void openActivity(DorfakDialogFragment dorfakDialogFragment, String path, int requestCode) {
        // The intent is built with the fragment's host activity as context but started through the
        // fragment, so the request code belongs to the fragment.
        Intent intent = new Intent(dorfakDialogFragment.dorfakActivity, ImageCropActivity.class);
        intent.putExtra(ImageCropActivity.EX_PATH, path);
        dorfakDialogFragment.startActivityForResult(intent, requestCode);
    }

}
