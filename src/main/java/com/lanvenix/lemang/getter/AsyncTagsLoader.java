/*
 * Fetches one list of tags in the background and appends each one as a TagData to the inherited
 * mDataList. Call setClazzType and setDefinedBy before execute, because doInBackground reads both
 * to build the request path. It also copies both values into every item. The task returns true
 * only when the whole array was parsed.
 */
package com.lanvenix.lemang.getter;

import android.content.Context;

import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.TagData;
import com.lanvenix.lemang.utils.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the tags of one class (organization or activity) and one origin (system or user) into
 * TagData items, then reports data type 17 once.
 */
public class AsyncTagsLoader extends AsyncDataListLoader {
	private int mClazzType = TagData.CLAZZ_TYPE_ORG;
	private int mDefinedBy = TagData.DEFINED_BY_SYSTEM;

	public AsyncTagsLoader(Context context) {
		super(context);
		// Fixed at construction, so whatever consumes the inherited result sees the all-tags type.
		mDataType = Data.TYPE_ALL_TAGS;
	}

	public void setClazzType(int clazzType) {
		mClazzType = clazzType;
	}

	public void setDefinedBy(int definedBy) {
		mDefinedBy = definedBy;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// e.g. .../tag/Organization/System
		String link = "http://backend.example:8080/quickstart/api/v1/tag/"
				+ (mClazzType == TagData.CLAZZ_TYPE_ORG ? TagData.CLAZZ_ORG : TagData.CLAZZ_ACTIVITY)
				+ (mDefinedBy == TagData.DEFINED_BY_SYSTEM ? TagData.DEFINED_BY_SYSTEM_NAME
						: TagData.DEFINED_BY_USER_NAME);
		try {
			String result = Utils.remoteQuery(link);
			// A null result means a non-200 answer; a cancelled task stops before parsing.
			if (result == null || isCancelled()) {
				return false;
			}
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				TagData td = new TagData();
				td.mTagId = obj.optString("id");
				// A missing "name" throws and the load returns false, but the tags already added
				// stay in mDataList; a missing "id" just gives an empty string.
				td.mTagName = obj.getString("name");
				td.mClazz = mClazzType;
				td.mDefinedBy = mDefinedBy;
				mDataList.add(td);
			}
			// An empty array still counts as success, with no items added.
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
