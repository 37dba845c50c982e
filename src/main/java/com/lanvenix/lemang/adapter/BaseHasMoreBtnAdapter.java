/*
 * Adds a trailing more row to CustomAdapter's list by counting one extra position and giving it
 * view type 1. getView recycles or inflates the right row kind for the position and, for data
 * rows, hands the row's holder to the subclass through fillViewHolder. Subclasses then read that
 * holder in their own getView. The more row calls the IFetchMore handler, which the list owner
 * sets.
 */
package com.lanvenix.lemang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenix.lemang.R;

/**
 * Data rows followed, while setShowMoreBtn(true), by one "more" row whose click asks the
 * IFetchMore handler for the next page. getView binds the row's holder through fillViewHolder;
 * subclasses call super.getView and then fill view type 0 rows.
 */
public abstract class BaseHasMoreBtnAdapter extends BaseHasBitmapAdapter {

	protected static final int VIEW_TYPE_NORMAL_VIEW = 0;
	protected static final int VIEW_TYPE_MORE_BTN_VIEW = 1;
	protected static final int VIEW_TYPE_COUNT = 2;

	protected boolean mbShowMoreBtn = false;
	protected IFetchMore mFetchMoreHandler = null;

	public BaseHasMoreBtnAdapter(Activity activity, boolean bOnlineBmp, boolean bHasBitmap) {
		super(activity, bOnlineBmp, bHasBitmap);
	}

	public void setFetchMoreHandler(IFetchMore ifm) {
		mFetchMoreHandler = ifm;
	}

	/**
	 * Redraws the list itself, because callers set it after their notifyDataSetChanged.
	 */
	public void setShowMoreBtn(boolean b) {
		mbShowMoreBtn = b;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = mDataList.size();
		// Example: 10 items with the button shown give 11 rows; the extra position 10 is the more
		// row.
		return (mbShowMoreBtn ? size + 1 : size);
	}

	@Override
	public int getItemViewType(int position) {
		// Any position at or past the data size is the more row; with the button shown there is
		// exactly one such position.
		return (position < mDataList.size() ? VIEW_TYPE_NORMAL_VIEW : VIEW_TYPE_MORE_BTN_VIEW);
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the list keep separate recycle pools, so convertView is usually already
		// the right kind.
		return VIEW_TYPE_COUNT;
	}

	public static class MoreBtnViewHolder {
		LinearLayout mLLMore = null;
		TextView mTvMore = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		switch (getItemViewType(position)) {
		case VIEW_TYPE_NORMAL_VIEW:
			// A recycled view may hold the other row kind's holder; then a fresh row is inflated.
			if (v == null || !isNormalViewHolder(v.getTag())) {
				v = getNormalViewContainer(parent);
			}
			// Called on every bind, also for reused rows, so the subclass's holder field always
			// matches the row now returned.
			fillViewHolder(v.getTag());
			break;
		default:
			// The same check for the more row: a recycled data row is not reused here.
			if (v == null || !(v.getTag() instanceof MoreBtnViewHolder)) {
				v = getMoreBtnViewContainer(parent);
			}
			break;
		}
		return v;
	}

	private View getMoreBtnViewContainer(ViewGroup parent) {
		MoreBtnViewHolder mbvh = new MoreBtnViewHolder();
		View v = mInflater.inflate(R.layout.click_for_more_item, parent, false);
		mbvh.mLLMore = (LinearLayout) v.findViewById(R.id.llMore);
		mbvh.mTvMore = (TextView) v.findViewById(R.id.tvMore);
		mbvh.mTvMore.setText(R.string.click_to_more);
		// The click is taken by llMore itself, so the list's OnItemClickListener never sees the
		// more row.
		mbvh.mLLMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a handler a click does nothing.
				if (mFetchMoreHandler != null) {
					mFetchMoreHandler.handleFetchMore();
				}
			}
		});
		v.setTag(mbvh);
		return v;
	}

	/**
	 * Inflates a data row and sets its holder as the row's tag.
	 */
	protected abstract View getNormalViewContainer(ViewGroup parent);

	/**
	 * Keeps the holder of the row being bound, for the subclass's getView.
	 */
	protected abstract void fillViewHolder(Object holder);

	protected abstract boolean isNormalViewHolder(Object holder);

	public static interface IFetchMore {
		void handleFetchMore();
	}

}
