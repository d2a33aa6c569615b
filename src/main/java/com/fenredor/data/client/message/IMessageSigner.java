package com.fenredor.data.client.message;

/**
 * Signs the exact bytes that are sent.
 */
public interface IMessageSigner {
	String sign(byte[] content);
}
