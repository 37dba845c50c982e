/*
 * Runs the first step of editing an organization. It fills the short name, name and intro fields
 * and the logo from the adapter's shared edited item, and lets the user pick a new logo picture.
 * On Done it checks the name and intro, then passes all fields in intent extras to
 * EditOrgnizationDetailActivity with request code 4. When that screen returns a nonzero result,
 * the list fragment is flagged for refresh and the same result and data are passed back before
 * this screen finishes.
 */
package com.lanvenix.lemang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.adapter.MyOrgOrActivityListAdapter;
import com.lanvenix.lemang.fragment.FragmentOrgnizationList;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.OrgnizationData;
import com.lanvenix.lemang.utils.BitmapUtil;
import com.lanvenix.lemang.utils.Utils;
import com.lanvenix.lemang.widget.LogoView;

public class EditOrgSummaryActivity extends BaseCommitDataActivity implements IDataEditor {	

	/**
	 * Extra keys under which the Done handler sends the edited fields to the detail screen.
	 */
	public static String INTENT_ORG_NAME = "name";
	public static String INTENT_ORG_INTRO = "intro";
	public static String INTENT_ORG_ABBR = "abbr";
	public static String INTENT_LOGO_PATH = "logoPath";
	
	private OrgnizationData mOrgData;
	
	private String mOrgName;
	private String mOrgIntro;
	private String mOrgAbbr;
	private String mFilePath;
	private LogoView mIvUploadPhoto;
	private Bitmap mUploadBmp;

