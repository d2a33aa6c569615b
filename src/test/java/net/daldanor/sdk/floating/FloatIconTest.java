/*
 * Covers the floating icon that Orca.showFloatIcon sets up. The flow involves a /v10/page request,
 * an icon file stored under Orca storage, a /v10/sceneInfo fetch, and a start of FloatService,
 * which the tests build with Robolectric and drive by dispatching touches to its floatView.
 * Depending on the scenes, a tap leads to the recommend page, to a ContentsActivity site list, or
 * to a DialogActivity. A drag moves the icon or, at an edge, stops the service, and pause and
 * resume bring it back at its last place. configure gives each test a fresh init and hideIcon
 * clears the page after it. startService polls for the service intent and drainRequests waits
 * twice on the serial executor.
 */
package net.daldanor.sdk.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import adserver.AdServer;
import dataserver.DataServer;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.daldanor.sdk.FloatIconStateCallback;
import net.daldanor.sdk.Orca;
import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.common.DialogActivity;
import net.daldanor.sdk.file.Constants;
import net.daldanor.sdk.file.Tools;
import net.daldanor.sdk.unity.OrcaUnity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The float icon (jobs 17, 18, 20): Orca.showFloatIcon against the ad-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FloatIconTest {
	/**
	 * The Robolectric application. Started activities and services are popped from its shadow.
	 */
	private Application app;

	@BeforeClass
	public static void startStandIns() throws Exception {
		AdServer.start();
		DataServer.start();
	}

	@Before
	public void configure() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		// a fresh process: no saved icon place, no page shown yet
		OrcaCore.setScreenSize(null);
		// An empty page id, together with the null screen size, is the state before any icon was
		// shown.
		OrcaCore.setPageId("");
		Constants.INITIALIZED = false;
		Orca.configure(app, "client-float", "app-main");
		// Waits on INITIALIZED itself rather than on the request, polling every 10 ms for up to 10
		// s.
		for (long end = System.currentTimeMillis() + 10000; !Constants.INITIALIZED; Thread.sleep(10)) {
			assertTrue("init answered", System.currentTimeMillis() < end);
		}
		// Leaves the server's record empty, so each test sees only its own requests.
		AdServer.clear();
	}

	@After
	public void hideIcon() {
		// the app's way to take the icon away: no page; the next test or class starts with none
		Orca.showFloatIcon("", "", "", "", "", "");
	}

	@Test
	public void iconIsDownloadedAndPlacedByTheAnchorOrAtTheStartPlace() throws Exception {
		// The corner page's icon file must exist, and its /v10/page and /v10/sceneInfo were sent
		// before startService returned. That is why the awaits give no wait time.
		ServiceController<FloatService> corner = showIcon("p-corner", "s-image");
		assertTrue(new File(Tools.getStoragePath(app, "/Orca/") + "app-main/p-corner_i").isFile());
		AdServer.Request page = AdServer.await("/v10/page", 0);
		assertEquals("p-corner", page.params.get("page"));
		assertEquals("s-image", AdServer.await("/v10/sceneInfo", 0).params.get("scene"));
		int w = screen().widthPixels, h = screen().heightPixels;
		// The corner icon is 48x40 dp and sits at w/2 - w, h/2 - h. With w = 320, x is -160.
		assertPlaced(corner.get(), Tools.dpToPx(app, 48), Tools.dpToPx(app, 40), w / 2 - w, h / 2 - h);
		corner.destroy();

		// another page, with a start place: x is kept off the left edge by half the icon
		int icon = Tools.dpToPx(app, 60);
		// The eight-argument form adds the start place 1 and 400. The expected x is icon/2 - w/2;
		// with a 60 px icon and w = 320, that is 30 - 160 = -130. The expected y is 400 - h/2.
		Orca.showFloatIcon("p-icon", "s-image", "1", "0", "c", "opt", 1, 400);
		assertPlaced(startService().get(), icon, icon, icon / 2 - w / 2, 400 - h / 2);
	}

	@Test
	public void tapWithOneSceneTellsTheAppAndOpensTheRecommendPage() throws Exception {
		// registered first, as an app does; the icon's own state callback takes the place
		Taps taps = new Taps();
		// The callback is set before the icon is shown. A count of 1 after one tap means the tap
		// reached onSuccess.
		Orca.setOrcaCallback(taps);
		FloatService service = showIcon("p-icon", "s-image").get();
		tap(service);
		assertEquals(1, taps.count);
		AdServer.Request show = AdServer.await("/v10/show", 5000);
		assertEquals("s-image", show.params.get("scene"));
		assertEquals("opt", show.params.get("optional"));
		// The show carries "opt", the sixth showFloatIcon argument, as optional, and scomp "3".
		assertEquals("3", show.params.get("scomp"));
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(Orca.class.getName(), page.getComponent().getClassName());
		assertEquals("s-image", page.getStringExtra("sceneId"));
	}

	@Test
	public void unityTapReachesTheGameObject() throws Exception {
		FloatService service = showIcon("p-icon", "s-image").get();
		// UnityPlayer.sentMessages records each message as {object, method, payload}. One tap
		// sends the tap_float JSON with the page id to OnOrcaCallback on the named object.
		OrcaUnity.getInstance().setCallbackObjectName("OrcaListener");
		UnityPlayer.sentMessages.clear();
		tap(service);
		OrcaCore.setVariant(3);
		assertEquals(1, UnityPlayer.sentMessages.size());
		String[] sent = UnityPlayer.sentMessages.get(0);
		assertEquals("OrcaListener", sent[0]);
		assertEquals("OnOrcaCallback", sent[1]);
		assertEquals("{\"type\":\"tap_float\",\"page_id\":\"p-icon\"}", sent[2]);
	}

	@Test
	public void tapWithSeveralScenesOpensTheSiteList() throws Exception {
		// With two scenes, the tap opens ContentsActivity instead. Its list URL carries
		// rps=rp-image|rp-video, and no /v10/show is sent until a site is picked.
		tap(showIcon("p-icon", "s-video|s-image").get());
		Intent list = shadowOf(app).getNextStartedActivity();
		assertEquals(ContentsActivity.class.getName(), list.getComponent().getClassName());
		ContentsActivity activity = Robolectric.buildActivity(ContentsActivity.class, list).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.contains("rps=rp-image|rp-video"));
		assertTrue(AdServer.received("/v10/show").isEmpty());

		// a site in the list: its recommend page opens and, with slot type 2, the list closes
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "orca://showRecommendPage?scene=s-video"));
		assertEquals("s-video", AdServer.await("/v10/show", 5000).params.get("scene"));
		assertEquals("s-video", shadowOf(app).getNextStartedActivity().getStringExtra("sceneId"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tapOnASceneNotShownShowsTheCacheErrorDialog() throws Exception {
		// A tap on s-expired starts the TYPE_CACHE_ERROR dialog, the service stops itself, and no
		// show is posted.
		FloatService service = showIcon("p-icon", "s-expired").get();
		tap(service);
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
		assertEquals(DialogActivity.TYPE_CACHE_ERROR, dialog.getIntExtra(DialogActivity.class.getSimpleName(), 0));
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(AdServer.received("/v10/show").isEmpty());
	}

	@Test
	public void droppingTheIconAtAnEdgeStopsTheService() throws Exception {
		FloatService service = showIcon("p-icon", "s-image").get();
		// Dropping the icon at (5, 5) does not stop the service at once. It stops only after the
		// main looper runs a further second, and no activity is started.
		drag(service, 5, 5);
		assertFalse(shadowOf(service).isStoppedBySelf());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void pauseHidesTheIconAndResumeShowsItWhereItWasLeft() throws Exception {
		ServiceController<FloatService> shown = showIcon("p-icon", "s-image");
		WindowManager.LayoutParams before = placed(shown.get());
		int x = before.x, y = before.y;
		// The drag from (100, 100) to (50, 60) moves the icon by (-50, -40). The restored place
		// below is shifted by the same amount.
		drag(shown.get(), 50, 60);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, FloatService.class);
		// ActivityManager must report FloatService as running for pause to stop it, which
		// getNextStoppedService then shows.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));

		Orca.pause();
		assertEquals(running.service, shadowOf(app).getNextStoppedService().getComponent());
		shown.destroy();
		Orca.resume();
		// Resume sends init type "2", and the icon comes back at its dragged place with the 60 dp
		// size.
		assertEquals("2", AdServer.await("/v10/init", 5000).params.get("type"));
		int icon = Tools.dpToPx(app, 60);
		assertPlaced(startService().get(), icon, icon, x - 50, y - 40);
	}

	@Test
	public void pageWithoutAUsableIconShowsNothing() throws Exception {
		// p-missing asks for /img/missing.png and p-broken gets /img/adserver.json as its image.
		// Neither leaves an icon file, sends sceneInfo or starts the service.
		for (String page : new String[] {"p-missing", "p-broken"}) {
			Orca.showFloatIcon(page, "s-image", "1", "0", "c", "opt");
			assertNotNull(page, AdServer.await("/img/" + ("p-missing".equals(page) ? "missing.png" : "adserver.json"), 5000));
			// Drained before the checks so that work queued by the image answer has run by then.
			drainRequests();
			assertFalse(new File(Tools.getStoragePath(app, "/Orca/") + "app-main/" + page + "_i").exists());
			assertTrue(AdServer.received("/v10/sceneInfo").isEmpty());
			assertNull(shadowOf(app).getNextStartedService());
			AdServer.clear();
		}
	}

	@Test
	public void dialogsComeUpForTheirTypeAndClose() {
		String[] messages = {"現在メンテナンス中です。", "データ取得失敗", "通信エラー"};
		// Types 1 to 3 in turn. Type 1 shows its text as the message and types 2 and 3 as the
		// title, and the button pressed finishes the activity. None of it sends a request.
		for (int type = 1; type <= 3; type++) {
			Intent intent = new Intent(app, DialogActivity.class).putExtra(DialogActivity.class.getSimpleName(), type);
			DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			CharSequence shown = type == 1 ? shadowOf(dialog).getMessage() : shadowOf(dialog).getTitle();
			assertEquals(messages[type - 1], String.valueOf(shown));
			// the maintenance dialog's OK, the error dialogs' close
			dialog.getButton(type == 1 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(activity.isFinishing());
		}
		assertTrue(AdServer.received().isEmpty());
	}

	@Test
	public void retryFetchesTheScenesAgainAndOpensTheContent() throws Exception {
		showIcon("p-icon", "s-image");
		AdServer.clear();
		// The cache-error dialog's positive button retries: sceneInfo is fetched again for the
		// shown icon's scene, then the show is posted and the Orca page opens.
		Intent intent = new Intent(app, DialogActivity.class).putExtra(DialogActivity.class.getSimpleName(), DialogActivity.TYPE_CACHE_ERROR);
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		assertEquals("s-image", AdServer.await("/v10/sceneInfo", 5000).params.get("scene"));
		assertEquals("s-image", AdServer.await("/v10/show", 5000).params.get("scene"));
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(Orca.class.getName(), page.getComponent().getClassName());
	}

	@Test
	public void aSecondStartWhileShownLeavesOneIcon() throws Exception {
		ServiceController<FloatService> shown = showIcon("p-icon", "s-image");
		View first = shown.get().floatView;
		// A second start command, id 2, on the running service detaches the first view, and placed
		// then finds a view attached again.
		shown.startCommand(0, 2);
		ShadowLooper.idleMainLooper();
		assertFalse(first.isAttachedToWindow());
		placed(shown.get());
	}

	@Test
	public void aPageIdInJapaneseReachesTheServerAsSent() throws Exception {
		// A page id in Japanese arrives in the page param unchanged. The drain keeps its later
		// requests from reaching the next test.
		Orca.showFloatIcon("ページ", "s-image", "1", "0", "c", "opt");
		assertEquals("ページ", AdServer.await("/v10/page", 5000).params.get("page"));
		drainRequests();
	}

	/** Shows the icon as an app does and runs the service the flow starts. */
	private ServiceController<FloatService> showIcon(String page, String scenes) throws Exception {
		// "1", "0", "c" and "opt" are passed unchanged. Only "opt" is checked, as the show's
		// optional param.
		Orca.showFloatIcon(page, scenes, "1", "0", "c", "opt");
		return startService();
	}

	private ServiceController<FloatService> startService() throws Exception {
		Intent started = null;
		// Polls for up to 10 s because the service start follows server answers handled on
		// background tasks.
		for (long end = System.currentTimeMillis() + 10000; started == null; Thread.sleep(10)) {
			assertTrue("float service started", System.currentTimeMillis() < end);
			started = shadowOf(app).getNextStartedService();
		}
		assertEquals(FloatService.class.getName(), started.getComponent().getClassName());
		// create then startCommand with start id 1. The idle runs what the service posted, so
		// floatView is attached on return.
		ServiceController<FloatService> controller = Robolectric.buildService(FloatService.class, started).create()
				.startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		return controller;
	}

	private static WindowManager.LayoutParams placed(FloatService service) {
		// Attachment is checked first, so the returned params are those of a view in the window.
		assertTrue(service.floatView.isAttachedToWindow());
		return (WindowManager.LayoutParams) service.floatView.getLayoutParams();
	}

	private static void assertPlaced(FloatService service, int width, int height, int x, int y) {
		WindowManager.LayoutParams placed = placed(service);
		assertEquals(width, placed.width);
		assertEquals(height, placed.height);
		assertEquals(x, placed.x);
		assertEquals(y, placed.y);
	}

	private android.util.DisplayMetrics screen() {
		return app.getResources().getDisplayMetrics();
	}

	/**
	 * Down and up at the same point with no delay count as a tap. The idle runs the tap's posted
	 * effects.
	 */
	private static void tap(FloatService service) {
		touch(service, MotionEvent.ACTION_DOWN, 100, 100);
		touch(service, MotionEvent.ACTION_UP, 100, 100);
		ShadowLooper.idleMainLooper();
	}

	/** Presses the icon at (100, 100), holds it too long for a tap, and drops it at (x, y). */
	private static void drag(FloatService service, float x, float y) {
		touch(service, MotionEvent.ACTION_DOWN, 100, 100);
		// Moving the clock 300 ms between down and move makes the press too long to count as a
		// tap.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		touch(service, MotionEvent.ACTION_MOVE, x, y);
		touch(service, MotionEvent.ACTION_UP, x, y);
	}

	private static void touch(FloatService service, int action, float x, float y) {
		// Both down time and event time are now, so each event counts as a fresh press and not
		// part of the previous one.
		long now = SystemClock.uptimeMillis();
		service.floatView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Waits until the requests queued so far, and those their answers queue, are done. */
	private static void drainRequests() throws InterruptedException {
		// Two rounds, because answers handled in the first round can queue further requests, and
		// the second round waits for those.
		for (int round = 0; round < 2; round++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			assertTrue(done.await(10, TimeUnit.SECONDS));
		}
	}

	/** The app's state callback: counts the taps reported to it. */
	private static final class Taps implements FloatIconStateCallback {
		/**
		 * Raised by each onSuccess. The other three callbacks are left empty, so only success
		 * reports are counted.
		 */
		int count;

		@Override
		public void onSuccess() {
			count++;
		}

		@Override
		public void onFailure() {
		}

		@Override
		public void onCache() {
		}

		@Override
		public void onDismiss() {
		}
	}
}
