/*
 * Shows a pull-to-refresh list of organizations in a static list shared by
 * AsyncOrgnizationDataGetter and OrgListAdapter. It also has a more button, a search field and a
 * filter drop-down that both open SearchActivity, and an add button that leads through login to
 * organization creation. Loading works as in the news list: the getter fills mShowDataList,
 * onDataLoaded toggles the more button and the static loaded flag, and onDestroy clears both.
 * Creation is a chain of results handled in onActivityResult. An OK login result opens
 * CreateOrgActivity, and an OK creation result opens the finish screen with the new organization's
 * name and id.
 */
package com.lanvenix.lemang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.activity.CreateOrgActivity;
import com.lanvenix.lemang.activity.FinishCreateOrgnizationActivity;
import com.lanvenix.lemang.activity.MainActivity;
import com.lanvenix.lemang.activity.SearchActivity;
import com.lanvenix.lemang.adapter.BaseHasMoreBtnAdapter;
import com.lanvenix.lemang.adapter.OrgListAdapter;
import com.lanvenix.lemang.getter.AsyncOrgnizationDataGetter;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.FilterChoices;
import com.lanvenix.lemang.model.OrgnizationData;
import com.lanvenix.lemang.querycondition.FilterQueryCondition;
import com.lanvenix.lemang.utils.Utils;
import com.lanvenix.lemang.widget.PopMenu;

import java.util.LinkedList;
import java.util.List;

