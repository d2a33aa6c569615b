/*
 * Handles the show-event reply by parsing it as JSON. On status "OK" with errorCode "0" it records
 * the current time in milliseconds under "eventinfo"; every other outcome is only logged. A reply
 * missing status, errorCode or errorMessage throws JSONException before any check, so nothing is
 * stored.
 */
package net.daldanor.sdk;

import android.content.Context;

import net.daldanor.sdk.file.FileResponseHandler;
import net.daldanor.sdk.file.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class ShowEventResponseHandler
        extends FileResponseHandler {
    private OrcaCore sdk;

    ShowEventResponseHandler(OrcaCore sdk, Context context, boolean flag) {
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
            if (status != null && status.equals("OK")) {
                if (errorCode.equals("0")) {
                    Logger.info(this.sdk.logTag, "sendShow SUCCESS");
                    // Wall-clock epoch milliseconds; putLong needs PrefsStore.init to have run
                    // first.
                    PrefsStore.putLong("eventinfo", System.currentTimeMillis());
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
