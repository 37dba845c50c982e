/*
 * Binds the list of an organization's activities: each normal row shows a member count, a title
 * and an on or off state icon. getNormalViewContainer inflates a row with a NormalViewHolder as
 * its tag, fillViewHolder stores it in mNvh, and getView fills it after super.getView.
 */
package com.lanvenix.lemang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.model.OrgnizationActivityData;

public class OrgnizationActivityListAdapter extends BaseHasMoreBtnAdapter {



	public OrgnizationActivityListAdapter(Activity activity) {
		super(activity, false, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		int viewType = getItemViewType(position);

		OrgnizationActivityData item;
		switch (viewType) {
		case VIEW_TYPE_NORMAL_VIEW:
			// The cast requires each normal row to hold OrgnizationActivityData.
			item = (OrgnizationActivityData) mDataList.get(position);
			if (mNvh.mMemberNum != null) {
				mNvh.mMemberNum.setText(String.valueOf(item.mMemberNum));
			}
			if (mNvh.mActivityTitle != null) {
				mNvh.mActivityTitle.setText(item.mActivityTitle);
			}
			if (mNvh.mIvProgress != null) {
				mNvh.mIvProgress.setImageResource(getProgressResId(item.mProgress));
			}
			break;
		default:
			break;
		}

		return v;
	}

	/**
	 * Only PROGRESS_GOING maps to the on icon. Every other value, unknown ones included, shows the
	 * off icon.
	 */
	private int getProgressResId(int progress) {
		int resId = R.drawable.activity_state_off;
		switch (progress) {
		case OrgnizationActivityData.PROGRESS_GOING:
			resId = R.drawable.activity_state_on;
			break;
		}

		return resId;
	}

	public static class NormalViewHolder {
		TextView  mMemberNum  = null;
		TextView  mActivityTitle= null;
		ImageView mIvProgress = null;
	}

	@Override
	protected View getNormalViewContainer(ViewGroup parent) {
		NormalViewHolder vh = new NormalViewHolder();
		View v = mInflater.inflate(R.layout.activity_info_list_item, parent, false);
		vh.mMemberNum = (TextView) v.findViewById(R.id.tvMemberNum);
		vh.mActivityTitle = (TextView) v.findViewById(R.id.tvActivityTitle);
		vh.mIvProgress = (ImageView) v.findViewById(R.id.ivProgress);
		v.setTag(vh);
		return v;
	}

	private NormalViewHolder mNvh;
	@Override
	protected void fillViewHolder(Object obj) {
		mNvh = (NormalViewHolder) obj;
	}

	@Override
	protected boolean isNormalViewHolder(Object obj) {
		// True only for this class's own nested NormalViewHolder. The same-named holders in the
		// other adapters are distinct classes and fail this check.
		boolean ret = false;
		if (obj instanceof NormalViewHolder) {
			ret = true;
		}

		return ret;
	}

}
