/*
 * Shows a user's organizations or activities, chosen by mType, split into three groups, each with
 * its own list view and adapter. initData creates the grouped data holder, initView hands each
 * adapter one group's list, and initQueryCondition builds the query for user mId. On each load,
 * onDataLoaded sorts the new entries of mDataList into the three groups by belong type, marks
 * cared entries that are also joined, updates the empty-group labels and refreshes all adapters.
 * mStartIdx is the shared cursor into mDataList; a returned create or refresh resets it to 0 and
 * clears the groups before the getter restarts.
 */
package com.lanvenix.lemang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.adapter.BaseHasMoreBtnAdapter;
import com.lanvenix.lemang.adapter.MyOrgOrActivityListAdapter;
import com.lanvenix.lemang.getter.AsyncMyOrgOrActivityGetter;
import com.lanvenix.lemang.model.ActivityData;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.MyOrgOrActivityData;
import com.lanvenix.lemang.model.OrgnizationData;
import com.lanvenix.lemang.querycondition.FilterQueryCondition;
import com.lanvenix.lemang.querycondition.MyOrgOrActivityQueryCondition;
import com.lanvenix.lemang.utils.Utils;
import com.lanvenix.lemang.widget.CustomListView;

import java.util.LinkedList;
import java.util.List;

public class MyOrgOrActivityActivity extends BaseManyFetchActivity {
	/**
	 * Request codes for child screens that create an organization or activity; a RESULT_OK for
	 * either one reloads every group from scratch.
	 */
	public final static int REQUEST_CREATE_ORG = 1;
	public final static int REQUEST_CREATE_ACTIVITY = 2;
	
	private ScrollView mSvMain;
	
	private TextView mFirstGroupName;
	private TextView mSecondGroupName;
	private TextView mThirdGroupName;
	
	private TextView mFirstGroupNoItem;
	private TextView mSecondGroupNoItem;
	private TextView mThirdGroupNoItem;
	
	/**
	 * Indexes 0, 1 and 2 are the first, second and third groups; the same index picks the view id
	 * in mListViewId and the group list in mMyList.
	 */
	private CustomListView[] mListView = new CustomListView[3];
	private MyOrgOrActivityListAdapter[] mAdapter = new MyOrgOrActivityListAdapter[3];
	private int[] mListViewId = {
			R.id.clvFirst,
			R.id.clvSecond,
			R.id.clvThird
	};
	
