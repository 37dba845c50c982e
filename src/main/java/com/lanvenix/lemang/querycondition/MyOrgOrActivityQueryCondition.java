/*
 * Parameters for listing a user's organizations or activities; the result type defaults to
 * organizations and the query type is fixed.
 */
package com.lanvenix.lemang.querycondition;

public class MyOrgOrActivityQueryCondition extends QueryCondition {
	public long mUserId;
	public int mResultType;
	
	public MyOrgOrActivityQueryCondition(){
		mResultType = FilterQueryCondition.SEARCH_TYPE_ORGNIZATION;
		this.mQueryType = TYPE_MY_ORG_OR_ACTIVITY;
	}
}
