/*
 * The game's whole interface to the SDK: lifecycle calls, account and role calls, and one call for
 * each kind of game fact. Each fact goes in as one of the holder classes, such as PayInfo or
 * MissionInfo.
 */
package com.fenredor.data.client.whalesdk;

import android.content.Context;

import java.util.Map;

/**
 * What the game calls: each call becomes a message for the data server.
 */
public interface IWhaleSDK {
	/**
	 * The context is the Android app context the SDK works with.
	 */
	void init(Context context);
	
	void onDeviceConnect();
	
	void onAccountLogin(String accountId);
	
	void onAccountLogout();
	
	RoleInfo getRole();
	
	void onRoleLogin(RoleInfo role);
	
	void onRoleLogout();
	
	void onResume();
	
	void onPause();
	
	void onRoleLevelUp(String roleLevel);
	
	void onPayFinish(PayInfo payInfo);
	
	void onMissionBegin(MissionInfo missionInfo);
	
	void onMissionSuccess(MissionInfo missionInfo);
	
	void onMissionFail(MissionInfo missionInfo);
	
	void onEvent(EventInfo eventInfo);
	
	void onEvent(String eventId, String eventDesc);
	
	/**
	 * Every message the sender chain handles carries this value under accountId.
	 */
	String getAccountId();
	
	/**
	 * Every message carries this value under onlineSessionId, not under a name of its own.
	 */
	String getAuthToken();
	
	/**
	 * Every batch carries this value as dataSdkVersion.
	 */
	String getVersion();
	
	void ping(String host);
	
	void onCustomMsg(String msgType, Map<String, String> msgBody);
	
	void onVirtualCurrencyGain(VirtualCurrencyGainInfo virtualCurrencyGainInfo);
	
	void onVirtualCurrencyGainForPurchased(VirtualCurrencyInfo virtualCurrencyInfo, String tradeNo);
	
	void onVirtualCurrencyConsume(VirtualCurrencyConsumeInfo virtualCurrencyConsumeInfo);
	
	void onItemGain(ItemGainInfo itemGainInfo);
	
	void onItemConsume(ItemConsumeInfo itemConsumeInfo);
	
	void onGameLoadResource();
	
	void onGameLoadConfig();
	
	void onOpenAnnouncement();
	
	void onCloseAnnouncement();
	
	void onNewUserMission();
	
	void onPrivateFunCodeUse(FunCodeInfo funCodeInfo);
	
	void onPublicFunCodeUse(FunCodeInfo funCodeInfo);
	
	void destroy();
}
