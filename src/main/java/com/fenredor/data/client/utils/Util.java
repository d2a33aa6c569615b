package com.fenredor.data.client.utils;

public class Util {
	/**
	 * An interrupt only ends the sleep early: the worker loops that call this go on with their
	 * next round.
	 */
	public static void threadSleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// woken early
		}
	}
}
