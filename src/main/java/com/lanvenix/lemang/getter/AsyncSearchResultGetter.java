/*
 * Runs one of four lookups chosen by the query condition's type: organization or activity searches
 * by keyword, university or tags; a user lookup by login name used for signing in; and a user
 * lookup by name for personal info. fetchData first builds the link and then sends it, with the
 * fixed account pair or, for login, with the entered name and password. It then parses the
 * response according to the same type. Searches and login page through their results, while the
 * personal info lookup adds at most one user and always reports complete.
 */
package com.lanvenix.lemang.getter;

import android.content.Context;

import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.SearchResultData;
import com.lanvenix.lemang.querycondition.ActivityQueryCondition;
import com.lanvenix.lemang.querycondition.AssociationQueryCondition;
import com.lanvenix.lemang.querycondition.FilterQueryCondition;
import com.lanvenix.lemang.querycondition.PersonalInfoQueryCondition;
import com.lanvenix.lemang.querycondition.QueryCondition;
import com.lanvenix.lemang.querycondition.UserLoginQueryCondition;
import com.lanvenix.lemang.utils.Utils;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncSearchResultGetter extends BaseAsyncDataGetter {

	public AsyncSearchResultGetter(Context context) {
		super(context);
		mDataType = Data.TYPE_SEARCH_RESULT;
	}

	@Override
	protected int fetchData(QueryCondition qc, int startIdx,
			List<Data> fetchDataList) throws ClientProtocolException,
			IOException, JSONException {
		String queryLink = null;
		// Declared outside the switch because the login branch needs its password again when the
		// request is sent.
		UserLoginQueryCondition ulqc = null;
		
		// An unhandled query type leaves queryLink null and returns STATUS_COMPLETE with nothing
		// added; a search key type that neither link builder handles does the same.
		switch (qc.getQueryType()) {
		case QueryCondition.TYPE_SEARCH_ASSOCIATION:
			AssociationQueryCondition asqc = (AssociationQueryCondition) qc;
			queryLink = getAssociationSearchLink(asqc.mSearchKeyType, asqc.mKey, asqc.mSortType, startIdx);
			break;
		case QueryCondition.TYPE_SEARCH_ACTIVITY:
			ActivityQueryCondition aqc = (ActivityQueryCondition) qc;
			queryLink = getActivitySearchLink(aqc.mSearchKeyType, aqc.mKey, aqc.mSortType, startIdx);
			break;
		case QueryCondition.TYPE_USER_LOGIN:
			ulqc = (UserLoginQueryCondition) qc;
			queryLink = Utils.getSearchLink("http://backend.example:8080/quickstart/api/v1/user", "loginName", ulqc.mLoginName, "EQ", startIdx);
			break;
		case QueryCondition.TYPE_PERSONAL_INFO:
			queryLink = Utils.getSearchLink("http://backend.example:8080/quickstart/api/v1/user", "name", ((PersonalInfoQueryCondition)qc).mUserName, "EQ", startIdx);
			break;
		}
		
		if (queryLink == null) {
			return STATUS_COMPLETE;
		}
		
		String result = null;
		int queryType = qc.getQueryType();
		// Login sends the entered login name and password as the request credentials, so the query
		// runs as that user; every other type uses the fixed account pair.
		if (queryType != QueryCondition.TYPE_USER_LOGIN) {
			result = Utils.remoteQuery(queryLink, "API_USER", "API_PASSWORD");
		}
		else {
			result = Utils.remoteQuery(queryLink, ulqc.mLoginName, ulqc.mPwd);
		}
		
		// A null response ends the load as complete, with nothing added.
		if (result == null) {
			return STATUS_COMPLETE;
		}
		int status = STATUS_COMPLETE;
		
		switch (queryType) {
		case QueryCondition.TYPE_SEARCH_ASSOCIATION:
			boolean bIsLastPage = Utils.parseOrgs(result, fetchDataList);
			status = bIsLastPage ? STATUS_COMPLETE : STATUS_NOT_COMPLETE;
			break;
		case QueryCondition.TYPE_SEARCH_ACTIVITY:
			bIsLastPage = Utils.parseActivities(result, fetchDataList, false);
			status = bIsLastPage ? STATUS_COMPLETE : STATUS_NOT_COMPLETE;
			break;
		// Each login match is stored as its raw JSON text in a SearchResultData, leaving parsing
		// to the receiver; a missing "lastPage" reads as false and is reported as not complete.
		case QueryCondition.TYPE_USER_LOGIN:
			JSONObject searchObj = new JSONObject(result);
			JSONArray results = searchObj.getJSONArray("content");
			int count = results.length();
			for (int i = 0; i < count; i++) {
				JSONObject resultObj = results.getJSONObject(i);
				SearchResultData srd = new SearchResultData();
				srd.mSearchResult = resultObj.toString();
				fetchDataList.add(srd);
			}
			bIsLastPage = searchObj.optBoolean("lastPage");
			status = bIsLastPage ? STATUS_COMPLETE : STATUS_NOT_COMPLETE;
			break;
		// Only the first user in "content" is kept, an empty array adds nothing, and status stays
		// STATUS_COMPLETE either way.
		case QueryCondition.TYPE_PERSONAL_INFO:
			searchObj = new JSONObject(result);
			JSONArray userArray = searchObj.optJSONArray("content");
			if (userArray.length() == 0) {
				break;
			}
			fetchDataList.add(Utils.parseUserData(userArray.getJSONObject(0), ""));
			break;
		}
		
		return status;
	}
	
	/**
	 * Builds an activity search link for the key type. The ALL type delegates to
	 * Utils.getActivityGroupSearchLink with a LIKE match. University and tags build a LIKE filter
	 * by hand, with the key passed through Utils.encode, page startIdx and 10 items per page. Any
	 * other type returns null, which fetchData treats as nothing to search.
	 */
	private String getActivitySearchLink(int searchType, String key, String sortType, int startIdx) {
		String queryLink = null;
		switch (searchType) {
		case FilterQueryCondition.SEARCH_KEY_TYPE_ALL:
			queryLink = Utils.getActivityGroupSearchLink("http://backend.example:8080/quickstart/api/v1/activity/q", key, "LIKE", sortType, startIdx);
			break;
		case FilterQueryCondition.SEARCH_KEY_TYPE_UNIVERSITY:
			queryLink = "http://backend.example:8080/quickstart/api/v1/activity/q" + "?search_LIKE_university.name=" + Utils.encode(key)
			+ "&page=" + startIdx + "&page.size=10" + "&sortType=" + sortType;
			break;
		case FilterQueryCondition.SEARCH_KEY_TYPE_TAGS:
			// Tags use an exsearch_ prefix where the university filter uses search_; for example,
			// with TAGS, startIdx 2 and sortType s, the link ends with exsearch_LIKE_tags=<encoded
			// key>&page=2&page.size=10&sortType=s.
			queryLink = "http://backend.example:8080/quickstart/api/v1/activity/q" + "?exsearch_LIKE_tags=" + Utils.encode(key)
			+ "&page=" + startIdx + "&page.size=10" + "&sortType=" + sortType;
			break;
		}
		
		return queryLink;
	}

	/**
	 * Mirrors getActivitySearchLink for the association endpoint, with Utils.getOrgGroupSearchLink
	 * handling the ALL key type and null returned for unknown types.
	 */
	private String getAssociationSearchLink(int searchKeyType, String key, String sortType, int startIdx) {
		String queryLink = null;
		switch (searchKeyType) {
		case FilterQueryCondition.SEARCH_KEY_TYPE_ALL:
			queryLink = Utils.getOrgGroupSearchLink("http://backend.example:8080/quickstart/api/v1/association/q", 
					key, "LIKE", sortType, startIdx);
			break;
		case FilterQueryCondition.SEARCH_KEY_TYPE_UNIVERSITY:
			queryLink = "http://backend.example:8080/quickstart/api/v1/association/q" + "?search_LIKE_university.name=" + Utils.encode(key)
			+ "&page=" + startIdx + "&page.size=10" + "&sortType=" + sortType;
			break;
		case FilterQueryCondition.SEARCH_KEY_TYPE_TAGS:
			queryLink = "http://backend.example:8080/quickstart/api/v1/association/q" + "?exsearch_LIKE_tags=" + Utils.encode(key)
			+ "&page=" + startIdx + "&page.size=10" + "&sortType=" + sortType;
			break;
		}
		return queryLink;
	}

}
