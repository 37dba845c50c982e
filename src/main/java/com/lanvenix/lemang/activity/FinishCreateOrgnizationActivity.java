/*
 * Closing screen after an organization is created: it shows the name and photo passed in the
 * intent and offers to invite members now or later. initView reads the extras and defers loading
 * the photo until the main queue is idle, and onClick may open InviteFriendActivity before
 * closing.
 */
package com.lanvenix.lemang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.utils.Utils;
import com.lanvenix.lemang.widget.LogoView;

public class FinishCreateOrgnizationActivity extends BaseActivity implements View.OnClickListener{

	public static final String INTENT_ORG_ID = "orgId";
	public static final String INTENT_PHOTO_PATH = "photoPath";
	public static final String INTENT_ORG_NAME = "orgName";
	
	private String mPhotoPath;
	
	private LogoView mLogo;
	private TextView mTvOrgName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The buttons are looked up after super.onCreate, which must have set the layout by then,
		// or findViewById returns null here.
		Button btInviteNow = (Button)findViewById(R.id.btInviteNow);
		Button btLater = (Button)findViewById(R.id.btLater);
		btInviteNow.setOnClickListener(this);
		btLater.setOnClickListener(this);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mLogo is assigned only in initView, so the guard covers a screen where that never ran.
		if(mLogo != null) {
			mLogo.destroy();
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_finish_create_orgnization;
	}

	@Override
	protected void initView() {
		mLogo = (LogoView)findViewById(R.id.ivPhoto);
		mTvOrgName = (TextView)findViewById(R.id.tvOrgName);
		mPhotoPath = mIntent.getStringExtra(INTENT_PHOTO_PATH);
		mOrgId = mIntent.getLongExtra(INTENT_ORG_ID, -1);
		// An idle handler runs once the main queue has no pending messages, by which time layout
		// has usually given mLogo a width; returning false removes it, so the photo loads once.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			
			@Override
			public boolean queueIdle() {
				if(mPhotoPath != null) {
					mLogo.load(mPhotoPath, mLogo.getWidth(), false);
				}
				return false;
			}
		});
		String orgName = mIntent.getStringExtra(INTENT_ORG_NAME);
		mTvOrgName.setText(orgName);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected int getTitle(int type) {
		return R.string.finish_create;
	}

	@Override
	protected void clear() {
		
	}

	@Override
	protected void doRetry() {
		
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btInviteNow:
			Intent intent = new Intent(this, InviteFriendActivity.class);
			// The invite screen gets the signed-in user's id and this organization's id twice, as
			// inviterId and orgId, with inviteType 1.
			intent.putExtra("id", CurrentUser.getInstance().get().mId);
			intent.putExtra("inviterId", mOrgId);
			intent.putExtra(INTENT_ORG_ID, mOrgId);
			intent.putExtra("inviteType", 1);
			Utils.startActivityWithAnimation(this, intent);
		// The invite case falls through into default, and either way control reaches finish, so
		// both buttons close this screen.
		default:
			break;
	}
		finish();
	}
}
