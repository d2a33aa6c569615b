/*
 * Processes the init reply. On status "OK" with errorCode "0" it parses result into an InitInfo
 * and saves it in OrcaCore.configCache, then applies the debug and ad-id settings. It also stores
 * the bmode, btype and wvfooter values, and sets Constants.INITIALIZED unless the device is ruled
 * out. Other outcomes are only logged. A JSONException stops the remaining steps, so a result
 * missing bmode, btype or wvfooter leaves INITIALIZED unset even though the InitInfo was already
 * saved.
 */
package net.daldanor.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import net.daldanor.sdk.file.Constants;
import net.daldanor.sdk.file.FileResponseHandler;
import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.info.InitInfo;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class InitResponseHandler
        extends FileResponseHandler {
    private OrcaCore sdk;

    InitResponseHandler(OrcaCore sdk, Context context, boolean flag) {
        super(context, false);
        this.sdk = sdk;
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
            if (!TextUtils.isEmpty(status) && status.equals("OK")) {
                if (errorCode.equals("0")) {
                    Logger.info(this.sdk.logTag, "sendInit SUCCESS");
                    JSONObject result = response.getJSONObject("result");
                    InitInfo initInfo = new InitInfo();
                    initInfo.parseFromJson(result);
                    OrcaCore.configCache.save(initInfo);
                    boolean enabled = true;
                    // This handler only ever turns debug logging on, so a later reply with another
                    // debugMode does not switch it off here.
                    if (OrcaCore.configCache.get().getDebugMode() == 1) {
                        Logger.setDebugEnabled(true);
                    }
                    // An adVersion of 0 overwrites the stored ad id with an empty string and the
                    // flag with "1", the same values AdIdFetchTask stores for limited tracking.
                    if (OrcaCore.configCache.get().getAdVersion() == 0) {
                        PrefsStore.putString("adid", "");
                        PrefsStore.putString("adiddis", "1");
                    }
                    // enabled is cleared when the required OS level is above the device's API
                    // level, for example 24 on a device at 23. It is also cleared when blackList
                    // is 1.
                    if (OrcaCore.configCache.get().getOsCompVersion() > Build.VERSION.SDK_INT) {
                        enabled = false;
                    }
                    if (OrcaCore.configCache.get().getBlackList() == 1) {
                        enabled = false;
                    }
                    PrefsStore.putInt("bmode", result.getInt("bmode"));
                    // The reply key btype is stored under the preference key "browser".
                    PrefsStore.putInt("browser", result.getInt("btype"));
                    PrefsStore.putInt("wvfooter", result.getInt("wvfooter"));
                    // INITIALIZED is only ever set to true here; a ruled-out device leaves
                    // whatever value it already had.
                    if (enabled) {
                        Constants.INITIALIZED = true;
                    }
                } else {
                    Logger.info(this.sdk.logTag, "status = " + status + ", errorMessage = " + errorMessage);
                }
            } else if (status != null && status.equals("NG")) {
                Logger.info(this.sdk.logTag, "status = " + status + ", errorMessage = " + errorMessage);
            } else {
                Logger.warn(this.sdk.logTag, "status is null or invalid");
            }
        } catch (JSONException e) {
            Logger.error(this.sdk.logTag, "Got JSONException.", e);
        }
    }
}
