/*
 * Base class for per-category message actions. Callers must set the message, Activity and
 * IDataEditor before calling accept, refuse or viewDetail, because subclasses read all three
 * fields and a null message throws on mMd.mId.
 */
package com.lanvenix.lemang.message;

import android.app.Activity;

import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.MessageData;

public abstract class MessageHandler {
	protected MessageData mMd;
	protected Activity mActivity;
    protected IDataEditor mIde;
	
	public void setMessage(MessageData md) {
		mMd = md;
	}
	
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

    public void setIDataEditor(IDataEditor ide) {
        mIde = ide;
    }
	
	public abstract void accept();
	
	public abstract void refuse();
	
	public abstract void viewDetail();
	
	/**
	 * The five handlers built by MessageHandlerFactory all return true.
	 */
	public abstract boolean haveViewDetailFunction();
}
