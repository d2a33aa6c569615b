package com.fenredor.data.client.utils;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	
	/**
	 * AES in CBC mode with PKCS5 padding. The key text's UTF-8 bytes are the AES key, so it must be
	 * 16, 24 or 32 characters long (the sender chain's key is a 32-digit MD5 hex). The output is a
	 * random 16-byte IV followed by the cipher text; the data server decrypts with the same key.
	 */
	public static byte[] encrypt(byte[] content, String key) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "AES"),
				new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(content);
		
		byte[] result = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return result;
	}
}
