/*
 * A single shared object turns game lifecycle and player actions into JSON messages and passes
 * their text to a message sender. Covered actions are device connect, account and role login,
 * missions, payments, currency, items, fun codes and custom events. Each message has a msgType and
 * usually the current role. init() must run first. It loads config and environment, then wires a
 * heartbeat, the message sender and an auto reporter, and send() drops every message until that
 * succeeds. Shared state is the current account, session token, role and one timer per running
 * mission id. Most entry points log exceptions instead of throwing them.
 */
package com.fenredor.data.client.whalesdk.impl;

import android.content.Context;
import android.text.TextUtils;

import com.fenredor.data.client.message.IMessageSender;
import com.fenredor.data.client.utils.Logger;
import com.fenredor.data.client.whalesdk.EventInfo;
import com.fenredor.data.client.whalesdk.FunCodeInfo;
import com.fenredor.data.client.whalesdk.IAutoReporter;
import com.fenredor.data.client.whalesdk.IMessageSenderBuilder;
import com.fenredor.data.client.whalesdk.IWhaleSDK;
import com.fenredor.data.client.whalesdk.ItemConsumeInfo;
import com.fenredor.data.client.whalesdk.ItemGainInfo;
import com.fenredor.data.client.whalesdk.MissionInfo;
import com.fenredor.data.client.whalesdk.PayInfo;
import com.fenredor.data.client.whalesdk.RoleInfo;
import com.fenredor.data.client.whalesdk.VirtualCurrencyConsumeInfo;
import com.fenredor.data.client.whalesdk.VirtualCurrencyGainInfo;
import com.fenredor.data.client.whalesdk.VirtualCurrencyInfo;
import com.fenredor.data.client.whalesdk.utils.JSONUtil;
import com.fenredor.data.client.whalesdk.utils.NetworkDelay;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WhaleSDK implements IWhaleSDK {

	private static final Logger logger = new Logger(WhaleSDK.class.getName());

	/**
	 * Returned unchanged by getVersion().
	 */
	private static final String VERSION = "0.2.0";

	/** 单例 */
	private static WhaleSDK dataSDK = null;

	/**
	 * Becomes true only after every init step has succeeded, so a failed init leaves it false and
	 * a later init() call retries from the start. send(), onResume() and onPause() read it, and
	 * destroy() resets it.
	 */
	private boolean inited = false;

	/** applicatin context */
	private Context context = null;

	/** 心跳功能 */
	private Heartbeat heartbeat = null;

	/** 自动上报 */
	private IAutoReporter autoReporter = null;

	/** MessageSender 创建器 */
	private IMessageSenderBuilder messageSenderBuilder = null;

	/** MessageSender 消息发送器 */
	private IMessageSender messageSender = null;

	/** 当前登录的渠道账号ID */
	private String accountId = null;

	/** 当前会话的认证token，账号登录时生成 */
	private String authToken = null;

	/** 当前登录的角色信息 */
	private RoleInfo role = null;

	/** 计时器 */
	private Map<String, WhaleSDKTimmer> timmers = new HashMap<String, WhaleSDKTimmer>();

	/**
	 * Creates the object on the first call and returns that same object on every later call.
	 */
	public static WhaleSDK instance() {
		if (dataSDK == null) {
			dataSDK = new WhaleSDK();
		}
		return dataSDK;
	}

	/**
	 * Protected, so code outside this package and its subclasses gets the object through
	 * instance().
	 */
	protected WhaleSDK() {

	}

	/**
	 * 初始化
	 */
	@Override
	public synchronized void init(Context context) {
		// Once init has succeeded, further calls do nothing, even with a different Context.
		if (!inited) {
			try {
				this.context = context;

				initConfig(context);

				initEnviroment(context);

				// The heartbeat must exist before the sender, because the builder takes it. The
				// sender is then handed back to the heartbeat, so setMessageSender must come after
				// initMessageSender.
				heartbeat = new Heartbeat(this);

				initMessageSender(context, heartbeat);

				heartbeat.setMessageSender(messageSender);

				// The auto reporter is given messageSender, so it must be created after
				// initMessageSender.
				initAutoReporter(context);

				// The flag is set before the auto report runs. If report() throws, the error is
				// logged but the SDK stays initialized.
				inited = true;

				autoReport();
			} catch (Exception e) {
				logger.e("error in WhaleSDK.init()", e);
			}
		}
	}

	private void autoReport() {
		if (autoReporter != null) {
			autoReporter.report();
		}
	}

	private void initAutoReporter(Context context) {
		autoReporter = new DefaultAutoReporter(context, messageSender);
	}

	/**
	 * The builder is kept in a field so that destroy() can call destory() on it later.
	 */
	private void initMessageSender(Context context, Heartbeat heartbeat) {
		messageSenderBuilder = new DefaultMessageSenderBuilder(context,
				heartbeat, this);
		messageSender = messageSenderBuilder.build();
	}

	private void initEnviroment(Context context) {
		WhaleSDKEnviroment.init(context);
	}

	private void initConfig(Context context) {
		WhaleSDKConfig.loadFromConfig(context);
	}

	/**
	 * 设备连接服务器
	 */
	@Override
	public void onDeviceConnect() {
		try {
			// Two messages go out: a device.connect message, then a custom event through
			// onEvent(String, String). Before init both are dropped.
			JSONObject connectEvent = JSONUtil.buildJSONObject("msgType",
					"device.connect");
			send(connectEvent);

			onEvent("whalesdk.device.connect", "设备连接服务器");
		} catch (Exception e) {
			logger.e("error in WhaleSDK.onDeviceConnect()", e);
		}
	}

	/**
	 * 发送消息
	 */
	private void send(JSONObject msg) {
		// Before init the message is not queued. It is logged and lost.
		if (checkInited()) {
			messageSender.send(msg.toString());
		}
	}

	/**
	 * 检查是否已经初始化
	 */
	private boolean checkInited() {
		if (!inited) {
			logger.e("XGData has not been init. please call the method init(Context context)");
		}
		return inited;
	}

	/**
	 * 渠道账号登录
	 * 
	 * @param accountId
	 *            渠道账号id
	 */
	@Override
	public void onAccountLogin(String accountId) {
		// A null account id is ignored without a log entry.
		if (accountId != null) {
			try {
				// Logging in while another account is active first runs onAccountLogout(). That
				// ends the current role and stops its heartbeat, and no logout message is sent for
				// the old account.
				if (this.accountId != null) {
					onAccountLogout();
				}

				this.accountId = accountId;

				// Each login gets a new random UUID. It is sent as onlineSessionId and returned by
				// getAuthToken() until logout. It is set even before init, although the login
				// message itself is then dropped.
				this.authToken = UUID.randomUUID().toString();

				JSONObject jsob = JSONUtil.buildJSONObject("msgType",
						"account.login", "onlineSessionId", this.authToken,
						"loginFlag", "login");

				send(jsob);

				onEvent("whalesdk.account.login", "渠道账号登录");
			} catch (Exception e) {
				logger.e("error in WhaleSDK.onAccountLogin()", e);
			}
		}
	}

	/**
	 * 渠道账号退出
	 */
	@Override
	public void onAccountLogout() {
		// Only clears local state: the role is ended as onRoleLogout() ends it, which also stops
		// its heartbeat. No message is sent.
		onRoleLogout();
		this.accountId = null;
		this.authToken = null;
	}

	/**
	 * 获取当前角色信息
	 */
	@Override
	public RoleInfo getRole() {
		return role;
	}

	@Override
	public void onRoleLogin(RoleInfo role) {
		try {
			// Only one role at a time. A repeated login is logged and ignored until onRoleLogout()
			// clears the role. Before init() a login is logged and dropped, and no role is kept.
			if (this.role != null) {
				// The warning names the id of the incoming role argument, not the stored one.
				logger.w("Role[" + role.getRoleId() + "] has logined");
			} else if (checkInited()) {
				this.role = role;

				// The heartbeat starts before the role.login message is sent, and it runs until
				// onRoleLogout().
				heartbeat.start();
				

				JSONObject roleLoginEvent = JSONUtil.buildJSONObject("msgType",
						"role.login", "roleInfo", this.role, "loginFlag",
						"login");

				send(roleLoginEvent);
				

				onEvent("whalesdk.role.login", "角色登录");
			}
		} catch (Exception e) {
			logger.e("error in WhaleSDK.onRoleLogin()", e);
		}
	}

	@Override
	public void onRoleLogout() {
		try {
			// Without a current role this does nothing. Otherwise the heartbeat is stopped before
			// the role is cleared.
			if (this.role != null) {
				heartbeat.stop();

				this.role = null;
			}
		} catch (Exception e) {
			logger.e("error in WhaleSDK.onRoleLogout()", e);
		}
	}

	@Override
	public void onResume() {
		try {
			// Resumes the heartbeat and every mission timer still in the map, meaning missions
			// that have begun but not ended. Before init this only logs.
			if (checkInited()) {
				heartbeat.resumeBeating();
				for (Map.Entry<String, WhaleSDKTimmer> entry : timmers
						.entrySet()) {
					entry.getValue().resume();
				}
			}
		} catch (Exception e) {
			logger.e("error in WhaleSDK.onResume()", e);
		}
	}

	@Override
	public void onPause() {
		try {
			if (checkInited()) {
				// Pauses the heartbeat and every open mission timer, which suits the host's pause
				// lifecycle callback.
				heartbeat.pauseBeating();
				for (Map.Entry<String, WhaleSDKTimmer> entry : timmers
						.entrySet()) {
					entry.getValue().pause();
				}
			}
		} catch (Exception e) {
			logger.e("error in WhaleSDK.onPause()", e);
		}
	}

	/**
	 * 角色升级
	 * 
	 * @param roleLevel
	 *            新的角色级别
	 */
	@Override
	public void onRoleLevelUp(String roleLevel) {
		try {
			// Requires a logged-in role.
			if (this.role == null) {
				logger.e("Error when roleLevelUp role is null.");
			} else {
				// The stored RoleInfo is changed in place, so later messages that carry roleInfo
				// include the new level too.
				this.role.setRoleLevel(roleLevel);

				JSONObject jsob = JSONUtil.buildJSONObject("msgType",
						"role.level", "roleInfo", role);
				send(jsob);
			}
		} catch (Exception e) {
			logger.e("error in WhaleSDK.onRoleLevelUp()", e);
		}
	}

	@Override
	public void onPayFinish(PayInfo payInfo) {
		// A null payInfo is ignored. The role may be null here, and the recharge channel comes
		// from the loaded config.
		if (payInfo != null) {
			try {
				JSONObject rechargeEvent = JSONUtil.buildJSONObject("msgType",
						"role.recharge", "roleInfo", role, "rechargeChannel",
						WhaleSDKConfig.getChannelId(), "payInfo", payInfo);

				send(rechargeEvent);
			} catch (Exception e) {
				logger.e("error in WhaleSDK.onPayFinish()", e);
			}
		}
	}

	@Override
	public void onMissionBegin(MissionInfo missionInfo) {
		try {
			// A null mission or an empty mission id is ignored. The role is not checked, so
			// roleInfo can be null.
			if (missionInfo != null
					&& !TextUtils.isEmpty(missionInfo.getMissionId())) {
				// A mission begun twice without ending keeps its existing timer, and begin() is
				// called on it again. The timer is created even before init, when the message
				// itself is dropped.
				if (!timmers.containsKey(missionInfo.getMissionId())) {
					timmers.put(missionInfo.getMissionId(),
							new WhaleSDKTimmer());
				}
				timmers.get(missionInfo.getMissionId()).begin();

				// msgType：role.mission，roleInfo：角色信息，missionId：任务Id，
				// missionName：任务名称，missionFlag：任务标记（进入、完成、失败），
				// missionDuration：任务时长（秒），doMissionTimes：完成任务次数， roleCurrentPower：角色现有战斗力
				JSONObject onMissionBeginEvent = JSONUtil
						.buildJSONObject("msgType", "role.mission", "roleInfo",
								getRole(), "missionId",
								missionInfo.getMissionId(), "missionName",
								missionInfo.getMissionName(), "missionFlag",
								"enter", "doMissionTimes",
								missionInfo.getDoMissionTimes(),
								"roleCurrentPower",
								missionInfo.getRoleCurrentPower());

				send(onMissionBeginEvent);
			}
		} catch (Exception e) {
			logger.e("error in WhaleSDK.onMissionBegin()", e);
		}
	}

	@Override
	public void onMissionSuccess(MissionInfo missionInfo) {
		try {
			// The end flag is "success", beside the "enter" flag used by onMissionBegin.
			onMissionEndEvent("success", missionInfo);
		} catch (Exception e) {
			logger.e("error in WhaleSDK.onMissionSuccess()", e);
		}
	}

	@Override
	public void onMissionFail(MissionInfo missionInfo) {
		try {
			// The end flag is "failed".
			onMissionEndEvent("failed", missionInfo);
		} catch (Exception e) {
			logger.e("error in WhaleSDK.onMissionFail()", e);
		}
	}

	private void onMissionEndEvent(String missionResult,
			MissionInfo missionInfo) throws JSONException {
		if (missionInfo != null
				&& !TextUtils.isEmpty(missionInfo.getMissionId())) {
			int missionDuration = 0;
			// The end() result is divided by 1000 and truncated to whole seconds, for example
			// 65432 becomes 65. A mission ended without a matching begin reports 0.
			if (timmers.containsKey(missionInfo.getMissionId())) {
				missionDuration = (int) (timmers.get(
						missionInfo.getMissionId()).end() / 1000);
			}
			// msgType:role.mission;roleInfo:角色信息;missionId:任务Id;missionName:任务名称;missionFlag:任务标记(进入、完成、失败);
			// missionDuration:任务时长(秒);doMissionTimes:完成任务次数;roleCurrentPower:角色现有战斗力
			JSONObject onMissionEndEvent = JSONUtil.buildJSONObject("msgType",
					"role.mission", "roleInfo", role, "missionId",
					missionInfo.getMissionId(), "missionName",
					missionInfo.getMissionName(), "missionFlag", missionResult,
					"missionDuration", missionDuration, "doMissionTimes",
					missionInfo.getDoMissionTimes(), "roleCurrentPower",
					missionInfo.getRoleCurrentPower());
			send(onMissionEndEvent);
			// The timer is removed after sending, so a later begin with the same id starts a new
			// timer. If building the JSON throws, this line is skipped and the timer stays.
			timmers.remove(missionInfo.getMissionId());
		}
	}

	@Override
	public void onEvent(EventInfo eventInfo) {
		// A null EventInfo is ignored. Every other field is passed as given, and roleInfo is null
		// when no role is logged in.
		if (eventInfo != null) {
			try {
				RoleInfo roleInfo = getRole();

				JSONObject jsob = JSONUtil.buildJSONObject("msgType",
						"custom.event", "roleInfo", roleInfo, "eventId",
						eventInfo.getEventId(), "eventDesc",
						eventInfo.getEventDesc(), "eventVal",
						eventInfo.getEventVal(), "eventBody",
						eventInfo.getEventBody());

				send(jsob);
			} catch (Exception e) {
				logger.e("error in WhaleSDK.onEvent(EventInfo eventInfo)", e);
			}
		}
	}

	@Override
	public void onEvent(String eventId, String eventDesc) {
		// Convenience form used by the fixed lifecycle events. eventVal and eventBody stay unset
		// in the EventInfo it builds.
		EventInfo eventInfo = new EventInfo();
		eventInfo.setEventId(eventId);
		eventInfo.setEventDesc(eventDesc);
		onEvent(eventInfo);
	}

	@Override
	public String getAccountId() {
		return accountId;
	}

	/**
	 * 获取当前登陆用户的认证token
	 */
	@Override
	public String getAuthToken() {
		return authToken;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public void ping(String host) {
		try {
			// Unlike the event methods, this does not go through send(), so the init check does
			// not apply. The task is given the current messageSender field.
			NetworkDelay networkDelay = new NetworkDelay(host);
			PingTask pingTask = new PingTask(networkDelay, messageSender);
			pingTask.execute();
		} catch (Exception e) {
			logger.e("error in WhaleSDK.ping()", e);
		}
	}

	@Override
	public void onCustomMsg(String msgType, Map<String, String> msgBody) {
		try {
			// A null or empty type drops the message. Otherwise it is prefixed, so "battle"
			// becomes "custom.msg.battle", keeping custom types apart from built-in ones.
			if (!TextUtils.isEmpty(msgType)) {
				msgType = "custom.msg." + msgType;
				RoleInfo roleInfo = getRole();

				JSONObject jsob = JSONUtil.buildJSONObject("msgType", msgType,
						"roleInfo", roleInfo, "ext", msgBody);

				send(jsob);
			}
		} catch (Exception e) {
			logger.e("error in WhaleSDK.onCustomMsg()", e);
		}

	}

	@Override
	public void onVirtualCurrencyGain(
			VirtualCurrencyGainInfo virtualCurrencyGainInfo) {

		if (virtualCurrencyGainInfo != null) {
			try {
				RoleInfo roleInfo = getRole();
				// The amount goes under the key "gold" whatever the currency type is. The same key
				// is used for purchases and consumption.
				JSONObject jsob = JSONUtil.buildJSONObject("msgType",
						"virtualcurrency.reward", "roleInfo", roleInfo, "gold",
						virtualCurrencyGainInfo.getAmount(),
						"virtualCurrencyType",
						virtualCurrencyGainInfo.getVirtualCurrencyType(),
						"virtualCurrencyTotal",
						virtualCurrencyGainInfo.getVirtualCurrencyTotal(),
						"gainChannel",
						virtualCurrencyGainInfo.getGainChannel(),
						"gainChannelType",
						virtualCurrencyGainInfo.getGainChannelType(), "ext",
						virtualCurrencyGainInfo.getExt());

				send(jsob);
			} catch (Exception e) {
				logger.e("error in WhaleSDK.onVirtualCurrencyGain()", e);
			}
		}
	}

	@Override
	public void onVirtualCurrencyGainForPurchased(
			VirtualCurrencyInfo virtualCurrencyInfo, String tradeNo) {
		if (virtualCurrencyInfo != null) {
			try {
				RoleInfo roleInfo = getRole();

				// tradeNo is passed through unchecked and may be null.
				JSONObject jsob = JSONUtil.buildJSONObject("msgType",
						"virtualcurrency.purchase", "roleInfo", roleInfo,
						"gold", virtualCurrencyInfo.getAmount(),
						"virtualCurrencyType",
						virtualCurrencyInfo.getVirtualCurrencyType(),
						"virtualCurrencyTotal",
						virtualCurrencyInfo.getVirtualCurrencyTotal(),
						"gameTradeNo", tradeNo, "ext",
						virtualCurrencyInfo.getExt());

				send(jsob);
			} catch (Exception e) {
				logger.e("error in WhaleSDK.onVirtualCurrencyGainForPurchased()",
						e);
			}
		}

	}

	@Override
	public void onVirtualCurrencyConsume(
			VirtualCurrencyConsumeInfo virtualCurrencyConsumeInfo) {
		if (virtualCurrencyConsumeInfo != null) {
			try {
				RoleInfo roleInfo = getRole();

				JSONObject jsob = JSONUtil.buildJSONObject("msgType",
						"virtualcurrency.consume", "roleInfo", roleInfo,
						"gold", virtualCurrencyConsumeInfo.getAmount(),
						"virtualCurrencyType",
						virtualCurrencyConsumeInfo.getVirtualCurrencyType(),
						"virtualCurrencyTotal",
						virtualCurrencyConsumeInfo.getVirtualCurrencyTotal(),
						"itemName", virtualCurrencyConsumeInfo.getItemName(),
						"itemNum", virtualCurrencyConsumeInfo.getItmeNum(),
						"itemType", virtualCurrencyConsumeInfo.getItemType(),
						"ext", virtualCurrencyConsumeInfo.getExt());

				send(jsob);
			} catch (Exception e) {
				logger.e("error in WhaleSDK.onVirtualCurrencyConsume()", e);
			}
		}

	}

	@Override
	public void onItemGain(ItemGainInfo itemGainInfo) {
		if (itemGainInfo != null) {
			try {
				RoleInfo roleInfo = getRole();
				// Gains use the amount as given. Consumption uses the same item.change type with a
				// negative amount.
				JSONObject jsob = JSONUtil.buildJSONObject("msgType",
						"item.change", "roleInfo", roleInfo, "amount",
						itemGainInfo.getAmount(), "itemName",
						itemGainInfo.getItemName(), "itemType",
						itemGainInfo.getItemType(), "itemTotal",
						itemGainInfo.getItemTotal(), "gainChannel",
						itemGainInfo.getGainChannel(), "gainChannelType",
						itemGainInfo.getGainChannelType(), "ext",
						itemGainInfo.getExt());

				send(jsob);
			} catch (Exception e) {
				logger.e("error in WhaleSDK.onItemGain()", e);
			}
		}
	}

	@Override
	public void onItemConsume(ItemConsumeInfo itemConsumeInfo) {
		if (itemConsumeInfo != null) {
			try {
				// Positive amounts are negated on the caller's object so a consumption shows as a
				// negative change: 5 becomes -5, while -3 and 0 stay as they are.
				if (itemConsumeInfo.getAmount() > 0) {
					itemConsumeInfo.setAmount(-itemConsumeInfo.getAmount());
				}
				RoleInfo roleInfo = getRole();
				// The consume channel fields are sent under the gainChannel keys, so gain and
				// consume messages share one layout.
				JSONObject jsob = JSONUtil.buildJSONObject("msgType",
						"item.change", "roleInfo", roleInfo, "amount",
						itemConsumeInfo.getAmount(), "itemName",
						itemConsumeInfo.getItemName(), "itemType",
						itemConsumeInfo.getItemType(), "itemTotal",
						itemConsumeInfo.getItemTotal(), "gainChannel",
						itemConsumeInfo.getConsumeChannel(), "gainChannelType",
						itemConsumeInfo.getConsumeChannelType(), "ext",
						itemConsumeInfo.getExt());

				send(jsob);
			} catch (Exception e) {
				logger.e("error in WhaleSDK.onItemConsume()", e);
			}
		}

	}

	@Override
	public void onGameLoadResource() {
		// Fixed event ids and descriptions, each sent through onEvent(String, String). The same
		// pattern holds for the four methods below.
		onEvent("whalesdk.gameresource.load", "游戏加载资源");
	}

	@Override
	public void onGameLoadConfig() {
		onEvent("whalesdk.gameconfig.load", "游戏加载配置");
	}
	
	@Override
	public void onOpenAnnouncement() {
		onEvent("whalesdk.announcement.open", "游戏打开公告");
	}
	
	@Override
	public void onCloseAnnouncement() {
		onEvent("whalesdk.announcement.close", "游戏关闭公告");
	}

	@Override
	public void onNewUserMission() {
		onEvent("whalesdk.newusermission.finish", "新手任务结束");
	}
	

	@Override
	public void onPrivateFunCodeUse(FunCodeInfo funCodeInfo) {
		try {
			// Private and public codes share one message type. Only funCodeScope tells them apart.
			this.onFunCodeUse(funCodeInfo, "private");
		} catch (Exception e) {
			logger.e("error in WhaleSDK.onPrivateFunCodeUse()", e);
		}
	}

	@Override
	public void onPublicFunCodeUse(FunCodeInfo funCodeInfo) {
		try {
			this.onFunCodeUse(funCodeInfo, "public");
		} catch (Exception e) {
			logger.e("error in WhaleSDK.onPublicFunCodeUse()", e);
		}
	}
	
	private void onFunCodeUse(FunCodeInfo funCodeInfo, String scope) throws JSONException {
		// A null FunCodeInfo is ignored and nothing is logged.
		if (funCodeInfo != null) {
			RoleInfo roleInfo = getRole();

			JSONObject jsob = JSONUtil.buildJSONObject("msgType",
					"funcode.use", "roleInfo", roleInfo, "funCode",
					funCodeInfo.getCode(), "funCodeDesc",
					funCodeInfo.getCodeDesc(), "funCodeType",
					funCodeInfo.getCodeType(), "funCodeBatchId",
					funCodeInfo.getBatchId(), "funCodeScope", scope, "ext",
					funCodeInfo.getExt());

			send(jsob);

		}
	}

	@Override
	public void destroy() {
		try {
			// Calls before init, or repeated calls, do nothing. The flag is cleared before the
			// builder is destroyed, so it stays false even if destory() throws. Later sends are
			// then dropped, and init() can run again. Account, role and timers are not cleared
			// here.
			if (inited) {
				inited = false;

				messageSenderBuilder.destory();
			}
		} catch (Exception e) {
			logger.e("error in WhaleSDK.destroy()", e);
		}
	}
}
