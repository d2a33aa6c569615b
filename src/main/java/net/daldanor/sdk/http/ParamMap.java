/*
 * HashMap created with one key/value pair, used to seed RequestParams.
 */
package net.daldanor.sdk.http;

import java.util.HashMap;

@SuppressWarnings("rawtypes")
final class ParamMap extends HashMap {
	ParamMap(final String key, final String value) {
		super();
		put(key, value);
	}
}
