/*
 * Binds the rows of a list of organizations or activities for the current user, and handles each
 * row's actions: invite, attend or enroll, edit and delete. getView reads the row's holder from
 * mNvh, fills the count and the title, then chooses which buttons to show and wires their
 * listeners. That choice comes from the list kind set by setItemType together with the item's own
 * data type. Edit stores the item in the static sCurrentEditedData and opens an edit screen for a
 * result. Delete asks for confirmation, then posts through AsyncDataDeleter, handing it this
 * adapter as IDataDeleter. Apply requests pass this adapter as IDataEditor, whose callbacks show
 * progress and a result toast.
 */
package com.lanvenix.lemang.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.activity.EditActivitySummaryActivity;
import com.lanvenix.lemang.activity.EditOrgSummaryActivity;
import com.lanvenix.lemang.activity.MyOrgOrActivityActivity;
import com.lanvenix.lemang.fragment.FragmentActiv;
import com.lanvenix.lemang.fragment.FragmentOrgnizationList;
import com.lanvenix.lemang.inf.IDataDeleter;
import com.lanvenix.lemang.inf.IDataEditor;
import com.lanvenix.lemang.model.ActivityData;
import com.lanvenix.lemang.model.CurrentUser;
import com.lanvenix.lemang.model.Data;
import com.lanvenix.lemang.model.OrgnizationData;
import com.lanvenix.lemang.poster.AsyncDataDeleter;
import com.lanvenix.lemang.utils.Utils;

