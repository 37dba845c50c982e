/*
 * Displays an organization's detail header and the list of its activities, on top of a base detail
 * screen whose loaders report back through onDataLoaded. When the organization detail arrives,
 * onOrgDetailLoaded fills the header views and then starts a second getter that fetches the
 * current user's own organizations into mMyOrgList. checkOrgHandleStatus then reads that list to
 * decide whether the like and apply buttons are enabled. Like, apply and notice creation each send
 * a logged-out user to login first. Like and apply outcomes return through onDataEdited as toasts,
 * and a successful notice creation triggers a reload.
 */
package com.lanvenix.lemang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.adapter.OrgnizationActivityListAdapter;
import com.lanvenix.lemang.getter.AsyncMyOrgOrActivityGetter;
import com.lanvenix.lemang.getter.AsyncOrgnizationActivityGetter;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.ActivityData;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.OrgnizationActivityData;
import com.lanvenix.lemang.model.OrgnizationData;
import com.lanvenix.lemang.model.OrgnizationDetailHeaderData;
import com.lanvenix.lemang.querycondition.MyOrgOrActivityQueryCondition;
import com.lanvenix.lemang.querycondition.OrgActivityQueryCondition;
import com.lanvenix.lemang.utils.Utils;
import com.lanvenix.lemang.widget.CustomListView;
import com.lanvenix.lemang.widget.LogoView;
import com.lanvenix.lemang.widget.MemberThumbnailDisplayer;

import java.util.LinkedList;
import java.util.List;

public class OrgnizationDetailActivity extends BaseDetailWithMuchContentActivity implements IDataEditor, View.OnClickListener {

	/**
	 * Request code for notice creation; onActivityResult reloads only when this code comes back
	 * with RESULT_OK.
	 */
	public static final int REQ_CODE_CREATE_NOTICE = 1;

	private LogoView mLogo;
	private TextView mTitleView;
	private TextView mContent;
	private TextView mLocationTitle;
	private TextView mLocation;
	private TextView mLimitedTitle;
	private TextView mLimited;
	private TextView mMemberNum;
	private ImageButton mIbLike;
	private ImageButton mIbApply;
	private View mHeaderView;
	private ScrollView mSvMain;
	private Button mBtCreateNotice;
	private MemberThumbnailDisplayer mMemberThumbnailDisplayer;
	private TextView mTvNoOrgActivityHint;

	/**
	 * Fills mMyOrgList with the current user's organizations; started only at the end of
	 * onOrgDetailLoaded, so its result always follows the header.
	 */
	private AsyncMyOrgOrActivityGetter mMyOrgGetter;
	private List<Data> mMyOrgList = new LinkedList<Data>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mbNeedCheckNetStatus = true;

