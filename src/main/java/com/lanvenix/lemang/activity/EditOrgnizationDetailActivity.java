/*
 * Edits an organization's detail fields (type, school, campus, department, address, contact,
 * people limit, other limits and tags) and sends them to the server as one JSON PUT. The name,
 * intro, abbreviation and logo path come from the launching intent. The record being edited is
 * read in initView from the list adapter's static sCurrentEditedData. Universities, tags, campuses
 * and departments load asynchronously and report back through onDataLoaded, which refills the
 * matching spinner's string list; campuses and departments are fetched again whenever the
 * university id changes. Pressing done runs checkInput, then updateData issues the PUT and, if a
 * logo path was passed, a photo upload; onDataEdited reports the outcome.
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
import com.lanvenix.lemang.getter.AsyncDataListLoader;
import com.lanvenix.lemang.getter.AsyncTagsLoader;
import com.lanvenix.lemang.getter.AsyncUniversityDataGetter;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.CampusData;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.DepartData;
import com.lanvenix.lemang.model.HttpResponseData;
import com.lanvenix.lemang.model.OrgnizationData;
import com.lanvenix.lemang.model.TagData;
import com.lanvenix.lemang.poster.AsyncDataEditor;
import com.lanvenix.lemang.utils.AsyncUploadPhoto;
import com.lanvenix.lemang.utils.Utils;
import com.lanvenix.lemang.widget.CustomSpinner;
import com.lanvenix.lemang.widget.TagLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改社团描述
 *
 */
