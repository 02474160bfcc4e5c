/*
 * Lets the user take a photo or pick one from the gallery, and reports a file path to an
 * IImageSelector when the dialog closes. For the camera, onClick picks a unique jpg path before
 * the camera starts, and that path becomes the result. For the gallery, the picked image's real
 * path goes to ImageCropActivity, and the cropped file's path becomes the result. Both branches
 * set resultUri and dismiss the dialog. onDismiss then reports resultUri's path, or null if no
 * result was set.
 */
package com.syvovan.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.syvovan.ImageCropActivity;
import com.syvovan.R;
import com.syvovan.config.AppSetting;
import com.syvovan.domain.Market;
import com.syvovan.ui.RippleView;
import com.syvovan.utils.ImageHelper;
import com.syvovan.utils.Utils;

import java.util.UUID;

public class ImageSelectorFragment extends DorfakDialogFragment implements View.OnClickListener {

    private static final String EX_TITLE = "EX_TITLE";
    /**
     * Request code for the crop step. It must differ from REQ_GALLERY and REQ_CAMERA, which mark
     * the gallery and camera results below.
     */
    private static final int REQ_CROP = 6259;
    private View btnOk;
    private String title;
    private Uri resultUri = null;
    /**
     * Shared between steps: the camera branch sets it before launching and reads it back as the
     * result, while the gallery branch replaces it with the resolved path used as the crop input.
     */
    private String path;
    private RippleView btnOpenCamera;
    private RippleView btnOpenGallery;

    private IImageSelector iImageSelector;

    public interface IImageSelector {
        void onImageSelect(String path);
    }

    public void setiImageSelector(IImageSelector iImageSelector) {
        this.iImageSelector = iImageSelector;
    }

    public static ImageSelectorFragment getInstance(String title) {
        ImageSelectorFragment dialog = new ImageSelectorFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EX_TITLE, title);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so instances have to come from getInstance.
        title = getArguments().getString(EX_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_image_selector, container, false);

        btnOpenCamera = (RippleView) view.findViewById(R.id.btnOpenCamera);
        btnOpenCamera.setRippleColor(Color.GRAY);
        initbtn(btnOpenCamera);


        btnOpenGallery = (RippleView) view.findViewById(R.id.btnOpenGallery);
        btnOpenGallery.setRippleColor(Color.GRAY);
        initbtn(btnOpenGallery);

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is ignored, so the dialog stays open and resultUri keeps
        // its value.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ImageHelper.REQ_GALLERY:
                    // picked from gallery
                    path = ImageHelper.getRealPathFromURI(dorfakActivity, data);
                    // Gallery picks are always cropped; the crop's result comes back later under
                    // REQ_CROP.
                    crop();

                    break;
                case ImageHelper.REQ_CAMERA:
                    // taken with camera
                    resultUri = Uri.parse(path);
                    dismiss();

                    break;
                case REQ_CROP:
                    resultUri = Uri.parse(ImageCropActivity.getPath(data));
                    dismiss();
                    break;
            }
        }
    }

    private void crop() {
        ImageCropActivity imageCropActivity = new ImageCropActivity();
        // The ImageCropActivity instance only serves to call openActivity. That call starts
        // cropping for this fragment with REQ_CROP, so the result returns to onActivityResult
        // here.
        imageCropActivity.openActivity(this, path, REQ_CROP);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOpenCamera) {
            // A random UUID file name keeps each capture from overwriting an earlier file in the
            // save directory.
            path = AppSetting.getSaveDir(dorfakActivity) + "/" + UUID.randomUUID() + ".jpg";
            ImageHelper.takeImageFromCamera(this, path);
        } else if (v.getId() == R.id.btnOpenGallery) {
            ImageHelper.selectImageFromGallery(this);
        }
    }

    private void initbtn(RippleView btn) {
        btn.setOnClickListener(this);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        try {
            // onDismiss runs on every dismissal, including closing without a choice, when the
            // listener gets null. Uri.parse of a plain file path keeps it as the path, so
            // "/dir/a.jpg" comes back unchanged. Exceptions are logged instead of thrown.
            if (iImageSelector != null) {
                if (resultUri != null)
                    iImageSelector.onImageSelect(resultUri.getPath());
                else
                    iImageSelector.onImageSelect(null);
            }
        } catch (Exception ex) {
            Utils.saveLog(dorfakActivity, Market.Easyvet, "imageSelector1***" + ex);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window exists by onStart, so the layout can be stretched to fill the screen
            // here.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        }
    }
}