	private EditText mEtEnterOrgAbbr;
	private EditText mEtOrgName;
	private EditText mEtOrgIntro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard hidden when the screen opens, even though edit fields are
		// present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {		
		// Takes the file path from the returned Uri's path component and decodes it scaled to the
		// logo view's current width and height. It keeps the bitmap in mUploadBmp so onDestroy can
		// recycle it.
		case REQ_CODE_SELECT_PIC: // picture chosen
			if (null != data) {
				Uri uri = data.getData();
				if (null != uri && null != uri) {
					mFilePath = uri.getPath();
					
					if (null != mFilePath) {				
						mUploadBmp = BitmapUtil.getLocalBitmap(true, mFilePath, 50, mIvUploadPhoto.getWidth(), mIvUploadPhoto.getHeight());
						mIvUploadPhoto.setImageBitmap(mUploadBmp);		
					}
				}
			}
			break;
		case 4: // organization detail edited
			// Zero is Android's RESULT_CANCELED, so backing out of the detail screen keeps this
			// one open. Any other code, such as RESULT_OK (-1), is forwarded to this screen's
			// caller.
			if (0 != resultCode) {
				FragmentOrgnizationList.setNeedRefresh(true);
				setResult(resultCode, data);
				finish();
			}					
			
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// mUploadBmp stays null unless a picture was picked, so the null check covers screens
		// closed without choosing a logo.
		if (null != mUploadBmp && !mUploadBmp.isRecycled()) {
			mUploadBmp.recycle();
		}
	} 
	
	@Override
	protected void doRetry() {
		
	}

	@Override
	protected int getTitle(int opMode) {
		return R.string.edit_org_summary;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_edit_org_summary;
	}

	@Override
	protected void initView() {
		// Casts the adapter's static current item, so that item must be an OrgnizationData. If it
		// is null, the later checks leave every field empty.
		mOrgData = (OrgnizationData) MyOrgOrActivityListAdapter.sCurrentEditedData;
		
		mIvUploadPhoto = (LogoView) findViewById(R.id.ivUploadLogo);
		
		mEtEnterOrgAbbr = (EditText) findViewById(R.id.etEnterOrgAbbr);
		if (null!=mOrgData && null != mOrgData.mShortName) {
			mEtEnterOrgAbbr.setText(mOrgData.mShortName);
		}

		mEtOrgName = (EditText) findViewById(R.id.etEnterOrgName);
		if (null!=mOrgData && null != mOrgData.mName) {
			mEtOrgName.setText(mOrgData.mName);
		}

		mEtOrgIntro = (EditText) findViewById(R.id.etEnterOrgIntro);
		if (null!=mOrgData && null!=mOrgData.mDesc) {
			mEtOrgIntro.setText(mOrgData.mDesc);
		}
		
		if (null!=mOrgData && null != mOrgData.mIconUrl) {			
			// Shows the existing logo from its URL only. mFilePath stays null until a new picture
			// is picked, so the logo path extra is then null.
			mIvUploadPhoto.load(mOrgData.mIconUrl, 150, true);
		}

		mIvUploadPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.gotoChoosePicture(EditOrgSummaryActivity.this, mIvUploadPhoto.getWidth(), mIvUploadPhoto.getHeight(), 1);
			}
		});

		ImageButton ibDone = (ImageButton) findViewById(R.id.btDone);
		ibDone.setImageResource(R.drawable.next_btn);
		ibDone.setVisibility(View.VISIBLE);

		ibDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				if (checkInput()) {
					Intent intent = new Intent(EditOrgSummaryActivity.this, EditOrgnizationDetailActivity.class);
					
					intent.putExtra(INTENT_LOGO_PATH, mFilePath);
					// The abbreviation is read here without validation, while mOrgName and
					// mOrgIntro were just stored by checkInput.
					mOrgAbbr = mEtEnterOrgAbbr.getText().toString();
					intent.putExtra(INTENT_ORG_ABBR, mOrgAbbr);
					intent.putExtra(INTENT_ORG_NAME, mOrgName);
					intent.putExtra(INTENT_ORG_INTRO, mOrgIntro);
					intent.putExtra("id", mId);
					
					// Request code 4 matches the case in onActivityResult that finishes this
					// screen when the detail step succeeds.
					Utils.startActivityForResultWithAnimation(EditOrgSummaryActivity.this, intent, 4);
				} 
			}
		});
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void clear() {

	}

	@Override
	protected void onCancelCommitData() {
		
	}

	@Override
	public void onDataEdited(int statusCode, int dataType, int postType) {

	}
			
	/**
	 * Checks the fields in order and shows a toast only for the first failure. The name needs at
	 * least 2 characters and the intro at least 15. For example, the name "A" gives the too-short
	 * toast and the intro is never read. On success it leaves mOrgName and mOrgIntro set for the
	 * Done handler.
	 */
	protected boolean checkInput() {
		boolean ret = false;
				
		mOrgName = mEtOrgName.getText().toString();
		if (null == mOrgName || mOrgName.isEmpty()) {
			String toast = getString(R.string.please_enter) + getString(R.string.orgnization_name);
			Utils.showToast(this, toast, Toast.LENGTH_SHORT);
		} else if (mOrgName.length() < 2) {
			String toast = getString(R.string.orgnization_name) + getString(R.string.too_short);			
			Utils.showToast(this, toast, Toast.LENGTH_SHORT);
		}else {
			mOrgIntro = mEtOrgIntro.getText().toString();
			if (null == mOrgIntro || mOrgIntro.isEmpty()) {
				String toast = getString(R.string.please_enter) + getString(R.string.orgnization_introduction);
				Utils.showToast(this, toast, Toast.LENGTH_SHORT);
			}else if (mOrgIntro.length() < 15) {
				String toast = getString(R.string.orgnization_introduction) + getString(R.string.too_short);			
				Utils.showToast(this, toast, Toast.LENGTH_SHORT);
			} else {
				ret = true;
			}
		}
		
		return ret;
	}

	@Override
	public void showDataEditProgress(int type) {
		// Both progress callbacks ignore the type and only show or hide the base class's put-data
		// dialog.
		showPutDataDialog(true);
	}

	@Override
	public void hideDataEditProgress(int type) {
		showPutDataDialog(false);
	}
	
}
