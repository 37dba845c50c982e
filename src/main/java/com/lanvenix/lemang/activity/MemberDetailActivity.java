/*
 * Shows the creator, admins and members of one activity or organisation, chosen by mType. Creator
 * details arrive as intent extras and are shown in onCreate. initView binds the views and two grid
 * adapters to the lists of the data object initData creates, and loadData starts the fetch with
 * mId and the creator id. When the fetch ends, onDataLoaded removes the creator from an activity's
 * member list, toggles the empty-list labels and refreshes both grids. Tapping the creator, a
 * member or an admin opens a profile through Utils.showMemberProfile, passing the subject type and
 * id.
 */
package com.lanvenix.lemang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.adapter.MemberListAdapter;
import com.lanvenix.lemang.model.ActivityMembersDetailData;
import com.lanvenix.lemang.model.AssociationMembersDetailData;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.UserData;
import com.lanvenix.lemang.utils.Utils;
import com.lanvenix.lemang.widget.CustomGridView;
import com.lanvenix.lemang.widget.LogoView;

import java.util.List;

public class MemberDetailActivity extends BaseOnceFetchActivity implements
		View.OnClickListener {
	private LinearLayout mLlLeader;
	private MemberListAdapter mMemberAdapter;
	private LogoView mInitiatorPhoto;
	private TextView mInitiatorName;
	private TextView mInitiatorSchool;
	private TextView mInitiatorCompus;
	private TextView mInitiator;
	private TextView mMemberTitle;
	private CustomGridView mMembersView;
	private TextView mTvNoMember;

	private TextView mTvNoAdmins;
	private TextView mTvAdmin;
	private CustomGridView mAdminsView;
	private MemberListAdapter mAdminAdapter;
	private ScrollView mSvMain;

	/**
	 * -1 marks an id absent from the intent; loadData skips the fetch while mId is -1.
	 */
	private long mSubjectId = -1L;
	private long mCreatorId = -1L;

	private String mCreatorName;
	private String mCreatorPhotoUrl;
	private String mCreatorSchool;
	private String mCreatorCampus;

	/**
	 * Values of mType; getSubjectType maps them to 2 and 1 for the profile screen, and getTitle
	 * maps them to their title strings.
	 */
	public final static int TYPE_ACTIVITY = 0;
	public final static int TYPE_ORGNIZATION = 1;
	
	public static final String INTENT_CREATOR_ID = "creatorId";
	public static final String INTENT_CREATOR_NAME = "creatorName";
	public static final String INTENT_CREATOR_PHOTO_URL = "creatorPhotoUrl";
	public static final String INTENT_CREATOR_SCHOOL = "creatorSchool";
	public static final String INTENT_CREATOR_CAMPUS = "creatorCampus";
	public static final String INTENT_SUBJECT_ID = "subjectId";
	
	/**
	 * Static, so it is shared by all instances: while it is set, the next onResume re-runs the
	 * fetch through retry and clears it, giving one refresh per setting.
	 */
	public static boolean sNeedRefresh = false ;

	/**
	 * The admin list of whichever data object mType selects; the admin grid and its click handler
	 * both read it.
	 */
	private List<Data> mAdmins = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With this true, loadData fetches only when checkNetWorkStatus returns true.
		mbNeedCheckNetStatus = true ;
		mCreatorId = mIntent.getLongExtra(INTENT_CREATOR_ID, -1L);
		mCreatorName = mIntent.getStringExtra(INTENT_CREATOR_NAME);
		mCreatorPhotoUrl = mIntent.getStringExtra(INTENT_CREATOR_PHOTO_URL);
		// School and campus go through getStringWithoutNull before display, while name and photo
		// URL are kept as given; the photo loads only when a URL was passed.
		mCreatorSchool = Utils.getStringWithoutNull(mIntent.getStringExtra(INTENT_CREATOR_SCHOOL));
		mCreatorCampus = Utils.getStringWithoutNull(mIntent.getStringExtra(INTENT_CREATOR_CAMPUS));
		mSubjectId = mIntent.getLongExtra(INTENT_SUBJECT_ID, -1L);
		// These views are dereferenced without checks, so initView must already have bound them by
		// this point.
		if (mCreatorPhotoUrl != null) {
			mInitiatorPhoto.load(mCreatorPhotoUrl, Utils.getPhotoSize(this),
					true);
		}

		mInitiatorName.setText(mCreatorName);
		mInitiatorSchool.setText(mCreatorSchool);
		mInitiatorCompus.setText(mCreatorCampus);
	} 

	@Override
	protected void onResume() {
		super.onResume();
		if(sNeedRefresh){
			retry();
			sNeedRefresh = false ;
		}	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mInitiatorPhoto != null){
			mInitiatorPhoto.destroy();
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.member_detail;
	}

	@Override
	protected void loadData() {
		// Fetches only when the loader exists and an id was given, and then only when the network
		// check passes or is turned off; the loader gets the subject id and the creator id, in
		// that order.
		if (mAsyncDataLoader != null && mId != -1L) {
			if(checkNetWorkStatus() || !mbNeedCheckNetStatus){
				Long[] params = { mId , mCreatorId};
				mAsyncDataLoader.execute(params);
			}		
		}
	}

	@Override
	protected void initView() {
		mLlLeader = (LinearLayout) findViewById(R.id.llLeader);
		mLlLeader.setOnClickListener(this);
		
		mInitiatorPhoto = (LogoView) findViewById(R.id.ivLeaderIcon);
		mInitiatorName = (TextView) findViewById(R.id.tvInitiatorId);
		mInitiatorSchool = (TextView)findViewById(R.id.tvSchool);
		mInitiatorCompus = (TextView) findViewById(R.id.tvCompus);
		mInitiator = (TextView) findViewById(R.id.tvInitiator);
		mMemberTitle = (TextView) findViewById(R.id.tvMemberTitle);
		mTvAdmin = (TextView) findViewById(R.id.tvAdmin);

		mMembersView = (CustomGridView) findViewById(R.id.gvMembers); 
		mTvNoMember = (TextView) findViewById(R.id.tvEmptyMembers);

		mMembersView.setNumColumns(4);
		mMemberAdapter = new MemberListAdapter(this, true);
		mMemberAdapter.setListView(mMembersView);
		
		// The member grid and its click handler share amd.mMembers by reference, so removing the
		// creator from that list in onDataLoaded also changes what the grid shows and which member
		// a tapped position maps to.
		final ActivityMembersDetailData amd = (ActivityMembersDetailData) mData;
		mMemberAdapter.setDataList(amd.mMembers);
		mMembersView.setAdapter(mMemberAdapter);

		mMembersView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clickToShowMemberInfo(amd.mMembers, position);
			}
		});
		
		mSvMain = (ScrollView) findViewById(R.id.svMain);
		mTvNoAdmins = (TextView) findViewById(R.id.tvEmptySocietyAdmin);

		// Picks the admin list and label texts per subject type; an mType other than the two
		// constants leaves mAdmins null.
		switch (mType) {
		case TYPE_ACTIVITY:
			ActivityMembersDetailData amdd = (ActivityMembersDetailData) mData;
			mAdmins = amdd.mAdmins;
			mTvAdmin.setText(R.string.activity_admin);
			mTvNoMember.setText(R.string.no_activity_member);
			break;
		case TYPE_ORGNIZATION:
			AssociationMembersDetailData associationMembersData = (AssociationMembersDetailData) mData;
			mAdmins = associationMembersData.mAdmins;
			mInitiator.setText(R.string.society_initiator);
			mMemberTitle.setText(R.string.society_member);
			break;
		}

		mAdminsView = (CustomGridView) findViewById(R.id.gvAdmins);
		mAdminAdapter = new MemberListAdapter(this, true);
		mAdminAdapter.setListView(mAdminsView);
		mAdminAdapter.setDataList(mAdmins);
		mAdminAdapter.setType(1);
		mAdminsView.setAdapter(mAdminAdapter);
		
		// Reads the mAdmins field at tap time, so it sees whichever list was chosen above.
		mAdminsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clickToShowAdminInfo(mAdmins, position);
			}
		});
		mInitiatorName.setFocusable(true); 
		mInitiatorName.setFocusableInTouchMode(true);
		mInitiatorName.requestFocus(); 
		
	}
	
	private void clickToShowMemberInfo(List<Data> members, int pos){
		UserData ud = (UserData)(members.get(pos));
		// The viewer counts as the creator only when logged in and their login name equals the
		// creator name from the intent; otherwise false is passed.
		boolean bIsCreator = false ;
		CurrentUser cu = CurrentUser.getInstance();
		if(cu.isLoggedIn()){
			bIsCreator = mCreatorName.equals(CurrentUser.getInstance().get().mLoginName);
		}
		
		Utils.showMemberProfile(this, ud.mName, 2, bIsCreator, false, getSubjectType(), mSubjectId);
	}
	
	private void clickToShowAdminInfo(List<Data> members, int pos){
		UserData ud = (UserData)(members.get(pos));
		boolean bIsCreator = false ;
		CurrentUser cu = CurrentUser.getInstance();
		if(cu.isLoggedIn()){
			bIsCreator = mCreatorName.equals(CurrentUser.getInstance().get().mLoginName);
		}
		// Differs from clickToShowMemberInfo only by passing true instead of false as the fifth
		// argument.
		Utils.showMemberProfile(this, ud.mName, 2, bIsCreator, true, getSubjectType(), mSubjectId);
	}

	@Override
	protected void initData() {
		// Creates the data object that initView and onDataLoaded cast according to mType, so it
		// must run before them; any other type leaves mData unset.
		switch (mType) {
		case TYPE_ACTIVITY:
			mData = new ActivityMembersDetailData();
			break;
		case TYPE_ORGNIZATION:
			mData = new AssociationMembersDetailData();
			break;
		}
	}

	@Override
	protected int getTitle(int type) {
		// The title follows mType, not the type parameter, and falls back to the empty placeholder
		// for any other value.
		int title = R.string.empty_place_holder;
		switch (mType) {
		case TYPE_ACTIVITY:
			title = R.string.activity_member;
			break;
		case TYPE_ORGNIZATION:
			title = R.string.society_member;
			break;
		}
		return title;
	}

	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		super.onDataLoaded(bComplete, dataType);

		switch (mType) {
		case TYPE_ACTIVITY:
			ActivityMembersDetailData data = (ActivityMembersDetailData) mData;
			int count = data.mMembers.size();
			// 成员列表中去掉发起人
			for (int i = 0; i < count; i++) {
				UserData ud = (UserData) data.mMembers.get(i);
				if (ud.mName.equals(mCreatorName)) {
					data.mMembers.remove(i);
					count--;
					break;
				}
			}

			if (count <= 0) {
				mTvNoMember.setVisibility(View.VISIBLE);
			} else {
				mTvNoMember.setVisibility(View.GONE);
			}

			int adminCount = data.mAdmins.size();
			if (adminCount <= 0) {
				// Only the activity case sets a specific empty-admin text; the organisation case
				// keeps whatever text the label already has.
				mTvNoAdmins.setText(R.string.no_activity_admi);
				mTvNoAdmins.setVisibility(View.VISIBLE);
			} else {
				mTvNoAdmins.setVisibility(View.GONE);
			}
			mAdminAdapter.notifyDataSetChanged();

			break;
		case TYPE_ORGNIZATION:
			// Organisation members are shown as loaded, with no creator removed.
			mAdminAdapter.notifyDataSetChanged();
			AssociationMembersDetailData amdd = (AssociationMembersDetailData) mData;
			int adminCount1 = amdd.mAdmins.size();
			if (adminCount1 <= 0) {
				mTvNoAdmins.setVisibility(View.VISIBLE);
			} else {
				mTvNoAdmins.setVisibility(View.GONE);
			}
			if (amdd.mMembers.size() <= 0) {
				mTvNoMember.setVisibility(View.VISIBLE);
			} else {
				mTvNoMember.setVisibility(View.GONE);
			}

			break;
		}

		// The member grid is refreshed for every type, after the lists are final.
		mMemberAdapter.notifyDataSetChanged();
	}

	@Override
	protected View getMainView() {
		return mSvMain;
	}

	@Override
	protected void clear() {
		mData.clear();
	}
	
	private int getSubjectType(){
		// Maps mType to the subject type sent to the profile screen: activity gives 2,
		// organisation gives 1, and anything else gives 0.
		int subjectType = 0;
		switch (mType) {
		case TYPE_ACTIVITY:
			subjectType = 2;
			break;
		case TYPE_ORGNIZATION:
			subjectType = 1;
			break;
		}
		
		return subjectType;
	}

	@Override
	public void onClick(View view) {
		int subjectType = getSubjectType();
		switch(view.getId()){
		// Both the leader row and its icon open the creator's profile, and the viewer is never
		// flagged as creator here.
		case R.id.llLeader:
		case R.id.ivLeaderIcon:
			Utils.showMemberProfile(this, mCreatorName, 0, false, false, subjectType, mSubjectId);
			break;
		}
	}

}
