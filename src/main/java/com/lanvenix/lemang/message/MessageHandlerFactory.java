/*
 * Maps a message category to a new handler instance. Three invitation categories (association,
 * activity, friend) and two enrollment categories (association, activity) each get their own
 * handler class.
 */
package com.lanvenix.lemang.message;

import com.lanvenix.lemang.model.MessageData;

public class MessageHandlerFactory implements IMessageHandlerFactory {

    @Override
    public MessageHandler makeMessageHandler(MessageData.Category category) {
        // Stays null for any other category, so callers must check the result before setting it
        // up.
        MessageHandler mh = null;

        // A null category makes this enum switch throw NullPointerException.
        switch (category) {
            case INVITATION_ASSOCIATION:
                mh = new AssociationInvitationMessageHandler();
                break;

            case INVITATION_ACTIVITY:
                mh = new ActivityInvitationMessageHandler();
                break;

            case INVITATION_FRIEND:
                mh = new FriendInvitationMessageHandler();
                break;

            case ENROLLMENT_ASSOCIATION:
                mh = new AssociationApplyMessageHandler();
                break;

            case ENROLLMENT_ACTIVITY:
                mh = new ActivityApplyMessageHandler();
                break;

            default:
                break;
        }
        return mh;
    }
}
