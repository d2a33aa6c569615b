/*
 * Starts the app as the platform does and checks what came up: the Application must be
 * AdjApplication with the analytics SDK initialised and pointed at its app id and data URL. The
 * launcher R1_OLChina is then built through resume and must have handed itself to the sngUpdate
 * singleton. The ad and data servers start once for the class, before the app is checked. The
 * results are also printed.
 */
package org.velberia.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenredor.data.client.whalesdk.impl.WhaleSDK;
import com.fenredor.data.client.whalesdk.impl.WhaleSDKConfig;

import adserver.AdServer;
import dataserver.DataServer;
import jp.melvario.SK10467.AdjApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.velberia.update.sngUpdate;

/** Starts the app as Android does (the Application, then the launcher) and prints what came up. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@BeforeClass
	public static void startStandIns() throws Exception {
		// Started once for the whole class, before the test checks the application.
		AdServer.start();
		DataServer.start();
	}

	@Test
	public void applicationStartsTheAnalyticsSdkAndTheLauncherComesUp() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof AdjApplication);
		// inited is a private field of the SDK, read by reflection; it is true once the
		// Application's startup initialised the SDK.
		boolean analyticsUp = ReflectionHelpers.getField(WhaleSDK.instance(), "inited");
		assertTrue(analyticsUp);
		assertEquals("10467", WhaleSDKConfig.getXGAppId());
		// The SDK must be configured with this localhost data URL.
		assertEquals("http://localhost:8090", WhaleSDKConfig.getXGDataUrl());

		ActivityController<R1_OLChina> launcher = Robolectric.buildActivity(R1_OLChina.class).setup();
		R1_OLChina activity = launcher.get();
		// The launcher stays up after setup instead of finishing itself.
		assertFalse(activity.isFinishing());
		// getSingleton() and the static m_sngUpdate field must be one object, and its m_context
		// the launcher activity, which shows that the launcher registered itself during setup.
		assertSame(sngUpdate.getSingleton(), sngUpdate.m_sngUpdate);
		assertSame(activity, ReflectionHelpers.getField(sngUpdate.getSingleton(), "m_context"));

		System.out.println("Application: " + app.getClass().getName());
		System.out.println("Analytics SDK: running, app id " + WhaleSDKConfig.getXGAppId()
				+ ", data server " + WhaleSDKConfig.getXGDataUrl());
		System.out.println("Launcher: " + activity.getClass().getName() + " resumed, handed to sngUpdate");
	}
}
