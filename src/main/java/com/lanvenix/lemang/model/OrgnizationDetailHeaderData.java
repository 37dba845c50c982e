/*
 * Header data for an organization's detail page, tagged TYPE_DETAIL_ORG. It adds photos, title,
 * content, location, member figures and an admin flag to the fields of DetailData.
 */
package com.lanvenix.lemang.model;

import java.util.LinkedList;
import java.util.List;

public class OrgnizationDetailHeaderData extends DetailData {
    public List<String> mPhotoUrls = new LinkedList<String>();
    public String mTitle;
    public String mContent;
    public String mLocation;
    public String mMemberLimited;
    public int mMemberNum;
    public boolean mbCurrentUserIsAdmin = false;

    public OrgnizationDetailHeaderData() {
        mDataType = TYPE_DETAIL_ORG;
    }

    @Override
    public void clone(Data data) {
        super.clone(data);

        OrgnizationDetailHeaderData odhd = (OrgnizationDetailHeaderData) data;

        // Appends the source's photo URLs after any already held; DetailData.clone has already
        // copied the name, icon and creator fields.
        this.mPhotoUrls.addAll(odhd.mPhotoUrls);
        this.mTitle = odhd.mTitle;
        this.mContent = odhd.mContent;
        this.mLocation = odhd.mLocation;
        this.mMemberLimited = odhd.mMemberLimited;
        this.mMemberNum = odhd.mMemberNum;
        this.mbCurrentUserIsAdmin = odhd.mbCurrentUserIsAdmin;
    }

    @Override
    public void clear() {
        // DetailData.clear does nothing, so only the photo list is reset and the scalar fields
        // keep their values.
        super.clear();
        mPhotoUrls.clear();
    }
}
