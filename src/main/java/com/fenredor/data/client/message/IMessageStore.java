/*
 * Declares a store of message strings under string keys, read whole or in limited batches and
 * removed by key.
 */
package com.fenredor.data.client.message;

import java.util.Map;
import java.util.Set;

public interface IMessageStore {
	void add(String msg);
	
	Map<String, String> getAll();
	
	Map<String, String> getByCount(long batchSize);
	
	long getTotal();
	
	void remove(String key);
	
	void remove(Set<String> keys);
}
