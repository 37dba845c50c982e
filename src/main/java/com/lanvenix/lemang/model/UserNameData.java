/*
 * Wraps a single user name; clear resets it to an empty string and clone copies it from another
 * instance.
 */
package com.lanvenix.lemang.model;

public class UserNameData extends Data {

	public String mName;
	
	public UserNameData() {
		mDataType = TYPE_USER_NAME;
	}
	
	@Override
	public void clear() {
		mName = "";
	}

	@Override
	public void clone(Data srcData) {
		super.clone(srcData);
		UserNameData src = (UserNameData)srcData;
		mName = src.mName;
	}

}
