/*
 * Holds one university's id, name, image URL and site URL under the university data type; clone
 * copies all four fields from another instance after the base copy.
 */
package com.lanvenix.lemang.model;

public class UniversityData extends Data {
	public int mId;
	public String mUniversityName;
	public String mImgUrl;
	public String mUniversityUrl;
	
	public UniversityData() {
		mDataType = TYPE_UNIVERSITY;
	}
	

	@Override
	public void clear() {
	}
	

	@Override
	public void clone(Data srcData) {
		super.clone(srcData);
		UniversityData src = (UniversityData)srcData;
		this.mImgUrl = src.mImgUrl;
		this.mUniversityName = src.mUniversityName;
		this.mUniversityUrl = src.mUniversityUrl;
		this.mId = src.mId;
	}
}
