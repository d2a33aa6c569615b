package net.daldanor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import net.daldanor.sdk.review.WebDialog;

import adserver.AdServer;
import adserver.AdServer.Request;
import dataserver.DataServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * For the engine binding tests: starts the stand-ins, waits out the SDK's round trips to the ad
 * server, and works an ad page's views (its web views, its footer, the review dialog) as a user would.
 */
public abstract class BindingTestBase {
	@BeforeClass
	public static void startStandIns() throws Exception {
		AdServer.start();
		DataServer.start();
	}

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the call, waits for the request it sends to the path and for the SDK to handle the answer. */
	protected static Request expect(String path, Runnable call) throws Exception {
		int before = AdServer.received(path).size();
		call.run();
		List<Request> sent = AdServer.received(path);
		for (int i = 0; i < 1000 && sent.size() <= before; i++) {
			Thread.sleep(5);
			sent = AdServer.received(path);
		}
		assertTrue("no request to " + path, sent.size() > before);
		// The SDK's requests run one after another on AsyncTask's serial executor.
		FutureTask<Void> handled = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(handled);
		handled.get(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return sent.get(sent.size() - 1);
	}

	/** The web views of an ad page, in the order the page added them. */
	protected static List<WebView> webViews(Activity page) {
		List<WebView> found = new ArrayList<WebView>();
		ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof WebView) {
				found.add((WebView) root.getChildAt(i));
			}
		}
		return found;
	}

	/** The URLs the page's web views loaded, in the order the page added them. */
	protected static List<String> urls(Activity page) {
		List<String> urls = new ArrayList<String>();
		for (WebView view : webViews(page)) {
			urls.add(shadowOf(view).getLastLoadedUrl());
		}
		return urls;
	}

	/** Checks that each of the page's web views is laid out below the one the page added before it. */
	protected static void assertStacked(Activity page) {
		List<WebView> views = webViews(page);
		for (int i = 1; i < views.size(); i++) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) views.get(i).getLayoutParams();
			assertEquals(views.get(i - 1).getId(), params.getRule(RelativeLayout.BELOW));
		}
	}

	/** The page's footer bar, or null. */
	protected static ViewGroup footer(Activity page) {
		ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof LinearLayout) {
				return (ViewGroup) root.getChildAt(i);
			}
		}
		return null;
	}

	/** Touches the icon in the footer's cell (0 to 3, left to right). */
	protected static void tap(ViewGroup footer, int cell) {
		((ViewGroup) footer.getChildAt(cell)).getChildAt(0)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** Follows a link in the web view as its page would; true when the SDK took the link over. */
	protected static boolean follow(WebView view, String url) {
		return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	/** Gives the rating in the review dialog the page opened and hands its result back: the /v10/eval request. */
	protected static Request rate(Activity page, int stars) throws Exception {
		IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(WebDialog.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(1, opened.requestCode);
		WebDialog dialog = Robolectric.buildActivity(WebDialog.class, opened.intent).setup().get();
		WebView review = (WebView) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0);
		assertTrue(follow(review, "orca://review/send?eval=" + stars));
		assertTrue(dialog.isFinishing());
		return expect("/v10/eval", () -> shadowOf(page).receiveResult(opened.intent,
				shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent()));
	}
}
