/*
 * Delivers the game's local-notification broadcast to CCLocalNotificationReceiver as an explicit
 * Intent with a "content" extra, then idles the main looper so the receiver has run before
 * anything is checked. One test checks the posted notification: title, text, icon, auto-cancel,
 * and a content intent that opens the launcher in a new task. The other reports a running task
 * whose top activity is the launcher and expects nothing to be posted.
 */
package org.velberia.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.util.Collections;

import adserver.AdServer;
import dataserver.DataServer;
import jp.melvario.SK10467.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 2: the game's local-notification broadcast, as the system delivers it to the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class CCLocalNotificationReceiverTest {
	/**
	 * Class name of the launcher activity, compared against the component the notification opens.
	 */
	private static final String LAUNCHER = "org.velberia.com.R1_OLChina";
	private Application app;
	private ShadowNotificationManager notifications;

	@BeforeClass
	public static void startStandIns() throws Exception {
		// Started once for the class, before any broadcast is sent.
		AdServer.start();
		DataServer.start();
	}

	@Before
	public void setUp() {
		// Each test runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		// The shadow records every notification posted, so size() counts them.
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private void broadcast(String content) {
		// The explicit component means only this receiver gets the broadcast.
		app.sendBroadcast(new Intent(app, CCLocalNotificationReceiver.class).putExtra("content", content));
		// Sending only queues the delivery; idling the main looper runs onReceive.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void broadcastPostsTheNotificationThatOpensTheLauncher() {
		broadcast("Your stamina is full");

		assertEquals(1, notifications.size());
		Notification n = notifications.getAllNotifications().get(0);
		assertEquals("SK10467", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your stamina is full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
		// Auto-cancel removes the notification once it is tapped.
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// The tap must start an activity; the saved Intent is the one it will launch.
		assertTrue(shadowOf(n.contentIntent).isActivityIntent());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(new ComponentName(app.getPackageName(), LAUNCHER), open.getComponent());
		assertEquals(Intent.ACTION_MAIN, open.getAction());
		assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// the launcher the notification names is the one the package manager resolves
		assertEquals(LAUNCHER, app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
	}

	@Test
	public void noNotificationWhileTheAppIsOnTop() {
		// A single running task whose top activity is the launcher makes the app count as in
		// front, and then the receiver posts nothing.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app.getPackageName(), LAUNCHER);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));

		broadcast("Your stamina is full");

		assertEquals(0, notifications.size());
	}
}
