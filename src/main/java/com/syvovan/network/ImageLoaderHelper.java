/*
 * Wraps the process-wide Universal Image Loader singleton with per-helper cache options. The first
 * helper created initializes the loader, and every load overload ends in one of two calls.
 * displayImage binds the image to the view and reports back through an optional IListener.
 * loadImage decodes the image at a given size and sets the bitmap on the view itself. Every
 * address is passed through RequestHelper.resolve before loading.
 */
package com.syvovan.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.syvovan.network.volley.RequestHelper;

/**
 * Shows images through Universal Image Loader with the given caching, addresses passed through
 * RequestHelper.resolve. A progress view, when given, is shown while an image loads.
 */
public class ImageLoaderHelper {
    /**
     * The shared singleton, so every helper uses the same caches and threads.
     */
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;

    public interface IListener {
        void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

        void onLoadingFailed(String imageUri, View view, FailReason failReason);
    }

    public ImageLoaderHelper(Context context, boolean cacheInMemory, boolean cacheOnDisk) {
        imageLoader = ImageLoader.getInstance();
        // Initialized only once per process, so later helpers reuse the first configuration; the
        // application context keeps no Activity alive.
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        // The options belong to this helper, so its caching flags apply only to loads made through
        // it.
        options = new DisplayImageOptions.Builder().cacheInMemory(cacheInMemory).cacheOnDisk(cacheOnDisk).build();
    }

    /**
     * Loads with no progress view and no listener, leaving the view's scale type as it is.
     */
    public void load(ImageView imageView, String url) {
        load(imageView, null, url, (IListener) null);
    }

    /**
     * The scale type is set before the load, so the image appears with it.
     */
    public void load(ImageView imageView, View progress, String url, ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
        load(imageView, progress, url, (IListener) null);
    }

    public void load(ImageView imageView, final View progress, String url, final IListener listener) {
        // The progress view is shown before the request starts; both the completion and the
        // failure callbacks hide it again.
        if (progress != null) progress.setVisibility(View.VISIBLE);
        imageLoader.displayImage(RequestHelper.resolve(url), imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (progress != null) progress.setVisibility(View.GONE);
                if (listener != null) listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (progress != null) progress.setVisibility(View.GONE);
                if (listener != null) listener.onLoadingFailed(imageUri, view, failReason);
            }
        });
    }

    /**
     * Decodes the image at about width x height and shows it with scaleType.
     */
    public void load(final ImageView imageView, String url, int width, int height, ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
        // loadImage is not bound to the view, so the bitmap is set by hand on completion; a
        // failure leaves the view as it was.
        imageLoader.loadImage(RequestHelper.resolve(url), new ImageSize(width, height), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setImageBitmap(loadedImage);
            }
        });
    }
}
