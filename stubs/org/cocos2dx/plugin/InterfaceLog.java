// Stand-in for the Cocos2d-x plug-in base class (the engine is not to be had here): a tagged
// log that writes only while debug mode is on.
package org.cocos2dx.plugin;

import android.util.Log;

public class InterfaceLog {
	private boolean mDebug = false;
	private String mLogTag = "PluginX";

	public void setDebugMode(boolean debug) {
		mDebug = debug;
	}

	public void setLogTag(String tag) {
		mLogTag = tag;
	}

	public void LogW(String msg) {
		if (mDebug) {
			Log.w(mLogTag, msg);
		}
	}
}
