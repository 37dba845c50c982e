/*
 * Shows a single name for each organization or activity entry, on top of BaseHasMoreBtnAdapter.
 * Row inflation and reuse are left to the base getView. This class provides the row layout through
 * getNormalViewContainer, recognizes its own holder through isNormalViewHolder, and receives the
 * chosen holder in fillViewHolder. After the base call, getView uses the holder stored in mNvh to
 * set the text of normal rows. These rows have no image, so the image hooks return null and a 1×1
 * size.
 */
package com.lanvenix.lemang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.model.ActivityData;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.OrgnizationData;

public class SingleTextListAdapter extends BaseHasMoreBtnAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = "SingleTextListAdapter";

	public static class NormalViewHolder {
		TextView mTvSingleText = null;
	}

	private NormalViewHolder mNvh = null;

	public SingleTextListAdapter(Activity activity,
			boolean bOnlineBmp) {
		super(activity, bOnlineBmp, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For a normal row, mNvh is read after this call, so the base getView must have passed the
		// row's holder to fillViewHolder.
		View v = super.getView(position, convertView, parent);
		int viewType = getItemViewType(position);
		switch (viewType) {
		case VIEW_TYPE_NORMAL_VIEW:
			// The name is taken according to the entry's getType(), not its class, before it is
			// cast.
			Data item = mDataList.get(position);
			String text = getTextFromData(item);
			if (mNvh.mTvSingleText != null && text != null) {
				mNvh.mTvSingleText.setText(text);
			}
			break;
		}
		return v;
	}
	
	private String getTextFromData(Data item) {
		String name = null;
		// Any other type yields null, which leaves the row's text unchanged.
		switch (item.getType()) {
		case Data.TYPE_ORGNIZATION:
			OrgnizationData od = (OrgnizationData) item;
			name = od.mName;
			break;
		case Data.TYPE_ACTIVITY:
			ActivityData ad = (ActivityData) item;
			name = ad.mName;
			break;
		}
		return name;
	}

	@Override
	protected ImageView getImageView(View ll) {
		return null;
	}

	@Override
	int getImageWidth() {
		return 1;
	}

	@Override
	int getImageHeight() {
		return 1;
	}

	@Override
	protected View getNormalViewContainer(ViewGroup parent) {
		NormalViewHolder vh = new NormalViewHolder();
		View v = mInflater.inflate(R.layout.search_result_list_item, parent,
				false);
		vh.mTvSingleText = (TextView) v.findViewById(R.id.tvSearchResult);
		v.setTag(vh);
		return v;
	}

	@Override
	protected void fillViewHolder(Object obj) {
		mNvh = (NormalViewHolder) obj;
	}

	@Override
	protected boolean isNormalViewHolder(Object obj) {
		return obj instanceof NormalViewHolder;
	}

}
