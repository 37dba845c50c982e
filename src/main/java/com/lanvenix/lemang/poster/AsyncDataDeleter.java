/*
 * Runs a remote delete on a background thread and reports to an IDataDeleter held weakly, so the
 * task does not keep it alive. Callers set link, data type and deleter, then call execute with the
 * id.
 */
package com.lanvenix.lemang.poster;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvenix.lemang.inf.IDataDeleter;
import com.lanvenix.lemang.utils.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.client.ClientProtocolException;

public class AsyncDataDeleter extends AsyncTask<Long, Void, Integer>{
	public AsyncDataDeleter(Context c) {}
	
	public void setDataType(int dataType) {
		mDataType = dataType;
	}
	
	public void setRequestLink(String link) {
		mRequestLink = link;
	}
	
	public void setDataDeleter(IDataDeleter deleter) {
		mDataDeleterRef = new WeakReference<IDataDeleter>(deleter);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// setDataDeleter must be called before execute, since the reference is read here without a
		// null check.
		IDataDeleter dataDeleter = mDataDeleterRef.get();
		if (dataDeleter != null) {
			dataDeleter.showDataDeletedProgress();
		}
	}

	@Override
	protected Integer doInBackground(Long... params) {
		
		// The id from params[0] is kept so onPostExecute can report which item was deleted; a
		// ClientProtocolException or IOException falls through to the failure code 1.
		try {
			mId = params[0];
			return Utils.remoteDelete(mRequestLink);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// network failure
		return 1;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		if (mDataDeleterRef != null) {
			IDataDeleter dataDeleter = mDataDeleterRef.get();
			if (dataDeleter != null) {
				dataDeleter.hideDataDeletedProgress();
			}
		}
	}
	
	@Override
	protected void onPostExecute(Integer errorCode) {
		IDataDeleter dataDeleter = mDataDeleterRef.get();
		if (dataDeleter != null) {
			dataDeleter.onDataDeleted(errorCode, mDataType, mId);
			dataDeleter.hideDataDeletedProgress();
		}
	}

	
	private long mId;
	
	protected String mRequestLink;
	protected int mDataType;
	
	protected WeakReference<IDataDeleter> mDataDeleterRef;
}
