/*
 * Holds a user's profile and account fields and maps the numeric auth status codes to Android
 * string resource ids for display; clone copies every field from another UserData.
 */
package com.lanvenix.lemang.model;

import com.lanvenix.lemang.R;

public class UserData extends Data {

	public static final int AUTH_TYPE_NOT_AUTHED = 0;
	public static final int AUTH_TYPE_AUTHING = 1;
	public static final int AUTH_TYPE_AUTHED = 2;
	public static final int AUTH_TYPE_FAILURE = 3;
	
	/**
	 * Returns the string resource id describing an auth status; any value outside 0 to 3 keeps the
	 * empty placeholder, so callers always get a resource id back.
	 */
	public static int getAuthStatusDesc(int authStatus) {
		
		int result = R.string.empty_place_holder;
		
		switch (authStatus) {
		case AUTH_TYPE_NOT_AUTHED:
			result = R.string.not_auth;
			break;
		case AUTH_TYPE_AUTHING:
			result = R.string.authing;
			break;
		case AUTH_TYPE_AUTHED:
			result = R.string.is_authed;
			break;
		case AUTH_TYPE_FAILURE:
			result = R.string.auth_fail;
			break;
		default:
			break;
			}
		
		return result;
	}
	
	/**
	 * Gives the user-facing wording for the same codes; a failed auth (3) reads the same as never
	 * authed (0), both giving not_auth_user.
	 */
	public static int getAuthUserStatusDesc(int authStatus) {
		int result = R.string.empty_place_holder;
		
		switch (authStatus) {
		case AUTH_TYPE_NOT_AUTHED:
			result = R.string.not_auth_user;
			break;
		case AUTH_TYPE_AUTHING:
			result = R.string.authing_user;
			break;
		case AUTH_TYPE_AUTHED:
			result = R.string.auth_user;
			break;
		case AUTH_TYPE_FAILURE:
			result = R.string.not_auth_user;
			break;
		default:
			break;
		
		}
		return result;
	}
	
	/**
	 * -1 marks a user with no id yet; login name, name, full name and password start as empty
	 * strings while the other strings start null.
	 */
	public long mId = -1;
	public String mLoginName = "";
	public String mName = "";
	public String mFullName = "";
	public String mNickName;
	public String mUniversity;
	public int mUniversityId;
	public String mUniversityShortName;
	public String mArea;
	public String mDepart;
	public String mPwd = "";
	public String mSalt;
	public String mRoles;
	public String mRole;
	public String mRegisterDate;
	public int mAuthStatus;
	public boolean mbBindMobile;
	public String mDesc;
	public String mCell;
	public String mQQ;
	public String mWeChatNo;
	public String mSex;
	public String mLevel;
	public String mCode;
	public String mPhotoPath;
	public String mContact;
	
	public UserData() {
		this.mDataType = TYPE_USER;
	}

	/**
	 * Copies each field by plain assignment after the base copy, so strings are shared; the cast
	 * throws ClassCastException if srcData is not a UserData.
	 */
	@Override
	public void clone(Data srcData) {
		super.clone(srcData);
		UserData src = (UserData)srcData;
		mId = src.mId;
		mLoginName = src.mLoginName;
		mName = src.mName;
		mFullName = src.mFullName;
		mNickName = src.mNickName;
		mUniversity = src.mUniversity;
		mUniversityId = src.mUniversityId;
		mUniversityShortName = src.mUniversityShortName;
		mArea = src.mArea;
		mDepart = src.mDepart;
		mPwd = src.mPwd;
		mSalt = src.mSalt;
		mRoles = src.mRoles;
		mRole = src.mRole;
		mRegisterDate = src.mRegisterDate;
		mAuthStatus = src.mAuthStatus;
		mbBindMobile = src.mbBindMobile;
		mDesc = src.mDesc;
		mCell = src.mCell;
		mQQ = src.mQQ;
		mWeChatNo = src.mWeChatNo;
		mSex = src.mSex;
		mLevel = src.mLevel;
		mCode = src.mCode;
		mPhotoPath = src.mPhotoPath;
		mContact = src.mContact;
	}

	@Override
	public void clear() {
		
	}
}
