/*
 * Response handler whose onSuccess only defers to FileResponseHandler, so replies get the base
 * class handling and nothing more.
 */
package net.daldanor.sdk;

import android.content.Context;

import net.daldanor.sdk.file.FileResponseHandler;

import org.apache.http.Header;

final class DefaultResponseHandler
        extends FileResponseHandler {

    private OrcaCore sdk;

    DefaultResponseHandler(OrcaCore sdk, Context context, boolean flag) {
        super(context, false);
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.onSuccess(statusCode, headers, responseBody);
    }
}
