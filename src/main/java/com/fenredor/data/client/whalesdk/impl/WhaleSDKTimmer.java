/*
 * Stopwatch that adds up wall-clock milliseconds across pause and resume spans; begin resets and
 * starts it, end pauses it and returns the total, then clears it.
 */
package com.fenredor.data.client.whalesdk.impl;

public class WhaleSDKTimmer {
	private long start = 0, result = 0;
	private boolean running = false;
	
	public long begin() {
		init();
		resume();

		return 0;
	}
	
	private void init() {
		result = 0;
		start = 0;
		running = false;
	}
	
	public long end() {
		pause();

		long result = this.result;
		this.result = 0;
		return result;
	}
	
	public long pause() {
		if (running) {
			result = result + System.currentTimeMillis() - start;
			start = 0;
			running = false;
		}
		return result;
	}
	
	public long resume() {
		if (running == false) {
			start = System.currentTimeMillis();
			running = true;

			return result;
		}else {
			// Resuming while running folds the elapsed span into the total and restarts, so no
			// time is lost.
			pause();
			return resume();
		}
	}
}
