/*
 * Runs a search screen that first shows hot search keys and the recent-search history, then swaps
 * in a paged result list of organizations or activities. onCreate wires the views, starts async
 * loads of hot keys and history, reads the search type, key and key type from the launching
 * intent, and builds the result adapter for that type before any search can run. Each search ends
 * in doSearch(String), which hands a query condition to one shared result getter that fills
 * mSearchResultList. The loaders report back through onDataLoaded, keyed by data type, and
 * showSearchHistory and cancel switch the screen between history and results.
 */
package com.lanvenix.lemang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.adapter.ActivityListAdapter;
import com.lanvenix.lemang.adapter.BaseHasMoreBtnAdapter;
import com.lanvenix.lemang.adapter.BaseHasMoreBtnAdapter.IFetchMore;
import com.lanvenix.lemang.adapter.OrgListAdapter;
import com.lanvenix.lemang.adapter.SearchHistoryAdapter;
import com.lanvenix.lemang.adapter.SearchHistoryAdapter.IClearHistory;
import com.lanvenix.lemang.adapter.SingleTextListAdapter;
import com.lanvenix.lemang.getter.AsyncDataListLoader;
import com.lanvenix.lemang.getter.AsyncDataLoader;
import com.lanvenix.lemang.getter.AsyncSearchResultGetter;
import com.lanvenix.lemang.inf.IDataLoader;
import com.lanvenix.lemang.model.ActivityData;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.OrgnizationData;
import com.lanvenix.lemang.model.SearchHistoryList;
import com.lanvenix.lemang.model.SearchKeyData;
import com.lanvenix.lemang.querycondition.ActivityQueryCondition;
import com.lanvenix.lemang.querycondition.AssociationQueryCondition;
import com.lanvenix.lemang.querycondition.FilterQueryCondition;
import com.lanvenix.lemang.querycondition.QueryCondition;
import com.lanvenix.lemang.utils.Utils;
import com.lanvenix.lemang.widget.CustomListView;

import java.util.LinkedList;
import java.util.List;

public class SearchActivity extends Activity implements IDataLoader, IFetchMore, IClearHistory, OnClickListener{

	/**
	 * Intent extra keys read in onCreate: the key type, the search type, and an initial key that
	 * triggers an immediate search.
	 */
	public static final String INTENT_SEARCH_KEY_TYPE = "searchKeyType";

	public static final String INTENT_SEARCH_TYPE = "searchType";
	public static final String INTENT_SEARCH_KEY = "searchKey";
	/**
	 * Static, so once the history has loaded in this process, later instances of the screen skip
	 * reloading it in loadSearchHistory.
	 */
	private static boolean mbSearchHistoryLoaded = false;
	private Button mBtnSearch;
	private TextView mTvHotSearch;
	private EditText mEtSearch;
	private LinearLayout mLLSearchHistory;
	private LinearLayout mLLSearching;
	private TableLayout mTLSearchKeys;
	private LinearLayout mLlSearchResult;
	/**
	 * Filled by the hot-key loader and read in onDataLoaded to build the key buttons.
	 */
	private List<Data> mSearchKeyList = new LinkedList<Data>();
	/**
	 * Shared by the result getter, which fills it, and the result adapter, which shows it; item
	 * clicks index into it by list position.
	 */
	private List<Data> mSearchResultList = new LinkedList<Data>();
	private LayoutInflater mInflater;
	private SearchHistoryAdapter mSearchHistoryAdapter;
	private CustomListView mLvSearchHistory;
	private ListView mLvSearchResult;
	private TextView mTvNoSearchResult;
	private BaseHasMoreBtnAdapter mSearchResultAdapter;
	private AsyncSearchResultGetter mSearchResultGetter;
	private Button mBtSortByCreateDate;
	private Button mBtSortByJoinCount;

	/**
	 * These defaults apply when the intent has no extra; the search type picks the adapter, the
	 * hint and the query class, so it must be settled before setAdapter runs.
	 */
	private int mSearchType = FilterQueryCondition.SEARCH_TYPE_ORGNIZATION;
	private int mSearchKeyType = FilterQueryCondition.SEARCH_KEY_TYPE_ALL;
	private SearchHistoryList mSearchHistoryList;
	/**
	 * Set by a validated search and cleared by cancel, which only cancels the getter while this is
	 * true.
	 */
	private boolean mbIsSearching = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		
		mSearchHistoryList = SearchHistoryList.getInstance();

