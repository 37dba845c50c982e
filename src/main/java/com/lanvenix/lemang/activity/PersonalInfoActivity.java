/*
 * Shows one user's profile, loaded through the base class's fetch flow, and lets a creator grant
 * or revoke that user's admin role on an activity or group. onCreate reads the intent extras and
 * sets up the admin toggle. onDataLoaded then fills the views from the first UserData in mDataList
 * and stores its id in mUserId. The toggle sends PUT requests through AsyncDataEditor, and the
 * result comes back through the IDataEditor callbacks. Those callbacks show a toast, flip
 * mbSetToAdmin, relabel the button and set MemberDetailActivity.sNeedRefresh.
 */
package com.lanvenix.lemang.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.getter.AsyncSearchResultGetter;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.HttpResponseData;
import com.lanvenix.lemang.model.UserData;
import com.lanvenix.lemang.poster.AsyncDataEditor;
import com.lanvenix.lemang.querycondition.PersonalInfoQueryCondition;
import com.lanvenix.lemang.utils.Utils;
import com.lanvenix.lemang.widget.LogoView;

public class PersonalInfoActivity extends BaseManyFetchActivity implements IDataEditor {

	@SuppressWarnings("unused")
	private static final String TAG = "PersonalInfoActivity";
	
	/**
	 * Keys for the intent extras read in onCreate; a missing extra falls back to false, -1,
	 * SUBJECT_TYPE_NONE or FROM_TYPE_FRIEND.
	 */
	public static final String INTENT_IS_CREATOR = "isCreator";
	public static final String INTENT_IS_ADMIN = "isAdmin";
	public static final String INTENT_FROM_TYPE = "fromType";
	public static final String INTENT_SUBJECT_ID = "subjectId";
	public static final String INTENT_SUBJECT_TYPE = "subjectType";
	
	private TextView mTvNickName;
	private TextView mTvCode;
	private TextView mTvSchool;
	private TextView mTvDepart;
	private TextView mTvSex;
	private TextView mTvPhoneNum;
	private TextView mTvQQ;
	private TextView mTvWeChat;
	private TextView mTvSignature;
	private TextView mTvSetToAdmin;
	private TextView mTvName;
	private TextView mTvAuth;
	private ImageButton mIbAddFriend;
	
	private LogoView mLvPhoto;
	private ProgressDialog mProgressDlg;
	
	private boolean mbIsCreator = false;
	private boolean mbIsAdmin = false;
	private int mFromType = FROM_TYPE_FRIEND;
	
	private int mSubjectType = SUBJECT_TYPE_NONE;
	private long mSubjectId = -1;
	
	/**
	 * True means the next tap on the toggle grants admin and false means it revokes; it starts
	 * true and is set false when the user is opened as an existing admin.
	 */
	private boolean mbSetToAdmin = true;
	/**
	 * Id of the shown user, set only once data has loaded; a toggle tap before that sends 0 as the
	 * user id.
	 */
	private long mUserId;
	/**
	 * Passed only to the set-admin request, so a failed set can show the server's text; the cancel
	 * request does not attach it.
	 */
	private HttpResponseData mHrd = new HttpResponseData();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(mIntent != null) {
			mbIsCreator = mIntent.getBooleanExtra(INTENT_IS_CREATOR, false);
			mbIsAdmin = mIntent.getBooleanExtra(INTENT_IS_ADMIN, false);
			mSubjectId = mIntent.getLongExtra(INTENT_SUBJECT_ID, -1);
			mSubjectType = mIntent.getIntExtra(INTENT_SUBJECT_TYPE, SUBJECT_TYPE_NONE);
			mFromType = mIntent.getIntExtra(INTENT_FROM_TYPE, FROM_TYPE_FRIEND);
		}
		
