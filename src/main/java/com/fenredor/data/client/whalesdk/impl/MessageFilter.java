/*
 * Decides whether an outgoing JSON message is excluded by the data report strategy. The strategy's
 * exclude value is fetched on every call and split on commas into names. A message matches if its
 * msgType is listed; a custom.event message also matches if custom.event.<eventId> is listed.
 */
package com.fenredor.data.client.whalesdk.impl;

import android.content.Context;
import android.text.TextUtils;

import com.fenredor.data.client.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class MessageFilter
{

	private static final String STRATEGY_FIELD_EXCLUDE = "exclude";
	private static final String MESSAGE_FIELD_MSG_TYPE = "msgType";
	private static final String MESSAGE_FIELD_MSG_TYPE_VALUE_CUSTOM_EVENT = "custom.event";
	private static final String MESSAGE_FIELD_EVENT_ID = "eventId";
	private static final String SEPARATOR = ",";

	private static final Logger logger = new Logger(MessageFilter.class.getName());

	private DataReportStrategy dataReportStrategy = null;

	public MessageFilter(Context context, String url, String appId)
	{
		this.dataReportStrategy = new DataReportStrategy(context, url, appId);
	}

	public boolean exclude(String msgString)
	{
		// Any failure, such as non-JSON text or a missing msgType or eventId, is logged and gives
		// false, so the message is kept.
		boolean contains = false;
		try
		{
			JSONObject msg = new JSONObject(msgString);
			String msgType = msg.getString(MESSAGE_FIELD_MSG_TYPE);

			List<String> filterMessageList = getExcludeList();

			contains = filterMessageList.contains(msgType);
			// For example, an exclude value of "custom.event.login" drops a custom.event message
			// with eventId login but keeps one with logout. Listing "custom.event" itself drops
			// all of them before eventId is read.
			if ((MESSAGE_FIELD_MSG_TYPE_VALUE_CUSTOM_EVENT.equals(msgType)) && (!contains))
			{
				String eventId = msg.getString(MESSAGE_FIELD_EVENT_ID);
				msgType = new StringBuilder(msgType).append(".").append(eventId).toString();
				contains = filterMessageList.contains(msgType);
			}
		}
		catch (Exception e)
		{
			logger.e("error when MessageFilter.exclude()", e);
			contains = false;
		}
		return contains;
	}

	private List<String> getExcludeList()
	{
		List<String> filterMessageList;
		// Because the strategy is read on each call, a change to it applies from the next message.
		String exclude = this.dataReportStrategy.getDataReportStrategyByKey(STRATEGY_FIELD_EXCLUDE);
		if (TextUtils.isEmpty(exclude))
		{
			filterMessageList = Collections.emptyList();
		}
		else
		{
			// Entries are not trimmed, so "a, b" yields " b", which matches no msgType unless that
			// type starts with a space.
			String[] filterMessages = exclude.split(SEPARATOR);
			if (filterMessages == null)
			{
				filterMessageList = Collections.emptyList();
			}
			else
			{
				filterMessageList = new ArrayList<String>();
				Collections.addAll(filterMessageList, filterMessages);
			}
		}

		return filterMessageList;
	}
}
