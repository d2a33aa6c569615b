/*
 * Turns failures and recoveries reported by the resendable sender into custom.event messages and
 * sends them through the wrapped sender. Each report copies the original message's JSON and
 * replaces its content field with an event object. That object's eventId marks the start or end of
 * a send-error period, and its eventVal is the current time in milliseconds.
 */
package com.fenredor.data.client.whalesdk.impl;

import com.fenredor.data.client.message.IMessageSender;
import com.fenredor.data.client.message.IResendableMessageSenderEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ResendableMessageSenderEventListener implements IResendableMessageSenderEventListener {
	private IMessageSender messageSender;

	public ResendableMessageSenderEventListener(IMessageSender sender) {
		this.messageSender = sender;
	}

	@Override
	public void onError(String message, Exception e) {
		String errorMessage = buildErrorMessage(message, e);
		// A message that is not a JSON object makes buildErrorMessage throw a RuntimeException out
		// of onError rather than return null.
		if ((errorMessage != null) && (this.messageSender != null)) {
			this.messageSender.send(errorMessage);
		}
	}

	@Override
	public void onRecover(String message) {
		String recoverMessage = buildRecoverMessage(message);
		if ((recoverMessage != null) && (this.messageSender != null)) {
			this.messageSender.send(recoverMessage);
		}
	}

	private String buildErrorMessage(String message, Exception ex) {
		try {
			JSONObject msgObj = new JSONObject(message);
			JSONObject contentObj = new JSONObject();

			contentObj.put("msgType", "custom.event");
			contentObj.put("eventId", "xg_data/send_data_error/start");
			contentObj.put("eventDesc", "error when send data.");
			// eventBody is a single string, not a nested object. It holds the exception text and
			// the whole original message, each wrapped in single quotes.
			contentObj.put("eventBody",
					new StringBuilder().append("{'ErrorMsg':'").append(ex.getMessage()).append("','ToSendMsg':'")
							.append(message).append("'}").toString());
			contentObj.put("eventVal", System.currentTimeMillis());

			// Every other top-level field of the original message is kept, so the report carries
			// the same envelope as the failed message.
			msgObj.remove("content");
			msgObj.put("content", contentObj);

			return msgObj.toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private String buildRecoverMessage(String message) {
		try {
			JSONObject msgObj = new JSONObject(message);
			JSONObject contentObj = new JSONObject();

			contentObj.put("msgType", "custom.event");
			contentObj.put("eventId", "xg_data/send_data_error/end");
			contentObj.put("eventDesc", "resend is OK.");
			// A recovery report carries an empty eventBody, unlike the error report.
			contentObj.put("eventBody", "");
			contentObj.put("eventVal", System.currentTimeMillis());

			msgObj.remove("content");
			msgObj.put("content", contentObj);

			return msgObj.toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
