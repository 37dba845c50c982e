/*
 * Loads one bitmap off the UI thread and hands it to a listener on the UI thread. doInBackground
 * either downloads a scaled image or decodes a local file path, as chosen by the flag given at
 * construction, and onPostExecute delivers the result only if the listener is still reachable.
 */
package com.lanvenix.lemang.getter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.lanvenix.lemang.inf.IImageLoader;
import com.lanvenix.lemang.utils.BitmapUtil;

import java.lang.ref.WeakReference;

public class AsyncImageLoadTask extends AsyncTask<String, Void, Bitmap> {

	/**
	 * Held weakly so a pending task does not keep the listener alive; if it has been collected by
	 * the time the task ends, the bitmap is simply not delivered.
	 */
	private WeakReference<IImageLoader> mIAdlRef = null;
	private int mImgWidth = 0;
	private int mImgHeight = 0;
	private boolean mbOnlineBitmap = false;
	
	public AsyncImageLoadTask(Context context, IImageLoader iadl, int imgWidth, int imgHeight, boolean bOnlineBitmap) {
		mImgWidth = imgWidth;
		mImgHeight = imgHeight;
		mIAdlRef = new WeakReference<IImageLoader>(iadl);
		mbOnlineBitmap = bOnlineBitmap;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bmp = null;
		// params[0] is a remote address when the flag is set and a file path otherwise; whatever
		// bitmap results, including null, goes to the listener unchanged.
		if (mbOnlineBitmap) {
			bmp = BitmapUtil.getOnlineBitmap(
					params[0], 
					50, 
					true, 
					mImgWidth, 
					mImgHeight);
		}
		else {
			bmp = BitmapFactory.decodeFile(params[0]);
		}
		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap bmp) {
		IImageLoader iadl = mIAdlRef.get();
		if (iadl != null) {
			iadl.onImageLoaded(bmp);
		}
	}

}
