/*
 * Carries a version string and its update link; clone copies both from another VersionData, while
 * clear leaves them untouched.
 */
package com.lanvenix.lemang.model;

public class VersionData extends Data {
	public String mVersion;
	public String mUpdateLink;
	
	public VersionData() {
		mDataType = TYPE_VERSION;
	}

	@Override
	public void clear() {
	}
	
	@Override
	public void clone(Data srcData) {
		super.clone(srcData);
		VersionData src = (VersionData)srcData;
		mVersion = src.mVersion;
		mUpdateLink = src.mUpdateLink;
	}
}
