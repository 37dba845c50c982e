/*
 * Contract for choosing a MessageHandler from a message's category.
 */
package com.lanvenix.lemang.message;

import com.lanvenix.lemang.model.MessageData;

public interface IMessageHandlerFactory {
	public MessageHandler makeMessageHandler(MessageData.Category category);
}
