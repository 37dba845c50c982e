/*
 * Lets the signed-in user change their password. checkInput validates the three fields in a fixed
 * order and stops at the first problem with a toast. Only when every check passes does
 * commitNewPwd send the new password as a PUT of basic info for the current user's id.
 * AsyncDataEditor reports back through the IDataEditor callbacks, which show and hide a
 * cancellable progress dialog. On result code 0 they store the new password in CurrentUser,
 * persist it and close the screen.
 */
package com.lanvenix.lemang.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.poster.AsyncDataEditor;
import com.lanvenix.lemang.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Note: 更改密码
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener, IDataEditor {
    public static final String EXTRA_USER_NAME = "userName";
    public static final String EXTRA_PWD = "pwd";
    public static final String EXTRA_USER_ID = "userId";
    private Button   mBtnCancel = null;
    private Button   mBtnOk = null;
    private EditText mEtOldPwd = null;
    private EditText mEtNewPwd = null;
    private EditText mEtConfirmNewPwd = null;

    /**
     * Kept in a field so the progress dialog's cancel listener can cancel the running request.
     */
    private AsyncDataEditor mAdp;

    private ProgressDialog mProgressDlg = null;

    /**
     * Filled in by checkInput. mStrPwd is read again in onDataEdited to update the cached user, so
     * it must hold the submitted value until that callback runs.
     */
    private String mStrOldPwd = null;
    private String mStrPwd = null;
    private String mStrConfirmPwd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after the base class's onCreate has run, so it replaces whatever value that call
        // left.
        mbNeedShowProgress = false;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    protected void initView() {
        mBtnCancel = (Button) findViewById(R.id.btCancel);
        mBtnCancel.setOnClickListener(this);
        mBtnOk = (Button) findViewById(R.id.btOk);
        mBtnOk.setOnClickListener(this);
        mEtOldPwd = (EditText) findViewById(R.id.etOldPwd);
        mEtNewPwd = (EditText) findViewById(R.id.etNewPassword);
        mEtConfirmNewPwd = (EditText) findViewById(R.id.etConfirmNewPassword);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.btOk:
                // A failed check has already shown its toast, so nothing more happens here.
                if(checkInput()){
                    //提交
                    commitNewPwd();
                }
                break;
            case R.id.btCancel:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void commitNewPwd() {
        try {
            // A new editor is made for each submit and replaces the previous one, so the dialog's
            // cancel acts only on the latest request.
            mAdp = new AsyncDataEditor(this);
            mAdp.setDataEditor(this);
            // 1：更新
            mAdp.setEditorType(IDataEditor.TYPE_PUT);

            // Only the new password goes into the body. The old one was checked locally against
            // the cached user and is not sent.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("plainPassword", mStrPwd);
            mAdp.setJSONObject(jsonObj);
            // 61：修改密码
            mAdp.setDataType(Data.TYPE_BASIC_INFO);

            mAdp.execute(String.valueOf(CurrentUser.getInstance().get().mId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查用户输入是否合法
     *
     * @return 合法 true，否则 false
     */
    private boolean checkInput() {
        // Starts false and is set true only in the innermost branch, so every failed check returns
        // false.
        boolean bValid = false;

        //判断旧密码是否合法
        mStrOldPwd = mEtOldPwd.getText().toString();

        if(mStrOldPwd == null
                || mStrOldPwd.isEmpty()){
            String tip = getString(R.string.input_old_pwd);

            Utils.showToast(this, tip, Toast.LENGTH_SHORT);
        }else{
            //判断旧密码是否正确
            CurrentUser currentUser = CurrentUser.getInstance();
            String currentUserPwd = currentUser.get().mPwd;

            // The old password is compared with the value cached in CurrentUser, with no request
            // made.
            if(!currentUserPwd.equals(mStrOldPwd)){
                String tip = getString(R.string.old_pwd_error);

                Utils.showToast(this, tip, Toast.LENGTH_SHORT);
            }else{
                //检查新密码
                mStrPwd = mEtNewPwd.getText().toString();

                if(mStrPwd == null
                        || mStrPwd.isEmpty()){
                    String tip = getString(R.string.input_new_password);
                    Utils.showToast(this, tip, Toast.LENGTH_SHORT);
                }else{
                    //密码长度限制在6~15
                    int pwdLength = mStrPwd.length();

                    // Both bounds are inclusive: 6 and 15 characters pass, while 5 or 16 fail.
                    if(pwdLength < 6
                            || pwdLength > 15){
                        Utils.showToast(this, R.string.check_input_pwd_length_hint);
                    }else{
                        //验证输入的确认密码
                        mStrConfirmPwd = mEtConfirmNewPwd.getText().toString();

                        if(mStrConfirmPwd == null
                                || mStrConfirmPwd.isEmpty()){
                            Utils.showToast(this, R.string.input_confirm_new_password);
                        }else if(!mStrConfirmPwd.equals(mStrPwd)){
                            Utils.showToast(this, R.string.pwd_not_same);
                        }else if(mStrPwd.equals(mStrOldPwd)){
                            Utils.showToast(this, R.string.new_pwd_same_as_old_pwd_error);
                        }else{
                            bValid = true;
                        }
                    }
                }
            }
        }

        return bValid;
    }

    @Override
    protected View getMainView() {
        return null;
    }

    @Override
    protected void doRetry() {
    }

    @Override
    protected int getTitle(int intentType) {
        return R.string.modify_pwd;
    }

    @Override
    protected void clear() {
    }

    @Override
    public void onDataEdited(int resultCode, int dataType, int editorType) {
        String tip = null;

        switch (dataType) {
            case Data.TYPE_BASIC_INFO:
                String title = getString(R.string.modify_pwd);
                switch(resultCode){
                    case 0:
                        tip = title + getString(R.string.success);
                        // The cached password changes only after the server accepts the change, so
                        // the old-password check uses the new value on the next attempt.
                        CurrentUser.getInstance().get().mPwd = mStrPwd;
                        Utils.saveCurrentUser(this, CurrentUser.getInstance().get());
                        finish();
                        break;
                    default:
                        tip = title + getString(R.string.fail);
                        break;
                }

                Utils.showToast(this, tip, resultCode);
                break;
            default:
                Utils.showToast(this, tip, resultCode);
                break;
        }
    }

    @Override
    public void showDataEditProgress(int editorType) {
        // The dialog is built once and reused for later submits.
        if(mProgressDlg == null){
            mProgressDlg = new ProgressDialog(this);
            mProgressDlg.setMessage(getString(R.string.processing));
            mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog, for example with Back, also cancels the request.
                    if(mAdp != null){
                        mAdp.cancel(true);
                    }
                }
            });
        }
        mProgressDlg.show();
    }

    @Override
    public void hideDataEditProgress(int editorType) {
        mProgressDlg.dismiss();
    }

}
