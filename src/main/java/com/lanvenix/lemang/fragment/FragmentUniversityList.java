/*
 * Shows universities in a grid whose items AsyncUniversityDataGetter loads into a static list.
 * When an item is clicked, its name and URL go to the hosting activity, which must implement
 * OnUniversitySelectedListener. Unlike the other list fragments, this one creates its getter in
 * initRootView, so loadData, doRetry and onDestroy need initRootView to have run first.
 */
package com.lanvenix.lemang.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.adapter.UniversityListAdapter;
import com.lanvenix.lemang.getter.AsyncUniversityDataGetter;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.UniversityData;
import com.lanvenix.lemang.utils.Utils;

import java.util.LinkedList;
import java.util.List;

public class FragmentUniversityList extends DataLoadFragment {

	
	private GridView mGv;		// university list
	
	private OnUniversitySelectedListener mCallback;
	
	public interface OnUniversitySelectedListener {
		/**
		 * Called when user click a university name.
		 * @param universityName
		 * @param universityUrl
		 */
		public void onUniversitySelected(String universityName, String universityUrl);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity that does not implement the interface fails at attach time with a
			// ClassCastException naming the activity.
			mCallback = (OnUniversitySelectedListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() +
					" must implement OnUniversitySelectedListener");
		}
	}
	
	
	private AsyncUniversityDataGetter mGetter;
	/** Data to be displayed in list view. */
	public static List<Data> mShowDataList = new LinkedList<Data>();
	
	public static boolean mbDataLoaded = false;
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		((UniversityListAdapter)mAdapter).destroy();
		mShowDataList.clear();
		mGetter.stop();
		mbDataLoaded = false;
	}
	
	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		super.onDataLoaded(bComplete, dataType);
		
		// Only a complete load marks the data as loaded; a partial load leaves mbDataLoaded false,
		// and there is no more button here.
		if (bComplete) {
			mbDataLoaded = true;
		}
	}
	
	@Override
	protected void doRetry() {	
		// Without a network only a toast appears and the current items stay; with one, the list is
		// emptied and reloaded, and no bitmap cache is cleared.
		if (!Utils.checkNetworkStatus(mActivity)) {
			Utils.showToast(mActivity, R.string.network_is_bad);
		} else {
			// clear item cache
			mShowDataList.clear();
			mAdapter.notifyDataSetChanged();
			mGetter.restart();
		}
	}

	@Override
	protected View initRootView() {
		View view = mInflater.inflate(R.layout.fragment_university_list, null);
		mGv = (GridView)view.findViewById(R.id.gridview);
		
		// init data getter
		mGetter = new AsyncUniversityDataGetter(mActivity);
		mGetter.setDataList(mShowDataList);
		mGetter.setDataLoader(this);
		
		mAdapter = new UniversityListAdapter(mActivity, true);
		((UniversityListAdapter)mAdapter).setDataList(mShowDataList);
		((UniversityListAdapter)mAdapter).setListView(mGv);
		mGv.setAdapter(mAdapter);
		mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
	                long id) {
				// The position indexes mShowDataList, and the name and URL go to the activity
				// captured in onAttach.
				UniversityData ud = (UniversityData)mShowDataList.get(position);
				mCallback.onUniversitySelected(ud.mUniversityName, ud.mUniversityUrl);
			}
		});
		return view;
	}
	
	@Override
	protected void initGetter() {
	}
	
	@Override
	protected void loadData() {
		mGetter.start();
	}
	
	@Override
	protected boolean isDataLoaded() {
		return mbDataLoaded;
	}
}
