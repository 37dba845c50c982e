/*
 * Fills grid cells with a university's name and icon over BaseHasBitmapAdapter. getView sets the
 * name and tags the icon's ImageView with the cell position, but does not set any bitmap. The
 * getImageView, getImageWidth and getImageHeight overrides tell the base class where the image
 * sits and its size in pixels.
 */
package com.lanvenix.lemang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.model.UniversityData;

public class UniversityListAdapter extends BaseHasBitmapAdapter {

	public UniversityListAdapter(Activity activity, boolean bOnlineBmp) {
		super(activity, bOnlineBmp, true);
	}

	private static class ViewHolder {
		TextView mUniversityName = null;
		ImageView mUniversityIcon = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		ViewHolder vh = null;
		if (convertView != null) {
			v = convertView;
			vh = (ViewHolder) v.getTag();
		} else {
			vh = new ViewHolder();
			v = mInflater.inflate(R.layout.photo_text_grid_item, parent, false);
			vh.mUniversityName = (TextView) v.findViewById(R.id.text);
			vh.mUniversityIcon = (ImageView) v.findViewById(R.id.image);
			v.setTag(vh);
		}

		UniversityData item = (UniversityData) mDataList.get(position);
		if (vh.mUniversityName != null) {
			vh.mUniversityName.setText(item.mUniversityName);
		}
		
		if (vh.mUniversityIcon != null) {
			// Only the position is stored on the icon here; no bitmap is assigned in this method.
			vh.mUniversityIcon.setTag(position);
		}
		return v;
	}

	@Override
	protected ImageView getImageView(View ll) {
		return (ImageView) ll.findViewById(R.id.image);
	}

	@Override
	int getImageWidth() {
		// Both sizes come from dimension resources, converted to whole pixels.
		return mRes.getDimensionPixelSize(R.dimen.standard_img_width);
	}

	@Override
	int getImageHeight() {
		return mRes.getDimensionPixelSize(R.dimen.standard_img_height);
	}

}
