/*
 * Posts byte messages to its URL through HttpUtil with a timeout in milliseconds. It logs any
 * IOException and rethrows it as an unchecked exception. The signing and encrypting senders can
 * wrap it and set its URL before each send.
 */
package com.fenredor.data.client.message.sender;

import android.text.TextUtils;

import com.fenredor.data.client.utils.HttpUtil;
import com.fenredor.data.client.utils.Logger;

import java.io.IOException;

public class SimpleHttpMessageSender extends AbstractHttpMessageSender {
	private static final Logger log = new Logger(SimpleHttpMessageSender.class.getName());
	/**
	 * Equals 15 seconds, expressed in milliseconds.
	 */
	private static final int DEFAULT_HTTP_TIMEOUT = 15 * 1000;
	protected int timeout = DEFAULT_HTTP_TIMEOUT;
	
	public SimpleHttpMessageSender() {
		this(null, DEFAULT_HTTP_TIMEOUT);
	}
	
	public SimpleHttpMessageSender(String url) {
		this(url, DEFAULT_HTTP_TIMEOUT);
	}
	
	public SimpleHttpMessageSender(String url, int timeout) {
		this.url = url;
		// The constructor stores the timeout as given; only setTimeout replaces non-positive
		// values with the default.
		this.timeout = timeout;
	}
	
	@Override
	public void send(byte[] msg) {
		if (msg == null || msg.length == 0) {
			return;
		}
		if (TextUtils.isEmpty(this.getUrl())) {
			throw new RuntimeException("url in SimpleHttpMessageSender is null.");
		}
		
		try {
			// Reads the url field at call time, which is why wrappers call setUrl immediately
			// before send.
			HttpUtil.httpPost(msg, url, timeout);
		} catch (IOException e) {
			log.e("SimpleHttpMessageSender.send()", e);
			throw new RuntimeException(e);
		}
	}
	
	public int getTimeout() {
		return timeout;
	}
	
	public void setTimeout(int timeout) {
		this.timeout = (timeout <= 0) ? DEFAULT_HTTP_TIMEOUT : timeout;
	}
}
