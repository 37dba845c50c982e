/*
 * Binds MessageData to single-text rows, recycling each view through the ViewHolder kept in its
 * tag. Every bind sets both the text and the read-state icon, so a reused row shows nothing from
 * the message it held before.
 */
package com.lanvenix.lemang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.model.MessageData;

/**
 * Message rows: the shown text with a read or unread icon on its left. Row clicks are handled by
 * MessageActivity.
 */
public class MessageListAdapter extends CustomAdapter {

	private static class ViewHolder {
		TextView mTvMessage = null;
	}

	public MessageListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		ViewHolder vh = null;
		// A reused row already holds its ViewHolder in the tag, so no lookup or inflation is
		// needed.
		if (convertView != null) {
			v = convertView;
			vh = (ViewHolder) v.getTag();
		} else {
			vh = new ViewHolder();
			v = mInflater.inflate(R.layout.message_list_item, parent, false);
			vh.mTvMessage = (TextView) v.findViewById(R.id.tvMessage);
			v.setTag(vh);
		}

		MessageData md = (MessageData) mDataList.get(position);
		if (vh.mTvMessage != null) {
			vh.mTvMessage.setText(md.mShownMessage);
			// Unread messages get the unread icon; read and handled (2) ones the read icon.
			int iconId = (md.mReadStatus == MessageData.READ_STATUS_UNREAD
					? R.drawable.icon_unread_message : R.drawable.icon_read_message);
			// Only the left slot gets an icon; the zeros clear the other slots, and the left icon
			// is replaced on each bind.
			vh.mTvMessage.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		}
		return v;
	}

}
