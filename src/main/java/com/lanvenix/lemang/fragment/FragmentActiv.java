/*
 * Shows a list of activities under a header pager of up to eight ad images that advances every
 * five seconds. Two asynchronous getters fill mShowDataList and mNewsDataList and call back into
 * onDataLoaded, which refreshes the list adapter for activities and rebuilds the ad pager for
 * news. The static mbDataLoaded flag survives view recreation, so a new view rebuilds the ads from
 * the retained news list instead of fetching again, while doRetry and pull-to-refresh clear
 * everything and restart both getters. The header also carries search, filter and create buttons
 * that open other screens, with login first when needed.
 */
package com.lanvenix.lemang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.activity.CreateActivitySummaryActivity;
import com.lanvenix.lemang.activity.MainActivity;
import com.lanvenix.lemang.activity.SearchActivity;
import com.lanvenix.lemang.adapter.ActivityListAdapter;
import com.lanvenix.lemang.adapter.BaseHasMoreBtnAdapter;
import com.lanvenix.lemang.getter.AsyncActivityDataGetter;
import com.lanvenix.lemang.getter.AsyncActivityNewsDataGetter;
import com.lanvenix.lemang.model.ActivityData;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.FilterChoices;
import com.lanvenix.lemang.querycondition.FilterQueryCondition;
import com.lanvenix.lemang.widget.CustomSwipeRefreshLayout;
import com.lanvenix.lemang.widget.PopMenu;
import com.lanvenix.lemang.widget.jazzyview.JazzyViewPager;
import com.lanvenix.lemang.widget.jazzyview.OutlineContainer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import m.framework.utils.Utils;

