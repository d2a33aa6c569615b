package net.daldanor.sdk.file;

import android.util.Log;

/**
 * SDK log output. Debug lines need the debug flag, which the init reply can turn on; info and
 * warn lines need logging or debug on; errors are always written.
 */
public final class Logger {

	public static void setDebugEnabled(boolean enabled) {
		Constants.DEBUG_ENABLED = enabled;
	}

	public static void debug(String tag, String message) {
		if (Constants.DEBUG_ENABLED) {
			Log.d(tag, message);
		}
	}

	public static void info(String tag, String message) {
		if (Constants.LOGGING_ENABLED || Constants.DEBUG_ENABLED) {
			Log.i(tag, message);
		}
	}

	public static void warn(String tag, String message) {
		if (Constants.LOGGING_ENABLED || Constants.DEBUG_ENABLED) {
			Log.w(tag, message);
		}
	}

	public static void error(String tag, String message, Throwable error) {
		Log.e(tag, message, error);
	}
}
