/*
 * Callbacks for a sender entering and leaving a failing state.
 */
package com.fenredor.data.client.message;

public interface IResendableMessageSenderEventListener {
	void onError(String message, Exception exception);
	
	void onRecover(String message);
}
