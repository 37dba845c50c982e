/*
 * Loads the full list of universities in one request, optionally with a user name and password set
 * beforehand. The response is a bare JSON array, and each element becomes a UniversityData holding
 * an id, a name and a link. There is no paging, so the load is always reported complete.
 */
package com.lanvenix.lemang.getter;

import android.content.Context;

import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.UniversityData;
import com.lanvenix.lemang.querycondition.QueryCondition;
import com.lanvenix.lemang.utils.Utils;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncUniversityDataGetter extends BaseAsyncDataGetter {
    /**
     * When this is null the request goes without credentials; mUserPwd is used only together with
     * a non-null name.
     */
    private String mUserName;
    private String mUserPwd;

    public AsyncUniversityDataGetter(Context context) {
        super(context);
        mDataType = Data.TYPE_UNIVERSITY;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setUserPwd(String userPwd) {
        mUserPwd = userPwd;
    }

    @Override
    protected int fetchData(QueryCondition qc, int startIdx, List<Data> fetchDataList) throws ClientProtocolException,
            IOException, JSONException {
    	String result;
		if (mUserName != null) {
			result = Utils.remoteQuery("http://backend.example:8080/quickstart/api/v1/university", mUserName, mUserPwd);
		}
		else {
			result = Utils.remoteQuery("http://backend.example:8080/quickstart/api/v1/university");
		}
		if (result != null) {
			// The body must be a top-level JSON array; anything else throws JSONException, which
			// the base class reports as STATUS_OTHER_ERROR.
			JSONArray universities = new JSONArray(result);
            int size = universities.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObj = universities.getJSONObject(i);
                UniversityData data = new UniversityData();
                data.mId = jsonObj.optInt("id");
                // "name" is required, and getString throws if it is absent, failing the whole
                // load; a missing id or linkUrl falls back to 0 or "".
                data.mUniversityName = jsonObj.getString("name");
                data.mUniversityUrl = jsonObj.optString("linkUrl");
                fetchDataList.add(data);
            }
		}
        return STATUS_COMPLETE;
    }
}
