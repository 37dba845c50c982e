package com.lanvenix.lemang.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvenix.lemang.getter.AsyncImageLoadTask;
import com.lanvenix.lemang.inf.IImageLoader;

import java.lang.ref.WeakReference;

public class LogoView extends ImageView implements IImageLoader {
	private static final String TAG = "LogoView";
	private Bitmap mBitmap;
	private AsyncImageLoadTask mAsyncImageLoader;
	private Context mContext;
	/**
	 * Held weakly, so this view does not keep the listener alive. A listener referenced only here
	 * can be collected, and then callbacks stop.
	 */
	private WeakReference<IOnLogoLoadedListener> mOnLogoLoadedListenerRef;
	private boolean mbCancelled = false;  // Has the loading been cancelled?
	private boolean mbLogoLoaded = false;

	public LogoView(Context context) {
		super(context);		
		mContext = context;
	}
	
	public LogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public LogoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Cancel the loading
	 */
	public void cancel() {
		// Cancelling only has effect before a bitmap has been shown; each load resets
		// mbLogoLoaded.
		if (!mbLogoLoaded) {  // The logo has not been loaded
			mbCancelled = true; 
		} // Else, do nothing
	}
	
	public boolean isCancelled() {
		return mbCancelled;
	}

	public void setOnLogoLoadedListener(IOnLogoLoadedListener listener) {
		this.mOnLogoLoadedListenerRef = new WeakReference<IOnLogoLoadedListener>(listener);
	}
	
	/**
	 * Recycle resources.
	 */
	public void destroy() {
		if (mAsyncImageLoader != null) {
			mAsyncImageLoader.cancel(true);
		}
		if (mBitmap != null) {
			mBitmap.recycle();
		}
	}

	/**
	 * Load a logo.
	 * @param imgPath: the url of the logo.
	 * @param bOnlineBitmap: whether the url is for online image
	 */
	public void load(String imgPath, int width, boolean bOnlineBitmap) {
		// Clearing the flag lets a new load display its result even after an earlier cancel.
		mbCancelled = false;
		mbLogoLoaded = false;
		// The width is passed for both dimensions, so the requested size is square.
		mAsyncImageLoader = new AsyncImageLoadTask(mContext, this, width, width, bOnlineBitmap);
		mAsyncImageLoader.execute(imgPath);
	}

	/**
	 * Listener for the event that a logo is loaded.
	 */
	public interface IOnLogoLoadedListener {
		/**
		 * This listener will be called when a logo is loaded.
		 * @param logo The resulting bitmap. Note: it could be null.
		 */
		void onLogoLoaded(Bitmap logo); 
	}

	/**
	 * A null result always reaches the listener, even after cancel. A non-null result is dropped
	 * when cancelled, and the listener is not called.
	 */
	@Override
	public void onImageLoaded(Bitmap bitmap) {
		// Image cannot be loaded for some error
		if (bitmap == null) {
			if (mOnLogoLoadedListenerRef != null) {
				IOnLogoLoadedListener l = mOnLogoLoadedListenerRef.get();
				if (l != null) {
					l.onLogoLoaded(bitmap);
				}
			}
		} else {
			if (!mbCancelled) {
				mBitmap = bitmap;
				setImageBitmap(mBitmap);
				mbLogoLoaded = true;
				
				if (mOnLogoLoadedListenerRef != null) {
					IOnLogoLoadedListener l = mOnLogoLoadedListenerRef.get();
					if (l != null) {
						l.onLogoLoaded(bitmap);
					}
				}
			} // Else, do nothing
		}
	}
}
