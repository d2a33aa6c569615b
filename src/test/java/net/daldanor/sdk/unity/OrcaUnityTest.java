/*
 * Drives the Unity binding the way a game script and its web view plug-in call it, checking each
 * server call through the Request that expect returns for a path and each started Activity through
 * Robolectric shadows. Most tests configure with an app id, fetch scene info for SCENES, then show
 * a scene. show() asserts that the player started MainActivity for that scene and builds the page
 * from the same Intent. The app id decides the footer and browser behaviour, and the configuration
 * outlives a single test, so tests that switch apps configure "app-main" again at their end.
 */
package net.daldanor.sdk.unity;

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
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import net.daldanor.sdk.BindingTestBase;
import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.file.Constants;

import adserver.AdServer.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The Unity binding as the game's scripts and its web view plug-in call it, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrcaUnityTest extends BindingTestBase {
	/**
	 * Pipe-separated scene ids, sent in one call; each names a case the server answers differently
	 * (image, video, video3, expired, no page, CDN page), which the later checks depend on.
	 */
	private static final String SCENES = "s-image|s-video|s-video3|s-expired|s-norp|s-cdnpage";
	private static final String CONTENT = "http://content-api.example/";
	/**
	 * One shared instance for every test, so its configuration carries over from test to test.
	 */
	private static final OrcaUnity unity = OrcaUnity.getInstance();
	private Activity player;

	@Before
	public void startPlayer() {
		// setup() runs the activity through create, start and resume; the binding starts its
		// activities from UnityPlayer.currentActivity, so shadowOf(player) records them.
		player = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = player;
	}

	@After
	public void stopPlayer() {
		// Cleared so no test sees an activity left over from the one before.
		UnityPlayer.currentActivity = null;
	}

	private static Request configure(String app) throws Exception {
		// Returns the init request so callers can check the app and client parameters it carried.
		return expect("/v10/init", () -> unity.configure("client-u", app));
	}

	private static void fetch() throws Exception {
		// The count, size and user arguments are passed as strings, as a script passes them.
		expect("/v10/sceneInfo", () -> unity.getRecommendPage(SCENES, "5", "120", "knight"));
	}

	/** Shows the scene as a script does and builds the page the player's activity started. */
	private MainActivity show(String scene) throws Exception {
		Request shown = expect("/v10/show", () -> unity.showRecommendPage(scene, 2, "OrcaReceiver"));
		assertEquals(scene, shown.params.get("scene"));
		// peek reads the started Intent without removing it from the shadow's record.
		Intent started = shadowOf(player).peekNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(scene, started.getStringExtra("sceneId"));
		// Building from the started Intent hands the page the same sceneId extra the binding set.
		return Robolectric.buildActivity(MainActivity.class, started).setup().get();
	}

	@Test
	public void scriptConfiguresFetchesChecksAndOpensThePageWithHeaderVideoSceneAndFooter() throws Exception {
		Request init = configure("app-main");
		assertEquals("app-main", init.params.get("app"));
		assertEquals("client-u", init.params.get("client"));
		assertTrue(Constants.INITIALIZED);
		unity.setCallbackObjectName("OrcaReceiver");
		assertEquals("OrcaReceiver", OrcaCore.getCallbackObjectName());
		// Configuring "app-main" selects variant 1.
		assertEquals(1, OrcaCore.getVariant());
		fetch();
		// 1 means the scene's page can be shown; the expired scene and the scene without a page
		// both answer 2.
		assertEquals(1, unity.checkRecommendPage("s-video"));
		assertEquals(2, unity.checkRecommendPage("s-expired"));
		assertEquals(2, unity.checkRecommendPage("s-norp"));
		// The creative type comes from the fetched scene info; an empty scene id answers 0.
		assertEquals(2, unity.getCreativeType("s-video"));
		assertEquals(3, unity.getCreativeType("s-video3"));
		assertEquals(0, unity.getCreativeType(""));

		MainActivity page = show("s-video");
		// A video scene stacks three views: header, video, then the scene's site.
		assertEquals(asList(CONTENT + "header/s-video", CONTENT + "video/s-video", CONTENT + "site/s-video"),
				urls(page));
		assertStacked(page);
		// With "app-main" the footer holds four buttons.
		assertEquals(4, footer(page).getChildCount());
	}

	@Test
	public void headerFollowsTheSceneAndTheFooterTheApp() throws Exception {
		configure("app-nofooter");
		fetch();
		MainActivity image = show("s-image");
		assertEquals(asList(CONTENT + "header/s-image", CONTENT + "site/s-image"), urls(image));
		// "app-nofooter" builds no footer, so footer() answers null.
		assertNull(footer(image));
		// s-video3 has no header view, only video and site.
		assertEquals(asList(CONTENT + "video/s-video3", CONTENT + "site/s-video3"), urls(show("s-video3")));
		// The CDN scene loads a single view from its CDN host instead of CONTENT.
		assertEquals(asList("https://contents.cdn.example/site/s-cdnpage"), urls(show("s-cdnpage")));
		// Restores the main app for later tests.
		configure("app-main");
	}

	@Test
	public void eachFooterButtonActsAsWired() throws Exception {
		configure("app-main");
		fetch();
		MainActivity page = show("s-image");
		ShadowWebView main = shadowOf(page.mainWebView);
		// Two history entries give goBack and goForward somewhere to move.
		main.pushEntryToHistory(CONTENT + "site/s-image");
		main.pushEntryToHistory(CONTENT + "site/next");
		ViewGroup footer = footer(page);
		// The buttons in order: back, forward, reload, then a review screen started for result
		// with request code 1.
		tap(footer, 0);
		assertEquals(1, main.getGoBackInvocations());
		tap(footer, 1);
		assertEquals(1, main.getGoForwardInvocations());
		tap(footer, 2);
		assertEquals(1, main.getReloadInvocations());
		tap(footer, 3);
		assertEquals(1, shadowOf(page).getNextStartedActivityForResult().requestCode);
		// The footer's review flow has run: the header's close link now loads like any other link.
		assertFalse(follow(webViews(page).get(0), "orca://close"));
	}

	@Test
	public void bothWebClientsCloseWithTheStayTimeAndReviewAndOpenAppLinksOutside() throws Exception {
		configure("app-main");
		fetch();
		MainActivity page = show("s-image");
		WebView header = webViews(page).get(0);
		// Waiting one second makes the stay time the close event reports come to 1, as asserted
		// below.
		Thread.sleep(1000);
		// The header handles its close link itself (follow answers true) and reports an event
		// carrying the scene and the stay time.
		Request stay = expect("/v10/event", () -> assertTrue(follow(header, "orca://close")));
		assertEquals("s-image", stay.params.get("scene"));
		assertEquals("1", stay.params.get("info"));
		// A second close on the same header is no longer intercepted.
		assertFalse(follow(header, "orca://close"));
		// The rating of 5 reaches the server as the eval parameter and finishes the page.
		Request eval = rate(page, 5);
		assertEquals("s-image", eval.params.get("scene"));
		assertEquals("5", eval.params.get("eval"));
		assertTrue(page.isFinishing());

		MainActivity again = show("s-image");
		// tel: and vnd.youtube: links are handled by starting an ACTION_VIEW intent outside the
		// web view; an ordinary CONTENT link answers false, so the view loads it itself.
		assertTrue(follow(again.mainWebView, "tel:0312345678"));
		Intent call = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals(Uri.parse("tel:0312345678"), call.getData());
		assertTrue(follow(again.mainWebView, "vnd.youtube:v-s-image"));
		assertEquals(Uri.parse("vnd.youtube:v-s-image"), shadowOf(again).getNextStartedActivity().getData());
		assertFalse(follow(again.mainWebView, CONTENT + "site/other"));
		// Reviewed already: the main view's close link just closes the page.
		assertFalse(follow(again.mainWebView, "orca://close"));
		assertTrue(again.isFinishing());
	}

	@Test
	public void webViewPluginCallsReachTheUnityBinding() throws Exception {
		configure("app-main");
		OrcaWebViewPlugin plugin = new OrcaWebViewPlugin();
		// The plug-in's calls reach the same server endpoints and shared state as OrcaUnity's.
		expect("/v10/sceneInfo", () -> plugin.getRecommendPage(SCENES, "5", "120", "knight"));
		assertEquals(1, plugin.checkRecommendPage("s-image"));
		assertEquals(2, plugin.checkRecommendPage("s-expired"));
		assertEquals(3, plugin.getCreativeType("s-video3"));
		plugin.setCallbackObject("PageReceiver");
		assertEquals("PageReceiver", OrcaCore.getCallbackObjectName());
		expect("/v10/show", () -> plugin.showRecommendPage("s-image", 1, "PageReceiver"));
		assertEquals(MainActivity.class.getName(), shadowOf(player).peekNextStartedActivity().getComponent().getClassName());
		// A page's script reaches only the annotated methods.
		for (Method method : OrcaWebViewPlugin.class.getDeclaredMethods()) {
			assertTrue(method.getName(), method.isAnnotationPresent(JavascriptInterface.class));
		}
	}

	@Test
	public void browserTwoOpensTheSceneOutsideTheApp() throws Exception {
		// "app-browser" makes showing a scene open the site URL in an outside activity instead of
		// MainActivity.
		configure("app-browser");
		fetch();
		expect("/v10/show", () -> unity.showRecommendPage("s-image", 1, "OrcaReceiver"));
		Intent view = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(CONTENT + "site/s-image"), view.getData());
		// No component is set, so the system picks the viewer.
		assertNull(view.getComponent());
		assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		configure("app-main");
	}
}
