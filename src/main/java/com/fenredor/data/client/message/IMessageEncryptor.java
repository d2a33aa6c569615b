package com.fenredor.data.client.message;

/**
 * Encrypts a body before it is sent. Null means there is nothing to encrypt with.
 */
public interface IMessageEncryptor {
	byte[] encrypt(byte[] content);
}
