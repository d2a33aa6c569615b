/*
 * Exercises the sngUpdate updater against an HTTP server on a free local port that serves a
 * 20000-byte package, with a second path that fails its first request. Each test launches
 * R1_OLChina to set up the singleton, then calls startDownload(url, version, forced) and follows
 * the dialogs, the saved file under /sdcard/updateapp and the install intent. The check task and
 * the download run on other threads, so until() polls while idling the main looper, and
 * finishDownload() joins the singleton's download thread. The package manager shadow supplies the
 * app's signatures and those read from each saved archive, which decide whether a package is
 * installed. The fetch counters show when a saved version is reused instead of fetched again.
 */
package org.velberia.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import dataserver.DataServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.velberia.com.R1_OLChina;

/** Job 3: the updater as the launcher starts it and the game calls it, against a local APK server. */
@RunWith(RobolectricTestRunner.class)
public class SngUpdateTest {
	/**
	 * Updates are saved here as sngUpdate<version>.apk, named with a "_tmp" suffix while the
	 * download runs.
	 */
	private static final File SDCARD = new File("/sdcard"), DIR = new File(SDCARD, "updateapp");
	/**
	 * The fixed seed 7 gives the same bytes on every run; the saved file is compared with them
	 * byte for byte.
	 */
	private static final byte[] APK = new byte[20000];
	/**
	 * The server's handler threads increment these while the test thread reads them, so both are
	 * atomic.
	 */
	private static final AtomicInteger fetches = new AtomicInteger(), flakyFetches = new AtomicInteger();
	/**
	 * Two different signatures; what matters is only whether an archive's signature equals the
	 * app's.
	 */
	private static final Signature[] APP_KEY = {new Signature("0a0b0c")}, OTHER_KEY = {new Signature("0d0e0f")};
	private static HttpServer server;
	private static String url, flakyUrl;
	private static File made;

