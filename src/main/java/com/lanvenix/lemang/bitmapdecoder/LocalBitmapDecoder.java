/*
 * Decodes a bitmap from the file path given to setBitmapFilePath, which must be set before decode.
 * The bounds pass reuses doDecode; with inJustDecodeBounds set, decodeFile only fills in the size
 * fields.
 */
package com.lanvenix.lemang.bitmapdecoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class LocalBitmapDecoder extends AbstractBitmapDecoder {

	public LocalBitmapDecoder(int width, int height) {
		super(width, height);
	}

	private String mBitmapFilePath;

	public void setBitmapFilePath(String path) {
		mBitmapFilePath = path;
	}

	@Override
	protected Bitmap doDecode(BitmapFactory.Options options) {
		return BitmapFactory.decodeFile(mBitmapFilePath, options);
	}

	@Override
	protected void computeBitmapSize(BitmapFactory.Options options) {
		doDecode(options);
	}

}