public class MyOrgOrActivityListAdapter extends BaseHasMoreBtnAdapter
		implements IDataEditor, IDataDeleter {

	/**
	 * List kinds passed to setItemType. The list kind decides which buttons a row shows and what
	 * the action button does, while Data.getType says whether the row is an activity or an
	 * organization.
	 */
	public static final int TYPE_MANAGED_ORG   = 0;
	public static final int TYPE_ATTENDED_ORG  = 1;
	public static final int TYPE_CARED_ORG     = 2;
	public static final int TYPE_CREATED_ACTIVITY  = 3;
	public static final int TYPE_ATTENDED_ACTIVITY = 4;
	public static final int TYPE_CARED_ACTIVITY    = 5;

	/**
	 * Holds one of the TYPE_ constants; it is 0, TYPE_MANAGED_ORG, until setItemType is called.
	 */
	private int  mItemType;
	/**
	 * Captured once at construction; getAttendButtonStatus compares creator ids against this
	 * cached value.
	 */
	private long mCurrentUserId;

	/**
	 * Remembers the row whose attend or enroll request was last sent.
	 */
	private Data mClickedData;

	/**
	 * Shared across all instances. editSubjectData and deleteSubjectData each overwrite it with
	 * the item acted on, and it stays set afterwards.
	 */
	public static Data sCurrentEditedData = null;

	// 进度条
	private ProgressDialog mProgressDlg;

	public MyOrgOrActivityListAdapter(Activity activity, boolean bOnlineBmp, boolean bHasBitmap) {
		super(activity, bOnlineBmp, bHasBitmap);

		// CurrentUser.getInstance().get() must be non-null here, or construction fails with a
		// NullPointerException.
		mCurrentUserId = CurrentUser.getInstance().get().mId;
	}

	public void setItemType(int type) {
		mItemType = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		int viewType = getItemViewType(position);
		switch (viewType) {
		case VIEW_TYPE_NORMAL_VIEW:
			Data data = mDataList.get(position);
			int dataType = data.getType();
			// These defaults mean a row of another data type shows 0 and an empty title rather
			// than text left over from a recycled view.
			int memberNum = 0;
			String title = "";

			switch (dataType) {
			case Data.TYPE_ACTIVITY:
				ActivityData ad = (ActivityData) data;
				// The number shown is the item's people limit, not a count of members who have
				// joined.
				memberNum = ad.mPeopleLimit;
				title = ad.mName;
				break;
			case Data.TYPE_ORGNIZATION:
				OrgnizationData od = (OrgnizationData) data;
				memberNum = od.mPeopleLimit;
				title = od.mName;
				break;
			default:
				break;
			}

			// Each holder view is null-checked because findViewById returns null when the layout
			// lacks that id.
			if (mNvh.mMemberNum != null) {
				mNvh.mMemberNum.setText(String.valueOf(memberNum));
			}

			if (mNvh.mTitle != null) {
				mNvh.mTitle.setText(title);
			}

			boolean bShowAttendButton = false;
			if (mNvh.mAction != null) {
				bShowAttendButton = getAttendButtonStatus(mItemType, data);
				showAttendButton(bShowAttendButton, mItemType, data);
			}

			boolean bShowEditButton = false;
			if (mNvh.mBtEdit != null) {
				bShowEditButton = getEditButtonStatus(mItemType, data);
				showEditButton(bShowEditButton, data);
			}

			boolean bShowDeleteButton = false;
			if (mNvh.mBtDelete != null) {
				bShowDeleteButton = getDeleteButtonStatus(mItemType, data);
				showDeleteButton(bShowDeleteButton, data);
			}

			// mVerticalSplitLine1 follows the edit button, mVerticalSplitLine2 the action button
			// and mVerticalSplitLine3 the delete button. Hidden lines use INVISIBLE, so they keep
			// their space.
			if (mNvh.mVerticalSplitLine1 != null) {
				if (bShowEditButton) {
					mNvh.mVerticalSplitLine1.setVisibility(View.VISIBLE);
				} else {
					mNvh.mVerticalSplitLine1.setVisibility(View.INVISIBLE);
				}
			}

			if (mNvh.mVerticalSplitLine2 != null) {
				if (bShowAttendButton) {
					mNvh.mVerticalSplitLine2.setVisibility(View.VISIBLE);
				} else {
					mNvh.mVerticalSplitLine2.setVisibility(View.INVISIBLE);
				}
			}

			if (mNvh.mVerticalSplitLine3 != null) {
				if (bShowDeleteButton) {
					mNvh.mVerticalSplitLine3.setVisibility(View.VISIBLE);
				} else {
					mNvh.mVerticalSplitLine3.setVisibility(View.INVISIBLE);
				}
			}

			break;
		default:

			break;
		}

		return v;
	}

	/**
	 * The listener first asks for confirmation. Only the positive button calls deleteSubjectData;
	 * cancel just closes the dialog. A hidden delete button uses GONE, so it takes no space.
	 */
	private void showDeleteButton(boolean b, final Data data) {
		if (b) {
			mNvh.mBtDelete.setVisibility(View.VISIBLE);
			mNvh.mBtDelete.setText(mActivity.getString(R.string.delete));
			mNvh.mBtDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder ab = new AlertDialog.Builder(mActivity);
					ab.setTitle(R.string.delete);
					ab.setMessage(R.string.confirm_to_delete);
					ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteSubjectData(data);
						}
					});
					ab.setNegativeButton(R.string.cancel, null);
					ab.show();
				}
			});

		} else {
			mNvh.mBtDelete.setVisibility(View.GONE);
		}
	}

	/**
	 * Delete is offered only for an activity in the created list or an organization in the managed
	 * list. For example, an activity row in TYPE_ATTENDED_ACTIVITY returns false.
	 */
	private boolean getDeleteButtonStatus(int itemType, Data data) {
		int dataType = data.getType();
		boolean bShowDeleteButton = false;

		if ((dataType == Data.TYPE_ACTIVITY && itemType == TYPE_CREATED_ACTIVITY) ||
			(dataType == Data.TYPE_ORGNIZATION && itemType == TYPE_MANAGED_ORG)) {
			bShowDeleteButton = true;
		}

		return bShowDeleteButton;
	}

	/**
	 * Uses the same condition as getDeleteButtonStatus, so edit and delete always appear together.
	 */
	private boolean getEditButtonStatus(int itemType, Data data) {
		int dataType = data.getType();
		boolean bShowEditButton = false;

		if ((dataType == Data.TYPE_ACTIVITY && itemType == TYPE_CREATED_ACTIVITY) ||
			(dataType == Data.TYPE_ORGNIZATION && itemType == TYPE_MANAGED_ORG)) {
			bShowEditButton = true;
		}

		return bShowEditButton;
	}

	private void showEditButton(boolean b, final Data data) {
		if (b) {
			mNvh.mBtEdit.setVisibility(View.VISIBLE);
			mNvh.mBtEdit.setText(mActivity.getString(R.string.edit));
			mNvh.mBtEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editSubjectData(data);
				}
			});

		} else {
			mNvh.mBtEdit.setVisibility(View.GONE);
		}
	}

	/**
	 * Records the item before launching, then dispatches by data type. For any other type the
	 * static field is still set, but no screen opens.
	 */
	protected void editSubjectData(Data data) {
		sCurrentEditedData = data;

		switch (data.getType()) {
		case Data.TYPE_ACTIVITY:
			ActivityData ad = (ActivityData) data;
			gotoEditActivityData(ad);
			break;
		case Data.TYPE_ORGNIZATION:
			OrgnizationData od = (OrgnizationData) data;
			gotoEditOrgData(od);
			break;
		default:
			break;
		}
	}

	/**
	 * For any type other than activity or organization, the static field is set but no request is
	 * made.
	 */
	protected void deleteSubjectData(Data data) {
		sCurrentEditedData = data;

		int dataType = data.getType();
		switch (dataType) {
		case Data.TYPE_ACTIVITY:
			ActivityData ad = (ActivityData) data;
			doDelete(dataType, data, ad.mId);
			break;
		case Data.TYPE_ORGNIZATION:
			OrgnizationData od = (OrgnizationData) data;
			doDelete(dataType, data, od.mId);
			break;
		default:
			break;
		}
	}

	/**
	 * The deleter gets this adapter as its IDataDeleter. The id passed to execute is the same id
	 * already placed in the request link.
	 */
	private void doDelete(int dataType, Data data, long subjectId) {
		AsyncDataDeleter ade = new AsyncDataDeleter(mActivity);
		ade.setDataType(dataType);
		ade.setDataDeleter(this);
		ade.setRequestLink(getDeleteRequestLink(dataType, data));
		ade.execute(subjectId);
	}

	/**
	 * Builds the endpoint from an activity or association path segment, the subject id, then the
	 * user id. The user id is re-read from CurrentUser rather than taken from mCurrentUserId.
	 * Returns null for other data types.
	 */
	private String getDeleteRequestLink(int dataType, Data data) {
		String requestLink = null;
		long userId = CurrentUser.getInstance().get().mId;
		switch (dataType) {
		case Data.TYPE_ACTIVITY:
			ActivityData ad = (ActivityData) data;
			requestLink = "http://service.example:8080/quickstart/api/v1/activity/" + ad.mId + "/by/"
					+ userId;
			break;
		case Data.TYPE_ORGNIZATION:
			OrgnizationData od = (OrgnizationData) data;
			requestLink = "http://service.example:8080/quickstart/api/v1/association/" + od.mId + "/by/"
					+ userId;
			break;
		default:
			break;
		}

		return requestLink;
	}

	/**
	 * Request code 1 here and 2 in gotoEditActivityData distinguish the two edit screens in the
	 * result that comes back to mActivity.
	 */
	private void gotoEditOrgData(OrgnizationData od) {
		Intent intent = new Intent(mActivity, EditOrgSummaryActivity.class);
		intent.putExtra("id", od.mId);
		Utils.startActivityForResultWithAnimation(mActivity, intent, 1);

	}

	private void gotoEditActivityData(ActivityData ad) {
		Intent intent = new Intent(mActivity, EditActivitySummaryActivity.class);
		intent.putExtra("id", ad.mId);
		Utils.startActivityForResultWithAnimation(mActivity, intent, 2);
	}

	/**
	 * Both the label and the listener depend on the list kind. A null listener leaves the button's
	 * existing listener in place. The hidden state uses INVISIBLE, unlike the edit and delete
	 * buttons.
	 */
	private void showAttendButton(boolean b, int itemType, final Data data) {
		if (b) {
			mNvh.mAction.setVisibility(View.VISIBLE);
			mNvh.mAction.setText(getItemActionName(itemType));
			View.OnClickListener onClickListener = getClickListener(itemType, data);
			if (onClickListener != null) {
				mNvh.mAction.setOnClickListener(onClickListener);
			}
		} else {
			mNvh.mAction.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * The button is shown by default. Only in the cared lists is it hidden, when the current user
	 * created the item or has already attended it. For example, an activity created by
	 * mCurrentUserId in TYPE_CARED_ACTIVITY gets no button. The checks read the field mItemType;
	 * getView passes that same value as itemType.
	 */
	private boolean getAttendButtonStatus(int itemType, Data data) {
		int dataType = data.getType();

		boolean bShowAttendButton = true;

		if (dataType == Data.TYPE_ACTIVITY && mItemType == TYPE_CARED_ACTIVITY) {
			ActivityData ad = (ActivityData) data;
			if (ad.mCreatorId == mCurrentUserId ) {
				bShowAttendButton = false;
			} else if (ad.mbHaveAttended) {
				bShowAttendButton = false;
			} else {
				bShowAttendButton = true;
			}
		} else if (dataType == Data.TYPE_ORGNIZATION && mItemType == TYPE_CARED_ORG) {
			OrgnizationData od = (OrgnizationData) data;
			if (od.mCreatorId == mCurrentUserId) {
				bShowAttendButton = false;
			} else if (od.mbHaveAttended) {
				bShowAttendButton = false;
			}else{
				bShowAttendButton = true;
			}
		}

		return bShowAttendButton;
	}

	/**
	 * Created, managed and attended lists get the invite label, cared activities get attend and
	 * cared organizations get enroll. Any other value falls back to the placeholder string.
	 */
	private int getItemActionName(int itemType) {
		int resId = R.string.empty_place_holder;

		switch (itemType) {
		case TYPE_ATTENDED_ACTIVITY:
		case TYPE_CREATED_ACTIVITY:
		case TYPE_ATTENDED_ORG:
		case TYPE_MANAGED_ORG:
			resId = R.string.invite;
			break;
		case TYPE_CARED_ACTIVITY:
			resId = R.string.attend;
			break;
		case TYPE_CARED_ORG:
			resId = R.string.enroll;
			break;
		}

		return resId;
	}

	/**
	 * Returns null for an unknown list kind. Each listener casts data to the type matching its
	 * list, so activity lists must hold ActivityData and organization lists OrgnizationData, or
	 * the click throws ClassCastException.
	 */
	private View.OnClickListener getClickListener(int itemType, final Data data) {
		View.OnClickListener listener = null;

		switch (itemType) {
		case TYPE_ATTENDED_ACTIVITY:
		case TYPE_CREATED_ACTIVITY:
			listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityData ad = (ActivityData) data;
					Utils.inviteToActivity(mActivity, ad.mId);
				}
			};
			break;
		case TYPE_ATTENDED_ORG:
		case TYPE_MANAGED_ORG:
			listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrgnizationData od = (OrgnizationData) data;
					Utils.inviteToOrg(mActivity, od.mId);
				}
			};
			break;
		case TYPE_CARED_ACTIVITY:
			listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityData ad = (ActivityData) data;
					// A null creator name is treated as unloaded data and the apply is refused
					// with a toast. Applying to one's own item is also refused; ownership is
					// checked by name through Utils.isMine.
					if (ad.mCreatorName == null) {
						Utils.showToast(mActivity,
								R.string.cannot_apply_because_fail_to_load_data);
					} else if (Utils.isMine(ad.mCreatorName)) {
						Utils.showToast(mActivity,
								R.string.cannot_apply_the_activity);
					} else {
						// The adapter is passed as the IDataEditor for this request.
						Utils.applyToAttendActivity(mActivity,
								MyOrgOrActivityListAdapter.this, ad.mId);
						mClickedData = data;
					}
				}
			};
			break;
		case TYPE_CARED_ORG:
			listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrgnizationData od = (OrgnizationData) data;
					if (od.mCreatorName == null) {
						Utils.showToast(mActivity,
								R.string.cannot_apply_because_fail_to_load_data);
					} else if (Utils.isMine(od.mCreatorName)) {
						Utils.showToast(mActivity, R.string.cannot_apply_the_org);
					} else {
						Utils.applyToAttendOrg(mActivity,
								MyOrgOrActivityListAdapter.this, od.mId);
						mClickedData = data;
					}
				}
			};
			break;
		}

		return listener;
	}

	/**
	 * Caches the views of one inflated row. getNormalViewContainer sets it as the row's tag, and
	 * isNormalViewHolder recognises it.
	 */
	private static class NormalViewHolder {
		TextView mMemberNum  = null;
		TextView mTitle      = null;
		Button   mAction     = null;
		Button   mBtEdit     = null;
		Button   mBtDelete   = null;
		LinearLayout mVerticalSplitLine1 = null;
		LinearLayout mVerticalSplitLine2 = null;
		LinearLayout mVerticalSplitLine3 = null;
	}



	@Override
	protected View getNormalViewContainer(ViewGroup parent) {
		NormalViewHolder vh = new NormalViewHolder();

		View v = mInflater.inflate(R.layout.my_org_or_activity_list_item, parent, false);
		vh.mMemberNum = (TextView) v.findViewById(R.id.tvMemberNum);
		vh.mTitle     = (TextView) v.findViewById(R.id.tvTitle);
		vh.mAction    = (Button) v.findViewById(R.id.btAction);
		vh.mBtEdit    = (Button) v.findViewById(R.id.btEdit);
		vh.mBtDelete  = (Button) v.findViewById(R.id.btDelete);
		vh.mVerticalSplitLine1 = (LinearLayout) v.findViewById(R.id.vslAction1);
		vh.mVerticalSplitLine2 = (LinearLayout) v.findViewById(R.id.vslAction2);
		vh.mVerticalSplitLine3 = (LinearLayout) v.findViewById(R.id.vslAction3);
		v.setTag(vh);
		return v;
	}

	/**
	 * Holder of the row being bound. getView reads it right after super.getView, so it must point
	 * at this row's holder by then.
	 */
	private NormalViewHolder mNvh;
	@Override
	protected void fillViewHolder(Object obj) {
		mNvh = (NormalViewHolder) obj;
	}
	@Override
	public void onDataEdited(int statusCode, int dataType, int editType) {
		switch (dataType) {
		case Data.TYPE_APPLY_TO_ATTEND_ASSOCIATION:
			showToast(statusCode);
			break;
		case Data.TYPE_APPLY_TO_ATTEND_ACTIVITY:
			showToast(statusCode);
			break;

		default:
			break;
		}

	}

	/**
	 * Status 0 gives the apply string followed directly by the success string, with no separator.
	 * Any other code, negative ones included, gives apply followed by fail.
	 */
	private void showToast(int statusCode) {
		String toastText;

		switch (statusCode) {
		case 0:
			toastText = mActivity.getString(R.string.apply) +
				mActivity.getString(R.string.success);
			break;
		default:
			toastText = mActivity.getString(R.string.apply) +
			mActivity.getString(R.string.fail);
			break;
		}

		Utils.showToast(mActivity, toastText, statusCode);

	}

	@Override
	public void showDataEditProgress(int type) {
		// Created on first use and then reused, so one dialog serves every edit type.
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(mActivity);
			mProgressDlg.setMessage(mActivity.getString(R.string.commiting));
		}

		mProgressDlg.show();
	}

	@Override
	public void hideDataEditProgress(int type) {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
	}

	@Override
	protected boolean isNormalViewHolder(Object obj) {
		boolean ret = false;
		if (obj instanceof NormalViewHolder) {
			ret = true;
		}

		return ret;
	}

	// 进度条
	private ProgressDialog mDeleteCommentDialog;
	/**
	 * A separate lazily created dialog, so the deleting message never replaces the committing one.
	 */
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
		switch (statusCode) {
		case 0:
			Utils.showToast(mActivity, mActivity.getString(R.string.succeed_to_delete),
					statusCode);
			updateUIAfterDataDeleted(dataType, id);
			break;
		default:
			Utils.showToast(mActivity, mActivity.getString(R.string.fail_to_delete),
					statusCode);
			break;
		}

	}

	/**
	 * Casts mActivity to MyOrgOrActivityActivity, so a successful delete requires that host or a
	 * ClassCastException follows. It also flags the main activity or organization list to refresh.
	 */
	private void updateUIAfterDataDeleted(int dataType, long id) {
		switch (dataType) {
		case Data.TYPE_ACTIVITY:
			((MyOrgOrActivityActivity)mActivity).refresh();
			FragmentActiv.sNeedRefresh = true;
			break;
		case Data.TYPE_ORGNIZATION:
			((MyOrgOrActivityActivity)mActivity).refresh();
			FragmentOrgnizationList.setNeedRefresh(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void hideDataDeletedProgress() {
		if (mDeleteCommentDialog != null) {
			mDeleteCommentDialog.dismiss();
		}
	}
}
