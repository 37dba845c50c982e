/*
 * Shows a pull-to-refresh news list that AsyncNewsDataGetter fills and MainListAdapter reads. It
 * also has a more button, a filter button that toggles between all and related news, and a button
 * that opens a portal page in BrowserActivity. initGetter and initRootView wire the getter and the
 * adapter to the same static mShowDataList. The getter reports back through onDataLoaded, which
 * updates the more button and the static loaded flag. Because the list and the flag are static,
 * they outlive a single fragment instance until onDestroy clears them.
 */
package com.lanvenix.lemang.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.activity.BrowserActivity;
import com.lanvenix.lemang.activity.NewsDetailActivity;
import com.lanvenix.lemang.adapter.BaseHasMoreBtnAdapter;
import com.lanvenix.lemang.adapter.MainListAdapter;
import com.lanvenix.lemang.getter.AsyncNewsDataGetter;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.NewsData;
import com.lanvenix.lemang.utils.Utils;

import java.util.LinkedList;
import java.util.List;

public class FragmentMain extends DataLoadFragment implements SwipeRefreshLayout.OnRefreshListener,
		BaseHasMoreBtnAdapter.IFetchMore {

	/**
	 * Set from outside; the next onResume reads it, re-applies the login-dependent filter button
	 * visibility once, and resets it to false.
	 */
	public static boolean sNeedRefresh = false;
	
	private AsyncNewsDataGetter mGetter;
	private ListView mLv;			// news list
	private boolean mbShowMoreBtn = false;				// show more button in list view
	private ImageButton mIbMain;	// opens the portal page in the browser
	
	private Button mBtFilter;		// related or all news
	/**
	 * Starts true; each switchNewsType call flips it and passes it to the getter as its query-all
	 * setting.
	 */
	private boolean mbShowAllNews = true;	// query all news or just show those news related to current user.
	
	/** Data to be displayed in list view. */
	public static List<Data> mShowDataList = new LinkedList<Data>();
	/**
	 * Static, so isDataLoaded reports true for a new instance while the shared list still holds
	 * data; onDestroy resets it to false.
	 */
	public static boolean mbDataLoaded = false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mBtFilter = (Button)v.findViewById(R.id.btDisplayType);
		mBtFilter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchNewsType();
			}
		});
		
		mIbMain = (ImageButton)v.findViewById(R.id.ibMain);
		mIbMain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/* show the portal page in the browser activity */ 
				Intent intent = new Intent(mActivity, BrowserActivity.class);
				Uri uri = Uri.parse("http://app.portal.example");
				intent.setData(uri);
				intent.putExtra(BrowserActivity.INTENT_TYPE, BrowserActivity.INTENT_TYPE_MAIN);
				Utils.startActivityWithAnimation(mActivity, intent);
			}
		});
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (sNeedRefresh) {
			checkLogin();
			sNeedRefresh = false;
		}
	}

	public void checkLogin() {
		// INVISIBLE rather than GONE keeps the button's space in the layout when no user is logged
		// in.
		if (CurrentUser.getInstance().isLoggedIn()) {
			mBtFilter.setVisibility(View.VISIBLE);
		} else {
			mBtFilter.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * switch between 'all news' and 'related news'
	 */
	protected void switchNewsType() {
		mbShowAllNews = !mbShowAllNews;
		// The getter gets the new mode before restart so the reload queries with it; the label
		// then names the current mode, e.g. the first click sets the flag to false and shows the
		// related text.
		mGetter.setQueryAll(mbShowAllNews);
		
		mGetter.restart();
		if (mbShowAllNews) {
			mBtFilter.setText(R.string.all);
		} else {
			mBtFilter.setText(R.string.related);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Emptying the static list and resetting the flag lets the next instance load from scratch
		// instead of reusing old data; the getter is stopped last.
		mShowDataList.clear();
		((MainListAdapter)mAdapter).destroy();
		mbDataLoaded = false;
		mGetter.stop();
	}

	@Override
	public void onRefresh() {
		// this method will only be called when the SwipeRefreshLayout is used
		// and pull down the list.
		Handler handler = new Handler();
		// The Handler posts to the thread that called onRefresh; after 500 ms the spinner is
		// hidden and retry runs.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mSwipeLayout.setRefreshing(false);
				retry();
			}
		}, 500);
	}
	
	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		super.onDataLoaded(bComplete, dataType);
		
		switch (dataType) {
		case Data.TYPE_NEWS:
			// An incomplete load means more items remain, so bComplete false turns the more button
			// on; other data types are ignored.
			mbShowMoreBtn = !bComplete;
			((MainListAdapter)mAdapter).setShowMoreBtn(mbShowMoreBtn);
			mAdapter.notifyDataSetChanged();
			mbDataLoaded = true;
			break;
		
		default:
			break;
		}
	}
	
	@Override
	public void handleFetchMore() {
		if (!Utils.checkNetworkStatus(mActivity)) {
			Utils.showToast(mActivity, R.string.network_is_bad);
		} else {
			// Nothing empties mShowDataList before this start call, unlike doRetry, which clears
			// it and calls restart.
			mGetter.start();
		}
	}
	
	@Override
	protected void doRetry() {
		// clear item and icon cache, reload list fromfirst record
		mShowDataList.clear();
		((MainListAdapter)mAdapter).clearBitmapCache();
		// The adapter is told about the emptied list before the reload, so the view stops showing
		// removed items.
		mAdapter.notifyDataSetChanged();
		mGetter.restart();
	}

	@Override
	protected View initRootView() {
		View view = mInflater.inflate(R.layout.fragment_main, null);
		
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(R.color.red_light, R.color.green_light, R.color.blue_light,
                R.color.orange_light);
		
		mLv = (ListView)view.findViewById(R.id.lvMain);
		// The adapter reads the same static list the getter fills, and this fragment is registered
		// as its IFetchMore handler.
		mAdapter = new MainListAdapter(mActivity, true);
		((MainListAdapter)mAdapter).setDataList(mShowDataList);
		((MainListAdapter)mAdapter).setListView(mLv);
		((MainListAdapter)mAdapter).setFetchMoreHandler(this);
		((MainListAdapter)mAdapter).setShowMoreBtn(mbShowMoreBtn);
		mLv.setAdapter(mAdapter);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// get the clicked news
				NewsData nd = (NewsData)mShowDataList.get(position);
				
				// The position indexes mShowDataList directly, and the item is cast to NewsData.
				gotoNewsDetailActivity(nd);
			}
		});
		
		return view;
	}

	protected void gotoNewsDetailActivity(NewsData nd) {
		// A null item starts nothing; otherwise the body is sent under the description key, along
		// with the title, icon URL, time string and author.
		if (nd != null) {
			// goto news detail activity.
			Intent intent = new Intent(mActivity, NewsDetailActivity.class);
			intent.putExtra("title", nd.mTitle);
			intent.putExtra("description",	nd.mBody);
			intent.putExtra("iconUrl", nd.mIconUrl);
			intent.putExtra("createdDate", nd.mTimeString);
			intent.putExtra("createdBy", nd.mCreatedBy);
			Utils.startActivityWithAnimation(mActivity, intent);
		}
	}
	
	@Override
	protected void loadData() {
		mGetter.start();
	}
	
	@Override
	protected boolean isDataLoaded() {
		return mbDataLoaded;
	}
	
	@Override
	protected void initGetter() {
		mGetter = new AsyncNewsDataGetter(mActivity);
		mGetter.setDataList(mShowDataList);
		// The getter writes into the list the adapter reads and reports progress to this
		// fragment's onDataLoaded.
		mGetter.setDataLoader(this);
		
	}
}
