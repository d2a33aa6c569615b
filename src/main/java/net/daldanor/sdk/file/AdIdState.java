package net.daldanor.sdk.file;

/**
 * Whether the advertising id can be fetched: Play services' ad-id client must be in the app.
 */
public final class AdIdState {

	public static boolean isEnabled() {
		try {
			Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
