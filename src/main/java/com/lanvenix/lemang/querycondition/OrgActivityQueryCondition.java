/*
 * Parameters for listing an organization's activities by its id and type string.
 */
package com.lanvenix.lemang.querycondition;

public class OrgActivityQueryCondition extends QueryCondition {
	
	public long mOrgId;
	public String mOrgType;
	
	public OrgActivityQueryCondition() {
		this.mQueryType = TYPE_ORG_ACTIVITY;
	}
}
