/*
 * Shows the signed-in user's profile page and sends its buttons to the matching screens, asking
 * for login first when nobody is signed in. Profile data comes from the shared CurrentUser
 * singleton: loadData, onDataLoaded and loadUserInfo copy it into the views, and showView switches
 * the widgets between the logged-in and logged-out layouts. A click made while logged out stores
 * its view id in mCurrentHandleId. When the login request returns RESULT_OK, handleLogin replays
 * that click. The static sNeedRefresh flag lets other code ask for a reload, which onResume
 * performs once and then clears.
 */
package com.lanvenix.lemang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.activity.AuthenticationActivity;
import com.lanvenix.lemang.activity.BindMobileActivity;
import com.lanvenix.lemang.activity.MainActivity;
import com.lanvenix.lemang.activity.MessageActivity;
import com.lanvenix.lemang.activity.MyAccountActivity;
import com.lanvenix.lemang.activity.MyFriendActivity;
import com.lanvenix.lemang.activity.MyOrgOrActivityActivity;
import com.lanvenix.lemang.activity.SettingsActivity;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.FilterChoices;
import com.lanvenix.lemang.model.MyOrgOrActivityData;
import com.lanvenix.lemang.model.UserData;
import com.lanvenix.lemang.utils.Utils;
import com.lanvenix.lemang.widget.LogoView;

public class FragmentUser extends DataLoadFragment implements View.OnClickListener, LogoView.IOnLogoLoadedListener {

	private TextView mTvUserName;
	private TextView mTvUserSchool;
	private TextView mTvUserAuth;
	private TextView mTvUserComment;
	private TextView mTvBindMobile;
	private TextView mTvUserLevel;
	private LogoView mLvPhoto;
	private ImageButton mBtLogout;
	private ImageView mIvUserSex;

	/**
	 * View id of the click that started the login prompt; handleLogin reads it after a successful
	 * login so the user still reaches the screen they picked.
	 */
	private int mCurrentHandleId;
	private CurrentUser mCurUser;
	/**
	 * Static so it can be set through setNeedRefresh while this fragment is not showing; onResume
	 * clears it after one reload.
	 */
	private static boolean sNeedRefresh = false;
	/**
	 * Returned by isDataLoaded; set when a complete TYPE_USER load arrives and never reset in this
	 * class.
	 */
	public static boolean mbDataLoaded = false;

	// 我的消息, 个人设置
	private ImageButton mIbMessage;
	private ImageButton mIbSettings;

