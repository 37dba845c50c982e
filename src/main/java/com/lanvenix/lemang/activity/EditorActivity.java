/*
 * Single-field editor for one profile value (nickname, signature, QQ or WeChat number) or for a
 * feedback message, chosen by the inherited mType. initView wires the done button and sets up the
 * EditText for that type, prefilling it from the cached current user. On done, checkInput captures
 * the text into mContent, and doEditPersonalInfo sends a PUT whose body, payload string and data
 * type come from three per-type helpers. A status 0 reply updates and saves the cached user for
 * profile types, or only confirms for feedback, and then closes the screen.
 */
package com.lanvenix.lemang.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class EditorActivity extends BaseActivity implements IDataEditor{

	/**
	 * The same values select the title, field name, input rules, JSON key and data type in the
	 * switches below.
	 */
	public static final int EDITOR_TYPE_PROFILE_NICK_NAME = 0;
	public static final int EDITOR_TYPE_PROFILE_SIGNATURE = 1;
	public static final int EDITOR_TYPE_PROFILE_QQ = 2;
	public static final int EDITOR_TYPE_PROFILE_WECHAT_NO = 3;
	public static final int EDITOR_TYPE_FEEDBACK = 4;
	private String mContent;
	private EditText mEditor;
	private TextView mTvHint;
	/**
	 * Response holder handed to each request through setHttpRespondData.
	 */
	private HttpResponseData mHrd = new HttpResponseData();	
	private AsyncDataEditor mAdp;
	private static final String TAG = "EditProfileActivity";
	private ProgressDialog mProgressDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_edit_my_profile;
	}

	@Override
	protected int getTitle(int type) {
		
		int titleRes;
		
		switch (type) {
		case EDITOR_TYPE_PROFILE_NICK_NAME:
			titleRes = R.string.edit_nickname;
			break;
		case EDITOR_TYPE_PROFILE_SIGNATURE:
			titleRes = R.string.edit_signature;
			break;
		case EDITOR_TYPE_PROFILE_QQ:
			titleRes = R.string.edit_qq;
			break;
		case EDITOR_TYPE_PROFILE_WECHAT_NO:
			titleRes = R.string.edit_wechat_no;
			break;
		case EDITOR_TYPE_FEEDBACK:
			titleRes = R.string.feedback;
			break;
		default:
			titleRes = R.string.empty_place_holder;
			break;
		}
		return titleRes;
	}
	
	/**
	 * Maps the type to the field's display name, which checkInput uses in its "please enter"
	 * toast. Unknown types fall back to a placeholder string.
	 */
	private int getContentName(int type) {
		
		int nameRes;
		
		switch (type) {
		case EDITOR_TYPE_PROFILE_NICK_NAME:
			nameRes = R.string.nickname;
			break;
		case EDITOR_TYPE_PROFILE_SIGNATURE:
			nameRes = R.string.signature;
			break;
		case EDITOR_TYPE_PROFILE_QQ:
			nameRes = R.string.qq;
			break;
		case EDITOR_TYPE_PROFILE_WECHAT_NO:
			nameRes = R.string.wechat_no;
			break;
		case EDITOR_TYPE_FEEDBACK:
			nameRes = R.string.your_feedback;
			break;
		default:
			nameRes = R.string.empty_place_holder;
			break;
		}
		
		return nameRes;
	}

	@Override
	protected void initView() {
		
		ImageButton ibFinish = (ImageButton) findViewById(R.id.btDone);
		ibFinish.setVisibility(View.VISIBLE);
		ibFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doEditPersonalInfo();
			}
		});
		
		mEditor = (EditText) findViewById(R.id.etContent);
		mTvHint = (TextView) findViewById(R.id.tvHint);
		
		setEditorAttribute();
		
		// Created up front so that showDataEditProgress and hideDataEditProgress can use it
		// without a null check.
		mProgressDlg = new ProgressDialog(this);

	}
	
	private void setEditorAttribute() {
		
		if (mEditor != null) {
			
			String hint = getString(R.string.please_enter_your_content_wanted_modify);
			// -1 means no length limit; only nickname (15), signature (30) and feedback (150) set
			// one. For example, a nickname gets a 15-character LengthFilter and the hint gains the
			// limit 15. QQ and WeChat keep -1, so no filter is applied and tvHint is left
			// unchanged.
			int maxLength = -1;
			
			UserData ud = CurrentUser.getInstance().get();
			
			switch (mType) {
			
			case EDITOR_TYPE_PROFILE_NICK_NAME:
				maxLength = 15;
				mEditor.setSingleLine(true);
				mEditor.setText(ud.mNickName);
				break;
			case EDITOR_TYPE_PROFILE_SIGNATURE:
				maxLength = 30;
				mEditor.setMaxLines(2);
				mEditor.setMinLines(2);
				mEditor.setText(ud.mDesc);
				break;

			case EDITOR_TYPE_PROFILE_QQ:
				mEditor.setText(ud.mQQ);
				// DigitsKeyListener limits keyboard input to these ten characters.
				String digits = "0123456789";
				mEditor.setKeyListener(DigitsKeyListener.getInstance(digits));
				mEditor.setSingleLine(true);
				break;
			case EDITOR_TYPE_PROFILE_WECHAT_NO:
				mEditor.setText(ud.mWeChatNo);
				digits = "0123456789";
				mEditor.setKeyListener(DigitsKeyListener.getInstance(digits));
				mEditor.setSingleLine(true);
				break;	
			case EDITOR_TYPE_FEEDBACK:
				hint = getString(R.string.please_enter_your_feedback);
				maxLength = 150;
				mEditor.setMaxLines(4);
				mEditor.setMinLines(4);
				break;
			default:
				break;
			}
			
			if (maxLength != -1) {
				mEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
				hint += "（最多" + maxLength + "个字符）";
				mTvHint.setText(hint);
			}
			
		}
		
	}
	
	/**
	 * Cancels any request still pending when the screen is paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mAdp != null) {
			mAdp.cancel(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses the dialog so it is not left attached to a destroyed activity.
		super.onDestroy();
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
	}
	
	/**
	 * Runs only when checkInput accepts the text. checkInput also fills mContent, which the JSON
	 * helpers read, so it must come first.
	 */
	protected void doEditPersonalInfo() {
		
		if (checkInput()) {
			
			try {
				
				mAdp = new AsyncDataEditor(this);
				mAdp.setHttpRespondData(mHrd);
				mAdp.setDataEditor(this);
				mAdp.setEditorType(IDataEditor.TYPE_PUT);
				// Profile types send a JSON object, which replaces the null string. Feedback sends
				// the raw text, which the null object keeps.
				mAdp.setString(getSendStringByType(mType));
				mAdp.setJSONObject(getJsonObjectByType(mType));
				mAdp.setDataType(getDataType(mType));
				// The current user's id is passed as the request argument.
				mAdp.execute(String.valueOf(CurrentUser.getInstance().get().mId));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
		
	}
	
	/**
	 * Wraps mContent under one key per profile type; feedback and unknown types get null instead.
	 */
	private JSONObject getJsonObjectByType(int type) throws JSONException {
		
		JSONObject obj = new JSONObject();
		
		switch (type) {
		case EDITOR_TYPE_PROFILE_NICK_NAME:
			obj.put("nickName", mContent);
			break;
		case EDITOR_TYPE_PROFILE_SIGNATURE:
			obj.put("signature", mContent);
			break;
		case EDITOR_TYPE_PROFILE_QQ:
			obj.put("QQ", mContent);
			break;
		case EDITOR_TYPE_PROFILE_WECHAT_NO:
			obj.put("WECHAT", mContent);
			break;
		default:
			obj = null;
			break;
		}
		
		return obj;
	}
	
	/**
	 * Only feedback sends its text as a plain string, read again from the editor rather than from
	 * mContent.
	 */
	private String getSendStringByType(int type) {
		
		String sendString;
		
		switch (type) {
		case EDITOR_TYPE_FEEDBACK:
			sendString = mEditor.getText().toString();
			break;
		default:
			sendString = null;
			break;
		}
		
		return sendString;
		
	}
	
	private int getDataType(int type) {
		
		// Nickname, signature and any unknown type fall back to TYPE_PROFILE.
		int dataType = Data.TYPE_PROFILE;
		
		switch (type) {
		case EDITOR_TYPE_PROFILE_QQ:
		case EDITOR_TYPE_PROFILE_WECHAT_NO:
			dataType = Data.TYPE_CONTACTS;
			break;
		case EDITOR_TYPE_FEEDBACK:
			dataType = Data.TYPE_FEEDBACK;
			break;
		default:
			break;
		}
		return dataType;
	}
	
	/**
	 * Writes mContent into the matching field of the cached user and saves it. For feedback or
	 * unknown types no field changes, but the user is still saved.
	 */
	private void updatePersonalInfo(int type) {
		CurrentUser cu = CurrentUser.getInstance();
		UserData ud = cu.get();
		switch (type) {
		case EDITOR_TYPE_PROFILE_NICK_NAME:
			ud.mNickName = mContent;
			break;
		case EDITOR_TYPE_PROFILE_SIGNATURE:
			ud.mDesc = mContent;
			break;
		case EDITOR_TYPE_PROFILE_QQ:
			ud.mQQ = mContent;
			break;
		case EDITOR_TYPE_PROFILE_WECHAT_NO:
			ud.mWeChatNo = mContent;
			break;
		default:
			break;
		}
		Utils.saveCurrentUser(this, ud);
	}
	
	@Override
	protected void initData() {
		
		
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
		
		// Status 0 means success and any other value means failure. dataType and postType are not
		// read; mType chooses between update and commit wording.
		switch (statusCode) {
		case 0:
			String toastText = null;
			if (mType != EDITOR_TYPE_FEEDBACK) {
				toastText = getString(R.string.update) + getString(R.string.success);
				Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
				MyAccountActivity.setNeedRefresh(true);
				FragmentUser.setNeedRefresh(true);
				updatePersonalInfo(mType);
			} else {
				toastText = getString(R.string.commit) + getString(R.string.success);
				Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
			}
			
			finish();
			break;
		default:
			if (mType != EDITOR_TYPE_FEEDBACK) {
				toastText = getString(R.string.update) + getString(R.string.fail);
				Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
			} else {
				toastText = getString(R.string.commit) + getString(R.string.fail);
				Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
			}
			break;
		}

	}
	
	@Override
	public void showDataEditProgress(int type) {
		mProgressDlg.setMessage(getString(R.string.commiting));
		mProgressDlg.show();		
	}

	@Override
	public void hideDataEditProgress(int type) {
		mProgressDlg.dismiss(); 		
	}
	
	@Override
	protected void clear() {
		 
	}
	
	/**
	 * Stores the editor text in mContent and rejects only an empty string, so text made only of
	 * whitespace passes.
	 */
	protected boolean checkInput() {
		
		boolean result = false;
		
		mContent = mEditor.getText().toString();
		
		if (mContent == null || mContent.isEmpty()) {
			String toastText = getString(R.string.please_enter) + getString(getContentName(mType));
			Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
		} else {
			result = true;
		}
		
		return result;
	}

}
