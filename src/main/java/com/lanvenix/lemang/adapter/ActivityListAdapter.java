/*
 * Binds activity rows the same way as the other BaseHasMoreBtnAdapter subclasses: super.getView
 * supplies the row and sets mNvh, then the ActivityData at the position fills it. The time text
 * comes from Utils.getTimeString over start and end. Tags are drawn into the row's container by
 * Utils.fillTags, and the icon loads through the shared image options.
 */
package com.lanvenix.lemang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.model.ActivityData;
import com.lanvenix.lemang.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Activity list: title, time, region limit, tags, favors and icon, plus the base's more row.
 */
public class ActivityListAdapter extends BaseHasMoreBtnAdapter {

	public static class NormalViewHolder {
		TextView  mTitle       = null;
		TextView  mActivityTime = null;
		TextView  mRegionLimit = null;
		TextView  mFavors      = null;
		LinearLayout mllTags   = null;
		ImageView mActivityIcon = null;
	}

	/**
	 * Set by fillViewHolder inside super.getView, so it refers to the row currently being bound.
	 */
	private NormalViewHolder mNvh;

	public ActivityListAdapter(Activity activity, boolean bOnlineBmp) {
		super(activity, bOnlineBmp, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Must run first; the fields below read the mNvh it leaves behind.
		View v = super.getView(position, convertView, parent);

		switch (getItemViewType(position)) {
		case VIEW_TYPE_NORMAL_VIEW:
			ActivityData item = (ActivityData) mDataList.get(position);
			if (mNvh.mTitle != null) {
				mNvh.mTitle.setText(item.mName);
			}
			if (mNvh.mActivityTime != null) {
				mNvh.mActivityTime.setText(Utils.getTimeString(item.mStartTime, item.mEndTime));
			}
			if (mNvh.mRegionLimit != null) {
				mNvh.mRegionLimit.setText(item.mRegionLimit);
			}
			if (mNvh.mFavors != null) {
				// Converted to text, so setText never takes the count as a resource id.
				mNvh.mFavors.setText(String.valueOf(item.mFavors));
			}
			if (mNvh.mllTags != null) {
				Utils.fillTags(mActivity, mNvh.mllTags, item.mTags);
			}
			if (mNvh.mActivityIcon != null) {
				ImageLoader.getInstance().displayImage(item.mIconUrl, mNvh.mActivityIcon,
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
		View v = mInflater.inflate(R.layout.activity_list_item, parent, false);
		vh.mTitle = (TextView) v.findViewById(R.id.tvTitle);
		vh.mActivityTime = (TextView) v.findViewById(R.id.tvActivityTime);
		vh.mRegionLimit = (TextView) v.findViewById(R.id.tvRegionLimit);
		vh.mFavors = (TextView) v.findViewById(R.id.tvFavors);
		vh.mllTags = (LinearLayout) v.findViewById(R.id.llTags);
		vh.mActivityIcon = (ImageView) v.findViewById(R.id.ivActivityIcon);
		// The holder goes into the tag so a recycled row is recognised by isNormalViewHolder and
		// reused.
		v.setTag(vh);
		return v;
	}

	@Override
	protected void fillViewHolder(Object obj) {
		mNvh = (NormalViewHolder) obj;
	}

	@Override
	protected boolean isNormalViewHolder(Object obj) {
		// Anything else, including the more row's holder, makes the base inflate a new activity
		// row.
		return (obj instanceof NormalViewHolder);
	}

}
