/*
 * Robolectric tests that drive the analytics SDK through its public calls and look up what the
 * local data server received, one message at a time. The ad and data servers start once for the
 * class. Before each test, external storage is marked mounted and the server's record is emptied.
 * After each test, the role and account are logged out so no session carries over. Messages leave
 * only in batches, so await keeps adding filler messages until the wanted one arrives; find and
 * count then search everything received so far. Several tests depend on real sleeps and waits of
 * seconds.
 */
package com.fenredor.data.client.whalesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.os.Environment;

import adserver.AdServer;
import dataserver.DataServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.velberia.com.SDKHandler;

/**
 * The analytics SDK as the app starts it (AdjApplication → SDKHandler.initXGData), with the data
 * server stand-in reading back what arrived: it keeps only batches with a good sign, decrypted.
 */
@RunWith(RobolectricTestRunner.class)
public class WhaleSDKTest {
	/**
	 * Messages in a full batch, as these tests expect. pad sends this many, so each call fills at
	 * least one batch.
	 */
	private static final int BATCH_SIZE = 50;
	/**
	 * Later tests re-init through SDKHandler and keep calling this field, so they expect
	 * WhaleSDKFactory.instance() to give back this same object.
	 */
	private final IWhaleSDK sdk = WhaleSDKFactory.instance();

