/*
 * Sign-in screen. On creation it starts a load whose TYPE_USER_NAME result fills the account
 * field. login validates the fields and runs a user search with the typed name and password;
 * onDataLoaded treats a non-empty result as success, hands the parsed user to CurrentUser, posts
 * device info and returns RESULT_OK. Registration and password reset start here too, and the two
 * progress dialogs follow the loader and editor callbacks.
 */
package com.lanvenix.lemang.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.fragment.FragmentUser;
import com.lanvenix.lemang.getter.AsyncDataLoader;
import com.lanvenix.lemang.getter.AsyncSearchResultGetter;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.HttpResponseData;
import com.lanvenix.lemang.model.SearchResultData;
import com.lanvenix.lemang.model.UserData;
import com.lanvenix.lemang.model.UserNameData;
import com.lanvenix.lemang.poster.AsyncDataEditor;
import com.lanvenix.lemang.querycondition.UserLoginQueryCondition;
import com.lanvenix.lemang.utils.Utils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, IDataEditor{

	/**
	 * Request code for RegisterActivity; its result carries the new account's name, id and
	 * password.
	 */
	public static final int REQUEST_REGISTER = 0;
	
	private static final String TAG = "LoginActivity";
	
	/**
	 * Filled by the search getter; only the first entry is read on success.
	 */
	private List<Data> mSearchResultList = new LinkedList<Data>();
	
	private EditText mLoginAccount = null;
	private EditText mLoginPwd = null;
	
	private Button mLoginBtn = null;
	private Button mRegisterBtn = null;
	private Button mForgotPwd = null;
	private ImageView mLoginLogo = null;
	private String mPwd;
	private String mUserName;
	private long mId;
	
	private ProgressDialog mProgressDlg;
	/**
	 * mLoginProgressDlg covers sign-in and is made up front; mProgressDlg covers editor requests
	 * and is made on first use.
	 */
	private ProgressDialog mLoginProgressDlg;
	
	private AsyncDataLoader mLoginTask;
	private UserNameData mUnd = new UserNameData();
	private AsyncSearchResultGetter mLoginUserInfoGetter;
	private HttpResponseData mHrd = new HttpResponseData();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoginTask = new AsyncDataLoader(this);
		mLoginTask.setData(mUnd);
		mLoginTask.setDataLoader(this);
		mLoginTask.setNeedShowProgress(false);
		// The loaded name lands in mUnd, which onDataLoaded copies into the account field for
		// TYPE_USER_NAME.
		mLoginTask.execute(0L);
		
		mLoginProgressDlg = new ProgressDialog(this);
		mLoginProgressDlg.setMessage(getString(R.string.logging_in));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing cancels the name load and, if one was started, the sign-in search;
		// mLoginUserInfoGetter stays null until the first login.
		mLoginTask.cancel(true);
		if(mLoginUserInfoGetter != null) {
			mLoginUserInfoGetter.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case REQUEST_REGISTER:
				// After registering, both fields are filled from the result and sign-in starts at
				// once; a missing userId becomes -1.
				mUserName = data.getStringExtra("userName");
				mId = data.getLongExtra("userId", -1);
				mPwd = data.getStringExtra("pwd");
				mLoginAccount.setText(mUserName);
				mLoginPwd.setText(mPwd);
				login();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_login;
	}

	@Override
	protected void initView() {
		mLoginAccount = (EditText) findViewById(R.id.etAccount);
		mLoginPwd = (EditText) findViewById(R.id.etPassword);
		mLoginBtn = (Button) findViewById(R.id.btLogin);
		mRegisterBtn = (Button) findViewById(R.id.btRegister);
		mLoginBtn.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
		mForgotPwd = (Button)findViewById(R.id.btForgetPwd);
		mForgotPwd.setOnClickListener(this);
	}


	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btForgetPwd:
			forgotPwd();
			break;
		case R.id.btLogin:
			login();
			break;
		case R.id.btRegister:
			Intent intent = new Intent(this, RegisterActivity.class);
			Utils.startActivityForResultWithAnimation(this, intent, REQUEST_REGISTER);
			break;
		default:
			break;
		}
	}
	
	private void forgotPwd() {
		AsyncDataEditor ade = new AsyncDataEditor(this);
		ade.setDataType(Data.TYPE_FORGOT_PWD);
		ade.setEditorType(IDataEditor.TYPE_PUT);
		ade.setDataEditor(this);
		ade.setHttpRespondData(mHrd);
		// The id held by CurrentUser is used only when the typed account is its login name; else -1.
		UserData ud = CurrentUser.getInstance().get();
		long id = mLoginAccount.getText().toString().equals(ud.mLoginName) ? ud.mId : -1;
		// The id is sent as a decimal string, so an account that does not match sends "-1".
		String[] params = new String[] { "user", "user", String.valueOf(id) };
		ade.execute(params);
	}
	
	private void login() {
		if (checkInput()) {
			mLoginProgressDlg.show();
			CurrentUser cu = CurrentUser.getInstance();
			// The current user takes the login name from the reply, once the server has confirmed
			// the account.
			cu.login();
			// The typed password is kept in mPwd because the user parsed on success is built with
			// it.
			mPwd = mLoginPwd.getText().toString();
			getUserInfo(mLoginAccount.getText().toString());
		}
	}
	
	/**
	 * Get user info by login username
	 * @param userName the user's account
	 */
	private void getUserInfo(String userName) {
		
		// Cleared first so results from an earlier attempt cannot count as a match for this one.
		mSearchResultList.clear();
		mLoginUserInfoGetter = new AsyncSearchResultGetter(this);
		mLoginUserInfoGetter.setDataLoader(this);
		mLoginUserInfoGetter.setDataList(mSearchResultList);
		
		UserLoginQueryCondition qc = new UserLoginQueryCondition();
		qc.mLoginName = userName;
		qc.mPwd = mLoginPwd.getText().toString();
		mLoginUserInfoGetter.setQueryCondition(qc);
		mLoginUserInfoGetter.start();
	}
	
	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		super.onDataLoaded(bComplete, dataType);
		
		// Any incomplete load, of either type, only dismisses the sign-in dialog.
		if (!bComplete) {
			mLoginProgressDlg.dismiss();
		} else {
			switch (dataType) {
			
			case Data.TYPE_SEARCH_RESULT:
				
				int count = mSearchResultList.size();
				// An empty result is reported as an account error and the screen stays open.
				if(count == 0) {
					accountError();
					mLoginProgressDlg.dismiss();
				} else {
					mLoginProgressDlg.dismiss();
					SearchResultData srd = (SearchResultData)mSearchResultList.get(0);
					
					try {
						// mSearchResult must be a JSON object; malformed text lands in the catch
						// and is reported like a wrong account.
						JSONObject jo = new JSONObject(srd.mSearchResult);
						UserData ud = CurrentUser.getInstance().get();
						ud.clone(Utils.parseUserData(jo, mPwd));
						FragmentUser.setNeedRefresh(true);
						collectUserDeviceInfo();
						
						// An empty intent with RESULT_OK is the only success signal returned to
						// the caller.
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
						
					} catch(JSONException e) {
						e.printStackTrace();
						mLoginProgressDlg.dismiss();
						accountError();
					}
				}
				break;
			case Data.TYPE_USER_NAME:
				mLoginAccount.setText(mUnd.mName);
				break;
			default:

				break;
			}
		}
	}
	
	private void collectUserDeviceInfo() {
		AsyncDataEditor ade = new AsyncDataEditor(this);
		ade.setDataEditor(this);
		ade.setDataType(Data.TYPE_DEVICE_INFO);
		ade.setEditorType(IDataEditor.TYPE_POST);
		// Device info goes out as a POST after sign-in; any completion reported to onDataEdited as
		// TYPE_DEVICE_INFO falls to default, so nothing is shown.
		ade.setJSONObject(Utils.getDeviceInfo(this));
		ade.execute("");
	}
	
	@Override
	protected int getTitle(int type) {
		return R.string.login;
	}

	@Override
	protected void doRetry() {
		
	}

	@Override
	protected View getMainView() {
		return null;
	}
	
	/**
	 * Check empty or null field's content
	 */
	private  boolean checkInput() {
		// Checks the account first and shows at most one toast: with both fields empty, only the
		// account prompt appears.
		boolean result = true;
		String toastText;
		String strAccount = mLoginAccount.getText().toString();

		if (strAccount == null || strAccount.isEmpty()) {
			result = false;
			toastText = getString(R.string.inputaccount);
			Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
		} else {
			String strPwd = mLoginPwd.getText().toString();

			if (strPwd == null || strPwd.isEmpty()) {
				result = false;
				toastText = getString(R.string.inputpassword);
				Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
			}
		}

		return result;
	}
	
	private void accountError() {
		String toastText = getString(R.string.account_error);
		Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
		return;
	}

	@Override
	protected void clear() {
		
	}

	@Override
	public void showDataEditProgress(int type) {
		// Created on the first request and reused for later ones.
		if(mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(this);
			mProgressDlg.setMessage(getString(R.string.processing));
		}
		mProgressDlg.show();
	}

	@Override
	public void onDataEdited(int statusCode, int dataType, int editType) {
		switch(dataType) {
		case Data.TYPE_FORGOT_PWD : {
			String msg = getString(R.string.reset_pwd);
			// Status 0 is success. Any other status shows the reset_pwd text with fail, unless the
			// reply holds a message field, which then replaces the whole text; for example
			// {"message":"X"} shows just X.
			switch(statusCode) {
			case 0:
				msg += getString(R.string.success);
				break;
			default:
				msg += getString(R.string.fail);
				if(mHrd.mResponseStr != null) {
					try {
						JSONObject jo = new JSONObject(mHrd.mResponseStr);
						// optString with a null fallback gives null when the key is absent, so the
						// default text stays.
						String strMsg = jo.optString("message", null);
						if(strMsg != null) {
							msg = strMsg;
						}
					} catch(JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			Utils.showToast(this, msg, Toast.LENGTH_SHORT);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void hideDataEditProgress(int type) {
		// Null until showDataEditProgress first ran, hence the check.
		if(mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
	}
}
