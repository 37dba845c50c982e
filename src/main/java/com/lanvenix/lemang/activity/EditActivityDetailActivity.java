/*
 * Completes the edit of an existing activity. It takes the title, intro, dates, whole-day flag,
 * logo path and icon URL from the intent, pre-fills the other fields from the activity stored in
 * MyOrgOrActivityListAdapter.sCurrentEditedData, and sends everything as one PUT. Async loaders
 * for schools, system tags, the user's organizations, campuses and departments all report back
 * through onDataLoaded, which fills the spinners and the tag layout. The saved values are applied
 * only after the organizations are sorted by type, because the owner spinner depends on that list.
 * After a successful save, a new logo, if there is one, is uploaded.
 */
package com.lanvenix.lemang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.adapter.CustomSpinnerAdapter;
import com.lanvenix.lemang.adapter.MyOrgOrActivityListAdapter;
import com.lanvenix.lemang.fragment.FragmentActiv;
import com.lanvenix.lemang.getter.AsyncDataListLoader;
import com.lanvenix.lemang.getter.AsyncTagsLoader;
import com.lanvenix.lemang.getter.AsyncUniversityDataGetter;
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

/**
 * Acts as the data editor for its own PUT and upload tasks and as the click listener for the
 * school button; loader callbacks arrive through onDataLoaded and editor callbacks through
 * onDataEdited.
 */
public class EditActivityDetailActivity extends BaseCommitDataActivity implements IDataEditor,View.OnClickListener {

	//传入数据的字段
	public static String INTENT_ACTIVITY_TITLE  = "title";
	public static String INTENT_ACTIVITY_INTRO = "intro";
	public static String INTENT_START_DATE = "startDate";
	public static String INTENT_END_DATE = "endDate";
	public static String INTENT_WHOLE_DAY = "isWholeDay";
	public static String INTENT_LOGO_PATH = "logoPath";
	public static String INTENT_ICON_URL = "iconUrl";
	
	/**
	 * These values are read once in onCreate and sent back unchanged by updateData; mLogoPath also
	 * decides whether a photo upload follows the save, and mIconUrl is used only when there is no
	 * new logo.
	 */
	private String mActivityName;
	private String mActivityIntro;
	private String mStartDate;
	private String mEndDate;
	private String mLogoPath;
	private boolean mbWholeDay;
	private String mIconUrl;
		
	//其它控件
	private RadioGroup rgGroupType;   //类型指定
	private RadioGroup rgActivityAreaLimited; //活动区域限制
	private RadioButton mRbSchool;
	private RadioButton mRbDepart;
	private RadioButton mRbBusiness;
	private RadioButton mRbAssociation;
	private RadioButton mRbPersonal;
		
	/**
	 * Filled only by checkInput, so updateData must run after checkInput has returned true or it
	 * sends stale or null values.
	 */
	private String mStrActivityAddress;
	private String mStrContact;
	private String mStrPeopleLimit;
	/**
	 * Stays 0 until checkInput parses the people-limit field.
	 */
	private int mPeopleLimit = 0;
	
	private EditText mEtOtherLimit;  //限制
	private EditText mEtActivityAddress; //地址
	private EditText mEtContact;   //联系方式
	private EditText mEtPeopleLimit;  //人数限制
	private EditText mEtOtherTags;
		
	private TagLayout mTagLayout;
			
	//活动所属组织
	private CustomSpinner mSpAssociation;  //创建者所属组织
	
	/**
	 * First the list the owned-organization loader fills. loadAssociationListForAssociationType
	 * then replaces the reference with the per-type list from mMyAssocaitionMap, which is null
	 * when that type has no entry. The owner spinner's positions are read against this list.
	 */
	private List<Data> mAssociationDataList = new LinkedList<Data>();
	private List<Data> mSchoolDataList = new LinkedList<Data>();
	/**
	 * Cleared by initCampus and initDepart and refilled by their loaders; the campus and
	 * department spinners look up selected positions here.
	 */
	private List<Data> mCampusDataList = new LinkedList<Data>();
	private List<Data> mDepartDataList = new LinkedList<Data>();
	private List<Data> mTagDataList = new LinkedList<Data>();

	//适配器的数据
	private List<String> mAssociationStringList = new ArrayList<String>();
	private List<String> mSchoolStringList = new ArrayList<String>();
	private List<String> mCampusStringList = new ArrayList<String>();
	private List<String> mDepartStringList = new ArrayList<String>();
	private List<String> mTagStringList = new ArrayList<String>();
		
	private CustomSpinnerAdapter<String> mAssociationAdapter;   //可预见的依附组织适配器
	private CustomSpinnerAdapter<String> mCampusAdapter;
	private CustomSpinnerAdapter<String> mDepartAdapter;
	private CustomSpinnerAdapter<String> mSchoolAdapter;
	
	private CustomSpinner mSpSchool;  //所属学校
	private CustomSpinner mSpCampus; //所属校区
	private CustomSpinner mSpDepart;  //所属院系
	private Button mBtSchool; //选择学校按钮
	
