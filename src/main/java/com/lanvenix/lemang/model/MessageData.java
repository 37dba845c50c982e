/*
 * Models one message: its text, read status, sender type, category and inviter, tagged
 * TYPE_MESSAGE. The three static lookups turn status, type and category names given as strings
 * into the int codes and enums stored here. Each lookup falls back to a default when it does not
 * recognise the name.
 */
package com.lanvenix.lemang.model;

public class MessageData extends Data {
    /**
     * Codes stored in mReadStatus; getReadStatusByName maps the names UNREAD, READ and DONE onto
     * them.
     */
    public static final int READ_STATUS_ALREADY_READ = 0;
    public static final int READ_STATUS_UNREAD = 1;
    public static final int DONE = 2;
    
    public enum Type {
        SYSTEM,     // 由系统发送的信息
        USER,       // 由用户发送的信息
    }

    public enum Category {
        INVITATION_ASSOCIATION,     // 加入组织的邀请，需要accept或者reject
        INVITATION_ACTIVITY,        // 邀请加入活动，需要accept或者reject
        INVITATION_FRIEND,               // 加好友，需要accept或者reject
        ENROLLMENT_ASSOCIATION,     // 加入组织的报名
        ENROLLMENT_ACTIVITY,        // 加入活动的报名
        NOTIFICATION,               // 其他只是提示的信息，读即可
        ALERT,                  // 提醒类信息
        PEER,                   // 用户间互相发送的
    }

    public int mReadStatus = READ_STATUS_UNREAD;
    public String mMessageText;
    public String mShownMessage;
    public long mId;

    public Type mType = Type.SYSTEM;
    public Category mCategory = Category.INVITATION_ASSOCIATION;
    /**
     * Typed as plain Data, so any subclass can sit here. clone copies the reference, so both
     * messages share one inviter object.
     */
    public Data mInviterInfo;

    public MessageData() {
        super();

        mDataType = TYPE_MESSAGE;
    }

    @Override
    public void clone(Data data) {
        super.clone(data);

        MessageData md = (MessageData) data;

        mReadStatus = md.mReadStatus;
        mMessageText = md.mMessageText;
        mShownMessage = md.mShownMessage;
        mId = md.mId;
        mType = md.mType;
        mCategory = md.mCategory;
        mInviterInfo = md.mInviterInfo;
    }

    /**
     * Matching is case-sensitive, and any name not recognised gives READ_STATUS_UNREAD, so "read"
     * gives 1 rather than 0. A null name throws NullPointerException because equals is called on
     * it.
     */
    public static int getReadStatusByName(String statusName) {
        int status = READ_STATUS_UNREAD;

        if(statusName.equals("UNREAD")) {
            status = READ_STATUS_UNREAD;
        } else if(statusName.equals("READ")) {
            status = READ_STATUS_ALREADY_READ;
        } else if(statusName.equals("DONE")) {
            status = DONE;
        }

        return status;
    }

    /**
     * Only the exact name "USER" gives Type.USER; every other name, including "user", gives
     * Type.SYSTEM. A null name throws NullPointerException.
     */
    public static Type getTypeByName(String typeName) {
        Type type;
        if(typeName.equals("SYSTEM")) {
            type = Type.SYSTEM;
        } else if(typeName.equals("USER")) {
            type = Type.USER;
        } else {
            type = Type.SYSTEM;
        }

        return type;
    }


    /**
     * Compares the name with each Category constant's exact spelling. When none matches it falls
     * back to INVITATION_ASSOCIATION, so an unknown category is treated as an association
     * invitation. A null name throws NullPointerException.
     */
    public static Category getCategoryByName(String categoryName) {
        Category category = Category.INVITATION_ASSOCIATION;

        if(categoryName.equals("INVITATION_ASSOCIATION")) {
            category = Category.INVITATION_ASSOCIATION;
        } else if(categoryName.equals("INVITATION_ACTIVITY")) {
            category = Category.INVITATION_ACTIVITY;
        } else if(categoryName.equals("INVITATION_FRIEND")) {
            category = Category.INVITATION_FRIEND;
        } else if(categoryName.equals("ENROLLMENT_ASSOCIATION")) {
            category = Category.ENROLLMENT_ASSOCIATION;
        } else if(categoryName.equals("ENROLLMENT_ACTIVITY")) {
            category = Category.ENROLLMENT_ACTIVITY;
        } else if(categoryName.equals("NOTIFICATION")) {
            category = Category.NOTIFICATION;
        } else if(categoryName.equals("ALERT")) {
            category = Category.ALERT;
        } else if(categoryName.equals("PEER")) {
            category = Category.PEER;
        }

        return category;
    }

    @Override
    public void clear() {
    }
}