	/**
	 * Arguments to showView: the login layout shows the profile widgets and the logout layout
	 * hides them.
	 */
	private static final int VIEW_TYPE_LOGIN = 0;
	private static final int VIEW_TYPE_LOGOUT = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurUser = CurrentUser.getInstance();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling here is what makes isCancelled true in onResume, so an interrupted photo load
		// is restarted when the page returns.
		mLvPhoto.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 用户修改了头像或者头像加载被取消时，重新加载头像图片。
		if (mCurUser.mbPhotoChanged
				|| (mLvPhoto != null && mLvPhoto.isCancelled())) {
			// The path is read from the shared user, and the flag is cleared after the load is
			// requested, so one photo change causes one reload.
			String photoPath = mCurUser.get().mPhotoPath;
			mLvPhoto.load(photoPath, mLvPhoto.getWidth(), true);
			mCurUser.mbPhotoChanged = false;
		}
		// A requested refresh runs once: loadUserInfo rebinds the views, shows the logged-in
		// layout and saves the user locally.
		if (sNeedRefresh) {
			loadUserInfo();
			sNeedRefresh = false;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mLvPhoto != null) {
			mLvPhoto.destroy();
		}
	}

	public static void setNeedRefresh(boolean b) {
		sNeedRefresh = b;
	}

	@Override
	public void onClick(View v) {
		// 如果未登录，则显示登录界面
		if (!mCurUser.isLoggedIn()) {
			// Kept so onActivityResult can replay this click once login succeeds.
			mCurrentHandleId = v.getId();
			Utils.gotoLogin(this, mActivity);
		} else {
			handleClickEventAfterLogin(v.getId());
		}
	}

	/**
	 * Maps a clicked view id to its screen and passes mUserId, set by loadUserInfo, as the "id"
	 * extra where a screen needs it. Logout instead asks for confirmation in a dialog and starts
	 * no screen. Unlisted ids leave intent null, so nothing starts.
	 */
	private void handleClickEventAfterLogin(int viewId) {
		// User must have logged in.
		Intent intent = null;
		switch (viewId) {
		case R.id.btUserAuth:
			intent = new Intent(mActivity, AuthenticationActivity.class);
			intent.putExtra("id", mUserId);
			break;
		case R.id.btBindMobile:
			intent = new Intent(mActivity, BindMobileActivity.class);
			break;
		case R.id.ibSetting:
			intent = new Intent(mActivity, SettingsActivity.class);
			break;
		case R.id.btMessage:
			intent = new Intent(mActivity, MessageActivity.class);
			intent.putExtra("id", mUserId);
			break;
		case R.id.btLogout:
			AlertDialog.Builder ab = new AlertDialog.Builder(mActivity);
			ab.setTitle(mActivity.getString(R.string.logout));
			ab.setMessage(R.string.sure_to_logout);
			ab.setPositiveButton(mActivity.getString(android.R.string.yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Ends the session and switches to the logged-out layout, which also
							// resets the photo to the default icon.
							mCurUser.logout(mActivity);
							showView(VIEW_TYPE_LOGOUT);
						}
					});
			ab.setNegativeButton(mActivity.getString(android.R.string.no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Nothing to be done.
						}
					});
			ab.show();
			break;
		case R.id.llMyAccount:
			intent = new Intent(mActivity, MyAccountActivity.class);
			intent.putExtra("id", mUserId);
			break;
		case R.id.llMyOrg:
			intent = new Intent(mActivity, MyOrgOrActivityActivity.class);
			intent.putExtra("id", mUserId);
			// Same target as llMyActivity; only the INTENT_TYPE extra decides which list that
			// screen shows.
			intent.putExtra(MyOrgOrActivityActivity.INTENT_TYPE, MyOrgOrActivityData.MY_TYPE_ORG);
			break;
		case R.id.llMyActivity:
			intent = new Intent(mActivity, MyOrgOrActivityActivity.class);
			intent.putExtra("id", mUserId);
			intent.putExtra(MyOrgOrActivityActivity.INTENT_TYPE, MyOrgOrActivityData.MY_TYPE_ACTIVITY);
			break;
		case R.id.llMyFriend:
			intent = new Intent(mActivity, MyFriendActivity.class);
			intent.putExtra("id", mUserId);
			break;
		default:
			break;
		}
		if (intent != null) {
			Utils.startActivityWithAnimation(mActivity, intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login is handled; a cancelled login leaves the page unchanged and the
		// stored click unused.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case MainActivity.REQUEST_LOGIN:
				// 登录成功
				loadData();
				handleLogin();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A stored logout click only refreshes the profile, since replaying it would open the logout
	 * dialog right after logging in. Every other stored click refreshes the profile and then opens
	 * its screen.
	 */
	private void handleLogin() {
		switch (mCurrentHandleId) {
		case R.id.btLogout:
			loadUserInfo();
			break;
		default:
			loadUserInfo();
			handleClickEventAfterLogin(mCurrentHandleId);
			break;
		}
	}

	/**
	 * Rebinds the views from the shared user, shows the logged-in layout, then saves the user
	 * through Utils.saveCurrentUser.
	 */
	private void loadUserInfo() {
		UserData ud = CurrentUser.getInstance().get();
		loadUserInfo(ud);
		showView(VIEW_TYPE_LOGIN);
		// 保存用户信息到本地
		Utils.saveCurrentUser(mActivity, ud);
	}

	/**
	 * Copies one UserData into the views and sets mUserId for the click handlers. The name falls
	 * back from nickname to login name to empty text: a nickname of "  " with login name "abc"
	 * shows "abc". A null or blank level shows the fresh_man string.
	 */
	private void loadUserInfo(UserData ud) {
		if (ud.mNickName == null || ud.mNickName.trim().length() == 0) {
			if (ud.mLoginName != null) {
				mTvUserName.setText(ud.mLoginName);
			} else {
				mTvUserName.setText("");
			}
		} else {
			mTvUserName.setText(ud.mNickName);
		}
		if (ud.mLevel == null || ud.mLevel.trim().isEmpty()) {
			mTvUserLevel.setText(mActivity.getString(R.string.fresh_man));
		} else {
			mTvUserLevel.setText(ud.mLevel);
		}
		mIvUserSex.setImageResource(Utils.getSex(mActivity, ud.mSex));
		mTvUserSchool.setText(ud.mUniversity);
		mTvUserComment.setText(ud.mDesc);
		// The authentication and bind-mobile buttons are disabled once the user is authenticated
		// or bound, so those screens can't be reopened from here.
		mTvUserAuth.setEnabled(ud.mAuthStatus != UserData.AUTH_TYPE_AUTHED);
		mTvUserAuth.setText(UserData.getAuthStatusDesc(ud.mAuthStatus));
		mTvBindMobile.setEnabled(ud.mbBindMobile ? false : true);
		if (ud.mbBindMobile) {
			mTvBindMobile.setText(R.string.is_bound);
		} else {
			mTvBindMobile.setText(R.string.bind_mobile);
		}
		mLvPhoto.load(ud.mPhotoPath, mLvPhoto.getWidth(), true);
		mUserId = ud.mId;
	}

	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		super.onDataLoaded(bComplete, dataType);
		switch (dataType) {
		case Data.TYPE_USER:
			if (bComplete) {
				UserData ud = mCurUser.get();
				loadUserInfo(ud);
				if (ud.mId != -1) {
					showView(VIEW_TYPE_LOGIN);
				}
				mbDataLoaded = true;
			}
			break;
		case Data.TYPE_FILTER_CHOICE:
			FilterChoices fc = FilterChoices.getInstance();
			fc.get().mbComplete = bComplete;
		}
	}

	/**
	 * This page has no progress indicator, so the loaders' show and hide calls do nothing here.
	 */
	@Override
	public void showProgress() {
	}

	@Override
	public void hideProgress() {
	}

	/**
	 * The logged-out layout uses INVISIBLE rather than GONE, so the header keeps its size. The
	 * logout button also serves as the login button by swapping its icon.
	 */
	private void showView(int type) {
		switch (type) {
		case VIEW_TYPE_LOGIN:
			mTvUserName.setVisibility(View.VISIBLE);
			mIvUserSex.setVisibility(View.VISIBLE);
			mTvUserSchool.setVisibility(View.VISIBLE);
			mTvUserComment.setVisibility(View.VISIBLE);
			mTvUserAuth.setVisibility(View.VISIBLE);
			mTvBindMobile.setVisibility(View.VISIBLE);
			mBtLogout.setImageResource(R.drawable.icon_logout);
			break;
		case VIEW_TYPE_LOGOUT:
			mTvUserName.setVisibility(View.INVISIBLE);
			mIvUserSex.setVisibility(View.INVISIBLE);
			mTvUserSchool.setVisibility(View.INVISIBLE);
			mTvUserComment.setVisibility(View.INVISIBLE);
			mTvUserAuth.setVisibility(View.INVISIBLE);
			mTvBindMobile.setVisibility(View.INVISIBLE);
			mBtLogout.setImageResource(R.drawable.login);
			mLvPhoto.setImageResource(R.drawable.user_logo);
			break;
		default:
			break;
		}
	}

	@Override
	protected void doRetry() {
	}

	/**
	 * Inflates the layout, sends every clickable item to onClick, and picks the first layout from
	 * login state.
	 */
	@Override
	protected View initRootView() {
		View view = mInflater.inflate(R.layout.fragment_user, null);

		LinearLayout llMyAccount = (LinearLayout) view
				.findViewById(R.id.llMyAccount);
		LinearLayout llMyOrg = (LinearLayout) view.findViewById(R.id.llMyOrg);
		LinearLayout llMyActivity = (LinearLayout) view
				.findViewById(R.id.llMyActivity);
		LinearLayout llMyFriend = (LinearLayout) view
				.findViewById(R.id.llMyFriend);
		llMyAccount.setOnClickListener(this);
		llMyOrg.setOnClickListener(this);
		llMyActivity.setOnClickListener(this);
		llMyFriend.setOnClickListener(this);

		mTvUserName = (TextView) view.findViewById(R.id.tvUserId);
		mTvUserLevel = (TextView) view.findViewById(R.id.tvUserLevel);
		mIvUserSex = (ImageView) view.findViewById(R.id.ivUserSex);
		mTvUserSchool = (TextView) view.findViewById(R.id.tvUserSchool);
		mTvUserAuth = (TextView) view.findViewById(R.id.btUserAuth);
		mTvUserComment = (TextView) view.findViewById(R.id.tvUserComment);
		mTvBindMobile = (TextView) view.findViewById(R.id.btBindMobile);

		mLvPhoto = (LogoView) view.findViewById(R.id.lvPhoto);
		mLvPhoto.setOnLogoLoadedListener(this);

		mTvUserAuth.setOnClickListener(this);
		mTvBindMobile.setOnClickListener(this);

		mBtLogout = (ImageButton) view.findViewById(R.id.btLogout);
		mBtLogout.setOnClickListener(this);

		mIbMessage = (ImageButton) view.findViewById(R.id.btMessage);
		mIbMessage.setOnClickListener(this);

		mIbSettings = (ImageButton) view.findViewById(R.id.ibSetting);
		mIbSettings.setOnClickListener(this);

		// Only visibility is set here; the profile text is filled later by loadData or
		// onDataLoaded.
		if (!mCurUser.isLoggedIn()) {
			showView(VIEW_TYPE_LOGOUT);
		} else {
			showView(VIEW_TYPE_LOGIN);
		}
		return view;
	}

	@Override
	public void onLogoLoaded(Bitmap bmp) {

	}

	@Override
	protected void loadData() {
		// Also called from onActivityResult after login. Unlike loadUserInfo(), it does not save
		// the user locally.
		if (!mCurUser.isLoggedIn()) {
			showView(VIEW_TYPE_LOGOUT);
		} else {
			showView(VIEW_TYPE_LOGIN);
			loadUserInfo(mCurUser.get());
		}
	}

	@Override
	protected boolean isDataLoaded() {
		return mbDataLoaded;
	}

	@Override
	protected void initGetter() {
	}

	@Override
	protected boolean checkNetWorkStatus() {
		return true;
	}
}