	private AsyncTagsLoader mTagLoader;  //加载tag loader
	private AsyncDataListLoader mAsyncAssociationLoader;
	private AsyncDataListLoader mAsyncCampusLoader;
	private AsyncDataListLoader mAsyncDepartLoader;
	
	/**
	 * Stays 0 until loadSchools or the school selector sets it. The selector sets -1 when no id
	 * comes back; the campus and department loaders skip -1, and checkInput rejects it.
	 */
	private long mUniversityId;
	
	private ActivityData mActivityData = null;
	
	/**
	 * Key is the radio-button id for an organization type; value is the user's organizations of
	 * that type, built by makePositionFor.
	 */
	private HashMap<Integer, List<Data>> mMyAssocaitionMap = new HashMap<Integer, List<Data>>();
	
	/**
	 * The saved campus and department are selected only on the first non-empty load, so later
	 * school changes don't jump back to the old choice.
	 */
	private boolean mbLoadMyCampus = true;
	private boolean mbLoadMyDepart = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on entry, since the first controls are radio groups and
		// spinners.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 获取上一个Activity传递来的数据
		mActivityName = mIntent.getStringExtra(INTENT_ACTIVITY_TITLE);
		mActivityIntro = mIntent.getStringExtra(INTENT_ACTIVITY_INTRO);
		mStartDate = mIntent.getStringExtra(INTENT_START_DATE);
		mEndDate = mIntent.getStringExtra(INTENT_END_DATE);
		mbWholeDay = mIntent.getBooleanExtra(INTENT_WHOLE_DAY, false);
		mLogoPath = mIntent.getStringExtra(INTENT_LOGO_PATH);
		mIconUrl = mIntent.getStringExtra(INTENT_ICON_URL);
						
		//获取附近学校
		AsyncUniversityDataGetter universityGetter = new AsyncUniversityDataGetter(this);
		universityGetter.setDataList(mSchoolDataList);
		universityGetter.setDataLoader(this);
		universityGetter.start();  //异步获取
				
