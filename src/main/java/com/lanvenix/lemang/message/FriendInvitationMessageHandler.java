/*
 * Handles a friend invitation message. Unlike the other handlers, both accept and refuse use
 * TYPE_PUT. viewDetail opens the inviter's profile by name.
 */
package com.lanvenix.lemang.message;

import com.lanvenix.lemang.activity.BaseActivity;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.UserData;
import com.lanvenix.lemang.poster.AsyncDataEditor;
import com.lanvenix.lemang.utils.Utils;

public class FriendInvitationMessageHandler extends MessageHandler {

	@Override
	public void accept() {
        AsyncDataEditor adp = new AsyncDataEditor(mActivity);
        adp.setDataEditor(mIde);
        adp.setEditorType(IDataEditor.TYPE_PUT);
        adp.setDataType(Data.TYPE_ACCEPT_FRIEND_INVITATION);

        // The order is reversed from the enrollment handlers: the message id comes first and the
        // current user's id second.
        String[] params = new String[2];
        params[0] = String.valueOf(mMd.mId);
        params[1] = String.valueOf(CurrentUser.getInstance().get().mId);
        adp.execute(params);
	}

	@Override
	public void refuse() {
        AsyncDataEditor adp = new AsyncDataEditor(mActivity);
        adp.setDataEditor(mIde);
        adp.setEditorType(IDataEditor.TYPE_PUT);
        adp.setDataType(Data.TYPE_REJECT_FRIEND_INVITATION);

        // Refusal sends only the message id.
        String[] params = new String[1];
        params[0] = String.valueOf(mMd.mId);
        adp.execute(params);
	}

	@Override
	public void viewDetail() {
		// mInviterInfo must be a UserData, and only its mName is used to find the profile.
		UserData ud = (UserData)mMd.mInviterInfo;
        // The two false flags, SUBJECT_TYPE_NONE and -1 pass no subject along with the profile
        // request.
        Utils.showMemberProfile(mActivity, ud.mName, BaseActivity.FROM_TYPE_FRIEND, false, false,
                BaseActivity.SUBJECT_TYPE_NONE, -1L);
	}

    @Override
    public boolean haveViewDetailFunction() {
        return true;
    }
}