	@BeforeClass
	public static void startStandIns() throws Exception {
		AdServer.start();
		DataServer.start();
	}

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Drops what earlier tests delivered, so find and count see only this test's messages.
		DataServer.clear();
	}

	@After
	public void logOut() {
		// Ends any session the test opened, so the next test's messages carry no account or role
		// from this one.
		sdk.onRoleLogout();
		sdk.onAccountLogout();
	}

	@Test
	public void initSendsOneAutoReportWithTheDeviceFacts() {
		JSONObject report = await("msgType", "device.info");
		assertEquals("jp.melvario.SK10467", report.optString("packageName"));
		assertTrue(report.has("deviceId") && report.has("screenSize") && report.has("sendTime"));
		// Exactly one report: the padding that await added did not trigger a second one.
		assertEquals(1, count("msgType", "device.info"));
		// The first batch holds the report, because it was queued before any padding.
		JSONObject batch = DataServer.batches().get(0);
		assertEquals("10467", batch.optString("appId"));
		assertEquals(report.optString("deviceId"), batch.optString("deviceId"));
	}

	@Test
	public void sessionEventsCarryTheAccountAndRole() {
		sdk.onDeviceConnect();
		sdk.onAccountLogin("acc-1");
		sdk.onRoleLogin(role("r1"));
		sdk.onRoleLevelUp("12");
		sdk.onRoleLogout();
		sdk.onAccountLogout();
		// Sent after both logouts, so its lack of accountId and roleId shows the SDK cleared them.
		sdk.onEvent("after.logout", "");
		// Waiting on the last call lets the finds below rely on the earlier messages, which were
		// queued first.
		JSONObject afterLogout = await("eventId", "after.logout");

		assertNotNull(find("msgType", "device.connect"));
		assertNotNull(find("eventId", "whalesdk.device.connect"));
		JSONObject login = find("msgType", "account.login");
		assertEquals("acc-1", login.optString("accountId"));
		assertEquals("login", login.optString("loginFlag"));
		assertEquals("acc-1", find("eventId", "whalesdk.account.login").optString("accountId"));
		JSONObject roleLogin = find("msgType", "role.login");
		assertEquals("r1", roleLogin.optString("roleId"));
		// Role login reuses the online session id that account login opened.
		assertEquals(login.optString("onlineSessionId"), roleLogin.optString("onlineSessionId"));
		assertTrue(roleLogin.has("sessionId"));
		assertNotNull(find("eventId", "whalesdk.role.login"));
		// The level goes in as the string "12" and is read back as a number.
		assertEquals(12, find("msgType", "role.level").optInt("roleLevel"));
		assertFalse(afterLogout.has("accountId") || afterLogout.has("roleId"));
	}

	@Test
	public void heartbeatBeatsForTheRoleAndAShortPauseKeepsTheSession() {
		sdk.onRoleLogin(role("r1"));
		// The heartbeat arrives for the logged-in role with no further call.
		JSONObject beat = await("msgType", "device.heartbeat");
		assertEquals("r1", beat.optString("roleId"));
		String session = beat.optString("sessionId");
		assertFalse(session.isEmpty());

		// A pause followed at once by a resume must not start a new session, so the later event
		// keeps the heartbeat's session id.
		sdk.onPause();
		sdk.onResume();
		sdk.onEvent("after.resume", "");
		assertEquals(session, await("eventId", "after.resume").optString("sessionId"));
	}

	@Test
	public void accountLogoutStopsTheRolesHeartbeat() throws Exception {
		sdk.onAccountLogin("acc-1");
		sdk.onRoleLogin(role("r1"));
		sdk.onAccountLogout();
		// Only threads named Heartbeat_Thread are checked; each must end within 2 s of the account
		// logout.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("Heartbeat_Thread".equals(t.getName())) {
				t.join(2000);
				assertFalse(t.isAlive());
			}
		}
	}

	@Test
	public void payAndEconomyMessages() {
		PayInfo pay = new PayInfo();
		pay.setCurrency("JPY");
		pay.setMoney(120.5);
		pay.setGameTradeNo("T1");
		sdk.onPayFinish(pay);
		VirtualCurrencyGainInfo gain = new VirtualCurrencyGainInfo();
		gain.setAmount(100);
		gain.setVirtualCurrencyType("gem");
		gain.setGainChannel("quest");
		gain.setExt(Collections.singletonMap("k", "v"));
		sdk.onVirtualCurrencyGain(gain);
		VirtualCurrencyInfo bought = new VirtualCurrencyInfo();
		bought.setAmount(60);
		sdk.onVirtualCurrencyGainForPurchased(bought, "T1");
		VirtualCurrencyConsumeInfo spent = new VirtualCurrencyConsumeInfo();
		spent.setAmount(30);
		spent.setItemName("sword");
		spent.setItmeNum(1);
		sdk.onVirtualCurrencyConsume(spent);
		ItemGainInfo item = new ItemGainInfo();
		item.setAmount(3);
		item.setItemName("potion");
		sdk.onItemGain(item);
		// item.change is queued last, so waiting on it lets the finds below see the earlier
		// messages.
		JSONObject itemChange = await("msgType", "item.change");

		JSONObject recharge = find("msgType", "role.recharge");
		// A delta of 0 demands the exact double 120.5.
		assertEquals(120.5, recharge.optDouble("money"), 0);
		assertEquals("JPY", recharge.optString("currency"));
		assertEquals("T1", recharge.optString("gameTradeNo"));
		JSONObject reward = find("msgType", "virtualcurrency.reward");
		// A currency gain's amount arrives under the key gold.
		assertEquals(100, reward.optInt("gold"));
		assertEquals("quest", reward.optString("gainChannel"));
		assertEquals("v", reward.optJSONObject("ext").optString("k"));
		JSONObject purchase = find("msgType", "virtualcurrency.purchase");
		assertEquals(60, purchase.optInt("gold"));
		assertEquals("T1", purchase.optString("gameTradeNo"));
		assertEquals("sword", find("msgType", "virtualcurrency.consume").optString("itemName"));
		assertEquals(3, itemChange.optInt("amount"));
	}

	@Test
	public void itemConsumedIsSentAsANegativeAmount() {
		ItemConsumeInfo used = new ItemConsumeInfo();
		used.setAmount(5);
		used.setItemName("potion");
		used.setConsumeChannel("battle");
		sdk.onItemConsume(used);
		JSONObject change = await("msgType", "item.change");
		assertEquals(-5, change.optInt("amount"));
		assertEquals("battle", change.optString("gainChannel"));
	}

	@Test
	public void missionsReportTheirDurationWithoutThePausedTime() throws Exception {
		sdk.onMissionBegin(mission("m1"));
		// About 1.1 s active, then 1.1 s paused. The expected duration of 1 means the paused time
		// is left out (2.2 − 1.1 = 1.1) and whole seconds are kept.
		Thread.sleep(1100);
		sdk.onPause();
		Thread.sleep(1100);
		sdk.onResume();
		sdk.onMissionSuccess(mission("m1"));
		sdk.onMissionBegin(mission("m2"));
		// m2 fails at once, so its duration is 0.
		sdk.onMissionFail(mission("m2"));
		JSONObject failed = await("missionFlag", "failed");

		JSONObject enter = find("missionFlag", "enter");
		assertEquals("m1", enter.optString("missionId"));
		assertFalse(enter.has("missionDuration"));
		JSONObject success = find("missionFlag", "success");
		assertEquals("m1", success.optString("missionId"));
		assertEquals(1, success.optInt("missionDuration"));
		assertEquals("m2", failed.optString("missionId"));
		assertEquals(0, failed.optInt("missionDuration"));
	}

	@Test
	public void customEventsMessagesAndFunCodes() {
		EventInfo event = new EventInfo();
		event.setEventId("level.clear");
		event.setEventVal(3);
		// The body is passed through as written, not parsed as JSON.
		event.setEventBody("{stage:1}");
		sdk.onEvent(event);
		sdk.onCustomMsg("shop", Collections.singletonMap("page", "top"));
		sdk.onGameLoadResource();
		sdk.onGameLoadConfig();
		sdk.onOpenAnnouncement();
		sdk.onCloseAnnouncement();
		sdk.onNewUserMission();
		FunCodeInfo code = new FunCodeInfo();
		code.setCode("ABC");
		code.setBatchId("b1");
		sdk.onPublicFunCodeUse(code);
		sdk.onPrivateFunCodeUse(code);
		JSONObject privateCode = await("funCodeScope", "private");

		JSONObject custom = find("eventId", "level.clear");
		assertEquals("custom.event", custom.optString("msgType"));
		assertEquals(3, custom.optInt("eventVal"));
		assertEquals("{stage:1}", custom.optString("eventBody"));
		// A custom message's type is custom.msg. followed by the name given.
		assertEquals("top", find("msgType", "custom.msg.shop").optJSONObject("ext").optString("page"));
		// Each of these five calls becomes an event with its own fixed id. The id is also the
		// assertion message, so a failure names it.
		for (String id : new String[] { "whalesdk.gameresource.load", "whalesdk.gameconfig.load",
				"whalesdk.announcement.open", "whalesdk.announcement.close", "whalesdk.newusermission.finish" }) {
			assertNotNull(id, find("eventId", id));
		}
		assertEquals("ABC", find("funCodeScope", "public").optString("funCode"));
		assertEquals("b1", privateCode.optString("funCodeBatchId"));
	}

	@Test
	public void pingSendsTheDelayTo127001() {
		sdk.ping("127.0.0.1");
		JSONObject delay = await("msgType", "network.delay");
		assertEquals("127.0.0.1", delay.optString("serverHost"));
		assertTrue(delay.optBoolean("isPingPassed"));
		// A ping to the local host is expected to pass with no packets lost.
		assertEquals(0, delay.optDouble("lostPackage"), 0);
		assertTrue(delay.has("delay"));
	}

	@Test
	public void destroyDropsLaterCallsAndANewInitSendsWhatWasKept() throws Exception {
		sdk.onEvent("before.destroy", "");
		// The half-second wait lets before.destroy be taken in. The test expects it to be sent
		// after the next init.
		Thread.sleep(500);
		sdk.destroy();
		sdk.onEvent("after.destroy", "");
		// as the next start of the app does
		SDKHandler.initXGData(RuntimeEnvironment.getApplication());
		sdk.onEvent("after.init", "");
		await("eventId", "after.init");
		assertNotNull(find("eventId", "before.destroy"));
		// Calls made between destroy and the new init are dropped, not kept.
		assertNull(find("eventId", "after.destroy"));
	}

	@Test
	public void aBatchGoesWhenFullAndTheRestWhenOld() throws Exception {
		// These 50 events plus the pending init report make 51 messages, one more than a full
		// batch.
		for (int i = 0; i < BATCH_SIZE; i++) {
			sdk.onEvent("e" + i, "");
		}
		long deadline = System.currentTimeMillis() + 5000;
		while (DataServer.batches().isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		long full = System.currentTimeMillis();
		List<JSONObject> batches = DataServer.batches();
		assertEquals(1, batches.size());
		// the auto report and 49 events; e49 waits
		assertEquals(BATCH_SIZE, batches.get(0).getJSONArray("content").length());
		assertNull(find("eventId", "e49"));

		while (find("eventId", "e49") == null && System.currentTimeMillis() < full + 15000) {
			Thread.sleep(100);
		}
		assertNotNull(find("eventId", "e49"));
		// The leftover message goes out only after at least 8 s, the age this test expects for a
		// partial batch; the loop allows up to 15 s.
		assertTrue(System.currentTimeMillis() - full >= 8000);
		assertEquals(1, DataServer.batches().get(1).getJSONArray("content").length());
	}

	@Test
	public void aFailedPostIsKeptAndResentWithErrorAndRecoverEvents() throws Exception {
		sdk.onEvent("before.failure", "");
		// Only the next post fails. pad then fills a batch so that post happens at once and gets
		// the error.
		DataServer.failNext(1);
		pad();
		long deadline = System.currentTimeMillis() + 10000;
		while (find("eventId", "before.failure") == null && System.currentTimeMillis() < deadline) {
			// wakes the resend thread for a round at once, not after its 200 s
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if ("message-resender-thread".equals(t.getName())) {
					t.interrupt();
				}
			}
			Thread.sleep(200);
		}
		assertNotNull(find("eventId", "before.failure"));

		// After the resend succeeds, an end event for the send error is expected next to the start
		// event that recorded the failure.
		JSONObject recover = await("content.eventId", "xg_data/send_data_error/end");
		JSONObject error = find("content.eventId", "xg_data/send_data_error/start");
		// The start event's body names the HTTP 500 status the server answered with.
		assertTrue(error.getJSONObject("content").getString("eventBody").contains("HTTP 500"));
		assertEquals("10467", error.optString("appId"));
		assertEquals("custom.event", recover.getJSONObject("content").getString("msgType"));
	}

	@Test
	public void theStrategyExcludesAMsgTypeAndACustomEventId() {
		// debug is expected to be excluded both as a custom message type and as an event id, while
		// shown passes both.
		sdk.onCustomMsg("debug", null);
		sdk.onEvent("debug", "");
		sdk.onCustomMsg("shown", null);
		sdk.onEvent("shown", "");
		await("eventId", "shown");
		assertNotNull(find("msgType", "custom.msg.shown"));
		assertNull(find("msgType", "custom.msg.debug"));
		assertNull(find("eventId", "debug"));
	}

	@Test
	public void aSecondRoleLoginIsIgnored() {
		sdk.onRoleLogin(role("r1"));
		sdk.onRoleLogin(role("r2"));
		sdk.onEvent("after.second.login", "");
		assertEquals("r1", await("eventId", "after.second.login").optString("roleId"));
		// The second login sends no role.login message.
		assertEquals(1, count("msgType", "role.login"));
	}

	@Test
	public void initIsRefusedWithoutXgAppId() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		sdk.destroy();
		// A config with a data URL but no XgAppId; init must refuse it, so the next event is never
		// sent.
		sdk.init(withConfig(app, "XgDataUrl=http://localhost:8090\n"));
		sdk.onEvent("while.refused", "");
		// as the next start of the app does, with its own config
		SDKHandler.initXGData(app);
		sdk.onEvent("after.init", "");
		await("eventId", "after.init");
		assertNull(find("eventId", "while.refused"));
	}

	/** The app's context with an sdk_config.properties of the text given. */
	private static Context withConfig(Context base, String config) throws Exception {
		// Builds a zip holding only assets/sdk_config.properties and loads it as APK assets. The
		// wrapper returns that asset manager, so reading the config gets this text while other
		// calls reach the real app context.
		File apk = new File(base.getCacheDir(), "config.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/sdk_config.properties"));
			zip.write(config.getBytes(StandardCharsets.UTF_8));
		}
		final AssetManager assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
		return new ContextWrapper(base) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
	}

	private static RoleInfo role(String id) {
		RoleInfo role = new RoleInfo();
		role.setRoleId(id);
		role.setRoleName("name-" + id);
		role.setServerId("s1");
		return role;
	}

	private static MissionInfo mission(String id) {
		MissionInfo mission = new MissionInfo();
		mission.setMissionId(id);
		mission.setMissionName("mission " + id);
		return mission;
	}

	/** Fills the batch store to a full batch, which the SDK sends at once (oldest first). */
	private void pad() {
		// Filler custom messages of type pad, which no find in these tests looks for.
		for (int i = 0; i < BATCH_SIZE; i++) {
			sdk.onCustomMsg("pad", null);
		}
	}

	/** Pads until a message with the value arrives at the data server; returns the first. */
	private JSONObject await(String key, String value) {
		// The 20 s limit covers all rounds. Each round pads once, then waits up to 4 s for a new
		// batch before looking again.
		long deadline = System.currentTimeMillis() + 20000;
		JSONObject found;
		while ((found = find(key, value)) == null) {
			// The limit is checked only after a failed look, so a message already present returns
			// with no wait.
			assertTrue("no " + key + "=" + value + " arrived", System.currentTimeMillis() < deadline);
			int batches = DataServer.batches().size();
			pad();
			long round = System.currentTimeMillis() + 4000;
			// A rise in the batch count means the padding was sent, so the next find sees anything
			// that went with it.
			while (DataServer.batches().size() == batches && System.currentTimeMillis() < round) {
				sleep(50);
			}
		}
		return found;
	}

	/** The first message that arrived with the value at the key ("content.x" looks inside content). */
	private static JSONObject find(String key, String value) {
		// Messages are scanned in the order the server returns them, so the first match wins when
		// a value repeats.
		for (JSONObject message : DataServer.messages()) {
			if (value.equals(valueAt(message, key))) {
				return message;
			}
		}
		return null;
	}

	private static int count(String key, String value) {
		int n = 0;
		for (JSONObject message : DataServer.messages()) {
			n += value.equals(valueAt(message, key)) ? 1 : 0;
		}
		return n;
	}

	private static String valueAt(JSONObject message, String key) {
		// Splits at the first dot only: "content.eventId" reads eventId inside the content object,
		// and deeper keys recurse the same way. A key starting with a dot is read as a plain key.
		int dot = key.indexOf('.');
		if (dot > 0) {
			JSONObject inner = message.optJSONObject(key.substring(0, dot));
			return inner == null ? null : valueAt(inner, key.substring(dot + 1));
		}
		// A missing key gives null, which never equals the sought value. Present values go through
		// optString, so the number 12 compares as "12".
		return message.has(key) ? message.optString(key) : null;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Wrapped so await needs no throws clause; an interrupt fails the test.
			throw new RuntimeException(e);
		}
	}
}