		// Asks only for system-defined tags of the organization class; loadAllTags handles the
		// result.
		mTagLoader= new AsyncTagsLoader(this);
		mTagLoader.setClazzType(TagData.CLAZZ_TYPE_ORG);
		mTagLoader.setDefinedBy(TagData.DEFINED_BY_SYSTEM);
		mTagLoader.setDataList(mTagDataList);
		mTagLoader.setDataLoader(this);
		mTagLoader.execute("");

		
		//加载用户的组织列表
		loadMyAssociations();
		
	}
	
	@Override
	protected void onActivityResult(int reqCode, int result, Intent data) {
		super.onActivityResult(reqCode, result, data);
		// Only a successful return from the school selector is handled; a cancelled selection
		// leaves the current school and lists as they were.
		if(result == RESULT_OK) {
			switch(reqCode) {
			case REQ_CODE_GET_SELECTED_UNIVERSITY:
				// A missing id gives -1, so the campus and department loads below do nothing and
				// checkInput blocks the save.
				mUniversityId = data.getIntExtra(INTENT_SELECTED_UNIVERSITY_ID, -1);
				
				// 显示学校
				mSchoolStringList.clear();
				mSchoolStringList.add(data
						.getStringExtra(INTENT_SELECTED_UNIVERSITY_NAME));
				mSchoolStringList.add("xx");
				mSchoolAdapter.notifyDataSetChanged();

				// 加载校区和院系
				loadCampusForSchool(mUniversityId);
				loadDepartForSchool(mUniversityId);

				break;
			}
		}
	}
	
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Only the tag loader is cancelled here.
		if(mTagLoader != null){
			mTagLoader.cancel(true);
		}
		
	}
	
	/**
	 * Shows the school saved on the edited activity and starts campus and department loads for its
	 * id. It needs mActivityData and mSchoolAdapter, so initView calls it last.
	 */
	private void loadSchools(){
		// 添加到列表中
		mSchoolStringList.add(mActivityData.mUniversity);
		mSchoolStringList.add("xx");
		mSchoolAdapter.notifyDataSetChanged();

		mUniversityId = mActivityData.mUniversityId;

		// 加载校区和院系
		loadCampusForSchool(mUniversityId);
		loadDepartForSchool(mUniversityId);

	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_edit_activity_detail;
	}

	@Override
	protected void initView() {
		// Relies on the list adapter storing the chosen item before this screen opens; the cast
		// assumes that item is an activity.
		mActivityData = (ActivityData)MyOrgOrActivityListAdapter.sCurrentEditedData;
		
		//group type selector event
		rgGroupType = (RadioGroup)findViewById(R.id.rgGroupType);
		// Any type except personal shows the owner spinner and swaps its contents to that type's
		// organizations; personal hides it, so updateData sends no owning group.
		rgGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId != R.id.radioPersonal){
					 mSpAssociation.setVisibility(View.VISIBLE);
					 loadAssociationListForAssociationType(checkedId);
				}else {
					mSpAssociation.setVisibility(View.GONE);
				}
				
			}
			
		});
		mRbSchool = (RadioButton)findViewById(R.id.radioSchool);
		mRbDepart = (RadioButton)findViewById(R.id.radioDepart);
		mRbBusiness = (RadioButton)findViewById(R.id.radioBusiness);
		mRbAssociation = (RadioButton)findViewById(R.id.radioGroup);
		mRbPersonal = (RadioButton)findViewById(R.id.radioPersonal);
		mRbPersonal.setEnabled(true);
				
		rgActivityAreaLimited = (RadioGroup)findViewById(R.id.rgActivityObj);
		
		mTagLayout = (TagLayout)findViewById(R.id.tlTags);
		
		mSpAssociation = (CustomSpinner)findViewById(R.id.spinnerActivityAssociation);
		
		mSpSchool = (CustomSpinner)findViewById(R.id.spinnerSchool);
		mSpCampus = (CustomSpinner)findViewById(R.id.spinnerCampus);
		mSpDepart = (CustomSpinner)findViewById(R.id.spinnerDepart);
		
		mEtActivityAddress = (EditText)findViewById(R.id.etActivityAddress);
		mEtContact = (EditText)findViewById(R.id.etContact);
		mEtPeopleLimit = (EditText)findViewById(R.id.etPeopleLimit);
		String digits= "0123456789";
		// Only digits can be typed, so parseInt in checkInput fails only on overflow: for example,
		// "99999999999" is beyond the int range and shows the format error.
		mEtPeopleLimit.setKeyListener(DigitsKeyListener.getInstance(digits)); 
		mEtOtherLimit = (EditText)findViewById(R.id.etOtherActivitLimit);
				
		mEtOtherTags = (EditText)findViewById(R.id.etOtherTag);
		
		ImageButton ibFinish = (ImageButton)findViewById(R.id.btDone);
		ibFinish.setVisibility(View.VISIBLE);
		// checkInput stores the address, contact and people limit that updateData reads, so the
		// two calls must stay in this order.
		ibFinish.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(checkInput()){
					updateData();
				}
						
			}
			
		});
		
		// The prompt occupies position 0 until a type's organizations are loaded.
		mAssociationStringList.add(getString(R.string.choose_activity_owner_association));
		mAssociationAdapter = new CustomSpinnerAdapter<String>(this, android.R.layout.simple_spinner_item, mAssociationStringList);
		mAssociationAdapter.setSpinner(mSpAssociation);
		mAssociationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpAssociation.setAdapter(mAssociationAdapter);
				
		mSchoolAdapter = new CustomSpinnerAdapter<String>(
				this, android.R.layout.simple_spinner_item,
				mSchoolStringList);
		mSchoolAdapter.setSpinner(mSpSchool);
		mSchoolAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		mSpSchool.setAdapter(mSchoolAdapter);
		// The reload uses mUniversityId rather than the selected position, so it reloads the
		// school already chosen.
		mSchoolAdapter.setOnItemSelectedListener(new CustomSpinnerAdapter.OnItemSelectedListener() {
			public void onItemSelected(int pos) {
				// 更新校区和院系
				loadCampusForSchool(mUniversityId);
				loadDepartForSchool(mUniversityId);
			}
		});
		
		//preparing data for cpmpus spinner
		mCampusStringList.add(getString(R.string.choose_activity_campus));
		mCampusAdapter = new CustomSpinnerAdapter<String>(this,android.R.layout.simple_spinner_item,mCampusStringList);
		mCampusAdapter.setSpinner(mSpCampus);
		mCampusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpCampus.setAdapter(mCampusAdapter);
		
		mDepartStringList.add(getString(R.string.choose_activity_depart));
		mDepartAdapter = new CustomSpinnerAdapter<String>(this,android.R.layout.simple_spinner_item,mDepartStringList);
		mDepartAdapter.setSpinner(mSpDepart);
		mDepartAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpDepart.setAdapter(mDepartAdapter);
		mBtSchool  = (Button) findViewById(R.id.btSchool);
		mBtSchool.setOnClickListener(this);
		
		loadSchools();
				
	}
	
	
	/**
	 * Called from onDataLoaded once the owned organizations are sorted. Checking a type button
	 * fires the group listener, which swaps the owner list before the owner selection is set
	 * below.
	 */
	private void loadOriginalData() {
		if (mActivityData != null) {
				
			int groupViewId = getViewIdByGroupType(mActivityData.mActivityGroup);
			// -1 means no matching button, so the current check is left alone.
			if(groupViewId != -1){
				RadioButton rb = (RadioButton)rgGroupType.findViewById(groupViewId);
				rb.setChecked(true);
			}
			
			int activityRegionLimitViewId = getViewIdByActivityRegionLimit(mActivityData.mRegionLimit);
			if(activityRegionLimitViewId != -1){
				RadioButton rb = (RadioButton)rgActivityAreaLimited.findViewById(activityRegionLimitViewId);
				rb.setChecked(true);
			}
			
			if(mActivityData.mAddress != null){
				mEtActivityAddress.setText(mActivityData.mAddress);
			}
			
			if(mActivityData.mContact != null){
				mEtContact.setText(mActivityData.mContact);
			}
			
			// Always written, so a saved limit of 0 shows as "0" rather than an empty field.
			mEtPeopleLimit.setText(String.valueOf(mActivityData.mPeopleLimit));
			
			if(mActivityData.mOtherLimit != null){
				mEtOtherLimit.setText(mActivityData.mOtherLimit);
			}
			
			/**
			 * 解决归属组织选择问题	
			 */
			
			if(mActivityData.mActivityGroup == 4){
				// For group value 4 the personal button is checked and the owner spinner hidden,
				// so no owning group is sent on save.
				mSpAssociation.setVisibility(View.GONE);
				mRbPersonal.setEnabled(true);
				mRbPersonal.setChecked(true);
			}else {
				// The index comes from the list of the currently checked type, and -1 means the
				// saved group is not in it.
				int creatorGroupIdx = findCreateGroupIdx(mActivityData.mCreatedByGroup);
				mSpAssociation.setSelection(creatorGroupIdx);
			}
			
			
		}
	}
	
	/**
	 * Builds the full activity record and sends it as a PUT for mId; the answer arrives in
	 * onDataEdited as TYPE_ACTIVITY.
	 */
	private void updateData(){
		AsyncDataEditor editor = new AsyncDataEditor(this);
		editor.setDataType(Data.TYPE_ACTIVITY);
		editor.setEditorType(IDataEditor.TYPE_PUT);
		editor.setDataEditor(this);
		
		JSONObject jsonObj = new JSONObject();
		int curIndex;
		try {
			jsonObj.put("id", mId);
			jsonObj.put("title", mActivityName); 
			jsonObj.put("description", mActivityIntro);
			jsonObj.put("activityType", "Activity");
			jsonObj.put("beginTime", mStartDate);
			jsonObj.put("endTime", mEndDate);
			jsonObj.put("isAllDay", mbWholeDay);
			//2.活动类型
			jsonObj.put("activityGroup", getGroupType());
			//3.标签
			jsonObj.put("tags", mTagLayout.getTags());
			jsonObj.put("peopleLimit", mPeopleLimit);
			jsonObj.put("regionLimit", getActivityRegionLimit());
			jsonObj.put("address", mStrActivityAddress);
			jsonObj.put("contact", mStrContact);
			
			//没有新头像时，保留原头像地址（去掉服务器前缀）
			if(mLogoPath == null && mIconUrl!= null){
				// Keeps the stored icon only when no new logo was picked, cutting a fixed server
				// prefix from the front. mIconUrl must begin with that prefix, since a shorter
				// string makes substring throw outside the JSONException handler.
				jsonObj.put("iconUrl", mIconUrl.substring("http://media.example:8080/quickstart/resources".length()));
			}
			
			// Sent only when it holds more than whitespace.
			String strOtherLimit = mEtOtherLimit.getText().toString();
			if((strOtherLimit != null) && (!strOtherLimit.trim().isEmpty())){
				jsonObj.put("otherLimit", strOtherLimit);
			}
			
			// Joins the selected tags and the free-text tags with a semicolon: "A;B" plus "C"
			// gives "A;B;C", while blank selected tags give just the free text.
			String tags = mTagLayout.getTags();
			if((tags!= null) && (tags.trim().length() > 0)){
				tags += ";";
			}
			tags += mEtOtherTags.getText().toString();
			jsonObj.put("tags", tags);
			
			
			//5.附近学校
			JSONObject universityObj = new JSONObject();
			universityObj.put("id", mUniversityId);
			jsonObj.put("university", universityObj);
			
			//6.校区
			curIndex = mSpCampus.getSelectedItemPosition();
			CampusData campusData = (CampusData)mCampusDataList.get(curIndex);
			JSONObject campusObj = new JSONObject();
			campusObj.put("id", campusData.mId);
			jsonObj.put("area", campusObj);
			
			//7.院系
			curIndex = mSpDepart.getSelectedItemPosition();
			DepartData departData = (DepartData)mDepartDataList.get(curIndex);
			JSONObject departObj = new JSONObject();
			departObj.put("id", departData.mId);
			jsonObj.put("department", departObj);
			
			//8.创建者属性（用户，所属组织）
			JSONObject creatorObj = new JSONObject();
			UserData userData = CurrentUser.getInstance().get();
			creatorObj.put("id", userData.mId);
			jsonObj.put("createdBy", creatorObj);
			
        	// The owning group is sent only while the owner spinner is visible, which means a
        	// non-personal type is checked.
        	if(mSpAssociation.isShown()){
        		JSONObject creatorGroupObj = new JSONObject();
                 creatorGroupObj.put("id", ((OrgnizationData)mAssociationDataList.get(mSpAssociation.getSelectedItemPosition())).mId);
        		 jsonObj.put("createdByGroup", creatorGroupObj);
        	 }
		
			jsonObj.put("createdDate", Utils.getCurrentFullDate());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		editor.setJSONObject(jsonObj);
		editor.execute(String.valueOf(mId));
		
	}
	
	/**
	 * Runs only when the intent supplied a new logo path; the result comes back in onDataEdited as
	 * TYPE_UPLOAD_ACTIVITY_PHOTO.
	 */
	private void uploadPhoto(){
		if(mLogoPath != null){	
			AsyncUploadPhoto task = new AsyncUploadPhoto(this);
			task.setDataPutter(this);
			task.setFilePath(mLogoPath);
			HttpResponseData responseData = new HttpResponseData();
			task.setHttpRespondData(responseData);
			task.setDataType(Data.TYPE_UPLOAD_ACTIVITY_PHOTO);
			task.execute(String.valueOf(mId));
			
		}
		
	}
	
	
    @Override
	protected void doRetry() {
		
	}

    @Override
	protected View getMainView() {
		return null;
	}

	/**
	 * The editor task calls this pair around its request to show and hide the commit dialog.
	 */
	@Override
	public void showDataEditProgress(int dataType) {
		showPutDataDialog(true);
		
	}

	@Override
	public void hideDataEditProgress(int dataType) {
		showPutDataDialog(false);	
		
	}

	@Override
	protected void onCancelCommitData() {
		
	}
	
	/**
	 * Searches the current mAssociationDataList linearly by id. It returns -1 when there is no
	 * match or when that list is null, which happens after a type with no organizations was
	 * chosen.
	 */
	private int findCreateGroupIdx(long createGroupId) {
		if (mAssociationDataList != null) {
			int count = mAssociationDataList.size();
			for(int i = 0; i < count; i++) {
				OrgnizationData orgData = (OrgnizationData) mAssociationDataList.get(i);
				if (orgData.mId == createGroupId) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	protected int getTitle(int dataType) {
		return R.string.edit_activity;
	}
	
	/**
	 * Maps the checked type button to the server's group name; with nothing checked (-1) it falls
	 * back to "University".
	 */
	private String getGroupType(){
		String groupType;
		
		switch(rgGroupType.getCheckedRadioButtonId()){
		case R.id.radioSchool:
			groupType = "University";
			break;
			
		case R.id.radioDepart:
			groupType = "Department";
			break;
			
		case R.id.radioBusiness:
			groupType = "Company";
			break;
			
		case R.id.radioGroup:
			groupType = "Association";
			break;
			
		case R.id.radioPersonal:
			groupType = "Private";
			break;	
			
		default:
			groupType = "University";
			break;
		}
		
		return groupType;	
	}
	
	/**
	 * The inverse for the stored int type. Personal and unknown values give -1, so
	 * loadOriginalData leaves the type buttons untouched.
	 */
	private int getViewIdByGroupType(int groupType){
		int viewId;
		
		switch(groupType){
		case OrgnizationData.ORG_TYPE_SCHOOL:
			viewId = R.id.radioSchool;
			break;
			
		case OrgnizationData.ORG_TYPE_DEPART:
			viewId = R.id.radioDepart;
			break;
			
		case OrgnizationData.ORG_TYPE_BUSINESS:
			viewId = R.id.radioBusiness;
			break;
			
		case OrgnizationData.ORG_TYPE_ASSOCIATION:
			viewId = R.id.radioGroup;
			break;
			
		default:
			viewId = -1;
			break;	
		}
		
		return viewId;
	}
	
	/**
	 * Sends one of three fixed strings; with nothing checked it sends the same string as the
	 * public option.
	 */
	private String getActivityRegionLimit(){
		String regionLimit;
		
		switch(rgActivityAreaLimited.getCheckedRadioButtonId()){

		case R.id.radioObjLocalSchool:
			regionLimit = "\u672c\u6821";
			break;
			
		case R.id.radioObjLocalDepart:
			regionLimit = "\u672c\u9662";
			break;
			
		case R.id.radioObjPublic:
			regionLimit = "\u516c\u5f00";
			break;
			
		default:
			regionLimit = "\u516c\u5f00";
			break;
		}
		
		return regionLimit;
	}
	
	/**
	 * Matches case-insensitively against the same three strings; a null or unmatched value gives
	 * -1.
	 */
	private int getViewIdByActivityRegionLimit(String activityRegionLimit){
		int viewId = -1;
		
		if(activityRegionLimit != null){
			if(activityRegionLimit.equalsIgnoreCase("\u672c\u6821")){
				viewId = R.id.radioObjLocalSchool;
			}else if(activityRegionLimit.equalsIgnoreCase("\u672c\u9662")){
				viewId = R.id.radioObjLocalDepart;
			}else if(activityRegionLimit.equalsIgnoreCase("\u516c\u5f00")){
				viewId = R.id.radioObjPublic;
			}
		}
		
		return viewId;
	}	
	
	/**
	 * Loads the current user's organizations into mAssociationDataList using their login name and
	 * password. It assumes CurrentUser holds a user, and the result goes through
	 * categorizeMyAssociations.
	 */
	private void loadMyAssociations(){
		CurrentUser currentUser = CurrentUser.getInstance();
		UserData userData = currentUser.get();
				
		mAsyncAssociationLoader = new AsyncDataListLoader(this);
		mAsyncAssociationLoader.setUserName(userData.mLoginName);
		mAsyncAssociationLoader.setUserPwd(userData.mPwd);
		mAsyncAssociationLoader.setDataList(mAssociationDataList);
		mAsyncAssociationLoader.setDataLoader(this);
		mAsyncAssociationLoader.setDataType(Data.TYPE_ACTIVITY_OWNED_ASSOCATION);
		mAsyncAssociationLoader.execute(String.valueOf(CurrentUser.getInstance().get().mId));	
		
	}
	
	/**
	 * If the type has no entry, the reference becomes null and the spinner keeps its old names. If
	 * the list exists but is empty, the names are reset to the prompt but the adapter is not
	 * notified.
	 */
	private void loadAssociationListForAssociationType(int checkedId){
		mAssociationDataList = mMyAssocaitionMap.get(checkedId);
		if (mAssociationDataList != null) {
			mAssociationStringList.clear();
			mAssociationStringList.add(getString(R.string.choose_activity_owner_association));
			int num = mAssociationDataList.size();
			if (num != 0) {

				for (int i = 0; i < num; i++) {
					mAssociationStringList.add(((OrgnizationData) mAssociationDataList.get(i)).mName);
				}
				mAssociationAdapter.notifyDataSetChanged();
		
			}
		}
		
	}
	
	
	/**
	 * The previous campus load is cancelled before the shared list is cleared and handed to a new
	 * loader, so only the latest school's results are meant to fill it.
	 */
	private void loadCampusForSchool(long id){
		if(id != -1){
			if(mAsyncCampusLoader != null){
				mAsyncCampusLoader.cancel(true);
			}
		
			initCampus();
			
			mAsyncCampusLoader = new AsyncDataListLoader(this);
			mAsyncCampusLoader.setDataList(mCampusDataList);
			mAsyncCampusLoader.setDataLoader(this);
			mAsyncCampusLoader.setDataType(Data.TYPE_CAMPUS);
			mAsyncCampusLoader.execute(String.valueOf(id));
		}
	}
	
	private void loadDepartForSchool(long id){
		if(id != -1){
			if(mAsyncDepartLoader != null){
				mAsyncDepartLoader.cancel(true);
			}
			
			initDepart();
			
			mAsyncDepartLoader = new AsyncDataListLoader(this);
			mAsyncDepartLoader.setDataList(mDepartDataList);
			mAsyncDepartLoader.setDataLoader(this);
			mAsyncDepartLoader.setDataType(Data.TYPE_DEPART);
			mAsyncDepartLoader.execute(String.valueOf(id));
		}
	}
	
	/**
	 * Clears the data, the selection and the names; the spinner shows the change when loadCampus
	 * later notifies the adapter.
	 */
	private void initCampus() {
		mCampusDataList.clear();
		mSpCampus.setSelection(-1);
		mCampusStringList.clear();
		mCampusStringList.add(getString(R.string.choose_your_compus));
	}

	private void initDepart() {
		mDepartDataList.clear();
		mSpDepart.setSelection(-1);
		mDepartStringList.clear();
		mDepartStringList.add(getString(R.string.choose_your_college));
	}
	
	/**
	 * Checks owner, school, campus, department, address, contact, people limit and free-text tags
	 * in that order. The first failure shows a toast and returns false, so an empty address, for
	 * example, stops the check before the contact is read. On success, the stored field values are
	 * ready for updateData.
	 */
	private boolean checkInput(){
		boolean result = false;
				
		//由于活动可以由个人创建，活动可不属于任何组织，因此可不选择活动归属的组织
		if(mSpAssociation.isShown() && (mSpAssociation.getSelectedItemPosition() == -1)){	//获得用户选择的组织名称
			String toastText = getString(R.string.please) + getString(R.string.choose_activity_owner_association);
			Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
		}
		//学校
		else if (mUniversityId == -1) {
			String toastText = getString(R.string.please) + getString(R.string.located_school);
			Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
		} 
		//校区
		else if (mSpCampus.getSelectedItemPosition() == -1) {
			String toastText = getString(R.string.please_choose) + getString(R.string.located_campus);
			Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
		} 
		//院系
		else if (mSpDepart.getSelectedItemPosition() == -1) {
			String toastText = getString(R.string.please_choose) + getString(R.string.located_depart);
			Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
		} else{
			//活动地址 不能为空
			mStrActivityAddress = mEtActivityAddress.getText().toString();
			
			if((mStrActivityAddress != null) && (!mStrActivityAddress.trim().isEmpty())){
				//联系方式
				mStrContact = mEtContact.getText().toString();
				if((mStrContact != null) && (!mStrContact.trim().isEmpty())){
					//人数限制
					mStrPeopleLimit = mEtPeopleLimit.getText().toString();
					if((mStrPeopleLimit != null) && (!mStrPeopleLimit.trim().isEmpty())){
						try {
							mPeopleLimit = Integer.parseInt(mStrPeopleLimit);
						} catch (NumberFormatException e) {
							String toastText = getString(R.string.people_limit_format_error);
							Utils.showToast(this,toastText, Toast.LENGTH_SHORT);
							return result;
						}
				
						
						//用户也可自定义tags
						boolean tagCheck = Utils.checkTagLength(this, mEtOtherTags.getText().toString());

						if(tagCheck){
							result = true;
						}
						
					}else{
						String toastText = getString(R.string.please_enter_people_limit);
						Utils.showToast(this,toastText, Toast.LENGTH_SHORT);
					}
				}else{
					String toastText = getString(R.string.please_enter)	+ getString(R.string.activity_contact);
					Utils.showToast(this,toastText, Toast.LENGTH_SHORT);
				}
			}else{
				String toastText = getString(R.string.please_enter)	+ getString(R.string.activity_address);
				Utils.showToast(this,toastText, Toast.LENGTH_SHORT);	
			}		
			
		}
		return result;	
	}


	/**
	 * Routes each finished load to the matching method that fills the lists.
	 */
	@Override
	public void onDataLoaded(boolean complete, int dataType) {
		super.onDataLoaded(complete, dataType);
		switch (dataType) {
		case Data.TYPE_ALL_TAGS:
			loadAllTags();
			break;
			
		case Data.TYPE_UNIVERSITY:
			break;
			
		case Data.TYPE_CAMPUS:
			loadCampus();
			break;	
			
		case Data.TYPE_DEPART:
			loadDepart();
			break;
			
		case Data.TYPE_ACTIVITY_OWNED_ASSOCATION:
			// The map must be built before the owner list is refreshed, and the saved values need
			// both.
			categorizeMyAssociations();
			loadAssociationListForAssociationType(rgGroupType.getCheckedRadioButtonId());
			//must add here to wait the loading task is finished
			loadOriginalData();
			break;
					
		}
		
	}
	
	
	/**
	 * Sorts each loaded organization into the map by type, then enables the type buttons that have
	 * entries.
	 */
	private void categorizeMyAssociations(){
		int count = mAssociationDataList.size();
		for (int i = 0; i < count; i++) {
			OrgnizationData orgData = (OrgnizationData) mAssociationDataList.get(i);
			makePositionFor(orgData);
		}
		
		updateOrgType();
		
	}
	
	/**
	 * Enables each type that has organizations and checks the first in the order school,
	 * department, business, association, or personal if there are none. For example, a user with
	 * department and association groups gets department checked. Checking fires the group
	 * listener, which fills the owner spinner.
	 */
	private void updateOrgType(){
		boolean bFirstChecked = false;
		
		boolean hasSchool = mMyAssocaitionMap.containsKey(getOrgSelectorButtonId(OrgnizationData.ORG_TYPE_SCHOOL));
		if (hasSchool) {
			mRbSchool.setEnabled(true);
			mRbSchool.setChecked(true);
			bFirstChecked = true;
		}
		
		if (mMyAssocaitionMap.containsKey(getOrgSelectorButtonId(OrgnizationData.ORG_TYPE_DEPART))) {
			mRbDepart.setEnabled(true);
			if (!bFirstChecked) {
				mRbDepart.setChecked(true);
				bFirstChecked = true;
			}
		}
	
		if (mMyAssocaitionMap.containsKey(getOrgSelectorButtonId(OrgnizationData.ORG_TYPE_BUSINESS))) {
			mRbBusiness.setEnabled(true);
			if (!bFirstChecked) {
				mRbBusiness.setChecked(true);
				bFirstChecked = true;
			}
		}
	
		if (mMyAssocaitionMap.containsKey(getOrgSelectorButtonId(OrgnizationData.ORG_TYPE_ASSOCIATION))) {
			mRbAssociation.setEnabled(true);
			if (!bFirstChecked) {
				mRbAssociation.setChecked(true);
				bFirstChecked = true;
			}
		}
		
		if(!bFirstChecked){
			mRbPersonal.setChecked(true);
		}
		mRbPersonal.setEnabled(true);
		
	}
	
	/**
	 * Creates the type's list on first use, then appends, so organizations keep their loaded order
	 * within each type.
	 */
	private void makePositionFor(OrgnizationData orgData) {
		
		int checkButtonId  = getOrgSelectorButtonId(orgData.mOrgType);
		
		List<Data> associationList = mMyAssocaitionMap.get(checkButtonId);
		if (associationList == null) {
			associationList = new LinkedList<Data>();
			mMyAssocaitionMap.put(checkButtonId, associationList);
		}
		associationList.add(orgData);
	}
	
	/**
	 * Any type other than school, department or business, including unknown values, maps to the
	 * association button.
	 */
	private int getOrgSelectorButtonId(int orgType){
		int buttonId = R.id.radioGroup;
		
		switch(orgType){
		case OrgnizationData.ORG_TYPE_SCHOOL:
			buttonId = R.id.radioSchool;
			break;
		case OrgnizationData.ORG_TYPE_DEPART:
			buttonId = R.id.radioDepart;
			break;
		case OrgnizationData.ORG_TYPE_BUSINESS:
			buttonId = R.id.radioBusiness;
			break;	
		}
		
		return buttonId;
	}
	
	
	
	/**
	 * Rebuilds the names behind the prompt. The adapter is notified, and the saved campus
	 * selected, only when the load returned at least one campus.
	 */
	private void loadCampus(){
		mCampusStringList.clear();
		mCampusStringList.add(getString(R.string.choose_activity_campus));
		int num = mCampusDataList.size();

		if (num != 0) {

			for (int i = 0; i < num; i++) {

				mCampusStringList.add(((CampusData) mCampusDataList.get(i)).mCampusName);
			}
			mCampusAdapter.notifyDataSetChanged();

		
			if (mbLoadMyCampus) {
				// 跳转到初次需要显示的活动校区
				gotoActivityCampus();
				mbLoadMyCampus = false;
			}
		}		
	}
	
	/**
	 * Looks up the saved campus name in the string list, where the prompt is index 0. A match at
	 * index 2 gives setSelection(1).
	 */
	private void gotoActivityCampus() {
		if (mActivityData != null && mActivityData.mArea != null) {
			int idx = mCampusStringList.indexOf(mActivityData.mArea);
			if (idx != -1) {
				mSpCampus.setSelection(idx - 1);
			}
		}
	}
	
	private void loadDepart(){
		mDepartStringList.clear();
		mDepartStringList.add(getString(R.string.choose_activity_depart));
		int num = mDepartDataList.size();

		if (num != 0) {

			for (int i = 0; i < num; i++) {

				mDepartStringList.add(((DepartData) mDepartDataList.get(i)).mDepartName);
			}
			mDepartAdapter.notifyDataSetChanged();

		
			if (mbLoadMyDepart) {
				// 跳转到初次需要显示的活动院系
				gotoActivityDepart();
				mbLoadMyDepart = false;
			}
		}	
	}
	
	/**
	 * Same lookup as for the campus, using the saved department name.
	 */
	private void gotoActivityDepart() {
		if (mActivityData != null && mActivityData.mDepartment != null) {
			int idx = mDepartStringList.indexOf(mActivityData.mDepartment);
			if (idx != -1) {
				mSpDepart.setSelection(idx - 1);
			}
		}
	}
	
	/**
	 * Adds every system tag to the layout, then marks the activity's saved tags and writes those
	 * not in the system list into the free-text field. It assumes mActivityData is set.
	 */
	private void loadAllTags(){
		int num = mTagDataList.size();
		
		if(num!=0){
			for(int i = 0; i < num; i++){
				
				String tagName = ((TagData)mTagDataList.get(i)).mTagName;
				mTagStringList.add(tagName);
				
				//加入到当前显示的tag列表里
				mTagLayout.addTag(tagName);
			}
			
			if(mActivityData.mTags != null){
				//根据原始tag选择输出非公共tag
				List<String> otherTagList = mTagLayout.loadTags(mActivityData.mTags);
				String strOtherTags = Utils.getOtherTags(otherTagList);
				mEtOtherTags.setText(strOtherTags);
			}
		}	
	}

	/**
	 * A status of 0 counts as success and anything else as failure. After a saved edit, the list
	 * is flagged for refresh, the result is set, the photo upload starts and the screen finishes.
	 */
	@Override
	public void onDataEdited(int statusCode, int dataType, int postType) {
		switch (dataType) {
		case Data.TYPE_ACTIVITY:
			switch (statusCode) {
			case 0:
				String toastText = getString(R.string.update_activity_info) + getString(R.string.success);
				Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
				FragmentActiv.sNeedRefresh = true;
				setResult(RESULT_OK);
				// The photo is uploaded only once the edit has been saved.
				uploadPhoto();
				finish();
				break;
			default:
				toastText = getString(R.string.update_activity_info) + getString(R.string.fail);
				Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
				break;
			}
			break;
		case Data.TYPE_UPLOAD_ACTIVITY_PHOTO:
			switch (statusCode) {
			case 0:
				String toastText = getString(R.string.upload_photo_hint) +
						getString(R.string.success);
				Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
				FragmentActiv.sNeedRefresh = true;
				setResult(RESULT_OK);
				finish();
				break;
			default:
				toastText = getString(R.string.upload_photo_hint) +
						getString(R.string.fail);
				Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
				break;
			}
			break;
		
		}		
		
	}

	@Override
	protected void clear() {
		
		
	}

	@Override
	protected void initData() {
		
	}

	
	
	/**
	 * Only the school button is handled; it opens the school selector.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btSchool:
			Utils.gotoSchoolSelector(this);
			break;
		}		
	}
	
}
