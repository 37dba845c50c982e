/*
 * Decodes a bitmap from an app resource set through setResources and setResId, both of which are
 * needed before decode. The size pass calls doDecode with bounds-only options, so decodeResource
 * reads only the dimensions.
 */
package com.lanvenix.lemang.bitmapdecoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ResourceBitmapDecoder extends AbstractBitmapDecoder {

	public ResourceBitmapDecoder(int width, int height) {
		super(width, height);
	}

	private Resources mRes;
	private int mResId;

	public void setResources(Resources res) {
		mRes = res;
	}

	public void setResId(int resId) {
		mResId = resId;
	}

	@Override
	protected Bitmap doDecode(BitmapFactory.Options options) {
		return BitmapFactory.decodeResource(mRes, mResId, options);
	}

	@Override
	protected void computeBitmapSize(BitmapFactory.Options options) {
		doDecode(options);
	}

}
