/*
 * Handles an association enrollment message, mirroring the activity enrollment handler. Accept
 * posts two ids, refuse puts only the message id, and viewDetail opens the organization page.
 */
package com.lanvenix.lemang.message;

import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.OrgnizationData;
import com.lanvenix.lemang.poster.AsyncDataEditor;
import com.lanvenix.lemang.utils.Utils;

public class AssociationApplyMessageHandler extends MessageHandler{

	@Override
	public void accept() {
        AsyncDataEditor adp = new AsyncDataEditor(mActivity);
        adp.setDataEditor(mIde);
        adp.setEditorType(IDataEditor.TYPE_POST);
        adp.setDataType(Data.TYPE_ACCEPT_ASSOCIATION_APPLY);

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
        adp.setDataType(Data.TYPE_REJECT_ASSOCIATION_ENROLLMENT);

        // Refusal sends only the message id.
        String[] params = new String[1];
        params[0] = String.valueOf(mMd.mId);
        adp.execute(params);
	}

	@Override
	public void viewDetail() {
        // mInviterInfo must be an OrgnizationData, or the cast throws ClassCastException.
        Utils.gotoOrgDetail((OrgnizationData) mMd.mInviterInfo, mActivity);
	}

    @Override
    public boolean haveViewDetailFunction() {
        return true;
    }
}
