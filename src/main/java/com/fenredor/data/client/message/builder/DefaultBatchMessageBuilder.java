/*
 * Joins message strings, each parsed as a JSON object, into one JSON array string.
 */
package com.fenredor.data.client.message.builder;

import com.fenredor.data.client.message.IBatchMessageBuilder;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultBatchMessageBuilder implements IBatchMessageBuilder {
	@Override
	public String buildBatchMessage(Collection<String> messages) {
		JSONArray batchMessage = new JSONArray();
		for (String value : messages) {
			try {
				batchMessage.put(new JSONObject(value));
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		return batchMessage.toString();
	}
}
