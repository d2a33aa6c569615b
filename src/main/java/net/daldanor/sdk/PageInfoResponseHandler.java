/*
 * Handles the page-info reply. When errorCode is "0" it saves a PageInfo in OrcaCore.dataStore. If
 * the page has an image URL, it makes sure the icon file exists under the app's storage path
 * before telling the callback. A status other than "OK" is logged but does not stop the errorCode
 * "0" path. The callback never hears of failure: a failed download, a non-zero errorCode or an
 * empty image URL all end without a callback.
 */
package net.daldanor.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import net.daldanor.sdk.file.FileResponseHandler;
import net.daldanor.sdk.file.Logger;
import net.daldanor.sdk.file.Tools;
import net.daldanor.sdk.http.ImageDownloader;
import net.daldanor.sdk.info.PageInfo;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class PageInfoResponseHandler
        extends FileResponseHandler {

    private final FloatIconCallback callback;
    private OrcaCore sdk;

    PageInfoResponseHandler(OrcaCore sdk, Context context, boolean flag, FloatIconCallback floatIconCallback) {
        super(context, false);
        this.sdk = sdk;
        this.callback = floatIconCallback;
    }

    /**
     * Parses a page-info reply, stores it and caches the float icon, then tells the callback. JSON
     * or download I/O errors are reported to sdk.listener, not to callback.
     */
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
            if (!errorCode.equals("0")) {
                Logger.info(this.sdk.logTag, "status = " + status + ", errorMessage = " + errorMessage);
            } else {
                Logger.info(this.sdk.logTag, "receive PageInfo SUCCESS");
                JSONObject result = response.getJSONObject("result");
                PageInfo pageInfo = new PageInfo();
                pageInfo.parseFromJson(result);
                // Saved before the icon step, so the page info stays stored even when the download
                // fails.
                OrcaCore.dataStore.save(pageInfo);
                if (!TextUtils.isEmpty(pageInfo.getImageUrl())) {
                    ImageDownloader imageDownloader = new ImageDownloader();
                    StringBuilder stringBuilder = new StringBuilder(Tools.getStoragePath(OrcaCore.appContext, "/Orca/"));
                    // The icon path is the result of getStoragePath for "/Orca/", followed by
                    // getAppIdPath() and the page name with "_i" appended, so each page name maps
                    // to one cached file.
                    String iconPath = stringBuilder.append(OrcaCore.getAppIdPath()).append(pageInfo.getPageName()).append("_i").toString();
                    // download the icon only when it is not cached yet
                    if (!FileResponseHandler.exists(iconPath) && imageDownloader.download(pageInfo.getImageUrl(), iconPath) != 200) {
                        // Reached only when the file was absent and the download returned a code
                        // other than 200. An existing file skips the download and goes straight to
                        // onSuccess.
                        Logger.info(this.sdk.logTag, "Float Icon file download failure");
                    } else {
                        this.callback.onSuccess();
                    }
                }
            }
        } catch (JSONException e) {
            Logger.error(this.sdk.logTag, "Got JSONException.", e);
            this.sdk.listener.onFailure();
        } catch (IOException e) {
            Logger.error(this.sdk.logTag, "Got IOException.", e);
            this.sdk.listener.onFailure();
        }
    }
}
