package com.fenredor.data.client.utils;

import android.util.Log;

/**
 * Writes to the Android log under the tag given, usually the class name.
 */
public class Logger {
	private String name = null;
	
	public Logger(String name) {
		this.name = name;
	}
	
	public void i(String msg) {
		Log.i(name, String.valueOf(msg));
	}
	
	public void w(String msg) {
		Log.w(name, String.valueOf(msg));
	}
	
	public void w(String msg, Throwable t) {
		Log.w(name, String.valueOf(msg), t);
	}
	
	public void e(String msg) {
		Log.e(name, String.valueOf(msg));
	}
	
	public void e(String msg, Throwable t) {
		Log.e(name, String.valueOf(msg), t);
	}
}