	/**
	 * Index of the first entry in mDataList not yet sorted into a group; parseDataList moves it to
	 * the list size after each load.
	 */
	private int mStartIdx = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mbNeedCheckNetStatus = true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes, and any other request code, leave the groups untouched.
		if(resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
			case REQUEST_CREATE_ORG:
			case REQUEST_CREATE_ACTIVITY:
				mStartIdx = 0;
				MyOrgOrActivityData mooad = (MyOrgOrActivityData) mData;
				mooad.clear();
				// Notifying between clear and restart makes the lists drop the old entries while
				// the reload runs.
				notifyAllAdapters();
				mDataGetter.restart();
				break;
			}
		}
	}
	
	/**
	 * Requires initView to have created all three adapters, or this fails on a null entry.
	 */
	private void notifyAllAdapters() {
		for(int i = 0; i < 3; i++) {
			mAdapter[i].notifyDataSetChanged();
		}
	}
	
	public void refresh() {
		if(mDataGetter != null) {
			// Like a returned edit: the groups are parsed again from the first item.
			mStartIdx = 0;
			((MyOrgOrActivityData) mData).clear();
			mDataGetter.restart();
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_my_org_or_activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initView() {
		// Reads mData's grouped lists, so initData must have created mData before this runs; later
		// parses append to the same lists handed to the adapters here.
		MyOrgOrActivityData mooad = (MyOrgOrActivityData) mData;
		
		for(int i = 0; i < 3; i++) {
			final List<Data> dataList = mooad.mMyList.get(i);
			mListView[i] = (CustomListView) findViewById(mListViewId[i]);
			mAdapter[i] = new MyOrgOrActivityListAdapter(this, false, false);
			mAdapter[i].setListView(mListView[i]);
			mAdapter[i].setDataList(dataList);
			mListView[i].setAdapter(mAdapter[i]);
			
			mListView[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Looks the entry up in the captured group list by position, so that list must
					// stay in step with what the adapter shows.
					Data data = dataList.get(position);
					// Organizations and activities open their detail screens; any other
					// type does nothing.
					switch(data.getType()) {
					case Data.TYPE_ORGNIZATION:
						Utils.gotoOrgDetail((OrgnizationData)data, MyOrgOrActivityActivity.this);
						break;
					case Data.TYPE_ACTIVITY:
						Utils.gotoActivityDetail((ActivityData)data, MyOrgOrActivityActivity.this);
						break;
					}
				}
			});
		}
		// Only the third list gets a fetch-more handler; it calls start() on the getter, while
		// reloads elsewhere call restart().
		mAdapter[2].setFetchMoreHandler(new BaseHasMoreBtnAdapter.IFetchMore() {
			@Override
			public void handleFetchMore() {
				mDataGetter.start();
			}
		});
		
		mFirstGroupName = (TextView) findViewById(R.id.tvFirstGroupName);
		mSecondGroupName = (TextView) findViewById(R.id.tvSecondGroupName);
		mThirdGroupName = (TextView) findViewById(R.id.tvThirdGroupName);
		mFirstGroupNoItem = (TextView) findViewById(R.id.tvFirstNoItem);
		mSecondGroupNoItem = (TextView) findViewById(R.id.tvSecondNoItem);
		mThirdGroupNoItem = (TextView) findViewById(R.id.tvThirdNoItem);
		// Any other mType leaves the group names as laid out and the adapters' item types unset.
		switch(mType) {
		case MyOrgOrActivityData.MY_TYPE_ORG:
			mFirstGroupName.setText(R.string.managed_orgnizations);
			mSecondGroupName.setText(R.string.attended_orgnizations);
			mThirdGroupName.setText(R.string.cared_orgnizations);
			mAdapter[0].setItemType(MyOrgOrActivityListAdapter.TYPE_MANAGED_ORG);
			mAdapter[1].setItemType(MyOrgOrActivityListAdapter.TYPE_ATTENDED_ORG);
			mAdapter[2].setItemType(MyOrgOrActivityListAdapter.TYPE_CARED_ORG);
			break;
		case MyOrgOrActivityData.MY_TYPE_ACTIVITY:
			mFirstGroupName.setText(R.string.initiated_activity);
			mSecondGroupName.setText(R.string.attended_activity);
			mThirdGroupName.setText(R.string.cared_activity);
			mAdapter[0].setItemType(MyOrgOrActivityListAdapter.TYPE_CREATED_ACTIVITY);
			mAdapter[1].setItemType(MyOrgOrActivityListAdapter.TYPE_ATTENDED_ACTIVITY);
			mAdapter[2].setItemType(MyOrgOrActivityListAdapter.TYPE_CARED_ACTIVITY);
			break;
		}
		
		mSvMain = (ScrollView) findViewById(R.id.svMain);
	}

	@Override
	protected void initData() {
		// A new holder each time; mMyType copies mType so the holder records which kind of entries
		// it groups.
		mData = new MyOrgOrActivityData();
		MyOrgOrActivityData mooad = (MyOrgOrActivityData) mData;
		mooad.mMyType = mType;
	}

	@Override
	protected int getTitle(int type) {
		// Any type other than an organization or activity list gets the empty placeholder title.
		int resId = R.string.empty_place_holder;
		switch(type) {
		case MyOrgOrActivityData.MY_TYPE_ORG:
			resId = R.string.my_org;
			break;
		case MyOrgOrActivityData.MY_TYPE_ACTIVITY:
			resId = R.string.my_activity;
			break;
		}
		return resId;
	}
	
	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		// The base class handles the load first; parsing then reads whatever entries mDataList
		// holds at this point.
		super.onDataLoaded(bComplete, dataType);
		
		parseDataList();
		for(int i = 0; i < 3; i++) {
			mAdapter[i].notifyDataSetChanged();
		}
		
		// The more button lives on the third list only and shows while bComplete is false, so it
		// disappears once the getter reports the last batch.
		mAdapter[2].setShowMoreBtn(!bComplete);
	}
	
	/**
	 * Appends to the second group and notifies only its adapter; the empty-group labels and cared
	 * flags are brought up to date on the next parse.
	 */
	public void addAttendActivityOrOrg(Data data) {
		MyOrgOrActivityData mooad = (MyOrgOrActivityData) mData;
		mooad.mMyList.get(1).add(data); // add to second item belong to MyOrgOrActivityData
		mAdapter[1].notifyDataSetChanged();
	}
	
	private void parseDataList() {
		switch(mType) {
		case MyOrgOrActivityData.MY_TYPE_ORG:
			parseOrgDataList();
			break;
		case MyOrgOrActivityData.MY_TYPE_ACTIVITY:
			parseActivityDataList();
			break;
		}
		
		// Example: with mStartIdx 10 and 15 entries, entries 10 to 14 were sorted and mStartIdx
		// becomes 15, so the next load sorts only what comes after.
		mStartIdx = mDataList.size();
	}
	
	private void parseActivityDataList() {
		int count = mDataList.size();
		MyOrgOrActivityData mooad = (MyOrgOrActivityData) mData;
		LinkedList<Data> myInitiateActivityList = mooad.mMyList.get(0);
		LinkedList<Data> myJoinActivityList = mooad.mMyList.get(1);
		LinkedList<Data> myCareActivityList = mooad.mMyList.get(2);
		
		// Size before this pass; only cared entries appended after it get their attended flag set
		// below.
		int myCareActivityStartIdx = myCareActivityList.size();
		for(int i = mStartIdx; i < count; i++) {
			ActivityData ad = (ActivityData) mDataList.get(i);
			// The belong type selects the group; any other value is dropped.
			switch(ad.mBelongType) {
			case ActivityData.BELONG_TYPE_MY_INITIATE:
				myInitiateActivityList.add(ad);
				break;
			case ActivityData.BELONG_TYPE_MY_JOIN:
				myJoinActivityList.add(ad);
				break;
			case ActivityData.BELONG_TYPE_MY_CARE:
				myCareActivityList.add(ad);
				break;
			}
		}
		// mark newly added cared activities that are also joined
		int myCareActivityCount = myCareActivityList.size();
		// Example: with 3 cared entries before and 2 added, indices 3 and 4 are checked against
		// the whole joined list, which already includes joins from this batch.
		for(int i = myCareActivityStartIdx; i < myCareActivityCount; i++) {
			ActivityData ad = (ActivityData) myCareActivityList.get(i);
			if(ad.mBelongType == ActivityData.BELONG_TYPE_MY_CARE) {
				boolean bResult = isJoinedActivity(ad, myJoinActivityList);
				if(bResult) {
					ad.mbHaveAttended = true;
				} else {
					ad.mbHaveAttended = false;
				}
			}
		}
		
		// An empty group shows the "there is no" text followed by that group's name; a group with
		// entries hides its label.
		if(myInitiateActivityList.size() <= 0) {
			String strNoItem = getString(R.string.there_is_no);
			strNoItem += getString(R.string.initiated_activity);
			mFirstGroupNoItem.setVisibility(View.VISIBLE);
			mFirstGroupNoItem.setText(strNoItem);
		} else {
			mFirstGroupNoItem.setVisibility(View.GONE);
		}
		if(myJoinActivityList.size() <= 0) {
			String strNoItem = getString(R.string.there_is_no);
			strNoItem += getString(R.string.attended_activity);
			mSecondGroupNoItem.setVisibility(View.VISIBLE);
			mSecondGroupNoItem.setText(strNoItem);
		} else {
			mSecondGroupNoItem.setVisibility(View.GONE);
		}
		if(myCareActivityList.size() <= 0) {
			String strNoItem = getString(R.string.there_is_no);
			strNoItem += getString(R.string.cared_activity);
			mThirdGroupNoItem.setVisibility(View.VISIBLE);
			mThirdGroupNoItem.setText(strNoItem);
		} else {
			mThirdGroupNoItem.setVisibility(View.GONE);
		}
	}
	
	private void parseOrgDataList() {
		int count = mDataList.size();
		MyOrgOrActivityData mooad = (MyOrgOrActivityData) mData;
		LinkedList<Data> myManagedOrgList = mooad.mMyList.get(0);
		LinkedList<Data> myJoinOrgList = mooad.mMyList.get(1);
		LinkedList<Data> myCareOrgList = mooad.mMyList.get(2);
		
		// Size before this pass, so only organizations added to the cared group now are checked
		// for the attended flag.
		int myCareOrgStartIdx = myCareOrgList.size();
		for(int i = mStartIdx; i < count; i++) {
			OrgnizationData od = (OrgnizationData) mDataList.get(i);
			// The belong type selects the group; any other value is dropped.
			switch(od.mBelongType) {
			case OrgnizationData.BELONG_TYPE_MY_MANAGE:
				myManagedOrgList.add(od);
				break;
			case OrgnizationData.BELONG_TYPE_MY_JOIN:
				myJoinOrgList.add(od);
				break;
			case OrgnizationData.BELONG_TYPE_MY_CARE:
				myCareOrgList.add(od);
				break;
			}
		}
		// mark newly added cared organizations that are also joined
		int myCareOrgCount = myCareOrgList.size();
		// Each new cared organization is compared with every joined organization, including those
		// added in this same pass.
		for(int i = myCareOrgStartIdx; i < myCareOrgCount; i++) {
			OrgnizationData od = (OrgnizationData) myCareOrgList.get(i);
			if(od.mBelongType == OrgnizationData.BELONG_TYPE_MY_CARE) {
				boolean bResult = isJoinedOrg(od, myJoinOrgList);
				if(bResult) {
					od.mbHaveAttended = true;
				} else {
					od.mbHaveAttended = false;
				}
			}
		}
		
		// Same empty-label rule as for activities, using the organization group names.
		if(myManagedOrgList.size() <= 0) {
			String strNoItem = getString(R.string.there_is_no);
			strNoItem += getString(R.string.managed_orgnizations);
			mFirstGroupNoItem.setVisibility(View.VISIBLE);
			mFirstGroupNoItem.setText(strNoItem);
		} else {
			mFirstGroupNoItem.setVisibility(View.GONE);
		}
		if(myJoinOrgList.size() <= 0) {
			String strNoItem = getString(R.string.there_is_no);
			strNoItem += getString(R.string.attended_orgnizations);
			mSecondGroupNoItem.setVisibility(View.VISIBLE);
			mSecondGroupNoItem.setText(strNoItem);
		} else {
			mSecondGroupNoItem.setVisibility(View.GONE);
		}
		if(myCareOrgList.size() <= 0) {
			String strNoItem = getString(R.string.there_is_no);
			strNoItem += getString(R.string.cared_orgnizations);
			mThirdGroupNoItem.setVisibility(View.VISIBLE);
			mThirdGroupNoItem.setText(strNoItem);
		} else {
			mThirdGroupNoItem.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Linear scan by mId that stops at the first match; an empty list gives false. Every entry is
	 * cast to OrgnizationData, so the joined list must hold organizations only.
	 */
	private boolean isJoinedOrg(OrgnizationData od, List<Data> joinedOrgList) {
		boolean bResult = false;
		int joinCount = joinedOrgList.size();
		for(int i = 0; i < joinCount; i++) {
			OrgnizationData joinedOrg = (OrgnizationData) joinedOrgList.get(i);
			if(od.mId == joinedOrg.mId) {
				bResult = true;
				break;
			}
		}
		return bResult;
	}
	
	/**
	 * Same scan for activities; every entry in the joined list must be an ActivityData for the
	 * cast to succeed.
	 */
	private boolean isJoinedActivity(ActivityData ad, List<Data> joinedActivityList) {
		boolean bResult = false;
		int joinCount = joinedActivityList.size();
		for(int i = 0; i < joinCount; i++) {
			ActivityData joinedActivity = (ActivityData) joinedActivityList.get(i);
			if(ad.mId == joinedActivity.mId) {
				bResult = true;
				break;
			}
		}
		return bResult;
	}

	@Override
	protected View getMainView() {
		return mSvMain;
	}

	@Override
	protected void checkIntent() {
		// not used
	}

	@Override
	protected void initGetter() {
		mDataGetter = new AsyncMyOrgOrActivityGetter(this);
	}

	@Override
	protected void initAdapter() {
		
	}

	@Override
	protected void initQueryCondition() {
		// Both cases build the same condition for user mId and differ only in the result type; any
		// other mType leaves mQueryCondition as it was.
		switch(mType) {
		case MyOrgOrActivityData.MY_TYPE_ORG:
			mQueryCondition = new MyOrgOrActivityQueryCondition();
			MyOrgOrActivityQueryCondition condition = (MyOrgOrActivityQueryCondition) mQueryCondition;
			condition.mUserId = mId;
			condition.mResultType = FilterQueryCondition.SEARCH_TYPE_ORGNIZATION;
			break;
		case MyOrgOrActivityData.MY_TYPE_ACTIVITY:
			mQueryCondition = new MyOrgOrActivityQueryCondition();
			condition = (MyOrgOrActivityQueryCondition) mQueryCondition;
			condition.mUserId = mId;
			condition.mResultType = FilterQueryCondition.SEARCH_TYPE_ACTIVITY;
			break;
		}
	}

	@Override
	protected void clear() {
		// not used
	}

	@Override
	protected void doRetry() {
		// not used
	}
}
