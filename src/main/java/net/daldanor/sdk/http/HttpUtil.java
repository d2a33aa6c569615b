/*
 * Sends a parameter set to a server and unwraps JSON replies. sendRequest checks connectivity,
 * wraps the response handler in an AdParamDispatcher and starts an HttpPostTask with the URL and
 * the serialised parameters. It returns at once, and results reach the caller only through the
 * handler. parseResponse accepts an envelope with status, errorCode and errorMessage fields and
 * returns its result object.
 */
package net.daldanor.sdk.http;

import org.json.JSONException;
import org.json.JSONObject;

import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.file.Tools;
import net.daldanor.sdk.file.FileResponseHandler;

public final class HttpUtil {
    private static final String LOG_TAG = "[ORCA] HttpUtil";

    private static byte TYPE_NONE = 0;
    private static byte TYPE_IMAGE = 1;
    private static byte TYPE_JSON = 2;
    private static byte TYPE_TEXT = 3;

    /**
     * サーバからのレスポンスを JsonObject に変換する
     *
     * @param binaryData 変換したい binary data
     * @return JsonObject
     */
    private static JSONObject parseResponse(byte[] binaryData) {
        // Stays null unless status is "OK" and errorCode is "0"; e.g. {"status":"NG",...} only
        // logs errorMessage and returns null.
        JSONObject jobj = null;
        try {
            String jsonString = new String(binaryData);
            JSONObject baseObj = new JSONObject(jsonString);
            // getString throws JSONException when a key is missing, so an envelope without
            // errorMessage returns null even when status is OK.
            String status = baseObj.getString("status");
            String errorCode = baseObj.getString("errorCode");
            String errorMessage = baseObj.getString("errorMessage");
            if (status != null && status.equals("OK") && errorCode != null && errorCode.equals("0")) {
                Logger.debug(LOG_TAG, "status = " + status);
                jobj = new JSONObject(jsonString).getJSONObject("result");
            } else if (status != null && status.equals("NG")) {
                Logger.debug(LOG_TAG, "status = " + status + ", errorMessage = " + errorMessage);
            } else {
                Logger.warn(LOG_TAG, "status is null or invalid");
            }
        } catch (JSONException e) {
            Logger.error(LOG_TAG, "Got JSONException.", e);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Got Exception.", e);
        }
        return jobj;
    }

    /**
     * The entry method to send a request to the server
     *
     * @param strUrl
     * @param params
     * @param responseHandler
     */
    public static void sendRequest(String strUrl, RequestParams params, FileResponseHandler responseHandler) {
        // The request goes ahead when there is no handler or no context, since connectivity can
        // only be checked through the handler's context; otherwise it is dropped without any
        // callback when no network is available.
        if ((responseHandler == null)
                || (responseHandler.getContext() == null)
                || Tools.isNetworkAvailable(responseHandler.getContext())) {

            // A null params becomes an empty set, so an empty parameter string is sent.
            if (params == null) {
                params = new RequestParams();
            }

            // log request
            Logger.debug(LOG_TAG, "Request");

            final AdParamDispatcher dispatcher = new AdParamDispatcher(responseHandler);

            HttpPostTask httpTask = new HttpPostTask(dispatcher);
            String[] args = {strUrl, params.toString()};
            // Runs asynchronously; sendRequest returns before the request completes.
            httpTask.execute(args);

        }
    }
}
