/*
 * Binds comment rows on top of BaseHasMoreBtnAdapter: super.getView picks or inflates the row and
 * stores its holder in mNvh through fillViewHolder. This getView then fills that holder from the
 * CommentData at the position. Photos go into a nested PhotoAdapter grid. The author's bin button
 * runs a confirm dialog, then an AsyncDataDeleter whose callbacks come back to this adapter to
 * show progress, remove the row and redraw.
 */
package com.lanvenix.lemang.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.activity.ActivityCommentActivity;
import com.lanvenix.lemang.activity.ImagePreviewActivity;
import com.lanvenix.lemang.inf.IDataDeleter;
import com.lanvenix.lemang.model.CommentData;
import com.lanvenix.lemang.model.CommentPhotoData;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.poster.AsyncDataDeleter;
import com.lanvenix.lemang.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Comments of one activity: author icon and name, rating, title, text, date and photos. The
 * author may delete his own comment unless disableDeleteComment was called. The host must be
 * ActivityCommentActivity, which gives the activity id for the delete link.
 */
public class ActivityCommentAdapter extends BaseHasMoreBtnAdapter implements IDataDeleter {

	/**
	 * Cleared once by disableDeleteComment and never set back; it is read on every bind, so rows
	 * drawn afterwards hide the bin.
	 */
	private boolean mbCanDelete = true;

	/**
	 * Built on first use and reused for every later delete.
	 */
	private ProgressDialog mDeleteCommentDialog;

	public ActivityCommentAdapter(Activity activity, boolean bOnlineBmp) {
		super(activity, bOnlineBmp, true);
	}

	public void disableDeleteComment() {
		mbCanDelete = false;
	}

	public static class NormalViewHolder {
		ImageView mUserIcon  = null;
		TextView  mUserName  = null;
		RatingBar mRating    = null;
		TextView  mTitle     = null;
		TextView  mComment   = null;
		TextView  mDate      = null;
		GridView  mPhotos    = null;
		ImageButton mRecycleBin = null;
	}

	/**
	 * Holder of the row being bound, set by fillViewHolder during super.getView; valid only within
	 * one getView call.
	 */
	private NormalViewHolder mNvh;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Must come first: it returns the row and sets mNvh, which the code below reads.
		View v = super.getView(position, convertView, parent);