public class FragmentActiv extends DataLoadFragment implements BaseHasMoreBtnAdapter.IFetchMore ,
		SwipeRefreshLayout.OnRefreshListener{

	/**
	 * The what value of the ad timer message; PHOTO_CHANGE_TIME is its delay in milliseconds.
	 */
	private static final int MSG_CHANGE_PHOTO = 1;
	private static final int PHOTO_CHANGE_TIME = 5000;

	private ListView mLv;
	private ImageButton mBtFilter;
	private AsyncActivityDataGetter mGetter;
	private AsyncActivityNewsDataGetter mNewsGetter;
	/**
	 * Handed to both mGetter and the list adapter through setDataList, and cleared here on retry.
	 */
	private List<Data> mShowDataList = new LinkedList<Data>();
	/**
	 * News entries backing the ad pager; only the first eight are shown, see getAdvCount.
	 */
	private List<Data> mNewsDataList = new LinkedList<Data>();

	private JazzyViewPager mViewPager = null;
	private LinearLayout mIndicator = null;
	private ImageView[] mIndicators;
	private Handler mHandler = null;
	private AdsViewAdapter mAdsAdapter = new AdsViewAdapter();
	private DisplayImageOptions mImageDisplayOptions;
	private ImageView [] mImageViews;

	private boolean mbShowMoreBtn = false;

	/**
	 * Static, so it can be set from elsewhere; onResume consumes it by running one retry and
	 * clearing it.
	 */
	public static boolean sNeedRefresh = false;
	/**
	 * Static and so shared by every instance; set by an activity result and reset only in
	 * onDestroy.
	 */
	public static boolean mbDataLoaded = false;

	private LinearLayout mLlContentView;
	
	private PopMenu mFilterChoicesMenu = null;
	
	public FragmentActiv() {
		super();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(sNeedRefresh){
			retry();
			sNeedRefresh = false;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login request is acted on: it continues to the create screen the user
		// asked for before logging in.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case MainActivity.REQUEST_LOGIN:
				gotoCreateActivity();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The ad timer belongs to this view; a new view starts it again in loadAdsView.
		mHandler.removeMessages(MSG_CHANGE_PHOTO);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mShowDataList != null) {
			mShowDataList.clear();
		}
		if (mNewsDataList != null) {
			mNewsDataList.clear();
		}
		if(mAdapter != null)
			((ActivityListAdapter)mAdapter).destroy();
		// Stops both getters and resets the static load flag and displayed-image list, so the next
		// instance loads from scratch.
		mGetter.stop();
		mNewsGetter.stop();
		mbDataLoaded = false;
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	@Override
	protected boolean checkNetWorkStatus() {
		boolean bNetworkStatus = super.checkNetWorkStatus();
		if (!bNetworkStatus) {
			// INVISIBLE here replaces the base class's GONE for the swipe layout, so the hidden
			// content keeps its space in the layout.
			mLlContentView.setVisibility(View.INVISIBLE);
			mSwipeLayout.setVisibility(View.INVISIBLE);
		}
		return bNetworkStatus;
	}

	private void initImageLoader() {
		int imageWidth = Utils.getScreenWidth(mActivity);
		int imageHeight = mViewPager.getHeight();
		initImageLoader(imageWidth, imageHeight);
	}

	private void setImageBackground(int selectItemsIndex) {
		for (int i = 0; i < mIndicators.length; i++) {
			if (i == selectItemsIndex) {
				mIndicators[i].setBackgroundResource(R.drawable.page_on);
			} else {
				mIndicators[i].setBackgroundResource(R.drawable.page_off);
			}
		}
	}

	protected void initImageLoader(int imageWidth, int imageHeight) {
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.outWidth = imageWidth;
		// Every ad image shows the default icon while loading, for an empty URL and on failure,
		// and is cached in memory and on disk.
		mImageDisplayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.decodingOptions(options).build();
	}

	private void loadAdsView() {
		// Cleared first because this runs again on every news result and on each new view.
		mIndicator.removeAllViews();
		mViewPager.removeAllViews();

		int advCount = getAdvCount();
		// No news means no dots, pages or timer.
		if (advCount == 0)
			return;
		mIndicators = new ImageView[advCount];
		if (advCount <= 1) {
			mIndicator.setVisibility(View.GONE);
		} else {
			mIndicator.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < mIndicators.length; i++) {
			ImageView imageView = new ImageView(mActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			// Each dot gets an equal weighted share of the row with 10 px side margins; the first
			// starts selected to match setCurrentItem(0) below.
			params.leftMargin = 10;
			params.rightMargin = 10;
			imageView.setLayoutParams(params);
			mIndicators[i] = imageView;
			if (i == 0) {
				mIndicators[i].setBackgroundResource(R.drawable.page_on);
			} else {
				mIndicators[i].setBackgroundResource(R.drawable.page_off);
			}
			mIndicator.addView(imageView);
		}

		mImageViews = new ImageView[advCount];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(mActivity);
			// The tag carries the ad index so one listener can open the matching news entry: index
			// i maps to mNewsDataList.get(i).
			imageView.setTag(i);
			mImageViews[i] = imageView;
			mImageViews[i].setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					com.lanvenix.lemang.utils.Utils.gotoActivityDetail((ActivityData)mNewsDataList.get(pos), mActivity);
				}
				
			});
		}

		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		// Starts the rotation timer; the handler reschedules itself after each step.
		mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
		mViewPager.setAdapter(mAdsAdapter);
		mViewPager.setOnPageChangeListener(new AdsViewPageChangeListener());
		mViewPager.setOnTouchListener(new View.OnTouchListener() {//防止单页滑动
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes every touch when there are zero or one ads, so a single page cannot be
				// dragged; with two or more the pager handles swipes.
				int advCount = getAdvCount();
				if(advCount != 0){
					if(advCount == 1)
						return true;
				}
				else
					return true;
				return false;
			}
		});
		mViewPager.setCurrentItem(0);
	}

	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		// Ad news skip the base handling, so they neither hide the progress nor refresh the list
		// adapter.
		if (dataType != Data.TYPE_ACTIVITY_NEWS)
			super.onDataLoaded(bComplete, dataType);
		switch (dataType) {
		case Data.TYPE_ACTIVITY:
			if (!mLlContentView.isShown())
				mLlContentView.setVisibility(View.VISIBLE);
			// A result that is not complete means more pages remain, so the load-more button is
			// shown; a complete one hides it.
			mbShowMoreBtn = !bComplete;
			((ActivityListAdapter) mAdapter).setShowMoreBtn(mbShowMoreBtn);
			mAdapter.notifyDataSetChanged();
			if (!mSwipeLayout.isShown())
				mSwipeLayout.setVisibility(View.VISIBLE);
			// Marks the first load done, so checkToLoadData and later views skip fetching.
			mbDataLoaded = true;
			break;
		case Data.TYPE_ACTIVITY_NEWS:
			loadAdsView();
			if (!mLlContentView.isShown())
				mLlContentView.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void handleFetchMore() {
		// Load-more is refused with a toast when offline; otherwise mGetter.start() is called
		// again, the same call loadData makes.
		if (!com.lanvenix.lemang.utils.Utils.checkNetworkStatus(mActivity)) {
			com.lanvenix.lemang.utils.Utils.showToast(mActivity, R.string.network_is_bad);
		} else {
			mGetter.start();
		}
	}

	@Override
	public void onRefresh() {
		// Waits 500 ms on the calling thread's looper, then stops the spinner and runs retry,
		// which re-checks the network before reloading.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mSwipeLayout.setRefreshing(false);
				retry();
			}

		}, 500);
	}

	@Override
	protected void doRetry() {
		// An empty array makes AdsViewAdapter.getCount return 0, so the pager has no pages until
		// news arrive again.
		mImageViews = new ImageView[0];
		((ActivityListAdapter)mAdapter).clearBitmapCache();
		mShowDataList.clear();
		mViewPager.removeAllViews();
		mAdapter.notifyDataSetChanged();
		mAdsAdapter.notifyDataSetChanged();
		// Both getters restart and report through onDataLoaded, which refills the list and
		// rebuilds the ads.
		mGetter.restart();
		reloadNewsData();
	}

	@Override
	protected View initRootView() {
		View view = mInflater.inflate(R.layout.fragment_activity, null);
		View headerView = mInflater.inflate(R.layout.activity_header_layout,
				null);

		mLlContentView = (LinearLayout) view.findViewById(R.id.llContentView);
		mSwipeLayout = (CustomSwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh);
		if (mSwipeLayout != null) {
			mSwipeLayout.setOnRefreshListener(this);
			mSwipeLayout.setColorScheme(R.color.red_light, R.color.green_light,
					R.color.blue_light, R.color.orange_light);
		}
		mLv = (ListView) view.findViewById(R.id.lvActivity);
		mIndicator = (LinearLayout) headerView
				.findViewById(R.id.ads_indicator);
		mViewPager = (JazzyViewPager) headerView.findViewById(R.id.ads_container);
		// The header is inflated separately and added to the list, so it scrolls with the items
		// and takes list position 0.
		mLv.addHeaderView(headerView);
		mAdapter = new ActivityListAdapter(mActivity, true);
		((ActivityListAdapter)mAdapter).setDataList(mShowDataList);
		((ActivityListAdapter)mAdapter).setListView(mLv);
		((ActivityListAdapter) mAdapter).setFetchMoreHandler(this);
		((ActivityListAdapter) mAdapter).setShowMoreBtn(mbShowMoreBtn);
		mLv.setAdapter(mAdapter);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header, so list position p maps to mShowDataList.get(p - 1);
				// for example position 1 opens the first activity, and the header or any row past
				// the data is ignored.
				if (position < 1 || position > mShowDataList.size())
					return;
				ActivityData ad = (ActivityData) mShowDataList
						.get(position - 1);// 多加了一个header view
				com.lanvenix.lemang.utils.Utils.gotoActivityDetail(ad, mActivity);
			}
		});

		ImageButton btAddOrg = (ImageButton) view.findViewById(R.id.btAddOrg);
		btAddOrg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guests go to login first; onActivityResult continues to the create screen when
				// REQUEST_LOGIN returns RESULT_OK.
				if(!CurrentUser.getInstance().isLoggedIn())
					com.lanvenix.lemang.utils.Utils.gotoLogin(FragmentActiv.this, mActivity);
				else
					gotoCreateActivity();
			}
		});
		
		mBtFilter = (ImageButton) view.findViewById(R.id.btFilter);
		mBtFilter.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showFilterDialog();
			}
			
		});

		EditText etSearch = (EditText) view.findViewById(R.id.etSearch);
		// TYPE_NULL keeps the field from taking typed text; it only acts as a button that opens
		// SearchActivity for activities.
		etSearch.setInputType(InputType.TYPE_NULL);
		etSearch.requestFocus();
		etSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SearchActivity.class);
				intent.putExtra(SearchActivity.INTENT_SEARCH_TYPE, FilterQueryCondition.SEARCH_TYPE_ACTIVITY);
				com.lanvenix.lemang.utils.Utils.startActivityWithAnimation(mActivity, intent);
			}

		});

		// 定时切换广告图片
		mHandler = new Handler(mActivity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_CHANGE_PHOTO:
					int index = mViewPager.getCurrentItem();
					int advCount = getAdvCount();
					// Wraps from the last ad back to the first: with 3 ads the index goes 0, 1, 2,
					// 0.
					if (index == advCount - 1) {
						index = -1;
					}
					mViewPager.setCurrentItem(index + 1);
					// Pending steps are removed before the next is posted, so one rotation message
					// is pending after each step even if loadAdsView posted another.
					mHandler.removeMessages(MSG_CHANGE_PHOTO);
					mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
							PHOTO_CHANGE_TIME);
					break;
				}
			}
		};
		// A new news getter is made with every view, while mGetter is made once in initGetter and
		// kept across views.
		mNewsGetter = new AsyncActivityNewsDataGetter(mActivity);
		mNewsGetter.setDataList(mNewsDataList);
		mNewsGetter.setDataLoader(this);
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
            	// Deferred until the queue is idle, so it runs after this view is returned rather
            	// than while it is being built.
            	initImageLoader();
                return false;
            }
        });
		// A recreated view after a finished load rebuilds the ads from the retained news list,
		// since the base class will not reload.
		if(mbDataLoaded){
			loadAdsView();
			if (!mLlContentView.isShown())
				mLlContentView.setVisibility(View.VISIBLE);
		}
		return view;
	}

	private int getAdvCount() {
		int advCount = mNewsDataList.size();
		// Caps the ads at 8: 11 news entries give 8 pages and 8 dots.
		if(advCount > 8)
			advCount = 8;
		return advCount;
	}

	@Override
	protected void loadData() {
		// The first load fetches activities and news together.
		mGetter.start();
		reloadNewsData();
	}

	@Override
	protected boolean isDataLoaded() {
		return mbDataLoaded;
	}

	private void reloadNewsData() {
		mNewsGetter.restart();
	}
	
	private void showFilterDialog() {
		// Built once and reused; each item click searches activities by the chosen school or tag
		// name from FilterChoices and closes the menu.
		if(mFilterChoicesMenu == null){
			mFilterChoicesMenu = new PopMenu(mActivity);
			mFilterChoicesMenu.setOnSchoolItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					String schoolName = FilterChoices.getInstance().get().mSchoolList.get(position);
					Intent intent = new Intent(mActivity,SearchActivity.class);
					intent.putExtra(SearchActivity.INTENT_SEARCH_TYPE, FilterQueryCondition.SEARCH_TYPE_ACTIVITY);
					intent.putExtra("searchKey", schoolName);
					intent.putExtra(SearchActivity.INTENT_SEARCH_KEY_TYPE, FilterQueryCondition.SEARCH_KEY_TYPE_UNIVERSITY);
					com.lanvenix.lemang.utils.Utils.startActivityWithAnimation(mActivity, intent);
					mFilterChoicesMenu.dismiss();
				}
				
			});
			mFilterChoicesMenu.setOnTagItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					String tagName = FilterChoices.getInstance().get().mTagList.get(position);
					Intent intent = new Intent(mActivity,SearchActivity.class);
					intent.putExtra(SearchActivity.INTENT_SEARCH_TYPE, FilterQueryCondition.SEARCH_TYPE_ACTIVITY);
					intent.putExtra("searchKey", tagName);
					intent.putExtra(SearchActivity.INTENT_SEARCH_KEY_TYPE, FilterQueryCondition.SEARCH_KEY_TYPE_TAGS);
					com.lanvenix.lemang.utils.Utils.startActivityWithAnimation(mActivity, intent);
					mFilterChoicesMenu.dismiss();
				}
				
			});
		}
		mFilterChoicesMenu.showAsDropDown(mBtFilter, 0, 0);
	}

	private void gotoCreateActivity() {
		Intent intent = new Intent(mActivity,CreateActivitySummaryActivity.class);
		intent.putExtra("activityType", "Activity");
		// REQUEST_CREATE_ACTIVITY is not handled in onActivityResult.
		com.lanvenix.lemang.utils.Utils.startActivityForResultWithAnimation(this, mActivity, intent, MainActivity.REQUEST_CREATE_ACTIVITY);
	}

	/**
	 * Pages come from mImageViews, built in loadAdsView, so the count follows that array rather
	 * than mNewsDataList.
	 */
	public class AdsViewAdapter extends PagerAdapter {

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			boolean result = true;
			// A page may be wrapped in an OutlineContainer, whose first child is the ImageView
			// returned by instantiateItem.
			if (view instanceof OutlineContainer) {
				if (((OutlineContainer) view).getChildAt(0) != obj) {
					result = false;
				}
			} else if (view != obj) {
				result = false;
			}
			return result;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewPager.findViewFromObject(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView view = null;
			if(mNewsDataList.size()!= 0){
				ActivityData ad = (ActivityData) mNewsDataList.get(position);
				if(ad != null && ad.mIconUrl != null){
					// Replaces the last four characters of the icon URL with _large.jpg, so
					// icon.jpg becomes icon_large.jpg.
					String imageUrl = ad.mIconUrl.substring(0, ad.mIconUrl.length()-4) + "_large.jpg";
					ImageLoader.getInstance().displayImage(imageUrl, mImageViews[position], mImageDisplayOptions,animateFirstListener);
					((ViewPager) container).addView(mImageViews[position], 0);
					// Registered with the JazzyViewPager so destroyItem can find the view for this
					// position with findViewFromObject.
					mViewPager.setObjectForPosition(mImageViews[position], position);
					view = mImageViews[position];
				}
			}
			// Null when there are no news or this entry has no icon URL.
			return view;
		}

	}
	
	private class AdsViewPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int index) {
		}

		@Override
		public void onPageScrolled(int index, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int selectItemsIndex) {
			setImageBackground(selectItemsIndex);
		}

	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized; holds each URI once after its first successful load and is
		 * cleared in onDestroy.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					displayedImages.add(imageUri);
				}
			}
		}

	}

	@Override
	protected void initGetter() {
		// Called once per fragment by DataLoadFragment; the getter fills mShowDataList and reports
		// to this fragment's onDataLoaded.
		mGetter = new AsyncActivityDataGetter(mActivity);
		mGetter.setDataList(mShowDataList);
		mGetter.setDataLoader(this);
	}
}
