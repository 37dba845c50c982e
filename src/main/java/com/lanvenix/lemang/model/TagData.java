/*
 * Holds one tag's name, string id, class code and definer code, tagged TYPE_TAG; clone copies all
 * four fields.
 */
package com.lanvenix.lemang.model;

public class TagData extends Data {
    public static final int CLAZZ_TYPE_ORG = 0;
    public static final int CLAZZ_TYPE_ACTIVITY = 1;
    
    /**
     * mClazz holds the int codes above. These strings and the DEFINED_BY names are separate
     * constants, and no code here converts between the two forms.
     */
    public static final String CLAZZ_ORG = "Organization/";
    public static final String CLAZZ_ACTIVITY = "Activity/";
    
    public static final int DEFINED_BY_SYSTEM = 0;
    public static final int DEFINED_BY_USER = 1;
    
    public static final String DEFINED_BY_SYSTEM_NAME = "System";
    public static final String DEFINED_BY_USER_NAME = "User";
    
    public String mTagName;
    public String mTagId;
    
    public int mClazz;
    public int mDefinedBy;
    
    public TagData() {
        mDataType = TYPE_TAG;
    }

    @Override
    public void clone(Data data) {
        super.clone(data);

        TagData td = (TagData) data;
        this.mTagName = td.mTagName;
        this.mTagId = td.mTagId;
        this.mClazz = td.mClazz;
        this.mDefinedBy = td.mDefinedBy;
    }

    @Override
    public void clear() {
    }
}
