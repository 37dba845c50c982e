/*
 * Loads the activities that belong to one organization, named by the type and id in an
 * OrgActivityQueryCondition. The list comes from a single request whose link does not include
 * startIdx. parseActivitiesInOrg decides whether the result is reported as complete.
 */
package com.lanvenix.lemang.getter;

import android.content.Context;

import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.querycondition.OrgActivityQueryCondition;
import com.lanvenix.lemang.querycondition.QueryCondition;
import com.lanvenix.lemang.utils.Utils;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class AsyncOrgnizationActivityGetter extends BaseAsyncDataGetter {

	public AsyncOrgnizationActivityGetter(Context context) {
		super(context);
		mDataType = Data.TYPE_ORG_ACTIVITY;
	}

	@Override
	protected int fetchData(QueryCondition qc, int startIdx,
			List<Data> fetchDataList) throws ClientProtocolException,
			IOException, JSONException {
		boolean bLastPage = true;
		String result = null;
		// The condition must be an OrgActivityQueryCondition; both fields go straight into the
		// request path.
		OrgActivityQueryCondition oaqc = (OrgActivityQueryCondition) qc;
		String queryLink = "http://backend.example:8080/quickstart/api/v1/activity/" + oaqc.mOrgType + "/" + oaqc.mOrgId;
		result = Utils.remoteQuery(queryLink);
		
		if (result != null) {
			bLastPage = Utils.parseActivitiesInOrg(result, fetchDataList);
		}
		// A null response leaves bLastPage true, which reports STATUS_COMPLETE with nothing added.
		return bLastPage ? STATUS_COMPLETE : STATUS_NOT_COMPLETE;
	}
}
