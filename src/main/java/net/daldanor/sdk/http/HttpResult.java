/*
 * Mutable holder for the outcome of one POST: status code, response headers, body bytes and any
 * thrown error. HttpPostTask fills it on the background thread, and AdParamDispatcher reads it to
 * call its handler's onSuccess or onFailure. Fields that are not set keep their defaults, 0 or
 * null, e.g. the error after a 200 response.
 */
package net.daldanor.sdk.http;

import org.apache.http.Header;

final class HttpResult {
    private HttpPostTask task;
    
    /** HTTPステータスコード */
    private int statusCode;
    
    /** レスポンスヘッダ */
    private Header[] headers;

    /** レスポンスボディ */
    private byte[] body;

    /** 発生したエラー */
    private Throwable error;
    
    public final int getStatusCode() {
        return statusCode;
    }

    /**
     * @param statusCode
     */
    public final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
    
    /**
     * @param error
     */
    public final void setError(Throwable error) {
        this.error = error;
    }

    /**
     * @param body
     */
    public final void setBody(byte[] body) {
        this.body = body;
    }
    
    /**
     * @param headers
     */
    public final void setHeaders(Header[] headers) {
        this.headers = headers;
    }

    public final Header[] getHeaders() {
        return headers;
    }

    public final byte[] getBody() {
        return body;
    }

    public final Throwable getError() {
        return error;
    }

    HttpResult(HttpPostTask task) {
    }
}
