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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.velberia.com.R1_OLChina;

/** Job 3: the updater as the launcher starts it and the game calls it, against a local APK server. */
@RunWith(RobolectricTestRunner.class)
public class SngUpdateTest {
	private static final File SDCARD = new File("/sdcard"), DIR = new File(SDCARD, "updateapp");
	private static final byte[] APK = new byte[20000];
	private static final AtomicInteger fetches = new AtomicInteger();
	private static HttpServer server;
	private static String url;
	private static File made;

	@BeforeClass
	public static void startServers() throws Exception {
		AdServer.start();
		DataServer.start();
		new Random(7).nextBytes(APK);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", exchange -> {
			fetches.incrementAndGet();
			exchange.sendResponseHeaders(200, APK.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(APK);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
		made = !SDCARD.exists() ? SDCARD : !DIR.exists() ? DIR : null;
		SDCARD.mkdir();
		removeSaved();
	}

	@AfterClass
	public static void cleanUp() {
		server.stop(0);
		removeSaved();
		if (made != null) {
			DIR.delete();
			made.delete();
		}
	}

	private static void removeSaved() {
		for (String version : new String[] {"2.1", "3.0", "2.0_tmp", "2.1_tmp", "3.0_tmp"}) {
			new File(DIR, "sngUpdate" + version + ".apk").delete();
		}
	}

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		online(true);
	}

	private static void online(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private static R1_OLChina launch() {
		return Robolectric.buildActivity(R1_OLChina.class).setup().get();
	}

	/** Idles the main looper until the condition holds (the check task and download run on other threads). */
	private static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static AlertDialog nextDialog(AlertDialog previous) throws InterruptedException {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void finishDownload() throws InterruptedException {
		Thread download = ReflectionHelpers.getField(sngUpdate.getSingleton(), "m_downThread");
		download.join(5000);
		assertFalse(download.isAlive());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void offlineStartShowsTheDialogThatOnlyQuits() {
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
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		int before = fetches.get();
		sngUpdate.getSingleton().startDownload(url, "2.1", false);
		AlertDialog prompt = nextDialog(null);
		assertTrue(shadowOf(prompt).getMessage().toString().startsWith("发现新版本"));
		assertEquals(before, fetches.get());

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
		File stale = new File(DIR, "sngUpdate2.0_tmp.apk");
		DIR.mkdir();
		assertTrue(stale.createNewFile());
		sngUpdate.getSingleton().startDownload(url, "3.0", true);
		AlertDialog download = nextDialog(null);
		assertTrue(shadowOf(download).getTitle().toString().startsWith("版本3.0更新下载中"));
		assertFalse(shadowOf(download).isCancelable());
		finishDownload();

		LinearLayout view = (LinearLayout) shadowOf(download).getView();
		assertEquals(100, ((ProgressBar) view.getChildAt(0)).getProgress());
		assertEquals("已完成：100%", ((TextView) view.getChildAt(1)).getText().toString());
		File saved = new File(DIR, "sngUpdate3.0.apk");
		assertArrayEquals(APK, Files.readAllBytes(saved.toPath()));
		assertFalse(new File(DIR, "sngUpdate3.0_tmp.apk").exists());
		assertFalse(stale.exists());
		assertEquals(before + 1, fetches.get());
		assertInstalls(shadowOf(first).getNextStartedActivity(), saved);

		R1_OLChina second = launch();
		sngUpdate.getSingleton().startDownload(url, "3.0", true);
		until(() -> shadowOf(second).peekNextStartedActivity() != null);
		assertInstalls(shadowOf(second).getNextStartedActivity(), saved);
		assertEquals(before + 1, fetches.get());
		assertSame(download, ShadowAlertDialog.getLatestAlertDialog());
	}

	private static void assertInstalls(Intent install, File apk) {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + apk.getPath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
