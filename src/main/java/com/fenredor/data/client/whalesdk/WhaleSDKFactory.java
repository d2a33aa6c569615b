package com.fenredor.data.client.whalesdk;

import com.fenredor.data.client.whalesdk.impl.WhaleSDK;

/**
 * The game's way to the analytics SDK: always the same instance.
 */
public class WhaleSDKFactory {
	public static synchronized IWhaleSDK instance() {
		return WhaleSDK.instance();
	}
}