public class FragmentOrgnizationList extends DataLoadFragment implements SwipeRefreshLayout.OnRefreshListener,
		BaseHasMoreBtnAdapter.IFetchMore {

	private ListView mLv;			// orgnization list
	private boolean mbShowMoreBtn = false;				// show more button in list view
	
	/** Data to be displayed in list view. */
	public static List<Data> mShowDataList = new LinkedList<Data>();
	public static boolean mbDataLoaded = false;
	/**
	 * Private, so other code sets it only through setNeedRefresh; onResume consumes it with a full
	 * retry and then resets it.
	 */
	private static boolean sNeedRefresh = false;
	public static void setNeedRefresh(boolean b) {
		sNeedRefresh = b;
	}
	
	private AsyncOrgnizationDataGetter mGetter;
	
	private ImageButton mBtFilter;	// choices for filter search result
	/**
	 * Created on the first filter click and reused afterwards, so its listeners are attached only
	 * once.
	 */
	private PopMenu mFilterChoicesMenu = null;
	
	@Override
	public void onResume() {
		super.onResume();
		// A pending refresh here reloads the whole list instead of only updating a button.
		if (sNeedRefresh) {
			retry();
			sNeedRefresh = false;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mShowDataList.clear();
		((OrgListAdapter)mAdapter).destroy();
		mbDataLoaded = false;
		// Cleanup order: the shared list is emptied, the adapter destroyed and the loaded flag
		// reset, then the getter is stopped.
		mGetter.stop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK fall through with nothing done.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case MainActivity.REQUEST_CREATE_ORG:
            	Intent intent = new Intent(mActivity, FinishCreateOrgnizationActivity.class);
                // The result Intent must be non-null and carry "orgName" and the new "id", which
                // are passed on to the finish screen.
                intent.putExtra("orgName", data.getStringExtra("orgName"));
                // A missing id reaches the finish screen as -1.
                intent.putExtra(FinishCreateOrgnizationActivity.INTENT_ORG_ID, data.getLongExtra("id", -1));
                Utils.startActivityWithAnimation(mActivity, intent);
	            break;
            case MainActivity.REQUEST_LOGIN:
            	// An OK login result goes straight on to creation, so the user need not press the
            	// add button again.
            	gotoCreateOrg();
            	break;
            default:
            	break;
            }
        }
	}

	@Override
	public void onRefresh() {
		// this method will only be called when the SwipeRefreshLayout is used
		// and pull down the list.
		Handler handler = new Handler();
		// The Handler posts to the thread that called onRefresh; after 500 ms the spinner stops
		// and the list reloads through retry.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mSwipeLayout.setRefreshing(false);
				retry();
			}
		}, 500);
	}
	
	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		super.onDataLoaded(bComplete, dataType);
		
		switch (dataType) {
		case Data.TYPE_ORGNIZATION:
			// bComplete false means more items remain, so the more button is shown; e.g. a partial
			// page sets mbShowMoreBtn true, and a complete load hides it.
			mbShowMoreBtn = !bComplete;
			((OrgListAdapter)mAdapter).setShowMoreBtn(mbShowMoreBtn);
			mAdapter.notifyDataSetChanged();
			mbDataLoaded = true;
			break;
		
		default:
			break;
		}
	}
	
	@Override
	public void handleFetchMore() {
		if (!Utils.checkNetworkStatus(mActivity)) {
			Utils.showToast(mActivity, R.string.network_is_bad);
		} else {
			// Nothing empties mShowDataList before this start call, unlike doRetry, which clears
			// it and calls restart.
			mGetter.start();
		}
		
	}
	
	@Override
	protected void doRetry() {
		// clear item and icon cache, reload list fromfirst record
		mShowDataList.clear();
		((OrgListAdapter)mAdapter).clearBitmapCache();
		// The adapter is notified of the emptied list before restart, so the view drops the
		// removed rows.
		mAdapter.notifyDataSetChanged();
		mGetter.restart();
	}

	@Override
	protected View initRootView() {
		View view = mInflater.inflate(R.layout.fragment_orgnization_list, null);
		
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(R.color.red_light, R.color.green_light, R.color.blue_light,
                R.color.orange_light);
		
		mLv = (ListView)view.findViewById(R.id.lvOrgnization);
		// The adapter reads the same static list the getter fills, and gets this fragment as its
		// IFetchMore handler.
		mAdapter = new OrgListAdapter(mActivity, true);
		((OrgListAdapter)mAdapter).setDataList(mShowDataList);
		((OrgListAdapter)mAdapter).setListView(mLv);
		((OrgListAdapter)mAdapter).setFetchMoreHandler(this);
		((OrgListAdapter)mAdapter).setShowMoreBtn(mbShowMoreBtn);
		mLv.setAdapter(mAdapter);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// get the clicked orgnization
				OrgnizationData od = (OrgnizationData)mShowDataList.get(position);
				
				Utils.gotoOrgDetail(od, mActivity);
			}
		});
		
		// icon for add new orgnization
		ImageButton btAddOrg = (ImageButton)view.findViewById(R.id.btAddOrg);
		btAddOrg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logged-out users go to login with this fragment passed along; an OK
				// REQUEST_LOGIN result in onActivityResult then opens creation.
				if (!CurrentUser.getInstance().isLoggedIn()) {
					Utils.gotoLogin(FragmentOrgnizationList.this, mActivity);
		        } else {
					gotoCreateOrg();
		        }
			}
		});
		
		// options menu
		mBtFilter = (ImageButton)view.findViewById(R.id.btFilter);
		mBtFilter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFilterDialog();
			}
		});
		
		// edittext with search icon
		EditText etSearch = (EditText)view.findViewById(R.id.etSearch);
		// TYPE_NULL blocks typing in the field, so clicking it only opens SearchActivity for
		// organizations.
		etSearch.setInputType(InputType.TYPE_NULL);
		etSearch.requestFocus();
		
		etSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SearchActivity.class);
				intent.putExtra(SearchActivity.INTENT_SEARCH_TYPE, FilterQueryCondition.SEARCH_TYPE_ORGNIZATION);
				Utils.startActivityWithAnimation(mActivity, intent);
			}
		});
		return view;
	}
	
	
	@Override
	protected void loadData() {
		mGetter.start();
	}
	
	@Override
	protected boolean isDataLoaded() {
		return mbDataLoaded;
	}
	
	/**
	 * go to the create org activity.
	 */
	private void gotoCreateOrg() {
		Intent intent = new Intent(mActivity, CreateOrgActivity.class);
		// Started for a result under REQUEST_CREATE_ORG, so onActivityResult can open the finish
		// screen after an OK result.
		Utils.startActivityForResultWithAnimation(this, mActivity, intent,
				MainActivity.REQUEST_CREATE_ORG);
	}

	/**
	 * show filter choices in 2 sections: school name list and tag list,
	 * a click opens the search activity with the chosen key.
	 */
	private void showFilterDialog() {
    	// The first call builds the menu and its two listeners; later calls only show it again.
    	if (mFilterChoicesMenu == null) {
	    	mFilterChoicesMenu = new PopMenu(mActivity);
	    	mFilterChoicesMenu.setOnSchoolItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked position indexes the school list of the FilterChoices singleton,
					// so the menu rows have to follow that list's order.
					String schoolName = FilterChoices.getInstance().get().mSchoolList.get(position);
					Intent intent = new Intent(mActivity, SearchActivity.class);
					intent.putExtra(SearchActivity.INTENT_SEARCH_TYPE, FilterQueryCondition.SEARCH_TYPE_ORGNIZATION);
					intent.putExtra("searchKey", schoolName);
					// This key type makes SearchActivity treat the key as a university name; the
					// tag listener below sends SEARCH_KEY_TYPE_TAGS instead.
					intent.putExtra(SearchActivity.INTENT_SEARCH_KEY_TYPE, FilterQueryCondition.SEARCH_KEY_TYPE_UNIVERSITY);
					Utils.startActivityWithAnimation(mActivity, intent);
					
					// The menu is closed once the search screen has been started.
					mFilterChoicesMenu.dismiss();
				}
	    		
	    	});
	    	
	    	mFilterChoicesMenu.setOnTagItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String tagName = FilterChoices.getInstance().get().mTagList.get(position);
					Intent intent = new Intent(mActivity, SearchActivity.class);
					intent.putExtra(SearchActivity.INTENT_SEARCH_TYPE, FilterQueryCondition.SEARCH_TYPE_ORGNIZATION);
					intent.putExtra("searchKey", tagName);
					intent.putExtra(SearchActivity.INTENT_SEARCH_KEY_TYPE, FilterQueryCondition.SEARCH_KEY_TYPE_TAGS);
					Utils.startActivityWithAnimation(mActivity, intent);
					
					mFilterChoicesMenu.dismiss();
				}
	    		
	    	});
    	}
    	
    	// Shown under the filter button with no offset.
    	mFilterChoicesMenu.showAsDropDown(mBtFilter, 0, 0);
	}
		
	@Override
	protected void initGetter() {
		mGetter = new AsyncOrgnizationDataGetter(mActivity);
		mGetter.setDataList(mShowDataList);
		// The getter writes into mShowDataList and reports to this fragment's onDataLoaded.
		mGetter.setDataLoader(this);
	}
}
