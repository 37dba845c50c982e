/*
 * Arranges tag checkboxes in rows. addTag inflates one checkbox per call and starts a new row
 * every mLineViewMax tags. Rows after the first get a top margin, and every box except the first
 * in a row gets a left margin. The checkboxes are also kept in order in mCheckBoxList, which
 * getTags, getCheckItemNum and loadTags scan to read or set the checked state by label text.
 */
package com.lanvenix.lemang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lanvenix.lemang.R;

import java.util.LinkedList;
import java.util.List;

public class TagLayout extends LinearLayout {
	private Context mContext;
	private LayoutInflater mInflater;
	private int mViewIdx = 0;	
	/**
	 * Set this with setLineViewMax before adding tags, because the row break tests the running
	 * index mViewIdx against it.
	 */
	private int mLineViewMax = 4;
	private LinearLayout mRow;
	private int mCheckBoxWidth;
	private List<CheckBox> mCheckBoxList;
	
	public TagLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public TagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public void setLineViewMax(int maxView) {
		mLineViewMax = maxView;
	}

	private void init() {
		// Make the entire view vertical
		setOrientation(LinearLayout.VERTICAL);
		
		mInflater = LayoutInflater.from(mContext);
		setGravity(Gravity.CENTER_HORIZONTAL);
		mCheckBoxList = new LinkedList<CheckBox>();
	}
	
	/**
	 * Add a single tag.
	 * @param tagName
	 */
	public void addTag(String tagName) {
		final int MARGINLEFT = 10;
		final int MARGINTOP = 10;		
		// The width is recomputed on each call from the current layout width, so the view must
		// already be laid out. For example, a width of 430 px gives (430 - 30) / 4 = 100 px per
		// box.
		mCheckBoxWidth = (getWidth() - 30) / 4;
		
		// With the default of 4, indexes 0, 4 and 8 start rows, so the fifth tag opens the second
		// row.
		if (mViewIdx % mLineViewMax == 0) {
			// Need a new row to show the tag
			mRow = new LinearLayout(mContext);
			mRow.setWeightSum(4);
			addView(mRow);
		}
		
		// Set margins for each checkbox
		int marginLeft = 0;
		int marginTop = 0;
		if (mViewIdx >= mLineViewMax) {
			// Not the first row, need a top margin
			marginTop = MARGINTOP;
		}
		if (mViewIdx % mLineViewMax != 0) {
			// Not the 1st item in a line, need a left margin
			marginLeft = MARGINLEFT;
		}
		LinearLayout.LayoutParams lp = new LayoutParams(mCheckBoxWidth, LayoutParams.WRAP_CONTENT);
		lp.setMargins(marginLeft, marginTop, 0, 0);
		
		// Inflate the checkbox and add to a row
		CheckBox checkbox = (CheckBox) mInflater.inflate(R.layout.custom_checkbox, null);
		checkbox.setText(tagName);
		mRow.addView(checkbox, lp);
		mCheckBoxList.add(checkbox);

		mViewIdx++;
	}
	
	public String getTags() {
		int num = mCheckBoxList.size();
		StringBuilder stringBuilder = new StringBuilder();		
		CheckBox checkBox;
		
		for (int i = 0; i < num; ++i) {
			checkBox = mCheckBoxList.get(i);			
			if (checkBox.isChecked()) {
				stringBuilder.append(checkBox.getText());
				stringBuilder.append(";");
			}
		}
		// Checked labels are joined in list order. For example, checked "a" and "c" give "a;c",
		// and none checked gives an empty string.
		int len = stringBuilder.length();
		// Remove the trailing separator if a tag has been added
		if (len > 0) {
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		}
		
		return stringBuilder.toString();
	}
	
	public int getCheckItemNum() {
		int num = mCheckBoxList.size();
		int checkedItemNum = 0;
		CheckBox checkBox;
		
		for (int i = 0; i < num; ++i) {
			checkBox = mCheckBoxList.get(i);			
			if (checkBox.isChecked()) {
				checkedItemNum++;
			}
		}
			
		return checkedItemNum;
	}
	
	public List<String> loadTags(List<String> existingTags) {
		if (existingTags != null) {			
			List<String> newTags = new LinkedList<String>();
			String tag;
			int count = existingTags.size();
			int checkBoxNum;
			CheckBox checkBox;
			boolean bFound;
			
			// Only the first four existing tags are examined. A tag matching a checkbox label
			// checks that box, and a tag with no match is collected.
			for (int i = 0; (i < count) && (i < 4); ++i) {
				checkBoxNum = mCheckBoxList.size();
				tag = existingTags.get(i);
				bFound = false;
				
				for (int j = 0; j < checkBoxNum; ++j) {
					checkBox = mCheckBoxList.get(j);
					if (checkBox.getText().equals(tag)) {
						checkBox.setChecked(true);
						bFound = true;
						break;
					} 
				}
				
				if (!bFound) {
					newTags.add(tag);
				}
			}				
			existingTags = newTags;
		}
		
		// This returns the unmatched tags, or null when the input is null.
		return existingTags;
	}
	
}
