/*
 * Drops a message when MessageFilter.exclude returns true, and otherwise passes it unchanged to
 * the wrapped sender.
 */
package com.fenredor.data.client.whalesdk.impl;

import android.content.Context;

import com.fenredor.data.client.message.IMessageSender;

public class FilterMessageSender implements IMessageSender
{

	private IMessageSender messageSender = null;
	private MessageFilter messageFilter = null;

	public FilterMessageSender(Context context, IMessageSender messageSender, String url, String appId)
	{
		// A null inner sender is rejected at construction, so send never has to check it.
		if (messageSender == null)
		{
			throw new RuntimeException("messageSender is null.");
		}
		this.messageSender = messageSender;
		messageFilter = new MessageFilter(context, url, appId);
	}

	@Override
	public void send(String msg)
	{
		// exclude returns false on any parse error, so unparseable messages are still forwarded.
		if (!filter(msg))
		{
			messageSender.send(msg);
		}
	}

	private boolean filter(String msg)
	{
		return messageFilter.exclude(msg);
	}
}
