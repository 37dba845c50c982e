/*
 * Binds a phone number to the current user in two steps. Sending the code starts a 60-second
 * countdown on the send button and a PUT request whose reply text lands in mHrdAuthMms. Binding
 * first checks that the typed code equals that reply and that the number is unchanged since the
 * code was sent, then sends a second PUT. Both requests report back, chosen by data type, through
 * onDataEdited and the show and hide progress callbacks. On a successful bind the cached current
 * user is updated and saved, and the number is returned to the caller.
 */
package com.lanvenix.lemang.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.fragment.FragmentUser;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.HttpResponseData;
import com.lanvenix.lemang.model.UserData;
import com.lanvenix.lemang.poster.AsyncDataEditor;
import com.lanvenix.lemang.utils.Utils;

/**
 * 类描述：绑定手机界面
 */
public class BindMobileActivity extends BaseActivity implements IDataEditor, View.OnClickListener {
	private static final String TAG = "BindMobileActivity";
	private AsyncDataEditor mAdeSendAuthMms;
	private AsyncDataEditor mAdeBindMobile;
	/**
	 * Filled by the send-code request; its mResponseStr is what checkInputForBindMobile compares
	 * the typed code against.
	 */
	private HttpResponseData mHrdAuthMms = new HttpResponseData();
	private HttpResponseData mHrdBindMobile = new HttpResponseData();
	private EditText mEtPhoneNum;
	private EditText mEtAuthNum;
	private String mPhoneNum;
	/**
	 * The number the last code was sent to, so a code no longer passes once the number field has
	 * been changed.
	 */
	private String mAuthPhoneNum;
	private String mAuthNum;
	private ProgressDialog mSendAuthMmsProgressDlg;
	private ProgressDialog mBindMobileProgressDlg;
	private Button mBtSendAuthMms;
	private String mSendAuthMmsHintText;
	//发送短信倒计时时间
	private int mLeftTime;
	private static final int SEND_SMS_TIME_SPAN = 60;
	private Handler mTimerHandler = new TimerHandler();
	public static final String INTENT_MOBILE_NUM = "mobileNum";
	
