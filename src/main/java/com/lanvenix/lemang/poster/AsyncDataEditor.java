/*
 * Sends a POST or PUT for one data type on a background thread and reports the integer result to
 * an IDataEditor held through a weak reference. Callers set editor type, data type, optional send
 * string, response holder and editor, then execute with string parameters whose meaning depends on
 * the data type. The editor sees showDataEditProgress, then onDataEdited with result, data type
 * and editor type, then hideDataEditProgress; cancellation only hides the progress.
 */
package com.lanvenix.lemang.poster;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.HttpResponseData;
import com.lanvenix.lemang.utils.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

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
		// The editor must be set before execute; the weak reference is read here without a null
		// check.
		IDataEditor dataPoster = mDataPosterRef.get();
		if (dataPoster != null) {
			dataPoster.showDataEditProgress(mDataType);
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		
		try {
			// If already cancelled the network is skipped; AsyncTask then calls onCancelled rather
			// than onPostExecute, so this 0 is never reported.
			if (isCancelled()) {
				return 0;
			}
			
			// An editor type other than TYPE_POST or TYPE_PUT matches no case and ends at the
			// failure code 1, as do the caught network exceptions.
			switch (mEditorType) {
			case IDataEditor.TYPE_POST:
				// POST: build the request path from the parameters
				switch(mDataType) {
				case Data.TYPE_APPLY_TO_ATTEND_ASSOCIATION:
					mSendStr = "/" + params[0] + "/request/association/" + params[1];
					break;
				case Data.TYPE_ACCEPT_ASSOCIATION_APPLY:
					mSendStr = "/" + params[0] + "/approve/association/" + params[1];
					break;
				case Data.TYPE_APPLY_TO_ATTEND_ACTIVITY:
					mSendStr = "/" + params[0] + "/request/activity/" + params[1];
					break;
				case Data.TYPE_ACCEPT_ACTIVITY_APPLY:
					mSendStr = "/" + params[0] + "/approve/activity/" + params[1];
					break;
				case Data.TYPE_INVITE_FRIEND_TO_ACTIVITY:
					mSendStr = "/" + params[0] + "/invite/" + params[1] + "/activity/" + params[2];
					break;
				case Data.TYPE_INVITE_FRIEND_TO_ORG:
					mSendStr = "/" + params[0] + "/invite/" + params[1] + "/association/" + params[2];
					break;
				case Data.TYPE_ACCEPT_ASSOCIATION_INVITATION:
					mSendStr = "/accept/association/" + params[0];
					break;
				case Data.TYPE_REJECT_ASSOCIATION_INVITATION:
					mSendStr = "/reject/association/" + params[0];
					break;
				case Data.TYPE_ACCEPT_ACTIVITY_INVITATION:
					mSendStr = "/accept/activity/" + params[0];
					break;
				case Data.TYPE_REJECT_ACTIVITY_INVITATION:
					mSendStr = "/reject/activity/" + params[0];
					break;
				case Data.TYPE_ADD_FAVORITE_ACTIVITY:
					mSendStr = "/" + params[0] + "/activity/" + params[1];
					break;
				case Data.TYPE_ADD_FAVORITE_ORG:
					mSendStr = "/" + params[0] + "/group/" + params[1];
					break;
				default:
					break;
				}
				
				return Utils.postData(mDataType, mSendStr, mHrd);
			case IDataEditor.TYPE_PUT:
				// PUT
				switch(mDataType) {
				// These types pass two parameters to putData, TYPE_FORGOT_PWD passes three in a
				// different argument order, and every other type passes only params[0]; each also
				// passes mSendStr and the response holder.
				case Data.TYPE_FRIEND:
				case Data.TYPE_SEND_AUTH_MMS:
				case Data.TYPE_BIND_MOBILE:
				case Data.TYPE_ACCEPT_FRIEND_INVITATION:
				case Data.TYPE_SET_TO_ACTIVITY_ADMIN:
				case Data.TYPE_CANCEL_ACTIVITY_ADMIN:
				case Data.TYPE_SET_TO_GROUP_ADMIN:
				case Data.TYPE_CANCEL_GROUP_ADMIN:
					return Utils.putData(mDataType, params[0], params[1], mSendStr, mHrd);
				case Data.TYPE_FORGOT_PWD:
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
