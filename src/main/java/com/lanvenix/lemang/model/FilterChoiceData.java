/*
 * Holds the school and tag names chosen as filters, tagged TYPE_FILTER_CHOICE; FilterChoices keeps
 * one shared instance of it.
 */
package com.lanvenix.lemang.model;

import java.util.LinkedList;
import java.util.List;

public class FilterChoiceData extends Data {
    public List<String> mSchoolList = new LinkedList<String>();
    public List<String> mTagList = new LinkedList<String>();
    /**
     * Neither clear() nor clone() touches this flag, so it keeps its value across both.
     */
    public boolean mbComplete = false;

    public FilterChoiceData() {
        mDataType = TYPE_FILTER_CHOICE;
    }

    @Override
    public void clear() {
        mSchoolList.clear();
        mTagList.clear();
    }

    @Override
    public void clone(Data data) {
        super.clone(data);

        FilterChoiceData fcd = (FilterChoiceData) data;

        // This appends rather than replaces: cloning a source holding [A] into lists already
        // holding [B] gives [B, A].
        mSchoolList.addAll(fcd.mSchoolList);
        mTagList.addAll(fcd.mTagList);
    }


}
