/*
 * Full-screen preview of one image whose path arrives in the intent; onCreate loads it into a
 * LogoView sized to the screen width and onDestroy releases it.
 */
package com.lanvenix.lemang.activity;

import android.os.Bundle;
import android.view.View;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.widget.LogoView;

import m.framework.utils.Utils;

public class ImagePreviewActivity extends BaseActivity {

	public static final String INTENT_IMAGE_PATH = "image_path";
	
	private LogoView mLogoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String imgPath = mIntent.getStringExtra(INTENT_IMAGE_PATH);
		mLogoView = (LogoView)findViewById(R.id.image);
		// The screen width comes from the m.framework Utils, not the app's own Utils, and is the
		// target size for loading.
		mLogoView.load(imgPath, Utils.getScreenWidth(this), true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// No null check here, since mLogoView is assigned in onCreate.
		mLogoView.destroy();
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_image_preview;
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected int getTitle(int type) {
		return R.string.image_preview;
	}

	@Override
	protected void clear() {

	}

	@Override
	protected void doRetry() {
		
	}

	@Override
	protected View getMainView() {
		return null;
	}

}
