/*
 * Shows a remote image in an ImageView through the shared Universal Image Loader singleton, which
 * it sets up with defaults on first use. It reports the outcome to an optional callback: true when
 * the image loads, false when it fails.
 */
package com.zenlenor.pushlibrary.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenlenor.pushlibrary.callbacks.ImageViewHelperCallback;

/**
 * Loads an image URL into an ImageView through Universal Image Loader.
 */
public class UrlImageViewHelper {

	public static void setUrlDrawable(ImageView imageView, String url, final ImageViewHelperCallback callback) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// displayImage needs an initialised loader, and a configuration set up earlier, such as
		// the one from Utilities.displayRegularImage, is kept as it is.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
		}
		imageLoader.displayImage(url, imageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (callback != null) {
					callback.onFinished(true);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (callback != null) {
					callback.onFinished(false);
				}
			}
		});
	}
}
