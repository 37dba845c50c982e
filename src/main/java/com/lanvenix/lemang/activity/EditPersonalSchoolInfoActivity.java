/*
 * Lets the user pick a university, campus and department from three cascading spinners and sends
 * the chosen ids to the server as a basic-info update. onCreate starts an asynchronous fetch that
 * fills mSchoolDataList. Each finished load comes back through onDataLoaded, which copies the
 * loaded names into the string list behind the matching spinner. Choosing a school cancels any
 * pending campus and department loads, resets those two spinners and starts new loads keyed by
 * that school's id. The done button checks the three selections, builds a JSON body of the three
 * ids and, on a success status, writes the chosen names into the cached current user before
 * closing.
 */
package com.lanvenix.lemang.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.adapter.CustomSpinnerAdapter;
import com.lanvenix.lemang.fragment.FragmentUser;
import com.lanvenix.lemang.getter.AsyncDataListLoader;
import com.lanvenix.lemang.getter.AsyncUniversityDataGetter;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.CampusData;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.DepartData;
import com.lanvenix.lemang.model.UniversityData;
import com.lanvenix.lemang.model.UserData;
import com.lanvenix.lemang.poster.AsyncDataEditor;
import com.lanvenix.lemang.utils.Utils;
import com.lanvenix.lemang.widget.CustomSpinner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPersonalSchoolInfoActivity extends BaseActivity implements
		View.OnClickListener, IDataEditor {

	/**
	 * Loaded model objects for each level. The async loaders are given these lists to fill, and
	 * onDataLoaded then reads them; each Data list is paired with a String list below that backs
	 * the spinner.
	 */
	private List<Data> mSchoolDataList = new LinkedList<Data>();
	
	private List<Data> mCampusDataList = new LinkedList<Data>();
	
	private List<Data> mDepartDataList = new LinkedList<Data>();
	
	/**
	 * Spinner labels. Each starts with a "choose your ..." prompt added in initView (or re-added
	 * by initCampus and initDepart), and loaded names are appended after it.
	 */
	private List<String> mSchoolStringList = new ArrayList<String>();
	
	private List<String> mCampusStringList = new ArrayList<String>();
	
	private List<String> mDepartStringList = new ArrayList<String>();
	
	private CustomSpinner mSpinnerSchool;
	private CustomSpinner mSpinnerCampus;
	private CustomSpinner mSpinnerDepart;

	private CustomSpinnerAdapter<String> mSchoolAdapter;
	private CustomSpinnerAdapter<String> mCampusAdapter;
	private CustomSpinnerAdapter<String> mDepartAdapter;
	
	private ProgressDialog mProgressDlg;
	
	private AsyncDataEditor mAdp;
	
	/**
	 * Kept so that a newer school selection can cancel a campus load that is still pending.
	 */
	private AsyncDataListLoader mAsyncCampusLoader;
	
	private AsyncDataListLoader mAsyncDepartLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		mbNeedShowProgress = false;
		
		// The getter writes schools into mSchoolDataList and reports back through onDataLoaded,
		// with this activity as the loader.
		AsyncUniversityDataGetter asyncSchoolsGetter = new AsyncUniversityDataGetter(this);
		asyncSchoolsGetter.setUserName("user");
		asyncSchoolsGetter.setUserPwd("user");
		asyncSchoolsGetter.setDataList(mSchoolDataList);
		asyncSchoolsGetter.setDataLoader(this);
		asyncSchoolsGetter.start();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_edit_personal_school_info;
	}

	@Override
	protected int getTitle(int type) {
		return R.string.edit_personal_school_info;
	}

	@Override
	protected void initView() {
		mSpinnerSchool = (CustomSpinner) findViewById(R.id.spinnerSchool);
		mSpinnerCampus = (CustomSpinner) findViewById(R.id.spinnerCampus);
		mSpinnerDepart = (CustomSpinner) findViewById(R.id.spinnerCollege);

		// The prompts are added first; loadSchools, loadCampus and loadDepart append after them
		// without clearing the list.
		mSchoolStringList.add(getString(R.string.choose_your_school));
		mCampusStringList.add(getString(R.string.choose_your_compus));
		mDepartStringList.add(getString(R.string.choose_your_college));

		mSchoolAdapter = new CustomSpinnerAdapter<String>(this,
				android.R.layout.simple_spinner_item, mSchoolStringList);
		mSchoolAdapter.setSpinner(mSpinnerSchool);
		mSchoolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerSchool.setAdapter(mSchoolAdapter);
		// Picking a school triggers both dependent loads. The campus and department spinners have
		// no listener, so their choices are only read when Done is pressed.
		mSchoolAdapter.setOnItemSelectedListener(new CustomSpinnerAdapter.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(int position) {
				loadCampusForSchool(position);
				loadDepartForSchool(position);
			}
		});

		mCampusAdapter = new CustomSpinnerAdapter<String>(this,
				android.R.layout.simple_spinner_item, mCampusStringList);
		mCampusAdapter.setSpinner(mSpinnerCampus);
		mCampusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerCampus.setAdapter(mCampusAdapter);

		mDepartAdapter = new CustomSpinnerAdapter<String>(this,
				android.R.layout.simple_spinner_item, mDepartStringList);
		mDepartAdapter.setSpinner(mSpinnerDepart);
		mDepartAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerDepart.setAdapter(mDepartAdapter);

		ImageButton ibFinish = (ImageButton) findViewById(R.id.btDone);
		ibFinish.setVisibility(View.VISIBLE);
		ibFinish.setOnClickListener(this);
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
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btDone:

			// A PUT of TYPE_BASIC_INFO starts only when all three spinners report a selection, and
			// the request is keyed by the current user's id.
			if (checkInput()) {
				mAdp = new AsyncDataEditor(this);
				mAdp.setDataType(Data.TYPE_BASIC_INFO);
				mAdp.setEditorType(IDataEditor.TYPE_PUT);
				mAdp.setDataEditor(this);
				try {
					JSONObject jsonObj = new JSONObject();
					
					// Each spinner position is used directly as an index into its Data list, and
					// the item is cast to that level's model type to read mId. The body takes the
					// shape {university:{id}, area:{id}, department:{id}}.
					int selectedIdx = mSpinnerSchool.getSelectedItemPosition();
					UniversityData ud = (UniversityData) mSchoolDataList.get(selectedIdx);
					JSONObject jsonSchool = new JSONObject();
					jsonSchool.put("id", ud.mId);
					jsonObj.put("university", jsonSchool);
					
					JSONObject jsonCampus = new JSONObject();
					selectedIdx = mSpinnerCampus.getSelectedItemPosition();
					jsonCampus.put("id", ((CampusData) mCampusDataList.get(selectedIdx)).mId);
					jsonObj.put("area", jsonCampus);
					
					JSONObject jsonDepart = new JSONObject();
					selectedIdx = mSpinnerDepart.getSelectedItemPosition();
					jsonDepart.put("id", ((DepartData) mDepartDataList.get(selectedIdx)).mId);
					jsonObj.put("department", jsonDepart);
					
					mAdp.setJSONObject(jsonObj);
					mAdp.execute(String.valueOf(CurrentUser.getInstance().get().mId));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks school, then campus, then department, and stops at the first spinner with no
	 * selection (position -1), showing a toast that names that level. Returns true only when none
	 * of the three is -1.
	 */
	private boolean checkInput() {
		
		boolean result = false;
		
		int selectedPos = mSpinnerSchool.getSelectedItemPosition();
		
		if (selectedPos == -1) {
			String toastText = getString(R.string.please_choose) + getString(R.string.located_school);
			Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
		} else {
			selectedPos = mSpinnerCampus.getSelectedItemPosition();
			if (selectedPos == -1) {
				String toastText = getString(R.string.please_choose) + getString(R.string.located_campus);
				Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
			} else {
				selectedPos = mSpinnerDepart.getSelectedItemPosition();
				if (selectedPos == -1) {
					String toastText = getString(R.string.please_choose) + getString(R.string.located_depart);
					Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
				} else {
					result = true;
				}
			}
		}
		
		return result;
	}
	
	// 0: schools, 19: campuses, 24: departments
	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		// super runs first; the data type then picks which label list to refresh from its Data
		// list.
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
		default:
			break;
		}
		
	}
	
	/**
	 * Does nothing when position is not below the number of loaded schools, e.g. position 3 with 3
	 * schools. Otherwise it cancels any earlier campus load and resets the lists before giving the
	 * new loader mCampusDataList to fill.
	 */
	private void loadCampusForSchool(int position) {
		
		int count = mSchoolDataList.size();
		if (position < count) {
			UniversityData selectedUniversity = (UniversityData) mSchoolDataList.get(position);
			
			if (mAsyncCampusLoader != null) {
				mAsyncCampusLoader.cancel(true);
			}
			initCampus();
			mAsyncCampusLoader = new AsyncDataListLoader(this);
			mAsyncCampusLoader.setUserName("user");
			mAsyncCampusLoader.setUserPwd("user");
			mAsyncCampusLoader.setDataList(mCampusDataList);
			mAsyncCampusLoader.setDataLoader(this);
			mAsyncCampusLoader.setDataType(Data.TYPE_CAMPUS);
			mAsyncCampusLoader.execute(String.valueOf(selectedUniversity.mId));	
			
		}
		
	}
	
	/**
	 * Follows the same steps as loadCampusForSchool for departments. It uses its own loader, so
	 * the two requests run independently.
	 */
	private void loadDepartForSchool(int position) {
		
		int count = mSchoolDataList.size();
		if (position < count) {
			UniversityData selectedUniversity = (UniversityData) mSchoolDataList.get(position);
				
			if (mAsyncDepartLoader != null) {
				mAsyncDepartLoader.cancel(true);
			}
			
			initDepart();
			
			mAsyncDepartLoader = new AsyncDataListLoader(this);
			mAsyncDepartLoader.setUserName("user");
			mAsyncDepartLoader.setUserPwd("user");
			mAsyncDepartLoader.setDataList(mDepartDataList);
			mAsyncDepartLoader.setDataLoader(this);
			mAsyncDepartLoader.setDataType(Data.TYPE_DEPART);
			mAsyncDepartLoader.execute(String.valueOf(selectedUniversity.mId));	
			
		}
		
	}
	
	/**
	 * Empties the loaded campuses, restores the single prompt label and clears the spinner
	 * selection.
	 */
	private void initCampus() {
		mCampusDataList.clear();
		mCampusStringList.clear();
		mCampusStringList.add(getString(R.string.choose_your_compus));
		mSpinnerCampus.setSelection(-1);
	}
	
	private void initDepart() {
		mDepartDataList.clear();
		mDepartStringList.clear();
		mDepartStringList.add(getString(R.string.choose_your_college));
		mSpinnerDepart.setSelection(-1);
	}
	
	/**
	 * Appends each loaded university name in list order and notifies the adapter. With nothing
	 * loaded it returns early, and the spinner keeps only its prompt. It uses mSchoolAdapter, so
	 * initView must have run before the school result arrives.
	 */
	private void loadSchools() {
		
		int num = mSchoolDataList.size();
		
		if (num == 0) {
			return;
		} else {
			for (int i =0; i<num; i++) {
				mSchoolStringList.add(((UniversityData)mSchoolDataList.get(i)).mUniversityName);
			}
			mSchoolAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Runs after a campus load. initCampus reset the label list, so the names follow the prompt.
	 */
	private void loadCampus() {
		
		int num = mCampusDataList.size();
		
		if (num == 0) {
			return;
		} else {
			for (int i =0; i<num; i++) {
				mCampusStringList.add(((CampusData)mCampusDataList.get(i)).mCampusName);
			}
			mCampusAdapter.notifyDataSetChanged();
		}
	}
	
	private void loadDepart() {
		
		int num = mDepartDataList.size();
		
		if (num == 0) {
			return;
		} else {
			for (int i =0; i<num; i++) {
				mDepartStringList.add(((DepartData)mDepartDataList.get(i)).mDepartName);
			}
			mDepartAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * Only TYPE_BASIC_INFO results are handled here. Status 0 is success, and any other status
	 * builds an update-failed message.
	 */
	@Override
	public void onDataEdited(int statusCode, int dataType, int postType) {
		String toastText = null;
		
		switch (dataType) {
		case Data.TYPE_BASIC_INFO:
			switch (statusCode) {
			case 0:
				toastText = getString(R.string.update) + getString(R.string.success);
				Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
				// Flags the account screen and the user fragment to refresh, then updates the
				// cached user before finish().
				MyAccountActivity.setNeedRefresh(true);
				FragmentUser.setNeedRefresh(true);
				updatePersonalInfo();
				finish();
				// The success toast has been shown; the one below is for the other results.
				return;
			default:
				toastText = getString(R.string.update) + getString(R.string.fail);
				break;
			}
			break;
		default:
			break;
		}
		
		 Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Reads the three spinner positions again instead of reusing the sent ids, so it depends on
	 * the selections being unchanged since the request. It copies the three names into the current
	 * user and saves it.
	 */
	private void updatePersonalInfo() {
		CurrentUser cu = CurrentUser.getInstance();
		UserData ud = cu.get();
		int selectedIdx = mSpinnerSchool.getSelectedItemPosition();
		UniversityData sd = (UniversityData) mSchoolDataList.get(selectedIdx);
		ud.mUniversity = sd.mUniversityName;
		selectedIdx = mSpinnerCampus.getSelectedItemPosition();
		CampusData cd = (CampusData) mCampusDataList.get(selectedIdx);
		ud.mArea = cd.mCampusName;
		selectedIdx = mSpinnerDepart.getSelectedItemPosition();
		DepartData dd = (DepartData) mDepartDataList.get(selectedIdx);
		ud.mDepart = dd.mDepartName;
		Utils.saveCurrentUser(this, ud);
	}

	@Override
	public void showDataEditProgress(int type) {
		
		// The dialog is created once and reused. Cancelling it cancels the pending edit request.
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(this);
			mProgressDlg.setMessage(getString(R.string.commiting));
			mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mAdp != null) {
						mAdp.cancel(true);
					}
				}
			});
		}
		mProgressDlg.show();		
	}

	@Override
	public void hideDataEditProgress(int type) {
		mProgressDlg.dismiss();
	}

	@Override
	protected void clear() {
		
	}

}
