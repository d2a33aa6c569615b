package net.daldanor.sdk.bridge;

/**
 * Operations an engine binding calls on the SDK. The second showFloatIcon overload is the same
 * call without the initIconX and initIconY start coordinates.
 */
public interface SdkBridge {
	void configure(String clientId, String appId);
	void configureFirstStart(String clientId, String appId);
	int checkRecommendPage(String sceneId);
	void showRecommendPage(String sceneId, int variant, String optional);
	int getCreativeType(String sceneId);
	void getRecommendPage(String sceneId, String level, String exp, String chara);
	void pause();

	void resume();

	void setCallbackObjectName(String name);

	void showFloatIcon(String pageId, String sceneId, String level, String exp, String chara, String optional, int initIconX, int initIconY);
	void showFloatIcon(String pageId, String sceneId, String level, String exp, String chara, String optional);
}
