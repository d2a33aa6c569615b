/*
 * Loads key/value settings from a properties file in the app's assets into a static Properties
 * table and serves them through static getters. loadFromConfig must run first: it records the
 * Context, reloads the table, builds the map of "xg"-prefixed keys not in the exclusion list, and
 * copies XgAdChannelId and every "pxg"-prefixed entry into the "xgsdk" SharedPreferences store.
 * getPersistenceConfigs reads "pxg" entries back from that store, so values persisted by an
 * earlier load remain after a later config drops them. URL getters fall back to built-in defaults
 * when a key is missing or empty; the other getters return null instead.
 */
package com.fenredor.data.client.whalesdk.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenredor.data.client.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class WhaleSDKConfig {
	private static final Logger logger = new Logger(WhaleSDKConfig.class.getName());

	private final static String SDK_CONFIG_FILE = "sdk_config.properties";
	/**
	 * Orientation value meaning landscape; it is also the default, so a config without
	 * XgOrientation counts as landscape.
	 */
	private final static String ORIENTATITION_LANDSCAPE = "1";
	public final static int PAY_MIN_DURATION_SECONDS = 2;

	private final static String XGSDK_VERSION = "2.0";
	private final static  String CONFIG_KEY_SDK_VERSION = "sdkVersion";
	private final static  String CONFIG_KEY_XG_APP_ID = "XgAppId";
	private final static  String CONFIG_KEY_XG_APP_KEY = "XgAppKey";
	private final static  String CONFIG_KEY_XG_AUTH_URL = "XgAuthUrl";
	private final static  String CONFIG_KEY_XG_RECHARGE_URL = "XgRechargeUrl";
	private final static  String CONFIG_KEY_XG_DATA_URL = "XgDataUrl";
	private final static  String CONFIG_KEY_XG_PLAN_ID = "XgPlanId";
	private final static  String CONFIG_KEY_STRATEGY_SERVER_URL = "DataReportStrategyServerUrl";
	private final static  String CONFIG_KEY_XG_BUILD_NUMBER = "XgBuildNumber";
	private final static  String CONFIG_KEY_XG_CPS_CHANNEL = "XgCpsChannel";
	private final static  String CONFIG_KEY_CHANNEL_ID = "ChannelId";
	private final static  String CONFIG_KEY_XG_PORTAL_URL = "XgPortalUrl";
	private final static  String CONFIG_KEY_XG_AD_CHANNEL_ID = "XgAdChannelId";
	private final static  String CONFIG_KEY_XG_ORIENTATITION = "XgOrientation";

	private final static String DEFAULT_RECHARGE_URL = "http://pay.example";
	private final static String DEFAULT_AUTH_URL = "http://auth.example";
	private final static String DEFAULT_DATA_URL = "http://data.example";
	private final static String DEFAULT_PORTAL_URL = "http://portal.example";
	private final static String DEFAULT_STRATEGY_SERVER_URL = "http://10.20.80.247:7071/strategy/service/config.do";

	/**
	 * Filled only by loadFromConfig and read under the class lock by the synchronized accessors.
	 */
	private static Properties sConfigProperties = new Properties();
	/**
	 * Stays null until loadFromConfig gets past loading the file, so getXgConfigs returns null
	 * before that.
	 */
	private static Map<String, String> toSendXgConfigs = null;	//会传递给后台的配置
	/**
	 * Matched by exact, case-sensitive name in getToSendXgConfigs.
	 */
	private static List<String> noSendKeys = new ArrayList<String>(); //不传后台的配置

	/**
	 * Set by loadFromConfig; both persistence paths call getSharedPreferences on it, so they need
	 * a load first.
	 */
	private static Context context = null;

	static{
		noSendKeys.add(CONFIG_KEY_XG_APP_ID);
		noSendKeys.add(CONFIG_KEY_XG_APP_KEY);
		noSendKeys.add(CONFIG_KEY_XG_AUTH_URL);
		noSendKeys.add(CONFIG_KEY_XG_RECHARGE_URL);
		noSendKeys.add(CONFIG_KEY_XG_DATA_URL);
		noSendKeys.add(CONFIG_KEY_XG_BUILD_NUMBER);
		noSendKeys.add(CONFIG_KEY_XG_PLAN_ID);
		noSendKeys.add(CONFIG_KEY_XG_PORTAL_URL);
		noSendKeys.add(CONFIG_KEY_XG_ORIENTATITION);
		noSendKeys.add(CONFIG_KEY_XG_AD_CHANNEL_ID);
	}

	public enum GAME_ENGINE {
		ANDROID, UNITY3D, COCOS2DX,
	}

	private static GAME_ENGINE sGameEngine = GAME_ENGINE.ANDROID;

	public static GAME_ENGINE getGameEngine() {
		return sGameEngine;
	}

	public static void setGameEngine(GAME_ENGINE engine) {
		// Null is ignored, so the engine can be changed but never cleared.
		if (engine != null && engine != sGameEngine) {
			sGameEngine = engine;
		}
	}

	public static String getXGAppId() {
		return getValue(CONFIG_KEY_XG_APP_ID);
	}

	public static String getXGAppKey() {
		return getValue(CONFIG_KEY_XG_APP_KEY);
	}

	public static String getXGRechargeUrl() {
		return getValue(CONFIG_KEY_XG_RECHARGE_URL, DEFAULT_RECHARGE_URL);
	}

	public static String getXGAuthUrl() {
		return getValue(CONFIG_KEY_XG_AUTH_URL, DEFAULT_AUTH_URL);
	}

	public static String getXGDataUrl() {
		return getValue(CONFIG_KEY_XG_DATA_URL, DEFAULT_DATA_URL);
	}

	public static String getXGPortalUrl() {
		return getValue(CONFIG_KEY_XG_PORTAL_URL, DEFAULT_PORTAL_URL);
	}

	public static String getStrategyServerUrl() {
		return getValue(CONFIG_KEY_STRATEGY_SERVER_URL, DEFAULT_STRATEGY_SERVER_URL);
	}

	public static String getXGPlanId() {
		return getValue(CONFIG_KEY_XG_PLAN_ID);
	}

	public static String getXGBuildNumber() {
		return getValue(CONFIG_KEY_XG_BUILD_NUMBER);
	}

	public static String getXGCPSChannel() {
		return getValue(CONFIG_KEY_XG_CPS_CHANNEL);
	}

	public static String getSDKVersion() {
		return getValue(CONFIG_KEY_SDK_VERSION);
	}

	public static String getXGVersion() {
		return XGSDK_VERSION;
	}

	public static String getChannelId() {
		return getValue(CONFIG_KEY_CHANNEL_ID);
	}

	public static boolean isLandspcape() {
		// Missing or empty orientation becomes "1" and yields true; any other value, such as "0",
		// yields false.
		return TextUtils.equals(
			getValue(CONFIG_KEY_XG_ORIENTATITION, ORIENTATITION_LANDSCAPE),
				ORIENTATITION_LANDSCAPE);
	}

	public static void loadFromConfig(Context context) {
		try {
			// Stored before persistenceParams, which needs it to reach SharedPreferences.
			WhaleSDKConfig.context = context;

			// Clearing first means a reload keeps no keys from a previous file.
			sConfigProperties.clear();
			// A missing asset throws IOException here, which is rethrown unchecked below.
			try (InputStream in = context.getAssets().open(SDK_CONFIG_FILE)) {
				sConfigProperties.load(in);
			}
			// Must follow the load, since both derived steps read the freshly filled table.
			toSendXgConfigs = getToSendXgConfigs();
			persistenceParams();
		} catch (IOException e) {
			String errorInfo = "failed to load config properties from " + SDK_CONFIG_FILE;
			logger.e(errorInfo, e);
			throw new RuntimeException(errorInfo, e);
		}
		// 判断是否成功读取到XgAppId等重要参数
		if (TextUtils.isEmpty(getXGAppId())) {
			String errorInfo = "can not find " + CONFIG_KEY_XG_APP_ID;
			logger.e(errorInfo);
			throw new RuntimeException(errorInfo);
		}
		logger.i("XgAppId is " + getXGAppId());
	}

	private static void persistenceParams(){
		Map<String, String> params = getPersistenceConfigsFromConfigFile();
		persistenceParams(params);
	}

	private static void persistenceParams(Map<String, String> params){
		if(params != null){
			for(String key : params.keySet()){
				// Null keys are skipped; values are passed on as they are.
				if(key != null) persistenceParam(key, params.get(key));
			}
		}
	}

	/**
	 * Any casing of xgadchannelid is stored under the canonical name "XgAdChannelId"; "pxg" keys
	 * keep their own spelling, so "PxgFoo" is stored as "PxgFoo".
	 */
	private static synchronized Map<String, String> getPersistenceConfigsFromConfigFile(){
		Map<String, String> result = new HashMap<>();
		Set<Object> keys = sConfigProperties.keySet();
		for (Object key : keys) {
			String keyStr = key.toString();
			//如果配置文件有XgAdChannelId则立即更新
			if(keyStr.toLowerCase().equals("xgadchannelid")) result.put("XgAdChannelId", getValue(keyStr));

			//获取pxg参数
			if (keyStr.toLowerCase().startsWith("pxg")) {
				result.put(keyStr, getValue(keyStr));
			}
		}
		return result;
	}

	private static void persistenceParam(String key, String value){
		SharedPreferences preference = context.getSharedPreferences("xgsdk", Context.MODE_PRIVATE);
		String oldValue = preference.getString(key, null);
		// Writes only when the stored value differs, and commit writes synchronously on the
		// calling thread.
		if(oldValue == null || !oldValue.equals(value)){
			SharedPreferences.Editor editor = preference.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	public static Map<String, String> getPersistenceConfigs(){
		Map<String, String> result = new HashMap<>();
		SharedPreferences preference = context.getSharedPreferences("xgsdk", Context.MODE_PRIVATE);
		Map<String, ?> params = preference.getAll();
		Set<String> keys = params.keySet();
		for(String key : keys){
			// Only "pxg" keys come back here, so the persisted XgAdChannelId is not part of this
			// result.
			if(key != null && key.toLowerCase().startsWith("pxg")){
				Object value = params.get(key);
				if(value != null) result.put(key, value.toString());
			}
		}
		return result;
	}

	private static synchronized String getValue(String key) {
		// Unlike the two-argument form, an empty value is returned as it is rather than replaced.
		return key == null ? null : sConfigProperties.getProperty(key);
	}

	/**
	 * A null key returns null even when a default is given; an empty value yields the default, so
	 * XgAuthUrl set to an empty string gives DEFAULT_AUTH_URL.
	 */
	public static synchronized String getValue(String key, String defaultValue) {
		String result = null;
		if(key != null) {
			result = defaultValue;
			String value = sConfigProperties.getProperty(key);
			if(!TextUtils.isEmpty(value)) result = value;
		}
		return result;
	}

	private static synchronized Map<String, String> getToSendXgConfigs(){
		Map<String, String> result = new HashMap<>();
		Set<Object> keys = sConfigProperties.keySet();
		for (Object key : keys) {
			if (key != null) {
				String keyStr = key.toString();
				// The prefix test ignores case but the exclusion does not: XgCpsChannel is sent,
				// XgAppId is not, and ChannelId or sdkVersion lack the prefix and are not sent.
				if (keyStr.toLowerCase().startsWith("xg") && !noSendKeys.contains(keyStr)) {
					result.put(keyStr, getValue(keyStr));
				}
			}
		}
		return result;
	}

	public static synchronized Map<String, String> getXgConfigs(){
		// Returns the stored map itself, so callers see the same instance on every call.
		return toSendXgConfigs;
	}
}