		// Reads mTvSetToAdmin, so it relies on initView having bound the views by the time
		// super.onCreate returns.
		if(mbIsCreator) {
			mTvSetToAdmin.setVisibility(View.VISIBLE);
			// Example: opened with isCreator=true and isAdmin=true, the toggle shows the cancel
			// label and a tap calls cancelAdmin.
			if(mbIsAdmin) {
				mbSetToAdmin = false;
				updateButtonText();
			}
			mTvSetToAdmin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mbSetToAdmin) {
						setToAdmin();
					} else {
						cancelAdmin();
					}
				}
			});
		} else {
			mTvSetToAdmin.setVisibility(View.INVISIBLE);
		}
		
	}


	

	private void updateButtonText() {
		if(!mbSetToAdmin) {
			mTvSetToAdmin.setText(R.string.cancel_admin);
		} else {
			mTvSetToAdmin.setText(R.string.set_to_admin);
		}
	}
	
	protected void cancelAdmin() {
		AsyncDataEditor ade = new AsyncDataEditor(this);
		// Any subject type other than activity, including SUBJECT_TYPE_NONE, is sent as a group
		// request.
		if(mSubjectType == SUBJECT_TYPE_ACTIVITY) {
			ade.setDataType(Data.TYPE_CANCEL_ACTIVITY_ADMIN);
		} else {
			ade.setDataType(Data.TYPE_CANCEL_GROUP_ADMIN);
		}
		ade.setDataEditor(this);
		ade.setEditorType(IDataEditor.TYPE_PUT);
		// Subject id comes first, then user id; subject 12 and user 34 give {"12", "34"}.
		String params[] = {String.valueOf(mSubjectId), String.valueOf(mUserId)};
		ade.execute(params);
	}


	protected void setToAdmin() {
		AsyncDataEditor ade = new AsyncDataEditor(this);
		if(mSubjectType == SUBJECT_TYPE_ACTIVITY) {
			ade.setDataType(Data.TYPE_SET_TO_ACTIVITY_ADMIN);
		} else {
			ade.setDataType(Data.TYPE_SET_TO_GROUP_ADMIN);
		}
		ade.setDataEditor(this);
		ade.setHttpRespondData(mHrd);
		ade.setEditorType(IDataEditor.TYPE_PUT);
		String params[] = {String.valueOf(mSubjectId), String.valueOf(mUserId)};
		ade.execute(params);
	}
	

	protected void doAddFriend(long id) {
		// A logged-out user is sent to login instead of the invitation screen.
		if(!CurrentUser.getInstance().isLoggedIn()) {
			Utils.gotoLogin(PersonalInfoActivity.this);
		} else {
			Intent intent = new Intent(PersonalInfoActivity.this, SendFriendInvitationMsgActivity.class);
			intent.putExtra("id", id);
			Utils.startActivityWithAnimation(PersonalInfoActivity.this, intent);
		}
		
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both may still be null here: the photo view if binding never ran, the dialog if no edit
		// was ever made.
		if(mLvPhoto != null) {
			mLvPhoto.destroy();
		}
		if(mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
	}
	
	@Override
	protected void initView() {
		mTvNickName = (TextView) findViewById(R.id.tvNickname);
		mTvName = (TextView) findViewById(R.id.tvName);
		mTvAuth = (TextView) findViewById(R.id.tvAuth);
		mTvSex = (TextView) findViewById(R.id.tvSex);
		mTvCode = (TextView) findViewById(R.id.tvStudentId);
		mTvSchool = (TextView) findViewById(R.id.tvSchool);
		mTvDepart = (TextView) findViewById(R.id.tvCollege);
		mTvPhoneNum = (TextView) findViewById(R.id.tvPhoneNum);
		mTvQQ  = (TextView) findViewById(R.id.tvQQ);
		mTvWeChat = (TextView) findViewById(R.id.tvWechatNo);
		mLvPhoto = (LogoView) findViewById(R.id.lvPersonalPhoto);
		mTvSignature = (TextView) findViewById(R.id.tvSign);
		mTvSetToAdmin = (TextView) findViewById(R.id.tvSetToAdmin);
		// The shared btDone button is reused as the add-friend button by swapping its image.
		mIbAddFriend = (ImageButton) findViewById(R.id.btDone);
		mIbAddFriend.setImageResource(R.drawable.add_btn);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected int getTitle(int fromType) {
		return R.string.personal_info;
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_personal_info;
	}

	@Override
	protected void doRetry() {

	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void clear() {
	}

	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		super.onDataLoaded(bComplete, dataType);
		// Runs on every load callback, whether or not loading is complete, so the views are
		// refilled each time.
		loadUserInfo();
	}
	
	private void loadUserInfo() {
		// With an empty list nothing is filled and mUserId keeps its old value.
		int count = mDataList.size();
		if(count > 0) {
			final UserData ud = (UserData) mDataList.get(0);
			// A null field leaves the text the layout already holds.
			if(ud.mUniversity != null) {
				mTvSchool.setText(ud.mUniversity);
			}
			if(ud.mDepart != null) {
				mTvDepart.setText(ud.mDepart);
			}
			if(ud.mSex != null) {
				mTvSex.setText(ud.mSex);
			}
			if(ud.mNickName != null) {
				mTvNickName.setText(ud.mNickName);
			}
			if(ud.mCode != null) {
				mTvCode.setText(ud.mCode);
			}
			if(ud.mCell != null) {
				mTvPhoneNum.setText(ud.mCell);
			}
			if(ud.mQQ != null) {
				mTvQQ.setText(ud.mQQ);
			}
			if(ud.mWeChatNo != null) {
				mTvWeChat.setText(ud.mWeChatNo);
			}
			if(ud.mDesc != null){
				mTvSignature.setText(ud.mDesc);
			}
			if(ud.mName != null){
				mTvName.setText(ud.mName);
			}
			mTvAuth.setText(UserData.getAuthUserStatusDesc(ud.mAuthStatus));
			
			// Load the photo once the queue is idle, so the view already has its width
			MessageQueue mq = Looper.myQueue();
			mq.addIdleHandler(new MessageQueue.IdleHandler() {
				
				@Override
				public boolean queueIdle() {
					if(ud.mPhotoPath != null) {
						mLvPhoto.load(ud.mPhotoPath, mLvPhoto.getWidth(), true);
					}
					// Returning false removes the handler after its single run.
					return false;
				}
			});
			
			long currentUserId = CurrentUser.getInstance().get().mId;
			// The button is never shown when opened from the friend list or the profile belongs to the current
			// user.
			if(mFromType != FROM_TYPE_FRIEND && currentUserId != ud.mId) {
				mIbAddFriend.setVisibility(View.VISIBLE);
				mIbAddFriend.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						doAddFriend(ud.mId);
					}
				});
			}
			
			
			
			// Set last, so the admin requests use the id of the profile that was actually shown.
			mUserId = ud.mId;
		}
	}

	@Override
	protected void checkIntent() {

	}

	@Override
	protected void initGetter() {
		mDataGetter = new AsyncSearchResultGetter(this);
	}

	@Override
	protected void initAdapter() {

	}

	@Override
	protected void initQueryCondition() {
		mQueryCondition = new PersonalInfoQueryCondition();
		PersonalInfoQueryCondition qc = (PersonalInfoQueryCondition) mQueryCondition;
		// The profile is queried by the activity's title, which is used as the user name.
		qc.mUserName = mTitle;
	}

	@Override
	public void showDataEditProgress(int type) {
		// The dialog is created once and reused for each edit.
		if(mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(this);
			mProgressDlg.setMessage(getString(R.string.processing));
		}
		mProgressDlg.show();
	}

	@Override
	public void onDataEdited(int statusCode, int dataType, int editType) {
		// needRefresh is always true, so the ternaries below depend only on mbIsAdmin, the value
		// taken from the intent.
		boolean needRefresh = true;
		switch(dataType) {
		case Data.TYPE_SET_TO_ACTIVITY_ADMIN:
		case Data.TYPE_SET_TO_GROUP_ADMIN:
			switch (statusCode) {
			case 0:
				String toastText = getString(R.string.set_to_admin) + getString(R.string.success);
				Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
				// True only if the user was not an admin when the screen opened. Example: opened
				// with isAdmin=false, set succeeds, so it becomes true. Opened with isAdmin=true,
				// then cancelled and set again, it becomes false, because mbIsAdmin is never
				// updated.
				MemberDetailActivity.sNeedRefresh = mbIsAdmin ? false : needRefresh;
				mbSetToAdmin = false;
				updateButtonText();
				break;
			default:
				toastText = getString(R.string.set_to_admin) + getString(R.string.fail);
				// The server's response text, when present, replaces the generic failure message.
				if(mHrd.mResponseStr != null) {
					toastText = mHrd.mResponseStr;
				}
				Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
				break;
			}
			break;
		case Data.TYPE_CANCEL_ACTIVITY_ADMIN:
		case Data.TYPE_CANCEL_GROUP_ADMIN:
			switch (statusCode) {
			case 0:
				String toastText = getString(R.string.cancel_admin) + getString(R.string.success);
				Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
				// This is the mirror of the set case: it becomes true only if the user was an
				// admin when the screen opened.
				MemberDetailActivity.sNeedRefresh = mbIsAdmin ? needRefresh : false;
				// Returns the toggle to granting, so the next tap calls setToAdmin.
				mbSetToAdmin = true;
				updateButtonText();
				break;
			default:
				toastText = getString(R.string.cancel_admin) + getString(R.string.fail);
				Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
				break;
			}
			break;
		}
	}

	@Override
	public void hideDataEditProgress(int type) {
		// Does nothing if no edit ever showed the dialog.
		if(mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
	}

}
