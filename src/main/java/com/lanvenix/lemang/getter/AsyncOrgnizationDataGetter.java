/*
 * Loads one page of the organization list using the fixed account pair. The base class supplies
 * the page number, and the query condition is ignored.
 */
package com.lanvenix.lemang.getter;

import android.content.Context;

import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.querycondition.QueryCondition;
import com.lanvenix.lemang.utils.Utils;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class AsyncOrgnizationDataGetter extends BaseAsyncDataGetter {

	public AsyncOrgnizationDataGetter(Context context) {
		super(context);
		
		mDataType = Data.TYPE_ORGNIZATION;
	}

	@Override
	protected int fetchData(QueryCondition qc, int startIdx,
			List<Data> fetchDataList) throws ClientProtocolException,
			IOException, JSONException {
		boolean bLastPage = true;
		String result = Utils.remoteQuery(
				Utils.getMultiItemsQueryLink("http://backend.example:8080/quickstart/api/v1/association/q", startIdx), 
				"API_USER", "API_PASSWORD");
		if (result != null) {
			bLastPage = Utils.parseOrgs(result, fetchDataList);
		}
		// For example, if parseOrgs returns false on page 1, the result is STATUS_NOT_COMPLETE and
		// the base class moves to page 2 for the next start.
		return bLastPage ? STATUS_COMPLETE : STATUS_NOT_COMPLETE;
	}
}
