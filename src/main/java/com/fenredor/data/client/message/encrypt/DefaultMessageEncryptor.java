/*
 * Encrypts byte content with a fixed string key through EncryptUtil.
 */
package com.fenredor.data.client.message.encrypt;

import com.fenredor.data.client.message.IMessageEncryptor;
import com.fenredor.data.client.utils.EncryptUtil;

public class DefaultMessageEncryptor implements IMessageEncryptor {
	private String key = null;
	
	public DefaultMessageEncryptor(String key) {
		this.key = key;
	}
	
	@Override
	public byte[] encrypt(byte[] content) {
		// Stays null when the key is null or empty, so a null result means no encryption was
		// applied; EncryptHttpMessageSender relies on this.
		byte[] encryptContent = null;
		if (this.key != null && key.length() > 0) {
			try {
				encryptContent = EncryptUtil.encrypt(content, key);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return encryptContent;
	}
}
