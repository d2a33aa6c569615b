package com.fenredor.data.client.whalesdk.impl;

import android.text.TextUtils;

import com.fenredor.data.client.message.IMessageSender;
import com.fenredor.data.client.whalesdk.IWhaleSDK;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outermost sender: adds what every message carries (the heartbeat's session id, the account
 * id and auth token, the time sent) on the caller's thread, and hands the message on. msgType stays
 * at the top level, where MessageFilter reads it, and comes first.
 */
public class AttachCommonAttributesSender implements IMessageSender {
	private IMessageSender messageSender = null;
	private Heartbeat heartbeat = null;
	private IWhaleSDK whaleSDK = null;
	
	public AttachCommonAttributesSender(IMessageSender messageSender, Heartbeat heartbeat, IWhaleSDK whaleSDK) {
		this.messageSender = messageSender;
		this.heartbeat = heartbeat;
		this.whaleSDK = whaleSDK;
	}
	
	@Override
	public void send(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			if (this.messageSender == null) {
				throw new RuntimeException("messageSender in AttachCommonAttributesSender is null.");
			}
			try {
				JSONObject source = new JSONObject(msg);
				JSONObject result = new JSONObject();
				result.putOpt("msgType", source.opt("msgType"));
				Iterator<String> keys = source.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					result.put(key, source.get(key));
				}
				// Null values are left out.
				result.putOpt("sessionId", this.heartbeat.getSessionId());
				result.putOpt("accountId", this.whaleSDK.getAccountId());
				result.putOpt("onlineSessionId", this.whaleSDK.getAuthToken());
				result.put("sendTime", System.currentTimeMillis());
				
				this.messageSender.send(result.toString());
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
