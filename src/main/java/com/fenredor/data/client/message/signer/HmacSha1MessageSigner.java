package com.fenredor.data.client.message.signer;

import com.fenredor.data.client.message.IMessageSigner;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 of the bytes with the key, as lowercase hex, so it can go into a URL unencoded.
 */
public class HmacSha1MessageSigner implements IMessageSigner {
	private static final String ALGORITHM = "HmacSHA1";
	private String key = null;
	
	public HmacSha1MessageSigner(String key) {
		this.key = key;
	}
	
	@Override
	public String sign(byte[] content) {
		try {
			Mac mac = Mac.getInstance(ALGORITHM);
			mac.init(new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), ALGORITHM));
			byte[] digest = mac.doFinal(content);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
