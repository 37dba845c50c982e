/*
 * Adds a "committing" progress dialog to BaseActivity. The dialog is created on the first show and
 * then reused. Every dismissal, including the one made from onDestroy, calls the subclass's
 * onCancelCommitData.
 */
package com.lanvenix.lemang.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.lanvenix.lemang.R;

public abstract class BaseCommitDataActivity extends BaseActivity {

    protected ProgressDialog mCommitDataDlg;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showPutDataDialog(false);
    }

    protected void showPutDataDialog(boolean bShow) {
        if (bShow) {
            if (mCommitDataDlg == null) {
                mCommitDataDlg = new ProgressDialog(this);
                mCommitDataDlg.setMessage(getString(R.string.commiting));
                // This listener fires on every dismiss, so hiding the dialog after a finished
                // commit also calls onCancelCommitData. That method must therefore do no harm when
                // nothing is running.
                mCommitDataDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onCancelCommitData();
                    }
                });
            }
            mCommitDataDlg.show();
        } else {
            if (mCommitDataDlg != null) {
                mCommitDataDlg.dismiss();
            }
        }
    }

    // 取消提交任务
    protected abstract void onCancelCommitData();
}