public class EditOrgnizationDetailActivity extends BaseCommitDataActivity
		implements IDataEditor , View.OnClickListener {

		
	public final static int RESULT_SELECT_PIC          = 1;
	
	/** 表明的图片是安卓4.4及以上版本拍摄的图片路径 */
	public final static int RESULT_SELECT_PIC_KITKAT   = 2;
	
	/**
	 * Radio group whose checked id getGroupType turns into the groupType string sent to the
	 * server.
	 */
	private RadioGroup       rgGroupType;
	/**
	 * Shows the system tags; getTags supplies the selected ones for the request and loadTags marks
	 * the organization's saved tags.
	 */
	private TagLayout        mTagLayout;
	/**
	 * mEtPeopleLimit accepts digits only (set in initView); mEtOtherTags holds free-text tags that
	 * updateData appends after the layout's tags.
	 */
	private EditText         mEtOrgAddress , mEtContact , mEtPeopleLimit , mEtOtherLimit ,
		             mEtOtherTags;
	
    /** 学校，院系，校区选择器 */
	private CustomSpinner    mSpSchool , mSpCampus , mSpDepart;
	/** 
	 * 学校，院系，校区对应的显示列表，用于设置spinner的内容
	 */
	private CustomSpinnerAdapter<String> 
	                         mSchoolAdapter , mCampusAdapter , mDepartAdapter;
	
	/**
	 * Clicks reach onClick below, which only handles this button.
	 */
	private Button           mBtSchool; // 选择学校的按钮
	
	/** 所属学校 */
	private List<Data>       mSchoolDataList = new LinkedList<Data>();
	/**
	 * Campus records filled by mAsyncCampusLoader and emptied by initCampus; updateData takes the
	 * record at the campus spinner's selected position.
	 */
	private List<Data>       mCampusDataList = new LinkedList<Data>();
	/**
	 * Department records filled by mAsyncDepartLoader and emptied by initDepart; updateData takes
	 * the record at the department spinner's selected position.
	 */
	private List<Data>       mDepartDataList = new LinkedList<Data>();
	/**
	 * System tag records filled by mTagLoader; loadAllTags copies their names into mTags and
	 * mTagLayout.
	 */
	private List<Data>       mTagDataList    = new LinkedList<Data>();
	
	/**
	 * Backs mSchoolAdapter: the chosen university name followed by a second entry "xx", rebuilt in
	 * loadSchools and onActivityResult.
	 */
	private List<String>     mSchoolStringList = new ArrayList<String>();
	/**
	 * Backs the campus spinner: index 0 is a prompt string and loaded campus names follow in
	 * loader order.
	 */
	private List<String>     mCampusStringList = new ArrayList<String>();
	/**
	 * Backs the department spinner: index 0 is a prompt string and loaded department names follow
	 * in loader order.
	 */
	private List<String>     mDepartStringList = new ArrayList<String>();
	/**
	 * Names of every loaded system tag, appended by loadAllTags.
	 */
	private List<String>     mTags             = new ArrayList<String>();
	
	private int              mOrgType;

	/** 社团的详细地址 */
	private String           mStrAddress;
	private int              mPeopleLimit = 0;        // 社团人数限制
	private String           mStrPeopleLimit;         // 社团人数限制对应的字符串
	private String           mStrContact;             // 社团联系方式
	private String           mOrgName;                // 社团的名字
	private String           mOrgIntro;               // 社团介绍的详细内容
	private String           mOrgAbbr;                // 社团的简写（缩写）或昵称
	
	/**
	 * When non-null, uploadPhoto sends this file right after the PUT is started.
	 */
	private String           mLogoPath;               // 社团头像路径
	
	/**
	 * Supplies the values shown before editing and the type, campus, department and tags to
	 * preselect.
	 */
	private OrgnizationData  mOrgData  = null;        // 当前编辑的是mOrgData
	/**
	 * Response holder for the PUT only; the logo upload gets its own instance.
	 */
	private HttpResponseData mHrd      = new HttpResponseData();
	/**
	 * -1 means no university is known: checkInput rejects it and both load*ForSchoolId methods do
	 * nothing.
	 */
	private long             mUniversityId = -1; // 当前选中的大学id
	
	/** 
	 * 这个变量用于标识是否为第一次加载当前机构所属校区的校区列表 
	 * (要区分这次加载和选择校区，如果是选择校区就不能跳转了。)
	 * 默认为需要加载
	 */
	private boolean          mbLoadMyCampus = true;
	/**
	 * Same role as mbLoadMyCampus for departments: cleared after the first non-empty department
	 * load so later reloads don't reselect the organization's department.
	 */
	private boolean          mbLoadMyDepart = true;
	
	// 用于读取校区及院系列表的数据加载器
	private AsyncDataListLoader   mAsyncCampusLoader, mAsyncDepartLoader;
	
	/**
	 * Held as a field so onDestroy can cancel the tag request.
	 */
	AsyncTagsLoader       mTagLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 读取之前传入来的数据
		mOrgName   = mIntent.getStringExtra(EditOrgSummaryActivity.INTENT_ORG_NAME);
		mOrgIntro  = mIntent.getStringExtra(EditOrgSummaryActivity.INTENT_ORG_INTRO);
		mOrgAbbr   = mIntent.getStringExtra(EditOrgSummaryActivity.INTENT_ORG_ABBR);
		mLogoPath  = mIntent.getStringExtra(EditOrgSummaryActivity.INTENT_LOGO_PATH);

		// Keeps the soft keyboard hidden when the screen opens, even though it is full of edit
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// 开始加载所有的学校
		AsyncUniversityDataGetter asyncGetter = new AsyncUniversityDataGetter(this);
		// The getter fills mSchoolDataList, but onDataLoaded takes no action for
		// Data.TYPE_UNIVERSITY; the school spinner text comes from mOrgData and onActivityResult
		// instead.
		asyncGetter.setDataList(mSchoolDataList);
		asyncGetter.setDataLoader(this);
		asyncGetter.start();
		
		// load tags
		mTagLoader = new AsyncTagsLoader(this);
		// Only system-defined tags of the organization class are requested; loadAllTags, reached
		// through onDataLoaded with Data.TYPE_ALL_TAGS, reads them from mTagDataList.
		mTagLoader.setClazzType(TagData.CLAZZ_TYPE_ORG);
		mTagLoader.setDefinedBy(TagData.DEFINED_BY_SYSTEM);
		mTagLoader.setDataList(mTagDataList);
		mTagLoader.setDataLoader(this);
		mTagLoader.execute("");
			
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The tag request is cancelled with interruption; the campus and department loaders are
		// not cancelled here.
		mTagLoader.cancel(true);
	}
	
	/**
	 * Shows the organization's university in the school spinner, records its id, then starts
	 * campus and department loads for it. It needs mSchoolAdapter and mOrgData, which is why
	 * initView calls it last.
	 */
	private void loadSchools() {
		mSchoolStringList.add(mOrgData.mUniversity);
		mSchoolStringList.add("xx");
		mSchoolAdapter.notifyDataSetChanged();
		// With the id taken from the record, checkInput passes the school step without the user
		// picking again; a record id of -1 makes both loads below skip.
		mUniversityId = mOrgData.mUniversityId;
    	// 加载所属校区
    	loadCampusForSchoolId(mUniversityId);
    	// 加载所属院系
    	loadDepartForSchoolId(mUniversityId);
    	
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_edit_orgnization_detail;
	}

	/**
	 * Binds views, builds the three spinner adapters over their string lists, checks the type
	 * radio from mOrgData.mOrgType, wires the done and school buttons, fills the text fields, then
	 * starts campus and department loading.
	 */
	@Override
	protected void initView() {
		// 加载原始数据
		mOrgData  = (OrgnizationData) MyOrgOrActivityListAdapter.sCurrentEditedData;
		
		rgGroupType = (RadioGroup)findViewById(R.id.rgGroupType);
		mTagLayout = (TagLayout)findViewById(R.id.tlTags);
		mEtOrgAddress = (EditText)findViewById(R.id.etOrgAddress);
		mEtContact    = (EditText)findViewById(R.id.etContact);
		mEtPeopleLimit= (EditText)findViewById(R.id.etPeopleLimit);
		String digits = "0123456789";
		// Blocks signs and letters at typing time; checkInput still rejects an empty field or a
		// value too large for int, e.g. 9999999999, which exceeds 2147483647.
		mEtPeopleLimit.setKeyListener(DigitsKeyListener.getInstance(digits));
		
		mEtOtherLimit = (EditText)findViewById(R.id.etOtherOrgLimit);
		mEtOtherTags  = (EditText)findViewById(R.id.etOtherTag);
		
        // 初始化学校选择Spinner及Adapter
		mSpSchool = (CustomSpinner)findViewById(R.id.spinnerSchool);
        mSchoolAdapter = new CustomSpinnerAdapter<String>(this , 
        		android.R.layout.simple_spinner_item, 
        		mSchoolStringList);
        mSchoolAdapter.setSpinner(mSpSchool);
        mSchoolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpSchool.setAdapter(mSchoolAdapter);
        
        // 初始化校区选择Spinner及Adapter
        mSpCampus = (CustomSpinner)findViewById(R.id.spinnerCampus); 
        // Prompt entry shown until a campus list arrives; initCampus and loadCampus replace the
        // list contents later.
        mCampusStringList.add( getString(R.string.choose_campus));
        mCampusAdapter = new CustomSpinnerAdapter<String>(this , 
        		android.R.layout.simple_spinner_item , 
        		mCampusStringList );  
        mCampusAdapter.setSpinner(mSpCampus);
        mCampusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpCampus.setAdapter(mCampusAdapter);

        
        // 初始化学院/系/组织（院系）选择Spinner及Adapter
        mSpDepart = (CustomSpinner)findViewById(R.id.spinnerDepart); 
        // Prompt entry shown until a department list arrives; initDepart and loadDepart replace
        // it.
        mDepartStringList.add( getString(R.string.choose_depart));
        mDepartAdapter = new CustomSpinnerAdapter<String>(this , 
        		android.R.layout.simple_spinner_item , 
        		mDepartStringList );
        mDepartAdapter.setSpinner(mSpDepart);
        mDepartAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpDepart.setAdapter(mDepartAdapter);
		
		RadioButton rbSchool      = (RadioButton)findViewById(R.id.radioSchool);
		RadioButton rbDepart      = (RadioButton)findViewById(R.id.radioDepart);
		RadioButton rbBusiness    = (RadioButton)findViewById(R.id.radioBusiness);
		RadioButton rbAssociation = (RadioButton)findViewById(R.id.radioGroup);
		RadioButton rbPrivate     = (RadioButton)findViewById(R.id.radioPersonal);
	
		// enable所有RadioButton
		rbSchool.setEnabled(true);
		rbDepart.setEnabled(true);
		rbBusiness.setEnabled(true);
		rbAssociation.setEnabled(true);
		// The association's own type is checked; School when it has none.
		switch (mOrgData.mOrgType) {
		case OrgnizationData.ORG_TYPE_DEPART: rbDepart.setChecked(true); break;
		case OrgnizationData.ORG_TYPE_BUSINESS: rbBusiness.setChecked(true); break;
		case OrgnizationData.ORG_TYPE_ASSOCIATION: rbAssociation.setChecked(true); break;
		case OrgnizationData.ORG_TYPE_PERSONAL: rbPrivate.setChecked(true); break;
		default: rbSchool.setChecked(true);
		}
		rbPrivate.setEnabled(true);
				
		ImageButton ibFinish = (ImageButton)findViewById(R.id.btDone);
		ibFinish.setVisibility(View.VISIBLE);
		ibFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Submission happens only when every check passes; on failure checkInput has
				// already shown a toast.
				if (checkInput()) {
					updateData();
				}
			}
		});
		
		// 加载原始数据
		loadOriginalData();		
		
		// 初始化选择学校按钮并设置其监听器
		mBtSchool = (Button)findViewById(R.id.btSchool);
		mBtSchool.setOnClickListener(this);
		
		loadSchools();
		
	}

	/**
	 * 加载原有数据
	 */
	private void loadOriginalData() {
		// With no record the fields keep their layout defaults. Address, contact and other limit
		// are null-checked, while the people limit is always written through String.valueOf.
		if (mOrgData != null) {
			if (mOrgData.mAddress != null) {
				mEtOrgAddress.setText(mOrgData.mAddress);
			}
			if (mOrgData.mContact != null) {
				mEtContact.setText(mOrgData.mContact);
			}
			mEtPeopleLimit.setText(String.valueOf(mOrgData.mPeopleLimit));
			 
			if (mOrgData.mOtherLimit != null) {
				mEtOtherLimit.setText(mOrgData.mOtherLimit);
			}
			
		}
		
	}
	
	/**
	 * Maps the checked radio id to the server's groupType name; with nothing checked (id -1) or an
	 * unknown id it falls back to "University", the same value as the school radio.
	 */
	private String getGroupType() {
		String strType;
		switch (rgGroupType.getCheckedRadioButtonId()){
		case R.id.radioSchool : strType = "University" ; break;
		case R.id.radioDepart: strType = "Department"; break;
		case R.id.radioBusiness :
			strType = "Company";
			break;
		case R.id.radioGroup: strType = "Association";break;
		// The personal type uses the model's constant instead of a literal.
		case R.id.radioPersonal: strType = OrgnizationData.ORG_TYPE_NAME_PERSONAL ;break;
		default: strType = "University";
		}
		return strType;
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, keeping the previous university and its lists; only
		// request code 5 is handled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 5 : {
				// A missing extra yields -1, so the load calls below do nothing and checkInput
				// will still ask for a school.
				mUniversityId = data.getIntExtra(INTENT_SELECTED_UNIVERSITY_ID, -1);
		    	// Cleared first so the list holds only the newly chosen name and the "xx" entry.
		    	mSchoolStringList.clear();
		    	mSchoolStringList.add(data.getStringExtra(INTENT_SELECTED_UNIVERSITY_NAME));
		    	mSchoolStringList.add("xx");
				mSchoolAdapter.notifyDataSetChanged();
				
		    	// 加载所属校区
		    	loadCampusForSchoolId(mUniversityId);
		    	// 加载所属院系
		    	loadDepartForSchoolId(mUniversityId);
				break;
			}
			}
		}
	}
	
    /**
     * Starts a campus fetch for a university id, cancelling any running one first; initCampus
     * empties the shared list before the new loader fills it. An id of -1 is ignored.
     */
    private void loadCampusForSchoolId(long id) {
    	
    	if (id != -1) {
    		// 取消已有的加载器
    		if (mAsyncCampusLoader != null) {
    			mAsyncCampusLoader.cancel(true);
    		}
    		
    		// 初始化Campus
    		initCampus();
    		mAsyncCampusLoader = new AsyncDataListLoader(this);
    		mAsyncCampusLoader.setDataList(mCampusDataList);
    		mAsyncCampusLoader.setDataLoader(this);
    		mAsyncCampusLoader.setDataType(Data.TYPE_CAMPUS);
    		mAsyncCampusLoader.execute(String.valueOf(id));
    		
    	}
    }
    
    /**
     * Starts a department fetch the same way loadCampusForSchoolId does for campuses, cancelling
     * the previous loader and ignoring -1.
     */
    private void loadDepartForSchoolId(long id) {
    	
    	if (id != -1) {
    		// 取消已有的加载器
    		if (mAsyncDepartLoader != null) {
    			mAsyncDepartLoader.cancel(true);
    		}
    		
    		// 初始化部门Depart
    		initDepart();
    		mAsyncDepartLoader = new AsyncDataListLoader(this);
    		mAsyncDepartLoader.setDataList(mDepartDataList);
    		mAsyncDepartLoader.setDataLoader(this);
    		mAsyncDepartLoader.setDataType(Data.TYPE_DEPART);
    		mAsyncDepartLoader.execute(String.valueOf(id));
    		
    	}
    }
	
	/**
	 * Resets the department data and strings before a new fetch, leaving only a prompt string;
	 * loadDepart notifies the adapter once the new list arrives.
	 */
	private void initDepart() {
		mDepartDataList.clear();
		// A selected position of -1 is what checkInput treats as no department chosen.
		mSpDepart.setSelection(-1);
		mDepartStringList.clear();
    	mDepartStringList.add(getString(R.string.choose_your_college));
	}
	
	private void initCampus() {
		mCampusDataList.clear();
		// A selected position of -1 is what checkInput treats as no campus chosen.
		mSpCampus.setSelection(-1);
    	mCampusStringList.clear();
    	mCampusStringList.add(getString(R.string.choose_your_compus));
		
	}

	/**
	 * 检测用户输入内容是否正确合法的
	 * @return
	 * 正确返回true , 否则返回false
	 */
	private boolean checkInput() {
		// Checks run in screen order and stop at the first failure, which gets exactly one toast;
		// on success mStrAddress, mStrContact and mPeopleLimit hold the values updateData sends.
		boolean bRight = false;
		
		// School comes first: -1 means neither mOrgData nor the selector result supplied an id.
		if (mUniversityId == -1) {
			String hint = getString(R.string.please_choose)
					+ getString(R.string.located_school);
			Utils.showToast(this, hint, Toast.LENGTH_SHORT);
		} else {
		
			int selectedAreaIdx  = mSpCampus.getSelectedItemPosition();
			// Only -1 is rejected; any other position counts as a choice.
			if (selectedAreaIdx == -1) {
				String hint = getString(R.string.please_choose)
						+ getString(R.string.located_campus);
				Utils.showToast(this, hint, Toast.LENGTH_SHORT);
			} else {

				int selectedDepartIdx  = mSpDepart.getSelectedItemPosition();
				if (selectedDepartIdx == -1) {
					String hint = getString(R.string.please_choose)
							+ getString(R.string.located_depart);
					Utils.showToast(this, hint, Toast.LENGTH_SHORT);
				} else {

					// 验证地址输入
					mStrAddress = mEtOrgAddress.getText().toString();
					// Whitespace-only input such as "   " trims to empty and is rejected like a
					// blank field.
					if (mStrAddress == null || mStrAddress.trim().isEmpty()) {
						String hint = getString(R.string.please_enter)
								+ getString(R.string.org_address);
						Utils.showToast(this, hint, Toast.LENGTH_SHORT);
					} else {

						// 验证联系方式结果
						mStrContact = mEtContact.getText().toString();
						if (mStrContact == null || mStrContact.trim().isEmpty()) {
							String hint = getString(R.string.please)
									+ getString(R.string.enter_org_contact);
							Utils.showToast(this, hint, Toast.LENGTH_SHORT);
						} else {

							mStrPeopleLimit = mEtPeopleLimit.getText()
									.toString();
							if (mStrPeopleLimit == null
									|| mStrPeopleLimit.trim().isEmpty()) {
								String hint = getString(R.string.please)
										+ getString(R.string.enter_org_people_limit);
								Utils.showToast(this, hint, Toast.LENGTH_SHORT);
							} else {

								try {
									mPeopleLimit = Integer
											.parseInt(mStrPeopleLimit);
								} catch (NumberFormatException nfe) {
									String hint = getString(R.string.org_people_limit_format_error);
									Utils.showToast(this, hint,
											Toast.LENGTH_SHORT);
									// Returns false at once; the tag length check below is
									// skipped.
									return bRight;
								}
								
								// 验证标签的长度
								if (Utils.checkTagLength(this, mEtOtherTags.getText().toString())) {
									bRight = true;
								}

							}// ~ else check people limit
						} // ~ else check contact
					} // ~ else check address
				} // ~ else check depart select
			} // ~ else check campus select
		} 
		return bRight;
	}

	
	/**
	 * Nothing to prepare here: data loading starts in onCreate and initView.
	 */
	@Override
	protected void initData() {
		// 空实现
		
	}

	@Override
	protected int getTitle(int type) {
		return R.string.edit_org;
	}

	/**
	 * Routes each finished load by data type to the method that refreshes the matching widget;
	 * university results and unknown types fall through with no action.
	 */
	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		super.onDataLoaded(bComplete , dataType);
		
		switch (dataType) {
		case Data.TYPE_UNIVERSITY:
			break;
		case Data.TYPE_ALL_TAGS:
			loadAllTags();
			break;
		case Data.TYPE_CAMPUS:
			loadCampus();
			break;
		case Data.TYPE_DEPART:
			loadDepart();
			break;
		}
		
	}

	/**
	 * Rebuilds the campus strings as the prompt plus every loaded name, e.g. two campuses A and B
	 * give [prompt, A, B]. An empty result skips the notify and the preselection, so
	 * mbLoadMyCampus stays true for the next load.
	 */
	private void loadCampus() {
    	// 填充字符串数组
    	mCampusStringList.clear();
    	mCampusStringList.add(getString(R.string.choose_campus));
    	int num = mCampusDataList.size();
    	if (num != 0) {
    		for (int i = 0 ; i < num ; i++) {
    			mCampusStringList.add( ((CampusData)mCampusDataList.get(i)).mCampusName );
    		}
    		mCampusAdapter.notifyDataSetChanged();
    		
    		// Preselection runs only on the first non-empty load; reloads triggered by choosing
    		// another school leave the spinner to the user.
    		if (mbLoadMyCampus ) {
    			// 加载完校区后，跳转到之前选中的校区。
    			gotoOrgCampus();
    			
    			mbLoadMyCampus= false;
    		}
    	}
		
	}

	/**
	 * Looks up the organization's stored campus name in the display list and moves the spinner
	 * only when the name is found.
	 */
	private void gotoOrgCampus() {
		if (  mOrgData != null && mOrgData.mArea != null) {
			int idx = mCampusStringList.indexOf(mOrgData.mArea);
			if (idx != -1) {
				mSpCampus.setSelection(idx - 1);
			}
		}
		
	}

	/**
	 * Mirrors loadCampus for departments, including the one-time preselection guarded by
	 * mbLoadMyDepart.
	 */
	private void loadDepart() {
    	// 填充字符串数组
    	mDepartStringList.clear();
    	mDepartStringList.add(getString(R.string.choose_depart));
    	int num = mDepartDataList.size();
    	if (num != 0) {
    		for (int i = 0 ; i < num ; i++) {
    			mDepartStringList.add( ((DepartData)mDepartDataList.get(i)).mDepartName );
    		}
    		mDepartAdapter.notifyDataSetChanged();
    		
    		if (mbLoadMyDepart ) {
    			// 加载完院系后，跳转到之前选中的院系。
    			gotoOrgDepart();
    			
    			mbLoadMyDepart= false;
    		}
    	}
		
	}

	/**
	 * Looks up the organization's stored department name in the display list and moves the spinner
	 * only when the name is found.
	 */
	private void gotoOrgDepart() {
		if (  mOrgData != null && mOrgData.mDepartment != null) {
			int idx = mDepartStringList.indexOf(mOrgData.mDepartment);
			if (idx != -1) {
				mSpDepart.setSelection(idx - 1);
			}
		}
		
	}

	/**
	 * Adds every loaded system tag to mTags and the tag layout, then passes the organization's
	 * saved tags to mTagLayout.loadTags and shows the list it returns, joined by
	 * Utils.getOtherTags, in the other-tags field. Saved tags are applied only after the layout is
	 * populated, and nothing happens when no tags were loaded.
	 */
	private void loadAllTags() {
		int num = mTagDataList.size();
		if (num != 0) {
			
			for (int i = 0 ; i < num ; i++) {
				String tagName = ((TagData)mTagDataList.get(i)).mTagName;
				mTags.add(tagName);
				mTagLayout.addTag(tagName);
			}
			
			// 标签数据拿回来后，再来加载已选标签
			if (mOrgData.mTags != null) {
				List<String> otherTagList  = mTagLayout.loadTags(mOrgData.mTags);
				
				String strOtherTags        = Utils.getOtherTags(otherTagList);
				
				mEtOtherTags.setText(strOtherTags);
				
			}
			
		}
	}

	/**
	 * Receives results of both the PUT and the logo upload. Status 0 counts as success for either;
	 * any other status only shows a failure toast. Because both requests start together, whichever
	 * success arrives first finishes the screen.
	 */
	@Override
	public void onDataEdited(int statusCode, int dataType, int postType) {
		switch (dataType) {
		case Data.TYPE_ORGNIZATION: {
			switch (statusCode) {
			// 成功，提示并关闭界面
			case 0: {

				String toastContent = getString(R.string.update_org_info)
						+ getString(R.string.success);
				Utils.showToast(this, toastContent, Toast.LENGTH_SHORT);
				setResult(RESULT_OK);
				finish();

				break;

			}
			// 失败，提示失败信息
			default: {
				String toastContent = getString(R.string.update_org_info)
						+ getString(R.string.fail);
				Utils.showToast(this, toastContent, Toast.LENGTH_SHORT);
				break;
			}
			} // switch (statusCode)

			break;
		}
		// A successful logo upload (type 53, the association's photo) also closes the screen with
		// RESULT_OK.
		case Data.TYPE_UPLOAD_ORG_PHOTO:{ //上传logo结果。
			switch (statusCode) {
			case 0:{
				String toastContent = getString(R.string.upload_photo_hint)
						+ getString(R.string.success);
				Utils.showToast(this, toastContent, Toast.LENGTH_SHORT);
				setResult(RESULT_OK);
				finish();
				break;
			}
			default:{
				String toastContent = getString(R.string.upload_photo_hint)
						+ getString(R.string.fail);
				Utils.showToast(this, toastContent, Toast.LENGTH_SHORT);
			}
			
			}//~	 switch (statusCode) 
			break;
		}
		} // switch (dataType)
		
	}
	
	@Override
	protected void doRetry() {
		
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	public void showDataEditProgress(int postType) {
		// The PUT and the logo upload share one progress dialog; postType is not used to tell them
		// apart.
		showPutDataDialog(true);
	}

	@Override
	public void hideDataEditProgress(int postType) {
		showPutDataDialog(false);
	}

	@Override
	protected void onCancelCommitData() {
		
	}

	@Override
	protected void clear() {
		
	}

	/**
	 * Builds the organization JSON from the values checkInput stored plus the intent values, PUTs
	 * it with mId, then starts the logo upload at once without waiting for the PUT reply. It must
	 * run only after checkInput has returned true, because it reads the fields that method sets
	 * and the spinners' selected positions.
	 */
	private void updateData() {
		
		// 开始修改社团的基本信息。
		AsyncDataEditor adp = new AsyncDataEditor(this);
		adp.setDataType(Data.TYPE_ORGNIZATION);
		adp.setEditorType(IDataEditor.TYPE_PUT);
		adp.setDataEditor(this);
		adp.setHttpRespondData(mHrd);
		
		JSONObject jsonContent = new JSONObject();
		
		try {
			jsonContent.put("id", mId);
			jsonContent.put("name", mOrgName);
			jsonContent.put("shortName", mOrgAbbr);
			jsonContent.put("groupType", getGroupType());
			
			jsonContent.put("tags", mTagLayout.getTags());
			
			jsonContent.put("description", mOrgIntro);
			
			// createdDate is set to the current date on every save.
			jsonContent.put("createdDate", Utils.getCurrentFullDate());
			
			jsonContent.put("peopleLimit", mPeopleLimit);
			
			jsonContent.put("address", mStrAddress);
			
			jsonContent.put("contact", mStrContact);

			// otherLimit is sent only when non-blank; a blank field leaves the key out.
			String strOtherLimit = mEtOtherLimit.getText().toString();
			if (strOtherLimit != null && !strOtherLimit.trim().isEmpty()) {
				jsonContent.put("otherLimit", strOtherLimit);
				
			}
			
			// This "tags" value replaces the one put above: layout tags, then ";" only when they
			// are non-blank, then the free text; e.g. "a;b" and "c" give "a;b;c", while blank
			// layout tags and "c" give "c".
			String tags = mTagLayout.getTags();
			if (tags != null && tags.trim().length() > 0) {
				tags += ";";
				
			}
			tags += mEtOtherTags.getText().toString();
			jsonContent.put("tags", tags);
				
			JSONObject universityInfo = new JSONObject();
			universityInfo.put("id", mUniversityId);
			jsonContent.put("university", universityInfo);
			
			// The campus id sent belongs to the record at the spinner's selected position in
			// mCampusDataList.
			int selectedAreaIdx  = mSpCampus.getSelectedItemPosition();
			CampusData cd        = (CampusData)mCampusDataList.get(selectedAreaIdx);
			
			JSONObject campusObj = new JSONObject();
			campusObj.put("id", cd.mId);
			jsonContent.put("area", campusObj);
			
			// The department id sent belongs to the record at the spinner's selected position in
			// mDepartDataList.
			int selectedDepartIdx  = mSpDepart.getSelectedItemPosition();
			DepartData dd          = (DepartData)mDepartDataList.get(selectedDepartIdx);
			
			JSONObject departObj = new JSONObject();
			departObj.put("id", dd.mId);
			jsonContent.put("department", departObj);
			
			// createdBy carries the logged-in user's id from CurrentUser.
			JSONObject creatorInfo = new JSONObject();
			creatorInfo.put("id", CurrentUser.getInstance().get().mId);
			jsonContent.put("createdBy", creatorInfo);
			
		} catch (JSONException e) {
			// A JSON error is only logged; the request still goes out with whatever keys were
			// added before the error.
			e.printStackTrace();
		}
		
		adp.setJSONObject(jsonContent);
		// mId, inherited rather than declared here, identifies the organization both in the body
		// and as the request argument.
		adp.execute(String.valueOf(mId));
		
		// 修改社团基本信息之后，才来上传LOGO
		uploadPhoto();
		
		
	}
	
	/**
	 * 准备上传社团头像。
	 */
	private void uploadPhoto() {
		// Skipped when the intent carried no logo path; the upload reports back through
		// onDataEdited with Data.TYPE_UPLOAD_ORG_PHOTO.
		if (mLogoPath != null) {
			
			AsyncUploadPhoto task = new AsyncUploadPhoto(this);
			task.setDataPutter(this);
			task.setFilePath(mLogoPath);
			// A fresh response holder keeps the upload's reply apart from mHrd, which the PUT
			// uses.
			HttpResponseData hrd = new HttpResponseData();
			task.setHttpRespondData(hrd);
			task.setDataType(Data.TYPE_UPLOAD_ORG_PHOTO);
			
			task.execute(String.valueOf(mId));
			
		}
		
	}

	@Override
	public void onClick(View v) {
		// Only the school button is handled; it hands off to Utils.gotoSchoolSelector.
		switch (v.getId()) {
		case R.id.btSchool: Utils.gotoSchoolSelector(this); break;
		}
		
	}

}
