/*
 * Query parameters for an activity's comments, keyed by activity id and tagged as a comment query.
 */
package com.lanvenix.lemang.querycondition;

public class ActivityCommentQueryCondition extends QueryCondition {
	
	public long mActivityId;
	
	public ActivityCommentQueryCondition() {
		this.mQueryType = TYPE_COMMENT;
	}
}
