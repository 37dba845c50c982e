/*
 * Builds the second step of creating an activity or a notice: it takes the title, description,
 * dates and type from the launching intent, loads the tags, the user's organizations and the
 * campuses and departments for a school, validates the form and posts it as one JSON object.
 * Results come back through onDataLoaded for list loads and onDataEdited for the create request
 * and the logo upload, and these callbacks refill the spinner string lists from the shared data
 * lists. When a logo path was passed, a successful create is followed by a photo upload, and the
 * screen closes only after that upload succeeds. In notice mode the owner-organization chooser is
 * hidden and several labels and hints are swapped.
 */
package com.lanvenix.lemang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.adapter.CustomSpinnerAdapter;
import com.lanvenix.lemang.fragment.FragmentActiv;
import com.lanvenix.lemang.getter.AsyncDataListLoader;
import com.lanvenix.lemang.getter.AsyncTagsLoader;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.ActivityData;
import com.lanvenix.lemang.model.CampusData;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.DepartData;
import com.lanvenix.lemang.model.HttpResponseData;
import com.lanvenix.lemang.model.OrgnizationData;
import com.lanvenix.lemang.model.TagData;
import com.lanvenix.lemang.model.UserData;
import com.lanvenix.lemang.poster.AsyncDataEditor;
import com.lanvenix.lemang.utils.AsyncUploadPhoto;
import com.lanvenix.lemang.utils.Utils;
import com.lanvenix.lemang.widget.CustomSpinner;
import com.lanvenix.lemang.widget.TagLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateActivityDetailActivity extends BaseCommitDataActivity implements IDataEditor , View.OnClickListener {
	/**
	 * Intent extra keys that the launching screen fills and onCreate reads back into the fields
	 * below.
	 */
	public static String INTENT_ACTIVITY_TITLE = "title";
	public static String INTENT_ACTIVITY_INTRO = "intro";
	public static String INTENT_START_DATE = "startDate";
	public static String INTENT_END_DATE = "endDate";
	public static String INTENT_WHOLE_DAY = "isWholeDay";
	public static String INTENT_APPLY_START_DATE = "applyStartDate";
	public static String INTENT_APPLY_END_DATE = "applyEndDate";
	public static String INTENT_APPLY_WHOLE_DAY = "applyIsWholeDay";
	public static String INTENT_ACTIVITY_TYPE = "activityType";
	
	/**
	 * Values read once from the intent in onCreate and copied into the JSON body by uploadData.
	 */
	private String mActivityName;
	private String mActivityIntro;
	private String mStartDate;
	private String mEndDate;
	private boolean mbWholeDay;
	private String mApplyStartDate;
	private String mApplyEndDate;
	private boolean mbApplyWholeDay;
	private String mActivityType;
	private String mLogoPath;
	
	private String mStrContact;
	
	/**
	 * Stays -1 until loadSchool or a school picked in the selector sets it, and checkInput rejects
	 * a submit while it is still -1.
	 */
	private int mUniversityId = -1;
	/**
	 * Both start true and are set to false after the first non-empty campus or department load, so
	 * the user's own campus and department are preselected only on that first load.
	 */
	private boolean mbLoadMyCampus                 = true;
	private boolean mbLoadMyDepart                = true;
	       
	/**
	 * Data lists that the async loaders fill, each paired with a string list below that backs a
	 * spinner adapter, in which index 0 holds a prompt text.
	 */
	private List<Data> mAssociationDataList = new LinkedList<Data>();
	private List<Data> mCampusDataList    = new LinkedList<Data>();
	private List<Data> mDepartDataList         = new LinkedList<Data>();
	private List<Data> mTagDataList           = new LinkedList<Data>();
	
	private List<String> mAssociationStringList = new ArrayList<String>();
	private List<String> mSchoolStringList        = new ArrayList<String>();
	private List<String> mCampusStringList        = new ArrayList<String>();
	private List<String> mDepartStringList         = new ArrayList<String>();
	private List<String> mTagStringList               = new ArrayList<String>();
	
	private AsyncDataListLoader mAsyncAssociationLoader;
	private AsyncDataListLoader mAsyncCampusLoader;
	private AsyncDataListLoader mAsyncDepartLoader;
	private AsyncTagsLoader mTagLoader;
	
	private CustomSpinnerAdapter<String> mSchoolAdapter;
	private CustomSpinnerAdapter<String> mAssociationAdapter;
	private CustomSpinnerAdapter<String> mCampusAdapter;
	private CustomSpinnerAdapter<String> mDepartAdapter;
	
	private    LinearLayout mLlActivityOrgChooser;
	private    RadioGroup rgGroupType;
	private    TagLayout mTagLayout;
	private    EditText mEtOtherTags;
	private    CustomSpinner mSpAssociation;
	private    CustomSpinner mSpSchool;
	private    CustomSpinner mSpCampus;
	private    CustomSpinner mSpDepart;
	private    RadioButton mRbSchool;
	private    RadioButton mRbDepart;
	private    RadioButton mRbBusiness;
	private    RadioButton mRbAssociation;
	private    RadioButton mRbPersonal;
	
	private String mStrActivityAddress;
	private String mStrPeopleLimit;
	private int mPeopleLimit = 0;
	private EditText mEtActivityAddress;
	private EditText mEtPeopleLimit;
	private Button mBtSchool;
	
	/**
	 * Shared with the create request so that onDataEdited can read the server response, which
	 * carries the new activity id.
	 */
	private HttpResponseData mHrd = new HttpResponseData();
	// Id of the activity once created, while its logo upload has not succeeded
	private long mCreatedActivityId = -1;
	
	/**
	 * Keyed by org-selector radio button id, with each value listing the user's organizations of
	 * that type; filled by makePositionFor.
	 */
	private HashMap<Integer, List<Data>> mMyAssocaitionMap = new 
			HashMap<Integer, List<Data>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    
		// A missing activity type falls back to "Activity"; the boolean extras default to false.
		mActivityName = mIntent.getStringExtra(INTENT_ACTIVITY_TITLE);
		mActivityIntro = mIntent.getStringExtra(INTENT_ACTIVITY_INTRO);
		mActivityType = mIntent.getStringExtra(INTENT_ACTIVITY_TYPE);
		if ( mActivityType == null ){
			mActivityType = "Activity";
		}
		mStartDate = mIntent.getStringExtra(INTENT_START_DATE);
		mEndDate = mIntent.getStringExtra(INTENT_END_DATE);
		mbWholeDay = mIntent.getBooleanExtra(INTENT_WHOLE_DAY, false);
		mApplyStartDate = mIntent.getStringExtra(INTENT_APPLY_START_DATE);
		mApplyEndDate = mIntent.getStringExtra(INTENT_APPLY_END_DATE);
		mbApplyWholeDay = mIntent.getBooleanExtra(INTENT_APPLY_WHOLE_DAY, false);
		mLogoPath       = mIntent.getStringExtra(EditActivityDetailActivity.INTENT_LOGO_PATH);
		
		// Both loads run in the background and finish in onDataLoaded, which fills the tag layout
		// and groups the organizations by type.
		loadTags();
		loadMyAssociations();
		
		// loadUIForNotice sets hints on mEtPeopleLimit, mEtActivityAddress and mEtOtherTags, so
		// initView must have assigned those views before this point.
		if ( isCreateNotice() ){
			loadUIForNotice();
		}
		
	}
	
	/**
	 * Seeds the school spinner from the logged-in user's university and starts the campus and
	 * department loads for that university id; initView calls it last, once the adapters exist.
	 */
	private void loadSchool(){
		UserData currentUd = CurrentUser.getInstance().get();
		String currentSchool = currentUd.mUniversity;
		mSchoolStringList.add(currentSchool);
		mSchoolStringList.add("xx");
		mUniversityId = currentUd.mUniversityId;
		mSchoolAdapter.notifyDataSetChanged();
		loadCampusForSchool(mUniversityId);
		loadDepartForSchool(mUniversityId);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the university-selector result is handled: it replaces the school entry, stores the
		// new id and reloads campuses and departments, which clears both spinners first.
		if ( resultCode == RESULT_OK ){
			switch (requestCode) {
				case REQ_CODE_GET_SELECTED_UNIVERSITY:
					// -1 is used if the result carries no id, which checkInput then rejects.
					mUniversityId = data.getIntExtra(INTENT_SELECTED_UNIVERSITY_ID, -1);
					mSchoolStringList.clear();
					mSchoolStringList.add(data.getStringExtra(INTENT_SELECTED_UNIVERSITY_NAME));
					mSchoolStringList.add("xx");
					mSchoolAdapter.notifyDataSetChanged();
					//clear up depart and campus
					loadCampusForSchool(mUniversityId);
					loadDepartForSchool(mUniversityId);
					break;
			}
		}
	}
	
	/**
	 * notify service to upload photo file
	 * @param dataId
	 */
	private void uploadPhoto(long dataId){
		// With no logo path nothing is sent, so onDataEdited never receives an upload result for
		// this call.
		if ( mLogoPath != null ){
			AsyncUploadPhoto task = new AsyncUploadPhoto(this);
			task.setDataPutter(this);
			task.setFilePath(mLogoPath);
			// The upload task gets its own response holder, so mHrd still holds the create
			// response.
			HttpResponseData hrd = new HttpResponseData();
			task.setHttpRespondData(hrd);
			task.setDataType(Data.TYPE_UPLOAD_ACTIVITY_PHOTO);
			task.execute(String.valueOf(dataId));
		}
	}
	
	/**
	 * Swaps the school, campus, department, address and label captions and three input hints for
	 * notice wording; the logic of the form does not change.
	 */
	private void loadUIForNotice(){
		TextView tvActivitySchool   = (TextView)findViewById(R.id.tvActivitySchool);
		TextView tvActivityCampus   = (TextView)findViewById(R.id.tvActivityCampus);
		TextView tvActivityDepart   = (TextView)findViewById(R.id.tvActivityDepart);
		TextView tvActivityAddress  = (TextView)findViewById(R.id.tvActivityAddress);
		TextView tvActivityLabel    = (TextView)findViewById(R.id.tvActivityLabel);
		tvActivitySchool.setText(R.string.notice_school);
		tvActivityCampus.setText(R.string.notice_campus);
		tvActivityDepart.setText(R.string.notice_depart);
		tvActivityAddress.setText(R.string.notice_address);
		tvActivityLabel.setText(R.string.notice_label);
		mEtPeopleLimit.setHint(R.string.enter_notice_people_limit);
		mEtActivityAddress.setHint(R.string.enter_notice_address);
		mEtOtherTags.setHint(R.string.enter_other_notice_label);
	}
	
	/**
	 * Requests system-defined tags of the organization class type into mTagDataList; onDataLoaded
	 * then calls loadAllTags.
	 */
	private void loadTags() {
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
		// Only the tag loader is cancelled here; the association, campus and department loaders
		// are left to finish.
		if ( mTagLoader != null ){
			mTagLoader.cancel(true);
		}
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_create_activity_detail;
	}

	@Override
	protected void initView() {
		// Choosing any group type other than personal shows the owner spinner and fills it with
		// the user's organizations of that type, and personal hides it; the visibility matters
		// later because checkInput and uploadData only use the owner spinner while it is shown.
		rgGroupType = (RadioGroup) this.findViewById(R.id.rgGroupType);
		rgGroupType.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if ( checkedId != R.id.radioPersonal  ){
							mSpAssociation.setVisibility(View.VISIBLE);
							loadAssociationListForAssociationType(checkedId);
						} else {
							mSpAssociation.setVisibility(View.GONE);
						}
					}
		});
		mLlActivityOrgChooser = (LinearLayout)findViewById(R.id.llActivityOrgChooser);
		// notices have no owner organization
		if ( isCreateNotice() ){
			mLlActivityOrgChooser.setVisibility(View.GONE);
		}
		mTagLayout = (TagLayout)this.findViewById(R.id.tlTags);
		mEtOtherTags = (EditText)this.findViewById(R.id.etOtherTag);
		
		mSpAssociation = (CustomSpinner)findViewById(R.id.spinnerActivityAssociation);
		mSpSchool = (CustomSpinner)this.findViewById(R.id.spinnerSchool);
		mSpCampus = (CustomSpinner)this.findViewById(R.id.spinnerCampus);
		mSpDepart = (CustomSpinner)this.findViewById(R.id.spinnerDepart);
		mRbSchool = (RadioButton)this.findViewById(R.id.radioSchool);
		mRbDepart = (RadioButton)this.findViewById(R.id.radioDepart);
		mRbBusiness = (RadioButton)this.findViewById(R.id.radioBusiness);
		mRbAssociation = (RadioButton)this.findViewById(R.id.radioGroup);
		mRbPersonal            = (RadioButton)this.findViewById(R.id.radioPersonal);
		// The personal choice is always enabled, while the other types are enabled in
		// updateOrgType only when the user owns an organization of that type.
		mRbPersonal.setEnabled(true);
		mEtActivityAddress     = (EditText)this.findViewById(R.id.etActivityAddress);
		mEtPeopleLimit         = (EditText)this.findViewById(R.id.etPeopleLimit);
		// Only digits can be typed, yet Integer.parseInt in checkInput can still fail on too many
		// digits, for example "99999999999" exceeds Integer.MAX_VALUE.
		String digits = "0123456789";
		mEtPeopleLimit.setKeyListener(DigitsKeyListener.getInstance(digits));
		
		mBtSchool = (Button)findViewById(R.id.btSchool);
		mBtSchool.setOnClickListener(this);
		
		ImageButton ibFinish = (ImageButton) this.findViewById(R.id.btDone);
		ibFinish.setVisibility(View.VISIBLE);
		ibFinish.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// mCreatedActivityId is not -1 only after a successful create that still has a
				// logo to upload, so a second tap does not post the activity again.
				if ( mCreatedActivityId != -1 ){
					// Created already: only the logo upload is tried again.
					uploadPhoto(mCreatedActivityId);
				} else if ( checkInput() ){
					uploadData();
				}
			}
			// Builds the whole request body from the fields and the current widget state, then
			// posts it; JSON errors are only printed, and the request is still sent with whatever
			// was put before the error.
			private void uploadData() {
				AsyncDataEditor adp = new AsyncDataEditor(CreateActivityDetailActivity.this);
				adp.setDataType(Data.TYPE_ACTIVITY);
				adp.setEditorType(IDataEditor.TYPE_POST);
				adp.setDataEditor(CreateActivityDetailActivity.this);
				adp.setHttpRespondData(mHrd);
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("title", mActivityName);
					jsonObj.put("description", mActivityIntro);
					jsonObj.put("beginTime", mStartDate);
					jsonObj.put("endTime", mEndDate);
					jsonObj.put("isAllDay", mbWholeDay);
					jsonObj.put("enrollBeginTime", mApplyStartDate);
					jsonObj.put("enrollEndTime", mApplyEndDate);
					jsonObj.put("activityGroup", getGroupType() );
					jsonObj.put("activityType",mActivityType);
					
					// Joins the layout tags and the free-text tags with ";", for example "a;b" and
					// "c" give "a;b;c", while an empty layout string gives just "c".
					String tags = mTagLayout.getTags();
					if ( tags != null && tags.trim().length() > 0 ){
						tags += ";";
					}
					
					tags += mEtOtherTags.getText().toString();
					
					jsonObj.put("tags", tags);
					// mPeopleLimit and mStrActivityAddress are set by checkInput, which must pass
					// before this runs.
					jsonObj.put("peopleLimit", mPeopleLimit);
					jsonObj.put("address", mStrActivityAddress);
					jsonObj.put("contact", mStrContact);
					
					JSONObject universityObj = new JSONObject();
					universityObj.put("id", mUniversityId);
					jsonObj.put("university",universityObj);
					
					// The spinner position is used directly as the index into mCampusDataList, and
					// the department uses the same mapping below.
					int selectedAreaIdx = mSpCampus.getSelectedItemPosition();
					CampusData cd = (CampusData)mCampusDataList.get(selectedAreaIdx);
					JSONObject campusObj = new JSONObject();
					campusObj.put("id", cd.mId);
					jsonObj.put("area",campusObj);
					
					int selectedDepartIdx = mSpDepart.getSelectedItemPosition();
					DepartData dd = (DepartData)mDepartDataList.get(selectedDepartIdx);
					JSONObject departObj = new JSONObject();
					departObj.put("id", dd.mId);
					jsonObj.put("department",departObj);
					
					// The creator is the logged-in user, and the creation time comes from the
					// device clock through Utils.getCurrentFullDate.
					JSONObject creatorObj = new JSONObject();
					UserData userData = CurrentUser.getInstance().get();
					creatorObj.put("id", userData.mId);
					
					jsonObj.put("createdBy",creatorObj);
					jsonObj.put("createdDate",Utils.getCurrentFullDate());
					
					// An owner group is sent while the association spinner is visible, and always
					// for a notice. An activity takes the id of the selected organization, a notice takes mId.
					if ( mSpAssociation.isShown() || isCreateNotice() ){
						if ( !isCreateNotice() ){
							JSONObject creatorGroupObj = new JSONObject();
							creatorGroupObj.put("id", 
									((OrgnizationData)mAssociationDataList.get(mSpAssociation.getSelectedItemPosition())).mId);
							jsonObj.put("createdByGroup",creatorGroupObj);
						}
						else{
							JSONObject creatorGroupObj = new JSONObject();
							creatorGroupObj.put("id", mId);
							jsonObj.put("createdByGroup",creatorGroupObj);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The editor reports back through onDataEdited with the activity data type and
				// writes the response into mHrd.
				adp.setJSONObject(jsonObj);
				adp.execute("");
			}
		});
		
		// The owner spinner starts with only its prompt entry until the user's organizations
		// arrive.
		mAssociationStringList.add(getString(R.string.choose_activity_owner_association));
		mAssociationAdapter = 
				new CustomSpinnerAdapter<String>(this, android.R.layout.simple_spinner_item
						, mAssociationStringList);
		mAssociationAdapter.setSpinner(mSpAssociation);
		mAssociationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpAssociation.setAdapter(mAssociationAdapter);
		
		// Campus and department prompts differ by mode here, but initCampus, initDepart,
		// loadCampus and loadDepart later replace them with their own prompt texts.
		if ( isCreateNotice() ){
			mCampusStringList.add(getString(R.string.choose_notice_campus));
			mDepartStringList.add(getString(R.string.choose_notice_depart));
		} else {
			mCampusStringList.add(getString(R.string.choose_activity_campus));
			mDepartStringList.add(getString(R.string.choose_activity_depart));
		}
		
		mSchoolAdapter = 
				new CustomSpinnerAdapter<String>(this, android.R.layout.simple_spinner_item
						, mSchoolStringList);
		mSchoolAdapter.setSpinner(mSpSchool);
		mSchoolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpSchool.setAdapter(mSchoolAdapter);
		mSpSchool.setEnabled(true);
		
		mCampusAdapter = 
				new CustomSpinnerAdapter<String>(this, android.R.layout.simple_spinner_item
						, mCampusStringList);
		mCampusAdapter.setSpinner(mSpCampus);
		mCampusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpCampus.setAdapter(mCampusAdapter);
		
		mDepartAdapter = 
				new CustomSpinnerAdapter<String>(this, android.R.layout.simple_spinner_item
						, mDepartStringList);
		mDepartAdapter.setSpinner(mSpDepart);
		mDepartAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpDepart.setAdapter(mDepartAdapter);
		
		// Runs after all four adapters exist, because loadSchool notifies the school adapter and
		// the campus and department loads clear their spinners.
		loadSchool();
	}
	
	/**
	 * Maps the checked radio button to the group name sent as activityGroup; when no button is
	 * checked, or an unknown one, it stays "University".
	 */
	private String getGroupType(){
		String s = "University";
		switch(rgGroupType.getCheckedRadioButtonId()){
			case R.id.radioSchool:
				s = "University";
				break;
			case R.id.radioDepart:
				s = "Department";
				break;
			case R.id.radioBusiness:
				s = "Company";
				break;
			case R.id.radioGroup:
				s = "Association";
				break;
			case R.id.radioPersonal:
				s = "Private";
				break;
		}
		return s;
	}
	
	/**
	 * Fetches the organizations owned by the current user, sending the login name and password
	 * with the request and the user id as the argument, into mAssociationDataList.
	 */
	private void loadMyAssociations(){
		CurrentUser cu = CurrentUser.getInstance();
		UserData ud = cu.get();
		mAsyncAssociationLoader = new AsyncDataListLoader(this);
		mAsyncAssociationLoader.setUserName(ud.mLoginName);
		mAsyncAssociationLoader.setUserPwd(ud.mPwd); 
		mAsyncAssociationLoader.setDataList(mAssociationDataList);
		mAsyncAssociationLoader.setDataLoader(this);
		mAsyncAssociationLoader.setDataType(Data.TYPE_ACTIVITY_OWNED_ASSOCATION);
		mAsyncAssociationLoader.execute(String.valueOf(CurrentUser.getInstance().get().mId));
	}
	
	/**
	 * Takes the list for the button from mMyAssocaitionMap and rebuilds the owner spinner texts
	 * from it: the prompt first, then each organization name in list order.
	 */
	private void loadAssociationListForAssociationType(int checkedId){
		if ( checkedId == R.id.radioPersonal ){
			mSpAssociation.setVisibility(View.GONE);
		} else {
			mSpAssociation.setVisibility(View.VISIBLE);
		}
		
		// This replaces the list reference itself, so uploadData reads the selected owner from the
		// list of the checked type; when the map has no entry it becomes null and the spinner
		// texts stay as they were.
		mAssociationDataList = this.mMyAssocaitionMap.get(checkedId);
		if ( mAssociationDataList != null ){
			mAssociationStringList.clear();
			mAssociationStringList.add(getString(R.string.choose_activity_owner_association));
			int num = mAssociationDataList.size();
			// For an empty list the texts are cleared and the prompt re-added, but the adapter is
			// not notified.
			if ( num != 0 ){
				for ( int i = 0; i < num; ++i ){
					mAssociationStringList.add(
							((OrgnizationData)mAssociationDataList.get(i)).mName);
				}
				mAssociationAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Cancels any earlier campus load before clearing the shared list, so an older school's
	 * results are not mixed with the new request's.
	 */
	private void loadCampusForSchool( int schoolId ){
		if ( mAsyncCampusLoader != null ){
			mAsyncCampusLoader.cancel(true);
		}
		// Clearing has to happen before the new loader starts, because that loader writes into the
		// same mCampusDataList.
		initCampus();
		mAsyncCampusLoader = new AsyncDataListLoader(this);
		mAsyncCampusLoader.setDataList(mCampusDataList);
		mAsyncCampusLoader.setDataLoader(this);
		mAsyncCampusLoader.setDataType(Data.TYPE_CAMPUS);
		mAsyncCampusLoader.execute(String.valueOf(schoolId));
	}
	
	private void loadDepartForSchool(int schoolId){
		if ( mAsyncDepartLoader != null ){
			mAsyncDepartLoader.cancel(true);
		}
		initDepart();
		mAsyncDepartLoader = new AsyncDataListLoader(this);
		mAsyncDepartLoader.setDataList(mDepartDataList);
		mAsyncDepartLoader.setDataLoader(this);
		mAsyncDepartLoader.setDataType(Data.TYPE_DEPART);
		mAsyncDepartLoader.execute(String.valueOf(schoolId));	
	}

	/**
	 * Empties the campus data and texts, leaves only a prompt and clears the spinner selection;
	 * loadDepart's counterpart below does the same for departments.
	 */
	private void initCampus(){
		mCampusDataList.clear();
		mSpCampus.setSelection(-1);
		mCampusStringList.clear();
		mCampusStringList.add(getString(R.string.choose_your_compus));
	}
	
	private void initDepart(){
		mDepartDataList.clear();
		mSpDepart.setSelection(-1);
		mDepartStringList.clear();
		mDepartStringList.add(getString(R.string.choose_your_college));
	}
	
	/**
	 * Checks in order the owner, school, campus, department, address, people limit and tag length,
	 * and the first failure shows a toast and returns false; only when every check passes does it
	 * return the tag-length result.
	 */
	private boolean checkInput(){
		boolean pass = false;
		// The owner check only applies while the owner spinner is shown, so personal activities
		// and notices skip it.
		if (mSpAssociation.isShown() 
				&& mSpAssociation.getSelectedItemPosition() == -1 ) {
			String toastText = getString(R.string.please) + getString(R.string.choose_activity_owner_association);
			Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
		} else if (  mUniversityId == -1) {
			String toastText = getString(R.string.please_choose) + getString(R.string.located_school);
			Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
		} else if ( mSpCampus.getSelectedItemPosition() == -1  ){
			String toastText = getString(R.string.please_choose) + getString(R.string.located_campus);
			Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
		} else if ( mSpDepart.getSelectedItemPosition() == -1 ){
			String toastText = getString(R.string.please_choose) + getString(R.string.located_depart);
			Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
		} else{
			// Side effect: the address and the parsed people limit are saved into fields here for
			// uploadData to send.
			mStrActivityAddress = mEtActivityAddress.getText().toString();
			if ( mStrActivityAddress == null || mStrActivityAddress.trim().isEmpty() ){
				String toastText = getString(R.string.please_enter) + getString(R.string.activity_address);
				Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
			} else{
				mStrPeopleLimit  = mEtPeopleLimit.getText().toString();
				if ( mStrPeopleLimit == null || mStrPeopleLimit.trim().isEmpty() ){
					String toastText = getString(R.string.please_enter_people_limit);
					Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
				} else{
					// A parse failure returns false at once, before the tag check runs.
					try{
						mPeopleLimit = Integer.parseInt(mStrPeopleLimit);
					} catch( NumberFormatException nfe ){
						String toastText = getString(R.string.people_limit_format_error);
						Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
						return pass;
					}
					// The final result depends only on the free-text tag length check in Utils.
					pass = Utils.checkTagLength(this, mEtOtherTags.getText().toString());
				}
			}
		}
		return pass;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected int getTitle(int type) {
		// The title resource depends only on the mode, not on the type argument.
		return ( isCreateNotice() ? R.string.create_new_notice : R.string.create_new_activity );
	}
	
	/**
	 * A notice is created only when mType is ACTIVITY_TYPE_NOTICE; every other value creates an activity.
	 */
	private boolean isCreateNotice(){
		return (mType == ActivityData.ACTIVITY_TYPE_NOTICE);
	}

	/**
	 * Routes each finished background load to the method that rebuilds its spinner or tag view
	 * from the filled data list.
	 */
	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		super.onDataLoaded(bComplete, dataType);
		switch(dataType){
			case Data.TYPE_ALL_TAGS:
				loadAllTags();
				break;
			case Data.TYPE_CAMPUS:
				loadCampus();
				break;
			case Data.TYPE_DEPART:
				loadDepart();
				break;
			case Data.TYPE_ACTIVITY_OWNED_ASSOCATION:
				categorizeMyAssociations();
				// Refills the owner spinner for the button that is now checked, which
				// updateOrgType has just chosen.
				loadAssociationListForAssociationType(rgGroupType.getCheckedRadioButtonId());
				break;
		}
	}
	
	/**
	 * Groups every loaded organization under the radio button for its type, then enables and
	 * checks the buttons to match.
	 */
	private void categorizeMyAssociations(){
		int count = mAssociationDataList.size();
		for ( int i = 0; i < count; ++i ){
			OrgnizationData od = (OrgnizationData)mAssociationDataList.get(i);
			makePositionFor(od);
		}
		
		updateOrgType();
	}
	
	/**
	 * Enables each type the user owns and checks the first owned one in the order school,
	 * department, business, association; with none owned, personal is checked, and it stays
	 * enabled either way.
	 */
	private void updateOrgType(){
		boolean bHavOrg = false;
		boolean b = mMyAssocaitionMap.containsKey(getOrgSelectorButtonId(OrgnizationData.ORG_TYPE_SCHOOL));
		if ( b ){
			mRbSchool.setEnabled(true);
			mRbSchool.setChecked(true);
			bHavOrg = true;
		}
		
		b = mMyAssocaitionMap.containsKey(getOrgSelectorButtonId(OrgnizationData.ORG_TYPE_DEPART));
		if ( b ){
			mRbDepart.setEnabled(true);
			if ( !bHavOrg ){
				mRbDepart.setChecked(true);
				bHavOrg = true;
			}
		}
		
		b = mMyAssocaitionMap.containsKey(getOrgSelectorButtonId(OrgnizationData.ORG_TYPE_BUSINESS));
		if ( b ){
			mRbBusiness.setEnabled(true);
			if ( !bHavOrg ){
				mRbBusiness.setChecked(true);
				bHavOrg = true;
			}
		}
		
		b = mMyAssocaitionMap.containsKey(getOrgSelectorButtonId(OrgnizationData.ORG_TYPE_ASSOCIATION));
		if ( b ){
			mRbAssociation.setEnabled(true);
			if ( !bHavOrg ){
				mRbAssociation.setChecked(true);
				bHavOrg = true;
			}
		}
		// Checking a button fires the group's change listener, which shows or hides the owner
		// spinner for the new type.
		if ( !bHavOrg ){
			mRbPersonal.setChecked(true);
		}
		mRbPersonal.setEnabled(true);
	}
	
	/**
	 * Appends the organization to its type's list, creating that list the first time the type
	 * appears.
	 */
	private void makePositionFor(OrgnizationData od){
		int checkButtonId = getOrgSelectorButtonId(od.mOrgType);
		List<Data> associationList = mMyAssocaitionMap.get(checkButtonId);
		if ( associationList == null ){
			associationList = new LinkedList<Data>();
			mMyAssocaitionMap.put(checkButtonId, associationList);
		}
		associationList.add(od);
	}
	
	/**
	 * Unknown org types fall back to the association button.
	 */
	private int getOrgSelectorButtonId(int orgType){
		int checkButtonId = R.id.radioGroup;
		switch(orgType){
			case OrgnizationData.ORG_TYPE_ASSOCIATION:
				checkButtonId = R.id.radioGroup;
				break;
		    case OrgnizationData.ORG_TYPE_BUSINESS:
		    	checkButtonId = R.id.radioBusiness;
		    	break;
		    case OrgnizationData.ORG_TYPE_DEPART:
		    	checkButtonId = R.id.radioDepart;
		    	break;
		    case OrgnizationData.ORG_TYPE_SCHOOL:
		    	checkButtonId = R.id.radioSchool;
		    	break;
		    case OrgnizationData.ORG_TYPE_PERSONAL:
		    	checkButtonId = R.id.radioPersonal;
		    	break;
		}
		return checkButtonId;
	}
	
	/**
	 * Rebuilds the campus texts as the prompt followed by each campus name; an empty result leaves
	 * only the prompt, with no adapter refresh and the preselect flag still set.
	 */
	private void loadCampus(){
		mCampusStringList.clear();
		mCampusStringList.add(getString(R.string.choose_activity_campus));
		int num = mCampusDataList.size();
		if ( num != 0 ){
			int i;
			for (  i = 0; i < num; ++i ){
				String cn = ((CampusData)mCampusDataList.get(i)).mCampusName; 
				mCampusStringList.add(cn);
			}
			// On the first non-empty load, finds the user's campus by exact name match, where the
			// last match wins, and selects that index; with no match nothing is selected.
			if ( mbLoadMyCampus ){
				int currentUserCampusIdx = -1;
				String currentCampus = CurrentUser.getInstance().get().mArea;
				for ( i = 0; i < num; ++i ){
					String cn = ((CampusData)mCampusDataList.get(i)).mCampusName;
					if ( cn.equals(currentCampus) ){
						currentUserCampusIdx = i;
					}
				}
				if ( currentUserCampusIdx != -1 ){
					mSpCampus.setSelection(currentUserCampusIdx);
				}
				mbLoadMyCampus = false;
			}
			// Runs after the texts are rebuilt so the spinner shows the new entries.
			mCampusAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Works like loadCampus, but for departments and the user's department name.
	 */
	private void loadDepart(){
		mDepartStringList.clear();
		mDepartStringList.add(getString(R.string.choose_activity_depart));
		int num = mDepartDataList.size();
		if ( num != 0 ){
			int i;
			for ( i = 0; i < num; ++i ){
				String dn = ((DepartData)mDepartDataList.get(i)).mDepartName; 
				mDepartStringList.add(dn);
			}
			
			if ( mbLoadMyDepart ){
				int currentUserDepartIdx = -1;
				String currentDepart = CurrentUser.getInstance().get().mDepart;
				for ( i = 0; i < num; ++i ){
					String dn = ((DepartData)mDepartDataList.get(i)).mDepartName;
					if ( dn.equals(currentDepart) ){
						currentUserDepartIdx = i;
					}
				}
				if ( currentUserDepartIdx != -1 ){
					mSpDepart.setSelection(currentUserDepartIdx);
				}
				mbLoadMyDepart = false;
			}
			mDepartAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Adds each loaded tag name both to mTagStringList and to the tag layout, in loader order.
	 */
	private void loadAllTags(){
		int num = mTagDataList.size();
		if ( num != 0 ){
			for ( int i = 0; i < num; ++i ){
				String tagName = ((TagData)mTagDataList.get(i)).mTagName;
				mTagStringList.add(tagName);
				mTagLayout.addTag(tagName);
			}
		}
	}

	/**
	 * Type 2 is the create request and type 52 the logo upload; any non-zero status shows a
	 * failure toast and keeps the screen open for another try (of the upload alone once created).
	 */
	@Override
	public void onDataEdited(int statusCode, int dataType, int postType) {
		// The toast starts with the create title and gets a success or fail suffix appended below.
		String toastText;
		if ( isCreateNotice() ){
			toastText = getString(R.string.create_new_notice);
		} else {
			toastText = getString(R.string.create_new_activity);
		}
		switch(dataType){
			case Data.TYPE_ACTIVITY:
				switch (statusCode) {
				case 0:
					// the new activity id is the last path segment of the response
					int activityIdStartIdx = mHrd.mResponseStr.lastIndexOf("/");
					// Takes everything after the last "/", for example ".../activity/42" gives
					// "42"; if there is no "/", lastIndexOf gives -1 and the whole string is kept.
					String strActivityId = mHrd.mResponseStr.substring(activityIdStartIdx + 1, mHrd.mResponseStr.length());
					// With a logo, the id is stored before the upload so that the Done button can
					// retry only the upload if it fails.
					if ( mLogoPath != null ){
						mCreatedActivityId = Long.valueOf(strActivityId);
						uploadPhoto(mCreatedActivityId);
					} else{
						toastText += getString(R.string.success);
						Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
						// Success marks the activity list for refresh, returns RESULT_OK to the
						// caller and closes this screen.
						FragmentActiv.sNeedRefresh = true;
						this.setResult(Activity.RESULT_OK);
						finish();
					}
					break;
				default:
					toastText += getString(R.string.fail);
					Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
					break;				
				}
				break;
			// A successful upload ends the flow the same way a create without a logo does.
			case Data.TYPE_UPLOAD_ACTIVITY_PHOTO:
				switch (statusCode) {
					case 0:
						toastText += getString(R.string.success);
						Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
						FragmentActiv.sNeedRefresh = true;
						this.setResult(Activity.RESULT_OK);
						finish();
						break;
					default:
						toastText += getString(R.string.fail);
						Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
						break;				
				}
				break;
		}
	}

	@Override
	protected void doRetry() {
	}

	@Override
	protected View getMainView() {
		return null;
	}
	
	@Override
	public void showDataEditProgress(int type) {
		// Both progress callbacks, for the create and for the upload, share one dialog whatever
		// the type.
		this.showPutDataDialog(true);
	}

	@Override
	public void hideDataEditProgress(int type) {
		this.showPutDataDialog(false);
	}

	@Override
	protected void onCancelCommitData() {
	}

	@Override
	protected void clear() {
	}

	@Override
	public void onClick(View v) {
		// The school button opens the university selector, whose result arrives in
		// onActivityResult.
		switch(v.getId()){
			case R.id.btSchool:
				Utils.gotoSchoolSelector(this);
			break;
		}
	}

}
