/*
 * Gathers device and app identifiers once in init and caches them in static fields that the
 * getters return, null until init has run. Each helper catches its own failure, logs a warning and
 * yields null, so one unavailable source does not stop the others. Order in init matters: imei,
 * mac and uuid must be set before the device id is composed from them. The generated UUID lives in
 * the same "xgsdk" preferences store used by the config class, and the advertising id is fetched
 * lazily on a background thread.
 */
package com.fenredor.data.client.whalesdk.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.fenredor.data.client.utils.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

public class WhaleSDKEnviroment {
	private static final Logger logger = new Logger(WhaleSDKEnviroment.class.getName());
	private static final String INIT_ADVERTISINGID_THREAD = "initAdverisingIdThread";
	private static String deviceId = null, screenSize = null,  imei = null, mac = null, uuid = null,
			androidId = null, appVersion = null, appVersionCode = null, packageName = null;
	// Written by the lookup thread and read by other threads.
	private static volatile String advertisingId = null;
	/**
	 * Guarded by the lock of the synchronized getAdvertisingId.
	 */
	private static boolean advertisingIdinited = false;

	private static Context context = null;

	public static void init(Context context) {
		WhaleSDKEnviroment.context = context;

		imei = _getImei(context);
		mac = _getMac(context);
		uuid = _getUUID(context);
		// Depends on imei, mac and uuid being assigned just above.
		deviceId = _getDeviceId();
		packageName = _getPackageName(context);
		appVersion = _getAppVersion(context);
		appVersionCode = _getAppVersionCode(context);
		androidId = _getAndroidId(context);
		screenSize = _getScreenSize(context);
	}

	private static String _getScreenSize(Context context) {
		String result = null;
		try {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// A 1080 by 1920 display gives "1080*1920".
			result = new StringBuilder().append(metrics.widthPixels).append("*").append(metrics.heightPixels).toString();
		} catch (Exception e) {
			logger.w(e.getMessage());
		}
		return result;
	}

	private static String _getAndroidId(Context context) {
		String result = null;

		try {
			result = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			logger.w(e.getMessage());
		}
		return result;
	}
	
	private static String _getAppVersion(Context context) {
		String result = null;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo pinfo = manager.getPackageInfo(context.getPackageName(), 0);
			result = pinfo.versionName;
		} catch (Exception e) {
			logger.w(e.getMessage());
		}
		return result;
	}

	private static String _getAppVersionCode(Context context) {
		String result = null;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo pinfo = manager.getPackageInfo(context.getPackageName(), 0);
			result = String.valueOf(pinfo.versionCode);
		} catch (Exception e) {
			logger.w(e.getMessage());
		}
		return result;
	}

	private static String _getPackageName(Context context) {
		String result = null;
		try {
			result = context.getPackageName();
		} catch (Exception e) {
			logger.w(e.getMessage());
		}
		return result;
	}

	private static String _getAdvertisingId(Context context){
		String result = null;
		try{
			// This call blocks, so it runs on the lookup thread; catching Throwable also covers
			// errors such as a missing library class.
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			if(adInfo != null) result = adInfo.getId();

		} catch (Throwable e) {
			logger.w(e.getMessage());
		}
		return result;
	}

	/**
	 * Picks the first non-empty source: IMEI "123" gives "imei_123", else a MAC gives "mac_" plus
	 * it, else the UUID with no prefix.
	 */
	private static String _getDeviceId() {

		if (! TextUtils.isEmpty(imei)) {
			return "imei_" + imei;
		}
		if (! TextUtils.isEmpty(mac)) {
			return "mac_" + mac;
		}
		return uuid;
	}
	
	private static String _getUUID(Context context) {
		String result = null;
		try {
		    SharedPreferences preference = context.getSharedPreferences("xgsdk", Context.MODE_PRIVATE);
		    result = preference.getString("UUID", null);
		    // Only the first run generates and commits a random UUID; later runs read the same
		    // value back, keeping it stable across launches.
		    if ( result == null) {
		    	result = UUID.randomUUID().toString();
		        SharedPreferences.Editor editor = preference.edit();
		        editor.putString("UUID", result);
		        editor.commit();
		    }
		} catch (Exception e) {
			logger.w(e.getMessage());
		}
		
		return result;
	}

	private static String _getMac(Context context) {
		String result = null;
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null && ! TextUtils.isEmpty(info.getMacAddress())) {
					result = info.getMacAddress();
				}
			} 
		} catch(Exception e) {
			logger.w(e.getMessage());
		}
		
		return result;
	}

	private static String _getImei(Context context) {
		TelephonyManager telephonyManager;
		try {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				String deviceId =  telephonyManager.getDeviceId();

				final String DUMMY_IMEI = "012345678912345";
				final String ZERO_IMEI = "000000000000000";
				// These two fixed values are treated as no IMEI, so the device id falls back to
				// MAC or UUID.
				if (DUMMY_IMEI.equals(deviceId)) {
					return null;
				}
				if (ZERO_IMEI.equals(deviceId)) {
					return null;
				}
				if (! TextUtils.isEmpty(deviceId)) {
					return deviceId;
				}
			}
		} catch (Exception e) {
			logger.w(e.getMessage());
		}
		
		return null;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static String getImei() {
		return imei;
	}

	public static String getMac() {
		return mac;
	}

	public static String getUUID() {
		return uuid;
	}
	
	public static String getScreenSize(){
		return screenSize;
	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static String getAppVersionCode() {
		return appVersionCode;
	}

	public static String getPackageName() {
		return packageName;
	}

	/**
	 * The first call starts a one-shot lookup and returns without waiting, so early calls usually
	 * get null; later calls return the thread's result once it is written.
	 */
	public synchronized static String getAdvertisingId(){
		try{
			if(!advertisingIdinited) {
				try {
					Thread initAdverisingIdThread = new Thread(new Runnable() {
						@Override
						public void run() {
							advertisingId = _getAdvertisingId(context);
						}
					}, INIT_ADVERTISINGID_THREAD);
					initAdverisingIdThread.start();
				} catch(Throwable t){
					logger.w(t.getMessage());
				} finally {
					// Set even when starting the thread fails, so the lookup is never retried and
					// the id then stays null.
					advertisingIdinited = true;
				}
			}
		} catch(Throwable e){
			logger.w(e.getMessage());
		}
		return advertisingId;
	}

	public static String getAndroidId(){
		return androidId;
	}

	public static String getXGDeviceId(){
		return deviceId;
	}
}
