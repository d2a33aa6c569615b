package org.velberia.com;

import android.app.Application;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.fenredor.data.client.whalesdk.WhaleSDKFactory;

/**
 * Starts the SDKs the game carries: AdjApplication calls initXGData from attachBaseContext and
 * initAdjust from onCreate.
 */
public class SDKHandler {
	private static final String ADJUST_APP_TOKEN = "sk10467";

	public static void initXGData(Context context) {
		WhaleSDKFactory.instance().init(context);
	}

	public static void initAdjust(Application application) {
		Adjust.onCreate(new AdjustConfig(application, ADJUST_APP_TOKEN, AdjustConfig.ENVIRONMENT_PRODUCTION));
	}
}