	@BeforeClass
	public static void startServers() throws Exception {
		AdServer.start();
		DataServer.start();
		new Random(7).nextBytes(APK);
		// Port 0 lets the system pick a free port, read back below to build both URLs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", exchange -> {
			fetches.incrementAndGet();
			exchange.sendResponseHeaders(200, APK.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(APK);
			}
		});
		// answers an error status to its first request, then the package
		server.createContext("/flaky.apk", exchange -> {
			// Only the first request sees fail; it answers 500 with -1, meaning no body.
			boolean fail = flakyFetches.incrementAndGet() == 1;
			exchange.sendResponseHeaders(fail ? 500 : 200, fail ? -1 : APK.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(fail ? new byte[0] : APK);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
		flakyUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/flaky.apk";
		// Records the highest directory this class creates, so cleanUp deletes only that: /sdcard
		// when it was missing (DIR below it too), otherwise DIR when it was missing, otherwise
		// null and nothing is deleted.
		made = !SDCARD.exists() ? SDCARD : !DIR.exists() ? DIR : null;
		SDCARD.mkdir();
		// Clears packages a previous run may have left, which would otherwise be reused instead of
		// fetched.
		removeSaved();
	}

	@AfterClass
	public static void cleanUp() {
		server.stop(0);
		removeSaved();
		if (made != null) {
			// A directory is deleted only once empty, so removeSaved() has cleared the known files
			// first.
			DIR.delete();
			made.delete();
		}
	}

	private static void removeSaved() {
		// Every version the tests save, plus the temporary names, including the stale 2.0 file one
		// test creates.
		for (String version : new String[] {"2.1", "3.0", "4.0", "2.0_tmp", "2.1_tmp", "3.0_tmp", "4.0_tmp"}) {
			new File(DIR, "sngUpdate" + version + ".apk").delete();
		}
	}

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		online(true);
		// The app itself is signed with APP_KEY; versions 2.1 and 3.0 are read as signed with the
		// same key, so their packages are accepted.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = APP_KEY;
		signSaved("2.1", APP_KEY);
		signSaved("3.0", APP_KEY);
	}

	/** What the device's package manager reads from the saved package: signed with the given key. */
	private static void signSaved(String version, Signature[] key) {
		PackageInfo archive = new PackageInfo();
		archive.signatures = key;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setPackageArchiveInfo(new File(DIR, "sngUpdate" + version + ".apk").getPath(), archive);
	}

	private static void online(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the updater sees as offline.
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private static R1_OLChina launch() {
		return Robolectric.buildActivity(R1_OLChina.class).setup().get();
	}

	/** Idles the main looper until the condition holds (the check task and download run on other threads). */
	private static void until(BooleanSupplier condition) throws InterruptedException {
		// At most 250 rounds of 20 ms, about five seconds; if the condition still fails, the
		// assertion below fails the test.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static AlertDialog nextDialog(AlertDialog previous) throws InterruptedException {
		// Compares identity with the previous dialog, so it waits until a new dialog has been
		// created.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void finishDownload() throws InterruptedException {
		// m_downThread is private and read by reflection; after the join, idling the main looper
		// runs the UI updates the thread posted.
		Thread download = ReflectionHelpers.getField(sngUpdate.getSingleton(), "m_downThread");
		download.join(5000);
		assertFalse(download.isAlive());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void offlineStartShowsTheDialogThatOnlyQuits() {
		// Offline at launch: the startup check shows a dialog that cannot be cancelled and has
		// only its negative button visible.
		online(false);
		launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("未连接到网络"));
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
	}

	@Test
	public void updateNotForcedPromptsAndOkOpensTheDownloadDialog() throws Exception {
		launch();
		// Online, the launch shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		int before = fetches.get();
		// A non-forced update asks first; the fetch count is unchanged until OK is pressed.
		sngUpdate.getSingleton().startDownload(url, "2.1", false);
		AlertDialog prompt = nextDialog(null);
		assertTrue(shadowOf(prompt).getMessage().toString().startsWith("发现新版本"));
		assertEquals(before, fetches.get());

		// OK closes the prompt and opens the download dialog titled with the version.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog download = nextDialog(prompt);
		assertFalse(prompt.isShowing());
		assertTrue(download.isShowing());
		assertTrue(shadowOf(download).getTitle().toString().startsWith("版本2.1更新下载中"));
		finishDownload();
	}

	@Test
	public void forcedUpdateDownloadsShowsProgressInstallsAndASavedVersionIsNotFetchedAgain() throws Exception {
		R1_OLChina first = launch();
		int before = fetches.get();
		// A leftover temporary file of another version, which the download must remove.
		File stale = new File(DIR, "sngUpdate2.0_tmp.apk");
		DIR.mkdir();
		assertTrue(stale.createNewFile());
		// A forced update skips the prompt and goes straight to a download dialog that cannot be
		// cancelled.
		sngUpdate.getSingleton().startDownload(url, "3.0", true);
		AlertDialog download = nextDialog(null);
		assertTrue(shadowOf(download).getTitle().toString().startsWith("版本3.0更新下载中"));
		assertFalse(shadowOf(download).isCancelable());
		finishDownload();

		// The dialog's view holds the progress bar first and the percentage text second, both at
		// 100 when done.
		LinearLayout view = (LinearLayout) shadowOf(download).getView();
		assertEquals(100, ((ProgressBar) view.getChildAt(0)).getProgress());
		assertEquals("已完成：100%", ((TextView) view.getChildAt(1)).getText().toString());
		// The finished download is renamed from its temporary name, with its content intact and
		// exactly one fetch made.
		File saved = new File(DIR, "sngUpdate3.0.apk");
		assertArrayEquals(APK, Files.readAllBytes(saved.toPath()));
		assertFalse(new File(DIR, "sngUpdate3.0_tmp.apk").exists());
		assertFalse(stale.exists());
		assertEquals(before + 1, fetches.get());
		assertInstalls(shadowOf(first).getNextStartedActivity(), saved);

		// A second launch asking for the same version installs the saved file without a fetch and
		// without a new dialog.
		R1_OLChina second = launch();
		sngUpdate.getSingleton().startDownload(url, "3.0", true);
		until(() -> shadowOf(second).peekNextStartedActivity() != null);
		assertInstalls(shadowOf(second).getNextStartedActivity(), saved);
		assertEquals(before + 1, fetches.get());
		assertSame(download, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Waits for the failure notice that follows the given dialog, the only dialog left showing. */
	private static AlertDialog failureAfter(AlertDialog previous) throws InterruptedException {
		// String.valueOf turns a missing message into "null", so the check fails instead of
		// throwing while dialogs change.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("版本4.0更新下载失败"));
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		// Exactly one dialog is still showing: the download dialog has closed.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		return failed;
	}

	@Test
	public void aFailedDownloadOrAPackageSignedByAnotherKeyIsNotInstalledAndRetryDownloadsAgain() throws Exception {
		R1_OLChina game = launch();
		// The first fetch of this path fails with 500, so there is no install.
		sngUpdate.getSingleton().startDownload(flakyUrl, "4.0", true);
		AlertDialog failed = failureAfter(null);
		assertNull(shadowOf(game).peekNextStartedActivity());

		// The retry fetches the package, but it is read as signed with a different key, so the
		// file is deleted and the failure notice shows again.
		signSaved("4.0", OTHER_KEY);
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		finishDownload();
		AlertDialog refused = failureAfter(failed);
		assertFalse(new File(DIR, "sngUpdate4.0.apk").exists());
		assertNull(shadowOf(game).peekNextStartedActivity());

		// With the matching key the third fetch is installed: one failed, one refused, one
		// accepted makes three.
		signSaved("4.0", APP_KEY);
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		finishDownload();
		assertInstalls(shadowOf(game).getNextStartedActivity(), new File(DIR, "sngUpdate4.0.apk"));
		assertEquals(3, flakyFetches.get());
	}

	private static void assertInstalls(Intent install, File apk) {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + apk.getPath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
