/*
 * Optionally encrypts a byte message and forwards it to a wrapped HTTP sender, first pointing that
 * sender at this sender's URL. When encryption returns bytes, query parameters marking the payload
 * as encrypted are appended to the URL. When the encryptor returns null, as
 * DefaultMessageEncryptor does for an empty key, the plain bytes go to the plain URL.
 */
package com.fenredor.data.client.message.sender;

import android.text.TextUtils;

import com.fenredor.data.client.message.IMessageEncryptor;
import com.fenredor.data.client.message.encrypt.DefaultMessageEncryptor;
import com.fenredor.data.client.utils.Logger;

public class EncryptHttpMessageSender extends AbstractHttpMessageSender {
	private static final Logger log = new Logger(EncryptHttpMessageSender.class.getName());
	
	private IMessageEncryptor encryptor = null;
	private boolean isEncrypt = true;
	private AbstractHttpMessageSender httpSender = null;
	
	public EncryptHttpMessageSender(AbstractHttpMessageSender httpSender, String key) {
		this.httpSender = httpSender;
		this.encryptor = new DefaultMessageEncryptor(key);
	}
	
	/**
	 * Only this constructor sets url; after the two-argument constructor, setUrl must be called
	 * first or send throws.
	 */
	public EncryptHttpMessageSender(AbstractHttpMessageSender httpSender, String url, String key) {
		this.httpSender = httpSender;
		this.url = url;
		this.encryptor = new DefaultMessageEncryptor(key);
	}
	
	@Override
	public void send(byte[] msg) {
		if (msg == null || msg.length == 0) {
			return;
		}
		if (TextUtils.isEmpty(this.getUrl())) {
			throw new RuntimeException("url in EncryptHttpMessageSender is null.");
		}
		if (this.httpSender == null) {
			throw new RuntimeException("httpSender in EncryptHttpMessageSender is null.");
		}
		
		String url = this.getUrl();
		byte[] sendMessage = msg;
		// With isEncrypt false, the bytes and URL pass through unchanged, and the encryptor is
		// never consulted.
		if (isEncrypt) {
			if (this.encryptor == null) {
				throw new RuntimeException("encryptor in EncryptHttpMessageSender is null when isEncrypt is true.");
			}
			
			byte[] encryptBytes = this.encryptor.encrypt(sendMessage);
			if (encryptBytes != null) {
				sendMessage = encryptBytes;
				// The parameters are appended with '&', so the configured URL is expected to
				// already carry a query string.
				url += "&crypto=1&platform=android";
			}
		}
		
		// Locking the wrapped sender keeps setUrl and send paired, so another caller that also
		// locks it cannot swap the URL in between.
		synchronized (this.httpSender) {
			this.httpSender.setUrl(url);
			this.httpSender.send(sendMessage);
		}
	}
	
	public IMessageEncryptor getEncryptor() {
		return encryptor;
	}
	
	public void setEncryptor(IMessageEncryptor encryptor) {
		this.encryptor = encryptor;
	}
	
	public boolean isEncrypt() {
		return isEncrypt;
	}
	
	public void setEncrypt(boolean isEncrypt) {
		this.isEncrypt = isEncrypt;
	}
}
