// Stand-in for the Adjust attribution SDK (not to be had here): it takes the app's settings and
// logs the start; it tracks nothing and talks to no server.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
	public static void onCreate(AdjustConfig config) {
		Log.i("Adjust", "started for " + config.appToken + " (" + config.environment + ")");
	}
}
