/*
 * Handles the server reply to an evaluation send by parsing the body as JSON and logging the
 * outcome; it changes no stored state. A reply counts as success only when status is "OK" and
 * errorCode is "0". An "OK" with another code, or an "NG", is logged with its error message, and
 * any other status gives a warning.
 */
package net.daldanor.sdk;

import android.content.Context;

import net.daldanor.sdk.file.FileResponseHandler;
import net.daldanor.sdk.file.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class EvaluationResponseHandler
        extends FileResponseHandler {
    private OrcaCore sdk;

    EvaluationResponseHandler(OrcaCore sdk, Context context, boolean flag) {
        super(context, false);
        this.sdk = sdk;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.onSuccess(statusCode, headers, responseBody);
        // Decodes the bytes with the platform default charset.
        String body = new String(responseBody);
        try {
            JSONObject response = new JSONObject(body);
            String status = response.getString("status");
            // getString throws JSONException when a key is missing, so status, errorCode and
            // errorMessage must all be present, or the reply is only logged as a parse error.
            String errorCode = response.getString("errorCode");
            String errorMessage = response.getString("errorMessage");
            if (status != null && status.equals("OK")) {
                if (errorCode.equals("0")) {
                    Logger.info(this.sdk.logTag, "sendEvalution SUCCESS");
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
