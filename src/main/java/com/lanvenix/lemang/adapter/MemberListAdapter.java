/*
 * Shows users in a grid, one cell per UserData with the name and a photo loaded through the shared
 * ImageLoader. Cells are recycled: a reused view carries its ViewHolder in its tag, and a new view
 * is inflated and tagged once.
 */
package com.lanvenix.lemang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.model.UserData;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Grid of members: photo and name.
 */
public class MemberListAdapter extends BaseHasBitmapAdapter {

	/**
	 * 0 members (default), 1 admins. Both grids show the same cells.
	 */
	private int mType = 0;

	public MemberListAdapter(Activity activity, boolean bOnlineBmp) {
		super(activity, bOnlineBmp, true);
	}

	public void setType(int type) {
		mType = type;
	}

	private static class ViewHolder {
		TextView mName = null;
		ImageView mPhoto = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		ViewHolder vh = null;
		// A recycled cell was tagged when it was created, so its child views are reused and not
		// looked up again.
		if (convertView != null) {
			v = convertView;
			vh = (ViewHolder) v.getTag();
		} else {
			vh = new ViewHolder();
			v = mInflater.inflate(R.layout.photo_text_grid_item, parent, false);
			vh.mName = (TextView) v.findViewById(R.id.text);
			vh.mPhoto = (ImageView) v.findViewById(R.id.image);
			v.setTag(vh);
		}

		UserData ud = (UserData) mDataList.get(position);
		if (vh.mName != null) {
			vh.mName.setText(ud.mName);
		}
		if (vh.mPhoto != null) {
			// The photo loads off the UI thread, with the options and first-display listener that
			// come from BaseHasBitmapAdapter.
			ImageLoader.getInstance().displayImage(ud.mPhotoPath, vh.mPhoto,
					mImageDisplayOptions, mAnimateFirstListener);
		}
		return v;
	}

}
