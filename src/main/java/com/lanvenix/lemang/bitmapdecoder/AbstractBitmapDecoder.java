/*
 * Decodes a bitmap close to a target size in two passes over one shared BitmapFactory.Options.
 * First, a bounds-only pass in the subclass's computeBitmapSize reads the source dimensions, and a
 * power-of-two sample size is chosen from them. Then doDecode decodes with that sample size. If
 * the decoded size differs from the target, getBitmap rescales the result, keeping the aspect
 * ratio unless setKeepRatio(false) was called. A zero width or height skips the bounds pass and
 * decodes at full size.
 */
package com.lanvenix.lemang.bitmapdecoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class AbstractBitmapDecoder {
	protected abstract void computeBitmapSize(BitmapFactory.Options options);

	protected abstract Bitmap doDecode(BitmapFactory.Options options);

	private BitmapFactory.Options mOptions;
	private int mWidth;
	private int mHeight;
	private boolean mbKeepRatio = true;
	private boolean mbScale;

	public void setKeepRatio(boolean b) {
		mbKeepRatio = b;
	}

	public AbstractBitmapDecoder(int width, int height) {
		// If either dimension is 0, subsampling is off and inSampleSize stays 1.
		if (width == 0 || height == 0) {
			mbScale = false;
		} else {
			mbScale = true;
		}
		mWidth = width;
		mHeight = height;
		mOptions = new BitmapFactory.Options();
	}

	public Bitmap decode() {
		computeBitmapSize();
		
		mOptions.inJustDecodeBounds = false;
		Bitmap bitmap = doDecode(mOptions);
		// Example: an 800×600 source with a 200×150 target samples by 2 and decodes to 400×300.
		// That differs from the target, so it is scaled to 200×150. A null decode passes through,
		// because getBitmap returns null for it.
		if ((mOptions.outWidth != mWidth) || (mOptions.outHeight != mHeight)) {
			Bitmap tmp = getBitmap(bitmap, mWidth, mHeight, mbKeepRatio);
			// createScaledBitmap may hand back the input itself when the size is unchanged, so the
			// original is recycled only when a new bitmap was made.
			if (tmp != bitmap) {
				bitmap.recycle();
			}
			bitmap = tmp;
		}
		
		return bitmap;
	}

	private void computeBitmapSize() {
		if (mbScale) {
			mOptions.inJustDecodeBounds = true;
			computeBitmapSize(mOptions);
			mOptions.inSampleSize = getSampleSize(mOptions, mOptions.outWidth,
					mOptions.outHeight, mWidth, mHeight);
		} else {
			mOptions.inSampleSize = 1;
		}
	}

	private int getSampleSize(BitmapFactory.Options options, int realWidth,
			int realHeight, int displayWidth, int displayHeight) {
		int sampleSize = 1;

		int nextWidth = realWidth >> 1;
		int nextHeight = realHeight >> 1;

		// The sample doubles only while the next halving still exceeds the target in both
		// dimensions, so the sampled image stays larger than the target. For 800×600 into 200×150,
		// the result is 2, because halving to 400×300 exceeds the target but 200×150 does not.
		while ((nextWidth > displayWidth) && (nextHeight > displayHeight)) {
			sampleSize <<= 1;
			nextWidth >>= 1;
			nextHeight >>= 1;
		}

		return sampleSize;
	}

	public Bitmap getBitmap(Bitmap bitmap, int displayWidth, int displayHeight,
			boolean bKeepPicRatio) {
		Bitmap scaledBitmap = null;
		if (bitmap == null) {
			return scaledBitmap;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		if (bKeepPicRatio) {
			boolean mHScaleChanged = false;
			boolean mVScaleChanged = false;
			float scale = 1.0f;
			float hScale = 1.0f;
			float vScale = 1.0f;

			// Get ratio
			if (displayWidth != 0) {
				hScale = (float) displayWidth / w;
				mHScaleChanged = true;
			}

			if (displayHeight != 0) {
				vScale = (float) displayHeight / h;
				mVScaleChanged = true;
			}

			// Get final scale
			if (mHScaleChanged && mVScaleChanged) {
				// The smaller ratio is used so the whole image fits in the box. For 400×300 into
				// 200×200, hScale is 0.5 and vScale is 0.667, so the scale is 0.5 and the result
				// is 200×150.
				if (hScale > vScale) {
					scale = vScale;
				} else {
					scale = hScale;
				}
			} else if (mHScaleChanged) {
				scale = hScale;
			} else if (mVScaleChanged) {
				scale = vScale;
			}

			// Get scaled bitmap
			scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (w * scale),
					(int) (h * scale), true);
		} else {
			// Get scaled bitmap
			scaledBitmap = Bitmap.createScaledBitmap(bitmap, displayWidth,
					displayHeight, true);
		}
		return scaledBitmap;
	}
}
