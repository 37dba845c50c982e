/*
 * Fetches one page of activities sorted by topOrder, ten per page, and parses them with
 * Utils.parseActivities in its true mode. Last-page detection and the null-result case work as in
 * the plain activity getter.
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

public class AsyncActivityNewsDataGetter extends BaseAsyncDataGetter {

	public AsyncActivityNewsDataGetter(Context context) {
		super(context);
		mDataType = Data.TYPE_ACTIVITY_NEWS;
	}

	@Override
	protected int fetchData(QueryCondition condition, int startIdx, List<Data> fetchDataList)
            throws ClientProtocolException, IOException, JSONException {
        // startIdx goes straight into the page parameter, unlike the plain getter, which builds
        // its link with getMultiItemsQueryLink.
        String result = Utils.remoteQuery("http://server.example:8080/quickstart/api/v1/activity/q?sortType=topOrder&page=" + startIdx + "&page.size=10", "API_USER", "API_PASSWORD");
        if (result != null) {
            boolean mbIsLastPage = Utils.parseActivities(result, fetchDataList, true);
            // 0: 已是最后一页, 1: 还有更多数据
            return mbIsLastPage ? STATUS_COMPLETE : STATUS_NOT_COMPLETE;
        }
        // A null result adds nothing and is reported as complete, so paging stops.
        return STATUS_COMPLETE;
	}
}
