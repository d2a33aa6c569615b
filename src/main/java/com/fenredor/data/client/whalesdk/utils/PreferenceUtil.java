/*
 * Reads and writes single string values in a named SharedPreferences file opened in private mode
 * on each call.
 */
package com.fenredor.data.client.whalesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	
	private PreferenceUtil(){
		
	}
	
public static String getStringFromPreference(Context context, String filename, String key){
		
		// Returns null when the key was never written.
		SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		return prefs.getString(key, null);
		
	}
	
	public static void writeStringToPreference(Context context,String filename, String key, String value){
		// A null value is stored as "", so a later read returns "" rather than null.
		if (value == null) {
			value = "";
		}
		SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);

		SharedPreferences.Editor e = prefs.edit();
		e.putString(key,value);
		// commit() writes synchronously, so a read made after this returns sees the new value.
		e.commit();
	}
	
	
}
