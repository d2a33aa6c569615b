/*
 * Runs one form POST off the main thread as an Android AsyncTask. doInBackground receives the URL
 * and a key=value&key=value string from RequestParams.toString, splits it into name/value pairs
 * and posts them form-encoded as UTF-8. The outcome goes to an AdParamDispatcher, which passes it
 * to its FileResponseHandler when one is set. That dispatch happens on the background thread
 * inside performRequest, while onPostExecute only logs the status. One HttpResult is allocated per
 * task and filled in as the request goes on.
 */
package net.daldanor.sdk.http;

import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import net.daldanor.sdk.file.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpPostTask extends AsyncTask
implements DialogInterface.OnCancelListener {
    private static final String LOG_TAG = "[ORCA] HttpTask";
	/**
	 * One result per task; an AsyncTask instance can be executed only once, so this object is
	 * never reused across requests.
	 */
	private HttpResult result = new HttpResult(this);
	private AdParamDispatcher dispatcher;
	
    /**
     * 結果を dispatcher に渡す HTTP POST タスクを生成する
     *
     * @param dispatcher
     */
    public HttpPostTask(AdParamDispatcher dispatcher) {
        super();
        this.dispatcher = dispatcher;
    }

    /**
    *
    * @param args [0] url, [1] パラメータ文字列
    * @return
    */
	private HttpResult performRequest(String... args) {
	    Logger.debug(LOG_TAG, "doInBackground" +
	    		" :[url] " + args[0] +
	    		" [parameter] " + args[1]);

	    HttpClient client = new DefaultHttpClient();
	    try {
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        // Values must not contain & or =: "a=b=c" splits into three parts and is sent as key a
	        // with an empty value, and "k=" is sent as k with an empty value.
	        String []data = args[1].split("&");
	        for(String value : data){
	            String key = value.split("=")[0];
	            String param = "";
	            if(value.split("=").length == 2){
	                param = value.split("=")[1];
	                // For scene only, an encoded pipe is turned back into '|' before
	                // UrlEncodedFormEntity encodes the value again, e.g. "a%7Cb" becomes "a|b" and
	                // goes out as a%7Cb rather than a%257Cb.
	                if(key.equals("scene")){
	                    param = param.replace("%7C", "|");
	                }
	            }
	            params.add(new BasicNameValuePair(key, param));
	        }
	        HttpPost request = new HttpPost(args[0]);
	        request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

	        // Bounds only the time to establish the connection, at 5000 ms.
	        HttpConnectionParams.setConnectionTimeout(request.getParams(), 5000);
	        HttpProtocolParams.setContentCharset(request.getParams(), "UTF-8");
	        // The User-Agent is the platform default taken from the http.agent system property.
	        HttpProtocolParams.setUserAgent(request.getParams(),
	            System.getProperty("http.agent"));

	        //サーバ情報を取得する
	        HttpResponse response = client.execute(request);

	        // Only 200 fills the result; for other statuses dispatchFailure receives a result
	        // carrying none of the response's fields and no error.
	        if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
	            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
	            //サーバ応答を転送する
	            HttpEntity entity = response.getEntity();
	            entity.writeTo(outstream);

	            result.setStatusCode(response.getStatusLine().getStatusCode());
	            result.setHeaders(response.getAllHeaders());
	            result.setBody(outstream.toByteArray());
	            dispatcher.dispatchSuccess(result);
	        }
	        else
	        {
	            dispatcher.dispatchFailure(result);
	        }
	    } catch (Exception e) {
	        // Any exception, including a network failure inside execute, is stored as the error
	        // before failure is dispatched, and the same result is still returned to
	        // onPostExecute.
	        result.setError(e);
	        dispatcher.dispatchFailure(result);
	    } finally {
	        // Releases this one-off client's connections on every path, success, non-200 or
	        // exception.
	        client.getConnectionManager().shutdown();
	    }

	    return result;
	}

	private static void logResult(HttpResult result) {
		Logger.debug(LOG_TAG, "onPostExecute" +
			    " - status = " + result.getStatusCode());
	}

	private static void logProgress(Integer... progress) {
		Logger.debug(LOG_TAG, "onProgressUpdate"
				+ " :" + progress[0]);
	}

     /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Object[])
     */
    @Override
    protected Object doInBackground(Object... args) {
        // HttpUtil passes a String[], so the varargs array really is a String[].
        return performRequest((String[]) args);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.DialogInterface.OnCancelListener#onCancel
     */
    public void onCancel(DialogInterface dialog) {
        Logger.debug(LOG_TAG, "Dialog onCancell... calling cancel(true)");
        // cancel(true) interrupts the background thread, and AsyncTask then calls onCancelled
        // instead of onPostExecute.
        this.cancel(true);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected void onCancelled() {
    	Logger.debug(LOG_TAG, "onCancelled");
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#onPostExecute(Object)
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
    	// Runs on the main thread after doInBackground returns, by which time the success or
    	// failure callback has already been dispatched.
    	Logger.debug(LOG_TAG, "onPostExecute" +
                " - status = " + ((HttpResult) result).getStatusCode());
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
    	Logger.debug(LOG_TAG, "onPreExecute");
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#onProgressUpdate(Object[])
     */
    @Override
    protected void onProgressUpdate(Object... values) {
    	Logger.debug(LOG_TAG, "onProgressUpdate"
    				+ " :" + ((Integer[]) values)[0]);
    }
}
