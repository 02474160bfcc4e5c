/*
 * Shows one image from a URL in a zoomable view inside a dialog. getInstance stores the URL in the
 * arguments, onCreate reads it back, and onCreateView loads it into a ZoomageView through
 * ImageLoaderHelper, scaled to fit inside the view.
 */
package com.syvovan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.syvovan.R;
import com.syvovan.network.ImageLoaderHelper;
import com.jsibbold.zoomage.ZoomageView;

public class ImagePreviewFragment extends DorfakDialogFragment {

    private static String EX_URL = "EX_URL";
    private String url;

    public static ImagePreviewFragment getInstance(String imageUrl) {
        ImagePreviewFragment dialog = new ImagePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EX_URL, imageUrl);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(EX_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the content is set, so the title is removed
        // here, before the view is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_image_preview, container, false);

        ZoomageView myZoomageView = (ZoomageView) view.findViewById(R.id.myZoomageView);

        ImageLoaderHelper helper = new ImageLoaderHelper(dorfakActivity, false, true);
        // When the dialog was created without arguments, url is still null at this point.
        helper.load(myZoomageView, null, url, ImageView.ScaleType.CENTER_INSIDE);
        return view;
    }
}
