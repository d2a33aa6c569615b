package com.fenredor.data.client.whalesdk.impl;

import android.content.Context;

import com.fenredor.data.client.message.IMessageSender;
import com.fenredor.data.client.utils.Logger;
import com.fenredor.data.client.whalesdk.IAutoReporter;
import com.fenredor.data.client.whalesdk.utils.JSONUtil;

import org.json.JSONObject;

/**
 * The one report init() makes: a "device.info" message with the device facts WhaleSDKEnviroment
 * read. Facts that are null are left out.
 */
public class DefaultAutoReporter implements IAutoReporter {
	private static final Logger logger = new Logger(DefaultAutoReporter.class.getName());
	
	private Context context = null;
	private IMessageSender messageSender = null;
	
	public DefaultAutoReporter(Context context, IMessageSender messageSender) {
		this.context = context;
		this.messageSender = messageSender;
	}
	
	@Override
	public void report() {
		try {
			JSONObject report = JSONUtil.buildJSONObject("msgType", "device.info",
					"deviceId", WhaleSDKEnviroment.getXGDeviceId(),
					"imei", WhaleSDKEnviroment.getImei(),
					"mac", WhaleSDKEnviroment.getMac(),
					"uuid", WhaleSDKEnviroment.getUUID(),
					"androidId", WhaleSDKEnviroment.getAndroidId(),
					// The first call starts the advertising id lookup; later batches carry it.
					"advertisingId", WhaleSDKEnviroment.getAdvertisingId(),
					"screenSize", WhaleSDKEnviroment.getScreenSize(),
					"packageName", WhaleSDKEnviroment.getPackageName(),
					"appVersion", WhaleSDKEnviroment.getAppVersion(),
					"appVersionCode", WhaleSDKEnviroment.getAppVersionCode());
			this.messageSender.send(report.toString());
		} catch (Exception e) {
			logger.e("error in DefaultAutoReporter.report()", e);
		}
	}
}
