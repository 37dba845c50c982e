/*
 * Collects a new organization's details, checks them, and posts them as JSON, then returns the new
 * id to the caller. Tags, campuses and departments come from async loaders. Each loader writes
 * into a list shared with this activity and then calls onDataLoaded, which rebuilds the matching
 * spinner labels or tag layout. The school starts as the current user's university and can be
 * replaced through the school selector. Each school change cancels and restarts both dependent
 * loaders. The done button runs checkInput and then AsyncDataEditor, whose result arrives in
 * onDataEdited.
 */
package com.lanvenix.lemang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.adapter.CustomSpinnerAdapter;
import com.lanvenix.lemang.fragment.FragmentOrgnizationList;
import com.lanvenix.lemang.getter.AsyncDataListLoader;
import com.lanvenix.lemang.getter.AsyncTagsLoader;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.CampusData;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.DepartData;
import com.lanvenix.lemang.model.HttpResponseData;
import com.lanvenix.lemang.model.TagData;
import com.lanvenix.lemang.model.UserData;
import com.lanvenix.lemang.poster.AsyncDataEditor;
import com.lanvenix.lemang.utils.Utils;
import com.lanvenix.lemang.widget.CustomSpinner;
import com.lanvenix.lemang.widget.TagLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrgActivity extends BaseCommitDataActivity
		implements IDataEditor, View.OnClickListener {
	private EditText mEtOrgName;
	private EditText mEtOrgIntro;
	private TagLayout mTagLayout;
	private EditText mEtOtherTags;
	private CustomSpinner mSpSchool;
	private CustomSpinner mSpCampus;
	private CustomSpinner mSpDepart;

	/**
	 * Lists handed to the loaders, which fill them before calling onDataLoaded; the spinner label
	 * lists are rebuilt from these.
	 */
	private List<Data> mCampusDataList = new LinkedList<Data>();
	private List<Data> mDepartDataList = new LinkedList<Data>();
	private List<Data> mTagDataList = new LinkedList<Data>();

	private AsyncDataListLoader mAsyncCampusLoader;
	private AsyncDataListLoader mAsyncDepartLoader;

	AsyncTagsLoader mTagLoader;

	// Button to click for choose your school
	private Button mBtSchool;

	private CustomSpinnerAdapter<String> mSchoolAdapter;
	private CustomSpinnerAdapter<String> mCampusAdapter;
	private CustomSpinnerAdapter<String> mDepartAdapter;

	/**
	 * Spinner labels; the campus and department lists keep a hint string at index 0, ahead of any
	 * loaded names.
	 */
	private List<String> mSchoolStringList = new ArrayList<String>();
	private List<String> mCampusStringList = new ArrayList<String>();
	private List<String> mDepartStringList = new ArrayList<String>();

	// The organization name
	private String mOrgName;

	// The organization introduction
	private String mOrgIntro;

	/**
	 * Tag names gathered by loadAllTags, which appends to this list without clearing it.
	 */
	private List<String> mTags = new ArrayList<String>();

	/**
	 * Passed to AsyncDataEditor, which fills mResponseStr; onDataEdited parses the new
	 * organization id out of that string.
	 */
	private HttpResponseData mHrd = new HttpResponseData();

	/**
	 * -1 means no school: both load methods skip it, and checkInput rejects it.
	 */
	private int mUniversityId = -1;

	/**
	 * Each flag is cleared after the first non-empty campus or department load, so only that load
	 * preselects the user's own entry; later school changes leave the selection alone.
	 */
	private boolean mbLoadMyCampus = true;
	private boolean mbLoadMyDepart = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Loads system-defined organization tags into mTagDataList; onDataLoaded with
		// TYPE_ALL_TAGS then adds them to the tag layout.
		mTagLoader = new AsyncTagsLoader(this);
		mTagLoader.setClazzType(TagData.CLAZZ_TYPE_ORG);
		mTagLoader.setDefinedBy(TagData.DEFINED_BY_SYSTEM);
		mTagLoader.setDataList(mTagDataList);
		mTagLoader.setDataLoader(this);
		mTagLoader.execute("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTagLoader.cancel(true);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_create_org;
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void doRetry() {

	}

	@Override
	protected int getTitle(int type) {
		return R.string.create_new_orgnization;
	}

	@Override
	protected void initView() {
		mEtOrgName = (EditText) findViewById(R.id.etEnterOrgName);
		mEtOrgIntro = (EditText) findViewById(R.id.etEnterOrgIntro);
		mTagLayout = (TagLayout) findViewById(R.id.tlTags);
		mEtOtherTags = (EditText) findViewById(R.id.etOtherTag);
		mSpSchool = (CustomSpinner) findViewById(R.id.spinnerSchool);
		mSchoolAdapter = new CustomSpinnerAdapter<String>(CreateOrgActivity.this,
				android.R.layout.simple_spinner_item, mSchoolStringList);
		mSchoolAdapter.setSpinner(mSpSchool);
		mSchoolAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpSchool.setAdapter(mSchoolAdapter);
		// Any school selection rebuilds both the campus and department lists of the chosen school
		// (mUniversityId). Each dependent list is cleared before its new load starts.
		mSchoolAdapter.setOnItemSelectedListener(new CustomSpinnerAdapter.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int pos) {
				loadCampusForSchool(mUniversityId);
				loadDepartForSchool(mUniversityId);
			}
		});

		mSpCampus = (CustomSpinner) findViewById(R.id.spinnerCampus);
		// The hint makes position 0 a label rather than a campus until loadCampus rebuilds the
		// list.
		mCampusStringList.add(getString(R.string.choose_campus));
		mCampusAdapter = new CustomSpinnerAdapter<String>(CreateOrgActivity.this,
				android.R.layout.simple_spinner_item, mCampusStringList);
		mCampusAdapter.setSpinner(mSpCampus);
		mCampusAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpCampus.setAdapter(mCampusAdapter);

		mSpDepart = (CustomSpinner) findViewById(R.id.spinnerDepart);
		mDepartStringList.add(getString(R.string.choose_depart));
		mDepartAdapter = new CustomSpinnerAdapter<String>(CreateOrgActivity.this,
				android.R.layout.simple_spinner_item, mDepartStringList);
		mDepartAdapter.setSpinner(mSpDepart);
		mDepartAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpDepart.setAdapter(mDepartAdapter);

		ImageButton ibFinish = (ImageButton) findViewById(R.id.btDone);
		ibFinish.setVisibility(View.VISIBLE);
		ibFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInput()) {
					AsyncDataEditor adp = new AsyncDataEditor(CreateOrgActivity.this);
					adp.setDataType(Data.TYPE_ORGNIZATION);
					adp.setEditorType(IDataEditor.TYPE_POST);
					adp.setDataEditor(CreateOrgActivity.this);
					adp.setHttpRespondData(mHrd);

					// Builds the request body; peopleLimit is fixed at 50, and the creator is
					// always the current user.
					JSONObject jsonContent = new JSONObject();

					try {
						jsonContent.put("name", mOrgName);
						jsonContent.put("peopleLimit", 50);
						// Layout tags and typed tags are joined with ";" only when the layout gave
						// non-blank text: "music" plus "chess" gives "music;chess", while "" plus
						// "chess" gives "chess".
						String tags = mTagLayout.getTags();
						if(tags != null && tags.trim().length() > 0) {
							tags = tags + ";";
						}
						tags = tags + mEtOtherTags.getText().toString();
						jsonContent.put("tags", tags);
						jsonContent.put("description", mOrgIntro);
						jsonContent.put("createdDate", Utils.getCurrentFullDate());
						JSONObject universityInfo = new JSONObject();
						universityInfo.put("id", mUniversityId);
						jsonContent.put("university", universityInfo);
						// The spinner position is used directly as the index into the loaded data
						// list to pick the campus id; the department below is picked the same way.
						int selectedAreaIdx = mSpCampus.getSelectedItemPosition();
						CampusData cd = (CampusData) mCampusDataList
								.get(selectedAreaIdx);
						JSONObject campusObj = new JSONObject();
						campusObj.put("id", cd.mId);
						jsonContent.put("area", campusObj);
						int selectedDepartIdx = mSpDepart.getSelectedItemPosition();
						DepartData dd = (DepartData) mDepartDataList
								.get(selectedDepartIdx);
						JSONObject departObj = new JSONObject();
						departObj.put("id", dd.mId);
						jsonContent.put("department", departObj);
						JSONObject creatorInfo = new JSONObject();
						creatorInfo.put("id", CurrentUser.getInstance().get().mId);
						jsonContent.put("createdBy", creatorInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					adp.setJSONObject(jsonContent);
					adp.execute("");
				}
			}
		});

		mBtSchool = (Button) findViewById(R.id.btSchool);
		mBtSchool.setOnClickListener(this);

		loadSchools();
	}

	/**
	 * Cancels any running campus load before clearing mCampusDataList and reusing it for the new
	 * school, because each loader writes into that one list. A schoolId of -1 does nothing.
	 */
	private void loadCampusForSchool(int schoolId) {
		if (schoolId != -1) {
			if (mAsyncCampusLoader != null) {
				mAsyncCampusLoader.cancel(true);
			}
			// clear first
			initCampus();
			mAsyncCampusLoader = new AsyncDataListLoader(this);
			mAsyncCampusLoader.setDataList(mCampusDataList);
			mAsyncCampusLoader.setDataLoader(this);
			mAsyncCampusLoader.setDataType(Data.TYPE_CAMPUS);
			mAsyncCampusLoader.execute(String.valueOf(schoolId));
		}
	}
	
	/**
	 * Works like loadCampusForSchool, but for departments and mDepartDataList.
	 */
	private void loadDepartForSchool(int schoolId) {
		if (schoolId != -1) {
			if (mAsyncDepartLoader != null) {
				mAsyncDepartLoader.cancel(true);
			}
			// clear first
			initDepart();
			mAsyncDepartLoader = new AsyncDataListLoader(this);
			mAsyncDepartLoader.setDataList(mDepartDataList);
			mAsyncDepartLoader.setDataLoader(this);
			mAsyncDepartLoader.setDataType(Data.TYPE_DEPART);
			mAsyncDepartLoader.execute(String.valueOf(schoolId));
		}
	}

	/**
	 * Seeds the school spinner from the current user's profile and starts the campus and
	 * department loads for that university. It is also called from onDataLoaded on
	 * TYPE_UNIVERSITY, and because the list is not cleared, each such call adds two more entries.
	 */
	private void loadSchools() {
		UserData currentUd = CurrentUser.getInstance().get();
		String currentSchool = currentUd.mUniversity;
		mSchoolStringList.add(currentSchool);
		// placeholder second entry
		mSchoolStringList.add("xx");
		mUniversityId = currentUd.mUniversityId;
		mSchoolAdapter.notifyDataSetChanged();
		loadCampusForSchool(mUniversityId);
		loadDepartForSchool(mUniversityId);
	}

	/**
	 * Resets the department spinner before a reload. The hint set here differs from choose_depart,
	 * which loadDepart restores once results arrive.
	 */
	private void initDepart() {
		mDepartDataList.clear();
		mSpDepart.setSelection(-1);
		mDepartStringList.clear();
		mDepartStringList.add(getString(R.string.choose_your_college));
	}

	private void initCampus() {
		mCampusDataList.clear();
		mSpCampus.setSelection(-1);
		mCampusStringList.clear();
		mCampusStringList.add(getString(R.string.choose_your_compus));
	}

	/**
	 * Checks name, introduction, school, campus, department and extra tag length in that order,
	 * toasting only the first failure and returning false. It also stores mOrgName and mOrgIntro
	 * for the post. The name needs at least 2 characters and the introduction at least 15, so "ab"
	 * passes while a 14-character introduction does not.
	 */
	private boolean checkInput() {
		boolean bPassCheck = false;

		mOrgName = mEtOrgName.getText().toString();
		if (mOrgName == null || mOrgName.isEmpty()) {
			String hint = getString(R.string.please_enter)
					+ getString(R.string.orgnization_name);
			Utils.showToast(CreateOrgActivity.this, hint, Toast.LENGTH_SHORT);
		} else if (mOrgName.length() < 2) {
			String hint = getString(R.string.orgnization_name)
					+ getString(R.string.too_short);
			Utils.showToast(CreateOrgActivity.this, hint, Toast.LENGTH_SHORT);
		} else {
			mOrgIntro = mEtOrgIntro.getText().toString();
			if (mOrgIntro == null || mOrgIntro.isEmpty()) {
				String hint = getString(R.string.please_enter)
						+ getString(R.string.orgnization_introduction);
				Utils.showToast(CreateOrgActivity.this, hint, Toast.LENGTH_SHORT);
			} else if (mOrgIntro.length() < 15) {
				String hint = getString(R.string.orgnization_introduction)
						+ getString(R.string.too_short);
				Utils.showToast(CreateOrgActivity.this, hint, Toast.LENGTH_SHORT);
			} else if (mUniversityId == -1) {
				String hint = getString(R.string.please_choose)
						+ getString(R.string.located_school);
				Utils.showToast(CreateOrgActivity.this, hint, Toast.LENGTH_SHORT);
			} else {
				int selectedPos = mSpCampus.getSelectedItemPosition();
				if (selectedPos == -1) {
					String hint = getString(R.string.please_choose)
							+ getString(R.string.located_campus);
					Utils.showToast(CreateOrgActivity.this, hint, Toast.LENGTH_SHORT);
				} else {
					selectedPos = mSpDepart.getSelectedItemPosition();
					if (selectedPos == -1) {
						String hint = getString(R.string.please_choose)
								+ getString(R.string.located_depart);
						Utils.showToast(CreateOrgActivity.this, hint, Toast.LENGTH_SHORT);
					} else if(Utils.checkTagLength(CreateOrgActivity.this, 
							mEtOtherTags.getText().toString())) {
						bPassCheck = true;
					}
				}
			}
		}

		return bPassCheck;
	}

	@Override
	protected void initData() {
	}

	/**
	 * Each loader calls this when it finishes; dataType decides which spinner or the tag layout is
	 * rebuilt from its backing list.
	 */
	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		super.onDataLoaded(bComplete, dataType);

		switch (dataType) {
		case Data.TYPE_UNIVERSITY:
			loadSchools();
			break;
		case Data.TYPE_CAMPUS:
			loadCampus();
			break;
		case Data.TYPE_DEPART:
			loadDepart();
			break;
		case Data.TYPE_ALL_TAGS: {
			loadAllTags();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the campus labels as the hint followed by each loaded name in order. An empty
	 * result leaves only the hint and skips notifying the adapter.
	 */
	private void loadCampus() {
		mCampusStringList.clear();
		mCampusStringList.add(getString(R.string.choose_campus));
		int num = mCampusDataList.size();
		if (num != 0) {
			for (int i = 0; i < num; i++) {
				String cn = ((CampusData) (mCampusDataList.get(i))).mCampusName;
				mCampusStringList.add(cn);
			}

			if (mbLoadMyCampus) {
				// Set with current user's campus
				int currentUserCampusIdx = -1;
				String currentCampus = CurrentUser.getInstance().get().mArea;
				// The loop has no break, so if several campuses match the user's area name, the
				// last index wins.
				for (int i = 0; i < num; i++) {
					String cn = ((CampusData) (mCampusDataList.get(i))).mCampusName;
					if (cn.equals(currentCampus)) {
						currentUserCampusIdx = i;
					}
				}

				if (currentUserCampusIdx != -1) {
					mSpCampus.setSelection(currentUserCampusIdx);
				}

				mbLoadMyCampus = false;
			}
			mCampusAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Works like loadCampus, but for departments, matching against the user's mDepart for the
	 * one-time preselection.
	 */
	private void loadDepart() {
		mDepartStringList.clear();
		mDepartStringList.add(getString(R.string.choose_depart));
		int num = mDepartDataList.size();
		if (num != 0) {
			for (int i = 0; i < num; i++) {
				String dn = ((DepartData) (mDepartDataList.get(i))).mDepartName;
				mDepartStringList.add(dn);
			}

			if (mbLoadMyDepart) {
				int currentUserDepartIdx = -1;
				String currentDepart = CurrentUser.getInstance().get().mDepart;
				for (int i = 0; i < num; i++) {
					String dn = ((DepartData) (mDepartDataList.get(i))).mDepartName;
					if (dn.equals(currentDepart)) {
						currentUserDepartIdx = i;
					}
				}

				if (currentUserDepartIdx != -1) {
					mSpDepart.setSelection(currentUserDepartIdx);
				}

				mbLoadMyDepart = false;
			}
			mDepartAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adds each loaded tag name to mTags and to the tag layout in load order; an empty result
	 * changes nothing.
	 */
	private void loadAllTags() {
		int num = mTagDataList.size();
		if (num != 0) {
			for (int i = 0; i < num; i++) {
				String tagName = ((TagData) (mTagDataList.get(i))).mTagName;
				mTags.add(tagName);
				mTagLayout.addTag(tagName);
			}
		}
	}

	@Override
	protected void clear() {
	}

	@Override
	public void onDataEdited(int statusCode, int dataType, int postType) {
		// Only organization posts are handled. Status 0 means success: the id is the text after
		// the last "/" of the response, so "a/b/42" gives 42. That id and the name go back with
		// RESULT_OK, and the activity finishes. A non-numeric tail makes Integer.valueOf throw.
		// Any other status shows a failure toast and keeps the form open.
		switch (dataType) {
		case Data.TYPE_ORGNIZATION: {
			switch (statusCode) {
			case 0: {
				Intent intent = new Intent();
				if(mHrd.mResponseStr != null) {
					int orgIdStartPos = mHrd.mResponseStr.lastIndexOf("/");
					long orgId = Integer.valueOf(mHrd.mResponseStr.substring(orgIdStartPos + 1, 
							mHrd.mResponseStr.length()));
					intent.putExtra("id", orgId);
				}
				intent.putExtra("orgName", mOrgName);
				setResult(Activity.RESULT_OK, intent);
				// Flags the organization list to refresh when it is next shown.
				FragmentOrgnizationList.setNeedRefresh(true);
				finish();
			}
				break;
			default: {
				String hint = getString(R.string.create_new_orgnization)
						+ getString(R.string.fail);
				Utils.showToast(CreateOrgActivity.this, hint, Toast.LENGTH_SHORT);
			}
				break;
			}
		}
		break;

		default:
			break;
		}
	}

	@Override
	public void showDataEditProgress(int type) {
		showPutDataDialog(true);
	}

	@Override
	public void hideDataEditProgress(int type) {
		showPutDataDialog(false);
	}

	@Override
	protected void onCancelCommitData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btSchool: {
			Utils.gotoSchoolSelector(CreateOrgActivity.this);
		}
			break;
		default:
			break;
		}
	}
	
	@Override 
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Replaces the school with the selector's choice. A missing id extra gives -1, which
			// makes both loads skip.
			case REQ_CODE_GET_SELECTED_UNIVERSITY: {
				mUniversityId = data.getIntExtra(
						INTENT_SELECTED_UNIVERSITY_ID, -1);
				mSchoolStringList.clear();
				mSchoolStringList.add(data
						.getStringExtra(INTENT_SELECTED_UNIVERSITY_NAME));
				// placeholder second entry
				mSchoolStringList.add("xx");
				mSchoolAdapter.notifyDataSetChanged();
				loadCampusForSchool(mUniversityId);
				loadDepartForSchool(mUniversityId);
			}
				break;
			}
		}
	}
}
