/*
 * Collects a photo, a name and a numeric student code, and submits them together as one
 * authentication upload. Tapping the photo area opens a picture chooser, and the picked image
 * comes back through onActivityResult, which sets mFilePath and the preview bitmap. The confirm
 * button runs checkInput and then uploadPhoto, which hands the path and a JSON body to an
 * AsyncUploadPhoto task. The task reports back through the IDataEditor callbacks.
 * showDataEditProgress and hideDataEditProgress drive one progress dialog. onDataEdited shows the
 * result and, on status 0, marks the current user as authing and finishes, returning the code.
 */
package com.lanvenix.lemang.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.fragment.FragmentUser;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.HttpResponseData;
import com.lanvenix.lemang.model.UserData;
import com.lanvenix.lemang.utils.AsyncUploadPhoto;
import com.lanvenix.lemang.utils.BitmapUtil;
import com.lanvenix.lemang.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationActivity extends BaseActivity
        implements View.OnClickListener, IDataEditor {
    private final static String TAG = AuthenticationActivity.class.getSimpleName();
    /**
     * Extra key under which the entered student code is returned to the caller when the upload
     * succeeds.
     */
    public final static String INTENT_STUDENT_CODE = "studentCode";
    private RelativeLayout mRlUploadPhoto;
    private ImageView mIvPhoto;
    private ImageView mIvUploadPhotoHint;
    private Bitmap mUploadBmp;
    private ProgressDialog mProgressDlg;
    private EditText mEtName;
    private EditText mEtCode;
    private String mName;
    private String mCode;
    /**
     * Path of the chosen picture. It stays null until a pick succeeds, and checkInput treats null
     * as "no photo uploaded".
     */
    private String mFilePath;
    
    @Override
    protected int getContentViewId() {
        return R.layout.activity_authentication;
    }

    @Override
    protected int getTitle(int type) {
        return R.string.authentication;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate has already inflated the layout and run initView, so these buttons
        // exist here. Cancel receives the same listener that initView gave it.
        Button btConfirm = (Button)findViewById(R.id.btOk);
        Button btCancel = (Button)findViewById(R.id.btCancel);
        btConfirm.setOnClickListener(this);
        btCancel.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the preview bitmap's pixels and closes the dialog so it is not left showing on a
        // finished activity.
        if (mUploadBmp != null) mUploadBmp.recycle();
        if (mProgressDlg != null) mProgressDlg.dismiss();
    }

    @Override
    protected View getMainView() {
        // Returning null leaves the base class with no main view to hide or reveal around
        // progress.
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_SELECT_PIC: {
                    Uri uri;
                    // The result intent and its data URI can each be missing. In either case the
                    // previous selection and preview stay as they were.
                    if (data != null && (uri = data.getData()) != null) {
                        // The URI's path component is used directly as the file path, both for
                        // decoding the preview and for the upload.
                        mFilePath = uri.getPath();
                        if (mFilePath != null) {
                            // Decodes the file scaled to the hint image's current on-screen size,
                            // so the hint must already be laid out for the sizes to be non-zero.
                            mUploadBmp = BitmapUtil.getLocalBitmap(true, mFilePath, 50, mIvUploadPhotoHint.getWidth(), mIvUploadPhotoHint.getHeight());
                            mIvPhoto.setImageBitmap(mUploadBmp);
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        Button btCancel = (Button)findViewById(R.id.btCancel);
        btCancel.setOnClickListener(this);
        mRlUploadPhoto = (RelativeLayout)findViewById(R.id.rlUploadPhoto);
        mRlUploadPhoto.setOnClickListener(this);
        mIvPhoto = (ImageView)findViewById(R.id.ivPhoto);
        mIvUploadPhotoHint = (ImageView)findViewById(R.id.ivHint);
        mEtName = (EditText)findViewById(R.id.etName);
        mEtCode = (EditText)findViewById(R.id.etStudentId);
        String digits = "0123456789";
        if (mEtCode != null) {
            // Only the ten ASCII digits can be typed, so the code sent is all digits. An empty
            // field is still possible and is caught by checkInput.
            mEtCode.setKeyListener(DigitsKeyListener.getInstance(digits));
        }
    }

    @Override
    protected void doRetry() {

    }

    @Override
    protected void clear() {
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlUploadPhoto: {
                // Passes REQ_CODE_SELECT_PIC so that the chooser's result reaches the matching
                // case in onActivityResult.
                Utils.gotoChoosePicture(this, mIvUploadPhotoHint.getWidth(), mIvUploadPhotoHint.getHeight(), REQ_CODE_SELECT_PIC);
                break;
            }
            case R.id.btOk: {
                if (checkInput()) {
                    uploadPhoto();
                }
                break;
            }
            case R.id.btCancel: {
               onBackPressed();
                break;
            }
        }
    }
    
    /**
     * Checks photo, then name, then code, and stops at the first missing one with a toast naming
     * it. It stores mName and mCode as it goes, and uploadPhoto reads them. Example: a photo is
     * chosen but the name is empty; the toast asks for the name, the method returns false, and
     * mCode keeps its old value.
     */
    private boolean checkInput() {
        boolean bResult = false;
        String toastText;
        if (mFilePath == null) {
            toastText = getString(R.string.please) + getString(R.string.upload_photo);
            Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
        } else {
            mName = mEtName.getText().toString();
            if (mName == null || mName.isEmpty()) {
                toastText = getString(R.string.please_enter) + getString(R.string.name);
                Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
            } else {
                mCode = mEtCode.getText().toString();
                if (mCode == null || mCode.isEmpty()) {
                    toastText = getString(R.string.please_enter) + getString(R.string.student_id);
                    Utils.showToast(this, toastText, Toast.LENGTH_SHORT);
                } else {
                    bResult = true;
                }
            }
        }
        return bResult;
    }
    
    private void uploadPhoto() {
        if (mFilePath != null) {
            AsyncUploadPhoto task = new AsyncUploadPhoto(this);
            task.setDataPutter(this);
            task.setFilePath(mFilePath);
            HttpResponseData hrd = new HttpResponseData();
            task.setHttpRespondData(hrd);
            task.setDataType(Data.TYPE_AUTH);
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("fullName", mName);
                jsonObj.put("code", mCode);
                task.setJSONObject(jsonObj);
                // mId comes from the launching intent's id extra (-1 if absent) and is passed as
                // the task's only argument, as a string. If a put throws, execute is never
                // reached.
                task.execute(String.valueOf(mId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A statusCode of 0 means success, and every other value is shown as failure.
     */
    @Override
    public void onDataEdited(int statusCode, int dataType, int postType) {
        String msg;
        msg = this.getString(R.string.authentication);
        switch (statusCode) {
            case 0: { // 上传成功
                msg += getString(R.string.success);
                break;
            }
            default: {
                msg += getString(R.string.fail);
                break;
            }
        }
        Utils.showToast(this, msg, Toast.LENGTH_SHORT);
        // 上传成功
        if (statusCode == 0) {
            // 通知FragmentUser刷新用户数据
            String strStudentId = mEtCode.getText().toString();
            // Flags FragmentUser to reload user data the next time it checks the flag.
            FragmentUser.setNeedRefresh(true);
            // 保存
            UserData ud = CurrentUser.getInstance().get();
            // Updates the cached current user, then persists it, so the code and the authing state
            // survive beyond this screen.
            ud.mCode = strStudentId;
            ud.mAuthStatus = UserData.AUTH_TYPE_AUTHING;
            Utils.saveCurrentUser(this, ud);
            
            // 结束本界面，并带回用户的学号
            Intent intent = new Intent();
            intent.putExtra(INTENT_STUDENT_CODE, strStudentId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void showDataEditProgress(int type) {
        // The dialog is built on the first call and reused for any later upload from this screen.
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(this);
            mProgressDlg.setMessage(this.getString(R.string.processing));
        }
        mProgressDlg.show();
    }

    @Override
    public void hideDataEditProgress(int type) {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
        }
    }

}
