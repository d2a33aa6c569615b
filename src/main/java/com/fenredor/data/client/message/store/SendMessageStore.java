package com.fenredor.data.client.message.store;

import android.content.Context;

/**
 * Messages waiting to be batched and sent.
 */
public class SendMessageStore extends DBMessageStore {
	private static final String TABLE = "send_message";
	
	public SendMessageStore(Context context, String dbName) {
		super(context, dbName, TABLE);
	}
}