		switch (getItemViewType(position)) {
		case VIEW_TYPE_NORMAL_VIEW:
			final CommentData cd = (CommentData) mDataList.get(position);
			// Each view may be absent from the layout, so every field is checked before use.
			if (mNvh.mUserIcon != null) {
				ImageLoader.getInstance().displayImage(cd.mUserHeadIconUrl, mNvh.mUserIcon,
						mImageDisplayOptions, mAnimateFirstListener);
			}
			if (mNvh.mUserName != null) {
				mNvh.mUserName.setText(cd.mUserName);
			}
			if (mNvh.mRating != null) {
				mNvh.mRating.setRating(cd.mRating);
			}
			if (mNvh.mTitle != null) {
				mNvh.mTitle.setText(cd.mTitle);
			}
			if (mNvh.mComment != null) {
				mNvh.mComment.setText(cd.mUserComment);
			}
			if (mNvh.mDate != null) {
				mNvh.mDate.setText(cd.mDate);
			}
			if (mNvh.mPhotos != null) {
				// Hidden when there are no photos and made visible again otherwise, since a
				// recycled row may carry the previous state.
				if (cd.mCommentPhotoList.isEmpty()) {
					mNvh.mPhotos.setVisibility(View.GONE);
				} else {
					mNvh.mPhotos.setVisibility(View.VISIBLE);
					// A fresh adapter per bind, over the comment's own photo list.
					mNvh.mPhotos.setAdapter(new PhotoAdapter(cd.mCommentPhotoList));
					// A photo opens full screen.
					mNvh.mPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
							Intent intent = new Intent(mActivity, ImagePreviewActivity.class);
							intent.putExtra(ImagePreviewActivity.INTENT_IMAGE_PATH,
									((CommentPhotoData) cd.mCommentPhotoList.get(pos)).mPhotoPath);
							mActivity.startActivity(intent);
						}
					});
				}
			}
			if (mNvh.mRecycleBin != null) {
				// Only the author sees the bin; rows are recycled, so it is hidden otherwise.
				if (mbCanDelete && Utils.isMine(cd.mUserName)) {
					mNvh.mRecycleBin.setVisibility(View.VISIBLE);
					// The new listener replaces the old one, so the bin always acts on the comment
					// now in the row.
					mNvh.mRecycleBin.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							confirmDelete(cd);
						}
					});
				} else {
					mNvh.mRecycleBin.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}

		return v;
	}

	private void confirmDelete(final CommentData cd) {
		// Nothing is deleted until the positive button is tapped; cancel just closes the dialog.
		AlertDialog.Builder ab = new AlertDialog.Builder(mActivity);
		ab.setTitle(R.string.delete);
		ab.setMessage(R.string.confirm_to_delete_the_comment);
		ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doDelete(cd);
			}
		});
		ab.setNegativeButton(R.string.cancel, null);
		ab.show();
	}

	/**
	 * DELETE .../activity/{activityId}/comment/{commentId}.
	 */
	private void doDelete(CommentData cd) {
		// The cast requires the hosting activity to be an ActivityCommentActivity; any other host
		// throws ClassCastException here.
		long activityId = ((ActivityCommentActivity) mActivity).getActivityId();
		AsyncDataDeleter ade = new AsyncDataDeleter(mActivity);
		ade.setDataType(cd.getType());
		ade.setDataDeleter(this);
		ade.setRequestLink("http://service.example:8080/quickstart/api/v1/activity/" + activityId
				+ "/comment/" + cd.mCommentId);
		// The comment id is the task's parameter; onDataDeleted matches rows against the id it
		// receives.
		ade.execute(cd.mCommentId);
	}

	@Override
	public void showDataDeletedProgress() {
		if (mDeleteCommentDialog == null) {
			mDeleteCommentDialog = new ProgressDialog(mActivity);
			mDeleteCommentDialog.setMessage(mActivity.getString(R.string.deleting));
		}
		mDeleteCommentDialog.show();
	}

	@Override
	public void onDataDeleted(int statusCode, int dataType, long id) {
		// Status 0 is success; any other value shows the failure toast and leaves the list as it
		// is.
		switch (statusCode) {
		case 0:
			Utils.showToast(mActivity, mActivity.getString(R.string.succeed_to_delete_comment),
					statusCode);
			// Removes only the first row whose comment id equals id; if none matches, the list is
			// unchanged and is still redrawn.
			for (int i = 0; i < mDataList.size(); i++) {
				if (((CommentData) mDataList.get(i)).mCommentId == id) {
					mDataList.remove(i);
					break;
				}
			}
			notifyDataSetChanged();
			break;
		default:
			Utils.showToast(mActivity, mActivity.getString(R.string.fail_to_delete_comment),
					statusCode);
			break;
		}
	}

	@Override
	public void hideDataDeletedProgress() {
		// Guarded because the dialog exists only after showDataDeletedProgress has run.
		if (mDeleteCommentDialog != null) {
			mDeleteCommentDialog.dismiss();
		}
	}

	@Override
	protected View getNormalViewContainer(ViewGroup parent) {
		NormalViewHolder vh = new NormalViewHolder();
		View v = mInflater.inflate(R.layout.comment_list_item, parent, false);
		vh.mUserIcon = (ImageView) v.findViewById(R.id.ivPhoto);
		vh.mUserName = (TextView) v.findViewById(R.id.tvName);
		vh.mRating = (RatingBar) v.findViewById(R.id.rbComment);
		vh.mTitle = (TextView) v.findViewById(R.id.tvCommentTitle);
		vh.mComment = (TextView) v.findViewById(R.id.tvCommentContent);
		vh.mDate = (TextView) v.findViewById(R.id.tvCommentTime);
		vh.mPhotos = (GridView) v.findViewById(R.id.cgvCommentPhotos);
		vh.mRecycleBin = (ImageButton) v.findViewById(R.id.ibRecycleBin);
		// The tag is how the base getView later recognises this holder through isNormalViewHolder
		// and hands it to fillViewHolder.
		v.setTag(vh);
		return v;
	}

	@Override
	protected void fillViewHolder(Object obj) {
		mNvh = (NormalViewHolder) obj;
	}

	@Override
	protected boolean isNormalViewHolder(Object obj) {
		// A MoreBtnViewHolder or a null tag fails this, so the base inflates a new comment row.
		return (obj instanceof NormalViewHolder);
	}

	/**
	 * One square image per comment photo.
	 */
	private class PhotoAdapter extends BaseAdapter {

		/**
		 * The comment's photo list itself, not a copy; elements are cast to CommentPhotoData when
		 * drawn.
		 */
		private List<Data> mPhotoList;

		PhotoAdapter(List<Data> photoList) {
			mPhotoList = photoList;
		}

		@Override
		public int getCount() {
			return mPhotoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mPhotoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = (ImageView) convertView;
			// The cell is built once and reused by the grid: size and center-crop are set only at
			// creation, the image on every call.
			if (iv == null) {
				iv = new ImageView(mActivity);
				iv.setLayoutParams(new AbsListView.LayoutParams(getImageWidth(), getImageHeight()));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			CommentPhotoData cpd = (CommentPhotoData) mPhotoList.get(position);
			ImageLoader.getInstance().displayImage(cpd.mPhotoPath, iv, mImageDisplayOptions,
					mAnimateFirstListener);
			return iv;
		}
	}

}
