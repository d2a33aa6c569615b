/*
 * Hashes text with MD5 and writes the digest as hex, two digits per byte.
 */
package com.fenredor.data.client.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class MD5Util {
	/**
	 * MD5 of the text's UTF-8 bytes, as 32 lowercase hex digits.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff gives the byte as 0..255 (for example -1 becomes 255, printed ff), and
				// %02x pads small values such as 10 to 0a.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
