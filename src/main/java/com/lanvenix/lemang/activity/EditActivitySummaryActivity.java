/*
 * Reuses the activity-summary creation form to edit an existing activity. The activity is taken
 * from the list adapter's static current item and written into the inherited fields once the views
 * exist. Finishing leads to the detail edit screen, with the icon URL added to the intent.
 */
package com.lanvenix.lemang.activity;

import android.content.Intent;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.adapter.MyOrgOrActivityListAdapter;
import com.lanvenix.lemang.model.ActivityData;
import com.lanvenix.lemang.utils.Utils;

public class EditActivitySummaryActivity extends CreateActivitySummaryActivity {
	
	private ActivityData mActivityData;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Recycles the upload bitmap only if it exists and has not been recycled already.
		if(mUploadBmp != null && !mUploadBmp.isRecycled()) {
			mUploadBmp.recycle();
		}
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_edit_activity_summary;
	}

	@Override
	protected void initView() {
		// super.initView runs first so the inherited views are assigned before loadOrginalData
		// fills them.
		super.initView();
		mActivityData = (ActivityData)MyOrgOrActivityListAdapter.sCurrentEditedData;
		loadOrginalData();
	}
	
	@Override 
	protected Intent getFinishIntent() {
		return new Intent(this, EditActivityDetailActivity.class);
	}
	
	@Override
	protected void fillSpecialItems(Intent intent) {
		super.fillSpecialItems(intent);
		if(mActivityData != null) {
			intent.putExtra(EditActivityDetailActivity.INTENT_ICON_URL, 
				mActivityData.mIconUrl);
		}
	}
	
	/**
	 * A null item leaves the form as initView built it; a null name or description leaves that
	 * field unchanged.
	 */
	private void loadOrginalData() {
		if(mActivityData == null) {
			return;
		}
		
		if(mActivityData.mName != null) {
			mEtActivityName.setText(mActivityData.mName);
		}
		if(mActivityData.mDesc != null) {
			mEtActivityIntro.setText(mActivityData.mDesc);
		}
		
		// A missing start or end time shows today's date and the current time in its own buttons.
		if(mActivityData.mStartTime != null) {
			mBtStartDate.setText(getDate(mActivityData.mStartTime));
			String time = getTime(mActivityData.mStartTime);
			mBtStartTime.setText(time);
		} else {
			String timeStr = Utils.getCurrentTime();
			mBtStartTime.setText(timeStr);
			mBtStartDate.setText(Utils.getCurrentDate());
		}
		
		if(mActivityData.mEndTime != null) {
			mBtEndDate.setText(getDate(mActivityData.mEndTime));
			String time = getTime(mActivityData.mEndTime);
			mBtEndTime.setText(time);
		} else {
			String dateStr = Utils.getCurrentDate();
			mBtEndTime.setText(Utils.getCurrentTime());
			mBtEndDate.setText(dateStr);
		}
		
		mCbWholeDay.setChecked(mActivityData.mAllDay);
		
		if(mActivityData.mIconUrl != null) {
			mIvUploadPhoto.load(mActivityData.mIconUrl, 150,true);
		}
	}
	
	/**
	 * Splits the stored time at its first space: for "X 10:30:00", getDate gives "X" and getTime
	 * drops the last three characters to give "10:30". A string with no space makes substring
	 * throw.
	 */
	private String getDate(String time) {
		int idx = time.indexOf(" ");
		return time.substring(0, idx);
	}
	
	private String getTime(String time) {
		int idx = time.indexOf(" ");
		return time.substring(idx + 1, time.length() - 3);
	}
	
	@Override
	protected int getTitle(int type) {
		return R.string.edit_activity_summary;
	}
}
