/*
 * Base for detail-page headers, holding the name, icon, creator and organization id fields that
 * OrgnizationDetailHeaderData builds on. It assigns no mDataType itself, so a subclass has to set
 * one in its constructor or getType() returns 0.
 */
package com.lanvenix.lemang.model;

public class DetailData extends Data {
    public static final int DETAIL_TYPE_ORG = 0;
    public static final int DETAIL_TYPE_ACTIVITY = 1;

    public String mName;
    public String mIconUrl;
    public String mCreatorName;
    public String mCreatorPhotoUrl;

    public long mCreatorId;

    public String mCreatorSchool;
    public String mCreatorCampus;

    public long mOrgnizationId;

    /**
     * Copies the name, icon, creator and org fields. Strings are shared with the source, not
     * duplicated.
     */
    @Override
    public void clone(Data data) {
        super.clone(data);

        DetailData dd = (DetailData) data;

        this.mName = dd.mName;
        this.mIconUrl = dd.mIconUrl;
        this.mCreatorName = dd.mCreatorName;
        this.mCreatorPhotoUrl = dd.mCreatorPhotoUrl;
        this.mCreatorId = dd.mCreatorId;
        this.mCreatorSchool = dd.mCreatorSchool;
        this.mCreatorCampus = dd.mCreatorCampus;
        this.mOrgnizationId = dd.mOrgnizationId;
    }

    @Override
    public void clear() {
    }
}
