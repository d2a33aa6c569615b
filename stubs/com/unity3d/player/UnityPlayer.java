// Stand-in for the Unity engine's player (the engine is not to be had here): the activity Unity
// runs in, and UnitySendMessage, which keeps each message it was sent instead of delivering it
// to a game object.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;

	/** Each message sent, as {game object, method, message}, oldest first. */
	public static final List<String[]> sentMessages = new ArrayList<String[]>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		synchronized (sentMessages) {
			sentMessages.add(new String[] {gameObject, method, message});
		}
	}
}
