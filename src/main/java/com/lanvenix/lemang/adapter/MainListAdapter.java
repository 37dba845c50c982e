/*
 * Binds news items to list rows showing an icon, title, description and date, on top of a base
 * adapter that also provides a more row. getNormalViewContainer inflates a row and tags it with a
 * NormalViewHolder. isNormalViewHolder recognizes that tag, and fillViewHolder keeps the holder in
 * mNvh. getView fills mNvh from the NewsData at the position, after the base's getView has
 * returned the row.
 */
package com.lanvenix.lemang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.model.NewsData;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * News list: icon, title, description and date, plus the base's more row.
 */
public class MainListAdapter extends BaseHasMoreBtnAdapter {

	public static class NormalViewHolder {
		ImageView mIcon  = null;
		TextView  mTitle = null;
		TextView  mDesc  = null;
		TextView  mDate  = null;
	}

	/**
	 * Assigned only in fillViewHolder, so getView fills whichever holder was passed there last.
	 */
	private NormalViewHolder mNvh;

	public MainListAdapter(Activity activity, boolean bOnlineBmp) {
		super(activity, bOnlineBmp, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		// Only normal rows hold NewsData; other view types are returned as the base built them.
		switch (getItemViewType(position)) {
		case VIEW_TYPE_NORMAL_VIEW:
			NewsData item = (NewsData) mDataList.get(position);
			// Each view is null-checked because findViewById gives null when the layout lacks that
			// id.
			if (mNvh.mTitle != null) {
				mNvh.mTitle.setText(item.mTitle);
			}
			if (mNvh.mDesc != null) {
				mNvh.mDesc.setText(item.mDesc);
			}
			if (mNvh.mDate != null) {
				mNvh.mDate.setText(item.mTimeString);
			}
			if (mNvh.mIcon != null) {
				// The icon loads asynchronously, using the display options and first-display
				// listener inherited from the base adapter.
				ImageLoader.getInstance().displayImage(item.mIconUrl, mNvh.mIcon,
						mImageDisplayOptions, mAnimateFirstListener);
			}
			break;
		default:
			break;
		}

		return v;
	}

	@Override
	protected View getNormalViewContainer(ViewGroup parent) {
		NormalViewHolder vh = new NormalViewHolder();
		View v = mInflater.inflate(R.layout.main_list_item, parent, false);
		vh.mIcon = (ImageView) v.findViewById(R.id.ivIcon);
		vh.mTitle = (TextView) v.findViewById(R.id.tvTitle);
		vh.mDesc = (TextView) v.findViewById(R.id.tvDesc);
		vh.mDate = (TextView) v.findViewById(R.id.tvDate);
		// The holder travels in the tag, so isNormalViewHolder can tell these rows apart from the
		// base's own rows.
		v.setTag(vh);
		return v;
	}

	@Override
	protected void fillViewHolder(Object obj) {
		mNvh = (NormalViewHolder) obj;
	}

	@Override
	protected boolean isNormalViewHolder(Object obj) {
		return (obj instanceof NormalViewHolder);
	}

}
