/*
 * Holds what every list adapter here shares: the host activity, an inflater built from it, and the
 * data list that counts and items are read from. getItemId is just the position.
 */
package com.lanvenix.lemang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.lanvenix.lemang.model.Data;

import java.util.List;

/**
 * Base of the app's list adapters: rows come from mDataList, which the caller owns and fills.
 * Subclasses supply getView.
 */
public abstract class CustomAdapter extends BaseAdapter {

	protected Activity mActivity = null;
	protected LayoutInflater mInflater = null;
	protected List<Data> mDataList = null;
	protected AbsListView mListView = null;

	public CustomAdapter(Activity activity) {
		mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);
	}

	/**
	 * The list is shared, not copied: the caller adds to it and then calls notifyDataSetChanged.
	 */
	public void setDataList(List<Data> dataList) {
		mDataList = dataList;
	}

	public void setListView(AbsListView listView) {
		mListView = listView;
	}

	@Override
	public int getCount() {
		// setDataList must be called first; before it mDataList is null and this throws
		// NullPointerException.
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
