package com.lanvenix.lemang.poster;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.HttpResponseData;
import com.lanvenix.lemang.utils.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * Editor type 0 posts and 1 puts; any other type skips both and returns 1.
 */
public class AsyncDataEditor extends AsyncTask<String, Void, Integer>{ 
	
	public AsyncDataEditor(Context c) {}
	
	public void setEditorType(int type) {
		mEditorType = type;
	}
	
	public void setDataType(int dataType) {
		mDataType = dataType;
	}
	
	/**
	 * A null object leaves any earlier send string in place.
	 */
	public void setJSONObject(JSONObject jsonObj) {
		if (jsonObj != null)
			mSendStr = jsonObj.toString();
	}
	
	public void setString(String s) {
		mSendStr = s;
	}
	
	public void setDataEditor(IDataEditor dataEditor) {
		mDataPosterRef = new WeakReference<IDataEditor>(dataEditor);
	}
	
	public void setHttpRespondData(HttpResponseData httpRespondData) {
		mHrd = httpRespondData;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		IDataEditor dataPoster = mDataPosterRef.get();
		if (dataPoster != null) {
			dataPoster.showDataEditProgress(mDataType);
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		
		try {
			// When cancelled, AsyncTask calls onCancelled instead of onPostExecute, so this 0 is
			// never delivered.
			if (isCancelled()) {
				return 0;
			}
			
			switch (mEditorType) {
			case 0:
				// POST: build the request path from the parameters
				switch(mDataType) {
				case 44:
					mSendStr = "/" + params[0] + "/request/association/" + params[1];
					break;
				case 45:
					mSendStr = "/" + params[0] + "/approve/association/" + params[1];
					break;
				case 46:
					mSendStr = "/" + params[0] + "/request/activity/" + params[1];
					break;
				case 47:
					mSendStr = "/" + params[0] + "/approve/activity/" + params[1];
					break;
				case 38:
					mSendStr = "/" + params[0] + "/invite/" + params[1] + "/activity/" + params[2];
					break;
				case 37:
					mSendStr = "/" + params[0] + "/invite/" + params[1] + "/association/" + params[2];
					break;
				case 41:
					mSendStr = "/accept/association/" + params[0];
					break;
				case 42:
					mSendStr = "/reject/association/" + params[0];
					break;
				case 48:
					mSendStr = "/accept/activity/" + params[0];
					break;
				case 49:
					mSendStr = "/reject/activity/" + params[0];
					break;
				case 34:
					mSendStr = "/" + params[0] + "/activity/" + params[1];
					break;
				case 35:
					mSendStr = "/" + params[0] + "/group/" + params[1];
					break;
				default:
					break;
				}
				
				return Utils.postData(mDataType, mSendStr, mHrd);
			case 1:
				// PUT
				switch(mDataType) {
				case 14:
				case 50:
				case 51:
				case 55:
				case 63:
				case 64:
				case 65:
				case 66:
					return Utils.putData(mDataType, params[0], params[1], mSendStr, mHrd);
				case 71:
					return Utils.putData(params[0], params[1], mDataType, params[2], mSendStr, mHrd);
					default:
						return Utils.putData(mDataType, params[0], mSendStr, mHrd);
				}
			}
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
		
		if (mDataPosterRef != null) {
			IDataEditor dataPoster = mDataPosterRef.get();
			if (dataPoster != null) {
				dataPoster.hideDataEditProgress(mDataType);
			}
		}
	}

	@Override
	protected void onPostExecute(Integer errorCode) {
		IDataEditor dataPoster = mDataPosterRef.get();
		if (dataPoster != null) {
			dataPoster.onDataEdited(errorCode, mDataType, mEditorType);
			dataPoster.hideDataEditProgress(mDataType);
		}
	}

	private int mEditorType;
	
	protected HttpResponseData mHrd;
	protected String mSendStr;
	protected int mDataType;
	
	protected WeakReference<IDataEditor> mDataPosterRef;
}
