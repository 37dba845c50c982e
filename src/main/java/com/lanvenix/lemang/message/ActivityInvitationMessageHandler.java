/*
 * Handles an activity invitation message. Accept uses TYPE_POST and refuse uses TYPE_PUT, each
 * through a new AsyncDataEditor that reports to the shared IDataEditor. viewDetail opens the
 * inviting activity.
 */
package com.lanvenix.lemang.message;

import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.ActivityData;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.poster.AsyncDataEditor;
import com.lanvenix.lemang.utils.Utils;

public class ActivityInvitationMessageHandler extends MessageHandler {

    @Override
    public void accept() {
        AsyncDataEditor adp = new AsyncDataEditor(mActivity);
        adp.setDataEditor(mIde);
        adp.setEditorType(IDataEditor.TYPE_POST);
        adp.setDataType(Data.TYPE_ACCEPT_ACTIVITY_INVITATION);

        // Unlike the enrollment handler, accepting an invitation sends no user id, only the
        // message id.
        String[] params = new String[1];
        params[0] = String.valueOf(mMd.mId);
        adp.execute(params);
    }

    @Override
    public void refuse() {
        AsyncDataEditor adp = new AsyncDataEditor(mActivity);
        adp.setDataEditor(mIde);
        adp.setEditorType(IDataEditor.TYPE_PUT);
        adp.setDataType(Data.TYPE_REJECT_ACTIVITY_INVITATION);

        String[] params = new String[1];
        params[0] = String.valueOf(mMd.mId);
        adp.execute(params);
    }

    @Override
    public void viewDetail() {
        // mInviterInfo must be an ActivityData, or the cast throws ClassCastException.
        Utils.gotoActivityDetail((ActivityData) mMd.mInviterInfo, mActivity);
    }

    @Override
    public boolean haveViewDetailFunction() {
        return true;
    }
}
