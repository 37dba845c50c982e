/*
 * Offers three choices: take a photo, pick from the gallery, or cancel. It returns a picture URI
 * to the caller through setResult. A camera shot or a pick returned on the KitKat request code
 * goes on to a cropper sized by the width and height extras. The cropped bitmap is then written
 * asynchronously under BitmapUtil.DIR, and onBitmapSaved returns its path. A pick on the other
 * request code returns the temporary file URI that onClick chose before launching the selector.
 */
package com.lanvenix.lemang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.utils.AsyncSaveBitmapToSdcard;
import com.lanvenix.lemang.utils.BitmapUtil;
import com.lanvenix.lemang.utils.Utils;

import java.io.File;

/**
 * Note: 本地来源选择器界面
 */
public class ChoosePictureActivity extends Activity implements View.OnClickListener,
        AsyncSaveBitmapToSdcard.IBitmapSavedListener {
    private static String TAG = "ChoosePictureActivity";
    /* 拍照 */
    public static final int REQ_CODE_TAKE_PICTURE = 0;
    /* 选择图片 */
    public static final int REQ_CODE_SELECT_PIC = 1;
    /* 选择图片，针对4.4版本做特殊处理 */
    public static final int REQ_CODE_SELECT_PIC_KITKAT = 2;
    /* 裁剪图片 */
    public static final int REQ_CODE_CROP_IMAGE = 3;

    public static String EXTRA_IMG_WIDTH = "width";
    public static String EXTRA_IMG_HEIGHT = "height";
    /**
     * Crop size read from the launching intent; each one is 1 when its extra is missing.
     */
    private int mImgWidth;
    private int mImgHeight;
    /**
     * A file under BitmapUtil.TMP_DIR that is given to the gallery selector. It is returned
     * unchanged for REQ_CODE_SELECT_PIC.
     */
    private Uri mPhotoUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_picture_dialog);

        initView();

        // The camera or selector may outlive this activity, so the URIs it was given are kept.
        if (savedInstanceState != null) {
            mTakePicturePhotoUri = savedInstanceState.getParcelable("takePicturePhotoUri");
            mPhotoUri = savedInstanceState.getParcelable("photoUri");
        }

        Intent intent = getIntent();

        // 获取图片尺寸
        mImgHeight = intent.getIntExtra(EXTRA_IMG_HEIGHT, 1);
        mImgWidth = intent.getIntExtra(EXTRA_IMG_WIDTH, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("takePicturePhotoUri", mTakePicturePhotoUri);
        outState.putParcelable("photoUri", mPhotoUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, String.format("requestCode = %d,  resultCode = %d", requestCode, resultCode));

        // Any cancelled step, including the crop, returns here without finishing the activity, so
        // the three buttons stay on screen for another try.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case REQ_CODE_SELECT_PIC:
                // The result is mPhotoUri, set in onClick before the selector was launched, and
                // the returned intent is ignored.
                Intent intent = new Intent();
                intent.setData(mPhotoUri);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case REQ_CODE_SELECT_PIC_KITKAT:
            case REQ_CODE_TAKE_PICTURE:
                Uri uri = null;

                if (data != null && data.getData() != null) {
                    uri = data.getData();
                    Log.d(TAG, String.format("uri = %s", uri == null ? "null" : uri.toString()));
                }

                // If the returned intent has no URI, as can happen with a camera, the URI kept
                // from gotoTakePicture is used instead.
                if (uri == null) {
                    uri = mTakePicturePhotoUri;
                    Log.d(TAG, String.format("mTakePicturePhotoUri = %s", uri == null ? "null" : uri.toString()));
                }

                // 去裁剪图片
                Utils.gotoCropImage(this, uri, mImgWidth, mImgHeight, REQ_CODE_CROP_IMAGE);
                break;
            case REQ_CODE_CROP_IMAGE:
                // 保存裁剪后的图片
                saveCroppedImage(data);
                break;
        }
    }

    /**
     * A cropped bitmap in the "data" extra is saved asynchronously, and the result is set later in
     * onBitmapSaved. Without that bitmap, the image at a non-blank "filePath" extra is loaded and
     * saved the same way. A null intent does nothing.
     */
    private void saveCroppedImage(Intent data) {
        if (data != null) {
            Bitmap photo = (Bitmap) data.getParcelableExtra("data");

            if (photo == null) {
                String filePath = data.getStringExtra("filePath");
                if (filePath != null && filePath.trim().length() != 0){
                    photo = BitmapUtil.getLocalBitmap(true, filePath, 50, mImgWidth, mImgHeight);
                }
            }
            if (photo != null) {
                // Naming each file with the current time in milliseconds keeps one save from
                // overwriting an earlier one.
                String fileName = String.valueOf(System.currentTimeMillis()) + ".png";
                AsyncSaveBitmapToSdcard asyncSaveBitmapToSdcard = new AsyncSaveBitmapToSdcard();

                asyncSaveBitmapToSdcard.setBitmap(photo);
                asyncSaveBitmapToSdcard.setDir(BitmapUtil.DIR);
                asyncSaveBitmapToSdcard.setIBitmapSavedListener(this);
                asyncSaveBitmapToSdcard.execute(fileName);
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initView(){
        mBtCancel = (Button)findViewById(R.id.cancel);
        mBtTakePicture = (Button)findViewById(R.id.take_picture);
        mBtChooseFromGallery = (Button)findViewById(R.id.choose_from_gallery);

        mBtCancel.setOnClickListener(this);
        mBtTakePicture.setOnClickListener(this);
        mBtChooseFromGallery.setOnClickListener(this);
    }

    /* 取消 */
    private Button    mBtCancel;
    /* 拍照 */
    private Button    mBtTakePicture;
    /* 相册选择 */
    private Button mBtChooseFromGallery;

    /* 拍照获取的图片的uri */
    private Uri mTakePicturePhotoUri = null;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.take_picture:
                // The returned URI is kept as the fallback for when the camera's result intent
                // carries no data.
                mTakePicturePhotoUri = Utils.gotoTakePicture(this, REQ_CODE_TAKE_PICTURE);
                break;
            case R.id.choose_from_gallery:
                String fileName = String.valueOf(System.currentTimeMillis()) + ".png";
                // A fresh timestamped file name is chosen on each tap, so an earlier pick is not
                // overwritten.
                mPhotoUri = Uri.fromFile(new File(BitmapUtil.TMP_DIR + "/" + fileName));
                Utils.gotoImageSelector(this, mPhotoUri, mImgWidth, mImgHeight, REQ_CODE_SELECT_PIC, REQ_CODE_SELECT_PIC_KITKAT);
                break;
            case R.id.cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBitmapSaved(String filePath) {
        Intent intent = new Intent();

        // A null path counts as a failed save, so the caller gets RESULT_CANCELED with no data. In
        // both cases the activity finishes.
        if(filePath != null){
            intent.setData(Uri.parse(filePath));
            setResult(RESULT_OK, intent);
        }else{
            setResult(RESULT_CANCELED);
        }

        finish();
    }
}
