/*
 * The text, rating and picked photos are sent in two stages, with this activity as the callback of
 * every AsyncUploadPhoto task. The comment post writes its reply into mHrd, and onDataEdited reads
 * the new comment id from it and starts one upload per stored path. mPendingUploads counts the
 * uploads still out, and both onDataEdited and hideDataEditProgress wait for it to reach 0.
 */
package com.lanvenix.lemang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.HttpResponseData;
import com.lanvenix.lemang.utils.AsyncUploadPhoto;
import com.lanvenix.lemang.utils.BitmapUtil;
import com.lanvenix.lemang.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a comment on the activity mId: the text and rating are posted first (data type 5), then
 * each chosen photo is uploaded to the new comment (data type 54). RESULT_OK once all is sent.
 */
public class WriteCommentActivity extends BaseCommitDataActivity implements IDataEditor {
	private EditText mEtComment;
	private RatingBar mRbScore;
	private BaseAdapter mPhotoAdapter;
	/**
	 * mPhotoPaths and mPhotos grow together in onActivityResult, so index i of both is the same
	 * picture: paths are uploaded, bitmaps are shown in the grid.
	 */
	private List<String> mPhotoPaths = new ArrayList<String>();
	private List<Bitmap> mPhotos = new ArrayList<Bitmap>();
	private HttpResponseData mHrd = new HttpResponseData();
	private int mPhotoSize;
	/**
	 * Set to the number of photos once the comment is created and decremented on every upload
	 * callback, success or failure; 0 means nothing is left to wait for.
	 */
	private int mPendingUploads = 0;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_write_comment;
	}

	@Override
	protected int getTitle(int type) {
		return R.string.write_comment;
	}

	@Override
	protected void initData() {
		// One size, read from resources, serves as the picker's requested size, the thumbnail
		// decode size and the grid cell size.
		mPhotoSize = getResources().getDimensionPixelSize(R.dimen.standard_img_width);
	}

	@Override
	protected void initView() {
		mEtComment = (EditText)findViewById(R.id.etWriteComment);
		mRbScore = (RatingBar)findViewById(R.id.rbScore);
		findViewById(R.id.tvUpload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.gotoChoosePicture(WriteCommentActivity.this, mPhotoSize, mPhotoSize, REQ_CODE_SELECT_PIC);
			}
		});
		findViewById(R.id.btOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postComment();
			}
		});
		mPhotoAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mPhotos.size();
			}

			@Override
			public Object getItem(int position) {
				return mPhotos.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = new ImageView(WriteCommentActivity.this);
				iv.setLayoutParams(new GridView.LayoutParams(mPhotoSize, mPhotoSize));
				iv.setImageBitmap(mPhotos.get(position));
				return iv;
			}
		};
		((GridView)findViewById(R.id.gvUploadPhoto)).setAdapter(mPhotoAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every part of the result is checked, since a cancelled or empty pick gives no usable
		// path; only then are the path and a thumbnail added.
		if (resultCode == RESULT_OK && requestCode == REQ_CODE_SELECT_PIC
				&& data != null && data.getData() != null && data.getData().getPath() != null) {
			String path = data.getData().getPath();
			mPhotoPaths.add(path);
			mPhotos.add(BitmapUtil.getLocalBitmap(true, path, 50, mPhotoSize, mPhotoSize));
			mPhotoAdapter.notifyDataSetChanged();
		}
	}

	private void postComment() {
		String content = mEtComment.getText().toString().trim();
		if (content.isEmpty()) {
			Utils.showToast(this, R.string.hint_write_comment);
			return;
		}
		AsyncUploadPhoto task = new AsyncUploadPhoto(this);
		task.setDataPutter(this);
		task.setHttpRespondData(mHrd);
		task.setDataType(Data.TYPE_COMMENT);
		JSONObject jsonObj = new JSONObject();
		// A JSONException here is only printed, and the object is sent with whatever fields were
		// put before it.
		try {
			jsonObj.put("title", "");
			jsonObj.put("content", content);
			jsonObj.put("rating", mRbScore.getRating());
			JSONObject creatorObj = new JSONObject();
			creatorObj.put("id", CurrentUser.getInstance().get().mId);
			jsonObj.put("createdBy", creatorObj);
			jsonObj.put("createdDate", Utils.getCurrentFullDate());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.setJSONObject(jsonObj);
		task.execute(String.valueOf(mId));
	}

	@Override
	public void onDataEdited(int statusCode, int dataType, int postType) {
		if (dataType == Data.TYPE_COMMENT && statusCode == 0) {
			// the new comment id is the last path segment of the response
			String commentId = mHrd.mResponseStr.substring(mHrd.mResponseStr.lastIndexOf("/") + 1);
			// Set before the uploads start; with no photos it stays 0, and the check below
			// finishes the screen at once.
			mPendingUploads = mPhotoPaths.size();
			for (String path : mPhotoPaths) {
				AsyncUploadPhoto task = new AsyncUploadPhoto(this);
				task.setDataPutter(this);
				task.setFilePath(path);
				task.setHttpRespondData(new HttpResponseData());
				task.setDataType(Data.TYPE_UPLOAD_COMMENT_PHOTO);
				task.execute(commentId);
			}
		} else if (dataType == Data.TYPE_UPLOAD_COMMENT_PHOTO) {
			// A failed photo still counts as done, so the screen closes after the last callback
			// even if some uploads failed; each failure only shows a toast.
			mPendingUploads--;
			if (statusCode != 0) {
				Utils.showToast(this, getString(R.string.upload_photo_hint) + getString(R.string.fail), Toast.LENGTH_SHORT);
			}
		} else {
			// Reached when the comment post fails or for any other data type; returning keeps the
			// screen open with the text still entered.
			Utils.showToast(this, getString(R.string.commit) + getString(R.string.fail), Toast.LENGTH_SHORT);
			return;
		}
		// Example with two photos: the comment callback sets 2, the first upload makes it 1, the
		// second 0, and only then are success and RESULT_OK reported.
		if (mPendingUploads == 0) {
			Utils.showToast(this, getString(R.string.commit) + getString(R.string.success), Toast.LENGTH_SHORT);
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void showDataEditProgress(int type) {
		showPutDataDialog(true);
	}

	@Override
	public void hideDataEditProgress(int type) {
		// The dialog stays up while photo uploads are still running.
		if (mPendingUploads == 0) {
			showPutDataDialog(false);
		}
	}

	@Override
	protected void onCancelCommitData() {
	}

	@Override
	protected void doRetry() {
	}

	@Override
	protected View getMainView() {
		return null;
	}

	@Override
	protected void clear() {
	}
}
