/*
 * A lazily created single instance passes each image source (url, resource id or uri) to Glide,
 * bound to the target ImageView's context. The url methods use one resource as placeholder, error
 * and fallback image. The circle method adds a circle crop on top of the same options.
 */
package com.tordetix.imageloader;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images into ImageViews with Glide.
 */
public class ImageLoaderUtil {

    private static ImageLoaderUtil instance;

    private ImageLoaderUtil() {
    }

    /**
     * synchronized so two threads cannot each create an instance.
     */
    public static synchronized ImageLoaderUtil getInstance() {
        if (instance == null) {
            instance = new ImageLoaderUtil();
        }
        return instance;
    }

    /** Loads url; the placeholder shows while loading and when the url is empty or fails. */
    public void loadImage(String url, int placeholderResId, ImageView imageView) {
        // Glide shows the placeholder while loading, the error image when the load fails, and the
        // fallback when the url is null.
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions().placeholder(placeholderResId).error(placeholderResId).fallback(placeholderResId))
                .into(imageView);
    }

    public void loadImage(int resId, ImageView imageView) {
        // No placeholder or error image is set for resources and uris.
        Glide.with(imageView.getContext()).load(resId).into(imageView);
    }

    public void loadImage(Uri uri, ImageView imageView) {
        Glide.with(imageView.getContext()).load(uri).into(imageView);
    }

    /** Like loadImage, cropped to a circle (avatars). */
    public void loadCircleImage(String url, int placeholderResId, ImageView imageView) {
        Glide.with(imageView.getContext())
                .load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(placeholderResId).error(placeholderResId)
                        .fallback(placeholderResId))
                .into(imageView);
    }
}
