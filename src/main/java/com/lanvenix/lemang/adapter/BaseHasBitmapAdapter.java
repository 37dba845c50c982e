/*
 * Sets up, once per adapter, the Universal Image Loader options that subclasses pass with each
 * displayImage call, and a listener that records every URI first loaded successfully. The options
 * show the default icon while loading, for an empty URI and on failure, and cache in memory and on
 * disk. The recorded URI list is static and so shared by all adapters; clearBitmapCache and
 * destroy empty it.
 */
package com.lanvenix.lemang.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.lanvenix.lemang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter whose rows show images through Universal Image Loader, which MainActivity initialises.
 * Subclasses pass mImageDisplayOptions and mAnimateFirstListener to displayImage. Without
 * bitmaps (bHasBitmap false) the options stay null.
 */
public abstract class BaseHasBitmapAdapter extends CustomAdapter {

	protected Resources mRes = null;
	protected DisplayImageOptions mImageDisplayOptions = null;
	protected ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();

	public BaseHasBitmapAdapter(Activity activity, boolean bOnlineBmp, boolean bHasBitmap) {
		super(activity);
		// Set first: the subclasses' getImageWidth/getImageHeight read it.
		mRes = activity.getResources();
		if (bHasBitmap) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.outWidth = getImageWidth();
			options.outHeight = getImageHeight();
			mImageDisplayOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_icon)
					.showImageForEmptyUri(R.drawable.default_icon)
					.showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.decodingOptions(options).build();
		}
	}

	/**
	 * The row's image view, or null when the row has none.
	 */
	protected ImageView getImageView(View row) {
		return null;
	}

	/**
	 * Image sizes in pixels.
	 */
	int getImageWidth() {
		// Both sizes come from dimension resources; subclasses such as the comment photo grid use
		// them for cell layout too.
		return mRes.getDimensionPixelSize(R.dimen.standard_img_width);
	}

	int getImageHeight() {
		return mRes.getDimensionPixelSize(R.dimen.standard_img_height);
	}

	/**
	 * Drops the cached images, so a full reload fetches them again.
	 */
	public void clearBitmapCache() {
		// Clears only the memory cache; the disk cache stays.
		ImageLoader.getInstance().clearMemoryCache();
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	public void destroy() {
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Wrapped with Collections.synchronizedList, so each single add, contains or clear is
		 * synchronized.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed or empty load brings a null bitmap and is not recorded.
			if (loadedImage != null) {
				// Each URI is recorded once, on its first successful load.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
