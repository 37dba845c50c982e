/*
 * Writes a bitmap to storage off the UI thread and hands the resulting path to a listener on the
 * UI thread. Call setBitmap, setDir and the listener setter before execute.
 */
package com.lanvenix.lemang.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Saves a bitmap as PNG under the given directory, named by execute(fileName), and reports the
 * absolute path, or null on failure.
 */
public class AsyncSaveBitmapToSdcard extends AsyncTask<String, Void, String> {

	public interface IBitmapSavedListener {
		void onBitmapSaved(String filePath);
	}

	private Bitmap mBitmap;
	private String mDir;
	private IBitmapSavedListener mListener;

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public void setDir(String dir) {
		mDir = dir;
	}

	public void setIBitmapSavedListener(IBitmapSavedListener listener) {
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		// Quality 100; saveBmpToSd picks PNG or JPEG from the name's extension and returns null on
		// failure.
		return BitmapUtil.saveBmpToSd(mBitmap, mDir, params[0], 100);
	}

	@Override
	protected void onPostExecute(String filePath) {
		// Runs on the UI thread, so the listener may touch views; a null path means the save
		// failed.
		if (mListener != null) {
			mListener.onBitmapSaved(filePath);
		}
	}
}
