/*
 * Posts a system notification carrying an intent's "content" text, but only while this app's
 * package is not the task on top of the screen. onReceive checks the foreground task through
 * isTopActivity, and if it belongs to another package, shownotification builds the notification.
 * The notification uses the app's "icon" drawable and "app_name" string as its icon and title, and
 * tapping it opens the launcher activity of this package.
 */
package org.velberia.notification;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Expects the incoming intent to carry a string extra named "content"; a missing extra becomes
 * null notification text.
 */
@SuppressLint("NewApi")
public class CCLocalNotificationReceiver extends BroadcastReceiver{
	/**
	 * Static, so every receiver instance in the process shares one counter; incrementAndGet makes
	 * the first id 2, the next 3, and so on, so each notification stays separate instead of
	 * replacing the last.
	 */
	private static AtomicInteger atomicInteger = new AtomicInteger(1);

	/**
	 * Skips the notification entirely whenever the app's own task is on top of the screen.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String content = intent.getStringExtra("content");
		if(!isTopActivity(context)){
			shownotification(context,content);
		}
	}
	
	/**
	 * Resolves the drawable named "icon" in this package; returns 0 for a null context, and
	 * getIdentifier also returns 0 when no such drawable exists.
	 */
	private static int getAppIconID(Context context) {
		if (context == null)
			return 0;

		Resources res = context.getResources();
		int iconId = res.getIdentifier("icon", "drawable",
				context.getPackageName());
		if("android_jp".equals("android_vi")){
			iconId = res.getIdentifier("icon_notification", "drawable",
					context.getPackageName());
		}

		return iconId;
	}

	/**
	 * Returns null for a null context; otherwise looks up the "app_name" string resource of this
	 * package.
	 */
	private static String getAppName(Context context) {
		if (context == null)
			return null;

		Resources res = context.getResources();
		int appNameId = res.getIdentifier("app_name", "string",
				context.getPackageName());

		return context.getResources().getString(appNameId);
	}
	
	public void shownotification(Context context, String msg){
		//根据不同的渠道设置推送标示
		int iconID = getAppIconID(context);
		String appName = getAppName(context);

		Intent appIntent = new Intent(Intent.ACTION_MAIN);
		appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		appIntent.setComponent(new ComponentName(
				context.getPackageName(), "org.velberia.com.R1_OLChina"));
		appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// FLAG_UPDATE_CURRENT with request code 0 means every notification reuses one
		// PendingIntent, so they all open the same launcher activity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notify = new Notification.Builder(context)
				.setContentTitle(appName)
				.setContentText(msg)
				.setSmallIcon(iconID)
				.setWhen(System.currentTimeMillis())
				.setDefaults(
						Notification.DEFAULT_VIBRATE
								| Notification.DEFAULT_SOUND)
				.setContentIntent(contentIntent).build();
		// Plain assignment replaces whatever flags build() set, leaving only auto-cancel so a tap
		// dismisses the notification.
		notify.flags = Notification.FLAG_AUTO_CANCEL;

		NotificationManager mgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int notifyID = atomicInteger.incrementAndGet();
		mgr.notify(notifyID, notify);
	}
	
	
	/**
	 * Asks for just the single most recent running task and compares its top activity's package
	 * with ours; any exception counts as "not on top", which lets the notification be shown.
	 */
	protected static boolean isTopActivity(Context context){
		boolean isTop = false;
		String packageName = context.getPackageName();
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		try{
			List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
			if(tasksInfo.size() > 0){
				Log.d("test", "top activity :"+tasksInfo.get(0).topActivity.getPackageName() );
				if(packageName.equals(tasksInfo.get(0).topActivity.getPackageName())){
					isTop = true;
				}
			}
		}catch(Exception e){
			isTop = false;
		}
		return isTop;
	}
}
