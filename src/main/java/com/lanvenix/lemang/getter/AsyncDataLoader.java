/*
 * Fills a single Data object in the background: it picks a Utils fetch by the object's type, then
 * on the UI thread copies the fetched result into the caller's object with clone and reports the
 * outcome. setData and setDataLoader must be called before execute. Unlike the list loader, it
 * calls onDataLoaded on failure too, with false. A set user name sends every type through the
 * getData overload that takes the user name and password.
 */
package com.lanvenix.lemang.getter;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvenix.lemang.inf.IDataLoader;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.utils.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class AsyncDataLoader extends AsyncTask<Long, Void, Boolean> {

	protected WeakReference<IDataLoader> mDataLoaderRef;
	private Data mData;
	/**
	 * Kept apart from mData, so the caller's object changes only on the UI thread in
	 * onPostExecute.
	 */
	private Data mFilledData;
	// 判断是否需要显示progressbar。
	private boolean mbShowProgress = true;
	private Context mContext;
    private String mUserName;
    private String mUserPwd;

	public AsyncDataLoader(Context context) {
		// Keeps the application context, so the task holds no Activity while it runs.
		mContext = context.getApplicationContext();
	}

	public void setData(Data dd) {
		mData = dd;
	}

	public void setDataLoader(IDataLoader loader) {
		mDataLoaderRef = new WeakReference<IDataLoader>(loader);
	}

	public void setNeedShowProgress(boolean b) {
		mbShowProgress = b;
	}

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setUserPwd(String userPwd) {
        mUserPwd = userPwd;
    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mbShowProgress) {
			IDataLoader loader = mDataLoaderRef.get();
			if (null != loader) {
				loader.showProgress();
			}
		}
	}

	@Override
	protected Boolean doInBackground(Long... params) {
		try {
			if (isCancelled()) {
				return false;
			}
			int dataType = mData.getType();
            if (mUserName == null) {
                switch (dataType) {
                    case Data.TYPE_USER:
                        mFilledData = Utils.getCurrentUserData(mContext);
                        break;
                    case Data.TYPE_USER_NAME:
                        mFilledData = Utils.getCurrentUserNameData(mContext);
                        break;
                    case Data.TYPE_MEMBERS_DETAIL_ORG:
                    case Data.TYPE_MEMBERS_DETAIL_ACTIVITY:
                        // 需要两个id参数
                        mFilledData = Utils.getData(mContext,
                                params[0], params[1], dataType, mData);
                        break;
                    default:
                        mFilledData = Utils.getData(mContext, params[0],
                                dataType, mData);
                        break;
                }
            } else {
                // With a user name set, the type switch is skipped and every type uses params[0]
                // only.
                mFilledData = Utils.getData(mUserName, mUserPwd, mContext, params[0],
                        dataType, mData);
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
		if (null != mDataLoaderRef) {
			IDataLoader loader = mDataLoaderRef.get();
			if (loader != null && mbShowProgress) {
				loader.hideProgress();
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (null != mDataLoaderRef) {
			IDataLoader loader = mDataLoaderRef.get();
			if (null != loader) {
				if (mbShowProgress) {
					loader.hideProgress();
				}
				int dataType = mData.getType();
				// If the fetch failed or returned null, mData keeps its old contents; onDataLoaded
				// still runs with the boolean result.
				if (mFilledData != null) {
					mData.clone(mFilledData);
				}
				loader.onDataLoaded(result, dataType);
			}
		}
	}
}
