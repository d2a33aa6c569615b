/*
 * Hands each non-empty message to a wrapped sender on a small thread pool. The caller returns at
 * once, and failures of the wrapped send are only logged on the pool thread.
 */
package com.fenredor.data.client.message.sender;

import android.text.TextUtils;

import com.fenredor.data.client.message.IMessageSender;
import com.fenredor.data.client.utils.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncMessageSender implements IMessageSender {
	private static final Logger log = new Logger(AsyncMessageSender.class.getName());
	private IMessageSender messageSender = null;
	private ThreadPoolExecutor threadPoolExecutor;
	
	public AsyncMessageSender(IMessageSender messageSender) {
		this.messageSender = messageSender;
		// With one core thread, a queue of 100 and at most three threads, extra threads start only
		// after the queue fills. When all three are busy and the queue is full, execute throws
		// RejectedExecutionException to the caller.
		this.threadPoolExecutor = new ThreadPoolExecutor(1, 3, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100));
	}
	
	public void send(final String msg) {
		if (!TextUtils.isEmpty(msg)) {
			if (this.messageSender == null) {
				throw new RuntimeException("messageSender in AsyncMessageSender is null.");
			}
			
			// The null check runs on the caller thread, but delivery errors never reach the
			// caller.
			this.threadPoolExecutor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						messageSender.send(msg);
					} catch (Exception e) {
						log.e("AsyncMessageSender.send()", e);
					}
				}
			});
		}
	}
}
