/*
 * Shows the signed-in user's profile from the shared CurrentUser cache and lets each row be
 * changed. loadUserInfo fills the rows from the cached UserData. Row clicks open an editor screen,
 * the school screen, a sex dialog or a picture chooser. Sex changes and photo uploads run as async
 * tasks that report back through onDataEdited, which on success updates the cache and flags
 * FragmentUser for refresh. Authentication and mobile binding come back through onActivityResult,
 * and a static flag lets other screens ask for a reload on the next onResume.
 */
package com.lanvenix.lemang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.fragment.FragmentUser;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.HttpResponseData;
import com.lanvenix.lemang.model.UserData;
import com.lanvenix.lemang.poster.AsyncDataEditor;
import com.lanvenix.lemang.utils.AsyncUploadPhoto;
import com.lanvenix.lemang.utils.BitmapUtil;
import com.lanvenix.lemang.utils.Utils;
import com.lanvenix.lemang.widget.LogoView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener, IDataEditor {
	private static final String TAG = "MyAccountActivity";
	
	/**
	 * Static so other screens can set it through setNeedRefresh without holding this activity;
	 * onResume reads it and then clears it.
	 */
	private static boolean sNeedRefreshOnResume = false;

	/**
	 * These double as indices into the two-item sex dialog and as keys for getSex, so 0 must stay
	 * the first listed item.
	 */
	private static final int SEX_TYPE_MALE = 0;
	private static final int SEX_TYPE_FEMALE = 1;

	/**
	 * Passed to startActivityForResultWithAnimation and matched again in onActivityResult.
	 */
	public static final int REQ_CODE_AUTH = 6;
	public static final int REQ_CODE_BIND_MOBILE = 7;

	private TextView mTvNickName;

	private TextView mTvName;

	private TextView mTvSex;

	private TextView mTvAuth;

	private TextView mTvCode;

	private TextView mTvSchool;

	private TextView mTvDepart;

	private TextView mTvPhoneNum;

	private TextView mTvQQ;

	private TextView mTvWeChat;

	private TextView mTvSignature;

	/**
	 * Path of the picked image, taken from the returned Uri; uploadPhoto does nothing while it is
	 * null.
	 */
	private String mFilePath;

	private RelativeLayout mRlUploadPhoto;
	private LogoView mLvPhoto;
	private ImageView mIvCode;

	private ImageView mIvPhoneNext;

	private LinearLayout mLlCode;
	private LinearLayout mLlPhoneNum;

	/**
	 * Decoded copy of the picked image, put into the photo view only after the upload succeeds.
	 */
	private Bitmap mUploadBmp;

	/**
	 * The last choice in the sex dialog; onDataEdited reads it again to update the cache once the
	 * server has accepted it.
	 */
	private int mSelectedSex = SEX_TYPE_MALE;

	/**
	 * One response holder shared by both async tasks; after a photo upload, changeUserPhoto reads
	 * mResponseStr from it.
	 */
	private HttpResponseData mHrd = new HttpResponseData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reload first and then clear, so one setNeedRefresh(true) gives exactly one refresh.
		if (sNeedRefreshOnResume) {
			loadUserInfo();
			sNeedRefreshOnResume = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLvPhoto != null) {
			mLvPhoto.destroy();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, whatever the request code.
		if (resultCode == RESULT_OK) {
			CurrentUser cu = CurrentUser.getInstance();
			UserData ud = cu.get();
			switch (requestCode) {
			// With no Intent or no Uri the pick is dropped and no upload starts.
			case REQ_CODE_SELECT_PIC:
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						mFilePath = uri.getPath();
					} else {
						return;
					}
				} else {
					return;
				}

				if (mFilePath != null) {
					// Decodes the image at the photo view's current size for the later preview,
					// then starts the upload.
					mUploadBmp = BitmapUtil.getLocalBitmap(true, mFilePath, 50, mLvPhoto.getWidth(),
							mLvPhoto.getHeight());
					uploadPhoto();
				}
				break;
			case REQ_CODE_AUTH:
				if (data != null) {
					// 认证成功
					mTvCode.setText(ud.mCode);
					mLlCode.setEnabled(false);
				}
				break;
			case REQ_CODE_BIND_MOBILE:
				// Shows the bound number from the cache and disables the row so binding cannot be
				// started again.
				if (data != null) {
					mTvPhoneNum.setText(ud.mCell);
					mLlPhoneNum.setEnabled(false);
				}
				break;
			}

		}
	}
	
	/**
	 * need refresh
	 * @param b
	 */
	public static void setNeedRefresh(boolean b){
		// Takes effect the next time this activity resumes.
		sNeedRefreshOnResume = b;
	}

	@Override
	protected void initView() {
		mTvNickName = (TextView) findViewById(R.id.tvNickname);
		mTvName = (TextView) findViewById(R.id.tvName);
		mTvAuth = (TextView) findViewById(R.id.tvAuth);
		mTvSex = (TextView) findViewById(R.id.tvSex);
		mTvCode = (TextView) findViewById(R.id.tvStudentId);

		mLlCode = (LinearLayout) findViewById(R.id.llStudentId);
		mIvCode = (ImageView) findViewById(R.id.ivStudentIdNext);

		mTvSchool = (TextView) findViewById(R.id.tvSchool);
		mTvDepart = (TextView) findViewById(R.id.tvCollege);
		mTvPhoneNum = (TextView) findViewById(R.id.tvPhoneNum);

		mLlPhoneNum = (LinearLayout) findViewById(R.id.llPhoneNum);
		mIvPhoneNext = (ImageView) findViewById(R.id.ivPhoneNext);

		mTvQQ = (TextView) findViewById(R.id.tvQQ);
		mTvWeChat = (TextView) findViewById(R.id.tvWechatNo);
		mLvPhoto = (LogoView) findViewById(R.id.lvPersonalPhoto);
		mTvSignature = (TextView) findViewById(R.id.tvSign);

		mRlUploadPhoto = (RelativeLayout) findViewById(R.id.rlUploadPhoto);
		mRlUploadPhoto.setOnClickListener(this);

		// Must come after the lookups above, because it writes into those views.
		loadUserInfo();

		LinearLayout llNickName = (LinearLayout) findViewById(R.id.llNickName);
		llNickName.setOnClickListener(this);

		LinearLayout llSignature = (LinearLayout) findViewById(R.id.llSignature);
		llSignature.setOnClickListener(this);

		LinearLayout llQQ = (LinearLayout) findViewById(R.id.llQQ);
		llQQ.setOnClickListener(this);

		LinearLayout llWeChatNo = (LinearLayout) findViewById(R.id.llWeChatNo);
		llWeChatNo.setOnClickListener(this);

		LinearLayout llSex = (LinearLayout) findViewById(R.id.llSex);
		llSex.setOnClickListener(this);

		LinearLayout llSchool = (LinearLayout) findViewById(R.id.llSchool);
		llSchool.setOnClickListener(this);

		LinearLayout llCollege = (LinearLayout) findViewById(R.id.llCollege);
		llCollege.setOnClickListener(this);

		// Deferred until the main message queue is idle, so the photo view's width is read later
		// than in initView itself; returning false removes the handler after one run.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				CurrentUser cu = CurrentUser.getInstance();
				UserData ud = cu.get();
				if (ud.mPhotoPath != null) {
					mLvPhoto.load(ud.mPhotoPath, mLvPhoto.getWidth(), true);
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the nickname, signature, QQ and WeChat rows use this Intent: they add an editor
		// type and break to the shared start call, while every other branch returns.
		Intent intent = new Intent(this, EditorActivity.class);

		switch (v.getId()) {
		case R.id.rlUploadPhoto:
		case R.id.lvPersonalPhoto:
			Utils.gotoChoosePicture(this, mLvPhoto.getWidth(), mLvPhoto.getHeight(), REQ_CODE_SELECT_PIC);
			return;
		case R.id.llNickName:
			intent.putExtra(INTENT_TYPE, EditorActivity.EDITOR_TYPE_PROFILE_NICK_NAME);
			break;
		case R.id.llSignature:
			intent.putExtra(INTENT_TYPE, EditorActivity.EDITOR_TYPE_PROFILE_SIGNATURE);
			break;
		case R.id.llSex:
			changeSex();
			return;
		case R.id.llSchool:
			changeSchool();
			return;
		// School and college rows open the same screen.
		case R.id.llCollege:
			changeSchool();
			return;
		case R.id.llQQ:
			intent.putExtra(INTENT_TYPE, EditorActivity.EDITOR_TYPE_PROFILE_QQ);
			break;
		case R.id.llWeChatNo:
			intent.putExtra(INTENT_TYPE, EditorActivity.EDITOR_TYPE_PROFILE_WECHAT_NO);
			break;
		default:
			return;
		}

		Utils.startActivityWithAnimation(this, intent);
	}

	private void changeSchool() {
		Intent intent = new Intent(this, EditPersonalSchoolInfoActivity.class);
		Utils.startActivityWithAnimation(this, intent);
	}

	private void changeSex() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);

		// Item order must match SEX_TYPE_MALE = 0 and SEX_TYPE_FEMALE = 1, because the dialog's
		// index is stored directly as the sex type.
		String[] items = { getString(R.string.male), getString(R.string.female) };

		// 一个单选项对话框，默认选择第一个
		ab.setSingleChoiceItems(items, SEX_TYPE_MALE, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mSelectedSex = which;

				// For example, picking the second item gives which = 1, getSex returns FEMALE, and
				// {"gender":"FEMALE"} is sent as a PUT of profile data for the user's id; the
				// result arrives in onDataEdited as Data.TYPE_PROFILE.
				AsyncDataEditor adp = new AsyncDataEditor(MyAccountActivity.this);
				adp.setHttpRespondData(mHrd);
				adp.setDataEditor(MyAccountActivity.this);
				adp.setEditorType(IDataEditor.TYPE_PUT);
				JSONObject sexObj = new JSONObject();
				try {
					sexObj.put("gender", getSex(mSelectedSex));
					adp.setJSONObject(sexObj);

					adp.setDataType(Data.TYPE_PROFILE);
					adp.execute(String.valueOf(CurrentUser.getInstance().get().mId));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dialog closes even when building the JSON fails.
				dialog.dismiss();
			}
		});
		ab.show();
	}

	/**
	 * Maps a sex type to the server's string; any value other than the two types gives an empty
	 * string.
	 */
	private String getSex(int sex) {
		String s = "";
		switch (sex) {
		case SEX_TYPE_FEMALE:
			s = "FEMALE";
			break;
		case SEX_TYPE_MALE:
			s = "MALE";
			break;
		}
		return s;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_my_account;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected int getTitle(int type) {
		return R.string.personal_info;
	}

	@Override
	protected void doRetry() {
	}

	@Override
	protected View getMainView() {
		return null;
	}

	/**
	 * Sends the picked file together with the cached full name, code and gender; the result comes
	 * back in onDataEdited as Data.TYPE_PERSONAL_PHOTO.
	 */
	private void uploadPhoto() {
		if (mFilePath != null) {
			AsyncUploadPhoto task = new AsyncUploadPhoto(this);
			task.setDataPutter(this);
			task.setFilePath(mFilePath);
			task.setHttpRespondData(mHrd);
			task.setDataType(Data.TYPE_PERSONAL_PHOTO);
			CurrentUser cu = CurrentUser.getInstance();
			UserData ud = cu.get();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("fullName", ud.mFullName);
				jsonObj.put("code", ud.mCode);
				jsonObj.put("gender", ud.mSex);
				task.setJSONObject(jsonObj);
				task.execute(String.valueOf(mId));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDataEdited(int statusCode, int dataType, int postType) {
		// In both branches status 0 counts as success and any other code as failure; the code is
		// also passed to the toast.
		switch (dataType) {
		case Data.TYPE_PERSONAL_PHOTO:
			String msg = getString(R.string.change);
			switch (statusCode) {
			case 0:
				msg += getString(R.string.success);
				// The cached photo path is updated before FragmentUser is flagged, so its refresh
				// sees the new value.
				changeUserPhoto();
				FragmentUser.setNeedRefresh(true);
				break;
			default:
				msg += getString(R.string.fail);
				break;
			}
			Utils.showToast(this, msg, statusCode);
			break;
		case Data.TYPE_PROFILE:
			msg = getString(R.string.edit);
			switch (statusCode) {
			case 0:
				msg += getString(R.string.success);
				// The cached user takes the new value once the server has accepted it.
				CurrentUser.getInstance().get().mSex = getSex(mSelectedSex);
				// Redraws the sex row from the updated cache, then saves the cached user.
				loadUserInfo();
				Utils.saveCurrentUser(this, CurrentUser.getInstance().get());
				FragmentUser.setNeedRefresh(true);
				break;
			default:
				msg += getString(R.string.fail);
				break;
			}
			Utils.showToast(this, msg, statusCode);
			break;
		}
	}

	private void changeUserPhoto() {
		// Stops any load the view has in progress, then shows the bitmap that was decoded when the
		// image was picked.
		mLvPhoto.cancel();
		mLvPhoto.setImageBitmap(mUploadBmp);
		CurrentUser cu = CurrentUser.getInstance();
		UserData ud = cu.get();
		// The new photo path is a fixed prefix followed by the server's response string;
		// mbPhotoChanged marks the change on the shared user.
		ud.mPhotoPath = "http://api.example:8080/quickstart/resources" + mHrd.mResponseStr;
		cu.mbPhotoChanged = true;
	}

	@Override
	public void showDataEditProgress(int type) {
	}

	@Override
	public void hideDataEditProgress(int type) {
	}

	@Override
	protected void clear() {
	}

	/**
	 * A null field leaves its row's current text in place, and a sex value other than MALE or
	 * FEMALE leaves the sex row unchanged.
	 */
	private void loadUserInfo() {
		CurrentUser cu = CurrentUser.getInstance();
		UserData ud = cu.get();
		if (ud.mUniversity != null)
			mTvSchool.setText(ud.mUniversity);
		if (ud.mDepart != null)
			mTvDepart.setText(ud.mDepart);
		if (ud.mSex != null) {
			if (ud.mSex.equals("MALE")) {
				mTvSex.setText(R.string.male);
			} else if (ud.mSex.equals("FEMALE")) {
				mTvSex.setText(R.string.female);
			}
		}
		if (ud.mName != null)
			mTvName.setText(ud.mName);
		// Any other status leaves the row as it is.
		switch (ud.mAuthStatus) {
		// Not authenticated and failed are handled the same way: the arrow is shown and the row
		// opens the authentication screen.
		case UserData.AUTH_TYPE_NOT_AUTHED:
		case UserData.AUTH_TYPE_FAILURE:
			mTvAuth.setText(R.string.not_auth_user);
			mIvCode.setVisibility(View.VISIBLE);
			handleNotAuth();
			break;
		// While authentication is pending, the row is disabled and its arrow is hidden.
		case UserData.AUTH_TYPE_AUTHING:
			mTvAuth.setText(R.string.authing_user);
			mLlCode.setEnabled(false);
			mTvCode.setText(R.string.authing);
			mIvCode.setVisibility(View.INVISIBLE);
			break;
		case UserData.AUTH_TYPE_AUTHED:
			mTvAuth.setText(R.string.auth_user);
			if (ud.mCode != null)
				mTvCode.setText(ud.mCode);
			mLlCode.setEnabled(false);
			mIvCode.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}

		if (ud.mNickName != null)
			mTvNickName.setText(ud.mNickName);

		// Once a mobile is bound, the row is disabled and its arrow hidden; otherwise the row
		// opens the binding screen.
		if (ud.mbBindMobile) {
			if (ud.mCell != null)
				mTvPhoneNum.setText(ud.mCell);
			mLlPhoneNum.setEnabled(false);
			mIvPhoneNext.setVisibility(View.INVISIBLE);
		} else {
			handleNotBindMobile();
		}

		if (ud.mQQ != null)
			mTvQQ.setText(ud.mQQ);

		if (ud.mWeChatNo != null)
			mTvWeChat.setText(ud.mWeChatNo);

		if (ud.mDesc != null)
			mTvSignature.setText(ud.mDesc);

	}

	/**
	 * The click listener is attached only here, so the code row opens authentication only in the
	 * not-authenticated and failed states.
	 */
	private void handleNotAuth() {
		mTvCode.setText(R.string.not_auth);
		mLlCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoAuth();
			}
		});
	}

	private void handleNotBindMobile() {
		// Reuses the not_auth string as the placeholder for the phone row.
		mTvPhoneNum.setText(R.string.not_auth);
		mIvPhoneNext.setVisibility(View.VISIBLE);
		mLlPhoneNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoBindMobile();
			}
		});
	}

	protected void gotoBindMobile() {
		Intent intent = new Intent(this, BindMobileActivity.class);
		// The result returns to onActivityResult under REQ_CODE_BIND_MOBILE.
		Utils.startActivityForResultWithAnimation(this, intent, REQ_CODE_BIND_MOBILE);
	}

	protected void gotoAuth() {
		Intent intent = new Intent(this, AuthenticationActivity.class);
		// Passes the cached user's id as the "id" extra; the result returns under REQ_CODE_AUTH.
		intent.putExtra("id", CurrentUser.getInstance().get().mId);
		Utils.startActivityForResultWithAnimation(this, intent, REQ_CODE_AUTH);
	}
}
