/*
 * Shows the settings menu, where five rows open help, feedback, about-us or password change, or
 * run a version check. Each row registers this activity as its click listener, and onClick
 * dispatches on the view id. The version check loads mVersionData asynchronously with a progress
 * indicator and answers in onDataLoaded: a toast when the reported version equals the one
 * hard-coded there, otherwise a dialog offering to open the update link in a viewer.
 */
package com.lanvenix.lemang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.getter.AsyncDataLoader;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.VersionData;
import com.lanvenix.lemang.utils.Utils;

public class SettingsActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "SettingsActivity";
	private LinearLayout mLlVersionUpdate;
	private LinearLayout mLlAboutUs;
	private LinearLayout mLlQuestion;
	private LinearLayout mLlFeedback;
	private LinearLayout mLlChangePwd;
	/**
	 * One object is reused by every check; the loader fills its mVersion and mUpdateLink.
	 */
	private VersionData mVersionData = new VersionData();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {
		mLlChangePwd = (LinearLayout) findViewById(R.id.llModifyPwd);
		mLlChangePwd.setOnClickListener(this);
		mLlFeedback = (LinearLayout) findViewById(R.id.llFeedback);
		mLlFeedback.setOnClickListener(this);
		mLlAboutUs = (LinearLayout) findViewById(R.id.llAboutUs);
		mLlAboutUs.setOnClickListener(this);
		mLlQuestion = (LinearLayout) findViewById(R.id.llQuestion);
		mLlQuestion.setOnClickListener(this);
		mLlVersionUpdate = (LinearLayout) findViewById(R.id.llVersionUpdate);
		mLlVersionUpdate.setOnClickListener(this);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_settings;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void clear() {
	}

	@Override
	protected int getTitle(int type) {
		return R.string.setting;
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
		case R.id.llQuestion:
			gotoQuestion();
			break;
		case R.id.llFeedback:
			gotoFeedback();
			break;
		case R.id.llAboutUs:
			gotoAboutUs();
			break;
		case R.id.llVersionUpdate:
			checkVersion();
			break;
		case R.id.llModifyPwd:
			gotoChangePwd();
			break;
		}
		
	}

	/**
	 * The result comes back as TYPE_VERSION through onDataLoaded.
	 */
	private void checkVersion() {
		AsyncDataLoader adl = new AsyncDataLoader(this);
		adl.setDataLoader(this);
		adl.setData(mVersionData);
		adl.setNeedShowProgress(true);
		adl.execute(0L);
	}

	private void gotoQuestion() {
		Intent intent = new Intent(this, HelpActivity.class);
		Utils.startActivityWithAnimation(this, intent);
	}

	private void gotoAboutUs() {
		Intent intent = new Intent(this, AboutUsActivity.class);
		Utils.startActivityWithAnimation(this, intent);
	}

	private void gotoFeedback() {
		Intent intent = new Intent(this, EditorActivity.class);
		// The INTENT_TYPE extra opens the shared editor screen in feedback mode.
		intent.putExtra(INTENT_TYPE, EditorActivity.EDITOR_TYPE_FEEDBACK);
		Utils.startActivityWithAnimation(this, intent);
	}

	private void gotoChangePwd() {
		Intent intent = new Intent(this, ChangePwdActivity.class);
		Utils.startActivityWithAnimation(this, intent);
	}

	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		// Base handling runs before the version result is looked at.
		super.onDataLoaded(bComplete, dataType);
		switch(dataType) {
		case Data.TYPE_VERSION:
			// A null version shows nothing at all.
			if(mVersionData.mVersion != null) {
				// Only an exact string match counts as current; any other value, higher or lower,
				// offers the update.
				if(mVersionData.mVersion.equals("1.0")) {
					Utils.showToast(this, R.string.already_latest_version);
				} else {
					AlertDialog.Builder ab = new AlertDialog.Builder(this);
					ab.setTitle(R.string.update);
					ab.setMessage(R.string.have_new_version);
					ab.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Without a link, the Update button only closes the dialog.
							if(mVersionData.mUpdateLink != null) {
								Uri uri = Uri.parse(mVersionData.mUpdateLink); 
								// ACTION_VIEW lets the system pick an app able to open the link.
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								Utils.startActivityWithAnimation(SettingsActivity.this, intent);
							}
						}
					});
					// The listener does nothing; the dialog closes on either button by default.
					ab.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					ab.show();
				}
			}
			break;
			default:
				break;
		}
	}
}
