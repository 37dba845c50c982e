/*
 * Shows a list of friends in one of three modes held in mType: my friends, invite friends or add
 * friend. In the first two modes a loader fills mData with a FriendData, and its list is copied
 * into mSearchResults; searching then filters that list locally. In add-friend mode each search
 * runs an AsyncDataListLoader that fills mSearchResults directly. mSearchResults is the one list
 * the adapter draws and that item clicks index into, and mbSearching stops a second search from
 * starting while one is running.
 */
package com.lanvenix.lemang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.adapter.FriendListAdapter;
import com.lanvenix.lemang.getter.AsyncDataListLoader;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.FriendData;
import com.lanvenix.lemang.model.UserData;
import com.lanvenix.lemang.utils.Utils;

import java.util.LinkedList;
import java.util.List;

/**
 * 类描述：我的好友，添加好友基类界面
 */
public class BaseFriendActivity extends BaseOnceFetchActivity implements View.OnClickListener {
	protected LinearLayout mLlFriendContainer;
	protected ListView mFriendListView;
	protected FriendListAdapter mFriendListAdapter;
	/**
	 * Shared with the adapter through setDataList and with the add-friend loader, so it is cleared
	 * and refilled in place and never reassigned.
	 */
	protected List<Data> mSearchResults = new LinkedList<Data>();
	protected ImageButton mIbAddFriend;
	protected EditText mEtSearch;
	protected Button mBtSearch;
	private boolean mbSearching = false;
	private AsyncDataListLoader mAsyncFriendSearcher;
	public static final int TYPE_MY_FRIENDS = 0;
	public static final int TYPE_ADD_FRIEND = 1;
	public static final int TYPE_INVITE_FRIEND = 2;
	private long mInviterId = -1;
	public static final String INTENT_TYPE_INVITER_ID = "inviterId";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mbNeedCheckNetStatus = true;
		if (null != mIntent) {
			mInviterId = mIntent.getLongExtra(BaseFriendActivity.INTENT_TYPE_INVITER_ID, -1);
		}
		// mFriendListAdapter is only assigned in initView, so initView must have run before this
		// line. The inviter id is set again here because the intent extra is read only after the
		// adapter took the default of -1.
		mFriendListAdapter.setInviterObjId(mInviterId);
	}
	@Override
	protected void onStop() {
		super.onStop();
		if (mAsyncFriendSearcher != null) {
			mAsyncFriendSearcher.cancel(true);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btSearch:
			// This button only cancels: while a search runs it stops the loader and clears the
			// flag, and when no search runs the click does nothing.
			if (mbSearching) {
				if (mAsyncFriendSearcher != null) {
					mAsyncFriendSearcher.cancel(true);
				}
				mbSearching = false;
			}
		}
	}
	@Override
	protected void retry() {
		super.retry();
		if (null != mFriendListAdapter) {
			mFriendListAdapter.clearBitmapCache();// 重新尝试重新获取数据时要把先前的头像以新获取的数据去重新获取
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_friend;
	}

	@Override
	protected void initView() {
		mFriendListView = (ListView) findViewById(R.id.lvFriends);
		mFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mSearchResults, the adapter's own list, so the cast entry is
				// the user in the clicked row.
				UserData ud = (UserData)mSearchResults.get(position);
				Utils.showMemberProfile(BaseFriendActivity.this, ud.mName, FROM_TYPE_FRIEND, false, false, SUBJECT_TYPE_NONE, -1);
			}
			
		});
		mFriendListAdapter = new FriendListAdapter(this, true);
		mFriendListAdapter.setListView(mFriendListView);
		mFriendListAdapter.setType(mType);
		mFriendListAdapter.setInviteType(mInviteType);
		mFriendListAdapter.setInviterObjId(mInviterId);
		mFriendListAdapter.setDataList(mSearchResults);
		mFriendListView.setAdapter(mFriendListAdapter);
		mIbAddFriend = (ImageButton) findViewById(R.id.ibAdd);
		mEtSearch = (EditText) findViewById(R.id.etSearch);
		mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
				case EditorInfo.IME_ACTION_DONE:
					doSearch(mEtSearch.getText().toString());
					break;
				}
				return false;
			}
		});
		mBtSearch = (Button) findViewById(R.id.btSearch);
		mBtSearch.setVisibility(View.GONE);
		mLlFriendContainer = (LinearLayout) findViewById(R.id.llFriendViewContainer);
		mBtSearch.setOnClickListener(this);
		switch (mType) {
		case TYPE_MY_FRIENDS:
			mIbAddFriend.setVisibility(View.VISIBLE);
			mIbAddFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BaseFriendActivity.this, AddFriendActivity.class);
					Utils.startActivityWithAnimation(BaseFriendActivity.this, intent);
				}
			});
			break;
		case TYPE_ADD_FRIEND:
			break;
		}
	}

	@Override
	protected void initData() {
		// Add-friend mode leaves mData as it is; BaseOnceFetchActivity builds its loader only when
		// mData is non-null, so that mode depends on searching alone.
		switch (mType) {
		case TYPE_MY_FRIENDS:
			mData = new FriendData();
			((FriendData)mData).mFriendType = FriendData.TYPE_MY_FRIEND;
			break;
		case TYPE_ADD_FRIEND:
			break;
		case TYPE_INVITE_FRIEND:
			mData = new FriendData();
			((FriendData)mData).mFriendType = FriendData.TYPE_INVITE_FRIEND;
			break;
		}
	}

	@Override
	protected int getTitle(int type) {
		int title = R.string.empty_place_holder;
		// The type argument is ignored; the title follows mType and falls back to the empty
		// placeholder for an unknown mode.
		switch (mType) {
		case TYPE_MY_FRIENDS:
			title = R.string.my_friend;
			break;
		case TYPE_ADD_FRIEND:
			title = R.string.add_friend;
			break;
		case TYPE_INVITE_FRIEND:
			title = R.string.invite_friend;
			break;
		}
		return title;
	}

	@Override
	public void onDataLoaded(boolean bComplete, int dataType) {
		super.onDataLoaded(bComplete, dataType);
		switch (dataType) {
		// The first friend load appends the whole fetched list, so every friend is shown until a
		// search replaces the list with a subset.
		case Data.TYPE_FRIEND:
			mbSearching = false;
			FriendData fd = (FriendData)mData;
			mSearchResults.addAll(fd.mFriendList);
			mFriendListAdapter.notifyDataSetChanged();
			break;
		case Data.TYPE_ADD_FRIEND:
			mbSearching = false;
			mFriendListAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected View getMainView() {
		return ((mType == TYPE_ADD_FRIEND) ? null : mLlFriendContainer);
	}

	/**
	 * Returns false only for a blank key, which also shows a toast, or when a search is already
	 * running. Otherwise it returns true, whether the search finished here or was handed to the
	 * loader.
	 */
	protected boolean doSearch(String key) {
		boolean dataRequested = false;
		if (null == key
			|| key.trim().isEmpty()) {
			Utils.showToast(BaseFriendActivity.this, R.string.please_enter_search_key);
		} else if (!mbSearching) {
			mbSearching = true;
			if (mType == TYPE_ADD_FRIEND) {
				mBtSearch.setText(android.R.string.cancel);
			}
			
			switch (mType) {
			case TYPE_MY_FRIENDS:
			case TYPE_INVITE_FRIEND:
				// Local filter: a friend matches when the key is a substring of their name,
				// university or area, so the key "Hai" keeps a friend whose area is "Shanghai". It
				// runs synchronously, so mbSearching is cleared before the method returns.
				mSearchResults.clear();
				FriendData fd = (FriendData)mData;
				UserData ud;
				for (int i = 0, count = fd.mFriendList.size(); i < count; i++) {
					ud = (UserData)fd.mFriendList.get(i);
					if (ud.mName.contains(key)
						|| ud.mUniversity.contains(key)
						|| ud.mArea.contains(key)) {
						mSearchResults.add(ud);
					}
				}
				mFriendListAdapter.notifyDataSetChanged();
				mbSearching = false;
				dataRequested = true;
				break;
			case TYPE_ADD_FRIEND:
				mSearchResults.clear();
				// A new loader is made for each search and reads the text box itself; clearing
				// mbSearching is left to onDataLoaded with TYPE_ADD_FRIEND.
				mAsyncFriendSearcher = new AsyncDataListLoader(this);
				mAsyncFriendSearcher.setDataList(mSearchResults);
				mAsyncFriendSearcher.setDataLoader(this);
				mAsyncFriendSearcher.setDataType(Data.TYPE_ADD_FRIEND);
				mAsyncFriendSearcher.setShowProgress(true);
				mAsyncFriendSearcher.execute(mEtSearch.getText().toString());
				dataRequested = true;
				break;
			default:
				dataRequested = true;
				break;
			}
		}
		return dataRequested;
	}

	@Override
	protected void clear() {
		mSearchResults.clear();
		mData.clear();
		mFriendListAdapter.notifyDataSetChanged();
	}

}
