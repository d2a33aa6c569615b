/*
 * Handles the scene-info reply. With errorCode "0" it rebuilds OrcaCore.sceneCache from the result
 * object and pushes each scene with a non-empty "rp" into OrcaCore.listStore. It also sets
 * OrcaCore.floatSceneId to the ids of all scenes, joined with "|" in "sort" order, and then calls
 * the callback's onSuccess at most once. A JSONException part-way leaves sceneCache holding only
 * the scenes read so far, because the new map is installed before the loop.
 */
package net.daldanor.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.daldanor.sdk.file.FileResponseHandler;
import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.info.SceneInfo;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class SceneInfoResponseHandler
        extends FileResponseHandler {
    private final FloatIconCallback callback;
    private OrcaCore sdk;

    SceneInfoResponseHandler(OrcaCore sdk, Context context, boolean flag, FloatIconCallback floatIconCallback) {
        super(context, false);
        this.sdk = sdk;
        this.callback = floatIconCallback;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.onSuccess(statusCode, headers, responseBody);
        String body = new String(responseBody);
        try {
            JSONObject response = new JSONObject(body);
            String status = response.getString("status");
            String errorCode = response.getString("errorCode");
            String errorMessage = response.getString("errorMessage");
            if (status != null && !status.equals("OK")) {
                Logger.info(this.sdk.logTag, "status = " + status + ", errorMessage = " + errorMessage);
            }
            if (errorCode.equals("0")) {
                Logger.info(this.sdk.logTag, "receiveSceneInfo SUCCESS");
                JSONObject result = new JSONObject(body).getJSONObject("result");
                List<JSONObject> scenes = new ArrayList<>();
                Iterator<String> iterator = result.keys();
                StringBuffer stringBuffer = new StringBuffer();
                boolean notifyPending = true;
                OrcaCore.sceneCache = new HashMap<>();
                while (iterator.hasNext()) {
                    SceneInfo sceneInfo = new SceneInfo();
                    JSONObject sceneJson = result.getJSONObject(iterator.next());
                    // Every scene is added to the sort list before the "rp" check, so scenes left
                    // out of the cache still appear in floatSceneId.
                    scenes.add(sceneJson);
                    // getString throws when "rp" is missing, which aborts the rest of the reply.
                    if (TextUtils.isEmpty(sceneJson.getString("rp"))) continue;
                    sceneInfo.parseFromJson(sceneJson);
                    // Keyed by the scene's "scene" string; a repeated id replaces the earlier
                    // entry.
                    OrcaCore.sceneCache.put(sceneJson.getString("scene"), sceneInfo);
                    OrcaCore.listStore.setSceneInfo(sceneInfo);
                    // A scene with no horizontal contents is still cached; it only causes a log
                    // line.
                    if (!TextUtils.isEmpty(sceneInfo.getHorizontalContents()))
                        continue;
                    Logger.info(this.sdk.logTag, "Header file is null or empty");
                }
                // Sorted by the "sort" strings through JsonSortComparator, so the key order in the
                // reply does not decide the joined order.
                Collections.sort(scenes, new JsonSortComparator(this));
                for (JSONObject scene : scenes) {
                    // Each scene id is followed by "|", and the last "|" is dropped below, so scenes
                    // a and b give "a|b".
                    StringBuilder stringBuilder = new StringBuilder(scene.getString("scene")).append("|");
                    stringBuffer.append(stringBuilder.toString());
                }
                // The regex removes only a trailing "|"; with no scenes, floatSceneId becomes the
                // empty string.
                OrcaCore.floatSceneId = stringBuffer.toString().replaceAll("\\|$", "");
                // notifyPending is local to this call, so each reply can trigger onSuccess once;
                // nothing carries over between replies.
                if (this.callback != null && notifyPending) {
                    Logger.info(this.sdk.logTag, "json2map is done");
                    this.callback.onSuccess();
                    notifyPending = false;
                }
            } else {
                Logger.info(this.sdk.logTag, "status = " + status + ", errorMessage = " + errorMessage);
            }
        } catch (JSONException e) {
            Logger.error(this.sdk.logTag, "Got JSONException.", e);
        }
    }
}
