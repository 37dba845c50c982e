/*
 * Builds a focusable popup from the popmenu layout, whose two lists show the school list and the
 * tag list of the shared FilterChoices data. Callers attach one click listener per list.
 * showAsDropDown with offsets tells both adapters that their data may have changed before the
 * window appears.
 */
package com.lanvenix.lemang.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvenix.lemang.R;
import com.lanvenix.lemang.model.FilterChoiceData;
import com.lanvenix.lemang.model.FilterChoices;

/**
 * Drop-down with the school list and the tag list of FilterChoices. Row i of each list is item i
 * of that list, as the click listeners index them.
 */
public class PopMenu extends PopupWindow {
	private ListView mLvSchool;
	private ListView mLvTag;

	public PopMenu(Context context) {
		// Width comes from the popmenu_width dimension, height wraps the lists, and the last
		// argument makes the popup focusable.
		super(LayoutInflater.from(context).inflate(R.layout.popmenu, null),
				context.getResources().getDimensionPixelSize(R.dimen.popmenu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setOutsideTouchable(true);
		// FilterChoices is read once, here; every later show reuses these same two adapters.
		FilterChoiceData fcd = FilterChoices.getInstance().get();
		mLvSchool = (ListView) getContentView().findViewById(R.id.listViewSchool);
		mLvSchool.setAdapter(new ArrayAdapter<String>(context, R.layout.pomenu_item, R.id.textView,
				fcd.mSchoolList));
		mLvTag = (ListView) getContentView().findViewById(R.id.listViewTag);
		mLvTag.setAdapter(new ArrayAdapter<String>(context, R.layout.pomenu_item, R.id.textView,
				fcd.mTagList));
	}

	public void setOnSchoolItemClickListener(AdapterView.OnItemClickListener listener) {
		mLvSchool.setOnItemClickListener(listener);
	}

	public void setOnTagItemClickListener(AdapterView.OnItemClickListener listener) {
		mLvTag.setOnItemClickListener(listener);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		// The lists may have been filled since the last show.
		((ArrayAdapter<?>) mLvSchool.getAdapter()).notifyDataSetChanged();
		((ArrayAdapter<?>) mLvTag.getAdapter()).notifyDataSetChanged();
		super.showAsDropDown(anchor, xoff, yoff);
	}
}
