/*
 * Binds organization rows. Each normal row shows the name with a creator-type drawable on its
 * right, the region limit, the people limit, a favour count, tags and a remotely loaded icon.
 * getNormalViewContainer inflates a row and stores a NormalViewHolder as its tag, fillViewHolder
 * stores that holder in mNvh, and getView fills mNvh after super.getView. The image size comes
 * from the standard dimension resources.
 */
package com.lanvenix.lemang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.model.OrgnizationData;
import com.lanvenix.lemang.utils.CreatorDrawableFactory;
import com.lanvenix.lemang.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrgListAdapter extends BaseHasMoreBtnAdapter {

	public static class NormalViewHolder {
		TextView  mTitle      = null;
		TextView  mRegionLimit= null;
		TextView  mJoinerGrade = null;
		TextView  mPeopleNum  = null;
		TextView  mFavors     = null;
		LinearLayout mllTags  = null;
		ImageView mOrgIcon    = null;
	}

	public OrgListAdapter(Activity activity, boolean bOnlineBmp) {
		// Always passes true for the third flag, where MyOrgOrActivityListAdapter takes it as an
		// argument.
		super(activity, bOnlineBmp, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		int viewType = getItemViewType(position);

		OrgnizationData item;
		switch (viewType) {
		case VIEW_TYPE_NORMAL_VIEW:
			// The cast requires every normal row to hold OrgnizationData.
			item = (OrgnizationData) mDataList.get(position);
			if (mNvh.mTitle != null) {
				mNvh.mTitle.setText(item.mName);
				// setCompoundDrawables draws the drawable at the end position using the bounds it
				// already has.
				mNvh.mTitle.setCompoundDrawables(null, null,
						CreatorDrawableFactory.getInstance(mActivity).getCreatorDrawable(item.mOrgType), null);
			}
			if (mNvh.mRegionLimit != null) {
				mNvh.mRegionLimit.setText(item.mRegionLimit);
			}
			if (mNvh.mPeopleNum != null) {
				mNvh.mPeopleNum.setText(String.valueOf(item.mPeopleLimit));
			}
			if (mNvh.mFavors != null) {
				mNvh.mFavors.setText(String.valueOf(item.mFavors));
			}

			if (mNvh.mllTags != null) {
				Utils.fillTags(mActivity, mNvh.mllTags, item.mTags);
			}

			if (mNvh.mOrgIcon != null) {
				// The position tag marks which row this image view currently shows.
				mNvh.mOrgIcon.setTag(position);
				// ImageLoader loads asynchronously, using the display options and first-display
				// listener fields from the base class.
				ImageLoader.getInstance().displayImage(item.mIconUrl, mNvh.mOrgIcon, mImageDisplayOptions, mAnimateFirstListener);
			}
			break;
		default:
			break;
		}

		return v;
	}

	@Override
	protected ImageView getImageView(View ll) {
		return (ImageView)ll.findViewById(R.id.ivOrgIcon);
	}

	@Override
	int getImageWidth() {
		return mRes.getDimensionPixelSize(R.dimen.standard_img_width);
	}


	@Override
	int getImageHeight() {
		return mRes.getDimensionPixelSize(R.dimen.standard_img_height);
	}

	@Override
	protected View getNormalViewContainer(ViewGroup parent) {

		NormalViewHolder vh = new NormalViewHolder();
		View v = mInflater.inflate(R.layout.org_list_item, parent, false);
		vh.mTitle = (TextView) v.findViewById(R.id.tvTitle);
		vh.mRegionLimit = (TextView) v.findViewById(R.id.tvRegionLimit);
		vh.mPeopleNum = (TextView) v.findViewById(R.id.tvPeopleNum);
		vh.mFavors = (TextView) v.findViewById(R.id.tvFavors);
		vh.mJoinerGrade = (TextView) v.findViewById(R.id.tvJoinerGrade);
		vh.mOrgIcon = (ImageView) v.findViewById(R.id.ivOrgIcon);
		vh.mllTags = (LinearLayout) v.findViewById(R.id.llTags);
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
		boolean ret = false;
		if (obj instanceof NormalViewHolder) {
			ret = true;
		}

		return ret;
	}

}
