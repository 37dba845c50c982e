/*
 * Loads one page of news, either for all universities or only for the logged-in user's university,
 * as chosen through setQueryAll. The base class supplies the page number, and parseNews's
 * last-page answer decides whether more pages can be requested.
 */
package com.lanvenix.lemang.getter;

import android.content.Context;

import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.querycondition.QueryCondition;
import com.lanvenix.lemang.utils.Utils;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class AsyncNewsDataGetter extends BaseAsyncDataGetter {

	/**
	 * Set this before start or restart so that the next fetch uses the chosen scope.
	 */
	private boolean mbAll = true;
	
	public AsyncNewsDataGetter(Context context) {
		super(context);
		mDataType = Data.TYPE_NEWS;
	}
	
	public void setQueryAll(boolean b) {
		mbAll = b;
	}

	@Override
	protected int fetchData(QueryCondition qc, int startIdx,
			List<Data> fetchDataList) throws ClientProtocolException,
			IOException, JSONException {
		boolean bLastPage = true;
		String result = null;
		if (mbAll) {
			result = Utils.remoteQuery(Utils.getMultiItemsQueryLink("http://backend.example:8080/quickstart/api/v1/system/news", startIdx), 
					"API_USER", "API_PASSWORD");
		}
		else {
			String queryLink = "http://backend.example:8080/quickstart/api/v1/system/news";
			// CurrentUser must hold a user at this point; its university id narrows the results.
			queryLink += "?search_EQ_university.id=" + CurrentUser.getInstance().get().mUniversityId;
			result = Utils.remoteQuery(Utils.getMultiItemsQueryLink(queryLink, startIdx), 
					"API_USER", "API_PASSWORD");
		}
		
		if (result != null) {
			bLastPage = Utils.parseNews(result, fetchDataList);
		}
		// A null response leaves bLastPage true, so the loader is told the list is complete rather
		// than asked to fetch another page.
		return bLastPage ? STATUS_COMPLETE : STATUS_NOT_COMPLETE;
	}
}
