/*
 * Page-script entry points that log each call and forward it unchanged to the OrcaUnity singleton,
 * returning its result where there is one. Any exception handling is left to OrcaUnity.
 */
package net.daldanor.sdk.unity;

import net.daldanor.sdk.file.Logger;

public class OrcaWebViewPlugin {

	private final String logTag = "[ORCA] " + this.getClass().getSimpleName();

	public static final String JSI_NAME = "OrcaUnity";

	/**
	 * On API 17 and later, page JavaScript can call only the methods that carry this annotation,
	 * so any new entry point needs it too.
	 */
	@android.webkit.JavascriptInterface
	public int checkRecommendPage(String sceneId) {
		Logger.debug(logTag, "Called checkRecommendPage From Unity-WebView");
		return OrcaUnity.getInstance().checkRecommendPage(sceneId);
	}

	@android.webkit.JavascriptInterface
	public int getCreativeType(String sceneId) {
		Logger.debug(logTag, "Called getCreativeType From Unity-WebView");
		return OrcaUnity.getInstance().getCreativeType(sceneId);
	}
	
	@android.webkit.JavascriptInterface
	public void getRecommendPage(String sceneId, String level, String exp, String chara){
		Logger.debug(logTag, "Called getRecommendPage From Unity-WebView");
		OrcaUnity.getInstance().getRecommendPage(sceneId, level, exp, chara);
	}

	@android.webkit.JavascriptInterface
	public void setCallbackObject(String callbackObject) {
		Logger.debug(logTag, "Called setCallbackObject From Unity-WebView");
		OrcaUnity.getInstance().setCallbackObjectName(callbackObject);

	}

	@android.webkit.JavascriptInterface
	public void showRecommendPage(String sceneId, int variant, String optional) {
		Logger.debug(logTag, "Called showRecommendPage From Unity-WebView");
		OrcaUnity.getInstance().showRecommendPage(sceneId, variant, optional);
	}

}
