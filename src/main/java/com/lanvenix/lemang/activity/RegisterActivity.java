/*
 * Registration screen: it fetches the university list when created, and when a school is picked it
 * starts two loaders that fill the campus and department lists for that school. Each loader writes
 * into a shared data list and calls back onDataLoaded, which copies the names into the string
 * lists behind the three spinners. Pressing register validates the form, builds a JSON body from
 * the account, the password and the ids of the selected school, campus and department, and posts
 * it through AsyncDataEditor. The outcome arrives in onDataEdited, which on success hands the
 * name, new user id and password back to the caller and closes the screen.
 */
package com.lanvenix.lemang.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.adapter.CustomSpinnerAdapter;
import com.lanvenix.lemang.getter.AsyncDataListLoader;
import com.lanvenix.lemang.getter.AsyncUniversityDataGetter;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.CampusData;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.DepartData;
import com.lanvenix.lemang.model.HttpResponseData;
import com.lanvenix.lemang.model.UniversityData;
import com.lanvenix.lemang.poster.AsyncDataEditor;
import com.lanvenix.lemang.utils.Utils;
import com.lanvenix.lemang.widget.CustomSpinner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,IDataEditor {

	/**
	 * Keys of the result extras set on a successful registration; the id is stored as a long, the
	 * name and password as strings.
	 */
	public static final String EXTRA_USER_ID = "userId";
	public static final String EXTRA_USER_NAME = "userName";
	public static final String EXTRA_PWD = "pwd";
	
	private CustomSpinner mSpinnerSchool;
	private CustomSpinner mSpinnerCampus;
	private CustomSpinner mSpinnerDepart;
	private EditText mEtAccount;
	private EditText mEtPwd;
	private EditText mEtConfirmPwd;
	private Button mBtnRegister;
	private Button mBtnCancel;
	
	/**
	 * Fetched model objects, filled in place by the loaders they are handed to; each has a
	 * parallel string list below that its spinner displays.
	 */
	private List<Data> mSchoolDataList = new LinkedList<Data>();
	private List<Data> mCampusDataList = new LinkedList<Data>();
	private List<Data> mDepartDataList = new LinkedList<Data>();
	
	/**
	 * Spinner labels: index 0 holds a "choose your ..." prompt added in initView or the init
	 * methods, and loaded names are appended after it.
	 */
	private List<String> mSchoolStringList = new ArrayList<String>();
	private List<String> mCampusStringList = new ArrayList<String>();
	private List<String> mDepartStringList = new ArrayList<String>();
	
	private CustomSpinnerAdapter<String> mSchoolAdapter, mCampusAdapter, mDepartAdapter;
	
	/**
	 * The loaders currently running for campuses and departments, kept so that a newer school
	 * selection can cancel them.
	 */
	private AsyncDataListLoader mAsyncCampusLoader;
	private AsyncDataListLoader mAsyncDepartLoader;
	
	/**
	 * mHrd is handed to each editor as its response holder; onDataEdited reads the new user id
	 * from its response string.
	 */
	private AsyncDataEditor mAdp;
	private HttpResponseData mHrd = new HttpResponseData();
	private ProgressDialog mProgressDlg;
	/**
	 * Stays -1 until a registration succeeds; mStrAccount is captured by checkInput and reused for
	 * the result extras.
	 */
	private long mUserId = -1;
	private String mStrAccount = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mbNeedShowProgress = false;
		// The university fetch starts right away into mSchoolDataList; loadSchools turns it into
		// spinner labels once onDataLoaded reports it.
		AsyncUniversityDataGetter aug = new AsyncUniversityDataGetter(this);
		aug.setUserName("user");
		aug.setUserPwd("user");
		aug.setDataList(mSchoolDataList);
		aug.setDataLoader(this);
		aug.start();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_register;
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initView() {
		mSpinnerSchool = (CustomSpinner)findViewById(R.id.spinnerSchool);
		mSpinnerCampus = (CustomSpinner)findViewById(R.id.spinnerCampus);
		mSpinnerDepart = (CustomSpinner)findViewById(R.id.spinnerCollege);
		// Each spinner starts with only its prompt, so it has one entry before any data arrives.
		mSchoolStringList.add(getString(R.string.choose_your_school));
		mCampusStringList.add(getString(R.string.choose_your_compus));
		mDepartStringList.add(getString(R.string.choose_your_college));
		
		mBtnRegister = (Button)findViewById(R.id.btRegister);
		mBtnRegister.setOnClickListener(this);
		mBtnCancel = (Button)findViewById(R.id.btCancel);
		mBtnCancel.setOnClickListener(this);
		
		mSchoolAdapter = new CustomSpinnerAdapter<String>(this,android.R.layout.simple_spinner_item, mSchoolStringList);
		mSchoolAdapter.setSpinner(mSpinnerSchool);
		mSchoolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerSchool.setAdapter(mSchoolAdapter);
		// Choosing a school restarts both dependent loads, discarding any campuses and departments
		// already shown.
		mSchoolAdapter.setOnItemSelectedListener(new CustomSpinnerAdapter.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(int position) {
				loadCampusForSchool(position);
				loadDepartForSchool(position);
			}
		});
		
		
		mCampusAdapter = new CustomSpinnerAdapter<String>(this,android.R.layout.simple_spinner_item, mCampusStringList);
		mCampusAdapter.setSpinner(mSpinnerCampus);
		mCampusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerCampus.setAdapter(mCampusAdapter);
		
		
		mDepartAdapter = new CustomSpinnerAdapter<String>(this,android.R.layout.simple_spinner_item, mDepartStringList);
		mDepartAdapter.setSpinner(mSpinnerDepart);
		mDepartAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerDepart.setAdapter(mDepartAdapter);
		
		mEtAccount = (EditText)findViewById(R.id.etAccount);
		mEtPwd = (EditText)findViewById(R.id.etPassword);
		mEtConfirmPwd = (EditText)findViewById(R.id.etConfirmPassword);
	}
	

	@Override
	protected void doRetry() {
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btRegister:
			// Nothing is sent unless every check in checkInput passes.
			if(checkInput())
			{
				// A new editor is made for each press; the reference is kept so that cancelling
				// the progress dialog can cancel the request in flight.
				mAdp = new AsyncDataEditor(this);
				// data type 25: account registration, editor type 0: add
				mAdp.setDataType(Data.TYPE_USER);
				mAdp.setEditorType(IDataEditor.TYPE_POST);
				mAdp.setHttpRespondData(mHrd);
				mAdp.setDataEditor(this);
				try {
					JSONObject jsonObj;
					jsonObj = new JSONObject();				
					// The login name also serves as the display name in the request body.
					String loginName = mEtAccount.getText().toString();
					jsonObj.put("loginName", loginName);
					jsonObj.put("name", loginName);
					String plainPassword = mEtPwd.getText().toString();
					jsonObj.put("plainPassword", plainPassword);
					
					// The spinner position is used directly as an index into the data list; only
					// the id of each chosen record is sent, wrapped as {"id": ...} under
					// university, area and department.
					int selectedIdx = mSpinnerSchool.getSelectedItemPosition();
					UniversityData ud = (UniversityData) mSchoolDataList.get(selectedIdx);
					JSONObject jsonSchool = new JSONObject(); 
					jsonSchool.put("id", ud.mId);
					jsonObj.put("university", jsonSchool);
					
					JSONObject jsonCampus = new JSONObject();
					selectedIdx = mSpinnerCampus.getSelectedItemPosition();
					CampusData cd = (CampusData) mCampusDataList.get(selectedIdx);
					jsonCampus.put("id", cd.mId);
					jsonObj.put("area", jsonCampus);
					
					JSONObject jsonDepart = new JSONObject();
					selectedIdx = mSpinnerDepart.getSelectedItemPosition();
					DepartData dd = (DepartData) mDepartDataList.get(selectedIdx);
					jsonDepart.put("id", dd.mId);
					jsonObj.put("department", jsonDepart);
					
					mAdp.setJSONObject(jsonObj);
					mAdp.execute("");
					
					
				} catch (JSONException e) {
					// A JSON failure only prints the trace; execute is never reached, so no
					// request is sent and no message is shown.
					e.printStackTrace();
				}	
			}
			break;
		case R.id.btCancel:
			onBackPressed();
			break;
		default:
			break;
				
		}
	}
	
	/**
	 * Checks the fields in a fixed order and stops at the first problem, showing one toast for it:
	 * account, password, password length, confirmation present, confirmation equal, then school,
	 * campus and department selected. Returns true only when all of these pass.
	 */
	private boolean checkInput()
	{
		boolean result = false;
		String hintString = null;
		mStrAccount = mEtAccount.getText().toString();
		if(mStrAccount==null || mStrAccount.isEmpty()){
			hintString = getString(R.string.inputaccount);
			Utils.showToast(this, hintString, Toast.LENGTH_SHORT);
		} else {
			String strPwd = mEtPwd.getText().toString();
			if(strPwd==null || strPwd.isEmpty()){
				hintString = getString(R.string.inputpassword);
				Utils.showToast(this, hintString, Toast.LENGTH_SHORT);
			} else {
				int pwdLen = strPwd.length();
				// Length must be 6 to 15 inclusive: 5 characters is rejected, 6 and 15 are
				// accepted, 16 is rejected.
				if(pwdLen<6||pwdLen>15)
				{
					Utils.showToast(this, R.string.check_input_pwd_length_hint);
				} else {
					String strConfirmPwd = mEtConfirmPwd.getText().toString();
					if(strConfirmPwd==null||strConfirmPwd.isEmpty()){
						Utils.showToast(this, R.string.inputconfirmpassword);
					} else if(!strConfirmPwd.equals(strPwd)){
						Utils.showToast(this, R.string.pwd_not_same);
					} else {
						int selectedPos = mSpinnerSchool.getSelectedItemPosition();
						// Only a spinner with no selection at all (INVALID_POSITION) is caught
						// here.
						if(selectedPos==AdapterView.INVALID_POSITION){
							hintString = getString(R.string.please_choose)+getString(R.string.located_school);
							Utils.showToast(this, hintString, Toast.LENGTH_SHORT);
						} else {
							selectedPos = mSpinnerCampus.getSelectedItemPosition();
							if(selectedPos==AdapterView.INVALID_POSITION){
								hintString =  getString(R.string.please_choose)+getString(R.string.located_campus);
								Utils.showToast(this, hintString, Toast.LENGTH_SHORT);
							} else {
								selectedPos = mSpinnerDepart.getSelectedItemPosition();
								if(selectedPos==AdapterView.INVALID_POSITION){
									hintString = getString(R.string.please_choose)+getString(R.string.located_depart);
									Utils.showToast(this, hintString, Toast.LENGTH_SHORT);
								}else {
									result = true;
								}
							}
						}
					}
				}
			}					
		}	
		return result;
	}
	
	/**
	 * Called by the loaders once their data list is filled; the data type picks which spinner's
	 * labels to rebuild.
	 */
	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		super.onDataLoaded(bComplete, dataType);
		// 0: schools, 19: campuses, 24: departments
		switch(dataType)
		{
		case Data.TYPE_UNIVERSITY:
			loadSchools();
			break;
		case Data.TYPE_CAMPUS:
			loadCampus();
			break;
		case Data.TYPE_DEPART:
			loadDepart();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The guard skips positions past the loaded schools; for example, position 0 with an empty
	 * school list does nothing. Otherwise any earlier campus load is cancelled, the campus lists
	 * are reset to just the prompt, and a new loader is started with the school id as its
	 * argument. Its results land in mCampusDataList and are shown through onDataLoaded.
	 */
	private void loadCampusForSchool(int position)
	{
		int count = mSchoolDataList.size();
		if(position<count)
		{
			UniversityData ud = (UniversityData) mSchoolDataList.get(position);
			if(mAsyncCampusLoader!=null){
				mAsyncCampusLoader.cancel(true);
			}
			initCampus(); 
			mAsyncCampusLoader = new AsyncDataListLoader(this);
			mAsyncCampusLoader.setUserName("user");
			mAsyncCampusLoader.setUserPwd("user");
			mAsyncCampusLoader.setDataList(mCampusDataList);
			mAsyncCampusLoader.setDataLoader(RegisterActivity.this);
			mAsyncCampusLoader.setDataType(Data.TYPE_CAMPUS);
			mAsyncCampusLoader.execute(String.valueOf(ud.mId));
		}
	}
	
	/**
	 * Same flow as loadCampusForSchool but for departments, with its own loader so the two loads
	 * run and are cancelled independently.
	 */
	private void loadDepartForSchool(int position)
	{
		int count = mSchoolDataList.size();
		if(position<count)
		{
			UniversityData ud = (UniversityData) mSchoolDataList.get(position);
			if(mAsyncDepartLoader!=null){
				mAsyncDepartLoader.cancel(true);
			}
			initDepart();
			
			mAsyncDepartLoader = new AsyncDataListLoader(this);
			mAsyncDepartLoader.setUserName("user");
			mAsyncDepartLoader.setUserPwd("user");
			mAsyncDepartLoader.setDataList(mDepartDataList);
			mAsyncDepartLoader.setDataLoader(RegisterActivity.this);
			mAsyncDepartLoader.setDataType(Data.TYPE_DEPART);
			mAsyncDepartLoader.execute(String.valueOf(ud.mId));
		}
	}
	
	/**
	 * Resets the campus data and labels to the single prompt entry and clears the spinner's
	 * selection, so no campus of the previous school stays selected.
	 */
	private void initCampus()
	{
		mCampusDataList.clear();
		mCampusStringList.clear();
		mCampusStringList.add(getString(R.string.choose_your_compus));
		mSpinnerCampus.setSelection(AdapterView.INVALID_POSITION);
	}
	
	private void initDepart()
	{
		mDepartDataList.clear();
		mDepartStringList.clear();
		mDepartStringList.add(getString(R.string.choose_your_college));
		mSpinnerDepart.setSelection(AdapterView.INVALID_POSITION);
	}

	@Override
	protected void clear() {
		
		
	}
	
	/**
	 * Appends one label per loaded school after the existing entries and refreshes the adapter;
	 * with two schools loaded, the label list grows from 1 to 3 entries. An empty result leaves
	 * the spinner untouched.
	 */
	private void loadSchools()
	{
		int num = mSchoolDataList.size();
		if(num == 0)
		{
			return;
		}
		for(int i=0;i<num;i++)
		{
			mSchoolStringList.add(((UniversityData)mSchoolDataList.get(i)).mUniversityName);
		}
		mSchoolAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Unlike the school list, the campus labels were reset by initCampus before the load, so only
	 * the prompt comes before these names.
	 */
	private void loadCampus()
	{
		int num = mCampusDataList.size();
		if(num == 0)
		{
			return;
		}
		for(int i=0;i<num;i++)
		{
			mCampusStringList.add(((CampusData)mCampusDataList.get(i)).mCampusName);
		}
		mCampusAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Same as loadCampus for departments, relying on initDepart having reset the labels.
	 */
	private void loadDepart()
	{
		int num = mDepartDataList.size();
		if(num == 0)
		{
			return;
		}
		for(int i=0;i<num;i++)
		{
			mDepartStringList.add(((DepartData)mDepartDataList.get(i)).mDepartName);
		}
		mDepartAdapter.notifyDataSetChanged();
	}
	

	/**
	 * Receives the result of the registration post. Status 0 is success: the response string is
	 * parsed as the new user id and returned with the name and password to the caller before the
	 * screen finishes. Any other status falls through to default and shows a failure toast.
	 */
	@Override
	public void onDataEdited(int statusCode, int dataType, int opType) {
		String toastText = null;
		switch(dataType)
		{
			case Data.TYPE_USER:
				if (statusCode == 0) {
					// parseInt throws if the response is not a plain integer.
					mUserId = Integer.parseInt(mHrd.mResponseStr);
					toastText = getString(R.string.register) + getString(R.string.success);
					Intent intent = new Intent();
					intent.putExtra(EXTRA_USER_NAME, mStrAccount);
					intent.putExtra(EXTRA_USER_ID, mUserId);
					intent.putExtra(EXTRA_PWD, mEtPwd.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
					Utils.showToast(this, toastText, statusCode);
					return;
				} else {
					toastText = getString(R.string.register) + getString(R.string.fail);
				}
			default:
				break;			
		}
		
		Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Shows a registering dialog, created once and reused on later submissions; backing out of it
	 * cancels the running editor.
	 */
	@Override
	public void showDataEditProgress(int dataType) {
		if(mProgressDlg==null){
			mProgressDlg = new ProgressDialog(this);
			mProgressDlg.setMessage(getString(R.string.registering));
			mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(mAdp!=null){
						mAdp.cancel(true);
					}
				}
			});
		}
		mProgressDlg.show();
	}

	/**
	 * Dismisses the dialog created in showDataEditProgress.
	 */
	@Override
	public void hideDataEditProgress(int dataType) {
		mProgressDlg.dismiss();
	}

	/**
	 * The title resource is the same for every type.
	 */
	@Override
	protected int getTitle(int type) {
		return R.string.register;
	}

	@Override
	protected View getMainView() {
		return null;
	}

}
