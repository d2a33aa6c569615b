/*
 * Builds the body of one batch: the device and app facts once, with the stored messages nested
 * under them. The facts are read again from WhaleSDKConfig, WhaleSDKEnviroment and the preferences
 * on each call, so a fact that changes shows up in the next batch.
 */
package com.fenredor.data.client.whalesdk.impl;

import android.content.Context;

import com.fenredor.data.client.message.builder.DefaultBatchMessageBuilder;
import com.fenredor.data.client.whalesdk.IWhaleSDK;
import com.fenredor.data.client.whalesdk.utils.JSONUtil;
import com.fenredor.data.client.whalesdk.utils.PreferenceUtil;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One JSON object per batch: the device and app facts, once, and the messages under "content" as
 * DefaultBatchMessageBuilder's array. Facts that are null are left out.
 */
public class BatchMessageBuilder extends DefaultBatchMessageBuilder {
	/**
	 * Used only to read the persisted ad channel id from the preferences.
	 */
	private Context context = null;
	/**
	 * Used only for its version number.
	 */
	private IWhaleSDK whaleSDK = null;
	
	public BatchMessageBuilder(Context context, IWhaleSDK whaleSDK) {
		this.context = context;
		this.whaleSDK = whaleSDK;
	}
	
	/**
	 * Called once for each batch that is sent.
	 */
	@Override
	public String buildBatchMessage(Collection<String> messages) {
		try {
			// The arguments alternate key and value. The parent's text is parsed back into a
			// JSONArray, so content nests as a real array rather than as one quoted string.
			return JSONUtil.buildJSONObject(
					"appId", WhaleSDKConfig.getXGAppId(),
					"channelId", WhaleSDKConfig.getChannelId(),
					"planId", WhaleSDKConfig.getXGPlanId(),
					"buildNumber", WhaleSDKConfig.getXGBuildNumber(),
					"cpsChannel", WhaleSDKConfig.getXGCPSChannel(),
					// Persisted by WhaleSDKConfig under this name.
					"adChannelId", PreferenceUtil.getStringFromPreference(this.context, "xgsdk", "XgAdChannelId"),
					"sdkVersion", WhaleSDKConfig.getSDKVersion(),
					"xgVersion", WhaleSDKConfig.getXGVersion(),
					"dataSdkVersion", this.whaleSDK.getVersion(),
					"gameEngine", WhaleSDKConfig.getGameEngine().name(),
					"xgConfigs", WhaleSDKConfig.getXgConfigs(),
					"persistenceConfigs", WhaleSDKConfig.getPersistenceConfigs(),
					"deviceId", WhaleSDKEnviroment.getXGDeviceId(),
					"imei", WhaleSDKEnviroment.getImei(),
					"mac", WhaleSDKEnviroment.getMac(),
					"uuid", WhaleSDKEnviroment.getUUID(),
					"androidId", WhaleSDKEnviroment.getAndroidId(),
					"advertisingId", WhaleSDKEnviroment.getAdvertisingId(),
					"screenSize", WhaleSDKEnviroment.getScreenSize(),
					"packageName", WhaleSDKEnviroment.getPackageName(),
					"appVersion", WhaleSDKEnviroment.getAppVersion(),
					"appVersionCode", WhaleSDKEnviroment.getAppVersionCode(),
					"content", new JSONArray(super.buildBatchMessage(messages))).toString();
		} catch (JSONException e) {
			// A JSONException, for example when the parent's output is not a valid array, becomes
			// an unchecked exception, so no batch body is returned.
			throw new RuntimeException(e);
		}
	}
}
