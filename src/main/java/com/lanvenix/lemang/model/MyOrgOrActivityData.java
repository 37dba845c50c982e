/*
 * Groups entries into three lists, with mMyType set to MY_TYPE_ORG or MY_TYPE_ACTIVITY to say
 * which kind is held, tagged TYPE_MY_ORG_OR_ACTIVITY.
 */
package com.lanvenix.lemang.model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MyOrgOrActivityData extends Data {
    public static final int MY_TYPE_ORG = 0;
    public static final int MY_TYPE_ACTIVITY = 1;

    /**
     * The constructor fills this with exactly three lists. clear() empties them but keeps them, so
     * indexes 0 to 2 stay valid.
     */
    public List<LinkedList<Data>> mMyList = new ArrayList<LinkedList<Data>>(3);

    public int mMyType = MY_TYPE_ORG;

    public MyOrgOrActivityData() {
        mDataType = TYPE_MY_ORG_OR_ACTIVITY;

        for(int i = 0; i < 3; i++) {
            LinkedList<Data> datas = new LinkedList<Data>();
            mMyList.add(datas);
        }
    }

    @Override
    public void clone(Data data) {
        super.clone(data);

        MyOrgOrActivityData mooad = (MyOrgOrActivityData) data;

        // Appends list by list at the same index, so the source must also hold at least three
        // lists or get throws IndexOutOfBoundsException.
        mMyList.get(0).addAll(mooad.mMyList.get(0));
        mMyList.get(1).addAll(mooad.mMyList.get(1));
        mMyList.get(2).addAll(mooad.mMyList.get(2));
    }

    @Override
    public void clear() {
        for(int i = 0; i < 3; i++) {
            mMyList.get(i).clear();
        }
    }
}
