/*
 * Drives the Cocos2d-x binding's static OrcaCocos2dx calls as a game would, with R1_OLChina built
 * fresh for each test as the engine activity the binding starts things from. It builds on
 * BindingTestBase: expect wraps each call and waits for the request and its handling, while urls,
 * footer, tap, follow and rate work the Cocos2dxActivity page that show builds from the engine's
 * started intent. configure and fetch must run before show. Tests that switch apps end with
 * configure("app-main") because Constants.INITIALIZED is static and shared.
 */
package net.daldanor.sdk.cocos2dx;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.daldanor.sdk.BindingTestBase;
import net.daldanor.sdk.file.Constants;

import adserver.AdServer.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.velberia.com.R1_OLChina;

/** The Cocos2d-x binding as the game calls it from its engine activity, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrcaCocos2dxTest extends BindingTestBase {
	/**
	 * All six scenes are fetched in one request, so any test can show any of them after fetch.
	 */
	private static final String SCENES = "s-image|s-video|s-video3|s-expired|s-norp|s-sdkpage";
	/**
	 * Prefix of the URLs the page's web views load. s-sdkpage, checked later, loads from another
	 * host.
	 */
	private static final String CONTENT = "http://content-api.example/";
	private Activity engine;

	@Before
	public void startEngine() {
		// setup() brings the engine to resumed. The binding's starts are then read from
		// shadowOf(engine).
		engine = Robolectric.buildActivity(R1_OLChina.class).setup().get();
	}

	private static Request configure(String app) throws Exception {
		return expect("/v10/init", () -> OrcaCocos2dx.configure("client-c", app));
	}

	private static void fetch() throws Exception {
		expect("/v10/sceneInfo", () -> OrcaCocos2dx.getRecommendPage(SCENES, "5", "120", "knight"));
	}

	/** Shows the scene as the game does and builds the page the engine activity started. */
	private Cocos2dxActivity show(String scene) throws Exception {
		// Shows the scene inside expect, so the wait covers the /v10/show this call sends.
		Request shown = expect("/v10/show", () -> OrcaCocos2dx.showRecommendPage(scene, "cb", 1));
		assertEquals(scene, shown.params.get("scene"));
		// peek leaves the intent recorded. The close test later compares against what peek returns
		// to show that nothing else was started.
		Intent started = shadowOf(engine).peekNextStartedActivity();
		assertEquals(Cocos2dxActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(scene, started.getStringExtra("sceneId"));
		return Robolectric.buildActivity(Cocos2dxActivity.class, started).setup().get();
	}

	@Test
	public void gameConfiguresFetchesChecksAndOpensThePageWithHeaderVideoSceneAndFooter() throws Exception {
		Request init = configure("app-main");
		assertEquals("app-main", init.params.get("app"));
		assertEquals("client-c", init.params.get("client"));
		assertTrue(Constants.INITIALIZED);
		fetch();
		// Check codes: 1 for a cached scene, 2 for s-expired and s-norp. Creative types: 2 for
		// s-video, 3 for s-video3, and 0 for the empty scene id.
		assertEquals(1, OrcaCocos2dx.checkRecommendPage("s-video"));
		assertEquals(2, OrcaCocos2dx.checkRecommendPage("s-expired"));
		assertEquals(2, OrcaCocos2dx.checkRecommendPage("s-norp"));
		assertEquals(2, OrcaCocos2dx.getCreativeType("s-video"));
		assertEquals(3, OrcaCocos2dx.getCreativeType("s-video3"));
		assertEquals(0, OrcaCocos2dx.getCreativeType(""));

		Cocos2dxActivity page = show("s-video");
		// Header, video and site load in that order. assertStacked checks each one is below the
		// one before, and the footer has four cells.
		assertEquals(asList(CONTENT + "header/s-video", CONTENT + "video/s-video", CONTENT + "site/s-video"),
				urls(page));
		assertStacked(page);
		assertEquals(4, footer(page).getChildCount());
	}

	@Test
	public void headerFollowsTheSceneAndTheFooterTheApp() throws Exception {
		// On app-nofooter, s-image gets a header and a site and footer returns null. s-video3
		// still has no header, and s-sdkpage loads one view from its own host.
		configure("app-nofooter");
		fetch();
		Cocos2dxActivity image = show("s-image");
		assertEquals(asList(CONTENT + "header/s-image", CONTENT + "site/s-image"), urls(image));
		assertNull(footer(image));
		assertEquals(asList(CONTENT + "video/s-video3", CONTENT + "site/s-video3"), urls(show("s-video3")));
		assertEquals(asList("https://contents.sdk.example/site/s-sdkpage"), urls(show("s-sdkpage")));
		configure("app-main");
	}

	@Test
	public void footerButtonsAndSceneLinksActAsWired() throws Exception {
		configure("app-main");
		fetch();
		Cocos2dxActivity page = show("s-image");
		// The scene web view is reached through the page's sceneWebView field. Two history entries
		// let back and forward act.
		ShadowWebView scene = shadowOf(page.sceneWebView);
		scene.pushEntryToHistory(CONTENT + "site/s-image");
		scene.pushEntryToHistory(CONTENT + "site/next");
		ViewGroup footer = footer(page);
		// Here cell 0 is back, 1 is forward and 3 is reload. Cell 2 starts the review for a result
		// with request code 1.
		tap(footer, 0);
		assertEquals(1, scene.getGoBackInvocations());
		tap(footer, 1);
		assertEquals(1, scene.getGoForwardInvocations());
		tap(footer, 3);
		assertEquals(1, scene.getReloadInvocations());
		tap(footer, 2);
		assertEquals(1, shadowOf(page).getNextStartedActivityForResult().requestCode);
		// The footer's review flow has run: the close link now loads like any other link.
		assertFalse(follow(webViews(page).get(0), "orca://close"));

		// market: and vnd.youtube: links are taken over and started as ACTION_VIEW from the
		// engine. A plain http link returns false, so the web view loads it itself.
		assertTrue(follow(page.sceneWebView, "market://details?id=jp.example"));
		Intent market = shadowOf(engine).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=jp.example"), market.getData());
		assertTrue(follow(page.sceneWebView, "vnd.youtube:v-s-image"));
		assertEquals(Uri.parse("vnd.youtube:v-s-image"), shadowOf(engine).getNextStartedActivity().getData());
		assertFalse(follow(page.sceneWebView, CONTENT + "site/other"));
	}

	@Test
	public void closeLinkPostsTheStayTimeAndTheReviewRatingOnce() throws Exception {
		configure("app-main");
		fetch();
		Cocos2dxActivity page = show("s-image");
		WebView header = webViews(page).get(0);
		Thread.sleep(1000);
		// follow runs inside expect, so the wait covers the event this close sends. After the
		// one-second sleep, info is "1".
		Request stay = expect("/v10/event", () -> assertTrue(follow(header, "orca://close")));
		assertEquals("s-image", stay.params.get("scene"));
		assertEquals("1", stay.params.get("info"));
		// A second close on the same page returns false, so the close flow runs once per page.
		assertFalse(follow(header, "orca://close"));
		// rate builds the WebDialog from the page's start for a result, sends 4 stars, and waits
		// for /v10/eval.
		Request eval = rate(page, 4);
		assertEquals("s-image", eval.params.get("scene"));
		assertEquals("4", eval.params.get("eval"));
		assertTrue(page.isFinishing());

		// The same scene after its review was sent: close returns false, yet the page is
		// finishing.
		Cocos2dxActivity again = show("s-image");
		assertFalse(follow(webViews(again).get(0), "orca://close"));
		assertTrue(again.isFinishing());
		// The last start is still the page's own: no review dialog.
		assertEquals(again.getIntent(), shadowOf(again).peekNextStartedActivity());
	}

	@Test
	public void browserTwoOpensTheSceneOutsideTheApp() throws Exception {
		// On app-browser, showing opens the site outside the app as an implicit ACTION_VIEW intent
		// (null component) with FLAG_ACTIVITY_NEW_TASK set.
		configure("app-browser");
		fetch();
		expect("/v10/show", () -> OrcaCocos2dx.showRecommendPage("s-image", "cb", 1));
		Intent view = shadowOf(engine).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(CONTENT + "site/s-image"), view.getData());
		assertNull(view.getComponent());
		assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		configure("app-main");
	}
}
