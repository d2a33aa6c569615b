/*
 * Base for HTTP senders. The string send path drops empty input, checks that a URL is set, encodes
 * the text as UTF-8 and hands the bytes to the subclass's send(byte[]). Wrapping subclasses point
 * another instance at a URL with setUrl before calling its byte send.
 */
package com.fenredor.data.client.message.sender;

import android.text.TextUtils;

import com.fenredor.data.client.message.IMessageSender;
import com.fenredor.data.client.utils.Logger;

import java.io.UnsupportedEncodingException;

public abstract class AbstractHttpMessageSender implements IMessageSender {
	private static final Logger log = new Logger(AbstractHttpMessageSender.class.getName());
	/**
	 * Protected so that subclass constructors can assign it directly.
	 */
	protected String url = null;
	
	public abstract void send(byte[] msg);
	
	@Override
	public void send(String msg) {
		// Null or empty messages are ignored, so the URL check runs only when there is content to
		// send.
		if (!TextUtils.isEmpty(msg)) {
			if (TextUtils.isEmpty(this.getUrl())) {
				throw new RuntimeException("url in AbstractHttpMessageSender is null.");
			}
			
			try {
				this.send(msg.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				log.e("AbstractHttpMessageSender.send()", e);
				throw new RuntimeException(e);
			}
		}
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
}
