/*
 * Base for search queries, adding which field the key searches (all, university or tags) and
 * constants telling whether results are organizations or activities.
 */
package com.lanvenix.lemang.querycondition;

public class FilterQueryCondition extends QueryCondition {
	public static final int SEARCH_TYPE_ORGNIZATION = 0;
	public static final int SEARCH_TYPE_ACTIVITY = 1;
	
	public static final int SEARCH_KEY_TYPE_ALL = 0;
	public static final int SEARCH_KEY_TYPE_UNIVERSITY = 1;
	public static final int SEARCH_KEY_TYPE_TAGS = 2;
	
	public int mSearchKeyType;
}
