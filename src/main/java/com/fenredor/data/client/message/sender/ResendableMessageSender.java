/*
 * Sends each message directly through a wrapped sender. On failure it stores the message for a
 * background thread that retries stored messages in batches every resendDurationSeconds. A shared
 * hasError flag tracks whether sending is failing: the first failure fires the listener's onError,
 * and the first later success fires onRecover. Repeated failures or successes fire nothing. send()
 * starts the retry thread once, after checking that the sender and store are set.
 */
package com.fenredor.data.client.message.sender;

import android.text.TextUtils;

import com.fenredor.data.client.message.IMessageSender;
import com.fenredor.data.client.message.IMessageStore;
import com.fenredor.data.client.message.IResendableMessageSenderEventListener;
import com.fenredor.data.client.utils.Logger;
import com.fenredor.data.client.utils.Util;

import java.util.Map;

public class ResendableMessageSender implements IMessageSender {
	private static final String MSG_SEND_THREAD_NAME = "message-resender-thread";
	private static final int DEFAULT_RESEND_DURATION_SECONDS = 200;
	private static final int DEFAULT_BATCH_SIZE = 50;
	
	private static final Logger log = new Logger(ResendableMessageSender.class.getName());
	
	/**
	 * A boxed Boolean that is read and written only inside the synchronized startResendThread.
	 */
	private Boolean isStarted = false;
	private IResendableMessageSenderEventListener eventListener;
	private boolean hasError = false;
	private IMessageStore messageStore = null;
	private IMessageSender messageSender = null;
	
	private int batchSize = DEFAULT_BATCH_SIZE;
	private int resendDurationSeconds = DEFAULT_RESEND_DURATION_SECONDS;
	
	public ResendableMessageSender(IMessageSender messageSender, IMessageStore messageStore) {
		this.messageSender = messageSender;
		this.messageStore = messageStore;
	}
	
	public void send(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			if (this.messageSender == null) {
				throw new RuntimeException("messageSender in ResendableMessageSender is null.");
			}
			if (this.messageStore == null) {
				throw new RuntimeException("messageStore in ResendableMessageSender is null.");
			}
			this.startResendThread();
			
			try {
				this.messageSender.send(msg);
				if (this.hasError()) {
					this.onRecover(msg);
				}
			} catch (Exception e) {
				log.w("ResendableMessageSender.send() ", e);
				// The message is stored before onError, so it is kept even if the listener throws.
				this.saveForResend(msg);
				if (!this.hasError()) {
					this.onError(msg, e);
				}
			}
		}
	}
	
	private synchronized void startResendThread() {
		if (!this.isStarted) {
			Thread resendThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						resend();
					} catch (Throwable t) {
						log.e("ResendableMessageSender.resendThread.run() ", t);
					}
				}
			}, MSG_SEND_THREAD_NAME);
			resendThread.start();
			this.isStarted = true;
		}
	}
	
	private void resend() {
		while (true) {
			try {
				// The store is checked only once per resendDurationSeconds (200 s by default), so
				// a failed message can wait that long before its retry.
				if (this.messageStore.getTotal() > 0) {
					this.resendAll();
				}
			} catch (Exception e) {
				log.e("ResendableMessageSender.resend() ", e);
			}
			
			Util.threadSleep(this.getResendDurationSeconds() * 1000);
		}
	}
	
	/**
	 * Pulls batches until a send fails or a batch comes back short. For example, with batchSize 50
	 * and 120 stored, the batches are 50, 50, then 20, and 20 < 50 ends the loop.
	 */
	private void resendAll() {
		while (true) {
			Map<String, String> msgs = this.messageStore.getByCount(this.getBatchSize());
			this.resend(msgs);
			
			// Stops on error, so the rest of the store waits a full interval instead of being sent
			// to a failing endpoint.
			if (this.hasError()) {
				break;
			}
			if (msgs == null || msgs.size() < this.getBatchSize()) {
				break;
			}
		}
	}
	
	private void resend(Map<String, String> msgs) {
		if (msgs == null) {
			return;
		}
		
		for (Map.Entry<String, String> entry : msgs.entrySet()) {
			try {
				this.messageSender.send(entry.getValue());
				// A message is removed only after its send succeeds, so failed messages stay
				// stored for the next pass.
				this.messageStore.remove(entry.getKey());
				if (this.hasError()) {
					this.onRecover(entry.getValue());
				}
			} catch (Exception e) {
				log.w("ResendableMessageSender.resend(Map)", e);
				// Only the failure that starts an error period ends the batch early. If hasError
				// is already set, the loop keeps trying the remaining entries.
				if (!this.hasError()) {
					this.onError(entry.getValue(), e);
					return;
				}
			}
		}
	}
	
	private void saveForResend(String msg) {
		this.messageStore.add(msg);
	}
	
	/**
	 * Synchronized so that the caller thread and the retry thread see the same flag value.
	 */
	private synchronized boolean hasError() {
		return hasError;
	}
	
	/**
	 * Checking and setting the flag under the lock makes onError fire once per error period, even
	 * when both threads fail together.
	 */
	private synchronized void onError(String message, Exception e) {
		if (!hasError) {
			hasError = true;
			if (this.eventListener != null) {
				this.eventListener.onError(message, e);
			}
		}
	}
	
	private synchronized void onRecover(String message) {
		if (hasError) {
			hasError = false;
			if (this.eventListener != null) {
				this.eventListener.onRecover(message);
			}
		}
	}
	
	public IResendableMessageSenderEventListener getEventListener() {
		return eventListener;
	}
	
	public void setEventListener(IResendableMessageSenderEventListener eventListener) {
		this.eventListener = eventListener;
	}
	
	public int getBatchSize() {
		return batchSize;
	}
	
	public void setBatchSize(int batchSize) {
		// Non-positive values fall back to the defaults here and in setResendDurationSeconds.
		this.batchSize = (batchSize <= 0) ? DEFAULT_BATCH_SIZE : batchSize;
	}
	
	public int getResendDurationSeconds() {
		return resendDurationSeconds;
	}
	
	public void setResendDurationSeconds(int resendDuration) {
		this.resendDurationSeconds = (resendDuration <= 0) ? DEFAULT_RESEND_DURATION_SECONDS : resendDuration;
	}
}