		mInflater = LayoutInflater.from(this);
		mLLSearchHistory = (LinearLayout) findViewById(R.id.llSearchHistory);
		mBtnSearch = (Button) findViewById(R.id.btSearch);
		mTvHotSearch = (TextView) findViewById(R.id.tvHotSearch);
		// Tapping btSearch calls cancel(), returning to the history view; searches are started
		// from the keyboard, history, hot keys or sort buttons.
		mBtnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
			
		});
		mEtSearch = (EditText) findViewById(R.id.etSearch);
		mEtSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				switch(actionId) {
				// Both the search and done keyboard actions reset the key type to ALL before
				// searching, undoing the TAGS mode a hot-key tap leaves behind; the listener
				// returns true for every action, so none falls through to default handling.
				case EditorInfo.IME_ACTION_SEARCH:
				case EditorInfo.IME_ACTION_DONE:
					mSearchKeyType = FilterQueryCondition.SEARCH_KEY_TYPE_ALL;
					doSearch();
					break;
				}
				return true;
			}
			
		});
		
		// Tapping the text field reaches onClick, which calls cancel() and brings the history
		// back.
		mEtSearch.setOnClickListener(this);
		// One getter serves every search; it writes into mSearchResultList and reports through
		// onDataLoaded, showProgress and hideProgress.
		mSearchResultGetter = new AsyncSearchResultGetter(this);
		mSearchResultGetter.setDataLoader(this);
		mSearchResultGetter.setDataList(mSearchResultList);
		mLvSearchHistory = (CustomListView) findViewById(R.id.lvRecentlySearch);
		mSearchHistoryAdapter = new SearchHistoryAdapter(this);
    	mSearchHistoryAdapter.setHistoryList(mSearchHistoryList.get().mSearchHistoryList);
    	mLvSearchHistory.setAdapter(mSearchHistoryAdapter);
    	mSearchHistoryAdapter.setClearBtnHandler(this);
    	mLvSearchHistory.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped entry is read by position from the singleton history list, written
				// into the field and searched with whatever key type is current.
				String key = mSearchHistoryList.get().mSearchHistoryList.get(position);
				mEtSearch.setText(key);
				doSearch();
			}
    		
    	});
    	mLLSearching = (LinearLayout) findViewById(R.id.llSearching);
    	mTvNoSearchResult = (TextView) findViewById(R.id.tvNoSearchResult);
    	
    	ImageButton btnBack = (ImageButton) findViewById(R.id.btBack);
    	btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
    	
    	// Hot keys arrive later in onDataLoaded, which adds button rows to this table.
    	mTLSearchKeys = (TableLayout) findViewById(R.id.tlSearchKeyContainer);
    	loadHotSearchKeys();
    	
    	loadSearchHistory();
    	Intent intent = getIntent();
    	String searchKey = null;
    	// Intent extras override the field defaults; with no key extra the screen just shows the
    	// history.
    	if(intent != null) {
    		mSearchType = intent.getIntExtra(INTENT_SEARCH_TYPE, FilterQueryCondition.SEARCH_TYPE_ORGNIZATION);
    		searchKey = intent.getStringExtra(INTENT_SEARCH_KEY);
    		mSearchKeyType = intent.getIntExtra(INTENT_SEARCH_KEY_TYPE, FilterQueryCondition.SEARCH_KEY_TYPE_ALL);
    	}
    	
    	// Called after the extras are read because the hint depends on mSearchType.
    	setSearchHint();
    	
    	mLlSearchResult = (LinearLayout) findViewById(R.id.llSearchResult);
    	mLvSearchResult = (ListView) findViewById(R.id.lvSearchResult);
    	// Must run before the auto-search below, since doSearch(String) uses mSearchResultAdapter.
    	setAdapter(mLvSearchResult);
    	mLvSearchResult.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight onto mSearchResultList, the same list the adapter
				// displays.
				Data selectedItem = mSearchResultList.get(position);
				// Rows of any other type are ignored.
				switch(selectedItem.getType()) {
				case Data.TYPE_ORGNIZATION:
					OrgnizationData od = (OrgnizationData) selectedItem;
					Utils.gotoOrgDetail(od, SearchActivity.this);
					break;
				case Data.TYPE_ACTIVITY:
					ActivityData ad = (ActivityData) selectedItem;
					Utils.gotoActivityDetail(ad, SearchActivity.this);
					break;
					default:
						break;
				}
			}
    		
    	});
    	
    	// A key passed in the intent is searched at once, as if it had been typed.
    	if(searchKey != null) {
    		mEtSearch.setText(searchKey);
    		doSearch();
    	}	
    	
    	mBtSortByCreateDate = (Button) findViewById(R.id.btSortByDate);
    	mBtSortByJoinCount = (Button) findViewById(R.id.btSortJoinCount);
    	// Both sort buttons go through onClick to doSearch(String) with a sort name.
    	mBtSortByCreateDate.setOnClickListener(this);
    	mBtSortByJoinCount.setOnClickListener(this);
	}

	/**
	 * Loads hot search keys into mSearchKeyList without a progress indicator; they come back as
	 * TYPE_SEARCH_KEY in onDataLoaded.
	 */
	private void loadHotSearchKeys() {
		AsyncDataListLoader asyncSearchKeyLoader = new AsyncDataListLoader(this);
    	asyncSearchKeyLoader.setUserName("user");
    	asyncSearchKeyLoader.setUserPwd("user");
    	asyncSearchKeyLoader.setDataList(mSearchKeyList);
    	asyncSearchKeyLoader.setDataLoader(this);
    	asyncSearchKeyLoader.setShowProgress(false);
    	asyncSearchKeyLoader.setDataType(Data.TYPE_SEARCH_KEY);
    	asyncSearchKeyLoader.execute("");
	}

	private void loadSearchHistory() {
		// Skipped once the static flag is set; the loader fills the singleton history object and
		// reports back as TYPE_SEARCH_HISTORY.
		if(!mbSearchHistoryLoaded) {
			AsyncDataLoader asyncSearchHistoryLoader = new AsyncDataLoader(this);
			asyncSearchHistoryLoader.setData(mSearchHistoryList.get());
			asyncSearchHistoryLoader.setDataLoader(this);
			asyncSearchHistoryLoader.setNeedShowProgress(false);
			asyncSearchHistoryLoader.execute(0L);
		}
	}
	
	@Override
    public void onBackPressed() {
		super.onBackPressed();
		// An enter animation of 0 means none for the screen underneath, while this one slides out
		// to the right.
		overridePendingTransition(0, R.anim.anim_out_to_right);
    }

	protected void doSearch() {
		String strKey = mEtSearch.getText().toString();
		// Blank or whitespace-only text shows a toast and stops, leaving the view as it was.
		if(strKey==null||strKey.trim().isEmpty()) {
			String toastText = getString(R.string.please_enter_search_key);
			Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
			return;
		}
		
		mbIsSearching = true;
		// Switching to the result view before the query starts lets the progress panel and results
		// replace the history.
		showSearchHistory(false);
		String searchKey = mEtSearch.getText().toString();
		// Typed, history and hot-key searches all use the "auto" sort; only the sort buttons pass
		// another value.
		doSearch("auto");
		if(searchKey != null) {
			// The untrimmed text goes into history after the query has been issued.
			recordSearchHistory(searchKey);
		}
	}

	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		switch(dataType) {
		case Data.TYPE_SEARCH_RESULT:
			// An empty result shows the no-result text and hides the list; the break skips the
			// adapter refresh.
			if(mSearchResultList.size() == 0) {
				mTvNoSearchResult.setVisibility(View.VISIBLE);
				mLlSearchResult.setVisibility(View.INVISIBLE);
				break;
			}
			// bComplete false means more pages may remain, so the adapter shows its more button,
			// whose tap comes back through handleFetchMore.
			mSearchResultAdapter.setShowMoreBtn(!bComplete);
			mSearchResultAdapter.notifyDataSetChanged();
			mLlSearchResult.setVisibility(View.VISIBLE);
			break;
		case Data.TYPE_SEARCH_KEY:
			int searchKeyNum = mSearchKeyList.size();
			if(searchKeyNum > 0) {
				// The hot-search label stays as the layout set it when no keys arrive.
				mTvHotSearch.setVisibility(View.VISIBLE);
			}
			TableRow tr = null;
			
			// Hot search keys are laid out four per table row
			int j;
			for(j=0;j<searchKeyNum;j++) {
				// A new row starts at j 0, 4, 8 and so on, and a full row is added once its fourth
				// key goes in at j 3, 7, 11; for 6 keys, row one is added at j 3 and keys 4 and 5
				// sit in row two.
				if(j%4==0) {
					tr = new TableRow(this);
					tr.setWeightSum(1);
				}
				Data key = mSearchKeyList.get(j);
				LinearLayout llSearchLabel = (LinearLayout) mInflater.inflate(R.layout.search_label, null);
				Button btn = (Button) llSearchLabel.findViewById(R.id.btLabel);
				btn.setText(((SearchKeyData) key).mKey);
				btn.setBackgroundResource(R.drawable.search_tag_background);
				btn.setTextAppearance(this, R.style.SmallTextStyle);
				btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Button btn = (Button) v;
						mEtSearch.setText(btn.getText());
						// Marks the query as coming from a hot key; the keyboard search sets it back.
						mSearchKeyType = FilterQueryCondition.SEARCH_KEY_TYPE_TAGS;
						doSearch();
					}
				});
				
				tr.addView(llSearchLabel);
				if(j%4==3) {
					mTLSearchKeys.addView(tr);
				}
			}
			// Adds a partly filled last row: with 6 keys j ends at 6 and 6 % 4 is 2, so row two is
			// added; with 8 keys 8 % 4 is 0 and the row went in at j 7; with no keys j stays 0 and
			// nothing is added.
			if(j!=0 && j%4!=0) {
				mTLSearchKeys.addView(tr);
			}
			break;
			case Data.TYPE_SEARCH_HISTORY:
				// Set only once the load reports back, so later screens in this process skip
				// loadSearchHistory.
				mbSearchHistoryLoaded = true;
				mSearchHistoryAdapter.notifyDataSetChanged();
				break;
				default:
					break;
		}
	}
	
	@Override
	public void showProgress() {
		// A new load hides any earlier no-result message while the searching panel shows.
		mTvNoSearchResult.setVisibility(View.GONE);
		mLLSearching.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideProgress() {
		mLLSearching.setVisibility(View.GONE);
	}
	
	/**
	 * true shows the history and hides results, progress and the no-result text; false only hides
	 * history and shows results, leaving progress and no-result to the loader callbacks.
	 */
	private void showSearchHistory(boolean show) {
		if(show) {
			mLLSearchHistory.setVisibility(View.VISIBLE);
			mLlSearchResult.setVisibility(View.GONE);
			mLLSearching.setVisibility(View.GONE);
			mTvNoSearchResult.setVisibility(View.GONE);
		}else {
			mLLSearchHistory.setVisibility(View.GONE);
			mLlSearchResult.setVisibility(View.VISIBLE);	
		}
		
	}

	@Override
	public void handleFetchMore() {
		if(mSearchResultGetter != null) {
			// Fetches the next page with start(), whereas a new query uses restart() in
			// doSearch(String).
			mSearchResultGetter.start();
		}
		
	}

	private void recordSearchHistory(String searchKey) {
		// Records the key in the singleton, refreshes the list, then persists it so the history
		// survives restarts.
		mSearchHistoryList.recordSearchHistory(searchKey);
		mSearchHistoryAdapter.notifyDataSetChanged();
		saveSearchHistory();
	}

	private void saveSearchHistory() {
		Utils.saveSearchHistory(this, mSearchHistoryList.get().mSearchHistoryList);
		
	}

	@Override
	public void handleClearHistory() {
		// Clears the in-memory history, refreshes the list and writes the empty list so the
		// cleared state persists.
		mSearchHistoryList.get().mSearchHistoryList.clear();
		mSearchHistoryAdapter.notifyDataSetChanged();
		saveSearchHistory();
	}
	
	private void setAdapter(ListView lv) {
		// The organization and activity types get list adapters whose more button is wired to
		// handleFetchMore; any other type falls back to a single-text adapter; all of them show
		// mSearchResultList.
		switch(mSearchType) {
    	case FilterQueryCondition.SEARCH_TYPE_ORGNIZATION:
    		mSearchResultAdapter = new OrgListAdapter(this, true);
    		mSearchResultAdapter.setDataList(mSearchResultList);
    		mSearchResultAdapter.setListView(lv);
    		((OrgListAdapter)mSearchResultAdapter).setFetchMoreHandler(this);
    		lv.setAdapter(mSearchResultAdapter);
    		break;
    	case FilterQueryCondition.SEARCH_TYPE_ACTIVITY:
    		mSearchResultAdapter = new ActivityListAdapter(this, true);
    		mSearchResultAdapter.setDataList(mSearchResultList);
    		mSearchResultAdapter.setListView(lv);
    		((ActivityListAdapter)mSearchResultAdapter).setFetchMoreHandler(this);
    		lv.setAdapter(mSearchResultAdapter);
    		break;
    	default:
    		mSearchResultAdapter = new SingleTextListAdapter(this, false);
    		mSearchResultAdapter.setDataList(mSearchResultList);
    		mSearchResultAdapter.setFetchMoreHandler(this);
    		
    		mLvSearchResult.setAdapter(mSearchResultAdapter);
    		mSearchResultAdapter.setListView(mLvSearchResult);
    		break;
    	}
	}

	@Override
	public void onClick(View v) {
		// The sort buttons re-run the current text with a sort name; tapping the search field goes
		// back to the history.
		switch(v.getId()) {
		case R.id.btSortByDate:
			doSearch("createdDate");
			break;
		case R.id.btSortJoinCount:
			doSearch("joinCount");
			break;
		case R.id.etSearch:
			cancel();
			break;
		}
		
	}

	private void cancel() {
		// Only an active search is cancelled, but the history view is shown and the result list
		// emptied either way.
		if(mbIsSearching) {
			mSearchResultGetter.cancel();
			mbIsSearching = false;
		}
		showSearchHistory(true);
		mSearchResultList.clear();
	}

	private void setSearchHint() {
		// Any other search type keeps the hint from the layout.
		switch(mSearchType) {
		case FilterQueryCondition.SEARCH_TYPE_ORGNIZATION:
			mEtSearch.setHint(R.string.find_org);
			break;
		case FilterQueryCondition.SEARCH_TYPE_ACTIVITY:
			mEtSearch.setHint(R.string.find_activity);
			break;
			default:
				break;
		}
	}

	/**
	 * Only the two search types build a query; other types return without searching. The sort buttons
	 * land here directly, reusing the field's current text without the blank check.
	 */
	private void doSearch(String sortType) {
		QueryCondition qc;
		String searchKey = mEtSearch.getText().toString();
		switch(mSearchType) {
		case FilterQueryCondition.SEARCH_TYPE_ORGNIZATION:
			// Both branches fill the same three fields: the current text, the key type and the
			// given sort.
			qc = new AssociationQueryCondition();
			AssociationQueryCondition asqc = (AssociationQueryCondition) qc;
			asqc.mKey = searchKey;
			asqc.mSearchKeyType = mSearchKeyType;
			asqc.mSortType = sortType;
			break;
		case FilterQueryCondition.SEARCH_TYPE_ACTIVITY:
			qc = new ActivityQueryCondition();
			ActivityQueryCondition aqc = (ActivityQueryCondition) qc;
			aqc.mKey = searchKey;
			aqc.mSearchKeyType = mSearchKeyType;
			aqc.mSortType = sortType;
			break;
		default:
			return;
		}
    	// The condition is set before restart so the getter runs the new query; the adapter's
    	// bitmap cache is then cleared and the list refreshed for the new results.
    	mSearchResultGetter.setQueryCondition(qc);
    	mSearchResultGetter.restart();
    	mSearchResultAdapter.clearBitmapCache();
    	mSearchResultAdapter.notifyDataSetChanged();
	}

}
