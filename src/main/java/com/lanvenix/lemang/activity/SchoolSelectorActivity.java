/*
 * School picker: it loads the full university list into mSchoolDataList, then shows a filtered
 * copy in mSearchResults that is rebuilt on every edit of the search box. Tapping a row returns
 * the chosen university's id and name as the activity result and closes the screen.
 */
package com.lanvenix.lemang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.adapter.SchoolListAdapter;
import com.lanvenix.lemang.getter.AsyncUniversityDataGetter;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.UniversityData;

import java.util.LinkedList;
import java.util.List;

public class SchoolSelectorActivity extends BaseActivity {
	
	private Button mBtSearch;
	private EditText mEtSearch;
	private ListView mListView;
	
	/**
	 * All loaded schools; mSearchResults holds the subset that the list adapter displays.
	 */
	private List<Data> mSchoolDataList = new LinkedList<Data>();
	private List<Data> mSearchResults = new LinkedList<Data>();
	private SchoolListAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AsyncUniversityDataGetter aug = new AsyncUniversityDataGetter(this);
		aug.setDataList(mSchoolDataList);
		aug.setDataLoader(this);
		aug.start();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_school_selector;
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initView() {
		mListView = (ListView)findViewById(R.id.lvSchools);
		mAdapter = new SchoolListAdapter(this);
		mAdapter.setDataList(mSearchResults);
		mListView.setAdapter(mAdapter);
		mAdapter.setListView(mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mSearchResults, the list the adapter shows, not the full
				// school list.
				UniversityData ud = (UniversityData) mSearchResults.get(position);
				Intent intent = new Intent();
				intent.putExtra(INTENT_SELECTED_UNIVERSITY_ID, ud.mId);
				intent.putExtra(INTENT_SELECTED_UNIVERSITY_NAME, ud.mUniversityName);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mBtSearch = (Button)findViewById(R.id.btSearch);
		// The button is hidden because filtering already runs on each text change.
		mBtSearch.setVisibility(View.GONE);
		mEtSearch = (EditText)findViewById(R.id.etSearch);
		mEtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				doSearch(mEtSearch.getText().toString());
			}
		});
	}

	@Override
	protected void doRetry() {
		
	}
	
	/**
	 * Rebuilds mSearchResults in place and refreshes the adapter. Matching is a case-sensitive
	 * substring test, and an empty key matches every name, so "" shows all schools; for example,
	 * the key "Tech" keeps "Tech University" but not "tech college".
	 */
	protected void doSearch(String key)
	{
		mSearchResults.clear();
		if(key==null){
			mSearchResults.addAll(mSchoolDataList);
		}else{
			int count=mSchoolDataList.size();
			for(int i=0;i<count;i++)
			{
				UniversityData ud = (UniversityData) mSchoolDataList.get(i);
				if(ud.mUniversityName.contains(key)){
					mSearchResults.add(ud);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Only the university load is handled; other data types are ignored.
	 */
	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		super.onDataLoaded(bComplete, dataType);
		switch(dataType){
		// schools loaded
		case Data.TYPE_UNIVERSITY:
			// The loaded schools are filtered by whatever was typed meanwhile (all before typing).
			doSearch(mEtSearch.getText().toString());
			break;
		}
	}

	/**
	 * The title is fixed whatever the type.
	 */
	@Override
	protected int getTitle(int type) {
		return R.string.choose_school;
	}

	@Override
	protected void clear() {
		
	}

	@Override
	protected View getMainView() {
		return null;
	}

}
