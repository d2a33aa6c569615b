/*
 * Signs the exact bytes being sent with the configured signer, adds the signature to the URL as a
 * sign parameter, and forwards the bytes to a wrapped HTTP sender under that sender's lock.
 */
package com.fenredor.data.client.message.sender;

import android.text.TextUtils;

import com.fenredor.data.client.message.IMessageSigner;
import com.fenredor.data.client.message.signer.HmacSha1MessageSigner;

public class SignHttpMessageSender extends AbstractHttpMessageSender {
	private IMessageSigner signer = null;
	private boolean isSign = true;
	private AbstractHttpMessageSender httpSender = null;
	
	public SignHttpMessageSender(AbstractHttpMessageSender httpSender, String key) {
		this.httpSender = httpSender;
		this.signer = new HmacSha1MessageSigner(key);
	}
	
	/**
	 * Only this constructor sets url; otherwise setUrl is required before send.
	 */
	public SignHttpMessageSender(AbstractHttpMessageSender httpSender, String url, String key) {
		this.httpSender = httpSender;
		this.url = url;
		this.signer = new HmacSha1MessageSigner(key);
	}
	
	@Override
	public void send(byte[] msg) {
		if (msg == null || msg.length == 0) {
			return;
		}
		if (TextUtils.isEmpty(this.getUrl())) {
			throw new RuntimeException("url in SignHttpMessageSender is null.");
		}
		if (this.httpSender == null) {
			throw new RuntimeException("httpSender in SignHttpMessageSender is null.");
		}
		
		String url = this.getUrl();
		// With no signer, or with isSign false, the message goes to the unmodified URL.
		if (this.signer != null && this.isSign) {
			String sign = this.signer.sign(msg);
			// The signature string is appended as returned, with no URL encoding applied here.
			url += "&sign=" + sign;
		}
		
		// This holds the same lock on the wrapped sender as the encrypting wrapper, so the URL set
		// here is the one used for this send.
		synchronized (this.httpSender) {
			this.httpSender.setUrl(url);
			this.httpSender.send(msg);
		}
	}
	
	public IMessageSigner getSigner() {
		return signer;
	}
	
	public void setSigner(IMessageSigner signer) {
		this.signer = signer;
	}
	
	public boolean isSign() {
		return isSign;
	}
	
	public void setSign(boolean isSign) {
		this.isSign = isSign;
	}
}
