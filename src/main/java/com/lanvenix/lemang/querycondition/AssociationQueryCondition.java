/*
 * Association search parameters, a keyword and sort type, tagged as an association search query.
 */
package com.lanvenix.lemang.querycondition;

public class AssociationQueryCondition extends FilterQueryCondition {
	public String mKey;
	public String mSortType;
	
	public AssociationQueryCondition () {
		this.mQueryType = TYPE_SEARCH_ASSOCIATION;
	}
}
