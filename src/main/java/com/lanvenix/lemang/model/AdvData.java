/*
 * Advertisement model whose single field, the photo URL, starts null and is copied by clone.
 */
package com.lanvenix.lemang.model;

public class AdvData extends Data {
    public String mAdvPhotoUrl = null;

    public AdvData() {
        mDataType = TYPE_ADV;
    }

    @Override
    public void clear() {

    }

    @Override
    public void clone(Data data) {
        super.clone(data);
        AdvData ad = (AdvData)data;
        mAdvPhotoUrl = ad.mAdvPhotoUrl;
    }
}
