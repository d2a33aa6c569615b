/*
 * Drives the SDK through Orca's static calls under Robolectric, the way a native app would, and
 * checks the requests AdServer records and the activities or intents that follow. The helpers
 * build on each other: configure resets Constants.INITIALIZED and waits for /v10/init, ready adds
 * the /v10/sceneInfo fetch, and open posts /v10/show and builds the Orca page that was started.
 * handled is the sync point. It waits for the request, then for AsyncTask's serial executor to get
 * past it, then idles the main looper so the answer's effects are visible. Constants.INITIALIZED
 * and the SDK's prefs are static and shared between tests, so tests that switch apps end with
 * configure("app-main").
 */
package net.daldanor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;
import dataserver.DataServer;
import net.daldanor.sdk.common.DialogActivity;
import net.daldanor.sdk.file.Constants;
import net.daldanor.sdk.review.WebDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The ad SDK through its native binding Orca, as a native app calls it, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrcaTest {
	/**
	 * The Robolectric application, set fresh in setUp. Orca.configure gets it, and shadowOf(app)
	 * pops the activities the SDK starts.
	 */
	private Application app;

	/**
	 * Runs once for the class, so the servers are up before any test's configure sends its first
	 * request.
	 */
	@BeforeClass
	public static void startStandIns() throws Exception {
		AdServer.start();
		DataServer.start();
	}

	@Before
	public void setUp() {
		// Storage must read as mounted before the SDK runs, because the review test later reads
		// Orca/app-main.his under the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
	}

	/** Waits for a request to reach the stand-in and for the SDK to handle its answer. */
	private static AdServer.Request handled(String path) throws Exception {
		// A null from await is treated as the request never having arrived within the 5000 ms
		// wait.
		AdServer.Request request = AdServer.await(path, 5000);
		assertNotNull(path + " not sent", request);
		// The latch task is queued behind the SDK's own AsyncTasks on the serial executor. The
		// await only returns once the request's task and every task queued before it have
		// finished.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown); // runs once the request's task is done
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// Runs whatever the finished task posted to the main thread, so callers see the answer
		// already applied, not just the request sent.
		ShadowLooper.idleMainLooper();
		return request;
	}

	/** Configures the SDK for a stand-in app as on a fresh start. */
	private AdServer.Request configure(String appId) throws Exception {
		// Cleared first so that the asserts after a configure show this init's outcome and not a
		// success left by an earlier test.
		Constants.INITIALIZED = false;
		// Clearing the server's record makes the handled wait below pair with the request from
		// this call.
		AdServer.clear();
		Orca.configure(app, "client-1", appId);
		return handled("/v10/init");
	}

	/**
	 * Precondition for the scene tests: init must succeed, as asserted. Then the '|'-separated
	 * scene list is fetched, and the /v10/sceneInfo request is returned so callers can check what
	 * was asked for.
	 */
	private AdServer.Request ready(String appId, String scenes) throws Exception {
		configure(appId);
		assertTrue(Constants.INITIALIZED);
		Orca.getRecommendPage(scenes, "12", "3400", "knight");
		return handled("/v10/sceneInfo");
	}

	/** Shows the scene and opens the page it starts. */
	private Orca open(String scene) throws Exception {
		// showRecommendPage starts the page through the application, so the intent is popped from
		// shadowOf(app). setup() runs create, start and resume, which gives the page its views.
		AdServer.clear();
		Orca.showRecommendPage(scene, 1, "");
		handled("/v10/show");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Orca.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Orca.class, intent).setup().get();
	}

	/**
	 * The first child of the content frame is the layout the activity set. parts, the layout-rule
	 * checks and the dialog lookups all index into it.
	 */
	private static ViewGroup root(Activity activity) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The page's parts in order: the path each web view loaded, or "footer". */
	private static List<String> parts(Orca page) {
		List<String> parts = new ArrayList<String>();
		ViewGroup layout = root(page);
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			parts.add(child instanceof WebView
					? shadowOf((WebView) child).getLastLoadedUrl().replaceFirst("^https?://[^/]+/", "") : "footer");
		}
		return parts;
	}

	/**
	 * Four configures in a row: a success, a refused init, the app-black app, and then a normal
	 * app-main init that succeeds again. This shows the refusal applies only to the next init.
	 */
	@Test
	public void configureSetsInitializedAndPrefsUnlessInitIsRefusedOrTheAppBlocked() throws Exception {
		AdServer.Request init = configure("app-builtin");
		assertEquals("client-1", init.params.get("client"));
		assertTrue(init.params.get("xuniq").startsWith("orca-"));
		assertTrue(Constants.INITIALIZED);
		// The default passed here is 3, so reading 1 proves the successful init stored bmode.
		assertEquals(1, PrefsStore.getInt("bmode", 3));

		// After the refused init, bmode still reads 1 from the earlier success, and
		// checkRecommendPage answers 3 for a scene.
		AdServer.refuseNextInit();
		configure("app-main");
		assertFalse(Constants.INITIALIZED);
		assertEquals(1, PrefsStore.getInt("bmode", 3));
		assertEquals(3, Orca.checkRecommendPage("s-image"));

		configure("app-black");
		assertFalse(Constants.INITIALIZED);

		configure("app-main");
		assertTrue(Constants.INITIALIZED);
	}

	@Test
	public void getRecommendPageCachesTheScenesAskedForAndCheckAnswersByCacheAndExpiry() throws Exception {
		// Spaces around the separators are dropped in the request: "s-image | s-expired|s-norp" is
		// sent as "s-image|s-expired|s-norp". Only s-image and s-expired end up in the cache.
		assertEquals("s-image|s-expired|s-norp", ready("app-main", "s-image | s-expired|s-norp").params.get("scene"));
		assertEquals(new HashSet<String>(Arrays.asList("s-image", "s-expired")), OrcaCore.getSceneCache().keySet());
		// Check codes as asserted: 1 for the cached s-image, 2 for s-expired, and 2 also for
		// s-video, which this test never fetched.
		assertEquals(1, Orca.checkRecommendPage("s-image"));
		assertEquals(2, Orca.checkRecommendPage("s-expired"));
		assertEquals(2, Orca.checkRecommendPage("s-video"));
	}

	@Test
	public void showRecommendPagePostsShowAndOpensThePageTheBrowserOrTheMaintenanceDialog() throws Exception {
		ready("app-main", "s-image|s-video");
		Orca.showRecommendPage("s-video", 1, "menu");
		AdServer.Request show = handled("/v10/show");
		// The seven params are joined into one string so that one assert covers them all. "menu"
		// is the third argument given to showRecommendPage.
		assertEquals("s-video rp-video 2 v-2 movie 1 menu", String.join(" ", show.params.get("scene"),
				show.params.get("rp"), show.params.get("creative"), show.params.get("video"),
				show.params.get("site"), show.params.get("scomp"), show.params.get("optional")));
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(Orca.class.getName(), page.getComponent().getClassName());
		assertEquals("s-video", page.getStringExtra("sceneId"));

		// No handled wait here: the DialogActivity intent is already there when showRecommendPage
		// returns. Building that activity brings up the maintenance alert checked below.
		Orca.showRecommendPage("s-unknown", 1, "");
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
		Robolectric.buildActivity(DialogActivity.class, dialog).setup();
		AlertDialog maintenance = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(maintenance.isShowing());
		assertEquals("現在メンテナンス中です。", shadowOf(maintenance).getMessage().toString());

		// For app-browser, /v10/show is still posted, but the start is an ACTION_VIEW intent for
		// the scene's site URL instead of the Orca page.
		ready("app-browser", "s-image");
		Orca.showRecommendPage("s-image", 1, "");
		handled("/v10/show");
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://content-api.example/site/s-image"), browser.getData());
		configure("app-main");
	}

	@Test
	public void thePageBuildsHeaderVideoSiteAndFooterAsThePrefsAndSceneSay() throws Exception {
		// Three scene shapes on app-main. s-image has a header, a footer and a site. s-video3 has
		// a footer, a video and a site, with no header. s-static has only a footer and a site.
		ready("app-main", "s-image|s-video3|s-static");
		Orca page = open("s-image");
		assertEquals(Arrays.asList("header/s-image", "footer", "site/s-image"), parts(page));
		// Child 2 is the site. Its rules name child 0, the header, for BELOW and child 1, the
		// footer, for ABOVE, so the site fills the space between them.
		RelativeLayout.LayoutParams site = (RelativeLayout.LayoutParams) root(page).getChildAt(2).getLayoutParams();
		assertEquals(root(page).getChildAt(0).getId(), site.getRule(RelativeLayout.BELOW));
		assertEquals(root(page).getChildAt(1).getId(), site.getRule(RelativeLayout.ABOVE));
		assertEquals(Arrays.asList("footer", "video/s-video3", "site/s-video3"), parts(open("s-video3")));
		// With no header, s-static's footer is child 0 and its site is child 1. The site takes
		// over vnd.youtube links and starts an activity with that URI.
		page = open("s-static");
		assertEquals(Arrays.asList("footer", "site/s-static"), parts(page));
		WebView shopView = (WebView) root(page).getChildAt(1);
		assertTrue(shadowOf(shopView).getWebViewClient().shouldOverrideUrlLoading(shopView, "vnd.youtube:v-s-static"));
		assertEquals(Uri.parse("vnd.youtube:v-s-static"), shadowOf(app).getNextStartedActivity().getData());
		ShadowWebView shop = shadowOf(shopView);
		// Two history entries give the web view somewhere to go back and forward. The shadow
		// counts each reload, back and forward call.
		shop.pushEntryToHistory("https://static.adserver.example/site/s-static");
		shop.pushEntryToHistory("https://static.adserver.example/site/s-static/2");
		ViewGroup footer = (ViewGroup) root(page).getChildAt(0);
		// Touches only with ACTION_UP. Close comes last, so the page has not finished while the
		// other three buttons run.
		for (int cell : new int[] {3, 1, 2, 0}) { // reload, back, forward, close
			((ViewGroup) footer.getChildAt(cell)).getChildAt(0)
					.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		// The joined string reads reload, forward, back, which is not the order the cells were
		// touched in.
		assertEquals("1 1 1", shop.getReloadInvocations() + " " + shop.getGoForwardInvocations() + " "
				+ shop.getGoBackInvocations());
		assertTrue(page.isFinishing());

		// On app-nofooter the same kind of scene is built with no footer between the header and
		// the video.
		ready("app-nofooter", "s-video");
		assertEquals(Arrays.asList("header/s-video", "video/s-video", "site/s-video"), parts(open("s-video")));
		configure("app-main");
	}

	@Test
	public void closingThePagePostsTheStayTimeAndOpensTheReviewUntilOneIsSent() throws Exception {
		// A page closed right after opening finishes and starts nothing, so no review is opened.
		ready("app-main", "s-image|s-video|s-video3");
		Orca page = open("s-video");
		page.onBackPressed();
		assertTrue(page.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		page = open("s-video3");
		Thread.sleep(1000); // a stay time counts from 1 s
		AdServer.clear();
		page.onBackPressed();
		// After the one-second wait, the back press posts event 1 for the scene, and info is at
		// least 1.
		AdServer.Request event = handled("/v10/event");
		assertEquals("s-video3", event.params.get("scene"));
		assertEquals("1", event.params.get("event"));
		assertTrue(Integer.parseInt(event.params.get("info")) >= 1);
		Intent review = shadowOf(app).getNextStartedActivity();
		assertEquals(WebDialog.class.getName(), review.getComponent().getClassName());

		WebDialog dialog = Robolectric.buildActivity(WebDialog.class, review).setup().get();
		WebView form = (WebView) root(dialog).getChildAt(0);
		assertEquals("http://content-api.example/review/s-video3", shadowOf(form).getLastLoadedUrl());
		assertTrue(shadowOf(form).getWebViewClient().shouldOverrideUrlLoading(form, "orca://review/send?eval=4"));
		assertTrue(dialog.isFinishing());
		File history = new File(Environment.getExternalStorageDirectory(), "Orca/app-main.his");
		assertTrue(new String(Files.readAllBytes(history.toPath()), "UTF-8").contains("\ns-video3,movie,"));
		AdServer.clear();
		// Hands the dialog's result back to the page as the framework would. This is what posts
		// /v10/eval with the scene and the rating, and it finishes the page.
		shadowOf(page).receiveResult(review, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		ShadowLooper.idleMainLooper();
		AdServer.Request eval = handled("/v10/eval");
		assertEquals("s-video3 4", eval.params.get("scene") + " " + eval.params.get("eval"));
		assertTrue(page.isFinishing());

		page = open("s-image");
		Thread.sleep(1000);
		AdServer.clear();
		WebView header = (WebView) root(page).getChildAt(0);
		assertTrue(shadowOf(header).getWebViewClient().shouldOverrideUrlLoading(header, "orca://close"));
		assertEquals("s-image", handled("/v10/event").params.get("scene"));
		assertEquals(WebDialog.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// s-video3 again, with its review already sent. The stay event is still posted and the
		// page finishes, but nothing is started.
		page = open("s-video3");
		Thread.sleep(1000);
		AdServer.clear();
		page.onBackPressed();
		assertEquals("s-video3", handled("/v10/event").params.get("scene"));
		assertTrue(page.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void sendVideoTrackingPostsTheShownScenesTracking() throws Exception {
		// vTrack carries the scene, rp and video of the page shown last, plus the type and time
		// passed to sendVideoTracking: 1 and 30.
		ready("app-main", "s-video");
		open("s-video");
		AdServer.clear();
		Orca.sendVideoTracking(app, 1, 30);
		AdServer.Request track = handled("/v10/vTrack");
		assertEquals("s-video rp-video v-2 1 30", String.join(" ", track.params.get("scene"), track.params.get("rp"),
				track.params.get("video"), track.params.get("ttype"), track.params.get("ttime")));
	}

	@Test
	public void resumeAfterPauseSendsInitAgainOrConfiguresAnewWhenInitFailed() throws Exception {
		// After a successful init, resume following pause sends init with type "2".
		configure("app-main");
		Orca.pause();
		AdServer.clear();
		Orca.resume();
		assertEquals("2", handled("/v10/init").params.get("type"));

		// After a refused init, resume sends type "1" instead, and this time INITIALIZED ends up
		// true.
		AdServer.refuseNextInit();
		configure("app-main");
		assertFalse(Constants.INITIALIZED);
		Orca.pause();
		AdServer.clear();
		Orca.resume();
		assertEquals("1", handled("/v10/init").params.get("type"));
		assertTrue(Constants.INITIALIZED);
	}

	@Test
	public void configureLeavesTheIdFileClosed() throws Exception {
		configure("app-main");
		configure("app-main"); // reads the id file the first one wrote
		// Each entry under /proc/self/fd links to a file this process has open. A canonical path
		// ending in __ORCA_XUNIQ__ would mean the id file was left open.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(fd.getCanonicalPath().endsWith("__ORCA_XUNIQ__"));
		}
	}

	/** Taps the view as a user does: a down and an up at its centre, through the page's window. */
	private static void tap(Activity page, View view) {
		// The centre is the view's place in the window plus half its size. A view at (0, 100)
		// sized 200x50 gives (100, 125). Sending the events through the activity lets its window
		// hit-test and pick the view.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void theVideoSitsBelowTheHeaderAndTheSiteBelowTheVideo() throws Exception {
		// On app-main, s-video has four children. The video is below the header, and the site is
		// below the video and above the footer.
		ready("app-main", "s-video");
		Orca page = open("s-video");
		assertEquals(Arrays.asList("header/s-video", "footer", "video/s-video", "site/s-video"), parts(page));
		RelativeLayout.LayoutParams video = (RelativeLayout.LayoutParams) root(page).getChildAt(2).getLayoutParams();
		RelativeLayout.LayoutParams site = (RelativeLayout.LayoutParams) root(page).getChildAt(3).getLayoutParams();
		assertEquals(root(page).getChildAt(0).getId(), video.getRule(RelativeLayout.BELOW));
		assertEquals(root(page).getChildAt(2).getId(), site.getRule(RelativeLayout.BELOW));
		assertEquals(root(page).getChildAt(1).getId(), site.getRule(RelativeLayout.ABOVE));
	}

	@Test
	public void aSecondTapOnCloseOpensNoSecondReview() throws Exception {
		// Child 1 of the root is the footer, and the close control is the first child of its first
		// cell. Two taps through the window record a single WebDialog start, and the second pop is
		// null.
		ready("app-main", "s-image");
		Orca page = open("s-image");
		View close = ((ViewGroup) ((ViewGroup) root(page).getChildAt(1)).getChildAt(0)).getChildAt(0);
		tap(page, close);
		tap(page, close);
		assertEquals(WebDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
