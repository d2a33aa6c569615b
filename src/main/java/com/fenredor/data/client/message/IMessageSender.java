package com.fenredor.data.client.message;

/**
 * One link of the sender chain: takes a message and hands it on, or delivers it.
 */
public interface IMessageSender {
	void send(String msg);
}
