/*
 * Lets the user write a one-line message and send a friend request with it. initView wires a done
 * button that runs checkInput and then doAddFriend, which sends a PUT of type TYPE_FRIEND through
 * an AsyncDataEditor carrying the current user's id and the inherited mId. The editor reports
 * through the IDataEditor callbacks: a progress dialog while sending, then a success toast and
 * finish, or a failure toast.
 */
package com.lanvenix.lemang.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.poster.AsyncDataEditor;
import com.lanvenix.lemang.utils.Utils;

public class SendFriendInvitationMsgActivity extends BaseActivity implements IDataEditor
{
	private static final String TAG = "SendFriendInvitationMsgActivity";

	private EditText mEditor;
	private String mContent;
	private ProgressDialog mProgressDlg;
	private AsyncDataEditor mAdp;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	if(mAdp != null) {
        	mAdp.cancel(true);
        }
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing keeps it from outliving the activity's window.
		if(mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
	}
    
    @Override
	protected void initView() {

		ImageButton ibFinish = (ImageButton) findViewById(R.id.btDone);
		ibFinish.setVisibility(View.VISIBLE);
		ibFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkInput()) {
					doAddFriend();
				}
			}
		});
		
		mEditor = (EditText) findViewById(R.id.etContent);
		// Single-line mode keeps the message to one line of input.
		mEditor.setSingleLine(true);
		mEditor.setHint(R.string.send_message_to_ta);
		// Created once here and reused by both progress callbacks, so those rely on initView
		// having run first.
		mProgressDlg = new ProgressDialog(this);
	}
    
    @Override
	protected int getContentViewId() {
		// Reuses the profile editor layout, which supplies the btDone button and the etContent
		// field.
		return R.layout.activity_edit_my_profile;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected int getTitle(int type) {
		return R.string.add_friend;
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
		switch(statusCode) {
		
		// Status 0 is success and closes the screen; any other code leaves it open with the text
		// intact so the user can send again.
		case 0:
			{
				String toastText = getString(R.string.send) + getString(R.string.success);
				Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
				finish();
			}
			break;
		default:
			{
				String toastText = getString(R.string.send) + getString(R.string.fail);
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

	protected boolean checkInput() {
		boolean result = false;
		mContent = mEditor.getText().toString();
		// Only an empty field is rejected; whitespace alone passes because the text is not
		// trimmed.
		if(mContent==null || mContent.isEmpty()) {
			String toastText = getString(R.string.please_enter) + getString(R.string.sent_message);
			Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
			return result;
		}
		result = true;
		
		return result;
	}
	
	private void doAddFriend() {
		AsyncDataEditor adp = new AsyncDataEditor(this);
		adp.setDataEditor(this);
		adp.setEditorType(IDataEditor.TYPE_PUT);
		// The message text is read afresh from the field rather than from mContent.
		adp.setString(mEditor.getText().toString());
		adp.setDataType(Data.TYPE_FRIEND);
		// The params are the current user's id followed by the target's mId, both as strings.
		String[] params = {String.valueOf(CurrentUser.getInstance().get().mId), String.valueOf(mId)};
		adp.execute(params);
	}
}
