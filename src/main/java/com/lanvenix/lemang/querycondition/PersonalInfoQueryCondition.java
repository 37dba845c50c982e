/*
 * Looks up personal info by user name, tagged as a personal info query.
 */
package com.lanvenix.lemang.querycondition;

public class PersonalInfoQueryCondition extends QueryCondition {
	public String mUserName;
	
	public PersonalInfoQueryCondition() {
		this.mQueryType = TYPE_PERSONAL_INFO;
	}
}
