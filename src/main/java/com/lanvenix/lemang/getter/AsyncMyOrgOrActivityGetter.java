/*
 * Fetches a user's own organizations or activities and then appends the logged-in user's
 * bookmarked ones of the same kind. The result type in the query condition picks both the endpoint
 * suffix and the parser. Bookmarked items are tagged BELONG_TYPE_MY_CARE so the list can tell them
 * apart from the user's own entries. startIdx is unused, and the status is always STATUS_COMPLETE,
 * so the loader is told that nothing more remains after one load.
 */
package com.lanvenix.lemang.getter;

import android.content.Context;

import com.lanvenix.lemang.model.ActivityData;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.OrgnizationData;
import com.lanvenix.lemang.querycondition.FilterQueryCondition;
import com.lanvenix.lemang.querycondition.MyOrgOrActivityQueryCondition;
import com.lanvenix.lemang.querycondition.QueryCondition;
import com.lanvenix.lemang.utils.Utils;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncMyOrgOrActivityGetter extends BaseAsyncDataGetter {

	public AsyncMyOrgOrActivityGetter(Context context) {
		super(context);
		mDataType = Data.TYPE_MY_ORG_OR_ACTIVITY;
	}

	@Override
	protected int fetchData(QueryCondition qc, int startIdx,
			List<Data> fetchDataList) throws JSONException,
			ClientProtocolException, IOException {
		// Precondition: qc must be a MyOrgOrActivityQueryCondition, or this cast throws on the
		// worker thread.
		MyOrgOrActivityQueryCondition realCondition = (MyOrgOrActivityQueryCondition) qc;
		String requestLink = "http://backend.example:8080/quickstart/api/v1/user/" + realCondition.mUserId + '/';
		String result = null;
		// result type 0: organizations, 1: activities
		switch (realCondition.mResultType) {
		case FilterQueryCondition.SEARCH_TYPE_ORGNIZATION:
			requestLink += "associations";
			break;
		case FilterQueryCondition.SEARCH_TYPE_ACTIVITY:
			requestLink += "activities";
			break;
		// Any other result type returns before any request is made, leaving the list empty.
		default:
			return STATUS_COMPLETE;
		}
		// A null result skips both the parse and the bookmark request, so nothing is added.
		result = Utils.remoteQuery(requestLink);
		if (result != null) {
			switch (realCondition.mResultType) {
			case FilterQueryCondition.SEARCH_TYPE_ORGNIZATION:
				Utils.parseOrgs(result, fetchDataList);
				break;
			case FilterQueryCondition.SEARCH_TYPE_ACTIVITY:
				Utils.parseActivities(result, fetchDataList, false);
				break;
			default:
				return STATUS_COMPLETE;
			}
		    // Bookmarks are read for the logged-in user, not for realCondition.mUserId, so
		    // CurrentUser must already hold a user here.
		    long userId = CurrentUser.getInstance().get().mId;
			JSONArray myFavoriteOrgArray;
			JSONArray myFavoriteActivityArray;
			switch (realCondition.mResultType) {
			case FilterQueryCondition.SEARCH_TYPE_ORGNIZATION:
				result = Utils.remoteQuery("http://backend.example:8080/quickstart/api/v1/user/" + userId + "/bookmark/group");
				if (result != null) {
				    // Each "content" entry wraps the organization under "value"; entries for which
				    // parseOrgObj yields null are skipped.
				    myFavoriteOrgArray = new JSONObject(result).getJSONArray("content");
				    int count = myFavoriteOrgArray.length();
				    for (int i = 0; i < count; i++) {
				        OrgnizationData od = Utils.parseOrgObj(myFavoriteOrgArray.getJSONObject(i).optJSONObject("value"), false);
				        if (od != null) {
				        	// mark as bookmarked
				        	od.mBelongType = OrgnizationData.BELONG_TYPE_MY_CARE;
					        // No de-duplication is done, so an organization that is both the
					        // user's own and bookmarked appears twice, once with each belong type.
					        fetchDataList.add(od);
				        }
				    }
				}
				break;
			case FilterQueryCondition.SEARCH_TYPE_ACTIVITY:
			    result = Utils.remoteQuery("http://backend.example:8080/quickstart/api/v1/user/" + userId + "/bookmark/activity");
			    if (result != null) {
				    myFavoriteActivityArray = new JSONObject(result).getJSONArray("content");
				    int count = myFavoriteActivityArray.length();
				    for (int i = 0; i < count; i++) {
				        // Same shape as the organization bookmarks: the activity sits under
				        // "value" in each entry.
				        JSONObject myFavoriteActivity = myFavoriteActivityArray.getJSONObject(i).optJSONObject("value");
				        ActivityData ad = Utils.parseActivityObj(myFavoriteActivity);
				        if (ad != null) {
				        	// mark as bookmarked
				        	ad.mBelongType = ActivityData.BELONG_TYPE_MY_CARE;
					        fetchDataList.add(ad);
				        }
				    }
			    }
				break;
			default:
				return STATUS_COMPLETE;
			}
		}
		return STATUS_COMPLETE;
	}
}
