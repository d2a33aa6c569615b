package net.daldanor.sdk.bridge;

/**
 * Operations an engine binding calls on the SDK. The second showFloatIcon overload is the same
 * call without the offsetX and offsetY placement values.
 */
public interface SdkBridge {
	void configure(String appKey, String userId);
	void configureFirstStart(String appKey, String userId);
	int checkRecommendPage(String sceneId);
	void showRecommendPage(String appKey, int variant, String className);
	int getCreativeType(String sceneId);
	void getRecommendPage(String sceneId, String tag1, String tag2, String domainId);
	void pause();

	void resume();

	void setCallbackObjectName(String name);

	void showFloatIcon(String appkey, String deviceid, String adid, String memo, String imgsrc, String callback, int offsetX, int offsetY);
	void showFloatIcon(String appkey, String deviceid, String adid, String memo, String imgsrc, String callback);
}
