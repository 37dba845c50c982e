/*
 * First-run guide: a swipeable pager of full-screen images whose last page carries a go-now
 * button. onCreate reads where the guide was opened from, builds the pages and calls
 * Utils.disableShowGuide. The button opens MainActivity and closes the guide for the welcome flow,
 * or just closes it otherwise.
 */
package com.lanvenix.lemang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.utils.Utils;

import java.util.LinkedList;
import java.util.List;

public class GuideActivity extends Activity {

	/**
	 * Values for INTENT_FROM_TYPE; any value other than FROM_WELCOME_ACTIVITY makes the button
	 * only close the guide.
	 */
	public static int FROM_WELCOME_ACTIVITY = 0;
	public static int FROM_QUESTION_ACTIVITY = 1;
	
	public static final String INTENT_FROM_TYPE = "fromType";
	
	/**
	 * Page images in order; the last is used for the page with the button, so the array needs at
	 * least one entry.
	 */
	private static final int[] sGuideImageIds = {
		R.drawable.guide0,
		R.drawable.guide1,
		R.drawable.guide2,
		R.drawable.guide3
	};
	
	private int mFromType = FROM_WELCOME_ACTIVITY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		
		Intent intent = getIntent();
		// A missing extra defaults to the welcome flow, so the button leads into MainActivity.
		mFromType = intent.getIntExtra(INTENT_FROM_TYPE, FROM_WELCOME_ACTIVITY);
		
		fillGuidePage();
		Utils.disableShowGuide(this);
	}
	
	/**
	 * Fill the guide page
	 */
	private void fillGuidePage() {
		ViewPager vpGuide = (ViewPager)findViewById(R.id.vpGuide);
		
		List<View> ivList = new LinkedList<View>();
		// Stops one short of the end: with four images, indexes 0 to 2 become plain pages and
		// index 3 is built below with the button.
		for(int i=0; i<sGuideImageIds.length - 1; i++) {
			ImageView iv = new ImageView(this);
			iv.setScaleType(ScaleType.FIT_XY);
			iv.setImageResource(sGuideImageIds[i]);
			ivList.add(iv);
		}
		
		// Fill the last guide page
		ImageView iv = new ImageView(this);
		iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		iv.setScaleType(ScaleType.FIT_XY);
		iv.setImageResource(sGuideImageIds[sGuideImageIds.length - 1]);
		
		RelativeLayout rlLastPage = new RelativeLayout(this);
		rlLastPage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rlLastPage.addView(iv);
		
		RelativeLayout.LayoutParams lpBtnSkip = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpBtnSkip.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpBtnSkip.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Margins are in pixels, so the 40 bottom gap varies with screen density.
		lpBtnSkip.setMargins(0, 0, 0, 40);
		ImageButton ibSkip = new ImageButton(this);
		ibSkip.setImageResource(R.drawable.gonow);
		// Resource 0 clears the default button background so only the image shows.
		ibSkip.setBackgroundResource(0);
		rlLastPage.addView(ibSkip, lpBtnSkip);
		
		ibSkip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mFromType == FROM_WELCOME_ACTIVITY) {
					gotoMainActivity();
				} else {
					finish();
				}
			}
		});
		
		ivList.add(rlLastPage);
		
		GuideAdapter ga = new GuideAdapter(ivList);
		vpGuide.setAdapter(ga);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Enter MainActivity
	 */
	private void gotoMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		Utils.startActivityWithAnimation(this, intent);
		finish();
	}
	
	class GuideAdapter extends PagerAdapter {

		List<View> viewLists;
		
		public GuideAdapter(List<View> lists) {
			viewLists = lists;
		}
		
		@Override
		public int getCount() {
			return viewLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the page view itself as its key, so identity is the match.
			return view == obj;
		}
		
		/**
		 * Pages are only detached; the same views stay in viewLists and are added again when the
		 * user swipes back.
		 */
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager)view).removeView(viewLists.get(position));
		}
		
		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager)view).addView(viewLists.get(position), 0);
			return viewLists.get(position);
		}	}
}
