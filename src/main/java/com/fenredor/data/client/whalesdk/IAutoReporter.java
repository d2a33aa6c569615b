package com.fenredor.data.client.whalesdk;

/**
 * The report init() makes by itself.
 */
public interface IAutoReporter {
	void report();
}
