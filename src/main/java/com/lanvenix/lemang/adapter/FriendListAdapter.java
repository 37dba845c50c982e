/*
 * Binds UserData rows from the shared list and, for the add and invite types, inflates a button
 * from a ViewStub once per new row. Add opens SendFriendInvitationMsgActivity with the user id.
 * Invite posts through AsyncDataEditor with this adapter as the callback, which shows a progress
 * dialog and a toast for the result. The type is read when rows are created and again at click
 * time.
 */
package com.lanvenix.lemang.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.activity.BaseActivity;
import com.lanvenix.lemang.activity.BaseFriendActivity;
import com.lanvenix.lemang.activity.SendFriendInvitationMsgActivity;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.UserData;
import com.lanvenix.lemang.poster.AsyncDataEditor;
import com.lanvenix.lemang.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Friend rows: photo, name, school and campus. Type 0 (my friends) has no row button; type 1
 * (add friend) opens the friend request screen; type 2 (invite) invites the friend into the
 * association (invite type 1) or activity (2) whose id is set by setInviterObjId.
 */
public class FriendListAdapter extends BaseHasBitmapAdapter implements IDataEditor {

	private int mType = BaseFriendActivity.TYPE_MY_FRIENDS;
	private int mInviteType = BaseActivity.SUBJECT_TYPE_ACTIVITY;
	/**
	 * -1 until setInviterObjId is called; an invite sent before then carries -1 as the target id.
	 */
	private long mInviterObjId = -1;

	private ProgressDialog mProgressDlg;

	public FriendListAdapter(Activity activity, boolean bOnlineBmp) {
		super(activity, bOnlineBmp, true);
	}

	public void setType(int type) {
		mType = type;
	}

	public void setInviteType(int inviteType) {
		mInviteType = inviteType;
	}

	/**
	 * The screen sets the real id only after building the adapter, so it is read at click time.
	 */
	public void setInviterObjId(long id) {
		mInviterObjId = id;
	}

	private static class ViewHolder {
		ImageView mPhoto = null;
		TextView mName = null;
		TextView mSchool = null;
		TextView mCampus = null;
		Button mBtnFriend = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		ViewHolder vh = null;
		// A recycled row keeps the holder and the button it was created with; nothing is inflated
		// again.
		if (convertView != null) {
			v = convertView;
			vh = (ViewHolder) v.getTag();
		} else {
			vh = new ViewHolder();
			v = mInflater.inflate(R.layout.friend_info_list_item, parent, false);
			vh.mPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
			vh.mName = (TextView) v.findViewById(R.id.tvId);
			vh.mSchool = (TextView) v.findViewById(R.id.tvSchool);
			vh.mCampus = (TextView) v.findViewById(R.id.tvCampus);
			// The stub is inflated only once, on row creation, because a ViewStub is replaced by
			// its layout and cannot be inflated twice.
			if (mType != BaseFriendActivity.TYPE_MY_FRIENDS) {
				ViewStub vs = (ViewStub) v.findViewById(R.id.viewstub_friend);
				vh.mBtnFriend = (Button) vs.inflate().findViewById(R.id.btnFriend);
				// The label is fixed when the row is made: type 1 reads add friend, the other
				// button type reads invite.
				vh.mBtnFriend.setText(mType == BaseFriendActivity.TYPE_ADD_FRIEND ? R.string.add_friend : R.string.invite);
			}
			v.setTag(vh);
		}

		final UserData ud = (UserData) mDataList.get(position);
		if (vh.mName != null) {
			vh.mName.setText(ud.mName);
		}
		if (vh.mSchool != null) {
			vh.mSchool.setText(ud.mUniversity);
		}
		if (vh.mCampus != null) {
			vh.mCampus.setText(ud.mArea);
		}
		if (vh.mPhoto != null) {
			ImageLoader.getInstance().displayImage(ud.mPhotoPath, vh.mPhoto,
					mImageDisplayOptions, mAnimateFirstListener);
		}
		if (vh.mBtnFriend != null) {
			// A new listener on each bind, capturing this row's ud, so a recycled button acts on
			// the user now shown.
			vh.mBtnFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mType is read at click time, not from when the row was built.
					if (mType == BaseFriendActivity.TYPE_ADD_FRIEND) {
						Intent intent = new Intent(mActivity, SendFriendInvitationMsgActivity.class);
						intent.putExtra("id", ud.mId);
						Utils.startActivityWithAnimation(mActivity, intent);
					} else {
						doInvite(ud.mId);
					}
				}
			});
		}
		return v;
	}

	/**
	 * POST 37 (association) or 38 (activity): /{myId}/invite/{friendId}/association|activity/{id}.
	 */
	private void doInvite(long friendId) {
		AsyncDataEditor ade = new AsyncDataEditor(mActivity);
		ade.setDataEditor(this);
		ade.setEditorType(IDataEditor.TYPE_POST);
		// Any invite type other than the association one posts the activity invite.
		ade.setDataType(mInviteType == BaseActivity.SUBJECT_TYPE_ORG ? Data.TYPE_INVITE_FRIEND_TO_ORG : Data.TYPE_INVITE_FRIEND_TO_ACTIVITY);
		// Three parameters in order: the current user's id, the friend's id and the association or
		// activity id.
		String[] params = {String.valueOf(CurrentUser.getInstance().get().mId),
				String.valueOf(friendId), String.valueOf(mInviterObjId)};
		ade.execute(params);
	}

	@Override
	public void onDataEdited(int statusCode, int dataType, int editType) {
		// 0 success, 2 already invited, anything else a failure.
		switch (statusCode) {
		case 0:
			Utils.showToast(mActivity, mActivity.getString(R.string.invite)
					+ mActivity.getString(R.string.success), statusCode);
			break;
		case 2:
			Utils.showToast(mActivity, R.string.have_already_invited_this_friend);
			break;
		default:
			Utils.showToast(mActivity, mActivity.getString(R.string.invite)
					+ mActivity.getString(R.string.fail), statusCode);
			break;
		}
	}

	@Override
	public void showDataEditProgress(int type) {
		// Created on first use and reused for every later invite.
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(mActivity);
			mProgressDlg.setMessage(mActivity.getString(R.string.commiting));
		}
		mProgressDlg.show();
	}

	@Override
	public void hideDataEditProgress(int type) {
		// Guarded since the dialog exists only after showDataEditProgress has run.
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
	}

}