	private class TimerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Empty messages carry arg1 0, so every tick takes this branch. Ticks come one second
			// apart: starting from 60 the button shows 59, then 58 and so on, and at 0 it is
			// enabled again with its original text and no further tick is posted.
			switch (msg.arg1) {
			case 0:
				--mLeftTime;
				String hintTxt = mSendAuthMmsHintText 
								+ "(" + mLeftTime + ")";
				mBtSendAuthMms.setText(hintTxt);
				if (mLeftTime == 0) {
					mBtSendAuthMms.setEnabled(true);
					mBtSendAuthMms.setTextColor(getResources().getColor(R.color.style_color));
					mBtSendAuthMms.setText(mSendAuthMmsHintText);
				} else {
					mTimerHandler.sendEmptyMessageDelayed(0, 1000);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the bind request is cancelled on stop; the send-code request is left to finish.
		if (null != mAdeBindMobile) {
			mAdeBindMobile.cancel(true);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick, so the handler no longer touches the button after destroy.
		mTimerHandler.removeMessages(0);
		if (null != mSendAuthMmsProgressDlg) {
			mSendAuthMmsProgressDlg.dismiss();
		}
		if (null != mBindMobileProgressDlg) {
			mBindMobileProgressDlg.dismiss();
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_bind_mobile_phone;
	}

	@Override
	protected void initView() {
		ImageButton ibFinish = (ImageButton) findViewById(R.id.btDone);
		ibFinish.setVisibility(View.VISIBLE);
		ibFinish.setOnClickListener(this);
		
		mEtPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
		mEtAuthNum = (EditText) findViewById(R.id.etAuthCode);
		setEditorAttribute();
		mBtSendAuthMms = (Button) findViewById(R.id.btSendAuthMms);
		mBtSendAuthMms.setOnClickListener(this);
		// Kept so the countdown can append "(n)" to the label and restore it afterwards.
		mSendAuthMmsHintText = mBtSendAuthMms.getText().toString();
	}
	/**
	 * 设置编辑框输入属性
	 */
	private void setEditorAttribute() {
		// Both fields accept only the digits 0 to 9.
		String digits = "0123456789";
		if (null != mEtPhoneNum) {
			mEtPhoneNum.setKeyListener(DigitsKeyListener.getInstance(digits));
		}
		if (null != mEtAuthNum) {
			mEtAuthNum.setKeyListener(DigitsKeyListener.getInstance(digits));
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	protected int getTitle(int type) {
		return R.string.bind_mobile;
	}

	@Override
	protected void doRetry() {
	}

	@Override
	protected View getMainView() {
		return null;
	}
	
	@Override
	public void onDataEdited(int statusCode, int dataType, int postType) {
		
		switch (dataType) {
		case Data.TYPE_SEND_AUTH_MMS:
			checkStatusForSendAuthMms(statusCode);
			break;
		case Data.TYPE_BIND_MOBILE:
			checkStatusForBindMobile(statusCode);
			break;

		}
	}

	/**
	 * 绑定手机
	 * @param statusCode
	 */
	private void checkStatusForBindMobile(int statusCode) {
		String toastText = getString(R.string.bind_mobile);
		switch (statusCode) {
		// Status 0 is success; any other value counts as failure.
		case 0:
			toastText += getString(R.string.success);
			break;
		default:
			toastText += getString(R.string.fail);
			break;
		}
		Utils.showToast(BindMobileActivity.this, toastText, Toast.LENGTH_SHORT);
		if (statusCode == 0) {
			// On success the user fragment is flagged to refresh, and the cached user gets the new
			// number and the bind flag and is saved. The number then goes back to the caller as
			// INTENT_MOBILE_NUM before the screen closes.
			String strCell = mEtPhoneNum.getText().toString();
			//手机号码写入文件
			FragmentUser.setNeedRefresh(true);
			UserData ud = CurrentUser.getInstance().get();
			ud.mCell = strCell;
			ud.mbBindMobile = true;
			Utils.saveCurrentUser(BindMobileActivity.this, ud);
			Intent intent = new Intent();
			intent.putExtra(INTENT_MOBILE_NUM, mEtPhoneNum.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 发送验证短信
	 * @param statusCode
	 */
	private void checkStatusForSendAuthMms(int statusCode) {
		String toastText = getString(R.string.send_auth_mms);
		switch (statusCode) {
		case 0:
			toastText += getString(R.string.success);
			break;
		default:
			toastText += getString(R.string.fail);
			break;
		}
		Utils.showToast(BindMobileActivity.this, toastText, Toast.LENGTH_SHORT);
	}

	@Override
	public void showDataEditProgress(int type) {
		switch (type) {
		case Data.TYPE_SEND_AUTH_MMS:
			// Each dialog is created once and reused for later requests of the same type.
			if (mSendAuthMmsProgressDlg == null) {
				mSendAuthMmsProgressDlg = new ProgressDialog(BindMobileActivity.this);
				mSendAuthMmsProgressDlg.setMessage(getString(R.string.sending_auth_mms));
			}
			mSendAuthMmsProgressDlg.show();
			break;
		case Data.TYPE_BIND_MOBILE:
			if (mBindMobileProgressDlg == null) {
				mBindMobileProgressDlg = new ProgressDialog(BindMobileActivity.this);
				mBindMobileProgressDlg.setMessage(getString(R.string.binding_mobile));
			}
			mBindMobileProgressDlg.show();
			break;
		}
	}

	@Override
	public void hideDataEditProgress(int type) {
		switch (type) {
		case Data.TYPE_SEND_AUTH_MMS:
			if (null != mSendAuthMmsProgressDlg) {
				mSendAuthMmsProgressDlg.dismiss();
			}
			break;
		case Data.TYPE_BIND_MOBILE:
			if (null != mBindMobileProgressDlg) {
				mBindMobileProgressDlg.dismiss();
			}
			break;
		}
	}

	@Override
	protected void clear() {
	}

	/**
	 * 检查将要发送验证短信的输入
	 */
	protected boolean checkInputForAuthMms() {
		boolean bPassed = false;
		mPhoneNum = mEtPhoneNum.getText().toString();
		if (null == mPhoneNum
			|| mPhoneNum.isEmpty()) {
			String toastText = getString(R.string.please_enter) + getString(R.string.phone_num);
			Utils.showToast(BindMobileActivity.this, toastText, Toast.LENGTH_SHORT);
		} else {
			bPassed = true;
		}
		return bPassed;
	}
	/**
	 * 检查将要绑定手机的输入
	 */
	protected boolean checkInputForBindMobile() {
		boolean bPassed = false;
		mPhoneNum = mEtPhoneNum.getText().toString();
		if (null == mPhoneNum
			|| mPhoneNum.isEmpty()) {
			String toastText = getString(R.string.please_enter) + getString(R.string.phone_num);
			Utils.showToast(BindMobileActivity.this, toastText, Toast.LENGTH_SHORT);
		} else {
			// To pass, the code must be non-empty and equal to the last send-code reply, and the
			// number must equal mAuthPhoneNum. A code sent to number A and then entered with
			// number B in the field gets the wrong-code hint. Before any code has been sent,
			// mAuthPhoneNum is null, so this check fails.
			mAuthNum = mEtAuthNum.getText().toString();
			if (null == mAuthNum
				|| mAuthNum.isEmpty()) {
				String toastText = getString(R.string.please_enter_auth_code);
				Utils.showToast(BindMobileActivity.this, toastText, Toast.LENGTH_SHORT);
			} else if (null != mHrdAuthMms.mResponseStr
						&& mAuthNum.equals(mHrdAuthMms.mResponseStr)
						&& mPhoneNum.equals(mAuthPhoneNum)) {
				bPassed = true;
			} else {
				String toastText = getString(R.string.wrong_auth_code_hint);
				Utils.showToast(BindMobileActivity.this, toastText, Toast.LENGTH_SHORT);
			}
		}
		return bPassed;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btSendAuthMms:
			doSendAuthMms();
			break;
		case R.id.btDone:
			doBindMobile();
			break;
		}
	}
	/**
	 * 发送验证短信
	 */
	private void doSendAuthMms() {
		if (checkInputForAuthMms()) {
			// The countdown starts as soon as the input passes, before the result of the request
			// is known, and runs for the full SEND_SMS_TIME_SPAN seconds whatever the outcome.
			mBtSendAuthMms.setEnabled(false);
			mBtSendAuthMms.setTextColor(getResources().getColor(R.color.white));
			mLeftTime = SEND_SMS_TIME_SPAN;
			String hintTxt = mSendAuthMmsHintText 
							+ "(" + mLeftTime + ")";
			mBtSendAuthMms.setText(hintTxt);
			mTimerHandler.sendEmptyMessageDelayed(0, 1000);
			mAdeSendAuthMms = new AsyncDataEditor(BindMobileActivity.this);
			mAdeSendAuthMms.setHttpRespondData(mHrdAuthMms);
			mAdeSendAuthMms.setDataType(Data.TYPE_SEND_AUTH_MMS);
			mAdeSendAuthMms.setDataEditor(BindMobileActivity.this);
			mAdeSendAuthMms.setEditorType(IDataEditor.TYPE_PUT);
			// Recorded before the request runs, so the bind check ties the code to this number.
			mAuthPhoneNum = mPhoneNum;
			// The request arguments are the current user's id followed by the phone number.
			String[] userInfo = new String[] {String.valueOf(CurrentUser.getInstance().get().mId), mPhoneNum};
			mAdeSendAuthMms.execute(userInfo);
		}
	}
	/**
	 * 绑定电话号码操作
	 */
	protected void doBindMobile() {
		if (checkInputForBindMobile()) {
			mAdeBindMobile = new AsyncDataEditor(BindMobileActivity.this);
			mAdeBindMobile.setHttpRespondData(mHrdBindMobile);
			mAdeBindMobile.setDataEditor(BindMobileActivity.this);
			mAdeBindMobile.setDataType(Data.TYPE_BIND_MOBILE);
			mAdeBindMobile.setEditorType(IDataEditor.TYPE_PUT);
			// Same argument order as the send-code request: user id first, then the number.
			String[] phoneNums = new String[] {String.valueOf(CurrentUser.getInstance().get().mId), mPhoneNum};
			mAdeBindMobile.execute(phoneNums);
		}
	}

}
