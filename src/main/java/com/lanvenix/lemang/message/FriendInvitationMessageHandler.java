package com.lanvenix.lemang.message;

import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.UserData;
import com.lanvenix.lemang.poster.AsyncDataEditor;
import com.lanvenix.lemang.utils.Utils;

/**
 * Handles a friend invitation; unlike the other handlers, both accept and refuse use PUT.
 */
public class FriendInvitationMessageHandler extends MessageHandler {

	@Override
	public void accept() {
        AsyncDataEditor adp = new AsyncDataEditor(mActivity);
        adp.setDataEditor(mIde);
        adp.setEditorType(IDataEditor.TYPE_PUT);
        adp.setDataType(55);

        // Message id comes first and the current user id second, the reverse of the apply
        // handlers.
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
        adp.setDataType(56);

        String[] params = new String[1];
        params[0] = String.valueOf(mMd.mId);
        adp.execute(params);
	}

	@Override
	public void viewDetail() {
		// Assumes the inviter is a UserData; only its name is passed on.
		UserData ud = (UserData)mMd.mInviterInfo;
        Utils.showMemberProfile(mActivity, ud.mName, 3, false, false, 0, -1L);
	}

    @Override
    public boolean haveViewDetailFunction() {
        return true;
    }
}
