/*
 * Handles an activity enrollment message. Accept and refuse each build a new AsyncDataEditor that
 * reports to the shared IDataEditor, set its editor and data type, and execute it with id strings.
 * viewDetail opens the activity the message refers to.
 */
package com.lanvenix.lemang.message;

import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.ActivityData;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.poster.AsyncDataEditor;
import com.lanvenix.lemang.utils.Utils;

public class ActivityApplyMessageHandler extends MessageHandler {

    @Override
    public void accept() {
        AsyncDataEditor adp = new AsyncDataEditor(mActivity);
        adp.setDataEditor(mIde);
        adp.setEditorType(IDataEditor.TYPE_POST);
        adp.setDataType(Data.TYPE_ACCEPT_ACTIVITY_APPLY);

        // The current user's id goes first and the message id second.
        String[] params = new String[2];
        params[0] = String.valueOf(CurrentUser.getInstance().get().mId);
        params[1] = String.valueOf(mMd.mId);
        adp.execute(params);
    }

    @Override
    public void refuse() {
        AsyncDataEditor adp = new AsyncDataEditor(mActivity);
        adp.setDataEditor(mIde);
        adp.setEditorType(IDataEditor.TYPE_PUT);
        adp.setDataType(Data.TYPE_REJECT_ACTIVITY_ENROLLMENT);

        // Refusal uses TYPE_PUT and passes only the message id, with no user id.
        String[] params = new String[1];
        params[0] = String.valueOf(mMd.mId);
        adp.execute(params);
    }

    @Override
    public void viewDetail() {
        // mInviterInfo must hold an ActivityData here, or the cast throws ClassCastException.
        Utils.gotoActivityDetail((ActivityData) mMd.mInviterInfo, mActivity);
    }

    @Override
    public boolean haveViewDetailFunction() {
        return true;
    }
}
