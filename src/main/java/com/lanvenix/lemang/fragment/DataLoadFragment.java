/*
 * Base fragment that builds its view through subclass hooks, then, once the message queue goes
 * idle, shows a progress bar and asks the subclass to load data if nothing is loaded and the
 * network is up. Loaders report back through onDataLoaded: a user-data result repeats that check,
 * and any other result hides the progress and refreshes mAdapter. A network failure swaps the
 * content for a retry panel inflated from a ViewStub, whose button re-checks the network before
 * calling doRetry.
 */
package com.lanvenix.lemang.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.inf.IDataLoader;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.utils.Utils;

public abstract class DataLoadFragment extends Fragment implements IDataLoader{
	
	protected ViewStub mViewstubNetworkBad = null;
	
	protected BaseAdapter mAdapter;
	/**
	 * Survives view recreation, so initGetter runs once per fragment instance even when
	 * onCreateView is called again.
	 */
	private boolean mbGetterInited = false;
	protected Activity mActivity;
	protected View mRootView;
	protected LayoutInflater mInflater;
	protected LinearLayout mLlRetry;
	protected SwipeRefreshLayout mSwipeLayout;
	protected LinearLayout mLlProgress;
	protected CurrentUser mCurUser;
	protected long mUserId = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// mActivity and mInflater are set before initRootView because subclasses use them there.
		mActivity = getActivity();
		mInflater = LayoutInflater.from(mActivity);
		mRootView = initRootView();
		if(!mbGetterInited){
			initGetter();
			mbGetterInited = true;
		}
		mLlProgress = (LinearLayout) mRootView.findViewById(R.id.llProgress);
		mCurUser = CurrentUser.getInstance();
		// Deferred to idle so the first load starts after the view is returned; returning false
		// removes the handler after one run.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
            	loadUserInfoAndLoadData();
                return false;
            }
        });
		return mRootView;
	}
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A ViewStub leaves the hierarchy once inflated, so the cached stub is dropped with the
        // view and the next view's stub is looked up again.
        mViewstubNetworkBad = null;
    }
	
	@Override
	public void onDataLoaded(boolean bComplete, int dataType)
	{
		switch(dataType){
		case Data.TYPE_USER:
			checkToLoadData();
			break;
		default:
			hideProgress();
			if(mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void showProgress(){
		if(mLlProgress != null)
			mLlProgress.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void hideProgress(){
		if(mLlProgress != null)
			mLlProgress.setVisibility(View.GONE);
	}
	
	protected boolean checkNetWorkStatus() {
		boolean bNetworkStatus = Utils.checkNetworkStatus(mActivity);
		if (!bNetworkStatus) {
			// First failure for this view inflates the retry panel and wires its button; later
			// failures only make the already inflated panel visible again.
			if(mViewstubNetworkBad == null){
				mViewstubNetworkBad = (ViewStub) mRootView.findViewById(R.id.viewstub_retry);
				if(mViewstubNetworkBad != null){
					mViewstubNetworkBad.inflate();
					mLlRetry = (LinearLayout) mRootView.findViewById(R.id.llRetry);
					Button btnRetry = (Button) mRootView.findViewById(R.id.btRetry);
					btnRetry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							 retry();
						}
					});
				}
			}
			else{
				mLlRetry.setVisibility(View.VISIBLE);
			}
			if(mSwipeLayout != null)
				mSwipeLayout.setVisibility(View.GONE);
			hideProgress();
		} else {
			if(mLlRetry != null)
				mLlRetry.setVisibility(View.GONE);
			hideProgress();
			if(mSwipeLayout != null)
				mSwipeLayout.setVisibility(View.VISIBLE);
		}
		return bNetworkStatus;
	}
	
	protected void retry() {
		// The check also restores the retry, progress and swipe visibility before doRetry reloads.
		if (!checkNetWorkStatus()) {
			if (mLlRetry != null)
				mLlRetry.setVisibility(View.VISIBLE);
		} else {
			if (mLlRetry != null)
				mLlRetry.setVisibility(View.GONE);
			doRetry();
		}
	}
	
	private void loadUserInfoAndLoadData() {
		showProgress();
		 // mUserId stays -1 when no valid user is stored.
		 if(mCurUser.isValid())
			mUserId = mCurUser.get().mId;
		checkToLoadData();
	}
	
	private void checkToLoadData(){
		// Loads only when nothing is loaded yet and the network check passes; a failed check has
		// already shown the retry panel.
		if(!isDataLoaded() && checkNetWorkStatus()){
			loadData();
		}
		else
			hideProgress();
	}
	
	protected abstract boolean isDataLoaded();
	protected abstract void loadData();
	protected abstract void doRetry();
	protected abstract void initGetter();
	protected abstract View initRootView();
}
