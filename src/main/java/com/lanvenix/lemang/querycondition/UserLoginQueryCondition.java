/*
 * Holds the login name and password for a login request, tagged as a user login query.
 */
package com.lanvenix.lemang.querycondition;

public class UserLoginQueryCondition extends QueryCondition {
	public String mLoginName;
	public String mPwd;
	
	public UserLoginQueryCondition() {
		this.mQueryType = TYPE_USER_LOGIN;
	}
}
