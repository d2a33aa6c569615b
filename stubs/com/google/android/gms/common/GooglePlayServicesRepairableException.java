// Stand-in for Google Play services (not to be had here): thrown when Play services need repair.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
	public GooglePlayServicesRepairableException(int errorCode, String message) {
		super(message + ": " + errorCode);
	}
}
