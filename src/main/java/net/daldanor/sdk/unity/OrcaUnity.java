/*
 * Eagerly created singleton that serves a Unity host through SdkBridge by forwarding each call to
 * OrcaCore. Most methods catch and log every exception, so the caller gets a default instead of an
 * error; getCreativeType and setCallbackObjectName have no catch. configure and
 * configureFirstStart store the current Unity activity in a static field. showRecommendPage later
 * uses that field to start screens, so one of the configure methods must run first.
 */
package net.daldanor.sdk.unity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.PrefsStore;
import net.daldanor.sdk.bridge.SdkBridge;
import net.daldanor.sdk.file.Constants;
import net.daldanor.sdk.file.Logger;

public class OrcaUnity implements SdkBridge {
	
	private static OrcaUnity instance = new OrcaUnity();
	
	private final String logTag = "[ORCA] " + this.getClass().getSimpleName();

	/**
	 * Set from UnityPlayer.currentActivity on each configure call and null before that.
	 */
	private static Context hostContext;
	
	public static OrcaUnity getInstance() {
		return instance;
	}

	@Override
	public int checkRecommendPage(String sceneId) {
		// When OrcaCore throws, the result stays 0, the same as the initial value.
		int status = 0;
		try {
			status = OrcaCore.getInstance().checkRecommendPage(sceneId);
		} catch (Exception e) {
			Logger.error(logTag, "Got exception checkRecommendPage.", e);
		}
		return status;
	}
	
	@Override
	public void configure(String clientId, String appId) {
		hostContext = UnityPlayer.currentActivity;

		try {
			// Variant 1 is set before configuring, as setCallbackObjectName and the eight-argument
			// showFloatIcon also do; configureFirstStart does not set it.
			OrcaCore.getInstance().setVariant(1);
			OrcaCore.getInstance().configure(hostContext, clientId,
					appId, 1);
		} catch(IOException e) {
			Logger.error(logTag, "Got IOException.", e);
		}catch (Exception e) {
			Logger.error(logTag, "Got exception.", e);
		}
	}

	@Override
	public void configureFirstStart(String clientId,
			String appId) {
		hostContext = UnityPlayer.currentActivity;
		try {
			OrcaCore.getInstance().configure(hostContext, clientId,
					appId, 9); // 初回起動
		} catch(IOException e) {
			Logger.error(logTag, "Got IOException.", e);
		}  catch (Exception e) {
			Logger.error(logTag, "Got exception.", e);
		}
	}

	@Override
	public int getCreativeType(String sceneId) {
		int type = 0;
		Logger.debug(logTag, "[getCreativeType] sceneId = " + sceneId);
		// Returns 0 until Constants.INITIALIZED is true, or when sceneId is null or empty.
		// Otherwise the scene's creative string is parsed, so "3" gives 3; a parse failure
		// propagates because nothing here catches it.
		if (!Constants.INITIALIZED) {
			Logger.debug(logTag, "configure has not been Called");
		} else if (!TextUtils.isEmpty(sceneId)) {
			type = Integer
					.parseInt(OrcaCore.getInstance().getSceneCreative(
							sceneId));
		}
		return type;
	}
	
	@Override
	public void getRecommendPage(String sceneId, String level, String exp, String chara){
		try {
			OrcaCore.getInstance().getRecommendPage(sceneId, level, exp, chara, null);
		} catch (Exception e) {
			Logger.error(logTag, "Got IOException getRecommendPage.", e);
		}
	}

	@Override
	public void pause() {
		Logger.debug(logTag, "[pause]");
		try {
			OrcaCore.getInstance().onPause();
		} catch (Exception e) {
			Logger.error(logTag, "Got exception.", e);
		}
	}

	@Override
	public void resume() {
		Logger.debug(logTag, "[resume]");
		try {
			OrcaCore.getInstance().onResume();
		} catch (Exception e) {
			Logger.error(logTag, "Got exception.", e);
		}
	}

	@Override
	public void setCallbackObjectName(String callbackObjectName) {
		Logger.debug(logTag,"[setUnityCallbcallbackObjectName] "+callbackObjectName);
		OrcaCore.getInstance().setVariant(1);
		OrcaCore.getInstance().setCallbackObjectName(callbackObjectName);
	}
	
	@Override
	public void showFloatIcon(String pageId, String sceneId, String level, String exp, String chara, String optional){
		Logger.debug(logTag, "[showFloatIcon] pageId = " + pageId + " sceneId = " + sceneId);
		try {
			OrcaCore.getInstance().showFloatIcon(pageId, sceneId, level, exp, chara, optional);
		} catch (Exception e) {
			Logger.error(logTag, "Got exception.", e);
		}
	}
	
	@Override
	public void showFloatIcon(String pageId, String sceneId, String level, String exp, String chara, String optional, int initIconX, int initIconY){
		Logger.debug(logTag, "[showFloatIcon] pageId = " + pageId + " sceneId = " + sceneId);
		try {
			OrcaCore.getInstance().setVariant(1);
			OrcaCore.getInstance().showFloatIcon(pageId, sceneId, level, exp, chara, optional, initIconX, initIconY);
		} catch (Exception e) {
			Logger.error(logTag, "Got exception.", e);
		}
	}
	
	@Override
	public void showRecommendPage(String sceneId, int variant, String optional) {
		try {
			Boolean showed = OrcaCore.getInstance().showRecommendPage(sceneId, variant, optional);
			if (showed) {
				// The browser preference defaults to 1. Mode 1 opens MainActivity with the scene
				// id, and mode 2 hands the cached scene contents URL to an ACTION_VIEW intent in a
				// new task. Any other value opens nothing, even though OrcaCore returned true.
				int browser = PrefsStore.getInt("browser", 1);
				if (browser == 1) {
					Intent intent = new Intent(hostContext, MainActivity.class);
					intent.putExtra("sceneId", sceneId);
					hostContext.startActivity(intent);
				} else if (browser == 2) {
					Uri uri = Uri.parse(OrcaCore.getInstance().getSceneCache().get(sceneId).getSceneContents());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					hostContext.startActivity(intent);
				}
			}
		} catch (Exception e) {
			Logger.error(logTag, "Got exception.", e);
		}
	}
	
}
