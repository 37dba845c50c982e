/*
 * List of tag entries. clone appends the source's tags by reference, so cloning into a non-empty
 * object keeps its earlier tags; clear empties the list.
 */
package com.lanvenix.lemang.model;

import java.util.LinkedList;
import java.util.List;

public class AllTagsData extends Data {
    public List<Data> mTags = new LinkedList<Data>();

    public AllTagsData() {
        mDataType = TYPE_ALL_TAGS;
    }

    @Override
    public void clone(Data data) {
        super.clone(data);
        AllTagsData atd = (AllTagsData)data;
        mTags.addAll(atd.mTags);
    }

    @Override
    public void clear() {
        mTags.clear();
    }
}
