/*
 * Single callback that receives the Bitmap once an image has been loaded.
 */
package com.lanvenix.lemang.inf;

import android.graphics.Bitmap;

public interface IImageLoader {

	public void onImageLoaded(Bitmap bitmap);
}
