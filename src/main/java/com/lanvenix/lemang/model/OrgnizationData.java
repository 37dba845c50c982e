/*
 * Describes an organization on top of the shared SubjectData fields, adding a short name and a
 * kind code, tagged TYPE_ORGNIZATION. Two static helpers convert between the kind codes and their
 * text names. This lets a name read as text be stored as an int and turned back into text for
 * display.
 */
package com.lanvenix.lemang.model;

public class OrgnizationData extends SubjectData {
    public static final String ORG_TYPE_NAME_SCHOOL = "University";
    public static final String ORG_TYPE_NAME_DEPART = "Department";
    public static final String ORG_TYPE_NAME_BUSINESS = "Company";
    public static final String ORG_TYPE_NAME_ASSOCIATION = "Association";
    public static final String ORG_TYPE_NAME_PERSONAL = "Private";

    /**
     * The name constants above pair with codes 0 to 4. ORG_TYPE_INVALID has no name and is the
     * starting value of mOrgType.
     */
    public static final int ORG_TYPE_INVALID = -1;
    public static final int ORG_TYPE_SCHOOL = 0;
    public static final int ORG_TYPE_DEPART = 1;
    public static final int ORG_TYPE_BUSINESS = 2;
    public static final int ORG_TYPE_ASSOCIATION = 3;
    public static final int ORG_TYPE_PERSONAL = 4;

    public static final int BELONG_TYPE_MY_MANAGE = 0;
    public static final int BELONG_TYPE_MY_JOIN = 1;
    public static final int BELONG_TYPE_MY_CARE = 2;

    public String mShortName;

    public int mOrgType = ORG_TYPE_INVALID;

    public OrgnizationData() {
        mDataType = TYPE_ORGNIZATION;
    }

    @Override
    public void clone(Data data) {
        // Copies every SubjectData field first, then the short name; neither step copies mOrgType.
        super.clone(data);

        OrgnizationData od = (OrgnizationData) data;

        this.mShortName = od.mShortName;
        this.mCreatorName = od.mCreatorName;
    }

    /**
     * Any code outside 0 to 4, including ORG_TYPE_INVALID, gives an empty string; for example, 2
     * gives "Company".
     */
    public static String getGroupTypeName(int type) {
        String typeName = "";

        switch (type) {
        case ORG_TYPE_SCHOOL:
            typeName = ORG_TYPE_NAME_SCHOOL;
            break;
        case ORG_TYPE_DEPART:
            typeName = ORG_TYPE_NAME_DEPART;
            break;
        case ORG_TYPE_BUSINESS:
            typeName = ORG_TYPE_NAME_BUSINESS;
            break;
        case ORG_TYPE_ASSOCIATION:
            typeName = ORG_TYPE_NAME_ASSOCIATION;
            break;
        case ORG_TYPE_PERSONAL:
            typeName = ORG_TYPE_NAME_PERSONAL;
            break;
        }

        return typeName;
    }

    /**
     * Matching ignores case, and null or an unknown name gives ORG_TYPE_ASSOCIATION, so "company"
     * gives 2 while "Club" gives 3. Passing the empty result of getGroupTypeName back in gives 3,
     * not ORG_TYPE_INVALID.
     */
    public static int getGroupTypeByName(String typeName) {
        int type = ORG_TYPE_ASSOCIATION;

        if(typeName == null) return type;

        if(typeName.equalsIgnoreCase(ORG_TYPE_NAME_ASSOCIATION)) {
            type = ORG_TYPE_ASSOCIATION;
        } else if(typeName.equalsIgnoreCase(ORG_TYPE_NAME_BUSINESS)) {
            type = ORG_TYPE_BUSINESS;
        } else if(typeName.equalsIgnoreCase(ORG_TYPE_NAME_DEPART)) {
            type = ORG_TYPE_DEPART;
        } else if(typeName.equalsIgnoreCase(ORG_TYPE_NAME_SCHOOL)) {
            type = ORG_TYPE_SCHOOL;
        } else if(typeName.equalsIgnoreCase(ORG_TYPE_NAME_PERSONAL)) {
            type = ORG_TYPE_PERSONAL;
        }

        return type;
    }
}
