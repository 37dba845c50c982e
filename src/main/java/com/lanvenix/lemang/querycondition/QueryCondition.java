/*
 * Subclass constructors set mQueryType to one of these TYPE constants and getQueryType exposes it;
 * a plain QueryCondition or FilterQueryCondition never assigns it, so it reads 0, the same value
 * as TYPE_COMMENT.
 */
package com.lanvenix.lemang.querycondition;

public class QueryCondition {

	public static final int TYPE_COMMENT = 0;
	public static final int TYPE_ORG_ACTIVITY = 1;
	public static final int TYPE_SEARCH_ASSOCIATION = 2;
	public static final int TYPE_SEARCH_ACTIVITY = 3;
	public static final int TYPE_USER_LOGIN = 4;
	public static final int TYPE_MY_ORG_OR_ACTIVITY = 5;
	public static final int TYPE_PERSONAL_INFO = 6;

	public int getQueryType() {
		return mQueryType;
	}
	
	 protected int mQueryType;
}
