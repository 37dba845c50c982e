/*
 * Shows square member photos in this LinearLayout. setMemberUrls stores a list, and show rebuilds
 * one ImageView per entry. Non-null URLs are passed to Universal Image Loader using options from
 * init, which show the default user logo while loading, for empty URIs and on failure, and cache
 * in memory and on disk. Null entries get the logo directly.
 */
package com.lanvenix.lemang.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MemberThumbnailDisplayer extends LinearLayout {

	private Context mContext;
	/**
	 * Holds the views from the latest show call, in list order. show clears it first, so it never
	 * keeps views from an earlier list.
	 */
	private List<ImageView> mImageViews = new LinkedList<ImageView>();
	private List<String> mMemberUrls;
	private DisplayImageOptions mImageDisplayOptions;
	
	public MemberThumbnailDisplayer(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MemberThumbnailDisplayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public MemberThumbnailDisplayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }
	
	/**
	 * The list is stored, not copied, and read only when show runs, so later changes to it appear
	 * on the next show.
	 */
	public void setMemberUrls(List<String> memberUrls) {
		mMemberUrls = memberUrls; 
	}
	
	/**
	 * Release resources.
	 */
	public void destroy() {
	}
	
	/**
	 * Display team members' thumbnail photos. 
	 */
	public void show() {
		if (mMemberUrls != null) {			
			mImageViews.clear();
			removeAllViews();
			
			Resources res = mContext.getResources();
			int memberCnt = mMemberUrls.size();		
			int photoSize = Utils.getMemberThumbnailSize(mContext);
			// All views share one params object, so every thumbnail is photoSize pixels square
			// with the same right margin.
			LinearLayout.LayoutParams lp = new LayoutParams(photoSize, photoSize);
			int marginRight = res.getDimensionPixelSize(R.dimen.member_img_margin);
			lp.setMargins(0, 0, marginRight, 0);
			
			// Gets the bitmap of the members and display them
			for (int i = 0; i < memberCnt; ++i) {
				String photoPath = mMemberUrls.get(i);
				ImageView iv = new ImageView(mContext);
				iv.setTag(i);
				mImageViews.add(iv);
				
				if (photoPath == null) {
					iv.setImageResource(R.drawable.user_logo);
				} else {					
					// The loader shows the user logo until loading ends, and shows it again if
					// loading fails.
					ImageLoader.getInstance().displayImage(mMemberUrls.get(i), iv, mImageDisplayOptions, mAnimateFirstListener);
				}
				addView(iv, lp);
			}
		}
	}
	
	private void init() {
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.outWidth = Utils.getMemberThumbnailSize(mContext);
   
		mImageDisplayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.user_logo)
			.showImageForEmptyUri(R.drawable.user_logo)
			.showImageOnFail(R.drawable.user_logo)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.decodingOptions(options)
			.build();
    }
	
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * This list is static, so one list is shared by all displayers. Each URI whose load
         * returns a bitmap is added once, and entries are never removed.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    displayedImages.add(imageUri);
                }
            }
        }
    }
	
}
