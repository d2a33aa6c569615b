/*
 * Sends one HTTP request per call through HttpURLConnection and returns the answer's body as text.
 * Both public methods go through request(), which sets up the connection, writes any body, checks
 * the status and reads the answer. Once a connection is open, it is disconnected whether the call
 * ends normally or by an exception.
 */
package com.fenredor.data.client.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	/**
	 * POSTs the bytes as they are and returns the answer's body as UTF-8 text. An answer that is
	 * not 2xx is an IOException, like a failed connection, so senders can keep the message.
	 */
	public static String httpPost(byte[] content, String url, int timeout) throws IOException {
		return request("POST", content, url, timeout);
	}
	
	public static String httpGet(String url, int timeout) throws IOException {
		return request("GET", null, url, timeout);
	}
	
	private static String request(String method, byte[] content, String url, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(false);
			// Only POST passes bytes; GET passes null and so sends no body. A fixed length lets
			// the bytes stream out without being buffered first.
			if (content != null) {
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(content.length);
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				OutputStream out = conn.getOutputStream();
				try {
					out.write(content);
				} finally {
					out.close();
				}
			}
			
			// A status outside 200..299 throws before the body is read, so a 500 fails the same
			// way a timeout does.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					body.write(buffer, 0, n);
				}
				// The bytes are gathered in 4096-byte reads and decoded only once, at the end, so
				// a multi-byte UTF-8 character split across two reads still decodes whole.
				return body.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