		mMyOrgGetter = new AsyncMyOrgOrActivityGetter(this);
		MyOrgOrActivityQueryCondition queryCondition = new MyOrgOrActivityQueryCondition();
		queryCondition.mUserId = CurrentUser.getInstance().get().mId;
		queryCondition.mResultType = 0;
		mMyOrgGetter.setQueryCondition(queryCondition);
		mMyOrgGetter.setDataList(mMyOrgList);
		// This activity is the loader, so results arrive in onDataLoaded under
		// TYPE_MY_ORG_OR_ACTIVITY.
		mMyOrgGetter.setDataLoader(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CODE_CREATE_NOTICE:
			if (resultCode == RESULT_OK) {
				// This class's doRetry restarts the activity getter, so a newly created notice
				// shows up in the list.
				retry();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both are assigned late (the displayer only when the type is not 2 and detail loaded), so
		// either may still be null here.
		if (mMemberThumbnailDisplayer != null) {
			mMemberThumbnailDisplayer.destroy();
		}
		if (mLogo != null) {
			mLogo.destroy();
		}
	}

	/**
	 * Maps the org types up to association to their titles; any other type gets the empty placeholder.
	 */
	@Override
	protected int getTitle(int type) {
		int titleRes = R.string.empty_place_holder;

		switch (type) {
		case OrgnizationData.ORG_TYPE_SCHOOL:
			titleRes = R.string.school_org;
			break;
		case OrgnizationData.ORG_TYPE_DEPART:
			titleRes = R.string.depart_org;
			break;
		case OrgnizationData.ORG_TYPE_BUSINESS:
			titleRes = R.string.business_orgnization;
			break;
		case OrgnizationData.ORG_TYPE_ASSOCIATION:
			titleRes = R.string.local_association;
			break;
		default:
			break;
		}

		return titleRes;
	}

	@Override
	protected void initData() {
		mData = new OrgnizationDetailHeaderData();
	}

	@Override
	protected LogoView getLogoView() {
		// Looks up the inflated header view, so it needs initView to have run first; initView's
		// own mLogo and mTitleView come from the content view with the same ids.
		return (LogoView) mHeaderView.findViewById(R.id.lvLogo);
	}

	@Override
	protected TextView getTopicView() {
		return (TextView) mHeaderView.findViewById(R.id.tvName);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.orgnization_detail;
	}

	@Override
	protected void initView() {
		// Inflated with no parent; only the getLogoView and getTopicView lookups use it.
		mHeaderView = (LinearLayout) mInflater.inflate(R.layout.orgnization_detail_header, null);
		mHeaderView.setClickable(false);
		mListView = (CustomListView) findViewById(R.id.lvActivity);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes mDataList directly, so rows map one-to-one onto the
				// list.
				OrgnizationActivityData oad = (OrgnizationActivityData) mDataList.get(position);
				Utils.gotoActivityDetail(oad, OrgnizationDetailActivity.this);
			}
		});

		mLocationTitle = (TextView) findViewById(R.id.tvLocationTitle);
		mLimitedTitle = (TextView) findViewById(R.id.tvLimitedTitle);
		mLocation = (TextView) findViewById(R.id.tvLocation);
		mLimited = (TextView) findViewById(R.id.tvLimitedInfo);

		mContent = (TextView) findViewById(R.id.tvOrgDesc);
		mLogo = (LogoView) findViewById(R.id.lvLogo);
		mTitleView = (TextView) findViewById(R.id.tvName);
		mIbLike = (ImageButton) findViewById(R.id.btLike);
		// Like and apply stay disabled until checkOrgHandleStatus runs after the user's
		// organizations load.
		mIbLike.setEnabled(false);
		mIbApply = (ImageButton) findViewById(R.id.btSign);
		mIbApply.setEnabled(false);
		mBtCreateNotice = (Button) findViewById(R.id.btCreateNotice);
		mTvNoOrgActivityHint = (TextView) findViewById(R.id.tvEmptyActivities);

		initForOrg();

		mIbLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doLike();
			}
		});
		mIbApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doApply();
			}
		});
		mBtCreateNotice.setOnClickListener(this);

		// INVISIBLE keeps the button's layout space; onOrgDetailLoaded makes it visible for
		// admins.
		mBtCreateNotice.setVisibility(View.INVISIBLE);

		mTitleView.setText(mTitle);

		mSvMain = (ScrollView) findViewById(R.id.svMain);

	}

	private void initForOrg() {
		// Any type other than 2 uses the association wording for the location and limit titles;
		// type 2 keeps the layout's titles.
		if (mType != 2) {
			mLocationTitle.setText(R.string.local_association_location);
			mLimitedTitle.setText(R.string.member_limited);
		}
	}

	protected void doApply() {
		if (!CurrentUser.getInstance().isLoggedIn()) {
			Utils.gotoLogin(this);
		} else {
			OrgnizationDetailHeaderData odhd = (OrgnizationDetailHeaderData) mData;
			// A null creator name is treated as the header not having loaded, so applying is
			// refused.
			if (odhd.mCreatorName == null) {
				String toastText = getString(R.string.cannot_apply_because_fail_to_load_data);
				Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
			} else if (Utils.isMine(odhd.mCreatorName)) {
				String toastText = getString(R.string.cannot_apply_the_org);
				Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
			} else {
				// Passing this as the editor routes the outcome to onDataEdited as
				// TYPE_APPLY_TO_ATTEND_ASSOCIATION.
				Utils.applyToAttendOrg(this, this, odhd.mOrgnizationId);
			}
		}
	}

	@Override
	protected void initGetter() {
		mDataGetter = new AsyncOrgnizationActivityGetter(this);
	}

	@Override
	protected void initAdapter() {
		mAdapter = new OrgnizationActivityListAdapter(this);
	}

	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		switch (dataType) {
		case Data.TYPE_DETAIL_ORG:
			onOrgDetailLoaded();
			break;
		case Data.TYPE_ORG_ACTIVITY:
			// The empty hint is shown only after a complete load that returns no activities, and
			// hidden once activities are loaded.
			if (bComplete && mDataList.size() == 0) {
				mTvNoOrgActivityHint.setVisibility(View.VISIBLE);
			} else {
				mTvNoOrgActivityHint.setVisibility(View.GONE);
			}
			break;
		case Data.TYPE_MY_ORG_OR_ACTIVITY:
			checkOrgHandleStatus();
			break;
		default:
			break;
		}
		// The base handling runs only after the hint and buttons for this type have been updated.
		super.onDataLoaded(bComplete, dataType);
	}

	private void checkOrgHandleStatus() {
		// canApply never changes, so apply ends up enabled exactly when the user neither joined
		// nor manages this org.
		boolean canApply = true;
		boolean bMyFavorite = false;
		boolean bMyJoin = false;
		boolean bMyManagement = false;
		int myOrgCount = mMyOrgList.size();
		// The same org may appear once per belong type, so every entry is checked, each with
		// independent ifs rather than else-if.
		for (int i = 0; i < myOrgCount; i++) {
			OrgnizationData od = (OrgnizationData) mMyOrgList.get(i);
			if (od.mId == mId) {
				// Belong types: 0 managed, 1 joined, 2 favorite
				if (od.mBelongType == OrgnizationData.BELONG_TYPE_MY_JOIN) {
					bMyJoin = true;
				}
				if (od.mBelongType == OrgnizationData.BELONG_TYPE_MY_CARE) {
					bMyFavorite = true;
				}
				if (od.mBelongType == OrgnizationData.BELONG_TYPE_MY_MANAGE) {
				    bMyManagement = true;
				}
			}
		}
		mIbLike.setEnabled(!bMyFavorite);
		// Example: entries for this org with join and care give bMyJoin and bMyFavorite true, so
		// like and apply are both disabled; with no entries both are enabled.
		mIbApply.setEnabled(bMyJoin||bMyManagement?false:canApply);
	}

	private void onOrgDetailLoaded() {
		final OrgnizationDetailHeaderData headerData = (OrgnizationDetailHeaderData) mData;
		// The admin flag only ever shows the button; nothing here hides it again.
		if (headerData.mbCurrentUserIsAdmin) {
			mBtCreateNotice.setVisibility(View.VISIBLE);
		}
		if (mType != 2) {
			// The member photo row exists only in the stub and is inflated for types other than 2,
			// matching initForOrg's check.
			ViewStub stub = (ViewStub) findViewById(R.id.viewstub_member_photos);
			stub.inflate();
			LinearLayout llMemberContainer = (LinearLayout) findViewById(R.id.llMemberContainer);
			llMemberContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrgnizationDetailActivity.this, MemberDetailActivity.class);
					intent.putExtra(INTENT_TYPE, MemberDetailActivity.TYPE_ORGNIZATION);
					intent.putExtra("id", mId);
					intent.putExtra("creatorName", headerData.mCreatorName);
					intent.putExtra("creatorId", headerData.mCreatorId);
					intent.putExtra("creatorPhotoUrl", headerData.mCreatorPhotoUrl);
					intent.putExtra("creatorSchool", headerData.mCreatorSchool);
					intent.putExtra("creatorCampus", headerData.mCreatorCampus);
					intent.putExtra("subjectId", mId);
					Utils.startActivityWithAnimation(OrgnizationDetailActivity.this, intent);
				}
			});
			mMemberNum = (TextView) findViewById(R.id.tvMemberNum);
			mMemberThumbnailDisplayer = (MemberThumbnailDisplayer) findViewById(R.id.mtdMemberPhoto);
			mMemberThumbnailDisplayer.setMemberUrls(((OrgnizationDetailHeaderData) mData).mPhotoUrls);
			mMemberThumbnailDisplayer.show();

			// A member count of 12 displays as "(12)".
			mMemberNum.setText("(" + headerData.mMemberNum + ")");
		}
		mContent.setText(headerData.mContent);
		mLocation.setText(headerData.mLocation);
		mLimited.setText(headerData.mMemberLimited);
		// Loads the icon at the logo view's current width.
		mLogo.load(headerData.mIconUrl, mLogo.getWidth(), true);

		// Chained here so the button states are computed only after the header is shown.
		mMyOrgGetter.start();
	}

	@Override
	protected void checkIntent() {
	}

	@Override
	protected void initQueryCondition() {
		mQueryCondition = new OrgActivityQueryCondition();
		OrgActivityQueryCondition condition = (OrgActivityQueryCondition) mQueryCondition;
		condition.mOrgId = mId;
		// Activities are queried by org id plus the type name derived from mType.
		condition.mOrgType = Utils.getOrgTypeName(mType);
	}

	@Override
	protected void doRetry() {
		// Restarts only the activity getter.
		mDataGetter.start();
	}

	@Override
	protected View getMainView() {
		return mSvMain;
	}

	@Override
	protected void clear() {
		// Resets both the header data and the activity list, so a reload starts empty.
		OrgnizationDetailHeaderData odhd = (OrgnizationDetailHeaderData) mData;
		odhd.clear();

		mDataList.clear();
	}

	protected void doLike() {
		if (!CurrentUser.getInstance().isLoggedIn()) {
			Utils.gotoLogin(this);
		} else {
			OrgnizationDetailHeaderData odhd = (OrgnizationDetailHeaderData) mData;

			// Passing this as the editor routes the result to onDataEdited as
			// TYPE_ADD_FAVORITE_ORG.
			Utils.addFavoriteOrg(this, this, odhd.mCreatorName, odhd.mOrgnizationId);

			// Disabled at once rather than on the result; onDataEdited does not re-enable it, even
			// on failure.
			mIbLike.setEnabled(false);
		}

	}

	@Override
	public void showDataEditProgress(int type) {
	}

	@Override
	public void onDataEdited(int statusCode, int dataType, int editType) {
		String toastText = null;
		switch (dataType) {
		case Data.TYPE_ADD_FAVORITE_ORG:
			// Status 0 means success and 2 means already added; any other code gives the failure
			// text.
			switch (statusCode) {
			case 0:
				toastText = getString(R.string.add_favorite) + getString(R.string.success);
				break;
			case 2:
				toastText = getString(R.string.have_already_added_this_org_to_favorite);
				break;
			default:
				toastText = getString(R.string.add_favorite) + getString(R.string.fail);
				break;
			}
			break;
		case Data.TYPE_APPLY_TO_ATTEND_ASSOCIATION:
			// Same mapping as for favorites: 0 success, 2 already applied, anything else failure.
			switch (statusCode) {
			case 0:
				toastText = getString(R.string.apply_the_org) + getString(R.string.success);
				break;
			case 2:
				toastText = getString(R.string.have_already_apply_this_org);
				break;
			default:
				toastText = getString(R.string.apply_the_org) + getString(R.string.fail);
				break;
			}
			break;
		default:
			break;
		}
		// Other data types leave toastText as null when it is passed here.
		Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
	}

	@Override
	public void hideDataEditProgress(int type) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btCreateNotice:
			doCreateNotice();
			break;
		default:
			break;
		}
	}

	private void doCreateNotice() {
		if (!CurrentUser.getInstance().isLoggedIn()) {
			Utils.gotoLogin(this);
		} else {
			Intent intent = new Intent(this, CreateActivitySummaryActivity.class);
			// The organization id goes along as "id"; the result returns under
			// REQ_CODE_CREATE_NOTICE.
			intent.putExtra(CreateActivityDetailActivity.INTENT_ACTIVITY_TYPE, "Notice");
			intent.putExtra(INTENT_TYPE, ActivityData.ACTIVITY_TYPE_NOTICE);
			intent.putExtra("id", mId);
			Utils.startActivityForResultWithAnimation(this, intent, REQ_CODE_CREATE_NOTICE);
		}
	}

}
