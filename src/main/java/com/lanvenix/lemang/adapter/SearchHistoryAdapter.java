/*
 * Shows past search strings followed by one extra row that clears the history. getCount adds that
 * row, and getItemViewType gives it to the last position. getView reuses a recycled view only if
 * its tag holds the holder class needed for that position, and inflates a new view otherwise. The
 * chosen holder is kept in mNvh or mCbvh for the rest of the same call. A click on the clear row
 * is passed to the IClearHistory handler. setHistoryList must be called before the list first asks
 * for its count.
 */
package com.lanvenix.lemang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenix.lemang.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter{

	protected Activity mActivity = null;
	protected LayoutInflater mInflater = null;
	/**
	 * Holds the normal-row holder picked during the current getView call; it is only meaningful
	 * within that call.
	 */
	private NormalViewHolder mNvh = null;
	protected ClearBtnViewHolder mCbvh = null;
	private List<String> mHistoryList = null;
	/**
	 * The clear row's click listener calls this handler, so it must be set before that row is
	 * tapped.
	 */
	public void setClearBtnHandler(IClearHistory ich) {
		mClearHistoryHandler = ich;
	}
	protected IClearHistory mClearHistoryHandler = null;
	
	public SearchHistoryAdapter(Activity activity) {
		mActivity = activity;
		mInflater = LayoutInflater.from(mActivity);
	}
	
	public void setHistoryList(List<String> historyList) {
		mHistoryList = historyList;
	}
	
	@Override
	public int getCount() {
		int size = mHistoryList.size();
		// An empty history gives no rows at all, so no clear button appears on its own. Three
		// entries give 4 rows: positions 0–2 show text and position 3 is the clear row.
		return (size == 0 ? 0 : size+1);
	}

	@Override
	public Object getItem(int position) {
		// Only positions below the history size map to an entry; the final clear row has none.
		return mHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public static class NormalViewHolder {
		TextView mTvSingleText = null;
	}
	
	public static class ClearBtnViewHolder {
		LinearLayout mLLClear = null;
		TextView mTvClear = null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		int viewType = getItemViewType(position);
		if (convertView != null) {
			v = convertView;
			switch (viewType) {
			case VIEW_TYPE_NORMAL_VIEW:
				Object obj = v.getTag();
				// A recycled view may have been built for the other row type, so the class of its
				// tag decides whether it can be reused.
				if (obj instanceof NormalViewHolder) {
					fillViewHolder(obj);
				} else {
					v = getNormalViewContainer(parent);
					fillViewHolder(v.getTag());
				}
				break;
			case VIEW_TYPE_CLEAR_BTN_VIEW:
				obj = v.getTag();
				if (obj instanceof ClearBtnViewHolder) {
					mCbvh = (ClearBtnViewHolder) obj;
				} else {
					v = getClearBtnViewContainer(parent);
					mCbvh = (ClearBtnViewHolder) v.getTag();
				}
				break;
			default:
				break;
			}
		} else {
			switch (viewType) {
			case VIEW_TYPE_NORMAL_VIEW:
				v = getNormalViewContainer(parent);
				fillViewHolder(v.getTag());
				break;
			case VIEW_TYPE_CLEAR_BTN_VIEW:
				v = getClearBtnViewContainer(parent);
				mCbvh = (ClearBtnViewHolder) v.getTag();
				break;
			}
		}
		
		// The listener reads mClearHistoryHandler when it is clicked, so a handler set after
		// binding still takes effect.
		if (viewType == VIEW_TYPE_CLEAR_BTN_VIEW
				&& mCbvh.mLLClear != null) {
			mCbvh.mLLClear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mClearHistoryHandler.handleClearHistory();
				}
			});
		}
		
		switch (viewType) {
		case VIEW_TYPE_NORMAL_VIEW:
			if (mNvh.mTvSingleText != null) {
				// Here position is always below the history size, because only the last position
				// uses the clear layout.
				mNvh.mTvSingleText.setText(mHistoryList.get(position));
			}
			break;
		}
		return v;
	}

	private View getNormalViewContainer(ViewGroup parent) {
		NormalViewHolder vh = new NormalViewHolder();
		View v = mInflater.inflate(R.layout.search_result_list_item, parent,false);
		vh.mTvSingleText = (TextView) v.findViewById(R.id.tvSearchResult);
		v.setTag(vh);
		return v;
	}
	
	private View getClearBtnViewContainer(ViewGroup parent) {
		ClearBtnViewHolder mbvh = new ClearBtnViewHolder();
		View v = mInflater.inflate(R.layout.click_for_more_item, parent, false);
		mbvh.mLLClear = (LinearLayout) v.findViewById(R.id.llMore);
		mbvh.mTvClear = (TextView) v.findViewById(R.id.tvMore);
		// The clear row reuses the "more" item layout, with its label replaced by the
		// clear-history string.
		mbvh.mTvClear.setText(R.string.clear_search_history);
		v.setTag(mbvh);
		return v;
	}
	
	private void fillViewHolder(Object obj) {
		mNvh = (NormalViewHolder) obj;
	}
	
	protected static final int VIEW_TYPE_NORMAL_VIEW = 0;
	protected static final int VIEW_TYPE_CLEAR_BTN_VIEW = 1;
	protected static final int VIEW_TYPE_COUNT = 2;
	@Override
	public int getItemViewType(int position) {
		// The last position is the clear row. With 3 entries, getCount() is 4, so position 3 is
		// the clear type and positions 0–2 are normal.
		return (position != (getCount() - 1) ? VIEW_TYPE_NORMAL_VIEW : VIEW_TYPE_CLEAR_BTN_VIEW);
	}
	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}
	
	public interface IClearHistory {
		void handleClearHistory();
	}

}
