/*
 * Passes sized image loading straight to ImageLoader.displayImage with the same arguments and adds
 * nothing of its own.
 */
package com.evlerix.im.sdk.image;

import android.widget.ImageView;

import com.evlerix.im.sdk.util.ImageLoader;

/**
 * 按尺寸加载图片，由 {@link ImageLoader} 加载
 */
public class ImageLoadHelper {

    public static void loadImage(String url, ImageView view, int width, int height, int defaultRes) {
        ImageLoader.displayImage(url, view, width, height, defaultRes);
    }
}
