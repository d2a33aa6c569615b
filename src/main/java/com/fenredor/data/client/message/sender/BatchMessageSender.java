/*
 * Collects messages and sends them as JSON array batches through a wrapped sender. The first
 * non-empty send() starts two threads, and send() itself only enqueues. One thread moves queued
 * messages into the message store. The other polls the store every sleepDurationSeconds: it sends
 * full batches of batchSize, and it sends whatever remains once sendDurationSeconds have passed
 * since the last batch. The shared state is the queue, the store and lastTime.
 */
package com.fenredor.data.client.message.sender;

import android.text.TextUtils;

import com.fenredor.data.client.message.IBatchMessageBuilder;
import com.fenredor.data.client.message.IMessageSender;
import com.fenredor.data.client.message.IMessageStore;
import com.fenredor.data.client.message.builder.DefaultBatchMessageBuilder;
import com.fenredor.data.client.utils.Logger;
import com.fenredor.data.client.utils.Util;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class BatchMessageSender implements IMessageSender {
	private static final int DEFAULT_BATCH_SIZE = 50;
	private static final int DEFAULT_SEND_DURATION_SECONDS = 10;
	private static final int DEFAULT_SLEEP_DURATION_SECONDS = 2;
	private static final String QUEUE_2_TABLE = "queue_to_table_thread";
	private static final String SEND_FROM_TABLE = "send_from_table_thread";
	
	private static final Logger log = new Logger(BatchMessageSender.class.getName());
	private LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
	/**
	 * Time of the last batch attempt. batchSend on the sending thread sets it, and sendFromTable
	 * compares against it.
	 */
	private long lastTime = System.currentTimeMillis();
	private boolean isStarted = false;
	
	private IMessageSender messageSender = null;
	private IMessageStore messageStore = null;
	private IBatchMessageBuilder batchMessageBuilder = new DefaultBatchMessageBuilder();
	
	private int batchSize = DEFAULT_BATCH_SIZE;
	private int sendDurationSeconds = DEFAULT_SEND_DURATION_SECONDS;
	private int sleepDurationSeconds = DEFAULT_SLEEP_DURATION_SECONDS;
	
	public BatchMessageSender(IMessageSender messageSender, IMessageStore messageStore) {
		this.messageSender = messageSender;
		this.messageStore = messageStore;
	}
	
	@Override
	public void send(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			if (this.messageSender == null) {
				throw new RuntimeException("messageSender in BatchMessageSender is null.");
			}
			if (this.messageStore == null) {
				throw new RuntimeException("messageStore in BatchMessageSender is null.");
			}
			// Threads start only after both null checks pass, so a misconfigured sender throws
			// before any thread exists.
			this.startThread();
			
			this.queue.offer(msg);
		}
	}
	
	/**
	 * Being synchronized with the isStarted flag means concurrent first calls start the two
	 * threads only once.
	 */
	private synchronized void startThread() {
		if (!this.isStarted) {
			Thread readThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						queue2Table();
					} catch (Throwable t) {
						log.e("BatchMessageSender.readThread.run()", t);
					}
				}
			}, QUEUE_2_TABLE);
			readThread.start();
			
			Thread writeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						sendFromTable();
					} catch (Throwable t) {
						log.e("BatchMessageSender.writeThread.run()", t);
					}
				}
			}, SEND_FROM_TABLE);
			writeThread.start();
			
			this.isStarted = true;
		}
	}
	
	/**
	 * Runs forever on the queue thread, and take blocks until a message arrives. An interrupt ends
	 * the thread through the runtime exception, which the runnable logs.
	 */
	private void queue2Table() {
		while (true) {
			String msg = null;
			try {
				msg = this.queue.take();
			} catch (InterruptedException ie) {
				log.e("BatchMessageSender.queue2Table()", ie);
				throw new RuntimeException(ie);
			}
			
			if (!TextUtils.isEmpty(msg)) {
				this.messageStore.add(msg);
			}
		}
	}
	
	private void sendFromTable() {
		while (true) {
			try {
				Map<String, String> msgs = null;
				long count = 0;
				// Drains full batches first. For example, with batchSize 50 and 120 stored, two
				// batches of 50 go out, and count ends at 20.
				while ((count = this.messageStore.getTotal()) >= this.getBatchSize()) {
					msgs = this.messageStore.getByCount(this.getBatchSize());
					this.batchSend(msgs);
				}
				// The remainder goes out only after sendDurationSeconds without any batch, because
				// each full batch resets lastTime. With defaults, the 20 left over wait about 10
				// s. Math.abs turns a backwards clock step into elapsed time.
				if (count > 0 && Math.abs(System.currentTimeMillis() - this.lastTime) >= (this.getSendDurationSeconds() * 1000)) {
					msgs = this.messageStore.getAll();
					this.batchSend(msgs);
				}
			} catch (Exception e) {
				log.e("BatchMessageSender.sendFromTable()", e);
			}
			
			// The sleep runs after every pass, including after an exception, so a failing store is
			// retried every sleep interval rather than in a tight loop.
			Util.threadSleep(this.getSleepDurationSeconds() * 1000);
		}
	}
	
	/**
	 * Null or empty input still refreshes lastTime through the finally block.
	 */
	private void batchSend(Map<String, String> msgs) {
		try {
			if (msgs == null || msgs.size() == 0) {
				return;
			}
			String batchMsg = this.buildBatchMsg(msgs.values());
			this.messageSender.send(batchMsg);
		} finally {
			if (msgs != null && msgs.size() > 0) {
				this.messageStore.remove(msgs.keySet());
			}
			this.lastTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Returns null for empty input; batchSend returns before calling it in that case.
	 */
	private String buildBatchMsg(Collection<String> msgs) {
		String s = null;
		if (msgs != null && msgs.size() != 0) {
			if (this.batchMessageBuilder == null) {
				throw new RuntimeException("batchMessageBuilder in BatchMessageSender is null.");
			}
			s = this.batchMessageBuilder.buildBatchMessage(msgs);
		}
		return s;
	}
	
	public IBatchMessageBuilder getBatchMessageBuilder() {
		return batchMessageBuilder;
	}
	
	public void setBatchMessageBuilder(IBatchMessageBuilder batchMessageBuilder) {
		this.batchMessageBuilder = batchMessageBuilder;
	}
	
	public int getBatchSize() {
		return batchSize;
	}
	
	public void setBatchSize(int batchSize) {
		// Non-positive values fall back to the defaults, which keeps the batch threshold and the
		// intervals above zero; the other two setters do the same.
		this.batchSize = (batchSize <= 0) ? DEFAULT_BATCH_SIZE : batchSize;
	}
	
	public int getSendDurationSeconds() {
		return sendDurationSeconds;
	}
	
	public void setSendDurationSeconds(int sendDurationSeconds) {
		this.sendDurationSeconds = (sendDurationSeconds <= 0) ? DEFAULT_SEND_DURATION_SECONDS : sendDurationSeconds;
	}
	
	public int getSleepDurationSeconds() {
		return sleepDurationSeconds;
	}
	
	public void setSleepDurationSeconds(int sleepDurationSeconds) {
		this.sleepDurationSeconds = (sleepDurationSeconds <= 0) ? DEFAULT_SLEEP_DURATION_SECONDS : sleepDurationSeconds;
	}
}
