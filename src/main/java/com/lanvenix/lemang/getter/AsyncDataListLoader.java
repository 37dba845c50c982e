/*
 * Runs a list fetch in the background into a private list. On success it appends the items to the
 * list the UI is showing and notifies the loader. setDataLoader must be called before execute,
 * because onPreExecute reads the reference without a null check. setDataList must be called before
 * a successful run finishes, because onPostExecute appends to that list. When a user name is set,
 * the fetch uses the overload of Utils.fillDataList that takes the user name and password.
 */
package com.lanvenix.lemang.getter;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvenix.lemang.inf.IDataLoader;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.utils.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class AsyncDataListLoader extends AsyncTask<String, Void, Boolean> {

	/**
	 * Held weakly, so a screen that has gone away receives no callbacks.
	 */
	protected WeakReference<IDataLoader> mDataLoaderRef;
	protected int mDataType;
	/**
	 * Filled on the worker thread and copied into mShowingDataList only on the UI thread.
	 */
	protected List<Data> mDataList = new LinkedList<Data>();
	protected List<Data> mShowingDataList;
	private boolean bShowProgress = false;
    private String mUserName;
    private String mUserPwd;

	public AsyncDataListLoader(Context context) {
	}

	public void setDataList(List<Data> dataList) {
		mShowingDataList = dataList;
	}

	public void setDataLoader(IDataLoader loader) {
		mDataLoaderRef = new WeakReference<IDataLoader>(loader);
	}

	public void setDataType(int type) {
		mDataType = type;
	}

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setUserPwd(String userPwd) {
        mUserPwd = userPwd;
    }

	public void setShowProgress(boolean b) {
		bShowProgress = b;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		IDataLoader loader = mDataLoaderRef.get();
		if (null != loader && bShowProgress) {
			loader.showProgress();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			if (isCancelled()) {
				return false;
			}
            if (mUserName == null) {
                Utils.fillDataList(params[0], mDataType, mDataList);
            } else {
                Utils.fillDataList(mUserName, mUserPwd, params[0], mDataType, mDataList);
            }
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Hides progress only if it was shown, so show and hide calls stay paired.
		if (null != mDataLoaderRef) {
			IDataLoader loader = mDataLoaderRef.get();
			if (loader != null && bShowProgress) {
				loader.hideProgress();
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (null != mDataLoaderRef) {
			IDataLoader loader = mDataLoaderRef.get();
			if (null != loader) {
				if (bShowProgress) {
					loader.hideProgress();
				}
				// On failure nothing is appended and onDataLoaded is not called.
				if (result) {
					mShowingDataList.addAll(mDataList);
					loader.onDataLoaded(result, mDataType);
				}
			}
		}
	}
}
