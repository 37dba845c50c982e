/*
 * Supplies list rows that each show one university's name from the inherited data list. A row is
 * inflated once, and its TextView is kept in a ViewHolder stored as the view's tag, so reused rows
 * skip the id lookup.
 */
package com.lanvenix.lemang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.model.UniversityData;

public class SchoolListAdapter extends CustomAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = "SchoolListAdapter";

	private static class ViewHolder {
		TextView mTvSchool = null;
	}

	public SchoolListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		ViewHolder vh = null;

		if (convertView != null) {
			v = convertView;
			// A recycled row already carries the ViewHolder that was tagged onto it when it was
			// first inflated.
			vh = (ViewHolder) v.getTag();
		} else {
			vh = new ViewHolder();
			v = mInflater.inflate(R.layout.search_result_list_item, parent,
					false);
			vh.mTvSchool = (TextView) v.findViewById(R.id.tvSearchResult);
			v.setTag(vh);
		}

		// Entries in mDataList are read as UniversityData, so this adapter expects only that type
		// in its list.
		UniversityData data = (UniversityData) mDataList.get(position);
		if (vh.mTvSchool != null) {
			vh.mTvSchool.setText(data.mUniversityName);
		}
		return v;
	}

}
