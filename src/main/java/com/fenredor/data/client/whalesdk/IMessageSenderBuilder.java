package com.fenredor.data.client.whalesdk;

import com.fenredor.data.client.message.IMessageSender;

/**
 * Builds the sender chain, and releases what it holds on destory().
 */
public interface IMessageSenderBuilder {
	IMessageSender build();
	
	void destory();
}
