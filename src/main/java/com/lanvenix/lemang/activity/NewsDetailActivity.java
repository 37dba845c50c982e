/*
 * Shows one news item passed in through the launching intent: a title, a description with <br/>
 * tags turned into line breaks, an author and date line, and an icon. The views are looked up in
 * initView and used right after super.onCreate, so they must already be set by then. The icon is
 * loaded once the main thread's message queue goes idle, at half the screen width, and the icon
 * view is destroyed with the activity.
 */
package com.lanvenix.lemang.activity;

import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.widget.LogoView;

import m.framework.utils.Utils;

public class NewsDetailActivity extends BaseActivity {
	private static final String TAG = "NewsDetailActivity";
	
	private String mTitle;
	private String mDesc;
	private String mCreatedBy;
	private String mCreatedDate;
	private String mIconUrl;
	
	private TextView mTvTitle;
	private TextView mTvCreatedBy;
	private TextView mTvDesc;
	private LogoView mLvPhoto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an intent every field stays null.
		if(mIntent != null) {
			mTitle = mIntent.getStringExtra("title");
			mDesc = mIntent.getStringExtra("description");
			mCreatedBy = mIntent.getStringExtra("createdBy");
			mCreatedDate = mIntent.getStringExtra("createdDate");
			mIconUrl = mIntent.getStringExtra("iconUrl");
		}
		
		mTvTitle.setText(mTitle);
		String strDesc = mDesc != null ? mDesc.replace("<br/>", "\n") : null;
		mTvDesc.setText(strDesc);
		// A missing creator or date appears as the text "null" here, by Java string concatenation.
		mTvCreatedBy.setText("作者：" + mCreatedBy + "  " + mCreatedDate);
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			
			@Override
			public boolean queueIdle() {
				if(mIconUrl != null) {
					mLvPhoto.load(mIconUrl, Utils.getScreenWidth(NewsDetailActivity.this)/2, true);
				}
				// Returning false removes this idle handler, so the icon loads only once; a
				// 1080-pixel-wide screen, for example, requests width 540.
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mLvPhoto != null) {
			mLvPhoto.destroy();
		}
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_news_detail;
	}

	@Override
	protected void initView() {
		mTvTitle = (TextView) findViewById(R.id.tvContentTitle);
		mTvCreatedBy = (TextView) findViewById(R.id.tvCreatedBy);
		mTvDesc = (TextView) findViewById(R.id.tvDesc);
		mLvPhoto = (LogoView) findViewById(R.id.lvIcon);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected int getTitle(int type) {
		return R.string.news;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void clear() {
		
	}

	@Override
	protected void doRetry() {
		
	}

}
