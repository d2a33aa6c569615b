package com.fenredor.data.client.message.store;

import android.content.Context;

/**
 * Batches whose sending failed, waiting to be sent again.
 */
public class ResendMessageStore extends DBMessageStore {
	private static final String TABLE = "resend_message";
	
	public ResendMessageStore(Context context, String dbName) {
		super(context, dbName, TABLE);
	}
}
